/*
 * Builds one DecimalFormat in the constructor and reuses it for every call to format.
 */
package com.galdevia.boxingcalculator;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats a calculator result rounded to at most the given number of decimal places, with no
 * trailing zeros: 3.0 gives "3", 3.5 gives "3.5" and 1/3 gives "0.33".
 */
public class NumberFormatter {
    private final DecimalFormat decimalFormat;

    public NumberFormatter(int decimalPlaces) {
        // With 2 places the pattern is "0.##": one integer digit always shows and each '#' adds an
        // optional decimal.
        StringBuilder pattern = new StringBuilder("0.");
        for (int i = 0; i < decimalPlaces; i++) {
            pattern.append('#');
        }
        // US symbols keep '.' as the separator whatever the device locale.
        decimalFormat = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP rounds 0.125 to "0.13" with two places, where the DecimalFormat default
        // HALF_EVEN would give "0.12".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    public String format(double number) {
        return decimalFormat.format(number);
    }
}
