/*
 * Opens the routine display under Robolectric and checks three things: the teacher filter on list
 * rows, the effective-month header, and saving the routine as an image. Each test calls Db.clear
 * first. Writes made after setup still reach the open screen, because the in-memory store calls
 * value listeners again on every write at, above or below their path.
 */
package com.telnedex.routine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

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
    public void teacherViewListsOnlyRowsWithThatShortFormInBrackets() {
        Db.clear();
        Db.create(0, 1);
        Db.ref("Routine/1SUN/" + Db.BSC + "/p0").setValue("CSE201(KIM)");
        // "KIM" contains "IM", but only "(IM)" matches the bracketed short form, so exactly one
        // row is expected: the one with p1.
        Db.ref("Routine/2MUN/" + Db.BSC + "/p1").setValue("CSE203(IM)");
        Intent intent = new Intent().putExtra("routineType", "teacher").putExtra("teacherSF", "IM");
        ListView listView = Robolectric.buildActivity(RoutineShowActivity.class, intent).setup().get().findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("CSE203(IM)", ((MainDataTable) listView.getAdapter().getItem(0)).getP1());
    }

    @Test
    public void headerShowsTheNewEffectiveMonthOnce() {
        Db.clear();
        Db.ref("Info/Effective").setValue("DECEMBER 2026");
        RoutineShowActivity activity = Robolectric.buildActivity(RoutineShowActivity.class).setup().get();
        // This is written after setup, so the header must follow the live listener. The exact
        // match also shows that the old month is replaced rather than appended.
        Db.ref("Info/Effective").setValue("JANUARY 2027");
        assertEquals("CLASS ROUTINE-EFFECTIVE FROM JANUARY 2027", ((TextView) activity.findViewById(R.id.textViewEffective)).getText().toString());
    }

    @Test
    public void saveWritesAJpegOnceStorageIsAllowed() throws Exception {
        Db.clear();
        Db.create(0, 1);
        RoutineShowActivity activity = Robolectric.buildActivity(RoutineShowActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "TELNEDEX_CSE");

        Db.click(activity, R.id.imageViewSave);
        // Without storage permission, the first tap only asks for both permissions and creates no
        // folder.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(folder.exists());

        // Granting both permissions lets the second tap write the file.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Db.click(activity, R.id.imageViewSave);
        assertEquals("Saved in TELNEDEX_CSE folder", ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertEquals(".jpg", files[0].getName().substring(files[0].getName().length() - 4));
        try (InputStream in = new FileInputStream(files[0])) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
