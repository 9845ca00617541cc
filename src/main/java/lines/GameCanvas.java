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

    static int screenId0 = 0;
    private int[] screenHistory0 = new int[5];
    private int[] cursorHistory0 = new int[5];
    private int historyTop0 = 0;
    private ScrollList menu0;
    static Image leftButtonImage;
    static Image rightButtonImage;
    static BitmapFont smallFont;
    static BitmapFont largeFont;
    static byte[] options = new byte[24];
    static int inGame0 = 0;
    private Image headerImage0;
    static Image menuHeader0;
    static Image photo0;
    static int statPhotoIdx;
    private Image cellImage0;
    private Image cellShadeImage0;
    private Image ballImage0 = null;
    private Image smallBallImage0 = null;
    private Image animBallImage0 = null;
    private Image fallBallImage0 = null;
    private int clearTimer0;
    private boolean clearing0;
    private int[] newBallX0 = new int[4];
    private int[] newBallY0 = new int[4];
    private int[] newBallColors0 = new int[4];
    private int newBallCount0;
    private byte[][] board0 = new byte[9][9];
    private byte[][] scratchBoard0 = new byte[9][9];
    private int[] path0;
    private int[] movePath0;
    private int pathIndex0;
    private int pathTimer0;
    private static int repeatTimer0 = 0;
    private static int keyDirection0 = 4;
    private Image activeCellImage0;
    private int cursorX0;
    private int cursorY0;
    private boolean cursorVisible0;
    private int selectedX0;
    private int selectedY0;
    private int blinkTimer0;
    private boolean blinkOn0;
    private int score0;
    private int levelPoints0;
    private boolean cleared0;
    private Image levelDigitsImage0 = null;
    private int lives0;
    private Image[] lifeImages0 = new Image[3];
    private int level0;
    private static int[] newBallCounts0 = {3, 3, 3, 4, 4, 4};
    private static int[] levelThresholds0 = {300, 300, 300, 400, 400, 400};
    private static int[] lineLengths0 = {5, 5, 5, 5, 5, 5};
    private static int[] newBallStyles0 = {0, 1, 2, 0, 1, 2};
    static boolean paused0;
    private boolean gameOver0;
    private boolean smsPrompted0;
    private boolean waitingForUnlock0;
    private int stage0;
    private int messageTimer0;
    private int messageDuration0;
    private String[] messageLines0;
    static int charPressCount0;
    static String playerName0;
    private static int splashTimer0 = 0;
    private static boolean exitFlag0 = false;
    private static Image splashImage0;
    private static int transitionTimer0 = 0;
    static int[] scores0 = new int[10];
    private static String[] scoreNames0 = new String[10];
    private static int currentEntry0 = 0;
    private static boolean newRecord0 = false;
    private static Random random0 = new Random();
    private static final String[] alphabets0 = {""
    		+ "абвгдежзийклмнопрстуфхцчшщъыьэюяёabcdefghijklmnopqrstuvwxyz", ""
    				+ "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЁABCDEFGHIJKLMNOPQRSTUVWXYZ"};
    private static boolean justResumed0 = false;
    private static long resumeTime0 = 0L;
    private static long resumeDelay0 = 1000L;
    private static Image popupImage0 = ResourceLoader.loadImage("popup-1");
    private static Image borderImage0 = ResourceLoader.loadImage("border-1");
    private static Image cursorImage0 = ResourceLoader.loadImage("cursor-1");
    static int connectState0 = 0;
    private static SmsSender smsThread0;

    public GameCanvas() {
        this.setFullScreenMode(true);
        smallFont = new BitmapFont("font-small", 0, 0);
        largeFont = new BitmapFont("font-large", 0, 0);
        this.menu0 = new ScrollList();

        leftButtonImage = ResourceLoader.loadImage("a-left");
        rightButtonImage = ResourceLoader.loadImage("a-right");
        splashImage0 = ResourceLoader.loadImage("splash_fmk");

        try {
            ResourceLoader.loadStrings(0);
            initScores();
            loadOptions();
            enterScreen(8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void initScores()  {
        for (int slot = 0; slot < 10; slot++) {
            scores0[slot] = 0;
            scoreNames0[slot] = ResourceLoader.lookupString(27);
        }

        currentEntry0 = 0;
    }

    /**
     * Sorts scores into descending order by swapping pairs. currentEntry0 follows the swapped
     * entry, so it still points at the player's new score after sorting.
     */
    private static void sortScores()  {
    	int j;
        for (int i = 0; i < 9; i++) {
            for (j = i+1; j < 10; j++) {
                if (scores0[i] < scores0[j]) {
                    String name = scoreNames0[i];
                    scoreNames0[i] = scoreNames0[j];
                    scoreNames0[j] = name;
                    int score = scores0[i];
                    scores0[i] = scores0[j];
                    scores0[j] = score;

                    if (currentEntry0 == i) {
                        currentEntry0 = j;
                    } else if (currentEntry0 == j) {
                        currentEntry0 = i;
                    }
                }
            }
        }
    }

    /**
     * Picks the lowest slot to be replaced and sets newRecord0. A score equal to the lowest does
     * not qualify. If several slots share the lowest score, the first one wins.
     */
    private static void findScoreSlot(int score)  {
        newRecord0 = false;
        int lowestSlot = 0;
        int lowestScore = scores0[0];

        for (int slot = 1; slot < 10; slot++) {
            if (lowestScore > scores0[slot]) {
                lowestSlot = slot;
                lowestScore = scores0[slot];
            }
        }

        if (lowestScore < score) {
            currentEntry0 = lowestSlot;
            newRecord0 = true;
        }
    }

    /**
     * Returns a value in 0..bound-1. The remainder from nextInt keeps the sign of the dividend, so
     * it is flipped when negative. For example, -13 % 9 = -4 becomes 4.
     */
    private static int randomInt(int bound)  {
    	int value = random0.nextInt();
        value %= bound;
        return value < 0 ? -value : value;
    }

    /**
     * The read order must match saveOptions: options[2], options[0], options[1], then ten
     * name/score pairs. A missing or short record leaves the rest at its current values, because
     * any read error is caught and ignored.
     */
    private static void loadOptions()  {
        byte[] data = null;

        try {
            if ((data = readRecord("options")) != null && data.length > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                options[2] = input.readByte();
                options[0] = input.readByte();
                options[1] = input.readByte();

                for (int slot = 0; slot < 10; slot++) {
                    scoreNames0[slot] = input.readUTF();
                    scores0[slot] = input.readInt();
                }
                input.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The whole options and high-score table is written as one record. An existing store is
     * overwritten in place rather than growing by one record each save.
     */
    private static void saveOptions()  {
        byte[] data = null;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(buffer)).writeByte(options[2]);
            output.writeByte(options[0]);
            output.writeByte(options[1]);

            for (int slot = 0; slot < 10; slot++) {
                output.writeUTF(scoreNames0[slot]);
                output.writeInt(scores0[slot]);
            }

            data = buffer.toByteArray();

            RecordStore record = null;
            try {
                record = RecordStore.openRecordStore("options", true);
                if (record.getNumRecords() > 0) {
                    // The newest record ID is taken as one less than the next ID. This is the same
                    // record readRecord reads back.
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
     * Returns the last added record of the named store, or null when the store is empty or cannot
     * be opened. Opening with true creates the store if it does not exist.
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
     * Returns to the screen saved on top of the history stack and restores its selected item.
     * setScreen pushes the screen being left, so the second decrement removes that new entry
     * again. This keeps the stack from growing on each back step.
     */
    private void popScreen()  {
        this.historyTop0--;
        if (this.historyTop0 < 0) {
            this.historyTop0 = 0;
        }

        int screen = this.screenHistory0[this.historyTop0];
        int cursor = this.cursorHistory0[this.historyTop0];
        this.setScreen(screen);
        this.historyTop0--;
        if (this.historyTop0 < 0) {
            this.historyTop0 = 0;
        }

        // The cursor is restored after setScreen, because setScreen rebuilds the item list.
        this.menu0.selectedIndex = cursor;
    }

    /**
     * Saves the current screen and selection before switching. The history holds at most 5
     * entries. Once full, the top slot is overwritten, so older entries stay but the most recent
     * ones are lost.
     */
    private void setScreen(int screen)  {
        this.screenHistory0[this.historyTop0] = screenId0;
        this.cursorHistory0[this.historyTop0] = this.menu0.selectedIndex;
        this.historyTop0++;
        if (this.historyTop0 >= 5) {
            this.historyTop0 = 4;
        }
        screenId0 = screen;
        switch(screen) {
            case 0:
                this.menu0.centerSelection = true;
                this.menu0.topLabel = null;
                this.menu0.rightLabel = null;
                this.menu0.leftLabel = ResourceLoader.lookupString(14);
                this.menu0.clear();
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(1), 7));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(2), 7));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(3), 7));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(4), 7));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(55), 7));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(37), 7));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(42), 7));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(5), 7));
                break;

            case 1:
                this.menu0.centerSelection = true;
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(2));
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = ResourceLoader.lookupString(14);
                this.menu0.clear();
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(7), 2));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(41)));
                break;

            case 2:
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(3));
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = null;
                this.menu0.centerSelection = false;
                this.menu0.clear();
                this.showText(21);
                break;

            case 3:
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(4));
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = null;
                this.menu0.centerSelection = false;
                this.menu0.clear();
                this.showText(22);
                break;

            case 4:
                this.menu0.centerSelection = true;
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(8));
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = ResourceLoader.lookupString(14);
                this.menu0.clear();
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(2)));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(3)));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(5)));
                break;

            case 5:
                playerName0 = ResourceLoader.lookupString(27);
                this.menu0.centerSelection = false;
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(25));
                this.menu0.clear();
                this.menu0.addItem(new MenuItem(playerName0, 4));
                this.menu0.rightLabel = ResourceLoader.lookupString(26);
                this.menu0.leftLabel = ResourceLoader.lookupString(14);
                break;

            case 7:
            case 6:
                this.menu0.centerSelection = false;
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = null;
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(37));
                this.menu0.clear();

                for (int i = 0; i < 10; i++) {
                    this.menu0.addItem(new MenuItem(scoreNames0[i], 5));
                }
                break;

            case 8:
                this.menu0.rightLabel = null;
                this.menu0.leftLabel = null;
                this.menu0.topLabel = null;
                this.menu0.clear();
                this.menu0.addItem(new MenuItem("LOGO1"));
                splashTimer0 = 3000;
                break;

            case 9:
                this.menu0.rightLabel = null;
                this.menu0.leftLabel = null;
                this.menu0.topLabel = null;
                this.menu0.clear();
                this.menu0.addItem(new MenuItem("LOGO2"));
                splashTimer0 = 3000;
                break;

            case 13:
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(5));
                this.menu0.rightLabel = ResourceLoader.lookupString(20);
                this.menu0.leftLabel = ResourceLoader.lookupString(19);
                this.menu0.clear();
                this.showText(39);
                break;

            case 14:
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(7));
                this.menu0.rightLabel = ResourceLoader.lookupString(20);
                this.menu0.leftLabel = ResourceLoader.lookupString(19);
                this.menu0.clear();
                this.showText(40);
                break;

            case 15:
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(41));
                this.menu0.rightLabel = ResourceLoader.lookupString(20);
                this.menu0.leftLabel = ResourceLoader.lookupString(19);
                this.menu0.clear();
                this.showText(39);
                break;

            case 16:
                this.menu0.centerSelection = true;
                this.menu0.topLabel = transliterate(ResourceLoader.lookupString(42));
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = null;
                this.menu0.clear();
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(43)));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(44)));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(45)));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(46)));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(47)));
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(48)));
                break;

            case 17:
                this.menu0.topLabel = null;
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = null;
                this.menu0.clear();
                // This single item has no text; the ScrollList draws it by its type.
                this.menu0.addItem(new MenuItem((String)null, 6));
                break;

            case 10:
            case 11:
            case 12:
                this.menu0.centerSelection = false;
                this.menu0.rightLabel = null;
                this.menu0.leftLabel = null;
                this.menu0.topLabel = null;
                this.menu0.clear();
                this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(13)));
                // Screens 10 to 12 show a waiting message for 1000 ms; tick then moves on to the
                // game, the main menu or name entry.
                transitionTimer0 = 1000;
                break;

            case 18:
                this.menu0.centerSelection = false;
                this.menu0.rightLabel = ResourceLoader.lookupString(15);
                this.menu0.leftLabel = null;
                this.menu0.topLabel = null;
                this.menu0.clear();
                this.showText(59);
                transitionTimer0 = 1000;
                break;

            default:
                break;
        }
    }

    // Converts lowercase letters of both alphabets to uppercase.
    private static String transliterate(String input)  {
        String result = "";

        for(int pos = 0; pos < input.length(); pos++) {
            char ch = input.charAt(pos);
            int idx;
            if ((idx = alphabets0[0].indexOf(ch)) == -1) {
                result = result + ch;
            } else {
                result = result + alphabets0[1].charAt(idx);
            }
        }

        return result;
    }

    private void showText(int strId)  {
        // The text is wrapped to 198 pixels, so it fits inside the 200-pixel list drawn in
        // paintMenu.
        String[] lines = ScrollList.wrapText(ResourceLoader.lookupString(strId), 198, largeFont);
        for(int i = 0; i < lines.length; i++) {
            this.menu0.addItem(new MenuItem(lines[i], 1));
        }
    }

    private static void loadPhoto()  {
        // Only photos of unlocked stages are loaded; the others show a placeholder image.
        if (statPhotoIdx < options[2]) {
            photo0 = ResourceLoader.loadImage("photo-" + (statPhotoIdx + 1));
        } else {
            photo0 = ResourceLoader.loadImage("zaglushka");
        }
    }

    /**
     * The stage count is clamped to 5, so it can index the six-entry level tables even after all
     * six stages are unlocked.
     */
    private static int currentLevel()  {
        int level;
        if ((level = options[2]) >= 6) {
            level = 5;
        }

        return level;
    }

    /**
     * This leaves the game if it is running: the game images are released and the menu images and
     * music are loaded. The history is reset afterwards, so Back from this screen does not go back
     * into the game.
     */
    private void enterScreen(int screenId)  {
        if (inGame0 == 1) {
            this.headerImage0 = null;
            this.activeCellImage0 = null;
            this.lifeImages0[0] = null;
            this.lifeImages0[1] = null;
            this.lifeImages0[2] = null;
            this.cellImage0 = null;
            this.ballImage0 = null;
            this.smallBallImage0 = null;
            this.animBallImage0 = null;
            this.fallBallImage0 = null;
            this.cellShadeImage0 = null;
            photo0 = null;
            this.levelDigitsImage0 = null;
            menuHeader0 = null;
            paused0 = false;
        }

        inGame0 = 0;
        SoundManager.stop2();
        if (exitFlag0 && options[1] != 0) {
            SoundManager.play(0);
        }

        menuHeader0 = ResourceLoader.loadImage("head-menu");
        this.setScreen(screenId);
        this.historyTop0 = 0;
    }

    private static void cycleMode()  {
        options[0]++;
        saveOptions();
    }

    private static void toggleSound()  {
        // Flips the sound flag between 0 and 1 whatever value it had before.
        options[1] = (byte) (++options[1] & 1);
        saveOptions();

        if (options[1] != 0) {
            SoundManager.unmute();
            SoundManager.play(0);
        } else {
            SoundManager.stop2();
            SoundManager.mute();
        }
    }

    /**
     * A resume during an SMS send or in a paused game is ignored. Otherwise the sound restarts only
     * after resumeDelay0 has passed; tick checks for that.
     */
    protected final void showNotify()  {
        super.showNotify();

        if (connectState0 == 1) {
            return;
        }

        // In play the pause menu opened on hide stays, and the music waits until the player
        // leaves it.
        if (inGame0 == 1 && paused0) {
            return;
        }

        if (connectState0 != 1) {
            paused0 = false;
            System.out.println("RESUME");
            justResumed0 = true;
            resumeTime0 = System.currentTimeMillis();
        }
    }

    protected final void hideNotify()  {
        super.hideNotify();

        if (connectState0 == 1) {
            return;
        }

        this.pause();
    }

    private void togglePause()  {
        paused0 = !paused0;
        this.historyTop0 = 0;
        if (paused0) {
            this.setScreen(4);
        } else {
            this.menu0.rightLabel = ResourceLoader.lookupString(8);
            this.menu0.leftLabel = null;
            SoundManager.resume();
        }
    }

    /**
     * This does nothing while an SMS send is running or when already paused. Otherwise, during
     * play it opens the pause menu.
     */
    public final void pause()  {
        if (connectState0 == 1) {
            return;
        }

        if(paused0) {
        	return;
        }
        paused0 = true;
        if (inGame0 == 1) {
            this.historyTop0 = 0;
            if (paused0) {
                this.setScreen(4);
            }
        }

        SoundManager.stop2();
    }

    private void startNewGame()  {
        initScores();
        options[2] = 0;

        if (inGame0 == 1) {
            this.lives0 = 3;
            this.level0 = 0;
            this.stage0 = 0;
            this.levelPoints0 = 0;
            this.cleared0 = false;
            this.clearing0 = false;
            this.clearTimer0 = 0;

            int row;
            int col;
            for(row = 0; row < 9; row++) {
                for(col = 0; col < 9; col++) {
                    // The board is indexed [x][y]; the outer loop here walks rows, but the array's
                    // first index is the column.
                    byte[] boardRow = this.board0[col];
                    this.scratchBoard0[col][row] = -1;
                    boardRow[row] = -1;
                }
            }

            for(row = 0; row < this.newBallColors0.length; row++) {
                this.newBallColors0[row] = -1;
            }

            // Spawn, place and spawn again leaves the board with one set of balls and the next set
            // shown as waiting.
            this.spawnBalls();
            this.placeBalls();
            this.spawnBalls();
            this.cursorX0 = 0;
            this.cursorY0 = 0;
            this.cursorVisible0 = true;
            this.selectedY0 = -1;
            this.selectedX0 = -1;
            this.blinkOn0 = false;
            this.score0 = 0;
            this.messageTimer0 = 0;
            this.messageDuration0 = 0;
            photo0 = ResourceLoader.loadImage("photo-" + (currentLevel() + 1));
        }

        saveOptions();
    }

    protected final void keyPressed(int keyCode)  {
        if (connectState0 == 1) {
            return;
        }

        int gameAction = this.getGameAction(keyCode);
        if (inGame0 == 1) {
            if (paused0) {
                switch(screenId0) {
                    case 15:
                        // Keys -5, -6 and 53 (the '5' key) act as select throughout; -7 acts as
                        // back or cancel.
                        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                            this.startNewGame();
                            this.popScreen();
                        }

                        if (keyCode == -7) {
                            this.popScreen();
                        }
                        break;

                    case 4:
                        if (gameAction == 1) {
                            this.menu0.selectPrevious();
                        } else if (gameAction == 6) {
                            this.menu0.selectNext();
                        }

                        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                            if (this.menu0.isSelected(ResourceLoader.lookupString(2))) {
                                this.setScreen(1);
                            } else if (this.menu0.isSelected(ResourceLoader.lookupString(3))) {
                                this.setScreen(2);
                            } else if (this.menu0.isSelected(ResourceLoader.lookupString(5))) {
                                findScoreSlot(this.score0);
                                if (newRecord0) {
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
                        if (gameAction == 1) {
                            this.menu0.scrollUp();
                        } else if (gameAction == 6) {
                            this.menu0.scrollDown();
                        }

                        if (keyCode == -7) {
                            this.popScreen();
                            return;
                        }
                        break;

                    case 1:
                        if (gameAction == 1) {
                            this.menu0.selectPrevious();
                        } else if (gameAction == 6) {
                            this.menu0.selectNext();
                        }

                        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                            if (this.menu0.isSelected(ResourceLoader.lookupString(6))) {
                                cycleMode();
                            } else if (this.menu0.isSelected(ResourceLoader.lookupString(7))) {
                                toggleSound();
                            } else if (this.menu0.isSelected(ResourceLoader.lookupString(41))) {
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

            // While a message is showing, keys only answer that message and never move the cursor.
            // Each flag handles a different prompt: unlock, stage, game over and SMS.
            if (this.messageTimer0 < this.messageDuration0) {
                if (this.waitingForUnlock0) {
                    if (keyCode == -7) {
                        findScoreSlot(this.score0);
                        if (newRecord0) {
                            this.enterScreen(12);
                        } else {
                            this.enterScreen(11);
                        }
                        return;
                    }

                    if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                        this.waitingForUnlock0 = false;
                        this.levelPoints0 = 0;
                        this.level0 = 0;
                        this.stage0 = 0;
                        this.messageTimer0 = this.messageDuration0;
                        this.menu0.rightLabel = ResourceLoader.lookupString(8);
                        this.menu0.leftLabel = null;
                    }
                }

                if (this.stage0 == 1) {
                    if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                        this.stage0++;
                        if (this.level0 >= 9) {
                            options[2]++;
                            saveOptions();
                        }
                    }
                } else if (this.stage0 == 2) {
                    // With all six stages unlocked, the next stage shows the unlock prompt instead
                    // of starting.
                    if (options[2] >= 6 && (keyCode == -5 || keyCode == -6 || keyCode == 53)) {
                        this.stage0 = 0;
                        this.waitingForUnlock0 = true;
                        this.showMessage( ResourceLoader.lookupString(58), 600000);
                        this.menu0.rightLabel = ResourceLoader.lookupString(15);
                        this.menu0.leftLabel = ResourceLoader.lookupString(14);
                    } else if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                        photo0 = ResourceLoader.loadImage("photo-" + (currentLevel() + 1));
                        this.levelPoints0 = 0;
                        this.level0 = 0;
                        this.stage0 = 0;
                        this.messageTimer0 = this.messageDuration0;
                        this.menu0.rightLabel = ResourceLoader.lookupString(8);
                        this.menu0.leftLabel = null;
                    }
                }

                if (this.gameOver0 && (keyCode == -5 || keyCode == -6 || keyCode == 53)) {
                    findScoreSlot(this.score0);
                    if (newRecord0) {
                        this.enterScreen(12);
                    } else {
                        this.enterScreen(11);
                    }
                }

                if (this.smsPrompted0) {
                    if (keyCode == -7) {
                        findScoreSlot(this.score0);
                        if (newRecord0) {
                            this.enterScreen(12);
                        } else {
                            this.enterScreen(11);
                        }
                    }

                    if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                        String number = App.instance.getAppProperty("Short-Number");
                        String body = App.instance.getAppProperty("Code");

                        // Without both application properties, no SMS is sent and a help screen is
                        // shown instead.
                        if (number == null || "".equals(number.trim()) || body == null || "".equals(body.trim())) {
                            this.enterScreen(18);
                            return;
                        }

                        if (smsThread0 == null) {
                            smsThread0 = new SmsSender(this);
                            smsThread0.start();
                        }

                        smsThread0.address = number;
                        smsThread0.body = body;
                        // connectState0 = 1 freezes input, tick and painting for the game. The
                        // sender thread is expected to set it to 2 when finished, which returns
                        // the game to the main menu.
                        connectState0 = 1;
                        this.menu0.centerSelection = false;
                        this.menu0.rightLabel = null;
                        this.menu0.leftLabel = null;
                        this.menu0.topLabel = null;
                        this.menu0.clear();
                        this.menu0.addItem(new MenuItem(ResourceLoader.lookupString(13)));
                        transitionTimer0 = 1000;
                    }
                    return;
                }
                if (keyCode == -7) {
                    this.togglePause();
                    return;
                }

                return;
            }

            // Setting the timer to the repeat interval makes the first tick after a press move the
            // cursor at once. Further moves then follow every 200 ms while the key is held.
            repeatTimer0 = 200;
            if (gameAction == 2) {
                keyDirection0 = 2;
            } else if (gameAction == 5) {
                keyDirection0 = 3;
            } else if (gameAction == 1) {
                keyDirection0 = 0;
            } else if (gameAction == 6) {
                keyDirection0 = 1;
            }

            if (keyCode == -7) {
                this.togglePause();
            }

            // With a ball selected, selecting an empty cell starts a move. Selecting a filled cell
            // selects that ball instead.
            if (keyCode == -5 || keyCode == 53) {
                if (selectedX0 >= 0 && selectedY0 >= 0) {
                    if (board0[cursorX0][cursorY0] == -1) {
                        this.findPath(selectedX0, selectedY0, cursorX0, cursorY0);
                        return;
                    }

                    this.selectCell();
                    return;
                }

                this.selectCell();
            }

            return;
        }

        switch(screenId0) {
            case 0:
                this.historyTop0 = 0;
                if (gameAction == 1) {
                    this.menu0.selectPrevious();
                } else if (gameAction == 6) {
                    this.menu0.selectNext();
                }

                if (keyCode != -5 && keyCode != -6 && keyCode != 53) {
                    return;
                }

                if (this.menu0.isSelected(ResourceLoader.lookupString(1))) {
                    this.enterScreen(10);
                } else if (this.menu0.isSelected(ResourceLoader.lookupString(2))) {
                    this.setScreen(1);
                } else if (this.menu0.isSelected(ResourceLoader.lookupString(37))) {
                    this.setScreen(7);
                } else if (this.menu0.isSelected(ResourceLoader.lookupString(3))) {
                    this.setScreen(2);
                } else if (this.menu0.isSelected(ResourceLoader.lookupString(4))) {
                    this.setScreen(3);
                } else if (this.menu0.isSelected(ResourceLoader.lookupString(42))) {
                    this.setScreen(16);
                } else if (this.menu0.isSelected(ResourceLoader.lookupString(55))) {
                    statPhotoIdx = 0;
                    loadPhoto();
                    this.setScreen(17);
                } else if (this.menu0.isSelected(ResourceLoader.lookupString(5))) {
                    this.setScreen(13);
                }
                break;

            case 1:
                if (gameAction == 1) {
                    this.menu0.selectPrevious();
                } else if (gameAction == 6) {
                    this.menu0.selectNext();
                }

                if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                    if (this.menu0.isSelected(ResourceLoader.lookupString(6))) {
                        cycleMode();
                    } else if (this.menu0.isSelected(ResourceLoader.lookupString(7))) {
                        toggleSound();
                    } else if (this.menu0.isSelected(ResourceLoader.lookupString(41))) {
                        this.setScreen(15);
                    }
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 6:
                if (gameAction == 1) {
                    this.menu0.scrollUp();
                } else if (gameAction == 6) {
                    this.menu0.scrollDown();
                }

                if (keyCode == -7) {
                    this.setScreen(0);
                    return;
                }

                return;

            case 7:
                if (gameAction == 1) {
                    this.menu0.scrollUp();
                } else if (gameAction == 6) {
                    this.menu0.scrollDown();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 2:
                if (gameAction == 1) {
                    this.menu0.scrollUp();
                } else if (gameAction == 6) {
                    this.menu0.scrollDown();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 3:
                if (gameAction == 1) {
                    this.menu0.scrollUp();
                } else if (gameAction == 6) {
                    this.menu0.scrollDown();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 13:
                if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                    App.instance.notifyDestroyed();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 14:
                if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                    options[1] = 1;
                }

                if (keyCode == -7) {
                    options[1] = 0;
                }

                // Both answers on this screen save the sound choice and go to the main menu; any
                // other key counts as no sound.
                saveOptions();
                exitFlag0 = true;
                this.enterScreen(0);
                return;

            case 15:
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
                if (gameAction == 1) {
                    this.menu0.selectPrevious();
                } else if (gameAction == 6) {
                    this.menu0.selectNext();
                }

                if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                    this.popScreen();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 17:
                if (gameAction == 2) {
                    if (--statPhotoIdx < 0) {
                        statPhotoIdx = 5;
                    }

                    loadPhoto();
                } else if (gameAction == 5) {
                    if (++statPhotoIdx >= 6) {
                        statPhotoIdx = 0;
                    }

                    loadPhoto();
                }

                if (keyCode == -7) {
                    this.popScreen();
                    return;
                }

                return;

            case 18:
                if (gameAction == 1) {
                    this.menu0.scrollUp();
                } else if (gameAction == 6) {
                    this.menu0.scrollDown();
                }

                if (keyCode == -7) {
                    this.enterScreen(0);
                    return;
                }

                return;

            case 5:
                // Keys 49 to 57 ('1' to '9') type letters in the multi-tap style; other keys
                // delete or confirm.
                if (keyCode != 49 && keyCode != 50 && keyCode != 51 && keyCode != 52 && keyCode != 53 && keyCode != 54 && keyCode != 55 && keyCode != 56 && keyCode != 57) {
                    if (keyCode == -7) {
                        String name = playerName0;
                        if (name.length() > 0) {
                            name = name.substring(0, name.length() - 1);
                        }

                        playerName0 = name;
                        return;
                    }

                    // An empty name cannot be saved. The score goes into the slot chosen by
                    // findScoreSlot, and the table is sorted before saving.
                    if ((keyCode == -5 || keyCode == -6) && playerName0.length() > 0) {
                        scoreNames0[currentEntry0] = playerName0;
                        scores0[currentEntry0] = this.score0;
                        sortScores();
                        saveOptions();
                        this.setScreen(6);
                        break;
                    }

                    return;
                }

                String letters = null;
                switch(keyCode) {
                    case 49:
                        letters = ResourceLoader.lookupString(28);
                        break;

                    case 50:
                        letters = ResourceLoader.lookupString(29);
                        break;

                    case 51:
                        letters = ResourceLoader.lookupString(30);
                        break;

                    case 52:
                        letters = ResourceLoader.lookupString(31);
                        break;

                    case 53:
                        letters = ResourceLoader.lookupString(32);
                        break;

                    case 54:
                        letters = ResourceLoader.lookupString(33);
                        break;

                    case 55:
                        letters = ResourceLoader.lookupString(34);
                        break;

                    case 56:
                        letters = ResourceLoader.lookupString(35);
                        break;

                    case 57:
                        letters = ResourceLoader.lookupString(36);
                        break;

                    default:
                        break;
                }

                if (letters != null) {
                    String str = playerName0;
                    // A quick repeated press cycles the last letter through the key's letters
                    boolean quickPress = charPressCount0 < 1000;
                    int letterIndex = -1;
                    if (quickPress && str.length() > 0 && (letterIndex = letters.indexOf(str.charAt(str.length() - 1))) >= 0) {
                        letterIndex = (letterIndex + 1) % letters.length();
                        str = str.substring(0, str.length() - 1) + letters.charAt(letterIndex);
                    }

                    // A new letter is added only when the press did not cycle an existing one, and
                    // the name is capped at 8 characters.
                    if (letterIndex == -1 && str.length() < 8) {
                        str = str + letters.charAt(0);
                    }

                    playerName0 = str;
                    // Reset on every letter key; tick adds elapsed ms to it while this screen is
                    // shown.
                    charPressCount0 = 0;
                }

                return;

            default:
                break;
        }
    }

    protected final void keyReleased(int keyCode)  {
        if (inGame0 == 1) {
            keyDirection0 = 4;
            repeatTimer0 = 0;
        }
    }

    protected final void keyRepeated(int keyCode)  {
    }

    protected final void pointerDragged(int x, int y)  {
    }

    protected final void pointerPressed(int x, int y)  {
    }

    protected final void pointerReleased(int x, int y)  {
        if (connectState0 == 1) {
            return;
        }

        // Taps in the bottom 32 pixels of the 320-pixel screen act as the soft keys. The right
        // half acts as -7 and the left half as -6.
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
     * Moves the game forward by delta ms. Screens 10 to 12 count down the transition timer first.
     * In play, the steps are cursor repeat, clearing animation, message timing, selection blink
     * and the ball move, in that order.
     */
    final void tick(int delta)  {
        if (connectState0 == 1) {
            return;
        }

        if (connectState0 == 2) {
            connectState0 = 0;
            this.enterScreen(0);
        }

        if (justResumed0 && resumeTime0 + resumeDelay0 <= System.currentTimeMillis()) {
            justResumed0 = false;
            SoundManager.resume();
        }

        try {
            switch (screenId0) {
                case 5:
                    charPressCount0 += delta;
                    break;

                case 10:
                    if ((transitionTimer0 -= delta) <= 0) {
                        if (inGame0 == 0) {
                            menuHeader0 = null;
                        }
                        inGame0 = 1;
                        loadOptions();
                        this.headerImage0 = ResourceLoader.loadImage("head-game");
                        this.ballImage0 = ResourceLoader.loadImage("balls-1");
                        this.smallBallImage0 = ResourceLoader.loadImage("balls_sm-1");
                        this.animBallImage0 = ResourceLoader.loadImage("balls_anim-1");
                        this.fallBallImage0 = ResourceLoader.loadImage("balls_fall-1");
                        this.activeCellImage0 = ResourceLoader.loadImage("cell_act");
                        this.lifeImages0[0] = ResourceLoader.loadImage("life-3");
                        this.lifeImages0[1] = ResourceLoader.loadImage("life-2");
                        this.lifeImages0[2] = ResourceLoader.loadImage("life-1");
                        this.cellImage0 = ResourceLoader.loadImage("cell");
                        this.cellShadeImage0 = ResourceLoader.loadImage("cell_shade");
                        photo0 = ResourceLoader.loadImage("photo-" + (currentLevel() + 1));
                        this.levelDigitsImage0 = ResourceLoader.loadImage("levels");
                        menuHeader0 = ResourceLoader.loadImage("head-menu");
                        paused0 = false;
                        this.gameOver0 = false;
                        this.smsPrompted0 = false;
                        this.waitingForUnlock0 = false;
                        this.stage0 = 0;
                        this.score0 = 0;
                        this.levelPoints0 = 0;
                        this.lives0 = 3;
                        this.level0 = 0;
                        this.cleared0 = false;
                        this.clearing0 = false;
                        this.clearTimer0 = 0;

                        int row;
                        int col;
                        for(row = 0; row < 9; row++) {
                            for(col = 0; col < 9; col++) {
                                byte[] boardRow = this.board0[col];
                                this.scratchBoard0[col][row] = -1;
                                boardRow[row] = -1;
                            }
                        }

                        for(row = 0; row < this.newBallColors0.length; row++) {
                            this.newBallColors0[row] = -1;
                        }

                        this.spawnBalls();
                        this.placeBalls();
                        this.spawnBalls();
                        this.cursorX0 = 0;
                        this.cursorY0 = 0;
                        this.cursorVisible0 = true;
                        this.selectedY0 = -1;
                        this.selectedX0 = -1;
                        this.blinkOn0 = false;
                        this.messageTimer0 = 0;
                        this.messageDuration0 = 0;
                        this.setScreen(4);
                        this.menu0.rightLabel = ResourceLoader.lookupString(8);
                        this.menu0.leftLabel = null;
                    }
                    break;

                case 11:
                    if ((transitionTimer0 -= delta) <= 0) {
                        this.enterScreen(0);
                    }
                    break;

                case 12:
                    if ((transitionTimer0 -= delta) <= 0) {
                        this.enterScreen(5);
                    }
                    break;

                default:
                    break;
            }

            if (inGame0 == 1) {
                if (paused0) {
                    this.menu0.update(delta);
                    return;
                }

                if (keyDirection0 != 4 && (repeatTimer0 += delta) >= 200) {
                    if (keyDirection0 == 2) {
                        if (this.movePath0 == null) {
                            this.cursorX0--;
                            // The cursor wraps around the 9 by 9 board at all four edges.
                            if (this.cursorX0 < 0) {
                                this.cursorX0 = 8;
                            }
                        }
                    } else if (keyDirection0 == 3) {
                        if (this.movePath0 == null) {
                            this.cursorX0++;
                            if (this.cursorX0 >= 9) {
                                this.cursorX0 = 0;
                            }
                        }
                    } else if (keyDirection0 == 0) {
                        if (this.movePath0 == null) {
                            this.cursorY0--;
                            if (this.cursorY0 < 0) {
                                this.cursorY0 = 8;
                            }
                        }
                    } else if (keyDirection0 == 1) {
                        if (this.movePath0 == null) {
                            this.cursorY0++;
                            if (this.cursorY0 >= 9) {
                                this.cursorY0 = 0;
                            }
                        }
                    }

                    repeatTimer0 = 0;
                }

                if (this.clearing0) {
                    this.clearTimer0 += delta;
                    // The clearing animation lasts just over 200 ms. After that, every cell marked
                    // 100 or more is emptied.
                    if (this.clearTimer0 > 200) {
                        this.clearTimer0 = 0;
                        this.clearing0 = false;
                        for(int row = 0; row < 9; row++) {
                            for(int col = 0; col < 9; col++) {
                                if (this.scratchBoard0[col][row] >= 100) {
                                    this.board0[col][row] = -1;
                                }
                            }
                        }
                    }
                }

                // While a message is up, the board is frozen and only the message timer runs.
                if (this.messageTimer0 < this.messageDuration0) {
                    this.messageTimer0 += delta;
                    return;
                }

                if (this.selectedX0 >= 0 && this.selectedY0 >= 0) {
                    this.blinkTimer0 += delta;
                    if (200 < this.blinkTimer0) {
                        this.blinkTimer0 = 0;
                        this.blinkOn0 = !this.blinkOn0;
                    }
                }

                if (this.movePath0 != null) {
                    this.pathTimer0 += delta;
                    if (this.pathTimer0 > 50) {
                        this.pathTimer0 = 0;
                        // Each 50 ms tick moves the ball one entry pair, so it alternates between
                        // a cell and a midpoint. The move is done once the last pair has been
                        // passed.
                        this.pathIndex0 += 2;
                        if (this.pathIndex0 >= this.movePath0.length) {
                            this.path0 = null;
                            this.movePath0 = null;
                            // The ball moves on the board only after the animation ends, into the
                            // cursor cell the path was built for. While movePath0 is set, the
                            // cursor arrow keys are ignored, so the cursor still marks the target.
                            this.board0[this.cursorX0][this.cursorY0] = this.board0[this.selectedX0][this.selectedY0];
                            this.board0[this.selectedX0][this.selectedY0] = -1;
                            this.selectedY0 = -1;
                            this.selectedX0 = -1;
                            // If the move forms no line, the waiting balls are dropped in and
                            // checked for lines as well. Only then is the next set of waiting
                            // balls rolled. A move that clears a line adds no balls.
                            this.cleared0 = this.clearLines();
                            if (!this.cleared0) {
                                this.placeBalls();
                            }

                            if (!this.cleared0) {
                                this.clearLines();
                            }

                            if (!this.cleared0) {
                                this.spawnBalls();
                                return;
                            }
                        }
                    }
                }
            } else {
                if (screenId0 == 8) {
                    // The first splash lasts 3000 ms, then the second splash image is loaded for
                    // screen 9.
                    if ((splashTimer0 -= delta) <= 0) {
                        splashImage0 = ResourceLoader.loadImage("splash");
                        this.enterScreen(9);
                    }
                } else if (screenId0 == 9 && (splashTimer0 -= delta) <= 0) {
                    splashImage0 = null;
                    this.setScreen(14);
                }

                this.menu0.update(delta);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void selectCell()  {
        if (this.cursorX0 < 0) {
            this.cursorX0 = 0;
        }

        if (this.cursorX0 >= 9) {
            this.cursorX0 = 8;
        }

        if (this.cursorY0 < 0) {
            this.cursorY0 = 0;
        }

        if (this.cursorY0 >= 9) {
            this.cursorY0 = 8;
        }

        // Only a filled cell can be selected. Selecting an empty cell clears the selection.
        if (this.board0[this.cursorX0][this.cursorY0] != -1) {
            this.selectedX0 = this.cursorX0;
            this.selectedY0 = this.cursorY0;
        } else {
            this.selectedX0 = -1;
            this.selectedY0 = -1;
        }

        this.blinkTimer0 = 0;
        this.blinkOn0 = false;
    }

    // Spreads a distance wave from the start cell; on success path0 holds cells as y * 9 + x
    // and movePath0 holds pixel offsets of each cell and of the midpoint to the next one.
    private int[] findPath(int fromX, int fromY, int toX, int toY)  {
        this.path0 = null;
        this.pathIndex0 = -1;
        this.pathTimer0 = 0;
        this.movePath0 = null;
        if (fromX == toX && fromY == toY) {
            return this.path0;
        }

        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board0[col][row] == -1) {
                    this.scratchBoard0[col][row] = -2;
                } else {
                    this.scratchBoard0[col][row] = -3;
                }
            }
        }

        // The start gets distance 0 and the target gets -1. A neighbour that reads -1 ends the
        // search, so a ball can only stop on the chosen cell.
        this.scratchBoard0[fromX][fromY] = 0;
        this.scratchBoard0[toX][toY] = -1;
        boolean found = false;

        byte step;
        // A byte step is enough because 81 cells can never need 90 wave fronts. The loop stops on
        // the front that touches the target, or once a front adds no new cells, which means the
        // target is walled off.
        for(step = 0; step < 90; step++) {
            boolean progressed = false;

            for(int row = 0; row < 9 && !found; row++) {
                for(int col = 0; col < 9; col++) {
                    if (this.scratchBoard0[col][row] == step) {
                        byte left = -3;
                        byte right = -3;
                        byte up = -3;
                        byte down = -3;
                        // ">= -2" accepts empty cells, the target and cells already numbered.
                        // Occupied cells (-3) and cells outside the board stay -3 and are never
                        // entered.
                        if (col > 0 && this.scratchBoard0[col - 1][row] >= -2) {
                            left = this.scratchBoard0[col - 1][row];
                        }

                        if (col < 8 && this.scratchBoard0[col + 1][row] >= -2) {
                            right = this.scratchBoard0[col + 1][row];
                        }

                        if (row > 0 && this.scratchBoard0[col][row - 1] >= -2) {
                            up = this.scratchBoard0[col][row - 1];
                        }

                        if (row < 8 && this.scratchBoard0[col][row + 1] >= -2) {
                            down = this.scratchBoard0[col][row + 1];
                        }

                        // The target is checked before the neighbours are expanded, so the search
                        // ends on the first front that touches it.
                        if (left == -1 || right == -1 || up == -1 || down == -1) {
                            found = true;
                            break;
                        }

                        if (left == -2) {
                            this.scratchBoard0[col - 1][row] = (byte)(step + 1);
                            progressed = true;
                        }

                        if (right == -2) {
                            this.scratchBoard0[col + 1][row] = (byte)(step + 1);
                            progressed = true;
                        }

                        if (up == -2) {
                            this.scratchBoard0[col][row - 1] = (byte)(step + 1);
                            progressed = true;
                        }

                        if (down == -2) {
                            this.scratchBoard0[col][row + 1] = (byte)(step + 1);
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
            return this.path0;
        }

        int x = toX;
        int y = toY;
        // path0 runs from the start to the target, holding one y * 9 + x index per cell. For
        // example, cell (x=3, y=2) is stored as 21.
        this.path0 = new int[step + 2];
        this.path0[step + 1] = y * 9 + x;

        // This walks back from the target, each time moving to a neighbour whose distance equals
        // the current one. Left, right, up and down are tried in that order, so ties always pick
        // the first of these.
        for(int distance = step; distance > 0; distance--) {
            byte left = -3;
            byte right = -3;
            byte up = -3;
            byte down = -3;
            if (x > 0 && this.scratchBoard0[x - 1][y] > 0) {
                left = this.scratchBoard0[x - 1][y];
            }

            if (x < 8 && this.scratchBoard0[x + 1][y] > 0) {
                right = this.scratchBoard0[x + 1][y];
            }

            if (y > 0 && this.scratchBoard0[x][y - 1] > 0) {
                up = this.scratchBoard0[x][y - 1];
            }

            if (y < 8 && this.scratchBoard0[x][y + 1] > 0) {
                down = this.scratchBoard0[x][y + 1];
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

            this.path0[distance] = y * 9 + x;
        }

        this.path0[0] = fromY * 9 + fromX;
        this.pathIndex0 = 0;
        // The array holds four ints per cell on the route: the cell's x and y offsets, then the x
        // and y of the midpoint to the next cell. The expression is (step + 1) * 4.
        this.movePath0 = new int[step + 1 << 1 << 1];

        for(int i = 0; i <= step; i++) {
            int cell = this.path0[i];
            int nextCell = this.path0[i + 1];
            int cellY = cell / 9;
            int nextY = nextCell / 9;
            int cellX = cell - cellY * 9;
            int nextX = nextCell - nextY * 9;
            this.movePath0[i << 1 << 1] = 0 + cellX * 25;
            this.movePath0[(i << 1 << 1) + 1] = 0 + cellY * 25;
            // This is the average of the two cells' pixel offsets, in 25-pixel cells. For example,
            // x 2 to 3 gives (2500 + 3750) / 100 = 62, the half-pixel being dropped.
            this.movePath0[(i << 1 << 1) + 2] = 0 + (cellX * 25 * 50 + nextX * 25 * 50) / 100;
            this.movePath0[(i << 1 << 1) + 3] = 0 + (cellY * 25 * 50 + nextY * 25 * 50) / 100;
        }

        return this.path0;
    }

    /**
     * Marks every ball in a run of at least lineLengths0 same-coloured balls, in rows, columns and
     * both diagonals. Each marked ball gets 100 + colour in scratchBoard0, so the clearing
     * animation can still find its colour after the board cell is emptied. Returns true if any
     * ball was removed.
     */
    private boolean clearLines()  {
        boolean removed = false;
        int difficulty = currentLevel();

        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board0[col][row] == -1) {
                    this.scratchBoard0[col][row] = -2;
                } else {
                    this.scratchBoard0[col][row] = -3;
                }
            }
        }

        // horizontal lines
        for(int y = 0; y < 9; y++) {
            for(int x = 0; x < 9 - lineLengths0[difficulty] + 1; x++) {
                boolean match = true;
                for(int k = 1; k < lineLengths0[difficulty]; k++) {
                    // A run only matches when every cell in the window is filled and has the start
                    // cell's colour. An empty start never matches because the first neighbour
                    // compared must be non-empty and equal to it.
                    if (this.board0[x + k][y] == -1 || this.board0[x][y] != this.board0[x + k][y]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    // The marking goes past the minimum window to the end of the same-coloured
                    // run. Then x skips past it, so a run of 7 is marked once rather than as three
                    // overlapping windows.
                    for(k = 1; x + k < 9 && this.board0[x][y] == this.board0[x + k][y]; k++) {
                        this.scratchBoard0[x + k][y] = (byte)(100 + this.board0[x + k][y]);
                    }

                    // The start cell is marked last, since the run loop above compares against
                    // board0[x][y] and that cell must keep its colour until the run is measured.
                    this.scratchBoard0[x][y] = (byte)(100 + this.board0[x][y]);
                    x += k;
                }
            }
        }

        // vertical lines
        for(int x = 0; x < 9; x++) {
            for(int y = 0; y < 9 - lineLengths0[difficulty] + 1; y++) {
                boolean match = true;
                for(int k = 1; k < lineLengths0[difficulty]; k++) {
                    if (this.board0[x][y + k] == -1 || this.board0[x][y] != this.board0[x][y + k]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    for(k = 1; y + k < 9 && this.board0[x][y] == this.board0[x][y + k]; k++) {
                        this.scratchBoard0[x][y + k] = (byte)(100 + this.board0[x][y + k]);
                    }

                    this.scratchBoard0[x][y] = (byte)(100 + this.board0[x][y]);
                    y += k;
                }
            }
        }

        // diagonal lines going down-right
        for(int x = 0; x <= 9 - lineLengths0[difficulty]; x++) {
            for(int y = 0; y <= 9 - lineLengths0[difficulty]; y++) {
                boolean match = true;
                for(int k = 1; k < lineLengths0[difficulty]; k++) {
                    if (this.board0[x + k][y + k] == -1 || this.board0[x][y] != this.board0[x + k][y + k]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    for(k = 1; x + k < 9 && y + k < 9 && this.board0[x][y] == this.board0[x + k][y + k]; k++) {
                        this.scratchBoard0[x + k][y + k] = (byte)(100 + this.board0[x + k][y + k]);
                    }

                    this.scratchBoard0[x][y] = (byte)(100 + this.board0[x][y]);
                    y += k;
                }
            }
        }

        // diagonal lines going down-left
        for(int x = lineLengths0[difficulty] - 1; x < 9; x++) {
            for(int y = 0; y <= 9 - lineLengths0[difficulty]; y++) {
                boolean match = true;
                for(int k = 1; k < lineLengths0[difficulty]; k++) {
                    if (this.board0[x - k][y + k] == -1 || this.board0[x][y] != this.board0[x - k][y + k]) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    int k;
                    for(k = 1; x - k >= 0 && y + k < 9 && this.board0[x][y] == this.board0[x - k][y + k]; k++) {
                        this.scratchBoard0[x - k][y + k] = (byte)(100 + this.board0[x - k][y + k]);
                    }

                    this.scratchBoard0[x][y] = (byte)(100 + this.board0[x][y]);
                    y += k;
                }
            }
        }

        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.scratchBoard0[col][row] >= 100) {
                    // Each removed ball is worth 100 points toward both the score and the level
                    // progress. A line of five gives 500, and a crossing of two fives sharing a
                    // ball gives 900, because the shared ball is counted once.
                    this.score0 += 100;
                    this.levelPoints0 += 100;
                    this.clearTimer0 = 0;
                    // The fall animation runs only when its image is loaded. Otherwise cells are
                    // simply emptied here, and tick has nothing more to clear.
                    if (this.fallBallImage0 != null) {
                        this.clearing0 = true;
                    }

                    this.board0[col][row] = -1;
                    int countIndex;
                    if ((countIndex = currentLevel()) >= 6) {
                        countIndex = 5;
                    }

                    // A waiting ball whose cell was just cleared loses its colour, so placeBalls
                    // does not drop it there. Only the first waiting ball is checked.
                    if (0 < newBallCounts0[countIndex] && this.newBallX0[0] == col && this.newBallY0[0] == row) {
                        this.newBallColors0[0] = -1;
                    }

                    removed = true;
                }
            }
        }

        int empty = 0;

        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board0[col][row] == -1) {
                    ++empty;
                }
            }
        }

        // An empty board gets new balls at once, so play never reaches a board with nothing to
        // move.
        if (empty == 81) {
            this.placeBalls();
            this.spawnBalls();
        }

        // When fewer empty cells remain than the number of balls to add, the board is full. This
        // costs a life and restarts the board. The last life ends the game with a message that is
        // shown until a key is pressed.
        if (empty < this.newBallCount0) {
            if (--this.lives0 <= 0) {
                this.gameOver0 = true;
                this.showMessage(ResourceLoader.lookupString(24), 600000);
                this.menu0.rightLabel = null;
                this.menu0.leftLabel = ResourceLoader.lookupString(14);
                this.lives0 = 0;
            } else {
                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        byte[] boardRow = this.board0[col];
                        this.scratchBoard0[col][row] = -1;
                        boardRow[row] = -1;
                    }
                }

                for(int i = 0; i < this.newBallColors0.length; i++) {
                    this.newBallColors0[i] = -1;
                }

                this.spawnBalls();
                this.placeBalls();
            }
        }

        // The level is the number of whole thresholds reached. For example, 900 points with a 300
        // threshold gives level 3. In paint this level also sets how many rows are drawn shaded.
        this.level0 = (byte)(this.levelPoints0 / levelThresholds0[difficulty]);
        // Passing level 5 shows the SMS prompt once per game. smsPrompted0 stops it from being
        // asked again, so the level-9 check below is reached only on later calls.
        if (this.level0 > 5 && !this.smsPrompted0) {
            this.smsPrompted0 = true;
            this.showMessage(ResourceLoader.lookupString(57), 600000);
            this.menu0.rightLabel = ResourceLoader.lookupString(15);
            this.menu0.leftLabel = ResourceLoader.lookupString(13);
        } else if (this.level0 >= 9) {
            this.level0 = 9;
            // Reaching level 9 enters stage 1 once, and only while fewer than six stages are
            // unlocked in options[2]. A key press then moves to stage 2 and may unlock the next
            // photo.
            if (this.stage0 == 0 && options[2] < 6) {
                ++this.stage0;
                this.showMessage(ResourceLoader.lookupString(38), 600000);
                this.menu0.rightLabel = null;
                this.menu0.leftLabel = ResourceLoader.lookupString(14);
            }
        }

        return removed;
    }

    /**
     * Chooses random free cells and colours for the next balls and shows them before they are
     * placed. It does nothing when the board has fewer free cells than balls. Without that check,
     * the search loop below could never end.
     */
    private void spawnBalls()  {
        int difficulty;
        if ((difficulty = currentLevel()) >= newBallCounts0.length) {
            difficulty = newBallCounts0.length - 1;
        }

        this.newBallCount0 = newBallCounts0[difficulty];
        int empty = 0;

        for(int row = 0; row < 9; row++) {
            for(int col = 0; col < 9; col++) {
                if (this.board0[col][row] == -1) {
                    ++empty;
                }
            }
        }

        if (empty < this.newBallCount0) {
            return;
        }

        for(int i = 0; i < this.newBallCount0; i++) {
            this.newBallY0[i] = -1;
            this.newBallX0[i] = -1;
        }

        int placed = 0;
        // This retries random cells until one is free on the board and not already taken by
        // another waiting ball. It also needs the slot's colour to be unset (-1).
        while (placed < this.newBallCount0) {
            while(true) {
                int x = randomInt(9);
                int y = randomInt(9);
                boolean taken = false;

                for(int i = 0; i < this.newBallCount0; i++) {
                    if (this.newBallX0[i] == x && this.newBallY0[i] == y) {
                        taken = true;
                        break;
                    }
                }

                if (!taken && this.board0[x][y] == -1 && this.newBallColors0[placed] == -1) {
                    this.newBallX0[placed] = x;
                    this.newBallY0[placed] = y;
                    // The colours are 0..4, matching the five frames of the ball strip.
                    this.newBallColors0[placed] = (byte)randomInt(5);
                    placed++;
                    break;
                }
            }
        }
    }

    /**
     * Drops each waiting ball onto its cell unless that cell has been filled since it was chosen.
     * All waiting colours are then reset to -1, so spawnBalls can fill every slot again.
     */
    private void placeBalls()  {
        for(int i = 0; i < this.newBallCount0; i++) {
            int x = this.newBallX0[i];
            int y = this.newBallY0[i];
            if (this.board0[x][y] == -1) {
                this.board0[x][y] = (byte)this.newBallColors0[i];
            }
        }

        for(int i = 0; i < this.newBallColors0.length; i++) {
            this.newBallColors0[i] = -1;
        }
    }

    private void showMessage(String text, int duration)  {
        this.messageLines0 = ScrollList.wrapText(text, 200, largeFont);
        this.messageDuration0 = duration;
        this.messageTimer0 = 0;
    }

    public final void paint(Graphics graphics)  {
        try {
            if (connectState0 == 1) {
                this.paintMenu(graphics);
                return;
            }

            if (inGame0 != 1) {
                this.paintMenu(graphics);
                return;
            }

            if (paused0) {
                // During the pause menu, the board is not drawn.
                graphics.setColor(13631642);
                graphics.fillRect(0, 0, 240, 320);
                int headerHeight = menuHeader0.getHeight();
                drawFrame(graphics, 9, headerHeight + 5, 222, 256 - headerHeight + 22, 2);
                this.menu0.paint(graphics, 20, headerHeight + 44, 200, 228 - headerHeight, 3, 224, headerHeight + 44);
                return;
            }

            graphics.setColor(13631642);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.headerImage0, 0, 0, 20);
            graphics.drawImage(photo0, 7, 59, 20);

            // rows below the reached level use the shaded cell
            if (this.stage0 != 2) {
                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        // level0 rows from the top are drawn with the shaded cell image.
                        if (this.level0 > row) {
                            graphics.drawImage(this.cellShadeImage0, 19 + col * 25, 71 + row * 25, 3);
                        } else {
                            graphics.drawImage(this.cellImage0, 19 + col * 25, 71 + row * 25, 3);
                        }
                    }
                }
            }

            if (this.stage0 != 1 && this.stage0 != 2) {
                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        byte color = this.board0[col][row];
                        if (this.selectedX0 == col && this.selectedY0 == row) {
                            if (color > -1 && this.movePath0 == null) {
                                this.drawBall(graphics, color, 19 + col * 25, 71 + row * 25, false, true);
                            }
                        } else if (color > -1) {
                            this.drawBall(graphics, color, 19 + col * 25, 71 + row * 25, false, false);
                        }

                        if (this.cursorVisible0 && this.cursorX0 == col && this.cursorY0 == row) {
                            graphics.drawImage(this.activeCellImage0, 19 + this.cursorX0 * 25, 71 + this.cursorY0 * 25, 3);
                        }
                    }
                }
            }

            // Style 0 shows the colours of the waiting balls and style 1 shows the neutral frame
            // 5. Style 2 hides them.
            if (newBallStyles0[currentLevel()] != 2 && this.stage0 != 1 && this.stage0 != 2) {
                for(int i = 0; i < this.newBallCount0; i++) {
                    if (newBallStyles0[currentLevel()] == 0) {
                        this.drawBall(graphics, this.newBallColors0[i], 19 + this.newBallX0[i] * 25, 71 + this.newBallY0[i] * 25, true, false);
                    } else {
                        this.drawBall(graphics, 5, 19 + this.newBallX0[i] * 25, 71 + this.newBallY0[i] * 25, true, false);
                    }
                }
            }

            if (this.clearing0) {
                // The fall strip holds 4 frames for each colour, stepping every 50 ms. For
                // example, colour 2 at 120 ms uses frame 2 * 4 + 2 = 10 of 20.
                int frame = this.clearTimer0 / 50 % 4;

                for(int row = 0; row < 9; row++) {
                    for(int col = 0; col < 9; col++) {
                        if (this.scratchBoard0[col][row] >= 100) {
                            int color = this.scratchBoard0[col][row] - 100;
                            int centerY = 71 + row * 25;
                            int centerX = 19 + col * 25;
                            int frameHeight = this.fallBallImage0.getHeight();
                            int frameWidth = this.fallBallImage0.getWidth() / 20;
                            int halfHeight = frameHeight / 2;
                            int halfWidth = frameWidth / 2;
                            int savedClipX = graphics.getClipX();
                            int savedClipY = graphics.getClipY();
                            int savedClipWidth = graphics.getClipWidth();
                            int savedClipHeight = graphics.getClipHeight();
                            graphics.setClip(centerX - halfWidth, centerY - halfHeight, frameWidth, frameHeight);
                            graphics.drawImage(this.fallBallImage0, centerX - halfWidth - ((color << 2) + frame) * frameWidth, centerY - halfHeight, 20);
                            graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                        }
                    }
                }
            }

            graphics.setColor(10921638);
            graphics.fillRect(232, 59, 1, 226);
            graphics.fillRect(7, 284, 226, 1);
            if (this.movePath0 != null) {
                this.drawBall(graphics, this.board0[this.selectedX0][this.selectedY0], 19 + this.movePath0[this.pathIndex0], 71 + this.movePath0[this.pathIndex0 + 1], false, true);
            }

            int lifeIndex;
            // With 3 lives, index 0 draws "life-3". The index is clamped to 0..2 so lost lives
            // past the last image still draw.
            if ((lifeIndex = 3 - this.lives0) < 0) {
                lifeIndex = 0;
            }

            if (lifeIndex >= 3) {
                lifeIndex = 2;
            }

            graphics.drawImage(this.lifeImages0[lifeIndex], 230, 9, 24);

            int level = currentLevel();
            int digitHeight = this.levelDigitsImage0.getHeight();
            // The level digit strip has 8 frames, and the frame for the current stage is cut out
            // with a clip.
            int digitWidth = this.levelDigitsImage0.getWidth() / 8;
            int halfHeight = digitHeight / 2;
            int halfWidth = digitWidth / 2;
            int savedClipX = graphics.getClipX();
            int savedClipY = graphics.getClipY();
            int savedClipWidth = graphics.getClipWidth();
            int savedClipHeight = graphics.getClipHeight();
            graphics.setClip(30 - halfWidth, 25 - halfHeight, digitWidth, digitHeight);
            graphics.drawImage(this.levelDigitsImage0, 30 - halfWidth - level * digitWidth, 25 - halfHeight, 20);
            graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

            this.menu0.paintButtons(graphics);
            largeFont.drawString(graphics, "" + this.score0, 119, 302, 3);
            if (this.stage0 != 2 && this.messageTimer0 < this.messageDuration0) {
                this.drawMessage(graphics);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void paintMenu(Graphics graphics)  {
        if (screenId0 == 8) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(splashImage0, 120, 160, 3);
        } else if (screenId0 == 9) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(splashImage0, 120, 160, 3);
        } else {
            graphics.setColor(13631642);
            graphics.fillRect(0, 0, 240, 320);
            if (screenId0 == 0) {
                int headerHeight = menuHeader0.getHeight();
                this.menu0.paint(graphics, 20, headerHeight + 6, 200, 224, 3, 224, headerHeight + 16);
            } else {
                int headerHeight = menuHeader0.getHeight();
                if (screenId0 != 17) {
                    drawFrame(graphics, 9, headerHeight + 5, 222, 278 - headerHeight, 2);
                }

                this.menu0.paint(graphics, 20, headerHeight + 44, 200, 228 - headerHeight, 3, 224, headerHeight + 44);
            }

        }
    }

    /**
     * Draws one frame of a ball strip centred on x, y, clipped to that frame. A colour of -1 draws
     * nothing. The small strip has 6 frames, the last being the neutral ball; the large and
     * blinking strips have 5.
     */
    private void drawBall(Graphics g,
    		int ballImagetype, int x, int y, boolean smallBall, boolean drawHighlighted) {
    		if(ballImagetype == -1) return;
    		int ballHeight = smallBall ? smallBallImage0.getHeight() : ballImage0.getHeight();
    		int ballWidth = smallBall ? smallBallImage0.getWidth() / 6 : ballImage0.getWidth() / 5;

    		if (drawHighlighted && blinkOn0) {
    			ballHeight = animBallImage0.getHeight();
    			ballWidth = animBallImage0.getWidth() / 5;
    		}
    		int halfHeight = ballHeight / 2;
    		int halfWidth = ballWidth / 2;
    		int oldClipX = g.getClipX();
    		int oldClipY = g.getClipY();
    		int oldClipWidth = g.getClipWidth();
    		int oldClipHeight = g.getClipHeight();
    		g.setClip(x - halfWidth, y - halfHeight, ballWidth, ballHeight);
    		if (smallBall) {
    			g.drawImage(smallBallImage0, x - halfWidth - ballImagetype * ballWidth, y - halfHeight, 20);
    		} else if (drawHighlighted) {
    			if (blinkOn0) {
    				g.drawImage(animBallImage0, x - halfWidth - ballImagetype * ballWidth, y - halfHeight, 20);
    			} else {
    				g.drawImage(ballImage0, x - halfWidth - ballImagetype * ballWidth, y - halfHeight, 20);
    			}
    		} else {
    			g.drawImage(ballImage0, x - halfWidth - ballImagetype * ballWidth, y - halfHeight, 20);
    		}

    		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    	}

    private void drawMessage(Graphics graphics)  {
        int textHeight = 20 * this.messageLines0.length;
        // The message box is centred vertically between the header and the bottom 32-pixel button
        // area, at 20 pixels per line.
        int top = this.headerImage0.getHeight() + (320 - this.headerImage0.getHeight() - 32 - textHeight) / 2;
        int lineHeight;
        int fontHeight = (lineHeight = largeFont.getLineHeight()) * this.messageLines0.length;
        drawFrame(graphics, 20, top - 12, 200, textHeight + 24, 0);
        graphics.setColor(0);

        for(int line = 0; line < this.messageLines0.length; line++) {
            largeFont.drawString(graphics, this.messageLines0[line], 120, top + (textHeight - fontHeight) / 2 + line * 20 - 3, 17);
        }

    }

    /**
     * Draws a box from one 8-tile theme strip. Tiles 0 to 3 are the corners and tiles 4 to 7 are
     * the top, left, bottom and right edges. Edges are drawn under clips split at half height, so
     * the top and bottom tiles never overlap on short boxes.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height, int style)  {
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipWidth = graphics.getClipWidth();
        int savedClipHeight = graphics.getClipHeight();
        int backColor = 13631642;
        Image theme = popupImage0;
        int tileSize = 11;
        if (style == 1) {
            theme = cursorImage0;
            tileSize = 5;
            backColor = 37568;
        } else if (style == 2) {
            theme = borderImage0;
            tileSize = 10;
            backColor = 37568;
        }

        final int hh = height / 2;
        final int _hh = height - hh;
        graphics.setColor(backColor);
        graphics.fillRect(x + tileSize, y + tileSize, width - (tileSize << 1), height - (tileSize << 1));
        final int xEnd = x + width - tileSize;

        // top edge
        graphics.setClip(0, y, xEnd, hh);
        // clipRect intersects with the caller's clip, so the frame never draws outside it.
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        for (int i = x + tileSize; i < xEnd; i += tileSize) {
            drawTile(graphics, theme, 5, i, y, 20);
        }

        // bottom edge
        graphics.setClip(0, y + hh, xEnd, _hh);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        for (int i = x + tileSize; i < xEnd; i += tileSize) {
            drawTile(graphics, theme, 7, i, y + height, 36);
        }

        // left and right edges
        final int yEnd = y + height - tileSize;
        graphics.setClip(0, 0, 240, yEnd);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        for (int i = y + tileSize; i < yEnd; i += tileSize) {
            drawTile(graphics, theme, 4, x, i, 20);
            drawTile(graphics, theme, 6, x + width, i, 24);
        }

        // corners
        graphics.setClip(x, y, width, hh);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        drawTile(graphics, theme, 0, x, y, 20);
        drawTile(graphics, theme, 1, x + width, y, 24);

        graphics.setClip(x, y + hh, width, _hh);
        graphics.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        drawTile(graphics, theme, 2, x, y + height, 36);
        drawTile(graphics, theme, 3, x + width, y + height, 40);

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
