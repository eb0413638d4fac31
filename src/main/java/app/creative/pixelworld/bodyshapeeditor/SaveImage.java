/*
 * Displays a saved image whose file path arrives in the "ImagePath" intent extra, and offers three
 * actions on it: share it through a system chooser, delete it after a confirmation popup, or go
 * back. The back button, the back arrow and a confirmed delete all end by starting
 * MyCreationActivity. A banner ad loads on creation and one interstitial is requested up front;
 * share and delete show that interstitial only if it has finished loading by then.
 */
package app.creative.pixelworld.bodyshapeeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class SaveImage extends Activity {
    ImageView main_image,back,yes,no;
    ImageButton share,iv_delete;
    Bitmap bmp,save_bmp,main;
    LinearLayout lay;
    PopupWindow popupWindow;
    InterstitialAd entryInterstitialAd;
    String ImagePath,stpath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.be_ev_ht_activity_save_image);
        // The interstitial is requested here so it may be ready by the time share or delete is
        // tapped; both handlers check isLoaded, so a slow or failed load only means no ad is
        // shown.
        entryInterstitialAd = new InterstitialAd(SaveImage.this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        entryInterstitialAd.loadAd(new AdRequest.Builder().build());
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Keeps the display awake while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        main_image=findViewById(R.id.iv_main_image);
        back=findViewById(R.id.iv_back);
        share=findViewById(R.id.iv_share);
        iv_delete=findViewById(R.id.iv_delete);
        lay=findViewById(R.id.lay);
        // The share and delete handlers both build a File from this same path, so the caller must
        // pass the extra; a path that fails to decode only leaves the image blank.
        ImagePath = getIntent().getStringExtra("ImagePath");
        bmp= BitmapFactory.decodeFile(ImagePath);
        // Shows a mutable ARGB_8888 copy of the decoded file rather than the decoded bitmap
        // itself. A path that does not decode leaves the image empty.
        if (bmp != null)
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        main_image.setImageBitmap(bmp);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName=getResources().getString(R.string.app_name);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,appName);
                Uri screenshotUri = Uri.fromFile(new File(ImagePath));
                // The declared type is image/jpg whatever format the file really has.
                sharingIntent.setType("image/jpg");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                // The chooser is started first, and the interstitial, if loaded, is shown after
                // it.
                startActivity(Intent.createChooser(sharingIntent, "Share Image"));
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup();
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });

    }

    /**
     * Deletes only the direct entries of the given directory. File.delete fails on non-empty
     * subdirectories, so their contents stay, and the directory itself is kept. When list returns
     * null, as for a plain file or an I/O error, nothing happens.
     */
    void deleteChildren(File fileOrDirectory) {
        String[] children = fileOrDirectory.list();
        if (children != null)
            for (String child : children)
                new File(fileOrDirectory, child).delete();
    }

    protected void popup() {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.be_ev_ht_delete_popup,null);
        // The popup fills the window and is focusable, so it takes touches and key events while
        // shown; lay serves only as the anchor that gives it a window to attach to.
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(lay, Gravity.CENTER, 0, 0);
        yes=layout.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File fdelete = new File(ImagePath);
                // The toast appears only when delete reports success, but MyCreationActivity opens
                // either way and this activity is not finished here.
                if (fdelete.delete())
                    Toast.makeText(getApplicationContext(), "Delete Successfully..", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SaveImage.this, MyCreationActivity.class));
                popupWindow.dismiss();
            }
        });
        no=layout.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity before MyCreationActivity is started, so
        // going back lands on that screen rather than on whatever opened this one.
        super.onBackPressed();
        Intent i=new Intent(SaveImage.this,MyCreationActivity.class);
        startActivity(i);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
