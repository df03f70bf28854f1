/*
 * JPA attribute converter for Collection attributes; it passes List.class as the type given to the
 * JsonAttributeConverter base class.
 */
package io.toro.cde.core.common;

import java.util.Collection;
import java.util.List;

import javax.persistence.Converter;

@Converter
public class CollectionJsonAttributeConverter extends JsonAttributeConverter<Collection> {

    public CollectionJsonAttributeConverter() {
        super(List.class);
    }
}
