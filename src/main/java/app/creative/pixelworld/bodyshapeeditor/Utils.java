/*
 * Holds public static fields with no logic of their own, plus one helper that scales a bitmap to
 * fit inside a given box while keeping its aspect ratio.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public class Utils {
	public static int id;
	public static String pth;
	public static ArrayList<String> namearr;
	public static ArrayList<String> packArr;
	public static boolean packageisLoad = false;

	public static ArrayList<String> traddingnamearr;
	public static ArrayList<String> traddingpackArr;
	public static boolean traddingpackageisLoad = false;
	public static boolean flag=false;
	public static Uri selectedImageUri = null;

	public static Bitmap stkrbmp=null;


	/**
	 * Fits the longer side first, then shrinks again if the other side overflows. Example: a
	 * 2000x1000 photo into 1080x400 first gives 1080x540, and since 540 exceeds 400 it becomes
	 * 800x400. Integer division truncates.
	 */
	public static Bitmap bitmapResize(Bitmap photo, int layoutwidth, int layoutheight) {
		int imagewidth = photo.getWidth();
		int imageheight = photo.getHeight();
		if (imagewidth >= imageheight) {
			int newWidth = layoutwidth;
			int newHeight = (newWidth * imageheight) / imagewidth;
			if (newHeight > layoutheight) {
				newWidth = (layoutheight * newWidth) / newHeight;
				newHeight = layoutheight;
			}
			photo = Bitmap.createScaledBitmap(photo, newWidth, newHeight, true);
		} else {
			int newHeight = layoutheight;
			int newWidth = (newHeight * imagewidth) / imageheight;
			if (newWidth > layoutwidth) {
				newHeight = (newHeight * layoutwidth) / newWidth;
				newWidth = layoutwidth;
			}
			photo = Bitmap.createScaledBitmap(photo, newWidth, newHeight, true);
		}
		return photo;
	}

}
