/*
 * Lets a user pick a session type and a session, then rewrite, reset or delete that session's data
 * in the Firebase Realtime Database through three buttons. Each button builds a session key from
 * the two spinners. It then issues a batch of writes or removals on the AllClass and Routine
 * nodes, and for reset and remove also on the Student node. Finally it reads every child of
 * Teacher and removes the entries whose session matches the key. All database calls are
 * asynchronous, so each handler closes its progress dialog and opens RoutineShowActivity at once,
 * without waiting for them.
 */
package com.telnedex.routine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ResetActivity extends AppCompatActivity {
    Button createButton, resetButton, removeButton;
    Spinner spinnerSession, spinnerType;
    /**
     * Set in onCreate to the top-level nodes Routine, AllClass, Teacher and Student, in that
     * order; the click handlers and their nested callbacks use only these four references.
     */
    DatabaseReference databaseReference, databaseReference2, databaseReference3, databaseReference4;
    /**
     * One dialog is shared by all three buttons; each handler shows it on entry and dismisses it
     * before returning, so it is up only while the handler itself runs on the main thread.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        databaseReference = FirebaseDatabase.getInstance().getReference("Routine");
        databaseReference2 = FirebaseDatabase.getInstance().getReference("AllClass");
        databaseReference3 = FirebaseDatabase.getInstance().getReference("Teacher");
        databaseReference4 = FirebaseDatabase.getInstance().getReference("Student");
        createButton = (Button) findViewById(R.id.createButton);
        resetButton = (Button) findViewById(R.id.resetButton);
        spinnerSession = (Spinner) findViewById(R.id.allSession);
        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        removeButton = (Button) findViewById(R.id.removeButton);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Touches outside the dialog do not close it, so it stays until a handler dismisses it or
        // the user presses back.
        progressDialog.setCanceledOnTouchOutside(false);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 of the session spinner counts as no selection, so nothing is written
                // and a toast asks for a session instead.
                if (spinnerSession.getSelectedItemPosition() != 0) {
                    progressDialog.show();
                    // The session key is the trimmed type, one space, then the trimmed session,
                    // and type MS gets an extra space first. So type MS with session S gives "MS
                    // S" with two spaces, while type T gives "T S". The key is used as a child
                    // name under the Routine days and Student, and as the stored session value, so
                    // it must match data already in the database.
                    String sessionKey = spinnerSession.getSelectedItem().toString().trim();
                    String type = spinnerType.getSelectedItem().toString().trim();
                    if (type.equals("MS"))
                        type += " ";
                    sessionKey = type + " " + sessionKey;
                    // The i loop picks one of five days, j runs 0 to 4 and j1 runs 0 to 6, giving
                    // 35 iterations per day pass and 175 in all.
                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j <= 4; j++) {
                            for (int j1 = 0; j1 <= 6; j1++) {
                                // The slot id appends j and j1 as digits, e.g. key "T S" with j 2
                                // and j1 3 gives "T S23". It does not depend on i, so the same 35
                                // AllClass slots are written once per day pass, five times each.
                                String slotId = sessionKey + j + j1;
                                // The newline default is always replaced, because i only takes the
                                // values 0 to 4. The digit prefix on each day key keeps the five
                                // days in week order when Routine children are ordered by key.
                                String dayName = "\n";
                                if (i == 0)
                                    dayName = "1SUN";
                                if (i == 1)
                                    dayName = "2MUN";
                                if (i == 2)
                                    dayName = "3TUE";
                                if (i == 3)
                                    dayName = "4WED";
                                if (i == 4)
                                    dayName = "5THU";

                                // The AllClass entry holds the slot id, the session key as the
                                // fourth argument, and single spaces for the other text fields.
                                MainDataTable mainDataTable = new MainDataTable(slotId, " ", " ", sessionKey, " ");
                                databaseReference2.child(slotId).setValue(mainDataTable);


                                MainDataTable mainDataTable2 = new MainDataTable(slotId, " ", " ", " ", " ", " ", " ", " ");
                                // This path depends only on the day and the session key, so each
                                // day node is replaced 35 times in this loop. setValue replaces
                                // the whole node, and the loop below overwrites it again.
                                databaseReference.child(dayName).child(sessionKey).setValue(mainDataTable2);

                            }


                        }
                    }

                    // A second pass of 175 iterations writes each Routine/day/session node once
                    // more, with the key plus "57" as its first field, e.g. "T S57". As the last
                    // setValue on that path, this is the value each day keeps.
                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j <= 4; j++) {
                            for (int j1 = 0; j1 <= 6; j1++) {
                                String routineId = sessionKey + "57";
                                String dayName = "\n";
                                if (i == 0)
                                    dayName = "1SUN";
                                if (i == 1)
                                    dayName = "2MUN";
                                if (i == 2)
                                    dayName = "3TUE";
                                if (i == 3)
                                    dayName = "4WED";
                                if (i == 4)
                                    dayName = "5THU";
                                MainDataTable mainDataTable1 = new MainDataTable(routineId, " ", " ", " ", " ", " ", " ", " ");
                                databaseReference.child(dayName).child(sessionKey).setValue(mainDataTable1);
                            }


                        }
                    }
                    // Teacher cleanup makes one read of the whole Teacher node, then a second
                    // single read of each teacher's children. A child with at least one field is
                    // mapped to MainDataTable and removed when its session equals the key.
                    databaseReference3.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // This callback runs later on the main thread and rebuilds the key
                            // from whatever the spinners show at that moment, with the same MS
                            // spacing rule as above.
                            String sessionKey = spinnerSession.getSelectedItem().toString().trim();
                            String k = "";
                            String type = spinnerType.getSelectedItem().toString().trim();
                            if (type.equals("MS"))
                                type += " ";
                            sessionKey = type + " " + sessionKey;
                            final String finalS = sessionKey;

                            for (DataSnapshot teacherSnapshot : snapshot.getChildren()) {
                                k = teacherSnapshot.getKey();

                                // Copied into an effectively final local so the nested anonymous
                                // listener can capture it, since k is reassigned on each pass.
                                String finalK = k;
                                databaseReference3.child(k).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot1) {
                                        for (DataSnapshot ds : snapshot1.getChildren()) {
                                            // Leaf values under a teacher have zero children and
                                            // are skipped before getValue.
                                            if (ds.getChildrenCount() >= 1) {
                                                MainDataTable mainDataTable = ds.getValue(MainDataTable.class);
                                                // A record with no session field gives null here and
                                                // is left in place.
                                                if (mainDataTable.getSession() != null) {
                                                    if (mainDataTable.getSession().equals(finalS)) {
                                                        String k = ds.getKey();
                                                        databaseReference3.child(finalK).child(k).removeValue();
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                            }


                        }


                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                    // This runs right after the calls above are issued, not after they finish, so
                    // the writes and both levels of Teacher callbacks may complete after
                    // RoutineShowActivity is showing.
                    progressDialog.dismiss();

                    // No extras are put on the intent, so RoutineShowActivity reads null for
                    // routineType, teacherSF and studentSession and lists every Routine entry.
                    Intent intent = new Intent(ResetActivity.this, RoutineShowActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(ResetActivity.this, "Please select a session !", Toast.LENGTH_LONG).show();


            }
        });
        // Same steps as the create button, plus removal of the Student child for this session; the
        // key, slot ids and Routine values are built the same way.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinnerSession.getSelectedItemPosition() != 0) {
                    progressDialog.show();
                    String sessionKey = spinnerSession.getSelectedItem().toString().trim();
                    String type = spinnerType.getSelectedItem().toString().trim();
                    if (type.equals("MS"))
                        type += " ";
                    sessionKey = type + " " + sessionKey;
                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j <= 4; j++) {
                            for (int j1 = 0; j1 <= 6; j1++) {
                                String slotId = sessionKey + j + j1;
                                String dayName = "\n";
                                if (i == 0)
                                    dayName = "1SUN";
                                if (i == 1)
                                    dayName = "2MUN";
                                if (i == 2)
                                    dayName = "3TUE";
                                if (i == 3)
                                    dayName = "4WED";
                                if (i == 4)
                                    dayName = "5THU";
                                MainDataTable mainDataTable = new MainDataTable(slotId, " ", " ", sessionKey, " ");
                                databaseReference2.child(slotId).setValue(mainDataTable);


                                MainDataTable mainDataTable2 = new MainDataTable(slotId, " ", " ", " ", " ", " ", " ", " ");
                                databaseReference.child(dayName).child(sessionKey).setValue(mainDataTable2);
                                // Removes the whole Student node for this session; the path does
                                // not depend on the loop counters, so the same removal is issued
                                // 175 times.
                                databaseReference4.child(sessionKey).removeValue();

                            }


                        }
                    }

                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j <= 4; j++) {
                            for (int j1 = 0; j1 <= 6; j1++) {
                                String routineId = sessionKey + "57";
                                String dayName = "\n";
                                if (i == 0)
                                    dayName = "1SUN";
                                if (i == 1)
                                    dayName = "2MUN";
                                if (i == 2)
                                    dayName = "3TUE";
                                if (i == 3)
                                    dayName = "4WED";
                                if (i == 4)
                                    dayName = "5THU";
                                MainDataTable mainDataTable1 = new MainDataTable(routineId, " ", " ", " ", " ", " ", " ", " ");
                                databaseReference.child(dayName).child(sessionKey).setValue(mainDataTable1);
                            }


                        }
                    }
                    // Same two-level Teacher scan as the create handler, rebuilding the key from
                    // the spinners when the data arrives.
                    databaseReference3.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            String sessionKey = spinnerSession.getSelectedItem().toString().trim();
                            String k = "";
                            String type = spinnerType.getSelectedItem().toString().trim();
                            if (type.equals("MS"))
                                type += " ";
                            sessionKey = type + " " + sessionKey;
                            final String finalS = sessionKey;

                            for (DataSnapshot teacherSnapshot : snapshot.getChildren()) {
                                k = teacherSnapshot.getKey();

                                String finalK = k;
                                databaseReference3.child(k).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot1) {
                                        for (DataSnapshot ds : snapshot1.getChildren()) {
                                            if (ds.getChildrenCount() >= 1) {
                                                MainDataTable mainDataTable = ds.getValue(MainDataTable.class);
                                                if (mainDataTable.getSession() != null) {
                                                    if (mainDataTable.getSession().equals(finalS)) {
                                                        String k = ds.getKey();
                                                        databaseReference3.child(finalK).child(k).removeValue();
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                            }


                        }


                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                    progressDialog.dismiss();
                    Intent intent = new Intent(ResetActivity.this, RoutineShowActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(ResetActivity.this, "Please select a session !", Toast.LENGTH_LONG).show();
            }
        });

        // Deletes the session instead of rewriting it: the AllClass slots, each Routine day node,
        // the Student node and the matching Teacher entries are removed, and nothing is written
        // back.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (spinnerSession.getSelectedItemPosition() != 0) {
                    progressDialog.show();
                    String sessionKey = spinnerSession.getSelectedItem().toString().trim();
                    String type = spinnerType.getSelectedItem().toString().trim();
                    if (type.equals("MS"))
                        type += " ";
                    sessionKey = type + " " + sessionKey;
                    // Fixed once here, unlike the other two handlers, so the Teacher callbacks use
                    // the key from the moment of the click.
                    final String finalS = sessionKey;
                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j <= 4; j++) {
                            for (int j1 = 0; j1 <= 6; j1++) {
                                String slotId = sessionKey + j + j1;
                                String dayName = "\n";
                                if (i == 0)
                                    dayName = "1SUN";
                                if (i == 1)
                                    dayName = "2MUN";
                                if (i == 2)
                                    dayName = "3TUE";
                                if (i == 3)
                                    dayName = "4WED";
                                if (i == 4)
                                    dayName = "5THU";

                                // Removes the 35 slot ids built from the key plus j and j1;
                                // removing a path that no longer exists leaves the database
                                // unchanged, so repeating this across the five day passes has no
                                // further effect.
                                databaseReference2.child(slotId).removeValue();
                                // This path depends only on i, so each day's node for the session
                                // is removed 35 times.
                                databaseReference.child(dayName).child(sessionKey).removeValue();
                                databaseReference4.child(sessionKey).removeValue();


                            }
                        }
                    }
                    // Two-level Teacher scan: every teacher, then every child of that teacher
                    // whose session equals the key captured at the click.
                    databaseReference3.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot1) {
                            for (DataSnapshot teacherSnapshot : snapshot1.getChildren()) {
                                String finalK = teacherSnapshot.getKey();
                                databaseReference3.child(finalK).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        for (DataSnapshot ds1 : snapshot.getChildren()) {
                                            if (ds1.getChildrenCount() >= 1) {
                                                MainDataTable mainDataTable = ds1.getValue(MainDataTable.class);
                                                if (mainDataTable.getSession() != null) {
                                                    if (mainDataTable.getSession().equals(finalS)) {
                                                        String k = ds1.getKey();
                                                        databaseReference3.child(finalK).child(k).removeValue();
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                    // Closes the dialog and opens RoutineShowActivity without extras while the
                    // removals and Teacher reads are still pending.
                    progressDialog.dismiss();
                    Intent intent = new Intent(ResetActivity.this, RoutineShowActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(ResetActivity.this, "Please select a session !", Toast.LENGTH_LONG).show();
            }
        });
    }
}
