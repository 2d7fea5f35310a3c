/*
 * Describes the typeface and size of template text, with field defaults standing in for any key
 * the JSON leaves out.
 */
package com.daltaro.model;

import android.util.TypedValue;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A template font: {"fontName", "fontSize"}. The name is a file under assets/fonts without
 * ".ttf"; the size is in the unit given by complexUnit, which the template does not set (sp).
 * A font left out of the template is the app's regular face, Roboto-Regular at 14.
 */
public class Font extends Entity {

    private static final long serialVersionUID = -6999921271518727257L;

    /**
     * Jackson only overwrites fields whose keys are present, so these initial values survive a
     * missing fontName or fontSize.
     */
    @JsonProperty("fontName")
    private String fontName = "Roboto-Regular";

    @JsonProperty("fontSize")
    private int fontSize = 14;

    /**
     * Kept out of JSON in both directions, so only setComplexUnit changes it; until then a size of
     * 14 means 14sp.
     */
    @JsonIgnore
    private int complexUnit = TypedValue.COMPLEX_UNIT_SP;

    public Font() {
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * @return a TypedValue.COMPLEX_UNIT_* value for TextView.setTextSize(unit, size).
     */
    public int getComplexUnit() {
        return complexUnit;
    }

    public void setComplexUnit(int complexUnit) {
        this.complexUnit = complexUnit;
    }
}
