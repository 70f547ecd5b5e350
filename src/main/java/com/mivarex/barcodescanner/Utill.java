/*
 * Holds the current settings and stored items in static fields, and renders and shares bills.
 * Settings are eight strings saved in one preferences file. Items are Gson JSON strings in the
 * "ItemData" preferences file, mirrored in itemDetailsMap. For an image bill, drawDataImage writes
 * barCodeData.JPG, drawHeaderImage writes barCodeDataHeader.JPG, and combineImage stacks them into
 * barCodeDataBill.JPG, which shareBill attaches through a FileProvider. Each preference method
 * clears the whole file it was using when an exception occurs.
 */
package com.mivarex.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Utill {

    /**
     * All null until loadSettingsSharedPrefData runs; the other methods call equals on them
     * directly.
     */
    static String onlineUrl, applicationmode, billMode, savedata, billHeaderMode,
            headerLine1, headerLine2, headerLine3;
    /**
     * Keyed by the preference key an item was saved under. Loading only adds or overwrites
     * entries; only updateSharedPrefItemData removes them.
     */
    static Map<String, DataBean> itemDetailsMap = new HashMap<>();
    protected static boolean isScanningPaused = false;

    public static void loadSharedPrefItemData(Context ctx) {
        SharedPreferences myprefs = ctx.getSharedPreferences("ItemData", Context.MODE_PRIVATE);

        try {
            Map<String, ?> allEntries = myprefs.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                Gson gson = new Gson();
                // Each value is re-read as a string; a non-string value throws ClassCastException,
                // which clears all item data below.
                String json = myprefs.getString(entry.getKey(), "");
                DataBean dataBean = gson.fromJson(json, DataBean.class);
                itemDetailsMap.put(entry.getKey(), dataBean);
            }
        } catch (Exception e) {
            SharedPreferences.Editor editor = myprefs.edit();
            editor.clear();
            editor.apply();
            e.printStackTrace();
        }
    }

    /**
     * The list must hold DataBean objects. Each item is removed under getCode, so that code must
     * equal the name it was saved with through saveSharedPrefItemData. Preferences and the map
     * change together, and the preference edits are applied once.
     */
    public static void updateSharedPrefItemData(Context ctx, ArrayList removedItemList) {
        SharedPreferences myprefs = ctx.getSharedPreferences("ItemData", Context.MODE_PRIVATE);

        try {
            SharedPreferences.Editor editor = myprefs.edit();
            int itemListSize = removedItemList.size();
            for (int i = 0; i < itemListSize; i++) {
                DataBean temp = (DataBean) removedItemList.get(i);
                String key = temp.getCode();
                editor.remove(key);
                itemDetailsMap.remove(key);
            }
            editor.apply();
        } catch (Exception e) {
            SharedPreferences.Editor editor = myprefs.edit();
            editor.clear();
            editor.apply();
            e.printStackTrace();
        }
    }

    public static void saveSharedPrefItemData(Context ctx, String name, DataBean dataBean) {
        SharedPreferences myprefs = ctx.getSharedPreferences("ItemData", Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = myprefs.edit();

            Gson gson = new Gson();
            String json = gson.toJson(dataBean);
            // The name is the key, so saving under an existing name replaces that item.
            editor.putString(name, json);
            editor.apply();
        } catch (Exception e) {
            SharedPreferences.Editor editor = myprefs.edit();
            editor.clear();
            editor.apply();
            e.printStackTrace();
        }
    }

    public static void loadSettingsSharedPrefData(Context ctx) {
        SharedPreferences myprefs = ctx.getSharedPreferences(ctx.getString(R.string.settings), Context.MODE_PRIVATE);

        try {
            savedata = myprefs.getString("savedata", "offline");
            applicationmode = myprefs.getString("applicationmode", "normal");
            onlineUrl = myprefs.getString("onlineUrl", "http://");
            billMode = myprefs.getString("billMode", "text");
            billHeaderMode = myprefs.getString("billHeaderMode", "text");
            headerLine1 = myprefs.getString("billHeaderLine1", "");
            headerLine2 = myprefs.getString("billHeaderLine2", "");
            headerLine3 = myprefs.getString("billHeaderLine3", "");
            // Item data is needed only in billing and store modes, so normal mode skips loading
            // it.
            if (!"normal".equals(applicationmode)) {
                loadSharedPrefItemData(ctx);
            }
        } catch (Exception e) {
            SharedPreferences.Editor editor = myprefs.edit();
            editor.clear();
            editor.apply();
            e.printStackTrace();
        }
    }

    public static void saveSettingsSharedPrefData(Context ctx) {
        SharedPreferences myprefs = ctx.getSharedPreferences(ctx.getString(R.string.settings), Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = myprefs.edit();
            // Writes the same eight keys that loadSettingsSharedPrefData reads; apply commits
            // asynchronously.
            editor.putString("savedata", savedata);
            editor.putString("onlineUrl", onlineUrl);
            editor.putString("applicationmode", applicationmode);
            editor.putString("billMode", billMode);
            editor.putString("billHeaderMode", billHeaderMode);
            editor.putString("billHeaderLine1", headerLine1);
            editor.putString("billHeaderLine2", headerLine2);
            editor.putString("billHeaderLine3", headerLine3);
            editor.apply();
        } catch (Exception e) {
            SharedPreferences.Editor editor = myprefs.edit();
            editor.clear();
            editor.apply();
            e.printStackTrace();
        }
    }

    public static String getDateTime() {
        Date date = new Date();
        // Zero-padded 24-hour timestamp in the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);

    }

    /**
     * Returns null for an empty list. Otherwise it returns the heading, each item's string form on
     * its own line, then the total label, a space and CameraPreviewUtil.total; two items give four
     * lines.
     */
    public static String populateSharedData(Context ctx, ArrayList arrayList) {
        int listSize = arrayList.size();
        if (listSize > 0) {
            StringBuilder data = new StringBuilder();
            data.append(ctx.getString(R.string.billing_heading));
            data.append("\n");
            for (int i = 0; i < listSize; i++) {
                data.append(arrayList.get(i));
                data.append("\n");
            }
            data.append(ctx.getString(R.string.total)).append(" ").append(CameraPreviewUtil.total);
            return data.toString();
        }
        return null;
    }

    public static void drawHeaderImage(Context cntxt) {
        try {
            // billHeader.JPG is the user's header picture and the input here;
            // barCodeDataHeader.JPG is the output.
            File file = new File(cntxt.getExternalFilesDir("") + "/billHeader.JPG");
            File image = new File(cntxt.getExternalFilesDir("") + "/barCodeDataHeader.JPG");
            // An old header must not stand in for this one if drawing fails.
            image.delete();
            Paint paint = new Paint() {
                {
                    setColor(Color.BLACK);
                    setTextAlign(Paint.Align.LEFT);
                    setTextSize(40f);
                    setAntiAlias(true);
                }
            };
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            Rect bounds = new Rect();
            // Fixed 800x210 white canvas. combineImage stacks it above the data image.
            Bitmap myBitmap = Bitmap.createBitmap(800, 210, Bitmap.Config.ARGB_8888);
            myBitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(myBitmap);
            paint.getTextBounds("text", 0, 4, bounds);
            if (billHeaderMode.equals("image")) {
                Bitmap header = BitmapFactory.decodeFile(file.getPath());
                // The picture is stretched to fill the whole canvas. If the file is missing,
                // decodeFile gives null and scaling throws, so no header file is left.
                canvas.drawBitmap(Bitmap.createScaledBitmap(header, 800, 210, false), 0, 0, paint);
            } else {
                // Roughly center each header line around x = 400
                canvas.drawText(Utill.headerLine1, 400 - (Utill.headerLine1.length() * 10), 30, paint);
                canvas.drawText(Utill.headerLine2, 400 - (Utill.headerLine2.length() * 10), 80, paint);
                canvas.drawText(Utill.headerLine3, 400 - (Utill.headerLine3.length() * 10), 130, paint);
            }
            paint.setTextSize(20f);
            // A small timestamp near the bottom-right corner, at baseline 200 of the 210 rows.
            canvas.drawText(getDateTime(), 600, 200, paint);
            FileOutputStream out = new FileOutputStream(image);
            // JPEG at quality 50, the same as the other bill images.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            myBitmap.recycle();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawDataImage(Context cntxt, ArrayList arrayList) {
        try {
            // One 30-pixel row per item plus four rows for the heading, the gaps and the total; 3
            // items give 210 px.
            int height = (arrayList.size() + 4) * 30;
            Paint paint = new Paint() {
                {
                    setColor(Color.BLACK);
                    setTextAlign(Paint.Align.LEFT);
                    setTextSize(20f);
                    setAntiAlias(true);
                }
            };
            Rect bounds = new Rect();
            Bitmap myBitmap = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
            myBitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(myBitmap);
            paint.getTextBounds("text", 0, 4, bounds);
            paint.setTextSize(30f);
            canvas.drawText("Item_Code", 10, 30, paint);
            canvas.drawText("Item_Name", 250, 30, paint);
            canvas.drawText("Price", 550, 30, paint);
            canvas.drawText("Sum", 700, 30, paint);
            paint.setTextSize(20f);
            int y = 70;
            // Rows start at baseline 70 and step by 30. The price column shows "price*count".
            for (int h = 0; h < arrayList.size(); h++) {
                DataBean dataBean = (DataBean) arrayList.get(h);
                canvas.drawText(dataBean.getCode(), 10, y, paint);
                canvas.drawText(dataBean.getItemName(), 250, y, paint);
                canvas.drawText(dataBean.getPrice() + "*" + dataBean.getCount(), 550, y, paint);
                canvas.drawText(dataBean.getItemTotal() + "", 700, y, paint);
                y += 30;
            }
            paint.setTextSize(30f);
            // With 3 items, y ends at 160 and the total sits at 190, inside the 210-pixel height.
            canvas.drawText("Total : " + CameraPreviewUtil.total, 500, y + 30, paint);
           File file = new File(cntxt.getExternalFilesDir("") + "");
            File image = new File(file, "barCodeData.JPG");
            FileOutputStream out = new FileOutputStream(image);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            myBitmap.recycle();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, after the data image; the header must exist before combineImage
        // reads both files.
        drawHeaderImage(cntxt);
        combineImage(cntxt);
    }

    public static void combineImage(Context ctx) {
        try {
            File path = new File(ctx.getExternalFilesDir("")+"");
            String rootDirectory =path+"";
            File dataImage = new File(path, "barCodeDataBill.JPG");
            // An old bill must not be shared as this one if combining fails.
            dataImage.delete();

            Bitmap topBitmap = BitmapFactory.decodeFile(rootDirectory + "/barCodeDataHeader.JPG");
            Bitmap bottomBitmap = BitmapFactory.decodeFile(rootDirectory + "/barCodeData.JPG");

            // Width is the narrower image plus 10, giving a 5-pixel margin on each side: two
            // 800-wide images give 810. Height is the sum plus 10: 210 + 210 gives 430. A missing
            // input decodes to null and throws here, which is caught.
            Bitmap combinedBitmap = Bitmap.createBitmap(Math.min(topBitmap.getWidth(), bottomBitmap.getWidth()) + 10, topBitmap.getHeight() + bottomBitmap.getHeight() + 10, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combinedBitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(topBitmap, 5f, 0f, paint);
            // The data image starts right below the header, at the header's height.
            canvas.drawBitmap(bottomBitmap, 5f, topBitmap.getHeight(), paint);

            OutputStream os = new FileOutputStream(dataImage);
            combinedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.flush();
            os.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bill mode shares the rendered bill image, otherwise the bill as plain text
    protected static Intent shareBill(Context ctx, Intent myIntent) {
        // Changes the passed intent and returns that same object.
        if (Utill.billMode.equals("bill")) {
            Utill.drawDataImage(ctx, CameraPreviewUtil.arrayList);
            File imagePath = new File(ctx.getExternalFilesDir("") + "/barCodeDataBill.JPG");
            // The authority string must match a FileProvider the app declares; the read flag below
            // lets the receiving app open the content URI.
            Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getString(R.string.authority), imagePath);
            myIntent.putExtra(Intent.EXTRA_TEXT, "Thank You.");
            myIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            myIntent.setType("text/plain");
            myIntent.setType("image/*");
            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // The extra is null when the bill list is empty, because populateSharedData returns
            // null then.
            myIntent.putExtra(Intent.EXTRA_TEXT, Utill.populateSharedData(ctx, CameraPreviewUtil.arrayList));
            myIntent.setType("text/plain");
        }
        return myIntent;
    }
    public static int getScreenWidth(Activity activity) {
        // From API 30, uses the current window's bounds minus the left and right system-bar
        // insets, counting the bars even while hidden. Older versions use the default display's
        // metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            final Insets insets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return metrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }


    public static int getScreenHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            final Insets insets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            // Subtracts the top and bottom system-bar insets, mirroring getScreenWidth.
            return metrics.getBounds().height() - insets.top - insets.bottom;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
    }
}
