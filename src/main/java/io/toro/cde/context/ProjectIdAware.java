/*
 * Contract for objects that report the identifier of a project as a string.
 */
package io.toro.cde.context;

public interface ProjectIdAware {

    String getProjectId();
}
