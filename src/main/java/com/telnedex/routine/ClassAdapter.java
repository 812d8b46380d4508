/*
 * Shows each MainDataTable in the list as a routine_row view, copying its seven period strings p0
 * to p6 into the row's seven text views.
 */
package com.telnedex.routine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists Routine rows, one line a row with its seven periods p0 ... p6.
 */
public class ClassAdapter extends ArrayAdapter<MainDataTable> {

    public ClassAdapter(Context context, ArrayList<MainDataTable> arrayList) {
        super(context, R.layout.routine_row, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row scrolled off screen comes back as convertView, so a new row is inflated only when
        // none is given. Because a reused row keeps its old texts, all seven fields are set every
        // time.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.routine_row, parent, false);
        }
        MainDataTable mainDataTable = getItem(position);
        ((TextView) convertView.findViewById(R.id.p0)).setText(mainDataTable.getP0());
        ((TextView) convertView.findViewById(R.id.p1)).setText(mainDataTable.getP1());
        ((TextView) convertView.findViewById(R.id.p2)).setText(mainDataTable.getP2());
        ((TextView) convertView.findViewById(R.id.p3)).setText(mainDataTable.getP3());
        ((TextView) convertView.findViewById(R.id.p4)).setText(mainDataTable.getP4());
        ((TextView) convertView.findViewById(R.id.p5)).setText(mainDataTable.getP5());
        ((TextView) convertView.findViewById(R.id.p6)).setText(mainDataTable.getP6());
        return convertView;
    }
}
