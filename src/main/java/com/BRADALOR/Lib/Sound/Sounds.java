/*
 * Maps a sound number to a row of m_tones and plays it through one lazily created ToneGenerator
 * shared by all callers. play is synchronized, so creating the generator and the stop-then-start
 * pair never interleave between threads.
 */
package com.BRADALOR.Lib.Sound;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the application's sounds as tones of the platform ToneGenerator on the notification
 * stream. Sound numbers 0..7 are: violation, duty status change, new SMS, new trip, manual mode on,
 * manual mode off, warning, driving without login; other numbers are ignored.
 */
public class Sounds {

    /** Tone and duration (ms) of each sound number. */
    private static final int[][] m_tones = {
        { ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 1500 }, // 0 violation
        { ToneGenerator.TONE_PROP_ACK, 400 },                 // 1 duty status
        { ToneGenerator.TONE_PROP_PROMPT, 600 },              // 2 new SMS
        { ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, 800 },   // 3 new trip
        { ToneGenerator.TONE_PROP_BEEP, 300 },                // 4 manual mode on
        { ToneGenerator.TONE_PROP_BEEP2, 500 },               // 5 manual mode off
        { ToneGenerator.TONE_SUP_ERROR, 1000 },               // 6 warning
        { ToneGenerator.TONE_CDMA_HIGH_L, 2000 }              // 7 drive without login
    };

    /**
     * Created by the first valid play call and then reused; if creation throws, it stays null and
     * the next call tries again.
     */
    private static ToneGenerator m_generator = null;

    private Sounds() {
    }

    /**
     * Starts the tone of the sound number and returns at once; a tone still playing is cut.
     *
     * @param sound sound number 0..7
     */
    public static synchronized void play(int sound) {
        if (sound < 0 || sound >= m_tones.length) {
            return;
        }
        if (m_generator == null) {
            // throws RuntimeException when the platform has no tone generator to give
            m_generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        m_generator.stopTone();
        // The second column is the duration in milliseconds, so sound 0, for instance, sounds for
        // 1500 ms.
        m_generator.startTone(m_tones[sound][0], m_tones[sound][1]);
    }
}
