/*
 * Checks the local record list, the sending of the best score to the shared Firebase list and the
 * world list screen, each opened under Robolectric with the main Looper idled. Records are seeded
 * as the JSON map from score to name and level that the game keeps in default shared preferences,
 * and the world list is seeded by writing UserRecord objects under users keyed by their password
 * field. Navigation is checked from the intent each screen starts next.
 */
package com.galdevia.boxingcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        // Uses the application's default preferences, the same store the screens read.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idling runs work the screen posted during setup before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void localRecordsAreRankedAndDeletable() {
        // Keys are score strings; the list should show 120, 50 and -10 in that order, ranked from
        // "1.".
        prefs.edit().putString("records", "{\"50.0\":[\"Ann\",\"Game 1\"],\"120.0\":[\"Bob\",\"Game 2\"],\"-10.0\":[\"Cy\",\"Game 1\"]}").commit();
        LocalRecordActivity records = open(LocalRecordActivity.class);
        ListView list = records.findViewById(R.id.listView);
        assertEquals(3, list.getChildCount());
        assertEquals("1.", text(list.getChildAt(0), R.id.rank));
        assertEquals("Bob", text(list.getChildAt(0), R.id.playerName));
        assertEquals("50", text(list.getChildAt(1), R.id.score));
        assertEquals("-10", text(list.getChildAt(2), R.id.score));

        // A row's delete button stays hidden until the row is clicked.
        View ann = list.getChildAt(1);
        assertFalse(ann.findViewById(R.id.deleteRecordButton).isShown());
        list.performItemClick(ann, 1, 0);
        assertTrue(ann.findViewById(R.id.deleteRecordButton).isShown());
        // Deleting the 50 record removes it from the stored JSON and leaves two rows, with -10 now
        // second.
        ann.findViewById(R.id.deleteRecordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getString("records", "").contains("Ann"));
        assertEquals(2, list.getChildCount());
        assertEquals("-10", text(list.getChildAt(1), R.id.score));
    }

    @Test
    public void sentBestAppearsRankedInTheWorldList() {
        // Two local records for one player; only the best, 350, is expected in the shared list,
        // and user_password holds the raw local value.
        prefs.edit().putString("records", "{\"70.0\":[\"Dee\",\"Game 2\"],\"350.0\":[\"Dee\",\"Game 4\"]}")
                .putString("user_password", "Dee-sent-best").commit();
        LocalRecordActivity records = open(LocalRecordActivity.class);
        records.findViewById(R.id.buttonSaveWorldRecord).performClick();
        assertEquals("⏳ Sending your best to the world list ☁",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // the password itself never reaches the shared database
        String[] stored = new String[1];
        // Adding and at once removing a listener copies the users node; stored[0] is read
        // afterwards, so the test relies on onDataChange having run before removal.
        ValueEventListener copy = new ValueEventListener() {
            public void onDataChange(DataSnapshot users) { stored[0] = new Gson().toJson(users.getValue(Object.class)); }
            public void onCancelled(DatabaseError error) { }
        };
        FirebaseDatabase.getInstance().getReference("users").addValueEventListener(copy);
        FirebaseDatabase.getInstance().getReference("users").removeEventListener(copy);
        assertTrue(stored[0].contains("350"));
        assertFalse(stored[0].contains("Dee-sent-best"));

        records.findViewById(R.id.checkWorldRecordButton).performClick();
        // The check button starts WorldRecordActivity; the test then opens that screen itself.
        Intent world = next(records);
        assertEquals(WorldRecordActivity.class, shadowOf(world).getIntentClass());
        WorldRecordActivity top = open(WorldRecordActivity.class);
        ListView list = top.findViewById(R.id.worldListView);
        // worldPlace is kept as a string and is 1-based, so place 1 maps to child 0.
        View row = list.getChildAt(Integer.parseInt(prefs.getString("worldPlace", "0")) - 1);
        assertEquals("Dee", text(row, R.id.playerName));
        assertEquals("350", text(row, R.id.score));
        assertEquals("Game 4", text(row, R.id.levelReach));
        // The player's own row is expected to carry an animation.
        assertTrue(row.getAnimation() != null);
    }

    @Test
    public void sendingWithNoRecordsSaysSo() {
        LocalRecordActivity records = open(LocalRecordActivity.class);
        records.findViewById(R.id.buttonSaveWorldRecord).performClick();
        assertEquals("⛔ No record to send to the world list ☁",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void worldListShowsEveryBestHighestFirst() {
        // Three players tie on 9000 and one leads with 9500, so order within the tie is free but
        // scores must never rise down the list.
        for (UserRecord user : new UserRecord[]{new UserRecord("Eve", 9000, "Game 6", UserRecord.hash("Eve-1")), new UserRecord("Fay", 9000, "Game 5", UserRecord.hash("Fay-1")),
                new UserRecord("Gus", 9500, "Game 6", UserRecord.hash("Gus-1")), new UserRecord("Hal", 9000, "Game 4", UserRecord.hash("Hal-1"))}) {
            // Each record is written under its password field, here the hash, as the key.
            FirebaseDatabase.getInstance().getReference("users").child(user.getPassword()).setValue(user);
        }
        // Locally the raw password is stored; the screen is expected to find that player's row and
        // save its place in worldPlace.
        prefs.edit().putString("user_password", "Fay-1").commit();
        WorldRecordActivity top = open(WorldRecordActivity.class);
        // The progress bar is expected hidden once the list is filled.
        assertEquals(View.INVISIBLE, top.findViewById(R.id.progressBar).getVisibility());
        ListView list = top.findViewById(R.id.worldListView);
        float above = Float.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            float score = Float.parseFloat(text(list.getChildAt(i), R.id.score));
            assertTrue(score <= above);
            above = score;
            assertEquals(i + 1 + ".", text(list.getChildAt(i), R.id.rank));
        }
        assertEquals("Gus", text(list.getChildAt(0), R.id.playerName));
        assertEquals("9000", text(list.getChildAt(1), R.id.score));
        assertEquals("9000", text(list.getChildAt(2), R.id.score));
        // The fourth row is read from the adapter rather than from the list's children, building a
        // fresh view for position 3.
        assertEquals("9000", text(list.getAdapter().getView(3, null, list), R.id.score));
        View fay = list.getChildAt(Integer.parseInt(prefs.getString("worldPlace", "0")) - 1);
        assertEquals("Fay", text(fay, R.id.playerName));
    }

    @Test
    public void closedWorldListNoLongerFollowsTheDatabase() {
        // Setup then pause, stop and destroy close the screen; a later write to users must not
        // give the list a new adapter.
        ActivityController<WorldRecordActivity> controller = Robolectric.buildActivity(WorldRecordActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.worldListView);
        controller.pause().stop().destroy();
        ListAdapter shown = list.getAdapter();
        FirebaseDatabase.getInstance().getReference("users").child("Ida-1").setValue(new UserRecord("Ida", 10, "Game 1", "Ida-1"));
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void recordScreensLeadHomeAndBack() {
        // Home on either screen starts MainActivity and finishes; back from the local list also
        // leads to MainActivity, while back from the world list leads to the local one.
        LocalRecordActivity records = open(LocalRecordActivity.class);
        records.findViewById(R.id.buttonHome).performClick();
        assertEquals(MainActivity.class, shadowOf(next(records)).getIntentClass());
        assertTrue(records.isFinishing());
        records = open(LocalRecordActivity.class);
        records.onBackPressed();
        assertEquals(MainActivity.class, shadowOf(next(records)).getIntentClass());

        WorldRecordActivity top = open(WorldRecordActivity.class);
        top.findViewById(R.id.buttonHome).performClick();
        assertEquals(MainActivity.class, shadowOf(next(top)).getIntentClass());
        assertTrue(top.isFinishing());
        top = open(WorldRecordActivity.class);
        top.onBackPressed();
        assertEquals(LocalRecordActivity.class, shadowOf(next(top)).getIntentClass());
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        // Each link button should start an ACTION_VIEW intent: buttonDeCo with an https page, the
        // others with a market link.
        int[] links = {R.id.buttonRate, R.id.buttonDeCo, R.id.buttonDigitalWar, R.id.buttonBuildmaze, R.id.buttonEmoji, R.id.buttonChristmasEmojiWar};
        for (Activity screen : new Activity[]{open(LocalRecordActivity.class), open(WorldRecordActivity.class)}) {
            for (int link : links) {
                screen.findViewById(link).performClick();
                Intent page = next(screen);
                assertEquals(Intent.ACTION_VIEW, page.getAction());
                String scheme = page.getData().getScheme();
                assertTrue(scheme, link == R.id.buttonDeCo ? scheme.equals("https") : scheme.equals("market"));
            }
        }
    }
}
