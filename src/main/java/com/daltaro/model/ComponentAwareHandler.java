package com.daltaro.model;

/**
 * Marks a screen, fragment or view that a template component is handed to; the component is
 * looked up by the handler's class (see {@link ComponentHandlerMapping}).
 */
public interface ComponentAwareHandler {
}
