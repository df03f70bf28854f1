/*
 * Registers a JPA converter for Framework by passing its class to the superclass.
 */
package io.toro.cde.core.common;

import javax.persistence.Converter;

@Converter
public class FrameworkJsonAttributeConverter extends JsonAttributeConverter<Framework> {

    public FrameworkJsonAttributeConverter() {
        super(Framework.class);
    }

}
