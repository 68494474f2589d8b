package com.caltavio.timework;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/** The device's part of the tests: storage mounted and granted, works stored, the app launched. */
class WorksFixture {

    static void mountStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder().mkdirs();
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "timeWork_free");
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(folder(), name).toPath()));
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Appends the key to works.txt and stores its record. */
    static void store(String key, String record) throws IOException {
        FileWriter w = new FileWriter(new File(folder(), "works.txt"), true);
        w.write(key + "\n");
        w.close();
        prefs("sharedDossFile").edit().putString(key, record).commit();
    }

    static timeWork_free launch() {
        timeWork_free a = Robolectric.setupActivity(timeWork_free.class);
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the toolbar's menu item with that title, as a user's tap does. */
    static void menu(Activity a, String title) {
        Menu m = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                a.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
