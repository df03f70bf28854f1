package io.toro.cde.core.common;

/**
 * Exposes an identifier and a display name.
 */
public interface IdAndName {

    /**
     * Unique identifier.
     *
     * @return id
     */
    String getId();

    /**
     * Display name.
     *
     * @return display name
     */
    String getName();

}
