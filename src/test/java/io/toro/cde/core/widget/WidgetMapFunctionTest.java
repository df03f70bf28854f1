/*
 * Checks that mapping a widget gives a key for every property, and that unset ones such as id are
 * present with a null value.
 */
package io.toro.cde.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class WidgetMapFunctionTest {

    @Test
    void mapsEveryGetterIncludingUnsetOnes() {
        Map<String, Object> map = new WidgetMapFunction().apply(Widget.builder().name("draft").build());
        assertEquals("draft", map.get("name"));
        assertTrue(map.containsKey("id"));
        assertNull(map.get("id"));
    }
}
