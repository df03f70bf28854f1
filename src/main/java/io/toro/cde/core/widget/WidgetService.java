/*
 * Declares widget operations on top of FilePortable's contract: listing all or filtered widgets,
 * lookup by id or name, saving, deleting, and importing from or exporting to files.
 * Implementations also supply the filter that selects importable widget files.
 */
package io.toro.cde.core.widget;

import io.toro.cde.core.common.Filter;
import io.toro.cde.core.port.FilePortable;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

/**
 * Methods common to all widget services
 */
public interface WidgetService extends FilePortable<Widget> {

    Collection<Widget> findWidgets();

    Collection<Widget> findWidgets(Filter filter);

    Widget findWidgetById(String id);

    Widget findWidgetByName(String name);

    Widget saveWidget(Widget widget);

    boolean deleteWidgetById(String id);

    boolean deleteWidget(Widget widget);

    Widget doImportAndSave(File tempFile);

    File doFetchAndExport(String id);

    FileFilter getImportableWidgetFileFilter();

}
