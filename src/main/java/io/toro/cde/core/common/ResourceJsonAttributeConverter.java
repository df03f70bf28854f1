/*
 * Registers a JPA converter for Resource by passing its class to the superclass.
 */
package io.toro.cde.core.common;

import javax.persistence.Converter;

@Converter
public class ResourceJsonAttributeConverter extends JsonAttributeConverter<Resource> {

    public ResourceJsonAttributeConverter() {
        super(Resource.class);
    }

}
