package io.toro.cde.web;

/**
 * Generic base interface with view(s).
 */
public interface View {
    /**
     * Declares no members, so it serves only as a type to name.
     */
    public interface Summary {

    } // interface Summary
} // interface View
