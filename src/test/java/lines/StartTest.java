package lines;

import static org.junit.Assert.*;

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
		assertEquals(8, phone.getInt("screenId0"));
		phone.waitScreen(9);
		assertTrue(System.currentTimeMillis() - start >= 2900);
		phone.waitScreen(14);
		assertTrue(System.currentTimeMillis() - start >= 5900);
		assertEquals(phone.string(40), Phone.join(phone.rows()));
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
		((int[]) phone.get("scores0"))[0] = 1200;
		((String[]) phone.get("scoreNames0"))[0] = "ANNA";
		((byte[]) phone.get("options"))[2] = 3;
		phone.call("saveOptions");
		Object first = phone.midlet;
		phone.restart();
		assertNotSame(first.getClass(), phone.midlet.getClass());
		byte[] options = (byte[]) phone.get("options");
		assertEquals(1, options[1]);
		assertEquals(3, options[2]);
		assertEquals(1200, ((int[]) phone.get("scores0"))[0]);
		assertEquals("ANNA", ((String[]) phone.get("scoreNames0"))[0]);
	}

	@Test
	public void tapsInTheBottomBarActAsSoftKeys() throws Exception {
		phone = new Phone();
		phone.waitScreen(14);
		phone.tap(200, 300);
		phone.waitScreen(0);
		assertEquals(0, ((byte[]) phone.get("options"))[1]);
		phone.tap(200, 100);
		phone.tap(50, 300);
		phone.waitScreen(10);
	}
}
