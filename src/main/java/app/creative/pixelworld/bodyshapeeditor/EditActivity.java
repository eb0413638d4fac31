/*
 * Runs the warp editing screen for the bitmap held in MainActivity.imageBitmap. After a fixed
 * two-second delay it scales that bitmap to fit the layout and gives the same scaled copy to both
 * the WarpView and a plain ImageView. Tool taps pass a mode number to the WarpView (0 pull, 1
 * push, 2 move, 3 erase) and highlight the matching button. Holding the compare button swaps which
 * of the two views is visible. Saving snapshots the WarpView's drawing cache to a JPEG in an
 * app-named folder on external storage, then opens SaveActivity with that path. An interstitial
 * ad, loaded once in onCreate, is shown at several taps when it is ready.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.creative.pixelworld.bodyshapeeditor.warp.WarpView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Editing screen that warps MainActivity.imageBitmap in a WarpView, with a plain ImageView of the same
 * bitmap kept alongside for before/after comparison.
 */
public class EditActivity extends Activity implements View.OnClickListener {
    private WarpView warpView;
    ImageButton compare;
    private AdView adView;
    String savedPath, statusText, applicationName;
    /**
     * mode mirrors the last value passed to warpView.setMode, so it starts at 2 to match the move
     * tool selected in onCreate; clickCount counts tool and compare events for addarr.
     */
    int mode = 2, clickCount = 0;
    /**
     * Resolved once in onCreate by createFolders; saveImage writes every JPEG into it.
     */
    private File mGalleryFolder;
    /**
     * Source for bitmapResize; it must be assigned before the delayed task in onCreate runs.
     */
    Bitmap bit;
    private static String FOLDER_NAME = "";
    InterstitialAd entryInterstitialAd;
    boolean isImageEffectable = false;
    Uri mImageUri;
    public static int fa = 0;
    ImageView img;
    ImageView inside, outside;
    FrameLayout rel;
    /**
     * Filled in onCreate in the order pull, move, push, erase; highlightTool walks all four, so it
     * must not run before they are assigned.
     */
    private View[] toolButtons = new View[4];

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.be_ev_ht_warp_edit);

        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        entryInterstitialAd.loadAd(new AdRequest.Builder().build());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This must come before createFolders, which builds the folder from applicationName.
        applicationName = getResources().getString(R.string.app_name);
        FOLDER_NAME = applicationName;
        mGalleryFolder = createFolders();

        img = findViewById(R.id.image1);
        rel = findViewById(R.id.lay_reltv);
        warpView = findViewById(R.id.signature_canvas);
        // MainActivity.imageBitmap must already be non-null here; rel takes the bitmap's pixel
        // size until the delayed task replaces its layout params.
        rel.getLayoutParams().height = MainActivity.imageBitmap.getHeight();
        rel.getLayoutParams().width = MainActivity.imageBitmap.getWidth();
        rel.post(new EmptyTask(this));
        compare = findViewById(R.id.compare);
        inside = findViewById(R.id.img_inside);
        outside = findViewById(R.id.img_outside);
        adView = findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded fires, so a failed load leaves no empty space.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.lay_pull).setOnClickListener(this);
        findViewById(R.id.lay_push).setOnClickListener(this);
        findViewById(R.id.lay_erase).setOnClickListener(this);
        findViewById(R.id.lay_move).setOnClickListener(this);
        findViewById(R.id.btn_restore).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // The editor starts in move mode, matching the mode field's default and the highlight set
        // below.
        warpView.setMode(2);
        compare.setOnTouchListener(new CompareTouchListener(this));

        toolButtons[0] = findViewById(R.id.lay_pull);
        toolButtons[1] = findViewById(R.id.lay_move);
        toolButtons[2] = findViewById(R.id.lay_push);
        toolButtons[3] = findViewById(R.id.lay_erase);

        // Safe only now, after all four toolButtons entries are set.
        highlightTool(R.id.lay_move);
        add_st();

        bit = MainActivity.imageBitmap;
        final Handler handler = new Handler();
        // The two-second delay gives layout time to run, so rel reports a real width and height to
        // bitmapResize.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                Bitmap res = bitmapResize();
                // rel's old params are replaced with RelativeLayout params centred in the parent,
                // at exactly the scaled size.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(res.getWidth(), res.getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                rel.setLayoutParams(params);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(res.getWidth(), res.getHeight());
                // warpView and img get the same size and the same bitmap, so compare swaps between
                // two images that line up exactly.
                warpView.setLayoutParams(params2);
                warpView.setWarpBitmap(res);
                warpView.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageBitmap(res);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }, 2000);

    }

    /**
     * Fits bit inside rel's current size and keeps its aspect ratio, using integer division. For
     * example, with a 1080x1500 layout, a 2000x1000 bitmap becomes 1080x540. A 1000x3000 bitmap
     * becomes 500x1500. A 1000x1000 bitmap in a 1080x800 layout first becomes 1080x1080, which is
     * too tall, so it is cut to 800x800. Bitmap.createScaledBitmap rejects a zero width or height,
     * so rel must already be laid out.
     */
    public Bitmap bitmapResize() {
        int layoutwidth = rel.getWidth();
        int layoutheight = rel.getHeight();
        int widthnew = 0, heightnew = 0;
        int bw = bit.getWidth();
        int bh = bit.getHeight();
        if (bw >= bh) {
            widthnew = layoutwidth;
            heightnew = widthnew * bh / bw;
            if (heightnew > layoutheight) {
                widthnew = layoutheight * widthnew / heightnew;
                heightnew = layoutheight;
            }
        } else {
            heightnew = layoutheight;
            widthnew = heightnew * bw / bh;
            if (widthnew > layoutwidth) {
                heightnew = heightnew * layoutwidth / widthnew;
                widthnew = layoutwidth;
            }
        }
        return Bitmap.createScaledBitmap(bit, widthnew, heightnew, true);
    }

    /**
     * Writes the warped view as a JPEG at quality 70 under a millisecond-stamped name, then asks
     * the media scanner to index it. Returns false if any step throws. savedPath holds the path that
     * SaveActivity decodes.
     */
    private boolean saveImage() {
        boolean saved = true;
        File file = null;
        if (mGalleryFolder != null && mGalleryFolder.exists()) {
            // File names take the form cameff_<epoch millis>.jpg. When the folder is absent, file
            // stays null, the first use of it inside the try throws, and the method returns false.
            file = new File(mGalleryFolder, "cameff_" + System.currentTimeMillis() + ".jpg");
        }
        try {
            Bitmap frame = getFrameBitmap();
            // mImageUri and savedPath are set before the write, so they keep the new path even if
            // compressing or writing fails afterwards.
            mImageUri = Uri.parse("file://" + file.getPath());
            savedPath = file.getPath();
            isImageEffectable = false;
            FileOutputStream out = new FileOutputStream(file);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                out.close();
            }
            // The scan runs asynchronously with no callback, so the method returns before the
            // gallery has indexed the file.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        return saved;
    }

    /**
     * postInvalidate only schedules a redraw. buildDrawingCache renders the view's current
     * content, and createBitmap copies that cache so that destroyDrawingCache does not affect the
     * returned bitmap.
     */
    public Bitmap getFrameBitmap() {
        Bitmap bitmap;
        warpView.postInvalidate();
        warpView.setDrawingCacheEnabled(true);
        warpView.buildDrawingCache();
        bitmap = Bitmap.createBitmap(warpView.getDrawingCache());
        warpView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Uses <external storage>/<app name> and creates it when missing. If that folder neither
     * exists nor can be made, it falls back to the storage root itself.
     */
    private File createFolders() {
        File baseDir = Environment.getExternalStorageDirectory();
        if (baseDir == null) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = new File(baseDir, applicationName);
            if (!(baseDir.exists() || baseDir.mkdirs())) {
                baseDir = Environment.getExternalStorageDirectory();
            }
        }
        return baseDir;
    }

    protected void onResume() {
        super.onResume();
    }

    private static void add_st() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.save:
                // SaveActivity starts only after a successful save, because it reads the file at
                // savedPath.
                if (saveImage()) {
                    Toast.makeText(getApplicationContext(), "Image Saved in " + applicationName, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(EditActivity.this, SaveActivity.class);
                    intent.putExtra("ImagePath", savedPath);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                }
                // The interstitial is shown whether or not the save succeeded, after SaveActivity
                // has been started.
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
                break;

            case R.id.lay_pull:
                clickCount++;
                addarr();
                highlightTool(R.id.lay_pull);
                mode = 0;
                warpView.setMode(0);
                break;
            case R.id.lay_move:
                // While an interstitial is loaded, this tap only shows the ad and the tool does
                // not change; a later tap that finds no ad loaded switches to move mode.
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                } else {
                    clickCount++;
                    addarr();
                    mode = 2;
                    highlightTool(R.id.lay_move);
                    warpView.setMode(2);
                }
                break;
            case R.id.lay_push:
                clickCount++;
                addarr();
                mode = 1;
                highlightTool(R.id.lay_push);
                warpView.setMode(1);
                break;
            case R.id.lay_erase:
                clickCount++;
                addarr();
                mode = 3;
                highlightTool(R.id.lay_erase);
                warpView.setMode(3);
                break;

            case R.id.btn_restore:
                // Restore works like move: a loaded ad takes the tap. Otherwise initPaints is
                // called and invalidate forces a redraw.
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                } else {
                    warpView.initPaints();
                    warpView.invalidate();
                }
                break;
        }
    }

    private void addarr() {

        // Calls add_st on every fourth counted event, at counts 4, 8, 12 and so on; a count of 0
        // is excluded.
        if (clickCount != 0 && clickCount % 4 == 0) {
            add_st();
        }

    }

    /**
     * Exactly one tool view gets a black background and the others are cleared to transparent.
     * An id that matches none clears all four.
     */
    private void highlightTool(int id) {
        int i = 0;
        while (i < toolButtons.length) {
            if (toolButtons[i].getId() == id) {
                toolButtons[i].setBackgroundColor(getResources().getColor(android.R.color.black));
            } else {
                toolButtons[i].setBackgroundColor(Color.TRANSPARENT);
            }
            i++;
        }
    }

    public void onBackPressed() {
        // super finishes this activity first, then MainActivity is started afresh, and the ad is
        // shown on top if it is ready.
        super.onBackPressed();
        startActivity(new Intent(EditActivity.this, MainActivity.class));
        if (entryInterstitialAd.isLoaded()) {
            entryInterstitialAd.show();
        }
    }

    class EmptyDismissListener implements DialogInterface.OnDismissListener {
        final EditActivity activity;

        EmptyDismissListener(EditActivity activity) {
            this.activity = activity;
        }

        public final void onDismiss(DialogInterface dialog) {
        }
    }

    class EmptyTask implements Runnable {
        final EditActivity activity;

        EmptyTask(EditActivity activity) {
            this.activity = activity;
        }

        public final void run() {

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    class CompareTouchListener implements View.OnTouchListener {
        final EditActivity activity;

        CompareTouchListener(EditActivity activity) {
            this.activity = activity;
        }

        /**
         * Pressing shows the unwarped img and hides warpView; releasing reverses this. Returning
         * true consumes every event, so the button gets the whole gesture, and each
         * press-and-release adds 2 to clickCount.
         */
        public final boolean onTouch(View paramView, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.clickCount++;
                    activity.addarr();
                    activity.img.setVisibility(View.VISIBLE);
                    activity.warpView.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                    activity.clickCount++;
                    activity.addarr();
                    activity.warpView.setVisibility(View.VISIBLE);
                    activity.img.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }

    /**
     * Draws bm1 onto a new bitmap of bm1's size and config, then draws bm2 with a 10-pixel margin
     * from the bottom-right corner. For example, with a 1000x800 base, a 300x200 overlay is not
     * scaled and is drawn at (690, 590). Only one of the two scaling branches can apply: the width
     * check runs first, and the height check only runs when the width fits.
     */
    private static Bitmap overlayBitmap(Bitmap bm1, Bitmap bm2) {
        Bitmap bitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), bm1.getConfig());
        float originalWidth = bm1.getWidth(), originalHeight = bm1.getHeight();
        Bitmap foreground = bm2;
        float scaleWidth = ((float) foreground.getWidth()) / foreground.getHeight();
        float scaleHeight = ((float) foreground.getHeight()) / foreground.getWidth();
        // shrink the overlay to fit inside the base image, keeping its aspect ratio
        if (foreground.getWidth() > originalWidth) {
            foreground = Bitmap.createScaledBitmap(bm2, (int) originalWidth, (int) (originalWidth * scaleHeight), false);
        } else if (foreground.getHeight() > originalHeight) {
            foreground = Bitmap.createScaledBitmap(bm2, (int) (originalHeight * scaleWidth), (int) originalHeight, false);
        }
        Canvas cs = new Canvas(bitmap);
        cs.drawBitmap(bm1, 0f, 0f, null);
        float x = (originalWidth - foreground.getWidth() - 10), y = (originalHeight - foreground.getHeight() - 10);
        cs.drawBitmap(foreground, x, y, null);
        return bitmap;
    }
}
