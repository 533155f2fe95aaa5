/*
 * Drives the mLabyrinth MIDlet through Phone's key, tap and command helpers, one test per user
 * task: the main menu, continuing and restarting, a full play-through, built-in and phone maps,
 * the map file formats, high scores, the information screens, quitting with a save, and pause and
 * resume. Each test begins from a fresh launch with empty record stores and an empty phone file
 * system. Any savegame or score a test needs is written first, through play or straight through
 * mLSavegame and mLHighscores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/JOBS.md, through the MIDlet as the emulator starts it. */
public class JobsTest extends Phone {

    @Test
    public void startShowsTheMainMenuAndMovesTheSelection() {
        assertEquals("mLabyrinth", field(screen(), "title"));
        assertEquals("Start / Weiter", shown());
        key(Canvas.KEY_NUM6);
        assertEquals("Karten", shown());
        // 8 and the DOWN key each step forward, two options from Karten to Beenden.
        key(Canvas.KEY_NUM8, game().getKeyCode(Canvas.DOWN));
        assertEquals("Beenden", shown());
        // RIGHT, 4 and UP together make one net step back, from Beenden to Informationen.
        key(game().getKeyCode(Canvas.RIGHT), Canvas.KEY_NUM4, game().getKeyCode(Canvas.UP));
        assertEquals("Informationen", shown());
        tap(screen().getWidth() / 4 + 10, 60);
        assertEquals("Karten", shown());
        command("OK");
        // OK on Karten opens the map menu, whose first option is Level 1.
        assertEquals("Level 1", shown());
    }

    @Test
    public void startContinuesTheGameAndRestartsAFinishedOne() {
        command("OK");
        // Start / Weiter makes the game canvas itself the current screen.
        assertSame(game(), screen());
        assertEquals(7, game().getMapSize());
        walk(Canvas.KEY_NUM6, 3);
        command("Zurück");
        assertEquals("Start / Weiter", shown());
        command("OK");
        // Zurück and OK continue the same game: the 3 steps have cost 3 of the 250.
        assertEquals(247, game().getMoneyAmount());
        key(Canvas.KEY_NUM3, Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM0);
        // The cheat 3 6 5 0 ends the game at once.
        assertTrue(game().hasBeenFinished());
        command("Zurück");
        command("OK");
        // Start on a finished game starts it afresh with the map's money and no steps.
        assertEquals(250, game().getMoneyAmount());
        assertEquals(0, game().getWalkedSteps());
        assertFalse(game().hasBeenFinished());
    }

    @Test
    public void playThroughSecretAndTunnelToTheFinish() throws InterruptedException {
        command("OK");
        // Gives the game's time counter over a second of real time to count.
        Thread.sleep(1200);
        assertTrue(((TimeCounter) field(game(), "timecounter")).getTicks() > 0);
        walk(Canvas.KEY_NUM6, 18);
        assertEquals("3,1", cell());
        // 18 steps of 2 pixels take x from 27 to 63, cell 3, where the money cell adds 50.
        assertEquals(250 - 18 + 50, game().getMoneyAmount());
        walk(game().getKeyCode(Canvas.DOWN), 18);
        walk(Canvas.KEY_NUM4, 18);
        assertEquals("1,3", cell());
        // Reaching cell 1,3 sets the secret.
        assertEquals(true, field(game(), "secret_found"));
        walk(game().getKeyCode(Canvas.RIGHT), 18);
        walk(Canvas.KEY_NUM8, 5);
        // Five steps add at most 10 to a y below 72, short of row 5 at 90, so reaching 3,5 takes
        // more than walking.
        assertEquals("3,5", cell());
        assertFalse(game().hasBeenFinished());
        walk(game().getKeyCode(Canvas.LEFT), 14);
        assertEquals("1,5", cell());
        // With the secret found, reaching 1,5 now ends the game, unlike in GameRulesTest.
        assertTrue(game().hasBeenFinished());
        assertEquals(91, game().getWalkedSteps());
        // Steps are 18+18+18+18+5+14 = 91, each costing 1, plus 50 once: 209.
        assertEquals(250 - 91 + 50, game().getMoneyAmount());
    }

    @Test
    public void builtInMapsLoadFromTheJar() {
        int[] sizes = {7, 9, 11};
        for (int n = 1; n <= 3; n++) {
            choose("Karten");
            choose("Level " + n);
            assertSame(game(), screen());
            assertEquals(sizes[n - 1], game().getMapSize());
            command("Zurück");
        }
        // The last map loaded is level 3, whose start money mapFormats also reads.
        assertEquals(484, game().getStartMoney());
    }

