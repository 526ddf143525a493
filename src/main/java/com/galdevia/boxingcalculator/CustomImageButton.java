/*
 * An ImageButton that can be inflated from XML through its Context and AttributeSet constructor
 * and carries one string, which stays null until setContent is called.
 */
package com.galdevia.boxingcalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {
    private String content;
    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }
}
