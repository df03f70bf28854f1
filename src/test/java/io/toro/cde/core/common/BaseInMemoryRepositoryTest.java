/*
 * Tests the in-memory repository's filtering, ordering, skip and limit over four items keyed by
 * name. Each test starts from the same four saved items: c, a, b and ab, with sizes 3, 1, 2 and 4,
 * and notes only on a ("first") and ab ("last"). Helpers turn a filter into the list of matching
 * names, sorted when a test checks only which names match.
 */
package io.toro.cde.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;

import io.toro.cde.core.common.Filter.Condition;
import io.toro.cde.core.common.Filter.Condition.Relation;
import io.toro.cde.core.common.Operator.Relational;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import lombok.Value;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BaseInMemoryRepositoryTest {

    @Value
    public static class Item {
        String name;
        int size;
        String note;
    }

    /**
     * Items are stored under their name, so names act as ids.
     */
    private final BaseInMemoryRepository<Item, String> repository = new BaseInMemoryRepository<Item, String>() {
        @Override
        protected String getId(Item entity) {
            return entity.getName();
        }
    };

    @BeforeEach
    void setUp() {
        // Saved out of name order, so the first ordering assertion depends on sorting rather than
        // insertion order.
        repository.save(ImmutableList.of(new Item("c", 3, null), new Item("a", 1, "first"),
                new Item("b", 2, null), new Item("ab", 4, "last")));
    }

    private List<String> names(Filter filter) {
        return StreamSupport.stream(repository.findAll(filter).spliterator(), false)
                .map(Item::getName).collect(Collectors.toList());
    }

    /**
     * Collection operands use the list form of Relation.create, which BETWEEN, IN and NOT_IN take.
     * Sorting the result makes the assertions check only which names matched.
     */
    private List<String> sortedNames(Relational operator, String property, Object operand) {
        Relation relation = operand instanceof Collection
                ? Relation.create(operator, property, ImmutableList.copyOf((Collection<?>) operand))
                : Relation.create(operator, property, operand);
        return names(Filter.builder().condition(Condition.create(relation)).build())
                .stream().sorted().collect(Collectors.toList());
    }

    @Test
    void everyRelationalOperator() {
        assertEquals(ImmutableList.of("b"), sortedNames(Relational.EQUAL, "name", "b"));
        assertEquals(ImmutableList.of("a", "ab", "c"), sortedNames(Relational.NOT_EQUAL, "name", "b"));
        // Operands of other numeric types, 2L here and 2.0 next, still compare by value against
        // the int sizes.
        assertEquals(ImmutableList.of("ab", "c"), sortedNames(Relational.GREATER_THAN, "size", 2L));
        assertEquals(ImmutableList.of("ab", "b", "c"), sortedNames(Relational.GREATER_THAN_EQUAL, "size", 2.0));
        assertEquals(ImmutableList.of("a"), sortedNames(Relational.LESS_THAN, "size", 2));
        assertEquals(ImmutableList.of("a", "b"), sortedNames(Relational.LESS_THAN_EQUAL, "size", 2));
        // BETWEEN includes both ends: the bounds 2 and 3 give b and c.
        assertEquals(ImmutableList.of("b", "c"), sortedNames(Relational.BETWEEN, "size", ImmutableList.of(2, 3)));
        assertEquals(ImmutableList.of("a", "c"), sortedNames(Relational.IN, "name", ImmutableList.of("a", "c", "z")));
        assertEquals(ImmutableList.of("ab", "b"), sortedNames(Relational.NOT_IN, "name", ImmutableList.of("a", "c")));
        // LIKE matches a substring, so "a" finds a and ab. NOT_LIKE on the next line gives the
        // other two.
        assertEquals(ImmutableList.of("a", "ab"), sortedNames(Relational.LIKE, "name", "a"));
        assertEquals(ImmutableList.of("b", "c"), sortedNames(Relational.NOT_LIKE, "name", "a"));
        assertEquals(ImmutableList.of("ab", "b"), sortedNames(Relational.REGEXP, "name", "b$"));
        // EXISTS with "true" keeps items whose note is non-null, and with "false" keeps b and c,
        // whose notes are null.
        assertEquals(ImmutableList.of("a", "ab"), sortedNames(Relational.EXISTS, "note", "true"));
        assertEquals(ImmutableList.of("b", "c"), sortedNames(Relational.EXISTS, "note", "false"));
    }

    @Test
    void unlikeTypesAndUnknownPropertiesMatchNothing() {
        // A string operand against an int property and an unknown property both match nothing
        // rather than throw.
        assertEquals(ImmutableList.of(), sortedNames(Relational.GREATER_THAN, "size", "2"));
        assertEquals(ImmutableList.of(), sortedNames(Relational.EQUAL, "colour", "red"));
    }

    @Test
    void nestedAndOrConditions() {
        // The condition is size > 1 AND (name = a OR note contains "st"). a fails on size, and b
        // and c have null notes and other names, so only ab, with size 4 and note "last", passes.
        Condition condition = Condition.andBuilder()
                .relation(Relation.create(Relational.GREATER_THAN, "size", 1))
                .condition(Condition.orBuilder()
                        .relation(Relation.create(Relational.EQUAL, "name", "a"))
                        .relation(Relation.create(Relational.LIKE, "note", "st"))
                        .build())
                .build();
        assertEquals(ImmutableList.of("ab"), names(Filter.builder().condition(condition).build()));
    }

    @Test
    void ordersBeforeSkippingAndLimiting() {
        assertEquals(ImmutableList.of("a", "ab", "b", "c"),
                names(Filter.builder().order(Filter.Order.create("name")).build()));
        // Sizes descending are ab 4, c 3, b 2, a 1. Skipping one and taking two gives c and b,
        // which shows ordering runs before skip and limit.
        assertEquals(ImmutableList.of("c", "b"), names(Filter.builder()
                .order(Filter.Order.create("size", false)).skip(1).limit(2).build()));
        // Descending by note puts "last" before "first", with the two null notes after them. That
        // tie is broken by name: b, then c.
        assertEquals(ImmutableList.of("ab", "a", "b", "c"), names(Filter.builder()
                .order(Filter.Order.create("note", false)).order(Filter.Order.create("name")).build()));
    }
}
