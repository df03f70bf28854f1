/*
 * Specialises BeanMapFunction for Widget, passing an optional set of field names to its
 * constructor.
 */
package io.toro.cde.core.widget;

import io.toro.cde.core.common.base.BeanMapFunction;

import java.util.Set;

public class WidgetMapFunction extends BeanMapFunction<Widget> {

    public WidgetMapFunction() {
        super();
    }

    public WidgetMapFunction(Set<String> includeFields) {
        super(includeFields);
    }
}
