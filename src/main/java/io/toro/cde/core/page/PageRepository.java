/*
 * Declares the repository for Page entities keyed by String ids, adding no methods.
 */
package io.toro.cde.core.page;

import io.toro.cde.core.common.FilterableCrudRepository;

public interface PageRepository extends FilterableCrudRepository<Page, String> {
}
