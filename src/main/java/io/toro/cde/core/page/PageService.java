package io.toro.cde.core.page;

import io.toro.cde.core.common.Filter;
import io.toro.cde.core.page.note.Note;
import io.toro.cde.core.port.FilePortable;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

/**
 * Pages are looked up by id, name, path or filter. Notes are always addressed through the id of
 * their page.
 */
public interface PageService extends FilePortable<Page> {

    Collection<Page> findPages();

    Collection<Page> findPages(Filter filter);

    Page findPageByName(String name);

    Page findPageByPath(String path);

    Page findPageById(String id);

    Page savePage(Page page);

    /**
     * The boolean result reports whether the delete succeeded.
     */
    boolean deletePageById(String id);


    /**
     * Saves a note under the page with the given id.
     */
    Note savePageNote(String pageId, Note note);

    Collection<Note> findPageNotes(String pageId, Filter filter);

    Note findPageNoteById(String pageId, String noteId);

    /**
     * Removes every note of the given page.
     */
    boolean deletePageNotes(String pageId);

    boolean deletePageNoteById(String pageId, String noteId);


    /**
     * Imports a page from the given file and saves it.
     *
     * @param file The file to read.
     * @return The saved {@link Page}.
     */
    Page doImportAndSave(File file);


    /**
     * Fetches the page with the given {@code id} and exports it to a file.
     *
     * @param id The id of the page to fetch.
     * @return The exported {@link File}.
     */
    File doFetchAndExport(String id);


    /**
     * Returns the file filter that is used when importing pages.
     * @return The {@link FileFilter} for importable page files.
     */
    FileFilter getImportablePageFileFilter();

}