    @Test
    public void mapFromThePhone() throws Exception {
        // A savegame naming level 1 exists, yet Start / Weiter after the win still shows the 9x9
        // phone map.
        new mLSavegame().saveGame(33, 27, 247, 3, 0, "/maps/level1.mlm");
        File maps = new File(FILES, "c/maps");
        new File(maps, "deeper").mkdirs();
        copyLevel2(new File(maps, "my.mlm"));
        // The listings below leave this text file out, next to the folder and the map.
        new FileOutputStream(new File(maps, "notes.txt")).close();
        choose("Karten");
        choose("Vom Telefon Laden");
        assertListing("c/");
        command("Zurück");
        // Zurück from the root leaves the browser for the map menu with its option still selected.
        assertEquals("Vom Telefon Laden", shown());
        command("OK");
        assertListing("c/");
        // OK on a folder opens it: c/ lists maps/, and maps/ lists deeper/ and my.mlm.
        command("OK");
        assertListing("maps/");
        command("OK");
        assertListing("deeper/", "my.mlm");
        // Zurück inside a folder goes up one level, not out of the browser.
        command("Zurück");
        assertListing("maps/");
        command("OK");
        assertListing("deeper/", "my.mlm");
        select("my.mlm");
        command("OK");
        assertEquals(9, game().getMapSize());
        assertEquals(false, field(game(), "infoShowed"));
        // On this map, key 5 sets infoShowed.
        key(Canvas.KEY_NUM5);
        assertEquals(true, field(game(), "infoShowed"));
        win();
        command("Zurück");
        // Zurück after the win opens the high score form, and Abbrechen leaves it without storing.
        command("Abbrechen");
        choose("Start / Weiter");
        assertEquals(9, game().getMapSize());
    }

    @Test
    public void unreadablePhoneMapFallsBackToLevel1() throws Exception {
        File map = new File(FILES, "c/my.mlm");
        copyLevel2(map);
        choose("Karten");
        choose("Vom Telefon Laden");
        assertListing("c/");
        command("OK");
        assertListing("my.mlm");
        // The file is gone after it was listed, so the load fails and the game falls back to the
        // built-in level 1.
        map.delete();
        command("OK");
        assertEquals(7, game().getMapSize());
        assertEquals("Level 1", field(game(), "mapName"));
    }

