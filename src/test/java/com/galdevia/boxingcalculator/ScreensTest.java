/*
 * Drives the app's screens under Robolectric and checks how they link: swiping the function image,
 * the question, exit and sound buttons, and the clock's ticking. Each test builds activities, acts
 * on their views, then reads results from Robolectric shadows: the next started intent, the latest
 * toast or alert dialog, and the plays recorded by the shadow SoundPool. Time passes only when
 * idle advances the paused main looper, so delayed work such as the mode switch or the tick runs
 * just then. Screens share the sound setting through default SharedPreferences, which the sound
 * test relies on.
 */
package com.galdevia.boxingcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is on
        // show and its clicks and touch listeners work.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by the given span and runs what was posted for it;
        // with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // flings a finger across the function image, to the right for a positive distance
    private static void swipe(Activity screen, float distance) {
        View image = screen.findViewById(R.id.functionImageView);
        // One gesture at y 20 starting at x 300: with distance -200 the move lands at 200 and the
        // lift at 100, all within 100 ms.
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 300 + distance / 2, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 300 + distance, 20, 0));
    }

    private static Class<?> next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call sees the one
        // after it, or null when none is left.
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private static void assertSwipe(Class<? extends Activity> from, float distance, Class<?> to, String message) {
        Activity screen = open(from);
        swipe(screen, distance);
        // The toast shows at once while the switch waits: nothing starts until 300 ms of looper
        // time pass, after which the target is started and the screen has finished itself.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
        idle(300);
        assertEquals(to, next(screen));
        assertTrue(screen.isFinishing());
    }

    private static ShadowSoundPool sounds(Activity screen) throws Exception {
        // Reads a private field named sounds by reflection; getDeclaredField throws
        // NoSuchFieldException if the screen's own class does not declare it, and the value must
        // be a SoundPool.
        Field sounds = screen.getClass().getDeclaredField("sounds");
        sounds.setAccessible(true);
        return shadowOf((SoundPool) sounds.get(screen));
    }

    private static int soundImage(Activity screen) {
        // Gives the drawable resource the sound button's image was created from, so tests can
        // compare it with button_soundon or button_soundoff.
        return shadowOf(((ImageButton) screen.findViewById(R.id.buttonSound)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void clockShowsTodayAndTicksEachSecond() throws Exception {
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity clock = controller.get();
        Calendar today = Calendar.getInstance();
        // Built unpadded as day-month-year, adding one because Calendar months count from zero.
        String date = today.get(Calendar.DATE) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR);
        assertEquals(date, ((TextView) clock.findViewById(R.id.date)).getText().toString());
        assertTrue(clock.findViewById(R.id.analogClock1).isShown());
        assertTrue(clock.findViewById(R.id.digitalClock1).isShown());
        ShadowSoundPool sounds = sounds(clock);
        // Counts plays made during setup so the checks below measure only ticks added later; three
        // seconds of looper time must add exactly three.
        int ticks = sounds.getResourcePlaybacks(R.raw.clock_tick).size();
        idle(3000);
        assertEquals(ticks + 3, sounds.getResourcePlaybacks(R.raw.clock_tick).size());

        // no ticks while the screen is left with Home, and they go on when it is back
        controller.pause().stop();
        idle(3000);
        assertEquals(ticks + 3, sounds.getResourcePlaybacks(R.raw.clock_tick).size());
        controller.restart().resume();
        // One second after restart and resume must add two ticks, not one, so a tick has to sound
        // on returning as well as after the second.
        idle(1000);
        assertEquals(ticks + 5, sounds.getResourcePlaybacks(R.raw.clock_tick).size());
    }

    @Test
    public void swipingTheFunctionImageSwitchesModes() {
        // Negative distance swipes left. Together the four cases place the modes in a row as game,
        // clock, calculator, with left moving toward calculator and right toward game.
        assertSwipe(MainActivity.class, -200, ClockActivity.class, "Switch to Clock Mode");
        assertSwipe(ClockActivity.class, 200, MainActivity.class, "Switch to Game Mode");
        assertSwipe(ClockActivity.class, -200, CalculatorActivity.class, "Switch to Calculator Mode");
        assertSwipe(CalculatorActivity.class, 200, ClockActivity.class, "Switch to Clock Mode");
    }

    @Test
    public void questionButtonOpensInstructionsAndBackLeadsToGame() {
        for (Class<? extends Activity> from : new Class[]{MainActivity.class, CalculatorActivity.class, ClockActivity.class}) {
            Activity screen = open(from);
            screen.findViewById(R.id.buttonQ).performClick();
            assertEquals(InstructionActivity.class, next(screen));
            assertTrue(screen.isFinishing());
        }
        InstructionActivity instructions = open(InstructionActivity.class);
        // Opened directly, the instructions screen still sends Back to the game screen and
        // finishes itself.
        instructions.onBackPressed();
        assertEquals(MainActivity.class, next(instructions));
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void soundSettingIsSharedByAllScreens() throws Exception {
        CalculatorActivity calculator = open(CalculatorActivity.class);
        calculator.findViewById(R.id.buttonSound).performClick();
        // The click stores the string off under the key sound in default preferences, where
        // screens opened later read it.
        assertEquals("off", PreferenceManager.getDefaultSharedPreferences(calculator).getString("sound", null));
        assertEquals(R.drawable.button_soundoff, soundImage(calculator));

        MainActivity game = open(MainActivity.class);
        assertEquals(R.drawable.button_soundoff, soundImage(game));
        ClockActivity clock = open(ClockActivity.class);
        assertEquals(R.drawable.button_soundoff, soundImage(clock));
        idle(2000);
        assertFalse(sounds(clock).wasResourcePlayed(R.raw.clock_tick));

        clock.findViewById(R.id.buttonSound).performClick();
        // Clicking on the clock turns sound back on, and a fresh game screen then shows the on
        // image.
        assertEquals(R.drawable.button_soundon, soundImage(open(MainActivity.class)));
    }

    @Test
    public void exitAndBackAskBeforeLeaving() {
        for (Class<? extends Activity> from : new Class[]{MainActivity.class, CalculatorActivity.class, ClockActivity.class}) {
            Activity screen = open(from);
            screen.findViewById(R.id.buttonExit).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The dialog's button click posts its dismissal, so the looper must run before the
            // dialog reads as closed.
            idle(0);
            assertFalse(dialog.isShowing());
            assertFalse(screen.isFinishing());

            screen.onBackPressed();
            // Back must open a new confirmation dialog rather than leave the screen or reshow the
            // old one.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }
}
