/*
 * Abstract builder for T with validating, unvalidated and empty builds, plus a null build that
 * returns null unless overridden.
 */
package com.daltaro.model.festival;

public abstract class FestivalBuilder<T> {

    public abstract T build() throws IllegalAccessException;

    public abstract T buildWithoutValidation();

    public T nullBuild() {
        return null;
    }

    public abstract T emptyBuild();

}
