/*
 * Lets a user pick a session, a course code and a teacher, then places that course into free cells
 * of a 35-cell weekly grid of five days by seven periods kept in a Firebase Realtime Database.
 * Each placement is written under four nodes: per-slot records in AllClass, day-period entries for
 * the teacher and for the session, and a whole-day row under Routine. The grid of the chosen
 * session is held in arrayList and the teacher's taken slots in teacherBusySlots. getData refills
 * both through asynchronous single reads, and the spinner listeners call it so the lists are
 * loaded before the create button is pressed. onClick then either places a three-period lab at
 * period 0 or 4 of one day, or places three single classes on three different days, in both cases
 * picking at random among slots free for the teacher.
 */
package com.telnedex.routine;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Acts as its own drawer-item listener and as the click listener of createButton only; every other
 * button gets an anonymous listener in onCreate.
 */
public class GenerateActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Number of single classes placed by the current press of the create button; onClick resets it
     * to 0 and its three-class loop stops at 3.
     */
    int count = 0;
    /**
     * Candidate slot numbers (day * 7 + period, 0 to 34) for the current placement, rebuilt and
     * shuffled on each press; for labs they are possible start slots of three consecutive periods.
     */
    ArrayList<Integer> randNum = new ArrayList<>();
    /**
     * Slot numbers the selected teacher already teaches, filled by getData from that teacher's
     * entries under the Teacher node.
     */
    ArrayList<Integer> teacherBusySlots = new ArrayList<>();
    /**
     * Cells of the selected session as read from AllClass; a cell whose data is a single space is
     * free. Placement needs exactly 35 entries so that position day * 7 + period names the right
     * cell.
     */
    ArrayList<MainDataTable> arrayList;
    Button createButton, showButton, studentButton, teacherButton, offlineButton, resetButton, buttonCreateRoutine;
    ProgressDialog progressDialog;

    /**
     * Working values shared between onClick and its helpers; period0 to period6 hold the seven
     * cells of the day row that is written under Routine.
     */
    String stringData, session, courseTeacher, id, period0, period1, period2, period3, period4, period5, period6, courseCode, secondId, firstId, thirdId;


    Spinner courseCodeSpinner, courseTeacherSpinner, selectSession, spinnerType;
    Switch aSwitch2, aSwitch3;

    EditText editTextCourseCode, editTextCourseTeacher, editTextCourseTeacherSF;

    /**
     * Bound in onCreate to the Routine, AllClass, Teacher and Student nodes, in that order.
     */
    private DatabaseReference databaseReference, databaseReference2, databaseReference3, databaseReference4;

    /**
     * changeActivity becomes true only once a lab has been written; isAdmin comes from getAdmin;
     * teacherAvail is set true before each single-class check.
     */
    boolean changeActivity = false, isAdmin = false, teacherAvail = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generate);
        // Loaded before any listener is set, so the admin checks on the create-routine button and
        // in the drawer see the stored value.
        getAdmin();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a snackbar whose action does nothing.
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        databaseReference = FirebaseDatabase.getInstance().getReference("Routine");
        databaseReference2 = FirebaseDatabase.getInstance().getReference("AllClass");
        databaseReference3 = FirebaseDatabase.getInstance().getReference("Teacher");
        databaseReference4 = FirebaseDatabase.getInstance().getReference("Student");


        createButton = (Button) findViewById(R.id.createButton);
        showButton = (Button) findViewById(R.id.showButton);
        resetButton = (Button) findViewById(R.id.resetButton);
        teacherButton = (Button) findViewById(R.id.teacherButton);
        studentButton = (Button) findViewById(R.id.studnetButton);
        offlineButton = (Button) findViewById(R.id.offlineButton);

        courseCodeSpinner = (Spinner) findViewById(R.id.courseCode);
        courseTeacherSpinner = (Spinner) findViewById(R.id.courseTeacher);
        selectSession = (Spinner) findViewById(R.id.allSession);
        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        buttonCreateRoutine = (Button) findViewById(R.id.buttonCreateRoutine);
        // Only the create button uses the activity's own onClick, where the lab and class
        // placement happens.
        createButton.setOnClickListener(this);
        aSwitch2 = (Switch) findViewById(R.id.switch2);
        aSwitch3 = (Switch) findViewById(R.id.switch3);
        editTextCourseCode = (EditText) findViewById(R.id.editTextCourseCode);
        editTextCourseTeacher = (EditText) findViewById(R.id.editTextCourseTeacher);
        editTextCourseTeacherSF = (EditText) findViewById(R.id.editTextCourseTeacherSF);

        // Created once; getData clears and refills this same list rather than replacing it.
        arrayList = new ArrayList<MainDataTable>();


        // When checked, collapses layout3 to zero size and shows layout4, and onClick then takes
        // the course code from editTextCourseCode instead of the spinner; unchecked reverses the
        // two layouts.
        aSwitch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aSwitch2.isChecked()) {
                    LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout3);
                    LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout4);

                    ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.width = 0;

                    ViewGroup.LayoutParams layoutParams2 = layout2.getLayoutParams();
                    layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    layout1.setLayoutParams(layoutParams);
                    layout2.setLayoutParams(layoutParams2);


                } else {
                    LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout3);
                    LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout4);

                    ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    ViewGroup.LayoutParams layoutParams2 = layout2.getLayoutParams();
                    layoutParams2.height = 0;
                    layoutParams2.width = 0;

                    layout1.setLayoutParams(layoutParams);
                    layout2.setLayoutParams(layoutParams2);
                }
            }
        });
        // Same swap for layout5 and layout6; when checked, the teacher name and short code come
        // from the two text fields instead of courseTeacherSpinner.
        aSwitch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aSwitch3.isChecked()) {
                    LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout5);
                    LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout6);

                    ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.width = 0;

                    ViewGroup.LayoutParams layoutParams2 = layout2.getLayoutParams();
                    layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    layout1.setLayoutParams(layoutParams);
                    layout2.setLayoutParams(layoutParams2);

                } else {
                    LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout5);
                    LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout6);

                    ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    ViewGroup.LayoutParams layoutParams2 = layout2.getLayoutParams();
                    layoutParams2.height = 0;
                    layoutParams2.width = 0;

                    layout1.setLayoutParams(layoutParams);
                    layout2.setLayoutParams(layoutParams2);
                }
            }
        });

        // Shared progress dialog: shown by onClick and getData, dismissed by getData once the
        // session's 35 cells are loaded, or by onClick on invalid input or after three classes are
        // placed.
        progressDialog = new ProgressDialog(GenerateActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);


        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the pressed view from full to half opacity as click feedback; the reset
                // and create handlers use the same effect.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0.5F);
                v.startAnimation(alphaAnimation);
                Intent i = new Intent(GenerateActivity.this, RoutineShowActivity.class);
                startActivity(i);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0.5F);
                v.startAnimation(alphaAnimation);
                Intent i = new Intent(GenerateActivity.this, ResetActivity.class);
                startActivity(i);
            }
        });

        studentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strings = getResources().getStringArray(R.array.allSession);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GenerateActivity.this, android.R.layout.simple_spinner_item, strings);
                // A spinner made just for this dialog, listing the sessions from
                // R.array.allSession.
                final Spinner spinner = new Spinner(GenerateActivity.this);
                spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                spinner.setAdapter(adapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(GenerateActivity.this);
                builder.setView(spinner);
                builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(GenerateActivity.this, RoutineShowActivity.class);
                        i.putExtra("routineType", "student");
                        i.putExtra("studentSession", spinner.getSelectedItem().toString());
                        // Position 0 acts as a placeholder: pressing Search with it selected
                        // builds the intent but starts nothing.
                        if (spinner.getSelectedItemPosition() != 0)
                            startActivity(i);
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        teacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog pattern as the student search, listing teachers from
                // R.array.courseteacher.
                String[] strings = getResources().getStringArray(R.array.courseteacher);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GenerateActivity.this, android.R.layout.simple_spinner_item, strings);
                final Spinner spinner = new Spinner(GenerateActivity.this);
                spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                spinner.setAdapter(adapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(GenerateActivity.this);
                builder.setView(spinner);
                builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Maps spinner positions 1 to 15 to fixed short codes, the same table used
                        // in onClick and getData; any other position gives a single space.
                        String teacherSF = spinner.getSelectedItemPosition() == 1 ? "AHMK" : spinner.getSelectedItemPosition() == 2 ? "MMR" : spinner.getSelectedItemPosition() == 3 ? "MSI" : spinner.getSelectedItemPosition() == 4 ? "MSA" : spinner.getSelectedItemPosition() == 5 ? "MJF" : spinner.getSelectedItemPosition() == 6 ? "UKP" : spinner.getSelectedItemPosition() == 7 ? "SAM" : spinner.getSelectedItemPosition() == 8 ? "SKD" : spinner.getSelectedItemPosition() == 9 ? "TKS" : spinner.getSelectedItemPosition() == 10 ? "IM" : spinner.getSelectedItemPosition() == 11 ? "PKM" : spinner.getSelectedItemPosition() == 12 ? "RS" : spinner.getSelectedItemPosition() == 13 ? "HS" : spinner.getSelectedItemPosition() == 14 ? "KMH" : spinner.getSelectedItemPosition() == 15 ? "MN" : " ";

                        // A typed code replaces the mapped one, though the activity still starts
                        // only when the dialog spinner is past position 0.
                        if (aSwitch3.isChecked()) {
                            teacherSF = editTextCourseTeacherSF.getText().toString();
                        }

                        Intent i = new Intent(GenerateActivity.this, RoutineShowActivity.class);
                        i.putExtra("routineType", "teacher");
                        i.putExtra("teacherSF", teacherSF);
                        if (spinner.getSelectedItemPosition() != 0)
                            startActivity(i);
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the routine screen with no extras.
                Intent i = new Intent(GenerateActivity.this, RoutineShowActivity.class);
                startActivity(i);
            }
        });


        // Builds the session key as the type, a space and the session, with "MS" padded by one
        // extra space, and preloads that session's grid and the teacher's busy slots for onClick.
        selectSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                session = selectSession.getSelectedItem().toString().trim();
                String str = spinnerType.getSelectedItem().toString().trim();
                if (str.equals("MS")) str += " ";
                session = str + " " + session;

                if (selectSession.getSelectedItemPosition() != 0)
                    getData(session);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reloads on every teacher change so teacherBusySlots matches the newly chosen teacher;
        // skipped while the session spinner is on its placeholder.
        courseTeacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                session = selectSession.getSelectedItem().toString().trim();
                String str = spinnerType.getSelectedItem().toString().trim();
                if (str.equals("MS")) str += " ";
                session = str + " " + session;

                if (selectSession.getSelectedItemPosition() != 0)
                    getData(session);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buttonCreateRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-admins only get a toast; admins go to the reset screen.
                if (!isAdmin) Toast.makeText(GenerateActivity.this, "Only Admin Can Generate A New routine !", Toast.LENGTH_LONG).show();
                else {
                    Intent intent = new Intent(GenerateActivity.this, ResetActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home and the first gallery item open for anyone; the other two items check isAdmin and
        // show a toast instead.
        if (id == R.id.nav_home) {
            Intent intent = new Intent(GenerateActivity.this, RoutineShowActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_gallery) {

            Intent intent = new Intent(GenerateActivity.this, AdminLogin.class);
            startActivity(intent);
        } else if (id == R.id.nav_gallery2) {
            Intent intent = new Intent(GenerateActivity.this, ClassExchangeActivity.class);

            if (isAdmin) {
                startActivity(intent);
            } else {
                Toast.makeText(GenerateActivity.this, "Only Admin Can Exchange The Class Schedule ", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_gallery3) {
            Intent intent = new Intent(GenerateActivity.this, MainActivity.class);

            if (isAdmin) {
                startActivity(intent);
            } else {
                Toast.makeText(GenerateActivity.this, "Only Admin Can Add New Class !", Toast.LENGTH_LONG).show();
            }

        }

        // Closes the drawer for every item, including unhandled ones, and always reports the event
        // as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Validates the form, then branches: a course code whose last two digits are even, with type
     * position 0, becomes a three-period lab, and anything else becomes three single classes on
     * different days.
     */
    @Override
    public void onClick(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0.5F);
        view.startAnimation(alphaAnimation);

        progressDialog.show();
        // count and changeActivity are reset so the result checks at the end reflect only this
        // press.
        count = 0;
        changeActivity = false;
        session = selectSession.getSelectedItem().toString().trim();
        String str = spinnerType.getSelectedItem().toString().trim();
        if (str.equals("MS")) str += " ";
        session = str + " " + session;

        // getData only starts asynchronous reads, so the checks below use arrayList and
        // teacherBusySlots as filled by earlier completed loads, such as those started by the
        // spinner listeners.
        getData(session);


        courseCode = courseCodeSpinner.getSelectedItem().toString().trim();
        courseTeacher = courseTeacherSpinner.getSelectedItem().toString().trim();
        // Typed values take precedence over the spinners when their switches are on.
        if (aSwitch2.isChecked()) {
            courseCode = editTextCourseCode.getText().toString();
        }
        if (aSwitch3.isChecked()) {
            courseTeacher = editTextCourseTeacher.getText().toString();
            getData(session);
        }


        // A session that was never created has no 35 slots, and a typed code must end in two digits.
        if (selectSession.getSelectedItemPosition() == 0 || courseCode.equals("Course Code") || courseTeacher.equals("Course Teacher")
                || arrayList.size() != 35 || !courseCode.matches(".*\\d\\d")) {
            Toast.makeText(GenerateActivity.this, "Please Select Valid Information", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } else {
            // Reads the last two characters as a number; for example a code ending in "04" gives
            // 4, which is even, so with type position 0 the course is handled as a lab.
            int lastDigit = Integer.valueOf(courseCode.substring(courseCode.length() - 2));


            // Teacher short code, used as the key under Teacher and inside the cell text; same
            // mapping as the teacher search dialog.
            String temp = courseTeacherSpinner.getSelectedItemPosition() == 1 ? "AHMK" : courseTeacherSpinner.getSelectedItemPosition() == 2 ? "MMR" : courseTeacherSpinner.getSelectedItemPosition() == 3 ? "MSI" : courseTeacherSpinner.getSelectedItemPosition() == 4 ? "MSA" : courseTeacherSpinner.getSelectedItemPosition() == 5 ? "MJF" : courseTeacherSpinner.getSelectedItemPosition() == 6 ? "UKP" : courseTeacherSpinner.getSelectedItemPosition() == 7 ? "SAM" : courseTeacherSpinner.getSelectedItemPosition() == 8 ? "SKD" : courseTeacherSpinner.getSelectedItemPosition() == 9 ? "TKS" : courseTeacherSpinner.getSelectedItemPosition() == 10 ? "IM" : courseTeacherSpinner.getSelectedItemPosition() == 11 ? "PKM" : courseTeacherSpinner.getSelectedItemPosition() == 12 ? "RS" : courseTeacherSpinner.getSelectedItemPosition() == 13 ? "HS" : courseTeacherSpinner.getSelectedItemPosition() == 14 ? "KMH" : courseTeacherSpinner.getSelectedItemPosition() == 15 ? "MN" : " ";


            if (aSwitch3.isChecked()) {
                temp = editTextCourseTeacherSF.getText().toString();
            }

            // Even course codes of the first type are labs: three consecutive periods
            if (lastDigit % 2 == 0 && (this.spinnerType.getSelectedItemPosition() == 0)) {

                onStart();
                randNum.clear();

                // Slots are numbered day * 7 + period; keep starts whose three periods are free for the teacher
                for (int i = 0; i <= 34; i++) {

                    int j = 0;
                    while (j < teacherBusySlots.size()) {
                        if (teacherBusySlots.get(j) == i || teacherBusySlots.get(j) == i + 1 || teacherBusySlots.get(j) == i + 2) {
                            break;
                        }
                        j++;
                    }
                    // A start must also be at period 4 or earlier so its three periods stay inside
                    // one seven-period day; for example 11 (day 1, period 4) is kept only if 11,
                    // 12 and 13 are all free for the teacher.
                    if (j == teacherBusySlots.size() && i % 7 <= 4) {
                        randNum.add(i);
                    }

                }

                // Shuffling makes the chosen lab day random among the qualifying starts.
                Collections.shuffle(randNum);
                // With no start left, index2 -1 fails the check after the loop.
                int index = randNum.isEmpty() ? 0 : randNum.get(0) / 7, index2 = randNum.isEmpty() ? -1 : randNum.get(0) % 7;
                int flag = index2;
                flag = index * 7 + flag;
                // Each pass tests the current candidate and, if it fails, loads randNum[i];
                // because the first pass reloads randNum[0], the loop together with the test after
                // it covers every candidate, the last one only after the loop ends.
                int i = 0;
                while (i < randNum.size()) {
                    // A lab needs start period 0 or 4 and all three session cells blank; for
                    // example start 18 is day 2, period 4, and needs cells 18, 19 and 20 to hold a
                    // single space.
                    if ((index2 == 0 || index2 == 4) && (arrayList.get(flag).getData().equals(" ") && arrayList.get(flag + 1).getData().equals(" ") && arrayList.get(flag + 2).getData().equals(" "))) {

                        break;
                    } else {
                        index = randNum.get(i) / 7;
                        index2 = randNum.get(i) % 7;
                        flag = index * 7 + index2;

                    }
                    i++;
                    changeActivity = false;
                }

                // Repeats the loop's test because the loop also ends when candidates run out; only
                // a passing start is written.
                if ((index2 == 0 || index2 == 4) && (arrayList.get(flag).getData().equals(" ") && arrayList.get(flag + 1).getData().equals(" ") && arrayList.get(flag + 2).getData().equals(" "))) {

                    // Slot id is the session key followed by the day and period digits, so day 2,
                    // period 4 gives the session key plus "24".
                    id = session + String.valueOf(index) + String.valueOf(index2);
                    // Records the current month as the effective month before writing the class.
                    effectiveMonth();
                    // Cell text is the course code followed by the teacher's short code in
                    // parentheses.
                    stringData = courseCode + "(" + temp + ")";
                    // All three AllClass records carry the first slot's id in their id field,
                    // while their keys name each of the three slots.
                    MainDataTable classTable = new MainDataTable(id, courseTeacher, temp, session, stringData);
                    databaseReference2.child(id).setValue(classTable);
                    String secondSlotId = session + String.valueOf(index) + String.valueOf(index2 + 1);
                    MainDataTable mainDataTable = new MainDataTable(id, courseTeacher, temp, session, stringData);
                    databaseReference2.child(secondSlotId).setValue(mainDataTable);
                    String thirdSlotId = session + String.valueOf(index) + String.valueOf(index2 + 2);
                    mainDataTable = new MainDataTable(id, courseTeacher, temp, session, stringData);
                    databaseReference2.child(thirdSlotId).setValue(mainDataTable);

                    // The teacher's and the session's entries use the two-digit day-period key,
                    // one entry per lab period.
                    mainDataTable = new MainDataTable(session, stringData);
                    databaseReference3.child(temp).child(String.valueOf(index) + String.valueOf(index2)).setValue(mainDataTable);
                    mainDataTable = new MainDataTable(session, stringData);
                    databaseReference3.child(temp).child(String.valueOf(index) + String.valueOf(index2 + 1)).setValue(mainDataTable);
                    mainDataTable = new MainDataTable(session, stringData);
                    databaseReference3.child(temp).child(String.valueOf(index) + String.valueOf(index2 + 2)).setValue(mainDataTable);

                    mainDataTable = new MainDataTable(courseTeacher, stringData);
                    databaseReference4.child(session).child(String.valueOf(index) + String.valueOf(index2)).setValue(mainDataTable);
                    mainDataTable = new MainDataTable(courseTeacher, stringData);
                    databaseReference4.child(session).child(String.valueOf(index) + String.valueOf(index2 + 1)).setValue(mainDataTable);
                    mainDataTable = new MainDataTable(courseTeacher, stringData);
                    databaseReference4.child(session).child(String.valueOf(index) + String.valueOf(index2 + 2)).setValue(mainDataTable);

                    // Reads the character after the session key as the day digit; '0' has code 48,
                    // so subtracting 48 gives 0 to 4, and any other value yields null. This lines
                    // up only when the session key is 13 characters long.
                    String dayName = classTable.getId().charAt(13) - 48 == 0 ? "1SUN" : classTable.getId().charAt(13) - 48 == 1 ? "2MUN" : classTable.getId().charAt(13) - 48 == 2 ? "3TUE" : classTable.getId().charAt(13) - 48 == 3 ? "4WED" : classTable.getId().charAt(13) - 48 == 4 ? "5THU" : null;
                    // varIndex ends equal to index2 for 0 to 4, so flag - varIndex is the first
                    // cell of the day.
                    int varIndex = 0;
                    varIndex = index2 == 1 ? 1 : varIndex;
                    varIndex = index2 == 2 ? 2 : varIndex;
                    varIndex = index2 == 3 ? 3 : varIndex;
                    varIndex = index2 == 4 ? 4 : varIndex;

                    // Builds the whole day row: the three lab periods get the new text and the
                    // other periods are copied from the loaded grid; a start at period 0 copies
                    // cells flag + 3 to flag + 6, so flag 14 copies cells 17 to 20.
                    if (index2 == 0) {
                        period0 = period1 = period2 = stringData;
                        period3 = arrayList.get(flag - varIndex + 3).getData();
                        period4 = arrayList.get(flag - varIndex + 4).getData();
                        period5 = arrayList.get(flag - varIndex + 5).getData();
                        period6 = arrayList.get(flag - varIndex + 6).getData();
                    }
                    if (index2 == 1) {
                        period1 = period2 = period3 = stringData;
                        period0 = arrayList.get(flag - varIndex).getData();
                        period4 = arrayList.get(flag - varIndex + 4).getData();
                        period5 = arrayList.get(flag - varIndex + 5).getData();
                        period6 = arrayList.get(flag - varIndex + 6).getData();
                    }
                    if (index2 == 2) {
                        period2 = period3 = period4 = stringData;
                        period0 = arrayList.get(flag - varIndex).getData();
                        period1 = arrayList.get(flag - varIndex + 1).getData();
                        period5 = arrayList.get(flag - varIndex + 5).getData();
                        period6 = arrayList.get(flag - varIndex + 6).getData();
                    }
                    if (index2 == 3) {
                        period3 = period4 = period5 = stringData;
                        period0 = arrayList.get(flag - varIndex).getData();
                        period1 = arrayList.get(flag - varIndex + 1).getData();
                        period2 = arrayList.get(flag - varIndex + 2).getData();
                        period6 = arrayList.get(flag - varIndex + 6).getData();
                    }
                    // For a start at period 4, periods 0 to 3 come from cells flag - 4 to flag -
                    // 1, so flag 18 copies cells 14 to 17.
                    if (index2 == 4) {
                        period4 = period5 = period6 = stringData;
                        period0 = arrayList.get(flag - varIndex).getData();
                        period1 = arrayList.get(flag - varIndex + 1).getData();
                        period2 = arrayList.get(flag - varIndex + 2).getData();
                        period3 = arrayList.get(flag - varIndex + 3).getData();
                    }

                    MainDataTable mainDataTable1 = new MainDataTable(id, period0, period1, period2, period3, period4, period5, period6);
                    // Replaces this session's whole day row under Routine, keyed by the day name,
                    // so the copied cells come from arrayList as it was loaded.
                    databaseReference.child(dayName).child(session).setValue(mainDataTable1);

                    // Marks the lab as written for the result checks after the branch.
                    changeActivity = true;
                }
            } else {
                randNum.clear();


                // Slots are numbered day * 7 + period; keep the ones the teacher has free
                for (int i = 0; i <= 34; i++) {
                    int j = 0;
                    while (j < teacherBusySlots.size()) {
                        if (teacherBusySlots.get(j) == i) {
                            break;
                        }
                        j++;
                    }
                    if (j == teacherBusySlots.size()) {
                        randNum.add(i);
                    }
                }

                Collections.shuffle(randNum);

                // Fewer than three free slots cannot give three classes, so the teacher is
                // reported as full.
                if (randNum.size() >= 3) {
                    int index = randNum.get(0) / 7, index2 = randNum.get(0) % 7;
                    // Days already used, so the three classes fall on different days
                    int usedDay1 = 99999, usedDay2 = 99999;
                    int i = 0;
                    // Runs until three classes are placed or the shuffled list is used up; i is
                    // the position in randNum of the candidate currently held in index and index2.
                    while (count < 3) {
                        // Only starts new reads; Firebase delivers their results on the main
                        // thread after onClick returns, so the cells tested in this loop stay as
                        // loaded before the press.
                        getData(session);
                        // Every advance stops the search when the free slots run out.
                        while (index == usedDay1 || index == usedDay2) {
                            if (++i == randNum.size()) break;
                            index = randNum.get(i) / 7;
                            index2 = randNum.get(i) % 7;
                        }
                        // The skip above ran past the last candidate, so nothing more can be
                        // placed.
                        if (i == randNum.size()) break;


                        id = session + String.valueOf(index) + String.valueOf(index2);

                        stringData = courseCode + "(" + temp + ")";

                        teacherAvail = true;

                        String dayPeriod = String.valueOf(index) + String.valueOf(index2);
                        // Grid position of the candidate, for example day 3, period 2 gives 23.
                        int afterIndex = index * 7 + index2;


                        // teacherAvail is always true at this point, so only the session cell
                        // decides; slots the teacher already teaches were left out of randNum.
                        if (arrayList.get(afterIndex).getData().equals(" ") && teacherAvail) {
                            effectiveMonth();
                            MainDataTable classTable = new MainDataTable(id, courseTeacher, temp, session, stringData);
                            databaseReference2.child(id).setValue(classTable);
                            MainDataTable mainDataTable = new MainDataTable(session, stringData);
                            databaseReference3.child(temp).child(dayPeriod).setValue(mainDataTable);
                            mainDataTable = new MainDataTable(courseTeacher, stringData);
                            databaseReference4.child(session).child(dayPeriod).setValue(mainDataTable);


                            // Same day-name lookup as in the lab branch.
                            String dayName = classTable.getId().charAt(13) - 48 == 0 ? "1SUN" : classTable.getId().charAt(13) - 48 == 1 ? "2MUN" : classTable.getId().charAt(13) - 48 == 2 ? "3TUE" : classTable.getId().charAt(13) - 48 == 3 ? "4WED" : classTable.getId().charAt(13) - 48 == 4 ? "5THU" : null;
                            // varIndex ends equal to index2 (0 to 6), so afterIndex - varIndex is
                            // the first cell of the day.
                            int varIndex = 0;
                            varIndex = index2 == 1 ? 1 : varIndex;
                            varIndex = index2 == 2 ? 2 : varIndex;
                            varIndex = index2 == 3 ? 3 : varIndex;
                            varIndex = index2 == 4 ? 4 : varIndex;
                            varIndex = index2 == 5 ? 5 : varIndex;
                            varIndex = index2 == 6 ? 6 : varIndex;

                            // Each period keeps its loaded cell except the new one; with
                            // afterIndex 23 and index2 2, period0 comes from cell 21 and period2
                            // gets the new text.
                            period0 = index2 == 0 ? stringData : arrayList.get(afterIndex - varIndex).getData();
                            period1 = index2 == 1 ? stringData : arrayList.get(afterIndex - varIndex + 1).getData();
                            period2 = index2 == 2 ? stringData : arrayList.get(afterIndex - varIndex + 2).getData();
                            period3 = index2 == 3 ? stringData : arrayList.get(afterIndex - varIndex + 3).getData();
                            period4 = index2 == 4 ? stringData : arrayList.get(afterIndex - varIndex + 4).getData();
                            period5 = index2 == 5 ? stringData : arrayList.get(afterIndex - varIndex + 5).getData();
                            period6 = index2 == 6 ? stringData : arrayList.get(afterIndex - varIndex + 6).getData();

                            mainDataTable = new MainDataTable(id, period0, period1, period2, period3, period4, period5, period6);

                            // Each of the three placements falls on a different day, so each
                            // writes a different row and none overwrites another placement from
                            // this press.
                            databaseReference.child(dayName).child(session).setValue(mainDataTable);

                            // The first two placements record their day so later candidates avoid
                            // it; thirdId always holds the latest id and is final once count
                            // reaches 3.
                            count++;
                            if (count == 1) {
                                firstId = id;
                                usedDay1 = randNum.get(i) / 7;
                            }
                            if (count == 2) {
                                secondId = id;
                                usedDay2 = randNum.get(i) / 7;
                            }
                            thirdId = id;
                            // Moves on to the next candidate after a placement; reaching the end
                            // stops the loop with fewer than three classes.
                            if (++i == randNum.size()) break;
                            index = randNum.get(i) / 7;
                            index2 = randNum.get(i) % 7;
                        } else {
                            // Occupied session cell: move on to the next candidate.
                            if (++i == randNum.size()) break;
                            index = randNum.get(i) / 7;
                            index2 = randNum.get(i) % 7;
                        }
                    }
                } else {
                    Toast.makeText(this, "Maximum Class Allocated For This Teacher!", Toast.LENGTH_SHORT).show();
                }
                // After three placements the form returns to its placeholders and the progress
                // dialog closes.
                if (count == 3) {
                    Toast.makeText(GenerateActivity.this, "Submitted", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    getData(session);
                    Intent intent = new Intent(GenerateActivity.this, RoutineShowActivity.class);
                    intent.putExtra("str1", firstId);
                    intent.putExtra("str2", secondId);
                    intent.putExtra("str3", thirdId);
                    Toast.makeText(GenerateActivity.this, "Class Created Successfully.", Toast.LENGTH_SHORT).show();
                    courseCodeSpinner.setSelection(0);
                    courseTeacherSpinner.setSelection(0);
                }
            }
            // Not after all three classes were placed in the teacher's last three free slots.
            if (count < 3 && count == randNum.size()) {
                Toast.makeText(this, "No Slot Available for This Teacher !", Toast.LENGTH_SHORT).show();
            }

            // A lab failure is detected through changeActivity, which only the lab write sets.
            if (!changeActivity && lastDigit % 2 == 0 && this.spinnerType.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "No Slot Available for This Lab !", Toast.LENGTH_SHORT).show();
            }


            onStart();

            Intent intent = new Intent(GenerateActivity.this, RoutineShowActivity.class);
            // Only a lab sets changeActivity, so this resets the form after a successful lab.
            if (changeActivity) {
                Toast.makeText(GenerateActivity.this, "Class Created Successfully.", Toast.LENGTH_SHORT).show();
                courseCodeSpinner.setSelection(0);
                courseTeacherSpinner.setSelection(0);
            }
        }

    }

    /**
     * Refreshes the two shared lists for the given session key: teacherBusySlots from the selected
     * teacher's node and arrayList from AllClass. Both are single asynchronous reads, so the lists
     * change only when their callbacks run, after this method has returned.
     */
    public void getData(String session) {
        String temp = courseTeacherSpinner.getSelectedItemPosition() == 1 ? "AHMK" : courseTeacherSpinner.getSelectedItemPosition() == 2 ? "MMR" : courseTeacherSpinner.getSelectedItemPosition() == 3 ? "MSI" : courseTeacherSpinner.getSelectedItemPosition() == 4 ? "MSA" : courseTeacherSpinner.getSelectedItemPosition() == 5 ? "MJF" : courseTeacherSpinner.getSelectedItemPosition() == 6 ? "UKP" : courseTeacherSpinner.getSelectedItemPosition() == 7 ? "SAM" : courseTeacherSpinner.getSelectedItemPosition() == 8 ? "SKD" : courseTeacherSpinner.getSelectedItemPosition() == 9 ? "TKS" : courseTeacherSpinner.getSelectedItemPosition() == 10 ? "IM" : courseTeacherSpinner.getSelectedItemPosition() == 11 ? "PKM" : courseTeacherSpinner.getSelectedItemPosition() == 12 ? "RS" : courseTeacherSpinner.getSelectedItemPosition() == 13 ? "HS" : courseTeacherSpinner.getSelectedItemPosition() == 14 ? "KMH" : courseTeacherSpinner.getSelectedItemPosition() == 15 ? "MN" : " ";

        if (aSwitch3.isChecked()) {
            temp = editTextCourseTeacherSF.getText().toString();
        }

        // The dialog stays up until the AllClass callback finds exactly 35 cells for the session.
        progressDialog.show();

        final String finalTeacherSF = temp;


        // Teacher slots are read only when a teacher is chosen or typed; otherwise
        // teacherBusySlots keeps its previous contents.
        if (this.courseTeacherSpinner.getSelectedItemPosition() != 0 || aSwitch3.isChecked()) {

            databaseReference3.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Cleared when the whole Teacher node arrives, then refilled by a second read
                    // of the matching child, so the list stays empty if no key equals the short
                    // code.
                    teacherBusySlots.clear();
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        final String key = snap.getKey();
                        if (key.equals(finalTeacherSF)) {

                            databaseReference3.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                                        String dayPeriod = snap.getKey();
                                        // Key "dp" (day, period) becomes slot number day * 7 + period
                                        int slot = Integer.valueOf(dayPeriod) / 10 * 7 + Integer.valueOf(dayPeriod) % 10;
                                        // Key "23" gives 2 * 7 + 3 = 17, the same numbering
                                        // onClick uses for its candidates.
                                        teacherBusySlots.add(slot);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


        }

        databaseReference2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Keeps only cells whose session equals the key exactly, padding spaces included;
                // children arrive ordered by key, so keys of the form session + day + period put
                // each cell at position day * 7 + period.
                arrayList.clear();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    MainDataTable show = snap.getValue(MainDataTable.class);
                    if (show.getSession().equals(session))
                        arrayList.add(show);
                }
                // Closing only on exactly 35 leaves the dialog up for a session without a full
                // grid.
                if (arrayList.size() == 35) progressDialog.dismiss();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the admin flag from the private "admin" preferences file, false when it was never
     * stored.
     */
    public void getAdmin() {
        SharedPreferences sharedPreferences = getSharedPreferences("admin", MODE_PRIVATE);
        isAdmin = sharedPreferences.getBoolean("admin", false);
    }

    /**
     * Stores the current isAdmin under the same file and key that getAdmin reads; apply writes to
     * disk in the background.
     */
    public void saveAdmin() {
        SharedPreferences sharedPreferences = getSharedPreferences("admin", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("admin", isAdmin);
        editor.apply();

    }

    /**
     * Stores the current month at Info/Effective as its full name and four-digit year in upper
     * case, replacing any earlier value; the US locale keeps the English month name whatever the
     * device language.
     */
    public void effectiveMonth() {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        final String monthName = simpleDateFormat.format(calendar.getTime()).toUpperCase();

        FirebaseDatabase.getInstance().getReference("Info/Effective").setValue(monthName);
    }
}
