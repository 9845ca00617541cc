/*
 * Drives whole games through the Phone harness. Each test starts the emulator, answers the sound
 * question, starts a game and then edits the canvas's board, waiting balls and counters by
 * reflection before pressing keys. Helpers build fixed positions, such as a nearly full board and
 * a line of five, so that scores, lives, levels and messages can be checked against known numbers.
 * Key -5 acts as select and -7 as the right soft key. The @After method destroys the MIDlet, so
 * every test must leave phone set.
 */
package lines;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/** Play: the board, moves, lives, stages, the SMS offer, pause and name entry. */
public class GameTest {
	Phone phone;

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	Phone play(String... args) throws Exception {
		// The args reach the emulator ahead of the JAR; the SMS test uses this to pass a JAD file.
		phone = new Phone(args).menu(false).newGame();
		return phone;
	}

	/**
	 * Fills the board but for four cells of the bottom row, three of them holding the waiting balls,
	 * then moves a ball into the fourth: the waiting balls drop in and leave one free cell.
	 */
	void fillTheBoard() throws Exception {
		phone.fillWithoutLines();
		byte[][] board = phone.board();
		// Empties x 5 to 8 of row 8, while (4,8) keeps its ball of colour (4+16)%5 = 0, the ball
		// that moves.
		for (int x = 5; x < 9; x++) {
			board[x][8] = -1;
		}
		// The waiting balls are colour 0 too, so after the move row 8 holds colour 0 at x 5 to 8.
		// That is four in a row, so nothing is removed.
		phone.waiting(0, 6, 8, 7, 8, 8, 8);
		phone.move(4, 8, 5, 8);
	}

	/** Sets the level points, then makes a line of five with a move. */
	void fiveWith(int levelPoints) throws Exception {
		phone.set("levelPoints", levelPoints);
		phone.clearBoard();
		byte[][] board = phone.board();
		// Four balls of colour 1 lie along row 0 at x 0 to 3, and the ball at (4,2) moves up to
		// (4,0) to make five.
		for (int x = 0; x < 4; x++) {
			board[x][0] = 1;
		}
		board[4][2] = 1;
		// A ball of another colour stays after the line, so balls() reads 1.
		board[8][8] = 2;
		// The waiting balls are placed in row 8 with colour 3; after a line they must not drop in.
		phone.waiting(3, 0, 8, 1, 8, 2, 8);
		phone.move(4, 2, 4, 0);
	}

	/**
	 * The SMS offer at level 6 ends every game, so stages lie behind it: the line is made as if the
	 * offer had been made, and the keys are answered as if it were not showing.
	 */
	void fiveBehindTheSmsOffer(int levelPoints) throws Exception {
		phone.set("smsPrompted", true);
		fiveWith(levelPoints);
		phone.set("smsPrompted", false);
	}

	@Test
	public void aNewGameShowsTheBoard() throws Exception {
		phone = new Phone().menu(false);
		// Select on the main menu's first row shows screen 10, with text 13, before the board
		// screen 4.
		phone.key(-5);
		phone.waitScreen(10);
		assertEquals(phone.string(13), Phone.join(phone.rows()));
		phone.waitScreen(4);
		assertEquals(1, phone.getInt("inGame"));
		assertEquals(3, phone.balls());
		assertEquals(3, phone.getInt("lives"));
		assertEquals(0, phone.getInt("score"));
		assertNotNull(phone.get("photo"));
		// Cells are 25 px apart from (19, 71), and the first waiting ball is drawn from its
		// colour's frame in a six-frame strip.
		int x = ((int[]) phone.get("newBallX"))[0];
		int y = ((int[]) phone.get("newBallY"))[0];
		int color = ((int[]) phone.get("newBallColors"))[0];
		assertEquals(Phone.color(phone.get("smallBallImage"), color, 6), phone.pixel(19 + x * 25, 71 + y * 25));
		// Level 0 is taken from the eight-frame digit strip, drawn at (30, 25).
		assertEquals(Phone.color(phone.get("levelDigitsImage"), 0, 8), phone.pixel(30, 25));
	}

