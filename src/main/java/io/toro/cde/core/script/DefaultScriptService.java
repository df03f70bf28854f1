/*
 * Script service whose every method passes to the matching BaseCdeModelService helper. Scripts
 * therefore get the same id assignment on save, JSON file import and export, and found-or-not
 * delete results as widgets and pages.
 */
package io.toro.cde.core.script;

import io.toro.cde.core.BaseCdeModelService;
import io.toro.cde.core.common.Filter;

import java.util.Collection;

/**
 * Script service over a script repository.
 */
public class DefaultScriptService extends BaseCdeModelService<Script> implements ScriptService {

    public DefaultScriptService(ScriptRepository repository) {
        super(Script.class, repository);
    }

    @Override
    public Collection<Script> findScripts() {
        return findAll();
    }

    @Override
    public Collection<Script> findScripts(Filter filter) {
        return findAll(filter);
    }

    @Override
    public Script findScriptById(String id) {
        return findById(id);
    }

    @Override
    public Script findScriptByName(String name) {
        // Matches on the "name" property and returns the first script found.
        return findByName(name);
    }

    @Override
    public Script saveScript(Script script) {
        return save(script);
    }

    @Override
    public boolean deleteScriptById(String id) {
        return deleteById(id);
    }
}
