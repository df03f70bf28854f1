/*
 * Generic persistence contract over entities of type T keyed by a serializable ID: save one or
 * many, look up by id, check existence, list, count and delete.
 */
package io.toro.cde.core.common;

import java.io.Serializable;

public interface CrudRepository<T, ID extends Serializable> {

    <S extends T> S save(S entity);

    <S extends T> Iterable<S> save(Iterable<S> entities);

    T findOne(ID id);

    boolean exists(ID id);

    Iterable<T> findAll();

    Iterable<T> findAll(Iterable<ID> ids);

    long count();

    void delete(ID id);

    void delete(T entity);

    void delete(Iterable<? extends T> entities);

    void deleteAll();
}
