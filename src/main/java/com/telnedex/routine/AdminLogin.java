/*
 * Grants admin rights on this device by checking a typed password against the database. A click
 * captures the text and starts a one-time read of the stored password. The callback then decides:
 * a match sets the boolean "admin" in the private "admin" preferences, opens GenerateActivity and
 * finishes this screen, and anything else shows a toast.
 */
package com.telnedex.routine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Compares the typed password with Info/Password; a match stores the admin flag that
 * GenerateActivity.getAdmin reads and opens the home screen again.
 */
public class AdminLogin extends AppCompatActivity {
    EditText editTextPassword;
    Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the read starts, so the callback compares the text as it was at
                // the click even if the field changes meanwhile.
                final String password = editTextPassword.getText().toString();
                FirebaseDatabase.getInstance().getReference("Info/Password").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The length check refuses an empty entry even when the stored value is
                        // also empty. A missing node gives null, and a non-string value never
                        // equals a String, so both show the toast. Example: stored "secret" and
                        // typed "Secret" fail on case.
                        if (password.length() > 0 && password.equals(snapshot.getValue())) {
                            SharedPreferences.Editor editor = getSharedPreferences("admin", MODE_PRIVATE).edit();
                            editor.putBoolean("admin", true);
                            editor.apply();
                            startActivity(new Intent(AdminLogin.this, GenerateActivity.class));
                            finish();
                        } else {
                            Toast.makeText(AdminLogin.this, "Wrong Password !", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }
        });
    }
}
