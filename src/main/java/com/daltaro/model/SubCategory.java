/*
 * Lower-case constant names let name() give the sent string directly.
 */
package com.daltaro.model;

/**
 * Sub-category of an image upload; sent by name ("meme", "secret").
 */
public enum SubCategory {
    meme,
    secret
}
