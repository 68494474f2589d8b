/*
 * Sets up the device side of the tests and acts as a user would. mountStorage grants the write
 * permission, mounts external storage and creates the timeWork_free folder, so it runs before
 * anything that touches folder(); store then lists keys in works.txt and records in sharedDossFile
 * preferences, which launch loads. Taps, swipes, menu choices and dialog buttons go through the
 * real view code, each followed by idle so queued main-looper work finishes before a check.
 */
package com.caltavio.timework;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.Duration;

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

    /** Appends the key to works.txt and stores its record, if any. */
    static void store(String key, String record) throws IOException {
        // Append mode keeps keys in call order, and that order is the order of the list.
        FileWriter w = new FileWriter(new File(folder(), "works.txt"), true);
        w.write(key + "\n");
        w.close();
        // putString with null removes the key, so a null record leaves the key listed with no
        // record; commit writes before launch reads.
        prefs("sharedDossFile").edit().putString(key, record).commit();
    }

    /** The record stored under that key, or null. */
    static String record(String key) {
        return prefs("sharedDossFile").getString(key, null);
    }

    static timeWork_free launch() {
        // setupActivity takes the screen through create, start and resume.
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
                // The item is handed to onOptionsItemSelected directly, and a title not found ends
                // the test with an AssertionError naming it.
                a.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** A timestamp the given number of minutes ago, as the app writes them. */
    static String minutesAgo(int minutes) {
        // The 60000L keeps the product a long; Timestamp.toString gives the date, time and
        // fractional seconds form that the records hold.
        return new Timestamp(System.currentTimeMillis() - minutes * 60000L).toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity a) {
        TextView t = a.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return t == null ? null : t.getText().toString();
    }

    static AlertDialog dialog() {
        // The latest dialog shown, so callers use it only after a dialog has opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text field of the name dialogs. */
    static EditText input() {
        // The first child of the dialog's custom view holder is the text field.
        return (EditText) ((ViewGroup) dialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** A finger's tap on the row at that position. */
    static void tap(RecyclerView rv, int position) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The row's centre; a down and an up at the same point 50 ms apart form the single tap
        // that RecyclerItemClickListener's detector reports.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger's swipe across the row at that position, from left to right. */
    static void swipe(RecyclerView rv, int position) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The finger starts 20 px in and makes ten moves of a tenth of the width each: for a row
        // 1000 wide at left 0, x goes 120, 220 and so on up to 1020, where the up event lands.
        float x = row.getLeft() + 20, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + i * row.getWidth() / 10f, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + row.getWidth(), y, 0));
        // Two seconds of looper time let the swipe animation finish, so onSwiped runs and any
        // dialog it opens is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
