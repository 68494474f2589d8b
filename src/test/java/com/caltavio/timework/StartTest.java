package com.caltavio.timework;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsStoredWorks() throws Exception {
        WorksFixture.mountStorage();
        WorksFixture.store("Doss1", "one;Mon;2026-12-16 10:00:00.0;*none;2026-12-16 10:00:00.0;*none;0j 0h 0m 0s;R");
        WorksFixture.store("Doss2", "two;Mon;2026-12-16 10:00:00.0;2026-12-16 11:00:00.0;2026-12-16 10:00:00.0;*none;0j 1h 0m 0s;S");

        timeWork_free a = WorksFixture.launch();

        RecyclerView rv = a.findViewById(R.id.RVmain);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("2", ((TextView) a.findViewById(R.id.counter)).getText().toString());
    }
}
