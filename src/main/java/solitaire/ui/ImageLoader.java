/*
 * Keeps the UI's shared images and theme names in static fields and draws three things with them:
 * the theme selection list, a word-wrapped info popup, and the time, moves and score bar.
 * loadImages must run before any draw method, because each one reads these fields; it loads only
 * while footerImage is still null. The drawing uses fixed coordinates laid out for a
 * 360-pixel-wide screen. loadImage turns a failed load into null, so a missing resource shows up
 * only when that image is drawn.
 */
package solitaire.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.UiResources;
import solitaire.utils.GameStore;

public final class ImageLoader {

    /**
     * Besides being drawn, a non-null value marks that loadImages has already run.
     */
    public static Image footerImage;
    public static Image themeBackground;
    public static String[] themeNames;
    public static Image[] themeIcons;
    public static Image[] timeDigitImages;
    /**
     * When true, drawThemeList pins the scroll to the last page instead of following the selected
     * row.
     */
    public static boolean scrollLocked;
    public static Image scoreLabel;
    public static Image movesLabel;
    public static Image timeLabel;
    public static Image colonImage;

    public static void loadImages() {
        System.out.println("LOADING IMAGES  ");

        // Only the first call loads; if footer.png fails, footerImage stays null and the whole set
        // is loaded again on the next call.
        if (footerImage == null)
        {


            loadImage("/buttons/tab_bar_nav2.png");
            loadImage("/buttons/yes_selected_button.png");
            loadImage("/buttons/no_selected_button.png");
            loadImage("/buttons/select_selected_button.png");
            loadImage("/buttons/exit_selected_button.png");
            loadImage("/buttons/back_selected_button.png");
            loadImage("/buttons/help_selected_button.png");
            loadImage("/buttons/menu_selected_button.png");
            loadImage("/buttons/undo_selected_button.png");
            loadImage("/buttons/ok_selected_button.png");
            footerImage = loadImage("/buttons/footer.png");
            loadImage("/buttons/yes_button.png");
            loadImage("/buttons/no_button.png");
            loadImage("/buttons/select_button.png");
            loadImage("/buttons/deselect_button.png");
            loadImage("/buttons/exit_button.png");
            loadImage("/buttons/back_button.png");
            loadImage("/buttons/help_button.png");
            loadImage("/buttons/menu_button.png");
            loadImage("/buttons/undo_button.png");
            loadImage("/buttons/ok_button.png");

            loadImage("/buttons/scroll_up_arrow.png");
            loadImage("/buttons/scroll_down_arrow.png");
            loadImage("/buttons/scroll_bar.png");

            themeBackground = loadImage("/theme_select_background.png");

            loadImage("/menu_back.jpg");


            // themeIcons and themeNames are parallel arrays indexed by theme. drawThemeList reads
            // themeIcons[i] for every index of themeNames, so both must keep the same length (13).
            themeIcons = new Image[13];
            themeIcons[0] = loadImage("/s1_icon.png");
            themeIcons[1] = loadImage("/s2_icon.png");
            themeIcons[2] = loadImage("/s3_icon.png");
            themeIcons[3] = loadImage("/s4_icon.png");
            themeIcons[4] = loadImage("/s5_icon.png");
            themeIcons[5] = loadImage("/s6_icon.png");
            themeIcons[6] = loadImage("/s7_icon.png");
            themeIcons[7] = loadImage("/s8_icon.png");
            themeIcons[8] = loadImage("/s9_icon.png");
            themeIcons[9] = loadImage("/s10_icon.png");
            themeIcons[10] = loadImage("/s11_icon.png");
            themeIcons[11] = loadImage("/s12_icon.png");
            themeIcons[12] = loadImage("/s13_icon.png");


            themeNames = new String[13];
            themeNames[0] = "Hummingbird";
            themeNames[1] = "Penguins";
            themeNames[2] = "Turtle";
            themeNames[3] = "Flower";
            themeNames[4] = "Lightning";
            themeNames[5] = "Bamboo";
            themeNames[6] = "Eclipse";
            themeNames[7] = "Desert";
            themeNames[8] = "Polar bear";
            themeNames[9] = "Lily pads";
            themeNames[10] = "Daisy field";
            themeNames[11] = "Tulips";
            themeNames[12] = "Zen pebbles";


            // Indexed by digit value 0 to 9; splitDigits and digitsWidth produce the indexes used
            // with this array.
            timeDigitImages = new Image[10];

            for (int i = 0; i < 10; i++) {
                timeDigitImages[i] = loadImage("/timeBar/" + i + ".png");
            }

            movesLabel = loadImage("/timeBar/moves.png");
            timeLabel = loadImage("/timeBar/time.png");
            scoreLabel = loadImage("/timeBar/score.png");
            colonImage = loadImage("/timeBar/colon.png");
        }

        System.out.println("DONE LOADING IMAGES  ");

    }

