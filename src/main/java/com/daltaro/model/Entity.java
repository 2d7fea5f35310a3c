/*
 * Common supertype that gives every model Java serialization and Jackson's skipping of unmapped
 * keys, which subclasses inherit.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Base of every model class. Models are kept in Java-serialized caches and bundles, and a payload
 * may carry keys a model does not map; those are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Entity implements Serializable {

    /**
     * Kept fixed so cached serialized forms stay readable; changing it makes older caches fail to
     * load.
     */
    private static final long serialVersionUID = 5884819215956443938L;
}
