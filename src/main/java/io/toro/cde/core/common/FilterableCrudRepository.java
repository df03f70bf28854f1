package io.toro.cde.core.common;

import com.google.common.collect.Iterables;

import java.io.Serializable;

public interface FilterableCrudRepository<T, ID extends Serializable> extends CrudRepository<T, ID> {

    /**
     * Applies the filter's condition, paging and ordering to the results.
     */
    Iterable<T> findAll(Filter filter);

    /**
     * Returns the first entity whose property equals the value, or null when none does.
     */
    default T findFirst(String propertyName, Object value) {
        return Iterables.getFirst(findAll(Filter.builder()
                .condition(Filter.Condition.create(
                        Filter.Condition.Relation.create(Operator.Relational.EQUAL, propertyName, value)))
                .build()), null);
    }
}
