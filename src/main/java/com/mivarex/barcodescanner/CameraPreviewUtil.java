/*
 * Keeps the running bill in static fields shared by every instance: a list of DataBean rows, a
 * code-to-row index, a float total and the views that show them. addToBillingList looks a scanned
 * code up in Utill.itemDetailsMap. It merges known items by count, appends unknown ones as
 * zero-price rows, then rebinds the list and scrolls to its end. saveDataToFile appends a
 * timestamped line per scan to a text file in the app's external files directory.
 */
package com.mivarex.barcodescanner;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

class CameraPreviewUtil {
    /**
     * Sum of the unit price of each known-item scan; unknown codes add nothing.
     */
    protected static  float total = 0.0f ;
    /**
     * Maps a scanned code to its index in arrayList. Rows are removed only from the end, and
     * minus() drops the removed row's code here too.
     */
    protected static HashMap<String,Integer> itemMap = new HashMap<String,Integer>();
    /**
     * Must be set before a known code is added, or setText throws after total has already grown
     * and the list is not refreshed.
     */
    static  TextView totalView ;
    static int position = 0;
    static ListView mlistView;
    static CustomBaseAdapterBilling customBaseAdapterBilling  ;
    static ArrayList<DataBean> arrayList = new ArrayList<>();
    /**
     * Read by the shared adapter's getView, and set only by addToBillingList and saveDataToFile.
     */
    Context mContext ;

    /**
     * Only the first instance creates the adapter, and as an inner class it keeps reading that
     * instance's mContext.
     */
    CameraPreviewUtil(){
        try{
            if(customBaseAdapterBilling == null)
                customBaseAdapterBilling = new CustomBaseAdapterBilling() ;
        }catch (Exception e){}

    }

    protected void  addToBillingList(FragmentActivity activity , String codeResult ) {
        try{
            mContext = activity.getApplicationContext() ;
            DataBean recievedBean = Utill.itemDetailsMap.get(codeResult);
            if(recievedBean != null){
                if(itemMap.get(codeResult)!= null){
                    // A repeat scan updates the existing row in place. Example: a 2.5 item scanned
                    // twice gives count 2 and itemTotal 5.0, and total grows by 2.5 each time.
                    recievedBean = arrayList.get(itemMap.get(codeResult));
                    recievedBean.setCount(recievedBean.getCount() + 1);
                    arrayList.set(itemMap.get(codeResult),recievedBean);
                }else{
                    recievedBean.setCount(recievedBean.getCount()+1);
                    // The row is the catalog bean itself, so its count is kept on that shared
                    // object.
                    arrayList.add(recievedBean);
                    itemMap.put(codeResult,arrayList.size()-1);
                }
                total += recievedBean.getPrice();
                totalView.setText(activity.getString(R.string.total)+ " " + total );
            }else{
                // Unknown codes get a fresh row on every scan. They are not indexed in itemMap and
                // keep count 0, so their row total shows 0.0.
                arrayList.add(new DataBean(codeResult,"0.0","NA"));
            }
            // Setting the adapter again redraws the list, and selecting the last row scrolls there
            // even when an earlier row was the one updated.
            mlistView.setAdapter(customBaseAdapterBilling);
            mlistView.setSelection(mlistView.getAdapter().getCount() -1);

        } catch (Exception e) {
            e.printStackTrace(); }

    }

    class CustomBaseAdapterBilling extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated for every call; the recycled view argument is not used.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.custom_billing_list_layout, null);
            TextView code = rowView.findViewById(R.id.textView_code);
            TextView price = rowView.findViewById(R.id.textView_price);
            TextView itemName = rowView.findViewById(R.id.textView_itemName);
            TextView total = rowView.findViewById(R.id.textView_sum);
            DataBean db = arrayList.get(i);
            code.setText(db.getCode());
            // Shown as unit price times count, for example 2.5*3.
            price.setText(db.getPrice() + "*"+ db.getCount());
            itemName.setText(db.getItemName());
            total.setText(db.getItemTotal()+"");

            return rowView;
        }

    }

    protected void saveDataToFile(FragmentActivity activity , String barcode){
        try {
            mContext = activity.getApplicationContext() ;
            String s = Utill.getDateTime() + " "+barcode ;
            String state = Environment.getExternalStorageState();
            // Nothing is written when external storage is not mounted.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File directory = new File("" + activity.getApplicationContext().getExternalFilesDir(""));
                File file = new File(directory, "barCodeData.txt");
                // Append mode keeps earlier scans; each call adds one line made of the timestamp,
                // a space and the code.
                FileOutputStream f = new FileOutputStream(file, true);
                f.write(s.getBytes());
                f.write("\n".getBytes());
                f.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


}
