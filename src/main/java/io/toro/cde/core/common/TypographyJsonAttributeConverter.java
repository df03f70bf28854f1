/*
 * Registers a JPA converter for the widget Typography type by passing its class to the superclass.
 */
package io.toro.cde.core.common;

import io.toro.cde.core.widget.Typography;

import javax.persistence.Converter;

@Converter
public class TypographyJsonAttributeConverter extends JsonAttributeConverter<Typography> {

    public TypographyJsonAttributeConverter() {
        super(Typography.class);
    }

}
