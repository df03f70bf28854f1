/*
 * Maps filter operators and logical connectors between enum constants and short text keys. Each
 * enum offers two lookups: one by constant name that falls back to a default, and one by key.
 */
package io.toro.cde.core.common;

import com.google.common.base.Enums;

public interface Operator {

    enum Relational {

        EQUAL("eq"),
        GREATER_THAN("gt"),
        GREATER_THAN_EQUAL("gte"),
        LESS_THAN("lt"),
        LESS_THAN_EQUAL("lte"),

        BETWEEN("between"),
        IN("inq"),
        NOT_IN("nin"),

        NOT_EQUAL("neq"),
        LIKE("like"),
        NOT_LIKE("nlike"),
        REGEXP("regexp"),
        EXISTS("exists");

        private final String key;

        Relational(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Matches the constant name, not the key, so "GREATER_THAN" resolves but "gt" falls back
         * to EQUAL.
         */
        public static Relational fromValue(final String value) {
            return Enums.getIfPresent(Relational.class, value).or(Relational.EQUAL);
        }

        /**
         * Null defaults to EQUAL, but an unmatched key throws; e.g. "in" fails because IN uses
         * "inq".
         */
        public static Relational fromKey(final String key) {
            if (key == null) return Relational.EQUAL;

            for (Relational r : Relational.values())
                if (key.equals(r.getKey())) return r;

            throw new IllegalArgumentException("Unsupported operator " + key);
        }

    }


    public enum Conditional {

        AND("and"),
        OR("or"),
        UNRECOGNIZED("unrecognized");

        private final String key;

        Conditional(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        public static Conditional fromValue(final String value) {
            return Enums.getIfPresent(Conditional.class, value).or(Conditional.UNRECOGNIZED);
        }

        /**
         * Unlike the relational lookup, this never throws: a null or unknown key yields
         * UNRECOGNIZED.
         */
        public static Conditional fromKey(final String key) {
            if (key == null) return Conditional.UNRECOGNIZED;

            for (Conditional r : Conditional.values())
                if (key.equals(r.getKey())) return r;

            return Conditional.UNRECOGNIZED;
        }

    }

}
