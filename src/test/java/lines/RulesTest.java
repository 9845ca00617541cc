/*
 * Calls the game canvas's rule methods directly on one game shared by every test. The game is
 * started once and paused, then reset before each test to an empty board with zero score and level
 * points. The line helper writes a run of balls and calls clearLines. Tests read back cells, ball
 * counts, score, the high-score table and wrapped text through reflection.
 */
package lines;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game rules, checked on one paused game. */
public class RulesTest {
	static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = new Phone().menu(false).newGame();
		// The game is paused before any test edits its board.
		phone.set("paused", true);
	}

	@AfterClass
	public static void stop() throws Exception {
		phone.stop();
	}

	@Before
	public void emptyBoard() throws Exception {
		phone.clearBoard();
		// Score and level points start at 0, so each test's score sums are its own.
		phone.set("score", 0);
		phone.set("levelPoints", 0);
	}

	/** Puts balls of one colour from a cell along a direction, and returns whether clearLines removed any. */
	boolean line(int color, int x, int y, int dx, int dy, int length) throws Exception {
		// Every cell of the run must lie on the 9 by 9 board.
		byte[][] board = phone.board();
		for (int i = 0; i < length; i++) {
			board[x + i * dx][y + i * dy] = (byte) color;
		}
		return (Boolean) phone.call("clearLines");
	}

	@Test
	public void aPathGoesAroundBallsByTheShortestWay() throws Exception {
		byte[][] board = phone.board();
		board[0][0] = 1;
		// Column 4 is filled from row 0 to 7, so the only way from (0,0) to (8,0) passes (4,8).
		// That is 4+8 steps there and 4+8 back up: 24 steps and 25 cells.
		for (int y = 0; y < 8; y++) {
			board[4][y] = 2;
		}
		int[] path = (int[]) phone.call("findPath", 0, 0, 8, 0);
		assertEquals(25, path.length);
		// Cells are numbered x + 9y, so 0 is (0,0) and 8 is (8,0).
		assertEquals(0, path[0]);
		assertEquals(8, path[24]);
		// Each step moves one cell across or down and lands on an empty cell; the start cell holds
		// the ball itself.
		for (int i = 1; i < path.length; i++) {
			int dx = Math.abs(path[i] % 9 - path[i - 1] % 9);
			int dy = Math.abs(path[i] / 9 - path[i - 1] / 9);
			assertEquals(1, dx + dy);
			assertEquals(-1, board[path[i] % 9][path[i] / 9]);
		}
	}

	@Test
	public void fiveInARowAColumnOrEitherDiagonalAreRemovedButNotFour() throws Exception {
		// Each entry is a start cell and a direction: a row, a column and the two diagonals.
		int[][] lines = {{2, 3, 1, 0}, {3, 2, 0, 1}, {1, 1, 1, 1}, {7, 1, -1, 1}};
		for (int[] l : lines) {
			phone.clearBoard();
			phone.board()[8][8] = 3;
			// Four balls stay on the board; writing the same four plus one more removes all five.
			assertFalse(line(2, l[0], l[1], l[2], l[3], 4));
			assertTrue(line(2, l[0], l[1], l[2], l[3], 5));
			assertEquals(1, phone.balls());
		}
		// Four lines of five at 100 points per ball give 2000.
		assertEquals(2000, phone.getInt("score"));
	}

	@Test
	public void aRunOfSevenAndTwoCrossingLinesCountEachBallOnce() throws Exception {
		phone.board()[8][8] = 3;
		// Seven in a row from (1,0) are all removed, scoring 700.
		line(4, 1, 0, 1, 0, 7);
		assertEquals(700, phone.getInt("score"));
		// Column 4 at rows 2, 3, 5 and 6 and row 4 from x 2 to 6 share (4,4). That makes nine
		// balls and 900 more, 1600 in all.
		phone.board()[4][2] = 0;
		phone.board()[4][3] = 0;
		phone.board()[4][5] = 0;
		phone.board()[4][6] = 0;
		line(0, 2, 4, 1, 0, 5);
		assertEquals(1600, phone.getInt("score"));
		assertEquals(1, phone.balls());
	}

	@Test
	public void aScoreEnteringTheTableTakesTheLowestSlotAndIsSortedIn() throws Exception {
		int[] scores = (int[]) phone.get("scores");
		int[] table = {500, 400, 300, 200, 100, 100, 100, 100, 100, 100};
		System.arraycopy(table, 0, scores, 0, 10);
		// A score of 100 only ties the lowest and earns no place.
		phone.call("findScoreSlot", 100);
		assertFalse((Boolean) phone.get("newRecord"));
		// 450 takes slot 4, the first slot holding the lowest score, not the last.
		phone.call("findScoreSlot", 450);
		assertTrue((Boolean) phone.get("newRecord"));
		assertEquals(4, phone.getInt("currentEntry"));
		// After 450 is written there, sorting moves it to slot 1, and currentEntry follows it.
		scores[4] = 450;
		phone.call("sortScores");
		assertArrayEquals(new int[] {500, 450, 400, 300, 200, 100, 100, 100, 100, 100}, scores);
		assertEquals(1, phone.getInt("currentEntry"));
	}

	@Test
	public void wrapTextBreaksAtSpacesNewlinesAndInsideLongWords() throws Exception {
		// wrapText is static and takes the text, a width in pixels and a font.
		Method wrap = phone.type("ScrollList").getDeclaredMethod("wrapText", String.class, int.class, phone.type("BitmapFont"));
		wrap.setAccessible(true);
		Object font = phone.get("largeFont");
		Method width = font.getClass().getDeclaredMethod("stringWidth", String.class);
		width.setAccessible(true);
		String text = "one two three four five six seven";
		String[] lines = (String[]) wrap.invoke(null, text, 80, font);
		assertTrue(lines.length > 2);
		// Breaks replace spaces, so joining the lines with spaces gives the text back.
		assertEquals(text, Phone.join(lines));
		String word = "abcdefghijklmnopqrstuvwxyz";
		// A word wider than 50 pixels is cut inside, and every piece fits the width.
		lines = (String[]) wrap.invoke(null, word, 50, font);
		assertTrue(lines.length > 2);
		assertEquals(word, String.join("", lines));
		for (String line : lines) {
			assertTrue((Integer) width.invoke(font, line) <= 50);
		}
		// A newline breaks the line even where the width would fit.
		assertArrayEquals(new String[] {"ab", "cd"}, (String[]) wrap.invoke(null, "ab\ncd", 200, font));
	}
}
