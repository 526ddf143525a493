/*
 * Only sets the instruction layout on create; back is replaced by starting MainActivity and
 * finishing, so this screen leaves the stack instead of returning to the one beneath.
 */
package com.galdevia.boxingcalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows how to play and how to switch modes; back leads on to the game.
 */
public class InstructionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(InstructionActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
