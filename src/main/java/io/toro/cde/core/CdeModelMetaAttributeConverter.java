/*
 * JPA attribute converter for CdeModel.Meta values; it only hands Meta.class to the
 * JsonAttributeConverter base class as the target type.
 */
package io.toro.cde.core;

import io.toro.cde.core.common.JsonAttributeConverter;

import javax.persistence.Converter;

@Converter
public class CdeModelMetaAttributeConverter extends JsonAttributeConverter<CdeModel.Meta> {

    public CdeModelMetaAttributeConverter() {
        super(CdeModel.Meta.class);
    }
}
