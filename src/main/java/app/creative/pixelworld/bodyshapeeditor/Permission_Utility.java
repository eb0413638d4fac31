/*
 * Checks the runtime permissions READ_EXTERNAL_STORAGE and CAMERA together. It returns true below
 * API 23, or when both are already granted. Otherwise it starts a request for both and returns
 * false; the outcome arrives later in currentActivity's permission-result callback under request
 * code 123. When the platform says a rationale should be shown and isSplash is false, a yes/no
 * dialog asks first. In that dialog, "no" finishes the activity.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permission_Utility {
    /**
     * This request code is passed on every request made here, so the activity's result callback
     * matches on it for both permissions.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context, final Activity currentActivity, boolean isSplash) {
        // The message is read before the version check but is used only by the rationale dialog.
        String message = currentActivity.getResources().getString(R.string.permission_message);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        //API level lower than 23 requires no special treatment to access SD card
        {
            return true;
        } else {
            // Missing either permission leads to a request for both of them.
            if ((ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE) || (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity,
                        Manifest.permission.CAMERA))) {

                    // On the splash path the dialog is skipped and the request goes out directly.
                    if ((!isSplash)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                                currentActivity);
                        alertBuilder.setCancelable(true);
                        // The later call wins, so the dialog cannot be dismissed by back or an
                        // outside tap; the user has to pick yes or no.
                        alertBuilder.setCancelable(false);
                        alertBuilder.setMessage(message + "?");
                        alertBuilder.setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Declining ends the calling activity without requesting
                                        // anything.
                                        currentActivity.finish();
                                    }

                                });
                        alertBuilder.setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        ActivityCompat
                                                .requestPermissions(
                                                        currentActivity,
                                                        new String[]{
                                                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                                                        },
                                                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                                    }
                                });

                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            ActivityCompat
                                    .requestPermissions(
                                            currentActivity,
                                            new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                                            },
                                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    }
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(currentActivity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // false means a dialog or system prompt is now pending; callers must wait for the
                // result callback rather than retrying at once.
                return false;
            } else {
                return true;
            }
        }
    }
}
