/*
 * JUnit tests play Klondike through the simulated phone. Each test starts from a new deal opened
 * by Table.open, often rebuilds piles with known cards, then sends key codes, taps or drags
 * through Phone and checks piles, counters and flags on the KlondikeScreen. The card helper gives
 * each card the canvas's face image, so painted cards can be hit by drags. The static results
 * helper counts the records in a record store, and YukonTest reuses it.
 */
package solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import solitaire.Phone;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

public class KlondikeTest {
    private KlondikeScreen k;

    @Before
    public void openKlondike() {
        // Table.open deletes any saved Klondike game first, so each test gets a new deal that has
        // been painted once.
        k = (KlondikeScreen) Table.open(0);
    }

    private Card card(int rank, int suit) {
        return Table.card(k, rank, suit);
    }

    @Test
    public void dealsAndDealsFromTheStockToTheWaste() {
        // Column i holds i+1 cards, i of them face down: 28 cards dealt, which leaves 24 in the
        // stock.
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, k.tableau[i].size());
            assertEquals(i, k.faceDownCounts[i]);
        }
        assertEquals(24, k.stock.size());
        // One deal turns three cards: stockIndex becomes 3, the third stock card (elementAt(2))
        // sits in waste[0], and the deal counts as a move.
        Phone.key(-1, -5);
        assertEquals(3, k.stockIndex);
        assertSame(k.stock.elementAt(2), k.waste[0]);
        assertEquals(1, k.moves);

        // a drag that starts on the stock deals once, and the keys still answer
        Phone.drag(25, 60, 25, 300);
        Phone.key(-5);
        // Two more deals of three take stockIndex from 3 to 9 and moves from 1 to 3.
        assertEquals(9, k.stockIndex);
        assertEquals(3, k.moves);
    }

    @Test
    public void columnTakesOneRankLowerOfTheOtherColourOnly() {
        Table.clear(k, k.tableau);
        Table.pile(k.tableau[0], new Card[] { card(7, 0) });
        Table.pile(k.tableau[1], new Card[] { card(8, 2) });
        Table.pile(k.tableau[2], new Card[] { card(6, 1) });
        // The red 7 (suit 0) is picked, the cursor moves right to the black 8 (suit 2), and the
        // drop empties column 0 for one move.
        Phone.key(-5, -4, -5);
        assertEquals(2, k.tableau[1].size());
        assertEquals(0, k.tableau[0].size());
        assertEquals(1, k.moves);

        // a red 6 on the red 7 is refused and says so until the next key
        Phone.key(-4, -5, -3, -5);
        assertEquals(1, k.tableau[2].size());
        assertTrue(k.invalidMove);
        Phone.key(-4);
        assertFalse(k.invalidMove);
    }

    @Test
    public void emptyColumnTakesOnlyAKing() {
        Table.clear(k, k.tableau);
        Table.pile(k.tableau[0], new Card[0]);
        Table.pile(k.tableau[1], new Card[] { card(12, 0) });
        Table.pile(k.tableau[2], new Card[] { card(13, 2) });
        // The queen from column 1 is refused by the empty column 0.
        Phone.key(-4, -5, -3, -5);
        assertEquals(0, k.tableau[0].size());
        assertTrue(k.invalidMove);

        // fire on the picked column drops the pick
        Phone.key(-4, -5, -4, -5, -3, -3, -5);
        // Only the king from column 2 settles on the empty column.
        assertEquals(13, ((Card) k.tableau[0].elementAt(0)).rank);
        assertEquals(0, k.tableau[2].size());
    }

    @Test
    public void foundationsBuildUpBySuitFromTheAce() {
        Table.clear(k, k.tableau);
        Table.pile(k.tableau[0], new Card[] { card(1, 2) });
        Table.pile(k.tableau[1], new Card[] { card(3, 2) });
        Table.pile(k.tableau[2], new Card[] { card(2, 3) });
        Table.pile(k.tableau[3], new Card[] { card(2, 2) });
        // a double fire sends a card to the foundations
        Phone.key(-5, -5);
        // The ace lands in foundations[0], and each card sent up adds one to score.
        assertEquals(1, k.foundations[0].rank);
        assertEquals(1, k.score);
        // down goes back from the foundation to the first column with cards
        Phone.key(-2, -5, -5, -4, -5, -5);
        // The three is refused by the foundation holding the ace, so columns 1 and 2 keep their
        // single cards.
        assertEquals(1, k.foundations[0].rank);
        assertEquals(1, k.tableau[1].size());
        assertEquals(1, k.tableau[2].size());
        // The two of suit 2 in column 3 goes onto its ace: the foundation reaches rank 2 and score
        // 2.
        Phone.key(-4, -5, -5);
        assertEquals(2, k.foundations[0].rank);
        assertEquals(2, k.score);

        // a dragged run is not taken by a foundation: it goes back whole
        Table.pile(k.tableau[0], new Card[] { card(3, 2), card(2, 0) });
        Phone.paint();
        Phone.drag(25, 110, 187, 60);
        assertEquals(2, k.foundations[0].rank);
        assertEquals(2, k.tableau[0].size());
    }

    @Test
    public void emptyStockIsTurnedOverAgain() {
        Phone.key(-1);
        // Eight deals of three use all 24 stock cards.
        for (int i = 0; i < 8; i++) {
            Phone.key(-5);
        }
        assertEquals(24, k.stockIndex);
        // A fire on the used-up stock turns it over: stockIndex returns to 0 and every waste slot
        // is cleared.
        Phone.key(-5);
        assertEquals(0, k.stockIndex);
        assertNull(k.waste[0]);
        assertNull(k.waste[2]);
        Phone.key(-5);
        assertEquals(3, k.stockIndex);

        // an empty stock turns nothing, and the game goes on
        k.stock.removeAllElements();
        k.stockIndex = 0;
        // With no stock cards, the fire leaves the waste empty and the next key still moves the
        // cursor to column 1.
        Phone.key(-5, -4);
        assertNull(k.waste[0]);
        assertEquals(1, k.cursorCol);
    }

    @Test
    public void keysCrossTheRowsWhenEveryColumnIsEmpty() {
        Table.clear(k, k.tableau);
        // With every column empty, the cursor still reaches region 1 at column 6, and two more
        // presses leave it there.
        Phone.key(-1, -2);
        assertEquals(1, k.region);
        assertEquals(6, k.cursorCol);
        Phone.key(-1, -1);
        assertEquals(1, k.region);
        assertEquals(6, k.cursorCol);
    }

    @Test
    public void dragDropsOnAFittingColumnAndSnapsBackOtherwise() {
        Table.clear(k, k.tableau);
        Table.pile(k.tableau[0], new Card[] { card(7, 0) });
        Table.pile(k.tableau[1], new Card[] { card(8, 1) });
        Table.pile(k.tableau[2], new Card[] { card(8, 3) });
        Phone.paint();
        // The red 7 dropped on the red 8 (suit 1) snaps back, so both columns keep one card.
        Phone.drag(25, 130, 76, 300);
        assertEquals(1, k.tableau[0].size());
        assertEquals(1, k.tableau[1].size());
        // The black 8 (suit 3) in column 2 takes the red 7.
        Phone.drag(25, 130, 128, 300);
        assertEquals(0, k.tableau[0].size());
        assertEquals(2, k.tableau[2].size());

        // a press on the right edge of a column takes that column's run
        Table.pile(k.tableau[4], new Card[] { card(9, 0) });
        Phone.paint();
        // The press at x 149 takes column 2's whole run, the 8 and the 7, onto the red 9: column 4
        // ends with three cards.
        Phone.drag(149, 110, 230, 300);
        assertEquals(0, k.tableau[2].size());
        assertEquals(3, k.tableau[4].size());
    }

    @Test
    public void winIsShownAndStoredOnce() throws Exception {
        // Seeded streaks make the effect of a win checkable: win 2 becomes 3, longest 2 becomes 3,
        // loss 3 becomes 0.
        GameStore.setWinStreak(2, "Klondike");
        GameStore.setLossStreak(3, "Klondike");
        GameStore.setLongestWinStreak(2, "Klondike");
        GameStore.saveStats("Klondike");
        int results = results("KlondikeResults");
        Table.clear(k, k.tableau);
        k.stock.removeAllElements();
        // Painting twice after emptying the columns and stock shows the win on each paint, yet the
        // streaks and the results store change only once.
        Phone.paint();
        Phone.paint();
        assertTrue(k.gameWon);
        // A won game scores all 52 cards.
        assertEquals(52, k.score);
        assertEquals(3, GameStore.getWinStreak("Klondike"));
        assertEquals(3, GameStore.getLongestWinStreak("Klondike"));
        assertEquals(0, GameStore.getLossStreak("Klondike"));
        assertEquals(results + 1, results("KlondikeResults"));
    }

    /**
     * Opens the store, creating it if it is absent, and returns how many records it holds.
     */
    static int results(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }
}
