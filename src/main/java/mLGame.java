/*
 * Runs a tile maze game on a MIDP canvas. `newMap` records a map path, raises `loadDynamically`
 * and starts a thread; `run` then loads the map through `mLMap`, builds the minimap and screen
 * buffer, and repaints in a loop until `finish` is set. `paint` draws a 5x5 cell window around the
 * player, applies the cell underfoot (money, secret, finish, tunnel letters), draws the HUD and
 * decides win or game over. Key and pointer input move the player, and each step costs one unit of
 * money. Drawing waits for `loadMem` to set `memLoaded`, and a `TimeCounter` run by a one-second
 * `Timer` counts the elapsed time.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class mLGame extends Canvas implements Runnable {
	/**
	 * Indexed `map[y][x]`; each byte is a character from `symbols` or a tunnel letter. Scans use
	 * the last row's length for every row, so rows are expected to have equal width.
	 */
	private byte map[][] = { {} };
	private Image buffer;
	private Graphics gfx;
	private Image minimap;

	/**
	 * Order matters: in `paint` a symbol's index plus one selects its tile column in
	 * `graphics.png`, and column 0 is used for tunnel letters. For example `'$'` at index 3 draws
	 * tile column 4.
	 */
	private char[] symbols = {'#','=','_','$',':','~','*'};
	
	private char sym_block = symbols[0];
	private char sym_secret_way = symbols[1];
	private char sym_way = symbols[2];
	private char sym_money = symbols[3];
	private char sym_secret = symbols[4];
	private char sym_start = symbols[5];
	private char sym_finish = symbols[6];

	private Image tiles;

	private String mapfile;
	private int mapSize;
	private String mapName;
	private String mapCreator;

	/**
	 * Side of one map cell in pixels. Positions are kept in pixels, and a cell's centre is `18*x +
	 * 9`.
	 */
	private int cubeSize = 18;
	/**
	 * Vertical pixel offset into the tile image, subtracted when drawing tiles; it picks which row
	 * of tiles is used.
	 */
	private int line_skip;
	/**
	 * Minimap pixels per map cell, computed in `loadNewMap`.
	 */
	private int mapCube = 0;
	/**
	 * Player position in pixels, not in cells.
	 */
	private int abs_pos_x = 0;
	private int abs_pos_y = 0;
	private int old_abs_pos_x = 0;
	private int old_abs_pos_y = 0;
	/**
	 * Alternate position that key 5 swaps with the current one; it starts at the start cell.
	 */
	private int beam_pos_x = 0;
	private int beam_pos_y = 0;
	private int abs_finish_pos_x = 0;
	private int abs_finish_pos_y = 0;
	private int abs_secret_pos_x = 0;
	private int abs_secret_pos_y = 0;
	/**
	 * The last four key codes, newest first, compared against fixed sequences in `doCheat`.
	 */
	private int[] cheat = new int[4];
	private boolean radar = false;
	private boolean showmap = false;
	private int startMoney = 0;
	private int money_amount = 0;
	private int money_plus = 0;
	private int walked_steps = 0;
	private boolean just_tunneled = false;
	private boolean secret_found = false;
	private boolean finish_found = false;
	private boolean game_over = false;
	private boolean infoShowed = true;
	private boolean paused = false;
	private boolean finish = false;
	/**
	 * Volatile because `unpause` busy-waits on it from another thread while the loader thread
	 * clears it.
	 */
	private volatile boolean loadDynamically = false;
	private boolean loadSavegame = false;
	private boolean memLoaded = false;
	
	private Timer timer = new Timer();
	private TimeCounter timecounter = new TimeCounter();
	
	public mLGame () {
		// First tick comes after one second, then one per second; the counter stays paused until a
		// map is loaded.
		timer.scheduleAtFixedRate(timecounter, 1000, 1000);
		timecounter.setPausedState(true);
	}

	/**
	 * Loops without sleeping, repainting whenever not paused and memory is loaded. Every `newMap`
	 * call starts another thread running this method; the loop ends when `paint` sets `finish`,
	 * followed by one final repaint.
	 */
	public void run () {
		while (!finish) {
			if (loadDynamically) {
				loadNewMap();
				timecounter.setPausedState(false);
			}
			if (!paused) { 
				if (memLoaded) drawGameScreen();
			}
		}
		drawGameScreen();
	}

	private void loadMap (String mapfile) {
		mLMap dynMap = new mLMap(mapfile);
		mapSize = dynMap.getMapSize();
		map = null;
		map = dynMap.getMap();
		startMoney = dynMap.getMapStartMoney();
		money_amount = startMoney;
		money_plus = dynMap.getMapAddMoney();
		mapName = dynMap.getMapName();
		mapCreator = dynMap.getMapCreator();
		
		dynMap = null;
		// The map's scalar values are copied into fields above, so the `mLMap` object is dropped
		// before collecting.
		System.gc(); //clear the memory
	}

	private void loadNewMap() {
		System.out.print("Actually loading map... (paused = ");
		System.out.print(paused);
		System.out.println(")");

		loadMap(mapfile);

		if (mapfile.startsWith("file:///")) infoShowed = false;
		else infoShowed = true;

		try {
			getImportantPos();
			int mapwidth = getWidth();
			int mapheight = getHeight();

			// The minimap is square, using the smaller canvas side. For example, on a 240x320
			// canvas with a 20-cell map, `mapCube` is 240/20 = 12. A zero size gives 0 instead of
			// dividing by zero.
			if (mapwidth > mapheight) mapwidth = mapheight;
			else mapheight = mapwidth;

			if (mapSize > 0) mapCube = mapwidth / mapSize;
			else mapCube = 0;
				
			System.out.println("Creating Minimap...");
			minimap = Image.createImage(mapwidth, mapheight);
			gfx = minimap.getGraphics();
			gfx.setColor(0x808080);
			gfx.fillRect(0,0, mapwidth, mapheight);
			buffer = Image.createImage(this.getWidth(), this.getHeight());
			gfx = buffer.getGraphics();
			
			if (timecounter != null) {
				timecounter.reset();
				timecounter.setPausedState(false);
			}
			
			// Runs after `getImportantPos`, so saved position, money, steps and time override the
			// start values.
			if (loadSavegame) {
				mLSavegame sg = new mLSavegame();
				if (sg.loadGame()) {
					abs_pos_x = sg.getAbsPosX();
					abs_pos_y = sg.getAbsPosY();
					money_amount = sg.getMoney();
					walked_steps = sg.getWalkedSteps();
					timecounter.setTicks(sg.getTime());
				}
				sg = null;
				System.gc();
				loadSavegame = false;
			}

			// Aligning the old position with the current one keeps the first `drawMinimap` call
			// from marking a cell the player never visited.
			old_abs_pos_x = abs_pos_x;
			old_abs_pos_y = abs_pos_y;
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadDynamically = false;
		paused = false;
	}

	/**
	 * `mapfile` and the reset flags must be set before `loadDynamically` is raised, because the
	 * new thread reads them as soon as it sees the flag.
	 */
	public void newMap (String mapfile, int line_skip) {
		if (timecounter != null) timecounter.setPausedState(true);
		this.line_skip = line_skip;
		this.mapfile = mapfile; // FIRST of ALL set the path to the map in this variable!!!

		secret_found = false;
		finish_found = false;
		game_over = false;
		finish = false;
		walked_steps = 0;

		loadDynamically = true;

		paused = true;
		System.out.print("Loading map registered... (paused = ");
		System.out.print(paused);
		System.out.println(")");

		(new Thread(this)).start();
	}
	
	public boolean hasSavegame() {
		mLSavegame sg = new mLSavegame();
		boolean res = sg.hasSavegame();
		sg = null;
		System.gc();
		return res;
	}
	
	public boolean saveSavegame() {
		boolean res = false;
		
		if (mapfile != null) {
			mLSavegame sg = new mLSavegame();
			res = sg.saveGame(abs_pos_x, abs_pos_y, money_amount, walked_steps, timecounter.getTicks(), mapfile);
			sg = null;
			System.gc();
		}
		
		return res;
	}
	
	/**
	 * Sets the flag first so that `loadNewMap` applies the saved state. The savegame is read here
	 * only to learn which map to open, then read again by the loader.
	 */
	public boolean loadSavegame () {
		loadSavegame = true;
		mLSavegame sg = new mLSavegame();
		boolean res = sg.loadGame();
		if (res) newMap(sg.getMap(), 54);
		sg = null;
		System.gc();
		return res;
	}
	
	public void unpause() {
		// Spins until the loader thread clears `loadDynamically`, so play does not resume on a
		// half-loaded map.
		while (loadDynamically) {}
		paused = false;
	}
	
	public void freeMem() { // frees the memory
		buffer = null;
		gfx = null;
		paused = true;
		memLoaded = false;
		timecounter.setPausedState(true);
		System.gc();
	}
	
	/**
	 * Must succeed before anything is drawn: `run` and `paint` both skip drawing until `memLoaded`
	 * is true.
	 */
	public boolean loadMem() { // loads all necessary things into memory
		try {
			tiles = Image.createImage("/images/graphics.png");
			buffer = Image.createImage(this.getWidth(), this.getHeight());
			gfx = buffer.getGraphics();
			memLoaded = true;
			
			timecounter.setPausedState(false);
			
			return true;
		} catch (IOException err) {
			System.err.println("Error: I was not able to load image(s)!");
			paused = true;
			return false;
		}
	}

	public boolean hasBeenFinished () {
		return finish;
	}

	public int getMoneyAmount () {
		return money_amount;
	}

	public int getWalkedSteps () {
		return walked_steps;
	}

	public int getMapSize () {
		return mapSize;
	}

	public int getStartMoney () {
		return startMoney;
	}

	public void drawGameScreen () {
		repaint();
		serviceRepaints();
	}

	/**
	 * Returns the index in `symbols`, or -1 for any other character, including tunnel letters.
	 */
	private int getSymbolPos (char fchr) {
		int i;
		for (i=0;i<symbols.length;i++) {
			if (fchr == symbols[i]) return i;
		}
		return -1;
	}
	
	private boolean isInSymbols (char fchr) {
		int i;
		for (i=0;i<symbols.length;i++) {
			if (fchr == symbols[i]) return true;
		}
		return false;
	}

	/**
	 * Converts the start, finish and secret cells to pixel centres; if a symbol appears twice, the
	 * last one scanned wins. For example, start at x=2 gives 18*2+9 = 45.
	 */
	private void getImportantPos () {
		int y;
		for (y = 0;y<map.length;y++) {
			int x;
			for(x = 0;x<map[map.length-1].length;x++) {
				if (map[y][x] == sym_start) {
					abs_pos_x = (cubeSize * x) + (cubeSize / 2);
					beam_pos_x = abs_pos_x;
					abs_pos_y = (cubeSize * y) + (cubeSize / 2);
					beam_pos_y = abs_pos_y;
				}
				if (map[y][x] == sym_finish) {
					abs_finish_pos_x = (cubeSize * x) + (cubeSize / 2);
					abs_finish_pos_y = (cubeSize * y) + (cubeSize / 2);
				}
				if (map[y][x] == sym_secret) {
					abs_secret_pos_x = (cubeSize * x) + (cubeSize / 2);
					abs_secret_pos_y = (cubeSize * y) + (cubeSize / 2);
				}
			}
		}
	}

	/**
	 * `just_tunneled` stops the player from being sent straight back when landing on the partner
	 * letter; `paint` clears it on the next cell that is neither block nor tunnel. `break` leaves
	 * only the inner loop, so a partner found in a later row replaces an earlier one.
	 */
	private void gotoTunnelEnd (char tunnel) {
		if (!just_tunneled) {
			int y;
			char tunnelEnd;
			// a tunnel end is marked by the same letter in the other case
			if (Character.isLowerCase(tunnel)) {
				tunnelEnd = Character.toUpperCase(tunnel);
			} else {
				tunnelEnd = Character.toLowerCase(tunnel);
			}
			for (y = 0;y<map.length;y++) {
				int x;
				for (x = 0;x<map[map.length-1].length;x++) {
					if (map[y][x] == tunnelEnd) {
						abs_pos_x = cubeSize * x + cubeSize / 2;
						abs_pos_y = cubeSize * y + cubeSize / 2;
						just_tunneled = true;
						drawGameScreen();
						break;
					}
				}
			}
		}
	}
	
	private boolean isTunnel(char fchr) {
		if ((fchr >= 'A' && fchr <= 'Z') || (fchr >= 'a' && fchr <= 'z'))
			return true;
		return false;
	}

	/**
	 * Leaves a trail on the persistent minimap image: the previous cell is repainted white, or
	 * dark grey for a tunnel, and the current cell red. A previous cell outside the map counts as
	 * a block.
	 */
	private void drawMinimap() {
		if (!memLoaded && !paused) return;
		
		int map_pos_x = abs_pos_x / cubeSize;
		int map_pos_y = abs_pos_y / cubeSize;
		int old_map_pos_x = old_abs_pos_x / cubeSize;
		int old_map_pos_y = old_abs_pos_y / cubeSize;

		gfx = minimap.getGraphics();
		
		char old_fchr = sym_block;
		try {
			old_fchr = (char) map[old_map_pos_y][old_map_pos_x];
		} catch (Exception e) {
		}

		if (isTunnel(old_fchr)) gfx.setColor(0x505050);
		else gfx.setColor(0xffffff);
		gfx.fillRect(old_map_pos_x * mapCube, old_map_pos_y * mapCube, mapCube, mapCube);
		gfx.setColor(0xff0000);
		gfx.fillRect(map_pos_x * mapCube, map_pos_y * mapCube, mapCube, mapCube);

		gfx = buffer.getGraphics();
		old_abs_pos_x = abs_pos_x;
		old_abs_pos_y = abs_pos_y;
	}

	private void printNotice(String notice, int color) {
		gfx.setColor(color);
		gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		gfx.drawString(notice,this.getWidth()/2,this.getHeight()-2, Graphics.HCENTER | Graphics.BOTTOM);
	}

	public void paint (Graphics g) {
		if (!paused) {
			if (!memLoaded) return;
			gfx.setColor(0x000000);
			gfx.fillRect(0,0, this.getWidth(),this.getHeight());
	
			if (!infoShowed) {
				timecounter.setPausedState(true);
				timecounter.reset();
				int lh = Font.getDefaultFont().getHeight();
				gfx.setColor(0xffffff);
				gfx.drawString("Kartenname: ", 2, 2, Graphics.TOP | Graphics.LEFT);
				gfx.drawString(" "+mapName, 2, 2 + 1*lh, Graphics.TOP | Graphics.LEFT);
				gfx.drawString("Kartenmacher: ", 2, 2 + 2*lh, Graphics.TOP | Graphics.LEFT);
				gfx.drawString(" "+mapCreator, 2, 2 + 3*lh, Graphics.TOP | Graphics.LEFT);
				gfx.drawString("Dr\u00fccke die nun die Taste [5].", 2, 2 + 5*lh, Graphics.TOP | Graphics.LEFT);
				g.drawImage(buffer, 0,0, 0);
				return;
			}
	
			// Adding 1 to `map_pos` makes `map_pos - 1` the player's cell, and `x_versatz` is the
			// pixel offset within it (1..18). For example, x=45 gives 45/18 = 2 and remainder 9,
			// so `map_pos_x` is 3; on an exact boundary such as 36 the offset becomes 18 and no
			// increment is made.
			int map_pos_x = abs_pos_x / cubeSize;
			int old_map_pos_x = old_abs_pos_x / cubeSize;
			int x_versatz = abs_pos_x % cubeSize;
			if (x_versatz > 0) {
				map_pos_x++;
				old_map_pos_x++;
			} else
				if (x_versatz == 0) {
					x_versatz = cubeSize;
				}
	
			int map_pos_y = abs_pos_y / cubeSize;
			int old_map_pos_y = old_abs_pos_y / cubeSize;
			int y_versatz = abs_pos_y % cubeSize;
			if (y_versatz > 0) {
				map_pos_y++;
				old_map_pos_y++;
			} else
				if (y_versatz == 0) {
					y_versatz = cubeSize;
				}
	
			int y;
			// Offsets -3..1 from `map_pos` cover two cells on each side of the player's cell
			// `map_pos - 1`. Cells outside the map or with unknown characters are drawn as blocks.
			for(y = -3;y<2;y++) {
				int x;
				for(x = -3;x<2;x++) {
					char fchr = sym_block;
					try {
						fchr = (char) map[map_pos_y + y][map_pos_x + x];
					} catch (Exception err) {
						fchr = sym_block;
					}
					if (!isInSymbols(fchr) && !isTunnel(fchr)) fchr = sym_block;
					// For the player's own cell (x = -1) with offset 9, the left edge is `w/2 - 27
					// + 36 - 18 + 0` = `w/2 - 9`, which centres the 18px cell on the screen.
					gfx.setClip(this.getWidth() / 2 - 27 + (2 * cubeSize + x * cubeSize + 9 - x_versatz),
							this.getHeight() / 2 - 27 + (2 * cubeSize + y * cubeSize + 9 - y_versatz),
							cubeSize, cubeSize);
					int sym_pos = getSymbolPos(fchr);
					// Known symbols shift by one tile column and everything else uses column 0.
					// The tile strip is drawn shifted left by `cubeSize * sym_pos` so that only
					// that tile lands inside the clip.
					if (sym_pos != -1 && !isTunnel(fchr)) sym_pos++;
					else sym_pos = 0;
					gfx.drawImage(tiles,
							this.getWidth() / 2 - 27 + (2 * cubeSize + x * cubeSize + 9 - x_versatz) - cubeSize * sym_pos,
							this.getHeight() / 2 - 27 + (2 * cubeSize + y * cubeSize + 9 - y_versatz - line_skip), 0);
				}
			}
	
			gfx.setClip(0,0, buffer.getWidth(),buffer.getHeight());
	
			char fchr = sym_block;
			try {
				// Reads the cell under the player, using the `-1` convention set up above.
				fchr = (char) map[map_pos_y - 1][map_pos_x - 1];
			} catch (Exception err) {}
			
			drawMinimap();
	
			if (isTunnel(fchr)) {
				gotoTunnelEnd(fchr);
			} else
				if (fchr != sym_block && just_tunneled) just_tunneled = false;
			
			// Replacing the coin with a way cell lets each coin pay `money_plus` only once. The
			// early return skips copying the buffer to the screen, and the requested repaint draws
			// the frame again.
			if (fchr == sym_money) {
				money_amount = money_amount + money_plus;
				map[map_pos_y-1][map_pos_x-1] = (byte)sym_way;
				repaint();
				return;
			} else
				if (fchr == sym_secret) {
					secret_found = true;
					map[map_pos_y-1][map_pos_x-1] = (byte)sym_way;
					}
			if (fchr == sym_finish) finish_found = true;
			
			// Draws tile column 5 (90 = 5*18) over the central 54x54 view, which is three cells
			// wide.
			gfx.setClip(this.getWidth() / 2 - 27, this.getHeight() / 2 - 27, 54,54);
			gfx.drawImage(tiles, this.getWidth() / 2 - 27 - 90, this.getHeight() / 2 - 27, 0);
			gfx.setClip(0,0, buffer.getWidth(),buffer.getHeight());
			
			// paint the frame around the view
			gfx.setColor(0x000000);
			// Blacks out everything outside the central 54x54 view, so tiles drawn beyond it are
			// hidden.
			gfx.fillRect(0, 0, (this.getWidth() - 54) / 2, this.getHeight());
			gfx.fillRect((this.getWidth() - 54) / 2 + 54, 0, (this.getWidth() - 54) / 2, this.getHeight());
			gfx.fillRect((this.getWidth() - 54) / 2, 0, 54, (this.getHeight() - 54) / 2);
			gfx.fillRect((this.getWidth() - 54) / 2, (this.getHeight() - 54) / 2 + 54, 54, (this.getHeight() - 54) / 2);
	
			if (showmap) {
				gfx.drawImage(minimap, this.getWidth() / 2 - minimap.getWidth() / 2, this.getHeight() / 2 - minimap.getHeight() / 2, 0);
			}
	
			if (radar) {
				gfx.setColor(0x505050);
				gfx.fillRect(5, (this.getHeight() - cubeSize - 5), cubeSize, cubeSize);
	
				int x = 0;
				y = 0;
				// Each axis becomes -1, 0 or 1 depending on whether the finish lies more than two
				// cells to that side. The line then points from the square's centre by
				// `cubeSize/3` = 6 px per axis.
				if ((abs_finish_pos_x >= (abs_pos_x - cubeSize * 2))
						&& (abs_finish_pos_x <= (abs_pos_x + cubeSize * 2))) x = 0;
				else if (abs_finish_pos_x < (abs_pos_x - cubeSize * 2)) x = -1;
				else x = 1;
	
				if ((abs_finish_pos_y >= (abs_pos_y - cubeSize * 2))
						&& (abs_finish_pos_y <= (abs_pos_y + cubeSize * 2))) y = 0;
				else if (abs_finish_pos_y < (abs_pos_y - cubeSize * 2)) y = -1;
				else y = 1;
	
				gfx.setColor(0xff0000);
				gfx.drawLine(5 + cubeSize / 2,
						(this.getHeight() - cubeSize - 5 + cubeSize / 2),
						(5 + (cubeSize / 2 + (cubeSize / 3) * x)),
						(this.getHeight() - cubeSize - 5 + (cubeSize / 2 + (cubeSize / 3) * y)));
			}
	
			if (secret_found && !showmap) {
				gfx.setColor(0x808000);
				gfx.drawString("G", this.getWidth() - Font.getDefaultFont().charWidth('G') - 2, this.getHeight() - Font.getDefaultFont().getHeight() - 2, Graphics.TOP | Graphics.LEFT);
			}
			
			// Running out of money ends the game for good: `finish` stops the run loop and blocks
			// movement keys.
			if (money_amount <= 0) {
				printNotice("Game Over!", 0xff0000);
				money_amount = 0;
				finish = true;
				game_over = true;
				timecounter.setPausedState(true);
			}
	
			if (!showmap) {
				// draw the money amount
				gfx.setFont(Font.getDefaultFont());
				gfx.setColor(0xffff00);
				gfx.drawString("Geld: "+Integer.toString(money_amount), 2, 2, 0);
				gfx.drawString("Zeit: "+Integer.toString(timecounter.getTicks()), this.getWidth()-2, 2, Graphics.TOP | Graphics.RIGHT);
			}
	
			// Reaching the finish wins only after the secret has been found; otherwise
			// `finish_found` is reset so the message appears again on the next visit.
			if (finish_found && !game_over) {
				if (secret_found) {
					printNotice("Gewonnen!", 0xff0000);
					repaint();
					finish = true;
					timecounter.setPausedState(true);
				} else {
					printNotice("Das Geheimnis fehlt!", 0xff0000);
					finish = false;
					finish_found = false;
				}
				repaint();
			}
	
			g.drawImage(buffer, 0,0, 0);
		}
	}

	/**
	 * Checks the cell at twice the step ahead but moves by only one step, keeping a margin from
	 * walls. For example, x=45 with a step of 2 probes 49 (cell 2) and moves to 47. A blocked move
	 * still costs money and counts a step, while a probe outside the map costs nothing.
	 */
	private void movePlayer(int rel_x, int rel_y) {
		char fchr;
		int newpos_x = abs_pos_x + rel_x * 2;
		int newpos_y = abs_pos_y + rel_y * 2;
		
		int map_pos_x = newpos_x / cubeSize;
		int map_pos_y = newpos_y / cubeSize;
		try {
			fchr = (char) map[map_pos_y] [map_pos_x];
		} catch (Exception err) {
			return;
		}
		
		if (fchr != sym_block) {
			abs_pos_x = abs_pos_x + rel_x;
			abs_pos_y = abs_pos_y + rel_y;
		}
		money_amount--;
		walked_steps++;
	}
	
	private void doCheat (int key) {
		int i;
		boolean active = false;
		// keep the last four pressed keys, newest in cheat[0]
		for (i=0;i<3;i++) {
			cheat[3-i] = cheat[3-(i+1)];
		}
		cheat[0] = key;
		if (cheat[3] == KEY_POUND && cheat[2] == KEY_NUM3 && cheat[1] == KEY_NUM4 && cheat[0] == KEY_NUM6) {
			abs_pos_x = abs_finish_pos_x;
			abs_pos_y = abs_finish_pos_y;
			active = true;
		}
		if (cheat[3] == KEY_POUND && cheat[2] == KEY_NUM7 && cheat[1] == KEY_NUM3 && cheat[0] == KEY_NUM2) {
			abs_pos_x = abs_secret_pos_x;
			abs_pos_y = abs_secret_pos_y;
			active = true;
		}
		if (cheat[3] == KEY_NUM3 && cheat[2] == KEY_NUM6 && cheat[1] == KEY_NUM5 && cheat[0] == KEY_NUM0) {
			money_amount = 0;
			active = true;
		}
		if (cheat[3] == KEY_NUM3 && cheat[2] == KEY_NUM6 && cheat[1] == KEY_NUM5 && cheat[0] == KEY_NUM1) {
			money_amount = 3500;
			active = true;
		}
		if (cheat[3] == KEY_NUM3 && cheat[2] == KEY_NUM6 && cheat[1] == KEY_NUM5 && cheat[0] == KEY_NUM9) {
			money_amount = Integer.MAX_VALUE;
			active = true;
		}
	}

	/**
	 * Cheat tracking sees every key, even after the game has ended. Movement steps are 2 px; key 5
	 * either dismisses the info screen or swaps the current and beam positions; key 0 puts the
	 * player back at the start cell.
	 */
	protected void keyPressed (int keyCode) {
		doCheat(keyCode);

		if (!finish && !game_over) {
			if (keyCode == Canvas.KEY_NUM2 || this.getGameAction(keyCode) == Canvas.UP) movePlayer(0, -2);
			if (keyCode == Canvas.KEY_NUM8 || this.getGameAction(keyCode) == Canvas.DOWN) movePlayer(0, 2);
			if (keyCode == Canvas.KEY_NUM6 || this.getGameAction(keyCode) == Canvas.RIGHT) movePlayer(2, 0);
			if (keyCode == Canvas.KEY_NUM4 || this.getGameAction(keyCode) == Canvas.LEFT) movePlayer(-2, 0);
			if (keyCode == Canvas.KEY_NUM5 || this.getGameAction(keyCode) == Canvas.FIRE) {
				if (!this.infoShowed && mapfile.startsWith("file:///")) {
					infoShowed = true;
					timecounter.setPausedState(false);
				} else {
					old_abs_pos_x = abs_pos_x;
					old_abs_pos_y = abs_pos_y;
					abs_pos_x = beam_pos_x;
					abs_pos_y = beam_pos_y;
					beam_pos_x = old_abs_pos_x;
					beam_pos_y = old_abs_pos_y;
				}
			}
			
			if (keyCode == Canvas.KEY_NUM0) {
				getImportantPos();
				drawMinimap();
				old_abs_pos_x = abs_pos_x;
				old_abs_pos_y = abs_pos_y;
			}
		}

		// Radar and minimap toggles work even after the game has ended.
		if (keyCode == KEY_STAR) {
			if (radar) radar = false;
			else radar = true;
		}

		if (keyCode == KEY_POUND) {
			if (showmap) showmap = false;
			else showmap = true;
		}
	}
	
	protected void keyReleased (int keyCode) {
	}

	/**
	 * Held keys repeat the full press handling, including cheat tracking and the cost of each
	 * move.
	 */
	protected void keyRepeated(int key) {
		keyPressed(key);
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerPressed(int x, int y) {
		// Turns the tap into a step toward its side of the screen centre on each axis, so a
		// diagonal step is possible.
		if (x < this.getWidth() / 2) x = -2;
		if (x > this.getWidth() / 2) x = 2;
		// Tapping the lower half moves the player down, and tapping the upper half moves the player
		// up. A tap exactly on a centre line passes the raw coordinate through as the step.
		if (y < this.getHeight() / 2) y = -2;
		if (y > this.getHeight() / 2) y = 2;
		
		movePlayer(x, y);
	}

	protected void pointerReleased (int x, int y) {
	}
}
