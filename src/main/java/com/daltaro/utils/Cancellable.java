/*
 * Lets callers stop any kind of pending work through one method.
 */
package com.daltaro.utils;

/**
 * Common interface to allow loading or processing that is cancellable to be canceled.
 */
public interface Cancellable
{
	void cancel();
}
