/*
 * Shows the online top list. onCreate loads three banner ads, reads the sound setting from default
 * shared preferences, and attaches a value listener to the "users" node of the Firebase database.
 * On every change that listener rebuilds a score-keyed TreeMap from the UserRecord children and
 * hands it to WorldRecordBaseAdapter. It hides the progress bar once all children are counted. The
 * buttons play a click sound when sound is on and open store pages, a social page or MainActivity,
 * while back opens LocalRecordActivity. onDestroy frees the ads, detaches the database listener
 * and releases the SoundPool.
 */
package com.galdevia.boxingcalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

/* ----- Activity to show the result on the WorldTopList stored in the Firebase database ----- */

public class WorldRecordActivity extends Activity{

    private ImageButton buttonHome;
    private ImageButton buttonDeCo;
    private ImageButton buttonRate;
    private ImageButton buttonDigitalWar;
    private ImageButton buttonBuildmaze;
    private ImageButton buttonEmoji;
    private ImageButton buttonChristmasEmojiWar;

    /**
     * Plays the button click sound; it is created in onCreate and released in onDestroy, so no
     * play call may come after onDestroy.
     */
    private SoundPool sounds;
    /**
     * Sound id returned by SoundPool.load for the click, passed to every play call in this class.
     */
    private int sPressButton;
    /**
     * Starts as true, so sound stays on when the "sound" preference has never been written.
     */
    private boolean soundOn = true;

    /**
     * Latest scores read from the database, keyed by score; replaced by a new map on each data
     * change rather than cleared.
     */
    private TreeMap<Float, String[]> readMap;

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;
    private Type type;

    private ProgressBar progressBar;
    private ListView listView;

    private AdView adView;
    private AdView adView2;
    private AdView adView3;

    /**
     * Kept together with worldListener so onDestroy can detach the same listener that onCreate
     * registered.
     */
    private DatabaseReference myRef;
    private ValueEventListener worldListener;

