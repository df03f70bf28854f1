/*
 * Page service built on BaseCdeModelService: finds, saves and deletes go to the shared helpers,
 * and path lookups query the repository's "path" property. Each note operation loads the page by
 * id, copies its note list, changes the copy, sets it back and saves the whole page, so every note
 * change is a page save. When the page id finds nothing, note operations give null, false or an
 * empty list instead of throwing.
 */
package io.toro.cde.core.page;

import com.google.common.collect.ImmutableList;

import io.toro.cde.core.BaseCdeModelService;
import io.toro.cde.core.common.BaseInMemoryRepository;
import io.toro.cde.core.common.Filter;
import io.toro.cde.core.common.IdGenerator;
import io.toro.cde.core.page.note.Note;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Page service over a page repository. A page's notes are kept in the page itself.
 */
public class DefaultPageService extends BaseCdeModelService<Page> implements PageService {

    public DefaultPageService(PageRepository repository) {
        super(Page.class, repository);
    }

    @Override
    public Collection<Page> findPages() {
        return findAll();
    }

    @Override
    public Collection<Page> findPages(Filter filter) {
        return findAll(filter);
    }

    @Override
    public Page findPageByName(String name) {
        return findByName(name);
    }

    @Override
    public Page findPageByPath(String path) {
        // Queries the "path" property directly, since the base class has no helper for it.
        return repository.findFirst("path", path);
    }

    @Override
    public Page findPageById(String id) {
        return findById(id);
    }

    @Override
    public Page savePage(Page page) {
        return save(page);
    }

    @Override
    public boolean deletePageById(String id) {
        return deleteById(id);
    }

    /**
     * A note without an id gets a new one; a note with the id of a note on the page replaces it.
     * Gives null when there is no page with the id.
     */
    @Override
    public Note savePageNote(String pageId, Note note) {
        final Page page = findPageById(pageId);
        if (page == null) {
            return null;
        }
        if (note.getId() == null) {
            // The id is assigned before the removeIf below, which calls note.getId().equals and
            // needs it non-null.
            note.setId(IdGenerator.generateId());
        }
        // The list is copied so the page's own list stays untouched until setNotes. Removing any
        // note with the same id and then appending means a replaced note moves to the end.
        final List<Note> notes = new ArrayList<>(page.getNotes());
        notes.removeIf(other -> note.getId().equals(other.getId()));
        notes.add(note);
        page.setNotes(notes);
        savePage(page);
        return note;
    }

    @Override
    public Collection<Note> findPageNotes(String pageId, Filter filter) {
        final Page page = findPageById(pageId);
        // Reuses BaseInMemoryRepository's static filtering on the page's own note list. A missing
        // page gives an empty immutable list, not null.
        return page == null ? ImmutableList.of() : BaseInMemoryRepository.findAll(page.getNotes(), filter);
    }

    @Override
    public Note findPageNoteById(String pageId, String noteId) {
        final Page page = findPageById(pageId);
        return page == null ? null : page.getNotes().stream()
                .filter(note -> noteId.equals(note.getId()))
                .findFirst()
                .orElse(null);
    }

    @Override
    public boolean deletePageNotes(String pageId) {
        final Page page = findPageById(pageId);
        // A missing page and a page with no notes both return false, and neither is saved.
        if (page == null || page.getNotes().isEmpty()) {
            return false;
        }
        page.setNotes(new ArrayList<>());
        savePage(page);
        return true;
    }

    @Override
    public boolean deletePageNoteById(String pageId, String noteId) {
        final Page page = findPageById(pageId);
        if (page == null) {
            return false;
        }
        final List<Note> notes = new ArrayList<>(page.getNotes());
        // removeIf reports whether any note matched. With no match, the page is left unsaved and
        // false is returned.
        if (!notes.removeIf(note -> noteId.equals(note.getId()))) {
            return false;
        }
        page.setNotes(notes);
        savePage(page);
        return true;
    }

    @Override
    public FileFilter getImportablePageFileFilter() {
        return getImportableFileFilter();
    }
}
