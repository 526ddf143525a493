/*
 * Plays the boxing game in MainActivity under Robolectric, letting the main Looper's clock run
 * with idle so that posted game steps fire, and reads the outcome from views, shared preferences
 * and private fields. Tests that need an exact round call startStillGame, set private counters
 * through reflection and end the round with gameOverState, so the verdict depends only on the
 * values they set. Saved runs are checked in the default shared preferences, where records is a
 * JSON map from score to name and level.
 */
package com.galdevia.boxingcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The three ways a round can end; waitForResult accepts any of them, since these tests do not
     * fix the opponent's moves.
     */
    private static final List<String> ROUND_RESULTS = Arrays.asList("You win this round", "You lose this round", "Tie this round");

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Advances the main Looper's clock by millis and runs every task that falls due, which is how
     * game time passes in these tests.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // lets game time pass until the result line starts with one of the texts
    private void waitForResult(List<String> texts) {
        // At most 1000 steps of 200 ms, so up to 200 s of game time, before the assertion reports
        // the text actually shown.
        for (int i = 0; i < 1000 && texts.stream().noneMatch(t -> text(R.id.finalResultTextView).startsWith(t)); i++) {
            idle(200);
        }
        assertTrue(text(R.id.finalResultTextView), texts.stream().anyMatch(t -> text(R.id.finalResultTextView).startsWith(t)));
    }

    private void set(String field, Object value) throws Exception {
        // getDeclaredField sees only fields declared on MainActivity itself, and set unboxes the
        // passed value into a primitive field.
        Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(activity, value);
    }

    private Object get(String field) throws Exception {
        Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        // Returns the field boxed, so assertEquals(80, get(...)) compares two Integer objects and
        // passes only for an int field holding that value.
        return f.get(activity);
    }

    // starts game 1 and stops the opponent's ticks, so that a test sets the round as it likes
    private void startStillGame() {
        activity.restartGame(1);
        // 3000 ms covers the "Ready…" to "Go!" lead-in seen in the first test; removing all posted
        // callbacks afterwards halts the game's scheduled steps.
        idle(3000);
        activity.removeAllCallback();
    }

    private void endRound() throws Exception {
        // The method takes a boxed Boolean, so it must be looked up with Boolean.class; false is
        // autoboxed on invoke.
        Method gameOverState = MainActivity.class.getDeclaredMethod("gameOverState", Boolean.class);
        gameOverState.setAccessible(true);
        gameOverState.invoke(activity, false);
    }

    private TreeMap<Float, String[]> records() {
        // TreeMap sorts the parsed scores ascending; a missing key reads as "{}" and gives an
        // empty map.
        return new Gson().fromJson(prefs.getString("records", "{}"), new TypeToken<TreeMap<Float, String[]>>() {}.getType());
    }

    @Test
    public void playsGuardSwayPunchAndRounds() {
        view(R.id.buttonStart).performClick();
        assertEquals("Ready…", text(R.id.finalResultTextView));
        idle(3000);
        assertEquals("Go!", text(R.id.finalResultTextView));
        // After "Go!" the welcome banner hides, the opponent appears and the player's stamina
        // starts at 50.
        assertEquals(View.INVISIBLE, view(R.id.bannerWelcomeLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rightBoxerLayout).getVisibility());
        assertEquals("50", text(R.id.boxerRightstamina));

        // The first "=" shows the down guard and the second switches to the up one.
        view(R.id.buttonEqual).performClick();
        assertEquals(View.VISIBLE, view(R.id.punchRightDown).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.punchRightUP).getVisibility());
        view(R.id.buttonEqual).performClick();
        assertEquals(View.VISIBLE, view(R.id.punchRightUP).getVisibility());

        // After "+" the "." button is locked and free again within 450 ms; after "." the "+"
        // button frees within 300 ms.
        view(R.id.buttonPlus).performClick();
        assertFalse(view(R.id.buttonDot).isClickable());
        idle(450);
        assertTrue(view(R.id.buttonDot).isClickable());
        view(R.id.buttonDot).performClick();
        assertFalse(view(R.id.buttonPlus).isClickable());
        idle(300);
        assertTrue(view(R.id.buttonPlus).isClickable());

        // 2000 ms more reaches the round banner; then a round result, the between-rounds score
        // line and the next round follow in turn.
        idle(2000);
        assertEquals("Round 1", text(R.id.finalResultTextView));
        waitForResult(ROUND_RESULTS);
        waitForResult(Arrays.asList("Ready for the next round! Current score: "));
        waitForResult(Arrays.asList("Round 2"));
    }

    @Test
    public void endOfRunAsksForANameAndSavesTheScore() {
        view(R.id.buttonStart).performClick();
        // Lets up to 300 s of game time pass until the run ends and the name dialog appears.
        for (int i = 0; i < 1500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle(200);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.designerName)).setText("Ann");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals("⬇ Your score is saved ⬇", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", prefs.getString("username", null));
        // Only the start of the stored value is checked: it is expected to begin with the entered
        // name.
        assertTrue(prefs.getString("user_password", "").startsWith("Ann"));
        String[] nameLevel = records().firstEntry().getValue();
        assertEquals(Arrays.asList("Ann", "Game 1"), Arrays.asList(nameLevel));
    }

    @Test
    public void nameDialogRefusesEmptyAndForbiddenNames() {
        // An empty name and names holding any of . # [ ] $ are each refused with their own dialog
        // title, and nothing is written to preferences.
        for (String name : new String[]{"", "a.b", "a#b", "a[b", "a]b", "a$b"}) {
            activity.scoreRecord();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.designerName)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            String refusal = name.isEmpty() ? "⛔ Please enter a valid name" : "⛔ A name cannot contain . # [ ] or $";
            assertEquals(refusal, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertFalse(prefs.contains("username"));
            assertFalse(prefs.contains("records"));
        }
    }

    @Test
    public void laterRunsAddToTheStoredRecords() throws Exception {
        // Seeds one earlier record worth 999 so that saving adds a second entry instead of
        // replacing it; with a username already stored, the record is saved without any dialog.
        prefs.edit().putString("username", "Bob").putString("records", "{\"999.0\":[\"Bob\",\"Game 3\"]}").commit();
        set("score", 120);
        set("level", 2);
        activity.scoreRecord();
        assertEquals("⬇ Your score is saved ⬇", ShadowToast.getTextOfLatestToast());
        assertEquals(2, records().size());
        // Level 2 is stored as "Game 2" under the key 120.0, read back as 120f.
        assertEquals(Arrays.asList("Bob", "Game 2"), Arrays.asList(records().get(120f)));
    }

    @Test
    public void roundsAreScoredByKnockdownsThenPunchesThenStamina() throws Exception {
        // knockdowns outrank landed punches: one more knockdown of the opponent wins 10 to 8
        startStillGame();
        set("leftBoxerPunchedDown", 1);
        set("scoreLeft", 4);
        set("staminaRight", 40);
        // The counters are set after the callbacks were removed, so ending the round judges
        // exactly these values.
        endRound();
        assertEquals("You win this round", text(R.id.finalResultTextView));
        assertEquals("8", text(R.id.boxerLeftscore));
        assertEquals(80, get("totalGameMarkRight"));
        idle(2000);
        // After 2000 ms the running total appears in the between-rounds line.
        assertEquals("Ready for the next round! Current score: 80", text(R.id.finalResultTextView));

        // three knockdowns more of the player lose 6 to 10 at a fixed cost
        openGame();
        // openGame builds a new activity and rebinds prefs, so each case starts from a fresh game.
        startStillGame();
        set("rightBoxerPunchedDown", 3);
        endRound();
        assertEquals("You lose this round", text(R.id.finalResultTextView));
        assertEquals("6", text(R.id.boxerRightscore));
        assertEquals(-40, get("totalGameMarkRight"));

        // with knockdowns level, landed punches decide 10 to 9
        openGame();
        startStillGame();
        set("scoreLeft", 3);
        set("scoreRight", 1);
        endRound();
        assertEquals("You lose this round", text(R.id.finalResultTextView));
        assertEquals("9", text(R.id.boxerRightscore));
        // Landed punches of 3 to 1 for the opponent decide 10 to 9, costing the player 10.
        assertEquals(-10, get("totalGameMarkRight"));

        // all level is a tie, worth nothing
        openGame();
        startStillGame();
        endRound();
        assertEquals("Tie this round", text(R.id.finalResultTextView));
        assertEquals(0, get("totalGameMarkRight"));
    }

    @Test
    public void staminaRunningOutEndsTheGame() throws Exception {
        // an opponent out of stamina in round 1 pays three times; the game ends at once
        startStillGame();
        set("punchingDownWin", true);
        set("staminaLeft", 0);
        set("staminaRight", 30);
        // The opponent's stamina is 0 and the player's 30, so the round goes to the player.
        endRound();
        assertEquals("You win this round", text(R.id.finalResultTextView));
        assertEquals(360, get("totalGameMarkRight"));
        idle(4000);
        assertEquals("You win this game, proceed to next level", text(R.id.finalResultTextView));

        // the player out of stamina loses 200
        openGame();
        startStillGame();
        set("punchingDownWin", true);
        set("staminaRight", 0);
        endRound();
        assertEquals("You lose this round", text(R.id.finalResultTextView));
        assertEquals(-200, get("totalGameMarkRight"));
    }

    @Test
    public void startingAgainMidRoundGivesAWholeFirstRound() throws Exception {
        startStillGame();
        set("currentGameTime", 39000);
        // Start is pressed 39000 ms into round 1; the 3000 ms lead-in plus 2000 ms must show
        // "Round 1" again, not a later round.
        view(R.id.buttonStart).performClick();
        idle(3000 + 2000);
        assertEquals("Round 1", text(R.id.finalResultTextView));
    }

    @Test
    public void knockdownPausesTheRoundAndDrainsStamina() throws Exception {
        // The opponent is left running here, unlike in startStillGame, so the knockdown is driven
        // by the game's own ticks.
        activity.restartGame(1);
        idle(3000);
        set("scoreLeft", 5);
        // Once the left boxer's punch count is set to 5, the player should be knocked down within
        // 900 ms.
        idle(900);
        assertEquals(View.VISIBLE, view(R.id.rightBoxerKnockDownView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.rightBoxerLayout).getVisibility());
        assertEquals(1, get("rightBoxerPunchedDown"));
        // After 5000 ms the player stands again; stamina started at 50 and is expected between 40
        // and 48, a range that allows for the opponent's moves meanwhile.
        idle(5000);
        assertEquals(View.VISIBLE, view(R.id.rightBoxerLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.rightBoxerKnockDownView).getVisibility());
        int stamina = Integer.parseInt(text(R.id.boxerRightstamina));
        assertTrue("stamina " + stamina, stamina <= 48 && stamina >= 40);
    }

    @Test
    public void wonGamesLeadOnToTheNextLevelUntilTheSixth() throws Exception {
        // Game 5, round 3, with 30 round marks to the player: ending the round should win the
        // game, keep start unclickable and open game 6.
        startStillGame();
        set("level", 5);
        set("round", 3);
        set("totalRoundMarkRight", 30);
        endRound();
        idle(4000);
        assertEquals("You win this game, proceed to next level", text(R.id.finalResultTextView));
        assertFalse(view(R.id.buttonStart).isClickable());
        // Within 9000 ms game 6 begins with 100 stamina on the opponent and OpponentAi4 playing.
        idle(9000);
        assertEquals("Game 6", text(R.id.gameNum));
        assertEquals("100", text(R.id.boxerLeftstamina));
        assertTrue(get("opponentAi") instanceof OpponentAi4);
        // Stops game 6's ticks so that showFinalResult judges only the marks set next.
        activity.removeAllCallback();

        set("totalRoundMarkRight", 30);
        activity.showFinalResult();
        assertEquals("You win the final game!", text(R.id.finalResultTextView));
        idle(3000);
        assertTrue(text(R.id.finalResultTextView).startsWith("Total final score: "));
        // 3000 ms after the final line the total score is shown and the name dialog is open.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void lostOrTiedGameEndsTheRun() throws Exception {
        // 30 round marks to the opponent in the last round lose the game, and start becomes
        // clickable again once the total is shown.
        startStillGame();
        set("round", 3);
        set("totalRoundMarkLeft", 30);
        endRound();
        idle(4000);
        assertEquals("You lose this game. Game over", text(R.id.finalResultTextView));
        assertFalse(view(R.id.buttonStart).isClickable());
        idle(3000);
        assertEquals("Total final score: 0", text(R.id.finalResultTextView));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(view(R.id.buttonStart).isClickable());

        openGame();
        startStillGame();
        // With all marks at zero showFinalResult gives a tie, which ends the run like a loss.
        activity.showFinalResult();
        assertEquals("Tie game, you fail to proceed. Game over", text(R.id.finalResultTextView));
        idle(8000);
        assertEquals("Total final score: 0", text(R.id.finalResultTextView));
    }
}
