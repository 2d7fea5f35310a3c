/*
 * Describes an image tool entity: a name, a picker, normal and selected icons, an optional filter
 * index, a title and a list of sub-tools. No accessors are declared here, so within this class the
 * fields are read only by toString.
 */
package com.daltaro.model;

import java.util.ArrayList;
import java.util.List;

public class ImageTool extends Entity {

    /** The unique serializable id for this class. */
    private static final long serialVersionUID = 9204314785563737205L;

    //--- Members ------------------------------------------------------------------------------------------------
    private String name;
    private Picker picker;
    private Icon icon;
    /**
     * Boxed Integer, so it can be null when no filter index is given.
     */
    private Integer filterIndex;
    private Icon selectedIcon;
    private String title;
    /**
     * Starts as an empty list, so it is non-null unless deserialization replaces it.
     */
    private List<ImageToolItem> tools = new ArrayList<>();

    @Override
    public String toString() {
        return "ImageTool{" +
            "name='" + name + '\'' +
            ", picker=" + picker +
            ", icon=" + icon +
            ", filterIndex=" + filterIndex +
            ", selectedIcon=" + selectedIcon +
            ", title='" + title + '\'' +
            ", tools=" + tools +
            '}';
    }

    /**
     * Nested holder for a picker name, printed as part of the outer toString.
     */
    public static class Picker {

        //--- Members --------------------------------------------------------------------------------------------------
        private String name;

        @Override public String toString() {
            return "Picker{" +
                "name='" + name + '\'' +
                '}';
        }
    }
}
