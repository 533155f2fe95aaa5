/*
 * Checks mLHighscores and mLSavegame straight against the record stores, which Phone empties
 * before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The record stores behind the high score table and the savegame. */
public class StoreTest extends Phone {

    @Test
    public void theHighscoreTableKeepsTheBestFiveBestFirst() {
        mLHighscores table = new mLHighscores();
        // Six scores go in, and the lowest, 10, drops out of the five places.
        for (int score : new int[] {30, 10, 50, 20, 40, 60}) table.addScore("p" + score, score, 7);
        assertEquals(5, table.getCount());
        StringBuilder sorted = new StringBuilder();
        for (int i : table.getSortedIndexes()) sorted.append(table.getPlayerName(i)).append(' ');
        assertEquals("p60 p50 p40 p30 p20 ", sorted.toString());
        // 60 is refused though it beats fifth place, 20, while 61 is accepted, so the check goes
        // by the best stored score.
        assertFalse(table.isHighscore(60));
        assertTrue(table.isHighscore(61));
    }

    @Test
    public void aSavegameReplacesTheLastOne() {
        // The stores were emptied before this test, so no savegame exists yet.
        assertFalse(new mLSavegame().hasSavegame());
        new mLSavegame().saveGame(1, 2, 3, 4, 5, "/maps/level1.mlm");
        new mLSavegame().saveGame(27, 45, 200, 50, 61, "file:///c/my.mlm");
        mLSavegame saved = new mLSavegame();
        // A fresh instance loads only the second save, so each save replaces the one before.
        assertTrue(saved.loadGame());
        assertEquals("27 45 200 50 61 file:///c/my.mlm", saved.getAbsPosX() + " " + saved.getAbsPosY() + " "
                + saved.getMoney() + " " + saved.getWalkedSteps() + " " + saved.getTime() + " " + saved.getMap());
    }
}
