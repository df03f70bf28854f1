package io.toro.cde.core.script;

import io.toro.cde.core.common.BaseInMemoryRepository;

/**
 * Keeps scripts in memory under their ids.
 */
public class InMemoryScriptRepository extends BaseInMemoryRepository<Script, String> implements ScriptRepository {

    @Override
    protected String getId(Script entity) {
        return entity.getId();
    }
}
