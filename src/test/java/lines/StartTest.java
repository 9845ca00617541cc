/*
 * Checks the MIDlet from its start: two timed splash screens before the sound question, and the
 * sound choice. It also checks options and scores read back after a restart, taps on the bottom
 * bar, and the strings file parser. Each test builds its own Phone, and @After stops it.
 */
package lines;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;

/** Start, the sound question, saving and touch. */
public class StartTest {
	Phone phone;

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	@Test
	public void twoSplashesOfThreeSecondsThenTheSoundQuestion() throws Exception {
		long start = System.currentTimeMillis();
		phone = new Phone();
		// Screen 8 shows first, then 9, then the question on 14, each after about three seconds
		// with 100 ms of slack.
		assertEquals(8, phone.getInt("screenId"));
		phone.waitScreen(9);
		assertTrue(System.currentTimeMillis() - start >= 2900);
		phone.waitScreen(14);
		assertTrue(System.currentTimeMillis() - start >= 5900);
		assertEquals(phone.string(40), Phone.join(phone.rows()));
		for (int id : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 15, 19, 20, 21, 22, 24, 25, 26, 27, 28, 29, 30,
				31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 55, 57, 58, 59}) {
			assertNotNull("string " + id, phone.string(id));
		}
	}

	@Test
	public void selectTurnsTheMenuMusicOn() throws Exception {
		phone = new Phone().menu(true);
		assertEquals(1, ((byte[]) phone.get("options"))[1]);
		phone.waitFor("music", () -> phone.music() == 400);
	}

	@Test
	public void rightSoftLeavesTheMusicOff() throws Exception {
		phone = new Phone().menu(false);
		assertEquals(0, ((byte[]) phone.get("options"))[1]);
		assertNotEquals(400, phone.music());
	}

	@Test
	public void optionsAndScoresAreReadAtTheNextStart() throws Exception {
		phone = new Phone().menu(true);
		((int[]) phone.get("scores"))[0] = 1200;
		((String[]) phone.get("scoreNames"))[0] = "ANNA";
		((byte[]) phone.get("options"))[2] = 3;
		// The restart keeps the record store but loads the MIDlet through a new class loader. So
		// the values below come from storage, not from leftover statics.
		phone.call("saveOptions");
		Object first = phone.midlet;
		phone.restart();
		assertNotSame(first.getClass(), phone.midlet.getClass());
		byte[] options = (byte[]) phone.get("options");
		assertEquals(1, options[1]);
		assertEquals(3, options[2]);
		assertEquals(1200, ((int[]) phone.get("scores"))[0]);
		assertEquals("ANNA", ((String[]) phone.get("scoreNames"))[0]);
	}

	@Test
	public void tapsInTheBottomBarActAsSoftKeys() throws Exception {
		phone = new Phone();
		phone.waitScreen(14);
		// A tap at the bar's right end declines sound as right soft does. After a tap at
		// (200,100), a tap at the left end acts as select and reaches screen 10.
		phone.tap(200, 300);
		phone.waitScreen(0);
		assertEquals(0, ((byte[]) phone.get("options"))[1]);
		phone.tap(200, 100);
		phone.tap(50, 300);
		phone.waitScreen(10);
	}

	@Test
	public void theStringsFileSkipsItsMarkAndItsBadLines() throws Exception {
		File dir = new File("target/strings");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "0.txt"))) {
			// 0.txt begins with the UTF-8 byte-order mark. It then holds a value containing '=', a
			// line without '=', a non-numeric key, a CRLF line with non-ASCII text, a repeated key
			// 1, and a last line with no newline.
			out.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
			out.write("1=a=b\nno equals sign\nx=bad key\n2=Ёлка €\r\n1=again\n3=no newline".getBytes("UTF-8"));
		}
		// The directory is passed ahead of the JAR, and the values read below show this 0.txt is
		// the one loaded.
		phone = new Phone("--appclasspath", dir.getPath());
		// Only the first '=' splits a line, the first entry for key 1 stands, the CR is dropped,
		// and the last line is still read.
		assertEquals("a=b", phone.string(1));
		assertEquals("Ёлка €", phone.string(2));
		assertEquals("no newline", phone.string(3));
	}
}
