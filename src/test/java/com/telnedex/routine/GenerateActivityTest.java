/*
 * Robolectric tests of the home screen. Each test starts from an empty database and a new
 * GenerateActivity, makes sessions with Db.create and books classes with Db.addClass by spinner
 * positions, then reads back AllClass, Teacher, Student, Routine and Info. They check the
 * placement rules: an odd code takes three periods on three days, and an even code for BSc takes
 * three periods in a row from period 0 or 4. They also check that refused input writes nothing and
 * that the routine, the dialogs and the admin-only screens open as expected.
 */
package com.telnedex.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GenerateActivityTest {
    GenerateActivity activity;

    @Before
    public void setUp() {
        Db.clear();
        activity = Robolectric.buildActivity(GenerateActivity.class).setup().get();
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one
        // started, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String month() {
        // Upper-cased full month name and four-digit year in the US locale, for comparing with
        // Info/Effective.
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date()).toUpperCase();
    }

    /** TKS teaches an MS class at a day and period, so that slot is busy for TKS. */
    private static void tksTeaches(int day, int period) {
        // The key joins the day and period digits, so day 2, period 5 gives Teacher/TKS/25.
        Db.ref("Teacher/TKS/" + day + period).setValue(new MainDataTable(Db.MS, "CSE301(TKS)"));
    }

    @Test
    public void homeScreenOpensWithToolbarDrawerMenuAndFab() {
        assertNotNull(activity.getSupportActionBar());
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertEquals(4, navigationView.getMenu().size());
        // Runs posted work so the toolbar's menu exists before it is looked up.
        Db.idle();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));

        Db.click(activity, R.id.fab);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Replace with your own action", snackbar.getText().toString());
    }

    @Test
    public void theoryClassTakesThreeFreeDaysOfTheTeacher() {
        Db.create(0, 1);
        for (int p = 0; p < 7; p++) {
            // AHMK teaches in another session in every period of day 0, so the new class must use
            // other days.
            Db.ref("Teacher/AHMK/0" + p).setValue(new MainDataTable("BSc 2017-2018", "CSE201(AHMK)"));
        }

        Db.addClass(activity, 0, 1, 1, 1);

        assertFalse(Db.assertThreeDays(Db.BSC, "CSE101(AHMK)").contains('0'));
        for (String id : Db.slots(Db.BSC, "CSE101(AHMK)")) {
            // Drops the 13-character session name, leaving the day and period digits, e.g. "24".
            String dayPeriod = id.substring(13);
            assertEquals("AHMK", Db.entry("AllClass/" + id).getsF());
            assertEquals(Db.BSC, Db.entry("Teacher/AHMK/" + dayPeriod).getSession());
            assertEquals("AHMK", Db.entry("Student/" + Db.BSC + "/" + dayPeriod).getSession());
        }
        assertEquals(month(), Db.read("Info/Effective").getValue());
        assertEquals("Class Created Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterClassesTakeOnlyFreeSlotsAndKeepTheRoutineRowsWhole() {
        Db.create(0, 1);
        Db.addClass(activity, 0, 1, 1, 1);
        // Spinner positions (code, teacher) 3, 2 and 2, 3 add two more classes; with three periods
        // each, nine slots end up booked.
        Db.addClass(activity, 0, 1, 3, 2);
        Db.addClass(activity, 0, 1, 2, 3);

        int booked = 0;
        for (int day = 0; day < 5; day++) {
            for (int p = 0; p < 7; p++) {
                String data = Db.entry("AllClass/" + Db.BSC + day + p).getData();
                // Every AllClass slot must equal the same period of its Routine row, whether
                // booked or a single space when free.
                assertEquals(data, Db.period(day, Db.BSC, p));
                booked += data.equals(" ") ? 0 : 1;
            }
        }
        assertEquals(9, booked);
    }

    @Test
    public void nothingChosenAnUncreatedSessionAndACodeWithoutTwoLastDigitsAreRefused() {
        Db.click(activity, R.id.createButton);
        assertEquals("Please Select Valid Information", ShadowToast.getTextOfLatestToast());
        // Nothing is written to AllClass when the input is refused.
        assertNull(Db.read("AllClass").getValue());

        // Session position 1 is chosen but not yet created, so this is still refused.
        Db.addClass(activity, 0, 1, 1, 1);
        assertEquals("Please Select Valid Information", ShadowToast.getTextOfLatestToast());
        assertNull(Db.read("AllClass").getValue());

        Db.create(0, 1);
        // switch2 lets the code be typed; "CSE10A" does not end in two digits and is refused.
        Db.click(activity, R.id.switch2);
        ((EditText) activity.findViewById(R.id.editTextCourseCode)).setText("CSE10A");
        ShadowToast.reset();
        Db.click(activity, R.id.createButton);
        assertEquals("Please Select Valid Information", ShadowToast.getTextOfLatestToast());
        assertTrue(Db.slots(Db.BSC, "CSE10A(AHMK)").isEmpty());
    }

    @Test
    public void evenCodeIsABlockOfThreeForBSc() {
        Db.create(0, 1);
        Db.addClass(activity, 0, 1, 2, 2);
        Db.assertBlock(Db.BSC, "CSE102(MMR)");
        // One Teacher entry for each of the three periods.
        assertEquals(3, Db.read("Teacher/MMR").getChildrenCount());
    }

    @Test
    public void evenCodeForMSTakesSingleDaysWithNoLabToast() {
        Db.create(1, 1);
        // Type 1 is MS; code 2 with teacher 3 gives CSE102(MSI), which is spread over three days
        // like a theory class.
        Db.addClass(activity, 1, 1, 2, 3);
        Db.assertThreeDays(Db.MS, "CSE102(MSI)");
        assertEquals("Class Created Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theoryClassTakesTheTeachersOnlyThreeFreeSlots() {
        Db.create(0, 1);
        for (int slot = 0; slot < 35; slot++) {
            if (slot != 3 && slot != 10 && slot != 17) {
                // Slot s stands for day s / 7 and period s % 7; skipping 3, 10 and 17 leaves only
                // period 3 of days 0, 1 and 2 free.
                tksTeaches(slot / 7, slot % 7);
            }
        }
        Db.addClass(activity, 0, 1, 7, 9);
        // Ids come back in key order, so days 0, 1 and 2 at period 3.
        assertEquals(Arrays.asList(Db.BSC + "03", Db.BSC + "13", Db.BSC + "23"), Db.slots(Db.BSC, "CSE401(TKS)"));
        assertEquals("Class Created Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labTakesTheOnlyFreeBlockEveryTimeAndNoneWithoutOne() {
        // Repeated ten times on a fresh database so the single possible placement is found on
        // every run.
        for (int k = 0; k < 10; k++) {
            Db.clear();
            Db.create(0, 1);
            // TKS is free only on THU from period index 3, so the one start is THU period index 4.
            for (int slot = 0; slot < 31; slot++) {
                // Slots 0 to 30 cover days 0 to 3 and THU periods 0 to 2, since 30 / 7 = 4 and 30
                // % 7 = 2.
                tksTeaches(slot / 7, slot % 7);
            }
            Db.addClass(activity, 0, 1, 8, 9);
            Db.assertBlock(Db.BSC, "CSE402(TKS)");
            assertEquals(Db.BSC + "44", Db.slots(Db.BSC, "CSE402(TKS)").get(0));
        }

        // TKS teaches in period indexes 2 and 4 every day, so no block of three is free.
        Db.clear();
        Db.create(0, 1);
        for (int day = 0; day < 5; day++) {
            tksTeaches(day, 2);
            // A block from period 0 needs periods 0 to 2 and one from period 4 needs 4 to 6, so
            // busy periods 2 and 4 rule out both on each day.
            tksTeaches(day, 4);
        }
        Db.addClass(activity, 0, 1, 8, 9);
        assertEquals("No Slot Available for This Lab !", ShadowToast.getTextOfLatestToast());
        // The lab gets no slot at all rather than a partial one.
        assertTrue(Db.slots(Db.BSC, "CSE402(TKS)").isEmpty());
    }

    @Test
    public void typedCourseCodeAndTeacherAreStored() {
        Db.create(0, 1);
        Db.select(activity, R.id.allSession, 1);
        // switch2 and switch3 switch the code and the teacher to typed entry; the stored data uses
        // the short form, as in CSE505(NT).
        Db.click(activity, R.id.switch2);
        Db.click(activity, R.id.switch3);
        ((EditText) activity.findViewById(R.id.editTextCourseCode)).setText("CSE505");
        ((EditText) activity.findViewById(R.id.editTextCourseTeacher)).setText("New Teacher");
        ((EditText) activity.findViewById(R.id.editTextCourseTeacherSF)).setText("NT");
        Db.click(activity, R.id.createButton);

        List<String> ids = Db.slots(Db.BSC, "CSE505(NT)");
        assertEquals(3, ids.size());
        assertEquals("New Teacher", Db.entry("AllClass/" + ids.get(0)).getTeacher());
        assertEquals("NT", Db.entry("AllClass/" + ids.get(0)).getsF());
        assertEquals(3, Db.read("Teacher/NT").getChildrenCount());
    }

    @Test
    public void showOfflineAndDrawerOpenTheWholeRoutine() {
        Db.create(0, 1);
        Db.create(0, 2);
        Db.addClass(activity, 0, 1, 1, 1);
        shadowOf(activity).clearNextStartedActivities();
        // The offline button and the drawer's nav_home item both open RoutineShowActivity.
        Db.click(activity, R.id.offlineButton);
        assertEquals(RoutineShowActivity.class.getName(), started());
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals(RoutineShowActivity.class.getName(), started());
        Db.click(activity, R.id.showButton);

        RoutineShowActivity show = Robolectric.buildActivity(RoutineShowActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("CLASS ROUTINE-EFFECTIVE FROM " + month(), ((TextView) show.findViewById(R.id.textViewEffective)).getText().toString());
        // Ten rows: five day rows for each of the two created sessions.
        assertEquals(10, ((ListView) show.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** Clicks a home screen button that opens a dialog with a spinner, picks an item and clicks "Search". */
    private Intent search(int button, int position) {
        shadowOf(activity).clearNextStartedActivities();
        Db.click(activity, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The spinner is the first child of the dialog's custom view frame.
        Spinner spinner = (Spinner) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        spinner.setSelection(position);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Db.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private ListView routine(Intent intent) {
        RoutineShowActivity show = Robolectric.buildActivity(RoutineShowActivity.class, intent).setup().get();
        return (ListView) show.findViewById(R.id.listView);
    }

    @Test
    public void studentDialogShowsOnlyThatSession() {
        Db.create(0, 1);
        Db.create(0, 2);
        // Position 0 is no choice, so nothing is started.
        assertNull(search(R.id.studnetButton, 0));

        ListView listView = routine(search(R.id.studnetButton, 1));
        // Only the five day rows of the chosen BSc session appear.
        assertEquals(5, listView.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertTrue(((MainDataTable) listView.getAdapter().getItem(i)).getId().startsWith(Db.BSC));
        }
    }

    @Test
    public void teacherDialogShowsOnlyThatTeachersRows() {
        Db.create(0, 1);
        Db.create(0, 2);
        Db.addClass(activity, 0, 1, 1, 1);
        // Teacher position 2 is MMR; this class in the second session must not appear in the rows
        // shown for teacher position 1, AHMK.
        Db.addClass(activity, 0, 2, 3, 2);
        assertNull(search(R.id.teacherButton, 0));

        ListView listView = routine(search(R.id.teacherButton, 1));
        assertEquals(3, listView.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((MainDataTable) listView.getAdapter().getItem(i)).getId().startsWith(Db.BSC));
        }

        Db.click(activity, R.id.switch3);
        ((EditText) activity.findViewById(R.id.editTextCourseTeacherSF)).setText("MMR");
        // Typing MMR as the short form with switch3 on does not change the dialog's result.
        assertEquals(3, routine(search(R.id.teacherButton, 1)).getAdapter().getCount());
    }

    @Test
    public void adminOnlyScreensAreGated() {
        // Without the stored flag, each admin-only entry shows a toast and starts nothing.
        Db.click(activity, R.id.buttonCreateRoutine);
        assertEquals("Only Admin Can Generate A New routine !", ShadowToast.getTextOfLatestToast());
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_gallery2, 0);
        assertEquals("Only Admin Can Exchange The Class Schedule ", ShadowToast.getTextOfLatestToast());
        navigationView.getMenu().performIdentifierAction(R.id.nav_gallery3, 0);
        assertEquals("Only Admin Can Add New Class !", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        activity.getSharedPreferences("admin", GenerateActivity.MODE_PRIVATE).edit().putBoolean("admin", true).apply();
        // A new home screen is needed so the flag just stored is read.
        activity = Robolectric.buildActivity(GenerateActivity.class).setup().get();
        navigationView = activity.findViewById(R.id.nav_view);
        Db.click(activity, R.id.buttonCreateRoutine);
        assertEquals(ResetActivity.class.getName(), started());
        navigationView.getMenu().performIdentifierAction(R.id.nav_gallery2, 0);
        assertEquals(ClassExchangeActivity.class.getName(), started());
        navigationView.getMenu().performIdentifierAction(R.id.nav_gallery3, 0);
        assertEquals(MainActivity.class.getName(), started());
    }
}
