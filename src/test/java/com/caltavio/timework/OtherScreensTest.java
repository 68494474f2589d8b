/*
 * Drives the screens reached from the main menu: saving the list to a workSv file, viewing and
 * sharing that save, the about dialog, help, the paid-app screen and settings. Works are stored
 * through WorksFixture before launch. follow checks the class named by the last intent a screen
 * started and builds that screen from it, so each step relies on the one before having started the
 * expected activity. The records carry milliseconds, which the save keeps and the viewer drops.
 */
package com.caltavio.timework;

import static com.caltavio.timework.WorksFixture.menu;
import static com.caltavio.timework.WorksFixture.press;
import static com.caltavio.timework.WorksFixture.store;
import static com.caltavio.timework.WorksFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import com.caltavio.timework.consultsvg.ConsultSvg;
import com.caltavio.timework.help.HelpActivity;
import com.caltavio.timework.paidapp.PaidAppAccess;
import com.caltavio.timework.settings.SettingsNewWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** Save and view the list, about, help, paid app and settings, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The milliseconds here let the viewer test check that times are cut at the seconds.
     */
    private static final String ENDED = "old;Mon;2026-12-16 10:00:00.123;*none;2026-12-16 10:00:00.123;2026-12-16 11:00:00.456;0j 1h 0m 0s;E";
    private static final String SUSPENDED = "pause;Mon;2026-12-16 10:00:00.123;2026-12-16 11:00:00.456;2026-12-16 10:00:00.123;*none;0j 2h 0m 0s;S";
    /**
     * The store page that both paid-app tests expect to be opened.
     */
    private static final String STORE = "market://details?id=com.development.caltavio.wherenwhen";

    @Before
    public void setUp() {
        WorksFixture.mountStorage();
    }

    private static void write(File f, String content) throws Exception {
        // Without the append flag, FileWriter replaces any earlier content.
        FileWriter w = new FileWriter(f);
        w.write(content);
        w.close();
    }

    /** Launches the activity of the intent that the given screen started last. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // setup takes the screen through create, start and resume, and idle then runs anything
        // queued.
        T a = Robolectric.buildActivity(screen, i).setup().get();
        WorksFixture.idle();
        return a;
    }

    @Test
    public void saveWritesTheListAndRemovesThePreviousSave() throws Exception {
        store("Doss1", ENDED);
        store("Doss2", SUSPENDED);
        // A record left in worksAncSav.txt and an earlier save file, both present before launch.
        write(new File(WorksFixture.folder(), "worksAncSav.txt"), "gone;Mon;a;b;c;d;0j 0h 5m 0s;E;Doss1\n");
        File previous = new File(WorksFixture.folder(), "workSv202001010000.txt");
        write(previous, "x\n");
        timeWork_free a = WorksFixture.launch();

        menu(a, "Save the list");
        press(DialogInterface.BUTTON_POSITIVE);

        // Saving deletes the earlier workSv file.
        assertFalse(previous.exists());
        String uri = text(a, R.id.tvComments);
        // tvComments shows the new file's URI, named workSv followed by twelve digits.
        assertTrue(uri, uri.matches("file:.*/timeWork_free/workSv\\d{12}\\.txt"));
        // A header line, then the lines of worksAncSav.txt as they stand, then each key's record
        // with the key appended, in works.txt order.
        assertEquals("Work;Time;Begin;Suspended;Resumed;End;Duration;Tag;Key\n"
                        + "gone;Mon;a;b;c;d;0j 0h 5m 0s;E;Doss1\n" + ENDED + ";Doss1\n" + SUSPENDED + ";Doss2\n",
                WorksFixture.read(uri.substring(uri.lastIndexOf('/') + 1)));
    }

    @Test
    public void reSeeingFindsTheLatestSaveAndNoWorkHasNothingToSave() throws Exception {
        timeWork_free a = WorksFixture.launch();
        menu(a, "Save the list");
        // With no works there is no dialog, only this message.
        assertEquals("No work to save.", text(a, R.id.msgSlider));

        store("Doss1", ENDED);
        File saved = new File(WorksFixture.folder(), "workSv202612011200.txt");
        write(saved, "x\n");
        a = WorksFixture.launch();
        menu(a, "Save the list");
        // Declining a new save shows the address of the latest existing save and asks for a tap on
        // it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(saved.toURI().toString(), text(a, R.id.tvComments));
        assertEquals("Tap the address below to see the last save.", text(a, R.id.msgSlider));
    }

    @Test
    public void viewAndShareASave() throws Exception {
        store("Doss1", ENDED);
        // Doss9 is listed with no record, because putString with null removes the key; the save
        // skips it, which leaves three records.
        WorksFixture.store("Doss9", null);
        store("Doss2", SUSPENDED);
        // Doss3 is running although its suspended and resumed fields are set, and the viewer shows
        // *none because its end field is *none.
        store("Doss3", "brief;Mon;2026-12-16 12:03:52.5;2026-12-16 12:30:00.0;2026-12-16 13:38:53.0;*none;0j 0h 26m 8s;R");
        timeWork_free a = WorksFixture.launch();
        menu(a, "Save the list");
        press(DialogInterface.BUTTON_POSITIVE);
        String name = text(a, R.id.tvComments).replaceAll(".*/", "");

        // Tapping the address opens ConsultSvg on that file.
        a.findViewById(R.id.tvComments).performClick();
        ConsultSvg c = follow(a, ConsultSvg.class);
        assertEquals("timeWork_free save  of " + name + "\n[3 records.]", text(c, R.id.svg1Txt));
        // Each work shows its name, then begin, end, duration and tag, with times cut at the
        // seconds.
        assertEquals("Work\nBegin | End | Duration | Tag\n\n"
                + "old\n2026-12-16 10:00:00 | 2026-12-16 11:00:00 | 0j 1h 0m 0s | E\n\n"
                + "pause\n2026-12-16 10:00:00 | *none | 0j 2h 0m 0s | S\n\n"
                + "brief\n2026-12-16 12:03:52 | *none | 0j 0h 26m 8s | R\n\n", text(c, R.id.svgDataTxt));

        // The save is shared through a content URI under the fileprovider authority with the path
        // svg/ and the file name, and no toast is shown.
        c.findViewById(R.id.sharer).performClick();
        Intent send = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.caltavio.timework.fileprovider/svg/" + name),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutNamesTheAppAndItsAuthor() {
        timeWork_free a = WorksFixture.launch();
        menu(a, "About");
        assertEquals("timeWork_free\nCaltavio", text(WorksFixture.dialog().getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("by Caltavio development", text(WorksFixture.dialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void helpIsFilledFromItsArraysAndGoesBack() {
        timeWork_free a = WorksFixture.launch();
        menu(a, "Help");
        HelpActivity h = follow(a, HelpActivity.class);
        // Both texts come from the help arrays; the button shows a snackbar, and navigating up
        // returns true and finishes the screen.
        assertEquals("timeWork_free times your works. Each work is a named timer. ", text(h, R.id.F1stText));
        assertEquals("Tap the file address shown at the bottom to see the save. ", text(h, R.id.FXthSVG));

        h.findViewById(R.id.fab).performClick();
        WorksFixture.idle();
        assertEquals("The centre button creates a new work.", WorksFixture.snackbar(h));
        assertTrue(h.onSupportNavigateUp());
        assertTrue(h.isFinishing());
    }

    @Test
    public void paidAppWritesTheTransferFileThenOpensTheStore() throws Exception {
        store("Doss1", ENDED);
        WorksFixture.store("Doss9", null);
        timeWork_free a = WorksFixture.launch();
        // A row is selected first, and opening the paid app leaves its stored record untouched.
        WorksFixture.tap((RecyclerView) a.findViewById(R.id.RVmain), 0);
        menu(a, "Paid app");
        assertEquals(ENDED, WorksFixture.record("Doss1"));
        PaidAppAccess p = follow(a, PaidAppAccess.class);
        assertEquals("The paid app does all that this one does, ", text(p, R.id.F1stText));
        assertEquals("\n\nNo limit on the number of works.\n\nNo advertising.", text(p, R.id.descriptPaid));

        ((Switch) p.findViewById(R.id.swtchData)).setChecked(true);
        // With the switch on, the tap writes the transfer file, one line per key in works.txt as
        // key|record, with nothing after the bar when there is no record, then opens the store and
        // finishes.
        p.findViewById(R.id.imgPaid).performClick();

        File transfer = new File(Environment.getExternalStorageDirectory(), "dataTransfer/transshare.txt");
        assertEquals("Doss1|" + ENDED + "\nDoss9|\n", new String(java.nio.file.Files.readAllBytes(transfer.toPath())));
        assertEquals(Uri.parse(STORE), shadowOf(p).getNextStartedActivity().getData());
        assertTrue(p.isFinishing());

        // btnTest on the main screen opens the same store page.
        a.findViewById(R.id.btnTest).performClick();
        assertEquals(Uri.parse(STORE), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void paidAppWithTheSwitchOffWritesNoFile() {
        timeWork_free a = WorksFixture.launch();
        menu(a, "Settings");
        SettingsNewWork s = follow(a, SettingsNewWork.class);
        // Here the paid-app screen is reached from settings, and with the switch left off not even
        // the dataTransfer folder is created.
        s.findViewById(R.id.urlTimeWork).performClick();
        PaidAppAccess p = follow(s, PaidAppAccess.class);

        p.findViewById(R.id.imgPaid).performClick();

        assertFalse(new File(Environment.getExternalStorageDirectory(), "dataTransfer").exists());
        assertEquals(Uri.parse(STORE), shadowOf(p).getNextStartedActivity().getData());
    }

    @Test
    public void settingsStoreTheThemeAndShowTheFreeNumberOfWorksReadOnly() {
        // The theme is stored under thLD as L or D.
        WorksFixture.prefs("sharedParmFile").edit().putString("thLD", "L").commit();
        timeWork_free a = WorksFixture.launch();
        menu(a, "Settings");
        SettingsNewWork s = follow(a, SettingsNewWork.class);
        assertTrue(((RadioButton) s.findViewById(R.id.btnLight)).isChecked());

        s.findViewById(R.id.btnDark).performClick();
        assertEquals("D", WorksFixture.prefs("sharedParmFile").getString("thLD", null));

        EditText nbr = s.findViewById(R.id.nbrMD);
        assertEquals("36", nbr.getText().toString());
        // The count of works is shown with no key listener, so it cannot be typed into; pressing
        // done still writes a value under maxW, the limit the main screen reads.
        assertNull(nbr.getKeyListener());
        nbr.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("250", WorksFixture.prefs("sharedParmFile").getString("maxW", null));
        assertEquals("Free app: the number of works is fixed. The paid app lets you change it. ", text(s, R.id.commentMaxDoss));
    }
}
