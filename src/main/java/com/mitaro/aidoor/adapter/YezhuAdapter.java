/*
 * Shows one yezhuitem row per string map with the "id", "roomno" and "tel" values; appending ""
 * turns a missing key into the text "null" instead of an exception. Row ids are positions, and the
 * list stays the caller's reference.
 */
package com.mitaro.aidoor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.aidoor.R;

import java.util.ArrayList;
import java.util.Map;

public class YezhuAdapter extends BaseAdapter {
    private Activity act;
    private ArrayList<Map<String, String>> arrayList;
    public YezhuAdapter(Activity act, ArrayList<Map<String, String>> arrayList){
        this.act = act;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; recycled rows get all four fields rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(
                    R.layout.yezhuitem, null);
        }
        Map<String, String> map = arrayList.get(position);// 根据条目位置获得对应的bean对象

        TextView idTxt = (TextView)convertView.findViewById(R.id.lsh);
        idTxt.setText(map.get("id")+"");

        TextView titleTxt = (TextView)convertView.findViewById(R.id.roomno);
        titleTxt.setText(map.get("roomno")+"");

        TextView telTxt = (TextView)convertView.findViewById(R.id.tel);
        telTxt.setText(map.get("tel")+"");

        TextView gidTxt = (TextView)convertView.findViewById(R.id.gid);
        gidTxt.setText(map.get("tel")+"");

        return convertView;
    }
}
