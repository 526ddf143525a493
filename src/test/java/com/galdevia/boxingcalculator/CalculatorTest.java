/*
 * Drives CalculatorActivity under Robolectric by clicking its buttons and checks the main screen
 * line and the score line, which shows the pending expression. Each test starts from a freshly
 * set-up activity, and press maps each character of a string to a button so that a key sequence
 * reads like typed input.
 */
package com.galdevia.boxingcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private CalculatorActivity activity;
    private TextView screen;
    private TextView score;

    @Before
    public void openCalculator() {
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        screen = activity.findViewById(R.id.screenOutput);
        score = activity.findViewById(R.id.scoreTextView);
    }

    // presses the keys named by their content: digits, ".", "+", "-", "x", "/", "=", "C" for AC
    private void press(String keys) {
        for (char key : keys.toCharArray()) {
            int id;
            switch (key) {
                case '.': id = R.id.buttonDot; break;
                case '+': id = R.id.buttonPlus; break;
                case '-': id = R.id.buttonMinus; break;
                case 'x': id = R.id.buttonCross; break;
                case '/': id = R.id.buttonDivide; break;
                case '=': id = R.id.buttonEqual; break;
                case 'C': id = R.id.buttonAC; break;
                // Digits become ids such as R.id.button7; a character with no such id gives 0, and
                // the lookup then finds no button to click.
                default: id = activity.getResources().getIdentifier("button" + key, "id", activity.getPackageName());
            }
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void calculatesChainsAndClears() {
        assertEquals("0", screen.getText().toString());
        press("7/2=");
        assertEquals("3.5", screen.getText().toString());
        assertEquals("7/2=", score.getText().toString());
        press("C");
        assertEquals("0", screen.getText().toString());
        assertEquals("", score.getText().toString());
        // The second operator first evaluates 2+3, so the screen holds 5 and the score line
        // carries it on as "5x".
        press("2+3x");
        assertEquals("5", screen.getText().toString());
        assertEquals("5x", score.getText().toString());
        press("4=");
        assertEquals("20", screen.getText().toString());
        // A digit after "=" starts a new calculation instead of appending to 20.
        press("1/3=");
        assertEquals("0.33", screen.getText().toString());
        press("2/3=");
        assertEquals("0.67", screen.getText().toString());
        press("6/2=");
        assertEquals("3", screen.getText().toString());
    }

    @Test
    public void operandAndOperatorStates() {
        // An operator pressed before any operand is ignored.
        press("+");
        assertEquals("0", screen.getText().toString());
        assertEquals("", score.getText().toString());
        // Leading zeros are dropped, so "007" shows 7.
        press("007");
        assertEquals("7", screen.getText().toString());
        // A second operator replaces the first, so "+-" leaves "7-".
        press("+-");
        assertEquals("7-", score.getText().toString());
        // The second dot is ignored, so ".5.5" reads 0.55 and 7-0.55 gives 6.45; a repeated "="
        // then changes nothing.
        press(".5.5");
        assertEquals("0.55", screen.getText().toString());
        press("=");
        assertEquals("6.45", screen.getText().toString());
        press("=");
        assertEquals("6.45", screen.getText().toString());
        // A digit after a result clears the score line and starts over.
        press("9");
        assertEquals("9", screen.getText().toString());
        assertEquals("", score.getText().toString());
    }

    @Test
    public void digitLimitShowsMessageUntilAnOperator() {
        press("123456789012");
        assertEquals("123456789012", screen.getText().toString());
        // A thirteenth digit is refused with a toast, and the digit buttons stay unclickable until
        // an operator is pressed.
        press("3");
        assertEquals("123456789012", screen.getText().toString());
        assertEquals("Maximum number of digits (12) exceeded", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.button1).isClickable());
        press("+");
        assertTrue(activity.findViewById(R.id.button1).isClickable());
        assertEquals("123456789012+", score.getText().toString());
    }
}
