/*
 * Drives the main screen through taps, menu items, dialog buttons and swipes, then checks the
 * stored records, list rows, messages and colours. Each work is a key listed in works.txt with a
 * semicolon-separated record in preferences, both written and read through WorksFixture. The
 * fields follow the save header: Work, Time, Begin, Suspended, Resumed, End, Duration and Tag,
 * where the tag is R, S or E and *none marks an unset time. Storage is mounted before each test,
 * and records are stored before launch, which loads them.
 */
package com.caltavio.timework;

import static com.caltavio.timework.WorksFixture.dialog;
import static com.caltavio.timework.WorksFixture.input;
import static com.caltavio.timework.WorksFixture.menu;
import static com.caltavio.timework.WorksFixture.minutesAgo;
import static com.caltavio.timework.WorksFixture.press;
import static com.caltavio.timework.WorksFixture.record;
import static com.caltavio.timework.WorksFixture.store;
import static com.caltavio.timework.WorksFixture.tap;
import static com.caltavio.timework.WorksFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caltavio.timework.settings.SettingsNewWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the main screen, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * ENDED has an end time and tag E, SUSPENDED has a suspend time, no end and tag S, and both
     * hold one hour of recorded time.
     */
    private static final String ENDED = "old;Mon;2026-12-16 10:00:00.0;*none;2026-12-16 10:00:00.0;2026-12-16 11:00:00.0;0j 1h 0m 0s;E";
    private static final String SUSPENDED = "pause;Mon;2026-12-16 10:00:00.0;2026-12-16 11:00:00.0;2026-12-16 10:00:00.0;*none;0j 1h 0m 0s;S";

    @Before
    public void setUp() {
        WorksFixture.mountStorage();
    }

    /** A work running since the given minutes, with the given duration before that. */
    private static String running(String name, int minutes, String duree) {
        // Begin and resumed both get that moment, and the tests below show the app counting
        // running time from it on top of duree; running("task", 30, "0j 1h 0m 0s") stands for one
        // stored hour plus half an hour running.
        String since = minutesAgo(minutes);
        return name + ";Mon;" + since + ";*none;" + since + ";*none;" + duree + ";R";
    }

    private static RecyclerView list(timeWork_free a) {
        return a.findViewById(R.id.RVmain);
    }

    private static int background(View v) {
        // The rows and views checked here get ColorDrawable backgrounds, and any other drawable
        // would fail this cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int color(int id) {
        return android.support.v4.content.ContextCompat.getColor(org.robolectric.RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void createWork() throws Exception {
        timeWork_free a = WorksFixture.launch();
        a.findViewById(R.id.centerPot).performClick();
        // The name dialog proposes Work_ followed by two lowercase letters and six digits.
        assertTrue(input().getText().toString().matches("Work_[a-z]{2}\\d{6}"));
        // A semicolon would split the record, so the name is expected back with a comma in its
        // place.
        input().setText("Report; Q4");
        press(DialogInterface.BUTTON_POSITIVE);

        // works.txt now holds only the new key, trimmed of its line end.
        String key = WorksFixture.read("works.txt").trim();
        assertTrue(key.startsWith("Doss"));
        String rec = record(key);
        assertTrue(rec, rec.startsWith("Report, Q4;"));
        assertTrue(rec.endsWith(";*none;0j 0h 0m 0s;R"));
        assertEquals("1", text(a, R.id.counter));
        assertEquals("Report, Q4", text(list(a).getChildAt(0), R.id.actionDesc));
    }

    @Test
    public void createWorkIgnoresBlankNameAndCancel() throws Exception {
        timeWork_free a = WorksFixture.launch();
        a.findViewById(R.id.centerPot).performClick();
        // A name made only of spaces is dropped and the second dialog is cancelled, so neither
        // writes a key and the message strip reads Cancelled.
        input().setText("  ");
        press(DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.centerPot).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("", WorksFixture.read("works.txt"));
        assertEquals("Cancelled", text(a, R.id.msgSlider));
    }

    @Test
    public void pastTheLimitTheEndedWorkIsReusedThenCreationIsRefused() throws Exception {
        // A limit of two works, both taken, one of them ended.
        WorksFixture.prefs("sharedParmFile").edit().putString("maxW", "2").commit();
        store("Doss1", ENDED);
        store("Doss2", SUSPENDED);
        timeWork_free a = WorksFixture.launch();

        a.findViewById(R.id.centerPot).performClick();
        input().setText("fresh");
        press(DialogInterface.BUTTON_POSITIVE);
        // At the limit, creation reuses the ended work's key: its record is replaced, the old
        // record goes to worksAncSav.txt with the key added as a ninth field, and the key moves to
        // the end of works.txt, so the new row is the second.
        assertTrue(record("Doss1").startsWith("fresh;"));
        assertTrue(record("Doss1").endsWith(";0j 0h 0m 0s;R"));
        assertEquals(ENDED + ";Doss1\n", WorksFixture.read("worksAncSav.txt"));
        assertEquals("Doss2\nDoss1\n", WorksFixture.read("works.txt"));
        assertEquals("fresh", text(list(a).getChildAt(1), R.id.actionDesc));

        // No ended work is left, so the next creation is refused with a toast and nothing is
        // written.
        a.findViewById(R.id.centerPot).performClick();
        input().setText("refused");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Works limit reached: end a work first.", ShadowToast.getTextOfLatestToast());
        assertEquals("Doss2\nDoss1\n", WorksFixture.read("works.txt"));
        assertTrue(record("Doss1").startsWith("fresh;"));

        // Swiping the suspended row away and confirming frees a slot, and the next creation is
        // accepted under a new key listed second.
        WorksFixture.swipe(list(a), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.centerPot).performClick();
        input().setText("again");
        press(DialogInterface.BUTTON_POSITIVE);
        String[] keys = WorksFixture.read("works.txt").split("\n");
        assertEquals(2, keys.length);
        assertTrue(record(keys[1]).startsWith("again;"));
    }

    @Test
    public void anEndedWorkResumedSinceTheLoadIsNotReused() throws Exception {
        WorksFixture.prefs("sharedParmFile").edit().putString("maxW", "1").commit();
        store("Doss1", ENDED);
        timeWork_free a = WorksFixture.launch();
        // Resuming the ended work after the load makes it running, so at a limit of one there is
        // nothing to reuse and the old record stays.
        tap(list(a), 0);
        menu(a, "Resume");

        a.findViewById(R.id.centerPot).performClick();
        input().setText("fresh");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Works limit reached: end a work first.", ShadowToast.getTextOfLatestToast());
        assertTrue(record("Doss1").startsWith("old;"));
    }

    @Test
    public void selectThenTapAgainAddsTheRunningTime() throws Exception {
        store("Doss1", running("task", 30, "0j 1h 0m 0s"));
        timeWork_free a = WorksFixture.launch();

        // The first tap only selects: the name goes to tvComments on the running colour and the
        // row takes the selection colour.
        tap(list(a), 0);
        assertEquals("task", text(a, R.id.tvComments));
        assertEquals(color(R.color.run), background(a.findViewById(R.id.tvComments)));
        assertEquals(color(R.color.select), background(list(a).getChildAt(0)));

        // A second tap on the selected running row adds its running time to the stored hour, 1h
        // plus 30m giving 1h 30m; the seconds depend on how long the test runs, hence the
        // one-digit pattern.
        tap(list(a), 0);
        assertTrue(record("Doss1"), record("Doss1").matches(".*;0j 1h 30m \\ds;R"));
        assertTrue(text(a, R.id.msgSlider).matches("Time:  1h 30m \\ds"));
        assertEquals(color(R.color.colorAccent), background(a.findViewById(R.id.tvComments)));
    }

    @Test
    public void endSuspendAndResumeTheSelectedWork() throws Exception {
        store("Doss1", running("task", 30, "0j 1h 0m 0s"));
        store("Doss2", SUSPENDED);
        timeWork_free a = WorksFixture.launch();

        tap(list(a), 0);
        menu(a, "End");
        // Field 7 is the duration, kept to compare after the next step.
        String ended = KG_Util.getFieldByNumero(record("Doss1"), 7);
        // End also adds the running time, tags E and shows the change of tag as name : R > E.
        assertTrue(record("Doss1"), record("Doss1").matches(".*;0j 1h 30m \\ds;E"));
        assertEquals("task : R > E", text(a, R.id.tvComments));
        assertEquals(color(R.color.end), background(a.findViewById(R.id.tvComments)));

        tap(list(a), 0);
        // Suspending this ended work keeps its duration and tags it S, with the message below.
        menu(a, "Suspend");
        assertTrue(record("Doss1"), record("Doss1").endsWith(";" + ended + ";S"));
        assertEquals("This work was ended.", text(a, R.id.msgSlider));

        tap(list(a), 0);
        menu(a, "Resume");
        // Resuming the suspended work while the first runs still tags it R with its hour
        // unchanged, and the message strip warns about the other running work.
        tap(list(a), 1);
        menu(a, "Resume");
        assertTrue(record("Doss2").endsWith(";0j 1h 0m 0s;R"));
        assertEquals("pause : S > R", text(a, R.id.tvComments));
        assertEquals("Another work is already running.", text(a, R.id.msgSlider));
    }

    @Test
    public void durationsPastTwentyFourDaysAddUp() throws Exception {
        // Thirty days and two hours plus thirty running minutes give 30j 2h 30m, a sum past the
        // roughly 24.8 days that an int count of milliseconds can hold.
        store("Doss1", running("long", 30, "30j 2h 0m 0s"));
        timeWork_free a = WorksFixture.launch();

        tap(list(a), 0);
        menu(a, "Suspend");

        assertTrue(record("Doss1"), record("Doss1").matches(".*;30j 2h 30m \\ds;S"));
    }

    @Test
    public void renameTheSelectedWork() throws Exception {
        store("Doss1", ENDED);
        timeWork_free a = WorksFixture.launch();
        // With nothing selected, Rename only shows a snackbar.
        menu(a, "Rename");
        assertEquals("No work selected. Select a work before renaming it.", WorksFixture.snackbar(a));

        tap(list(a), 0);
        menu(a, "Rename");
        // The dialog starts with the current name.
        assertEquals("old", input().getText().toString());
        input().setText("new; v2");
        press(DialogInterface.BUTTON_POSITIVE);

        // Only the name field changes: substring(3) drops "old", so the rest of the record must
        // match as it was.
        assertEquals("new, v2" + ENDED.substring(3), record("Doss1"));
        assertEquals("new, v2", text(list(a).getChildAt(0), R.id.actionDesc));
    }

    @Test
    public void shareTheSelectedWork() throws Exception {
        store("Doss1", ENDED);
        timeWork_free a = WorksFixture.launch();
        menu(a, "Share");
        assertEquals("No work selected. Select a work before sharing it.", WorksFixture.snackbar(a));
        // Without a selection no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        tap(list(a), 0);
        menu(a, "Share");
        // The started intent is a chooser that wraps ACTION_SEND, whose text gives the fields one
        // per line with the tag spelled out and the end time reformatted.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("old\nMon\nEnded\nTime:  0j 1h 0m 0s\nBegin:  2026-12-16 10:00:00.0\nSuspended:  *none\n"
                + "Resumed:  2026-12-16 10:00:00.0\nEnd:  mercredi, 16 déc. 2026 11:00:00", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void swipeDeletesAWorkOnceConfirmed() throws Exception {
        store("Doss1", ENDED);
        timeWork_free a = WorksFixture.launch();

        // A swipe asks for confirmation first; the negative button keeps the work and slides the
        // row back to a translation of 0.
        WorksFixture.swipe(list(a), 0);
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals(0f, list(a).getChildAt(0).getTranslationX(), 0f);
        assertEquals(ENDED, record("Doss1"));

        WorksFixture.swipe(list(a), 0);
        // Confirming removes the record, the key and the row, and sets the counter to 0.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(record("Doss1"));
        assertEquals("", WorksFixture.read("works.txt"));
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals("0", text(a, R.id.counter));
    }

    @Test
    public void filtersShowOneStateEach() throws Exception {
        store("Doss1", running("task", 5, "0j 0h 0m 0s"));
        store("Doss2", SUSPENDED);
        store("Doss3", ENDED);
        timeWork_free a = WorksFixture.launch();
        // load2, load3 and load4 each show only suspended, ended or running works, and names lines
        // up with loads by index; load1 brings all three back.
        int[] loads = {R.id.load2, R.id.load3, R.id.load4};
        String[] names = {"pause", "old", "task"};
        for (int i = 0; i < loads.length; i++) {
            a.findViewById(loads[i]).performClick();
            // idle lets whatever the click queued on the main looper run before the check.
            WorksFixture.idle();
            assertEquals(1, list(a).getAdapter().getItemCount());
            assertEquals(names[i], text(list(a).getChildAt(0), R.id.actionDesc));
        }
        a.findViewById(R.id.load1).performClick();
        WorksFixture.idle();
        assertEquals("3", text(a, R.id.counter));
    }

    @Test
    public void filtersOnNoWorkSayWhatIsMissing() {
        timeWork_free a = WorksFixture.launch();
        int[] loads = {R.id.load1, R.id.load2, R.id.load3, R.id.load4};
        // Each filter on an empty list toasts its own message.
        String[] messages = {"No work.", "No suspended work.", "No ended work.", "No running work."};
        for (int i = 0; i < loads.length; i++) {
            a.findViewById(loads[i]).performClick();
            WorksFixture.idle();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void themesColourTheListAndTheThemeChosenInSettingsShowsOnReturn() throws Exception {
        store("Doss1", SUSPENDED);
        timeWork_free a = WorksFixture.launch();
        View row = list(a).getChildAt(0);
        // These are the colours of the default theme.
        assertEquals(color(R.color.fond), background(a.findViewById(R.id.constLayout)));
        assertEquals(color(R.color.fond), background(row));
        assertEquals(color(R.color.txtBlack), ((TextView) row.findViewById(R.id.actionDesc)).getCurrentTextColor());

        menu(a, "Settings");
        // Settings starts SettingsNewWork; choosing light and navigating up starts the main screen
        // again, built here from that intent.
        SettingsNewWork s = Robolectric.buildActivity(SettingsNewWork.class, shadowOf(a).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.btnLight).performClick();
        s.onSupportNavigateUp();
        timeWork_free b = Robolectric.buildActivity(timeWork_free.class, shadowOf(s).getNextStartedActivity()).setup().get();
        WorksFixture.idle();

        row = list(b).getChildAt(0);
        assertEquals(color(R.color.fondLight), background(b.findViewById(R.id.constLayout)));
        assertEquals(color(R.color.fondLight), background(row));
        assertEquals(color(R.color.lineLight), ((TextView) row.findViewById(R.id.actionDesc)).getCurrentTextColor());
        // In the light theme, selecting a row and tapping it again use the light variants of the
        // colours.
        tap(list(b), 0);
        assertEquals(color(R.color.selectLight), background(list(b).getChildAt(0)));
        tap(list(b), 0);
        assertEquals(color(R.color.colorAccentLight), background(b.findViewById(R.id.tvComments)));
    }

    @Test
    public void fieldsAreReadBySemicolonPosition() {
        // getFieldByNumero counts fields from 1, and controlFiltre matches the tag field against a
        // filter, FILTRE_ALL matching any tag.
        assertEquals("old", KG_Util.getFieldByNumero(ENDED, 1));
        assertEquals("2026-12-16 11:00:00.0", KG_Util.getFieldByNumero(ENDED, 6));
        assertEquals("E", KG_Util.getFieldByNumero(ENDED, 8));
        assertFalse(new timeWork_free().controlFiltre(ENDED, "S"));
        assertTrue(new timeWork_free().controlFiltre(ENDED, "E"));
        assertTrue(new timeWork_free().controlFiltre(ENDED, timeWork_free.FILTRE_ALL));
    }
}
