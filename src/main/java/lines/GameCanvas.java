/*
 * Runs a colour-lines game on a 9x9 board, together with its menus, splash screens, gallery,
 * high-score table and name entry, all on one full-screen MIDP canvas. Input arrives through
 * keyPressed and pointerReleased. tick advances the timed state by delta, and paint draws whatever
 * screenId, inGame and paused currently select. The board keeps each ball's colour, or -1 for an
 * empty cell. scratchBoard is shared by two jobs: findPath's distance wave and clearLines' marks
 * for removed balls. spawnBalls, placeBalls and clearLines run in a fixed order after each move to
 * preview, drop and remove balls. Progress, sound settings and the ten high scores share one
 * RecordStore record, which saveOptions writes and loadOptions reads.
 */
package lines;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {

    /**
     * Screen number that setScreen builds and that keyPressed, tick and paintMenu switch on.
     * Screens 8 and 9 are splash screens, 0 is the main menu, 4 is the pause menu, 5 is name
     * entry, 6 and 7 show the score table, and 10 to 12 are timed transition screens.
     */
    static int screenId = 0;
    /**
     * A bounded stack of earlier screens and their selected rows, kept with cursorHistory and
     * historyTop. setScreen pushes onto it and popScreen pops from it. It never holds more than
     * five entries.
     */
    private int[] screenHistory = new int[5];
    private int[] cursorHistory = new int[5];
    private int historyTop = 0;
    private ScrollList menu;
    static Image leftButtonImage;
    static Image rightButtonImage;
    static BitmapFont smallFont;
    static BitmapFont largeFont;
    /**
     * Only indices 0 to 2 are read or written here. Index 2 counts completed photo levels, index 1
     * is the sound flag (0 or 1), and index 0 is stepped by cycleMode.
     */
    static byte[] options = new byte[24];
    /**
     * Set to 1 while a game is running, otherwise 0. Most of keyPressed, tick and paint branch on
     * it first.
     */
    static int inGame = 0;
    private Image headerImage;
    static Image menuHeader;
    static Image photo;
    static int galleryIndex;
    private Image cellImage;
    private Image cellShadeImage;
    private Image ballImage = null;
    private Image smallBallImage = null;
    private Image animBallImage = null;
    private Image fallBallImage = null;
    /**
     * clearTimer and clearing drive the short falling animation of removed balls, which paint
     * draws from the marks in scratchBoard.
     */
    private int clearTimer;
    private boolean clearing;
    /**
     * Cells and colours of the balls previewed for the next drop. Only the first newBallCount
     * slots are used, and a colour of -1 marks an empty preview slot.
     */
    private int[] newBallX = new int[4];
    private int[] newBallY = new int[4];
    private int[] newBallColors = new int[4];
    private int newBallCount;
    /**
     * Indexed as board[x][y], column first. Each value is a colour from 0 to 4, or -1 for an empty
     * cell.
     */
    private byte[][] board = new byte[9][9];
    /**
     * During findPath: -3 means blocked, -2 free, -1 the target, and 0 or more the wave distance.
     * After clearLines, removed balls hold 100 + colour and all other cells hold -2 or -3.
     */
    private byte[][] scratchBoard = new byte[9][9];
    /**
     * path holds the route cells as y * 9 + x, and movePath holds the pixel offsets used by the
     * move animation. pathIndex steps by 2 through movePath, so it visits a cell, then the
     * midpoint to the next cell, and so on.
     */
    private int[] path;
    private int[] movePath;
    private int pathIndex;
    private int pathTimer;
    /**
     * keyDirection 4 means no direction key is held; 0 is up, 1 down, 2 left and 3 right.
     * repeatTimer builds up in tick and moves the cursor once each time it reaches 200.
     */
    private static int repeatTimer = 0;
    private static int keyDirection = 4;
    private Image activeCellImage;
    private int cursorX;
    private int cursorY;
    private boolean cursorVisible;
    /**
     * selectedX and selectedY are both -1 when no ball is selected. The selected ball blinks,
     * driven by blinkTimer and blinkOn.
     */
    private int selectedX;
    private int selectedY;
    private int blinkTimer;
    private boolean blinkOn;
    /**
     * score is the game total. levelPoints is reset at each new photo, and level = levelPoints /
     * threshold, capped at 9, also sets how many board rows are drawn shaded.
     */
    private int score;
    private int levelPoints;
    private boolean cleared;
    private Image levelDigitsImage = null;
    private int lives;
    private Image[] lifeImages = new Image[3];
    private int level;
    /**
     * Per-difficulty tables indexed by currentLevel(), which runs from 0 to 5: how many balls drop
     * per turn, points per level step, minimum run length, and how the preview is drawn.
     */
    private static int[] newBallCounts = {3, 3, 3, 4, 4, 4};
    private static int[] levelThresholds = {300, 300, 300, 400, 400, 400};
    private static int[] lineLengths = {5, 5, 5, 5, 5, 5};
    private static int[] newBallStyles = {0, 1, 2, 0, 1, 2};
    static boolean paused;
    private boolean gameOver;
    private boolean smsPrompted;
    private boolean waitingForUnlock;
    /**
     * 0 is normal play. 1 means the level-complete message is up. 2 means the board is hidden so
     * the full photo shows, until select moves on.
     */
    private int stage;
    /**
     * A message overlay is active while messageTimer < messageDuration. During that time tick
     * freezes play and keyPressed handles only the message keys.
     */
    private int messageTimer;
    private int messageDuration;
    private String[] messageLines;
    /**
     * Time since the last letter key on the name-entry screen. tick adds to it, and keyPressed
     * compares it with 1000 to tell a repeated tap from a new letter.
     */
    static int letterTimer;
    static String playerName;
    private static int splashTimer = 0;
    private static boolean soundAsked = false;
    private static Image splashImage;
    private static int transitionTimer = 0;
    static int[] scores = new int[10];
    private static String[] scoreNames = new String[10];
    /**
     * The score-table slot that findScoreSlot picks for a new record. sortScores keeps it pointing
     * at that entry as rows move.
     */
    private static int currentEntry = 0;
    private static boolean newRecord = false;
    private static Random random = new Random();
    /**
     * Two strings that hold matching lowercase and uppercase letters at the same positions.
     * toUpperCase maps a character by its index in the first string.
     */
    private static final String[] alphabets = {""
    		+ "абвгдежзийклмнопрстуфхцчшщъыьэюяёabcdefghijklmnopqrstuvwxyz", ""
    				+ "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЁABCDEFGHIJKLMNOPQRSTUVWXYZ"};
    /**
     * When the canvas is shown again, showNotify sets justResumed and resumeTime. tick resumes the
     * sound once resumeDelay has passed.
     */
    private static boolean justResumed = false;
    private static long resumeTime = 0L;
    private static long resumeDelay = 1000L;
    /**
     * These three frame strips are loaded when the class initialises. drawFrame picks one of them
     * by its style argument.
     */
    private static Image popupImage = ResourceLoader.loadImage("popup-1");
    private static Image borderImage = ResourceLoader.loadImage("border-1");
    private static Image cursorImage = ResourceLoader.loadImage("cursor-1");
    /**
     * 0 means idle, and 1 means an SMS send is in progress, which freezes input, tick and game
     * painting. 2 is a finished state that tick turns back into the main menu.
     */
    static int connectState = 0;
    private static SmsSender smsThread;

    public GameCanvas() {
        this.setFullScreenMode(true);
        // Fonts and button images are set up before anything else, because setScreen and showText,
        // reached through enterScreen, use largeFont and the string table.
        smallFont = new BitmapFont("font-small", 0, 0);
        largeFont = new BitmapFont("font-large", 0, 0);
        this.menu = new ScrollList();

        leftButtonImage = ResourceLoader.loadImage("a-left");
        rightButtonImage = ResourceLoader.loadImage("a-right");
        splashImage = ResourceLoader.loadImage("splash_fmk");

        try {
            // The strings must be loaded before initScores, which fills names with string 27.
            // Saved values then overwrite those defaults, and the first splash screen (8) starts
            // the screen sequence.
            ResourceLoader.loadStrings(0);
            initScores();
            loadOptions();
            enterScreen(8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets the whole score table to zero with the default name. startNewGame calls it as part of
     * a progress reset.
     */
    private static void initScores()  {
        for (int slot = 0; slot < 10; slot++) {
            scores[slot] = 0;
            scoreNames[slot] = ResourceLoader.lookupString(27);
        }

        currentEntry = 0;
    }

    /**
     * Sorts scores into descending order by swapping pairs. currentEntry follows the swapped
     * entry, so it still points at the player's new score after sorting.
     */
    private static void sortScores()  {
    	int j;
        // Compares each row with every later row and swaps when the later one is higher, so equal
        // scores keep their order. For example, with scores {5, 9} and currentEntry 1, the swap
        // gives {9, 5} and currentEntry becomes 0.
        for (int i = 0; i < 9; i++) {
            for (j = i+1; j < 10; j++) {
                if (scores[i] < scores[j]) {
                    String name = scoreNames[i];
                    scoreNames[i] = scoreNames[j];
                    scoreNames[j] = name;
                    int score = scores[i];
                    scores[i] = scores[j];
                    scores[j] = score;

                    if (currentEntry == i) {
                        currentEntry = j;
                    } else if (currentEntry == j) {
                        currentEntry = i;
                    }
                }
            }
        }
    }

    /**
     * Picks the lowest slot to be replaced and sets newRecord. A score equal to the lowest does
     * not qualify. If several slots share the lowest score, the first one wins.
     */
    private static void findScoreSlot(int score)  {
        newRecord = false;
        int lowestSlot = 0;
        int lowestScore = scores[0];

        for (int slot = 1; slot < 10; slot++) {
            if (lowestScore > scores[slot]) {
                lowestSlot = slot;
                lowestScore = scores[slot];
            }
        }

        // The score must be strictly above the lowest one. With an all-zero table, a score of 0
        // sets no record, while a score of 100 takes slot 0.
        if (lowestScore < score) {
            currentEntry = lowestSlot;
            newRecord = true;
        }
    }

    /**
     * Maps nextInt into 0 to bound-1 by taking the remainder and its absolute value. For example,
     * -23 % 9 gives -5, which becomes 5.
     */
    private static int randomInt(int bound)  {
    	int value = random.nextInt();
        value %= bound;
        return value < 0 ? -value : value;
    }

    private static void loadOptions()  {
        byte[] data = null;

        try {
            // The record layout must match saveOptions exactly: three bytes (options[2],
            // options[0], options[1]), then ten pairs of a UTF name and an int score. If the data
            // is short, an exception ends the read, and any values read before it keep their new
            // contents.
            if ((data = readRecord("options")) != null && data.length > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                options[2] = input.readByte();
                options[0] = input.readByte();
                options[1] = input.readByte();

                for (int slot = 0; slot < 10; slot++) {
                    scoreNames[slot] = input.readUTF();
                    scores[slot] = input.readInt();
                }
                input.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Serialises progress, settings and the score table in the layout that loadOptions reads.
     * Every failure is swallowed, so a failed save leaves the stored data as it was.
     */
    private static void saveOptions()  {
        byte[] data = null;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeByte(options[2]);
            output.writeByte(options[0]);
            output.writeByte(options[1]);

            for (int slot = 0; slot < 10; slot++) {
                output.writeUTF(scoreNames[slot]);
                output.writeInt(scores[slot]);
            }

            data = buffer.toByteArray();

            RecordStore record = null;
            try {
                record = RecordStore.openRecordStore("options", true);
                // Overwrites the record whose ID is one below getNextRecordID, the same one
                // readRecord reads. An empty store gets its first record added instead.
                if (record.getNumRecords() > 0) {
                    record.setRecord(record.getNextRecordID() - 1, data, 0, data.length);
                } else {
                    record.addRecord(data, 0, data.length);
                }
            } catch (Exception ex) {
            } finally {
                if (record != null) {
                    try {
                        record.closeRecordStore();
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the store, creating it if needed, and returns the newest record's bytes. It returns
     * null when the store is empty or any record-store call fails.
     */
    private static byte[] readRecord(String name)  {
        try {
            RecordStore record = RecordStore.openRecordStore(name, true);
            byte[] result = null;
            if (record.getNumRecords() > 0) {
                result = record.getRecord(record.getNextRecordID() - 1);
            }

            record.closeRecordStore();
            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Goes back one screen. setScreen pushes the current screen again as a side effect, so
     * historyTop is decremented a second time to drop that push. The saved row is restored only
     * after the menu has been rebuilt. For example, with top 1 and entry 0 saved: top becomes 0,
     * screen 0 is read, setScreen moves top to 1, and the second decrement returns it to 0.
     */
    private void popScreen()  {
        this.historyTop--;
        if (this.historyTop < 0) {
            this.historyTop = 0;
        }

        int screen = this.screenHistory[this.historyTop];
        int cursor = this.cursorHistory[this.historyTop];
        this.setScreen(screen);
        this.historyTop--;
        if (this.historyTop < 0) {
            this.historyTop = 0;
        }

        this.menu.selectedIndex = cursor;
    }

    private void setScreen(int screen)  {
        // Pushes the current screen and row before switching. historyTop is clamped at 4, so once
        // the stack is full, later pushes keep overwriting the last slot.
        this.screenHistory[this.historyTop] = screenId;
        this.cursorHistory[this.historyTop] = this.menu.selectedIndex;
        this.historyTop++;
        if (this.historyTop >= 5) {
            this.historyTop = 4;
        }
        screenId = screen;
        switch(screen) {
            case 0:
                this.menu.centerSelection = true;
                this.menu.topLabel = null;
                this.menu.rightLabel = null;
                this.menu.leftLabel = ResourceLoader.lookupString(14);
                this.menu.clear();
                // The main menu. keyPressed identifies each entry by comparing its text with
                // lookupString, so these string IDs must match the ones checked there.
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(1), 7));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(2), 7));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(3), 7));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(4), 7));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(55), 7));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(37), 7));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(42), 7));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(5), 7));
                break;

            case 1:
                this.menu.centerSelection = true;
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(2));
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = ResourceLoader.lookupString(14);
                this.menu.clear();
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(7), 2));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(41)));
                break;

            case 2:
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(3));
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = null;
                this.menu.centerSelection = false;
                this.menu.clear();
                this.showText(21);
                break;

            case 3:
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(4));
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = null;
                this.menu.centerSelection = false;
                this.menu.clear();
                this.showText(22);
                break;

            case 4:
                this.menu.centerSelection = true;
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(8));
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = ResourceLoader.lookupString(14);
                this.menu.clear();
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(2)));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(3)));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(5)));
                break;

            case 5:
                // The name-entry screen starts from the default name (string 27). keyPressed edits
                // playerName, and the menu item shows it.
                playerName = ResourceLoader.lookupString(27);
                this.menu.centerSelection = false;
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(25));
                this.menu.clear();
                this.menu.addItem(new MenuItem(playerName, 4));
                this.menu.rightLabel = ResourceLoader.lookupString(26);
                this.menu.leftLabel = ResourceLoader.lookupString(14);
                break;

            // Screens 6 and 7 build the same score table. keyPressed treats them differently: back
            // from 6 returns to the main menu, while back from 7 pops the history.
            case 7:
            case 6:
                this.menu.centerSelection = false;
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = null;
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(37));
                this.menu.clear();

                for (int i = 0; i < 10; i++) {
                    this.menu.addItem(new MenuItem(scoreNames[i], 5));
                }
                break;

            case 8:
                this.menu.rightLabel = null;
                this.menu.leftLabel = null;
                this.menu.topLabel = null;
                this.menu.clear();
                this.menu.addItem(new MenuItem("LOGO1"));
                // The splash screens wait 3000 in tick's delta units before moving on.
                splashTimer = 3000;
                break;

            case 9:
                this.menu.rightLabel = null;
                this.menu.leftLabel = null;
                this.menu.topLabel = null;
                this.menu.clear();
                this.menu.addItem(new MenuItem("LOGO2"));
                splashTimer = 3000;
                break;

            case 13:
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(5));
                this.menu.rightLabel = ResourceLoader.lookupString(20);
                this.menu.leftLabel = ResourceLoader.lookupString(19);
                this.menu.clear();
                this.showText(39);
                break;

            case 14:
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(7));
                this.menu.rightLabel = ResourceLoader.lookupString(20);
                this.menu.leftLabel = ResourceLoader.lookupString(19);
                this.menu.clear();
                this.showText(40);
                break;

            case 15:
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(41));
                this.menu.rightLabel = ResourceLoader.lookupString(20);
                this.menu.leftLabel = ResourceLoader.lookupString(19);
                this.menu.clear();
                this.showText(39);
                break;

            case 16:
                this.menu.centerSelection = true;
                this.menu.topLabel = toUpperCase(ResourceLoader.lookupString(42));
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = null;
                this.menu.clear();
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(43)));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(44)));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(45)));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(46)));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(47)));
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(48)));
                break;

            case 17:
                this.menu.topLabel = null;
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = null;
                this.menu.clear();
                this.menu.addItem(new MenuItem(null, 6));
                break;

            // Transition screens show string 13 while tick counts transitionTimer down from 1000.
            // After that, 10 starts a game, 11 returns to the main menu, and 12 opens name entry.
            case 10:
            case 11:
            case 12:
                this.menu.centerSelection = false;
                this.menu.rightLabel = null;
                this.menu.leftLabel = null;
                this.menu.topLabel = null;
                this.menu.clear();
                this.menu.addItem(new MenuItem(ResourceLoader.lookupString(13)));
                transitionTimer = 1000;
                break;

            // Shows string 59. keyPressed enters it when the Short-Number or Code application
            // property is missing or blank.
            case 18:
                this.menu.centerSelection = false;
                this.menu.rightLabel = ResourceLoader.lookupString(15);
                this.menu.leftLabel = null;
                this.menu.topLabel = null;
                this.menu.clear();
                this.showText(59);
                transitionTimer = 1000;
                break;

            default:
                break;
        }
    }

    // Converts lowercase letters of both alphabets to uppercase.
    private static String toUpperCase(String input)  {
        String result = "";

        for(int pos = 0; pos < input.length(); pos++) {
            char ch = input.charAt(pos);
            int idx;
            // Characters that are not in the lowercase string, such as digits, spaces or
            // punctuation, are copied unchanged.
            if ((idx = alphabets[0].indexOf(ch)) == -1) {
                result = result + ch;
            } else {
                result = result + alphabets[1].charAt(idx);
            }
        }

        return result;
    }

    /**
     * Wraps the text to 198 pixels with the large font and adds one menu row per wrapped line.
     */
    private void showText(int strId)  {
        String[] lines = ScrollList.wrapText(ResourceLoader.lookupString(strId), 198, largeFont);
        for(int i = 0; i < lines.length; i++) {
            this.menu.addItem(new MenuItem(lines[i], 1));
        }
    }

    /**
     * Only the photos of completed levels can be viewed. For example, with options[2] = 2, gallery
     * indices 0 and 1 load photo-1 and photo-2, while indices 2 to 5 load the placeholder image.
     */
    private static void loadPhoto()  {
        if (galleryIndex < options[2]) {
            photo = ResourceLoader.loadImage("photo-" + (galleryIndex + 1));
        } else {
            photo = ResourceLoader.loadImage("zaglushka");
        }
    }

    /**
     * Caps the progress counter at 5, so it can index the six-entry difficulty tables and select
     * photo-1 to photo-6.
     */
    private static int currentLevel()  {
        int level;
        if ((level = options[2]) >= 6) {
            level = 5;
        }

        return level;
    }

    private void enterScreen(int screenId)  {
        // When leaving play, every game image reference is dropped and paused is cleared, so a
        // later return to play starts clean.
        if (inGame == 1) {
            this.headerImage = null;
            this.activeCellImage = null;
            this.lifeImages[0] = null;
            this.lifeImages[1] = null;
            this.lifeImages[2] = null;
            this.cellImage = null;
            this.ballImage = null;
            this.smallBallImage = null;
            this.animBallImage = null;
            this.fallBallImage = null;
            this.cellShadeImage = null;
            photo = null;
            this.levelDigitsImage = null;
            menuHeader = null;
            paused = false;
        }

        inGame = 0;
        SoundManager.stop();
        // Menu music restarts only once the sound question (screen 14) has been answered and sound
        // is on.
        if (soundAsked && options[1] != 0) {
            SoundManager.play(0);
        }

        menuHeader = ResourceLoader.loadImage("head-menu");
        this.setScreen(screenId);
        // Clearing the history after setScreen means back on the new screen cannot return to any
        // screen before it.
        this.historyTop = 0;
    }

    /**
     * Steps options[0], which wraps around as a byte, and saves at once.
     */
    private static void cycleMode()  {
        options[0]++;
        saveOptions();
    }

    private static void toggleSound()  {
        // Increments the flag and keeps its lowest bit, so it alternates between 0 and 1. For
        // example, 1 becomes 2 & 1, which is 0.
        options[1] = (byte) (++options[1] & 1);
        saveOptions();

        if (options[1] != 0) {
            SoundManager.unmute();
            SoundManager.play(0);
        } else {
            SoundManager.stop();
            SoundManager.mute();
        }
    }

    /**
     * A resume during an SMS send or in a paused game is ignored. Otherwise the sound restarts only
     * after resumeDelay has passed; tick checks for that.
     */
    protected final void showNotify()  {
        super.showNotify();

        if (connectState == 1) {
            return;
        }

        // In play the pause menu opened on hide stays, and the music waits until the player
        // leaves it.
        if (inGame == 1 && paused) {
            return;
        }

        if (connectState != 1) {
            paused = false;
            System.out.println("RESUME");
            // tick reads these two fields and restarts the sound once resumeTime + resumeDelay has
            // passed.
            justResumed = true;
            resumeTime = System.currentTimeMillis();
        }
    }

    /**
     * The canvas is not paused while an SMS send is in progress, so a system dialog that hides it
     * does not open the pause menu.
     */
    protected final void hideNotify()  {
        super.hideNotify();

        if (connectState == 1) {
            return;
        }

        this.pause();
    }

    /**
     * Opening rebuilds the pause menu as screen 4. Closing leaves screenId at 4 and only relabels
     * the right soft key (string 8). paint and keyPressed then take the play branches because
     * paused is false.
     */
    private void togglePause()  {
        paused = !paused;
        this.historyTop = 0;
        if (paused) {
            this.setScreen(4);
        } else {
            this.menu.rightLabel = ResourceLoader.lookupString(8);
            this.menu.leftLabel = null;
            SoundManager.resume();
        }
    }

    /**
     * A second call while already paused does nothing. Outside a game it only sets the flag and
     * stops the sound, and showNotify clears the flag again.
     */
    public final void pause()  {
        if (connectState == 1) {
            return;
        }

        if(paused) {
        	return;
        }
        paused = true;
        if (inGame == 1) {
            this.historyTop = 0;
            if (paused) {
                this.setScreen(4);
            }
        }

        SoundManager.stop();
    }

    /**
     * Resets progress and the score table, then saves. When a game is running, it also restarts
     * the board, lives and counters as tick does for screen 10.
     */
    private void startNewGame()  {
        initScores();
        options[2] = 0;

        if (inGame == 1) {
            this.lives = 3;
            this.level = 0;
            this.stage = 0;
            this.levelPoints = 0;
            this.cleared = false;
            this.clearing = false;
            this.clearTimer = 0;

            int row;
            int col;
            for(row = 0; row < 9; row++) {
                for(col = 0; col < 9; col++) {
                    this.scratchBoard[col][row] = -1;
                    this.board[col][row] = -1;
                }
            }

            for(int i = 0; i < this.newBallColors.length; i++) {
                this.newBallColors[i] = -1;
            }

            // The first spawnBalls picks cells and colours, placeBalls drops them, and the second
            // spawnBalls previews the next batch.
            this.spawnBalls();
            this.placeBalls();
            this.spawnBalls();
            this.cursorX = 0;
            this.cursorY = 0;
            this.cursorVisible = true;
            this.selectedY = -1;
            this.selectedX = -1;
            this.blinkOn = false;
            this.score = 0;
            this.messageTimer = 0;
            this.messageDuration = 0;
            photo = ResourceLoader.loadImage("photo-" + (currentLevel() + 1));
        }

        saveOptions();
    }

    protected final void keyPressed(int keyCode)  {
        if (connectState == 1) {
            return;
        }

        // Key codes -5, -6 and -7 and KEY_NUM5 are compared as raw codes throughout this method,
        // while directions come from getGameAction.
        int gameAction = this.getGameAction(keyCode);
        if (inGame == 1) {
            // While paused, input goes to the pause menu (4), settings (1), rules text (2) or the
            // reset confirmation (15). The method always returns at the end of this block.
            if (paused) {
                switch(screenId) {
                    case 15:
                        // Keys -5, -6 and KEY_NUM5 act as select throughout; -7 acts as
                        // back or cancel.
                        if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                            this.startNewGame();
                            this.popScreen();
                        }

                        if (keyCode == -7) {
                            this.popScreen();
                        }
                        break;

                    case 4:
                        if (gameAction == UP) {
                            this.menu.selectPrevious();
                        } else if (gameAction == DOWN) {
                            this.menu.selectNext();
                        }

                        if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                            if (this.menu.isSelected(ResourceLoader.lookupString(2))) {
                                this.setScreen(1);
                            } else if (this.menu.isSelected(ResourceLoader.lookupString(3))) {
                                this.setScreen(2);
                            } else if (this.menu.isSelected(ResourceLoader.lookupString(5))) {
                                // Quitting from the pause menu goes through the score check. A new
                                // record leads through screen 12 to name entry; otherwise screen
                                // 11 leads back to the main menu.
                                findScoreSlot(this.score);
                                if (newRecord) {
                                    this.enterScreen(12);
                                } else {
                                    this.enterScreen(11);
                                }
                            }
                        }

                        if (keyCode == -7) {
                            this.togglePause();
                            return;
                        }
                    break;

                    case 2:
                        if (gameAction == UP) {
                            this.menu.scrollUp();
                        } else if (gameAction == DOWN) {
                            this.menu.scrollDown();
                        }

                        if (keyCode == -7) {
                            this.popScreen();
                            return;
                        }
                        break;

                    case 1:
                        if (gameAction == UP) {
                            this.menu.selectPrevious();
                        } else if (gameAction == DOWN) {
                            this.menu.selectNext();
                        }

                        if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                            if (this.menu.isSelected(ResourceLoader.lookupString(6))) {
                                cycleMode();
                            } else if (this.menu.isSelected(ResourceLoader.lookupString(7))) {
                                toggleSound();
                            } else if (this.menu.isSelected(ResourceLoader.lookupString(41))) {
                                this.setScreen(15);
                            }
                        }

                        if (keyCode == -7) {
                            this.popScreen();
                            return;
                        }
                        break;

                    default:
                        break;
                }

                return;
            }

            // While a message is up, keys only answer that message. Directions do nothing, and the
            // method returns before the play handling below.
            if (this.messageTimer < this.messageDuration) {
                if (this.waitingForUnlock) {
                    if (keyCode == -7) {
                        findScoreSlot(this.score);
                        if (newRecord) {
                            this.enterScreen(12);
                        } else {
                            this.enterScreen(11);
                        }
                        return;
                    }

                    // Select dismisses the final unlock message by resetting the level counters
                    // and ending the message timer, so play continues on the same board.
                    if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                        this.waitingForUnlock = false;
                        this.levelPoints = 0;
                        this.level = 0;
                        this.stage = 0;
                        this.messageTimer = this.messageDuration;
                        this.menu.rightLabel = ResourceLoader.lookupString(8);
                        this.menu.leftLabel = null;
                    }
                }

                if (this.stage == 1) {
                    // Moving from stage 1 to stage 2 hides the board so the photo shows fully.
                    // When level has reached 9, the completed-photo counter is raised and saved at
                    // that point.
                    if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                        this.stage++;
                        if (this.level >= 9) {
                            options[2]++;
                            saveOptions();
                        }
                    }
                } else if (this.stage == 2) {
                    // With all six photos unlocked, message 58 is shown and waitingForUnlock is
                    // set. Otherwise the next photo loads and play resumes with new level
                    // counters. The balls on the board stay where they are.
                    if (options[2] >= 6 && (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)) {
                        this.stage = 0;
                        this.waitingForUnlock = true;
                        this.showMessage( ResourceLoader.lookupString(58), 600000);
                        this.menu.rightLabel = ResourceLoader.lookupString(15);
                        this.menu.leftLabel = ResourceLoader.lookupString(14);
                    } else if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                        photo = ResourceLoader.loadImage("photo-" + (currentLevel() + 1));
                        this.levelPoints = 0;
                        this.level = 0;
                        this.stage = 0;
                        this.messageTimer = this.messageDuration;
                        this.menu.rightLabel = ResourceLoader.lookupString(8);
                        this.menu.leftLabel = null;
                    }
                }

                if (this.gameOver && (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)) {
                    findScoreSlot(this.score);
                    if (newRecord) {
                        this.enterScreen(12);
                    } else {
                        this.enterScreen(11);
                    }
                }

                // The SMS prompt from clearLines. Back ends the game through the score check.
                // Select sends a message whose number and text come from the application
                // properties Short-Number and Code.
                if (this.smsPrompted) {
                    if (keyCode == -7) {
                        findScoreSlot(this.score);
                        if (newRecord) {
                            this.enterScreen(12);
                        } else {
                            this.enterScreen(11);
                        }
                    }

                    if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                        String number = App.instance.getAppProperty("Short-Number");
                        String body = App.instance.getAppProperty("Code");

                        if (number == null || "".equals(number.trim()) || body == null || "".equals(body.trim())) {
                            this.enterScreen(18);
                            return;
                        }

                        // The sender thread is created once and then reused. Its address and body
                        // are set again on each send.
                        if (smsThread == null) {
                            smsThread = new SmsSender(this);
                            smsThread.start();
                        }

                        smsThread.address = number;
                        smsThread.body = body;
                        // connectState = 1 freezes input, tick and painting for the game. The
                        // sender thread is expected to set it to 2 when finished, which returns
                        // the game to the main menu.
                        connectState = 1;
                        this.menu.centerSelection = false;
                        this.menu.rightLabel = null;
                        this.menu.leftLabel = null;
                        this.menu.topLabel = null;
                        this.menu.clear();
                        this.menu.addItem(new MenuItem(ResourceLoader.lookupString(13)));
                        transitionTimer = 1000;
                    }
                    return;
                }
                if (keyCode == -7) {
                    this.togglePause();
                    return;
                }

                return;
            }

            // Setting repeatTimer to 200 makes the next tick move the cursor at once. After that
            // it moves every 200 while the key is held, until keyReleased resets keyDirection.
            repeatTimer = 200;
            if (gameAction == LEFT) {
                keyDirection = 2;
            } else if (gameAction == RIGHT) {
                keyDirection = 3;
            } else if (gameAction == UP) {
                keyDirection = 0;
            } else if (gameAction == DOWN) {
                keyDirection = 1;
            }

            if (keyCode == -7) {
                this.togglePause();
            }

            // Here only -5 and KEY_NUM5 act on the board. With a ball selected and the cursor on
            // an empty cell, findPath starts the move; if no route exists, nothing changes and the
            // selection stays. Pressing on another ball selects that ball instead.
            if (keyCode == -5 || keyCode == KEY_NUM5) {
                if (selectedX >= 0 && selectedY >= 0) {
                    if (board[cursorX][cursorY] == -1) {
                        this.findPath(selectedX, selectedY, cursorX, cursorY);
                        return;
                    }

                    this.selectCell();
                    return;
                }

                this.selectCell();
            }

            return;
        }

        switch(screenId) {
            case 0:
                // The main menu resets the history, so each submenu it opens starts the stack from
                // the bottom.
                this.historyTop = 0;
                if (gameAction == UP) {
                    this.menu.selectPrevious();
                } else if (gameAction == DOWN) {
                    this.menu.selectNext();
                }

                if (keyCode != -5 && keyCode != -6 && keyCode != KEY_NUM5) {
                    return;
                }

                if (this.menu.isSelected(ResourceLoader.lookupString(1))) {
                    this.enterScreen(10);
                } else if (this.menu.isSelected(ResourceLoader.lookupString(2))) {
                    this.setScreen(1);
                } else if (this.menu.isSelected(ResourceLoader.lookupString(37))) {
                    this.setScreen(7);
                } else if (this.menu.isSelected(ResourceLoader.lookupString(3))) {
                    this.setScreen(2);
                } else if (this.menu.isSelected(ResourceLoader.lookupString(4))) {
                    this.setScreen(3);
                } else if (this.menu.isSelected(ResourceLoader.lookupString(42))) {
                    this.setScreen(16);
                } else if (this.menu.isSelected(ResourceLoader.lookupString(55))) {
                    // The gallery always opens at the first photo.
                    galleryIndex = 0;
                    loadPhoto();
                    this.setScreen(17);
                } else if (this.menu.isSelected(ResourceLoader.lookupString(5))) {
                    this.setScreen(13);
                }
                break;

            case 1:
                if (gameAction == UP) {
                    this.menu.selectPrevious();
                } else if (gameAction == DOWN) {
                    this.menu.selectNext();
                }

                if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                    if (this.menu.isSelected(ResourceLoader.lookupString(6))) {
                        cycleMode();
                    } else if (this.menu.isSelected(ResourceLoader.lookupString(7))) {
                        toggleSound();
                    } else if (this.menu.isSelected(ResourceLoader.lookupString(41))) {
                        this.setScreen(15);
                    }
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 6:
                if (gameAction == UP) {
                    this.menu.scrollUp();
                } else if (gameAction == DOWN) {
                    this.menu.scrollDown();
                }

                if (keyCode == -7) {
                    this.setScreen(0);
                    return;
                }

                return;

            case 7:
                if (gameAction == UP) {
                    this.menu.scrollUp();
                } else if (gameAction == DOWN) {
                    this.menu.scrollDown();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 2:
                if (gameAction == UP) {
                    this.menu.scrollUp();
                } else if (gameAction == DOWN) {
                    this.menu.scrollDown();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 3:
                if (gameAction == UP) {
                    this.menu.scrollUp();
                } else if (gameAction == DOWN) {
                    this.menu.scrollDown();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            // The exit confirmation. Select ends the MIDlet through notifyDestroyed.
            case 13:
                if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                    App.instance.notifyDestroyed();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            // The sound question shown after the splashes. Any key answers it: select turns sound
            // on, back turns it off, and any other key keeps the stored value. In each case the
            // answer is saved and the main menu opens.
            case 14:
                if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                    options[1] = 1;
                }

                if (keyCode == -7) {
                    options[1] = 0;
                }

                saveOptions();
                soundAsked = true;
                this.enterScreen(0);
                return;

            case 15:
                // Unlike the paused version of this screen, KEY_NUM5 does not confirm the reset
                // here.
                if (keyCode == -5 || keyCode == -6) {
                    this.startNewGame();
                    this.popScreen();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 16:
                if (gameAction == UP) {
                    this.menu.selectPrevious();
                } else if (gameAction == DOWN) {
                    this.menu.selectNext();
                }

                // Select and back both leave this list.
                if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                    this.popScreen();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 17:
                if (gameAction == LEFT) {
                    // Browsing wraps around the six photos, so left from 0 goes to 5 and right
                    // from 5 goes to 0.
                    if (--galleryIndex < 0) {
                        galleryIndex = 5;
                    }

                    loadPhoto();
                } else if (gameAction == RIGHT) {
                    if (++galleryIndex >= 6) {
                        galleryIndex = 0;
                    }

                    loadPhoto();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 18:
                if (gameAction == UP) {
                    this.menu.scrollUp();
                } else if (gameAction == DOWN) {
                    this.menu.scrollDown();
                }

                if (keyCode == -7) {
                    this.enterScreen(0);
                    return;
                }

                return;

            case 5:
                // Keys KEY_NUM1 to KEY_NUM9 type letters in the multi-tap style; other keys
                // delete or confirm.
                if (keyCode < KEY_NUM1 || keyCode > KEY_NUM9) {
                    // Back deletes the last letter and does nothing on an empty name.
                    if (keyCode == -7) {
                        String name = playerName;
                        if (name.length() > 0) {
                            name = name.substring(0, name.length() - 1);
                        }

                        playerName = name;
                        return;
                    }

                    // Select with a non-empty name writes the name and score into the slot chosen
                    // by findScoreSlot, then sorts and saves the table and shows it as screen 6.
                    if ((keyCode == -5 || keyCode == -6) && playerName.length() > 0) {
                        scoreNames[currentEntry] = playerName;
                        scores[currentEntry] = this.score;
                        sortScores();
                        saveOptions();
                        this.setScreen(6);
                        break;
                    }

                    return;
                }

                String letters = null;
                // Each digit key selects one letter set from strings 28 to 36.
                switch(keyCode) {
                    case KEY_NUM1:
                        letters = ResourceLoader.lookupString(28);
                        break;

                    case KEY_NUM2:
                        letters = ResourceLoader.lookupString(29);
                        break;

                    case KEY_NUM3:
                        letters = ResourceLoader.lookupString(30);
                        break;

                    case KEY_NUM4:
                        letters = ResourceLoader.lookupString(31);
                        break;

                    case KEY_NUM5:
                        letters = ResourceLoader.lookupString(32);
                        break;

                    case KEY_NUM6:
                        letters = ResourceLoader.lookupString(33);
                        break;

                    case KEY_NUM7:
                        letters = ResourceLoader.lookupString(34);
                        break;

                    case KEY_NUM8:
                        letters = ResourceLoader.lookupString(35);
                        break;

                    case KEY_NUM9:
                        letters = ResourceLoader.lookupString(36);
                        break;

                    default:
                        break;
                }

                if (letters != null) {
                    String str = playerName;
                    // A quick repeated press cycles the last letter through the key's letters
                    boolean quickPress = letterTimer < 1000;
                    int letterIndex = -1;
                    // For example, with letters "abc", a name "Ja" and a tap within 1000, 'a' is
                    // found at index 0 and the name becomes "Jb". From "Jc" the index wraps, (2 +
                    // 1) % 3 = 0, giving "Ja".
                    if (quickPress && str.length() > 0 && (letterIndex = letters.indexOf(str.charAt(str.length() - 1))) >= 0) {
                        letterIndex = (letterIndex + 1) % letters.length();
                        str = str.substring(0, str.length() - 1) + letters.charAt(letterIndex);
                    }

                    // A slow tap, or a last letter from another key, appends the first letter of
                    // the set. Names stop growing at eight characters.
                    if (letterIndex == -1 && str.length() < 8) {
                        str = str + letters.charAt(0);
                    }

                    playerName = str;
                    letterTimer = 0;
                }

                return;

            default:
                break;
        }
    }

    /**
     * Releasing any key during play stops cursor auto-repeat.
     */
    protected final void keyReleased(int keyCode)  {
        if (inGame == 1) {
            keyDirection = 4;
            repeatTimer = 0;
        }
    }

    /**
     * Held keys are repeated by tick's repeatTimer, not by this callback.
     */
    protected final void keyRepeated(int keyCode)  {
    }

    protected final void pointerDragged(int x, int y)  {
    }

    protected final void pointerPressed(int x, int y)  {
    }

    /**
     * Taps in the strip below y = 288 act as soft keys: the right half (x > 120) sends -7 and the
     * left half sends -6, each as a press and release pair.
     */
    protected final void pointerReleased(int x, int y)  {
        if (connectState == 1) {
            return;
        }

        if (y > 288) {
            if (x > 120) {
                this.keyPressed(-7);
                this.keyReleased(-7);
            } else {
                this.keyPressed(-6);
                this.keyReleased(-6);
            }
        }
    }

    /**
     * Called with the time elapsed since the last call. The splash, transition, repeat, blink,
     * animation and message timers all add or subtract delta.
     */
    final void tick(int delta)  {
        if (connectState == 1) {
            return;
        }

        // State 2 marks a finished SMS send. It is reset to idle here, and the main menu opens.
        if (connectState == 2) {
            connectState = 0;
            this.enterScreen(0);
        }

        if (justResumed && resumeTime + resumeDelay <= System.currentTimeMillis()) {
            justResumed = false;
            SoundManager.resume();
        }

        try {
            switch (screenId) {
                case 5:
                    letterTimer += delta;
                    break;

                case 10:
                    if ((transitionTimer -= delta) <= 0) {
                        if (inGame == 0) {
                            menuHeader = null;
                        }
                        inGame = 1;
                        // Starting a game reloads the saved progress, so the difficulty and photo
                        // follow the stored options[2].
                        loadOptions();
                        this.headerImage = ResourceLoader.loadImage("head-game");
                        this.ballImage = ResourceLoader.loadImage("balls-1");
                        this.smallBallImage = ResourceLoader.loadImage("balls_sm-1");
                        this.animBallImage = ResourceLoader.loadImage("balls_anim-1");
                        this.fallBallImage = ResourceLoader.loadImage("balls_fall-1");
                        this.activeCellImage = ResourceLoader.loadImage("cell_act");
                        this.lifeImages[0] = ResourceLoader.loadImage("life-3");
                        this.lifeImages[1] = ResourceLoader.loadImage("life-2");
                        this.lifeImages[2] = ResourceLoader.loadImage("life-1");
                        this.cellImage = ResourceLoader.loadImage("cell");
                        this.cellShadeImage = ResourceLoader.loadImage("cell_shade");
                        photo = ResourceLoader.loadImage("photo-" + (currentLevel() + 1));
                        this.levelDigitsImage = ResourceLoader.loadImage("levels");
                        menuHeader = ResourceLoader.loadImage("head-menu");
                        paused = false;
                        this.gameOver = false;
                        this.smsPrompted = false;
                        this.waitingForUnlock = false;
                        this.stage = 0;
                        this.score = 0;
                        this.levelPoints = 0;
                        this.lives = 3;
                        this.level = 0;
                        this.cleared = false;
                        this.clearing = false;
                        this.clearTimer = 0;

                        int row;
                        int col;
                        for(row = 0; row < 9; row++) {
                            for(col = 0; col < 9; col++) {
                                this.scratchBoard[col][row] = -1;
                                this.board[col][row] = -1;
                            }
                        }

                        for(int i = 0; i < this.newBallColors.length; i++) {
                            this.newBallColors[i] = -1;
                        }

                        this.spawnBalls();
                        this.placeBalls();
                        this.spawnBalls();
                        this.cursorX = 0;
                        this.cursorY = 0;
                        this.cursorVisible = true;
                        this.selectedY = -1;
                        this.selectedX = -1;
                        this.blinkOn = false;
                        this.messageTimer = 0;
                        this.messageDuration = 0;
                        // setScreen(4) prepares the pause menu's contents while paused stays
                        // false. The game is therefore drawn, and the right soft key is relabelled
                        // for play.
                        this.setScreen(4);
                        this.menu.rightLabel = ResourceLoader.lookupString(8);
                        this.menu.leftLabel = null;
                    }
                    break;

                case 11:
                    if ((transitionTimer -= delta) <= 0) {
                        this.enterScreen(0);
                    }
                    break;

                case 12:
                    if ((transitionTimer -= delta) <= 0) {
                        this.enterScreen(5);
                    }
                    break;

                default:
                    break;
            }

            if (inGame == 1) {
                if (paused) {
                    this.menu.update(delta);
                    return;
                }

                // The cursor wraps around the 9x9 board, and it does not move while a ball's move
                // animation runs.
                if (keyDirection != 4 && (repeatTimer += delta) >= 200) {
                    if (keyDirection == 2) {
                        if (this.movePath == null) {
                            this.cursorX--;
                            if (this.cursorX < 0) {
                                this.cursorX = 8;
                            }
                        }
                    } else if (keyDirection == 3) {
                        if (this.movePath == null) {
                            this.cursorX++;
                            if (this.cursorX >= 9) {
                                this.cursorX = 0;
                            }
                        }
                    } else if (keyDirection == 0) {
                        if (this.movePath == null) {
                            this.cursorY--;
                            if (this.cursorY < 0) {
                                this.cursorY = 8;
                            }
                        }
                    } else if (keyDirection == 1) {
                        if (this.movePath == null) {
                            this.cursorY++;
                            if (this.cursorY >= 9) {
                                this.cursorY = 0;
                            }
                        }
                    }

                    repeatTimer = 0;
                }

                // The fall animation lasts just over 200. Ending it clears the clearing flag,
                // which stops paint from drawing the marked balls.
                if (this.clearing) {
                    this.clearTimer += delta;
                    if (this.clearTimer > 200) {
                        this.clearTimer = 0;
                        this.clearing = false;
                        for(int row = 0; row < 9; row++) {
                            for(int col = 0; col < 9; col++) {
                                if (this.scratchBoard[col][row] >= 100) {
                                    this.board[col][row] = -1;
                                }
                            }
                        }
                    }
                }

                if (this.messageTimer < this.messageDuration) {
                    this.messageTimer += delta;
                    return;
                }

                // The selected ball toggles its highlight each time blinkTimer passes 200.
                if (this.selectedX >= 0 && this.selectedY >= 0) {
                    this.blinkTimer += delta;
                    if (200 < this.blinkTimer) {
                        this.blinkTimer = 0;
                        this.blinkOn = !this.blinkOn;
                    }
                }

                if (this.movePath != null) {
                    this.pathTimer += delta;
                    // Every step of more than 50, the animation advances two entries in movePath,
                    // from a cell to the next midpoint or from a midpoint to the next cell.
                    if (this.pathTimer > 50) {
                        this.pathTimer = 0;
                        this.pathIndex += 2;
                        if (this.pathIndex >= this.movePath.length) {
                            this.path = null;
                            this.movePath = null;
                            // The ball moves on the board only after the animation ends, into the
                            // cursor cell the path was built for. While movePath is set, the
                            // cursor arrow keys are ignored, so the cursor still marks the target.
                            this.board[this.cursorX][this.cursorY] = this.board[this.selectedX][this.selectedY];
                            this.board[this.selectedX][this.selectedY] = -1;
                            this.selectedY = -1;
                            this.selectedX = -1;
                            // If the move removes no run, the previewed balls drop and lines are
                            // checked again. The second result is not stored, so the next preview
                            // is spawned either way. When the move does remove a run, no balls
                            // drop and the current preview stays for the next move.
                            this.cleared = this.clearLines();
                            if (!this.cleared) {
                                this.placeBalls();
                            }

                            if (!this.cleared) {
                                this.clearLines();
                            }

                            if (!this.cleared) {
                                this.spawnBalls();
                                return;
                            }
                        }
                    }
                }
            } else {
                // Splash 8 lasts 3000, then loads the second splash image and opens screen 9. That
                // screen in turn leads to the sound question (14).
                if (screenId == 8) {
                    if ((splashTimer -= delta) <= 0) {
                        splashImage = ResourceLoader.loadImage("splash");
                        this.enterScreen(9);
                    }
                } else if (screenId == 9 && (splashTimer -= delta) <= 0) {
                    splashImage = null;
                    this.setScreen(14);
                }

                this.menu.update(delta);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the cursor within the board, then selects the ball under it or clears the selection
     * when the cell is empty. The blink restarts from off.
     */
    private void selectCell()  {
        if (this.cursorX < 0) {
            this.cursorX = 0;
        }

        if (this.cursorX >= 9) {
            this.cursorX = 8;
        }

        if (this.cursorY < 0) {
            this.cursorY = 0;
        }

        if (this.cursorY >= 9) {
            this.cursorY = 8;
        }

        if (this.board[this.cursorX][this.cursorY] != -1) {
            this.selectedX = this.cursorX;
            this.selectedY = this.cursorY;
        } else {
            this.selectedX = -1;
            this.selectedY = -1;
        }

        this.blinkTimer = 0;
        this.blinkOn = false;
    }

    // Spreads a distance wave from the start cell; on success path holds cells as y * 9 + x
    // and movePath holds pixel offsets of each cell and of the midpoint to the next one.
    private int[] findPath(int fromX, int fromY, int toX, int toY)  {
        this.path = null;
        this.pathIndex = -1;
        this.pathTimer = 0;
        this.movePath = null;
        // Moving onto the same cell gives no path, so no animation starts.
        if (fromX == toX && fromY == toY) {
            return this.path;
        }

        // Empty cells become free (-2) and occupied cells become blocked (-3). The start is
        // distance 0 and the target is -1, so the neighbour checks can detect when the target is
        // reached.
        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board[col][row] == -1) {
                    this.scratchBoard[col][row] = -2;
                } else {
                    this.scratchBoard[col][row] = -3;
                }
            }
        }

        this.scratchBoard[fromX][fromY] = 0;
        this.scratchBoard[toX][toY] = -1;
        boolean found = false;

        byte step;
        // A byte step is enough because 81 cells can never need 90 wave fronts. The loop stops on
        // the front that touches the target, or once a front adds no new cells, which means the
        // target is walled off.
        for(step = 0; step < 90; step++) {
            boolean progressed = false;

            for(int row = 0; row < 9 && !found; row++) {
                for(int col = 0; col < 9; col++) {
                    if (this.scratchBoard[col][row] == step) {
                        byte left = -3;
                        byte right = -3;
                        byte up = -3;
                        byte down = -3;
                        // Neighbours are read only when their value is -2 or higher, so blocked
                        // cells and cells off the board both stay at -3.
                        if (col > 0 && this.scratchBoard[col - 1][row] >= -2) {
                            left = this.scratchBoard[col - 1][row];
                        }

                        if (col < 8 && this.scratchBoard[col + 1][row] >= -2) {
                            right = this.scratchBoard[col + 1][row];
                        }

                        if (row > 0 && this.scratchBoard[col][row - 1] >= -2) {
                            up = this.scratchBoard[col][row - 1];
                        }

                        if (row < 8 && this.scratchBoard[col][row + 1] >= -2) {
                            down = this.scratchBoard[col][row + 1];
                        }

                        // When the target is found, step holds the distance of the cell next to
                        // it. For example, if the target is right beside the start, the search
                        // stops at step 0 and the path has two cells.
                        if (left == -1 || right == -1 || up == -1 || down == -1) {
                            found = true;
                            break;
                        }

                        if (left == -2) {
                            this.scratchBoard[col - 1][row] = (byte)(step + 1);
                            progressed = true;
                        }

                        if (right == -2) {
                            this.scratchBoard[col + 1][row] = (byte)(step + 1);
                            progressed = true;
                        }

                        if (up == -2) {
                            this.scratchBoard[col][row - 1] = (byte)(step + 1);
                            progressed = true;
                        }

                        if (down == -2) {
                            this.scratchBoard[col][row + 1] = (byte)(step + 1);
                            progressed = true;
                        }
                    }
                }
            }

            if (found || !progressed) {
                break;
            }
        }

        if (!found) {
            return this.path;
        }

        int x = toX;
        int y = toY;
        // path runs from the start to the target, holding one y * 9 + x index per cell. For
        // example, cell (x=3, y=2) is stored as 21.
        this.path = new int[step + 2];
        this.path[step + 1] = y * 9 + x;

        // Walks back from the target, each time moving to a neighbour whose distance is exactly
        // one less. When several qualify, the order left, right, up, down decides. The start has
        // distance 0, which the > 0 test excludes, so it is set separately after the loop.
        for(int distance = step; distance > 0; distance--) {
            byte left = -3;
            byte right = -3;
            byte up = -3;
            byte down = -3;
            if (x > 0 && this.scratchBoard[x - 1][y] > 0) {
                left = this.scratchBoard[x - 1][y];
            }

            if (x < 8 && this.scratchBoard[x + 1][y] > 0) {
                right = this.scratchBoard[x + 1][y];
            }

            if (y > 0 && this.scratchBoard[x][y - 1] > 0) {
                up = this.scratchBoard[x][y - 1];
            }

            if (y < 8 && this.scratchBoard[x][y + 1] > 0) {
                down = this.scratchBoard[x][y + 1];
            }

            if (left == distance) {
                x--;
            } else if (right == distance) {
                x++;
            } else if (up == distance) {
                y--;
            } else if (down == distance) {
                y++;
            }

            this.path[distance] = y * 9 + x;
        }

        this.path[0] = fromY * 9 + fromX;
        this.pathIndex = 0;
        // The array holds four ints per cell on the route: the cell's x and y offsets, then the x
        // and y of the midpoint to the next cell.
        this.movePath = new int[(step + 1) * 4];

        for(int i = 0; i <= step; i++) {
            int cell = this.path[i];
            int nextCell = this.path[i + 1];
            int cellY = cell / 9;
            int nextY = nextCell / 9;
            int cellX = cell - cellY * 9;
            int nextX = nextCell - nextY * 9;
            this.movePath[i * 4] = cellX * 25;
            this.movePath[i * 4 + 1] = cellY * 25;
            // The midpoint is the average of the two cells' offsets. For example, from x = 3 to x
            // = 4: (3750 + 5000) / 100 = 87.
            this.movePath[i * 4 + 2] = (cellX * 25 * 50 + nextX * 25 * 50) / 100;
            this.movePath[i * 4 + 3] = (cellY * 25 * 50 + nextY * 25 * 50) / 100;
        }

        return this.path;
    }

    /**
     * Marks every ball in a run of at least lineLengths same-coloured balls, in rows, columns and
     * both diagonals. Each marked ball gets 100 + colour in scratchBoard, so the clearing
     * animation can still find its colour after the board cell is emptied. Returns true if any
     * ball was removed.
     */
    private boolean clearLines()  {
        boolean removed = false;
        int difficulty = currentLevel();

        // The cells are reset first, so any mark of 100 or more afterwards comes from this call
        // alone.
        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board[col][row] == -1) {
                    this.scratchBoard[col][row] = -2;
                } else {
                    this.scratchBoard[col][row] = -3;
                }
            }
        }

        // horizontal lines
        for(int y = 0; y < 9; y++) {
            // With a run length of 5, start columns 0 to 4 are tried. A start cell that is empty
            // can never match, because the check treats -1 in the next cell as a mismatch.
            for(int x = 0; x < 9 - lineLengths[difficulty] + 1; x++) {
                boolean match = true;
                for(int k = 1; k < lineLengths[difficulty]; k++) {
                    if (this.board[x + k][y] == -1 || this.board[x][y] != this.board[x + k][y]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    // Extends past the minimum to mark the whole run. For example, colour 2 at x =
                    // 1 to 6 matches at x = 1, k ends at 6, cells 1 to 6 are marked, and x jumps
                    // to 7. The loop's own increment then moves it to 8.
                    for(k = 1; x + k < 9 && this.board[x][y] == this.board[x + k][y]; k++) {
                        this.scratchBoard[x + k][y] = (byte)(100 + this.board[x + k][y]);
                    }

                    // The start cell is marked last, since the run loop above compares against
                    // board[x][y] and that cell must keep its colour until the run is measured.
                    this.scratchBoard[x][y] = (byte)(100 + this.board[x][y]);
                    x += k;
                }
            }
        }

        // vertical lines
        for(int x = 0; x < 9; x++) {
            for(int y = 0; y < 9 - lineLengths[difficulty] + 1; y++) {
                boolean match = true;
                for(int k = 1; k < lineLengths[difficulty]; k++) {
                    if (this.board[x][y + k] == -1 || this.board[x][y] != this.board[x][y + k]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    for(k = 1; y + k < 9 && this.board[x][y] == this.board[x][y + k]; k++) {
                        this.scratchBoard[x][y + k] = (byte)(100 + this.board[x][y + k]);
                    }

                    this.scratchBoard[x][y] = (byte)(100 + this.board[x][y]);
                    y += k;
                }
            }
        }

        // diagonal lines going down-right
        for(int x = 0; x <= 9 - lineLengths[difficulty]; x++) {
            for(int y = 0; y <= 9 - lineLengths[difficulty]; y++) {
                boolean match = true;
                for(int k = 1; k < lineLengths[difficulty]; k++) {
                    if (this.board[x + k][y + k] == -1 || this.board[x][y] != this.board[x + k][y + k]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    for(k = 1; x + k < 9 && y + k < 9 && this.board[x][y] == this.board[x + k][y + k]; k++) {
                        this.scratchBoard[x + k][y + k] = (byte)(100 + this.board[x + k][y + k]);
                    }

                    this.scratchBoard[x][y] = (byte)(100 + this.board[x][y]);
                    y += k;
                }
            }
        }

        // diagonal lines going down-left
        for(int x = lineLengths[difficulty] - 1; x < 9; x++) {
            for(int y = 0; y <= 9 - lineLengths[difficulty]; y++) {
                boolean match = true;
                for(int k = 1; k < lineLengths[difficulty]; k++) {
                    if (this.board[x - k][y + k] == -1 || this.board[x][y] != this.board[x - k][y + k]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    for(k = 1; x - k >= 0 && y + k < 9 && this.board[x][y] == this.board[x - k][y + k]; k++) {
                        this.scratchBoard[x - k][y + k] = (byte)(100 + this.board[x - k][y + k]);
                    }

                    this.scratchBoard[x][y] = (byte)(100 + this.board[x][y]);
                    y += k;
                }
            }
        }

        // Each marked ball adds 100 to score and to levelPoints, so a run of five is worth 500. A
        // ball marked by two crossing runs counts only once. The board cell is emptied here, and
        // the clearing animation runs only if its image is loaded.
        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.scratchBoard[col][row] >= 100) {
                    this.score += 100;
                    this.levelPoints += 100;
                    this.clearTimer = 0;
                    if (this.fallBallImage != null) {
                        this.clearing = true;
                    }

                    this.board[col][row] = -1;
                    int countIndex;
                    if ((countIndex = currentLevel()) >= 6) {
                        countIndex = 5;
                    }

                    // Only the first preview slot is checked against the emptied cells. A match
                    // drops that preview's colour, and placeBalls skips slots whose colour is -1.
                    if (0 < newBallCounts[countIndex] && this.newBallX[0] == col && this.newBallY[0] == row) {
                        this.newBallColors[0] = -1;
                    }

                    removed = true;
                }
            }
        }

        int empty = 0;

        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board[col][row] == -1) {
                    ++empty;
                }
            }
        }

        // A fully empty board gets the previewed balls dropped and a new preview spawned.
        if (empty == 81) {
            this.placeBalls();
            this.spawnBalls();
        }

        // If the board has fewer empty cells than the next drop needs, a life is lost. At zero
        // lives the game-over message is shown. Otherwise the board is wiped and restarted with a
        // freshly spawned batch, placed at once.
        if (empty < this.newBallCount) {
            if (--this.lives <= 0) {
                this.gameOver = true;
                this.showMessage(ResourceLoader.lookupString(24), 600000);
                this.menu.rightLabel = null;
                this.menu.leftLabel = ResourceLoader.lookupString(14);
                this.lives = 0;
            } else {
                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        this.scratchBoard[col][row] = -1;
                        this.board[col][row] = -1;
                    }
                }

                for(int i = 0; i < this.newBallColors.length; i++) {
                    this.newBallColors[i] = -1;
                }

                this.spawnBalls();
                this.placeBalls();
            }
        }

        // For example, 1200 points with a threshold of 300 gives level 4. Four board rows are then
        // drawn shaded.
        this.level = (byte)(this.levelPoints / levelThresholds[difficulty]);
        // Passing level 5 shows the SMS prompt once per game. smsPrompted stops it from being
        // asked again, so the level-9 check below is reached only on later calls.
        if (this.level > 5 && !this.smsPrompted) {
            this.smsPrompted = true;
            this.showMessage(ResourceLoader.lookupString(57), 600000);
            this.menu.rightLabel = ResourceLoader.lookupString(15);
            this.menu.leftLabel = ResourceLoader.lookupString(13);
        } else if (this.level >= 9) {
            this.level = 9;
            if (this.stage == 0 && options[2] < 6) {
                ++this.stage;
                this.showMessage(ResourceLoader.lookupString(38), 600000);
                this.menu.rightLabel = null;
                this.menu.leftLabel = ResourceLoader.lookupString(14);
            }
        }

        return removed;
    }

    /**
     * Picks newBallCount distinct empty cells with random colours from 0 to 4 for the next drop.
     * Every preview colour must be -1 before the call, because a slot that still holds a colour is
     * never filled and the search loop would not end.
     */
    private void spawnBalls()  {
        int difficulty;
        if ((difficulty = currentLevel()) >= newBallCounts.length) {
            difficulty = newBallCounts.length - 1;
        }

        this.newBallCount = newBallCounts[difficulty];
        int empty = 0;

        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board[col][row] == -1) {
                    ++empty;
                }
            }
        }

        // When too few cells are free, nothing is previewed. The random search below could not
        // find enough empty cells otherwise.
        if (empty < this.newBallCount) {
            return;
        }

        for(int i = 0; i < this.newBallCount; i++) {
            this.newBallY[i] = -1;
            this.newBallX[i] = -1;
        }

        int placed = 0;
        while (placed < this.newBallCount) {
            while(true) {
                int x = randomInt(9);
                int y = randomInt(9);
                boolean taken = false;

                for(int i = 0; i < this.newBallCount; i++) {
                    if (this.newBallX[i] == x && this.newBallY[i] == y) {
                        taken = true;
                        break;
                    }
                }

                if (!taken && this.board[x][y] == -1 && this.newBallColors[placed] == -1) {
                    this.newBallX[placed] = x;
                    this.newBallY[placed] = y;
                    this.newBallColors[placed] = (byte)randomInt(5);
                    placed++;
                    break;
                }
            }
        }
    }

    /**
     * Drops each preview only into a cell that is still empty; a preview whose cell was filled by
     * a moved ball is lost. Clearing the colours afterwards meets spawnBalls' precondition.
     */
    private void placeBalls()  {
        for(int i = 0; i < this.newBallCount; i++) {
            int x = this.newBallX[i];
            int y = this.newBallY[i];
            if (this.board[x][y] == -1) {
                this.board[x][y] = (byte)this.newBallColors[i];
            }
        }

        for(int i = 0; i < this.newBallColors.length; i++) {
            this.newBallColors[i] = -1;
        }
    }

    /**
     * The text is wrapped to 200 pixels. Callers pass 600000 as the duration, so the message stays
     * until a key handler ends it.
     */
    private void showMessage(String text, int duration)  {
        this.messageLines = ScrollList.wrapText(text, 200, largeFont);
        this.messageDuration = duration;
        this.messageTimer = 0;
    }

    public final void paint(Graphics graphics)  {
        try {
            // While an SMS send is in progress, only the menu list (the string 13 screen) is
            // drawn.
            if (connectState == 1) {
                this.paintMenu(graphics);
                return;
            }

            if (inGame != 1) {
                this.paintMenu(graphics);
                return;
            }

            if (paused) {
                graphics.setColor(13631642);
                graphics.fillRect(0, 0, 240, 320);
                int headerHeight = menuHeader.getHeight();
                drawFrame(graphics, 9, headerHeight + 5, 222, 256 - headerHeight + 22, 2);
                this.menu.paint(graphics, 20, headerHeight + 44, 200, 228 - headerHeight, 3, 224, headerHeight + 44);
                return;
            }

            graphics.setColor(13631642);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(photo, 7, 59, Graphics.TOP | Graphics.LEFT);

            // rows below the reached level use the shaded cell
            if (this.stage != 2) {
                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        // level rows from the top are drawn with the shaded cell image.
                        if (this.level > row) {
                            graphics.drawImage(this.cellShadeImage, 19 + col * 25, 71 + row * 25, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            graphics.drawImage(this.cellImage, 19 + col * 25, 71 + row * 25, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }

            if (this.stage != 1 && this.stage != 2) {
                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        byte color = this.board[col][row];
                        if (this.selectedX == col && this.selectedY == row) {
                            // The selected ball is not drawn in its cell while it moves. The
                            // animated copy further down takes its place.
                            if (color > -1 && this.movePath == null) {
                                this.drawBall(graphics, color, 19 + col * 25, 71 + row * 25, false, true);
                            }
                        } else if (color > -1) {
                            this.drawBall(graphics, color, 19 + col * 25, 71 + row * 25, false, false);
                        }

                        if (this.cursorVisible && this.cursorX == col && this.cursorY == row) {
                            graphics.drawImage(this.activeCellImage, 19 + this.cursorX * 25, 71 + this.cursorY * 25, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }

            // Style 0 draws previews in their own colours. Style 1 draws all of them as frame 5 of
            // the six-frame small sheet. Style 2 draws no preview.
            if (newBallStyles[currentLevel()] != 2 && this.stage != 1 && this.stage != 2) {
                for(int i = 0; i < this.newBallCount; i++) {
                    if (newBallStyles[currentLevel()] == 0) {
                        this.drawBall(graphics, this.newBallColors[i], 19 + this.newBallX[i] * 25, 71 + this.newBallY[i] * 25, true, false);
                    } else {
                        this.drawBall(graphics, 5, 19 + this.newBallX[i] * 25, 71 + this.newBallY[i] * 25, true, false);
                    }
                }
            }

            if (this.clearing) {
                // The fall sheet holds 20 frames, four per colour, cycling every 50. For example,
                // colour 2 at frame 1 draws frame 2 * 4 + 1 = 9.
                int frame = this.clearTimer / 50 % 4;

                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        if (this.scratchBoard[col][row] >= 100) {
                            int color = this.scratchBoard[col][row] - 100;
                            int centerY = 71 + row * 25;
                            int centerX = 19 + col * 25;
                            int frameHeight = this.fallBallImage.getHeight();
                            int frameWidth = this.fallBallImage.getWidth() / 20;
                            int halfHeight = frameHeight / 2;
                            int halfWidth = frameWidth / 2;
                            int savedClipX = graphics.getClipX();
                            int savedClipY = graphics.getClipY();
                            int savedClipWidth = graphics.getClipWidth();
                            int savedClipHeight = graphics.getClipHeight();
                            graphics.setClip(centerX - halfWidth, centerY - halfHeight, frameWidth, frameHeight);
                            graphics.drawImage(this.fallBallImage, centerX - halfWidth - ((color << 2) + frame) * frameWidth, centerY - halfHeight, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                        }
                    }
                }
            }

            graphics.setColor(10921638);
            graphics.fillRect(232, 59, 1, 226);
            graphics.fillRect(7, 284, 226, 1);
            if (this.movePath != null) {
                // The moving ball takes its colour from the board cell it came from, which keeps
                // the colour until the animation ends.
                this.drawBall(graphics, this.board[this.selectedX][this.selectedY], 19 + this.movePath[this.pathIndex], 71 + this.movePath[this.pathIndex + 1], false, true);
            }

            // With 3 lives the first image (life-3) is drawn, with 2 lives the second, and with 1
            // or 0 lives the third.
            int lifeIndex;
            if ((lifeIndex = 3 - this.lives) < 0) {
                lifeIndex = 0;
            }

            if (lifeIndex >= 3) {
                lifeIndex = 2;
            }

            graphics.drawImage(this.lifeImages[lifeIndex], 230, 9, Graphics.TOP | Graphics.RIGHT);

            int level = currentLevel();
            int digitHeight = this.levelDigitsImage.getHeight();
            // The level strip holds eight frames side by side. Clipping to one frame and shifting
            // the image left by level frames shows digit frame currentLevel().
            int digitWidth = this.levelDigitsImage.getWidth() / 8;
            int halfHeight = digitHeight / 2;
            int halfWidth = digitWidth / 2;
            int savedClipX = graphics.getClipX();
            int savedClipY = graphics.getClipY();
            int savedClipWidth = graphics.getClipWidth();
            int savedClipHeight = graphics.getClipHeight();
            graphics.setClip(30 - halfWidth, 25 - halfHeight, digitWidth, digitHeight);
            graphics.drawImage(this.levelDigitsImage, 30 - halfWidth - level * digitWidth, 25 - halfHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

            this.menu.paintButtons(graphics);
            largeFont.drawString(graphics, "" + this.score, 119, 302, Graphics.HCENTER | Graphics.VCENTER);
            // The message is hidden in stage 2 so the revealed photo is not covered.
            if (this.stage != 2 && this.messageTimer < this.messageDuration) {
                this.drawMessage(graphics);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void paintMenu(Graphics graphics)  {
        if (screenId == 8) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else if (screenId == 9) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            graphics.setColor(13631642);
            graphics.fillRect(0, 0, 240, 320);
            // The main menu draws its list without a frame. Other screens get a bordered frame,
            // except the gallery (17).
            if (screenId == 0) {
                int headerHeight = menuHeader.getHeight();
                this.menu.paint(graphics, 20, headerHeight + 6, 200, 224, 3, 224, headerHeight + 16);
            } else {
                int headerHeight = menuHeader.getHeight();
                if (screenId != 17) {
                    drawFrame(graphics, 9, headerHeight + 5, 222, 278 - headerHeight, 2);
                }

                this.menu.paint(graphics, 20, headerHeight + 44, 200, 228 - headerHeight, 3, 224, headerHeight + 44);
            }

        }
    }

    private void drawBall(Graphics g,
    		int color, int x, int y, boolean smallBall, boolean drawHighlighted) {
    		// A colour of -1 draws nothing, so empty preview slots can be passed in.
    		if(color == -1) return;
    		int ballHeight = smallBall ? smallBallImage.getHeight() : ballImage.getHeight();
    		// The large and blinking sheets hold five colour frames each, and the small sheet
    		// holds six. The clip exposes one frame, and the image is shifted left by colour
    		// frames.
    		int ballWidth = smallBall ? smallBallImage.getWidth() / 6 : ballImage.getWidth() / 5;

    		if (drawHighlighted && blinkOn) {
    			ballHeight = animBallImage.getHeight();
    			ballWidth = animBallImage.getWidth() / 5;
    		}
    		int halfHeight = ballHeight / 2;
    		int halfWidth = ballWidth / 2;
    		int oldClipX = g.getClipX();
    		int oldClipY = g.getClipY();
    		int oldClipWidth = g.getClipWidth();
    		int oldClipHeight = g.getClipHeight();
    		g.setClip(x - halfWidth, y - halfHeight, ballWidth, ballHeight);
    		if (smallBall) {
    			g.drawImage(smallBallImage, x - halfWidth - color * ballWidth, y - halfHeight, Graphics.TOP | Graphics.LEFT);
    		} else if (drawHighlighted) {
    			if (blinkOn) {
    				g.drawImage(animBallImage, x - halfWidth - color * ballWidth, y - halfHeight, Graphics.TOP | Graphics.LEFT);
    			} else {
    				g.drawImage(ballImage, x - halfWidth - color * ballWidth, y - halfHeight, Graphics.TOP | Graphics.LEFT);
    			}
    		} else {
    			g.drawImage(ballImage, x - halfWidth - color * ballWidth, y - halfHeight, Graphics.TOP | Graphics.LEFT);
    		}

    		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    	}

    private void drawMessage(Graphics graphics)  {
        // Each line takes a 20-pixel slot. The block is centred between the game header and the
        // bottom 32 pixels, then shifted by half the gap between the slots and the font's line
        // height.
        int textHeight = 20 * this.messageLines.length;
        int top = this.headerImage.getHeight() + (320 - this.headerImage.getHeight() - 32 - textHeight) / 2;
        int fontHeight = largeFont.getLineHeight() * this.messageLines.length;
        drawFrame(graphics, 20, top - 12, 200, textHeight + 24, 0);
        graphics.setColor(0);

        for(int line = 0; line < this.messageLines.length; line++) {
            largeFont.drawString(graphics, this.messageLines[line], 120, top + (textHeight - fontHeight) / 2 + line * 20 - 3, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Draws a bordered box from a strip of eight square tiles: corners 0 to 3 (top-left,
     * top-right, bottom-left, bottom-right), left edge 4, top edge 5, right edge 6 and bottom edge
     * 7. The style picks popup (11 px), cursor (5 px) or border (10 px).
     */
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height, int style)  {
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipWidth = graphics.getClipWidth();
        int savedClipHeight = graphics.getClipHeight();
        int backColor = 13631642;
        Image theme = popupImage;
        int tileSize = 11;
        if (style == 1) {
            theme = cursorImage;
            tileSize = 5;
            backColor = 37568;
        } else if (style == 2) {
            theme = borderImage;
            tileSize = 10;
            backColor = 37568;
        }

        // Top tiles are clipped to the upper half and bottom tiles to the lower half, so on short
        // frames the two edges do not draw over each other.
        final int topHeight = height / 2;
        final int bottomHeight = height - topHeight;
        graphics.setColor(backColor);
        graphics.fillRect(x + tileSize, y + tileSize, width - (tileSize << 1), height - (tileSize << 1));
        final int xEnd = x + width - tileSize;

        // top edge
        graphics.setClip(0, y, xEnd, topHeight);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        for (int i = x + tileSize; i < xEnd; i += tileSize) {
            drawTile(graphics, theme, 5, i, y, Graphics.TOP | Graphics.LEFT);
        }

        // bottom edge
        graphics.setClip(0, y + topHeight, xEnd, bottomHeight);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        for (int i = x + tileSize; i < xEnd; i += tileSize) {
            drawTile(graphics, theme, 7, i, y + height, Graphics.BOTTOM | Graphics.LEFT);
        }

        // left and right edges
        final int yEnd = y + height - tileSize;
        graphics.setClip(0, 0, 240, yEnd);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        for (int i = y + tileSize; i < yEnd; i += tileSize) {
            drawTile(graphics, theme, 4, x, i, Graphics.TOP | Graphics.LEFT);
            drawTile(graphics, theme, 6, x + width, i, Graphics.TOP | Graphics.RIGHT);
        }

        // corners
        graphics.setClip(x, y, width, topHeight);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        drawTile(graphics, theme, 0, x, y, Graphics.TOP | Graphics.LEFT);
        drawTile(graphics, theme, 1, x + width, y, Graphics.TOP | Graphics.RIGHT);

        graphics.setClip(x, y + topHeight, width, bottomHeight);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        drawTile(graphics, theme, 2, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
        drawTile(graphics, theme, 3, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);

        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    // Draws one square tile of a horizontal strip of square tiles.
    private static void drawTile(Graphics graphics, Image tile, int index, int x, int y, int anchor)  {
        int size = tile.getHeight();
        int half = size / 2;
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipWidth = graphics.getClipWidth();
        int savedClipHeight = graphics.getClipHeight();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= half;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= size;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= half;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= size;
        }

        graphics.clipRect(x, y, size, size);
        graphics.drawImage(tile, x - index * size, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

}
