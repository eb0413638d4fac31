/*
 * Drives the editor as a user would, under Robolectric. Each test starts from Flows.editor(),
 * which picks a 160x80 photo that is red on its left half and blue on its right. On the 320 px
 * test screen it shows as 320x160, with the colour boundary at x=160. Warps are checked by sending
 * touch sequences along row 80 of the WarpView and then reading frame pixels a few pixels either
 * side of that boundary. Tool, restore, compare, save and back buttons are clicked directly. Two
 * resize helpers are checked against fixed sizes.
 */
package app.creative.pixelworld.bodyshapeeditor;

import static app.creative.pixelworld.bodyshapeeditor.Flows.isRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.creative.pixelworld.bodyshapeeditor.warp.WarpView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private EditActivity editor;
    /**
     * The WarpView the editor inflates under the signature_canvas id; touches are dispatched
     * straight to it.
     */
    private WarpView wrap;

    @Before
    public void openEditor() throws Exception {
        editor = Flows.editor();
        wrap = editor.findViewById(R.id.signature_canvas);
    }

    /** The photo is 320x160 on screen, red left of x=160 and blue right of it. */
    private int pixel(int x, int y) {
        // Reads from getFrameBitmap on every call, so each check sees the frame as it is after the
        // latest touches.
        return editor.getFrameBitmap().getPixel(x, y);
    }

    private void drag(float... xs) {
        editor.getFrameBitmap(); // a frame is drawn before the first touch, as on a device
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP and every point between is MOVE. All points
            // are on y=80, one millisecond apart. A single point would send DOWN with no UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wrap.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, xs[i], 80, 0));
        }
        // Idling the main looper for a second lets work posted by the touches run before any pixel
        // is read.
        Flows.idle(1);
    }

    private void hold(float x) {
        // Sixty identical points act as a press held in one place: a DOWN, 58 MOVEs and an UP.
        float[] xs = new float[60];
        java.util.Arrays.fill(xs, x);
        drag(xs);
    }

    @Test
    public void photoShowsFittedAfterTheDelay() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image1)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        assertEquals(320, wrap.getWidth());
        assertTrue(isRed(pixel(40, 80)));
    }

    @Test
    public void pullToolHighlightsItselfAndDrawsThePhotoTowardTheFinger() {
        editor.findViewById(R.id.lay_pull).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) editor.findViewById(R.id.lay_pull).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) editor.findViewById(R.id.lay_move).getBackground()).getColor());
        // x=163 starts on the blue side. After a pull held at 168, it turns red, so the red edge
        // has moved right toward the finger.
        assertFalse(isRed(pixel(163, 80)));
        hold(168);
        assertTrue(isRed(pixel(163, 80)));
        assertTrue(isRed(wrap.getWarpBitmap().getPixel(163, 80)));
    }

    @Test
    public void pushDrawsThePhotoAwayFromTheFinger() {
        editor.findViewById(R.id.lay_push).performClick();
        // x=156 starts red. A push held at 168 moves the boundary left past it.
        assertTrue(isRed(pixel(156, 80)));
        hold(168);
        assertFalse(isRed(pixel(156, 80)));
    }

    @Test
    public void moveIsTheDefaultAndDragsThePhotoAlongTheSwipe() {
        float[] xs = new float[60];
        for (int i = 0; i < xs.length; i++) {
            // The swipe runs from x=140 to x=199, crossing the boundary at 160, so red content is
            // dragged right over 163.
            xs[i] = 140 + i;
        }
        drag(xs);
        assertTrue(isRed(pixel(163, 80)));
    }

    @Test
    public void restoreBrushDrawsThePhotoBackAndTheBorderStays() {
        editor.findViewById(R.id.lay_pull).performClick();
        hold(168);
        // A second pull near the left edge, at x=3, still leaves x=0 red, so the image border is
        // not pulled inward.
        hold(3);
        assertTrue(isRed(pixel(0, 80)));
        editor.findViewById(R.id.lay_erase).performClick();
        // The restore brush held at 168 undoes the pull there, so 163 goes back to blue while 156
        // is still red.
        hold(168);
        assertFalse(isRed(pixel(163, 80)));
        assertTrue(isRed(pixel(156, 80)));
    }

    @Test
    public void restoreButtonUndoesTheWholeWarp() {
        editor.findViewById(R.id.lay_pull).performClick();
        hold(168);
        // One click undoes the whole warp, not just one stroke.
        editor.findViewById(R.id.btn_restore).performClick();
        assertFalse(isRed(pixel(163, 80)));
    }

    @Test
    public void compareShowsTheUnwarpedPhotoWhileHeld() {
        View compare = editor.findViewById(R.id.compare);
        View image = editor.findViewById(R.id.image1);
        // While compare is pressed, the unwarped image1 shows and the warp view is GONE. On
        // release, image1 becomes INVISIBLE rather than GONE.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, wrap.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, wrap.getVisibility());
    }

    @Test
    public void saveWritesTheWarpedFrameAndOpensSaveActivity() {
        editor.findViewById(R.id.lay_pull).performClick();
        hold(168);
        editor.findViewById(R.id.save).performClick();
        File[] saved = Flows.folder().listFiles();
        assertEquals(1, saved.length);
        // The name is cameff_ plus digits. A red pixel at 162 proves the JPEG holds the warped
        // frame, not the plain photo.
        assertTrue(saved[0].getName().matches("cameff_\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(320, jpeg.getWidth());
        assertTrue(isRed(jpeg.getPixel(162, 80)));
        assertEquals("Image Saved in Body Shape Editor", ShadowToast.getTextOfLatestToast());
        // The saved file's path reaches the next activity as the ImagePath extra.
        assertEquals(saved[0].getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("ImagePath"));
    }

    @Test
    public void backLeavesForMainActivity() {
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsStayHiddenAndNeverTakeATap() {
        assertEquals(View.GONE, editor.findViewById(R.id.adView).getVisibility());
        editor.findViewById(R.id.lay_pull).performClick();
        editor.findViewById(R.id.lay_move).performClick();
        // The lay_move click still reaches the tool and moves the black highlight back to it.
        assertEquals(Color.BLACK, ((ColorDrawable) editor.findViewById(R.id.lay_move).getBackground()).getColor());
    }

    @Test
    public void bitmapResizeFitsTheEditingArea() {
        // The area is laid out directly so bitmapResize sees it. 1000x500 in 720x1000 scales by
        // 0.72 to 720x360. 500x1000 fits exactly. 1000x800 in 720x500 is bound by height, 0.625,
        // giving 625x500.
        editor.rel.layout(0, 0, 720, 1000);
        editor.bit = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        assertSize(720, 360, editor.bitmapResize());
        editor.bit = Bitmap.createBitmap(500, 1000, Bitmap.Config.ARGB_8888);
        assertSize(500, 1000, editor.bitmapResize());
        editor.rel.layout(0, 0, 720, 500);
        editor.bit = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        assertSize(625, 500, editor.bitmapResize());
        editor.rel.layout(0, 0, 500, 720);
        editor.bit = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
        assertSize(500, 625, editor.bitmapResize());
    }

    @Test
    public void utilsBitmapResizeFitsTheScreen() {
        // 4000x3000 into 1080x1920 scales by 0.27 to 1080x810. Into 1080x700 it scales by 0.2333
        // to 933x700. 1000x4000 is bound by height, 0.48, giving 480x1920. 3000x4000 is bound by
        // width, 0.36, giving 1080x1440.
        assertSize(1080, 810, Utils.bitmapResize(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), 1080, 1920));
        assertSize(933, 700, Utils.bitmapResize(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), 1080, 700));
        assertSize(480, 1920, Utils.bitmapResize(Bitmap.createBitmap(1000, 4000, Bitmap.Config.ARGB_8888), 1080, 1920));
        assertSize(1080, 1440, Utils.bitmapResize(Bitmap.createBitmap(3000, 4000, Bitmap.Config.ARGB_8888), 1080, 1920));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Both sizes are compared as one "WxH" string, so a failure reports width and height
        // together.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
