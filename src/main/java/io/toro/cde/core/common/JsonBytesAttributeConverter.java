package io.toro.cde.core.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.io.IOException;

import javax.persistence.AttributeConverter;

/**
 * Helper to convert JSON representation of entity attribute to bytes for the database column.
 *
 * @param <X> generic context
 */
public abstract class JsonBytesAttributeConverter<X> implements AttributeConverter<X, byte[]> {

    /**
     * One mapper is shared by all subclasses and threads and is never reconfigured after setup.
     * Null fields are left out of the JSON, and java.time values such as LocalDateTime are
     * supported.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final TypeReference<? extends X> typeReference;

    private final Class<? extends X> actualClass;

    private JsonBytesAttributeConverter(final Class<? extends X> actualClass,
                                        final TypeReference<? extends X> typeReference) {
        // XOR: both set or both null fails with IllegalArgumentException.
        Preconditions.checkArgument(typeReference != null ^ actualClass != null,
                "Must set typeReference or actualClass");

        this.typeReference = typeReference;
        this.actualClass = actualClass;
    }

    protected JsonBytesAttributeConverter(final Class<? extends X> actualClass) {
        this(actualClass, null);
    }

    protected JsonBytesAttributeConverter(final TypeReference<? extends X> typeReference) {
        this(null, typeReference);
    }

    /**
     * A null attribute is stored as an empty array, not a null column.
     */
    @Override
    public byte[] convertToDatabaseColumn(final X attribute) {
        byte[] converted = new byte[0];

        if (attribute != null) {
            try {
                converted = OBJECT_MAPPER.writeValueAsBytes(attribute);
            } catch (JsonProcessingException ex) {
                // Checked Jackson errors are rethrown unchecked.
                throw Throwables.propagate(ex);
            }
        }

        return converted;
    }

    @Override
    public X convertToEntityAttribute(final byte[] dbData) {
        X converted = null;

        if (dbData != null && dbData.length != 0) {
            try {
                // The Class target is tried first. The constructor rules out having both.
                if (actualClass != null) {
                    converted = OBJECT_MAPPER.readValue(dbData, actualClass);
                } else if (typeReference != null) {
                    converted = OBJECT_MAPPER.readValue(dbData, typeReference);
                } else {
                    // the constructor guarantees exactly one of them is set
                    throw new AssertionError("Neither 'typeReference' nor 'actualClass' was set");
                }
            } catch (IOException ex) {
                throw Throwables.propagate(ex);
            }
        }

        return converted;
    }

}
