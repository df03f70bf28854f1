/*
 * Tests the preference service against an in-memory repository. It saves a preference made with
 * the constructor and one made with the builder. It finds them by id and by user id, filters on a
 * key inside the any map, and deletes them.
 */
package io.toro.cde.core.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;

import io.toro.cde.core.common.Filter;
import io.toro.cde.core.common.Operator;

import org.junit.jupiter.api.Test;

class DefaultPreferenceServiceTest {

    private final DefaultPreferenceService service = new DefaultPreferenceService(new InMemoryPreferenceRepository());

    @Test
    void savesFindsAndDeletes() {
        Preference al = new Preference("al");
        al.setAny("theme", "dark");
        // The return value is ignored. The id check below shows the service sets the id on the
        // object that was passed in.
        service.savePreference(al);
        Preference bo = service.savePreference(Preference.builder().userId("bo").entry("theme", "light").build());
        assertNotNull(al.getId());
        // bo is changed after saving and is not saved again. The lookup below still has to see the
        // change.
        bo.setAny("font", "mono");
        assertEquals("mono", service.findPreferenceById(bo.getId()).getAny().get("font"));

        assertEquals(al, service.findPreferenceById(al.getId()));
        assertEquals(bo, service.findPreferenceByUserId("bo"));
        assertNull(service.findPreferenceByUserId("cy"));
        assertEquals(2, service.findPreferences().size());
        // "any[theme]" addresses the theme key inside the any map, and only al's "dark" value
        // matches.
        assertEquals(ImmutableList.of(al), ImmutableList.copyOf(service.findPreferences(Filter.builder()
                .condition(Filter.Condition.create(Filter.Condition.Relation.create(
                        Operator.Relational.EQUAL, "any[theme]", "dark")))
                .build())));

        assertTrue(service.deletePreferenceById(al.getId()));
        // A second delete of the same id returns false.
        assertFalse(service.deletePreferenceById(al.getId()));
        assertEquals(ImmutableList.of(bo), ImmutableList.copyOf(service.findPreferences()));
    }
}
