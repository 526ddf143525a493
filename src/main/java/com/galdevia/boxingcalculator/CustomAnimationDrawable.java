/*
 * Copies each frame and its duration from the given AnimationDrawable, and on start sums those
 * durations and posts onAnimationFinish to run that many milliseconds later. With frames of 100,
 * 100 and 300 ms the callback comes 500 ms after start, and each call to start posts a further
 * callback.
 */
package com.galdevia.boxingcalculator;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * Plays the frames of the given AnimationDrawable and calls onAnimationFinish once they have all
 * been shown, so that a one-shot animation can hand control back to the game.
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    public CustomAnimationDrawable(AnimationDrawable animationDrawable) {
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            addFrame(animationDrawable.getFrame(i), animationDrawable.getDuration(i));
        }
    }

    @Override
    public void start() {
        super.start();
        int totalDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            totalDuration += getDuration(i);
        }
        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onAnimationFinish();
            }
        }, totalDuration);
    }

    // called once the last frame has played its duration
    abstract void onAnimationFinish();
}
