package solitaire.ui;

import java.util.Random;

import solitaire.utils.Card;

/** Deals out a shuffled deck. */
public final class Shuffler {
    private static final Random random = new Random();

    /** Returns the 52 cards in a fresh random order. */
    public static Card[] shuffle() {
        Card[] deck = new Card[52];
        for (int i = 0; i < 52; i++) {
            deck[i] = new Card(i % 13 + 1, i / 13);
        }
        for (int i = 51; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Card c = deck[i];
            deck[i] = deck[j];
            deck[j] = c;
        }
        return deck;
    }
}
