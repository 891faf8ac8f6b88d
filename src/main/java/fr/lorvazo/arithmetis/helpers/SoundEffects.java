/*
 * Lazily creates one shared object that loads two effect clips and six level clips into a
 * SoundPool, then plays them only while the sound preference is on. getInstance builds the object
 * on its first call and keeps that call's Context, which is used for loading and for reading the
 * preference on every play. play picks a clip and volume by index, while playLevel cycles through
 * the level clips by level number.
 */
package fr.lorvazo.arithmetis.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import fr.lorvazo.arithmetis.R;

public class SoundEffects {

    /**
     * DONE and BEEP index mSound and mVolume; level clips are played through playLevel instead.
     */
    public static final int DONE = 0, BEEP = 1, LEVEL = 2;

    /**
     * Volume per effect by the same index: DONE plays at 0.20 and BEEP at 0.50 on both channels.
     */
    private static float[] mVolume = new float[] { (float) 0.20, (float) 0.50 };

    private static SoundEffects instance = null;
    Context mContext;
    private static int soundDone, soundBeep;
    private static int[] soundLevel;
    public SoundPool soundPool;

    private static int[] mSound;

    private SoundEffects(Context context) {
        mContext = context;

        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        soundDone = soundPool.load(mContext, R.raw.done, 0);
        soundBeep = soundPool.load(mContext, R.raw.beep, 0);

        soundLevel = new int[] {
                soundPool.load(mContext, R.raw.level_a, 0)
                , soundPool.load(mContext, R.raw.level_c, 0)
                , soundPool.load(mContext, R.raw.level_d, 0)
                , soundPool.load(mContext, R.raw.level_e, 0)
                , soundPool.load(mContext, R.raw.level_f, 0)
                , soundPool.load(mContext, R.raw.level_g, 0)
                };

        mSound = new int[] { soundDone, soundBeep };
    }

    public static SoundEffects getInstance(Context context) {
        // Later calls return the same instance and ignore their context argument.
        if (instance == null) instance = new SoundEffects(context);
        return instance;
    }

    public void play(int sound) {
        if (Preferences.getSoundOn(mContext)) {
            soundPool.play(mSound[sound], mVolume[sound], mVolume[sound], 0, 0, 1);
        }
    }

    public void playLevel(int level) {
        if (Preferences.getSoundOn(mContext)) {
            // Cycles the six clips: level 1 uses index 0, level 6 index 5, level 7 index 0 again.
            // Level must be at least 1, since 0 gives a remainder of -1 and the array access
            // throws.
            int n = (level - 1) % 6;
            soundPool.play(soundLevel[n], (float) 0.3, (float) 0.3, 0, 0, 1);
        }
    }

}