	@Test
	public void aBallSelectedWithTheCursorWalksToAnEmptyCellAndTheWaitingBallsDropIn() throws Exception {
		play();
		phone.clearBoard();
		byte[][] board = phone.board();
		board[1][0] = 2;
		phone.waiting(4, 0, 8, 1, 8, 2, 8);
		// The cursor starts at (0,0), so RIGHT puts it on the ball in column 1.
		phone.action(Canvas.RIGHT);
		assertEquals(1, phone.getInt("cursorX"));
		phone.key(-5);
		assertEquals(1, phone.getInt("selectedX"));
		phone.waitFor("the blink", () -> (Boolean) phone.get("blinkOn"));
		// From (1,0), LEFT goes to column 0 and then wraps to 8, and UP from row 0 wraps to row 8,
		// giving (8,8).
		phone.action(Canvas.LEFT);
		phone.action(Canvas.LEFT);
		phone.action(Canvas.UP);
		assertEquals(8, phone.getInt("cursorX"));
		assertEquals(8, phone.getInt("cursorY"));
		phone.key(-5);
		assertNotNull(phone.get("movePath"));
		phone.waitFor("the walk", () -> board[8][8] == 2);
		// This gives the waiting balls time to drop in after the ball lands.
		Thread.sleep(100);
		assertEquals(-1, board[1][0]);
		assertEquals(4, board[0][8]);
		// Four balls are counted: the moved one plus the three that dropped.
		assertEquals(4, phone.balls());
		assertNotEquals(-1, ((int[]) phone.get("newBallColors"))[0]);
	}

	@Test
	public void aMoveThatMakesFiveRemovesThemAndAddsNoBalls() throws Exception {
		play();
		fiveWith(0);
		// Five balls at 100 points each give 500.
		assertEquals(500, phone.getInt("score"));
		assertEquals(1, phone.balls());
		assertEquals(3, ((int[]) phone.get("newBallColors"))[0]);
	}

	@Test
	public void anUnreachableCellLeavesTheBall() throws Exception {
		play();
		phone.clearBoard();
		byte[][] board = phone.board();
		// The ball at (0,0) is boxed into the corner by (1,0) and (0,1), so no path reaches (5,5)
		// and no waiting balls drop.
		board[0][0] = 1;
		board[1][0] = 2;
		board[0][1] = 3;
		phone.move(0, 0, 5, 5);
		assertEquals(1, board[0][0]);
		assertEquals(-1, board[5][5]);
		assertEquals(3, phone.balls());
	}

	@Test
	public void aFullBoardCostsALifeAndTheLastEndsTheGame() throws Exception {
		play();
		fillTheBoard();
		// The nearly full board costs one life and leaves three balls on the board.
		assertEquals(2, phone.getInt("lives"));
		assertEquals(3, phone.balls());
		phone.set("lives", 1);
		fillTheBoard();
		// With the last life gone, text 24 shows; select then goes through screen 11 back to the
		// main menu.
		assertEquals(phone.string(24), phone.message());
		phone.key(-5);
		phone.waitScreen(11);
		phone.waitScreen(0);
	}

	@Test
	public void reachedRowsAreShadedAndLevelNineOpensTheNextStage() throws Exception {
		play();
		// 400 level points plus the line's 500 reach level 3. Row 2 is drawn shaded and row 3
		// plain, sampled at x 108, one pixel into each 25-pixel row from y 59.
		fiveBehindTheSmsOffer(400);
		assertEquals(3, phone.getInt("level"));
		int cell = Phone.color(phone.get("cellImage"), 0, 1);
		assertNotEquals(cell, phone.pixel(108, 59 + 2 * 25 + 1));
		assertEquals(cell, phone.pixel(108, 59 + 3 * 25 + 1));
		int firstPhoto = Phone.color(phone.get("photo"), 0, 1);

		// 2200 plus 500 reaches level 9 and text 38. The first select leaves options[2], the count
		// of open stages, at 1. The second starts over at level 0 with another photo and a full
		// message timer.
		fiveBehindTheSmsOffer(2200);
		assertEquals(9, phone.getInt("level"));
		assertEquals(phone.string(38), phone.message());
		phone.key(-5);
		assertEquals(1, ((byte[]) phone.get("options"))[2]);
		phone.key(-5);
		assertEquals(0, phone.getInt("level"));
		assertEquals(0, phone.getInt("stage"));
		assertNotEquals(firstPhoto, Phone.color(phone.get("photo"), 0, 1));
		assertEquals(phone.getInt("messageDuration"), phone.getInt("messageTimer"));
	}

