/*
 * Shows class routine entries from the Routine node of the Firebase Realtime Database in a list.
 * The entries are filtered by a session or a teacher short form passed as intent extras, and a
 * header line follows Info/Effective. getData reads every day node and, for each day, sets a new
 * adapter over the entries collected so far. A save button draws the routine layout into a bitmap
 * and writes it as a JPEG in a TELNEDEX_CSE folder on external storage, once storage permission is
 * held.
 */
package com.telnedex.routine;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public class RoutineShowActivity extends AppCompatActivity {
    ListView listView;
    ArrayList<MainDataTable> arrayList;
    /**
     * Static, so these are shared by every instance and hold the values from the most recent
     * onCreate, which sets all three from the intent and uses null for any missing extra.
     */
    static String teacherSF, studentSession, routineType;
    DatabaseReference databaseReference;
    String[][] schedule = new String[5][7];
    TextView[] routineTextViews = new TextView[35];
    TextView textViewEffective, textViewTeacherSF;
    String effectiveString = "CLASS ROUTINE-EFFECTIVE FROM ";
    Bitmap bitmap;
    ImageView imageViewSave;
    ProgressDialog progressDialog;
    /**
     * Parallel to routineTextViews: entry i names the layout id of cell i. The names run t00 to
     * t46, day row 0 to 4, then period 0 to 6.
     */
    String[] routineViewIds = {"t00", "t01", "t02", "t03", "t04", "t05",
            "t06", "t10", "t11", "t12",
            "t13", "t14", "t15", "t16",
            "t20", "t21", "t22", "t23",
            "t24", "t25", "t26", "t30",
            "t31", "t32", "t33", "t34",
            "t35", "t36", "t40", "t41",
            "t42", "t43", "t44", "t45",
            "t46",};
    /**
     * Five slots, of which onCreate fills the first three from the str1, str2 and str3 extras; the
     * rest stay null.
     */
    String[] extraStrings = new String[5];
    ValueEventListener effectiveListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_routine_show);
        getSupportActionBar().hide();
        routineType = getIntent().getStringExtra("routineType");
        teacherSF = getIntent().getStringExtra("teacherSF");
        studentSession = getIntent().getStringExtra("studentSession");
        textViewEffective = (TextView) findViewById(R.id.textViewEffective);
        textViewTeacherSF = (TextView) findViewById(R.id.textViewTeacherSF);

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Info").child("Effective");

        // Keeps listening until onDestroy, so every change to Info/Effective shows the prefix with
        // the new value.
        effectiveListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // String concatenation turns a missing value into the text null, so an absent
                // Info/Effective shows the prefix followed by null.
                textViewEffective.setText(effectiveString + snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        listView = (ListView) findViewById(R.id.listView);
        arrayList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 7; j++) {
                schedule[i][j] = "No Class";
            }
        }
        // Looks up each cell by name at runtime; every name must exist as an id in this layout,
        // since the result is used without a null check.
        for (int i = 0; i < 35; i++) {
            int resID = getResources().getIdentifier(routineViewIds[i], "id", getPackageName());
            routineTextViews[i] = (TextView) findViewById(resID);
            routineTextViews[i].setText(" ");
        }
        imageViewSave = (ImageView) findViewById(R.id.imageViewSave);
        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, checkPermissionStorage has already sent the request,
                // and the user must tap again after granting it.
                if (checkPermissionStorage()) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rlid);
                    bitmap = viewToBitmap(linearLayout);
                    SaveImage(bitmap);
                } else {
                    checkPermissionStorage();

                }
            }
        });

        extraStrings[0] = getIntent().getStringExtra("str1");
        extraStrings[1] = getIntent().getStringExtra("str2");
        extraStrings[2] = getIntent().getStringExtra("str3");

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference("Info").child("Effective").removeEventListener(effectiveListener);
    }

    /**
     * Returns false and asks for both permissions with request code 101 only when write and read
     * are both denied; if either one is granted it returns true.
     */
    public boolean checkPermissionStorage() {
        //get write save permission
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(RoutineShowActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            return false;
        } else
            return true;
    }

    /**
     * Copies a view into a new ARGB_8888 bitmap of its current size: its background, or white when
     * it has none, then the view on top. The view must already be laid out, since a zero width or
     * height makes createBitmap throw.
     */
    public Bitmap viewToBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = v.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return bitmap;
    }

    public void SaveImage(Bitmap bitmapImage) {
        File extStore = Environment.getExternalStorageDirectory();
        String folder_main = "TELNEDEX_CSE";
        File imageSave = new File(extStore.toString() + "/" + folder_main + "");
        imageSave.mkdirs();
        // The name uses a random number from 0 to 9999, e.g. Image-4821.jpg. A file with that name
        // is deleted first, so a repeated number replaces the earlier image.
        File file = new File(imageSave, "Image-" + new Random().nextInt(10000) + ".jpg");  // the File to save to
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            // The stream is closed on leaving the try, also after an exception, which prints the
            // trace and says that nothing was saved.
            Toast.makeText(RoutineShowActivity.this, "Saved in TELNEDEX_CSE folder", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(RoutineShowActivity.this, "Image Not Saved !", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads Routine once, then each day node once. Each day callback adds its matching entries to
     * the shared arrayList and sets a new adapter over it, so the list grows as days arrive and
     * the progress bar hides after the first one.
     */
    public void getData() {
        databaseReference = FirebaseDatabase.getInstance().getReference("Routine");
        arrayList.clear();
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot d : snapshot.getChildren()) {
                    String day = d.getKey();
                    databaseReference.child(day).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                MainDataTable mainDataTable = dataSnapshot.getValue(MainDataTable.class);
                                // A student session, when given, is matched against the session
                                // child key; otherwise a teacher short form is matched inside the
                                // periods; with neither, as when ResetActivity opens this screen,
                                // every entry is kept.
                                if (studentSession != null) {
                                    // The child key is the session key built in ResetActivity,
                                    // e.g. "MS  S" with two spaces, so the extra must match that
                                    // spacing exactly.
                                    if (studentSession.equals(dataSnapshot.getKey())) {
                                        arrayList.add(mainDataTable);
                                    }
                                } else if (teacherSF != null) {
                                    // Teacher matching looks for any period ending in "(" +
                                    // teacherSF + ")". Example: teacherSF "AB" matches "...(AB)".
                                    if (mainDataTable.getP0().endsWith("(" + teacherSF + ")") || mainDataTable.getP1().endsWith("(" + teacherSF + ")") ||
                                            mainDataTable.getP2().endsWith("(" + teacherSF + ")") || mainDataTable.getP3().endsWith("(" + teacherSF + ")") ||
                                            mainDataTable.getP4().endsWith("(" + teacherSF + ")") || mainDataTable.getP5().endsWith("(" + teacherSF + ")") ||
                                            mainDataTable.getP6().endsWith("(" + teacherSF + ")")) {

                                        arrayList.add(mainDataTable);
                                    }
                                } else {
                                    arrayList.add(mainDataTable);
                                }


                            }
                            ClassAdapter classAdapter = new ClassAdapter(RoutineShowActivity.this, arrayList);
                            listView.setAdapter(classAdapter);
                            ProgressBar progressBar;
                            progressBar = (ProgressBar) findViewById(R.id.progressBar);
                            progressBar.setVisibility(View.INVISIBLE);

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
    }

    /**
     * Reads a JSON list of MainDataTable stored under the given key in the default
     * SharedPreferences; when the key is absent the JSON is null and Gson returns null.
     */
    public ArrayList<MainDataTable> getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        // The TypeToken keeps the element type, which a plain ArrayList class token would lose to
        // erasure.
        Type type = new TypeToken<ArrayList<MainDataTable>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
