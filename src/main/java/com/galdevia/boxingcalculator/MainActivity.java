/*
 * Runs a one-player boxing game on one Android screen: the player works the right boxer with a
 * guard switch, a punch button and a sway button, while an OpponentAi object drives the left
 * boxer. A Runnable that reposts itself on a Handler is the round clock. On each tick it asks the
 * AI for an attack, advances the round time by the level's tick interval, and checks for a
 * knockdown lead, a boxer out of stamina or the end of the round. Round ends go to gameOverState,
 * which turns knockdowns, landed punches and stamina into round marks out of 10 and a running game
 * score, then chains playOtherRound or showFinalResult through delayed posts. A won game calls
 * restartGame with the next level, up to six, and a finished run stores its score in
 * SharedPreferences as Gson JSON of a score-keyed TreeMap. Many boolean fields hold both boxers'
 * guard, punch and sway state and are shared by click handlers, animation callbacks and the round
 * loop.
 */
package com.galdevia.boxingcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.Random;
import java.util.TreeMap;

/**
 * Every click listener, animation-finish callback and posted Runnable here runs on the main
 * looper, so they never run at the same time, and each sees the flag changes made by the others in
 * call order.
 */
public class MainActivity extends Activity {


    static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Player's guard: exactly one of isUpRightGuarding and isDownRightGuarding is true.
     * buttonEqual sets them as a pair, and restartGame and playOtherRound reset them to up.
     * checkMarkLeftBoxer tests both flags, so they must stay complementary.
     */
    private boolean isUpRightGuarding = true;
    private boolean isDownRightGuarding = false;
    private AdView adView;

    /**
     * Mirrors the "sound" preference, which holds "on" or "off"; every sounds.play call is gated
     * on it.
     */
    private boolean soundOn = true;

    private Gson gson;
    private Type type;

    private CustomAnimationDrawable rightBodySwayAnimation;
    private ImageButton soundButton;
    private CustomAnimationDrawable leftBodySwayAnimation;
    /**
     * Current game number, 1 to 6, or 0 before the first game. restartGame sets it and
     * showFinalResult raises it after a won game. opponentResponds reads it to set how often the
     * AI reacts late.
     */
    private int level = 0;
    /**
     * Knockdown countdown state shared by both bow Runnables: bowCount counts ticks done and
     * bowFinalCount is the count at which the countdown stops. boxerPunchedDown sets both before
     * posting.
     */
    private int bowCount;
    private Handler handlerBow;
    private int bowFinalCount;
    /**
     * Round time in milliseconds, advanced by currentFrequency on each runnableRound tick instead
     * of read from a clock, so the pause during a knockdown uses up no round time.
     */
    private int currentGameTime = 0;

    private ImageView functionImageView;
    private ProgressBar progressBarLeft;
    private ProgressBar progressBarRight;
    private ImageView backgroundArena;
    private ImageButton buttonPlus;
    private ImageButton buttonStart;
    private ImageButton buttonStartOnScreen;
    private ImageButton buttonDot;
    private TextView boxerLeftScore;
    private TextView boxerRightScore;
    private TextView staminaLeftTextView;
    private TextView staminaRightTextView;
    private TextView finalResultTextView;
    private TextView gameNumTextView;
    private ImageButton buttonQ;
    private ImageButton buttonRecord;
    private ImageView rightBoxerKnockDownView;
    private ImageView leftBoxerKnockDownView;
    private RelativeLayout leftBoxerLayout;
    private RelativeLayout rightBoxerLayout;
    private ImageView punchRightUp;
    private ImageView punchRightDown;
    private ImageView punchLeftUp;
    private ImageView punchLeftDown;
    private ImageView straightBodyLeft;
    private ImageView straightBodyRight;
    private ImageView standStraightLeft;
    private ImageView standStraightRight;
    private ImageView winStraightLeft;
    private ImageView winStraightRight;
    private ImageButton buttonEqual;
    /**
     * The default shared preferences hold "sound", "username", "user_password" and "records".
     */
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView welcomeMessage;
    private RelativeLayout calculatorBackground;
    private RelativeLayout bannerWelcomeLayout;

    private ImageButton buttonExit;
    private CustomAnimationDrawable punchLeftUpAnimation;
    private CustomAnimationDrawable punchLeftDownAnimation;
    private CustomAnimationDrawable punchRightUpAnimation;
    private CustomAnimationDrawable punchRightDownAnimation;
    private CustomAnimationDrawable boxerRightPunchAwayAnimation;
    private CustomAnimationDrawable boxerLeftPunchAwayAnimation;

    /**
     * True while the player's sway animation plays; checkMarkLeftBoxer counts no hit on the player
     * while it is set.
     */
    private boolean isSwayRight = false;
    private boolean isUpRightpunching = false;
    private boolean isUpLeftpunching = false;
    private boolean isDownRightpunching = false;
    private boolean isDownLeftpunching = false;
    private boolean isRightPunchAnimationOn = false; //punching&swaying movement cancel animation
    /**
     * Left-boxer counterpart of isRightPunchAnimationOn; leftBoxerSway does nothing while it is
     * true.
     */
    private boolean isLeftPunchAnimationOn = false;

    /**
     * True while the AI's sway plays; checkMarkRightBoxer then lets every player punch miss.
     */
    private boolean isSwayLeft = false;
    private boolean isUpLeftGuarding = true;
    private boolean isDownLeftGuarding = false;

    /**
     * Set on each runnableRound tick and cleared when the loop stops itself on time-out or
     * knockdown; removeAllCallback checks it before cancelling a pending tick.
     */
    private boolean runnableIsRunning = false;
    private boolean calPunchingStage = false; // counting the score during punching stage otherwise other spots u punch wont count as score
    private boolean punchingDownWin = false; // set when a boxer's stamina runs out during a round

    /**
     * Round 1 to 3 of the current game. restartGame's start step sets 1 and gameOverState raises
     * it. A win by stamina-out reads it to weight the score.
     */
    private int round = 0;
    private int scoreRight = 0;     // number of punches landed by the right boxer
    private int scoreLeft = 0;      // number of punches landed by the left boxer
    private int ultimateMarkRight = 0;
    /**
     * Both staminas are set from the level's STAMINA constant only in restartGame, so they carry
     * over from round to round within a game. A hit takes 1 or 2, each knockdown countdown tick
     * takes 1, and the value is clamped at 0, which runnableRound treats as a stamina-out.
     */
    private int staminaRight;
    private int staminaLeft;
    private OpponentAi opponentAi;
    /**
     * Marks out of 10 for the last round: 10 for the winner, 6 to 9 for the loser, or 10 each on a
     * tie. gameOverState shows them at the round's end.
     */
    private int eachRoundMarkLeft;
    private int eachRoundMarkRight;
    /**
     * Sums of the round marks over the current game. showFinalResult compares them to decide the
     * game, and restartGame zeroes them.
     */
    private int totalRoundMarkLeft;
    private int totalRoundMarkRight;
    /**
     * The player's score for the whole run of games. It is reset only when restartGame starts
     * level 1, moved up or down by every round result in gameOverState, and copied into score for
     * saving when the run ends.
     */
    private int totalGameMarkRight;
    /**
     * Knockdowns each boxer has taken in the current round. restartGame and playOtherRound reset
     * them, and gameOverState compares them when time runs out.
     */
    private int leftBoxerPunchedDown;
    private int rightBoxerPunchedDown;
    /**
     * Drawable IDs for the left boxer's art, picked per level in restartGame; later code loads the
     * opponent's images through these fields, so each game shows its own opponent.
     */
    private int punchUpLeftAnimationID;
    private int punchDownLeftAnimationID;
    /**
     * The Handler that runnableRound posts itself to. restartGame, boxerPunchedDown and
     * playOtherRound replace it, and removeCallbacks cancels only posts made on the same instance.
     */
    private Handler handler;
    private int leftBoxerPunchDownID;
    private int leftBoxerKneelDownID;
    private int leftBoxerPunchAwayAnimationID;
    private int leftBoxerSwayAnimationID;
    private int leftBoxerStraightID;
    private int leftBoxerWinID;



    private int currentFrequency; // speed u respond to attacks
    private Animation animationBlinkStartButton;

    /**
     * IDs returned by sounds.load in onCreate; sounds.play takes them to choose the clip.
     */
    private int sPressButton;
    private int sPunch;
    private int sSway;
    private int sMoveUpDown;
    private int sScreamSelf;
    private int sScreamOpp;
    private int sClockTick;
    private int sGameStart;
    private int sGameOver;
    private int sGameWin;
    private int sGameTie;
    private int sBeep;
    private int sTriumph;
    private int sGameLost;
    private int sRoundStart;
    private int sToggle;
    private int sTingting;

    /**
     * One pool for all short effects, with at most 10 playing together; onDestroy releases it.
     */
    private SoundPool sounds;
    private int sfinalVictory;

    /**
     * Starting stamina per level. restartGame gives both boxers the same value, and the start of
     * each game sets the progress bars' max from it.
     */
    private final int STAMINA_LEVEL_1 = 50;
    private final int STAMINA_LEVEL_2 = 70;
    private final int STAMINA_LEVEL_3 = 80;
    private final int STAMINA_LEVEL_4 = 90;
    private final int STAMINA_LEVEL_5 = 100;
    private final int STAMINA_LEVEL_6 = 100;
    /**
     * Final run score, copied from totalGameMarkRight just before scoreRecord stores it as the
     * record's key.
     */
    private int score = 0;

    /**
     * Tick interval of runnableRound per level, in ms. A shorter interval gives more AI attacks
     * per round and more ticks to reach GAME_TIME.
     */
    private final int RENEW_ACTION_FREQUENCY_LEVEL1 = 900;                // speed u respond to attacks
    private final int RENEW_ACTION_FREQUENCY_LEVEL2 = 800;                // speed u respond to attacks
    private final int RENEW_ACTION_FREQUENCY_LEVEL3 = 700;                // speed u respond to attacks
    private final int RENEW_ACTION_FREQUENCY_LEVEL4 = 650;                // speed u respond to attacks
    private final int RENEW_ACTION_FREQUENCY_LEVEL5 = 620;                // speed u respond to attacks
    private final int RENEW_ACTION_FREQUENCY_LEVEL6 = 550;                // speed u respond to attacks



    /**
     * Compared with the summed tick intervals, not wall time. Example: at level 1, 44 ticks of 900
     * ms give 39600, still under 40000, and the 45th tick gives 40500 and ends the round. At level
     * 6, 73 ticks of 550 ms are needed.
     */
    private final int GAME_TIME = 40000; // milliseconds