	/** With five stages open, a line reaches level 9 and opens the sixth: text 58 asks to play on. */
	void reachThePlayOnPrompt() throws Exception {
		play();
		((byte[]) phone.get("options"))[2] = 5;
		// Level 9 is reached again, and two selects pass the stage message and open the sixth
		// stage.
		fiveBehindTheSmsOffer(3100);
		phone.key(-5);
		phone.key(-5);
		assertEquals(phone.string(58), phone.message());
	}

	@Test
	public void allSixStagesOpenOffersToPlayOn() throws Exception {
		reachThePlayOnPrompt();
		assertEquals(6, ((byte[]) phone.get("options"))[2]);
		// Select plays on: no unlock is awaited and the level returns to 0. A further level 9
		// keeps stage 0 and the count at 6.
		phone.key(-5);
		assertFalse((Boolean) phone.get("waitingForUnlock"));
		assertEquals(0, phone.getInt("level"));
		fiveBehindTheSmsOffer(3100);
		assertEquals(9, phone.getInt("level"));
		assertEquals(0, phone.getInt("stage"));
		assertEquals(6, ((byte[]) phone.get("options"))[2]);
	}

	@Test
	public void rightSoftOnPlayOnEndsTheGame() throws Exception {
		reachThePlayOnPrompt();
		// Right soft goes through screen 12 to name entry on screen 5, with the game not paused.
		phone.key(-7);
		phone.waitScreen(12);
		phone.waitScreen(5);
		assertFalse((Boolean) phone.get("paused"));
	}

