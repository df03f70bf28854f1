/*
 * Filterable CRUD repository for any CdeModel subtype, with entities keyed by String identifiers.
 */
package io.toro.cde.core;

import io.toro.cde.core.common.FilterableCrudRepository;

public interface CdeModelRepository<T extends CdeModel> extends FilterableCrudRepository<T, String> {

}