    /**
     * Builds the screen once: loads the banner ad, reads preferences, loads every sound and wires
     * all buttons. It then leaves the game idle through gameOverState(true), so no round runs
     * until a start button calls restartGame(1).
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Data Persistence
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // One editor is kept for the whole activity; every change is written with commit(), which
        // saves synchronously.
        prefsEditor = appSharedPrefs.edit();

        gson = new Gson();
        // The anonymous TypeToken subclass keeps the TreeMap<Float, String[]> generic type
        // readable at runtime; scoreRecord reads and writes the "records" JSON with it.
        type = new TypeToken<TreeMap<Float, String[]>>() {
        }.getType();


        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        // load the sound effects
        sPressButton = sounds.load(this, R.raw.button, 1);
        sPunch = sounds.load(this, R.raw.punch, 1);
        sSway = sounds.load(this, R.raw.sway1, 1);
        sMoveUpDown = sounds.load(this, R.raw.move1, 1);
        sScreamSelf = sounds.load(this, R.raw.scream_self, 1);
        sScreamOpp = sounds.load(this, R.raw.scream_male2, 1);
        sClockTick = sounds.load(this, R.raw.clock_tick, 1);
        sGameStart = sounds.load(this, R.raw.race_start_ready_go, 1);
        sGameOver = sounds.load(this, R.raw.game_over_sound, 1);
        sGameWin = sounds.load(this, R.raw.game_win, 1);
        sGameTie = sounds.load(this, R.raw.game_start_or_level_up, 1);
        sBeep = sounds.load(this, R.raw.beep, 1);
        sTriumph = sounds.load(this, R.raw.triumph, 1);
        sGameLost = sounds.load(this, R.raw.game_lost, 1);
        sRoundStart = sounds.load(this, R.raw.round_start, 1);
        sToggle = sounds.load(this, R.raw.toggle_sound, 1);
        sTingting = sounds.load(this, R.raw.ting_ting, 1);
        sfinalVictory = sounds.load(this, R.raw.crowd_yay, 1);

        // Alpha from 1 to 0.1 over 800 ms, repeated forever in reverse, makes the on-screen start
        // button blink steadily until restartGame clears it.
        animationBlinkStartButton = new AlphaAnimation(1, 0.1f);
        animationBlinkStartButton.setDuration(800); // this is how fast u can see through
        animationBlinkStartButton.setInterpolator(new LinearInterpolator());
        animationBlinkStartButton.setRepeatCount(Animation.INFINITE);
        animationBlinkStartButton.setRepeatMode(Animation.REVERSE);


        buttonStartOnScreen = (ImageButton) findViewById(R.id.buttonStartOnScreen);
        buttonStartOnScreen.startAnimation(animationBlinkStartButton);
        buttonStartOnScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn)
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                // Both start buttons begin at level 1, which also resets the run score.
                restartGame(1);

            }
        });



        soundButton = (ImageButton) findViewById(R.id.buttonSound);

        //get the data back from a tiny storage container
        if (appSharedPrefs.contains("sound")) {
            // Only the exact string "on" counts as on; any other stored value shows the off icon
            // and mutes.
            if (appSharedPrefs.getString("sound", "").toString().equals("on")) {
                soundButton.setImageResource(R.drawable.button_soundon);
                soundOn = true;
            } else {
                soundButton.setImageResource(R.drawable.button_soundoff);
                soundOn = false;
            }
        } else {
            // First launch stores "on", so the toggle below, which reads the preference rather
            // than soundOn, has a value to flip. The icon stays as the layout sets it.
            prefsEditor.putString("sound", "on");
            prefsEditor.commit();
            soundOn = true;
        }

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound uses the old setting, so turning sound off still clicks and
                // turning it on is silent.
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }
                // The stored preference, not soundOn, decides the new state; each branch writes
                // both so they stay equal.
                if (appSharedPrefs.getString("sound", "").toString().equals("on")) {
                    soundButton.setImageResource(R.drawable.button_soundoff);
                    prefsEditor.putString("sound", "off");
                    prefsEditor.commit();
                    soundOn = false;
                } else {
                    soundButton.setImageResource(R.drawable.button_soundon);
                    prefsEditor.putString("sound", "on");
                    prefsEditor.commit();
                    soundOn = true;
                }
            }
        });

        bannerWelcomeLayout = (RelativeLayout) findViewById(R.id.bannerWelcomeLayout);
        welcomeMessage = (TextView) findViewById(R.id.welcomeMessage);

        // The name dialog in scoreRecord stores "username", so the greeting gets a name only after
        // the first saved score.
        if (appSharedPrefs.contains("username")) {
            String userName = appSharedPrefs.getString("username", "").toString();
            welcomeMessage.setText(getString(R.string.cheer_up) + " " + userName);
        } else {
            welcomeMessage.setText(getString(R.string.cheer_up));
        }

        functionImageView = (ImageView) findViewById(R.id.functionImageView);
        // A left swipe on this image leaves for ClockActivity. The listener removes itself first,
        // so a second swipe during the 300 ms delay cannot start the activity twice.
        // resetFunctionImageButton puts the same behaviour back after game phases that remove it.
        functionImageView.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeLeft() {

                functionImageView.setImageResource(R.drawable.toggle_button_clock);
                if (soundOn) {
                    sounds.play(sToggle, 1, 1, 0, 0, 1);
                }

                //move this screen to the next activity screen
                Answers.getInstance().logCustom(new CustomEvent("Clock Activity reached"));
                functionImageView.setOnTouchListener(null);
                Toast toast = Toast.makeText(MainActivity.this, R.string.switch_to_clock_mode, Toast.LENGTH_SHORT);
                toast.show();

                // Stops the round loop, so no tick runs against this activity after it finishes.
                removeAllCallback(); // remove handler in case when u change the screen to another activity during background is running
                Handler delayHandler = new Handler();
                // The 300 ms delay lets the toggle image and sound play before the switch;
                // finish() then drops this activity, so Back does not return to it.
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, ClockActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }, 300);

            }
        });

        calculatorBackground = (RelativeLayout) findViewById(R.id.activity_main);

        buttonExit = (ImageButton) findViewById(R.id.buttonExit);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the exit confirmation dialog with the Back key.
                onBackPressed();
            }

        });


        buttonQ = (ImageButton) findViewById(R.id.buttonQ);
        buttonQ.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }

                Answers.getInstance().logCustom(new CustomEvent("Instruction Button pressed"));

                Intent intent = new Intent(MainActivity.this, InstructionActivity.class);
                // Stops the round loop before leaving; finish() ends this activity, so a game in
                // progress is lost.
                removeAllCallback();
                startActivity(intent);
                finish();

            }
        });


        buttonRecord = (ImageButton) findViewById(R.id.buttonRecord);
        buttonRecord.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }

                Answers.getInstance().logCustom(new CustomEvent("Local Record Button pressed"));
                Intent intent = new Intent(MainActivity.this, LocalRecordActivity.class);
                removeAllCallback();
                startActivity(intent);
                finish();

            }
        });

        buttonStart = (ImageButton) findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                }

                // Same as the on-screen start button: a fresh run at level 1.
                restartGame(1);
            }
        });

        animationBlinkStartButton = new AlphaAnimation(1, 0.1f);
        animationBlinkStartButton.setDuration(800); // this is how fast u can see through
        animationBlinkStartButton.setInterpolator(new LinearInterpolator());
        animationBlinkStartButton.setRepeatCount(Animation.INFINITE);
        animationBlinkStartButton.setRepeatMode(Animation.REVERSE);


        boxerLeftScore = (TextView) findViewById(R.id.boxerLeftscore);
        boxerRightScore = (TextView) findViewById(R.id.boxerRightscore);
        finalResultTextView = (TextView) findViewById(R.id.finalResultTextView);
        gameNumTextView = (TextView) findViewById(R.id.gameNum);
        leftBoxerKnockDownView = (ImageView) findViewById(R.id.leftBoxerKnockDownView);
        rightBoxerKnockDownView = (ImageView) findViewById(R.id.rightBoxerKnockDownView);
        rightBoxerLayout = (RelativeLayout) findViewById(R.id.rightBoxerLayout);
        leftBoxerLayout = (RelativeLayout) findViewById(R.id.leftBoxerLayout);
        punchLeftUp = (ImageView) findViewById(R.id.punchLeftUP);
        punchLeftDown = (ImageView) findViewById(R.id.punchLeftDown);
        straightBodyLeft = (ImageView) findViewById(R.id.leftStraight);
        standStraightLeft = (ImageView) findViewById(R.id.standingStraightLeft);
        // The standing images show during the Ready phase; restartGame's start step hides them
        // once the fighting layouts appear.
        standStraightLeft.setVisibility(View.VISIBLE);
        winStraightLeft = (ImageView) findViewById(R.id.winStraightLeft);
        backgroundArena = (ImageView) findViewById(R.id.backgroundArena);
        staminaRightTextView = (TextView) findViewById(R.id.boxerRightstamina);
        staminaLeftTextView = (TextView) findViewById(R.id.boxerLeftstamina);
        progressBarLeft = (ProgressBar) findViewById(R.id.progressbarLeft);
        progressBarRight = (ProgressBar) findViewById(R.id.progressbarRight);
        punchRightUp = (ImageView) findViewById(R.id.punchRightUP);
        punchRightDown = (ImageView) findViewById(R.id.punchRightDown);
        straightBodyRight = (ImageView) findViewById(R.id.rightStraight);
        standStraightRight = (ImageView) findViewById(R.id.standingStraightRight);
        standStraightRight.setVisibility(View.VISIBLE);
        winStraightRight = (ImageView) findViewById(R.id.winStraightRight);
        buttonDot = (ImageButton) findViewById(R.id.buttonDot);
        buttonEqual = (ImageButton) findViewById(R.id.buttonEqual);
        buttonPlus = (ImageButton) findViewById(R.id.buttonPlus);


        // Switches the player's guard between up and down. Any running punch animation is stopped
        // first, then the AI may react to the new stance.
        buttonEqual.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) { // defence UP/DOWN
                // The visible punch image records the current guard: when up is visible the player
                // is guarding up, so this branch moves the guard down.
                if (punchRightUp.getVisibility() == View.VISIBLE) {
                    if (soundOn) {
                        sounds.play(sMoveUpDown, 1, 1, 0, 0, 1);
                    }
                    if (punchRightDownAnimation != null)
                        punchRightDownAnimation.stop();
                    if (punchRightUpAnimation != null)
                        punchRightUpAnimation.stop();
                    punchRightUp.setVisibility(View.INVISIBLE);
                    punchRightDown.setVisibility(View.VISIBLE);
                    isUpRightGuarding = false;
                    isDownRightGuarding = true;
                } else {
                    if (soundOn) {
                        sounds.play(sMoveUpDown, 1, 1, 0, 0, 1);
                    }
                    if (punchRightDownAnimation != null)
                        punchRightDownAnimation.stop();
                    if (punchRightUpAnimation != null)
                        punchRightUpAnimation.stop();
                    punchRightUp.setVisibility(View.VISIBLE);
                    punchRightDown.setVisibility(View.INVISIBLE);
                    isUpRightGuarding = true;
                    isDownRightGuarding = false;
                }

                // The AI sees the left guard and the player's punch and guard flags, and returns a
                // reaction code that opponentResponds applies at once or after 500 ms.
                opponentResponds(opponentAi.reactToPlayer(isUpLeftGuarding, isDownLeftGuarding, isUpRightpunching, isUpRightGuarding, isDownRightpunching, isDownRightGuarding));
            }
        });

        buttonPlus.setOnClickListener(new View.OnClickListener() { // how to avoid punch and counter hit by adding sway

            public void onClick(View v) { // sway

                if (!isRightPunchAnimationOn) { // swaying animation cant be toyed with

                    // Punch and sway stay off until the one-shot sway ends. Its finish callback
                    // clears isSwayRight, which until then makes every AI punch miss.
                    setPlayButtonClickable(false);
                    isSwayRight = true;
                    rightBodySwayAnimation = new CustomAnimationDrawable((AnimationDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.right_body_sway_animation)) {
                        void onAnimationFinish() {
                            isSwayRight = false;
                            setPlayButtonClickable(true);
                        }
                    };

                    rightBodySwayAnimation.setOneShot(true);
                    straightBodyRight.setImageDrawable(rightBodySwayAnimation);
                    // start() is posted to the view's queue so it runs after the new drawable is
                    // attached to the view.
                    straightBodyRight.post(new Runnable() {
                        public void run() {
                            rightBodySwayAnimation.start();
                            if (soundOn) {
                                sounds.play(sSway, 1, 1, 0, 0, 1);
                            }

                        }

                    });

                }

            }
        });
        // Throws a punch at the height of the current guard. The hit check runs in the posted
        // Runnable, but opponentResponds runs at once in this click. So an AI reaction applied at
        // once changes the left guard before the hit is judged, while one delayed by 500 ms comes
        // after it.
        buttonDot.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                if (punchRightUp.getVisibility() == View.VISIBLE) {
                    // Both play buttons stay off until the one-shot punch ends, so one press gives
                    // at most one hit check.
                    setPlayButtonClickable(false);
                    isUpRightpunching = true;
                    // Brought to front so this punch is drawn over the opponent.
                    rightBoxerLayout.bringToFront();
                    // Wraps the view's current AnimationDrawable; the finish callback re-enables
                    // the buttons and clears the punching flag that the AI reads.
                    punchRightUpAnimation = new CustomAnimationDrawable((AnimationDrawable) punchRightUp.getDrawable()) {
                        void onAnimationFinish() {
                            isUpRightpunching = false;
                            setPlayButtonClickable(true);
                        }
                    };

                    punchRightUpAnimation.setOneShot(true);
                    punchRightUp.setImageDrawable(punchRightUpAnimation);
                    punchRightUp.post(new Runnable() {
                        public void run() {
                            punchRightUpAnimation.start();
                            // Judged as an up punch: it lands only if the left boxer guards down
                            // and is not swaying.
                            checkMarkRightBoxer(true);
                            if (soundOn) {
                                sounds.play(sPunch, 1, 1, 0, 0, 1);
                            }
                        }
                    });
                    opponentResponds(opponentAi.reactToPlayer(isUpLeftGuarding, isDownLeftGuarding, isUpRightpunching, isUpRightGuarding, isDownRightpunching, isDownRightGuarding));
                } else {
                    setPlayButtonClickable(false);
                    isDownRightpunching = true;
                    rightBoxerLayout.bringToFront();
                    punchRightDownAnimation = new CustomAnimationDrawable((AnimationDrawable) punchRightDown.getDrawable()) {
                        void onAnimationFinish() {
                            isDownRightpunching = false;
                            setPlayButtonClickable(true);
                        }
                    };

                    punchRightDownAnimation.setOneShot(true);
                    punchRightDown.setImageDrawable(punchRightDownAnimation);
                    punchRightDown.post(new Runnable() {
                        public void run() {
                            punchRightDownAnimation.start();
                            // Judged as a down punch: it lands only if the left boxer guards up
                            // and is not swaying.
                            checkMarkRightBoxer(false);
                            if (soundOn) {
                                sounds.play(sPunch, 1, 1, 0, 0, 1);
                            }
                        }
                    });
                    opponentResponds(opponentAi.reactToPlayer(isUpLeftGuarding, isDownLeftGuarding, isUpRightpunching, isUpRightGuarding, isDownRightpunching, isDownRightGuarding));
                }
            }
        });

        // Idle start: play buttons off and level 0 until a start button is pressed.
        gameOverState(true);
    }

    /**
     * Handles a knockdown while the round loop is stopped. It shows the knockdown image, counts
     * the knockdown and runs a countdown that drains stamina. After waitingTime it restores both
     * boxers, zeroes the punch scores and restarts runnableRound on a new handler. currentGameTime
     * is left as it is, so the round resumes where it stopped.
     */
    public void boxerPunchedDown(String who) {
        if (soundOn) {
            sounds.play(sGameOver, 1, 1, 0, 0, 1);
        }
        // The delayed restore below gives back the start button and the swipe; help and record
        // come back only with restartGame's start step or scoreRecord.
        buttonStart.setClickable(false);
        functionImageView.setOnTouchListener(null);
        buttonQ.setClickable(false);
        buttonRecord.setClickable(false);
        // The play buttons stay on, so a punch that lands during the countdown still costs stamina
        // but adds no point.
        calPunchingStage = false;
        int waitingTime;
        if (who.equals("right")) {
            rightBoxerLayout.setVisibility(View.INVISIBLE);
            rightBoxerKnockDownView.setImageResource(R.drawable.right_box_knock_down_image);
            rightBoxerKnockDownView.setVisibility(View.VISIBLE);
            rightBoxerPunchedDown++;
            handlerBow = new Handler();
            bowCount = 0;
            // Two independent coin flips pick the countdown. The first flip gives bowFinalCount 2
            // with a 3000 ms wait, half the time. Otherwise a second flip gives 4 with 5000 ms or
            // 1 with 2000 ms, a quarter each. Each wait is (bowFinalCount + 1) × 1000 ms, so the
            // restore comes one second after the last tick.
            if ((new Random().nextInt(2)) == 1) {
                bowFinalCount = 2;
                waitingTime = 3000;
            } else if ((new Random().nextInt(2)) == 0) {
                bowFinalCount = 4;
                waitingTime = 5000;
            } else {
                bowFinalCount = 1;
                waitingTime = 2000;
            }


            // The first tick runs at once; runnableBowDownRight then reposts itself every second.
            handlerBow.post(runnableBowDownRight);

        } else {
            leftBoxerLayout.setVisibility(View.INVISIBLE);
            // Uses the current level's own knockdown image for the opponent.
            leftBoxerKnockDownView.setImageResource(leftBoxerPunchDownID);
            leftBoxerKnockDownView.setVisibility(View.VISIBLE);
            leftBoxerPunchedDown++;

            handlerBow = new Handler();

            bowCount = 0;
            if ((new Random().nextInt(2)) == 1) {
                bowFinalCount = 2;
                waitingTime = 3000;
            } else if ((new Random().nextInt(2)) == 0) {
                bowFinalCount = 4;
                waitingTime = 5000;
            } else {
                bowFinalCount = 1;
                waitingTime = 2000;
            }

            handlerBow.post(runnableBowDownLeft);

        }

        // A new handler for the restarted loop; the tick that called this method already removed
        // runnableRound from the old one.
        handler = new Handler();


        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            public void run() {


                rightBoxerKnockDownView.setVisibility(View.INVISIBLE);
                leftBoxerKnockDownView.setVisibility(View.INVISIBLE);
                rightBoxerLayout.setVisibility(View.VISIBLE);
                leftBoxerLayout.setVisibility(View.VISIBLE);
                scoreLeft = 0;
                boxerLeftScore.setText(getString(R.string.zero));
                scoreRight = 0;
                boxerRightScore.setText(getString(R.string.zero));
                backgroundArena.setImageResource(R.drawable.screen_net_racing);
                // Scoring resumes only now, together with the loop.
                calPunchingStage = true;
                handler.post(runnableRound);
                buttonStart.setClickable(true);
                resetFunctionImageButton();

            }

        }, waitingTime);


    }


    /**
     * Starts game number level. It locks the controls, picks the level's AI, tick interval,
     * starting stamina and opponent art, and resets all per-game and per-round state. After 3000
     * ms of "Ready" it shows the boxers, enables the controls and posts runnableRound. Level 1
     * also clears the run score, so later levels add to it.
     */
    public void restartGame(int level) {
        if (soundOn) {
            sounds.play(sGameStart, 0.8f, 0.8f, 0, 0, 1);
        }
        buttonStartOnScreen.setClickable(false);
        // clearAnimation stops the endless blink; nothing in this class shows the button again.
        buttonStartOnScreen.clearAnimation();
        buttonStartOnScreen.setVisibility(View.INVISIBLE);
        buttonStart.setClickable(false);
        functionImageView.setOnTouchListener(null);
        buttonQ.setClickable(false);
        buttonRecord.setClickable(false);
        bannerWelcomeLayout.setVisibility(View.VISIBLE);
        // Play buttons stay off through the 3000 ms Ready phase; the delayed start step turns them
        // on.
        setPlayButtonClickable(false);
        buttonEqual.setClickable(false);
        // Cleared so a stamina-out at the end of the last game does not make this game's rounds
        // score as stamina-outs.
        punchingDownWin = false;
        //restart all bleow
        this.level = level;
        Answers.getInstance().logCustom(new CustomEvent("Level Play").putCustomAttribute("Category", "" + level));
        if (level == 1) {
            ultimateMarkRight = 0; // score your get in your 1st game only


            // Levels 1, 4 and 5 use the base OpponentAi, while 2, 3 and 6 use OpponentAi2,
            // OpponentAi3 and OpponentAi4. Levels 4 and 5 differ from 1 only in tick interval,
            // stamina and art.
            opponentAi = new OpponentAi();

            currentFrequency = RENEW_ACTION_FREQUENCY_LEVEL1; // speed u respond to attacks

            gameNumTextView.setText(getString(R.string.game) + level);
            // Both boxers start each game with equal stamina; a new game starts from the new
            // level's value, whatever was left over.
            staminaRight = staminaLeft = STAMINA_LEVEL_1;
            totalGameMarkRight = 0; // append your total score (in 1 game) for each round into total score of that game
            leftBoxerPunchDownID = R.drawable.left_box_knock_down_image;
            leftBoxerKneelDownID = R.drawable.left_boxer_kneel_down_image;
            leftBoxerPunchAwayAnimationID = R.drawable.left_body_punch_away_animation;
            leftBoxerSwayAnimationID = R.drawable.left_body_sway_animation;
            leftBoxerStraightID = R.drawable.boxer_body_stand_left;
            standStraightLeft.setImageResource(leftBoxerStraightID);
            leftBoxerWinID = R.drawable.boxer_body_win_left;
            winStraightLeft.setImageResource(leftBoxerWinID);
            straightBodyLeft.setImageResource(leftBoxerSwayAnimationID);
            punchUpLeftAnimationID = R.drawable.up_left_punch_animation;
            punchLeftUp.setImageResource(punchUpLeftAnimationID);
            punchDownLeftAnimationID = R.drawable.down_left_punch_animation;
            punchLeftDown.setImageResource(punchDownLeftAnimationID);
            calculatorBackground.setBackgroundResource(R.drawable.calculator_background_new1);

        }

        if (level == 2) {
            opponentAi = new OpponentAi2();
            currentFrequency = RENEW_ACTION_FREQUENCY_LEVEL2; // speed u respond to attacks
            gameNumTextView.setText(getString(R.string.game) + level);
            staminaRight = staminaLeft = STAMINA_LEVEL_2;

            leftBoxerPunchDownID = R.drawable.left_box_knock_down_image_game2;
            leftBoxerKneelDownID = R.drawable.left_boxer_kneel_down_image_game2;
            leftBoxerPunchAwayAnimationID = R.drawable.left_body_punch_away_animation_game2;
            leftBoxerSwayAnimationID = R.drawable.left_body_sway_animation_game2;
            leftBoxerStraightID = R.drawable.boxer_body_stand_left_game2;
            standStraightLeft.setImageResource(leftBoxerStraightID);
            leftBoxerWinID = R.drawable.boxer_body_win_left_game2;
            winStraightLeft.setImageResource(leftBoxerWinID);
            straightBodyLeft.setImageResource(leftBoxerSwayAnimationID);
            punchUpLeftAnimationID = R.drawable.up_left_punch_animation_game2;
            punchLeftUp.setImageResource(punchUpLeftAnimationID);

            punchDownLeftAnimationID = R.drawable.down_left_punch_animation_game2;
            punchLeftDown.setImageResource(punchDownLeftAnimationID);
            calculatorBackground.setBackgroundResource(R.drawable.calculator_background_new2);
        }


        if (level == 3) {
            opponentAi = new OpponentAi3();
            currentFrequency = RENEW_ACTION_FREQUENCY_LEVEL3; // speed u respond to attacks
            gameNumTextView.setText(getString(R.string.game) + level);
            staminaRight = staminaLeft = STAMINA_LEVEL_3;
            leftBoxerPunchDownID = R.drawable.left_box_knock_down_image_game3;
            leftBoxerKneelDownID = R.drawable.left_boxer_kneel_down_image_game3;
            leftBoxerPunchAwayAnimationID = R.drawable.left_body_punch_away_animation_game3;
            leftBoxerSwayAnimationID = R.drawable.left_body_sway_animation_game3;
            leftBoxerStraightID = R.drawable.boxer_body_stand_left_game3;
            standStraightLeft.setImageResource(leftBoxerStraightID);
            leftBoxerWinID = R.drawable.boxer_body_win_left_game3;
            winStraightLeft.setImageResource(leftBoxerWinID);
            straightBodyLeft.setImageResource(leftBoxerSwayAnimationID);
            punchUpLeftAnimationID = R.drawable.up_left_punch_animation_game3;
            punchLeftUp.setImageResource(punchUpLeftAnimationID);
            punchDownLeftAnimationID = R.drawable.down_left_punch_animation_game3;
            punchLeftDown.setImageResource(punchDownLeftAnimationID);
            calculatorBackground.setBackgroundResource(R.drawable.calculator_background_new3);
        }

        if (level == 4) {
            opponentAi = new OpponentAi();
            currentFrequency = RENEW_ACTION_FREQUENCY_LEVEL4; // speed u respond to attacks
            gameNumTextView.setText(getString(R.string.game) + level);
            staminaRight = staminaLeft = STAMINA_LEVEL_4;

            leftBoxerPunchDownID = R.drawable.left_box_knock_down_image_game4;
            leftBoxerKneelDownID = R.drawable.left_boxer_kneel_down_image_game4;
            leftBoxerPunchAwayAnimationID = R.drawable.left_body_punch_away_animation_game4;
            leftBoxerSwayAnimationID = R.drawable.left_body_sway_animation_game4;
            leftBoxerStraightID = R.drawable.boxer_body_stand_left_game4;
            standStraightLeft.setImageResource(leftBoxerStraightID);
            leftBoxerWinID = R.drawable.boxer_body_win_left_game4;
            winStraightLeft.setImageResource(leftBoxerWinID);
            straightBodyLeft.setImageResource(leftBoxerSwayAnimationID);
            punchUpLeftAnimationID = R.drawable.up_left_punch_animation_game4;
            punchLeftUp.setImageResource(punchUpLeftAnimationID);
            punchDownLeftAnimationID = R.drawable.down_left_punch_animation_game4;
            punchLeftDown.setImageResource(punchDownLeftAnimationID);
            calculatorBackground.setBackgroundResource(R.drawable.calculator_background_new4);

        }

        if (level == 5) {
            opponentAi = new OpponentAi();
            currentFrequency = RENEW_ACTION_FREQUENCY_LEVEL5; // speed u respond to attacks
            gameNumTextView.setText(getString(R.string.game) + level);
            staminaRight = staminaLeft = STAMINA_LEVEL_5;

            leftBoxerPunchDownID = R.drawable.left_box_knock_down_image_game5;
            leftBoxerKneelDownID = R.drawable.left_boxer_kneel_down_image_game5;
            leftBoxerPunchAwayAnimationID = R.drawable.left_body_punch_away_animation_game5;
            leftBoxerSwayAnimationID = R.drawable.left_body_sway_animation_game5;
            leftBoxerStraightID = R.drawable.boxer_body_stand_left_game5;
            standStraightLeft.setImageResource(leftBoxerStraightID);
            leftBoxerWinID = R.drawable.boxer_body_win_left_game5;
            winStraightLeft.setImageResource(leftBoxerWinID);
            straightBodyLeft.setImageResource(leftBoxerSwayAnimationID);
            punchUpLeftAnimationID = R.drawable.up_left_punch_animation_game5;
            punchLeftUp.setImageResource(punchUpLeftAnimationID);
            punchDownLeftAnimationID = R.drawable.down_left_punch_animation_game5;
            punchLeftDown.setImageResource(punchDownLeftAnimationID);
            calculatorBackground.setBackgroundResource(R.drawable.calculator_background_new5);

        }


        if (level == 6) {

            opponentAi = new OpponentAi4();
            currentFrequency = RENEW_ACTION_FREQUENCY_LEVEL6; // speed u respond to attacks
            gameNumTextView.setText(getString(R.string.game) + level);
            staminaRight = staminaLeft = STAMINA_LEVEL_6;
            leftBoxerPunchDownID = R.drawable.left_box_knock_down_image_game6;
            leftBoxerKneelDownID = R.drawable.left_boxer_kneel_down_image_game6;
            leftBoxerPunchAwayAnimationID = R.drawable.left_body_punch_away_animation_game6;
            leftBoxerSwayAnimationID = R.drawable.left_body_sway_animation_game6;
            leftBoxerStraightID = R.drawable.boxer_body_stand_left_game6;
            standStraightLeft.setImageResource(leftBoxerStraightID);
            leftBoxerWinID = R.drawable.boxer_body_win_left_game6;
            winStraightLeft.setImageResource(leftBoxerWinID);
            straightBodyLeft.setImageResource(leftBoxerSwayAnimationID);
            punchUpLeftAnimationID = R.drawable.up_left_punch_animation_game6;
            punchLeftUp.setImageResource(punchUpLeftAnimationID);
            punchDownLeftAnimationID = R.drawable.down_left_punch_animation_game6;
            punchLeftDown.setImageResource(punchDownLeftAnimationID);
            // Level 6 reuses the level 1 background.
            calculatorBackground.setBackgroundResource(R.drawable.calculator_background_new1);
        }

        // Round marks start from zero in every game, unlike totalGameMarkRight.
        eachRoundMarkLeft = 0;
        eachRoundMarkRight = 0;
        totalRoundMarkLeft = 0; //total score from each Left player.
        totalRoundMarkRight = 0; //total score from each Right player.

        // Removal has to use the handler that posted runnableRound, so it must come before the
        // field is replaced below. Otherwise a running loop would keep ticking on the old handler.
        removeAllCallback();
        currentGameTime = 0; // a game started mid-round gets its whole first round
        calPunchingStage = true;

        // The Ready phase hides the fighting layouts and shows only the standing images and the
        // Ready text.
        backgroundArena.setImageResource(R.drawable.screen_net_middle);
        finalResultTextView.setVisibility(View.VISIBLE);
        finalResultTextView.setText(getString(R.string.ready_));
        rightBoxerKnockDownView.setVisibility(View.INVISIBLE);
        leftBoxerKnockDownView.setVisibility(View.INVISIBLE);
        leftBoxerLayout.setVisibility(View.INVISIBLE);
        rightBoxerLayout.setVisibility(View.INVISIBLE);

        standStraightLeft.setVisibility(View.VISIBLE);
        standStraightRight.setVisibility(View.VISIBLE);

        winStraightRight.setVisibility(View.INVISIBLE);
        winStraightLeft.setVisibility(View.INVISIBLE);
        staminaLeftTextView.setVisibility(View.INVISIBLE);
        staminaRightTextView.setVisibility(View.INVISIBLE);
        progressBarLeft.setVisibility(View.INVISIBLE);
        progressBarRight.setVisibility(View.INVISIBLE);
        // Both guards go back to up, matching the punch images made visible below.
        isSwayRight = false;
        isUpRightpunching = false;
        isUpRightGuarding = true;
        isDownRightpunching = false;
        isDownRightGuarding = false;
        isSwayLeft = false;
        isUpLeftpunching = false;
        isUpLeftGuarding = true;
        isDownLeftpunching = false;
        isDownLeftGuarding = false;
        scoreRight = 0;
        scoreLeft = 0;
        boxerRightScore.setText("" + scoreRight);
        boxerLeftScore.setText("" + scoreLeft);
        boxerRightScore.setVisibility(View.INVISIBLE);
        boxerLeftScore.setVisibility(View.INVISIBLE);

        // Knockdown counts are per round; playOtherRound also zeroes them.
        rightBoxerPunchedDown = 0;
        leftBoxerPunchedDown = 0;


        punchRightUp.setVisibility(View.VISIBLE);
        punchRightDown.setVisibility(View.INVISIBLE);
        punchLeftUp.setVisibility(View.VISIBLE);
        punchLeftDown.setVisibility(View.INVISIBLE);


        // Every later post of runnableRound uses this handler until the next restart, round or
        // knockdown replaces it.
        handler = new Handler();

        // After 3000 ms of Ready the round starts: round becomes 1, the stamina texts and bars are
        // filled, the controls come back and runnableRound is posted on the handler made above.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                backgroundArena.setImageResource(R.drawable.screen_net_racing);
                finalResultTextView.setText(getString(R.string.go_));
                round = 1;
                staminaLeftTextView.setText("" + staminaLeft);
                staminaRightTextView.setText("" + staminaRight);
                staminaLeftTextView.setVisibility(View.VISIBLE);
                staminaRightTextView.setVisibility(View.VISIBLE);
                // ProgressBar clamps progress to its current max, so setting progress first would
                // cap a level-2 stamina of 70 at the max of 50 left from level 1.
                progressBarLeft.setMax(staminaLeft); // important!!! before .setProgress
                progressBarRight.setMax(staminaRight); // important!!! before .setProgress
                progressBarLeft.setProgress(staminaLeft);
                progressBarRight.setProgress(staminaRight);
                progressBarLeft.setVisibility(View.VISIBLE);
                progressBarRight.setVisibility(View.VISIBLE);


                setPlayButtonClickable(true);
                setPlayButtonClickableLeft(true);

                buttonEqual.setClickable(true);
                boxerRightScore.setVisibility(View.VISIBLE);
                boxerLeftScore.setVisibility(View.VISIBLE);
                leftBoxerLayout.setVisibility(View.VISIBLE);
                rightBoxerLayout.setVisibility(View.VISIBLE);
                standStraightLeft.setVisibility(View.INVISIBLE);
                standStraightRight.setVisibility(View.INVISIBLE);
                buttonStart.setClickable(true);
                resetFunctionImageButton();
                buttonQ.setClickable(true);
                buttonRecord.setClickable(true);
                bannerWelcomeLayout.setVisibility(View.INVISIBLE);

                handler.post(runnableRound);

            }
        }, 3000);

    }

    /**
     * Has two modes. With true it only puts the screen into the idle state at launch. With false
     * it ends a round: it locks the controls, scores the round, shows the result, then posts
     * playOtherRound after 2000 ms or showFinalResult after 4000 ms. runnableRound has already
     * stopped its loop before calling it.
     */
    private void gameOverState(Boolean isFirstTime) {
        if (isFirstTime) {
            buttonEqual.setClickable(false);
            buttonDot.setClickable(false);
            buttonPlus.setClickable(false);

            currentGameTime = 0;

            finalResultTextView.setVisibility(View.INVISIBLE);
            level = 0;

        } else {
            buttonStart.setClickable(false);
            functionImageView.setOnTouchListener(null);
            buttonQ.setClickable(false);
            buttonRecord.setClickable(false);
            calPunchingStage = false;
            buttonEqual.setClickable(false);
            buttonDot.setClickable(false);
            buttonPlus.setClickable(false);

            currentGameTime = 0;

            backgroundArena.setImageResource(R.drawable.screen_net_middle);
            finalResultTextView.setVisibility(View.VISIBLE);


            // Time ran out. Knockdowns decide first, then the punches landed since the last
            // knockdown or the round start, because boxerPunchedDown zeroes both punch scores.
            if (!punchingDownWin) {
                // With fewer knockdowns the player wins 10 to 8, 7 or 6 as the gap is 1, 2 or
                // more. The score gains the mark gap times the player's remaining stamina: a gap
                // of 2 with 40 stamina left gives (10 - 7) × 40 = 120.
                if (rightBoxerPunchedDown < leftBoxerPunchedDown) {
                    finalResultTextView.setText(getString(R.string.you_win_this_round));
                    if (soundOn) {
                        sounds.play(sGameWin, 1, 1, 0, 0, 1);
                    }
                    leftBoxerLayout.setVisibility(View.INVISIBLE);
                    rightBoxerLayout.setVisibility(View.INVISIBLE);
                    leftBoxerKnockDownView.setVisibility(View.VISIBLE);
                    leftBoxerKnockDownView.setImageResource(leftBoxerKneelDownID);
                    winStraightRight.setVisibility(View.VISIBLE);

                    if ((leftBoxerPunchedDown - rightBoxerPunchedDown) > 2) {
                        eachRoundMarkLeft = 6;
                        totalRoundMarkLeft += eachRoundMarkLeft;
                        eachRoundMarkRight = 10;
                        totalRoundMarkRight += eachRoundMarkRight;
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * staminaRight);
                        boxerLeftScore.setText("" + eachRoundMarkLeft);
                        boxerRightScore.setText("" + eachRoundMarkRight);
                    }

                    if ((leftBoxerPunchedDown - rightBoxerPunchedDown) == 2) {
                        eachRoundMarkLeft = 7;
                        totalRoundMarkLeft += eachRoundMarkLeft;
                        eachRoundMarkRight = 10;
                        totalRoundMarkRight += eachRoundMarkRight;
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * staminaRight);
                        boxerLeftScore.setText("" + eachRoundMarkLeft);
                        boxerRightScore.setText("" + eachRoundMarkRight);
                    }
                    if ((leftBoxerPunchedDown - rightBoxerPunchedDown) == 1) {
                        eachRoundMarkLeft = 8;
                        totalRoundMarkLeft += eachRoundMarkLeft;
                        eachRoundMarkRight = 10;
                        totalRoundMarkRight += eachRoundMarkRight;
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * staminaRight);
                        boxerLeftScore.setText("" + eachRoundMarkLeft);
                        boxerRightScore.setText("" + eachRoundMarkRight);
                    }


                } else if (rightBoxerPunchedDown > leftBoxerPunchedDown) {
                    // With more knockdowns the player loses, and the mark gap is multiplied by a
                    // fixed 10 whatever stamina is left: 8 to 10 gives (8 - 10) × 10 = -20.
                    finalResultTextView.setText(getString(R.string.you_lose_this_round));
                    if (soundOn) {
                        sounds.play(sGameOver, 1, 1, 0, 0, 1);
                    }
                    rightBoxerLayout.setVisibility(View.INVISIBLE);
                    leftBoxerLayout.setVisibility(View.INVISIBLE);
                    rightBoxerKnockDownView.setVisibility(View.VISIBLE);
                    winStraightLeft.setVisibility(View.VISIBLE);
                    rightBoxerKnockDownView.setImageResource(R.drawable.right_boxer_kneel_down_image);

                    if ((rightBoxerPunchedDown - leftBoxerPunchedDown) > 2) {
                        eachRoundMarkLeft = 10;
                        totalRoundMarkLeft += eachRoundMarkLeft;
                        eachRoundMarkRight = 6;
                        totalRoundMarkRight += eachRoundMarkRight;
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * 10);
                        boxerLeftScore.setText("" + eachRoundMarkLeft);
                        boxerRightScore.setText("" + eachRoundMarkRight);
                    }

                    if ((rightBoxerPunchedDown - leftBoxerPunchedDown) == 2) {
                        eachRoundMarkLeft = 10;
                        totalRoundMarkLeft += eachRoundMarkLeft;
                        eachRoundMarkRight = 7;
                        totalRoundMarkRight += eachRoundMarkRight;
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * 10);
                        boxerLeftScore.setText("" + eachRoundMarkLeft);
                        boxerRightScore.setText("" + eachRoundMarkRight);
                    }
                    if ((rightBoxerPunchedDown - leftBoxerPunchedDown) == 1) {
                        eachRoundMarkLeft = 10;
                        totalRoundMarkLeft += eachRoundMarkLeft;
                        eachRoundMarkRight = 8;
                        totalRoundMarkRight += eachRoundMarkRight;
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * 10);
                        boxerLeftScore.setText("" + eachRoundMarkLeft);
                        boxerRightScore.setText("" + eachRoundMarkRight);
                    }


                } else if (scoreLeft > scoreRight) {
                    // Equal knockdowns and more punches by the AI: 9 to 10, a fixed -10.
                    finalResultTextView.setText(getString(R.string.you_lose_this_round));
                    if (soundOn) {
                        sounds.play(sGameOver, 1, 1, 0, 0, 1);
                    }
                    rightBoxerLayout.setVisibility(View.INVISIBLE);
                    leftBoxerLayout.setVisibility(View.INVISIBLE);
                    rightBoxerKnockDownView.setVisibility(View.VISIBLE);
                    winStraightLeft.setVisibility(View.VISIBLE);
                    rightBoxerKnockDownView.setImageResource(R.drawable.right_boxer_kneel_down_image);
                    eachRoundMarkLeft = 10;
                    totalRoundMarkLeft += eachRoundMarkLeft;
                    eachRoundMarkRight = 9;
                    totalRoundMarkRight += eachRoundMarkRight;
                    totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * 10);
                    boxerLeftScore.setText("" + eachRoundMarkLeft);
                    boxerRightScore.setText("" + eachRoundMarkRight);

                } else if (scoreLeft < scoreRight) {
                    // Equal knockdowns and more punches by the player: 10 to 9, adding 1 ×
                    // staminaRight.
                    finalResultTextView.setText(getString(R.string.you_win_this_round));
                    if (soundOn) {
                        sounds.play(sGameWin, 1, 1, 0, 0, 1);
                    }
                    leftBoxerLayout.setVisibility(View.INVISIBLE);
                    rightBoxerLayout.setVisibility(View.INVISIBLE);
                    leftBoxerKnockDownView.setVisibility(View.VISIBLE);
                    winStraightRight.setVisibility(View.VISIBLE);
                    leftBoxerKnockDownView.setImageResource(leftBoxerKneelDownID);
                    eachRoundMarkLeft = 9;
                    totalRoundMarkLeft += eachRoundMarkLeft;
                    eachRoundMarkRight = 10;
                    totalRoundMarkRight += eachRoundMarkRight;
                    totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * staminaRight);
                    boxerLeftScore.setText("" + eachRoundMarkLeft);
                    boxerRightScore.setText("" + eachRoundMarkRight);

                } else { // push
                    // Equal knockdowns and equal punches: 10 to 10; the multiplier 0 leaves the
                    // game score unchanged.
                    finalResultTextView.setText(R.string.tie_this_round);
                    if (soundOn) {
                        sounds.play(sGameTie, 1, 1, 0, 0, 1);
                    }
                    rightBoxerLayout.setVisibility(View.INVISIBLE);
                    leftBoxerLayout.setVisibility(View.INVISIBLE);
                    rightBoxerKnockDownView.setVisibility(View.INVISIBLE);
                    leftBoxerKnockDownView.setVisibility(View.INVISIBLE);
                    winStraightLeft.setVisibility(View.VISIBLE);
                    winStraightRight.setVisibility(View.VISIBLE);
                    eachRoundMarkLeft = 10;
                    totalRoundMarkLeft += eachRoundMarkLeft;
                    eachRoundMarkRight = 10;
                    totalRoundMarkRight += eachRoundMarkRight;
                    totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * 0);
                    boxerLeftScore.setText("" + eachRoundMarkLeft);
                    boxerRightScore.setText("" + eachRoundMarkRight);
                }
            } else {
                // A boxer ran out of stamina. staminaLeft is checked first, so if both are 0 the
                // player wins the round, but with 0 stamina that adds nothing.
                if (staminaLeft == 0) {
                    finalResultTextView.setText(getString(R.string.you_win_this_round));
                    if (soundOn) {
                        sounds.play(sGameWin, 1, 1, 0, 0, 1);
                    }
                    leftBoxerLayout.setVisibility(View.INVISIBLE);
                    rightBoxerLayout.setVisibility(View.INVISIBLE);
                    leftBoxerKnockDownView.setVisibility(View.VISIBLE);
                    winStraightRight.setVisibility(View.VISIBLE);
                    leftBoxerKnockDownView.setImageResource(leftBoxerKneelDownID);

                    eachRoundMarkLeft = 6;
                    totalRoundMarkLeft += eachRoundMarkLeft;
                    eachRoundMarkRight = 10;
                    totalRoundMarkRight += eachRoundMarkRight;
                    // An early stamina-out win counts more: the 4-mark gap times staminaRight is
                    // tripled in round 1 and doubled in round 2. Example: round 1 with 30 stamina
                    // left adds 4 × 30 × 3 = 360.
                    if (round == 1) {
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * staminaRight * 3);
                    } else if (round == 2) {
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * staminaRight * 2);
                    } else {
                        totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * staminaRight);
                    }
                    boxerLeftScore.setText("" + eachRoundMarkLeft);
                    boxerRightScore.setText("" + eachRoundMarkRight);

                } else {
                    // The player's stamina is 0: a fixed (6 - 10) × 50 = -200.
                    finalResultTextView.setText(getString(R.string.you_lose_this_round));
                    if (soundOn) {
                        sounds.play(sGameOver, 1, 1, 0, 0, 1);
                    }
                    rightBoxerLayout.setVisibility(View.INVISIBLE);
                    leftBoxerLayout.setVisibility(View.INVISIBLE);
                    rightBoxerKnockDownView.setVisibility(View.VISIBLE);
                    winStraightLeft.setVisibility(View.VISIBLE);
                    rightBoxerKnockDownView.setImageResource(R.drawable.right_boxer_kneel_down_image);
                    eachRoundMarkLeft = 10;
                    totalRoundMarkLeft += eachRoundMarkLeft;
                    eachRoundMarkRight = 6;
                    totalRoundMarkRight += eachRoundMarkRight;
                    totalGameMarkRight += ((eachRoundMarkRight - eachRoundMarkLeft) * 50);
                    boxerLeftScore.setText("" + eachRoundMarkLeft);
                    boxerRightScore.setText("" + eachRoundMarkRight);
                }

            }
            // Puts the score texts, bars and stamina labels above the knockdown and win images
            // just shown.
            boxerLeftScore.bringToFront();
            boxerRightScore.bringToFront();
            progressBarLeft.bringToFront();
            progressBarRight.bringToFront();
            staminaLeftTextView.bringToFront();
            staminaRightTextView.bringToFront();


            // Only a time-out round in round 1 or 2 leads to another round; a stamina-out ends the
            // game at once.
            if ((round < 3) && (punchingDownWin == false)) {
                round++;
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        playOtherRound();

                    }

                }, 2000);

            } else {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        showFinalResult();

                    }

                }, 4000);
            }


        }

    }


    /**
     * Decides the game from the summed round marks and shows them. A loss or a tie ends the run
     * and stores the score. A win either starts the next level through restartGame after 3000 +
     * 2000 ms, or ends the run as a final victory and stores the score.
     */
    public void showFinalResult() {

        boxerLeftScore.setText("" + totalRoundMarkLeft);
        boxerRightScore.setText("" + totalRoundMarkRight);
        rightBoxerKnockDownView.setVisibility(View.INVISIBLE);
        winStraightLeft.setVisibility(View.INVISIBLE);
        leftBoxerKnockDownView.setVisibility(View.INVISIBLE);
        winStraightRight.setVisibility(View.INVISIBLE);


        if (totalRoundMarkLeft > totalRoundMarkRight) {//Lose
            finalResultTextView.setText(getString(R.string.you_lose_this_game_game_over));
            if (soundOn) {
                sounds.play(sGameLost, 1, 1, 0, 0, 1);
            }


            rightBoxerKnockDownView.setVisibility(View.VISIBLE);
            winStraightLeft.setVisibility(View.VISIBLE);
            rightBoxerKnockDownView.setImageResource(R.drawable.right_boxer_kneel_down_image);
            ultimateMarkRight += totalRoundMarkRight;
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                public void run() {

                    if (soundOn) {
                        sounds.play(sTingting, 1, 1, 0, 0, 1);
                    }

                    // The run score is shown and saved 3000 ms after the result text.
                    finalResultTextView.setText(getString(R.string.total_final_score) + totalGameMarkRight);
                    score = totalGameMarkRight; // game over after 1 game
                    scoreRecord();
                }
            }, 3000);

        } else if (totalRoundMarkLeft < totalRoundMarkRight) {
            // This condition picks only the text. level is tested before the increment below, so
            // level 6 gets the final-game text.
            if ((level < 6) && (staminaRight != 0)) {       //Next Game
                finalResultTextView.setText(getString(R.string.you_win_this_game_proceed_to_next_level));
            } else {
                finalResultTextView.setText(getString(R.string.you_win_the_final_game));
            }
            if (soundOn) {
                sounds.play(sTriumph, 1, 1, 0, 0, 1);
            }


            leftBoxerKnockDownView.setVisibility(View.VISIBLE);
            winStraightRight.setVisibility(View.VISIBLE); // Win;
            leftBoxerKnockDownView.setImageResource(leftBoxerKneelDownID);
            // Raised before the check below, so winning level 6 makes it 7 and ends the run.
            level++; // prepare for the next game
            ultimateMarkRight += totalRoundMarkRight; // you gotta know ur score for next round to add them together

            // A staminaRight of 0 also ends the run. The player can win on marks yet lose the last
            // round by stamina-out. Example: 10 to 6 in rounds 1 and 2, then 6 to 10 gives 26 to
            // 22.
            if ((level < 7) && (staminaRight != 0)) {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    public void run() {

                        if (soundOn) {
                            sounds.play(sTingting, 1, 1, 0, 0, 1);
                        }

                        finalResultTextView.setText(getString(R.string.current_score) + totalGameMarkRight);


                        // Nested delays: the current score shows 3000 ms after the result, and the
                        // next game starts 2000 ms later with level already raised.
                        Handler restartHandler = new Handler();
                        restartHandler.postDelayed(new Runnable() {
                            public void run() {
                                restartGame(level);
                            }
                        }, 2000);
                    }
                }, 3000);
            } else {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 if (soundOn) {
                                                     sounds.play(sfinalVictory, 1, 1, 0, 0, 1);
                                                 }


                                                 finalResultTextView.setText(getString(R.string.total_final_score) + totalGameMarkRight);
                                                 score = totalGameMarkRight; // game over after 1 game;
                                                 scoreRecord();

                                             }
                                         }

                        , 3000);

            }

        } else { // tie: game over
            // Equal totals also end the run, after the same 3000 ms delay as a loss.
            finalResultTextView.setText(R.string.tie_game_fail_to_proceed_game_over);
            if (soundOn) {
                sounds.play(sGameTie, 1, 1, 0, 0, 1);
            }
            ultimateMarkRight += totalRoundMarkRight;

            winStraightLeft.setVisibility(View.VISIBLE);
            winStraightRight.setVisibility(View.VISIBLE);

            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                public void run() {


                    if (soundOn) {
                        sounds.play(sTingting, 1, 1, 0, 0, 1);
                    }

                    finalResultTextView.setText(getString(R.string.total_final_score) + totalGameMarkRight);
                    score = totalGameMarkRight; // game over after 1 game
                    scoreRecord();


                }
            }, 3000);

        }
    }


    /**
     * Starts round 2 or 3 of the same game. It shows the current score and resets guards, punch
     * flags and knockdown counts. After 4000 ms it restores the fighting screen, zeroes the punch
     * scores and posts runnableRound. Stamina carries over, and gameOverState has already zeroed
     * currentGameTime.
     */
    public void playOtherRound() {
        if (soundOn) {
            sounds.play(sRoundStart, 1, 1, 0, 0, 1);
        }
        backgroundArena.setImageResource(R.drawable.screen_net_middle);
        finalResultTextView.setText(getString(R.string.ready_for_next_round_current_score) + totalGameMarkRight);
        gameNumTextView.setVisibility(View.INVISIBLE);
        // No punches score during the 4000 ms pause.
        calPunchingStage = false;

        isSwayRight = false;
        isUpRightpunching = false;
        isUpRightGuarding = true;
        isDownRightpunching = false;
        isDownRightGuarding = false;
        isSwayLeft = false;
        isUpLeftpunching = false;
        isUpLeftGuarding = true;
        isDownLeftpunching = false;
        isDownLeftGuarding = false;
        rightBoxerPunchedDown = 0;
        leftBoxerPunchedDown = 0;

        punchRightUp.setVisibility(View.VISIBLE);
        punchRightDown.setVisibility(View.INVISIBLE);
        punchLeftUp.setVisibility(View.VISIBLE);
        punchLeftDown.setVisibility(View.INVISIBLE);


        // The old handler's loop already stopped in runnableRound before gameOverState ran, so a
        // new one is enough here.
        handler = new Handler();


        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                backgroundArena.setImageResource(R.drawable.screen_net_racing);
                finalResultTextView.setText("Go!");
                gameNumTextView.setVisibility(View.VISIBLE);
                calPunchingStage = true;
                winStraightRight.setVisibility(View.INVISIBLE);
                winStraightLeft.setVisibility(View.INVISIBLE);

                rightBoxerKnockDownView.setVisibility(View.INVISIBLE);
                leftBoxerKnockDownView.setVisibility(View.INVISIBLE);
                staminaLeftTextView.setVisibility(View.VISIBLE);
                staminaRightTextView.setVisibility(View.VISIBLE);
                progressBarLeft.setVisibility(View.VISIBLE);
                progressBarRight.setVisibility(View.VISIBLE);

                setPlayButtonClickable(true);
                setPlayButtonClickableLeft(true);

                buttonEqual.setClickable(true);
                scoreRight = 0;
                scoreLeft = 0;
                boxerRightScore.setText("" + scoreRight);
                boxerLeftScore.setText("" + scoreLeft);
                boxerRightScore.setVisibility(View.VISIBLE);
                boxerLeftScore.setVisibility(View.VISIBLE);
                leftBoxerLayout.setVisibility(View.VISIBLE);
                rightBoxerLayout.setVisibility(View.VISIBLE);

                standStraightLeft.setVisibility(View.INVISIBLE);
                standStraightRight.setVisibility(View.INVISIBLE);

                handler.post(runnableRound);
                buttonStart.setClickable(true);
                resetFunctionImageButton();

            }

        }, 4000);

    }

    /**
     * Maps the AI's attack code to a left-boxer action: 1 and 2 punch up or down, 3 and 4 move the
     * guard down or up, and 5 sways; any other code does nothing.
     */
    public void opponentAttackAction(int num) {
        switch (num) {
            case 1:
                leftBoxerUpPunch();
                break;
            case 2:
                leftBoxerDownPunch();
                break;
            case 3:
                leftBoxerMoveDown();
                break;
            case 4:
                leftBoxerMoveUp();
                break;

            case 5:
                leftBoxerSway();
                break;
        }


    }

    /**
     * Applies the AI's reaction to a player action, at once or after 500 ms. A roll of 1 means
     * late, so the chance of a late reaction is 1/2 on levels 1 and 2, 1/3 on 3 and 4, 1/4 on 5
     * and 1/6 on 6. On level 0 the roll stays 0 and the reaction is immediate.
     */
    public void opponentResponds(final int num) {
        int canAvoidHit = 0;
        switch (level) {
            case 1:
                canAvoidHit = (new Random().nextInt(2));
                break;
            case 2:
                canAvoidHit = (new Random().nextInt(2));
                break;
            case 3:
                canAvoidHit = (new Random().nextInt(3));
                break;
            case 4:
                canAvoidHit = (new Random().nextInt(3));
                break;
            case 5:
                canAvoidHit = (new Random().nextInt(4));
                break;
            case 6:
                canAvoidHit = (new Random().nextInt(6));
                break;
            default:
                break;
        }

        if (canAvoidHit != 1) // react at once unless the roll is 1, then react late
        {
            opponentAvoidReaction(num);
        } else {
            // A local handler that hides the field; removeAllCallback cancels only runnableRound,
            // so it does not stop this delayed reaction.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    opponentAvoidReaction(num);
                }
            }, 500);
        }
    }

    /**
     * Reaction codes differ from attack codes: 1 raises the left guard, 2 lowers it and 3 sways; 0
     * and any other value do nothing.
     */
    public void opponentAvoidReaction(int num) {
        if (num != 0) {
            if (num == 1) {
                leftBoxerMoveUp();
            }
            if (num == 2) {
                leftBoxerMoveDown();
            }
            if (num == 3) {
                leftBoxerSway();
            }
        }
    }

    /**
     * Judges a player punch against the left boxer's current flags. A hit locks the play buttons
     * until the left recoil ends and adds a point only in the punching stage. It costs the left
     * boxer 1 stamina, or 2 on a roll of 0 out of 4, so a quarter of hits are heavy.
     */
    public void checkMarkRightBoxer(boolean isUp) { // when u punch left it is called right boxer
        if (isUp) {
            if ((!isUpLeftGuarding) && (!isSwayLeft) && isDownLeftGuarding) // up punches means all down are safe
            {
                setPlayButtonClickable(false);
                setPlayButtonClickableLeft(false);
                if (calPunchingStage) {
                    scoreRight++;
                    boxerRightScore.setText("" + scoreRight);
                }
                if ((new Random().nextInt(4)) == 0) // now and then a heavy punch costs 2 stamina
                {
                    staminaLeft -= 2;
                } else {
                    staminaLeft--;
                }
                // The clamp is needed because runnableRound ends the round only when stamina is
                // exactly 0. Without it, 1 minus a heavy hit of 2 would give -1, which is not 0,
                // so the round would keep running.
                if (staminaLeft < 0) {
                    staminaLeft = 0;
                }
                staminaLeftTextView.setText("" + staminaLeft);
                progressBarLeft.setProgress(staminaLeft);
                if (soundOn) {
                    sounds.play(sScreamOpp, 0.6f, 0.6f, 0, 0, 1);
                }
                // Plays the left recoil; while it runs, isLeftPunchAnimationOn blocks the AI's
                // sway.
                getLeftBodyPunchAwayAnimation();

            }
        } else {
            if ((!isDownLeftGuarding) && (!isSwayLeft) && isUpLeftGuarding) // down left safe if punches go up
            {
                setPlayButtonClickable(false);
                setPlayButtonClickableLeft(false);

                if (calPunchingStage) {
                    scoreRight++;
                    boxerRightScore.setText("" + scoreRight);
                }
                if ((new Random().nextInt(4)) == 0) // now and then a heavy punch costs 2 stamina
                {
                    staminaLeft -= 2;
                } else {
                    staminaLeft--;
                }
                if (staminaLeft < 0) {
                    staminaLeft = 0;
                }
                staminaLeftTextView.setText("" + staminaLeft);
                progressBarLeft.setProgress(staminaLeft);
                if (soundOn) {
                    sounds.play(sScreamOpp, 0.6f, 0.6f, 0, 0, 1);
                }
                getLeftBodyPunchAwayAnimation();


            }

        }

    }


    /**
     * Inflates a fresh one-shot recoil drawable from the level's punch-away resource on each hit
     * and shows it in the left body view. The finish callback gives the player's buttons back and
     * allows the AI to sway again.
     */
    public void getLeftBodyPunchAwayAnimation() {
        isLeftPunchAnimationOn = true; // avoid swayig while getting punched
        boxerLeftPunchAwayAnimation = new CustomAnimationDrawable((AnimationDrawable) ContextCompat.getDrawable(this, leftBoxerPunchAwayAnimationID)) {
            void onAnimationFinish() {
                setPlayButtonClickable(true);
                setPlayButtonClickableLeft(true);
                isLeftPunchAnimationOn = false;
            }
        };

        boxerLeftPunchAwayAnimation.setOneShot(true);
        straightBodyLeft.setImageDrawable(boxerLeftPunchAwayAnimation);
        // start() is posted so it runs after the drawable is attached to the view.
        straightBodyLeft.post(new Runnable() {
            public void run() {
                boxerLeftPunchAwayAnimation.start();

            }

        });
    }


    public void checkMarkLeftBoxer(boolean isUp) {  // u punch right it is called left boxer
        // Counterpart of checkMarkRightBoxer for AI punches. A hit needs the player to guard the
        // other height and not be swaying. It adds to scoreLeft only in the punching stage and
        // costs staminaRight 1, or 2 a quarter of the time.
        if (isUp) {
            if ((!isUpRightGuarding) && (!isSwayRight) && isDownRightGuarding) // up punches means all down are safe
            {
                setPlayButtonClickable(false);
                setPlayButtonClickableLeft(false);

                if (calPunchingStage) {
                    scoreLeft++;
                    boxerLeftScore.setText("" + scoreLeft);
                }
                if ((new Random().nextInt(4)) == 0) // now and then a heavy punch costs 2 stamina
                {
                    staminaRight -= 2;
                } else {
                    staminaRight--;
                }
                // Same clamp as for staminaLeft: runnableRound compares against exactly 0.
                if (staminaRight < 0) {
                    staminaRight = 0;
                }
                staminaRightTextView.setText("" + staminaRight);
                progressBarRight.setProgress(staminaRight);
                if (soundOn) {
                    sounds.play(sScreamSelf, 0.4f, 0.4f, 0, 0, 1);
                }
                // Starts the player's recoil, which sets isRightPunchAnimationOn and so makes the
                // sway button do nothing until it ends.
                getRightBodyPunchAwayAnimation();

            }
        } else {
            if ((!isDownRightGuarding) && (!isSwayRight) && isUpRightGuarding) // down punches means all up are safe

            {
                setPlayButtonClickable(false);
                setPlayButtonClickableLeft(false);

                if (calPunchingStage) {
                    scoreLeft++;
                    boxerLeftScore.setText("" + scoreLeft);

                }
                if ((new Random().nextInt(4)) == 0) // now and then a heavy punch costs 2 stamina
                {
                    staminaRight -= 2;
                } else {
                    staminaRight--;
                }
                if (staminaRight < 0) {
                    staminaRight = 0;
                }
                staminaRightTextView.setText("" + staminaRight);
                progressBarRight.setProgress(staminaRight);
                if (soundOn) {
                    sounds.play(sScreamSelf, 0.4f, 0.4f, 0, 0, 1);
                }

                getRightBodyPunchAwayAnimation();
            }

        }

    }

    /**
     * Like the left recoil but always uses the single right-boxer art. Its finish callback turns
     * the play buttons on whatever other animation is still playing.
     */
    public void getRightBodyPunchAwayAnimation() {
        isRightPunchAnimationOn = true; // avoid swayig while getting pucnched
        boxerRightPunchAwayAnimation = new CustomAnimationDrawable((AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.right_body_punch_away_animation)) {
            void onAnimationFinish() {
                setPlayButtonClickable(true);
                setPlayButtonClickableLeft(true);
                isRightPunchAnimationOn = false;
            }
        };
        boxerRightPunchAwayAnimation.setOneShot(true);
        straightBodyRight.setImageDrawable(boxerRightPunchAwayAnimation);
        straightBodyRight.post(new Runnable() {
            public void run() {
                boxerRightPunchAwayAnimation.start();

            }
        });
    }


    /**
     * The AI's up punch. It marks the left boxer as punching for the AI's inputs and draws it over
     * the player. When the posted start runs, checkMarkLeftBoxer(true) judges it against the
     * player's guard at that moment.
     */
    public void leftBoxerUpPunch() {
        setPlayButtonClickableLeft(false);
        isUpLeftpunching = true;
        leftBoxerLayout.bringToFront(); // i cant get this leftboxerlayout on my top that's why i bring it to front
        punchLeftUpAnimation = new CustomAnimationDrawable((AnimationDrawable) punchLeftUp.getDrawable()) {
            void onAnimationFinish() {
                isUpLeftpunching = false;
                setPlayButtonClickableLeft(true);
                punchLeftUp.clearAnimation();

            }
        };

        punchLeftUpAnimation.setOneShot(true);
        punchLeftUp.setImageDrawable(punchLeftUpAnimation);

        punchLeftUp.post(new Runnable() {
            public void run() {
                punchLeftUpAnimation.start();
                checkMarkLeftBoxer(true);

                if (soundOn) {
                    sounds.play(sPunch, 1, 1, 0, 0, 1);
                }
            }
        });
    }


    /**
     * Down-punch counterpart; checkMarkLeftBoxer(false) judges it, so it lands only when the
     * player guards up and is not swaying.
     */
    public void leftBoxerDownPunch() {
        setPlayButtonClickableLeft(false);
        isDownLeftpunching = true;
        leftBoxerLayout.bringToFront();
        punchLeftDownAnimation = new CustomAnimationDrawable((AnimationDrawable) punchLeftDown.getDrawable()) {
            void onAnimationFinish() {
                isDownLeftpunching = false;
                setPlayButtonClickableLeft(true);
            }
        };

        punchLeftDownAnimation.setOneShot(true);
        punchLeftDown.setImageDrawable(punchLeftDownAnimation);
        punchLeftDown.post(new Runnable() {
            public void run() {
                punchLeftDownAnimation.start();
                checkMarkLeftBoxer(false);
                if (soundOn) {
                    sounds.play(sPunch, 1, 1, 0, 0, 1);
                }

            }

        });
    }

    public void leftBoxerMoveUp() { // while attacking the player may be guarding
        if (soundOn) {
            sounds.play(sMoveUpDown, 1, 1, 0, 0, 1);
        }
        // Only the guard flags and punch-image visibility change; the hit checks read the flags,
        // not the views.
        punchLeftUp.setVisibility(View.VISIBLE);
        punchLeftDown.setVisibility(View.INVISIBLE);
        isUpLeftGuarding = true;
        isDownLeftGuarding = false;
    }


    /**
     * Lowers the left guard: flags and images are the reverse of leftBoxerMoveUp.
     */
    public void leftBoxerMoveDown() {
        if (soundOn) {
            sounds.play(sMoveUpDown, 1, 1, 0, 0, 1);
        }
        punchLeftUp.setVisibility(View.INVISIBLE);
        punchLeftDown.setVisibility(View.VISIBLE);
        isUpLeftGuarding = false;
        isDownLeftGuarding = true;
    }

    /**
     * The AI's sway, ignored while its recoil plays. Otherwise isSwayLeft makes every player punch
     * miss until the one-shot sway ends.
     */
    public void leftBoxerSway() {
        if (!isLeftPunchAnimationOn) { // swaying animation cant be toyed with
            setPlayButtonClickableLeft(false);
            isSwayLeft = true;
            leftBodySwayAnimation = new CustomAnimationDrawable((AnimationDrawable) ContextCompat.getDrawable(this, leftBoxerSwayAnimationID)) {
                void onAnimationFinish() {
                    isSwayLeft = false;
                    setPlayButtonClickableLeft(true);
                }
            };

            leftBodySwayAnimation.setOneShot(true);
            straightBodyLeft.setImageDrawable(leftBodySwayAnimation);
            straightBodyLeft.post(new Runnable() {
                public void run() {
                    leftBodySwayAnimation.start();
                    if (soundOn) {
                        sounds.play(sSway, 1, 1, 0, 0, 1);
                    }

                }

            });

        }

    }

    /**
     * Turns the player's punch and sway buttons on or off together; callers handle the guard
     * button themselves.
     */
    public void setPlayButtonClickable(Boolean clickable) {
        buttonPlus.setClickable(clickable);
        buttonDot.setClickable(clickable);

    }

    public void setPlayButtonClickableLeft(Boolean clickable) {
    }

    /**
     * Cancels a pending runnableRound tick on the handler now in the field; the flag skips the
     * call once the loop has stopped itself.
     */
    public void removeAllCallback() {
        if (runnableIsRunning) {
            handler.removeCallbacks(runnableRound); //delete the active callback Runnable
        }
    }

    /**
     * Puts the left-swipe switch to ClockActivity back after phases that removed it; the listener
     * removes itself on use, so the switch starts only once.
     */
    public void resetFunctionImageButton() {
        functionImageView.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeLeft() {
                functionImageView.setImageResource(R.drawable.toggle_button_clock);
                if (soundOn) {
                    sounds.play(sToggle, 1, 1, 0, 0, 1);
                }

                //move this screen to the next activity screen
                functionImageView.setOnTouchListener(null);
                Toast toast = Toast.makeText(MainActivity.this, "Switch to Clock Mode", Toast.LENGTH_SHORT);
                toast.show();
                removeAllCallback();
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, ClockActivity.class);
                        startActivity(intent);
                        finish(); // will finish current activity from the stack in memory i mean the top one will pop out from the stack
                    }
                }, 300);

            }
        });

    }

    /**
     * Saves the finished run's score. With both a stored name and records, it adds score under
     * that name to the stored TreeMap. Otherwise it first asks for a name. A valid name is stored
     * with a generated "user_password" and a new map holding only this score. In both cases it
     * then gives back the start, help, record and swipe controls.
     */
    public void scoreRecord() {
        if (appSharedPrefs.contains("records") && appSharedPrefs.contains("username")) {
            String oldRecord = appSharedPrefs.getString("records", "").toString();
            Toast toast = Toast.makeText(MainActivity.this, getString(R.string.download_unicode) +
                    " " + getString(R.string.you_score_saved) + " " + getString(R.string.download_unicode), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 200);
            // The cast relies on the toast's default view being a LinearLayout whose first child
            // is the message TextView.
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(15);
            toast.show();

            // Keys are float scores kept in ascending order, so an equal earlier score is replaced
            // by this entry and its name and level.
            TreeMap<Float, String[]> oldRecords = gson.fromJson(oldRecord, type);
            float newScore = score;
            String inputName = appSharedPrefs.getString("username", "").toString();
            String levelReach = "Game " + level;
            String[] nameLevel = {inputName, levelReach};
            oldRecords.put(newScore, nameLevel);
            String newRecordJson = gson.toJson(oldRecords);
            prefsEditor.putString("records", newRecordJson);
            prefsEditor.commit();
        } else {
            AlertDialog.Builder playerNameBuilder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = MainActivity.this.getLayoutInflater();
            View playerNameCustomView = inflater.inflate(R.layout.dialog_playername_enter, null);
            final EditText playerNameView = (EditText) playerNameCustomView.findViewById(R.id.designerName);

            playerNameView.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            // Names are cut at 12 characters while typing.
            playerNameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

            // Not cancelable, so the dialog closes only through the Save button.
            playerNameBuilder.setView(playerNameCustomView) // add view to AlertDialog
                    .setCancelable(false);


            playerNameBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (soundOn) {
                        sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                    }
                    // An empty name is refused with a message; the dialog has already closed, so
                    // this run's score is not saved.
                    if (!(playerNameView.getText().toString().equals("") || playerNameView.getText().toString() == null)) {
                        // A name containing any of . # [ ] $ is refused the same way.
                        if (playerNameView.getText().toString().indexOf(".") < 0 && playerNameView.getText().toString().indexOf("#") < 0 &&
                                playerNameView.getText().toString().indexOf("[") < 0 && playerNameView.getText().toString().indexOf("]") < 0 &&
                                playerNameView.getText().toString().indexOf("$") < 0) {
                            Toast toast = Toast.makeText(MainActivity.this, getString(R.string.download_unicode) + " " + getString(R.string.you_score_saved) + " " + getString(R.string.download_unicode), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 200);
                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                            TextView toastTV = (TextView) toastLayout.getChildAt(0);
                            toastTV.setTextSize(15);
                            toast.show();

                            String username = playerNameView.getText().toString();
                            // Joins the name, the current time in ms and a random long as text;
                            // the mask clears the sign bit so the long is non-negative.
                            String password = username + Long.toString(System.currentTimeMillis()) + Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
                            prefsEditor.putString("username", username);
                            prefsEditor.putString("user_password", password);
                            prefsEditor.commit();

                            //create the map of records
                            TreeMap<Float, String[]> newRecords = new TreeMap<>();
                            // Reached whenever either preference is missing, so it replaces any
                            // stored "records" with a map holding only this score.
                            float newScore = score;
                            String levelReach = getString(R.string.game) + level;
                            String[] nameLevel = {username, levelReach};
                            newRecords.put(newScore, nameLevel);
                            String recordJson = gson.toJson(newRecords);
                            prefsEditor.putString("records", recordJson);
                            prefsEditor.commit();
                        } else {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(getString(R.string.prohibit_unicode) + " " + getString(R.string.name_not_contain))
                                    .setPositiveButton(getString(R.string.ok), null)
                                    .show();
                        }

                    } else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getString(R.string.prohibit_unicode) + " " + getString(R.string.valid_name_please))
                                .setPositiveButton(getString(R.string.ok), null)
                                .show();
                    }

                }
            }).show();
        }
        // The run is over and its score taken: only now may the player start again or leave.
        buttonStart.setClickable(true);
        resetFunctionImageButton();
        buttonQ.setClickable(true);
        buttonRecord.setClickable(true);
    }

    @Override
    public void onDestroy() {
        // Stops the round loop and releases the sound pool before the activity goes.
        removeAllCallback();
        sounds.release();
        super.onDestroy();
    }

    //Back Button
    @Override
    public void onBackPressed() {
        if (soundOn) {
            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
        }
        // Asks before leaving: Yes finishes the activity and ends the whole process with
        // System.exit(0), and No just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        builder.setView(customView);
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (soundOn) {
                            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                        }
                        finish();
                        System.exit(0);
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (soundOn) {
                            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1);
                        }
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    /**
     * One tick of the round clock. It lets the AI act and adds the tick interval to
     * currentGameTime. Then it either reposts itself after currentFrequency ms, or stops and hands
     * over to boxerPunchedDown or gameOverState, which post their own follow-ups.
     */
    private Runnable runnableRound = new Runnable() {
        @Override
        public void run() {
            runnableIsRunning = true; //for remove the handler
            // The AI picks an attack from both boxers' flags on every tick, so levels with shorter
            // intervals attack more often.
            opponentAttackAction(opponentAi.attackPlayer(isUpLeftGuarding, isDownLeftGuarding, isUpRightpunching, isUpRightGuarding, isDownRightpunching, isDownRightGuarding));
            currentGameTime += currentFrequency;
            // "Go!" stays for the first 2000 ms of round time; later ticks replace it with the
            // game and round labels.
            if (currentGameTime > 2000) {
                gameNumTextView.setText(getString(R.string.game) + level);
                finalResultTextView.setText(getString(R.string.round) + round);
            }

            if (currentGameTime < GAME_TIME) {
                // Stamina is checked before the punch lead, and only once per tick.
                if ((staminaLeft != 0) && (staminaRight != 0)) {
                    // A punch lead of 3 or 4 only changes the background; a lead of 5 or more
                    // knocks the trailing boxer down. Example: scoreLeft 7 and scoreRight 2 give a
                    // lead of 5, so the right boxer goes down. The lead builds from 0 again after
                    // each knockdown.
                    if (scoreLeft - scoreRight > 2) {
                        backgroundArena.setImageResource(R.drawable.screen_net_right_boxer_fail);
                        if (scoreLeft - scoreRight > 4) {
                            handler.removeCallbacks(runnableRound);
                            runnableIsRunning = false;
                            boxerPunchedDown("right");
                        } else {
                            handler.postDelayed(runnableRound, currentFrequency);
                        }
                    } else if (scoreRight - scoreLeft > 2) {
                        backgroundArena.setImageResource(R.drawable.screen_net_left_boxer_fail);
                        if (scoreRight - scoreLeft > 4) {
                            handler.removeCallbacks(runnableRound);
                            runnableIsRunning = false;
                            boxerPunchedDown("left");
                        } else {
                            handler.postDelayed(runnableRound, currentFrequency);
                        }
                    } else {
                        backgroundArena.setImageResource(R.drawable.screen_net_racing);
                        handler.postDelayed(runnableRound, currentFrequency);
                    }

                } else {     // a boxer ran out of stamina
                    // Marks the round as a stamina-out so gameOverState scores it that way and
                    // ends the game.
                    punchingDownWin = true;
                    handler.removeCallbacks(runnableRound);
                    finalResultTextView.setVisibility(View.INVISIBLE);
                    gameOverState(false);

                }
            } else {
                // Time is up: the round is scored on knockdowns and punches.
                handler.removeCallbacks(runnableRound);
                runnableIsRunning = false;
                finalResultTextView.setVisibility(View.INVISIBLE);
                gameOverState(false);

            }


        }
    };

    /**
     * This drains staminaLeft, so boxerPunchedDown posts it when the left boxer is down.
     * runnableBowDownRight is the mirror case: it drains staminaRight while the right boxer is
     * down.
     */
    private Runnable runnableBowDownLeft = new Runnable() {
        @Override
        public void run() {
            if (soundOn) {
                sounds.play(sBeep, 1, 1, 0, 0, 1);
            }
            // Each tick costs the downed boxer 1 stamina, clamped at 0. At 0, the first
            // runnableRound tick after the restore ends the round as a stamina-out.
            staminaLeft--;
            if (staminaLeft < 0) {
                staminaLeft = 0;
            }
            staminaLeftTextView.setText("" + staminaLeft);
            progressBarLeft.setProgress(staminaLeft);

            // Stops when bowCount equals bowFinalCount, and bowCount is raised after the check, so
            // there are bowFinalCount + 1 ticks. Example with 2: ticks at 0, 1000 and 2000 ms see
            // bowCount 0, 1 and 2, the third stops, and 3 stamina are gone.
            if (bowCount == bowFinalCount) {
                handlerBow.removeCallbacks(runnableBowDownLeft);
                bowCount = 0;
                bowFinalCount = 0;
            } else {
                handlerBow.postDelayed(runnableBowDownLeft, 1000);
            }
            // After a stop this leaves bowCount at 1; boxerPunchedDown sets it to 0 before the
            // next countdown.
            bowCount++;
        }
    };

    private Runnable runnableBowDownRight = new Runnable() {
        @Override
        public void run() {
            if (soundOn) {
                sounds.play(sBeep, 1, 1, 0, 0, 1);
            }
            // The same per-tick drain for the player while down, clamped at 0 for runnableRound's
            // check.
            staminaRight--;
            if (staminaRight < 0) {
                staminaRight = 0;
            }
            staminaRightTextView.setText("" + staminaRight);
            progressBarRight.setProgress(staminaRight);
            // The same count applies as in runnableBowDownLeft: bowFinalCount + 1 ticks, each
            // costing the right boxer 1 stamina.
            if (bowCount == bowFinalCount) {
                handlerBow.removeCallbacks(runnableBowDownRight);
                bowCount = 0;
                bowFinalCount = 0;
            } else {
                handlerBow.postDelayed(runnableBowDownRight, 1000);
            }
            bowCount++;
        }
    };

}
