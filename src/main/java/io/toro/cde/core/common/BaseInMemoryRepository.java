/*
 * Keeps entities in a concurrent map keyed by the id that each subclass extracts through getId.
 * Saving one entity goes through the batch save, so both paths apply the same null checks before
 * storing. Lookups, counts and deletes read or change the map directly. The filtered findAll takes
 * a snapshot of every stored value and passes it to the static helper, which other code can also
 * call to filter any iterable. Deleting by id, or by an entity whose id is null, is silently
 * ignored.
 */
package io.toro.cde.core.common;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import io.toro.cde.core.common.base.ConditionToPredicateFunction;
import io.toro.cde.core.common.util.BeanComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public abstract class BaseInMemoryRepository<T, ID extends Serializable> implements FilterableCrudRepository<T, ID> {

    /**
     * Shared by every operation; ConcurrentHashMap rejects null keys and values, which is why save
     * checks both, and saving an entity whose id is already present replaces the stored one.
     */
    private final Map<ID, T> dataStore = new ConcurrentHashMap<>();

    protected BaseInMemoryRepository() {
    }

    @Override
    public <S extends T> S save(S entity) {
        // One entity goes in, so getOnlyElement unwraps exactly the one stored entity.
        return Iterables.getOnlyElement(save(ImmutableSet.of(entity)));
    }

    @Override
    public <S extends T> Iterable<S> save(Iterable<S> entities) {
        // Entities are checked and stored one at a time, so a null entity or id part way through
        // throws after the earlier entities are already stored.
        List<S> stored = new ArrayList<>(Iterables.size(entities));
        for (S entity : entities) {
            Preconditions.checkNotNull(entity, "Can't save null entity");
            ID id = Preconditions.checkNotNull(getId(entity), "ID must not be null");
            dataStore.put(id, entity);
            stored.add(entity);
        }
        return stored;
    }

    @Override
    public T findOne(ID id) {
        return dataStore.get(id);
    }

    @Override
    public boolean exists(ID id) {
        return dataStore.containsKey(id);
    }

    @Override
    public Iterable<T> findAll() {
        // Copies the values into an immutable list, so later saves or deletes do not change the
        // returned list; the map gives no defined order.
        return ImmutableList.copyOf(dataStore.values());
    }

    @Override
    public Iterable<T> findAll(Iterable<ID> ids) {
        List<T> entities = new LinkedList<>();
        for (ID id : ids) {
            // Ids with no stored entity are skipped, and an id listed twice yields the entity
            // twice.
            if (exists(id)) {
                entities.add(findOne(id));
            }
        }
        return ImmutableList.copyOf(entities);
    }

    @Override
    public Iterable<T> findAll(Filter filter) {
        return findAll(findAll(), filter);
    }

    /**
     * Applies the filter to any entities by the rules of these repositories: condition, then
     * ordering, then skip and limit.
     */
    public static <T> List<T> findAll(Iterable<T> iterable, Filter filter) {
        // Sorting runs before skip and limit, so pages follow the requested order; with skip 10
        // and limit 5 over 30 matches, matches 11 to 15 in sorted order are returned.
        return StreamSupport.stream(iterable.spliterator(), false)
                .filter(new ConditionToPredicateFunction<T>().apply(filter.getCondition()))
                .sorted(new BeanComparator<>(filter.getOrders()))
                .skip(filter.getSkip())
                .limit(filter.getLimit())
                .collect(Collectors.toList());
    }

    @Override
    public long count() {
        return dataStore.size();
    }

    @Override
    public void delete(ID id) {
        // A null id is ignored here because ConcurrentHashMap.remove rejects null.
        if (id != null) {
            dataStore.remove(id);
        }
    }

    @Override
    public void delete(T entity) {
        // A null entity is ignored, and a null id from getId is then ignored by delete(ID).
        if (entity != null) {
            ID id = getId(entity);
            delete(id);
        }
    }

    @Override
    public void delete(Iterable<? extends T> entities) {
        // Each entity goes to getId as it is; only a null id that comes back is skipped.
        for (T entity : entities) {
            ID id = getId(entity);
            delete(id);
        }
    }

    @Override
    public void deleteAll() {
        dataStore.clear();
    }

    /**
     * Must return a non-null key for save to accept the entity.
     */
    protected abstract ID getId(T entity);
}
