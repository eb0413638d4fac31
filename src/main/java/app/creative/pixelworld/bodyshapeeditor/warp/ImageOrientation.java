/*
 * Two small image helpers: reading a file's EXIF orientation, and the ratio of a bitmap's longer
 * side to 972 pixels.
 */
package app.creative.pixelworld.bodyshapeeditor.warp;

import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

final public class ImageOrientation {

    /**
     * Returns -1 only when ExifInterface throws IOException; a readable file without the tag gives
     * ORIENTATION_NORMAL.
     */
    static int readOrientation(Uri imageUri) {
        int orientation = -1;
        File f = new File(imageUri.getPath());
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Example: 1944x1000 gives 2.0, and 486x600 gives about 0.62.
     */
    static float resizeScale(int w, int h) {
        float resizeScale;
        if(w>=h){
            resizeScale=(float)w/972;
        }else{
            resizeScale=(float)h/972;
        }
        return resizeScale;
    }


}
