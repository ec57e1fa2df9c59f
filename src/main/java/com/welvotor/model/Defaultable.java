package com.welvotor.model;

/**
 * Implemented by model objects that can apply their default values.
 */
public interface Defaultable {
    /**
     * Sets this object's default values.
     */
    void applyDefaults();
}