    /**
     * Clears a 360x620 area to black, then draws one 45-pixel row per theme from the scroll index
     * to the end of the list, with the icon at x 4 and the name to its right. The selected row
     * gets themeBackground behind its name. listScrollIndex is a local copy, so any adjustment
     * made here is not returned to the caller.
     */
    public static void drawThemeList(Graphics g, int selectedIndex, int listScrollIndex) {

        System.out.println(
                "DRAW LIST FROM UIWIDGETS selectedY listScrollY "
                + selectedIndex + " " + listScrollIndex);

        g.setFont(UiResources.listFont);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 360, 620);
        System.out.println(
                "BoardConstants.THEME_LIST_TEXT_SPACE45menuTextSpace" + 0x2d);

        int y = 0;
        int rowsPerPage = 13;

        System.out.println("NUM ROWS PER PAGE " + rowsPerPage);

        int numRowsToDraw = 0;

        // Scroll so that the selected row stays on the page, unless scrolling is locked to the last page
        if ((selectedIndex + 1) > rowsPerPage && !scrollLocked) {
            listScrollIndex = (selectedIndex + 1) - rowsPerPage;
        }

        // With 13 names and 13 rows per page this sets the scroll to 0.
        if (listScrollIndex > 0 && scrollLocked) {
            listScrollIndex = themeNames.length - rowsPerPage;
        }

