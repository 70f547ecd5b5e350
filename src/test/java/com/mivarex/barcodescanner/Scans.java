package com.mivarex.barcodescanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

/** Test helper: the app's static state reset, and a scan handed in as the camera would. */
final class Scans {
    private Scans() {
    }

    /**
     * Clears every static the tests read back, so each test starts with an empty bill and scanning
     * not paused.
     */
    static void reset() {
        CameraPreviewUtil.arrayList.clear();
        CameraPreviewUtil.itemMap.clear();
        CameraPreviewUtil.total = 0;
        CameraPreviewUtil.customBaseAdapterBilling = null;
        Utill.itemDetailsMap.clear();
        Utill.isScanningPaused = false;
    }

    /** Draws text as a QR code, decodes it with zxing and gives the result to the scanner's callback. */
    static void scan(BarcodeReader reader, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Row-major ARGB pixels, index y * 200 + x, black for set modules and white otherwise, as
        // RGBLuminanceSource expects.
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        BarcodeView view = ((DecoratedBarcodeView) reader.findViewById(R.id.camera_preview)).getBarcodeView();
        // The reader's callback sits in BarcodeView's private field "callback". Calling it
        // directly skips the camera.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new MultiFormatReader().decode(bitmap), null));
        // The dialog and other posted work run only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result dialog that the last scan opened. */
    static AlertDialog dialog(BarcodeReader reader) {
        // This throws a NullPointerException if no scan has opened a dialog yet.
        return (AlertDialog) ((DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag(BarcodeResultDialog.TAG)).getDialog();
    }

    /** Presses a button of the result dialog and runs what follows. */
    static void press(BarcodeReader reader, int button) {
        dialog(reader).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of the screen that shows this text, as a user would, and runs what follows. */
    static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // Fails with the missing text named, rather than with a null pointer.
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches too. The first match in
        // depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
