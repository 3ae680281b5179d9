/*
 * Runs one game of Klondike on a MIDP canvas. The constructor restores a stored game through
 * GameStore or deals a new one, and paint redraws the whole table from shared fields. The key and
 * pointer handlers turn input into moves. The state is shared by every method: the tableau vectors
 * with faceDownCounts, the stock vector with stockIndex, the three waste slots, the foundations, a
 * cursor (region, cursorCol, cardIndex) and a pick (pickColumn, pickIndex, wasteIndex). A move
 * method checks the static stacking rules and removes cards from their pile, then an animate
 * method places them at targetColumn, saves and checks for a win. A touch move runs
 * pointerPressed, then pointerDragged, which lifts the cards, then pointerReleased, which drops
 * them or sends them back through animateMultipleMove.
 */
package solitaire.ui;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Solitaire;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/**
 * Game play screen for Klondike Solitaire
 */
public final class KlondikeScreen extends BaseCanvas {

    /** width of tableau column */
    int colWidth = 46;

    /** y gap of cards in tableau */
    int cardGapY = 6;

    /** height of tableau card step */
    int cardStep = 24;

    /** height of tableau card step for each tableau */
    int[] columnSteps = { cardStep, cardStep, cardStep, cardStep, cardStep, cardStep, cardStep };

    /** size of up cards in tableau index */
    int cardIndex = 0;

    /** size of up cards in tableau index for select of cards to move */
    int pickIndex = 0;

    /** Image for highlight cursor */
    Image highlightImage;

    /** Images of animated cards */
    Image[] dragImages;

    /** Image for empty foundation */
    Image emptyFoundationImage;

    /** Image for empty stock */
    Image sinkImage;

    /** Time last card was selected */
    long lastClickTime = 0L;

    /**
     * cardIndex as it was before a failed tableau drop set cardIndex to -1; animateMultipleMove
     * copies it back once the cards are returned.
     */
    int savedCardIndex = 0;

    /**
     * While true, keyPressed, the pointer handlers and the single and group animations return
     * early; pointerDragged and every animate method reset it to false when they finish.
     */
    boolean busy = false;

    /**
     * Cleared by each move that takes a card from the waste; animateSingleCard reads it only when
     * the waste is empty after a move to a column.
     */
    boolean stockChanged = false;

    /**
     * Set when pointerDragged gives up on a drag, so the rest of that gesture's drag events are
     * ignored; the next pointerPressed clears it.
     */
    boolean dragAborted = false;

    /**
     * Y of the stock, waste and foundation row; paint sets it to 24 before drawing that row, and
     * the animations use it as a start or end y.
     */
    int topRowY = 0;

    /**
     * While true, paint draws every dragImages entry at animX/animY, each one columnSteps[0] lower
     * than the one before; animateSingleCard and animateCardGroup set it around their step loop.
     */
    boolean animatingStack = false;

    /**
     * Top-left x of the animated image or images that paint draws.
     */
    int animX = 0;

    /**
     * Destination of animateSingleCard and animateCardGroup: a tableau column index when toTableau
     * is true, otherwise a foundation index from 0 to 3.
     */
    int targetColumn = 0;

    /**
     * Chooses whether animateSingleCard adds its card to tableau[targetColumn] or puts it on
     * foundations[targetColumn].
     */
    boolean toTableau = false;

    /**
     * Top-left y matching animX.
     */
    int animY = 0;

    /**
     * Cards under the pointer: either the touched run of a column in column order, ending with the
     * top card, or the single top waste card; paint draws them while dragging or showMovingCards
     * is set.
     */
    Card[] draggedCards;

    // Save drag pos
    int[] pressX;
    /**
     * Y recorded at the press for each dragged card; pointerDragged compares pressX[0] and
     * pressY[0] with the pointer to find the 20 pixel dead zone.
     */
    int[] pressY;

    /**
     * Current anchor of each dragged card, updated by pointerDragged; paint hangs each card
     * bottom-centred above its anchor.
     */
    int[] dragX;
    int[] dragY;

    /**
     * True once pointerDragged has taken the cards off their pile; from then on pointerReleased
     * must either drop them or put them back.
     */
    boolean dragging = false;

    /**
     * While set, paint draws draggedCards at moveX/moveY with the highlight overlay, each card
     * cardStep + cardGapY lower than the one before.
     */
    boolean showMovingCards = false;

    /**
     * Position for the showMovingCards drawing, set by animateMultipleMove.
     */
    int moveX = 0;
    int moveY = 0;

    /**
     * True between a press and its release; pointerDragged counts drag events only while it holds.
     */
    boolean pointerDown = false;

    /**
     * Drag events counted since the last press; pointerDragged ignores the first two, so a tap
     * with slight jitter does not start a drag.
     */
    int dragNum = 0;

    /** cursor column and region: 0 is the top row, 1 the tableau */
    int cursorCol = 0;
    /**
     * In the top row, cursorCol 0 is the stock, 1 the waste and 2 to 5 the foundations 0 to 3,
     * since drawFoundations highlights foundation cursorCol - 2.
     */
    int region;

    /** picked column, or -1 */
    int pickColumn = -1;

    /** selected waste slot, or -1 */
    int wasteIndex = -1;

    /** Waste slots; the top card is the first non-null one */
    Card[] waste = new Card[3];

    /**
     * Gap between tableau columns, 51 - 46 = 5 after the constructor; column c starts at colStride
     * * c + colWidth * c, so column 2 starts at 102.
     */
    int colStride;
    /**
     * Layout y values written during paint: index 0 by drawTableau, index 1 by the top-row
     * painters.
     */
    int[] hitBounds = new int[2];
    /**
     * Set by each pointer press and cleared by most key presses. While set, the cursor highlight
     * stays on a touched pick, and the double-click auto move in keyPressed is blocked.
     */
    boolean tapPending = false;
    /**
     * While true, keyPressed accepts only codes -5, -6 and -7, and pointerPressed stops after its
     * soft-key check.
     */
    boolean inputLocked = false;
    /**
     * When true, keyPressed makes fire on a foundation return early even if a card is picked.
     */
    boolean blockReturn = false;
    /**
     * Set by selectWaste; while it holds, drawWaste highlights the slot at wasteIndex.
     */
    boolean wasteSelected = false;

    /** foundation a dragged card goes back to, or -1 */
    int dropFoundation = -1;
    /**
     * Added to tableauTop only for the value pointerReleased logs.
     */
    int foundationRowOffset = 0;
    /**
     * Allocated by the constructor with 10 slots; rankCards gets 13.
     */
    Card[] slotCards;
    Card[] rankCards;
    /**
     * While true, paint draws only dragImages[0] at animX/animY; animateCardStack sets it for the
     * length of a deal from the stock.
     */
    boolean animatingSingle;
    /**
     * Animation frames that animateCardStack shows between the card back and the dealt face; both
     * are loaded from the current theme.
     */
    Image stackImage1;
    Image stackImage2;
    /**
     * Graphics of the most recent paint call.
     */
    Graphics screenGraphics;

    /** set once the win is stored */
    boolean recorded = false;

    /** Constructor */
    public KlondikeScreen(Solitaire midlet, Display display) {
        // Loads the card image table, restores the stored game or deals a new one, loads the
        // themed images and then gives every card in the tableau and stock its face image.
        super(midlet, display);

        // Millisecond clock cut down to int; used only for the timing printouts.
        int stime = (int) System.currentTimeMillis();

        // screen positions
        tableauTop = 98;

        slotCards = new Card[10];
        rankCards = new Card[13];

        animatingSingle = false;

        // Count of face-down cards at the low end of each column, starting at 0 for column 0 up to
        // 6 for column 6; tableau indexes below the count are drawn with the card back.
        faceDownCounts = new int[] { 0, 1, 2, 3, 4, 5, 6 };

        score = 0;

        gameWon = false;

        region = 1;
        // 51 - 46 = 5 pixels between columns.
        colStride = 51 - colWidth;

        int t1 = (int) System.currentTimeMillis();
        // Card images are looked up by the decimal string of rank + suit * 13, so rank 1 of suit 2
        // is under the key "27".
        cardImages = GameStore.loadCardImages(2);

        int t2 = (int) System.currentTimeMillis();
        System.out.println("Time to get card images " + (t2 - t1));

        // Load or play again?
        if (GameStore.hasSavedGame("Klondike")) {
            // A stored game is restored by loadSavedGame, but the waste slots are not stored, so
            // only the top waste card is rebuilt below.
            System.out.println("GAME IS AVAILABLE");
            freshGame = false;
            startTime = (int) System.currentTimeMillis();
            loadSavedGame();
            // the top waste card is the stock card just below stockIndex
            if (stockIndex >= 1) {
                // The waste shows stock cards already passed by stockIndex, so with stockIndex 5
                // the stock element at index 4 becomes the visible waste card.
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
            }
            t2 = (int) System.currentTimeMillis();
            System.out.println("Time after getting last game " + (t2 - stime));
        } else {
            System.out.println("GAME IS NOT AVAILABLE");
            // dealCards returns a vector with the tableau columns at index 0 and the stock at
            // index 1; the new deal is saved at once, so a restart finds it.
            savedState = GameStore.dealCards(Shuffler.shuffle(), 0);
            stock = (Vector) savedState.elementAt(1);
            tableau = (Vector[]) savedState.elementAt(0);

            startTime = (int) System.currentTimeMillis();
            saveGame();
            t2 = (int) System.currentTimeMillis();
            System.out.println("Time after new game " + (t2 - stime));
        }

        try {
            // Resource names carry the theme number, so themeIndex 0 loads "/s1_back.jpg". An
            // IOException from any load skips the rest of this block, including the image binding
            // loops.
            backgroundImage = Image.createImage("/s" + (midlet.themeIndex + 1) + "_back.jpg");

            cardBackImage = Image.createImage("/cards/2/s" + (midlet.themeIndex + 1) + "_card.png");

            highlightImage = Image.createImage("/cards/2/color_overlay2.png");

            emptyFoundationImage = Image.createImage("/cards/2/xCard.png");

            sinkImage = Image.createImage("/cards/2/sink_empty.png");

            stackImage1 = Image.createImage("/cards/2/s" + (midlet.themeIndex + 1) + "_card2.png");
            stackImage2 = Image.createImage("/cards/2/s" + (midlet.themeIndex + 1) + "_card3.png");

            // create tableau images
            for (int i = 0; i < 7; i++) {
                // Each card's image comes from the same rank + suit * 13 key, and paint draws
                // c.image, so this binding has to happen before the first paint.
                for (int ii = 0; ii < tableau[i].size(); ii++) {
                    Card c = (Card) tableau[i].elementAt(ii);
                    c.image = (Image) cardImages.get("" + (c.rank + c.suit * 13));
                }
            }
            // update stock cards
            for (int id = 0; id < stock.size(); id++) {
                Card c = (Card) stock.elementAt(id);
                c.image = (Image) cardImages.get("" + (c.rank + c.suit * 13));
            }
        } catch (IOException e) {
            System.out.println("IOException");
        }

        t2 = (int) System.currentTimeMillis();
        System.out.println("Time afte loading images " + (t2 - stime));
    }

