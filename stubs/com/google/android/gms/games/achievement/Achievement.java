/*
 * Total steps and experience are the same for every achievement here, while in Play Games each
 * achievement sets its own.
 */
package com.google.android.gms.games.achievement;

/** Stand-in for Google Play Games services' Achievement: one achievement's state, as a snapshot. */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    /** Steps an incremental achievement needs. */
    public static final int INCREMENTAL_TOTAL_STEPS = 10;
    /** Experience every achievement is worth. */
    public static final long XP_VALUE = 10;

    private final String id;
    private final int type;
    private final int state;
    private final int currentSteps;

    Achievement(String id, int type, int state, int currentSteps) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getTotalSteps() {
        return type == TYPE_INCREMENTAL ? INCREMENTAL_TOTAL_STEPS : 0;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public long getXpValue() {
        return XP_VALUE;
    }
}
