/*
 * Carries a fan's loyalty data: a tier string, plus points, level, progress and a list of unlocked
 * achievements read from achievements_unlocked. Every accessor except the tier getter and setter
 * is marked deprecated, so only tier can be used without deprecation warnings.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FanLoyalty extends Entity {

    private static final long serialVersionUID = 2447282617621396091L;

    private String tier;
    /**
     * Primitive ints default to 0 when their JSON keys are absent.
     */
    private int points;

    private int level;
    private int progress;

    @JsonProperty("achievements_unlocked") private List<String> unlockedAchievements;

    @Deprecated
    public int getPoints() {
        return points;
    }

    @Deprecated
    public int getLevel() {
        return level;
    }

    @Deprecated
    public int getProgress() {
        return progress;
    }

    @Deprecated
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Deprecated
    public void setLevel(int level) {
        this.level = level;
    }

    @Deprecated
    public void setPoints(int points) {
        this.points = points;
    }

    @Deprecated
    public void setUnlockedAchievements(List<String> unlockedAchievements) {
        this.unlockedAchievements = unlockedAchievements;
    }

    @Deprecated
    public List<String> getUnlockedAchievements() {
        return unlockedAchievements;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    /**
     * Still prints the deprecated fields next to the tier.
     */
    @Override
    public String toString() {
        return "FanLoyalty{" +
            "tier='" + tier + '\'' +
            ", points=" + points +
            ", level=" + level +
            ", progress=" + progress +
            ", unlockedAchievements=" + unlockedAchievements +
            '}';
    }
}
