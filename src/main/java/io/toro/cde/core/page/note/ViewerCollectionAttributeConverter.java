/*
 * Lets JPA store a note's viewers in one column, passing Jackson a Set type so stored values are
 * read back into a set.
 */
package io.toro.cde.core.page.note;

import com.fasterxml.jackson.core.type.TypeReference;

import io.toro.cde.core.common.JsonAttributeConverter;

import java.util.Collection;
import java.util.Set;

import javax.persistence.Converter;

@Converter
public class ViewerCollectionAttributeConverter extends JsonAttributeConverter<Collection<Note.Viewer>> {

    public ViewerCollectionAttributeConverter() {
        super(new TypeReference<Set<Note.Viewer>>() {});
    }
}
