/*
 * Tests SaveActivity as the editor's save opens it. It shows the saved image and writes one
 * date-named PNG copy. For an unreadable path it falls back to the launcher icon. The header
 * buttons, the two kinds of share and the creations grid are checked too.
 */
package app.creative.pixelworld.bodyshapeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FilenameFilter;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /** The editor's save, and the SaveActivity it opens. */
    private static SaveActivity saved() throws Exception {
        EditActivity editor = Flows.editor();
        editor.findViewById(R.id.save).performClick();
        return Flows.next(editor, SaveActivity.class);
    }

    private static File[] pngs() {
        return Flows.folder().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Counts only copies named with four digits, then five two-digit groups joined by
                // hyphens, then .png. The editor's cameff_ JPEG never matches, so this counts
                // copies alone.
                return name.matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.png");
            }
        });
    }

    private static Bitmap shown(SaveActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.savedIV)).getDrawable()).getBitmap();
    }

    private static Intent shared(SaveActivity activity, int view) {
        // shareClick is called directly with the view. The chooser is then taken from the started
        // intents, and its wrapped send intent is returned.
        activity.shareClick(activity.findViewById(view));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    @Test
    public void showsTheSavedImageAndWritesAPngCopy() throws Exception {
        SaveActivity activity = saved();
        assertEquals(320, shown(activity).getWidth());
        assertTrue(Flows.isRed(shown(activity).getPixel(40, 80)));
        // Opening the screen writes exactly one copy.
        assertEquals(1, pngs().length);
    }

    @Test
    public void unreadablePathShowsAndSavesTheLauncherIcon() {
        Intent intent = new Intent().putExtra("ImagePath", "/no/such/file.jpg");
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // A 48 px wide bitmap is shown in place of the missing file, and a copy is still written.
        assertEquals(48, shown(activity).getWidth());
        assertEquals(1, pngs().length);
    }

    @Test
    public void headerBackGoesBackAndHomeWritesOneMoreCopy() throws Exception {
        SaveActivity activity = saved();
        // The copy from opening is deleted, so the count that follows measures only what the home
        // click writes.
        pngs()[0].delete();
        activity.findViewById(R.id.homeClick).performClick();
        assertEquals(1, pngs().length);
        activity.findViewById(R.id.backClick).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void namedShareTargetSetsItsPackageAndTheOtherViewOpensToAll() throws Exception {
        SaveActivity activity = saved();
        // A named target puts its package on the send intent. The other view leaves the package
        // null, so the chooser offers every app.
        assertEquals("com.facebook.katana", shared(activity, R.id.fbShareLL).getPackage());
        assertNull(shared(activity, R.id.moreShareLL).getPackage());
    }

    @Test
    public void gridShowsTheCreations() throws Exception {
        SaveActivity activity = saved();
        GridView grid = activity.findViewById(R.id.moreGridView);
        assertTrue(grid.getAdapter() instanceof GridImageAdapter);
        // Two files: the editor's JPEG and the PNG copy, and both pass the adapter's suffix
        // filter.
        assertEquals(2, grid.getAdapter().getCount());
    }
}
