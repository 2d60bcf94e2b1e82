package com.jaltalix.mumineendownloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalix.mumineendownloads.Service.DataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import catalogue.CatalogueServer;

/**
 * The start command: runs the app under Robolectric as Android would from a fresh install, with
 * the catalogue stand-in, and for each screen prints its texts and writes target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File screens = new File("screens");
    private int shot;

    @Test
    public void start() throws Exception {
        CatalogueServer server = new CatalogueServer(0);
        AndroidHost host = new AndroidHost();
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(DataRetriever.CATALOGUE_SERVER, server.url()).commit();
        screens.mkdirs();

        show("startup", host.launch());
        host.runUntil(() -> host.activity.isFinishing());
        Activity main = host.follow();
        show("main-marasiya", main);

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        host.run();
        show("main-marasiya-pdfs", main);
        pager.setCurrentItem(0);

        TabLayout albums = (TabLayout) main.findViewById(R.id.albums);
        for (int i = 1; i < albums.getTabCount(); i++) {
            albums.getTabAt(i).select();
            host.run();
            show("album-" + albums.getTabAt(i).getText(), main);
        }
        server.stop();
    }

    private void show(String name, Activity activity) throws IOException {
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, Dialog dialog) throws IOException {
        show(name, dialog.getWindow().getDecorView());
    }

    private void show(String name, View root) throws IOException {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9-]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
