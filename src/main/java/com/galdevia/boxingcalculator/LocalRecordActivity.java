/*
 * Lists the locally saved scores, lets the user delete one, uploads the best score to a Firebase
 * database and links to store and web pages. Scores live in the default shared preferences under
 * "records" as Gson JSON of a TreeMap from Float score to a String array. onCreate, the delete
 * handler, the upload handler and renewListView each reparse that string rather than relying on
 * the cached oldRecords. Sound follows the shared "sound" preference written by other screens.
 * Back and the home button both return to MainActivity and finish this screen.
 */
package com.galdevia.boxingcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

public class LocalRecordActivity extends Activity {
    // Access to Shared Preferences
    private SharedPreferences appSharedPrefs;
    /**
     * Starts true, and this screen never writes "sound", so a missing key keeps sound on.
     */
    private boolean soundOn = true;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;
    private Type type;
    /**
     * Sorted ascending by score, so lastKey is the highest; it stays null until a stored "records"
     * value is parsed.
     */
    private TreeMap<Float, String[]> oldRecords;
    private SoundPool sounds;
    private int sPressButton;
    private ListView listView;
    private ImageButton buttonWorldRecord;
    private ImageButton buttonHome;
    private ImageButton buttonSaveToWorldRecord;
    private ImageButton buttonRate;
    private ImageButton buttonDeCo;
    private ImageButton buttonDigitalWar;
    private ImageButton buttonBuildmaze;
    private ImageButton buttonEmoji;
    private ImageButton buttonChristmasEmojiWar;
    private AdView adView;
    private AdView adView2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_record);

        adView = (AdView) findViewById(R.id.adView);
        adView2 = (AdView) findViewById(R.id.adView2);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);


        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();

        gson = new Gson();
        // The TypeToken keeps the full generic type at runtime, so Gson rebuilds Float keys
        // (stored as JSON strings) and String[] values instead of a generic map.
        type = new TypeToken<TreeMap<Float,String[]>>(){}.getType();

        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sPressButton = sounds.load(this, R.raw.button, 1);

        if (appSharedPrefs.contains("sound")) {
            if (appSharedPrefs.getString("sound", "").toString()
                    .equals("on")) {
                soundOn = true;
            } else {
                soundOn = false;
            }
        }

        listView = (ListView)findViewById(R.id.listView);
        // Without the key no adapter is set, the list stays empty and oldRecords stays null; the
        // delete handler below can only be reached through a list row.
        if (appSharedPrefs.contains("records")) {
            String oldRecord = appSharedPrefs.getString("records", "").toString();
            oldRecords = gson.fromJson(oldRecord, type);
            listView.setAdapter(new LocalRecordBaseAdapter(this, oldRecords,false));
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                final TextView score = (TextView)view.findViewById(R.id.score);
                final ImageButton deleteButton = (ImageButton)view.findViewById(R.id.deleteRecordButton);
                // Tapping a row only reveals its delete button, and tapping that button deletes;
                // tapping several rows reveals several buttons, each bound to its own row's score.
                deleteButton.setVisibility(View.VISIBLE);


                // The score is captured from the row's text at tap time and parsed back to a float
                // key on delete.
                final String mScore = score.getText().toString();
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (soundOn) {
                            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                        }
                        // parseFloat throws NumberFormatException on non-numeric text, and removal
                        // needs the parsed value to equal a stored key exactly, e.g. text "12.5"
                        // finds key 12.5f.
                        float chosenRecord = Float.parseFloat(mScore);
                        // Storage is rewritten and the list rebuilt only when a key was actually
                        // removed; a miss leaves both untouched.
                        if (oldRecords.remove(chosenRecord) != null) {

                            String newRecords = gson.toJson(oldRecords);
                            prefsEditor.putString("records", newRecords);
                            prefsEditor.commit();
                            // renewListView reparses the just-committed JSON and sets a fresh
                            // adapter, so the list shows what is stored.
                            renewListView(false);
                        }
                    }

                });


            }
        });


        buttonWorldRecord = (ImageButton)findViewById(R.id.checkWorldRecordButton);
        buttonWorldRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                Answers.getInstance().logCustom(new CustomEvent("World Record Button pressed"));
                Intent intent = new Intent(LocalRecordActivity.this,WorldRecordActivity.class);
                startActivity(intent);
                finish();
            }
        });
        buttonSaveToWorldRecord = (ImageButton)findViewById(R.id.buttonSaveWorldRecord);
        buttonSaveToWorldRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // Reparses storage instead of using oldRecords, so deletions made on this screen
                // are already reflected.
                if (appSharedPrefs.contains("records")) {
                    String oldRecord = appSharedPrefs.getString("records", "").toString();
                    oldRecords = gson.fromJson(oldRecord,type);
                    if (oldRecords != null && !oldRecords.isEmpty()) {
                        // lastKey of the ascending map is the personal best, e.g. keys 8.0, 12.5
                        // and 20.0 give 20.0; the first and second strings of its entry go into
                        // the UserRecord.
                        float personalBest = oldRecords.lastKey();
                        String[] nameLevel = oldRecords.get(personalBest);
                        // Read with an empty default, then hashed; the hash becomes this user's
                        // child key under "users".
                        final String userPassword = appSharedPrefs.getString("user_password","").toString();
                        // Write the personal best to the database, keyed by the password's hash
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("users");
                        UserRecord user = new UserRecord(nameLevel[0],personalBest,nameLevel[1], UserRecord.hash(userPassword));
                        // setValue replaces any node already under that key, so uploading again
                        // with the same password overwrites the earlier record; the call returns
                        // before the write completes and the dialog does not wait for it.
                        mDatabase.child(user.getPassword()).setValue(user);
                        new AlertDialog.Builder(LocalRecordActivity.this)
                                .setTitle((getString(R.string.waiting_unicode) + " " + getString(R.string.sending_now) +
                                                " " + getString(R.string.cloud_unicode)))
                                           .setPositiveButton("OK", null).show();

                    } else {
                        // A stored but empty map and a missing key both lead to the same no-record
                        // dialog.
                        new AlertDialog.Builder(LocalRecordActivity.this)
                                .setTitle((getString(R.string.prohibit_unicode) + " " + getString(R.string.no_record_saving_to_cloud) +
                                              " " + getString(R.string.cloud_unicode)))
                                           .setPositiveButton("OK", null).show();
                    }
                } else {
                    new AlertDialog.Builder(LocalRecordActivity.this)
                            .setTitle((getString(R.string.prohibit_unicode) + " " + getString(R.string.no_record_saving_to_cloud) +
                                           " " + getString(R.string.cloud_unicode)))
                                       .setPositiveButton("OK", null).show();

            }
        }});
        buttonHome = (ImageButton)findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves exactly like the back key, returning to MainActivity.
                onBackPressed();
            }
        });
        buttonRate = (ImageButton)findViewById(R.id.buttonRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // Each store button builds an ACTION_VIEW intent for a market: URI and leaves it
                // to whichever installed app handles that scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.galdevia.boxingcalculator"));
                startActivity(intent);
            }
        });

        buttonDeCo = (ImageButton)findViewById(R.id.buttonDeCo);
        buttonDeCo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // getFBIntent returns an intent from both of its branches.
                final Intent intent = getFBIntent(LocalRecordActivity.this, "Example-Studio-000000000000000");
                Answers.getInstance().logCustom(new CustomEvent("DeCoSolution pressed"));
                if (intent!= null) {
                    startActivity(intent);
                }
            }
        });
        buttonDigitalWar = (ImageButton)findViewById(R.id.buttonDigitalWar);
        buttonDigitalWar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.galdevia.calculatorwar"));
                startActivity(intent);
            }
        });
        buttonBuildmaze = (ImageButton)findViewById(R.id.buttonBuildmaze);
        buttonBuildmaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.galdevia.crazymaze"));
                startActivity(intent);
            }
        });
        buttonEmoji = (ImageButton)findViewById(R.id.buttonEmoji);
        buttonEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.galdevia.emojiwarlite"));
                startActivity(intent);
            }
        });
        buttonChristmasEmojiWar = (ImageButton)findViewById(R.id.buttonChristmasEmojiWar);
        buttonChristmasEmojiWar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=ExampleStudio games"));
                startActivity(intent);
            }
        });




    }
    public void renewListView (boolean editable){
        // Does nothing when "records" is absent, leaving the current adapter in place.
        if (appSharedPrefs.contains("records")) {
            String oldRecord = appSharedPrefs.getString("records", "").toString();
            oldRecords = gson.fromJson(oldRecord, type);
            // The editable flag is passed straight to LocalRecordBaseAdapter, which decides what
            // it changes.
            listView.setAdapter(new LocalRecordBaseAdapter(LocalRecordActivity.this, oldRecords, editable));
        }
    }

    // Opens the page in the Facebook app if installed, otherwise in the browser
    private Intent getFBIntent(Context ctx, String facebookId) {
        Intent intent;
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into a plain web-page intent; any other exception takes the same path.
            ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String facebookScheme = "fb://facewebmodal/f?href="
                                        + "https://www.facebook.com/" + facebookId;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookScheme));
        } catch (Exception e) {
            String facebookProfileUri = "https://www.facebook.com/" + facebookId;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookProfileUri));
        }

        return intent;
    }

    @Override
    public void onBackPressed() {
        if (soundOn) {
            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
        }
        Intent intent = new Intent(LocalRecordActivity.this,MainActivity.class);
        // Starts MainActivity explicitly and finishes this screen rather than popping the back
        // stack, so back from MainActivity does not return here.
        startActivity(intent);

        finish();
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // adView and adView2 are assigned together in onCreate, so checking adView covers both.
        if (adView != null) {
            adView.resume();
            adView2.resume();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView2.destroy();
        }
        // Released on destroy; sPressButton cannot be played after this.
        sounds.release();
        super.onDestroy();
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
            adView2.pause();
        }
        super.onPause();
    }

}
