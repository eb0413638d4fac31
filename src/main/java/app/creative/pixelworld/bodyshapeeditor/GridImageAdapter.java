/*
 * Lists the image files in the app-named folder on external storage once, when the adapter is
 * built, and shows each one as a square cell a third of the screen wide. A file counts when its
 * name ends in ".jpg" or ".png". Each time a cell is bound, the whole file is decoded again. The
 * file array is not refreshed after the constructor, so files saved later appear only in a new
 * adapter. Items are path strings, which MyCreationActivity passes on.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Grid cells for the JPEG and PNG files in the app-named folder on external storage, where
 * EditActivity and SaveActivity save. An item is the file's path.
 */
public class GridImageAdapter extends BaseAdapter {
    private final Context context;
    private File[] files;

    public GridImageAdapter(Context c) {
        context = c;
        File folder = new File(Environment.getExternalStorageDirectory(), c.getString(R.string.app_name));
        files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The suffix match is case-sensitive, so names ending in ".JPG" or ".PNG" are left
                // out. Cells follow whatever order listFiles returns.
                return name.endsWith(".jpg") || name.endsWith(".png");
            }
        });
        // listFiles gives null when the folder does not exist yet.
        if (files == null) {
            files = new File[0];
        }
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        // Position must lie in 0..getCount()-1. The item is a String, and callers cast it back to
        // one.
        return files[position].getPath();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a cell this adapter built before and already sized, so only
        // new cells get layout and scale settings.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Example: a 1080 px wide screen gives 360x360 cells, three to a row.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // decodeFile returns null for a file that does not decode, which leaves the cell blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(files[position].getPath()));
        return imageView;
    }
}
