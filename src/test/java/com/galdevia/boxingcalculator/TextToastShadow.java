/*
 * Replaces Toast.makeText under Robolectric: the toast is made as the base shadow makes it, then
 * given the framework's standard text view when the app targets Android 10 (Q, API 29) or lower.
 */
package com.galdevia.boxingcalculator;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's own toast shadow never builds a view. Android does for apps that target SDK 29
 * or lower (a LinearLayout holding the message), and the app reads that view, so this shadow
 * builds it the way the framework does for such apps.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
            // getTextToastView inflates the framework's text toast layout holding the message, so
            // code that reads the toast's view finds it.
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }
}
