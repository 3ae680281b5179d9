package solitaire.ui;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Solitaire;
import solitaire.UiResources;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/**
 * Full-screen game screen shared by the three games: the table, the clock, saving and resuming
 * after each move, and the soft keys (-6 main menu, -7 new game).
 */
public abstract class BaseCanvas extends Canvas {

    /** Store names of the games, by game index. */
    static final String[] gameNames = { "Klondike", "Golf", "Yukon" };

    public Solitaire midlet;
    Display display;

    /** 0 Klondike, 1 Golf, 2 Yukon: the midlet's game when this screen was made */
    public final int gameIndex;

    Image backgroundImage;
    Image cardBackImage;
    Hashtable cardImages;
    int screenWidth;
    int screenHeight;
    boolean imagesLoaded = false;
    boolean gameWon = false;
    String message;
    boolean invalidMove = false;
    Vector[] tableau;
    Vector stock;
    Vector waste = new Vector();
    Card[] foundations = new Card[4];

    /**
     * faceDownCounts[i] is how many cards at the bottom of column i are face-down. Card j shows its
     * face when j >= the count.
     */
    int[] faceDownCounts = new int[7];

    int stockIndex = 0;
    int animSteps = 8;
    int tableauTop;
    int selectedColumn = 0;
    boolean showMoveHighlight = false;

    /** Set while the game is not on screen; the board is not drawn then. */
    public boolean boardHidden = false;

    /** No move since the deal. */
    boolean freshGame = true;

    /** 0: the seven piles (Vector[7]), 1: the stock (Vector). */
    Vector savedState;

    /** Clock start in milliseconds, cut to an int. */
    int startTime;
    /** Seconds played. */
    int elapsedTime = 0;
    int moves = 0;
    int score = 0;

    /** Set once this game is in the store: by the save after the deal, or by loadSavedGame. */
    private boolean stored = false;

    /** Set by a move refused during the current key, so that key leaves "Invalid move!" up. */
    private boolean moveRejected = false;
    private Timer clock;

    protected BaseCanvas(Solitaire midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        gameIndex = midlet.gameIndex;
        setFullScreenMode(true);
    }

    /** Starts the clock. */
    void onFirstPaint(Graphics g) {
        startClock();
    }

