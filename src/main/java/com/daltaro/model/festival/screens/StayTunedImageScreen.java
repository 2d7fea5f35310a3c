/*
 * Exposes a list of template images through a single getter and defines no setter.
 */
package com.daltaro.model.festival.screens;

import com.daltaro.model.Entity;
import com.daltaro.model.TemplateImage;

import java.util.List;

public class StayTunedImageScreen extends Entity {
    private static final long serialVersionUID = 1224696968147967377L;
    List<TemplateImage> imageSet;

    public List<TemplateImage> getImageSet() {
        return imageSet;
    }

    @Override
    public String toString() {
        return "StayTunedImageScreen{" +
                "imageSet=" + imageSet +
                '}';
    }
}
