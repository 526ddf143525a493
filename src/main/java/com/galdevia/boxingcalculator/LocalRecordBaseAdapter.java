/*
 * Supplies list rows for local records, each a float score mapped to a String array whose first
 * element is shown as the player name. The constructor copies the map into a TreeMap sorted in
 * descending order, so position 0 holds the highest score; getView uses getItem to turn a position
 * into its entry and fills one row.
 */
package com.galdevia.boxingcalculator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.TreeMap;

public class LocalRecordBaseAdapter extends BaseAdapter {
    static final String TAG = LocalRecordBaseAdapter.class.getSimpleName();

    private TreeMap<Float, String[]> localRecords = new TreeMap<Float, String[]>();
    LayoutInflater inflater;
    Context context;
    boolean editable;

    public LocalRecordBaseAdapter(Context context, TreeMap localRecords, boolean editable) {
        // highest scores first
        TreeMap<Float, String[]> newMap = new TreeMap<Float, String[]>(Collections.reverseOrder());
        // Re-sorting happens here; for example, keys 120, 300, 80 become 300, 120, 80.
        newMap.putAll(localRecords);
        this.localRecords = newMap;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return localRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Copies every key into a new array on each call. The position must lie between 0 and
        // getCount() minus 1, or the index throws.
        float mark = (Float) (localRecords.keySet().toArray())[position];
        String[] player = localRecords.get(mark);
        return new AbstractMap.SimpleEntry<Float, String[]>(mark, player);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        View view = inflater.inflate(R.layout.local_record_item, parent, false);

        AbstractMap.SimpleEntry<Float, String[]> output = (AbstractMap.SimpleEntry<Float, String[]>) getItem(position);
        float mark = output.getKey();
        String[] nameLevel = output.getValue();

        TextView rank = (TextView) view.findViewById(R.id.rank);
        TextView score = (TextView) view.findViewById(R.id.score);
        TextView playerName = (TextView) view.findViewById(R.id.playerName);
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteRecordButton);
        // Visibility changes only when editable; otherwise the button keeps the layout's setting.
        if (editable) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Rank is 1-based, so position 0 shows "1.".
        rank.setText(position + 1 + ".");
        // The score is rounded to no decimals; for example, 99.6 shows as "100".
        score.setText(String.format("%.0f", mark));
        playerName.setText(nameLevel[0]);

        // Even positions get a translucent white background, which stripes alternate rows.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.argb(40, 255, 255, 255));
        }

        return view;
    }
}
