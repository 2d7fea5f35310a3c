/*
 * Pairs a source string with a long sequence number, set and read through plain accessors; a fresh
 * instance holds null and 0.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;

public class ForumVUID extends Entity {

    private static final long serialVersionUID = 7384898403861016261L;

    private String source;

    private long sequence;

    public String getSource() {
        return source;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return "ForumVUID{" +
                "source='" + source + '\'' +
                ", sequence='" + sequence + '\'' +
                '}';
    }
}
