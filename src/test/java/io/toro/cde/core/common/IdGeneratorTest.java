/*
 * Checks that generated ids are 32 lowercase hex characters and differ between calls. It also
 * checks how a prefix is trimmed when added, extracted again, and stripped.
 */
package io.toro.cde.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IdGeneratorTest {

    @Test
    void generatesAndSplitsIds() {
        String id = IdGenerator.generateId();
        assertTrue(id.matches("[0-9a-f]{32}"), id);
        assertNotEquals(id, IdGenerator.generateId());

        // The prefix is trimmed, so " app " comes back from extractPrefix as "app".
        String prefixed = IdGenerator.generateIdWithPrefix(" app ");
        assertEquals("app", IdGenerator.extractPrefix(prefixed));
        assertTrue(IdGenerator.extractWithoutPrefix(prefixed).matches("[0-9a-f]{32}"), prefixed);

        // A blank prefix gives an id with no prefix, so extractPrefix returns "" and stripping
        // leaves the id unchanged.
        String bare = IdGenerator.generateIdWithPrefix(" ");
        assertEquals("", IdGenerator.extractPrefix(bare));
        assertEquals(bare, IdGenerator.extractWithoutPrefix(bare));
    }
}
