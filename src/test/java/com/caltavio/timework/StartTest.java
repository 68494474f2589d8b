/*
 * Checks that launching the main screen loads the works listed in works.txt, and that without the
 * storage permission it asks for it and loads the works once the grant arrives.
 */
package com.caltavio.timework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen starts with the works stored beforehand. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String RUNNING = "one;Mon;2026-12-16 10:00:00.0;*none;2026-12-16 10:00:00.0;*none;0j 0h 0m 0s;R";

    @Test
    public void startShowsStoredWorks() throws Exception {
        WorksFixture.mountStorage();
        WorksFixture.store("Doss1", RUNNING);
        WorksFixture.store("Doss2", "two;Mon;2026-12-16 10:00:00.0;2026-12-16 11:00:00.0;2026-12-16 10:00:00.0;*none;0j 1h 0m 0s;S");

        timeWork_free a = WorksFixture.launch();

        RecyclerView rv = a.findViewById(R.id.RVmain);
        // Both works give adapter items and laid-out rows, and the rows follow the works.txt
        // order, so Doss2's record is shown second.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, rv.getChildCount());
        assertEquals("2", WorksFixture.text(a, R.id.counter));
        assertEquals("two", WorksFixture.text(rv.getChildAt(1), R.id.actionDesc));
    }

    @Test
    public void startWithoutPermissionAsksForItAndReloadsOnceGranted() throws Exception {
        WorksFixture.mountStorage();
        // This withdraws the permission that mountStorage has just granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        timeWork_free a = WorksFixture.launch();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // The work is stored only after launch, so a count of 1 shows the list was reloaded when
        // the grant came.
        WorksFixture.store("Doss1", RUNNING);
        // The grant is delivered with the request code the screen itself used.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        WorksFixture.idle();

        assertEquals("1", WorksFixture.text(a, R.id.counter));
    }
}
