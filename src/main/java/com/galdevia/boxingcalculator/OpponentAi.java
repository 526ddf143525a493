package com.galdevia.boxingcalculator;

import java.util.Random;

/**
 * Base opponent. Both methods return a move code from the table in reactToPlayer; subclasses
 * override both.
 */
public class OpponentAi {
    static final String TAG = OpponentAi.class.getSimpleName();

    private boolean isUpLeftGuarding;
    private boolean isDownLeftGuarding;
    private boolean isUpRightpunching;
    private boolean isUpRightGuarding;
    private boolean isDownRightpunching;
    private boolean isDownRightGuarding;

    // gives opponent ai flags to react with their moves to player punches or guard
    public int reactToPlayer(boolean isUpLeftGuarding, boolean isDownLeftGuarding, boolean isUpRightpunching,
            boolean isUpRightGuarding, boolean isDownRightpunching, boolean isDownRightGuarding) {
        // Punch up left is kept only when a player punch is seen and the roll is 0 (1 in 3). Up
        // punch is tested first, so if both punch flags are set the down punch is ignored.
        int aiMove = 3;

        this.isUpLeftGuarding = isUpLeftGuarding;
        this.isDownLeftGuarding = isDownLeftGuarding;
        this.isUpRightpunching = isUpRightpunching;
        this.isUpRightGuarding = isUpRightGuarding;
        this.isDownRightpunching = isDownRightpunching;
        this.isDownRightGuarding = isDownRightGuarding;

        // movements are based on the following responses format:
        // 0 = do nothing, 1 = guard up right, 2 = guard down right, 3 = punch up left
        // 4 = punch down left, 5 = punch down right, 6 = punch up right

        if (isUpRightpunching) {
            // player is punching up from the right
            int ranNum = new Random().nextInt(3);
            // 2 of 3 chance to guard up right, otherwise punch up left
            if (ranNum != 0) {
                aiMove = 1;
            }
        } else if (isDownRightpunching) {
            // player is punching down from the right, 2 of 3 chance to guard down right
            int ranNum = new Random().nextInt(3);
            if (ranNum != 0) {
                aiMove = 2;
            }
        } else {
            // player is not punching
            aiMove = 0;
        }

        // Always 0, 1, 2 or 3 here; code 6 is never returned.
        return aiMove;
    }

    // gives opponent ai flags to make moves to attack player
    public int attackPlayer(boolean isUpLeftGuarding, boolean isDownLeftGuarding, boolean isUpRightpunching,
            boolean isUpRightGuarding, boolean isDownRightpunching, boolean isDownRightGuarding) {
        // This start value never survives: every branch below assigns aiMove.
        int aiMove = 1;

        this.isUpLeftGuarding = isUpLeftGuarding;
        this.isDownLeftGuarding = isDownLeftGuarding;
        this.isUpRightpunching = isUpRightpunching;
        this.isUpRightGuarding = isUpRightGuarding;
        this.isDownRightpunching = isDownRightpunching;
        this.isDownRightGuarding = isDownRightGuarding;

        // Guard pairs are tested in this order, so the first matching pair wins; e.g. all four
        // guards set always takes this branch.
        if (isUpLeftGuarding && isDownRightGuarding) {
            // player guarding high left and low right
            int ranNum = new Random().nextInt(2);
            if (ranNum == 0) {
                // guard up right, 50% chance
                aiMove = 1;
            } else {
                // punch
                aiMove = 3;
            }
        } else if (isDownLeftGuarding && isUpRightGuarding) {
            // player guarding down left and up right
            int ranNum = new Random().nextInt(2);
            if (ranNum == 0) {
                // guard down right, 50% chance
                aiMove = 2;
            } else {
                // punch down left
                aiMove = 4;
            }
        } else if (isUpLeftGuarding && isUpRightGuarding) {
            // player guarding top left and right
            int ranNum = new Random().nextInt(5);
            // Rolls run 0 to 4: 0 punches up left, 1 guards up right, 2 punches down right, 3 and
            // 4 do nothing (40% idle).
            if (ranNum == 0) {
                // punch up left with 20% chance
                aiMove = 3;
            } else if (ranNum != 1) {
                // punch down right with 20% chance, otherwise do nothing
                aiMove = ranNum == 2 ? 5 : 0;
            } else {
                // guard up right with 20% chance
                aiMove = 1;
            }
        } else if (isDownLeftGuarding && isDownRightGuarding) {
            // player guarding bottom left and right
            int ranNum = new Random().nextInt(6);
            // Rolls run 0 to 5: 0 punches down left, 1 guards down right, 2 punches down right,
            // each 1 in 6; 3 to 5 do nothing, half the time.
            if (ranNum == 0) {
                aiMove = 4;
            } else if (ranNum == 1) {
                aiMove = 2;
            } else if (ranNum == 2) {
                aiMove = 5;
            } else {
                aiMove = 0;
            }
        } else {
            // no matching guard, do nothing
            aiMove = 0;
        }
        return aiMove;
    }
}
