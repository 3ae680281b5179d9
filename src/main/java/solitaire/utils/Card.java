package solitaire.utils;

import javax.microedition.lcdui.Image;

/**
 * A playing card: rank 1 (ace) to 13 (king), suit 0 to 3. Suits 0 and 1 are red, 2 and 3 black.
 * Its face image is keyed by rank + suit * 13.
 */
public final class Card {
    public static final int ACE = 1;
    public static final int TWO = 2;
    public static final int KING = 13;
    public static final int ACE_HIGH = 14;

    public int rank;
    public int suit;
    public int colour;
    public Image image;

    public Card(int rank, int suit) {
        this.rank = rank;
        this.suit = suit;
        colour = suit / 2;
    }
}
