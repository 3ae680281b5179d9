/*
 * Holds the fonts and rule texts that the screens share, as static constants built when the class
 * is first used. The rules are plain text with blank lines between paragraphs, one string per
 * game, in the same game order as Solitaire.gameIndex and BaseCanvas.gameNames: 0 Klondike, 1
 * Golf, 2 Yukon.
 */
package solitaire;

import javax.microedition.lcdui.Font;

/** Fonts and texts shared by the screens. */
public final class UiResources {
    /**
     * This bold large proportional font draws the main menu entries. MIDP may return the nearest
     * font the device has, so GameCanvas keeps its row spacing fixed at rowHeight rather than
     * taking it from the font height.
     */
    public static final Font listFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * This is the plain, medium-size counterpart of listFont, and the same nearest-match rule
     * applies to it.
     */
    public static final Font infoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * BaseCanvas draws the footer's soft key labels with this font.
     */
    public static final Font defaultFont = Font.getDefaultFont();

    /** Rules of Klondike, Golf and Yukon, by game index. */
    public static final String[] rulesText = {
        "Klondike\n\n"
            + "Build the four foundations up by suit from ace to king. Each card put on a foundation scores 1.\n\n"
            + "The seven columns build down in alternating colours: a card goes on a card one rank higher of the other colour. "
            + "A run of face-up cards that runs down in rank moves as one when its lead card fits. "
            + "An empty column takes only a king. A face-down card turns up when it is uncovered.\n\n"
            + "Fire or a tap on the stock deals up to three cards to the waste; an empty stock is turned over again. "
            + "The top waste card can go to a column or a foundation. "
            + "Pick cards with fire (up picks deeper), then fire on another column to move them, or drag them. "
            + "A double fire sends a card to a foundation or the first column that takes it.\n\n"
            + "You win when no card is face down and at most one card is left in the stock.",
        "Golf\n\n"
            + "Seven columns of five face-up cards are dealt, and 17 cards stay in the stock.\n\n"
            + "Play the top card of a column onto the waste when it is one rank above or below the waste card; "
            + "king and ace go on each other. Fire on the stock, or a tap on it, turns the next stock card onto the waste. "
            + "Each card that reaches the waste scores 1.\n\n"
            + "You win when every column is empty.",
        "Yukon\n\n"
            + "All 52 cards are dealt into seven columns; each column but the first has five face-up cards.\n\n"
            + "Build the four foundations up by suit from ace to king, one card at a time. Each card put on a foundation scores 1.\n\n"
            + "Any face-up card moves with all the cards above it onto a card one rank higher of the other colour. "
            + "An empty column takes only a king. A face-down card turns up when it is uncovered. "
            + "Pick cards with fire (up picks deeper), then fire on another column to move them, or drag them; "
            + "with cards picked, up goes to the foundations. A double fire or tap moves a card to a foundation "
            + "or the first column that takes it.\n\n"
            + "You win when no card is face down and every column runs down in alternating colours."
    };
}
