/*
 * Follows the path from home through My Creations to SaveImage. @Before fills the folder with one
 * image and one text file. The image is the Flows photo renamed cameff_1.jpg, PNG data under a
 * .jpg name. The text file, notes.txt, is one the grid must skip. The tests check the path passed
 * on a tap, then SaveImage's display, share, back and delete popup, and its handling of a path
 * that does not decode.
 */
package app.creative.pixelworld.bodyshapeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private File creation;

    @Before
    public void saveACreation() throws Exception {
        Flows.folder().mkdirs();
        creation = new File(Flows.folder(), "cameff_1.jpg");
        // renameTo moves the temp PNG into the folder. BitmapFactory still reads it, since it
        // detects the format from the data, not the suffix.
        assertTrue(Flows.photo().renameTo(creation));
        // Because this file exists, a count of 1 proves the adapter's suffix filter.
        new File(Flows.folder(), "notes.txt").createNewFile();
    }

    /** Home, My Creations, a tap on the one creation: its SaveImage. */
    private static SaveImage opened() {
        MainActivity home = Flows.home();
        home.findViewById(R.id.my_creation).performClick();
        MyCreationActivity list = Flows.next(home, MyCreationActivity.class);
        GridView grid = list.findViewById(R.id.creationGridView);
        assertEquals(1, grid.getAdapter().getCount());
        // getView builds a fresh cell to stand as the clicked view, and performItemClick runs the
        // grid's listener with it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return Flows.next(list, SaveImage.class);
    }

    @Test
    public void listOpensTheTappedCreation() {
        SaveImage image = opened();
        assertEquals(creation.getPath(), image.getIntent().getStringExtra("ImagePath"));
    }

    @Test
    public void saveImageShowsSharesAndGoesBack() {
        SaveImage image = opened();
        // The shown bitmap has the file's own 160 px width.
        assertEquals(160, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv_main_image)).getDrawable()).getBitmap().getWidth());
        image.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser. Its EXTRA_INTENT is the send intent, whose stream is the
        // creation's file Uri.
        Intent send = shadowOf(image).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(creation), send.getParcelableExtra(Intent.EXTRA_STREAM));
        image.findViewById(R.id.iv_back).performClick();
        assertTrue(image.isFinishing());
        assertEquals(MyCreationActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveImageOpensEmptyWhenThePathDoesNotDecode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveImage.class)
                .putExtra("ImagePath", new File(Flows.folder(), "notes.txt").getPath());
        SaveImage image = Robolectric.buildActivity(SaveImage.class, intent).setup().get();
        // The drawable exists, but it holds no bitmap when the file does not decode.
        assertNull(((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv_main_image)).getDrawable()).getBitmap());
    }

    @Test
    public void deletePopupYesDeletesAndNoKeeps() {
        SaveImage image = opened();
        image.findViewById(R.id.iv_delete).performClick();
        // "No" closes the popup and keeps the file. A second delete reopens it, and "yes" then
        // deletes the file, shows a toast and returns to the list.
        image.popupWindow.getContentView().findViewById(R.id.no).performClick();
        assertFalse(image.popupWindow.isShowing());
        assertTrue(creation.exists());

        image.findViewById(R.id.iv_delete).performClick();
        assertTrue(image.popupWindow.isShowing());
        image.popupWindow.getContentView().findViewById(R.id.yes).performClick();
        assertFalse(creation.exists());
        assertEquals("Delete Successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals(MyCreationActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }
}
