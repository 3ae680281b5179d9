/*
 * Runs a seven-column patience game on a javax.microedition.lcdui screen: it deals or restores the
 * columns, draws them with four foundation slots, and turns key presses and pointer taps or drags
 * into moves. Keys and taps share a small set of fields: selectedColumn and pickedExtra mark what
 * has focus, sourceColumn and pickDepth mark what has been picked, and focusMode says whether
 * focus is on the columns or the foundation row. Key moves take cards out of the source column and
 * hand them to animateAndPlace, which appends them to the target. Pointer drags take the cards out
 * as the drag starts; on release, dropOnTableau or moveToFoundation places them, and animateCards
 * puts refused cards back. Successful moves save the game, and the win check run on every paint
 * records the result once.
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
 * All state lives in instance fields shared by the paint, key and pointer handlers; keyPressed is
 * synchronized but the pointer handlers are not.
 */
public final class YukonCanvas extends BaseCanvas
{
  /**
   * Column x positions step by cardWidth plus columnSpacing, 46 + 5 = 51 pixels; drawFoundations
   * also uses it to centre the four slots.
   */
  int cardWidth = 46;
  /**
   * Vertical step, in pixels, between any two cards of a column, face-down or face-up; face-up
   * cards add their column's entry in columnOffsets on top of it.
   */
  int cardOverlap = 6;
  /**
   * Full gap for face-up cards; paint resets columnOffsets to the literal 21, which equals it.
   */
  int defaultOffset = 21;
  /**
   * Extra vertical gap per face-up card, one entry per column. paint resets each to 21 and shrinks
   * it for long columns, and the pointer code uses it to find which card a tap hit.
   */
  int[] columnOffsets = {defaultOffset, defaultOffset, defaultOffset, defaultOffset, defaultOffset, defaultOffset, defaultOffset};

  /**
   * How many cards above the top card the current focus covers: 0 means just the top card. Keys
   * grow and shrink it, a tap sets it from the tap height, and a refused drop leaves it at -1
   * until the next key.
   */
  int pickedExtra = 0;
  /**
   * Copy of pickedExtra taken when a pick is made; the move methods read this, not pickedExtra, to
   * know how many cards travel.
   */
  int pickDepth = 0;
  /**
   * Pixel width of one column slot, set by drawTableau; pointerPressed divides a tap's x by it, so
   * it is 0 until the first paint.
   */
  int columnStep = 0;
  /**
   * Overlay drawn over focused, picked or moving cards; its width also sets where a refused drag
   * starts its return.
   */
  Image highlightImage;
  /**
   * Shown for an empty foundation slot; its width also sets the slot spacing.
   */
  Image emptySlotImage;
  /**
   * Set while animateAndPlace runs; the pointer handlers return early while it is true.
   */
  boolean animating = false;
  /**
   * Cards in transit, deepest first, so index 0 is the card that must fit on the target.
   */
  Card[] draggedCards;
  /**
   * Start point of a pointer pick, the same value in every slot; only index 0 is read, for the
   * 20-pixel drag threshold and the return point.
   */
  int[] dragStartX;
  int[] dragStartY;
  /**
   * Current per-card positions of a pointer drag, drawn bottom-centre anchored by paint.
   */
  int[] dragX;
  int[] dragY;
  /**
   * True once a drag has lifted the cards out of the source column; those cards then exist only in
   * draggedCards until they are placed or handed back.
   */
  boolean dragging = false;
  boolean drawingDrag = false;
  /**
   * Top-left point at which draggedCards are drawn while drawingDrag is set.
   */
  int dragDrawX = 0;
  int dragDrawY = 0;
  /**
   * Slot 0 to 3 that has keyboard focus while focusMode is 0.
   */
  int foundationIndex = 0;
  /**
   * Time of the last select key or tap; a second one within 500 ms triggers autoMoveSelected. Zero
   * means no first tap is pending.
   */
  long lastTapTime = 0L;
  boolean pointerDown = false;
  /**
   * Drag events since the last press; pointerDragged ignores the first two so a shaky tap is not
   * read as a drag.
   */
  int dragEvents = 0;
  /**
   * The seven tableau columns, the same Vector objects held in element 0 of savedState.
   */
  Vector[] columns;
  /**
   * Horizontal gap between columns, 5 pixels.
   */
  int columnSpacing;
  /**
   * Single-slot array holding the tableau's top edge for taps; drawFoundations sets it to 30 + 71
   * + 6 = 107 on each paint.
   */
  int[] columnTopY = new int[1];
  Image faceDownImage;
  /**
   * 1 puts focus on the tableau columns, 0 on the foundation row.
   */
  int focusMode;
  /**
   * True after a pointer press; any key other than the two bottom-bar codes clears it. drawTableau
   * reads it to decide the selection highlight.
   */
  boolean pointerActive = false;
  /**
   * Column the picked cards come from, or -1 when nothing is picked. animateAndPlace reuses it as
   * the column that receives the cards.
   */
  int sourceColumn = -1;
  /**
   * Foundation slot that animateCards and animateAndPlace fill when sourceColumn is -1; -1 means
   * none.
   */
  int returnFoundation = -1;
  /**
   * Keeps isGameWon, which paint calls on every frame, from recording the same win more than once.
   */
  boolean scoreSaved = false;

  /**
   * Loads the card images, then either restores the saved game or deals a new one and saves it at
   * once, then attaches an image to every card in the columns.
   */
  public YukonCanvas(Solitaire solitaire, Display display)
  {
    super(solitaire, display);
    // Focus starts on the tableau.
    this.focusMode = 1;
    // Milliseconds are cut down to an int to make the start time.
    this.startTime = ((int)System.currentTimeMillis());
    // Column i starts with i face-down cards, 0 through 6.
    this.faceDownCounts = new int[] { 0, 1, 2, 3, 4, 5, 6 };
    this.columnSpacing = 5;
    this.cardImages = GameStore.loadCardImages(2);
    // A stored game wins over a new deal; loadSavedGame fills savedState and the columns are read
    // from its element 0.
    if (GameStore.hasSavedGame("Yukon"))
    {
      this.freshGame = false;
      loadSavedGame();
      this.columns = ((Vector[])this.savedState.elementAt(0));
    }
    else
    {
      // Deals seven columns from a new shuffle and saves the deal straight away.
      this.savedState = GameStore.dealCards(Shuffler.shuffle(), 7);
      this.columns = ((Vector[])this.savedState.elementAt(0));
      saveGame();
    }
    try
    {
      // Image names carry the theme number, themeIndex + 1.
      this.faceDownImage = Image.createImage("/cards/2/s" + (solitaire.themeIndex + 1) + "_card.png");
      this.backgroundImage = Image.createImage("/s" + (solitaire.themeIndex + 1) + "_back.jpg");
      this.emptySlotImage = Image.createImage("/cards/2/xCard.png");
      for (int i = 0; i < 7; i++)
      {
        for (int j = 0; j < this.columns[i].size(); j++)
        {
          Card card = (Card)this.columns[i].elementAt(j);
          // Card images are keyed by rank + suit * 13 as a string; rank 5 in suit 2 gives the key
          // "31".
          card.image = ((Image)this.cardImages.get("" + (card.rank + card.suit * 13)));
          this.highlightImage = Image.createImage("/cards/2/color_overlay2.png");
        }
      }
    }
    catch (IOException ioException)
    {
      // A failed load is only printed; images not loaded by then stay null.
      System.out.println("IOException" + ioException);
    }
  }

