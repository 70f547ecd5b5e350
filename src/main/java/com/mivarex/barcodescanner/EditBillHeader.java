/*
 * Lets the user set the bill header as either three text lines or an image. The mode lives in the
 * static Utill.billHeaderMode, and the radio buttons change it at once, before any save. In text
 * mode save copies the three fields into Utill's static header lines. In image mode it writes the
 * picked bitmap as billHeader.JPG under the app's external files directory, the same file onCreate
 * loads back as the image background. A banner ad loads on create, and an interstitial is shown on
 * save if it has finished loading.
 */
package com.mivarex.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;

public class EditBillHeader extends Activity {
    TextView titleTV;
    TextView tv1, tv2, tv3;
    EditText et1, et2, et3;
    RadioButton radioBillHeaderType;
    ScrollView sc_textView;
    RelativeLayout imgLayout;
    Context context;
    private ImageView imageView;
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private final int PICK_IMAGE_REQUEST = 1;
    /**
     * Picked image; null until a picture is chosen during this visit of the activity.
     */
    Bitmap bitmap;
    private InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_bill_header);
        context = this;
        titleTV = findViewById(R.id.tv_title);
        tv1 = findViewById(R.id.tv1);
        et1 = findViewById(R.id.et1);
        tv2 = findViewById(R.id.tv2);
        et2 = findViewById(R.id.et2);
        tv3 = findViewById(R.id.tv3);
        et3 = findViewById(R.id.et3);
        sc_textView = findViewById(R.id.scrollview);
        imgLayout = findViewById(R.id.imageLayout);
        imageView = findViewById(R.id.imageview);
        radioBillHeaderType = findViewById(R.id.radioBHImage);
        // billHeaderMode must not be null here; any value other than "image" opens in text mode.
        if (Utill.billHeaderMode.equals("image")) {
            radioBillHeaderType.setChecked(true);
            sc_textView.setVisibility(View.GONE);
            imgLayout.setVisibility(View.VISIBLE);
            // The stored header goes in as the background, while a newly picked image is set as
            // the image bitmap and draws on top of it.
            imageView.setBackground(loadCustomImage());
        } else {
            radioBillHeaderType.setChecked(false);
            sc_textView.setVisibility(View.VISIBLE);
            imgLayout.setVisibility(View.GONE);
        }
        // Filled in both modes, so switching to text and saving keeps the stored lines.
        et1.setText(Utill.headerLine1);
        et2.setText(Utill.headerLine2);
        et3.setText(Utill.headerLine3);
        loadAdmobAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Acts on the mode at the time of the click, which the radio buttons may have changed; a mode
     * other than "text" or "image" stores nothing but still closes.
     */
    public void save(View v) {
        if (Utill.billHeaderMode.equals("text")) {
            Utill.headerLine1 = et1.getText().toString();
            Utill.headerLine2 = et2.getText().toString();
            Utill.headerLine3 = et3.getText().toString();
        } else if (Utill.billHeaderMode.equals("image")) {
            storeBitmap(context, bitmap, "billHeader.JPG");
        }
        // The ad is shown before finish only if it is ready; one still loading is skipped.
        displayInterstitial();
        finish();
    }

    public void onBillHeaderRadioButtonClicked(View view) {
        try {
            // Any view other than the image radio button selects text mode. The static mode
            // changes even if the user then leaves without saving.
            if (view.getId() == R.id.radioBHImage) {
                sc_textView.setVisibility(View.GONE);
                imgLayout.setVisibility(View.VISIBLE);
                Utill.billHeaderMode = "image";
            } else {
                sc_textView.setVisibility(View.VISIBLE);
                imgLayout.setVisibility(View.GONE);
                Utill.billHeaderMode = "text";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadImg(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves the previous bitmap in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri imginData = data.getData();
            try {
                // Decodes the full image from the content resolver; on failure the old bitmap is
                // kept and the error printed.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imginData);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void storeBitmap(Context context, Bitmap image, String name) {
        // No new image picked: keep the stored header instead of truncating it
        if (image == null) {
            return;
        }
        String root = context.getExternalFilesDir("") + "";
        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        File file = new File(myDir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Overwrites any previous header with a JPEG at quality 85.
            image.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Drawable loadCustomImage() {
        try {
            // Must match the name save passes to storeBitmap.
            String root = context.getExternalFilesDir("") + "/billHeader.JPG";
            // Returns null rather than throwing when no header has been saved yet.
            Bitmap bitmap = BitmapFactory.decodeFile(root);
            return new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Ads are requested on every onCreate. The interstitial arrives asynchronously, so saving
     * before it loads shows none.
     */
    private void loadAdmobAd() {
        MobileAds.initialize(this, initializationStatus -> {
        });

        AdView mAdView = findViewById(R.id.AdmobLayout);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //  load inter ad
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Cleared after one showing so the same ad is not shown a second
                                // time.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }
                });
    }
}
