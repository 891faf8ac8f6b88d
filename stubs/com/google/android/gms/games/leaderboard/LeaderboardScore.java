package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play Games services' LeaderboardScore: the player's best score on a board. */
public final class LeaderboardScore {
    private final long rawScore;
    private final String scoreTag;

    LeaderboardScore(long rawScore, String scoreTag) {
        this.rawScore = rawScore;
        this.scoreTag = scoreTag;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreTag() {
        return scoreTag;
    }

    public String getDisplayScore() {
        return Long.toString(rawScore);
    }

    /** The stand-in has a single player, who always ranks first. */
    public String getDisplayRank() {
        return "1";
    }
}
