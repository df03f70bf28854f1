/*
 * JPA attribute converter for Collection attributes; it passes List.class as the type given to the
 * JsonBytesAttributeConverter base class.
 */
package io.toro.cde.core.common;

import java.util.Collection;
import java.util.List;

import javax.persistence.Converter;

@Converter
public class CollectionJsonBytesAttributeConverter extends JsonBytesAttributeConverter<Collection> {

    public CollectionJsonBytesAttributeConverter() {
        super(List.class);
    }
}
