package lines;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet JAR in MicroEmulator headless, so the game runs through the emulator's MIDlet
 * class loader as the program does, presses its keys through the host and reads its state.
 */
final class Phone {
	MIDlet midlet;

	MIDletAccess access;

	/** Starts the game; args go to the emulator before the JAR and the MIDlet. */
	Phone(String... args) {
		List<String> all = new ArrayList<String>(Arrays.asList(args));
		// The 240 × 320 screen matches the images that pixel() paints into.
		all.addAll(Arrays.asList("--resizableDevice", "240", "320", "--appclasspath", "target/lines.jar", "lines.App"));
		Headless.main(all.toArray(new String[0]));
		midlet = MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess(midlet);
	}

	/** Starts the MIDlet again in the same emulator, which keeps its record stores. */
	void restart() throws Exception {
		stop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess(midlet);
	}

	/** Ends the game's threads. */
	void stop() throws Exception {
		access.destroyApp(true);
	}

	DisplayAccess display() {
		return access.getDisplayAccess();
	}

	Canvas canvas() throws Exception {
		return (Canvas) get("App", "canvas");
	}

	void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		sync();
	}

	/** Waits until the emulator has handed the game every event given so far. */
	void sync() throws Exception {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		// A stuck queue fails after 20 s instead of hanging the test.
		if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
			throw new AssertionError("the emulator's events did not run");
		}
	}

	/** Holds the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT) for 100 ms, as a thumb does. */
	void action(int gameAction) throws Exception {
		int keyCode = canvas().getKeyCode(gameAction);
		display().keyPressed(keyCode);
		Thread.sleep(100);
		display().keyReleased(keyCode);
		sync();
	}

	/** Answers the sound question and waits for the main menu. */
	Phone menu(boolean sound) throws Exception {
		waitScreen(14);
		key(sound ? -5 : -7);
		waitScreen(0);
		return this;
	}

	/** From the main menu, starts a game and waits for the board. */
	Phone newGame() throws Exception {
		key(-5);
		waitScreen(10);
		waitScreen(4);
		return this;
	}

	byte[][] board() throws Exception {
		// This is the game's own array, indexed [x][y] with -1 for an empty cell: writes here
		// change the live game.
		return (byte[][]) get("board");
	}

	/** Fills the board with colour (x + 2y) % 5, which holds no two of a colour side by side. */
	void fillWithoutLines() throws Exception {
		byte[][] board = board();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				// Neighbours differ by 1 across, 2 down and 3 or 4 diagonally, never 0 mod 5; (5,
				// 8) gets (5 + 16) % 5 = 1.
				board[x][y] = (byte) ((x + 2 * y) % 5);
			}
		}
	}

	void clearBoard() throws Exception {
		for (byte[] column : board()) {
			Arrays.fill(column, (byte) -1);
		}
	}

	int balls() throws Exception {
		int count = 0;
		for (byte[] column : board()) {
			for (byte cell : column) {
				count += cell >= 0 ? 1 : 0;
			}
		}
		return count;
	}

	/** Sets the waiting balls to the given cells, all of one colour. */
	void waiting(int color, int... cells) throws Exception {
		int[] xs = (int[]) get("newBallX");
		int[] ys = (int[]) get("newBallY");
		int[] colors = (int[]) get("newBallColors");
		// Cells are x, y pairs; only the first cells.length / 2 waiting balls change, and an odd
		// last number is ignored.
		for (int i = 0; i < cells.length / 2; i++) {
			xs[i] = cells[2 * i];
			ys[i] = cells[2 * i + 1];
			colors[i] = color;
		}
	}

	/** Selects the ball at one cell and sends it to another, then waits for the walk to end. */
	void move(int fromX, int fromY, int toX, int toY) throws Exception {
		set("cursorX", fromX);
		set("cursorY", fromY);
		// The cursor is set directly rather than walked there with keys.
		key(-5);
		set("cursorX", toX);
		set("cursorY", toY);
		key(-5);
		// An unreachable target leaves no path, so the wait ends at once.
		waitFor("the move", () -> get("movePath") == null);
		// This gives the game time to finish the steps after the walk, such as dropping the
		// waiting balls in.
		Thread.sleep(100);
	}

	/** The text lines of the message shown over the board, joined by spaces. */
	String message() throws Exception {
		return join((String[]) get("messageLines"));
	}

	/** The texts of the rows of the current screen's list. */
	List<String> rows() throws Exception {
		List<String> rows = new ArrayList<String>();
		Object menu = get("menu");
		Field items = menu.getClass().getDeclaredField("items");
		items.setAccessible(true);
		for (Object item : (java.util.Vector<?>) items.get(menu)) {
			Field text = item.getClass().getDeclaredField("text");
			text.setAccessible(true);
			rows.add((String) text.get(item));
		}
		return rows;
	}

	int selected() throws Exception {
		Object menu = get("menu");
		Field index = menu.getClass().getDeclaredField("selectedIndex");
		index.setAccessible(true);
		return index.getInt(menu);
	}

	static String join(Iterable<String> lines) {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			// No space goes before the first line; a leading empty line adds none either, since
			// the check is on the text so far.
			text.append(text.length() > 0 ? " " : "").append(line);
		}
		return text.toString();
	}

	static String join(String[] lines) {
		return join(Arrays.asList(lines));
	}

	/** Paints the game into an image and returns the colour of one pixel. */
	int pixel(int x, int y) throws Exception {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
		call("paint", image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** The colour in the middle of one frame of an image that is a strip of frames. */
	static int color(Object image, int frame, int frames) {
		javax.microedition.lcdui.Image im = (javax.microedition.lcdui.Image) image;
		int[] rgb = new int[1];
		int width = im.getWidth() / frames;
		// For a 60-pixel strip of 6 frames, each frame is 10 wide, so frame 2 is read at x = 25.
		im.getRGB(rgb, 0, 1, frame * width + width / 2, im.getHeight() / 2, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** The state of the music player (Player.STARTED is 400). */
	int music() throws Exception {
		Object sound = get("SoundManager", "_instance");
		Field players = sound.getClass().getDeclaredField("players");
		players.setAccessible(true);
		return ((javax.microedition.media.Player[]) players.get(sound))[0].getState();
	}

	void tap(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	Class<?> type(String name) throws Exception {
		// This loads through the MIDlet's loader: a class of this name from the test's loader
		// would be a different class with its own statics.
		return midlet.getClass().getClassLoader().loadClass("lines." + name);
	}

	private Field field(String type, String name) throws Exception {
		Field f = type(type).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private Object owner(String type) throws Exception {
		// Only the game canvas has an instance here; a non-static field of another type gets null,
		// and Field.get throws NullPointerException.
		return type.equals("GameCanvas") ? canvas() : null;
	}

	/** A field of the game canvas, static or not. */
	Object get(String name) throws Exception {
		return get("GameCanvas", name);
	}

	Object get(String type, String name) throws Exception {
		Field f = field(type, name);
		return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : owner(type));
	}

	void set(String name, Object value) throws Exception {
		Field f = field("GameCanvas", name);
		f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : canvas(), value);
	}

	int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	/** Calls a method of the game canvas (static or not) with int arguments. */
	Object call(String name, Object... args) throws Exception {
		for (Method m : type("GameCanvas").getDeclaredMethods()) {
			// This takes the first method with that name and argument count; overloads with an
			// equal count are not told apart.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(canvas(), args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	String string(int id) throws Exception {
		Method m = type("ResourceLoader").getDeclaredMethod("lookupString", int.class);
		m.setAccessible(true);
		return (String) m.invoke(null, id);
	}

	/** Waits, up to 20 s, until the game shows the screen. */
	void waitScreen(int screen) throws Exception {
		waitFor("screen " + screen, () -> getInt("screenId") == screen);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
