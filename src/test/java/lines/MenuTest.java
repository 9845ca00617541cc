/*
 * Checks the main menu and each screen it opens, reached by key presses from a fresh emulator with
 * sound off. The open helper moves the selection down with DOWN, selects, and waits for a screen
 * id. Tests then read list rows, the selection index or changed options through Phone's
 * reflection. Most return to screen 0 with right soft.
 */
package lines;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and the screens it opens. */
public class MenuTest {
	Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone().menu(false);
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	/** Moves the main menu's selection down to a row and selects it. */
	void open(int row, int screen) throws Exception {
		for (int i = 0; i < row; i++) {
			phone.action(Canvas.DOWN);
		}
		phone.key(-5);
		phone.waitScreen(screen);
	}

	@Test
	public void eightRowsInOrderThatWrapAndOpen() throws Exception {
		// These are the text ids of the eight rows, top to bottom.
		int[] ids = {1, 2, 3, 4, 55, 37, 42, 5};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(phone.string(ids[i]), phone.rows().get(i));
		}
		// UP from row 0 wraps to row 7, and DOWN wraps back to row 0.
		phone.action(Canvas.UP);
		assertEquals(7, phone.selected());
		phone.action(Canvas.DOWN);
		assertEquals(0, phone.selected());
		// Row 1 opens the options on screen 1.
		open(1, 1);
	}

	@Test
	public void optionsToggleTheSoundAndResetProgress() throws Exception {
		open(1, 1);
		// Row 0 (text 7) toggles options[1] and starts or stops the music with it.
		assertEquals(phone.string(7), phone.rows().get(0));
		phone.key(-5);
		assertEquals(1, ((byte[]) phone.get("options"))[1]);
		phone.waitFor("music", () -> phone.music() == 400);
		phone.key(-5);
		assertEquals(0, ((byte[]) phone.get("options"))[1]);
		assertNotEquals(400, phone.music());

		((int[]) phone.get("scores"))[0] = 900;
		((byte[]) phone.get("options"))[2] = 4;
		// Row 1 asks first, on screen 15 with text 39, the same text as the exit question.
		phone.action(Canvas.DOWN);
		phone.key(-5);
		phone.waitScreen(15);
		assertEquals(phone.string(39), Phone.join(phone.rows()));
		// Confirming clears both the top score and the open-stage count, then returns to the
		// options.
		phone.key(-5);
		phone.waitScreen(1);
		assertEquals(0, ((int[]) phone.get("scores"))[0]);
		assertEquals(0, ((byte[]) phone.get("options"))[2]);
		phone.key(-7);
		phone.waitScreen(0);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		open(2, 2);
		assertEquals(phone.string(21), Phone.join(phone.rows()));
		// scrollOffset is a private field of the list. DOWN followed by one paint must make it
		// negative.
		Object list = phone.get("menu");
		java.lang.reflect.Field offset = list.getClass().getDeclaredField("scrollOffset");
		offset.setAccessible(true);
		phone.action(Canvas.DOWN);
		phone.call("paint", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		assertTrue(offset.getInt(list) < 0);
		phone.key(-7);
		phone.waitScreen(0);
	}

	@Test
	public void aboutShowsItsText() throws Exception {
		open(3, 3);
		assertEquals(phone.string(22), Phone.join(phone.rows()));
		phone.key(-7);
		phone.waitScreen(0);
	}

	@Test
	public void highScoresListTenRows() throws Exception {
		((String[]) phone.get("scoreNames"))[0] = "ANNA";
		open(5, 7);
		assertEquals(10, phone.rows().size());
		assertEquals("ANNA", phone.rows().get(0));
		phone.key(-7);
		phone.waitScreen(0);
	}

	@Test
	public void galleryShowsOpenPhotosAndLocksTheRest() throws Exception {
		((byte[]) phone.get("options"))[2] = 1;
		open(4, 17);
		assertEquals(0, phone.getInt("galleryIndex"));
		int open = Phone.color(phone.get("photo"), 0, 1);
		// RIGHT shows photo 1, which is locked and drawn differently. LEFT twice from 1 wraps to
		// 5, also locked and drawn like 1.
		phone.action(Canvas.RIGHT);
		assertEquals(1, phone.getInt("galleryIndex"));
		int locked = Phone.color(phone.get("photo"), 0, 1);
		assertNotEquals(open, locked);
		phone.action(Canvas.LEFT);
		phone.action(Canvas.LEFT);
		assertEquals(5, phone.getInt("galleryIndex"));
		assertEquals(locked, Phone.color(phone.get("photo"), 0, 1));
		phone.key(-7);
		phone.waitScreen(0);
	}

	@Test
	public void stagesListShowsSixRows() throws Exception {
		open(6, 16);
		assertEquals(Arrays.asList(phone.string(43), phone.string(44), phone.string(45), phone.string(46),
				phone.string(47), phone.string(48)), phone.rows());
		// Row 1 is selected, and select returns to the main menu.
		phone.action(Canvas.DOWN);
		assertEquals(1, phone.selected());
		phone.key(-5);
		phone.waitScreen(0);
	}

	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception {
		open(7, 13);
		assertEquals(phone.string(39), Phone.join(phone.rows()));
		// Right soft cancels and keeps row 7 selected.
		phone.key(-7);
		phone.waitScreen(0);
		assertEquals(7, phone.selected());
		phone.key(-5);
		phone.waitScreen(13);
		// The confirm is sent as a press alone; the wait checks that the MIDlet's context is gone.
		phone.display().keyPressed(-5);
		phone.waitFor("the end", () -> MIDletBridge.getMIDletContext(phone.midlet) == null);
	}
}
