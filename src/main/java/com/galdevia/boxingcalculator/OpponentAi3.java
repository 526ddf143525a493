package com.galdevia.boxingcalculator;

import java.util.Random;

/**
 * Same as OpponentAi2 except that the down-left and up-right guard pair always gets guard down
 * right.
 */
public class OpponentAi3 extends OpponentAi {
    static final String TAG = OpponentAi3.class.getSimpleName();

    /**
     * These fields hide the base class fields of the same names; only this class's copies are set
     * here.
     */
    private boolean isUpLeftGuarding;
    private boolean isDownLeftGuarding;
    private boolean isUpRightpunching;
    private boolean isUpRightGuarding;
    private boolean isDownRightpunching;
    private boolean isDownRightGuarding;

    // gives opponent ai flags to react with their moves to player punches or guard
    @Override
    public int reactToPlayer(boolean isUpLeftGuarding, boolean isDownLeftGuarding, boolean isUpRightpunching,
            boolean isUpRightGuarding, boolean isDownRightpunching, boolean isDownRightGuarding) {
        // Punch up left stays only when a player punch is seen and the roll is 0 (1 in 3).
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

        return aiMove;
    }

    // gives opponent ai flags to make moves to attack player
    @Override
    public int attackPlayer(boolean isUpLeftGuarding, boolean isDownLeftGuarding, boolean isUpRightpunching,
            boolean isUpRightGuarding, boolean isDownRightpunching, boolean isDownRightGuarding) {
        int aiMove = 1;

        this.isUpLeftGuarding = isUpLeftGuarding;
        this.isDownLeftGuarding = isDownLeftGuarding;
        this.isUpRightpunching = isUpRightpunching;
        this.isUpRightGuarding = isUpRightGuarding;
        this.isDownRightpunching = isDownRightpunching;
        this.isDownRightGuarding = isDownRightGuarding;

        if (isUpLeftGuarding && isDownRightGuarding) {
            // if player guarding high left and low right then guard up right
            aiMove = 1;
        } else if (isDownLeftGuarding && isUpRightGuarding) {
            // if player guarding down left and up right then always guard down right
            new Random().nextInt(2);
            // The roll above is discarded, so this branch's result never depends on it.
            aiMove = 2;
        } else if (isUpLeftGuarding && isUpRightGuarding) {
            // if player guarding top left and right then mostly punch up left
            int ranNum = new Random().nextInt(5);
            // Rolls 0, 3 and 4 punch up left (60%); roll 1 guards up right and roll 2 punches down
            // right, 20% each.
            if (ranNum == 0) {
                aiMove = 3;
            } else if (ranNum == 1) {
                // guard up right with 20% chance
                aiMove = 1;
            } else if (ranNum == 2) {
                // punch down right with 20% chance
                aiMove = 5;
            } else {
                aiMove = 3;
            }
        } else if (isDownLeftGuarding && isDownRightGuarding) {
            // player guarding bottom left and right with random moves
            int ranNum = new Random().nextInt(6);
            // Rolls 0 and 3 to 5 punch down left (4 in 6); guard down right and punch down right
            // get 1 in 6 each.
            if (ranNum == 0) {
                aiMove = 4;
            } else if (ranNum == 1) {
                aiMove = 2;
            } else if (ranNum == 2) {
                aiMove = 5;
            } else {
                aiMove = 4;
            }
        } else {
            // do not punch => 0
            aiMove = 0;
        }
        // Returns 0 only when none of the guard pairs match.
        return aiMove;
    }
}
