package com.jaltalix.mumineendownloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jaltalix.mumineendownloads.Service.AudioPlayerService;
import com.jaltalix.mumineendownloads.Service.DataRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android and the device for the app under Robolectric: it starts the services
 * and activities the app asks for, binds AudioPlayerService, and gives every media source a length.
 * It holds no app logic.
 */
public class AndroidHost {

    public static final int MEDIA_MILLIS = 1000;

    public final Application app = RuntimeEnvironment.getApplication();
    public AudioPlayerService player;
    public Activity activity;
    private int startId;

    public AndroidHost() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 10));
        player = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), player.onBind(new Intent()));
    }

    /** Launches the manifest's launcher activity. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        run();
        return activity;
    }

    /** Runs what is due on the main thread and hands started services their intents. */
    public void run() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service == null) {
                return;
            }
            if (service.getComponent().getClassName().equals(DataRetriever.class.getName())) {
                Robolectric.buildService(DataRetriever.class, service).create().startCommand(0, ++startId);
            } else {
                player.onStartCommand(service, 0, ++startId);
            }
        }
    }

    /** Runs the app until the condition holds, letting its background threads work. */
    public void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        run();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            run();
        }
    }

    /** Follows the activity the app started last. */
    public Activity follow() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? activity : start(next);
    }
}
