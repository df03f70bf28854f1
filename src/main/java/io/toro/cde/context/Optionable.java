/*
 * Contract for objects whose options are read and replaced as one map keyed by name.
 */
package io.toro.cde.context;

import java.util.Map;

public interface Optionable {

    Map<String, Object> getOptions();

    void setOptions(Map<String, Object> options);
}
