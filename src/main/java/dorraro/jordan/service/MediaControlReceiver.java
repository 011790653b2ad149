package dorraro.jordan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorraro.jordan.util.Util;

/**
 * Receives the player notification's rewind, play/pause and forward actions and hands them on to
 * MusicService, which listens for them as local broadcasts.
 */
public class MediaControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action is passed on; any extras of the received intent are dropped.
        Util.sendBroadcast(context, new Intent(intent.getAction()));
    }
}
