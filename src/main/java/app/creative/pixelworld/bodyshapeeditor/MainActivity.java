/*
 * Runs the home screen: the gallery button asks Permission_Utility for access, then starts a pick
 * intent. If access had to be requested, onRequestPermissionsResult opens the picker once every
 * result is granted. onActivityResult decodes the picked image, fits it to the screen with
 * Utils.bitmapResize, keeps it in the static imageBitmap and starts EditActivity. The editor gets
 * the photo through that static field, not through the intent, so the field must be set before the
 * editor starts. onCreate records the screen size that the fitting uses.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * Home screen: picks a photo from the gallery for EditActivity, or opens the saved creations.
 */
public class MainActivity extends Activity {
    /** The picked photo, fitted to the screen, that EditActivity warps. */
    public static Bitmap imageBitmap;
    /** Screen width in pixels; WarpView builds its grid from it. */
    public static int screenWidth;
    private static final int PICK_IMAGE = 1;
    /**
     * Used only here, with screenWidth, as the bound when fitting the picked photo.
     */
    int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This field is static, so it holds the value from the most recent onCreate of any home
        // screen.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at once only when checkPermission reports access. Otherwise it
                // waits for onRequestPermissionsResult.
                if (Permission_Utility.checkPermission(MainActivity.this, MainActivity.this, false)) {
                    openGallery();
                }
            }
        });
        findViewById(R.id.my_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
            }
        });
    }

    private void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, counts as denied. A single denial
        // also denies: {GRANTED, DENIED} opens nothing.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Results for any other request code are ignored.
        if (requestCode == Permission_Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && granted) {
            openGallery();
        }
    }

    /**
     * Decodes the picked image through the content resolver and opens the editor with it; an image
     * that does not decode opens nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent returns before selectedImageUri is touched.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The Uri is stored before decoding, so it stays set even when the image turns out not to
        // decode.
        Utils.selectedImageUri = data.getData();
        Bitmap photo = null;
        try {
            InputStream in = getContentResolver().openInputStream(Utils.selectedImageUri);
            // decodeStream returns null for data that is not an image, such as a text file. The
            // null check below handles that case. A Uri that cannot be opened throws and lands in
            // the catch.
            photo = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photo == null) {
            Toast.makeText(getApplicationContext(), "Unable to open this image", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: a 4000x3000 photo on a 1080x1920 screen becomes 1080x810.
        imageBitmap = Utils.bitmapResize(photo, screenWidth, screenHeight);
        startActivity(new Intent(MainActivity.this, EditActivity.class));
    }
}
