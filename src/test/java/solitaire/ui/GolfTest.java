/*
 * Plays Golf through key and tap events on a game opened by Table.open(1), then checks the piles,
 * score, moves and stored statistics. Each case sets up known cards with Table before sending
 * input.
 */
package solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import solitaire.Phone;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

public class GolfTest {
    private GolfGame g;

    @Before
    public void openGolf() {
        g = (GolfGame) Table.open(1);
    }

    private Card card(int rank, int suit) {
        return Table.card(g, rank, suit);
    }

    @Test
    public void dealsAndTurnsAStockCardOntoTheWaste() {
        // Golf deals five cards to each of seven columns, 35 in all, which leaves 52 - 35 = 17 in
        // the stock.
        for (int i = 0; i < 7; i++) {
            assertEquals(5, g.tableau[i].size());
        }
        assertEquals(17, g.stock.size());
        assertEquals(0, g.waste.size());
        // Down reaches the stock row and fire turns one card; each card reaching the waste scores
        // 1 and counts 1 move.
        Phone.key(-2, -5);
        assertEquals(16, g.stock.size());
        assertEquals(1, g.waste.size());
        assertEquals(1, g.score);
        assertEquals(1, g.moves);
    }

    @Test
    public void columnCardPlaysWhenOneRankApartWithKingAndAceWrapping() {
        // The waste holds a king and column 3 is topped by an ace, so the ace plays by the
        // king-ace wrap and then the two plays one rank above it.
        Table.pile(g.waste, new Card[] { card(13, 0) });
        Table.pile(g.tableau[3], new Card[] { card(5, 1), card(2, 2), card(1, 3) });
        Phone.key(-1);
        Phone.key(-5);
        assertEquals(1, ((Card) g.waste.elementAt(0)).rank);
        Phone.key(-5);
        assertEquals(2, ((Card) g.waste.elementAt(0)).rank);
        assertEquals(2, g.score);

        // five is three ranks from two: refused, nothing moves
        Phone.key(-5);
        assertEquals(1, g.tableau[3].size());
        assertEquals(2, ((Card) g.waste.elementAt(0)).rank);
        assertEquals(2, g.score);
        assertEquals(2, g.moves);
    }

    @Test
    public void tapsPlayAColumnAndTurnTheStock() {
        Table.pile(g.waste, new Card[] { card(9, 0) });
        Table.pile(g.tableau[1], new Card[] { card(10, 2) });
        Phone.tap(80, 100);
        assertEquals(0, g.tableau[1].size());
        // The stock turns from its front: element 0 becomes the top of the waste.
        Card next = (Card) g.stock.elementAt(0);
        Phone.tap(100, 440);
        assertEquals(16, g.stock.size());
        assertSame(next, g.waste.lastElement());
        assertEquals(2, g.score);
    }

    @Test
    public void emptyStockTurnsNothing() {
        g.stock.removeAllElements();
        Table.pile(g.waste, new Card[] { card(9, 0) });
        // Tapping the empty stock changes nothing, with no score and no move.
        Phone.tap(100, 440);
        // down cannot reach the empty stock row
        Phone.key(-2);
        assertEquals(0, g.selectedRow);
        assertEquals(1, g.waste.size());
        assertEquals(0, g.score);
        assertEquals(0, g.moves);
    }

    @Test
    public void winIsShownStoredOnceAndOnlyTheMenuKeyAnswers() {
        GameStore.setWinStreak(0, "Golf");
        GameStore.setLossStreak(4, "Golf");
        GameStore.setLongestWinStreak(5, "Golf");
        GameStore.saveStats("Golf");
        Table.clear(g, g.tableau);
        Table.pile(g.waste, new Card[] { card(4, 0) });
        Table.pile(g.tableau[3], new Card[] { card(3, 2) });
        Table.pile(g.stock, new Card[] { card(5, 1) });
        // Playing the three on the four empties the last column and wins. The score is expected to
        // be 52 and the win streak 1, while the longest streak stays 5 and the loss streak resets.
        Phone.key(-1, -5);
        assertTrue(g.gameWon);
        assertEquals(52, g.score);
        assertEquals(1, GameStore.getWinStreak("Golf"));
        assertEquals(5, GameStore.getLongestWinStreak("Golf"));
        assertEquals(0, GameStore.getLossStreak("Golf"));
        // the last stock card can still be turned
        Phone.tap(100, 440);
        assertEquals(0, g.stock.size());
        // Pressing New game twice is expected to be ignored after a win, with no loss counted.
        Phone.key(-7, -7);
        assertSame(g, Phone.current());
        assertEquals(1, GameStore.getWinStreak("Golf"));
        // After a win, BaseCanvas.handleKey deletes the saved game, drops the screen and shows the
        // menu.
        Phone.key(-6);
        assertSame(Phone.start().menu, Phone.current());
    }
}
