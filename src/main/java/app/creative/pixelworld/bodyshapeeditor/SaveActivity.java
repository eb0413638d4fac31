/*
 * Receives the saved image path from the "ImagePath" extra and decodes it into a mutable ARGB_8888
 * bitmap, using the launcher icon when decoding fails. It shows a copy of that bitmap and
 * immediately writes another PNG copy into an app-named folder on external storage, named by
 * timestamp. It also fills a grid with GridImageAdapter and shows a banner plus a preloaded
 * interstitial. The back and home handlers and the share handler all work on finalBitmap: home
 * writes a further PNG, and share writes a JPEG into MediaStore and sends it.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class SaveActivity extends Activity {
    /**
     * The pattern yields one name per second. Two saves within the same second get the same path,
     * and the later write replaces the earlier file.
     */
    private final String FILE_NAME_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    ImageView savedIV;
    AdView adView;
    AdRequest adRequestInterstitial;
    InterstitialAd interstitialAd;
    private String ImagePath, path;
    Bitmap finalBitmap;
    GridView gridview;
    private Bitmap bmp, decodedBitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_save);

        ImagePath = getIntent().getStringExtra("ImagePath");
        // decodeFile gives null for a missing or undecodable file, which is what selects the
        // launcher-icon fallback.
        decodedBitmap = BitmapFactory.decodeFile(ImagePath);
        if (decodedBitmap != null) {
            finalBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            finalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        savedIV = findViewById(R.id.savedIV);
        // The view gets its own copy, so finalBitmap stays separate from what is displayed.
        savedIV.setImageBitmap(finalBitmap.copy(Bitmap.Config.ARGB_8888, true));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);

        // This runs on every onCreate, so each arrival at this screen writes one PNG, in addition
        // to the JPEG written before this screen opened.
        saveImage();
        gridview = findViewById(R.id.moreGridView);
        gridview.setAdapter(new GridImageAdapter(this));
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void saveImage() {

        // This produces a path like <external storage>/<app name>/<yyyy-MM-dd-HH-mm-ss>.png.
        path = getFullFileName(getApplicationContext().getString(R.string.app_name), "png");
        OutputStream os;
        try {
            os = new FileOutputStream(path);
            Bitmap picture = finalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            try {
                picture.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            } finally {
                os.close();
            }
            // The scan broadcast lets the gallery pick up the new file; the toast below appears
            // only if no exception was thrown.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .fromFile(new File(path))));
            Toast.makeText(getApplicationContext(), "Picture saved!", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getFullFileName(String aFolderName, String format) {

        return getFolderPath(aFolderName) + "/"
                + getDateFileName() + "." + format;
    }

    public String getFolderPath(String aFolderName) {
        // For a null name this returns null, and getFullFileName would then build a path beginning
        // with "null/".
        if (aFolderName == null) {
            return null;
        }

        File folder = new File(
                Environment.getExternalStorageDirectory(), aFolderName);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders.
            folder.mkdirs();
        }

        return folder.getAbsolutePath();
    }

    public String getDateFileName() {
        String fileName;
        try {
            SimpleDateFormat df = new SimpleDateFormat(FILE_NAME_FORMAT);
            fileName = df.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            // The fallback name is the hex form of a random UUID's hash code, at most eight hex
            // digits.
            fileName = Integer.toHexString(UUID.randomUUID().hashCode());
        }
        return fileName;
    }

    public void headerClick(View v) {

        switch (v.getId()) {
            case R.id.backClick:
                onBackPressed();
                break;
            case R.id.homeClick:
                // Home writes one more timestamped PNG of finalBitmap, then shows the interstitial
                // if it is ready.
                saveImage();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;

        }
    }

    /**
     * Each tap inserts a new MediaStore image row and writes a JPEG into it for EXTRA_STREAM; if
     * either fails, nothing is shared. A
     * matched view limits the chooser to one app via setPackage; any other view leaves the chooser
     * open to every handler.
     */
    public void shareClick(View v) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        // The text extra carries a store link built from this app's package name, alongside the
        // image stream.
        intent.putExtra(Intent.EXTRA_TEXT, "Download the cool " + getApplicationContext().getString(R.string.app_name) + " app from the following link: "
                + "\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outstream = getContentResolver().openOutputStream(uri);
            // An immutable copy is enough here, because it is only read by compress.
            Bitmap picture = finalBitmap.copy(Bitmap.Config.ARGB_8888, false);
            try {
                // JPEG output matches the image/jpeg MIME type set on both the row and the intent.
                picture.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            } finally {
                outstream.close();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        switch (v.getId()) {

            case R.id.fbShareLL:
                intent.setPackage("com.facebook.katana");
                break;
            case R.id.wapShareLL:
                intent.setPackage("com.whatsapp");
                break;
            case R.id.hikeShareLL:
                intent.setPackage("com.bsb.hike");
                break;
            case R.id.instaShareLL:
                intent.setPackage("com.instagram.android");
                break;
        }

        // The chooser wraps the intent, so a package restriction set above still applies inside
        // it.
        startActivity(Intent.createChooser(intent, "Share Image"));

    }

    protected void onResume() {
        super.onResume();
        // adView is assigned in onCreate, which always runs before onResume.
        adView.resume();
    }

    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    public void onBackPressed() {

        // The ad is shown before super finishes the activity, so it appears over whichever screen
        // comes next.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();

    }

}