  /**
   * Draws the board, time bar and foundations only while the board is shown, then overlays, moving
   * cards and popups in that order so the popups end up on top.
   */
  protected final void paint(Graphics graphics)
  {
    // Columns are only laid out while boardHidden is false. Popups and drags below are drawn on
    // every paint.
    if (!this.boardHidden)
    {
      this.screenWidth = getWidth();
      this.screenHeight = getHeight();
      // Every column starts each frame at the full 21-pixel gap, so a column that has got shorter
      // regains its spacing.
      for (int i = 0; i < this.columnOffsets.length; i++)
      {
        this.columnOffsets[i] = 21;
      }
      // shrink the face-up spacing of long columns so they fit on screen
      for (int i = 0; i < this.columns.length; i++)
      {
        int step;
        // Columns with no face-up card are skipped, which also keeps the division below from using
        // zero.
        if (this.columns[i].size() - this.faceDownCounts[i] != 0)
        {
          // Space left below the fixed bands is shared among the face-up cards. A 480-pixel screen
          // with 3 face-down and 20 face-up cards gives 480 - 228 - 4 * 6 = 228, then 228 / 20 + 1
          // = 12, and 12 - 6 leaves a 6-pixel gap.
          step = (this.screenHeight - 24 - 142 - 50 - 12 - (this.faceDownCounts[i] + 1) * this.cardOverlap) / (this.columns[i].size() - this.faceDownCounts[i]) + 1;
          // The gap only shrinks from 21 here, never grows.
          if (step - this.cardOverlap < this.columnOffsets[i])
          {
            this.columnOffsets[i] = (step - this.cardOverlap);
          }
        }
      }
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(125, 125, 124);
      // The background image starts 24 pixels down.
      graphics.drawImage(this.backgroundImage, 0, 24, Graphics.TOP | Graphics.LEFT);
      drawTableau(graphics, 101);
      // Image loading and onFirstPaint run once, on the first paint with the board shown.
      if (!this.imagesLoaded)
      {
        ImageLoader.loadImages();
        this.imagesLoaded = true;
        onFirstPaint(graphics);
      }
      ImageLoader.drawTimeBar(graphics, this, this.elapsedTime, this.moves, this.score);
      // drawFoundations also sets columnTopY, which pointerPressed needs before a tap can reach a
      // column.
      drawFoundations(graphics, 30);
    }
    paintOverlay(graphics);
    // isGameWon runs on every paint; it also records the win, guarded by scoreSaved.
    this.gameWon = isGameWon();
    if (this.gameWon)
    {
      ImageLoader.drawInfoPopup(graphics, this, "Congratulations! You have won!");
    }
    if (this.drawingDrag)
    {
      // Each card sits lower than the last by column 1's gap plus the overlap, starting at
      // dragDrawX and dragDrawY.
      for (int i = 0; i < this.draggedCards.length; i++)
      {
        graphics.drawImage(this.draggedCards[i].image, this.dragDrawX, this.dragDrawY + (this.columnOffsets[1] + this.cardOverlap) * i, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.highlightImage, this.dragDrawX, this.dragDrawY + (this.columnOffsets[1] + this.cardOverlap) * i, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (this.dragging)
    {
      // Every card shares the pointer's x; the y values were spaced out in pointerDragged.
      for (int i = 0; i < this.draggedCards.length; i++)
      {
        // The stack is lifted 20 pixels plus 7 per card so the finger does not hide it.
        graphics.drawImage(this.draggedCards[i].image, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 7, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawImage(this.highlightImage, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 7, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    // Message popups are drawn last so they cover the cards.
    if (this.invalidMove)
    {
      ImageLoader.drawInfoPopup(graphics, this, "Invalid move!");
    }
    if (this.message != null)
    {
      ImageLoader.drawInfoPopup(graphics, this, this.message);
    }
  }

  /**
   * Draws the seven columns from the given top y and records it in tableauTop, and the slot width
   * in columnStep, for the move and pointer code. Cards below index faceDownCounts[i] show the
   * back image; the rest show their face.
   */
  private void drawTableau(Graphics graphics, int y)
  {
    this.columnStep = this.columnSpacing + this.cardWidth;
    this.tableauTop = y;
    for (int i = 0; i < 7; i++)
    {
      // An empty focused column has no card to overlay, so the highlight is drawn alone at its
      // slot.
      if ((this.focusMode == 1) && (this.selectedColumn == i) && (this.columns[i].size() == 0))
      {
        graphics.drawImage(this.highlightImage, 3 + this.columnSpacing * i + this.cardWidth * i, 6 + this.tableauTop, Graphics.TOP | Graphics.LEFT);
      }
      for (int j = 0; j < this.columns[i].size(); j++)
      {
        Card card = (Card)this.columns[i].elementAt(j);
        int offset = 0;
        // The first face-up card, at index equal to the face-down count, gets no extra gap; each
        // later one adds columnOffsets[i]. With 2 face-down cards and a gap of 21, index 4 gets
        // 42.
        if (j > this.faceDownCounts[i])
        {
          offset = this.columnOffsets[i] * (j - this.faceDownCounts[i]);
          // When the column is squeezed and focus covers more than the top card, the card just
          // after the lowest focused card is pushed down to a full 21-pixel gap, uncovering more
          // of that focused card; the cards after it keep their places.
          if ((this.columnOffsets[i] < 21) && (this.pickedExtra > 0) && (j == this.columns[i].size() - this.pickedExtra) && (i == this.selectedColumn))
          {
            offset = this.columnOffsets[i] * (j - this.faceDownCounts[i]) - this.columnOffsets[i] + 21;
          }
        }
        // x = 3 + i*(5+46), so column 2 sits at x 105.
        graphics.drawImage(j >= this.faceDownCounts[i] ? ((Card)this.columns[i].elementAt(j)).image : this.faceDownImage, 3 + this.columnSpacing * i + this.cardWidth * i, 6 + this.tableauTop + this.cardOverlap * j + offset, Graphics.TOP | Graphics.LEFT);
        // The keyboard focus highlight covers the top pickedExtra + 1 cards. It is left off the
        // column that is already the pick source, unless a pointer press is active and no drag is
        // running.
        if ((this.focusMode == 1) && (this.selectedColumn == i))
        {
          if ((j >= this.columns[i].size() - 1 - this.pickedExtra) && ((this.sourceColumn != this.selectedColumn) || ((this.pointerActive) && (!this.dragging))))
          {
            graphics.drawImage(this.highlightImage, 3 + this.columnSpacing * i + this.cardWidth * i, 6 + this.tableauTop + this.cardOverlap * j + offset, Graphics.TOP | Graphics.LEFT);
          }
        }
        // Picked cards keep their own highlight, sized by pickDepth, while showMoveHighlight is
        // set.
        if ((this.sourceColumn == i) && (this.showMoveHighlight) && (j >= this.columns[i].size() - 1 - this.pickDepth))
        {
          graphics.drawImage(this.highlightImage, 3 + this.columnSpacing * i + this.cardWidth * i, 6 + this.tableauTop + this.cardOverlap * j + offset, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  /**
   * Draws the four slots at height y, an empty one as emptySlotImage and a filled one as its top
   * card; each slot sits 6 pixels plus a slot width right of the previous one.
   */
  private void drawFoundations(Graphics graphics, int y)
  {
    // Centres 4 cards of width 46 and 3 gaps of 6: a 360-pixel screen gives (360 - 18 - 184) / 2 =
    // 79.
    int x = (this.screenWidth - 18 - 4 * this.cardWidth) / 2;
    for (int i = 0; i < 4; i++)
    {
      graphics.drawImage(this.foundations[i] == null ? this.emptySlotImage : this.foundations[i].image, x + 6 * i + this.emptySlotImage.getWidth() * i, y, Graphics.TOP | Graphics.LEFT);
      if ((this.focusMode == 0) && (this.foundationIndex == i))
      {
        graphics.drawImage(this.highlightImage, x + 6 * i + this.emptySlotImage.getWidth() * i, y, Graphics.TOP | Graphics.LEFT);
      }
    }
    // With the y of 30 from paint, the tableau's tap area starts at 107.
    this.columnTopY[0] = (y + 71 + 6);
  }

  /**
   * Handles the key codes this canvas uses: -5 picks, moves or places, -3 and -4 move focus left
   * and right with wrap-around, and -1 and -2 grow or shrink the focused run or switch between the
   * tableau and the foundation row. Keys that get past the early returns then go to handleKey and
   * trigger a repaint. pointerPressed also calls this for taps on the bottom bar.
   */
  public final synchronized void keyPressed(int keyCode)
  {
    // Codes -6 and -7 sent by a pointer tap keep pointerActive set; any other key, or those codes
    // while no pointer press is active, clears it.
    if ((keyCode != -6) && (keyCode != -7) || (!this.pointerActive)) {
      this.pointerActive = false;
    }
    // A drag that was handed back left pickedExtra at -1 to show no highlight. Keys start again
    // from the top card, as on a fresh pick.
    if (this.pickedExtra < 0) {
      this.pickedExtra = 0;
    }
    // After a win only -6 is processed.
    if ((this.gameWon) && (keyCode != -6))
    {
      return;
    }
    // Any key other than -5 cancels a pending double press.
    if (keyCode != -5)
    {
      this.lastTapTime = 0L;
    }
    else
    {
      // A second -5 within 500 ms on the column just picked sends that pick to the first place
      // that takes it.
      if ((this.lastTapTime != 0L) && (System.currentTimeMillis() - this.lastTapTime < 500L) && (keyCode == -5) && (this.sourceColumn == this.selectedColumn))
      {
        autoMoveSelected();
        return;
      }
      this.lastTapTime = System.currentTimeMillis();
    }
    // A column whose cards are all face down turns its top card up: a count of 3 on a 3-card
    // column drops to 2.
    for (int j = 0; j < 7; j++)
    {
      if ((this.faceDownCounts[j] != 0) && (this.faceDownCounts[j] == this.columns[j].size()))
      {
        this.faceDownCounts[j] -= 1;
      }
    }
    if (keyCode == -5)
    {
      // Pressing on the column already picked drops the pick; on another column it tries the move
      // there.
      if ((this.focusMode == 1) && (this.sourceColumn != -1))
      {
        if (this.selectedColumn == this.sourceColumn)
        {
          this.sourceColumn = -1;
          repaint();
          return;
        }
        System.out.println("Move ACROSS");
        moveAcrossColumns();
      }
      else if ((this.focusMode == 1) && (this.sourceColumn == -1))
      {
        // With no pick yet, the focused column and its focused run become the pick.
        this.sourceColumn = this.selectedColumn;
        this.pickDepth = this.pickedExtra;
        selectColumn();
      }
      else if (this.focusMode == 0)
      {
        // In the foundation row, the top card of the selected column is tried on the focused slot;
        // a refused card goes to revertMove.
        if (!tryFoundationAt())
        {
          revertMove();
        }
        this.sourceColumn = -1;
      }
    }
    else if (keyCode == -4)
    {
      this.pickedExtra = 0;
      if (this.focusMode == 0)
      {
        if (this.foundationIndex < 3)
        {
          this.foundationIndex += 1;
        }
        else
        {
          this.foundationIndex = 0;
        }
      }
      else if (this.selectedColumn < 6) {
        this.selectedColumn += 1;
      } else {
        this.selectedColumn = 0;
      }
    }
    else if (keyCode == -3)
    {
      this.pickedExtra = 0;
      if (this.focusMode == 0)
      {
        if (this.foundationIndex > 0) {
          this.foundationIndex -= 1;
        } else {
          this.foundationIndex = 3;
        }
      }
      else if (this.selectedColumn > 0) {
        this.selectedColumn -= 1;
      } else {
        this.selectedColumn = 6;
      }
    }
    else if (keyCode == -1)
    {
      // With a pick held, this key moves focus to the foundation row; otherwise it grows the focus
      // by one card while a face-up card is above it. A 5-card column with 2 face down lets
      // pickedExtra reach 2, covering indices 2 to 4.
      if (this.sourceColumn != -1) {
        this.focusMode = 0;
      } else if (this.faceDownCounts[this.selectedColumn] < this.columns[this.selectedColumn].size() - 1 - this.pickedExtra) {
        this.pickedExtra += 1;
      }
    }
    else if (keyCode == -2) {
      // This key leaves the foundation row first; only on the tableau does it shrink the focused
      // run.
      if (this.focusMode == 0)
      {
        this.focusMode = 1;
      }
      else if (this.pickedExtra != 0)
      {
        this.pickedExtra -= 1;
      }
    }
    handleKey(keyCode);
    repaint();
  }

  public final void keyReleased(int keyCode)
  {
  }

  /**
   * If the screen is hidden mid-drag, the lifted cards go back to their source column before the
   * game pauses.
   */
  protected final void hideNotify()
  {
    if ((this.draggedCards != null) && (this.dragging))
    {
      animateCards(1, 1, 1, 1);
      this.dragging = false;
    }
    pauseGame();
  }

  protected final void showNotify()
  {
    resumeGame();
  }

  /**
   * Starts a pointer action: bottom-bar taps become -6 or -7 key presses, a quick second tap
   * auto-moves the pick, and a tap below columnTopY picks the tapped card and every card above it
   * in that column, filling draggedCards for pointerDragged.
   */
  protected final void pointerPressed(int x, int y)
  {
    this.pointerDown = true;
    this.dragEvents = 0;
    // A drag left open without a release is put back first.
    if ((this.draggedCards != null) && (this.dragging))
    {
      animateCards(1, 1, 1, 1);
      this.dragging = false;
    }
    if (this.animating)
    {
      return;
    }
    this.pointerActive = true;
    // soft key bar at the bottom of the screen
    if (y > this.screenHeight - 50 - 10)
    {
      // The left 80 pixels act as key -6 and the right 80 as -7; the middle of the bar does
      // nothing.
      if (x < 80)
      {
        keyPressed(-6);
      }
      else
      {
        if (x > this.screenWidth - 80)
        {
          keyPressed(-7);
        }
        else
        {
          return;
        }
      }
      return;
    }
    // A second tap within 500 ms while a pick is held goes to autoMoveSelected.
    if ((this.lastTapTime != 0L) && (System.currentTimeMillis() - this.lastTapTime < 500L) && (this.sourceColumn != -1))
    {
      autoMoveSelected();
      return;
    }
    this.lastTapTime = System.currentTimeMillis();
    for (int i = 0; i < 7; i++)
    {
      if ((this.faceDownCounts[i] != 0) && (this.faceDownCounts[i] == this.columns[i].size()))
      {
        this.faceDownCounts[i] -= 1;
      }
    }
    // Only taps lower than columnTopY[0] reach the columns.
    if ((y >= this.columnTopY[0]) && (y > this.columnTopY[0]))
    {
      this.focusMode = 1;
      // An x of 120 with a column step of 51 selects column 2; taps right of the last column clamp
      // to 6.
      this.selectedColumn = (x / this.columnStep);
      if (this.selectedColumn > 6) {
        this.selectedColumn = 6;
      }
      // A tap on a column makes it the pick source at once.
      this.sourceColumn = this.selectedColumn;
      // columnBottom is the y just below the column's last card: 6 pixels per face-down card
      // plus overlap+offset per face-up card. The loop walks up from the top card and stops at the
      // first card whose band contains the tap. j then counts the cards above the top card that
      // are picked up.
      int columnBottom = this.columnTopY[0] + (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]) * (this.cardOverlap + this.columnOffsets[this.selectedColumn]) + this.faceDownCounts[this.selectedColumn] * this.cardOverlap;
      this.sourceColumn = this.selectedColumn;
      // If the tap lies above every face-up band, the whole face-up run is picked: 6 cards with 2
      // face down give 3.
      this.pickedExtra = (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn] - 1);
      this.pickDepth = (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn] - 1);
      // With a top of 107, 2 face down, 4 face up and a gap of 21, columnBottom is 107 + 4 * 27 +
      // 12 = 227; a tap at y 180 passes 176 > 173 at j = 1, so the top two cards are picked.
      for (int j = 0; j < this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]; j++)
      {
        if (y - 4 > columnBottom - (j + 1) * (this.cardOverlap + this.columnOffsets[this.selectedColumn]))
        {
          this.pickedExtra = j;
          this.pickDepth = j;
          break;
        }
      }
      // An empty column with a face-down count of 0 gives pickDepth -1 and zero-length arrays,
      // which pointerDragged ignores.
      this.draggedCards = new Card[this.pickDepth + 1];
      this.dragStartX = new int[this.pickDepth + 1];
      this.dragStartY = new int[this.pickDepth + 1];
      this.dragX = new int[this.pickDepth + 1];
      this.dragY = new int[this.pickDepth + 1];
      for (int j = 0; j < this.pickDepth + 1; j++)
      {
        // Copied deepest first; the cards stay in the column until a drag lifts them.
        this.draggedCards[j] = ((Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickedExtra + j));
      }
      for (int j = 0; j < this.draggedCards.length; j++)
      {
        this.dragStartX[j] = x;
        // The y is worked out from the column's height, not taken from the tap.
        this.dragStartY[j] = (101 + (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]) * (this.columnOffsets[this.selectedColumn] + this.cardOverlap) + this.faceDownCounts[this.sourceColumn] * this.cardOverlap + this.draggedCards[0].image.getHeight());
      }
    }
    repaint();
  }

  /**
   * Turns a held press into a drag: after two ignored events and a 20-pixel move from the start
   * point, it removes the picked cards from the source column and from then on moves them with the
   * pointer.
   */
  protected final void pointerDragged(int x, int y)
  {
    if ((this.draggedCards == null) || (this.draggedCards.length == 0)) {
      return;
    }
    if (this.pointerDown) {
      this.dragEvents += 1;
    }
    // Only the third and later drag events since the press count.
    if (this.dragEvents > 2){
    
            if (this.animating) {
              return;
            }
            // Drags into the bottom bar are ignored, so the cards stay where they last were.
            if (y > this.screenHeight - 50 - 10) {
              return;
            }
            this.freshGame = false;
            // The cards follow the pointer, each one a column gap plus overlap below the last.
            if (this.dragging) {
              for (int j = 0; j < this.draggedCards.length; j++)
              {
                this.dragX[j] = x;
                this.dragY[j] = (y + (this.columnOffsets[this.selectedColumn] + this.cardOverlap) * j);
              }
            } else {
              // Within 20 pixels on both axes (squared distance under 400) nothing is lifted yet;
              // a move of 15 pixels each way gives 225 twice and still waits.
              if (((this.dragStartX[0] - x) * (this.dragStartX[0] - x) < 400) && ((this.dragStartY[0] - y) * (this.dragStartY[0] - y) < 400)) {
                this.dragging = false;
              } else {
                if (this.sourceColumn != -1) {
                  for (int j = 0; j < this.draggedCards.length; j++)
                  {
                    this.dragX[j] = x;
                    this.dragY[j] = (y + this.cardOverlap * j);
                    if (this.sourceColumn != -1) {
                      // One card comes off the column's end per dragged card, which removes
                      // exactly the cards copied into draggedCards, since those were the top
                      // pickDepth + 1.
                      this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1);
                    }
                  }
                  this.dragging = true;
                }
              }
            }
            repaint();
          }
  }

  /**
   * Ends a drag: works out where refused cards are sent back, picks a target column from x, then
   * tries a foundation for drops above y 151 and the tableau otherwise. A refused drop puts the
   * cards back in the source column through animateCards.
   */
  protected final void pointerReleased(int x, int y)
  {
    this.pointerDown = true;
    if (this.animating)
    {
      return;
    }
    repaint();
    if (this.dragging)
    {
      int backX = 0;
      int backY = 0;
      // backX and backY are the screen point handed to animateCards when a drop fails. The cards
      // go back to sourceColumn either way.
      for (int i = 0; i < 7; i++)
      {
        // backX comes from the start x in 52-pixel bands: a start at x 120 falls in band 2 and
        // gives 104. backY is the source column's height plus 10, using its size after the cards
        // were lifted; a start right of 364 leaves both at 0.
        if (this.dragStartX[0] < 52 * (i + 1)){
          int bottom = (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]) * this.columnOffsets[this.sourceColumn] + (this.columns[this.sourceColumn].size() - 1) * this.cardOverlap + 24 + 6 + 71;
          System.out.println("bottom cardH2[pickAt] " + bottom + " " + this.columnOffsets[this.sourceColumn]);
          backX = 52 * i;
          backY = bottom + 10;

          break;
        }
      }
      System.out.println("p q " + backX + " " + backY);
      this.dragging = false;
      for (int i = 0; i < 7; i++)
      {
        // Takes the first column whose right edge, 51 * (i + 1), is at or past x; a drop right of
        // 357 keeps the previous selectedColumn.
        if (x <= this.columnSpacing * (i + 1) + this.cardWidth * (i + 1))
        {
          this.selectedColumn = i;
          break;
        }
      }
      int selCol = this.selectedColumn;
      // released over the foundation row
      if (y < 151)
      {
        // Same slot layout as drawFoundations, with each edge 3 pixels short of a 52-pixel step. A
        // 360-pixel screen gives sx 79 and edges at 128, 180, 232 and 284.
        int sx = (this.screenWidth - 18 - 4 * this.cardWidth) / 2;
        if (x < sx + 46 + 6 - 3)
        {
          this.selectedColumn = 0;
        }
        else if (x < sx + 104 - 3)
        {
          this.selectedColumn = 1;
        }
        else if (x < sx + 156 - 3)
        {
          this.selectedColumn = 2;
        }
        else if (x < sx + 208 - 3)
        {
          this.selectedColumn = 3;
        }
        // Only a single card let go over a slot can go to a foundation. A run, a card let go right
        // of the last slot, or a card the foundation refuses, is tried on the column first chosen
        // above, and is sent back if that fails too.
        if ((this.draggedCards.length > 1) || (x >= sx + 208 - 3) || (!moveToFoundation()))
        {
          // selectedColumn held a slot number, so the column chosen from x is restored first.
          this.selectedColumn = selCol;
          if (!dropOnTableau())
          {
            // -1 shows no focus highlight until the next key resets it to 0.
            this.pickedExtra = -1;
            // The return starts half an overlay width left of, and 111 pixels above, the release
            // point.
            animateCards(x - this.highlightImage.getWidth() / 2, y - 20 - 71 - 20, backX, backY);
          }
        }
      }
      else
      {
        if (!dropOnTableau())
        {
          System.out.println("DROP ACROSS");
          this.pickedExtra = -1;
          animateCards(x - this.highlightImage.getWidth() / 2, y - 20 - 71 - 20, backX, backY);
        }
        else
        {
          // After a successful drop, any column left all face down turns its top card up.
          for (int i = 0; i < 7; i++)
          {
            if ((this.faceDownCounts[i] != 0) && (this.faceDownCounts[i] == this.columns[i].size()))
            {
              this.faceDownCounts[i] -= 1;
            }
          }
        }
      }
    }
  }

  /**
   * Sends the current pick to the first place that takes it: a single card (pickDepth 0) tries the
   * foundations first, then any column via moveToAnyColumn. Does nothing on an empty focused
   * column.
   */
  private void autoMoveSelected()
  {
    if ((this.selectedColumn >= 0) && (this.columns[this.selectedColumn].size() == 0) && (this.focusMode == 1))
    {
      return;
    }
    System.out.println("PickIndex " + this.pickDepth);
    if ((this.pickDepth == 0) && (tryFoundations()))
    {
      return;
    }
    moveToAnyColumn();
  }

  /**
   * Places draggedCards[0] on foundation slot selectedColumn, which pointerReleased sets to the
   * slot number before calling. The card is already out of its column, so nothing is removed here.
   * Returns false with no pick, or when the slot refuses the card.
   */
  private boolean moveToFoundation()
  {
    boolean moved = false;
    if (this.sourceColumn == -1)
    {
      return false;
    }
    Card card = this.draggedCards[0];
    // An ace takes any empty slot.
    if ((this.draggedCards.length != 0) && (card.rank == Card.ACE) && (this.foundations[this.selectedColumn] == null))
    {
      this.foundations[this.selectedColumn] = card;
      // The source column turns its top card up if only face-down cards are left.
      if ((this.faceDownCounts[this.sourceColumn] != 0) && (this.faceDownCounts[this.sourceColumn] == this.columns[this.sourceColumn].size()))
      {
        this.faceDownCounts[this.sourceColumn] -= 1;
      }
      this.sourceColumn = -1;
      this.score += 1;
      saveGame();
      moved = true;
    }
    else if ((this.draggedCards.length != 0) && (this.foundations[this.selectedColumn] != null) && (canPlaceOnFoundation(this.draggedCards[0], this.foundations[this.selectedColumn])))
    {
      // Otherwise canPlaceOnFoundation has accepted the card on the slot's top card.
      this.foundations[this.selectedColumn] = card;
      this.sourceColumn = -1;
      moved = true;
      this.score += 1;
      saveGame();
    }
    repaint();
    return moved;
  }

  /**
   * True when card1 is one rank below card2, when card2 is null, or for ACE under ACE_HIGH; suits
   * and colours are not compared.
   */
  private static boolean isOneRankBelow(Card card1, Card card2)
  {
    if (card2 == null)
    {
      return true;
    }
    if ((card1.rank == Card.ACE) && (card2.rank == Card.ACE_HIGH))
    {
      return true;
    }
    if (card1.rank == card2.rank - 1)
    {
      return true;
    }
    return false;
  }

  /**
   * Same rank test as isOneRankBelow plus a colour difference; a null card2 accepts any card.
   */
  private static boolean canStackAlternating(Card card1, Card card2)
  {
    if (card2 == null)
    {
      return true;
    }
    if ((card1.rank == Card.ACE) && (card2.rank == Card.ACE_HIGH) && (card1.colour != card2.colour))
    {
      return true;
    }
    if ((card1.rank == card2.rank - 1) && (card1.colour != card2.colour))
    {
      return true;
    }
    return false;
  }

  /**
   * card1 is the card to place and card2 the slot's top card. An empty slot takes only an ace;
   * otherwise card1 must be one rank above card2 in the same suit, with ACE_HIGH allowed on ACE.
   */
  private static boolean canPlaceOnFoundation(Card card1, Card card2)
  {
    if ((card2 == null) && (card1.rank != Card.ACE))
    {
      return false;
    }
    if ((card2 == null) && (card1.rank == Card.ACE))
    {
      return true;
    }
    if ((card1.rank == Card.ACE_HIGH) && (card2.rank == Card.ACE) && (card1.suit == card2.suit))
    {
      return true;
    }
    if ((card1.rank - 1 == card2.rank) && (card1.suit == card2.suit))
    {
      return true;
    }
    return false;
  }

  /**
   * Checks each adjacent pair in the focused run of sourceColumn, from the deepest card up, as
   * isOneRankBelow(lower card, card on it). With pickedExtra 0 there is no pair and the result is
   * true.
   */
  private boolean isPickSequenceValid()
  {
    for (int i = 0; i < this.pickedExtra; i++)
    {
      Card card1 = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickedExtra + i);
      Card card2 = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickedExtra + i + 1);
      if (!isOneRankBelow(card1, card2))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks each adjacent pair of draggedCards with the upper card as the first argument, so each
   * card must be one rank below the card under it; a single card passes.
   */
  private boolean isDraggedSequence()
  {
    for (int i = 0; i < this.draggedCards.length - 1; i++)
    {
      Card card1 = this.draggedCards[i];
      Card card2 = this.draggedCards[(i + 1)];
      System.out.println("1Card A" + card2.rank + card2.suit);
      System.out.println("1Card B" + card1.rank + card1.suit);
      if (!isOneRankBelow(card2, card1))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Like canStackAlternating without the ACE and ACE_HIGH case; isGameWon uses it to check whole
   * columns.
   */
  private static boolean canStackOppositeColour(Card card1, Card card2)
  {
    if (card2 == null)
    {
      return true;
    }
    if ((card1.rank == card2.rank - 1) && (card1.colour != card2.colour))
    {
      return true;
    }
    return false;
  }

  /**
   * Four cases in turn: a run led by a king to an empty column, a single king to an empty column,
   * one card onto a column, and a checked run onto a column. moved records success so a failed
   * try is rejected.
   */
  private void moveAcrossColumns()
  {
    boolean moved = false;
    System.out.println("Move ACROSS+1");
    // Nothing is moved from a null column.
    if (this.columns[this.sourceColumn] == null){
      return;
    }
    // A run headed by a king goes onto an empty column.
    if ((this.sourceColumn != -1) && (this.columns[this.sourceColumn].size() != 0) && (this.columns[this.selectedColumn].size() == 0) && (this.pickDepth != 0) && (((Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth)).rank == Card.KING))
    {
      System.out.println("Move ACROSS 2");
      moved = false;
      this.draggedCards = new Card[this.pickDepth + 1];
      for (int j = 0; j < this.pickDepth + 1; j++)
      {
        // size - 1 - (pickDepth - j) is the same index on each pass, since each removal shifts the
        // rest down: 5 cards with pickDepth 2 take index 2 three times, deepest card first.
        this.draggedCards[j] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - (this.pickDepth - j));
        this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1 - (this.pickDepth - j));
      }
      // The source turns its new top card up if only face-down cards remain.
      if ((this.columns[this.sourceColumn].size() == this.faceDownCounts[this.sourceColumn]) && (this.columns[this.sourceColumn].size() != 0)) {
        this.faceDownCounts[this.sourceColumn] -= 1;
      }
      int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
      int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
      // Start and end points come from each column's height after the removal; animateAndPlace
      // then appends draggedCards to selectedColumn and saves.
      animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + this.cardOverlap * this.columns[this.sourceColumn].size() + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
      this.sourceColumn = -1;
      return;
    }
    // Reached only with pickDepth 0, since a deeper king run took the branch above, so one king
    // moves.
    if ((this.sourceColumn != -1) && (this.columns[this.sourceColumn].size() != 0) && (this.columns[this.selectedColumn].size() == 0) && (((Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth)).rank == Card.KING))
    {
      System.out.println("Move ACROSS 3");
      this.draggedCards = new Card[1];
      this.draggedCards[0] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1);
      this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1);
      if ((this.columns[this.sourceColumn].size() == this.faceDownCounts[this.sourceColumn]) && (this.columns[this.sourceColumn].size() != 0)) {
        this.faceDownCounts[this.sourceColumn] -= 1;
      }
      int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
      int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
      animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + this.cardOverlap * this.columns[this.sourceColumn].size() + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
      this.sourceColumn = -1;
      repaint();
      return;
    }
    // Both columns hold cards here, and the lowest picked card must fit on the target's top card.
    // When the target is empty and the lowest picked card is no king, none of the branches runs
    // and the pick stays held.
    if ((this.columns[this.selectedColumn].size() != 0) && (this.columns[this.sourceColumn].size() != 0))
    {
      // With pickDepth 0 both choices read the top card.
      Card card1 = this.pickDepth == 0 ? (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1) : (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth);
      Card card2 = (Card)this.columns[this.selectedColumn].elementAt(this.columns[this.selectedColumn].size() - 1);
      // A single card goes onto a column.
      if ((this.columns[this.sourceColumn].size() != 0) && (this.sourceColumn != -1) && (canStackAlternating(card1, card2)) && (this.pickDepth == 0))
      {
        System.out.println("Move ACROSS 4");
        this.draggedCards = new Card[1];
        this.draggedCards[0] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1);
        this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1);
        if ((this.faceDownCounts[this.sourceColumn] != 0) && (this.faceDownCounts[this.sourceColumn] == this.columns[this.sourceColumn].size())) {
          this.faceDownCounts[this.sourceColumn] -= 1;
        }
        moved = true;
        int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
        int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
        animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + this.cardOverlap * this.columns[this.sourceColumn].size() + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
      }
      else if ((this.columns[this.sourceColumn].size() != 0) && (this.sourceColumn != -1) && (canStackAlternating(card1, card2)) && (this.pickDepth > 0) && (isPickSequenceValid()))
      {
        // A run goes onto a column when the fit test and isPickSequenceValid both pass. The index
        // stays fixed as in the king branch: 5 cards with pickDepth 2 take index 2 three times.
        this.draggedCards = new Card[this.pickDepth + 1];
        for (int j = 0; j < this.pickDepth + 1; j++)
        {
          this.draggedCards[j] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth + j);
          this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth + j);
        }
        if ((this.faceDownCounts[this.sourceColumn] != 0) && (this.faceDownCounts[this.sourceColumn] == this.columns[this.sourceColumn].size())) {
          this.faceDownCounts[this.sourceColumn] -= 1;
        }
        moved = true;
        int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
        int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
        animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + this.cardOverlap * this.columns[this.sourceColumn].size() + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
      }
      // The source column turns its top card up if only face-down cards remain.
      if ((this.columns[this.sourceColumn].size() == this.faceDownCounts[this.sourceColumn]) && (this.columns[this.sourceColumn].size() != 0)) {
        this.faceDownCounts[this.sourceColumn] -= 1;
      }
      this.sourceColumn = -1;
      // A move that no branch accepted goes to revertMove.
      if (!moved)
      {
        revertMove();
      }
      repaint();
      return;
    }
  }

  /**
   * Tries columns 0 to 6 in order and takes the first that fits. moved marks success.
   */
  private void moveToAnyColumn()
  {
    boolean moved = false;
    this.freshGame = false;
    // Kept so focus returns here when no column accepts the pick.
    int selCol = this.selectedColumn;
    for (int i = 0; i < 7; i++)
    {
      // selectedColumn is the target under test, and on success it stays on the column that took
      // the cards. The source column itself is tried as well.
      this.selectedColumn = i;
      // A king run goes to the first empty column.
      if ((this.sourceColumn != -1) && (this.columns[this.sourceColumn].size() != 0) && (this.columns[this.selectedColumn].size() == 0) && (this.pickDepth != 0) && (((Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth)).rank == Card.KING))
      {
        System.out.println("HERE 1");
        this.draggedCards = new Card[this.pickDepth + 1];
        for (int k = 0; k < this.pickDepth + 1; k++)
        {
          this.draggedCards[k] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - (this.pickDepth - k));
          this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1 - (this.pickDepth - k));
        }
        int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
        int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
        // animateAndPlace appends the run to column i and saves; the source's turn-up follows.
        animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + this.cardOverlap * this.columns[this.sourceColumn].size() + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
        if ((this.columns[this.sourceColumn].size() == this.faceDownCounts[this.sourceColumn]) && (this.columns[this.sourceColumn].size() != 0)) {
          this.faceDownCounts[this.sourceColumn] -= 1;
        }
        this.sourceColumn = -1;
        return;
      }
      // A single king goes to the first empty column.
      if ((this.sourceColumn != -1) && (this.columns[this.sourceColumn].size() != 0) && (this.columns[this.selectedColumn].size() == 0) && (this.pickDepth == 0) && (((Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth)).rank == Card.KING))
      {
        System.out.println("HERE 2");
        this.draggedCards = new Card[1];
        this.draggedCards[0] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1);
        this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1);
        if ((this.columns[this.sourceColumn].size() == this.faceDownCounts[this.sourceColumn]) && (this.columns[this.sourceColumn].size() != 0)) {
          this.faceDownCounts[this.sourceColumn] -= 1;
        }
        int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
        int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
        animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + (this.cardOverlap * this.columns[this.sourceColumn].size() - 1) + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
        this.sourceColumn = -1;
        repaint();
        return;
      }
      // Otherwise the lowest picked card must fit on column i's top card; a fit ends the search
      // with break so the code after the loop still runs.
      if (this.columns[this.selectedColumn].size() != 0)
      {
        Card card1 = this.pickDepth == 0 ? (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1) : (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth);
        Card card2 = (Card)this.columns[this.selectedColumn].elementAt(this.columns[this.selectedColumn].size() - 1);
        if ((this.columns[this.sourceColumn].size() != 0) && (this.sourceColumn != -1) && (canStackAlternating(card1, card2)) && (this.pickDepth == 0))
        {
          System.out.println("HERE 3");
          this.draggedCards = new Card[1];
          this.draggedCards[0] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1);
          this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1);
          if ((this.faceDownCounts[this.sourceColumn] != 0) && (this.faceDownCounts[this.sourceColumn] == this.columns[this.sourceColumn].size())) {
            this.faceDownCounts[this.sourceColumn] -= 1;
          }
          moved = true;
          int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
          int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
          animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + this.cardOverlap * this.columns[this.sourceColumn].size() + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
          break;
        }
        // Run move; only the lowest card is tested against the target.
        if ((this.columns[this.sourceColumn].size() != 0) && (this.sourceColumn != -1) && (canStackAlternating(card1, card2)) && (this.pickDepth > 0))
        {
          System.out.println("HERE 4");
          this.draggedCards = new Card[this.pickDepth + 1];
          for (int k = 0; k < this.pickDepth + 1; k++)
          {
            this.draggedCards[k] = (Card)this.columns[this.sourceColumn].elementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth + k);
            this.columns[this.sourceColumn].removeElementAt(this.columns[this.sourceColumn].size() - 1 - this.pickDepth + k);
          }
          if ((this.faceDownCounts[this.sourceColumn] != 0) && (this.faceDownCounts[this.sourceColumn] == this.columns[this.sourceColumn].size())) {
            this.faceDownCounts[this.sourceColumn] -= 1;
          }
          moved = true;
          int sourceOffset = this.columnOffsets[this.sourceColumn] * (this.columns[this.sourceColumn].size() - this.faceDownCounts[this.sourceColumn]);
          int targetOffset = this.columnOffsets[this.selectedColumn] * (this.columns[this.selectedColumn].size() - this.faceDownCounts[this.selectedColumn]);
          animateAndPlace(this.columnSpacing * this.sourceColumn + this.cardWidth * this.sourceColumn, this.tableauTop + this.cardOverlap * this.columns[this.sourceColumn].size() + sourceOffset, this.columnSpacing * this.selectedColumn + this.cardWidth * this.selectedColumn, this.tableauTop + this.cardOverlap * this.columns[this.selectedColumn].size() + targetOffset);
          break;
        }
      }
    }
    // The source column turns its top card up if only face-down cards remain.
    if ((this.columns[this.sourceColumn].size() == this.faceDownCounts[this.sourceColumn]) && (this.columns[this.sourceColumn].size() != 0)) {
      this.faceDownCounts[this.sourceColumn] -= 1;
    }
    // No column took the pick: focus is restored and revertMove takes over.
    if (!moved)
    {
      this.selectedColumn = selCol;
      this.sourceColumn = -1;
      revertMove();
    }
    else
    {
      System.gc();
    }
    System.out.println("trtttrtt:" + this.sourceColumn);
    // The pick is cleared whatever the outcome.
    this.sourceColumn = -1;
    repaint();
  }

  /**
   * Hands draggedCards back to sourceColumn when it is set, else to returnFoundation, then clears
   * both and the animating flag. The step and remainder are split the same way as in
   * animateAndPlace.
   */
  private void animateCards(int fromX, int fromY, int toX, int toY)
  {
    System.out.println("HERE X1");
    int distanceY = toY - fromY;
    int distanceX = toX - fromX;
    int stepY = distanceY / this.animSteps;
    int stepX = distanceX / this.animSteps;
    int offX = distanceX - stepX * this.animSteps;
    int offY = distanceY - stepY * this.animSteps;
    this.dragDrawX = (fromX + offX);
    this.dragDrawY = (fromY + offY);
    this.drawingDrag = true;
    System.out.println("HERE X2");
    this.drawingDrag = false;
    for (int k = 0; k < this.draggedCards.length; k++)
    {
      // Cards are appended deepest first, rebuilding the run in its old order.
      if (this.sourceColumn != -1) {
        this.columns[this.sourceColumn].addElement(this.draggedCards[k]);
      } else if (this.returnFoundation != -1) {
        // Each card overwrites the slot in turn, so the last one in draggedCards ends on top.
        this.foundations[this.returnFoundation] = this.draggedCards[k];
      }
    }
    this.sourceColumn = -1;
    this.returnFoundation = -1;
    repaint();
    this.animating = false;
  }

  /**
   * Moves draggedCards onto selectedColumn: it reuses sourceColumn as the receiving column, walks
   * the draw point from start to end in animSteps steps, appends the cards and saves. A call made
   * while animating is already true returns at once.
   */
  private void animateAndPlace(int fromX, int fromY, int toX, int toY)
  {
    if (this.animating)
    {
      return;
    }
    this.animating = true;
    // From here sourceColumn names the destination; the callers reset it to -1 afterwards.
    this.sourceColumn = this.selectedColumn;
    System.out.println("HERE X1" + this.sourceColumn);
    // The remainder is added up front so animSteps whole steps end exactly on the target: going
    // from y 10 to 113 in 8 steps gives a step of 12, a remainder of 7, a start of 17, and 17 + 96
    // = 113.
    int distanceY = toY - fromY;
    int distanceX = toX - fromX;
    int stepY = distanceY / this.animSteps;
    int stepX = distanceX / this.animSteps;
    int offX = distanceX - stepX * this.animSteps;
    int offY = distanceY - stepY * this.animSteps;
    this.dragDrawX = (fromX + offX);
    this.dragDrawY = (fromY + offY);
    this.drawingDrag = true;
    for (int k = 0; k < this.animSteps; k++)
    {
      this.dragDrawX += stepX;
      this.dragDrawY += stepY;
    }
    System.out.println("HERE X2" + this.sourceColumn + "draggedImage.length" + this.draggedCards.length);
    this.drawingDrag = false;
    for (int k = 0; k < this.draggedCards.length; k++)
    {
      if (this.sourceColumn != -1) {
        this.columns[this.sourceColumn].addElement(this.draggedCards[k]);
      } else if (this.returnFoundation != -1) {
        this.foundations[this.returnFoundation] = this.draggedCards[k];
      }
    }
    saveGame();
    System.out.println("DONE SAVE");
    System.out.println("DONE SAVE2");
    repaint();
    this.animating = false;
    System.out.println("DONE SAVE3");
  }

  /**
   * Places draggedCards, already lifted from their column, on selectedColumn: a king-led stack on
   * an empty column, or any stack whose lowest card fits the target's top card by rank and colour.
   * On success it saves and clears sourceColumn; a refusal returns false and leaves sourceColumn
   * set so the caller can send the cards back.
   */
  private boolean dropOnTableau()
  {
    System.out.println("DROP ACROSS++++1");
    boolean moved = false;
    if (this.draggedCards.length == 0)
    {
      System.out.println("DROP ACROSS????");
      return false;
    }
    // An empty target takes a stack whose lowest card is a king; pickDepth + 1 equals
    // draggedCards.length as pointerPressed set it.
    if ((this.sourceColumn != -1) && (this.draggedCards.length != 0) && (this.columns[this.selectedColumn].size() == 0) && (this.draggedCards.length != 0) && (this.draggedCards[0].rank == Card.KING))
    {
      System.out.println("DROP ACROSS 1");
      for (int i = 0; i < this.pickDepth + 1; i++)
      {
        this.columns[this.selectedColumn].addElement(this.draggedCards[i]);
      }
      moved = true;
      saveGame();
      this.sourceColumn = -1;
      System.gc();
      return moved;
    }
    if ((this.sourceColumn != -1) && (this.draggedCards.length != 0) && (this.columns[this.selectedColumn].size() == 0) && (this.draggedCards[0].rank == Card.KING))
    {
      System.out.println("DROP ACROSS 2");
      this.columns[this.selectedColumn].addElement(this.draggedCards[0]);
      moved = true;
      saveGame();
      this.sourceColumn = -1;
      repaint();
      System.gc();
      return moved;
    }
    // An empty target with a non-king is refused.
    if (this.columns[this.selectedColumn].size() == 0){
      return false;
    }
    Card card1 = this.draggedCards[0];
    Card card2 = (Card)this.columns[this.selectedColumn].elementAt(this.columns[this.selectedColumn].size() - 1);
    System.out.println("descendingAlternating" + canStackAlternating(card1, card2));
    System.out.println("&dndDescendingMultiple()" + isDraggedSequence());
    System.out.println("Card A" + card1.rank + card1.suit);
    System.out.println("Card B" + card2.rank + card2.suit);
    if ((this.draggedCards.length != 0) && (this.sourceColumn != -1) && (canStackAlternating(card1, card2)) && (this.pickDepth == 0))
    {
      this.columns[this.selectedColumn].addElement(this.draggedCards[0]);
      saveGame();
      moved = true;
      this.sourceColumn = -1;
    }
else if ((this.draggedCards.length != 0) && (this.sourceColumn != -1) && (canStackAlternating(card1, card2)) && (this.pickDepth > 0))
    {
      System.out.println("DROP ACROSS 4");
      // A run is added deepest first, so its order is kept.
      for (int i = 0; i < this.pickDepth + 1; i++)
      {
        this.columns[this.selectedColumn].addElement(this.draggedCards[i]);
      }
      saveGame();
      this.sourceColumn = -1;
      moved = true;
    }
    System.out.println("DROP ACROSS end");
    repaint();
    if (moved) {
      System.gc();
    }
    return moved;
  }

  /**
   * Tries the top card of the selected column on each of the four slots in order and places it on
   * the first that takes it, adding a point and saving. An empty slot takes any ace, so with slot
   * 0 holding a 5 and slot 1 empty, an ace goes to slot 1. An empty column returns false at once.
   */
  private boolean tryFoundations()
  {
    boolean moved = false;
    Card nextCard = null;
    for (int i = 0; i < 4; i++)
    {
      if (this.foundations[i] == null)
      {
        // Only the rank of this ace is compared, so an empty slot takes an ace of any suit.
        nextCard = new Card(Card.ACE, 0);
      }
      else
      {
        nextCard = new Card(this.foundations[i].rank, this.foundations[i].suit);
        // The card wanted on this slot is one rank up in the same suit, with ACE_HIGH after KING.
        nextCard.rank = (nextCard.rank == Card.KING ? Card.ACE_HIGH : nextCard.rank + 1);
      }
      // With an empty column the method stops before reading a top card; later slots are not tried
      // and no repaint is made.
      if (this.columns[this.selectedColumn].size() == 0){
        return false;
      }
      Card topCard = (Card)this.columns[this.selectedColumn].elementAt(this.columns[this.selectedColumn].size() - 1);
      if (nextCard.rank == Card.ACE)
      {
        if (topCard.rank == Card.ACE)
        {
          this.foundations[i] = topCard;
          this.columns[this.selectedColumn].removeElementAt(this.columns[this.selectedColumn].size() - 1);
          this.score += 1;
          // Any column left all face down turns its top card up.
          for (int j = 0; j < 7; j++)
          {
            if ((this.faceDownCounts[j] != 0) && (this.faceDownCounts[j] == this.columns[j].size()))
            {
              this.faceDownCounts[j] -= 1;
            }
          }
          this.sourceColumn = -1;
          // The move highlight is cleared along with the pick.
          this.showMoveHighlight = false;
          saveGame();
          moved = true;
          break;
        }
      }
      else if ((topCard.rank == nextCard.rank) && (topCard.suit == nextCard.suit))
      {
        this.foundations[i] = topCard;
        this.columns[this.selectedColumn].removeElementAt(this.columns[this.selectedColumn].size() - 1);
        this.score += 1;
        for (int j = 0; j < 7; j++)
        {
          if ((this.faceDownCounts[j] == 0) || (this.faceDownCounts[j] != this.columns[j].size())) {
            continue;
          }
          this.faceDownCounts[j] -= 1;
        }
        moved = true;
        this.sourceColumn = -1;
        this.showMoveHighlight = false;
        saveGame();
        break;
      }
    }
    // Placing a card may have finished the game.
    if (isGameWon())
    {
      this.gameWon = true;
      repaint();
    }
    for (int i = 0; i < 7; i++)
    {
      if ((this.faceDownCounts[i] != 0) && (this.faceDownCounts[i] == this.columns[i].size()))
      {
        this.faceDownCounts[i] -= 1;
      }
    }
    repaint();
    return moved;
  }

  /**
   * Same test as tryFoundations but only for the slot at foundationIndex; the pick is left for
   * keyPressed to clear.
   */
  private boolean tryFoundationAt()
  {
    boolean moved = false;
    Card nextCard = null;
    int slot = this.foundationIndex;
    if (this.foundations[slot] == null)
    {
      nextCard = new Card(Card.ACE, 0);
    }
    else
    {
      nextCard = new Card(this.foundations[slot].rank, this.foundations[slot].suit);
      nextCard.rank = (nextCard.rank == Card.KING ? Card.ACE_HIGH : nextCard.rank + 1);
    }
    if (this.columns[this.selectedColumn].size() == 0){
      return false;
    }
    Card topCard = (Card)this.columns[this.selectedColumn].elementAt(this.columns[this.selectedColumn].size() - 1);
    if (nextCard.rank == Card.ACE)
    {
      if (topCard.rank == Card.ACE)
      {
        this.foundations[slot] = topCard;
        this.columns[this.selectedColumn].removeElementAt(this.columns[this.selectedColumn].size() - 1);
        this.score += 1;
        for (int j = 0; j < 7; j++)
        {
          if ((this.faceDownCounts[j] != 0) && (this.faceDownCounts[j] == this.columns[j].size()))
          {
            this.faceDownCounts[j] -= 1;
          }
        }
        saveGame();
        moved = true;
      }
    }
    else if ((topCard.rank == nextCard.rank) && (topCard.suit == nextCard.suit))
    {
      this.foundations[slot] = topCard;
      this.columns[this.selectedColumn].removeElementAt(this.columns[this.selectedColumn].size() - 1);
      this.score += 1;
      for (int j = 0; j < 7; j++)
      {
        if ((this.faceDownCounts[j] != 0) && (this.faceDownCounts[j] == this.columns[j].size()))
        {
          this.faceDownCounts[j] -= 1;
        }
      }
      moved = true;
      saveGame();
    }
    if (isGameWon())
    {
      this.gameWon = true;
      repaint();
    }
    for (int i = 0; i < 7; i++)
    {
      if ((this.faceDownCounts[i] != 0) && (this.faceDownCounts[i] == this.columns[i].size()))
      {
        this.faceDownCounts[i] -= 1;
      }
    }
    repaint();
    return moved;
  }

  /**
   * True when no column has face-down cards and each column, read from its base up, steps down one
   * rank with alternating colours; the foundations are not read. On the first true result it sets
   * score to 52 and updates the stored stats under the key Yukon.
   */
  private boolean isGameWon()
  {
    for (int i = 0; i < 7; i++)
    {
      if (this.faceDownCounts[i] != 0) {
        return false;
      }
    }
    for (int i = 0; i < 7; i++)
    {
      if (this.columns[i].size() > 1)
      {
        for (int j = 0; j < this.columns[i].size() - 1; j++)
        {
          Card card1 = (Card)this.columns[i].elementAt(j);
          Card card2 = (Card)this.columns[i].elementAt(j + 1);
          // card2 sits on card1, so card2 must be one rank lower and of the other colour.
          if (!canStackOppositeColour(card2, card1))
          {
            return false;
          }
        }
      }
    }
    this.score = 52;
    if (!this.scoreSaved)
    {
      GameStore.setGameNumber(GameStore.getGameNumber("Yukon"), "Yukon");
      GameStore.getGameNumber("Yukon");
      int bestTime = GameStore.getBestTime("Yukon");
      // A stored 0 counts as no best time yet; otherwise only a faster time replaces it.
      if ((bestTime == 0) || (bestTime > this.elapsedTime)) {
        GameStore.setBestTime(this.elapsedTime, "Yukon");
      }
      // A win extends the win streak and ends any loss streak.
      GameStore.setWinStreak(GameStore.getWinStreak("Yukon") + 1, "Yukon");
      GameStore.setLossStreak(0, "Yukon");
      int winStreak = GameStore.getWinStreak("Yukon");
      if (winStreak > GameStore.getLongestWinStreak("Yukon")) {
        GameStore.setLongestWinStreak(winStreak, "Yukon");
      }
      Calendar calendar = Calendar.getInstance();
      // MONTH counts from zero, hence the +1 for a day/month/year string.
      String dateString = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
      GameStore.saveResult(this.score, dateString, "Yukon");
      GameStore.saveStats("Yukon");
      this.scoreSaved = true;
    }
    return true;
  }
}
