/*
 * Holds a name, three int counters (total duration, total items, current position) and a rule
 * string. Jackson maps each value from its snake_case key, and the values are exposed only through
 * getters.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;

public class MetaDataStageAlert extends Entity{

    private static final long serialVersionUID = -6126672934309184075L;

    String name;

    /**
     * Package-private like the other fields; as a primitive it stays 0 when total_duration is
     * missing, so a real 0 cannot be told apart from an absent key.
     */
    @JsonProperty("total_duration")
    int totalDuration;

    @JsonProperty("total_items")
    int totalItems;

    @JsonProperty("current_position")
    int currentPosition;

    @JsonProperty("rule_evaluated")
    String ruleEvaluated;

    public String getName() {
        return name;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getRuleEvaluated() {
        return ruleEvaluated;
    }

    @Override
    public String toString() {
        return "MetaDataStageAlert{" +
                "name='" + name + '\'' +
                ", totalDuration=" + totalDuration +
                ", totalItems=" + totalItems +
                ", currentPosition=" + currentPosition +
                ", ruleEvaluated='" + ruleEvaluated + '\'' +
                '}';
    }
}
