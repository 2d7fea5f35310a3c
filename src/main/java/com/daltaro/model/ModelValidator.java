package com.daltaro.model;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class invariant validator for the data model classes.
 * Any class with a field annotated with @ClassInvariant will be validated recursively.
 */

@Deprecated
public class ModelValidator {

    private static final String TAG = ModelValidator.class.getSimpleName();

    private final List<String> errors = new ArrayList<>();

    /**
     * When true, the first null invariant throws IllegalStateException and stops validation; when
     * false, all errors are collected and only logged.
     */
    protected boolean shortCircuitFlag = true;

    public List<String> getErrors() {
        return errors;
    }

    @Deprecated
    public <T> T validateInvariants(final T model) {

        // Null input returns null without logging anything.
        if (model == null) {
            return null;
        }

        T validatedObject = validateInvariantsRecursively(model);

        printValidationResult();

        return validatedObject;
    }

    private <T> T validateInvariantsRecursively(final T model) {
        if (model == null) {
            return null;
        }

        // Get all the fields declared in the model class
        Field[] fields = model.getClass().getDeclaredFields();

        // Get the superclass to walk up the entity hierarchy
        Class<?> parent = model.getClass().getSuperclass();

        // While still within the entity hierarchy
        while (fields != null) {
            // Iterate through every field for validation
            for (Field field : fields) {
                // Needed to read private fields; without it field.get throws
                // IllegalAccessException.
                field.setAccessible(true);
                try {
                    // Validate current class invariant
                    checkClassInvariant(field, model);
                    // Validate any children marked with invariant
                    checkChildFieldInvariants(field, model);
                } catch (IllegalAccessException e) {
                    // Debug message to indicate which model failed to validate
                    Log.d(TAG, "Unable to build instance of type: "
                            + model.getClass().getSimpleName(), e);
                }
            }

            // Go up the classifier tree and check if we need to validate the fields matching the parent's class fields
            if (parent != null && Entity.class.isAssignableFrom(parent)) {
                fields = parent.getDeclaredFields();
                parent = parent.getSuperclass();
            } else {
                fields = null;
            }
        }

        return model;
    }

    private <T> void checkChildFieldInvariants(final Field field, final T model)
            throws IllegalAccessException {
        Object child = field.get(model);
        if (child != null) {
            if (child instanceof Entity) {
                // Recursion has no visited set, so a cycle of Entity references would recurse
                // until the stack overflows.
                validateInvariantsRecursively(field.get(model));
            } else if (Collection.class.isAssignableFrom(field.getType())) { // If the child is a collection, then validate its contents
                validateCollection((Collection) child);
            } else if (field.getType().isArray()) {
                validateArrayObject(child);
            }
        }
    }

    private void validateCollection(final Collection collection) {
        if (!collection.isEmpty()) {
            for (Object obj : collection) {
                if (obj instanceof Entity) {
                    validateInvariantsRecursively(obj);
                }
            }
        }
    }

    private void validateArrayObject(final Object obj) {
        try {
            // Primitive arrays fail this cast and are skipped on purpose.
            Object[] array = (Object[]) obj;
            for (Object item : array) {
                if (item instanceof Entity) {
                    validateInvariantsRecursively(item);
                }
            }
        } catch (ClassCastException e) {
            // Do nothing here, we were unable to cast the object to an object array, so it is not one
        }
    }

    private <T> void checkClassInvariant(final Field field, final T model)
            throws IllegalAccessException {
        // A field counts as invalid only when it is annotated and its value is null; empty strings
        // or empty collections pass.
        if (field.isAnnotationPresent(ClassInvariant.class) && field.get(model) == null) {
            String error = model.getClass().getSimpleName() + "." + field.getName() +
                    " is an invariant and cannot be null";
            errors.add(error);

            if (shortCircuitFlag) {
                throw new IllegalStateException(error);
            }
        }
    }

    private void printValidationResult() {
        if (!errors.isEmpty()) {
            for (String error : errors) {
                Log.e(TAG, "Model validation error: " + error);
            }
        }
    }
}
