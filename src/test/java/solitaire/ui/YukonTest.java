package solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import solitaire.Phone;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

public class YukonTest {
    private YukonCanvas y;

    @Before
    public void openYukon() {
        y = (YukonCanvas) Table.open(2);
    }

    private Card card(int rank, int suit) {
        return Table.card(y, rank, suit);
    }

    /** Empties the table but for a face-down king under a five in the last column, so it is not won. */
    private void clear() {
        Table.clear(y, y.columns);
        Table.pile(y.columns[6], new Card[] { card(13, 1), card(5, 3) });
        y.faceDownCounts[6] = 1;
    }

    private Card top(int column) {
        return (Card) y.columns[column].lastElement();
    }

    @Test
    public void dealsAllCardsAndMovesOntoOneRankHigherOfTheOtherColour() {
        int[] sizes = { 1, 6, 7, 8, 9, 10, 11 };
        for (int i = 0; i < 7; i++) {
            assertEquals(sizes[i], y.columns[i].size());
            assertEquals(i, y.faceDownCounts[i]);
        }
        assertEquals(0, ((Vector) y.savedState.elementAt(1)).size());
        clear();
        Table.pile(y.columns[0], new Card[] { card(7, 0) });
        Table.pile(y.columns[1], new Card[] { card(8, 2) });
        Phone.key(-5, -4, -5);
        assertEquals(2, y.columns[1].size());
        assertEquals(1, y.moves);
    }

    @Test
    public void draggedRunMovesWhenItsLeadCardFits() {
        clear();
        Table.pile(y.columns[0], new Card[] { card(8, 0), card(3, 3), card(10, 2) });
        Table.pile(y.columns[1], new Card[] { card(9, 2) });
        Phone.paint();
        Phone.drag(25, 120, 76, 300);
        assertEquals(0, y.columns[0].size());
        assertEquals(4, y.columns[1].size());
    }

    @Test
    public void keysWorkAfterADraggedCardIsHandedBack() {
        clear();
        Table.pile(y.columns[0], new Card[] { card(7, 0) });
        Table.pile(y.columns[1], new Card[] { card(9, 2) });
        Table.pile(y.columns[2], new Card[] { card(10, 0) });
        Phone.paint();
        Phone.drag(25, 120, 76, 300);
        assertEquals(1, y.columns[0].size());
        // the drop left column 1 selected; its nine goes on the ten to the right
        Phone.key(-5, -4, -5);
        assertEquals(0, y.columns[1].size());
        assertEquals(2, y.columns[2].size());
    }

    @Test
    public void quickThirdTapPicksTheColumnAndTheGameGoesOn() {
        clear();
        Table.pile(y.columns[0], new Card[] { card(10, 0) });
        Phone.paint();
        // the double tap finds no place for the ten; the third tap comes within 500 ms of it
        Phone.tap(25, 120);
        Phone.tap(25, 120);
        Phone.tap(25, 120);
        assertEquals(0, y.sourceColumn);
        Phone.key(-4);
        assertEquals(1, y.selectedColumn);
    }

    @Test
    public void emptyColumnTakesOnlyAKing() {
        clear();
        Table.pile(y.columns[1], new Card[] { card(12, 0) });
        Table.pile(y.columns[2], new Card[] { card(13, 2) });
        Phone.key(-4, -5, -3, -5);
        assertEquals(0, y.columns[0].size());
        // fire on the picked column drops the pick
        Phone.key(-4, -5, -4, -5, -3, -3, -5);
        assertEquals(13, top(0).rank);
        assertEquals(0, y.columns[2].size());
    }

    @Test
    public void foundationsBuildUpBySuitFromTheAceOneCardAtATime() {
        clear();
        Table.pile(y.columns[0], new Card[] { card(1, 1) });
        Table.pile(y.columns[1], new Card[] { card(3, 1) });
        Table.pile(y.columns[2], new Card[] { card(2, 1) });
        Table.pile(y.columns[3], new Card[] { card(1, 2) });
        // a double fire sends the ace up
        Phone.key(-5, -5);
        assertEquals(1, y.foundations[0].rank);
        assertEquals(1, y.score);
        // up with a pick goes to the foundation row; the three is refused there
        Phone.key(-4, -5, -1, -5);
        assertTrue(y.invalidMove);
        assertEquals(1, y.columns[1].size());
        Phone.key(-2, -4, -5, -1, -5);
        assertEquals(2, y.foundations[0].rank);
        assertEquals(2, y.score);
        // a dragged ace goes on an empty foundation and scores too
        Phone.paint();
        Phone.drag(180, 120, 150, 60);
        assertEquals(1, y.foundations[1].rank);
        assertEquals(3, y.score);
        assertNull(y.foundations[2]);
        // a card let go right of the foundations goes to the column below
        Table.pile(y.columns[4], new Card[] { card(4, 0) });
        Phone.paint();
        Phone.drag(230, 120, 330, 60);
        assertEquals(3, y.columns[6].size());
        assertEquals(0, y.columns[4].size());
    }

    @Test
    public void winIsShownAndStoredOnce() throws Exception {
        GameStore.setWinStreak(1, "Yukon");
        GameStore.setLossStreak(2, "Yukon");
        GameStore.setLongestWinStreak(1, "Yukon");
        GameStore.saveStats("Yukon");
        int results = KlondikeTest.results("YukonResults");
        Table.clear(y, y.columns);
        Table.pile(y.columns[0], new Card[] { card(13, 0), card(12, 2), card(11, 1) });
        Phone.paint();
        Phone.paint();
        assertTrue(y.gameWon);
        assertEquals(2, GameStore.getWinStreak("Yukon"));
        assertEquals(2, GameStore.getLongestWinStreak("Yukon"));
        assertEquals(0, GameStore.getLossStreak("Yukon"));
        assertEquals(results + 1, KlondikeTest.results("YukonResults"));
    }
}
