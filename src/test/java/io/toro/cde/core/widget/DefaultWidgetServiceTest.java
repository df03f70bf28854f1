/*
 * Tests the widget service against an in-memory repository. It saves, finds and filters widgets,
 * renames one by saving a rebuilt copy, and deletes by id and by object. It then exports a widget,
 * imports it back with and without saving, and checks which files the import filter accepts.
 */
package io.toro.cde.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;

import io.toro.cde.core.CdeModel;
import io.toro.cde.core.common.Filter;
import io.toro.cde.core.common.Framework;
import io.toro.cde.core.common.Operator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultWidgetServiceTest {

    private final DefaultWidgetService service = new DefaultWidgetService(new InMemoryWidgetRepository());

    /**
     * Fills every section, so equality after export and import covers files, options, framework
     * and typography.
     */
    private Widget widget(String name) {
        return Widget.builder().name(name)
                .file("index", CdeModel.File.builder().language("html").content("<b>" + name + "</b>").build())
                .option("color", "red")
                .framework(Framework.builder().name("bootstrap").script("b.js").build())
                .typography(Typography.builder().fontFamily("Serif").build())
                .build();
    }

    @Test
    void savesFindsAndDeletes() {
        Widget button = service.saveWidget(widget("button"));
        Widget card = service.saveWidget(widget("card"));
        assertNotNull(button.getId());
        assertEquals(Widget.DISCRIMINATOR, button.getType());

        assertEquals(button, service.findWidgetById(button.getId()));
        assertEquals(card, service.findWidgetByName("card"));
        assertNull(service.findWidgetByName("nothing"));
        assertEquals(2, service.findWidgets().size());
        // LIKE with "ar" matches "card" but not "button", so it is a substring match.
        assertEquals(ImmutableList.of(card), ImmutableList.copyOf(service.findWidgets(Filter.builder()
                .condition(Filter.Condition.create(Filter.Condition.Relation.create(
                        Operator.Relational.LIKE, "name", "ar")))
                .build())));

        // toBuilder keeps the id, so saving replaces the stored widget. The count stays at 2.
        Widget renamed = button.toBuilder().name("big button").build();
        service.saveWidget(renamed);
        assertEquals("big button", service.findWidgetById(button.getId()).getName());
        assertEquals(2, service.findWidgets().size());

        assertTrue(service.deleteWidgetById(button.getId()));
        assertFalse(service.deleteWidgetById(button.getId()));
        // Deleting by object also returns false once the widget is gone.
        assertTrue(service.deleteWidget(card));
        assertFalse(service.deleteWidget(card));
        assertTrue(service.findWidgets().isEmpty());
    }

    @Test
    void exportsAndImports(@TempDir Path dir) throws Exception {
        Widget button = service.saveWidget(widget("button"));
        File exported = service.doFetchAndExport(button.getId());
        assertTrue(service.getImportableWidgetFileFilter().accept(exported));
        assertNull(service.doFetchAndExport("unknown"));

        // doImport gives an equal widget without storing it. Only after the delete does
        // doImportAndSave store it, so it can be found by name.
        assertEquals(button, service.doImport(exported));
        service.deleteWidget(button);
        assertEquals(button, service.doImportAndSave(exported));
        assertEquals(button, service.findWidgetByName("button"));

        // The filter rejects a ".txt" file even though its content is "{}", and it rejects a
        // directory. JUnit removes the temporary directory after the test.
        File text = Files.writeString(dir.resolve("notes.txt"), "{}").toFile();
        assertFalse(service.getImportableWidgetFileFilter().accept(text));
        assertFalse(service.getImportableWidgetFileFilter().accept(dir.toFile()));
        exported.delete();
    }
}
