/*
 * Checks level 1's rules on the game canvas, from the pixel position, money and step count, each
 * test starting in a fresh game. One step moves 2 pixels, a cell is 18 wide, and the start at
 * 27,27 lies in cell 1,1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The rules of mLGame on level 1, started by Start / Weiter. */
public class GameRulesTest extends Phone {

    @Before
    public void start() {
        // Phone's @Before has launched the MIDlet on its main menu with Start / Weiter selected,
        // so OK opens level 1.
        command("OK");
    }

    @Test
    public void aWallStopsThePlayerButEveryStepCosts() {
        walk(Canvas.KEY_NUM2, 5);
        // Up from y 27, three steps reach 21 before the wall; the last two move nothing but still
        // cost 1 each.
        assertEquals(21, field(game(), "abs_pos_y"));
        assertEquals(245, game().getMoneyAmount());
        assertEquals(5, game().getWalkedSteps());
    }

    @Test
    public void moneyIsTakenOnce() {
        walk(Canvas.KEY_NUM6, 18);
        walk(Canvas.KEY_NUM4, 9);
        walk(Canvas.KEY_NUM6, 9);
        assertEquals("3,1", cell());
        // 36 steps at 1 each, plus the 50 of the money cell only once, though the player reaches
        // it twice.
        assertEquals(250 - 36 + 50, game().getMoneyAmount());
    }

    @Test
    public void theFinishWithoutTheSecretDoesNotEndTheGame() {
        walk(Canvas.KEY_NUM6, 18);
        walk(Canvas.KEY_NUM8, 23);
        walk(Canvas.KEY_NUM4, 14);
        assertEquals("1,5", cell());
        assertFalse(game().hasBeenFinished());
        key(Canvas.KEY_NUM6);
        // One more step still moves the player, so the game goes on.
        assertEquals(37, field(game(), "abs_pos_x"));
    }

    @Test
    public void key5BeamsAndKey0ReturnsToTheStart() {
        walk(Canvas.KEY_NUM6, 9);
        key(Canvas.KEY_NUM5);
        assertEquals("1,1", cell());
        key(Canvas.KEY_NUM5);
        assertEquals("2,1", cell());
        key(Canvas.KEY_NUM0);
        assertEquals("1,1", cell());
        key(Canvas.KEY_NUM5);
        // After key 0, key 5 no longer leaves the start.
        assertEquals("1,1", cell());
    }

    @Test
    public void noMoneyLeftIsGameOver() {
        walk(Canvas.KEY_NUM4, 250);
        assertEquals(0, game().getMoneyAmount());
        assertTrue(game().hasBeenFinished());
        key(Canvas.KEY_NUM6);
        // The game no longer counts steps once it has finished.
        assertEquals(250, game().getWalkedSteps());
    }

    @Test
    public void cheatKeysSetTheMoney() {
        key(Canvas.KEY_NUM3, Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM1);
        assertEquals(3500, game().getMoneyAmount());
    }

    @Test
    public void aTapMovesThePlayerTowardsIt() {
        int x = game().getWidth() / 2, y = game().getHeight() / 2;
        tap(x + 30, y - 30);
        assertEquals(29, field(game(), "abs_pos_x"));
        // A tap up and right of the centre moves one step on both axes, and the opposite tap moves
        // back.
        assertEquals(25, field(game(), "abs_pos_y"));
        tap(x - 30, y + 30);
        assertEquals(27, field(game(), "abs_pos_x"));
        assertEquals(27, field(game(), "abs_pos_y"));
    }
}
