/*
 * Starts the app as Android does from the launcher and checks its first screen: the greeting, the
 * sound button image and an endlessly repeating start-button animation. launch finds the launcher
 * activity from the manifest's launch intent, builds it with that intent, prints what it shows and
 * returns it. The test calls it twice, around saving preferences, to see them read at start.
 */
package com.galdevia.boxingcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android starts the launcher and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest activity that answers the main launcher intent; with none this is
        // null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        String welcome = ((TextView) screen.findViewById(R.id.welcomeMessage)).getText().toString();
        // getCreatedFromResId tells which drawable resource the button image came from, so on or
        // off can be printed.
        int sound = shadowOf(((ImageButton) screen.findViewById(R.id.buttonSound)).getDrawable()).getCreatedFromResId();
        System.out.println(launcher.getSimpleName() + " shows: " + welcome + " | sound "
                + (sound == R.drawable.button_soundon ? "on" : "off"));
        Animation blink = screen.findViewById(R.id.buttonStartOnScreen).getAnimation();
        // The start button must already hold an animation, else blink is null and this throws, and
        // it must repeat without end.
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
        return screen;
    }

    @Test
    public void launcherOpensWelcomeScreen() throws Exception {
        Activity screen = launch();
        assertTrue(screen instanceof MainActivity);
        assertEquals("Cheer up!", ((TextView) screen.findViewById(R.id.welcomeMessage)).getText().toString());

        // commit writes synchronously, so the second launch reads both values; the greeting then
        // gains a space and the name.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("username", "Ann").putString("sound", "off").commit();
        screen = launch();
        assertEquals("Cheer up! Ann", ((TextView) screen.findViewById(R.id.welcomeMessage)).getText().toString());
        assertEquals(R.drawable.button_soundoff,
                shadowOf(((ImageButton) screen.findViewById(R.id.buttonSound)).getDrawable()).getCreatedFromResId());
    }
}
