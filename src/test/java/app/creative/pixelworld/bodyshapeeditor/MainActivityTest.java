/*
 * Tests the home screen under Robolectric. The launch intent resolves to MainActivity and onCreate
 * sets screenWidth to 320. The gallery button requests both permissions and opens the picker only
 * when both are granted. A picked photo reaches the editor, fitted, through Flows. A cancelled or
 * undecodable pick starts nothing. The last tests cover the two checkPermission modes when a
 * rationale is due.
 */
package app.creative.pixelworld.bodyshapeeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * assertArrayEquals compares position by position, so this order must match the order of the
     * request.
     */
    private static final String[] BOTH = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void launcherOpensHomeAndSetsTheScreenWidth() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The field is reset first so the check proves this onCreate wrote the value.
        MainActivity.screenWidth = 0;
        MainActivity home = Flows.home();
        assertEquals(320, MainActivity.screenWidth);
        assertEquals(View.VISIBLE, home.findViewById(R.id.gallery).getVisibility());
    }

    @Test
    public void galleryAsksForBothPermissionsAndOpensThePickerOnceGranted() {
        MainActivity home = Flows.home();
        home.findViewById(R.id.gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Permission_Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, request.requestCode);
        assertArrayEquals(BOTH, request.requestedPermissions);
        shadowOf(home).getNextStartedActivityForResult(); // the system's permission request
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. One denial keeps the picker closed;
        // {0, 0} then opens the ACTION_PICK intent.
        home.onRequestPermissionsResult(request.requestCode, BOTH, new int[]{0, -1});
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        home.onRequestPermissionsResult(request.requestCode, BOTH, new int[]{0, 0});
        assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pickedPhotoOpensTheEditorFittedToTheScreen() throws Exception {
        EditActivity editor = Flows.editor();
        // The 160x80 photo is scaled by 2 to fit the 320 px wide screen.
        assertEquals(320, MainActivity.imageBitmap.getWidth());
        assertEquals(160, MainActivity.imageBitmap.getHeight());
        // Flows hands back a Uri built by Uri.fromFile, so the stored Uri has the file scheme.
        assertEquals("file", Utils.selectedImageUri.getScheme());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void cancelledOrUndecodablePickStartsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        MainActivity home = Flows.home();
        home.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picker intent is cleared from the queue, so the final null check covers only what
        // the two results start.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        File text = File.createTempFile("notes", ".txt");
        // A text file opens fine but decodes to null, so only a toast follows.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void myCreationsOpensTheCreationsList() {
        MainActivity home = Flows.home();
        home.findViewById(R.id.my_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rationaleDialogNoFinishesAndYesRequests() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity home = Flows.home();
        // With a rationale due and false as the third argument, the call returns false and shows a
        // dialog. Nothing is requested yet.
        assertFalse(Permission_Utility.checkPermission(home, home, false));
        assertNull(shadowOf(home).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handler, which makes the request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Permission_Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);

        MainActivity other = Flows.home();
        Permission_Utility.checkPermission(other, other, false);
        // The negative button finishes the activity without requesting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getLastRequestedPermission());
    }

    @Test
    public void splashScreenRequestsAtOnceDespiteARationale() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity home = Flows.home();
        // With true as the third argument, both permissions are requested at once and no dialog
        // appears, even though a rationale is due.
        assertFalse(Permission_Utility.checkPermission(home, home, true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(BOTH, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }
}
