/*
 * Robolectric tests for the settings screen and the bill header editor, opened as a user reaches
 * them. A tap on Settings in BarcodeReader starts the screen, and follow builds the next activity
 * from the intent the previous screen started. Tests seed the settings preferences first, tap
 * labelled views through Scans, and then check radio buttons, fields, stored preferences, Utill
 * and CameraPreviewUtil static state, and the header image file.
 */
package com.mivarex.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;
    /**
     * The same preferences file BarcodeReader reads its modes from; tests seed it before opening
     * screens and read it back after saving.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() {
        // Static bill and item state survives between tests, so it is cleared first.
        Scans.reset();
        context = RuntimeEnvironment.getApplication();
        settings = context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE);
    }

    /** Opens the screen that the last screen started, with the intent it started it with. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // Takes the most recent started intent off the shadow's queue and checks its target class
        // before use.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building with the started intent, not a fresh one, passes along whatever the previous
        // screen put into it.
        return Robolectric.buildActivity(screen, started).setup();
    }

    private ActivityController<Settings> openSettings() {
        // Goes through the scanner screen so Settings opens from the same intent the app itself
        // sends.
        BarcodeReader reader = Robolectric.buildActivity(BarcodeReader.class).setup().get();
        Scans.tap(reader, "Settings");
        return follow(reader, Settings.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensShowingTheSavedSettings() {
        settings.edit().putString("savedata", "online").putString("onlineUrl", "http://localhost:8080/items")
                .putString("applicationmode", "billing").putString("billMode", "bill")
                .putString("billHeaderLine1", "Corner Shop").putString("billHeaderLine3", "Tel 1").commit();
        Settings screen = openSettings().get();
        assertTrue(((RadioButton) screen.findViewById(R.id.radioOnline)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_urlOnline).getVisibility());
        assertEquals("http://localhost:8080/items", text(screen, R.id.et_urlOnline));
        assertTrue(((RadioButton) screen.findViewById(R.id.radioBillingMode)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.radioBMBill)).isChecked());
        assertEquals("Corner Shop\n\nTel 1", text(screen, R.id.bill_header));
    }

    /**
     * A bill row exists before settings open, so the test can see saving empty it.
     */
    @Test
    public void savedSettingsEmptyTheBillAndAreReadBackOnTheNextStart() throws Exception {
        Utill.saveSharedPrefItemData(context, "111", new DataBean("111", "2.5", "Milk"));
        settings.edit().putString("applicationmode", "billing").commit();
        BarcodeReader reader = Robolectric.buildActivity(BarcodeReader.class).setup().get();
        Scans.scan(reader, "111");
        Scans.press(reader, AlertDialog.BUTTON_POSITIVE);
        Scans.tap(reader, "Settings");
        Settings screen = follow(reader, Settings.class).get();

        Scans.tap(screen, "Online storage");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_urlOnline).getVisibility());
        ((EditText) screen.findViewById(R.id.et_urlOnline)).setText("http://localhost:8080/items");
        // A mode tap updates Utill.applicationmode at once, before any save.
        Scans.tap(screen, "Normal mode");
        assertEquals("normal", Utill.applicationmode);
        // With several taps per group, the last tap in each radio group wins: store data mode and
        // text bill.
        Scans.tap(screen, "Store data mode");
        Scans.tap(screen, "Bill image");
        Scans.tap(screen, "Text bill");
        Scans.tap(screen, "Save settings");

        // Saving closes the screen, empties the static bill and writes every choice to the
        // preferences.
        assertTrue(screen.isFinishing());
        assertTrue(CameraPreviewUtil.arrayList.isEmpty());
        assertTrue(CameraPreviewUtil.itemMap.isEmpty());
        assertEquals(0f, CameraPreviewUtil.total, 0f);
        assertEquals("online", settings.getString("savedata", null));
        assertEquals("http://localhost:8080/items", settings.getString("onlineUrl", null));
        assertEquals("storedata", settings.getString("applicationmode", null));
        assertEquals("text", settings.getString("billMode", null));

        // Overwriting the static fields proves the next start reloads them from the preferences
        // rather than keeping stale values.
        Utill.applicationmode = "normal";
        Utill.savedata = "offline";
        BarcodeReader again = Robolectric.buildActivity(BarcodeReader.class).setup().get();
        assertEquals("storedata", Utill.applicationmode);
        assertEquals("online", Utill.savedata);
        Scans.scan(again, "222");
        // In store-data mode the scan dialog has a price field to fill in.
        assertNotNull(Scans.dialog(again).findViewById(R.id.et_price));
    }

    @Test
    public void offlineHidesTheUrlField() {
        settings.edit().putString("savedata", "online").commit();
        Settings screen = openSettings().get();
        Scans.tap(screen, "Offline storage");
        assertEquals(View.GONE, screen.findViewById(R.id.et_urlOnline).getVisibility());
        // The offline tap hides the URL field and sets Utill.savedata at once.
        assertEquals("offline", Utill.savedata);
    }

    @Test
    public void longPressedItemsAreRemovedFromStorageOnSave() {
        Utill.saveSharedPrefItemData(context, "111", new DataBean("111", "2.5", "Milk"));
        Utill.saveSharedPrefItemData(context, "222", new DataBean("222", "1", "Bread"));
        Settings screen = openSettings().get();
        // The Items view replaces the settings layout with a list of stored items.
        Scans.tap(screen, "Items");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.storeitemdetailslayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.setting_layout).getVisibility());
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row order is not assumed; the test reads which code row 0 shows and derives the other
        // one from it.
        String removed = ((TextView) row.findViewById(R.id.textView_code)).getText().toString();
        String kept = removed.equals("111") ? "222" : "111";
        // Prices show as floats, so the stored "1" reads back as "1.0".
        assertEquals(removed.equals("111") ? "2.5" : "1.0", ((TextView) row.findViewById(R.id.textView_price)).getText().toString());

        // A long press drops the row from the list and shows the save button, but storage changes
        // only on Save.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_save).getVisibility());
        Scans.tap(screen, "Save");

        assertTrue(screen.isFinishing());
        SharedPreferences items = context.getSharedPreferences("ItemData", Context.MODE_PRIVATE);
        // Save removes the dropped code from both the ItemData preferences and
        // Utill.itemDetailsMap, and keeps the other code.
        assertFalse(items.contains(removed));
        assertTrue(items.contains(kept));
        assertFalse(Utill.itemDetailsMap.containsKey(removed));
        assertTrue(Utill.itemDetailsMap.containsKey(kept));
    }

    /**
     * Help shows the WebView, hides both other layouts and loads help.html from the assets.
     */
    @Test
    public void helpShowsTheHelpPage() throws Exception {
        Settings screen = openSettings().get();
        Scans.tap(screen, "Help");
        WebView help = screen.findViewById(R.id.helpWebLayout);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.setting_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.storeitemdetailslayout).getVisibility());
        assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
        // Opening the asset throws if help.html is absent, so the loaded URL must point at a real
        // file.
        context.getAssets().open("help.html").close();
    }

    @Test
    public void headerTextLinesAreEditedShownAndSaved() {
        settings.edit().putString("billHeaderLine1", "Old Shop").commit();
        ActivityController<Settings> settingsScreen = openSettings();
        Scans.tap(settingsScreen.get(), "Edit bill header");
        ActivityController<EditBillHeader> editor = follow(settingsScreen.get(), EditBillHeader.class);
        assertEquals("Old Shop", text(editor.get(), R.id.et1));
        ((EditText) editor.get().findViewById(R.id.et1)).setText("Corner Shop");
        ((EditText) editor.get().findViewById(R.id.et2)).setText("Main St");
        Scans.tap(editor.get(), "Save");
        assertTrue(editor.get().isFinishing());

        // Pausing and resuming lets the settings screen redraw its preview. The empty third line
        // leaves a trailing newline: "Corner Shop\nMain St\n".
        settingsScreen.pause().resume();
        assertEquals("Corner Shop\nMain St\n", text(settingsScreen.get(), R.id.bill_header));
        Scans.tap(settingsScreen.get(), "Save settings");
        assertEquals("Main St", settings.getString("billHeaderLine2", null));
    }

    @Test
    public void headerImageIsPickedStoredShownAndKept() throws Exception {
        // Writes a 40×20 single-colour PNG to the cache directory to serve as the image the picker
        // returns.
        File picked = new File(context.getCacheDir(), "logo.png");
        Bitmap logo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<Settings> settingsScreen = openSettings();
        Scans.tap(settingsScreen.get(), "Edit bill header");
        EditBillHeader editor = follow(settingsScreen.get(), EditBillHeader.class).get();
        Scans.tap(editor, "Image");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageLayout).getVisibility());
        Scans.tap(editor, "Upload image");
        // Upload starts a chooser for a result, wrapping a GET_CONTENT request for any image type.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Feeding back a file URI stands in for the user's pick; the editor must then show the
        // image.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) editor.findViewById(R.id.imageview)).getDrawable());
        Scans.tap(editor, "Save");

        // Saving writes the header image as billHeader.JPG under external files.
        File header = new File(context.getExternalFilesDir(""), "billHeader.JPG");
        assertTrue(header.length() > 0);
        settingsScreen.pause().resume();
        TextView preview = settingsScreen.get().findViewById(R.id.bill_header);
        // After resume the preview's background bitmap must come from that file's path, with the
        // text cleared.
        assertEquals(header.getPath(),
                shadowOf(((BitmapDrawable) preview.getBackground()).getBitmap()).getCreatedFromPath());
        assertEquals("", preview.getText().toString());

        // Reopening the editor and saving without a new pick must leave the stored image at the
        // same size.
        long stored = header.length();
        Scans.tap(settingsScreen.get(), "Edit bill header");
        Scans.tap(follow(settingsScreen.get(), EditBillHeader.class).get(), "Save");
        assertEquals(stored, header.length());
    }
}
