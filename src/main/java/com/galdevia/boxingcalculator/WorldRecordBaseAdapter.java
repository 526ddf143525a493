/*
 * Adapts the score map from WorldRecordActivity to a ListView. The constructor copies it into a
 * map ordered from highest to lowest score, and getItem maps a list position to a score and record
 * pair in that order. getView fills rank, score, name and level, and shades every other row. When
 * a row's password matches the hashed local "user_password", it saves that rank as "worldPlace"
 * and blinks the row.
 */
package com.galdevia.boxingcalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.TreeMap;

/* ----- Adapter for the listView to show the result on the WorldTopList ----- */

public class WorldRecordBaseAdapter extends BaseAdapter{


    private TreeMap<Float, String[]> readMap=new TreeMap<Float, String[]>();
    private String userPassword;
    private Animation anim;

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    static final String TAG= WorldRecordBaseAdapter.class.getSimpleName();

    Context context;
    LayoutInflater inflater;
    boolean editable;

    public WorldRecordBaseAdapter(Context context, TreeMap readMap) {

        // Reverse order puts the highest score first, so keys 90, 150, 120 become rows 150, 120,
        // 90 and each row's rank is its position plus one.
        TreeMap<Float, String[]> newMap = new TreeMap<Float, String[]>(Collections.reverseOrder());
        newMap.putAll(readMap);
        this.readMap = newMap;

        anim=new AlphaAnimation(0, 1);
        anim.setDuration(400); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setFillAfter(false);
        anim.setRepeatMode(Animation.REVERSE);
        // Fades in over 400 ms and back out, repeated 60 times: 61 passes after a 20 ms offset, so
        // the row blinks for about 24.4 seconds.
        anim.setRepeatCount(60);

        this.context = context;
        inflater = LayoutInflater.from(context);

        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefsEditor = appSharedPrefs.edit();

        if(appSharedPrefs.contains("user_password")){
            // Hashed with UserRecord.hash here, because getView compares it with element 2 of each
            // record.
            userPassword=UserRecord.hash(appSharedPrefs.getString("user_password","").toString());
        }
        else
            userPassword="";

    }

    @Override
    public int getCount() {
        return readMap.size();
    }

    @Override
    public Object getItem(int position) {

        // Copies the keys into an array on every call and picks the entry at position.
        float mark=(Float) readMap.keySet().toArray()[position];
        String[] player=readMap.get(mark);
        return new AbstractMap.SimpleEntry<Float, String[]>(mark, player);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.world_record_item, parent, false);

        AbstractMap.SimpleEntry<Float, String[]> output=(AbstractMap.SimpleEntry<Float, String[]>)getItem(position);

        float mark=output.getKey();
        String[] nameLevel=output.getValue();

        if(userPassword.equals(nameLevel[2])){
            // SET THE RANK
            prefsEditor.putString("worldPlace", Integer.toString(position + 1));
            prefsEditor.commit();
            view.setAnimation(anim);}

        TextView rank = (TextView) view.findViewById(R.id.rank);
        TextView score = (TextView) view.findViewById(R.id.score);
        TextView playerName = (TextView) view.findViewById(R.id.playerName);
        TextView levelReach = (TextView) view.findViewById(R.id.levelReach);

        rank.setText((position + 1) + ".");
        // Printed with no decimals, so a tie-shifted key just above 150 still shows "150".
        score.setText(String.format("%.0f", (mark)));
        playerName.setText(nameLevel[0]);
        levelReach.setText(nameLevel[1]);

        // Even positions, which are ranks 1, 3, 5 and so on, get a dark tint with alpha 40 out of
        // 255.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.argb(40, 0, 0, 0));
        }

        return view;
    }

}
