/*
 * Pairs a content reference with a count that starts at zero; nothing in this class changes the
 * count afterwards.
 */
package com.daltaro.profile;

import com.daltaro.model.festival.ContentReference;

public class ProfileCell {
    protected ContentReference reference;
    private int count;

    public ProfileCell(ContentReference reference) {
        count = 0;
        this.reference = reference;
    }

    public int getCount() {
        return count;
    }

    public ContentReference getReference() {
        return reference;
    }
}
