package io.toro.cde.core.common;

import com.fasterxml.jackson.core.type.TypeReference;

import java.nio.charset.StandardCharsets;

import javax.persistence.AttributeConverter;

/**
 * Helper to convert JSON representation of entity attribute to text for the database column. The
 * JSON work is done by {@link JsonBytesAttributeConverter}; this class only turns its bytes into
 * UTF-8 text and back.
 *
 * @param <X> generic context
 */
public abstract class JsonAttributeConverter<X> implements AttributeConverter<X, String> {

    private final JsonBytesAttributeConverter<X> bytesConverter;

    protected JsonAttributeConverter(final Class<? extends X> actualClass) {
        this.bytesConverter = new JsonBytesAttributeConverter<X>(actualClass) {
        };
    }

    protected JsonAttributeConverter(final TypeReference<? extends X> typeReference) {
        this.bytesConverter = new JsonBytesAttributeConverter<X>(typeReference) {
        };
    }

    /**
     * A null attribute is stored as empty text, not a null column.
     */
    @Override
    public String convertToDatabaseColumn(final X attribute) {
        return new String(bytesConverter.convertToDatabaseColumn(attribute), StandardCharsets.UTF_8);
    }

    @Override
    public X convertToEntityAttribute(final String dbData) {
        return bytesConverter.convertToEntityAttribute(
                dbData == null ? null : dbData.getBytes(StandardCharsets.UTF_8));
    }
}
