package com.telnedex.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void setUp() {
        Db.clear();
        Db.create(0, 1);
        activity = Robolectric.buildActivity(MainActivity.class, Db.adminDrawer(R.id.nav_gallery3)).setup().get();
    }

    private String addClass(int code) {
        Db.select(activity, R.id.allSession, 1);
        Db.select(activity, R.id.courseCode, code);
        Db.select(activity, R.id.courseTeacher, 1);
        Db.click(activity, R.id.createButton);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void addsTheoryAndLabClassesToTheSessionsRoutine() {
        assertEquals(RoutineShowActivity.class.getName(), addClass(1));
        Db.assertThreeDays(Db.BSC, "CSE101(TA)");

        assertEquals(RoutineShowActivity.class.getName(), addClass(2));
        Db.assertBlock(Db.BSC, "CSE102(TA)");
    }

    @Test
    public void showAndResetOpenTheirScreensAndNothingChosenIsRefused() {
        Db.click(activity, R.id.showButton);
        assertEquals(RoutineShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Db.click(activity, R.id.resetButton);
        assertEquals(ResetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Db.click(activity, R.id.createButton);
        assertEquals("Please Select Valid Information", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