    /** Paints the canvas */
    protected final void paint(Graphics g) {
        // The shared images are loaded once on the first paint, and onFirstPaint runs once with
        // them.
        if (!imagesLoaded) {
            ImageLoader.loadImages();
            imagesLoaded = true;
            onFirstPaint(g);
        }

        // With boardHidden set, only the overlay, the popups and the time bar are drawn.
        if (!boardHidden) {
            // Each step is reset to the full 24 pixels on every paint, so a column that shrinks
            // can grow back once it has fewer cards.
            for (int i = 0; i < columnSteps.length; i++) {
                columnSteps[i] = cardStep;
            }

            // Set screen gfx ref for full screen
            screenGraphics = g;

            screenWidth = getWidth();
            screenHeight = getHeight();

            // reduce column offsets for tableaus
            for (int i = 0; i < tableau.length; i++) {
                // Only columns with at least two cards and at least one face-up card are squeezed;
                // any other column keeps the full step.
                if (tableau[i].size() >= 2 && tableau[i].size() - faceDownCounts[i] != 0) {
                    // The space left after 232 fixed pixels and 6 pixels for each face-down card
                    // plus one is shared among the face-up cards. With screenHeight 300, 2
                    // face-down and 5 face-up cards: (300 - 232 - 18) / 5 = 10, so the step drops
                    // from 24 to 10.
                    int myStep = (screenHeight - 24 - 71 - 50 - 71 - 36 - (faceDownCounts[i] + 1) * cardGapY)
                            / (tableau[i].size() - faceDownCounts[i]);
                    if (myStep < columnSteps[i]) {
                        columnSteps[i] = myStep;
                    }
                }
            }

            // draw table
            g.setColor(0, 0, 0);
            // Drawing order is background, tableau, top row, then animated and dragged cards, so
            // moving cards cover the piles they pass over.
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(125, 125, 124);
            g.drawImage(backgroundImage, 0, 24, Graphics.TOP | Graphics.LEFT);

            drawTableau(g);

            topRowY = 24;

            drawStock(g, topRowY);

            drawFoundations(g, topRowY);

            drawWaste(g, topRowY);

            // A group animation takes precedence over the single-frame animation drawn by
            // animatingSingle.
            if (animatingStack) {
                for (int i = 0; i < dragImages.length; i++) {
                    g.drawImage(dragImages[i], animX, animY + columnSteps[0] * i, Graphics.TOP | Graphics.LEFT);
                }
            } else if (animatingSingle) {
                g.drawImage(dragImages[0], animX, animY, Graphics.TOP | Graphics.LEFT);
            }

            // The cards being sent back are drawn as a highlighted run at moveX/moveY, each one
            // cardStep + cardGapY (30 pixels) below the one before.
            if (showMovingCards) {
                for (int i = 0; i < draggedCards.length; i++) {
                    g.drawImage(draggedCards[i].image, moveX, moveY + (cardStep + cardGapY) * i, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(highlightImage, moveX, moveY + (cardStep + cardGapY) * i, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Draw dragged cards
            if (dragging) {
                for (int i = 0; i < draggedCards.length; i++) {
                    // Dragged cards hang bottom-centred above their anchors, raised by 20 pixels
                    // plus 5 for each card carried; a three-card drag is lifted 35 pixels.
                    g.drawImage(draggedCards[i].image, dragX[i], dragY[i] - 20 - draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(highlightImage, dragX[i], dragY[i] - 20 - draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }

        paintOverlay(g);

        // isGameWon runs on every paint; besides the answer, it records the win statistics the
        // first time it returns true.
        gameWon = isGameWon();

        if (gameWon) {
            ImageLoader.drawInfoPopup(g, this, "Congratulations! You have won!");
        }

        if (invalidMove) {
            ImageLoader.drawInfoPopup(g, this, "Invalid move!");
        }

        // draw messages
        if (message != null) {
            System.out.println("message1 NOT NULL");
            ImageLoader.drawInfoPopup(g, this, message);
        }

        // The time bar is drawn last, over everything else.
        ImageLoader.drawTimeBar(g, this, elapsedTime, moves, score);
    }

    /** Paints the tableau */
    private void drawTableau(Graphics g) {
        // Card ii of column i is drawn at x = 3 + 51 * i and y = tableauTop + 6 * ii + offset.
        // Face-down cards take 6 pixels each, and each face-up card after the first adds
        // columnSteps. With 2 face-down cards and a step of 24, card 3 lands at 98 + 18 + 24 =
        // 140.
        for (int i = 0; i < 7; i++) {
            for (int ii = 0; ii < tableau[i].size(); ii++) {
                if (((Card) tableau[i].elementAt(ii)).image != null) {
                    Card c = (Card) tableau[i].elementAt(ii);

                    int offset = 0;
                    // When the column is squeezed below 24 pixels and the cursor has moved up the
                    // column, the card just above the cursor card (index size - cardIndex) is
                    // pushed down by 24 - step + 2 pixels, so more of the cursor card shows.
                    if (columnSteps[i] < 24 && cardIndex > 0 && ii == tableau[i].size() - cardIndex && i == cursorCol) {
                        offset = columnSteps[i] * (ii - faceDownCounts[i]) + 24 - columnSteps[i] + 2;
                    } else if (ii > faceDownCounts[i]) {
                        offset = columnSteps[i] * (ii - faceDownCounts[i]);
                    }

                    // Indexes below faceDownCounts[i] get the card back; the others get their
                    // face.
                    g.drawImage(ii >= faceDownCounts[i] ? c.image : cardBackImage,
                            3 + 5 * i + colWidth * i, tableauTop + cardGapY * ii + offset, Graphics.TOP | Graphics.LEFT);

                    // cursor on card and column
                    if (region == 1 && cursorCol == i && ii >= tableau[i].size() - 1 - cardIndex
                            && (pickColumn != cursorCol || tapPending && !dragging)) {
                        // The cursor highlights the cards from index size - 1 - cardIndex to the
                        // top. On the picked column it shows only during a tap that has not become
                        // a drag.
                        g.drawImage(highlightImage, 3 + 5 * i + colWidth * i, tableauTop + cardGapY * ii + offset, Graphics.TOP | Graphics.LEFT);
                    }

                    // from pickColumn
                    if (pickColumn == i && showMoveHighlight && ii >= tableau[i].size() - 1 - pickIndex) {
                        // The picked run stays highlighted, from index size - 1 - pickIndex up,
                        // while showMoveHighlight is set.
                        g.drawImage(highlightImage, 3 + 5 * i + colWidth * i, tableauTop + cardGapY * ii + offset, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // hover on empty column
            if (region == 1 && cursorCol == i && 0 == tableau[i].size() && pickColumn != cursorCol) {
                // An empty column under the cursor gets the highlight at its first card position,
                // unless it is the picked column.
                g.drawImage(highlightImage, 3 + 5 * i + colWidth * i, tableauTop + cardGapY * 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Records tableauTop + 128 as a layout value.
        hitBounds[0] = tableauTop + 108 + 20;
    }

    private void drawStock(Graphics g, int topRowY) {
        // Shows an empty sink once stockIndex has passed every stock card, otherwise a card back;
        // the loop runs exactly once.
        hitBounds[1] = topRowY;

        for (int i = 0; i < 1; i++) {
            if (stockIndex >= stock.size()) {
                if (region == 0 && cursorCol == 0) {
                    g.drawImage(sinkImage, 3, topRowY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(highlightImage, 3, topRowY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(sinkImage, 3, topRowY, Graphics.TOP | Graphics.LEFT);
                }
                // While a deal animation is running, the sink is drawn again over the stock spot.
                if (busy && animatingStack) {
                    g.drawImage(sinkImage, 3, topRowY, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (region == 0 && cursorCol == 0) {
                    g.drawImage(cardBackImage, 3, topRowY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(highlightImage, 3, topRowY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(cardBackImage, 3, topRowY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        hitBounds[1] = topRowY;
    }

    private void drawFoundations(Graphics g, int topRowY) {
        try {
            // Foundation f is drawn at screenWidth - 196 + (width + 3) * f, so with 46-pixel cards
            // the four piles sit 49 pixels apart.
            for (int f = 0; f < 4; f++) {
                if (foundations[f] != null) {
                    Card c = foundations[f];
                    // The face of a foundation card is read from the resource "/cards/2/<rank +
                    // suit * 13>.png" on every paint, not from cardImages. An IOException stops
                    // drawing the remaining foundations for that paint.
                    Image cardImage = Image.createImage("/cards/2/" + (c.rank + c.suit * 13) + ".png");
                    g.drawImage(cardImage, screenWidth - 196 + (cardImage.getWidth() + 3) * f, topRowY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(emptyFoundationImage, screenWidth - 196 + (emptyFoundationImage.getWidth() + 3) * f, topRowY, Graphics.TOP | Graphics.LEFT);
                }
                // Top-row cursor positions 2 to 5 map to foundations 0 to 3.
                if (region == 0 && cursorCol - 2 == f) {
                    g.drawImage(highlightImage, screenWidth - 196 + (emptyFoundationImage.getWidth() + 3) * f, topRowY, Graphics.TOP | Graphics.LEFT);
                }
            }

            hitBounds[1] = topRowY;
        } catch (IOException e) {
            System.out.println("IOException" + e);
        }
    }

    private void drawWaste(Graphics g, int topRowY) {
        // firstWaste becomes the lowest filled slot, which holds the top waste card; it stays 0
        // when the waste is empty.
        int firstWaste = 0;
        for (int i = 0; i < 3; i++) {
            if (waste[i] != null) {
                firstWaste = i;
                break;
            }
        }

        // Slots are drawn in reverse: slot 2 at i = 0 on the left and slot 0 at i = 2 on the
        // right, each 20 pixels further along. The lowest filled slot is therefore drawn last and
        // lies on top.
        for (int i = 0; i < waste.length; i++) {
            if (waste[2 - i] != null) {
                if (waste[2 - i] != null) {
                    // X starts one card width plus 6 pixels from the left edge, just right of the
                    // stock.
                    g.drawImage(waste[2 - i].image, highlightImage.getWidth() + 3 + 3 + 20 * i, topRowY, Graphics.TOP | Graphics.LEFT);

                    // draw highlight if not being dragged
                    if (region == 0 && cursorCol == 1 && i == 2 - firstWaste && (wasteIndex == -1 || tapPending && !dragging)) {
                        // The cursor highlights only the top card, at i = 2 - firstWaste. With
                        // only waste[2] filled, that is i = 0.
                        g.drawImage(highlightImage, highlightImage.getWidth() + 3 + 3 + 20 * i, topRowY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // A waste card chosen by fire stays highlighted at i = 2 - wasteIndex while
                // wasteSelected holds.
                if (wasteSelected && i == 2 - wasteIndex) {
                    g.drawImage(highlightImage, highlightImage.getWidth() + 3 + 3 + 20 * i, topRowY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        hitBounds[1] = topRowY;
    }

    /**
     * Handles fire (-5) and the four direction codes in order, then passes every key that got past
     * the guards on to handleKey. Several guards return early: a locked input, a won game (except
     * code -6) and busy.
     */
    public final synchronized void keyPressed(int keyCode) {
        // shall not accept movements while moving
        if (inputLocked && keyCode != -6 && keyCode != -7 && keyCode != -5) {
            return;
        }

        // end auto move unless a soft key is pressed during a tap
        if (keyCode != -6 && keyCode != -7 || !tapPending) {
            // A pointer press sets tapPending. Any key clears it, except a soft key pressed while
            // a tap is pending, which is how the soft-key taps sent from pointerPressed keep it.
            tapPending = false;
        }

        // any key stop on game won
        if (gameWon && keyCode != -6) {
            return;
        }

        if (busy) {
            return;
        }

        // Any key other than fire resets the click time, so a double click needs two fires with
        // nothing in between.
        if (keyCode != -5) {
            lastClickTime = 0L;
        }

        // fire
        if (keyCode == -5) {
            System.out.println("click 5 " + pickColumn + " " + wasteIndex + " " + lastClickTime);
            // Fire on a foundation does nothing unless a column or the waste is picked and return
            // is not blocked.
            if (region == 0 && cursorCol >= 2 && (blockReturn || pickColumn == -1 && wasteIndex == -1)) {
                System.out.println("AT RETURN");
                return;
            }

            // double click to move to foundation or next tableau
            if (System.currentTimeMillis() - lastClickTime < 500L && (pickColumn != -1 || wasteIndex != -1) && !tapPending) {
                // A second fire within 500 ms while a column or the waste is picked, and no tap
                // pending, asks tryAutoMove to place the card. The top waste slot is chosen first
                // so that a waste pick can fall back to a column.
                System.out.println("DOUBLE CLICK " + tapPending);

                for (int i = 0; i < 3; i++) {
                    if (waste[i] != null) {
                        wasteIndex = i;
                        break;
                    }
                }

                tryAutoMove();
                return;
            }

            // Fire in the tableau with something picked completes the move to the cursor column; a
            // refused move is undone by revertMove.
            if (region == 1 && (pickColumn != -1 || wasteIndex != -1)) {
                // waste move
                if (wasteIndex != -1) {
                    if (!moveWasteCard()) {
                        revertMove();
                    }
                } else {
                    // Fire on the picked column itself drops the pick instead of moving.
                    if (cursorCol == pickColumn) {
                        pickColumn = -1;
                        repaint();
                        return;
                    }
                    if (!moveToColumn()) {
                        revertMove();
                    }
                }

                repaint();
            } else if (region == 1 && pickColumn == -1 && tableau[cursorCol].size() != 0) {
                // The first fire on a non-empty column picks it, taking cardIndex + 1 cards from
                // the top as the run.
                pickColumn = cursorCol;
                pickIndex = cardIndex;
                selectColumn();
            } else if (region == 0 && cursorCol == 0) {
                System.out.println("AT new card");
                // Fire on the stock clears any waste pick and deals the next cards.
                wasteIndex = -1;
                dealFromStock();
            } else if (region == 0 && cursorCol == 1) {
                // A second fire on the waste returns after clearing wasteIndex, before selectWaste
                // runs.
                if (wasteIndex != -1) {
                    wasteIndex = -1;
                    return;
                }

                // Otherwise the waste pick is the lowest filled slot, which holds the top card.
                for (int i = 0; i < 3; i++) {
                    if (waste[i] != null) {
                        wasteIndex = i;
                        break;
                    }
                }

                selectWaste();
            } else if (region == 0 && cursorCol > 1) {
                // foundations
                moveToFoundation();
            }

            System.out.println("Updateing fire time");
            // Only a fire that reaches this point sets the time used by the double-click test.
            lastClickTime = System.currentTimeMillis();
        }

        // move right
        else if (keyCode == -4) {
            // Moving sideways resets cardIndex to the top card. The cursor wraps: in the top row
            // over the stock and waste (0 to 1), or up to the foundations (5) while something is
            // picked, and over columns 0 to 6 in the tableau.
            cardIndex = 0;
            int maxCol;

            if (region == 0) {
                if (pickColumn == -1 && wasteIndex == -1) {
                    maxCol = 1;
                } else {
                    maxCol = 5;
                }
            } else {
                maxCol = 6;
            }

            // From position 5, or 1 with nothing picked, the cursor wraps back to 0.
            if (cursorCol < maxCol) {
                cursorCol++;
            } else {
                cursorCol = 0;
            }

            this.repaint();
        }

        // move left
        else if (keyCode == -3) {
            cardIndex = 0;
            int maxCol;

            if (region == 0) {
                if (pickColumn == -1 && wasteIndex == -1) {
                    maxCol = 1;
                } else {
                    maxCol = 5;
                }
            } else {
                maxCol = 6;
            }

            if (cursorCol > 0) {
                cursorCol--;
            } else {
                cursorCol = maxCol;
            }

            this.repaint();
        }

        // move up
        else if (keyCode == -1) {
            // Moving up with a pick goes to the top row: columns 3 to 6 map to positions 2 to 5
            // (foundations 0 to 3), and lower columns go to the stock.
            if (region == 1) {
                if (pickColumn != -1) {
                    region = 0;

                    if (cursorCol > 2) {
                        cursorCol = cursorCol - 1;
                    } else {
                        cursorCol = 0;
                    }
                } else {
                    // can up card in column
                    if (faceDownCounts[cursorCol] < tableau[cursorCol].size() - 1 - cardIndex) {
                        // With no pick, up moves the cursor to the next face-up card while one
                        // remains. With 5 cards and 2 face-down, cardIndex goes 0, 1, 2, and the
                        // press after that goes to the stock.
                        cardIndex++;
                    } else {
                        region = 0;
                        cursorCol = 0;
                    }
                }
            } else {
                // Moving up from the top row wraps to the tableau.
                region = 1;

                cursorCol = 3;

                // The cursor lands on column 3, unless column 0 is empty; then it takes the first
                // non-empty column after it, or column 6 at most.
                int p = 0;
                while (tableau[p].size() == 0 && p < 6) {
                    p++;
                    cursorCol = p;
                    System.out.println("while");
                }
            }

            this.repaint();
        }

        // move down
        else if (keyCode == -2) {
            // Moving down from the top row lands on a tableau column by the same rule, at its top
            // card.
            if (region == 0) {
                cursorCol = 3;
                region = 1;
                cardIndex = 0;

                int p = 0;
                while (tableau[p].size() == 0 && p < 6) {
                    p++;
                    cursorCol = p;
                }
            } else {
                // In the tableau with an empty stock and the cursor at the top card, down does
                // nothing and no repaint happens.
                if (stock.size() == 0 && cardIndex == 0) {
                    return;
                }

                // Otherwise down first moves the cursor back toward the top card, then leaves for
                // the stock position.
                if (cardIndex > 0) {
                    cardIndex--;
                } else {
                    region = 0;
                    cursorCol = 0;
                }
            }

            this.repaint();
        }

        // Keys that get past the guards, whether handled above or not, are also passed to the base
        // class handler.
        handleKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
    }

    protected final void hideNotify() {
        // A drag that is still running when the canvas is hidden is put back through
        // animateMultipleMove before the game pauses.
        if (draggedCards != null && dragging) {
            animateMultipleMove(1, 1, 1, 1);
            dragging = false;
        }

        // Pausing comes after the dragged cards are back on their piles.
        pauseGame();
    }

    protected final void showNotify() {
        resumeGame();
    }

    protected final void pointerPressed(int x, int y) {
        // Picks or drops by touch. It handles the soft-key band, taps on the stock and waste, and
        // choosing a column run. It also sets up draggedCards and the press arrays that
        // pointerDragged and pointerReleased use.
        System.out.println("pointer pressed x y pickIndex pickIndex pickAt " + x + " " + y + " " + pickIndex + " " + pickColumn);

        pointerDown = true;
        dragNum = 0;

        // Cards left lifted by an unfinished drag are put back before the new press is handled.
        if (draggedCards != null && dragging) {
            animateMultipleMove(1, 1, 1, 1);
            dragging = false;
        }

        if (busy) {
            return;
        }

        // Each press starts without a waste pick and with a fresh tap and drag state.
        wasteIndex = -1;
        dragAborted = false;
        tapPending = true;

        // soft keys
        if (y > screenHeight - 50 - 10) {
            // Presses in the bottom 60 pixels act as soft keys: the left 80 pixels send -6, and
            // the rest send -7 only below y 280.
            if (x < 80) {
                keyPressed(-6);
            } else {
                if (y <= 280) {
                    return;
                }
                keyPressed(-7);
            }
            return;
        }

        if (inputLocked) {
            return;
        }

        // stock
        if (y < 100 && x < 10 + highlightImage.getWidth()) {
            // A press near the left of the top row, above y 100, deals from the stock at once and
            // ends the press.
            System.out.println("Stock touch");
            region = 0;
            cursorCol = 0;
            dealFromStock();
            return;
        }

        if (y < 100 && x > 10 + highlightImage.getWidth()) {
            // A press on the right of the top row picks the top waste card and clears any column
            // pick; the single-card drag setup further down uses this wasteIndex.
            System.out.println("WASTE touch");
            region = 0;
            cursorCol = 1;
            pickColumn = -1;

            for (int i = 0; i < 3; i++) {
                if (waste[i] != null) {
                    wasteIndex = i;
                    break;
                }
            }
        } else if (y > screenHeight - 50) {
            System.out.println("softkey touch");
            if (x < 80) {
                keyPressed(-6);
            } else {
                if (y <= 280) {
                    return;
                }
                keyPressed(-7);
            }
            return;
        }

        // Any column whose remaining cards are all face-down has one turned up. This same repair
        // follows many of the moves in this class.
        for (int r = 0; r < 7; r++) {
            System.out.println("r " + r);
            if (faceDownCounts[r] != 0 && faceDownCounts[r] == tableau[r].size()) {
                faceDownCounts[r] = faceDownCounts[r] - 1;
            }
        }

        // pick a column below the top row
        if (y > 24 + highlightImage.getHeight() + 4) {
            System.out.println("at if");
            // Presses below the top row's images go to the tableau.
            region = 1;
            // Columns are 51 pixels apart for touch, as they are drawn, so x = 150 maps to column 2;
            // anything past column 6 is clamped to 6.
            cursorCol = x / 51;

            // The column index is capped at 6 for presses past the last column.
            if (cursorCol > 6) {
                cursorCol = 6;
            }

            // Pressing the picked column again drops the pick, so the branch below starts a fresh
            // pick on it.
            if (pickColumn == cursorCol) {
                pickColumn = -1;
            }

            if (pickColumn == -1) {
                System.out.println("pickAt col pickIndex " + pickColumn + " " + cursorCol + " " + pickIndex);

                pickColumn = cursorCol;

                // bottom is the y of the lower edge of the column's top card. With 4 cards, 2
                // face-down, a step of 24 and an image height h: 1 * 30 + 2 * 6 + 98 + h = 140 +
                // h.
                int bottom = (tableau[cursorCol].size() - faceDownCounts[cursorCol] - 1) * (cardGapY + columnSteps[cursorCol])
                        + faceDownCounts[cursorCol] * cardGapY + tableauTop + highlightImage.getHeight();

                pickColumn = cursorCol;

                // By default the pick is the whole face-up run, with index face-up count - 1.
                cardIndex = tableau[cursorCol].size() - faceDownCounts[cursorCol] - 1;
                pickIndex = tableau[cursorCol].size() - faceDownCounts[cursorCol] - 1;

                // find the touched face up card
                for (int k = 0; k < tableau[cursorCol].size() - faceDownCounts[cursorCol]; k++) {
                    // Checks each face-up card from the top down, and the first one whose visible
                    // strip starts above y - 4 is the one touched. In the example above, k = 0
                    // starts at 140, so a press at y 130 fails it; k = 1 starts at 110, and 126 >
                    // 110 picks the second card.
                    if (y - 4 > bottom - k * (cardGapY + columnSteps[pickColumn]) - highlightImage.getHeight()) {
                        cardIndex = k;
                        pickIndex = k;
                        break;
                    }
                }

                System.out.println("2pickAt col bottom pickIndex " + pickColumn + " " + cursorCol + " " + bottom + " " + pickIndex);

                // All five arrays are sized to the run; draggedCards holds the run in column
                // order, from the touched card to the top card.
                draggedCards = new Card[pickIndex + 1];
                pressX = new int[pickIndex + 1];
                pressY = new int[pickIndex + 1];
                dragX = new int[pickIndex + 1];
                dragY = new int[pickIndex + 1];

                for (int i = 0; i < pickIndex + 1; i++) {
                    draggedCards[i] = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - cardIndex + i);
                }

                for (int i = 0; i < draggedCards.length; i++) {
                    pressX[i] = x;
                    // Every card gets the same press y, taken from the column layout rather than
                    // from the touch.
                    pressY[i] = tableauTop + (tableau[pickColumn].size() - faceDownCounts[pickColumn]) * (columnSteps[cursorCol] + cardGapY)
                            + faceDownCounts[pickColumn] * cardGapY + draggedCards[0].image.getHeight();
                }
            } else {
                System.out.println("at if2");
                // With another column already picked, pressing a different column tries to move
                // the picked run onto it, and a refusal is undone.
                cardIndex = 0;
                if (!moveToColumn()) {
                    System.out.println("invalid move");
                    revertMove();
                }
            }
        } else {
            System.out.println("at else");
            // Drag card from waste pile
            if (wasteIndex != -1) {
                // A waste touch drags one card, the one in slot wasteIndex.
                draggedCards = new Card[1];
                pressX = new int[1];
                pressY = new int[1];
                dragX = new int[1];
                dragY = new int[1];

                for (int i = 0; i < 1; i++) {
                    draggedCards[i] = waste[wasteIndex];
                }

                for (int i = 0; i < draggedCards.length; i++) {
                    pressX[i] = x;
                    pressY[i] = y + (cardStep + cardGapY) * i;
                }
            }
        }

        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        // Moves the lifted cards with the pointer. On the first real move it removes them from
        // their column or waste slot, which is what makes pointerReleased responsible for them.
        System.out.println("at pointer Dragged");

        // Drag events count only while the pointer is down after a press.
        if (pointerDown) {
            dragNum++;
        }

        System.out.println("num drags " + dragNum);

        // The first two drag events of a press are ignored.
        if (dragNum > 2) {
            if (busy) {
                return;
            }

            // Drags into the soft-key band are ignored.
            if (y > screenHeight - 50 - 10) {
                return;
            }

            if (dragAborted) {
                return;
            }

            freshGame = false;

            // X is kept within 6 and screenWidth - 8, and y at most screenHeight - 30, so the
            // cards stay on screen.
            if (x > screenWidth - 8) {
                x = screenWidth - 8;
            }
            if (x < 6) {
                x = 6;
            }
            if (y > screenHeight - 30) {
                y = screenHeight - 30;
            }
            // A drag above y 8, or with nothing picked up, ends as a release at the clamped point
            // and blocks the rest of this gesture.
            if (y < 8 || draggedCards == null || draggedCards.length == 0) {
                pointerReleased(x, y);
                dragAborted = true;
                busy = false;
                return;
            }

            System.out.println("D2");
            System.out.println("D3 draggedImage.length " + draggedCards.length);

            // Once lifted, the cards follow the pointer, each 30 pixels (cardGapY + cardStep)
            // lower than the one before.
            if (dragging) {
                // Each anchor is recalculated from the current pointer on every event.
                for (int i = 0; i < draggedCards.length; i++) {
                    dragX[i] = x;
                    dragY[i] = y + (cardGapY + cardStep) * i;
                }
            } else if (pressX != null && (pressX[0] - x) * (pressX[0] - x) < 400 && (pressY[0] - y) * (pressY[0] - y) < 400) {
                // pointer has not moved far
                dragging = false;
            } else if (pickColumn != -1) {
                // Remove cards that are being dragged
                for (int i = 0; i < draggedCards.length; i++) {
                    // The first move beyond 20 pixels on either axis (the squares stay under 400
                    // inside) lifts the run. One card is taken off the top of the column for each
                    // dragged card, and these are the same cards draggedCards already holds.
                    dragX[i] = x;
                    dragY[i] = y + (cardGapY + cardStep) * i;
                    if (pickColumn != -1) {
                        tableau[pickColumn].removeElementAt(tableau[pickColumn].size() - 1);
                    }
                }
                // From here on the cards live only in draggedCards until pointerReleased places or
                // returns them.
                dragging = true;
            } else if (wasteIndex != -1) {
                // Remove card that is being dragged
                for (int i = 0; i < draggedCards.length; i++) {
                    // A waste drag empties the top filled slot; wasteIndex keeps that slot, so a
                    // refused drop can refill it.
                    dragX[i] = x;
                    dragY[i] = y + (cardGapY + cardStep) * i;
                    wasteIndex = -1;
                    for (int j = 0; j < 3; j++) {
                        if (waste[j] != null) {
                            wasteIndex = j;
                            break;
                        }
                    }
                    if (wasteIndex != -1) {
                        waste[wasteIndex] = null;
                    }
                }
                dragging = true;
            }

            // The cards are placed as a release at y 8 if the pointer is above that line.
            if (y < 8) {
                busy = false;
                pointerReleased(x, 8);
            }

            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        // Places lifted cards where the pointer lets go: on a foundation if released in the top
        // band, otherwise on the column under x. If both are refused, the cards go back to where
        // they came from. The pick is cleared every time.
        pointerDown = false;

        System.out.println("At pointner released x y " + x + " " + y);

        // A release while busy leaves the lifted cards as they are.
        if (busy) {
            return;
        }

        repaint();

        // A release without a lift only repaints and clears the pick.
        if (dragging) {
            // From tableau
            if (wasteIndex == -1) {
                // A wasteIndex of -1 here means the cards came from a column.
                int backX = 0;
                int backY = 0;
                for (int col = 0; col < 7; col++) {
                    // Finds the source column from the press x (52 pixels per column). backX and
                    // backY are where a snap-back animation lands: just below that column's current
                    // bottom.
                    if (pressX[0] < 52 * (col + 1)) {
                        // With the press at x 120, the test 120 < 156 stops at column 2, so the
                        // cards would animate back to x 104.
                        int bottom = (tableau[pickColumn].size() - faceDownCounts[pickColumn]) * columnSteps[pickColumn]
                                + (tableau[pickColumn].size() - 1) * cardGapY + tableauTop;
                        System.out.println("bottom " + bottom);
                        backX = 52 * col;
                        backY = bottom + 3;
                        break;
                    }
                }

                System.out.println("p q " + backX + " " + backY);

                // Clearing dragging first stops paint from drawing the cards at the pointer again.
                dragging = false;

                // check across column
                for (int i = 0; i < 7; i++) {
                    // The drop column is the first i with x ≤ 52 * i + 47: x 100 fails 99 for
                    // column 1 and passes 151 for column 2. Past 359 nothing matches and cursorCol
                    // keeps its value.
                    if (x <= 6 * i + 46 * (i + 1) + 1) {
                        cursorCol = i;
                        i = 7;
                    }
                }

                // Logged only.
                int aTest = tableauTop + foundationRowOffset;

                System.out.println("AT ACES2 y test " + y + " " + aTest);

                // Check aces
                if (y < tableauTop + 20 + 6 + 35) {
                    System.out.println("FOUND ACES 2");
                    // Releases above tableauTop + 61 count as foundation drops; the column found
                    // above is kept in case the foundation refuses.
                    int dropColumn = cursorCol;

                    for (int i = 1; i <= 4; i++) {
                        // Slot boundaries step by one card width + 3 from screenWidth - 4 * (width
                        // + 3). With screenWidth 360 and 46-pixel cards they are 213, 262, 311 and
                        // 360, so x 250 is foundation 1 and anything left of 213 is foundation 0.
                        if (x < screenWidth - (emptyFoundationImage.getWidth() + 3) * 4 + (emptyFoundationImage.getWidth() + 3) * i) {
                            cursorCol = i - 1;
                            i = 5;
                        }
                    }

                    // A refused foundation drop falls back to a column drop at the column under x.
                    if (!dropOnFoundation()) {
                        cursorCol = dropColumn;

                        System.out.println("try drop across");
                        if (!dropDraggedCards()) {
                            // cardIndex -1 keeps the cursor highlight off the column while the
                            // cards return.
                            cardIndex = -1;

                            System.out.println("back to stacks1");

                            // The cards go back to just below their source column's current top
                            // card.
                            animateMultipleMove(x - highlightImage.getWidth() / 2, y - 20 - 71 - 20, backX, backY);
                        } else {
                            // After a successful column drop, any column left with only face-down
                            // cards turns its top card up.
                            for (int i = 0; i < 7; i++) {
                                if (faceDownCounts[i] != 0 && faceDownCounts[i] == tableau[i].size()) {
                                    faceDownCounts[i] = faceDownCounts[i] - 1;
                                }
                            }
                        }
                    }
                } else if (!dropDraggedCards()) {
                    System.out.println("!dropAcross");
                    // The cursor position is kept, and animateMultipleMove brings it back after
                    // the return.
                    savedCardIndex = cardIndex;
                    cardIndex = -1;

                    // snap the cards back to their column
                    animateMultipleMove(x - highlightImage.getWidth() / 2, y - highlightImage.getHeight() / 2, backX, backY + cardGapY * 1);
                } else {
                    System.out.println("else");
                    // Same repair after a successful drop below the top band.
                    for (int i = 0; i < 7; i++) {
                        if (faceDownCounts[i] != 0 && faceDownCounts[i] == tableau[i].size()) {
                            faceDownCounts[i] = faceDownCounts[i] - 1;
                        }
                    }
                }
            } else {
                // From waste
                System.out.println("At pointner released===");
                // Cards dragged from the waste use the same column and foundation tests, but a
                // refused drop animates back to the waste at x 49 + 60 = 109, y 24.
                dragging = false;

                for (int i = 0; i < 7; i++) {
                    System.out.println("i x num " + i + " " + x + " " + (6 * i + 46 * (i + 1) + 1));
                    if (x <= 6 * i + 46 * (i + 1) + 1) {
                        cursorCol = i;
                        i = 7;
                    }
                }

                System.out.println("col " + cursorCol);

                // Clearing pickColumn makes the drop methods treat the cards as coming from the
                // waste.
                pickColumn = -1;

                int aTest = tableauTop + foundationRowOffset;

                System.out.println("AT ACES y test " + y + " " + aTest);

                // Check aces
                if (y < tableauTop + 20 + 6 + 35) {
                    System.out.println("FOUND ACES");
                    // The column under x is kept as a fallback, as in the tableau branch.
                    int dropColumn = cursorCol;

                    for (int i = 1; i <= 4; i++) {
                        if (x < screenWidth - (emptyFoundationImage.getWidth() + 3) * 4 + (emptyFoundationImage.getWidth() + 3) * i) {
                            cursorCol = i - 1;
                            i = 5;
                        }
                    }

                    // A refused foundation drop is tried on the column; if that fails too, the
                    // card goes back to the waste.
                    if (!dropOnFoundation()) {
                        cursorCol = dropColumn;

                        System.out.println("drop across");
                        if (!dropDraggedCards()) {
                            System.out.println("NOT DropAcross: CArdIndex" + cardIndex);
                            System.out.println("DropCard2: CArdIndex" + cardIndex);
                            cardIndex = -1;

                            System.out.println("BAck to stock2");
                            animateMultipleMove(x - highlightImage.getWidth() / 2, y - 20 - 71 - 20, 49 + 20 * waste.length, 24);
                        }
                    }
                } else if (!dropDraggedCards()) {
                    System.out.println("DropAcross: CArdIndex" + cardIndex);
                    cardIndex = -1;

                    System.out.println("BAck to stock1");
                    animateMultipleMove(x - highlightImage.getWidth() / 2, y - 20 - 71 - 20, 49 + 20 * waste.length, 24);
                } else {
                    System.out.println("At else");
                    for (int i = 0; i < 7; i++) {
                        if (faceDownCounts[i] != 0 && faceDownCounts[i] == tableau[i].size()) {
                            faceDownCounts[i] = faceDownCounts[i] - 1;
                        }
                    }
                }
            }
        }

        // Every release ends without a column pick.
        pickColumn = -1;
    }

    /** Highlights the selected waste card */
    private void selectWaste() {
        // Highlights only when a waste slot is actually picked.
        wasteSelected = wasteIndex != -1;
        repaint();
    }

    /** Double click: move the selected card to a foundation or another column */
    private void tryAutoMove() {
        // Places the picked column card or top waste card wherever it fits, first on a foundation
        // and then on the first column that takes it. Nothing happens on an empty column or on the
        // stock.
        if (busy) {
            return;
        }

        freshGame = false;

        // Kept because playToFoundation always resets wasteIndex to -1 before it returns.
        int wsIndex = wasteIndex;

        // Empty column
        if (cursorCol >= 0 && tableau[cursorCol].size() == 0 && region == 1) {
            return;
        }

        if (region == 0 && cursorCol == 0) {
            return;
        }

        System.out.println("gaere pickIndex pickAt " + region + " " + cursorCol + " " + pickIndex + " " + pickColumn);

        // A run of cards outside the waste skips the foundation attempt. Otherwise
        // playToFoundation is tried first; when it succeeds it has already made the move, so the
        // column search only runs when it fails.
        if (pickIndex != 0 && (region != 0 || cursorCol != 1) || !playToFoundation()) {
            // A failed moveToColumn sets pickColumn to its target, so the pick is restored before
            // each of columns 0 to 6 is tried in turn.
            if (pickColumn != -1) {
                System.out.println("gaere2");
                int pickedColumn = pickColumn;
                boolean invalid = true;

                // can we move card to another column?
                for (int i = 0; i < 7; i++) {
                    cursorCol = i;
                    pickColumn = pickedColumn;
                    if (moveToColumn()) {
                        invalid = false;
                        break;
                    }
                }

                // If no column takes the run, the move is undone and the cursor goes back to the
                // source column.
                if (invalid) {
                    revertMove();
                    cursorCol = pickedColumn;
                }
            } else if (wsIndex != -1) {
                boolean invalid = true;

                // The waste card is tried on columns 0 to 6 the same way, with wasteIndex restored
                // each time because moveWasteCard clears it.
                for (int i = 0; i < 7; i++) {
                    cursorCol = i;
                    wasteIndex = wsIndex;
                    if (moveWasteCard()) {
                        invalid = false;
                        break;
                    }
                }

                if (invalid) {
                    revertMove();
                }
            }
        } else {
            // The foundation move succeeded, so the run length is reset to one card.
            pickIndex = 0;
            System.out.println("gaere1");
        }

        // Both picks are cleared whatever the outcome.
        pickColumn = -1;
        wasteIndex = -1;
    }

    /**
     * Drops the single dragged card on foundation cursorCol (0 to 3). On success it updates the
     * waste or face-down count, moves the cursor onto that foundation, adds a point and saves;
     * otherwise it changes nothing.
     */
    private boolean dropOnFoundation() {
        System.out.println("try dropCArd");

        boolean validDrop = false;

        // A drag cannot come from both the column and the waste.
        if (pickColumn != -1 && wasteIndex != -1) {
            return false;
        }

        Card card = draggedCards[0];

        // Only a single dragged card goes to a foundation. An ace needs an empty slot.
        if (draggedCards.length == 1 && card.rank == Card.ACE && foundations[cursorCol] == null) {
            // Drop on empty foundation
            foundations[cursorCol] = card;

            // An ace goes on an empty foundation; the card is already off its pile, so only the
            // bookkeeping is left.
            region = 0;

            if (wasteIndex != -1) {
                // The top waste card is always the stock element just below stockIndex, so
                // removing it there also drops it from the deck.
                stock.removeElementAt(stockIndex - 1);
                stockIndex--;
                waste[wasteIndex] = null;

                System.out.println("DC1");

                // When the last visible waste card is used, the next one down in the stock becomes
                // visible in slot 2.
                if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                    System.out.println("S12");
                    waste[2] = (Card) stock.elementAt(stockIndex - 1);
                    System.out.println("sluffIndex" + stockIndex);
                } else {
                    System.out.println("da3");
                }

                stockChanged = false;

                pickColumn = -1;
                wasteIndex = -1;
            } else if (faceDownCounts[pickColumn] != 0 && faceDownCounts[pickColumn] == tableau[pickColumn].size()) {
                // For a column card, the column's new top card is turned up if only face-down
                // cards remain.
                faceDownCounts[pickColumn] = faceDownCounts[pickColumn] - 1;
            }
            region = 0;

            // The foundation index becomes a top-row cursor position (index + 2).
            cursorCol = 2 + cursorCol;
            pickColumn = -1;
            wasteIndex = -1;

            validDrop = true;
        } else if (draggedCards.length == 1 && foundations[cursorCol] != null && canMoveToFoundation(draggedCards[0], foundations[cursorCol])) {
            // Drop on foundation card
            foundations[cursorCol] = card;

            // Same bookkeeping for a card that continues a foundation pile of its suit.
            region = 0;

            if (wasteIndex != -1) {
                stock.removeElementAt(stockIndex - 1);
                System.out.println("Stock size3 " + stock.size());
                waste[wasteIndex] = null;
                stockIndex--;

                if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                    System.out.println("S9");
                    waste[2] = (Card) stock.elementAt(stockIndex - 1);
                    System.out.println("sluffIndex" + stockIndex);
                    stockChanged = false;
                }
            } else if (faceDownCounts[pickColumn] != 0 && faceDownCounts[pickColumn] == tableau[pickColumn].size()) {
                faceDownCounts[pickColumn] = faceDownCounts[pickColumn] - 1;
            }

            cursorCol = 2 + cursorCol;
            pickColumn = -1;
            wasteIndex = -1;

            validDrop = true;
        }

        // Each successful drop adds one point and saves at once.
        if (validDrop) {
            score++;
            saveGame();
        }

        repaint();

        return validDrop;
    }

    // Rules
    private static boolean isRankStackable(Card cardA, Card cardB) {
        // True when cardA can lie on cardB by rank alone, that is when cardA is one rank lower, or
        // cardB is null. An ace under a two is accepted by its own test, besides the rank - 1
        // test.
        if (cardB == null) {
            return true;
        }

        if (cardA.rank == Card.ACE && cardB.rank == Card.TWO) {
            return true;
        }

        if (cardA.rank == cardB.rank - 1) {
            return true;
        }

        return false;
    }

    private static boolean isAlternateColorStackable(Card cardA, Card cardB) {
        // Same rank rule as isRankStackable, but the two colours must also differ, so cardA can go
        // on a tableau card cardB.
        if (cardB == null) {
            return true;
        }

        if (cardA.rank == Card.ACE && cardB.rank == Card.TWO && cardA.colour != cardB.colour) {
            return true;
        }

        if (cardA.rank == cardB.rank - 1 && cardA.colour != cardB.colour) {
            return true;
        }

        return false;
    }

    // test if a card can be played on a foundation card
    private static boolean canMoveToFoundation(Card nextCard, Card currentCard) {
        // An empty foundation takes only an ace; a started one takes the next rank of its own
        // suit.
        if (currentCard == null && nextCard.rank != Card.ACE) {
            return false;
        }

        if (currentCard == null && nextCard.rank == Card.ACE) {
            return true;
        }

        if (nextCard.rank == Card.TWO && currentCard.rank == Card.ACE && nextCard.suit == currentCard.suit) {
            return true;
        }

        if (nextCard.rank - 1 == currentCard.rank && nextCard.suit == currentCard.suit) {
            return true;
        }

        return false;
    }

    // Is part of column moving a valid run
    private boolean isValidRun() {
        // Checks each pair in the top cardIndex + 1 cards of pickColumn, upper card against the
        // one below. With size 6 and cardIndex 2 it checks elements 3 with 4, and 4 with 5. Only
        // rank is tested, not colour.
        for (int i = 0; i < cardIndex; i++) {
            Card cardA = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - cardIndex + i);
            Card cardB = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - cardIndex + i + 1);

            if (!isRankStackable(cardB, cardA)) {
                return false;
            }
        }

        return true;
    }

    private boolean isDraggedRunValid() {
        // The same rank check over draggedCards, whose cards are no longer in any column.
        for (int i = 0; i < draggedCards.length - 1; i++) {
            Card cardA = draggedCards[i];
            Card cardB = draggedCards[i + 1];

            if (!isRankStackable(cardB, cardA)) {
                return false;
            }
        }

        return true;
    }

    // Try moving the picked cards to another column
    private boolean moveToColumn() {
        // Moves the picked run (pickIndex + 1 cards from the top of pickColumn) onto column
        // cursorCol and returns true on success. A refused move leaves the cards in place but
        // moves pickColumn to cursorCol.
        boolean validMove = false;

        if (pickColumn != -1 && tableau[pickColumn] == null) {
            pickColumn = -1;
            return false;
        }

        // empty space takes a king only
        if (tableau[cursorCol].size() == 0
                && ((Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - pickIndex)).rank != Card.KING) {
            // An empty column takes the run only if its bottom card is a king.
            return false;
        }

        System.out.println("col pickAt " + cursorCol + " " + pickColumn);
        System.out.println("col" + cursorCol + " Option 1:"
                + (pickColumn != -1 && tableau[pickColumn].size() != 0 && tableau[cursorCol].size() == 0 && pickIndex != 0
                && ((Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - pickIndex)).rank == Card.KING));
        System.out.println("col" + cursorCol + " Option 2:"
                + (pickColumn != -1 && tableau[pickColumn].size() != 0 && tableau[cursorCol].size() == 0
                && ((Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - pickIndex)).rank == Card.KING));
        System.out.println("size " + tableau[cursorCol].size());
        System.out.println("test " + tableau[pickColumn].size());
        System.out.println("test2 " + (tableau[pickColumn].size() - 1 - pickIndex));

        // Requires the run to fit in the source column, so its bottom index is not -1.
        if (pickColumn != -1 && tableau[pickColumn].size() - 1 - pickIndex != -1) {
            // push a king with cards on it
            if (pickColumn != -1 && tableau[pickColumn].size() != 0 && tableau[cursorCol].size() == 0 && pickIndex != 0
                    && ((Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - pickIndex)).rank == Card.KING) {
                // A king with cards on it moves to an empty column as a group.
                System.out.println("In1");
                Card[] temp = new Card[pickIndex + 1];
                System.out.println("In2");

                for (int i = 0; i < pickIndex + 1; i++) {
                    temp[i] = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - (pickIndex - i));
                    // The bottom of the run is removed every time, and the cards above it slide
                    // down into its place. With size 5 and pickIndex 2, index 2 is removed three
                    // times, giving the king and then the two cards above it in order.
                    tableau[pickColumn].removeElementAt(tableau[pickColumn].size() - 1 - (pickIndex - i));

                    // Once the column is down to its face-down cards, the top one is turned up.
                    if (tableau[pickColumn].size() == faceDownCounts[pickColumn] && tableau[pickColumn].size() != 0) {
                        faceDownCounts[pickColumn] = faceDownCounts[pickColumn] - 1;
                    }

                    targetColumn = cursorCol;
                    toTableau = true;
                }

                // The group animates from the source column's new top position to the spot after
                // the destination's last card; animateCardGroup adds it there.
                animateCardGroup(temp,
                        colStride * pickColumn + colWidth * pickColumn,
                        tableauTop + cardGapY * tableau[pickColumn].size(),
                        colStride * cursorCol + colWidth * cursorCol,
                        tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);

                pickColumn = -1;
                wasteIndex = -1;

                System.out.println("In3");
                return true;
            }

            // push a single king
            if (pickColumn != -1 && tableau[pickColumn].size() != 0 && tableau[cursorCol].size() == 0
                    && ((Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - pickIndex)).rank == Card.KING) {
                // A lone king is the column's top card.
                Card c = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1);
                tableau[pickColumn].removeElementAt(tableau[pickColumn].size() - 1);

                if (tableau[pickColumn].size() == faceDownCounts[pickColumn] && tableau[pickColumn].size() != 0) {
                    faceDownCounts[pickColumn] = faceDownCounts[pickColumn] - 1;
                }

                targetColumn = cursorCol;
                toTableau = true;

                animateSingleCard(c,
                        colStride * pickColumn + colWidth * pickColumn,
                        tableauTop + cardGapY * tableau[pickColumn].size(),
                        colStride * cursorCol + colWidth * cursorCol,
                        tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);

                pickColumn = -1;

                repaint();

                return true;
            }

            System.out.println("test3");

            // cardA is the bottom card of the picked run, and cardB is the top card of the
            // destination.
            Card cardA;

            if (pickIndex == 0) {
                cardA = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1);
            } else {
                cardA = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - pickIndex);
            }

            System.out.println("test4");

            Card cardB = (Card) tableau[cursorCol].elementAt(tableau[cursorCol].size() - 1);

            System.out.println("test5");

            System.out.println("col" + cursorCol + " Option 3:"
                    + (tableau[pickColumn].size() != 0 && pickColumn != -1 && isAlternateColorStackable(cardA, cardB) && pickIndex == 0));
            System.out.println("col" + cursorCol + " Option 4:"
                    + (tableau[pickColumn].size() != 0 && pickColumn != -1 && isAlternateColorStackable(cardA, cardB) && pickIndex > 0 && isValidRun()));
            System.out.println("pickAt" + pickColumn + "pickIndex" + pickIndex + "cardIndex" + cardIndex);
            System.out.println("descendingAlternating(cardA, cardB)" + isAlternateColorStackable(cardA, cardB));
            System.out.println("descendingMultiple()" + isValidRun());
            System.out.println("Card a b " + cardA.rank + cardA.suit + " " + cardB.rank + cardB.suit);

            // single card
            if (tableau[pickColumn].size() != 0 && pickColumn != -1 && isAlternateColorStackable(cardA, cardB) && pickIndex == 0) {
                // A single card moves when it is one rank below the destination card and of the
                // other colour.
                System.out.println("found a move");

                if (pickColumn != -1) {
                    Card c = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1);

                    tableau[pickColumn].removeElementAt(tableau[pickColumn].size() - 1);

                    if (faceDownCounts[pickColumn] != 0 && faceDownCounts[pickColumn] == tableau[pickColumn].size()) {
                        faceDownCounts[pickColumn] = faceDownCounts[pickColumn] - 1;
                    }

                    targetColumn = cursorCol;
                    toTableau = true;

                    // The card is placed by animateSingleCard, which adds it to
                    // tableau[targetColumn].
                    animateSingleCard(c,
                            colStride * pickColumn + colWidth * pickColumn,
                            tableauTop + cardGapY * tableau[pickColumn].size(),
                            colStride * cursorCol + colWidth * cursorCol,
                            tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);
                } else {
                    stock.removeElementAt(stockIndex - 3 + wasteIndex);
                    waste[wasteIndex] = null;
                    stockIndex--;
                }

                validMove = true;
                pickColumn = -1;
            } else if (tableau[pickColumn].size() != 0 && pickColumn != -1 && isAlternateColorStackable(cardA, cardB) && pickIndex > 0 && isValidRun()) {
                // A longer run needs its bottom card to fit the destination and isValidRun to pass
                // on its cards.
                System.out.println("found a move2");

                Card[] temp = new Card[pickIndex + 1];

                for (int i = 0; i < pickIndex + 1; i++) {
                    if (pickColumn == -1) {
                        Card c = waste[wasteIndex];

                        for (int j = 0; j < stock.size(); j++) {
                            Card wc = (Card) stock.elementAt(j);

                            if (wc.rank == c.rank && wc.suit == c.suit) {
                                stock.removeElementAt(j);
                                break;
                            }
                        }

                        waste[wasteIndex] = null;
                        stockIndex--;
                    } else {
                        // Elements keep sliding down into the removed index, so with size 6 and
                        // pickIndex 2 index 3 is removed three times, and temp gets the run
                        // bottom-first.
                        temp[i] = (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1 - pickIndex + i);
                        tableau[pickColumn].removeElementAt(tableau[pickColumn].size() - 1 - pickIndex + i);

                        if (faceDownCounts[pickColumn] != 0 && faceDownCounts[pickColumn] == tableau[pickColumn].size()) {
                            faceDownCounts[pickColumn] = faceDownCounts[pickColumn] - 1;
                        }
                    }

                    targetColumn = cursorCol;
                    toTableau = true;

                    validMove = true;
                }

                animateCardGroup(temp,
                        colStride * pickColumn + colWidth * pickColumn,
                        tableauTop + cardGapY * tableau[pickColumn].size(),
                        colStride * cursorCol + colWidth * cursorCol,
                        tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);

                pickColumn = -1;
            } else {
                // Nothing fits, so the pick moves to the cursor column.
                System.out.println("didn't find a move pickAt pickIndex col " + pickColumn + " " + pickIndex + " " + cursorCol);

                pickColumn = cursorCol;

                System.out.println("d4");
                System.out.println("d2");
            }
        }

        repaint();

        System.out.println("d3");

        return validMove;
    }

    /**
     * Moves the top waste card onto column cursorCol: a king only to an empty column, and any
     * other card only onto a tableau card of the other colour one rank higher. Removes it from the
     * stock, reveals the next waste card when the waste is empty, and returns true on success.
     */
    private boolean moveWasteCard() {
        boolean validMove = false;

        // An empty waste slot has nothing to move.
        if (waste[wasteIndex] == null) {
            return false;
        }

        // A king cannot go on a non-empty column.
        if (tableau[cursorCol].size() != 0 && waste[wasteIndex].rank == Card.KING) {
            return false;
        }

        // King to empty column
        if (wasteIndex != -1 && tableau[cursorCol].size() == 0 && waste[wasteIndex].rank == Card.KING) {
            // The move always uses the top waste card, the lowest filled slot.
            for (int k = 0; k < 3; k++) {
                if (waste[k] != null) {
                    wasteIndex = k;
                    break;
                }
            }

            for (int i = 0; i < pickIndex + 1; i++) {
                Card temp = waste[wasteIndex];

                // The top waste card is the stock element just below stockIndex, so it is removed
                // there and stockIndex shrinks with the deck.
                stock.removeElementAt(stockIndex - 1);

                waste[wasteIndex] = null;

                stockIndex--;

                targetColumn = cursorCol;

                toTableau = true;

                // The card animates from its waste slot, one card-back width plus 20 * (3 - slot)
                // in, to the spot after the destination's last card.
                animateSingleCard(temp,
                        cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                        topRowY,
                        colStride * cursorCol + colWidth * cursorCol,
                        tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);
            }

            wasteIndex = -1;

            // An emptied waste shows the next stock card below stockIndex in slot 2.
            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S10");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
            }
            stockChanged = false;

            return true;
        }

        if (wasteIndex != -1 && tableau[cursorCol].size() == 0 && waste[wasteIndex].rank == Card.KING) {
            Card temp = waste[wasteIndex];
            waste[wasteIndex] = null;

            stock.removeElementAt(stockIndex - 1);

            stockIndex--;

            waste[wasteIndex] = null;

            targetColumn = cursorCol;

            toTableau = true;

            animateSingleCard(temp,
                    cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                    topRowY,
                    colStride * cursorCol + colWidth * cursorCol,
                    tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);

            wasteIndex = -1;

            repaint();

            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S11");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
            }
            stockChanged = false;

            return true;
        }

        // A card other than a king never goes on an empty column.
        Card c = waste[wasteIndex];

        if (tableau[cursorCol].size() == 0) {
            return false;
        }

        Card cardA = (Card) tableau[cursorCol].elementAt(tableau[cursorCol].size() - 1);

        // Cards of the other colour, one rank lower than the destination's top card, can be played
        // there.
        if (wasteIndex != -1 && isAlternateColorStackable(c, cardA)) {
            Card temp = waste[wasteIndex];

            stock.removeElementAt(stockIndex - 1);

            waste[wasteIndex] = null;

            stockIndex--;

            targetColumn = cursorCol;

            toTableau = true;

            animateSingleCard(temp,
                    cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                    topRowY,
                    colStride * cursorCol + colWidth * cursorCol,
                    tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);

            wasteIndex = -1;

            validMove = true;

            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S3");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
            }
            stockChanged = false;
        } else if (wasteIndex != -1 && isAlternateColorStackable(c, cardA) && isValidRun()) {
            Card temp = waste[wasteIndex];

            stock.removeElementAt(stockIndex - 1);

            stockIndex--;

            waste[wasteIndex] = null;

            targetColumn = cursorCol;

            toTableau = true;

            animateSingleCard(temp,
                    cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                    topRowY,
                    colStride * cursorCol + colWidth * cursorCol,
                    tableauTop + columnSteps[cursorCol] * (tableau[cursorCol].size() - faceDownCounts[cursorCol]) + faceDownCounts[cursorCol] * cardGapY);

            wasteIndex = -1;

            validMove = true;

            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S3");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
            }
            stockChanged = false;
        }

        // The waste pick is cleared and the cursor returns to the tableau, whether or not the move
        // happened.
        wasteIndex = -1;
        region = 1;

        repaint();

        return validMove;
    }

    /** Returns the dragged cards to where they came from */
    private void animateMultipleMove(int fromx, int fromy, int tox, int toy) {
        System.out.println("at animatedMultipleMove " + fromx + " " + fromy + " " + tox + " " + toy);

        // Whole steps are dropped and the remainder is kept as the start offset. For example, with
        // animSteps 4, a distance of 10 gives a step of 2 and a start offset of 2.
        int stepY = (toy - fromy) / animSteps;

        // Normalize to animSteps
        int offX = (tox - fromx) - (tox - fromx) / animSteps * animSteps;
        int offY = (toy - fromy) - stepY * animSteps;

        // The moving cards start at the remainder offset from the start point.
        moveX = fromx + offX;
        moveY = fromy + offY;

        showMovingCards = true;

        showMovingCards = false;

        // Each card goes back to its source: the end of pickColumn, foundation dropFoundation, or
        // waste slot wasteIndex, and the cursor follows it. With none of these set, the card is
        // skipped.
        for (int i = 0; i < draggedCards.length; i++) {
            if (pickColumn != -1) {
                tableau[pickColumn].addElement(draggedCards[i]);

                region = 1;

                cardIndex = 0;

                cursorCol = pickColumn;
            } else if (dropFoundation != -1) {
                foundations[dropFoundation] = draggedCards[i];

                region = 0;

                cursorCol = dropFoundation;
            } else {
                if (wasteIndex == -1) {
                    continue;
                }

                waste[wasteIndex] = draggedCards[i];

                region = 0;

                cursorCol = 1;
            }
        }

        // The cursor position saved before the failed drop is restored, and every pick is cleared.
        cardIndex = savedCardIndex;
        pickColumn = -1;
        dropFoundation = -1;
        wasteIndex = -1;
        repaint();

        // Input is accepted again once the cards are back.
        busy = false;
    }

    // Drop the dragged cards on a column
    private boolean dropDraggedCards() {
        // Places draggedCards on column cursorCol after pointerReleased has lifted them. An empty
        // column takes only a king, and a non-empty column takes a card or valid run of the other
        // colour one rank below its top card. On success the move is saved and true is returned.
        boolean validMove = false;

        // An empty drag places nothing.
        if (draggedCards.length == 0) {
            return false;
        }

        // empty column takes a king only
        if (tableau[cursorCol].size() == 0 && draggedCards[0].rank != Card.KING) {
            return false;
        }

        // A king is never put on a non-empty column.
        if (tableau[cursorCol].size() != 0 && draggedCards[0].rank == Card.KING) {
            return false;
        }

        System.out.println("Running DROPACRSOO col " + cursorCol + " " + wasteIndex + " " + pickColumn + " "
                + draggedCards.length + " " + tableau[cursorCol].size() + " " + pickIndex);

        System.out.println("\n\n");

        // A king run into an empty column: all of a column pick is added, or the one waste card.
        if ((wasteIndex != -1 || pickColumn != -1) && draggedCards.length != 0 && tableau[cursorCol].size() == 0) {
            System.out.println("Running DROPACRSOO--1");

            int end;
            if (pickColumn == -1) {
                end = 1;
            } else {
                end = pickIndex + 1;
            }

            for (int i = 0; i < end; i++) {
                Card c = draggedCards[i];

                tableau[cursorCol].addElement(c);

                if (wasteIndex != -1) {
                    // A waste card also leaves the stock at stockIndex - 1, where the top waste
                    // card is kept.
                    stock.removeElementAt(stockIndex - 1);
                    waste[wasteIndex] = null;
                    stockIndex--;
                    cardIndex = 0;
                }
                region = 1;
            }

            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S3");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
                stockChanged = false;
            }

            repaint();

            pickColumn = -1;
            wasteIndex = -1;

            // Drops save at once, since pointerDragged already took the cards off their pile.
            saveGame();

            return true;
        }

        if ((pickColumn != -1 || wasteIndex != -1) && draggedCards.length != 0 && tableau[cursorCol].size() == 0
                && draggedCards[draggedCards.length - 1].rank == Card.KING) {
            System.out.println("Running DROPACRSOO--2");

            Card c = draggedCards[0];

            tableau[cursorCol].addElement(c);

            if (wasteIndex != -1) {
                stock.removeElementAt(stockIndex - 1);
                waste[wasteIndex] = null;
                cardIndex = 0;
                stockIndex--;
            }
            region = 1;

            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S3");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
                stockChanged = false;
            }

            pickColumn = -1;
            wasteIndex = -1;

            repaint();

            saveGame();

            return true;
        }

        if ((pickColumn != -1 || wasteIndex != -1) && draggedCards.length != 0 && tableau[cursorCol].size() == 0
                && draggedCards[draggedCards.length - 1].rank != Card.KING) {
            System.out.println("Running DROPACRSOO--3");
            repaint();
            return false;
        }

        // on top of a tableau card
        Card cardA = draggedCards[0];
        // The destination's top card is what the bottom dragged card must fit.
        Card cardB = (Card) tableau[cursorCol].elementAt(tableau[cursorCol].size() - 1);

        System.out.println("pickAt sluffAt " + pickColumn + "  " + wasteIndex + " " + isAlternateColorStackable(cardA, cardB));

        // A single card needs only the colour and rank match.
        if (draggedCards.length != 0 && (pickColumn != -1 || wasteIndex != -1) && isAlternateColorStackable(cardA, cardB) && draggedCards.length == 1) {
            System.out.println("Running DROPACRSOO--4");

            Card c = draggedCards[0];
            tableau[cursorCol].addElement(c);

            if (wasteIndex != -1) {
                System.out.println("da1");
                stock.removeElementAt(stockIndex - 1);
                stockIndex--;
                cardIndex = 0;
                waste[wasteIndex] = null;
            }

            region = 1;

            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S16");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
            } else {
                System.out.println("da3");
            }

            // Waste refill as in the other waste moves; then the drop is saved and the picks
            // cleared.
            stockChanged = false;

            validMove = true;

            saveGame();

            pickColumn = -1;
            wasteIndex = -1;
        } else if (draggedCards.length != 0 && (pickColumn != -1 || wasteIndex != -1) && isAlternateColorStackable(cardA, cardB)
                && pickIndex > 0 && isDraggedRunValid()) {
            // A run also needs a column pick of more than one card whose dragged cards are in rank
            // order.
            System.out.println("Running DROPACRSOO--5");

            // The run is appended in its dragged order, bottom card first.
            for (int i = 0; i < pickIndex + 1; i++) {
                Card c = draggedCards[i];
                tableau[cursorCol].addElement(c);

                if (wasteIndex != -1) {
                    stock.removeElementAt(stockIndex - 1);
                    stockIndex--;
                    cardIndex = 0;
                    waste[wasteIndex] = null;
                }
            }

            region = 1;

            if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                System.out.println("S17");
                waste[2] = (Card) stock.elementAt(stockIndex - 1);
                System.out.println("sluffIndex" + stockIndex);
            }

            stockChanged = false;

            pickColumn = -1;
            wasteIndex = -1;

            validMove = true;

            saveGame();
        }

        repaint();

        return validMove;
    }

    // Plays the selected card to the first foundation that takes it
    private boolean playToFoundation() {
        // Tries each foundation from 0 to 3 and plays the picked card to the first that takes it.
        // The card is the top of the cursor column if a column is picked, otherwise the top waste
        // card. Returns true when a card moved.
        boolean result = false;

        for (int i = 0; i < 4; i++) {
            Card foundation;

            // An empty foundation wants an ace.
            if (foundations[i] == null) {
                foundation = new Card(Card.ACE, 0);
            } else {
                // next card the foundation takes
                foundation = new Card(foundations[i].rank, foundations[i].suit);

                // Otherwise it wants the next rank of its own suit, with a king wrapping to two.
                // Foundation i holding rank r of suit s accepts rank r + 1 of suit s.
                if (foundation.rank == Card.KING) {
                    foundation.rank = Card.TWO;
                } else {
                    foundation.rank = foundation.rank + 1;
                }
            }

            // Nothing moves from an empty tableau column.
            if (region == 1 && tableau[cursorCol].size() == 0) {
                wasteIndex = -1;
                return false;
            }

            // The waste candidate is the lowest filled slot, or slot 0 if none is filled.
            wasteIndex = 0;

            for (int k = 0; k < 3; k++) {
                if (waste[k] != null) {
                    wasteIndex = k;
                    break;
                }
            }

            // tableau card or waste card
            Card c = pickColumn != -1 ? (Card) tableau[cursorCol].elementAt(tableau[cursorCol].size() - 1) : waste[wasteIndex];

            // Any ace matches an empty foundation, whatever its suit.
            if (foundation.rank == Card.ACE) {
                if (c.rank == Card.ACE) {
                    if (pickColumn != -1) {
                        tableau[cursorCol].removeElementAt(tableau[cursorCol].size() - 1);
                        targetColumn = i;
                        toTableau = false;
                        stockChanged = false;

                        // These coordinates are only logged; the animation below flies to
                        // screenWidth - 196 + 49 * i.
                        int fromX = colStride * cursorCol + colWidth * cursorCol;
                        int fromY = tableauTop + cardGapY * tableau[cursorCol].size();
                        int toX = screenWidth / 3 + 24 + 3 * i + c.image.getWidth() * i;
                        int toY = topRowY;
                        System.out.println("A1 " + fromX + " " + fromY + " " + toX + " " + toY);

                        animateSingleCard(c,
                                colStride * cursorCol + colWidth * cursorCol,
                                tableauTop + cardGapY * tableau[cursorCol].size(),
                                screenWidth - 196 + 49 * i,
                                topRowY);
                    } else {
                        // A waste card leaves the stock just below stockIndex.
                        stock.removeElementAt(stockIndex - 1);

                        stockIndex--;

                        targetColumn = i;
                        toTableau = false;

                        waste[wasteIndex] = null;

                        if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                            System.out.println("S1");
                            waste[2] = (Card) stock.elementAt(stockIndex - 1);
                        }
                        stockChanged = false;

                        animateSingleCard(c,
                                cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                                topRowY,
                                screenWidth - 196 + 49 * i,
                                topRowY);

                        wasteIndex = -1;
                    }

                    // Each card played to a foundation is one point, and columns left with only
                    // face-down cards turn their top card up.
                    score++;

                    for (int j = 0; j < 7; j++) {
                        if (faceDownCounts[j] != 0 && faceDownCounts[j] == tableau[j].size()) {
                            faceDownCounts[j] = faceDownCounts[j] - 1;
                        }
                    }

                    result = true;

                    break;
                }
            } else if (c.rank == foundation.rank && c.suit == foundation.suit) {
                // A non-empty foundation takes the card of its wanted rank and suit.
                if (pickColumn != -1) {
                    tableau[cursorCol].removeElementAt(tableau[cursorCol].size() - 1);
                    targetColumn = i;
                    toTableau = false;

                    System.out.println("gaere4");

                    stockChanged = false;

                    System.out.println("A2");
                    animateSingleCard(c,
                            colStride * cursorCol + colWidth * cursorCol,
                            tableauTop + cardGapY * tableau[cursorCol].size(),
                            screenWidth - 196 + 49 * i,
                            topRowY);
                } else {
                    System.out.println("gaere5");

                    stock.removeElementAt(stockIndex - 1);
                    stockIndex--;
                    targetColumn = i;
                    toTableau = false;

                    waste[wasteIndex] = null;

                    if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                        System.out.println("S3");
                        waste[2] = (Card) stock.elementAt(stockIndex - 1);
                        System.out.println("sluffIndex" + stockIndex);
                    }

                    stockChanged = false;

                    System.out.println("A3");
                    animateSingleCard(c,
                            cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                            topRowY,
                            screenWidth - 196 + 49 * i,
                            topRowY);

                    wasteIndex = -1;
                }

                score++;

                for (int j = 0; j < 7; j++) {
                    if (faceDownCounts[j] != 0 && faceDownCounts[j] == tableau[j].size()) {
                        faceDownCounts[j] = faceDownCounts[j] - 1;
                    }
                }

                result = true;
                break;
            }

            wasteIndex = -1;
        }

        // The win is checked before returning, so the popup shows at once.
        if (isGameWon()) {
            gameWon = true;
            repaint();
        }

        for (int i = 0; i < 7; i++) {
            if (faceDownCounts[i] != 0 && faceDownCounts[i] == tableau[i].size()) {
                faceDownCounts[i] = faceDownCounts[i] - 1;
            }
        }

        // The waste pick is cleared whatever the result.
        wasteIndex = -1;

        repaint();

        return result;
    }

    /** Moves the selected card to the foundation under the cursor */
    private void moveToFoundation() {
        // Fire on a foundation: tries the picked column's top card, or the picked waste card, on
        // foundation cursorCol - 2, and undoes the pick with revertMove if it does not fit.
        System.out.println("Stock size row col " + stock.size() + " " + region + " " + cursorCol);

        boolean validMove = false;

        // Top-row positions 2 to 5 map to foundations 0 to 3.
        int i = cursorCol - 2;

        Card foundation;

        // The wanted card is worked out as in playToFoundation: an ace for an empty pile, or the
        // next rank of the pile's suit.
        if (foundations[i] == null) {
            foundation = new Card(Card.ACE, 0);
        } else {
            // next card the foundation takes
            foundation = new Card(foundations[i].rank, foundations[i].suit);

            if (foundation.rank == Card.KING) {
                foundation.rank = Card.TWO;
            } else {
                foundation.rank = foundation.rank + 1;
            }
        }

        // tableau card or waste card
        Card c = pickColumn != -1 ? (Card) tableau[pickColumn].elementAt(tableau[pickColumn].size() - 1) : waste[wasteIndex];

        // Any ace goes on an empty foundation.
        if (foundation.rank == Card.ACE) {
            if (c.rank == Card.ACE) {
                // A column card comes off the top of pickColumn and flies from its old spot to the
                // foundation.
                if (pickColumn != -1) {
                    tableau[pickColumn].removeElementAt(tableau[pickColumn].size() - 1);
                    toTableau = false;
                    targetColumn = i;

                    System.out.println("A4");
                    animateSingleCard(c,
                            colStride * pickColumn + colWidth * pickColumn,
                            tableauTop + cardGapY * tableau[pickColumn].size(),
                            screenWidth - 196 + 49 * i,
                            topRowY);
                } else {
                    System.out.println("Stock size2 " + stock.size());
                    // A waste card leaves the stock at stockIndex - 1, where the top waste card is
                    // kept.
                    stock.removeElementAt(stockIndex - 1);
                    System.out.println("Stock size3 " + stock.size());

                    stockIndex--;
                    toTableau = false;
                    targetColumn = i;

                    waste[wasteIndex] = null;

                    if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                        System.out.println("S3");
                        waste[2] = (Card) stock.elementAt(stockIndex - 1);
                        System.out.println("sluffIndex" + stockIndex);
                        stockChanged = false;
                        System.out.println("Stock size5 " + stock.size());
                    } else {
                        stockChanged = false;
                    }

                    System.out.println("A5");
                    animateSingleCard(c,
                            cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                            topRowY,
                            screenWidth - 196 + 49 * i,
                            topRowY);

                    wasteIndex = -1;
                }

                score++;

                for (int j = 0; j < 7; j++) {
                    if (faceDownCounts[j] != 0 && faceDownCounts[j] == tableau[j].size()) {
                        faceDownCounts[j] = faceDownCounts[j] - 1;
                    }
                }

                validMove = true;
            }
        } else if (c.rank == foundation.rank && c.suit == foundation.suit) {
            // A matching card of the next rank continues the pile.
            if (pickColumn != -1) {
                tableau[pickColumn].removeElementAt(tableau[pickColumn].size() - 1);
                toTableau = false;
                targetColumn = i;

                System.out.println("A7");
                animateSingleCard(c,
                        colStride * pickColumn + colWidth * pickColumn,
                        tableauTop + cardGapY * tableau[pickColumn].size(),
                        screenWidth - 196 + 49 * i,
                        topRowY);
            } else {
                stock.removeElementAt(stockIndex - 1);
                stockIndex--;
                toTableau = false;
                targetColumn = i;

                waste[wasteIndex] = null;

                if (waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex >= 1) {
                    System.out.println("S3");
                    waste[2] = (Card) stock.elementAt(stockIndex - 1);
                    System.out.println("sluffIndex" + stockIndex);
                }

                stockChanged = false;

                animateSingleCard(c,
                        cardBackImage.getWidth() + 20 * (3 - wasteIndex),
                        topRowY,
                        screenWidth - 196 + 49 * i,
                        topRowY);

                wasteIndex = -1;
            }

            score++;

            for (int j = 0; j < 7; j++) {
                if (faceDownCounts[j] != 0 && faceDownCounts[j] == tableau[j].size()) {
                    faceDownCounts[j] = faceDownCounts[j] - 1;
                }
            }

            validMove = true;
        }

        // A card that does not fit is returned by revertMove.
        if (!validMove) {
            revertMove();
        }

        wasteIndex = -1;
        pickColumn = -1;

        // The win check and the face-down repair run after every attempt.
        if (isGameWon()) {
            gameWon = true;
            repaint();
        }

        for (int j = 0; j < 7; j++) {
            if (faceDownCounts[j] != 0 && faceDownCounts[j] == tableau[j].size()) {
                faceDownCounts[j] = faceDownCounts[j] - 1;
            }
        }

        wasteIndex = -1;
        repaint();
    }

    /**
     * Deals up to three cards from stockIndex into the waste, or rewinds stockIndex when every
     * card has been dealt. The top waste card is then always the stock element at stockIndex - 1.
     */
    private void dealFromStock() {
        freshGame = false;

        // A negative index is treated as the start of the stock.
        if (stockIndex < 0) {
            System.out.println("nc1");
            stockIndex = 0;
        }

        // Takes at most three cards, or fewer near the end; with 24 stock cards and stockIndex 22
        // it takes 2.
        int size = stock.size() - stockIndex > 3 ? 3 : stock.size() - stockIndex;

        // Deal new cards from stock pile
        waste[0] = null;
        // The old waste cards stay in the stock below stockIndex; only the visible slots are
        // cleared.
        waste[1] = null;
        waste[2] = null;

        // The stock is exhausted (or empty), so it is recycled by rewinding stockIndex to 0. Nothing
        // is dealt on this press; the next press deals from the top again.
        if (stock.size() <= stockIndex) {
            // stock exhausted: start again from the top, without animation
            System.out.println("nc2");
            // The rewind is saved at once.
            stockIndex = 0;
            waste[0] = null;
            waste[1] = null;
            waste[2] = null;

            saveGame();

            repaint();

            return;
        }

        System.out.println("sluffIndex" + stockIndex);

        Card[] temp = new Card[size];

        // stockIndex is advanced past the taken cards here; animateCardStack takes it back and
        // counts it up again card by card.
        for (int i = 0; i < size; i++) {
            temp[i] = (Card) stock.elementAt(stockIndex);
            stockIndex++;
        }

        System.out.println("sluffIndex" + stockIndex);

        // The cards fly from x 5 to x 40 + 20 per card in the top row.
        animateCardStack(temp, 5, topRowY, 40, topRowY);

        System.gc();
    }

    private boolean isGameWon() {
        // The game counts as won when the stock holds at most one card and no column has face-down
        // cards.
        if (stock.size() > 1) {
            return false;
        }

        // Any face-down card left in a column means the game is not won.
        for (int i = 0; i < 7; i++) {
            if (faceDownCounts[i] != 0) {
                return false;
            }
        }

        // A won game always reports a score of 52.
        score = 52;

        // The statistics are recorded only the first time a win is seen, because paint and every
        // move call this again.
        if (!recorded) {
            // The game number is stored again under its current value and read back; neither
            // result is used here.
            GameStore.setGameNumber(GameStore.getGameNumber("Klondike"), "Klondike");

            GameStore.getGameNumber("Klondike");

            // A stored best time of 0, or one slower than elapsedTime, is replaced by elapsedTime.
            int bestTime = GameStore.getBestTime("Klondike");

            // A stored best time of 0 means none yet; otherwise the lower time is kept.
            if (bestTime == 0 || bestTime > elapsedTime) {
                GameStore.setBestTime(elapsedTime, "Klondike");
            }

            // A win adds one to the win streak and resets the loss streak.
            GameStore.setWinStreak(GameStore.getWinStreak("Klondike") + 1, "Klondike");

            GameStore.setLossStreak(0, "Klondike");

            // The longest streak is raised when the new streak exceeds it.
            int winStreak = GameStore.getWinStreak("Klondike");

            if (winStreak > GameStore.getLongestWinStreak("Klondike")) {
                GameStore.setLongestWinStreak(winStreak, "Klondike");
            }

            Calendar c = Calendar.getInstance();

            // Day/month/year; the month gets + 1 because Calendar numbers months from zero.
            String today = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);

            // The result is stored with the fixed score of 52 set above.
            GameStore.saveResult(score, today, "Klondike");

            GameStore.saveStats("Klondike");

            // recorded stays true for the life of this screen.
            recorded = true;
        }

        return true;
    }

    /** Deals cards from the stock onto the waste */
    private void animateCardStack(Card[] from, int x, int y, int destX, int destY) {
        // Any column pick is cleared because a deal ends it.
        pickColumn = -1;
        int step = 0;

        // dragImages has one entry per dealt card, but only entry 0 is drawn, as animatingSingle
        // is set.
        dragImages = new Image[from.length];
        dragImages[0] = cardBackImage;

        animatingSingle = true;

        // stockIndex is taken back by the number of cards, then counted up one card at a time, so
        // the net change is zero.
        stockIndex -= dragImages.length;

        for (int i = 0; i < from.length; i++) {
            int stepY = (destY - y) / 3;
            int stepX = (destX + 20 * i - x) / 3;

            // Normalize to the 3 steps
            int offX = (destX + 20 * i - x) - stepX * 3;
            // Card i is aimed at destX + 20 * i; the remainder after three equal steps becomes the
            // start offset.
            int offY = (destY - y) - stepY * 3;

            animX = x + offX;
            animY = y + offY;

            dragImages[0] = cardBackImage;

            // Three frames: two themed stack images, then the card's own face.
            while (step < 3) {
                if (step == 0) {
                    dragImages[0] = stackImage1;
                }

                if (step == 1) {
                    dragImages[0] = stackImage2;
                }

                if (step == 2) {
                    dragImages[0] = from[i].image;
                }

                animX += stepX;
                animY += stepY;

                step++;
            }
            step = 0;
            // Card i fills slot 2 - i, so the last card dealt ends in the lowest filled slot,
            // which is the top of the waste. With three cards the first goes to slot 2 and the
            // third to slot 0.
            waste[2 - i] = from[i];

            stockIndex++;
        }

        animatingSingle = false;

        // The new waste is saved and input is accepted again.
        saveGame();

        busy = false;

        repaint();
    }

    /**
     * Moves one card to tableau or foundation targetColumn, as toTableau chooses, after the caller
     * has removed it from its old pile. Then it points the cursor at it, saves and checks for a
     * win.
     */
    private void animateSingleCard(Card from, int x, int y, int destX, int destY) {
        System.out.println("ANIMATED MOVE1");

        // The pick is cleared first, so callers see pickColumn as -1 once this returns.
        pickColumn = -1;

        // While busy it returns before the card is placed.
        if (busy) {
            return;
        }

        int step = 0;

        // Whole steps with the remainder as the start offset: with animSteps 4, going from x 0 to
        // x 102 gives a step of 25 and a start x of 2, ending at 102.
        int stepY = (destY - y) / animSteps;
        int stepX = (destX - x) / animSteps;

        // Normalize to animSteps
        int offX = (destX - x) - stepX * animSteps;
        int offY = (destY - y) - stepY * animSteps;

        animX = x + offX;
        animY = y + offY;

        // The card's face image is the single frame that paint draws while animatingStack is set.
        dragImages = new Image[1];
        dragImages[0] = from.image;

        animatingStack = true;

        System.out.println("stock.size()" + stock.size());

        // The position is stepped animSteps times from the offset start to the destination.
        while (step < animSteps) {
            animX += stepX;
            animY += stepY;
            step++;
        }

        animatingStack = false;

        // A card for the tableau is appended to the end of its column, and the cursor moves there.
        if (toTableau) {
            tableau[targetColumn].addElement(from);

            region = 1;

            cursorCol = targetColumn;

            // Only stockChanged is cleared here; the waste is not refilled.
            if (stockChanged && waste[0] == null && waste[1] == null && waste[2] == null && stock.size() != 0 && stockIndex != 0) {
                System.out.println("S6");
                stockChanged = false;
            }
        } else {
            // A card for a foundation replaces its previous top card, and the cursor moves to that
            // foundation's top-row position.
            foundations[targetColumn] = from;

            region = 0;

            cursorCol = targetColumn + 2;
        }

        repaint();

        // Every animated move is saved once the card is in place.
        saveGame();

        if (isGameWon()) {
            gameWon = true;
            repaint();
        }

        busy = false;

        // The next pick starts as a single card.
        pickIndex = 0;
    }

    /**
     * Moves a run to tableau column targetColumn after the caller has removed it from its old
     * pile; the cards are appended in array order, so the bottom card of the run must come first.
     */
    private void animateCardGroup(Card[] from, int x, int y, int destX, int destY) {
        System.out.println("ANIMATED MOVE2");

        // As in animateSingleCard, the pick is cleared before anything else.
        pickColumn = -1;

        if (busy) {
            return;
        }

        int step = 0;

        // Steps and offsets are worked out as in animateSingleCard.
        int stepY = (destY - y) / animSteps;
        int stepX = (destX - x) / animSteps;

        // Normalize to animSteps
        int offX = (destX - x) - stepX * animSteps;
        int offY = (destY - y) - stepY * animSteps;

        animX = x + offX;
        animY = y + offY;

        // One frame per card; paint stacks them columnSteps[0] apart while animatingStack holds.
        dragImages = new Image[from.length];

        for (int k = 0; k < from.length; k++) {
            dragImages[k] = from[k].image;
        }

        animatingStack = true;

        while (step < animSteps) {
            animX += stepX;
            animY += stepY;
            step++;
        }

        animatingStack = false;

        // The whole run is appended to the target column in order.
        for (int k = 0; k < dragImages.length; k++) {
            tableau[targetColumn].addElement(from[k]);
        }

        region = 1;

        cursorCol = targetColumn;

        repaint();

        // Saved and checked for a win, as after a single-card move.
        saveGame();

        if (isGameWon()) {
            gameWon = true;
            repaint();
        }

        // Input is accepted again.
        busy = false;
    }
}
