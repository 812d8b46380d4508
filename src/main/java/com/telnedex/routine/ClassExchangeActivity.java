/*
 * Swaps two class slots within one session's weekly timetable stored in a Firebase Realtime
 * Database, and rewrites every node that records those slots. Choosing a session loads its
 * AllClass rows into arrayList and fills the list view with its Routine rows. Choosing each day
 * loads that day's Routine row for the session into arrayListRoutine or arrayListRoutine1. The
 * period spinners snap back to 0 until their day is chosen. The exchange button swaps the two
 * AllClass entries, moves the Teacher and Student entries to the new slot keys, swaps the class
 * strings inside the Routine day rows, then reloads and resets the spinners. Every load is an
 * asynchronous single read into a shared list that the button reads later, so the choices have to
 * be made in order: session, then days, then periods.
 */
package com.telnedex.routine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Screen for exchanging two periods of one session; all state lives in the fields below and is
 * filled by the listeners set up in onCreate.
 */
public class ClassExchangeActivity extends AppCompatActivity {

    /**
     * In order these point at the Routine, AllClass, Teacher and Student nodes; getData1 reassigns
     * the first to Routine again.
     */
    private DatabaseReference databaseReference, databaseReference2, databaseReference3, databaseReference4;
    /**
     * arrayList holds the session's AllClass rows, indexed by day * 7 + period; arrayList1 gathers
     * the session's Routine rows for the list view.
     */
    ArrayList<MainDataTable> arrayList, arrayList1;
    /**
     * Routine row of the session for the first chosen day and for the second chosen day; each
     * holds at most one row.
     */
    ArrayList<MainDataTable> arrayListRoutine, arrayListRoutine1;

    Spinner spinnerSession, spinnerType;
    Spinner spinnerDay1, spinnerDay2, spinnerPeriod1, spinnerPeriod2;
    Button buttonExchange;

    /**
     * Zero-based day and period of the two slots, set only when the button runs.
     */
    int day1,day2, period1, period2;
    String data1, data2, teacher1, teacher2;
    /**
     * Indexes of the two slots in arrayList.
     */
    int num1, num2;
    ListView listView;
    ProgressDialog progressDialog;
    /**
     * Routine day keys of the two chosen days; they start as " " and keep the last chosen day when
     * a day spinner goes back to 0.
     */
    String dayShort1 = " ", dayShort2 = " ";
    /**
     * Two-digit slot keys such as "23" for day 2, period 3, used under Teacher, Student and as the
     * AllClass key suffix.
     */
    String dayPeriod1, dayPeriod2;


