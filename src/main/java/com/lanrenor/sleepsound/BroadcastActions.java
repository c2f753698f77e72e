/*
 * Holds one public action string constant whose value equals its name.
 */
package com.lanrenor.sleepsound;

public class BroadcastActions {
    public static final String PLAY_STATE_CHANGED = "PLAY_STATE_CHANGED";
}
