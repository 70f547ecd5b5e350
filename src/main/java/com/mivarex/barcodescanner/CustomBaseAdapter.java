/*
 * Adapts a caller-supplied list of DataBean rows to a ListView, showing code, price and name per
 * row without quantities.
 */
package com.mivarex.barcodescanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class CustomBaseAdapter extends BaseAdapter {
        /**
         * Raw list; every element must be a DataBean, since getView casts it.
         */
        ArrayList arrayList ;
        Context mycontext;

        public CustomBaseAdapter(Context mycontext, ArrayList arrayList) {
            this.mycontext = mycontext;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // Reads the list live, so changes show up once the ListView is redrawn.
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

            LayoutInflater inflater = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated per call; the recycled view is ignored.
            View rowView = inflater.inflate(R.layout.customlistlayout, null);
            TextView code = rowView.findViewById(R.id.textView_code);
            TextView price = rowView.findViewById(R.id.textView_price);
            TextView itemName = rowView.findViewById(R.id.textView_itemName);
            // Any element that is not a DataBean throws ClassCastException here.
            DataBean db = (DataBean)arrayList.get(i);
            code.setText(db.getCode());
            price.setText(db.getPrice()+"");
            itemName.setText(db.getItemName());
            return rowView;
        }

}
