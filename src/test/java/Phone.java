import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts mLabyrinth in MicroEmulator without a window, as org.microemu.app.Headless does, with
 * record stores in memory and the file system of --impl org.microemu.cldc.file.FileSystem under a
 * temporary home; then presses its keys and commands the way the emulator's window does.
 */
public abstract class Phone {

    /** The phone's file roots: $HOME/.microemulator/filesystem/ROOT/ */
    protected static final File FILES;
    private static final Common emulator;
    private static volatile int paints;

    static {
        // user.home must be set before the emulator starts so the file roots land under FILES.
        File home = new File(System.getProperty("java.io.tmpdir"), "mLabyrinth-test-home");
        FILES = new File(home, ".microemulator/filesystem");
        System.setProperty("user.home", home.getPath());
        Headless headless = new Headless();
        emulator = (Common) field(headless, "emulator");
        // --usesystemclassloader loads the MIDlet with the tests' class loader, so the cast to
        // mLabyrinth works; --rms memory gives the manager cast in newPhone.
        emulator.initParams(new ArrayList<Object>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                "--impl", "org.microemu.cldc.file.FileSystem", "mLabyrinth")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        ((org.microemu.EmulatorContext) field(headless, "context")).getDisplayComponent()
                .addDisplayRepaintListener(image -> paints++);
    }

    protected mLabyrinth midlet;

    @Before
    public void newPhone() {
        ((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
        deleteFiles(FILES);
        launch();
    }

    /** Ends the game loops that the MIDlet left running. */
    @After
    public void endGame() {
        // Setting finish ends the game loop threads, which would otherwise keep running into the
        // next test.
        if (field(midlet, "game") != null) setField(field(midlet, "game"), "finish", true);
    }

    /** Starts the MIDlet anew, as a launch of the emulator does; the record stores stay. */
    protected void launch() {
        // Stops the previous MIDlet's game loops before it is replaced.
        if (midlet != null) endGame();
        emulator.initMIDlet(true);
        midlet = (mLabyrinth) MIDletBridge.getCurrentMIDlet();
        settle();
    }

    protected DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    protected Displayable screen() {
        return Display.getDisplay(midlet).getCurrent();
    }

    protected mLGame game() {
        return (mLGame) field(midlet, "game");
    }

    /** The text of the selected option when a menu shows, else the title of the screen. */
    protected String shown() {
        Displayable s = screen();
        return s instanceof mLMenu ? ((mLMenu) s).getSelectionText() : s.getTitle();
    }

    /** Presses the keys one after another, each painted before the next. */
    protected void key(int... keyCodes) {
        for (int k : keyCodes) {
            host().keyPressed(k);
            settle();
        }
    }

    /** Presses 6 until the menu shows the option, then OK. */
    protected void choose(String option) {
        for (int i = 0; i < 5 && !option.equals(shown()); i++) key(Canvas.KEY_NUM6);
        command("OK");
    }

    protected void walk(int keyCode, int times) {
        for (int i = 0; i < times; i++) key(keyCode);
    }

    protected void tap(int x, int y) {
        host().pointerPressed(x, y);
        settle();
    }

    /** Chooses the screen's command with this label, as its soft key does. */
    protected void command(String label) {
        Displayable s = screen();
        // getCommands is not public, so it is called by reflection.
        for (Object c : (Vector<?>) call(s, Displayable.class, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                host().commandAction((Command) c, s);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown());
    }

    /** The player's cell as "x,y". */
    protected String cell() {
        // A cell is 18 pixels, so x 27 is cell 1.
        return (int) field(game(), "abs_pos_x") / 18 + "," + (int) field(game(), "abs_pos_y") / 18;
    }

    /** Waits until the event thread has handled what is queued and, for a game, painted twice. */
    protected void settle() {
        // After Beenden the MIDlet has no context, so there is nothing to wait for.
        if (MIDletBridge.getMIDletContext(midlet) == null) return;
        final boolean[] done = {false};
        // callSerially runs after the events already queued, so done means the earlier keys are
        // handled.
        Display.getDisplay(midlet).callSerially(() -> done[0] = true);
        long end = System.currentTimeMillis() + 5000;
        while (!done[0] && System.currentTimeMillis() < end) Thread.yield();
        int seen = paints;
        end = System.currentTimeMillis() + 1000;
        while (screen() instanceof mLGame && paints < seen + 2 && System.currentTimeMillis() < end) Thread.yield();
    }

    protected static Object field(Object o, String name) {
        try {
            // Looks only in the object's own class, not in its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setField(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object call(Object o, Class<?> type, String name) {
        try {
            Method m = type.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void deleteFiles(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteFiles(c);
        // Empties the file roots but keeps the FILES directory itself.
        if (!f.equals(FILES)) f.delete();
    }
}
