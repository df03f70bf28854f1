package io.toro.cde.core.common;

import com.fasterxml.uuid.Generators;
import com.google.common.base.Strings;

/**
 * Ids have the form "prefix:hex" or plain "hex", split at the first ":".
 */
public final class IdGenerator {

    /**
     * String separating prefix from subsequent part.
     */
    static final String SEPARATOR = ":";

    /**
     * Generates unique id.
     *
     * @return unique id
     */
    public static String generateId() {
        return Generators.timeBasedGenerator()
                .generate()
                .toString()
                .replaceAll("-", "");
    }

    /**
     * Generate unique id with an optional prefix.
     *
     * @param prefix optional prefix
     * @return prefix ':' id or id
     */
    public static String generateIdWithPrefix(final String prefix) {
        // A null or blank prefix gives a bare id; " app " gives "app:" followed by the id.
        final String trimmed = Strings.nullToEmpty(prefix).trim();
        return Strings.isNullOrEmpty(trimmed) ? generateId() :
                trimmed.concat(SEPARATOR).concat(generateId());
    }

    /**
     * Extract without prefix.
     *
     * @param str to extract from
     * @return extracted without prefix
     */
    public static String extractWithoutPrefix(final String str) {
        String val = Strings.nullToEmpty(str);

        if (val.contains(SEPARATOR)) {
            final int index = val.indexOf(SEPARATOR) + 1;
            if (index <= val.length()) {
                val = val.substring(index);
            }
        }

        return val;
    }

    /**
     * Extracts prefix without separator.
     *
     * @param str to extract from
     * @return prefix without separator
     */
    public static String extractPrefix(final String str) {
        String val = Strings.nullToEmpty(str);

        if (val.contains(SEPARATOR)) {
            final int index = val.indexOf(SEPARATOR);
            val = val.substring(0, index);
        } else {
            val = "";
        }

        return val;
    }

}
