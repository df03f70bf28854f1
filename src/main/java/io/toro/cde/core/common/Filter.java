/*
 * Query description built through a Lombok builder whose limit and skip start at 50 and 0 unless
 * set. A filter holds sort orders, a field map where true includes and false excludes a field, and
 * an optional condition tree. Each Condition joins its relations and nested conditions with one
 * conditional operator. Each Relation compares a property name with a list of right operands.
 * Setters are package-private, so code outside this package can only read a filter once it is
 * built.
 */
package io.toro.cde.core.common;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;
import lombok.Value;

/**
 * Filter representation for persistence methods.
 * Filter has additional settings:
 * 1. fields - fields included in or excluded from the returned document
 * 2. condition - the filter condition
 * 3. skip, limit, orders - paging and sorting of the result
 */
@Getter
@Setter(AccessLevel.PACKAGE)
@ToString
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "Builder")
public class Filter {

    public static final int DEFAULT_SKIP = 0;
    public static final int DEFAULT_LIMIT = 50;

    /**
     * Built from an empty builder, so it has limit 50, skip 0, no orders, no fields and no
     * condition.
     */
    static final Filter NULL_FILTER = Filter.builder().build();

    /**
     * Returns a filter with the default settings and no condition.
     */
    public static Filter none() {
        // Returns the same shared instance on every call.
        return NULL_FILTER;
    }

    private int limit;
    private int skip;
    @Singular
    private List<Order> orders = new ArrayList<>();
    private Condition condition;
    @Singular
    private Map<String, Boolean> fields;


    /**
     * A property name with a sort direction; create with only a name sorts ascending.
     */
    @Value
    public static class Order {

        public static Order create(String propertyName, boolean ascending) {
            return new Order(propertyName, ascending);
        }

        public static Order create(String propertyName) {
            return create(propertyName, true);
        }

        private final String propertyName;
        private final boolean ascending;
    }

    @lombok.Builder(builderClassName = "Builder")
    @Value
    public static class Condition {

        /**
         * Both builders preset the conditional operator; create wraps a single relation in a
         * condition whose operator is OR.
         */
        public static Builder orBuilder() {
            return builder().operator(Operator.Conditional.OR);
        }

        public static Builder andBuilder() {
            return builder().operator(Operator.Conditional.AND);
        }

        public static Condition create(Relation relation) {
            return orBuilder().relation(relation).build();
        }

        @Data
        @Setter(AccessLevel.PACKAGE)
        @NoArgsConstructor(access = AccessLevel.PRIVATE)
        public static class Relation {

            public static Relation create(Operator.Relational operator, String leftOperand, Object rightOperand) {
                // The single value becomes a one-element list; ImmutableList.of throws a
                // NullPointerException when the value is null.
                return create(operator, leftOperand, ImmutableList.of(rightOperand));
            }

            public static Relation create(Operator.Relational operator, String leftOperand, Collection<Object> rightOperand) {
                Relation relation = new Relation();
                relation.operator = operator;
                relation.leftOperand = leftOperand;
                // The copy is immutable and rejects null elements, so later changes to the
                // caller's collection do not reach the relation.
                relation.rightOperand = ImmutableList.copyOf(rightOperand);
                return relation;
            }

            /**
             * Every field starts null and is filled later through the package-private setters.
             */
            public static Relation create() {
                return new Relation();
            }

            private Operator.Relational operator;
            private String leftOperand;
            private List<Object> rightOperand;

            public String getStringRightOperand() {
                // Needs exactly one right operand: an empty or longer list makes getOnlyElement
                // throw, while a list holding 5 gives "5".
                return Iterables.getOnlyElement(rightOperand).toString();
            }

            public boolean getBooleanRightOperand() {
                // Only "true" in any letter case gives true; "yes" or "1" gives false.
                return Boolean.parseBoolean(getStringRightOperand());
            }
        }

        private Operator.Conditional operator;
        @Singular
        private List<Relation> relations;
        @Singular
        private List<Condition> conditions;
    }

    /**
     * Returns the custom builder, so limit and skip start at their defaults; Lombok adds the
     * remaining builder methods to this class.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        // defaults used when limit or skip is not set
        private int limit = DEFAULT_LIMIT;
        private int skip = DEFAULT_SKIP;

        public Builder includeField(String field) {
            // Adds a field entry through the Lombok singular method, mapping the name to true, or
            // to false for excludeField.
            return field(field, true);
        }

        public Builder excludeField(String field) {
            return field(field, false);
        }
    }
}
