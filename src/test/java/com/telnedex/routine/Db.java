package com.telnedex.routine;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test helper: reads and clears the database, picks spinner items and makes sessions with the
 * Reset screen's "Create", as a user would.
 */
final class Db {
    static final String[] DAYS = {"1SUN", "2MUN", "3TUE", "4WED", "5THU"};
    static final String BSC = "BSc 2016-2017", MS = "MS  2016-2017";

    static void clear() {
        for (String node : new String[]{"AllClass", "Routine", "Teacher", "Student", "Info"}) {
            ref(node).removeValue();
        }
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return result[0];
    }

    static MainDataTable entry(String path) {
        return read(path).getValue(MainDataTable.class);
    }

    /** Period p of a session's Routine row on a day (0 = SUN). */
    static String period(int day, String session, int p) {
        return (String) ((Map<?, ?>) read("Routine/" + DAYS[day] + "/" + session).getValue()).get("p" + p);
    }

    /** The AllClass slot ids of a session that hold the given data, in key order. */
    static List<String> slots(String session, String data) {
        List<String> ids = new ArrayList<>();
        for (DataSnapshot slot : read("AllClass").getChildren()) {
            MainDataTable table = slot.getValue(MainDataTable.class);
            if (table.getSession().equals(session) && table.getData().equals(data)) {
                ids.add(slot.getKey());
            }
        }
        return ids;
    }

    /** Checks that a class holds three periods of a session on three days, in AllClass and Routine. */
    static Set<Character> assertThreeDays(String session, String data) {
        Set<Character> days = new HashSet<>();
        for (String id : slots(session, data)) {
            days.add(id.charAt(13));
            assertEquals(data, period(id.charAt(13) - '0', session, id.charAt(14) - '0'));
        }
        assertEquals(3, slots(session, data).size());
        assertEquals(3, days.size());
        return days;
    }

    /** Checks that a lab holds three periods of one day from period 0 or 4, in AllClass and Routine. */
    static void assertBlock(String session, String data) {
        List<String> ids = slots(session, data);
        assertEquals(3, ids.size());
        int day = ids.get(0).charAt(13) - '0', start = ids.get(0).charAt(14) - '0';
        assertTrue(start == 0 || start == 4);
        for (int k = 0; k < 3; k++) {
            assertEquals(session + day + (start + k), ids.get(k));
            assertEquals(data, period(day, session, start + k));
        }
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As an admin, picks a drawer item on a new home screen and gives back what it started. */
    static Intent adminDrawer(int item) {
        RuntimeEnvironment.getApplication().getSharedPreferences("admin", Activity.MODE_PRIVATE).edit().putBoolean("admin", true).apply();
        GenerateActivity home = Robolectric.buildActivity(GenerateActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Picks type, session (bare), course code and teacher on the home screen and clicks "create". */
    static void addClass(GenerateActivity home, int type, int session, int code, int teacher) {
        select(home, R.id.spinnerType, type);
        select(home, R.id.allSession, session);
        select(home, R.id.courseCode, code);
        select(home, R.id.courseTeacher, teacher);
        click(home, R.id.createButton);
    }

    /** The Reset screen's "Create" for a type (0 BSc, 1 MS) and session position. */
    static ResetActivity create(int type, int session) {
        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        select(activity, R.id.spinnerType, type);
        select(activity, R.id.allSession, session);
        click(activity, R.id.createButton);
        return activity;
    }
}
