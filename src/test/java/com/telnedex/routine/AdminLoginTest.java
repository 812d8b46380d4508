/*
 * Robolectric tests of admin login. setUp empties the database, stores the password "secret",
 * opens the home screen, picks the nav_gallery drawer item and builds AdminLogin from the intent
 * that choice started. Each test then types a password, clicks, and checks the started screen, the
 * finishing state, the toasts and the stored flag.
 */
package com.telnedex.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest {
    AdminLogin login;

    @Before
    public void setUp() {
        Db.clear();
        Db.ref("Info/Password").setValue("secret");
        GenerateActivity home = Robolectric.buildActivity(GenerateActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        login = Robolectric.buildActivity(AdminLogin.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private void logIn(String password) {
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        // Db.click also idles the main looper so work posted by the click has run before the
        // checks.
        Db.click(login, R.id.buttonLogin);
    }

    private boolean homeIsAdmin() {
        // A fresh home screen is built so the flag is read from preferences again, not taken from
        // the instance made in setUp.
        return Robolectric.buildActivity(GenerateActivity.class).setup().get().isAdmin;
    }

    @Test
    public void rightPasswordMakesThisDeviceAdmin() {
        logIn("secret");
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(GenerateActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(homeIsAdmin());
    }

    @Test
    public void wrongOrEmptyPasswordDoesNot() {
        logIn("Secret");
        assertEquals("Wrong Password !", ShadowToast.getTextOfLatestToast());
        Db.ref("Info/Password").setValue("");
        // Stored and typed values are now both empty strings, yet the login is refused, giving the
        // second toast.
        logIn("");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(homeIsAdmin());
    }
}
