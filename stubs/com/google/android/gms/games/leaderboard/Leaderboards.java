/*
 * The highest score is always kept, unlike Play Games, where a board may be set so that lower
 * scores rank better.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Play Games services' Leaderboards: keeps the player's best (highest) score per board. */
public class Leaderboards {
    public interface SubmitScoreResult {
    }

    public interface LoadPlayerScoreResult {
        LeaderboardScore getScore();
    }

    private final Map<String, LeaderboardScore> best = new HashMap<>();

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId,
            long score, String scoreTag) {
        LeaderboardScore old = best.get(leaderboardId);
        if (old == null || score > old.getRawScore()) {
            LeaderboardScore s = new LeaderboardScore(score, scoreTag);
            best.put(leaderboardId, s);
            Log.d("Leaderboards", leaderboardId + " best " + s.getDisplayScore() + " tag " + s.getScoreTag());
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
        });
    }

    /** One player on every board, so the time span and collection select nothing. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int timeSpan, int collection) {
        final LeaderboardScore s = best.get(leaderboardId);
        return new PendingResult<LoadPlayerScoreResult>(() -> s);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    /** Forgets every score (access revoked). */
    public void clear() {
        best.clear();
    }
}
