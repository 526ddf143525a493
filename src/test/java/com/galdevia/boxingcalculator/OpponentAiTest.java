/*
 * Calls each of the four opponent AIs directly with fixed guard and punch flags and checks that
 * every integer reaction or attack lies in the set the test allows. The calls are repeated 60
 * times because several cases accept more than one answer.
 */
package com.galdevia.boxingcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class OpponentAiTest {
    /**
     * Indexes 0 to 3 hold OpponentAi to OpponentAi4, picked out by get below.
     */
    private static final List<OpponentAi> OPPONENTS = Arrays.asList(new OpponentAi(), new OpponentAi2(), new OpponentAi3(), new OpponentAi4());

    // arguments in the order the game passes them: left guards up and down, then the player's
    // up punch, up guard, down punch and down guard
    @Test
    public void reactionsAnswerThePlayersPunch() {
        for (OpponentAi opponent : OPPONENTS) {
            for (int roll = 0; roll < 60; roll++) {
                // No punch from the player gives reaction 0 from every AI; an up punch or a down
                // punch each allows its own answer or 3.
                assertEquals(0, opponent.reactToPlayer(true, false, false, false, false, false));
                assertTrue(Arrays.asList(1, 3).contains(opponent.reactToPlayer(true, false, true, true, false, false)));
                assertTrue(Arrays.asList(2, 3).contains(opponent.reactToPlayer(true, false, false, false, true, true)));
            }
        }
        for (int roll = 0; roll < 60; roll++) {
            assertTrue(Arrays.asList(0, 1).contains(OPPONENTS.get(3).reactToPlayer(true, false, false, true, false, false)));
        }
    }

    @Test
    public void attacksFollowTheGuards() {
        for (int roll = 0; roll < 60; roll++) {
            for (OpponentAi opponent : OPPONENTS) {
                // With every flag false each AI answers 0; the guarded cases that follow differ
                // from AI to AI.
                assertEquals(0, opponent.attackPlayer(false, false, false, false, false, false));
            }
            assertTrue(Arrays.asList(0, 1, 3, 5).contains(OPPONENTS.get(0).attackPlayer(true, false, false, true, false, false)));
            assertTrue(Arrays.asList(1, 3, 5).contains(OPPONENTS.get(1).attackPlayer(true, false, false, true, false, false)));
            assertEquals(1, OPPONENTS.get(2).attackPlayer(true, false, false, false, false, true));
            assertEquals(2, OPPONENTS.get(3).attackPlayer(false, true, false, true, false, false));
            assertTrue(Arrays.asList(2, 4, 5).contains(OPPONENTS.get(3).attackPlayer(false, true, false, false, false, true)));
        }
    }
}
