/*
 * JPA converter for attributes of any type, passing Object.class as its target.
 */
package io.toro.cde.core.common;

import javax.persistence.Converter;

@Converter
public class ObjectJsonAttributeConverter extends JsonAttributeConverter<Object> {

    public ObjectJsonAttributeConverter() {
        super(Object.class);
    }

}
