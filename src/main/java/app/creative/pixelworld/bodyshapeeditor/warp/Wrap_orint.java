package app.creative.pixelworld.bodyshapeeditor.warp;

import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

final public class Wrap_orint {

    /**
     * Treats the Uri path as a filesystem path, so this only reads files that the path names
     * directly. Returns -1 on IOException, and ORIENTATION_NORMAL when the tag is absent.
     */
    static int morient(Uri imageUri) {
        int orientation = -1;
        new StringBuilder("imageUri = ").append(imageUri);
        File f = new File(imageUri.getPath());
        try {
            new StringBuilder("imageFile.getAbsolutePath() = ").append(f.getAbsolutePath());
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Returns the ratio of the longer side to 972. Example: 1944x1000 gives 2.0.
     */
    static float maxorint(int w, int h) {
        float resizescale1;
        if(w>=h){
            resizescale1=(float)w/(float)972;
        }else{
            resizescale1=(float)h/(float)972;
        }
        return (float)resizescale1;
    }


}