    /**
     * Wires views, database references and listeners; nothing is loaded until a session other than
     * the placeholder is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_exchange);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);

        listView = (ListView)findViewById(R.id.listViewRoutine);

        arrayList = new ArrayList<>();
        arrayList1 = new ArrayList<>();
        arrayListRoutine = new ArrayList<>();
        arrayListRoutine1 = new ArrayList<>();

        buttonExchange = (Button)findViewById(R.id.buttonExchange);

        spinnerSession = (Spinner)findViewById(R.id.allSession);
        spinnerType = (Spinner)findViewById(R.id.spinnerType);
        spinnerDay1 = (Spinner)findViewById(R.id.spinnerDay1);
        spinnerDay2 = (Spinner)findViewById(R.id.spinnerDay2);
        spinnerPeriod1 = (Spinner)findViewById(R.id.spinnerPeriod1);
        spinnerPeriod2 = (Spinner)findViewById(R.id.spinnerPeriod2);


        databaseReference = FirebaseDatabase.getInstance().getReference("Routine");
        databaseReference2 = FirebaseDatabase.getInstance().getReference("AllClass");
        databaseReference3 = FirebaseDatabase.getInstance().getReference("Teacher");
        databaseReference4 = FirebaseDatabase.getInstance().getReference("Student");


        spinnerSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The session key is built the same way in the button handler and in
                // getRoutineData and getRoutineData1, and must match both the AllClass session
                // field and the Routine child keys. For type "MS" the extra space gives two spaces
                // before the session; other types get one.
                String session = spinnerSession.getSelectedItem().toString().trim();
                String type = spinnerType.getSelectedItem().toString().trim();
                if (type.equals("MS")) type = type + " ";
                String finalSession = type + " " + session;
                LinearLayout linearLayout = (LinearLayout)findViewById(R.id.listLayout);
                // Position 0 is the placeholder, so it hides the list and loads nothing.
                if(spinnerSession.getSelectedItemPosition()!=0) {
                    getData(finalSession);
                    getData1(finalSession);
                    // Resetting the day and period spinners makes the user choose slots again for
                    // the new session's data.
                    spinnerDay1.setSelection(0);
                    spinnerDay2.setSelection(0);
                    spinnerPeriod1.setSelection(0);
                    spinnerPeriod2.setSelection(0);
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(ClassExchangeActivity.this, "Please Select a Session First", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerDay1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(spinnerSession.getSelectedItemPosition()==0) {
                    Toast.makeText(ClassExchangeActivity.this, "Please Select a Session First", Toast.LENGTH_LONG).show();
                    spinnerDay1.setSelection(0);
                }
                else
                {
                    // Positions 1 to 5 map to the Routine day keys. Position 0 matches no branch,
                    // so dayShort1 keeps its last value, and that day is read again.
                    int day = spinnerDay1.getSelectedItemPosition();
                    if(day==1) dayShort1 = "1SUN";
                    if(day==2) dayShort1 = "2MUN";
                    if(day==3) dayShort1 = "3TUE";
                    if(day==4) dayShort1 = "4WED";
                    if(day==5) dayShort1 = "5THU";

                    if(spinnerSession.getSelectedItemPosition()!=0) {
                        getRoutineData(dayShort1);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerDay2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(spinnerSession.getSelectedItemPosition()==0) {
                    Toast.makeText(ClassExchangeActivity.this, "Please Select a Session First", Toast.LENGTH_LONG).show();
                    spinnerDay2.setSelection(0);
                }
                else
                {
                    // Same mapping as the first day spinner, stored in dayShort2 and loaded into
                    // arrayListRoutine1.
                    int day = spinnerDay2.getSelectedItemPosition();
                    if(day==1) dayShort2 = "1SUN";
                    if(day==2) dayShort2 = "2MUN";
                    if(day==3) dayShort2 = "3TUE";
                    if(day==4) dayShort2 = "4WED";
                    if(day==5) dayShort2 = "5THU";

                    if(spinnerSession.getSelectedItemPosition()!=0) {
                        getRoutineData1(dayShort2);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerPeriod1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A period picked before its day is put back to 0, so the button's check fails
                // until a day is chosen first.
                if(spinnerDay1.getSelectedItemPosition()==0)
                spinnerPeriod1.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerPeriod2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule for the second period; the toast only appears when no session is
                // chosen either.
                if(spinnerDay2.getSelectedItemPosition()==0){
                    spinnerPeriod2.setSelection(0);

                    if(spinnerSession.getSelectedItemPosition()==0) {
                        Toast.makeText(ClassExchangeActivity.this, "Please Select a Session First", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        buttonExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five choices must be made and both days' Routine rows loaded; a day set back
                // to 0 keeps its period. The exchange changes neither, so the reload below asks
                // the same.
                boolean chosen = spinnerSession.getSelectedItemPosition()!=0 && spinnerDay1.getSelectedItemPosition()!=0 && spinnerDay2.getSelectedItemPosition()!=0 &&
                        spinnerPeriod1.getSelectedItemPosition()!=0 && spinnerPeriod2.getSelectedItemPosition()!=0 &&
                        !arrayListRoutine.isEmpty() && !arrayListRoutine1.isEmpty();
                if(chosen) {
                    String session = spinnerSession.getSelectedItem().toString().trim();
                    String type = spinnerType.getSelectedItem().toString().trim();
                    if (type.equals("MS")) type += " ";
                    String finalSession = type + " " + session;

                    // Spinner positions include the placeholder, so subtracting one gives
                    // zero-based values; for example, day position 3 and period position 4 give
                    // day1 2 and period1 3.
                    day1 = spinnerDay1.getSelectedItemPosition() - 1;
                    period1 = spinnerPeriod1.getSelectedItemPosition() - 1;
                    day2 = spinnerDay2.getSelectedItemPosition() - 1;
                    period2 = spinnerPeriod2.getSelectedItemPosition() - 1;

                    // Classes are stored as seven periods per day
                    num1 = day1 * 7 + period1;
                    num2 = day2 * 7 + period2;

                    // With day1 2 and period1 3, num1 is 2 * 7 + 3 = 17. The index works because
                    // rows with equal session come back ordered by key, and the single-digit day
                    // and period suffixes sort as slot order.
                    data1 = arrayList.get(num1).getData();
                    data2 = arrayList.get(num2).getData();

                    teacher1 = arrayList.get(num1).getTeacher();
                    teacher2 = arrayList.get(num2).getTeacher();

                    // Both digits are single, so the key is always two characters, e.g. "23".
                    dayPeriod1 = day1 + "" + period1;
                    dayPeriod2 = day2 + "" + period2;


                    // Each AllClass row keeps its own id and session and takes the other slot's
                    // teacher, sF and data; it is written under its own slot key, as a lab's
                    // three rows all carry the id of its first period.
                    MainDataTable dataTable0 = new MainDataTable(arrayList.get(num1).getId(), teacher2, arrayList.get(num2).getsF(),
                            arrayList.get(num1).getSession(), data2);
                    databaseReference2.child(finalSession + dayPeriod1).setValue(dataTable0);

                    MainDataTable dataTable1 = new MainDataTable(arrayList.get(num2).getId(), teacher1, arrayList.get(num1).getsF(),
                            arrayList.get(num2).getSession(), data1);
                    databaseReference2.child(finalSession + dayPeriod2).setValue(dataTable1);


                    // The four old Teacher and Student entries are removed before any new one is
                    // written. The writes go out in call order, so when both slots share a teacher
                    // or session, a later removal cannot delete an entry just written.
                    databaseReference3.child(arrayList.get(num1).getsF()).child(dayPeriod1).removeValue();

                    databaseReference4.child(arrayList.get(num1).getSession()).child(dayPeriod1).removeValue();


                    databaseReference3.child(arrayList.get(num2).getsF()).child(dayPeriod2).removeValue();

                    databaseReference4.child(arrayList.get(num2).getSession()).child(dayPeriod2).removeValue();

                    // Data shorter than three characters gets no Teacher or Student entry, so a
                    // slot holding such data only loses its entries at the other key.
                    if (data1.length() >= 3) {
                        MainDataTable dataTable3 = new MainDataTable(arrayList.get(num1).getSession(), data1);
                        databaseReference3.child(arrayList.get(num1).getsF()).child(dayPeriod2).setValue(dataTable3);

                        MainDataTable dataTable2 = new MainDataTable(arrayList.get(num1).getTeacher(), data1);
                        databaseReference4.child(arrayList.get(num1).getSession()).child(dayPeriod2).setValue(dataTable2);
                    }


                    // The second slot's class moves to the first slot's key under its own teacher
                    // and session.
                    if (data2.length() >= 3) {
                        MainDataTable dataTable3 = new MainDataTable(arrayList.get(num2).getSession(), data2);
                        databaseReference3.child(arrayList.get(num2).getsF()).child(dayPeriod1).setValue(dataTable3);


                        MainDataTable dataTable2 = new MainDataTable(arrayList.get(num2).getTeacher(), data2);
                        databaseReference4.child(arrayList.get(num2).getSession()).child(dayPeriod1).setValue(dataTable2);
                    }


                    //Update Routine Section..

                    String routineId = arrayListRoutine.get(0).getId();
                    // p0 to p6 are the first day's periods and become the rewritten first-day row.
                    String p0 = arrayListRoutine.get(0).getP0();
                    String p1 = arrayListRoutine.get(0).getP1();
                    String p2 = arrayListRoutine.get(0).getP2();
                    String p3 = arrayListRoutine.get(0).getP3();
                    String p4 = arrayListRoutine.get(0).getP4();
                    String p5 = arrayListRoutine.get(0).getP5();
                    String p6 = arrayListRoutine.get(0).getP6();

                    String p00, p11, p22, p33, p44, p55, p66;
                    String routineId00;

                    // On the same day, p00 to p66 are copies of the original values of that one
                    // row and only supply the class being replaced; all writes go to p0 to p6. On
                    // different days they are the second day's row and get written back
                    // separately.
                    if(day1==day2){
                        p00 = arrayListRoutine.get(0).getP0();
                        p11 = arrayListRoutine.get(0).getP1();
                        p22 = arrayListRoutine.get(0).getP2();
                        p33 = arrayListRoutine.get(0).getP3();
                        p44 = arrayListRoutine.get(0).getP4();
                        p55 = arrayListRoutine.get(0).getP5();
                        p66 = arrayListRoutine.get(0).getP6();

                        routineId00 = arrayListRoutine.get(0).getId();
                    } else {
                        p00 = arrayListRoutine1.get(0).getP0();
                        p11 = arrayListRoutine1.get(0).getP1();
                        p22 = arrayListRoutine1.get(0).getP2();
                        p33 = arrayListRoutine1.get(0).getP3();
                        p44 = arrayListRoutine1.get(0).getP4();
                        p55 = arrayListRoutine1.get(0).getP5();
                        p66 = arrayListRoutine1.get(0).getP6();

                        routineId00 = arrayListRoutine1.get(0).getId();
                    }


                    // Take the class out of the first slot
                    String movedClass;
                    // Blanking the first slot before filling the second keeps the same-day case
                    // correct when the two periods differ.
                    if (period1 == 0) {
                        movedClass = p0;
                        p0 = " ";
                    } else if (period1 == 1) {
                        movedClass = p1;
                        p1 = " ";
                    } else if (period1 == 2) {
                        movedClass = p2;
                        p2 = " ";
                    } else if (period1 == 3) {
                        movedClass = p3;
                        p3 = " ";
                    } else if (period1 == 4) {
                        movedClass = p4;
                        p4 = " ";
                    } else if (period1 == 5) {
                        movedClass = p5;
                        p5 = " ";
                    } else if (period1 == 6) {
                        movedClass = p6;
                        p6 = " ";
                    } else {
                        movedClass = " ";
                    }

                    // Put it into the second slot and keep what was there before
                    String replacedClass;
                    // Same-day example with period1 1 and period2 4: movedClass is the old p1, p1
                    // becomes " ", replacedClass is the old p4 taken from p44, p4 gets the old p1,
                    // and p1 then gets the old p4. With equal periods, the row ends unchanged.
                    if (period2 == 0) {
                        replacedClass = p00;
                        if(day1==day2){
                            p0 = movedClass;
                        } else {
                            p00 = movedClass;
                        }
                    } else if (period2 == 1) {
                        replacedClass = p11;
                        if(day1==day2){
                            p1 = movedClass;
                        }else{
                            p11 = movedClass;
                        }

                    } else if (period2 == 2) {
                        replacedClass = p22;
                        if(day1==day2){
                            p2 = movedClass;
                        }else {
                            p22 = movedClass;
                        }
                    } else if (period2 == 3) {
                        replacedClass = p33;
                        if(day1==day2){
                            p3 = movedClass;
                        } else {
                            p33 = movedClass;
                        }

                    } else if (period2 == 4) {
                        replacedClass = p44;
                        if(day1==day2){
                            p4 = movedClass;
                        } else {
                            p44 = movedClass;
                        }
                    } else if (period2 == 5) {
                        replacedClass = p55;
                        if(day1==day2){
                            p5 = movedClass;
                        } else {
                            p55 = movedClass;
                        }
                    } else if (period2 == 6) {
                        replacedClass = p66;
                        if(day1==day2){
                            p6 = movedClass;
                        } else {
                            p66 = movedClass;
                        }
                    } else {
                        replacedClass = " ";
                    }


                    // The replaced class goes into the first slot
                    if (period1 == 0) {
                        p0 = replacedClass;
                    } else if (period1 == 1) {
                        p1 = replacedClass;
                    } else if (period1 == 2) {
                        p2 = replacedClass;
                    } else if (period1 == 3) {
                        p3 = replacedClass;
                    } else if (period1 == 4) {
                        p4 = replacedClass;
                    } else if (period1 == 5) {
                        p5 = replacedClass;
                    } else if (period1 == 6) {
                        p6 = replacedClass;
                    }


                    // One row is written when both slots share a day; otherwise each day's row is
                    // written under its own day key with its own id.
                    if(day1==day2) {
                        dataTable1 = new MainDataTable(routineId, p0, p1, p2, p3, p4, p5, p6);
                        databaseReference.child(dayShort1).child(finalSession).setValue(dataTable1);

                    } else {
                        dataTable1 = new MainDataTable(routineId, p0, p1, p2, p3, p4, p5, p6);
                        databaseReference.child(dayShort1).child(finalSession).setValue(dataTable1);

                        MainDataTable dataTable2 = new MainDataTable(routineId00, p00, p11, p22, p33, p44, p55, p66);
                        databaseReference.child(dayShort2).child(finalSession).setValue(dataTable2);
                    }

                }

                Intent intent = new Intent(ClassExchangeActivity.this, RoutineShowActivity.class);

                // Reloading refreshes arrayList and the list view for the session. Resetting the
                // spinners forces new choices before another exchange.
                if (chosen) {
                    String session = spinnerSession.getSelectedItem().toString().trim();
                    String type = spinnerType.getSelectedItem().toString().trim();
                    if (type.equals("MS")) type += " ";
                    String finalSession = type + " " + session;
                    getData(finalSession);
                    getData1(finalSession);
                    spinnerDay1.setSelection(0);
                    spinnerDay2.setSelection(0);
                    spinnerPeriod1.setSelection(0);
                    spinnerPeriod2.setSelection(0);
                } else Toast.makeText(ClassExchangeActivity.this, "Invalid Request ! ", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Only the framework call; loading is driven by the spinners.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Loads the Routine row of the current session for one day into arrayListRoutine. The session
     * key is recomputed from the spinners, and the day argument only picks the path.
     */
    public void getRoutineData(String day){
        progressDialog.show();
        // Cleared at call time, so while the read is running the button's non-empty check fails.
        arrayListRoutine.clear();
        String session = spinnerSession.getSelectedItem().toString().trim();
        String type = spinnerType.getSelectedItem().toString().trim();
        if (type.equals("MS")) type += " ";
        final String finalSession = type + " " + session;
        if(spinnerSession.getSelectedItemPosition()!=0) {
            databaseReference.child(day).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // The whole day node is read and only the child keyed by the session is kept;
                    // child keys are unique, so at most one row is added.
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        MainDataTable dataTable = dataSnapshot.getValue(MainDataTable.class);
                        if(finalSession.equals(dataSnapshot.getKey()))
                        arrayListRoutine.add(dataTable);

                    }
                    // The dialog is shared with getData, so whichever read finishes first
                    // dismisses it.
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Same read as getRoutineData for the second day into arrayListRoutine1; the button reads this
     * list only when the two days differ.
     */
    public void getRoutineData1(String day){
        progressDialog.show();
        arrayListRoutine1.clear();
        String session = spinnerSession.getSelectedItem().toString().trim();
        String type = spinnerType.getSelectedItem().toString().trim();
        if (type.equals("MS")) type += " ";
        final String finalSession = type + " " + session;
        if(spinnerSession.getSelectedItemPosition()!=0) {
            databaseReference.child(day).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        MainDataTable dataTable = dataSnapshot.getValue(MainDataTable.class);
                        if(finalSession.equals(dataSnapshot.getKey()))
                            arrayListRoutine1.add(dataTable);

                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Loads every AllClass row whose session field equals the key into arrayList, replacing its
     * contents when the result arrives.
     */
    public void getData(String session){
        progressDialog.show();
        databaseReference2.orderByChild("session").equalTo(session).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                arrayList.clear();
                for(DataSnapshot dataSnapshot : snapshot.getChildren()){

                    MainDataTable dataTable = dataSnapshot.getValue(MainDataTable.class);

                    arrayList.add(dataTable);

                }
                // 35 is five days of seven periods. The dialog is dismissed only for a complete
                // timetable or an empty result, besides on error.
                if(arrayList.size() == 35 || !snapshot.hasChildren()){
                    progressDialog.dismiss();
                }
                // No rows means the session has no AllClass entries, so the slot controls are
                // hidden again.
                if (!snapshot.hasChildren()){
                    Toast.makeText(ClassExchangeActivity.this, "This Session Doesn't Created Yet!", Toast.LENGTH_LONG).show();
                    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.listLayout);
                    linearLayout.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Collects the session's Routine row from every day into arrayList1 and shows them in the list
     * view. It reads the Routine node, then reads each day child again on its own.
     */
    public void getData1(String session){
        databaseReference = FirebaseDatabase.getInstance().getReference("Routine");
        // Cleared before the reads start; each day's callback appends to it.
        arrayList1.clear();

        final String sessionFilter = session;


        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {


                for(DataSnapshot dataSnapshot : snapshot.getChildren()){
                    String day  = dataSnapshot.getKey();

                    // One nested single read per day key; the callbacks may arrive in any order,
                    // and that order decides the list order.
                    databaseReference.child(day).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            for(DataSnapshot dataSnapshot2 : snapshot.getChildren()){
                                MainDataTable dataTable = dataSnapshot2.getValue(MainDataTable.class);

                                // A null filter would add every session's row; both callers pass a
                                // built, non-null key.
                                if(sessionFilter!=null) {

                                    if(sessionFilter.equals(dataSnapshot2.getKey())){
                                        arrayList1.add(dataTable);
                                    }
                                } else arrayList1.add(dataTable);
                            }
                            // A new adapter is set after each day's read, so the list grows as
                            // days arrive and shows all days only after the last callback.
                            ClassAdapter classAdapter1 = new ClassAdapter(ClassExchangeActivity.this, arrayList1);
                            listView.setAdapter(classAdapter1);
                        }

                        // Errors are ignored here, so the list keeps whatever was gathered before.
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });




                }

            }

            // A failed outer read leaves arrayList1 empty and the list view unchanged.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


}
