package com.jaltalix.mumineendownloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;

import com.jaltalix.mumineendownloads.Service.AudioPlayerService;
import com.jaltalix.mumineendownloads.Service.DataRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android and the device for the app under Robolectric: it starts the services
 * and activities the app asks for, binds AudioPlayerService, and gives every media source a length.
 * It holds no app logic.
 */
public class AndroidHost {

    public static final int MEDIA_MILLIS = 10000;
    public static final int PREPARE_MILLIS = 500;

    public final Application app = RuntimeEnvironment.getApplication();
    public AudioPlayerService player;
    public Activity activity;
    public MediaPlayer mediaPlayer;
    private int startId;
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    public AndroidHost() {
        settle();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, PREPARE_MILLIS));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
        // a fresh process for each test: no worker thread is left over from an earlier one
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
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
            settle();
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

    /**
     * Lets the app's services finish the work they started on threads of their own, as the real
     * time behind the main thread's time would. A thread just started, not running yet, counts too;
     * daemon threads (Robolectric's native RenderThread) are not the app's.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                continue;
            }
            if (thread.getValue().length == 0 && !thread.getKey().isDaemon() && !threadsBefore.contains(thread.getKey())) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.jaltalix.mumineendownloads.Service")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the media play on for the given time. */
    public void play(long millis) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        run();
    }

    /**
     * Does DownloadManager's transfer of every request not done yet: fetches the URL, writes the
     * file at the request's destination and announces DOWNLOAD_COMPLETE.
     */
    public void finishDownloads() throws IOException {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        for (long id : ids) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (shadowOf(request).getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                File file = new File(shadowOf(request).getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                run();
            }
        }
    }
}
