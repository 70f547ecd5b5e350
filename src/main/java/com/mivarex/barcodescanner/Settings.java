/*
 * Lets the user choose offline or online storage (with a URL), an application mode and a bill
 * format, and shows one of three panels: settings, stored items or help. The radio handlers write
 * straight into Utill's static fields. updateSettingsData copies those fields back onto the
 * widgets in onCreate and onResume. saveSettings persists the fields and resets the scan state in
 * CameraPreviewUtil. In the item panel, long-pressed items collect in removedItemList, and
 * saveData hands that list to Utill for deletion.
 */
package com.mivarex.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;

public class Settings extends Activity {

    RadioButton radioOnline, radioBillingMode, radioStoreMode, radioBMBill;
    TextView header_tv;
    EditText et_urlonline;
    View  settingsView, storeListView;
    WebView helpWebView;
    /**
     * Items long-pressed in the item panel since it was last opened; storeList empties it and
     * saveData deletes each one from storage.
     */
    final ArrayList removedItemList = new ArrayList();
    Context my_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        rateApp();
        my_context = this;
        et_urlonline = findViewById(R.id.et_urlOnline);
        radioOnline = findViewById(R.id.radioOnline);
        radioBillingMode = findViewById(R.id.radioBillingMode);
        radioStoreMode = findViewById(R.id.radioStoreMode);
        radioBMBill = findViewById(R.id.radioBMBill);
        header_tv = findViewById(R.id.bill_header);