    /** Draws the footer with the soft key labels. */
    void paintOverlay(Graphics g) {
        g.drawImage(ImageLoader.footerImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.setFont(UiResources.defaultFont);
        g.setColor(0xFFFFFF);
        g.drawString("Menu", 8, getHeight() - 16, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("New game", getWidth() - 8, getHeight() - 16, Graphics.BOTTOM | Graphics.RIGHT);
    }

    void pauseGame() {
        boardHidden = true;
        synchronized (this) {
            if (clock != null) {
                clock.cancel();
                clock = null;
            }
        }
    }

    void resumeGame() {
        boardHidden = false;
        startClock();
    }

    /** Goes on counting from elapsedTime. */
    private synchronized void startClock() {
        if (clock == null) {
            startTime = (int) System.currentTimeMillis() - elapsedTime * 1000;
            clock = new Timer();
            clock.schedule(new TimerTask() {
                public void run() {
                    if (!gameWon) {
                        elapsedTime = ((int) System.currentTimeMillis() - startTime) / 1000;
                    }
                    invalidMove = false;
                    moveRejected = false;
                    repaint();
                }
            }, 1000, 1000);
        }
    }

    /** Shows "Invalid move!" until the next key or clock tick. */
    void revertMove() {
        invalidMove = true;
        moveRejected = true;
        repaint();
    }

    /** Highlights the picked cards. */
    void selectColumn() {
        showMoveHighlight = true;
        repaint();
    }

    /** The soft keys; every game hands each key on to here after its own handling. */
    void handleKey(int k) {
        invalidMove = moveRejected;
        moveRejected = false;
        if (k == -6) {
            message = null;
            if (gameWon) {
                GameStore.deleteSavedGame(gameNames[gameIndex]);
                midlet.canvas = null;
            }
            display.setCurrent(midlet.menu);
        } else if (k == -7 && (freshGame || message != null)) {
            dealAgain();
        } else if (k == -7) {
            message = "Start a new game? Press New game again.";
        } else {
            message = null;
        }
        repaint();
    }

    /** Deals a new game of this kind; leaving one with moves counts as a loss. */
    private void dealAgain() {
        String name = gameNames[gameIndex];
        if (moves > 0) {
            GameStore.setWinStreak(0, name);
            GameStore.setLossStreak(GameStore.getLossStreak(name) + 1, name);
            GameStore.saveStats(name);
        }
        GameStore.deleteSavedGame(name);
        midlet.canvas = null;
        midlet.menu.openGame(gameIndex);
    }

    /**
     * Stores the game as twelve sections split by '|', each a list of numbers ending in ',': the
     * seven piles, the stock and the waste as card numbers (rank + suit * 13), the foundations (0
     * for none), the face-down counts, then stockIndex, elapsedTime, moves and score. Every save
     * but the one right after the deal counts a move.
     */
    void saveGame() {
        if (stored) {
            moves++;
            freshGame = false;
        }
        stored = true;
        StringBuffer state = new StringBuffer();
        Vector[] piles = (Vector[]) savedState.elementAt(0);
        for (int i = 0; i < 7; i++) {
            appendCards(state, piles[i]);
        }
        appendCards(state, (Vector) savedState.elementAt(1));
        appendCards(state, waste);
        for (int i = 0; i < 4; i++) {
            state.append(code(foundations[i])).append(',');
        }
        state.append('|');
        for (int i = 0; i < 7; i++) {
            state.append(faceDownCounts[i]).append(',');
        }
        state.append('|').append(stockIndex).append(',').append(elapsedTime).append(',')
                .append(moves).append(',').append(score).append(',');
        GameStore.saveGame(gameNames[gameIndex], state.toString());
    }

    private static void appendCards(StringBuffer state, Vector cards) {
        for (int i = 0; i < cards.size(); i++) {
            state.append(code((Card) cards.elementAt(i))).append(',');
        }
        state.append('|');
    }

    /** The card's image key, rank + suit * 13, or 0 for no card. */
    private static int code(Card c) {
        return c == null ? 0 : c.rank + c.suit * 13;
    }

    /** Rebuilds the game that saveGame stored, with each card's image from cardImages. */
    void loadSavedGame() {
        Vector sections = GameStore.split(GameStore.loadGame(gameNames[gameIndex]), "|");
        Vector[] piles = new Vector[7];
        for (int i = 0; i < 9; i++) {
            int[] codes = numbers(sections, i);
            Vector cards = new Vector();
            for (int j = 0; j < codes.length; j++) {
                cards.addElement(card(codes[j]));
            }
            if (i < 7) {
                piles[i] = cards;
            } else if (i == 7) {
                stock = cards;
            } else {
                waste = cards;
            }
        }
        int[] codes = numbers(sections, 9);
        for (int i = 0; i < 4; i++) {
            foundations[i] = card(codes[i]);
        }
        faceDownCounts = numbers(sections, 10);
        int[] values = numbers(sections, 11);
        stockIndex = values[0];
        elapsedTime = values[1];
        moves = values[2];
        score = values[3];
        tableau = piles;
        stored = true;
        savedState = new Vector();
        savedState.addElement(piles);
        savedState.addElement(stock);
    }

    private Card card(int code) {
        if (code == 0) {
            return null;
        }
        int suit = (code - 1) / 13;
        Card c = new Card(code - suit * 13, suit);
        c.image = (Image) cardImages.get("" + code);
        return c;
    }

    private static int[] numbers(Vector sections, int index) {
        Vector pieces = GameStore.split((String) sections.elementAt(index), ",");
        // every number ends with a comma, so the last piece is empty
        int[] values = new int[pieces.size() - 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt((String) pieces.elementAt(i));
        }
        return values;
    }
}
