/*
 * Widget service whose every method passes to a BaseCdeModelService helper. Widgets saved without
 * an id get one, and deletes report whether the id was stored.
 */
package io.toro.cde.core.widget;

import io.toro.cde.core.BaseCdeModelService;
import io.toro.cde.core.common.Filter;

import java.io.FileFilter;
import java.util.Collection;

/**
 * Widget service over a widget repository.
 */
public class DefaultWidgetService extends BaseCdeModelService<Widget> implements WidgetService {

    public DefaultWidgetService(WidgetRepository repository) {
        super(Widget.class, repository);
    }

    @Override
    public Collection<Widget> findWidgets() {
        return findAll();
    }

    @Override
    public Collection<Widget> findWidgets(Filter filter) {
        return findAll(filter);
    }

    @Override
    public Widget findWidgetById(String id) {
        return findById(id);
    }

    @Override
    public Widget findWidgetByName(String name) {
        return findByName(name);
    }

    @Override
    public Widget saveWidget(Widget widget) {
        return save(widget);
    }

    @Override
    public boolean deleteWidgetById(String id) {
        return deleteById(id);
    }

    @Override
    public boolean deleteWidget(Widget widget) {
        // Only the widget's id is used, so a changed copy carrying the same id still deletes the
        // stored widget.
        return deleteById(widget.getId());
    }

    @Override
    public FileFilter getImportableWidgetFileFilter() {
        return getImportableFileFilter();
    }
}
