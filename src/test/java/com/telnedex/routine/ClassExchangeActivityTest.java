/*
 * Robolectric tests of the class exchange screen. setUp empties the database, creates the BSc
 * session, books the class CSE101(AHMK) on the home screen and opens the exchange screen as an
 * admin. The tests pick session, days and periods by spinner position, click exchange, and check
 * the AllClass, Teacher, Student and Routine nodes. Slot ids are the session name followed by a
 * day digit and a period digit; Db.BSC is 13 characters long, so index 13 holds the day and index
 * 14 the period.
 */
package com.telnedex.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassExchangeActivityTest {
    ClassExchangeActivity activity;
    GenerateActivity home;
    String classData = "CSE101(AHMK)";
    int day1, period1;

    @Before
    public void setUp() {
        Db.clear();
        Db.create(0, 1);
        home = Robolectric.buildActivity(GenerateActivity.class).setup().get();
        Db.addClass(home, 0, 1, 1, 1);
        String id = Db.slots(Db.BSC, classData).get(0);
        // Subtracting '0' turns a digit character into its value; for id "BSc 2016-201724" this
        // gives day 2, period 4.
        day1 = id.charAt(13) - '0';
        period1 = id.charAt(14) - '0';

        // The admin drawer item nav_gallery2 leads to this screen, so its started intent builds
        // it.
        activity = Robolectric.buildActivity(ClassExchangeActivity.class, Db.adminDrawer(R.id.nav_gallery2)).setup().get();
    }

    /** Picks the session and the four day and period spinners by position. */
    private void choose(int session, int day1, int period1, int day2, int period2) {
        Db.select(activity, R.id.allSession, session);
        Db.select(activity, R.id.spinnerDay1, day1);
        Db.select(activity, R.id.spinnerPeriod1, period1);
        Db.select(activity, R.id.spinnerDay2, day2);
        Db.select(activity, R.id.spinnerPeriod2, period2);
    }

    private void exchange(int day1, int period1, int day2, int period2) {
        // Spinner position 0 means nothing chosen, so every day and period index is shifted by
        // one; day 2, period 4 become positions 3 and 5.
        choose(1, day1 + 1, period1 + 1, day2 + 1, period2 + 1);
        Db.click(activity, R.id.buttonExchange);
    }

    /** Checks that the class stands at (day, period) and that (from day, from period) is free. */
    private void assertMoved(int fromDay, int fromPeriod, int day, int period) {
        MainDataTable slot = Db.entry("AllClass/" + Db.BSC + day + period);
        assertEquals(classData, slot.getData());
        assertEquals("AHMK", slot.getTeacher());
        assertEquals(" ", Db.entry("AllClass/" + Db.BSC + fromDay + fromPeriod).getData());
        assertEquals(Db.BSC, Db.entry("Teacher/AHMK/" + day + period).getSession());
        assertEquals("AHMK", Db.entry("Student/" + Db.BSC + "/" + day + period).getSession());
        assertNull(Db.read("Teacher/AHMK/" + fromDay + fromPeriod).getValue());
        assertNull(Db.read("Student/" + Db.BSC + "/" + fromDay + fromPeriod).getValue());
        assertEquals(classData, Db.period(day, Db.BSC, period));
        assertEquals(" ", Db.period(fromDay, Db.BSC, fromPeriod));
    }

    @Test
    public void exchangeSwapsTwoSlotsOnTwoDaysAndOnOneDay() {
        String bookedDays = "";
        for (String id : Db.slots(Db.BSC, classData)) {
            // Collects the day digits the class is booked on. With three of five days booked, the
            // loop below stops on the lowest free day, which is at most 3.
            bookedDays += id.charAt(13);
        }
        int day2 = 0;
        while (bookedDays.indexOf('0' + day2) >= 0) {
            day2++;
        }
        // The target period 6 - period1 mirrors the source within the day, so period 1 goes to
        // period 5; for period 3 it stays 3.
        exchange(day1, period1, day2, 6 - period1);
        assertMoved(day1, period1, day2, 6 - period1);
        // The routine list holds the session's five day rows.
        assertEquals(5, ((ListView) activity.findViewById(R.id.listViewRoutine)).getAdapter().getCount());

        // This second swap stays within one day. When period1 is 3, the mirror would be the same
        // slot, so period 0 is used instead.
        exchange(day2, 6 - period1, day2, period1 == 3 ? 0 : period1);
        assertMoved(day2, 6 - period1, day2, period1 == 3 ? 0 : period1);
    }

    @Test
    public void exchangingTwoClassesOfOneTeacherKeepsBothEntries() {
        // The second slot of the same class lies on another day, so both swapped slots hold the
        // same data and teacher.
        String id = Db.slots(Db.BSC, classData).get(1);
        int day2 = id.charAt(13) - '0', period2 = id.charAt(14) - '0';
        exchange(day1, period1, day2, period2);

        for (String dayPeriod : new String[]{"" + day1 + period1, "" + day2 + period2}) {
            assertEquals(classData, Db.entry("AllClass/" + Db.BSC + dayPeriod).getData());
            assertEquals(Db.BSC, Db.entry("Teacher/AHMK/" + dayPeriod).getSession());
            assertEquals("AHMK", Db.entry("Student/" + Db.BSC + "/" + dayPeriod).getSession());
        }
        assertEquals(classData, Db.period(day1, Db.BSC, period1));
        assertEquals(classData, Db.period(day2, Db.BSC, period2));
    }

    @Test
    public void exchangingALabsMiddlePeriodWritesEachSlotUnderItsOwnKey() {
        Db.addClass(home, 0, 1, 2, 2);
        String start = Db.slots(Db.BSC, "CSE102(MMR)").get(0);
        int day = start.charAt(13) - '0', period = start.charAt(14) - '0';
        // Swaps the middle of the three lab periods with period 3 of the next day; % 5 wraps day 4
        // back to day 0.
        exchange(day, period + 1, (day + 1) % 5, 3);
        for (int d = 0; d < 5; d++) {
            for (int p = 0; p < 7; p++) {
                // Each AllClass slot must match the same period of its Routine row across all 35
                // slots.
                assertEquals(Db.period(d, Db.BSC, p), Db.entry("AllClass/" + Db.BSC + d + p).getData());
            }
        }
    }

    @Test
    public void missingChoicesAndUnknownSessionAreRefused() {
        Db.select(activity, R.id.allSession, 1);
        Db.select(activity, R.id.spinnerDay1, 1);
        Db.select(activity, R.id.spinnerPeriod1, 1);
        Db.click(activity, R.id.buttonExchange);
        assertEquals("Invalid Request ! ", ShadowToast.getTextOfLatestToast());

        // Session position 2 was never created, so selecting it alone is refused.
        Db.select(activity, R.id.allSession, 2);
        assertEquals("This Session Doesn't Created Yet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnsetDayOrAMissingRoutineRowIsRefused() {
        choose(1, 1, 1, 2, 2);
        Db.select(activity, R.id.spinnerDay1, 0);
        ShadowToast.reset();
        Db.click(activity, R.id.buttonExchange);
        assertEquals("Invalid Request ! ", ShadowToast.getTextOfLatestToast());

        // The second day has no Routine row, then a whole session was never created.
        Db.ref("Routine/5THU/" + Db.BSC).removeValue();
        // The AllClass text is kept so the loop can check that refused exchanges write nothing.
        String before = Db.read("AllClass").getValue().toString();
        for (int session : new int[]{1, 2}) {
            // Day position 5 is THU, the row just removed.
            choose(session, 1, 1, 5, 1);
            ShadowToast.reset();
            Db.click(activity, R.id.buttonExchange);
            assertEquals("Invalid Request ! ", ShadowToast.getTextOfLatestToast());
            assertEquals(before, Db.read("AllClass").getValue().toString());
        }
    }
}
