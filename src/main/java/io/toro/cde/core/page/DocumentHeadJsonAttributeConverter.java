/*
 * Binds a JPA converter to Document.Head so the head column is written and read through
 * JsonAttributeConverter.
 */
package io.toro.cde.core.page;

import io.toro.cde.core.common.JsonAttributeConverter;

import javax.persistence.Converter;

@Converter
public class DocumentHeadJsonAttributeConverter extends JsonAttributeConverter<Document.Head> {

    public DocumentHeadJsonAttributeConverter() {
        super(Document.Head.class);
    }
}
