/*
 * Books class periods for a chosen session, course and teacher into a timetable kept in Firebase
 * Realtime Database. AllClass holds one entry per session cell, keyed by session, then day digit,
 * then period digit. getData copies the selected session's 35 cells into arrayList, and onClick
 * books shuffled candidate cells from it. An odd course number gets three single periods on
 * different days, and an even one gets one block of three consecutive periods. Each booking writes
 * the cell entry under AllClass and rewrites that day's seven-slot row under Routine, and after a
 * complete booking RoutineShowActivity is started.
 */
package com.telnedex.routine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * slot0 to slot6 collect the seven periods of one day's row before it is written. stringData
     * is the cell text: the course code followed by the teacher's short name in brackets. firstId
     * to thirdId keep the keys of the three odd-course bookings.
     */
    String session,courseCode,courseTeacher,firstId,secondId,thirdId,slot0,slot1,slot2,slot3,slot4,slot5,slot6,stringData,id;
    /**
     * Number of single periods booked in the current odd-course run; reset on every press.
     */
    int count=0;
    Spinner selectSession,courseCodeSpinner,courseTeacherSpinner;
    Button createButton,showButton,resetButton;
    /**
     * The selected session's AllClass cells as of the last completed getData load; index
     * 7*day+period picks one cell.
     */
    ArrayList<MainDataTable> arrayList;
    /**
     * Shuffled candidate cell numbers; a candidate c stands for day c/7 and period c%7, so 23 is
     * day 3, period 2.
     */
    ArrayList<Integer> randNum = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * changeActivity is set once an even-course block is written and gates the final screen
     * change. teacherAvail is cleared only by getDataTV's callback.
     */
    boolean changeActivity = false,teacherAvail=true;

    /**
     * Routine holds one seven-slot row per day and session; AllClass holds one entry per cell.
     */
    private DatabaseReference databaseReference,databaseReference2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        databaseReference = FirebaseDatabase.getInstance().getReference("Routine");
        databaseReference2 = FirebaseDatabase.getInstance().getReference("AllClass");

        createButton = findViewById(R.id.createButton);
        showButton = findViewById(R.id.showButton);
        resetButton = findViewById(R.id.resetButton);

        courseCodeSpinner = findViewById(R.id.courseCode);
        courseTeacherSpinner = findViewById(R.id.courseTeacher);
        selectSession = findViewById(R.id.allSession);

        // Only the create button uses this activity's own onClick; the other two buttons get
        // anonymous listeners below.
        createButton.setOnClickListener(this);
        arrayList = new ArrayList<>();

        // One dialog is shared by onClick, getData and getDataTV; each of them shows it, and it is
        // dismissed in several separate places.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);


        showButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent routineShow = new Intent(MainActivity.this, RoutineShowActivity.class);
                startActivity(routineShow);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent resetIntent = new Intent(MainActivity.this,ResetActivity.class);
                startActivity(resetIntent);
            }
        });

    }

    /**
     * Runs one booking attempt for the current spinner choices. State from the previous press
     * (count, changeActivity, candidates) is reset first so that two runs do not mix.
     */
    @Override
    public void onClick(View view)
    {
        progressDialog.show();
        count=0;
        changeActivity = false;
        randNum.clear();

        session = selectSession.getSelectedItem().toString().trim();
        courseCode = courseCodeSpinner.getSelectedItem().toString().trim();
        courseTeacher = courseTeacherSpinner.getSelectedItem().toString().trim();
        // This read answers only after onClick returns, so the size check below sees the list from
        // an earlier load, such as the one onStart starts.
        getData(session);

        // A session that was never created has no 35 cells to book.
        if(!session.equals("Select Session") && !courseCode.equals("Course Code") &&!courseTeacher.equals("Course Teacher") && arrayList.size()==35)
        {

            int courseNumber;
            String courseTeacherShortName = " ";

            // The last three characters of the course code are read as a number. A code ending in
            // 303 gives 303, which is odd, so it takes the single-period branch; a tail that is
            // not digits throws NumberFormatException.
            courseNumber = Integer.valueOf(courseCode.substring(courseCode.length()-3)) ;

            // Spinner positions 1 to 15 map in order to TA to TO; any other position keeps the
            // single-space default.
            if(courseTeacherSpinner.getSelectedItemPosition()==1) courseTeacherShortName = "TA";
            else if(courseTeacherSpinner.getSelectedItemPosition()==2) courseTeacherShortName = "TB";
            else if(courseTeacherSpinner.getSelectedItemPosition()==3) courseTeacherShortName = "TC";
            else if(courseTeacherSpinner.getSelectedItemPosition()==4) courseTeacherShortName = "TD";
            else if(courseTeacherSpinner.getSelectedItemPosition()==5) courseTeacherShortName = "TE";
            else if(courseTeacherSpinner.getSelectedItemPosition()==6) courseTeacherShortName = "TF";

            else if(courseTeacherSpinner.getSelectedItemPosition()==7) courseTeacherShortName = "TG";
            else if(courseTeacherSpinner.getSelectedItemPosition()==8) courseTeacherShortName = "TH";

            else if(courseTeacherSpinner.getSelectedItemPosition()==9) courseTeacherShortName = "TI";
            else if(courseTeacherSpinner.getSelectedItemPosition()==10) courseTeacherShortName = "TJ";
            else if(courseTeacherSpinner.getSelectedItemPosition()==11) courseTeacherShortName = "TK";
            else if(courseTeacherSpinner.getSelectedItemPosition()==12) courseTeacherShortName = "TL";
            else if(courseTeacherSpinner.getSelectedItemPosition()==13) courseTeacherShortName = "TM";
            else if(courseTeacherSpinner.getSelectedItemPosition()==14) courseTeacherShortName = "TN";
            else if(courseTeacherSpinner.getSelectedItemPosition()==15) courseTeacherShortName = "TO";

            // Days of the first two bookings; 99999 matches no day, since days run from 0 to 4.
            int  usedDay1=99999,usedDay2=99999;

            if(courseNumber%2!=0) // odd course number: three single periods on different days
            {
                // All 35 cells, 0 to 34, are candidates: five days of seven periods.
                for (int i = 0; i <= 34; i++) {
                    randNum.add(i);
                }
                //shuffle the ArrayList
                Collections.shuffle(randNum);
                int n1,n2,i=0;
                n1 = randNum.get(0)/7;
                n2 = randNum.get(0)%7;
                // Each pass tries one candidate; getData is started again on each pass to refresh
                // arrayList for later presses.
                while (count<3)
                {
                    getData(session);
                    // Skips candidates on a day already used, so the three periods fall on
                    // different days. Every advance stops the search when the candidates run out.
                    while (n1==usedDay1 || n1==usedDay2)
                    {
                        if (++i == randNum.size()) break;
                        n1 = randNum.get(i)/7;
                        n2 = randNum.get(i)%7;
                    }
                    // The inner loop ran out of candidates, so the run ends with fewer than three
                    // bookings.
                    if (i == randNum.size()) break;

                    String slotId;

                    // The key is the session followed by the day and period digits; day 2, period
                    // 3 appends 23.
                    slotId=session+n1+n2;
                    id = slotId;

                    stringData = courseCode+"("+courseTeacherShortName+")";
                    teacherAvail = true;
                    // Passes day then period digits, which is the form at the end of every
                    // AllClass key.
                    getDataTV(n1+""+n2);
                    // A cell counts as free when its text is exactly one space.
                    if(arrayList.get(7*n1+n2).getData().equals(" ") && teacherAvail)
                    {
                        MainDataTable addData = new MainDataTable(slotId,courseTeacher,courseTeacherShortName,session,stringData);
                        // The cell entry is written first; the day row under Routine is rebuilt
                        // next.
                        databaseReference2.child(slotId).setValue(addData);

                        int x = 7 * n1+n2;
                        int dayNum,a=0;
                        // Index 13 is the day digit: the session keys are 13 characters long.
                        dayNum = addData.getId().charAt(13) - '0';
                        String day = null;
                        if (dayNum==0) day = "1SUN";
                        if (dayNum==1) day = "2MUN";
                        if (dayNum==2) day = "3TUE";
                        if (dayNum==3) day = "4WED";
                        if (dayNum==4) day = "5THU";

                        // a equals n2 for 1 to 6 and stays 0 otherwise, so x-a is always 7*n1, the
                        // first cell of that day.
                        if (n2==1) a=1;
                        if (n2==2) a=2;
                        if (n2==3) a=3;
                        if (n2==4) a=4;
                        if (n2==5) a=5;
                        if (n2==6) a=6;

                        // Rebuilds the day's row: the booked period gets stringData, and the
                        // others keep the loaded text. For day 2, period 3, x is 17 and a is 3, so
                        // the row reads cells 14 to 20 with slot3 replaced.
                        if (n2==0) slot0=stringData; else slot0=arrayList.get(x-a).getData();
                        if (n2==1) slot1=stringData; else slot1=arrayList.get(x-a+1).getData();
                        if (n2==2) slot2=stringData; else slot2=arrayList.get(x-a+2).getData();
                        if (n2==3) slot3=stringData; else slot3=arrayList.get(x-a+3).getData();
                        if (n2==4) slot4=stringData; else slot4=arrayList.get(x-a+4).getData();
                        if (n2==5) slot5=stringData; else slot5=arrayList.get(x-a+5).getData();
                        if (n2==6) slot6=stringData; else slot6=arrayList.get(x-a+6).getData();

                        MainDataTable routineData = new MainDataTable(slotId,slot0,slot1,slot2,slot3,slot4,slot5,slot6);
                        // Overwrites the whole row of this day and session, for example under 3TUE
                        // for day 2.
                        databaseReference.child(day).child(session).setValue(routineData);
                        count++;
                        // The first two bookings record their day in usedDay1 and usedDay2;
                        // thirdId always holds the latest id.
                        if(count==1) {
                            firstId = session+n1+n2;
                            usedDay1 = randNum.get(i)/7;
                        }
                        if(count==2){
                            secondId = session+n1+n2;
                            usedDay2 = randNum.get(i)/7;
                        }
                        thirdId = session+n1+n2;
                        // After a booking, the search moves to the next candidate, and running out
                        // of candidates ends the run.
                        if (++i == randNum.size()) break;
                        n1 = randNum.get(i)/7;
                        n2 = randNum.get(i)%7;
                    }
                    else {
                        // Cell taken or teacher busy: try the next candidate.
                        if (++i == randNum.size()) break;
                        n1 = randNum.get(i) / 7;
                        n2 = randNum.get(i) % 7;
                    }
                }

                // Only a full set of three bookings dismisses the dialog and opens the display
                // with the three keys as str1, str2 and str3.
                if(count==3) {
                    Toast.makeText(this, "Submitted", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    getData(session);
                    Intent show = new Intent(MainActivity.this,RoutineShowActivity.class);
                    show.putExtra("str1",firstId);
                    show.putExtra("str2",secondId);
                    show.putExtra("str3",thirdId);
                    startActivity(show);
                }
            }
            else // even course number: one block of three consecutive periods
            {
                // Starts a fresh load of the session's cells through onStart.
                onStart();
                // 32 is the highest candidate listed here, which is day 4, period 4.
                for (int i = 0; i <= 32; i++) {
                    randNum.add(i);
                }

                //shuffle the ArrayList
                Collections.shuffle(randNum);

                int n1,n2,i=0;
                n1 = randNum.get(i)/7;
                n2 = randNum.get(i)%7;
                // Index into arrayList, which relies on the list holding the session's cells day
                // by day in period order.
                int x = 7 * n1+n2;
                while (i<=32)
                {
                    // Only periods 0 and 4 start a block, covering periods 0 to 2 or 4 to 6; other
                    // candidates are passed over silently.
                    if(n2 == 0 || n2==4) {
                        // Each of the three cells counts as free when its text is shorter than 8
                        // characters.
                        if (arrayList.get(x).getData().length() < 8 && arrayList.get(x + 1).getData().length() < 8&& arrayList.get(x+2).getData().length() < 8) {

                            // Three AllClass entries are written under consecutive period keys;
                            // the second and third store the first cell's key as their id.
                            String slotId = session + n1 + n2;
                            id = slotId;
                            stringData = courseCode+"("+courseTeacherShortName+")";

                            MainDataTable addData = new MainDataTable(slotId, courseTeacher, courseTeacherShortName, session, stringData);
                            databaseReference2.child(slotId).setValue(addData);

                            slotId = session + n1 + (n2+1);
                            MainDataTable addData2 = new MainDataTable(id, courseTeacher, courseTeacherShortName, session, stringData);
                            databaseReference2.child(slotId).setValue(addData2);

                            slotId = session + n1 + (n2+2);
                            MainDataTable addData3 = new MainDataTable(id, courseTeacher, courseTeacherShortName, session, stringData);
                            databaseReference2.child(slotId).setValue(addData3);

                            int a = 0, dayNum;
                            dayNum = addData.getId().charAt(13) - '0';
                            // dayNum 0 to 4 maps to the Routine day keys 1SUN to 5THU; any other
                            // value leaves day null.
                            String day = null;
                            if (dayNum == 0) day = "1SUN";
                            if (dayNum == 1) day = "2MUN";
                            if (dayNum == 2) day = "3TUE";
                            if (dayNum == 3) day = "4WED";
                            if (dayNum == 4) day = "5THU";

                            if (n2==1) a=1;
                            if (n2==2) a=2;
                            if (n2==3) a=3;
                            if (n2==4) a=4;

                            // The block cells get stringData, and the rest of the day's row comes
                            // from the loaded cells, counted from x-a, the start of that day. For
                            // n2 of 4 on day 1, x is 11 and cells 7 to 10 fill slot0 to slot3.
                            if (n2 == 0) {
                                slot0 = slot1 = slot2 = stringData;
                                slot3 = arrayList.get(x-a+3).getData();
                                slot4 = arrayList.get(x-a+4).getData();
                                slot5 = arrayList.get(x-a+5).getData();
                                slot6 = arrayList.get(x-a+6).getData();
                            }
                            if (n2 == 1) {
                                slot1 = slot2 = slot3 = stringData;
                                slot0 = arrayList.get(x-a).getData();
                                slot4 = arrayList.get(x-a+4).getData();
                                slot5 = arrayList.get(x-a+5).getData();
                                slot6 = arrayList.get(x-a+6).getData();
                            }
                            if (n2 == 2) {
                                slot2 = slot3 = slot4 = stringData;
                                slot0 = arrayList.get(x-a).getData();
                                slot1 = arrayList.get(x-a+1).getData();
                                slot5 = arrayList.get(x-a+5).getData();
                                slot6 = arrayList.get(x-a+6).getData();
                            }
                            if (n2 == 3) {
                                slot3 = slot4 = slot5 = stringData;
                                slot0 = arrayList.get(x-a).getData();
                                slot1 = arrayList.get(x-a+1).getData();
                                slot2 = arrayList.get(x-a+2).getData();
                                slot6 = arrayList.get(x-a+6).getData();
                            }
                            if (n2 == 4) {
                                slot4 = slot5 = slot6 = stringData;
                               slot0 = arrayList.get(x-a).getData();
                               slot1 = arrayList.get(x-a+1).getData();
                               slot2 = arrayList.get(x-a+2).getData();
                               slot3 = arrayList.get(x-a+3).getData();
                            }

                            MainDataTable routineData = new MainDataTable(id, slot0, slot1, slot2, slot3, slot4, slot5, slot6);
                            databaseReference.child(day).child(session).setValue(routineData);
                            // Marks success so that the display opens below, and stops after the
                            // first block is placed.
                            changeActivity = true;
                            break;
                        }
                        else {
                            changeActivity = false;
                            // One toast for each block start found occupied; the search goes on
                            // with the next candidate.
                            Toast.makeText(this, "Try Again !", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Advances to the next shuffled candidate and recomputes day, period and
                    // index; the loop ends when the list is exhausted.
                    if (++i == randNum.size()) break;
                    n1 = randNum.get(i)/7;
                    n2 = randNum.get(i)%7;
                    x = 7 * n1+n2;
                }

            }


            // Reloads the session's cells. The display opens only after an even-course block was
            // written, because the odd branch never sets changeActivity.
            onStart();
            Intent show = new Intent(MainActivity.this,RoutineShowActivity.class);
            if (changeActivity)startActivity(show);

        }
        else
        {
            // Reached when a spinner still shows its prompt or the last load did not hold exactly
            // 35 cells.
            Toast.makeText(this, "Please Select Valid Information", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    }

    /**
     * Clears teacherAvail when the query returns an entry of the selected teacher at the given day
     * and period. The flag changes only inside the callback, which runs after the query answers.
     */
    public void getDataTV(String dayPeriod) {
        progressDialog.show();
        // The selected teacher's AllClass entries; a slot key ends with its day and period digits.
        Query query = databaseReference2.orderByChild("teacher").equalTo(courseTeacher);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                // Scans each returned entry. One match is enough to clear the flag, and nothing
                // here sets it back to true.
                for (DataSnapshot data : dataSnapshot1.getChildren()) {

                    MainDataTable model = data.getValue(MainDataTable.class);

                    if (model.getTeacher().equals(courseTeacher) && data.getKey().endsWith(dayPeriod))
                    {
                        teacherAvail = false;
                    }


                }
                // The dialog closes after the scan whether or not a match was found.
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads every AllClass entry once and keeps the ones of the given session in arrayList, in
     * snapshot order, which by default is key order: day digit, then period digit. The list is
     * cleared first, so entries from two loads never mix.
     */
    public void getData(final String session) {
        progressDialog.show();
        databaseReference2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                arrayList.clear();
                for (DataSnapshot data : dataSnapshot1.getChildren()) {

                    MainDataTable model = data.getValue(MainDataTable.class);

                    if (model.getSession().equals(session))
                    {
                        arrayList.add(model);
                    }


                }

                // The dialog closes only on a complete session of 35 cells; otherwise it stays
                // shown.
                if(arrayList.size()==35) progressDialog.dismiss();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Refreshes arrayList whenever the activity becomes visible and a session other than the first
     * spinner entry is selected; onClick also calls it directly to reload.
     */
    @Override
    protected void onStart() {
        super.onStart();
        session = selectSession.getSelectedItem().toString().trim();
        if (selectSession.getSelectedItemPosition() != 0) getData(session);
    }

}
