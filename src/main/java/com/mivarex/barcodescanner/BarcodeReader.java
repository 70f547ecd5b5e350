/*
 * Runs the scanning screen. It asks for permissions, loads saved settings and connects a
 * continuous barcode decoder to a CameraPreview that handles each result. Its button handlers edit
 * the billing list, total and item map held in static fields of CameraPreviewUtil.
 * Utill.isScanningPaused is a flag shared with CameraPreview and the result dialog: the decode
 * callback sets it and pauses the view, and the resume paths go through mPreview. Several handlers
 * restart this screen by name through callClick. A banner ad and one interstitial ad are loaded at
 * start.
 */
package com.mivarex.barcodescanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BarcodeReader extends AppCompatActivity {
    private DecoratedBarcodeView barcodeView;
    /**
     * Torch state as last set by flashClick; it starts false and is not reset when the activity
     * pauses.
     */
    private boolean flashON=false;
    CameraPreview mPreview;
  Context context;
    /**
     * Shared by grantPermissions and onRequestPermissionsResult; the one combined request for all
     * missing permissions uses this code, not only the camera request.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 200;

    /**
     * Set in onAdLoaded and cleared when the ad is dismissed or fails to show; null means there is
     * nothing to display.
     */
    private InterstitialAd interstitialAd = null;//admob

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        context = this;

        // The request is asynchronous, so the rest of onCreate runs on without waiting for the
        // user's answer.
        this.grantPermissions();

        Utill.loadSettingsSharedPrefData(BarcodeReader.this);

        ListView billListView = findViewById(R.id.blist_view);
        // The total label goes into a static field so CameraPreviewUtil and the plus and minus
        // handlers can update it; it is set before CameraPreview is built.
        CameraPreviewUtil.totalView = findViewById(R.id.txtTotalView);

        CamManager camManager = new CamManager(BarcodeReader.this,BarcodeReader.this);
        this.barcodeView = findViewById(R.id.camera_preview);
        // CameraPreview receives the CamManager and the bill list view; it must exist before
        // startBarcodeScanner, whose callback calls into it.
        this.mPreview = new CameraPreview(this,BarcodeReader.this,camManager,billListView);
        this.startBarcodeScanner();



        if(getSupportActionBar() !=null) {getSupportActionBar().hide();}

        loadAdmobAd();//admob



    }

    private void startBarcodeScanner() {
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // A result is taken only while the shared flag is clear. The view is paused and
                // the flag set before the hand-off, so decodes that arrive before the pause takes
                // hold are dropped instead of being handled twice.
                if (result != null) {
                    if (!Utill.isScanningPaused) {
                        barcodeView.pause();
                        Utill.isScanningPaused = true;

                        mPreview.handleBarcodeResult(result, barcodeView,getSupportFragmentManager());
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
        // barcodeView.resume() only restarts the camera; resumeBarcodeScanning() is what lets
        // results through again, once no result dialog is left open.
        if (getSupportFragmentManager().findFragmentByTag(BarcodeResultDialog.TAG) == null) {
            mPreview.resumeBarcodeScanning();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
        // Setting the flag here drops any decode delivered while pausing, and it leaves the flag
        // for onResume to clear through mPreview.
        Utill.isScanningPaused = true;
    }

    // Implement onBackPressed to handle back button press
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    @Override
    protected void onDestroy() {
        // The decoder's camera is paused before the superclass tears the activity down.
        barcodeView.pause();
        super.onDestroy();
        finish();



    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is cancelled, counts as a denial; only
            // the first entry is examined.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Camera permission denied, display a message to the user
                Toast.makeText(this, "Camera permission is required to scan barcodes", Toast.LENGTH_LONG).show();
            }
        }
    }




    public void flashClick(View v) {
        try {
            // The torch is switched only on devices that report a flash; elsewhere the tap does
            // nothing and flashON stays as it was.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (!flashON) {
                    barcodeView.setTorchOn();
                    flashON = true;
                } else {
                    barcodeView.setTorchOff();
                    flashON = false;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    public void setting(View view) {
        try {
            // The settings screen is resolved by name at run time. If no such class exists, the
            // exception is printed and neither the screen nor the ad is shown.
            Class<?> settingsClass = Class.forName(getApplicationContext().getPackageName() + ".Settings");
            Intent intent = new Intent(getApplicationContext(), settingsClass);
            startActivity(intent);
            displayInterstitial();//admob
        }catch(Exception e){e.printStackTrace();}

    }




    /**
     * Adds one more of the last bill item. Example: count 2 and price 10 give count 3 and item
     * total 30, and the running total grows by 10. An item whose count has fallen to 0 is not
     * raised again, and an empty list is left alone.
     */
    public void plus(View view) {
        try {
            int count = CameraPreviewUtil.arrayList.size();
            if (0 < count) {

                DataBean b = CameraPreviewUtil.arrayList.get(count - 1);

                int bcount = b.getCount();
                if (bcount > 0) {

                    b.setCount(bcount + 1);
                    b.setItemTotal(b.getCount() * b.getPrice());

                    CameraPreviewUtil.total += b.getPrice();
                    CameraPreviewUtil.totalView.setText(getString(R.string.total) + " " + CameraPreviewUtil.total);

                    // Setting the adapter again makes the list redraw with the new count.
                    CameraPreviewUtil.mlistView.setAdapter(CameraPreviewUtil.customBaseAdapterBilling);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts on the last bill item in two stages. Each press lowers its count by one and the total
     * by its price; once the count is 0, the next press removes the item from the list and from
     * itemMap, which is keyed by its code. Example: count 1 and price 10 become count 0 with the
     * total down 10, and the following press removes the item.
     */
    public void minus(View view) {
        try{
        int count = CameraPreviewUtil.arrayList.size();

        if (0 < count) {

            DataBean b = CameraPreviewUtil.arrayList.get(count - 1);

            int bcount = b.getCount();
            if (bcount > 0) {

                b.setCount(bcount - 1);
                b.setItemTotal(b.getCount() * b.getPrice());

                CameraPreviewUtil.total = (CameraPreviewUtil.total - b.getPrice());
                CameraPreviewUtil.totalView.setText(getString(R.string.total) + " " + CameraPreviewUtil.total);

            } else if (bcount == 0) {
                CameraPreviewUtil.itemMap.remove(CameraPreviewUtil.arrayList.remove(count - 1).getCode());

            }
            CameraPreviewUtil.mlistView.setAdapter(CameraPreviewUtil.customBaseAdapterBilling);

        } else {

            // With an empty list the total and item map are reset and the screen restarts itself
            // through callClick.
            CameraPreviewUtil.total = 0;
            CameraPreviewUtil.itemMap.clear();
            callClick("BarcodeReader");
        }
        } catch(Exception e) {
        e.printStackTrace();
    }

    }
    /**
     * Empties the bill, resumes scanning and restarts this screen, so the billing state in
     * CameraPreviewUtil starts fresh.
     */
    public void clearList(View v) {
        try{   CameraPreviewUtil.arrayList.clear();
            CameraPreviewUtil.total = 0;
            CameraPreviewUtil.itemMap.clear();
            mPreview.resumeBarcodeScanning();
            callClick("BarcodeReader");}
catch(Exception e){e.printStackTrace();}

    }

    public void share(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Utill.shareBill is handed the send intent before the chooser wraps it.
        Utill.shareBill(context,shareIntent);

        startActivity(Intent.createChooser(shareIntent, "Share Using.."));
    }

    public void fm_link(View view) {
        Toast.makeText(this,"Download File Explorer to view saved data in....",Toast.LENGTH_LONG).show();
        mPreview.callFmLink();
    }
    /**
     * Starts the activity named className in the application package, then finishes this one.
     * className must be a simple class name.
     */
    public void callClick(String className)
    {
        try {

            // A name with no matching class throws ClassNotFoundException, which is caught and
            // printed; finish is then never reached, so this screen stays open.
            Class<?> activityClass = Class.forName(getApplicationContext().getPackageName() + "." + className);
            Intent intent = new Intent(getApplicationContext(), activityClass);
            startActivity(intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Collects each permission not yet granted and asks for them in one call: the camera, write
     * storage below Android 9, and media images from Android 13 on or read storage before that.
     * Nothing is requested when all are already granted.
     */
    private void grantPermissions() {
        // Only one request can be pending at a time, so the missing permissions are asked together.
        List<String> missing = new ArrayList<>();
        // CAMERA Permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it.
            missing.add(Manifest.permission.CAMERA);
        }
        // WRITE_EXTERNAL_STORAGE Permission

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The camera is asked first, so the result handler's grantResults[0] is the
                // camera's whenever it was asked.
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // READ Permission
        String permissionToRequest;
        // Permission to access images on the device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionToRequest = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permissionToRequest = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        if (ActivityCompat.checkSelfPermission(this, permissionToRequest)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(permissionToRequest);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), CAMERA_PERMISSION_REQUEST_CODE);
        }

    }

    public void displayInterstitial() {//admob
        // Shows nothing until onAdLoaded has stored an ad. It also shows nothing after that ad is
        // dismissed or fails to show, because both callbacks clear the field.
        if (interstitialAd != null) {

            interstitialAd.show(BarcodeReader.this);

        }
    }

    private void loadAdmobAd() {//admob

        // The completion listener is empty, and the loads below start without waiting for
        // initialization to finish.
        MobileAds.initialize(this, initializationStatus -> {});

        AdView mAdView = findViewById(R.id.AdmobLayout);

       AdRequest adRequest = new AdRequest.Builder().build();
       // The same AdRequest is reused for the interstitial load below.
       mAdView.loadAd(adRequest);




        InterstitialAd.load(this,getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                        // Because dismissal and a failed show both clear the field, each loaded ad
                        // is shown at most once. This activity loads ads only from onCreate.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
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


    }//admob



}
