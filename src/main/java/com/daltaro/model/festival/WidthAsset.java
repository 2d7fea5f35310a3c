package com.daltaro.model.festival;

/**
 * This interface allows different classes of assets to be grouped
 * together as any width asset.
 */
public interface WidthAsset {
    int getWidth();
}
