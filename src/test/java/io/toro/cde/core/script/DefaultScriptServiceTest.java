/*
 * Tests the script service against an in-memory repository. It saves a script that has files and
 * options, finds scripts by id and name, and lists them sorted. It exports a script, deletes it,
 * and imports it back from the file.
 */
package io.toro.cde.core.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;

import io.toro.cde.core.CdeModel;
import io.toro.cde.core.common.Filter;

import java.io.File;

import org.junit.jupiter.api.Test;

class DefaultScriptServiceTest {

    private final DefaultScriptService service = new DefaultScriptService(new InMemoryScriptRepository());

    @Test
    void savesFindsExportsAndDeletes() {
        Script hello = service.saveScript(Script.builder().name("hello")
                .file("main", CdeModel.File.builder().language("groovy").content("println 'hi'").build())
                .option("times", 2)
                .build());
        Script other = service.saveScript(Script.builder().name("other").build());
        assertNotNull(hello.getId());
        assertEquals(Script.DISCRIMINATOR, hello.getType());

        assertEquals(hello, service.findScriptById(hello.getId()));
        assertEquals(other, service.findScriptByName("other"));
        assertEquals(2, service.findScripts().size());
        // With the order flag set to false, "other" comes before "hello", so names are sorted in
        // descending order.
        assertEquals(ImmutableList.of(other, hello), ImmutableList.copyOf(service.findScripts(
                Filter.builder().order(Filter.Order.create("name", false)).build())));

        File exported = service.doFetchAndExport(hello.getId());
        assertTrue(service.getImportableFileFilter().accept(exported));
        // doImport reads the file into an equal script but does not store it. Only
        // doImportAndSave, after the delete, makes it findable again under its old id.
        assertEquals(hello, service.doImport(exported));
        assertTrue(service.deleteScriptById(hello.getId()));
        assertFalse(service.deleteScriptById(hello.getId()));
        // Export of a script that no longer exists returns null.
        assertNull(service.doFetchAndExport(hello.getId()));
        assertEquals(hello, service.doImportAndSave(exported));
        assertEquals(hello, service.findScriptById(hello.getId()));
        exported.delete();
    }
}
