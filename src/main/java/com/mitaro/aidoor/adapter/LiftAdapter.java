/*
 * Adapts a list of string maps to deviceitem rows, showing the numbered "id", a combined
 * alias(device id) title, and the device id and alias again in their own text views. Row ids are
 * positions, and the list is the caller's reference, so its edits show through.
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

public class LiftAdapter extends BaseAdapter {
    private Activity act;
    private ArrayList<Map<String, String>> arrayList;
    public LiftAdapter(Activity act, ArrayList<Map<String, String>> arrayList){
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
                    R.layout.deviceitem, null);
        }
        Map<String, String> map = arrayList.get(position);// 根据条目位置获得对应的bean对象

        // All three keys must be present; toString on a missing value throws before any view is
        // filled.
        String id = map.get("id").toString();
        String deviceId = map.get("deviceid").toString();
        String alias = map.get("alias").toString();

        TextView idTxt = (TextView)convertView.findViewById(R.id.lsh);
        idTxt.setText(id+".");

        TextView titleTxt = (TextView)convertView.findViewById(R.id.title);
        titleTxt.setText(alias+"("+deviceId+")");

        // The separate deviceid and alias views get the raw values, in addition to the combined
        // title above.
        TextView deviceidTxt = (TextView)convertView.findViewById(R.id.deviceid);
        deviceidTxt.setText(deviceId);

        TextView aliasTxt = (TextView)convertView.findViewById(R.id.alias);
        aliasTxt.setText(alias);

        return convertView;
    }
}
