/*
 * Feeds a list view from a list of string maps, one callitem row per map, filling three text views
 * from the "id", "groupname" and "gid" keys. The constructor keeps the caller's list by reference,
 * so later edits to it change what getCount and getView return, and each row id is simply its
 * position.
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

public class CallAdapter extends BaseAdapter {
    private Activity act;
    private ArrayList<Map<String, String>> arrayList;
    public CallAdapter(Activity act, ArrayList<Map<String, String>> arrayList){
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
        // A recycled row is reused as is and only a missing one is inflated; every field is
        // rewritten below, so no text from an earlier position survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(
                    R.layout.callitem, null);
        }
        Map<String, String> map = arrayList.get(position);// 根据条目位置获得对应的bean对象

        TextView idTxt = (TextView)convertView.findViewById(R.id.lsh);
        // Appending "" turns a missing key into the text "null" instead of throwing.
        idTxt.setText(map.get("id")+"");

        TextView titleTxt = (TextView)convertView.findViewById(R.id.title);
        titleTxt.setText(map.get("groupname")+"");

        TextView gidTxt = (TextView)convertView.findViewById(R.id.gid);
        gidTxt.setText(map.get("gid")+"");

        return convertView;
    }
}
