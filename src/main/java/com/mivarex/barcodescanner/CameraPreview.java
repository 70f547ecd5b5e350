/*
 * Hosts a camera preview on a SurfaceView and reads barcodes from it. When the surface is created
 * the camera manager is resumed. When the surface changes, the preview is restarted with a frame
 * callback that crops each frame and runs the ZXing reader on it. On a hit it beeps and fills a
 * reusable result dialog with the text and a frame bitmap, and frames are skipped while that
 * dialog is showing. A second path takes results from a DecoratedBarcodeView, shows a
 * non-cancelable BarcodeResultDialog, and resumes that view when resumeBarcodeScanning clears the
 * shared pause flag.
 */
package com.mivarex.barcodescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final static String TAG = "camera";

    private final Context mContext;
    private Camera mCamera;
    private final SurfaceHolder mHolder;
    private final MultiFormatReader mMultiFormatReader;
    private final Activity mActivity;

    /**
     * Crop rectangle handed to the luminance source: mLeft and mTop are its corner inside the full
     * mWidth by mHeight frame, and mAreaWidth and mAreaHeight are its size.
     */
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;

    private int mAreaWidth;
    private int mAreaHeight;

    private AlertDialog mDialog ;
    private View dialogView ;
    private final CamManager mCamManager ;
    DecoratedBarcodeView mBarcodeView;
    private String codeResult ;

    
    /**
     * Runs for every preview frame; a frame without a readable code ends in the NotFoundException
     * branch.
     */
    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            System.out.println(">>>>>>>>>>>>>> in CameraPreview inside mPreviewCallback");
            // mDialog is built in the constructor, before any frame can arrive.
            if ( mDialog.isShowing() ) return ;
            // Only the crop area is binarized, and the final false leaves it unmirrored. A crop
            // that does not fit inside the frame makes this constructor throw, which lands in the
            // generic catch.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mWidth, mHeight, mLeft, mTop, mAreaWidth, mAreaHeight, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // Null hints let the reader try its default set of formats.
                Result result = mMultiFormatReader.decode(bitmap, null);
                if ( result != null ) {
                    Bitmap frameBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    customDialog( result.getText() , frameBitmap);
                }
            } catch (NotFoundException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public CameraPreview(final Activity activity, Context context, CamManager camManager , ListView mlistView ) {
        super(context);
        mActivity = activity ;
        mContext = context;
        // Hands the list view to the billing helper through a static field, so every
        // CameraPreviewUtil instance shares it.
        CameraPreviewUtil.mlistView = mlistView;
        mCamManager = camManager;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mMultiFormatReader = new MultiFormatReader();
        // The dialog and its layout are built once and reused; customDialog only swaps the text
        // and image before showing it.
        dialogView = activity.getLayoutInflater().inflate(R.layout.result_dialog, null);
        mDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
    }

    public void surfaceCreated(SurfaceHolder holder) {

        System.out.println(">>>>>>>>>>>>>in Camerapreview surfacecreated ");
        mCamManager.onResume();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        System.out.println(">>>>>>>>>>>>>in Camerapreview surfaceChanged ");

        // There is nothing to attach the preview to until the surface exists.
        if (mHolder.getSurface() == null) return;

        // The preview is stopped before its display and callback are changed; the exception is
        // ignored because the preview may not be running yet.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }

        try {
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Stores the decoded text, puts it and the frame into the dialog views, plays the tone and
     * shows the dialog, which also pauses frame decoding until it is dismissed.
     */
    protected void customDialog(String codeResult , Bitmap frameBitmap) {
        this.codeResult = codeResult ;
        ((TextView)dialogView.findViewById(R.id.txt_dia)).setText(this.codeResult);
        ((ImageView)dialogView.findViewById(R.id.iv_codeimage)).setImageBitmap(frameBitmap);
        try {
            // The call guard tone for 150 ms. A new ToneGenerator is created on every scan and
            // released once the tone has played.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 150);
            // 200 ms leaves 50 ms after the 150 ms tone before the generator is freed.
            postDelayed(tone::release, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDialog.show();
    }

    protected void callFmLink() {
        try{
            // Opens a store page through whatever app handles ACTION_VIEW; if none can, the
            // exception is only printed.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mivarex.fileExplorer"));
            mContext.startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void resumeBarcodeScanning() {
        // The shared pause flag is cleared first; a view is resumed only if handleBarcodeResult
        // has stored one.
        Utill.isScanningPaused = false;
        if ( mBarcodeView != null ) {
            mBarcodeView.resume();
        }
    }

    protected void handleBarcodeResult(BarcodeResult result, DecoratedBarcodeView barcodeView, FragmentManager fragments) {
        // Kept so resumeBarcodeScanning can restart this view after the dialog.
        mBarcodeView = barcodeView ;
        codeResult = result.getText() ;

        BarcodeResultDialog bd = BarcodeResultDialog.newInstance(codeResult , this) ;
        // Back presses and outside taps do not dismiss this dialog.
        bd.setCancelable(false);
        bd.show(fragments, BarcodeResultDialog.TAG);
    }
}
