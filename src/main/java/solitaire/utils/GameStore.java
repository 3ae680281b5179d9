package solitaire.utils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Card images, the deal, and what is kept in record stores: each game's statistics (store
 * name + "Stats"), its results (name + "Results") and its saved state (name + "Save").
 */
public final class GameStore {

    /** Statistics set since the last saveStats, per game: number, best time, win, loss, longest streak. */
    private static final Hashtable pendingStats = new Hashtable();

    /** Reads /cards/set/1.png to 52.png, keyed by the number as a String. */
    public static Hashtable loadCardImages(int set) {
        Hashtable images = new Hashtable();
        for (int i = 1; i <= 52; i++) {
            try {
                images.put("" + i, Image.createImage("/cards/" + set + "/" + i + ".png"));
            } catch (IOException e) {
                System.out.println("IOException " + e);
            }
        }
        return images;
    }

    /**
     * Deals the deck into seven piles and a stock: layout 0 (Klondike) gives pile i i + 1 cards,
     * 5 (Golf) five cards a pile, 7 (Yukon) one card to pile 0 and i + 5 to pile i. Element 0 of
     * the result is the Vector[7] of piles, element 1 the stock Vector.
     */
    public static Vector dealCards(Card[] deck, int layout) {
        Vector[] piles = new Vector[7];
        Vector stock = new Vector();
        int next = 0;
        for (int i = 0; i < 7; i++) {
            piles[i] = new Vector();
            int count = layout == 0 ? i + 1 : layout == 5 ? 5 : i == 0 ? 1 : i + 5;
            for (int j = 0; j < count; j++) {
                piles[i].addElement(deck[next++]);
            }
        }
        while (next < deck.length) {
            stock.addElement(deck[next++]);
        }
        Vector dealt = new Vector();
        dealt.addElement(piles);
        dealt.addElement(stock);
        return dealt;
    }

    /** The pieces of text between the separators, empty ones included. */
    public static Vector split(String text, String sep) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(sep, start)) != -1) {
            pieces.addElement(text.substring(start, end));
            start = end + sep.length();
        }
        pieces.addElement(text.substring(start));
        return pieces;
    }

    public static int getGameNumber(String game) {
        return stats(game)[0];
    }

    public static void setGameNumber(int number, String game) {
        stats(game)[0] = number;
    }

    public static int getBestTime(String game) {
        return stats(game)[1];
    }

    public static void setBestTime(int time, String game) {
        stats(game)[1] = time;
    }

    public static int getWinStreak(String game) {
        return stats(game)[2];
    }

    public static void setWinStreak(int streak, String game) {
        stats(game)[2] = streak;
    }

    public static int getLossStreak(String game) {
        return stats(game)[3];
    }

    public static void setLossStreak(int streak, String game) {
        stats(game)[3] = streak;
    }

    public static int getLongestWinStreak(String game) {
        return stats(game)[4];
    }

    public static void setLongestWinStreak(int streak, String game) {
        stats(game)[4] = streak;
    }

    /** Stores the statistics set for the game. */
    public static void saveStats(String game) {
        int[] values = stats(game);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            text.append(values[i]).append(',');
        }
        write(game + "Stats", text.toString(), false);
        pendingStats.remove(game);
    }

    /** Adds a won game's score and date to the game's results. */
    public static void saveResult(int score, String date, String game) {
        write(game + "Results", score + "," + date, true);
    }

    public static boolean hasSavedGame(String game) {
        return read(game + "Save") != null;
    }

    public static void saveGame(String game, String state) {
        write(game + "Save", state, false);
    }

    /** The saved state, or null when there is none. */
    public static String loadGame(String game) {
        return read(game + "Save");
    }

    public static void deleteSavedGame(String game) {
        try {
            RecordStore.deleteRecordStore(game + "Save");
        } catch (RecordStoreException e) {
            System.out.println("No saved game " + game);
        }
    }

    private static int[] stats(String game) {
        int[] values = (int[]) pendingStats.get(game);
        if (values == null) {
            values = new int[5];
            String text = read(game + "Stats");
            if (text != null) {
                Vector pieces = split(text, ",");
                for (int i = 0; i < values.length; i++) {
                    values[i] = Integer.parseInt((String) pieces.elementAt(i));
                }
            }
            pendingStats.put(game, values);
        }
        return values;
    }

    /** The first record of the store as text, or null when the store does not exist. */
    private static String read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return new String(store.getRecord(1));
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** Replaces the first record of the store, or adds a record when add is set. */
    private static void write(String name, String text, boolean add) {
        byte[] data = text.getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (add || store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("RecordStoreException " + e);
        }
    }
}