    @Test
    public void mapFormats() throws IOException {
        mLMap map = new mLMap("/maps/level1.mlm");
        assertEquals(7, map.getMapSize());
        assertEquals("#~_$__#", new String(map.getMap()[1]));
        assertEquals(250, map.getMapStartMoney());
        assertEquals(50, map.getMapAddMoney());
        assertEquals("Level 1", map.getMapName());
        map = new mLMap("/maps/level3.mlm");
        assertEquals(11, map.getMapSize());
        assertEquals("#~___#____#", new String(map.getMap()[1]));
        assertEquals(484, map.getMapStartMoney());
        assertEquals(96, map.getMapAddMoney());
        assertEquals("[unknown: old format]", map.getMapCreator());
        File old = new File(FILES, "c/short.mlm");
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            // The first byte gives the side, 3, so the grid needs 9 cells, but fewer '#' follow.
            out.write(new byte[] {3, '#', '#', '#', '#', 33});
        }
        map = new mLMap("file:///c/short.mlm");
        // Row 0 holds three '#' and row 1 the fourth; the remaining cells read as zero.
        assertEquals("#\0\0", new String(map.getMap()[1]));
        assertEquals("\0\0\0", new String(map.getMap()[2]));
        // A map that cannot be found loads with size 0 instead of throwing.
        assertEquals(0, new mLMap("/maps/missing.mlm").getMapSize());
    }

    @Test
    public void newHighscoreIsStoredAndABetterOneOfferedAgain() {
        command("OK");
        walk(Canvas.KEY_NUM6, 2);
        win();
        command("Zurück");
        assertEquals("! Highscore !", shown());
        Form form = (Form) screen();
        // The form holds the name field first and the score second.
        assertEquals("Dein Highscore: \n490", ((StringItem) form.get(1)).getText());
        ((TextField) form.get(0)).setString("Ann");
        command("Speichern");
        // Speichern stores the entry and shows the table, one StringItem per place, with the map's
        // side.
        assertEquals("1. Ann: 490 (bei 7x7)\n", ((StringItem) ((Form) screen()).get(0)).getText());
        command("Zurück");
        command("Zurück");
        // OK restarts the finished game, and this win skips the two steps the first one walked.
        command("OK");
        win();
        command("Zurück");
        assertEquals("! Highscore !", shown());
        // Abbrechen closes the form and returns to the main menu.
        command("Abbrechen");
        assertEquals("Start / Weiter", shown());
    }

    @Test
    public void informationen() {
        mLHighscores scores = new mLHighscores();
        scores.addScore("Ann", 300, 7);
        scores.addScore("Bob", 500, 9);
        // The scores went to the record store, which launch keeps, so the new MIDlet reads both.
        launch();
        choose("Informationen");
        // choose has already pressed OK on Informationen; this OK opens the submenu's selected
        // option, the table.
        command("OK");
        Form table = (Form) screen();
        // The higher score comes first, whatever the order of adding.
        assertEquals("1. Bob: 500 (bei 9x9)\n", ((StringItem) table.get(0)).getText());
        assertEquals("2. Ann: 300 (bei 7x7)\n", ((StringItem) table.get(1)).getText());
        command("Zurück");
        choose("Einstellungen");
        assertEquals("Einstellungen", shown());
        command("Zurück");
        choose("Hilfe");
        assertEquals("mLabyrinth", shown());
        command("Zurück");
        assertEquals("Hilfe", shown());
        // Each Zurück goes up one menu with its option still selected.
        command("Zurück");
        assertEquals("Informationen", shown());
    }

    @Test
    public void beendenSavesAndTheNextLaunchContinues() {
        command("OK");
        walk(Canvas.KEY_NUM6, 3);
        command("Zurück");
        choose("Beenden");
        // Beenden destroys the MIDlet, so the bridge holds no context for it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
        launch();
        choose("Karten");
        choose("Level 2");
        command("Zurück");
        choose("Start / Weiter");
        assertEquals(9, game().getMapSize());
        launch();
        command("OK");
        // This launch restores the game Beenden saved, not the Level 2 session after it.
        assertEquals(247, game().getMoneyAmount());
        assertEquals(3, game().getWalkedSteps());
        // x 33 is the start 27 plus three steps of 2.
        assertEquals(33, field(game(), "abs_pos_x"));
    }

    @Test
    public void pauseFreesMemoryAndResumeShowsTheGameAgain() throws Exception {
        command("OK");
        walk(Canvas.KEY_NUM6, 3);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        // pauseApp drops the game's buffer; startApp must build it again and show the game
        // unpaused.
        assertNull(field(game(), "buffer"));
        MIDletBridge.getMIDletAccess(midlet).startApp();
        settle();
        assertSame(game(), screen());
        assertEquals(false, field(game(), "paused"));
        assertNotNull(field(game(), "buffer"));
        key(Canvas.KEY_NUM6);
        assertEquals(35, field(game(), "abs_pos_x"));
        // One more step from x 33 gives 35, and money 250 - 4 = 246.
        assertEquals(246, game().getMoneyAmount());
    }

    /** Jumps to the secret and to the finish by the cheat keys: three steps. */
    private void win() {
        key(Canvas.KEY_POUND, Canvas.KEY_NUM7, Canvas.KEY_NUM3, Canvas.KEY_NUM2);
        key(Canvas.KEY_POUND, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM6);
        assertTrue(game().hasBeenFinished());
    }

    /** Waits for the file browser to list these entries, in any order; selects the first. */
    private void assertListing(String... entries) throws InterruptedException {
        // have starts null so the loop runs at least once, and sets compare regardless of order.
        // The list can fill later, so this polls up to 200 times at 10 ms, reading the current
        // screen anew each time.
        Set<String> want = new TreeSet<>(Arrays.asList(entries)), have = null;
        for (int i = 0; i < 200 && !want.equals(have); i++) {
            Thread.sleep(10);
            settle();
            have = new TreeSet<>();
            for (int j = 0; j < ((List) screen()).size(); j++) have.add(((List) screen()).getString(j));
        }
        assertEquals(want, have);
        select(entries[0]);
    }

    /**
     * Selects the last entry with this label; an absent one leaves the selection unchanged.
     */
    private void select(String entry) {
        List list = (List) screen();
        for (int j = 0; j < list.size(); j++) if (list.getString(j).equals(entry)) list.setSelectedIndex(j, true);
    }

    /**
     * Copies the built-in level 2 map from the classpath into a phone file, creating its folders;
     * read returns -1 at the end, which stops the loop.
     */
    private static void copyLevel2(File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = JobsTest.class.getResourceAsStream("/maps/level2.mlm");
                FileOutputStream out = new FileOutputStream(to)) {
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        }
    }
}
