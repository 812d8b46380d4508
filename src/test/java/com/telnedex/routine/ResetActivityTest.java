/*
 * Checks the session screen's create, reset and remove buttons against Teacher and Student entries
 * for two sessions. setUp seeds these entries. Each test then compares what is left of the chosen
 * session with what remains of the other one, BSc 2017-2018. Create and reset are expected to
 * leave 35 blank slots and open the routine screen, and remove to leave none. All three drop the
 * chosen session's Teacher entry and keep the other session's.
 */
package com.telnedex.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {

    @Before
    public void setUp() {
        Db.clear();
        seed();
    }

    /** Teacher and Student entries of two sessions. */
    private void seed() {
        Db.ref("Teacher/AHMK/00").setValue(new MainDataTable(Db.BSC, "CSE101(AHMK)"));
        Db.ref("Teacher/AHMK/01").setValue(new MainDataTable("BSc 2017-2018", "CSE201(AHMK)"));
        Db.ref("Student/" + Db.BSC + "/00").setValue(new MainDataTable("AHMK", "CSE101(AHMK)"));
        Db.ref("Student/BSc 2017-2018/01").setValue(new MainDataTable("AHMK", "CSE201(AHMK)"));
    }

    @Test
    public void createMakesTheEmptyRoutineAndOpensIt() {
        ResetActivity activity = Db.create(0, 1);

        // 35 is 5 days of 7 periods, with every slot matched by a single space.
        assertEquals(35, Db.slots(Db.BSC, " ").size());
        // The last slot's key is the session name followed by day 4 and period 6.
        assertEquals("BSc 2016-201746", Db.entry("AllClass/BSc 2016-201746").getId());
        for (String day : Db.DAYS) {
            assertEquals(" ", Db.entry("Routine/" + day + "/" + Db.BSC).getP3());
        }
        // Create drops the teacher's entry for this session but keeps the one for the other
        // session.
        assertNull(Db.read("Teacher/AHMK/00").getValue());
        assertNotNull(Db.read("Teacher/AHMK/01").getValue());
        // Create keeps the session's Student entries; only reset and remove are expected to clear
        // them.
        assertNotNull(Db.read("Student/" + Db.BSC).getValue());
        assertEquals(RoutineShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Db.create(1, 1);
        assertEquals(35, Db.slots(Db.MS, " ").size());
        assertNotNull(Db.read("Routine/5THU/" + Db.MS).getValue());
    }

    @Test
    public void noSessionChosenSaysSo() {
        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        for (int button : new int[]{R.id.createButton, R.id.resetButton, R.id.removeButton}) {
            // Without clearing, the previous button's toast would satisfy the check for the next
            // button.
            ShadowToast.reset();
            Db.click(activity, button);
            assertEquals("Please select a session !", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused button must write nothing under AllClass.
        assertNull(Db.read("AllClass").getValue());
    }

    @Test
    public void resetEmptiesTheSessionAndRemovesItsStudentEntries() {
        ResetActivity activity = Db.create(0, 1);
        // A placed class and its Teacher entry, added after create, give reset something to empty.
        Db.ref("AllClass/BSc 2016-201700").setValue(new MainDataTable("BSc 2016-201700", "AHMK", "AHMK", Db.BSC, "CSE101(AHMK)"));
        Db.ref("Teacher/AHMK/00").setValue(new MainDataTable(Db.BSC, "CSE101(AHMK)"));
        // Consumes the intent started by create, so the later check sees the one that reset
        // starts.
        shadowOf(activity).getNextStartedActivity();

        Db.click(activity, R.id.resetButton);

        assertEquals(35, Db.slots(Db.BSC, " ").size());
        assertNull(Db.read("Student/" + Db.BSC).getValue());
        assertNotNull(Db.read("Student/BSc 2017-2018").getValue());
        assertNull(Db.read("Teacher/AHMK/00").getValue());
        assertNotNull(Db.read("Teacher/AHMK/01").getValue());
        assertEquals(RoutineShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeLeavesNothingOfTheSession() {
        // The later checks expect BSc 2017-2018 to keep its 35 slots, which shows that remove
        // spares the other session.
        Db.create(0, 2);
        ResetActivity activity = Db.create(0, 1);
        // Creating dropped the seeded Teacher entry, so the seed is written again before remove
        // runs.
        seed();

        Db.click(activity, R.id.removeButton);

        assertEquals(0, Db.slots(Db.BSC, " ").size());
        assertEquals(35, Db.slots("BSc 2017-2018", " ").size());
        for (DataSnapshot day : Db.read("Routine").getChildren()) {
            assertNull(Db.read("Routine/" + day.getKey() + "/" + Db.BSC).getValue());
            assertNotNull(Db.read("Routine/" + day.getKey() + "/BSc 2017-2018").getValue());
        }
        // The in-memory store deletes parents left empty, so the five day nodes survive only
        // because the other session still fills them.
        assertEquals(5, Db.read("Routine").getChildrenCount());
        assertNull(Db.read("Student/" + Db.BSC).getValue());
        assertNull(Db.read("Teacher/AHMK/00").getValue());
        assertNotNull(Db.read("Teacher/AHMK/01").getValue());
        assertNotNull(Db.read("Student/BSc 2017-2018").getValue());
    }
}
