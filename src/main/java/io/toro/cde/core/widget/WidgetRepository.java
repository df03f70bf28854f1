/*
 * Repository for Widget entities; every operation comes from CdeModelRepository.
 */
package io.toro.cde.core.widget;

import io.toro.cde.core.CdeModelRepository;

public interface WidgetRepository extends CdeModelRepository<Widget> {

}
