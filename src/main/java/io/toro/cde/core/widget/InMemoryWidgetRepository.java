package io.toro.cde.core.widget;

import io.toro.cde.core.common.BaseInMemoryRepository;

/**
 * Keeps widgets in memory under their ids.
 */
public class InMemoryWidgetRepository extends BaseInMemoryRepository<Widget, String> implements WidgetRepository {

    @Override
    protected String getId(Widget entity) {
        return entity.getId();
    }
}