        // Drawing runs to the end of the names rather than stopping after rowsPerPage rows; y
        // counts rows from the top of the page.
        for (int i = listScrollIndex; i < themeNames.length; i++) {

            String name = themeNames[i];
            Image icon = themeIcons[i];

            g.setColor(255, 255, 255);
            if (i == selectedIndex) {
                g.drawImage(themeBackground, 4 + icon.getWidth() + 4, 4 + y * 45, g.TOP | g.LEFT);
            }
            // Centres the font in the 45-pixel row and shifts it by half the icon's margin; with
            // font height 21 and icon width 41, row 0 gives 4 + 12 - 2 + 1 = 15.
            g.drawString(name, icon.getWidth() + 10, 4 + y * 45 + (45 - g.getFont().getHeight()) / 2 - (45 - icon.getWidth()) / 2 + 1, g.TOP | g.LEFT);
            g.drawImage(icon, 4, 4 + y * 45, g.TOP | g.LEFT);

            y++;

        }


    }

    /**
     * Wraps info onto at most eight lines, then draws a black rounded box with a white border,
     * centred horizontally with its bottom near y 520, and each line centred inside it. The wrap
     * width depends on the text's total width, and a text that fits on one wide line is wrapped
     * again more narrowly.
     */
    public static void drawInfoPopup(Graphics g, BaseCanvas view, String info) {
        System.out.println("drawInfo " + info);
        int maxWidth = 0;
        int maxStringWidth = 0;
        String lines[] = new String[8];
        g.setFont(UiResources.infoFont);
        int index = 0;


        Vector words = GameStore.split(info, " ");

        // Mid-length text (wider than 290 and narrower than 480 pixels) wraps at half its width
        // plus 20 to give about two balanced lines; a width of 400 gives a limit of 220.
        if (g.getFont().stringWidth(info) > 470 - 180 && g.getFont().stringWidth(info) < 480) {

            maxStringWidth = g.getFont().stringWidth(info) / 2 + 20;

            for (int i = 0; i < words.size(); i++) {

                {
                    // Greedy packing: from the current line on, a word fills the first empty line
                    // or is appended to the current line if the result stays under the limit, and
                    // setting j to lines.length ends the scan. index follows j, so later words
                    // never go back to earlier lines, and a word that finds no room in eight lines
                    // is dropped.
                    for (int j = index; j < lines.length; j++) {

                        if (index != j) {
                            index = j;
                        }

                        if (lines[j] == null) {
                            lines[j] = "";
                            lines[j] += words.elementAt(i);
                            lines[j] += " ";
                            j = lines.length;
                        } else if (g.getFont().stringWidth(lines[j] + words.elementAt(i).toString()) < maxStringWidth) {
                            lines[j] += words.elementAt(i);
                            lines[j] += " ";
                            j = lines.length;
                        }
                    }
                }
            }

        } else {
            // Shorter or wider text uses a fixed limit of 314 pixels.
            maxStringWidth = 314;
            for (int i = 0; i < words.size(); i++) {

                {
                    for (int j = index; j < lines.length; j++) {

                        if (index != j) {
                            index = j;
                        }

                        if (lines[j] == null) {
                            lines[j] = "";
                            lines[j] += words.elementAt(i);
                            lines[j] += " ";
                            j = lines.length;
                        } else if (g.getFont().stringWidth(lines[j] + words.elementAt(i).toString()) < maxStringWidth) {
                            lines[j] += words.elementAt(i);
                            lines[j] += " ";
                            j = lines.length;
                        }
                    }
                }
            }
        }


        // A single wide line is wrapped again onto narrower lines
        if (lines[1] == null && (g.getFont().stringWidth(lines[0])) > 170) {
            maxStringWidth = 163;

            index = 0;
            lines[0] = null;

            for (int i = 0; i < words.size(); i++) {

                {
                    for (int j = index; j < lines.length; j++) {

                        if (index != j) {
                            index = j;
                        }

                        if (lines[j] == null) {
                            lines[j] = "";
                            lines[j] += words.elementAt(i);
                            lines[j] += " ";
                            j = lines.length;
                        } else if (g.getFont().stringWidth(lines[j] + words.elementAt(i).toString()) < maxStringWidth) {
                            lines[j] += words.elementAt(i);
                            lines[j] += " ";
                            j = lines.length;
                        }
                    }
                }
            }
        }

        // maxWidth becomes the widest line; from lines[2] on, empty strings are skipped.
        maxWidth = g.getFont().stringWidth(lines[0]);
        if (lines[1]!=null && maxWidth <
               g.getFont() .stringWidth(lines[1])) {
            maxWidth =
              g.getFont() .stringWidth(lines[1]);
        }

        if (lines[2]!=null && lines[2].compareTo("")!=0 && maxWidth <
               g.getFont() .stringWidth(lines[2])) {
            maxWidth =
              g.getFont() .stringWidth(lines[2]);
        }
        if (lines[3]!=null && lines[3].compareTo("")!=0 && maxWidth <
               g.getFont() .stringWidth(lines[3])) {
            maxWidth =
              g.getFont() .stringWidth(lines[3]);
        }
        if (lines[4]!=null && lines[4].compareTo("")!=0 && maxWidth <
               g.getFont() .stringWidth(lines[4])) {
            maxWidth =
              g.getFont() .stringWidth(lines[4]);
        }
        if (lines[5]!=null && lines[5].compareTo("")!=0 && maxWidth <
               g.getFont() .stringWidth(lines[5])) {
            maxWidth =
              g.getFont() .stringWidth(lines[5]);
        }
        if (lines[6]!=null && lines[6].compareTo("")!=0 && maxWidth <
               g.getFont() .stringWidth(lines[6])) {
            maxWidth =
              g.getFont() .stringWidth(lines[6]);
        }
        if (lines[7]!=null && lines[7].compareTo("")!=0 && maxWidth <
               g.getFont() .stringWidth(lines[7])) {
            maxWidth =
              g.getFont() .stringWidth(lines[7]);
        }



        maxWidth += 3;
        if("en".compareTo("zh")==0)
        {
            maxWidth+=6;
        }
        // Lines fill in order, so the highest non-null index plus one is the number of lines used.
        int lineCount = 1;
        if (lines[1] != null) {
            lineCount = 2;
        }

        if (lines[2] != null) {
            lineCount = 3;
        }
        if (lines[3] != null) {
            lineCount = 4;
        }

        if (lines[4] != null) {
            lineCount = 5;
        }

        if (lines[5] != null) {
            lineCount = 6;
        }

        if (lines[6] != null) {
            lineCount = 7;
        }
        if (lines[7] != null) {
            lineCount = 8;
        }



        // Each line takes the font height plus 3; a 20-pixel font over two lines gives 46.
        int boxHeight = (g.getFont().getHeight() + 3) * lineCount;

        g.setColor(0xFEFEFE);
        // The white rectangle is drawn 2 pixels larger on each side than the black one drawn over
        // it, which leaves a white border; its top is at 570 - boxHeight - 50, so 474 for a height
        // of 46.
        g.fillRoundRect((360 - maxWidth) / 2 - 2, 570 - boxHeight - 50 - 2, maxWidth + 8, boxHeight + 8, 8, 8);

        g.setColor(0x000000);
        g.fillRoundRect((360 - maxWidth) / 2 - 1, 570 - boxHeight - 1 - 50, maxWidth + 6, boxHeight + 6, 8, 8);

        g.setColor(0xFEFEFE);

        // x centres the line within maxWidth across the view's width; line k sits at box top + 2 +
        // k * (font height + 3).
        g.drawString(lines[0], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[0]))/2 + 1, 570 - boxHeight + 2 - 50, g.TOP | g.LEFT);
        if (lines[1] != null && lines[1].compareTo("")!=0) {
            g.drawString(lines[1], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[1]))/2 + 1, 570 - boxHeight + (g.getFont().getHeight() + 3) + 2 - 50, g.TOP | g.LEFT);
        }
        if (lines[2] != null && lines[2].compareTo("")!=0) {
            g.drawString(lines[2], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[2]))/2 +1, 570 - boxHeight + 2 * (g.getFont().getHeight() + 3) + 2 - 50, g.TOP |
                      g.LEFT);
        }
        if (lines[3] != null && lines[3].compareTo("")!=0) {
            g.drawString(lines[3], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[3]))/2 +1, 570 - boxHeight + 3 * (g.getFont().getHeight() + 3) + 2 - 50, g.TOP |
                      g.LEFT);
        }
        if (lines[4] != null && lines[4].compareTo("")!=0) {
            g.drawString(lines[4], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[4]))/2 + 1, 570 - boxHeight + 4 * (g.getFont().getHeight() + 3) + 2 - 50, g.TOP |
                      g.LEFT);
        }
        if (lines[5] != null && lines[5].compareTo("")!=0) {
            g.drawString(lines[5], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[5]))/2 + 1, 570 - boxHeight + 5 * (g.getFont().getHeight() + 3) + 2 - 50, g.TOP |
                      g.LEFT);
        }
        if (lines[6] != null && lines[6].compareTo("")!=0) {
            g.drawString(lines[6], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[6]))/2 + 1, 570 - boxHeight + 6 * (g.getFont().getHeight() + 3) + 2 - 50, g.TOP |
                      g.LEFT);
        }
        if (lines[7] != null && lines[7].compareTo("")!=0) {
            g.drawString(lines[7], 4 + (view.getWidth() - maxWidth) / 2+(maxWidth-g.getFont().stringWidth(lines[7]))/2 + 1, 570 - boxHeight + 7 * (g.getFont().getHeight() + 3) + 2 - 50, g.TOP |
                      g.LEFT);
        }



        if("en".compareTo("zh")==0)
        {
            g.setFont(UiResources.defaultFont);
        }


    }

    /**
     * Returns null when createImage throws IOException, so a missing resource is not reported
     * here.
     */
    private static Image loadImage(String imageName) {
        Image image = null;
        try {

            image = Image.createImage(imageName);

        } catch (IOException ex) {
        }
        return image;

    }

    /**
     * Clears a 24-pixel black strip and draws the time as minutes, colon and two-digit seconds,
     * then the moves count (only on views wider than 128 pixels) and the score, all from digit
     * images. The labels sit at fixed x positions 26, 152 and 270. loadImages must have filled the
     * label and digit images.
     */
    protected static void drawTimeBar(Graphics g, BaseCanvas view, int time, int moves, int score) {

        int barHeight = movesLabel.getHeight();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, view.getWidth(), 24);


        // A moves value of -1 is shown as 0.
        if (moves == -1) {
            moves = 0;
        }


        int movesLabelWidth = movesLabel.getWidth();
        int timeLabelWidth = timeLabel.getWidth();
        int scoreLabelWidth = scoreLabel.getWidth();
        int colonWidth = colonImage.getWidth();

        int totalWidth = movesLabelWidth + timeLabelWidth + scoreLabelWidth + digitsWidth(time) + digitsWidth(moves) + digitsWidth(score);

        int xOffset = 0;

        // Centres the images vertically in the 24-pixel strip.
        int yOffset = (24 - timeLabel.getHeight()) / 2;

        g.drawImage(timeLabel, 26 + xOffset, yOffset, g.TOP | g.LEFT);
        xOffset += timeLabelWidth;

        // For example, time 125 gives 2 minutes and 5 seconds, shown as 2:05; a single-digit
        // seconds value gets a leading 0 image first.
        int minutes = time / 60;
        int seconds = time % 60;


        int[] minutesDigits = splitDigits(minutes);

        for (int i = 0; i < minutesDigits.length; i++) {
            g.drawImage(timeDigitImages[minutesDigits[i]], 26 + xOffset, yOffset, g.TOP | g.LEFT);
            xOffset += timeDigitImages[minutesDigits[i]].getWidth();
        }
        g.drawImage(colonImage, 26 + xOffset, yOffset, g.TOP | g.LEFT);
        xOffset += colonImage.getWidth();
        int[] secondDigits = splitDigits(seconds);
        if (secondDigits.length == 1) {
            g.drawImage(timeDigitImages[0], 26 + xOffset, yOffset, g.TOP | g.LEFT);
            xOffset += timeDigitImages[0].getWidth();
        }
        for (int i = 0; i < secondDigits.length; i++) {
            g.drawImage(timeDigitImages[secondDigits[i]], 26 + xOffset, yOffset, g.TOP | g.LEFT);
            xOffset += timeDigitImages[secondDigits[i]].getWidth();
        }



        if(view.getWidth()>128)
        {
        // The moves label is at x 152 and its digits start at 26 + 100 + label width + 26,
        // directly after the label.
        g.drawImage(movesLabel, 26 + 100 + 26, yOffset, g.TOP | g.LEFT);
        xOffset = 100 + movesLabelWidth + 26;

        int[] movesDigits = splitDigits(moves);

        for (int i = 0; i < movesDigits.length; i++) {
            g.drawImage(timeDigitImages[movesDigits[i]], 26 + xOffset, yOffset, g.TOP | g.LEFT);
            xOffset += timeDigitImages[movesDigits[i]].getWidth();
        }
        }


        // The score digits follow the label, starting at 270 plus the label's width.
        g.drawImage(scoreLabel, 26 + 244, yOffset, g.TOP | g.LEFT);
        xOffset = 244 + scoreLabelWidth;


        int[] scoreDigits = splitDigits(score);

        for (int i = 0; i < scoreDigits.length; i++) {
            g.drawImage(timeDigitImages[scoreDigits[i]], 26 + xOffset, yOffset, g.TOP | g.LEFT);
            xOffset += timeDigitImages[scoreDigits[i]].getWidth();
        }
        

    }

    /**
     * Returns an array with each digit in num as an int.
     * 
     * @param num int to be split up
     * @return digits
     */
    private static int[] splitDigits(final int num) {
        // A minus sign leaves its slot at 0, so -12 yields {0, 1, 2}.
        String sNum = num + "";
        int[] digits = new int[sNum.length()];
        String digString;
        for (int i = 0; i < sNum.length(); i++) {
            digString = sNum.substring(i, i + 1);
            if (!digString.equals("-")) {
                digits[i] = Integer.parseInt(digString);
            }
        }
        return digits;
    }

    /**
     * Adds up the widths of the digit images for each decimal digit of num, skipping a minus sign;
     * 105 sums the widths of the 1, 0 and 5 images.
     */
    private static int digitsWidth(final int num) {
        String sNum = "" + num; //Converts num to a string
        String digString; //The string that will hold 1 digit
        int width = 0;
        int sNumLength = sNum.length();

        for (int i = 0; i < sNumLength; i++) {
            digString = sNum.substring(i, i + 1);
            if (!digString.equals("-")) {
                int i2 = Integer.parseInt(digString);
                width += timeDigitImages[i2].getWidth();
            }
        }

        return width;
    }
}
