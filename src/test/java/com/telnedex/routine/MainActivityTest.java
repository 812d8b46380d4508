/*
 * Drives the admin screen's class-adding form under Robolectric and checks which routine slots end
 * up holding each course. setUp runs Db.clear and Db.create, then starts MainActivity on a drawer
 * entry, so each test begins from the same routine. addClass works through the form's session,
 * course and teacher choices and presses create. The tests compare the screen that opens, or null,
 * with the slots that hold the course. Filling a teacher's or a session's periods first steers
 * which slots are left.
 */
package com.telnedex.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void setUp() {
        Db.clear();
        Db.create(0, 1);
        activity = Robolectric.buildActivity(MainActivity.class, Db.adminDrawer(R.id.nav_gallery3)).setup().get();
    }

    /**
     * Uses index 1 for session and teacher and the given index for the course code. Returns the
     * class name of the screen that was started, or null when pressing create started nothing,
     * which is how a refused placement shows.
     */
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
    public void theoryClassTakesOnlyTheTeachersFreePeriodsAndNoneWhenAllAreTaken() {
        // AHMK teaches MS in every period but SUN, MUN and TUE period 1.
        for (int c = 0; c < 35; c++) {
            // Counter c walks the 35 cells, with day c / 7 and period c % 7; c = 15 gives the key
            // MS + "21". Skipping 0, 7 and 14 leaves period 0 of days 0, 1 and 2 free for the
            // teacher.
            if (c != 0 && c != 7 && c != 14) {
                Db.ref("AllClass/" + Db.MS + c / 7 + c % 7).setValue(new MainDataTable(Db.MS + c / 7 + c % 7, "AHMK", "TA", Db.MS, "CSE301(TA)"));
            }
        }
        assertEquals(RoutineShowActivity.class.getName(), addClass(1));
        // The expected slots are exactly those three free cells, so a theory class may not use any
        // period where its teacher is busy.
        assertEquals(Arrays.asList(Db.BSC + "00", Db.BSC + "10", Db.BSC + "20"), Db.slots(Db.BSC, "CSE101(TA)"));

        // Once CSE101 holds the teacher's only free periods, a second theory course finds no slot,
        // so no screen opens.
        assertNull(addClass(3));
        assertTrue(Db.slots(Db.BSC, "CSE201(TA)").isEmpty());
    }

    @Test
    public void labWithNoFreeBlockIsNotPlaced() {
        // Periods 1 and 5 of every day are taken, for example key BSC + "01", which leaves no free
        // run long enough for the lab.
        for (int day = 0; day < 5; day++) {
            for (int p : new int[]{1, 5}) {
                Db.ref("AllClass/" + Db.BSC + day + p).setValue(new MainDataTable(Db.BSC + day + p, "MMR", "TB", Db.BSC, "CSE301(TB)"));
            }
        }
        assertNull(addClass(2));
        assertTrue(Db.slots(Db.BSC, "CSE102(TA)").isEmpty());
    }

    @Test
    public void showAndResetOpenTheirScreensAndNothingChosenIsRefused() {
        Db.click(activity, R.id.showButton);
        assertEquals(RoutineShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Db.click(activity, R.id.resetButton);
        assertEquals(ResetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Db.click(activity, R.id.createButton);
        assertEquals("Please Select Valid Information", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A session that was never created
        Db.select(activity, R.id.allSession, 5);
        Db.select(activity, R.id.courseCode, 1);
        Db.select(activity, R.id.courseTeacher, 1);
        Db.click(activity, R.id.createButton);
        assertEquals("Please Select Valid Information", ShadowToast.getTextOfLatestToast());
        // Checks that the refused create wrote nothing for that course.
        assertTrue(Db.slots(Db.MS, "CSE101(TA)").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