    static final String TAG=WorldRecordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_record);

        // *********** ADS   ***************
        adView = (AdView) this.findViewById(R.id.adView);
        adView2 = (AdView) this.findViewById(R.id.adView2);
        adView3 = (AdView) this.findViewById(R.id.adView3);

        AdRequest adRequest =
                new AdRequest.Builder().build();
        // One request object serves the first two banners; the third gets a request of its own.
        adView.loadAd(adRequest);
        adView2.loadAd(adRequest);

        AdRequest adRequest2 =
                new AdRequest.Builder().build();
        adView3.loadAd(adRequest2);
        // *********** END ADS   ***************

        // SHARED PREFERENCES
        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();

        // CONVERT THE JSON INTO TreeMap
        gson = new Gson();
        type = new TypeToken<TreeMap<Float, String[]>>() {}.getType();

        // Allows up to 10 simultaneous streams on the music stream; the last argument is the
        // sample-rate quality.
        sounds=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sPressButton=sounds.load(this, R.raw.button, 1);

        // READ SOUND SETTING FROM SHARED PREFERENCES
        if(appSharedPrefs.contains("sound")){
            // Any stored value other than "on" turns sound off.
            if(appSharedPrefs.getString("sound","").toString().equals("on")){
                soundOn=true;
            }
            else
                soundOn=false;
        }

        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        // READING THE LIST OF GAME RESULTS FROM THE FIREBASE DATABASE
        listView = (ListView) findViewById(R.id.worldListView);

        // Single-element arrays, because the anonymous listener below cannot assign to these
        // locals but can change the contents of final arrays.
        final long[] numItem = {0};
        final long[] count = {0};

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        myRef = database.getReference("users");

        worldListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A fresh map per callback keeps records from an earlier snapshot out of the new
                // list.
                readMap= new TreeMap<Float, String[]>();
                count[0] =0;
                // Number of children in this snapshot, compared with count after the loop to
                // decide when loading is done.
                numItem[0] = dataSnapshot.getChildrenCount();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    count[0] =count[0] +1;

                    UserRecord oneUserRecord = ds.getValue(UserRecord.class);

                    // Layout the adapter relies on: index 0 is the name, 1 the level, 2 the
                    // password, which the adapter compares with the local player's hashed password
                    // to mark their row.
                    String[] nameLevel={oneUserRecord.getUsername(),oneUserRecord.getLevel(),oneUserRecord.getPassword()};

                        // equal scores get a tiny offset so no entry is overwritten
                        float score = oneUserRecord.getScore();
                        // Example: if 150.0 is already a key, the new record goes under the next
                        // float above 150.0. The reverse-ordered adapter then lists it just above
                        // the earlier one, and both still display as "150".
                        while (readMap.containsKey(score)) {
                            score = Math.nextUp(score);
                        }
                        readMap.put(score, nameLevel);

                    if (readMap != null) {
                        // The adapter copies the map into its own reverse-ordered map, so a later
                        // rebuild of readMap does not alter a list already shown.
                        listView.setAdapter(new WorldRecordBaseAdapter(WorldRecordActivity.this, readMap));
                    }

            }
                // After a full pass count equals numItem, so the bar is hidden once every child
                // has been read. This also holds for an empty snapshot, where both are 0.
                if((count[0] ==numItem[0]) || count[0] >numItem[0]){
                    progressBar.setVisibility(View.INVISIBLE);
                }

            }

            @Override

            public void onCancelled(DatabaseError databaseError) {

                // A cancelled read is only logged; the progress bar stays as it was and the list
                // keeps whatever was shown last.
                Log.w(TAG, "Failed to read value.", databaseError.toException());
            }
        });



        // BUTTON HOME
        buttonHome=(ImageButton)findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backToGame();
            }
        });

        // BUTTON RATE
        buttonRate=(ImageButton)findViewById(R.id.buttonRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (soundOn)
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

                // Store listing for this game, opened by whichever app handles the market: scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.examplegames.boxingcalculator"));
                startActivity(intent);
            }
        });

        // BUTTON DECO
        buttonDeCo=(ImageButton)findViewById(R.id.buttonDeCo);
        buttonDeCo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (soundOn)
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

                Intent intent = getFBIntent(WorldRecordActivity.this, "ExampleGames-000000000000000");
                // The press is recorded as a custom Answers event before the page is opened.
                Answers.getInstance().logCustom(new CustomEvent("DeCoSolution pressed"));
                if (intent != null)
                    startActivity(intent);

            }
        });

        // BUTTON DIGITAL WAR
        buttonDigitalWar=(ImageButton)findViewById(R.id.buttonDigitalWar);
        buttonDigitalWar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (soundOn)
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.examplegames.calculatorwar"));
                startActivity(intent);
            }
        });

        // BUTTON BUILDMAZE
        buttonBuildmaze=(ImageButton)findViewById(R.id.buttonBuildmaze);
        buttonBuildmaze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (soundOn)
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.examplegames.crazymaze"));
                startActivity(intent);
            }
        });

        // BUTTON EMOJIWAR
        buttonEmoji=(ImageButton)findViewById(R.id.buttonEmoji);
        buttonEmoji.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (soundOn)
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.examplegames.emojiwarlite"));
                startActivity(intent);
            }
        });

        // BUTTON CHRISTMASEMOJIWAR
        buttonChristmasEmojiWar=(ImageButton)findViewById(R.id.buttonChristmasEmojiWar);
        buttonChristmasEmojiWar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (soundOn)
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens a store search rather than a single listing.
                intent.setData(Uri.parse("market://search?q=ExampleGames games"));
                startActivity(intent);
            }
        });
    }

// END ON CREATE

    private Intent getFBIntent(Context context, String id) {

        Intent intent = null;
        try {
            // getPackageInfo throws when the Facebook app is not installed, which sends control to
            // the catch branch and the plain web page.
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            String PageUrl = "fb://facewebmodal/f?href=https://www.facebook.com/" + id;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrl));
        } catch (Exception ignored) {

            String PageUrl = "https://www.facebook.com/" + id;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrl));
        }
        // Both branches assign an intent, so the result is never null.
        return intent;
    }

    @Override
    public void onBackPressed(){
        if (soundOn)
            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

        // Replaces the default back behaviour: super is not called; this opens LocalRecordActivity
        // and finishes this screen.
        Intent back=new Intent(this,LocalRecordActivity.class);
        startActivity(back);
        finish();
    }

    public void backToGame(){

        if (soundOn)
            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);

        // Finishing after starting MainActivity keeps this screen off the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only adView is checked, because onCreate assigns all three banners together.
        if (adView != null) {
            adView.resume();
            adView2.resume();
            adView3.resume();
        }
    }


    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView2.destroy();
            adView3.destroy();
        }
        // Detaching the listener stops onDataChange from updating the list and progress bar after
        // the activity is gone.
        myRef.removeEventListener(worldListener);
        // Frees the loaded click sound; no play call may follow.
        sounds.release();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
            adView2.pause();
            adView3.pause();
        }
        super.onPause();
    }


}
