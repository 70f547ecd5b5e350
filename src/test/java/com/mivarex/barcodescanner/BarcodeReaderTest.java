package com.mivarex.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {
    private Context context;
    private ActivityController<BarcodeReader> controller;

    @Before
    public void setUp() {
        Scans.reset();
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private BarcodeReader open(String mode, String billMode) {
        context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).edit()
                .putString("applicationmode", mode).putString("billMode", billMode).commit();
        controller = Robolectric.buildActivity(BarcodeReader.class).setup();
        return controller.get();
    }

    private static AlertDialog dialog(BarcodeReader reader) {
        return (AlertDialog) ((DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("BarcodeResultDialog")).getDialog();
    }

    private static void press(BarcodeReader reader, int button) {
        dialog(reader).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Billing mode with one item stored at 2.5 and scanned once. */
    private BarcodeReader billWithMilk(String billMode) throws Exception {
        Utill.saveSharedPrefItemData(context, "111", new DataBean("111", "2.5", "Milk"));
        BarcodeReader reader = open("billing", billMode);
        Scans.scan(reader, "111");
        press(reader, AlertDialog.BUTTON_POSITIVE);
        return reader;
    }

    private static String total(BarcodeReader reader) {
        return ((TextView) reader.findViewById(R.id.txtTotalView)).getText().toString();
    }

    @Test
    public void startsShowingCameraBillListAndTotal() {
        BarcodeReader reader = open("normal", "text");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.camera_preview).getVisibility());
        assertSame(reader.findViewById(R.id.blist_view), CameraPreviewUtil.mlistView);
        assertSame(reader.findViewById(R.id.txtTotalView), CameraPreviewUtil.totalView);
        assertFalse(Utill.isScanningPaused);

        reader.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required to scan barcodes", ShadowToast.getTextOfLatestToast());
    }
}