	@Test
	public void theSmsOfferSendsTheCodeToTheShortNumber() throws Exception {
		File jad = new File("target/sms.jad");
		// The JAD holds the two properties the offer reads, and is passed with --propertiesjad.
		try (FileWriter out = new FileWriter(jad)) {
			out.write("Short-Number: 4444\nCode: LINES\n");
		}
		play("--propertiesjad", jad.getPath());
		// 1500 plus 500 reaches level 6, where the offer shows as text 57.
		fiveWith(1500);
		assertEquals(phone.string(57), phone.message());
		// The sms stub writes the message to standard output, so output is captured while select
		// sends it.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			phone.key(-5);
			phone.waitScreen(0);
		} finally {
			// Output is restored in finally, so a timed-out wait does not leave later tests
			// printing into the buffer.
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("SMS to sms://4444: LINES"));
		// Sending ends the game.
		assertEquals(0, phone.getInt("inGame"));
	}

	@Test
	public void theSmsOfferWithoutItsPropertiesSaysSmsIsNotSetUp() throws Exception {
		play();
		fiveWith(1500);
		phone.key(-5);
		// Without the JAD, select shows screen 18 with text 59, and right soft returns to the
		// menu.
		phone.waitScreen(18);
		assertEquals(phone.string(59), Phone.join(phone.rows()));
		phone.key(-7);
		phone.waitScreen(0);
	}

	@Test
	public void rightSoftOnTheSmsOfferEndsTheGame() throws Exception {
		play();
		fiveWith(1500);
		phone.key(-7);
		phone.waitScreen(12);
		phone.waitScreen(5);
	}

	@Test
	public void pauseMenuAndTheHostsPauseStopAndResume() throws Exception {
		// Sound is on here, so the music player below has something to play.
		phone = new Phone().menu(true).newGame();
		// Right soft pauses the game and lists texts 2, 3 and 5; a second right soft resumes it.
		phone.key(-7);
		assertTrue((Boolean) phone.get("paused"));
		assertEquals(Arrays.asList(phone.string(2), phone.string(3), phone.string(5)), phone.rows());
		phone.key(-7);
		assertFalse((Boolean) phone.get("paused"));
		// The host's pauseApp also pauses the game, and the board screen stays.
		phone.access.pauseApp();
		assertTrue((Boolean) phone.get("paused"));
		assertEquals(4, phone.getInt("screenId"));
		// The third row, text 5, ends the game through screen 11.
		phone.action(Canvas.DOWN);
		phone.action(Canvas.DOWN);
		phone.key(-5);
		phone.waitScreen(11);
		phone.waitScreen(0);

		// 400 is Player.STARTED.
		phone.waitFor("music", () -> phone.music() == 400);
		Canvas canvas = phone.canvas();
		// Another Displayable hides the canvas and stops the music. Showing the canvas again
		// restarts the music no sooner than 900 ms later.
		phone.display().setCurrent(new Form(""));
		phone.waitFor("music stopped", () -> phone.music() != 400);
		long shown = System.currentTimeMillis();
		phone.display().setCurrent(canvas);
		phone.waitFor("music again", () -> phone.music() == 400);
		assertTrue(System.currentTimeMillis() - shown >= 900);

		phone.display().setCurrent(new Form(""));
		phone.waitFor("music stopped", () -> phone.music() != 400);
		Object sound = phone.get("SoundManager", "_instance");
		java.lang.reflect.Field current = sound.getClass().getDeclaredField("currentIndex");
		current.setAccessible(true);
		// With the sound manager's index at -1, the App thread must still be running 1.5 s after
		// the canvas returns.
		current.setInt(sound, -1); // as a failed play leaves it
		phone.display().setCurrent(canvas);
		Thread.sleep(1500);
		assertTrue(((Thread) phone.get("App", "thread")).isAlive());
	}

	@Test
	public void nameEntryTypesLikeAPhoneAndSavesTheScore() throws Exception {
		play();
		// With one life and 700 points, the filled board ends the game, and select leads through
		// screen 12 to name entry.
		phone.set("lives", 1);
		phone.set("score", 700);
		fillTheBoard();
		phone.key(-5);
		phone.waitScreen(12);
		phone.waitScreen(5);
		// The name starts as text 27, and right soft deletes it one character at a time. Select on
		// the empty name stays on screen 5.
		assertEquals(phone.string(27), phone.get("playerName"));
		for (int i = phone.string(27).length(); i > 0; i--) {
			phone.key(-7);
		}
		phone.key(-5);
		assertEquals(5, phone.getInt("screenId"));
		for (int i = 0; i < 5; i++) {
			// Key 50 is '2', and five presses cycle its letters back to A.
			phone.key(50);
		}
		assertEquals("A", phone.get("playerName"));
		// After the 1.1 s pause, the next '2' starts a new letter; '3' (51) then starts D.
		Thread.sleep(1100);
		phone.key(50);
		phone.key(51);
		assertEquals("AAD", phone.get("playerName"));
		// Alternating '4' and '5' six times would add G J G J G J, but the name stops at eight
		// characters.
		for (int i = 0; i < 6; i++) {
			phone.key(52 + i % 2);
		}
		assertEquals("AADGJGJG", phone.get("playerName"));
		// Select saves 700 under that name in the top slot and shows the scores on screen 6.
		phone.key(-5);
		phone.waitScreen(6);
		assertEquals("AADGJGJG", ((String[]) phone.get("scoreNames"))[0]);
		assertEquals(700, ((int[]) phone.get("scores"))[0]);
		assertEquals("AADGJGJG", phone.rows().get(0));
		phone.key(-7);
		phone.waitScreen(0);
	}
}
