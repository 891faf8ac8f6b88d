/*
 * load() lists only the achievements this stub was told about since it was last cleared, unlike
 * Play Games, which lists every achievement defined for the game.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games services' Achievements: every achievement the app names joins the catalogue, as
 * incremental if first touched by increment/setSteps, else standard.
 */
public class Achievements {
    public interface UpdateAchievementResult {
    }

    public interface LoadAchievementsResult {
        Iterable<Achievement> getAchievements();

        void release();
    }

    private final Map<String, Achievement> catalogue = new LinkedHashMap<>();

    private Achievement find(String id, int type) {
        Achievement a = catalogue.get(id);
        return a != null ? a : new Achievement(id, type, Achievement.STATE_HIDDEN, 0);
    }

    private PendingResult<UpdateAchievementResult> put(Achievement a) {
        catalogue.put(a.getAchievementId(), a);
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
        });
    }

    /** Steps never go back; reaching the total unlocks, any progress reveals. */
    private PendingResult<UpdateAchievementResult> advance(String id, int steps) {
        // Incrementing or setting steps on a standard achievement unlocks it here: its total is 0,
        // so s is 0 and 0 >= 0. Play Games answers with a not-incremental status instead.
        Achievement a = find(id, Achievement.TYPE_INCREMENTAL);
        int s = Math.min(Math.max(a.getCurrentSteps(), steps), a.getTotalSteps());
        int state = s >= a.getTotalSteps() ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
        return put(new Achievement(id, a.getType(), state, s));
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        Achievement a = find(id, Achievement.TYPE_STANDARD);
        return put(new Achievement(id, a.getType(), Achievement.STATE_UNLOCKED, a.getTotalSteps()));
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
        return advance(id, steps);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        advance(id, find(id, Achievement.TYPE_INCREMENTAL).getCurrentSteps() + numSteps);
    }

    public void reveal(GoogleApiClient client, String id) {
        Achievement a = find(id, Achievement.TYPE_STANDARD);
        int state = a.getState() == Achievement.STATE_HIDDEN ? Achievement.STATE_REVEALED : a.getState();
        put(new Achievement(id, a.getType(), state, a.getCurrentSteps()));
    }

    /** Nothing is cached, so forceReload changes nothing. */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> list = new ArrayList<>(catalogue.values());
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public Iterable<Achievement> getAchievements() {
                return list;
            }

            @Override
            public void release() {
                list.clear();
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    /** Forgets every achievement (access revoked). */
    public void clear() {
        catalogue.clear();
    }
}
