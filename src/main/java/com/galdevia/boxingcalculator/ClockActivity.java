/*
 * Shows an analog and a digital clock with today's date. It plays a tick each second and lets the
 * user toggle sound, open the instructions or local records, or swipe to other modes. onCreate
 * loads the ad, reads the shared "sound" preference into soundOn, loads three effects into one
 * SoundPool and starts the self-reposting runnableClock on a main-thread Handler. Every path that
 * leaves the screen removes runnableClock first, and onStop and onRestart pause and resume it so
 * ticks play only while the screen is visible. onDestroy releases the SoundPool, so no sound may
 * be played after it.
 */
package com.galdevia.boxingcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AnalogClock;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class ClockActivity extends Activity {
    /**
     * Mirrors the "sound" preference ("on" or "off"), and every play call checks it; it starts
     * true so a missing key means sound on.
     */
    private boolean soundOn = true;
    private Handler handler;  // Declare Handler
    private AnalogClock analog;
    private TextClock digital;
    // Access to Shared Preferences
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private SoundPool sounds;
    /**
     * sPressButton, sToggle and sClockTick hold sound IDs returned by SoundPool.load; they are
     * only meaningful to the sounds pool and are passed to its play calls.
     */
    private int sPressButton;
    private int sToggle;
    private int sClockTick;
    private ImageButton buttonExit;
    private ImageButton buttonRecord;
    private ImageButton buttonQ;
    private ImageButton soundButton;
    private ImageView functionImageView;
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);


        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();
        // Set Sound
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sPressButton = sounds.load(this, R.raw.button, 1);
        sToggle = sounds.load(this, R.raw.toggle_sound, 1);
        sClockTick = sounds.load(this, R.raw.clock_tick, 1);

        soundButton = (ImageButton) findViewById(R.id.buttonSound);
        // Any stored value other than "on" counts as off; a missing key is written as "on" so
        // later screens find a value.
        if (appSharedPrefs.contains("sound")) {
            if (appSharedPrefs.getString("sound", "").toString()
                    .equals("on")) {
                soundButton.setImageResource(R.drawable.button_soundon);
                soundOn = true;
            } else {
                soundButton.setImageResource(R.drawable.button_soundoff);
                soundOn = false;
            }
        } else {
            // if there is no key -> create default key
            prefsEditor.putString("sound", "on");
            prefsEditor.commit();
            soundOn = true;
        }
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click plays before the toggle, so pressing to turn sound off still clicks
                // once, while turning it on is silent.
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // The next state is chosen from the stored preference rather than from soundOn;
                // both are updated in each branch so they stay in step, and commit writes
                // synchronously before the click returns.
                if (appSharedPrefs.getString("sound", "").toString()
                        .equals("on")) {
                    //Turn off
                    soundButton
                            .setImageResource(R.drawable.button_soundoff);
                    prefsEditor.putString("sound", "off");
                    prefsEditor.commit();
                    soundOn = false;
                } else {
                    //Turn on
                    soundButton.setImageResource(R.drawable.button_soundon);
                    prefsEditor.putString("sound", "on");
                    prefsEditor.commit();
                    soundOn = true;
                }
            }
        });
        // Both views must be assigned before runnableClock is first posted, because its run
        // dereferences them; moving the post above these lines would fail on the first tick.
        analog = (AnalogClock) findViewById(R.id.analogClock1);
        digital = (TextClock) findViewById(R.id.digitalClock1);

        // Create the Handler object (on the main thread by default)
        handler = new Handler();
        // A single post starts the loop, because runnableClock reposts itself until
        // removeCallbacks cancels the pending run.
        handler.post(runnableClock);


        Calendar c = Calendar.getInstance();
        int date = c.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, hence the +1: DATE 5 with MONTH 2 gives "5-3-" followed by
        // the year, with no zero padding.
        int month = c.get(Calendar.MONTH)+1;
        int year = c.get(Calendar.YEAR);
        // The date is computed once here, so it does not change while the screen stays open past
        // midnight.
        String dateView = date+"-"+month+"-"+year;
        TextView viewDate = (TextView)findViewById(R.id.date);
        viewDate.setText(dateView);


        buttonExit = (ImageButton) findViewById(R.id.buttonExit);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the exit button through the same confirmation dialog as the back key.
                onBackPressed();
            }
        });
        buttonQ = (ImageButton) findViewById(R.id.buttonQ);
        buttonQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                Answers.getInstance().logCustom(new CustomEvent("Instruction Button pressed"));
                // The tick loop is stopped before leaving, and finish() drops this screen so back
                // from the next activity does not return here.
                handler.removeCallbacks(runnableClock);
                Intent intent = new Intent(ClockActivity.this, InstructionActivity.class);
                startActivity(intent);
                finish();
            }
        });
        buttonRecord = (ImageButton) findViewById(R.id.buttonRecord);
        buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                Answers.getInstance().logCustom(new CustomEvent("Local Record Button pressed"));
                Intent intent = new Intent(ClockActivity.this,LocalRecordActivity.class);
                handler.removeCallbacks(runnableClock);
                startActivity(intent);
                finish();

            }
        });
        functionImageView = (ImageView) findViewById(R.id.functionImageView);
        functionImageView.setOnTouchListener(new OnSwipeTouchListener(ClockActivity.this) {
            @Override
            public void onSwipeRight() {
                functionImageView.setImageResource(R.drawable.toggle_button_boxing);
                if (soundOn) {
                    sounds.play(sToggle, 1, 1, 0, 0, 1);
                }
                // Removing the touch listener means a second swipe during the 300 ms delay cannot
                // start another transition.
                handler.removeCallbacks(runnableClock);
                functionImageView.setOnTouchListener(null);
                Toast toast = Toast.makeText(ClockActivity.this, getString(R.string.switch_to_game_mode), Toast.LENGTH_SHORT);
                toast.show();
                // The 300 ms delay leaves the new toggle image, sound and toast visible before
                // MainActivity replaces this screen.
                Handler handlerSwipeRight = new Handler();
                handlerSwipeRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ClockActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                }, 300);

            }
            @Override
            public void onSwipeLeft() {
                functionImageView.setImageResource(R.drawable.toggle_button_calculator);
                if (soundOn) {
                    sounds.play(sToggle, 1, 1, 0, 0, 1);
                }
                // Same sequence as onSwipeRight, except that an analytics event is logged and the
                // target is CalculatorActivity.
                Answers.getInstance().logCustom(new CustomEvent("Calculator Activity reached"));
                handler.removeCallbacks(runnableClock);
                functionImageView.setOnTouchListener(null);
                Toast toast = Toast.makeText(ClockActivity.this,getString(R.string.switch_to_calculator_mode),Toast.LENGTH_SHORT);
                toast.show();
                Handler handlerSwipeLeft = new Handler();
                handlerSwipeLeft.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ClockActivity.this,CalculatorActivity.class);
                        startActivity(intent);
                        finish();

                    }
                }, 300);

            }
        });
    }

    // Refreshes the clocks and ticks once per second
    private Runnable runnableClock = new Runnable() {
        @Override
        public void run() {

            analog.refreshDrawableState();
            digital.refreshDrawableState();

            if (soundOn) {
                sounds.play(sClockTick, 0.2f, 0.2f, 0, 0, 1);
            }

            // Each run schedules the next one 1000 ms later, so the period is one second plus the
            // run's own time; removeCallbacks(runnableClock) cancels the pending repost.
            handler.postDelayed(runnableClock, 1000);
        }

    };

    @Override
    public void onBackPressed() {
        if (soundOn) {
            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
        }

        // The dialog body is the dialog_exit layout, with the yes and no buttons added by the
        // builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(ClockActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_exit,null);
        builder.setView(customView);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // System.exit(0) after finish() ends the whole process, so every activity in the
                // task goes too.
                finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    // the ticks that onStop ended go on when the screen comes back
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the callback, so this single post restarts exactly one loop; onRestart is
        // not called on first start, when onCreate has already posted.
        handler.post(runnableClock);
    }

    // no ticks while the screen is left, with Home or before it is destroyed
    @Override
    protected void onStop() {
        handler.removeCallbacks(runnableClock);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        // After release the sound IDs are unusable; the tick loop was already stopped in onStop,
        // so it cannot play into the released pool.
        sounds.release();
        super.onDestroy();
    }
}
