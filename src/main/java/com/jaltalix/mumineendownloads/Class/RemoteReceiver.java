/*
 * Turns headset and media-key presses into the same PLAYPAUSE broadcast the player panel's button
 * sends.
 */
package com.jaltalix.mumineendownloads.Class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jaltalix.mumineendownloads.Service.AudioPlayerService;

/**
 * Receives the media buttons (headset) and toggles playback once per press of
 * a play/pause key.
 */
public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A press arrives as a down and an up event; keeping only down events, and dropping
            // intents without a key event, prevents a double toggle.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // PLAY and PAUSE keys send the toggle too, so they act like PLAY_PAUSE
                    // whatever the current state; other keys are ignored.
                    context.sendBroadcast(new Intent(AudioPlayerService.PLAYPAUSE));
                    break;
            }
        }
    }
}
