/*
 * Annotation that ties a component to the class that handles it, kept at run time so it can be
 * read by reflection.
 */
package com.daltaro.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the class that handles a component. On a class it applies to every instance; on a field
 * it applies to the component read into that field and wins over the class's own mapping.
 * {@link ComponentDeserializer} reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ComponentHandlerMapping {
    // Any class is accepted; nothing in the annotation limits it to ComponentAwareHandler types.
    Class<?> value();
}
