package com.daltaro;

/**
 * A screen of the app that the model can hold as its current page.
 */
public interface Page {
}
