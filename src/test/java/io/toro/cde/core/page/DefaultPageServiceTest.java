/*
 * Tests the page service against an in-memory repository. The first test saves two pages and finds
 * them by id, name, path and filter. It then exports one page with a note, deletes it, and imports
 * it back from the file. The second test treats notes as part of their page: it saves, edits,
 * orders, filters, finds and deletes them by page id. JUnit builds a new test instance for each
 * test method, so the two tests never share stored pages.
 */
package io.toro.cde.core.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;

import io.toro.cde.core.common.Filter;
import io.toro.cde.core.common.Operator;
import io.toro.cde.core.page.note.Note;

import java.io.File;
import java.util.Collection;

import org.junit.jupiter.api.Test;

class DefaultPageServiceTest {

    private final DefaultPageService service = new DefaultPageService(new InMemoryPageRepository());

    /**
     * Builds an unsaved page whose document title is the page name and whose CSS is one fixed
     * rule. The import checks further down compare against these two known values.
     */
    private Page page(String name, String path) {
        return Page.builder().name(name).path(path)
                .document(Document.builder().head(Document.Head.create(name)).css("b { }").build())
                .build();
    }

    /**
     * Wraps one relation of operator, property and value into a filter that has a single
     * condition. Both tests use it for equality lookups.
     */
    private static Filter where(Operator.Relational operator, String property, Object value) {
        return Filter.builder().condition(Filter.Condition.create(
                Filter.Condition.Relation.create(operator, property, value))).build();
    }

    @Test
    void savesFindsExportsAndDeletes() {
        // The returned page is used as the stored one, so it must carry the id the service
        // generated.
        Page home = service.savePage(page("home", "/"));
        Page about = service.savePage(page("about", "/about"));
        assertNotNull(home.getId());
        assertEquals(Page.DISCRIMINATOR, home.getType());

        assertEquals(home, service.findPageById(home.getId()));
        assertEquals(about, service.findPageByName("about"));
        assertEquals(about, service.findPageByPath("/about"));
        // An unknown path yields null, not an exception.
        assertNull(service.findPageByPath("/missing"));
        assertEquals(2, service.findPages().size());
        // Only the page at "/" may match. Copying the result into a list lets equals compare both
        // content and order.
        assertEquals(ImmutableList.of(home), ImmutableList.copyOf(
                service.findPages(where(Operator.Relational.EQUAL, "path", "/"))));

        // The note is saved before export, so the exported file has to carry the page's notes. The
        // check on the imported page proves this.
        service.savePageNote(home.getId(), Note.builder().message("hello").build());
        File exported = service.doFetchAndExport(home.getId());
        assertTrue(service.getImportablePageFileFilter().accept(exported));
        assertTrue(service.deletePageById(home.getId()));
        // Deleting a page that is already gone returns false instead of failing.
        assertFalse(service.deletePageById(home.getId()));
        // Export of a page that no longer exists returns null.
        assertNull(service.doFetchAndExport(home.getId()));

        // Importing brings the page back under its old id, so an id lookup finds it again.
        Page imported = service.doImportAndSave(exported);
        assertEquals(home.getId(), imported.getId());
        assertEquals("/", service.findPageById(home.getId()).getPath());
        assertEquals("home", imported.getDocument().getHead().getTitle());
        assertEquals("b { }", imported.getDocument().getCss());
        assertEquals("hello", imported.getNotes().get(0).getMessage());
        exported.delete();
    }

    @Test
    void keepsNotesOnTheirPage() {
        Page page = service.savePage(page("home", "/"));
        // Saving a note for a page id that does not exist returns null, and no page gets the note.
        assertNull(service.savePageNote("unknown", Note.builder().message("lost").build()));

        Note first = service.savePageNote(page.getId(), Note.builder().message("first").author("al").build());
        Note second = service.savePageNote(page.getId(), Note.builder().message("second").author("bo").build());
        assertNotNull(first.getId());
        // A builder made from the first note keeps its id, so saving it replaces that note. The
        // page still holds two notes, not three.
        service.savePageNote(page.getId(), first.toBuilder().message("first, edited").build());

        // With the order flag set to false, bo's note comes before al's, so the notes are sorted
        // by author in descending order.
        assertEquals(ImmutableList.of("second", "first, edited"), messages(service.findPageNotes(page.getId(),
                Filter.builder().order(Filter.Order.create("author", false)).build())));
        assertEquals(ImmutableList.of("second"),
                messages(service.findPageNotes(page.getId(), where(Operator.Relational.EQUAL, "author", "bo"))));
        assertEquals("first, edited", service.findPageNoteById(page.getId(), first.getId()).getMessage());
        assertNull(service.findPageNoteById(page.getId(), "unknown"));

        assertTrue(service.deletePageNoteById(page.getId(), second.getId()));
        assertFalse(service.deletePageNoteById(page.getId(), second.getId()));
        // After one note is deleted, the page itself holds a single note. This shows the notes are
        // stored on the page.
        assertEquals(1, service.findPageById(page.getId()).getNotes().size());
        // Deleting all notes returns true while there are notes to remove and false once there are
        // none.
        assertTrue(service.deletePageNotes(page.getId()));
        assertFalse(service.deletePageNotes(page.getId()));
        assertTrue(service.findPageNotes(page.getId(), Filter.none()).isEmpty());
    }

    /**
     * Collects the messages in the order the notes arrive, so the assertions also check the order.
     */
    private static ImmutableList<String> messages(Collection<Note> notes) {
        return notes.stream().map(Note::getMessage).collect(ImmutableList.toImmutableList());
    }
}
