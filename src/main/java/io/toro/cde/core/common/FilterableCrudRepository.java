package io.toro.cde.core.common;

import java.io.Serializable;

public interface FilterableCrudRepository<T, ID extends Serializable> extends CrudRepository<T, ID> {

    /**
     * Applies the filter's condition, paging and ordering to the results.
     */
    Iterable<T> findAll(Filter filter);
}