        // Must run before updateSettingsData, which calls equals on Utill's static strings; those
        // stay null until loaded. The widget lookups above must also come first, because
        // updateSettingsData writes to them.
        Utill.loadSettingsSharedPrefData(this);
        updateSettingsData();
        loadAdmobAd();
        settingsView = findViewById(R.id.setting_layout);
        storeListView = findViewById(R.id.storeitemdetailslayout);
        helpWebView = findViewById(R.id.helpWebLayout);
    }

    /**
     * Any clicked view other than radioOnline means offline, and the URL field is shown only for
     * online. The choice stays in memory until saveSettings persists it.
     */
    public void onDataRadioButtonClicked(View view) {
        try {
            if (view.getId() == R.id.radioOnline) {
                et_urlonline.setVisibility(View.VISIBLE);
                Utill.savedata = "online";
            } else {
                et_urlonline.setVisibility(View.GONE);
                Utill.savedata = "offline";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the clicked radio's id to one of the mode strings that updateSettingsData and
     * Utill.loadSettingsSharedPrefData compare against; any other id falls back to "normal".
     */
    public void onAppModeRadioButtonClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.radioBillingMode:
                    Utill.applicationmode = "billing";
                    break;
                case R.id.radioStoreMode:
                    Utill.applicationmode = "storedata";
                    break;
                default:
                    Utill.applicationmode = "normal";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only radioBMBill selects "bill", which makes Utill.shareBill send a rendered image; every
     * other view selects plain text.
     */
    public void onBillModeRadioButtonClicked(View view) {
        try {
            if (view.getId() == R.id.radioBMBill) {
                Utill.billMode = "bill";
            } else {
                Utill.billMode = "text";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the static fields each time the activity comes back to the front, for example
        // after the activity opened by editHeader closes.
        updateSettingsData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Checks a radio only for a non-default value and leaves the others as the layout set them.
     * For a text header, the three lines are joined with newlines, so "Shop", "Main St" and ""
     * give "Shop\nMain St\n".
     */
    public void updateSettingsData() {
        if (Utill.savedata.equals("online")) {
            radioOnline.setChecked(true);
            et_urlonline.setVisibility(View.VISIBLE);
            et_urlonline.setText(Utill.onlineUrl);
        }

        if (Utill.applicationmode.equals("billing")) {
            radioBillingMode.setChecked(true);
        } else if (Utill.applicationmode.equals("storedata")) {
            radioStoreMode.setChecked(true);
        }

        if (Utill.billMode.equals("bill")) {
            radioBMBill.setChecked(true);
        }
        if(Utill.billHeaderMode.equals("image")) {
            header_tv.setBackground(loadCustomImage());
            header_tv.setText(null);
        }else {
            header_tv.setBackground(null);
            header_tv.setText(Utill.headerLine1+"\n"+Utill.headerLine2+"\n"+Utill.headerLine3);
        }
    }



    public void saveSettings(View view) {
        // The URL is the only setting not written by a radio handler, so it is copied from the
        // field here, before persisting.
        Utill.onlineUrl = et_urlonline.getText().toString();
        Utill.saveSettingsSharedPrefData(Settings.this);
        // Empties the current bill list, total and item map so that nothing built under the old
        // settings carries over.
        CameraPreviewUtil.arrayList.clear();
        CameraPreviewUtil.total = 0;
        CameraPreviewUtil.itemMap.clear();
        finish();
    }

   /**
    * setting, storeList and help each show their own panel and hide the other two.
    */
   public void setting(View view) {
       try {
           settingsView.setVisibility(View.VISIBLE);
           storeListView.setVisibility(View.GONE);
           helpWebView.setVisibility(View.GONE);
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

   public void storeList(View view) {
       try{
           // Emptied on each visit so that saveData applies only the removals made during this
           // viewing.
           removedItemList.clear();
           final Button saveButton = findViewById(R.id.button_save);
           storeListView.setVisibility(View.VISIBLE);
           settingsView.setVisibility(View.GONE);
           helpWebView.setVisibility(View.GONE);
           // Reloads stored items into Utill.itemDetailsMap, overwriting entries by key, then
           // copies the values into a list. The list order follows HashMap iteration.
           Utill.loadSharedPrefItemData(Settings.this);
           final ArrayList<DataBean> itemList = new ArrayList<>();
           for (DataBean itemDataBean : Utill.itemDetailsMap.values()) {
               itemList.add(itemDataBean);
           }
           final CustomBaseAdapter customAdapter = new CustomBaseAdapter(Settings.this, itemList);
           ListView listView = findViewById(R.id.list_view);
           listView.setAdapter(customAdapter);
           // Long press removes an item from the list; removal is persisted on save
           listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
               @Override
               public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long arg) {
                   // position indexes itemList, the list the adapter shows, so the item is removed
                   // from it and the adapter refreshed together. Storage is untouched until
                   // saveData. Returning false leaves the long press unconsumed.
                   DataBean temp = itemList.get(position);
                   itemList.remove(position);
                   customAdapter.notifyDataSetChanged();
                   removedItemList.add(temp);
                   saveButton.setVisibility(View.VISIBLE);
                   return false;
               }
           });
       }  catch (Exception e){
           e.printStackTrace();
       }
   }


    public void help(View view) {
        helpWebView.setVisibility(View.VISIBLE);
        settingsView.setVisibility(View.GONE);
        storeListView.setVisibility(View.GONE);
        helpWebView.loadUrl("file:///android_asset/help.html");
    }

    public void saveData(View view) {
        // Deletes each collected item by its code from the preferences and from
        // Utill.itemDetailsMap.
        Utill.updateSharedPrefItemData(Settings.this, removedItemList);
        finish();
    }

    public void editHeader(View view) {
        try {
            // The class name is built at runtime from the package name; if no such class exists,
            // the exception is caught and nothing opens.
            Class<?> c = Class.forName(getApplicationContext().getPackageName()+".EditBillHeader");
            Intent intent = new Intent(getApplicationContext(), c);
            startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadAdmobAd() {
        AdView mAdView = findViewById(R.id.AdmobLayout);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void rateApp() {
        // Configures the rating prompt to become eligible after one day installed and two
        // launches, with a one-day reminder interval; monitor records this launch before the
        // condition check below.
        AppRate.with(this).setInstallDays(1).setLaunchTimes(2).setRemindInterval(1).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private Drawable loadCustomImage() {
        try {
            // decodeFile returns null rather than throwing when billHeader.JPG is missing.
            Bitmap mybitmap = BitmapFactory.decodeFile(my_context.getExternalFilesDir("") + "/billHeader.JPG");
            return new BitmapDrawable(getResources(), mybitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
