package com.telnedex.routine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutineShowActivityTest {

    @Test
    public void saveWritesAJpegOnceStorageIsAllowed() throws Exception {
        Db.clear();
        Db.create(0, 1);
        RoutineShowActivity activity = Robolectric.buildActivity(RoutineShowActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "TELNEDEX_CSE");

        Db.click(activity, R.id.imageViewSave);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(folder.exists());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Db.click(activity, R.id.imageViewSave);
        assertEquals("Saved in TELNEDEX_CSE folder", ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertEquals(".jpg", files[0].getName().substring(files[0].getName().length() - 4));
        try (InputStream in = new FileInputStream(files[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
