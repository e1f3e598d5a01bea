/*
 * Fills a list view with one devitem row per string map, numbering the row with its "id" and
 * titling it with the alias followed by the device id in brackets. The map list is held by
 * reference from the constructor, and each row id is its position.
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

public class DeviceAdapter extends BaseAdapter {
    private Activity act;
    private ArrayList<Map<String, String>> arrayList;
    public DeviceAdapter(Activity act, ArrayList<Map<String, String>> arrayList){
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
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(
                    R.layout.devitem, null);
        }
        Map<String, String> map = arrayList.get(position);// 根据条目位置获得对应的bean对象

        // These toString calls throw a NullPointerException when a map lacks "id", "deviceid" or
        // "alias", so every map must carry all three keys.
        String id = map.get("id").toString();
        String deviceId = map.get("deviceid").toString();
        String alias = map.get("alias").toString();

        TextView idTxt = (TextView)convertView.findViewById(R.id.lsh);
        idTxt.setText(id+".");

        TextView titleTxt = (TextView)convertView.findViewById(R.id.title);
        // Example: alias "Gate" and device id "A01" show as "Gate(A01)".
        titleTxt.setText(alias+"("+deviceId+")");

        return convertView;
    }
}
