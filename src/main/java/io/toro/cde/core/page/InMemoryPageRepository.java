package io.toro.cde.core.page;

import io.toro.cde.core.common.BaseInMemoryRepository;

/**
 * Keeps pages in memory under their ids.
 */
public class InMemoryPageRepository extends BaseInMemoryRepository<Page, String> implements PageRepository {

    @Override
    protected String getId(Page entity) {
        return entity.getId();
    }
}
