/*
 * Service contract for looking up, saving and deleting scripts by id, name or filter, and for
 * importing a script from a file or exporting one to a file.
 */
package io.toro.cde.core.script;

import io.toro.cde.core.common.Filter;
import io.toro.cde.core.port.FilePortable;

import java.io.File;
import java.util.Collection;

public interface ScriptService extends FilePortable<Script> {

    Collection<Script> findScripts();

    Collection<Script> findScripts(Filter filter);

    Script findScriptById(String id);

    Script findScriptByName(String name);

    Script saveScript(Script script);

    boolean deleteScriptById(String id);

    Script doImportAndSave(File file);

    File doFetchAndExport(String id);
}
