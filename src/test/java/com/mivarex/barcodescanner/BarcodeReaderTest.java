/*
 * Robolectric tests that drive the scanner screen the way a user would. Each test writes the mode
 * settings to the shared preferences and builds the activity. It then feeds decoded QR results in
 * through Scans, presses result-dialog buttons or taps views by their label. Finally it checks
 * views, the static bill state in CameraPreviewUtil and Utill, stored items, started intents and
 * files written under getExternalFilesDir. That static state outlives each activity, so setUp
 * clears it before every test.
 */
package com.mivarex.barcodescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    /**
     * Kept between helper and test so a test can recreate, pause or resume the same activity and
     * fetch the new instance from it.
     */
    private ActivityController<BarcodeReader> controller;

    @Before
    public void setUp() {
        // Clears the static bill rows, item map, total, adapter, item details and pause flag;
        // without this, rows and totals from an earlier test would leak into the next one's
        // assertions.
        Scans.reset();
        context = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted, so the scan log and bill image the tests read back
        // can be written under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes the two mode preferences with commit, so they are on disk before setup runs the
     * activity through create, start and resume.
     */
    private BarcodeReader open(String mode, String billMode) {
        context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).edit()
                .putString("applicationmode", mode).putString("billMode", billMode).commit();
        controller = Robolectric.buildActivity(BarcodeReader.class).setup();
        return controller.get();
    }

    /** Billing mode with one item stored at 2.5 and scanned once. */
    private BarcodeReader billWithMilk(String billMode) throws Exception {
        // Stores item 111 at price 2.5 before the activity opens, so the billing scan finds it;
        // pressing OK then puts one row on the bill with total 2.5.
        Utill.saveSharedPrefItemData(context, "111", new DataBean("111", "2.5", "Milk"));
        BarcodeReader reader = open("billing", billMode);
        Scans.scan(reader, "111");
        Scans.press(reader, AlertDialog.BUTTON_POSITIVE);
        return reader;
    }

    /**
     * Returns the total label's text as shown, for example "Total : 2.5", so tests compare the
     * formatted string, not the float.
     */
    private static String total(BarcodeReader reader) {
        return ((TextView) reader.findViewById(R.id.txtTotalView)).getText().toString();
    }

    @Test
    public void startsShowingCameraBillListAndTotal() {
        BarcodeReader reader = open("normal", "text");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.camera_preview).getVisibility());
        // The preview helper keeps static references to this activity's bill list and total views;
        // they must be these exact instances or updates would go to stale views.
        assertSame(reader.findViewById(R.id.blist_view), CameraPreviewUtil.mlistView);
        assertSame(reader.findViewById(R.id.txtTotalView), CameraPreviewUtil.totalView);
        assertFalse(Utill.isScanningPaused);
        // one request for all missing permissions, none answered yet
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(reader).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getLatestToast());

        // A denied camera result for request code 200 must produce the explanatory toast.
        reader.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required to scan barcodes", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Normal mode: a scan pauses scanning and shows the code in a dialog, with the billing area
     * hidden.
     */
    @Test
    public void normalScanShowsCodeOnceAndOkResumes() throws Exception {
        BarcodeReader reader = open("normal", "text");
        Scans.scan(reader, "4006381333931");
        assertTrue(Utill.isScanningPaused);
        assertEquals("4006381333931", ((TextView) Scans.dialog(reader).findViewById(R.id.txt_dia)).getText().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.rlbilling).getVisibility());

        // A second scan while paused is ignored: still one fragment, still showing the first code.
        Scans.scan(reader, "5901234123457");
        assertEquals(1, reader.getSupportFragmentManager().getFragments().size());
        assertEquals("4006381333931", ((TextView) Scans.dialog(reader).findViewById(R.id.txt_dia)).getText().toString());

        // the screen turned: the dialog comes back and OK still resumes
        controller.recreate();
        reader = controller.get();
        Scans.press(reader, AlertDialog.BUTTON_POSITIVE);
        assertFalse(Utill.isScanningPaused);
    }

    /**
     * The negative button opens a browser view intent for the scanned text.
     */
    @Test
    public void webSearchOpensLinksAndSearchesOtherCodes() throws Exception {
        BarcodeReader reader = open("normal", "text");
        String[][] cases = {
                {"https://example.org/a?b=1", "https://example.org/a?b=1"},
                {"www.example.org", "http://www.example.org"},
                {"milk 1l&co", "http://www.google.com/search?q=milk%201l%26co"}};
        for (String[] c : cases) {
            Scans.scan(reader, c[0]);
            Scans.press(reader, AlertDialog.BUTTON_NEGATIVE);
            Intent view = shadowOf(reader).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(c[1]), view.getData());
            // back from the browser
            controller.pause().resume();
        }
    }

    /**
     * Store-data mode: scanning 111 twice with different entries leaves one stored entry holding
     * the second save.
     */
    @Test
    public void storeDataSaveKeepsItemUnderItsCodeAndCancelStoresNothing() throws Exception {
        BarcodeReader reader = open("storedata", "text");
        // The second entry gives price "3", which must come back as the float 3f and replace 2.5.
        String[][] entries = {{"2.5", "Milk"}, {"3", "Milk 1l"}};
        for (String[] entry : entries) {
            Scans.scan(reader, "111");
            ((EditText) Scans.dialog(reader).findViewById(R.id.et_price)).setText(entry[0]);
            ((EditText) Scans.dialog(reader).findViewById(R.id.et_itemname)).setText(entry[1]);
            Scans.press(reader, AlertDialog.BUTTON_POSITIVE);
            assertFalse(Utill.isScanningPaused);
        }
        // Cancelling on 222 stores nothing but still resumes scanning.
        Scans.scan(reader, "222");
        Scans.press(reader, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Utill.isScanningPaused);

        // Items are kept as Gson JSON strings keyed by code in the ItemData preferences; one key
        // proves the repeat save overwrote rather than added.
        java.util.Map<String, ?> stored = context.getSharedPreferences("ItemData", Context.MODE_PRIVATE).getAll();
        assertEquals(1, stored.size());
        DataBean item = new Gson().fromJson((String) stored.get("111"), DataBean.class);
        assertEquals(3f, item.getPrice(), 0f);
        assertEquals("Milk 1l", item.getItemName());
    }

    /**
     * Billing: a known code scanned again raises its row count, an unknown code accepted adds a
     * row, and the neutral button adds nothing.
     */
    @Test
    public void billingAddsKnownItemsUnknownCodesAndLogsEachSave() throws Exception {
        BarcodeReader reader = billWithMilk("text");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.rlbilling).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.billingButtonLayout).getVisibility());
        assertEquals("Total : 2.5", total(reader));

        Scans.scan(reader, "111");
        Scans.press(reader, AlertDialog.BUTTON_POSITIVE);
        Scans.scan(reader, "999");
        Scans.press(reader, AlertDialog.BUTTON_POSITIVE);
        Scans.scan(reader, "555");
        Scans.press(reader, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(Utill.isScanningPaused);

        // 2.5 × 2 for Milk plus 0.0 for the unknown row gives 5.0.
        assertEquals("Total : 5.0", total(reader));
        ListView list = reader.findViewById(R.id.blist_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("111", ((TextView) row.findViewById(R.id.textView_code)).getText().toString());
        assertEquals("2.5*2", ((TextView) row.findViewById(R.id.textView_price)).getText().toString());
        assertEquals("Milk", ((TextView) row.findViewById(R.id.textView_itemName)).getText().toString());
        assertEquals("5.0", ((TextView) row.findViewById(R.id.textView_sum)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        // The unknown code 999 has no stored item, so its row shows the name NA and a sum of 0.0.
        assertEquals("NA", ((TextView) row.findViewById(R.id.textView_itemName)).getText().toString());
        assertEquals("0.0", ((TextView) row.findViewById(R.id.textView_sum)).getText().toString());

        // Each accepted scan appends one line: a timestamp in year-month-day hour:minute:second
        // form, then the code. That gives 111, 111 and 999, three lines in all, with the neutral
        // 555 not logged.
        List<String> log = Files.readAllLines(new File(reader.getExternalFilesDir(""), "barCodeData.txt").toPath());
        assertEquals(3, log.size());
        assertTrue(log.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 111"));
        assertTrue(log.get(2).endsWith(" 999"));
    }

    /**
     * In billing mode the negative button also opens the link, and the scan adds no bill row.
     */
    @Test
    public void billingWebSearchOpensTheLink() throws Exception {
        BarcodeReader reader = open("billing", "text");
        Scans.scan(reader, "www.example.org");
        Scans.press(reader, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Uri.parse("http://www.example.org"), shadowOf(reader).getNextStartedActivity().getData());
        assertEquals(0, CameraPreviewUtil.arrayList.size());
    }

    /**
     * Plus and minus act on the last row. Plus takes the count from 1 to 2 (total 5.0), and two
     * minuses take it to 0 (total 0.0). Plus at count 0 leaves it at 0.
     */
    @Test
    public void billButtonsChangeTheLastRowRemoveItClearAndRestart() throws Exception {
        BarcodeReader reader = billWithMilk("text");
        DataBean milk = CameraPreviewUtil.arrayList.get(0);
        Scans.tap(reader, "+");
        assertEquals(2, milk.getCount());
        assertEquals("Total : 5.0", total(reader));
        Scans.tap(reader, "-");
        Scans.tap(reader, "-");
        assertEquals(0, milk.getCount());
        assertEquals("Total : 0.0", total(reader));
        Scans.tap(reader, "+");
        assertEquals(0, milk.getCount());

        // Minus on a row already at 0 removes the row without closing the screen.
        Scans.tap(reader, "-");
        assertTrue(CameraPreviewUtil.arrayList.isEmpty());
        assertFalse(reader.isFinishing());
        // the removed item scanned again is a new row
        Scans.scan(reader, "111");
        Scans.press(reader, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, CameraPreviewUtil.arrayList.size());
        assertEquals("Total : 2.5", total(reader));

        // Clear empties the list, item map and total, then restarts BarcodeReader and finishes the
        // current one.
        Scans.tap(reader, "Clear");
        assertTrue(CameraPreviewUtil.arrayList.isEmpty());
        assertTrue(CameraPreviewUtil.itemMap.isEmpty());
        assertEquals(0f, CameraPreviewUtil.total, 0f);
        assertEquals(BarcodeReader.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
        // With the bill already empty, minus also starts a fresh BarcodeReader.
        Scans.tap(reader, "-");
        assertEquals(BarcodeReader.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Text sharing goes through a chooser wrapping a plain-text SEND: a header line, one "code
     * count price name" line per row, then the total line.
     */
    @Test
    public void shareSendsTheBillAsText() throws Exception {
        BarcodeReader reader = billWithMilk("text");
        Scans.tap(reader, "Share");
        Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Code Count Price Item\n111 1 2.5 Milk\nTotal : 2.5", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Image sharing writes barCodeDataBill.JPG and sends it as a FileProvider content URI with a
     * read grant, since the receiving app cannot read the file path itself.
     */
    @Test
    public void shareSendsTheBillImageThroughTheFileProvider() throws Exception {
        context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).edit()
                .putString("billHeaderLine1", "Corner Shop").commit();
        BarcodeReader reader = billWithMilk("bill");
        Scans.tap(reader, "Share");
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivarex.barcodescanner.fileprovider/files/barCodeDataBill.JPG", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File bill = new File(reader.getExternalFilesDir(""), "barCodeDataBill.JPG");
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeFile(bill.getPath());
        assertEquals(810, image.getWidth());
        // For this one-row bill with a header line set, the expected height works out to 210 + 150
        // + 10 = 370 pixels.
        assertEquals(210 + 5 * 30 + 10, image.getHeight());
    }

    /**
     * A listener on the preview records torch changes. Flash does nothing while the device reports
     * no flash feature; once it does, two taps turn the torch on and then off.
     */
    @Test
    public void flashTurnsTheTorchOnAndOffOnlyWithAFlash() {
        BarcodeReader reader = open("normal", "text");
        List<String> torch = new ArrayList<>();
        ((DecoratedBarcodeView) reader.findViewById(R.id.camera_preview)).setTorchListener(
                new DecoratedBarcodeView.TorchListener() {
                    @Override
                    public void onTorchOn() {
                        torch.add("on");
                    }

                    @Override
                    public void onTorchOff() {
                        torch.add("off");
                    }
                });
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        Scans.tap(reader, "Flash");
        assertTrue(torch.isEmpty());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Scans.tap(reader, "Flash");
        Scans.tap(reader, "Flash");
        assertEquals(java.util.Arrays.asList("on", "off"), torch);
    }

    /**
     * Files shows a toast and opens a store page whose id query parameter names the explorer
     * package; Settings starts the Settings screen.
     */
    @Test
    public void filesLinkOpensTheStorePageAndSettingsOpensSettings() {
        BarcodeReader reader = open("normal", "text");
        Scans.tap(reader, "Files");
        assertEquals("Download File Explorer to view saved data in....", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.mivarex.fileExplorer", store.getData().getQueryParameter("id"));

        Scans.tap(reader, "Settings");
        assertEquals(Settings.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
