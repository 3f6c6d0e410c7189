/*
 * Drives the game's menu front end. paint is called once per frame and handleKey for each key
 * press or release, and both are steered by the screenState code: 18 main menu, 16 level list, 12
 * options, 13 high scores, 14 help, 15 instructions, and 17, 19 and 20 for yes/no messages. Until
 * the static intro timer reaches 16, paint only plays the logo and the panel slide-in. The list
 * and text screens share one static border animation in drawMenuBorder, which opens over several
 * frames, and they draw nothing else until it is open. handleKey returns 0 to stay in the menu, 3
 * after a level is picked, 4 to continue and 5 after exit is confirmed. Long strings are either
 * wrapped by wrapText into lineOffsets or scrolled sideways by drawMarquee.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen {

    // draw state
    private byte screenState;
    /**
     * When true, the high-score screen follows GameCanvas.currentMode on each frame and hides the
     * mode arrows, and Back returns to main-menu item 0.
     */
    private boolean lockedSelection;
    /**
     * Adds a continue item at index 0 of the main menu; when it is false, getItemText and
     * handleKey shift every main-menu index by one.
     */
    private boolean hasSavedGame;
    /**
     * While true, paint shows only the pause box, handleKey listens only for -7, and updateMusic
     * leaves the music stopped.
     */
    private boolean paused = false;

    // fonts
    private static final Font titleFont = FontSet.boldMediumFont;
    private static final Font labelFont = FontSet.boldMediumFontAlt;
    private static final Font menuFont = FontSet.plainMediumFont;
    private static final Font listFont = FontSet.boldLargeFont;
    private static final Font bodyFont = FontSet.plainMediumFontAlt;
    /**
     * Not final because drawMessage swaps it for a small system font when a message is longer than
     * 35 characters; the pause box also reads its height.
     */
    private static Font textFont = FontSet.boldMediumFontThird;
    private static final Font smallFont = FontSet.plainSmallFont;    
    
    // scrolling roll
    private int lineHeight;         // height of each line
    /**
     * Set by handleKey before a text or message screen opens, then replaced by wrapText with a
     * copy in which line-ending newlines have become spaces.
     */
    private String text;            // all text displayed on screen
    /**
     * Set by wrapText to verticalSpace / lineHeight + 2; drawScrollText draws visibleLines - 2
     * rows.
     */
    private int visibleLines;       // total number of visible lines
    private int lineCount;          // total number of lines
    /**
     * Cleared on any key release, so repeated scrolling lasts only while the key is held.
     */
    private int scrollDir = 0;      // scroll direction - UP (-1), DOWN (1), STOP (0)
    /**
     * Counts paints since the last scroll; drawScrollText scrolls again when it reaches 2 and then
     * resets it to 1.
     */
    private int scrollTicks = 0;    // tick counter for repeated scrolling
    /**
     * Line i is text.substring(lineOffsets[i], lineOffsets[i + 1]), so 200 slots hold at most 199
     * lines.
     */
    private int[] lineOffsets;      // stores string index for each separate line
    private int scrollStep = 5;     // pixels per scroll step
    private int maxScroll = 0;      // maximum scrolling value
    /**
     * Each step moves the text by scrollStep pixels; scroll keeps the value inside 0..maxScroll.
     */
    private int scrollPos = 0;      // current scroll position (in steps)
    /**
     * On the main menu this counts the items as shown, so 0 means start rather than continue when
     * hasSavedGame is false.
     */
    private int selectedIndex;      // selected menu item
    private int selectedValue;      // difficulty shown in the high scores
    /**
     * Taken from GameCanvas.roundCounts for the current gameMode; the level-list cursor wraps
     * within 0..itemCount - 1.
     */
    private int itemCount;          // number of selectable levels
    /**
     * Incremented by paint before each intro draw, so the first frame sees -24 and the intro ends
     * at 16. Because it is static, the intro plays only once per class load, even if a new
     * MenuScreen is created.
     */
    private static int introTimer = -25;         // for intro logo animation
    private static boolean introDone = false;    // flag marking that intro is completed

    private boolean leftPressed = false;    // flag for pressing KEY_LEFT
    private boolean rightPressed = false;   // flag for pressing KEY_RIGHT        

    /**
     * Set before a text screen is shown, so wrapText runs once on that screen's first paint
     * instead of on every frame.
     */
    private boolean needsLayout = true;         // flag for marking that separate strings need to be laid out
    /**
     * Set to false when the border animation restarts, and back to true after four frames with the
     * border fully open.
     */
    private static boolean animationDone = true; 
    /**
     * Setting this to true restarts the border opening animation on the next drawMenuBorder call.
     */
    public static boolean firstFrame = true;
    /**
     * Runs from 1 to 4; 4 means the border is fully open.
     */
    private static int menuStep = 1;            // controls menu border opening
    private static int menuFrame = 0;           // counts frames after the border has opened
    public static Image splashImage;            // splash screen
    private Image logoImage;                    // intro logo image
    private static Image panelImage;                   // main menu panel 
    private static Image leftArrowImage;               // arrow shown when a key is pressed    
    private static Image arrowImage;                   // selection arrow image
    private static Image frameImage;                   // frame decoration image
    /**
     * Not assigned in this class, so it keeps 0 and the frame image sits right on the border's top
     * edge.
     */
    private static int frameOffset; // vertical offset for the frame decoration 
    private SoundPlayer music = new SoundPlayer("/music.mid");
    private static int marqueeOffset = 0;           // for drawing marquee effect
    private static int marqueeDir = 1;             // direction of marquee (1=scroll left / -1=scroll right)
    /**
     * The marquee state is static and shared by every caller, so only one string scrolls at a
     * time; a different string restarts from offset 0.
     */
    private static String marqueeText = "";         // String processed by the marquee effect

    /**
     * Starts on the main menu (state 18) with the first item selected; itemCount follows the
     * current gameMode.
     */
    public MenuScreen(boolean allowResume) {
        hasSavedGame = allowResume;
        screenState = 18;
        selectedIndex = 0;
        selectedValue = 0;
        lockedSelection = false;
        itemCount = GameCanvas.roundCounts[GameCanvas.gameMode];
        lineOffsets = new int[200];

        // load some images from the resource file
        try {
            // The images are static and loaded only by the first instance; a failed load is
            // swallowed and leaves the image null.
            if (splashImage == null) {
                splashImage = Image.createImage("/splash");
                panelImage = Image.createImage("/mi");
                leftArrowImage = Image.createImage("/arrl");
                arrowImage = Image.createImage("/arr");
            }
            if (frameImage == null) {
                frameImage = Image.createImage("/r_t");
}            
        } catch (Exception e) {
        }

    }
    
    /**
     * Jumps straight to the locked high-score view; drawHighScores then replaces selectedValue
     * with GameCanvas.currentMode on every frame.
     */
    public final void activate() {
        // show the high scores of the current difficulty
        selectedValue = GameCanvas.gameMode;
        lockedSelection = true;
        screenState = 13;
    }

    /**
     * Always reports ready, so updateMusic depends only on its other conditions.
     */
    private boolean isReady() {
        return true;
    }

    
    // play or stop menu music as needed
    //
    public final void updateMusic() {
        
        // The music is not touched before the intro ends, while the menu is paused, or when no
        // player exists.
        if (!(isReady() && music != null && !paused && introDone))
            return;

        // Runs on every paint, so toggling musicEnabled takes effect on the next frame; -1 is
        // passed to playSound when it starts.
        if (music.isPlaying() && !GameCanvas.musicEnabled)
            music.stopSound();
        if (!music.isPlaying() && GameCanvas.musicEnabled)
            music.playSound(-1);
    }

    /**
     * Music is updated and the intro timer advanced before anything is drawn, so the timer keeps
     * counting even on intro frames that draw nothing.
     */
    public final void paint(Graphics g) {

        updateMusic();
        introTimer++;

        if (!introDone) {
            drawIntro(g);
            return;
        }

        // The clip is reset because earlier screens and drawMarquee can leave it narrowed; the
        // splash image is the background of every menu screen.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The pause box overrides every state. Its text is centred on y 115, the middle of the
        // 80..150 border, using textFont's height, which may be the small font chosen by
        // drawMessage.
        if (paused) {
            drawMenuBorder(g, 15, 80, 70);
            g.setFont(FontSet.boldMediumFontThird);
            g.setColor(0);
            g.drawString(GameMidlet.pauseLabel, GameCanvas.screenWidth / 2, 115 - textFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            GameCanvas.drawStatusBar(g, "", GameMidlet.resumeLabel);
            return;
        }

        // Screens 14 and 15 share drawScrollText, and 17, 19 and 20 share drawMessage, with the
        // text field choosing their content; any other state draws only the background.
        switch (screenState) {
            case 18:
                drawMainMenu(g);
                return;
            case 16:
                drawLevelList(g);
                return;
            case 12:
                drawOptions(g);
                return;
            case 13:
                drawHighScores(g);
                return;
            case 14:
                drawScrollText(g); // help 
                return;
            case 15:
                drawScrollText(g); // instructions 
                return;
            case 20:
                drawMessage(g); // reset scores
                return;
            case 17:
                drawMessage(g); // exit confirmation
                return;
            case 19:
                drawMessage(g); // start confirmation
                return;
        }

    }

    /**
     * Timeline by introTimer: at -24 the first logo is loaded and drawn over a dark blue fill,
     * from -23 to -12 nothing new is drawn, from -11 to -1 the second logo is drawn, and from 0 to
     * 16 the panel slides up over the splash image.
     */
    private void drawIntro(Graphics g) {

        if (introTimer < 0) {
            // draw logo
            if (introTimer >= -11) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Loaded once and kept until the intro ends, since this branch runs on eleven
                // frames.
                if (logoImage == null) {
                    try {
                        logoImage = Image.createImage("/l2");
                    } catch (IOException e) {
                    }
                }
                g.drawImage(logoImage, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            } else if (introTimer == -24) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                try {
                    logoImage = Image.createImage("/l1");
                } catch (IOException e) {
                }
                g.setColor(0x00006c);
                // blue background
                if (introTimer < -12) {
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                g.drawImage(logoImage, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                // will be loaded again if needed
                logoImage = null;
            }
        } else if (introTimer <= 16) {
            // Panel y = screenHeight - (37 + 5 * (introTimer - 16)). At 0 this is screenHeight +
            // 43, below the screen, and at 16 it is screenHeight - 37, the spot drawMainMenu uses,
            // so the panel moves 5 pixels per frame.
            g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // the panel slides up into place
            g.drawImage(panelImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - (37 + 5 * (introTimer - 16)), Graphics.TOP | Graphics.HCENTER);
        }

        // Frame 16 is drawn by the slide and also ends the intro, so the next paint shows the main
        // menu.
        if (introTimer >= 16) {
            introDone = true;
            logoImage = null;
        }
    }

    /**
     * Draws a one-item carousel: the selected label in the bottom panel, plus left or right arrows
     * while a key is held.
     */
    private void drawMainMenu(Graphics g) {
        String menuText = getItemText(selectedIndex);

        g.drawImage(panelImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 37, Graphics.TOP | Graphics.HCENTER);

        // handleKey sets these flags on a press and clears them on release, so each arrow shows
        // while its key is held. One image serves both sides, anchored right for the right-hand
        // arrow.
        if (leftPressed)
            g.drawImage(leftArrowImage, (GameCanvas.screenWidth - panelImage.getWidth()) / 2 + 13, GameCanvas.screenHeight - 37 + 13, Graphics.TOP | Graphics.LEFT);
        if (rightPressed)
            g.drawImage(leftArrowImage, (GameCanvas.screenWidth + panelImage.getWidth()) / 2 - 13, GameCanvas.screenHeight - 37 + 13, Graphics.TOP | Graphics.RIGHT);
        
        g.setFont(labelFont);
        g.setColor(0);

        // The label fits if it leaves 35 pixels on each side of the panel; otherwise it scrolls
        // inside that inner strip.
        if (labelFont.stringWidth(menuText) <= panelImage.getWidth() - 70) {
            g.drawString(menuText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 37 + 9, Graphics.TOP | Graphics.HCENTER);
        } else {
            drawMarquee(g, menuText, (GameCanvas.screenWidth - panelImage.getWidth()) / 2 + 35, (GameCanvas.screenHeight - 37 + 9), panelImage.getWidth() - 70, Graphics.TOP | Graphics.LEFT, true);
        }

        // Red markers in both bottom corners.
        drawCursor(g, 2, GameCanvas.screenHeight - 4);
        drawCursor(g, GameCanvas.screenWidth - 7, GameCanvas.screenHeight - 4);
    }

    private void drawLevelList(Graphics g) {
        // Nothing else is drawn until the border has finished opening.
        if (!drawMenuBorder(g, 15, 60, 122))
            return;

        // Centres four rows on y 121, the middle of the 60..182 border, shifted down by half the
        // title font height. Example: a title height of 16 and a list height of 18 give 60 + 8 +
        // 61 - 40 = 89.
        int startY = 60 + titleFont.getHeight() / 2 + 61 - 4 * (listFont.getHeight() + 2) / 2;
        int arrowOffset;
        int line;

        String[] levelName = new String[GameMidlet.mapNameRow.length];

        g.setColor(0);

        g.setFont(listFont);

        // put level names in local array
        for (int i = 0; i < levelName.length; i++) {
            levelName[i] = GameMidlet.mapNameRow[i];
        }

        line = listFont.getHeight() + 2;
        // The arrows sit 4 pixels outside the selected name, but no farther out than the available
        // width of screenWidth - 42 - two arrow widths. Example: screenWidth 176, arrows 5 wide
        // and a name 60 wide give arrowOffset = 4 + 30 = 34.
        arrowOffset = 4;
        // fit into screen width
        if (listFont.stringWidth(levelName[selectedIndex]) > GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth())
            arrowOffset += (GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth()) / 2;
        else
            arrowOffset += listFont.stringWidth(levelName[selectedIndex]) / 2;

        // The arrows are raised one pixel relative to the row's text.
        g.drawImage(arrowImage, GameCanvas.screenWidth / 2 - arrowOffset, startY + selectedIndex * line - 1, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(arrowImage, GameCanvas.screenWidth / 2 + arrowOffset, startY + selectedIndex * line - 1, Graphics.TOP | Graphics.LEFT);

        // draw current items on screen 
        for (int i = 0; i < levelName.length; i++) {
            // Reset on every row because drawMarquee narrows the clip and, for a row that is not
            // moving, returns without restoring it.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The colour is never set back to black inside the loop, so every row from index
            // itemCount onward is grey.
            if (itemCount == i)
                g.setColor(0x5d6e77);
            // Names that are too wide scroll only when selected; the others are drawn clipped from
            // a left margin of 21 pixels plus an arrow width, which matches the right margin.
            if (listFont.stringWidth(levelName[i]) <= GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth())
                g.drawString(levelName[i], GameCanvas.screenWidth / 2, startY + i * line, Graphics.TOP | Graphics.HCENTER);
            else
                drawMarquee(g, levelName[i], 12 + arrowImage.getWidth() + 9, startY + i * line, GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth(), Graphics.TOP | Graphics.LEFT, i == selectedIndex);
        }

        GameCanvas.drawStatusBar(g, GameMidlet.selectLabel, GameMidlet.backLabel);
    }

    /**
     * Uses the same layout as the level list, with four option rows that each show the current
     * value appended to the label.
     */
    private void drawOptions(Graphics g) {

        if (!drawMenuBorder(g, 15, 60, 122))
            return;

        int startY = 0;
        int arrowOffset;
        int line;

        String[] optionLabel = new String[4];
        int x = GameCanvas.screenWidth / 2;
        String optionsTitle = GameMidlet.optionsLabel;

        g.setFont(titleFont);
        g.setColor(0);
        g.drawString(optionsTitle, x, 56, Graphics.TOP | Graphics.HCENTER);

        // Index 0 of toggleLabelPair is shown when the option is on.
        g.setFont(menuFont);

        // put value strings in local array
        optionLabel[0] = GameMidlet.optionLabelRow[0] + GameMidlet.toggleLabelPair[GameCanvas.musicEnabled ? 0 : 1];
        optionLabel[1] = GameMidlet.optionLabelRow[1] + GameMidlet.toggleLabelPair[GameCanvas.soundEnabled ? 0 : 1];
        optionLabel[2] = GameMidlet.optionLabelRow[2] + GameMidlet.languageNames[GameMidlet.languageIndex];
        optionLabel[3] = GameMidlet.optionLabelRow[3] + GameMidlet.difficultyPair[GameCanvas.gameMode];

        line = menuFont.getHeight();
        // Centred like the level list but with no extra gap between rows. Example: a menu font
        // height of 15 and a title height of 16 give 60 + 8 + 61 - 30 = 99.
        startY = 60 + titleFont.getHeight() / 2 + 61 - 4 * line / 2;
        arrowOffset = 4;
        if (menuFont.stringWidth(optionLabel[selectedIndex]) > GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth())
            arrowOffset += (GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth()) / 2;
        else
            arrowOffset += menuFont.stringWidth(optionLabel[selectedIndex]) / 2;

        g.drawImage(arrowImage, GameCanvas.screenWidth / 2 - arrowOffset, startY + selectedIndex * line, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(arrowImage, GameCanvas.screenWidth / 2 + arrowOffset, startY + selectedIndex * line, Graphics.TOP | Graphics.LEFT);

        // draw current items on screen 
        for (int i = 0; i < optionLabel.length; i++) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (menuFont.stringWidth(optionLabel[i]) <= GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth())
                g.drawString(optionLabel[i], GameCanvas.screenWidth / 2, startY + i * line, Graphics.TOP | Graphics.HCENTER);
            else
                drawMarquee(g, optionLabel[i], 12 + arrowImage.getWidth() + 9, startY + i * line, GameCanvas.screenWidth - 30 - 12 - arrowImage.getWidth() - arrowImage.getWidth(), Graphics.TOP | Graphics.LEFT, i == selectedIndex);
        }

        GameCanvas.drawStatusBar(g, GameMidlet.changeLabel, GameMidlet.backLabel);
    }

    /**
     * Shows the five best names and scores for difficulty selectedValue, with arrows to switch
     * difficulty unless the view is locked.
     */
    private void drawHighScores(Graphics g) {
        // This runs before the border check, so a locked view follows the current mode even during
        // the opening frames.
        if (lockedSelection)
            selectedValue = GameCanvas.currentMode;

        if (!drawMenuBorder(g, 15, 60, 122))
            return;

        int x = GameCanvas.screenWidth / 2;
        int y = 0;
        String rankTitle = GameMidlet.rankingLabel;

        g.setFont(titleFont);
        g.setColor(0);
        g.drawString(rankTitle, x, y + 56, Graphics.TOP | Graphics.HCENTER);

        g.drawString(GameMidlet.difficultyPair[selectedValue] + " " + GameMidlet.modeLabel, x, (y + 56 + FontSet.lineHeight), Graphics.TOP | Graphics.HCENTER);

        if (!lockedSelection) {
            // The arrows are placed 5 pixels left and 3 pixels right of the centred difficulty
            // heading.
            g.drawImage(arrowImage, x - titleFont.stringWidth(GameMidlet.difficultyPair[selectedValue] + " " + GameMidlet.modeLabel) / 2 - 5, (y + 56 + FontSet.lineHeight) - 1, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(arrowImage, x + titleFont.stringWidth(GameMidlet.difficultyPair[selectedValue] + " " + GameMidlet.modeLabel) / 2 + 3, (y + 56 + FontSet.lineHeight) - 1, Graphics.TOP | Graphics.LEFT);
        }

        // The rows start one line plus 2 pixels below the difficulty heading.
        y = (y + 56 + FontSet.lineHeight) + FontSet.lineHeight + 2;

        g.setFont(bodyFont);
        
        // Rows are packed 2 pixels tighter than the font height.
        int line = bodyFont.getHeight() - 2;
        for (int i = 0; i < 5; i++) {
            // Ranks are shown 1-based; playerNames and scores are indexed by difficulty and then
            // by rank, and five entries are read.
            g.drawString(Integer.toString(i + 1) + ". " + GameCanvas.playerNames[selectedValue][i], 21, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + GameCanvas.scores[selectedValue][i], GameCanvas.screenWidth - 15 - 6, y, Graphics.TOP | Graphics.RIGHT);
            y += line;
        }

        // The right label reads Menu when the view is locked, because Back then returns to
        // main-menu item 0.
        GameCanvas.drawStatusBar(g, "", lockedSelection ? GameMidlet.menuLabel : GameMidlet.backLabel);
    }

    /**
     * Shows the help or instructions text in a scrolling window with a scrollbar.
     */
    private void drawScrollText(Graphics g) {
        int height = 0;

        // Layout runs before the border check, so it happens on the screen's first frame even
        // while the border is still opening. The wrap width is screenWidth - 49, leaving room for
        // the scrollbar.
        if (needsLayout) {
            g.setFont(smallFont);
            lineHeight = smallFont.getHeight() + 1;
            // Example: lineHeight 13 gives visibleLines = 122 / 13 + 2 = 11, and 20 lines then
            // give maxScroll = (20 - 11 + 3) * 13 / 5 = 31 steps. Short texts give zero or
            // negative values and no scrollbar.
            wrapText(text, smallFont, GameCanvas.screenWidth - 12 - 30 - 6 - 1, 122);
            // adjusted scroll params
            maxScroll = (lineCount - visibleLines + 3) * lineHeight / scrollStep;
            needsLayout = false;
        }

        if (!drawMenuBorder(g, 15, 60, 122))
            return;

        int centerX = GameCanvas.screenWidth / 2;
        
        int y = 0;

        // try to scroll
        scrollTicks++;
        // A key press scrolls once and sets scrollTicks to 0. The next paint makes it 1, and the
        // paint after that reaches 2 and scrolls. From then on the count goes from 1 to 2 on each
        // paint, so scrolling repeats once per frame while the key is held.
        if (scrollDir != 0 && scrollTicks == 2) {
            scrollTicks = 1;
            scroll(scrollDir);
        }

        // States 14 and 15 differ only in their title.
        String title = screenState == 14 ? GameMidlet.helpLabel : GameMidlet.instructionLabel;

        g.setFont(titleFont);
        g.setColor(0);
        g.drawString(title, centerX, y + 56, Graphics.TOP | Graphics.HCENTER);
        
        g.setFont(smallFont);

        // The text area starts one line below the title. Its clip shows visibleLines - 3 full rows
        // plus 3 pixels, so rows that are partly scrolled are cut off.
        y = (y + 56 + FontSet.lineHeight);

        // create clipping area (displayable part of the text)
        g.setClip(15, y, GameCanvas.screenWidth - 15 - 2, lineHeight * (visibleLines - 3) + 3);

        // display stacked lines
        for (int i = 0; i < (visibleLines - 2) && scrollPos * scrollStep / lineHeight + i < lineCount; i++) {
            try {
                g.drawString(text.substring(lineOffsets[scrollPos * scrollStep / lineHeight + i], lineOffsets[scrollPos * scrollStep / lineHeight + i + 1]), 21, y + i * lineHeight - (scrollPos * scrollStep) % lineHeight, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
        }
        
        // The full clip is restored for the scrollbar and the status bar.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // create a simple scrollbar
        // top and bottom positions
        height = maxScroll + 1;
        // Both values are shifted by one, so drawScrollbar gets a count of positions and a 1-based
        // position.
        int pos = scrollPos + 1;
        // Drawn only when there is something to scroll, 6 pixels wide beside a 94-pixel track.
        if (maxScroll > 0) {
            drawScrollbar(g, GameCanvas.screenWidth - 15 - 6 - 6, y, 6, 94, height, pos);
        }

        GameCanvas.drawStatusBar(g, "", GameMidlet.backLabel);
    }

    /**
     * A yes/no message box whose text is wrapped once and centred on y 115 inside a 70-pixel box.
     */
    private void drawMessage(Graphics g) {

        // layout the strings
        if (needsLayout) {
            // Messages over 35 characters use a small bold system font and shorter ones the medium
            // font; the choice is kept in the static textFont.
            if (text.length() > 35) {
                textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            } else 
                textFont = FontSet.boldMediumFontThird;
            
            lineHeight = textFont.getHeight();
            // The wrap area is screenWidth - 36 wide and 66 pixels high, inside the 70-pixel box.
            wrapText(text, textFont, GameCanvas.screenWidth - 30 - 6, 66);
            needsLayout = false;
        }
        g.setFont(textFont);

        if (!drawMenuBorder(g, 15, 80, 70))
            return;

        g.setColor(0);
        // Centres the block of lines on y 115. Example: three lines of 15 pixels start at 115 - 22
        // = 93.
        int y = 115 - lineCount * lineHeight / 2;
        for (int i = 0; i < lineCount; i++) {
        // trim trailing space character
            String thisLine = text.substring(lineOffsets[i], lineOffsets[i + 1]);
            // wrapText leaves the breaking space at the end of a line, so one trailing space is
            // removed to keep the centring exact.
            if (thisLine.endsWith(" "))
                thisLine = thisLine.substring(0, thisLine.length() - 1);

            g.drawString(thisLine, GameCanvas.screenWidth / 2, y + i * lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
        }

        // The left label is yes and the right label is no; handleKey maps -6 to yes and -7 to no
        // in these states.
        GameCanvas.drawStatusBar(g, GameMidlet.yesLabel, GameMidlet.noLabel);
    }


    // Draw a border (also used for other menu elements)
    //
    public static final boolean drawMenuBorder(Graphics g, int x, int y, int h) {
        // Returns true only once the border is fully open, and callers skip their content until
        // then. The animation state is static, so all screens share it, and setting firstFrame
        // restarts it. Any exception is logged and treated as open.
        try {
            int sy;

            // The first call restarts menuStep at 1; if menuStep is still 1 on a later call, it
            // jumps straight to the open state.
            if (firstFrame) {
                firstFrame = false;
                menuStep = 1;
                animationDone = false;
            } else if (menuStep == 1) {
                menuStep = 4;
            }
            
            // Once the border is open, four more frames are counted before the animation is marked
            // done.
            if (menuStep == 4 && animationDone == false) {
                menuFrame++;
                if (menuFrame == 4) {
                menuFrame = 0;
                animationDone = true;
                }
            }

            // The box shrinks by one seventh of its height from each edge for each missing step.
            // Example with h 122: sy is 17, so step 1 draws at y + 51 with height 20, step 2 at y
            // + 34 with height 54, step 3 at y + 17 with height 88, and step 4 at full size.
            sy = h / 7;
            y = y + sy * (4 - menuStep);
            h = h - 2 * sy * (4 - menuStep);

    // draw outer black border
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Draws a double black outline around a light blue fill. The fill starts at row y, so
            // across its width it paints over both top outline rows, while the sides and bottom
            // stay black.
            g.setColor(0);
            g.drawRect(x, y, GameCanvas.screenWidth - 2 * x - 1, h - 1);
            g.drawRect(x + 1, y + 1, GameCanvas.screenWidth - 2 * x - 3, h - 3);

    // fill background area
            g.setColor(0xbbddee);
            g.fillRect(x + 2, y, GameCanvas.screenWidth - 2 * x - 4, h - 2);
            
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The frame image is bottom-anchored, so it sits above the border's top edge and
            // follows it as the box opens.
            g.drawImage(frameImage, GameCanvas.screenWidth/2, y + frameOffset/2, Graphics.BOTTOM | Graphics.HCENTER);
            
                    
            // Each call that is not yet open advances one step, so after a restart three frames
            // return false and the fourth returns true.
            if (menuStep >= 4)
                return true;
            else
                menuStep++;
        } catch (Exception e) {
            GameCanvas.logError("Menu.drawMenuBorder()", e);
            return true;
        }
        return false;
    }

    /**
     * Draws arrow outlines at the ends of the track with a rectangular thumb between them;
     * maxScroll here is the number of positions, and curScroll is 1-based.
     */
    private void drawScrollbar(Graphics g, int anchorX, int anchorY, int arrowSize, int trackHeight, int maxScroll, int curScroll) {
        // The top arrow has its base at anchorY + arrowSize / 2 and its apex at anchorY; the
        // bottom arrow mirrors it below the track and points down.
        g.setColor(0);

        // arrows on top and bottom
        g.drawLine(anchorX, anchorY + arrowSize / 2, anchorX + arrowSize, anchorY + arrowSize / 2);
        g.drawLine(anchorX, anchorY + arrowSize / 2, anchorX + arrowSize / 2, anchorY);
        g.drawLine(anchorX + arrowSize / 2, anchorY, anchorX + arrowSize, anchorY + arrowSize / 2);

        g.drawLine(anchorX, anchorY + trackHeight + arrowSize / 2, anchorX + arrowSize, anchorY + trackHeight + arrowSize / 2);
        g.drawLine(anchorX, anchorY + trackHeight + arrowSize / 2, anchorX + arrowSize / 2, anchorY + trackHeight + arrowSize);
        g.drawLine(anchorX + arrowSize / 2, anchorY + trackHeight + arrowSize, anchorX + arrowSize, anchorY + trackHeight + arrowSize / 2);

        // The thumb moves by (trackHeight - trackHeight / 3) * (curScroll - 1) / maxScroll.
        // Example with track 94 and maxScroll 32: the range is 63, so at curScroll 32 the top is
        // at 3 + 61 = 64 and the drawn height is 94 - 61 = 33.
        int height = trackHeight / 3;
        g.drawRect(anchorX, anchorY + arrowSize / 2 + (trackHeight - height) * (curScroll - 1) / (maxScroll), arrowSize, trackHeight - (trackHeight - height) * (maxScroll - 1) / (maxScroll));
    }

    /**
     * A small red triangle pointing down, with rows 6, 4 and 2 pixels wide.
     */
    private void drawCursor(Graphics g, int x, int y) {
        g.setColor(0xff0000);
        g.drawLine(x, y, x + 5, y);
        g.drawLine(x + 1, y + 1, x + 4, y + 1);
        g.drawLine(x + 2, y + 2, x + 3, y + 2);
    }

    // vertical scroll of TEXT
    // 
    private void scroll(int dir) {
        // Adds dir, then clamps while testing one step ahead. Example: maxScroll 31, scrollPos 30,
        // dir 1 gives 31, and since 32 > 31 it stays at 31; at 0 going up, the value drops to -1
        // and is reset to 0.
        scrollPos += dir;
        if ((scrollPos + dir) > maxScroll)
            scrollPos = maxScroll;
        if ((scrollPos + dir) < 0)
            scrollPos = 0;
    }

    // break whole string into lines
    private void wrapText(String s, Font font, int width, int verticalSpace) {

        // Line starts go into lineOffsets from index 1. A line breaks after the last space,
        // newline, period, '@' or comma, and wordBreak holds the index just before that character,
        // so wordBreak + 2 is where the next line would start. The initial -2 makes that 0, the
        // first line's own start, which means no break has been seen yet.
        int wordBreak = -2;

        // Reads lineHeight, so callers must set it first. Example: 122 / 13 + 2 = 11.
        visibleLines = verticalSpace / lineHeight + 2;

        int i = 1;
        // char array will be processed instead of String
        char[] tempText = s.toCharArray();
        // String is split into blocks marked by indices in array
        int pos = 0;
        int stringEnd = tempText.length;
        // first char is the beginning
        lineOffsets[0] = 0;

        // Re-measures the text from the current line start through pos at every character. A line
        // ends when that width reaches the limit or at a newline.
        while (pos < stringEnd) {
            // check if possibly breaking here
            if (tempText[pos] == ' ' || tempText[pos] == '\n' || tempText[pos] == '.')
                wordBreak = pos - 1;
            if (tempText[pos] == '@' || tempText[pos] == ',')
                wordBreak = pos - 1;

            // check line width
            int tempWidth = font.stringWidth(s.substring(lineOffsets[i - 1], pos + 1));

            // reached the end of line (available width)
            // or hard break
            if (tempWidth >= width || tempText[pos] == '\n') {


            if (lineOffsets[i - 1] != wordBreak + 2) {
                // next line starts after the break character
                lineOffsets[i] = wordBreak + 2;
            } else {
                // at least one word must be printed!
                while (pos < stringEnd && tempText[pos] != ' ' && tempText[pos] != '-' && tempText[pos] != '.' && tempText[pos] != '@' && tempText[pos] != ',')
                    pos++;
                lineOffsets[i] = pos;
                wordBreak = pos - 2;
            }

            i++;

            // replace the NL char with white space
            if (pos < stringEnd && tempText[pos] == '\n') {
                    // A newline that ends a line becomes a space in the rebuilt text, which
                    // drawMessage trims.
                    tempText[pos] = ' ';
                }
            // When the overflow lands on a period followed by a newline, the newline is stepped
            // over so it does not start another line.
            if (pos + 1 < stringEnd && tempText[pos] == '.' && tempText[pos + 1] == '\n') {
                    pos++;
                }
            }

            pos++;
        }

        // lineOffsets[lineCount] marks the end of the last line, so line i always ends where line
        // i + 1 starts. The rebuilt text has the same length, so the offsets stay valid.
        lineCount = i;
        lineOffsets[lineCount] = s.length();

        // save array back to String
        text = new String(tempText);
    }

    // Display a string with marquee (timed horizontal scrolling)
    // 

    public static final void drawMarquee(Graphics g, String s, int x, int y, int width, int anchor, boolean move) {
        // Scrolls s inside a strip width pixels wide starting at x, moving one pixel per call.
        // With move false, the string is drawn still from x and the clip is left narrowed to the
        // strip.
        int textWidth = g.getFont().stringWidth(s);

        // clip area available for drawing
        g.setClip(x, 0, width, GameCanvas.screenHeight);

        if (move == false) {
            g.drawString(s, x, y, anchor);
            return;
        }

        // if new string, initialize it
        if (!marqueeText.equals(s)) {
            // Strings are compared by content, so the same label redrawn each frame keeps its
            // offset.
            marqueeText = new String(s);
            marqueeOffset = 0;
            marqueeDir = 1;
        }

        // Reverses once the rest of the text fits. Example: textWidth 120 in width 80 turns at
        // offset 42 (120 - 42 = 78 < 79), then runs back to -1 and turns again.
        marqueeOffset += marqueeDir;
        if (marqueeDir == 1)  // if scrolling left
        {
            if (textWidth - marqueeOffset < width - 1)
                marqueeDir = -1;
        } else if (marqueeOffset < 0) {
            marqueeDir = 1;
        }

        g.drawString(s, x - marqueeOffset, y, anchor);

        // Only this path restores the full clip.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Maps a main-menu position to its label; without a saved game the positions shift by one, so
     * continue is skipped. In the level list it returns the map name, and in any other state null.
     */
    private String getItemText(int index) {
        String text = null;

        if (screenState == 18) {
            switch (index + (hasSavedGame ? 0 : 1)) {
                case 0:
                    text = GameMidlet.continueLabel;
                    break;
                case 1:
                    text = GameMidlet.startLabel;
                    break;
                case 2:
                    text = GameMidlet.optionsLabel;
                    break;
                case 3:
                    text = GameMidlet.rankingLabel;
                    break;
                case 4:
                    text = GameMidlet.helpLabel;
                    break;
                case 5:
                    text = GameMidlet.instructionLabel;
                    break;
                case 6:
                    text = GameMidlet.exitLabel;
                    break;
            }
        } else if (screenState == 16) {
            text = GameMidlet.mapNameRow[index];
        }

        
        return text;
    }

    // process key presses and transitions between states
    public final int handleKey(int keyCode, int key, boolean keyPressed) {

        // star key toggles music
        if (keyCode == Canvas.KEY_STAR && keyPressed) {
            // Works in every state, even during the intro or while paused, and returns before any
            // other handling; with no music player it forces music off.
            if (music != null)
                GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
            else
                GameCanvas.musicEnabled = false;

            return 0;
        }

        // Releases, and any key during the intro, only clear the held-key arrows and stop
        // auto-scroll.
        if (keyPressed == false || introDone == false) {

            leftPressed = false;
            rightPressed = false;
            scrollDir = 0;

            return 0;
        }


        // While paused, only -7 does anything, and it only clears the pause flag.
        if (paused) {
            if (keyCode == -7) {
                resume();
            }
            return 0;
        }

        switch (screenState) {
            case 18: // main menu
                // Leaving the main menu resets the scroll, marks the text for layout and restarts
                // the border animation for whichever screen opens next.
                if (keyCode == -6 || keyCode == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    scrollPos = 0;
                    needsLayout = true;
                    firstFrame = true;
                    selectedValue = GameCanvas.currentMode;
                    // The break statements below leave only this inner switch, so the left, right
                    // and -7 checks still run for the same key.
                    switch (selectedIndex + (hasSavedGame ? 0 : 1)) {
                        case 0:
                            return 4;
                        case 1:
                            // Start reloads itemCount for the current mode and preselects the last
                            // available level; with a saved game it first shows a confirmation
                            // whose yes leads to the level list.
                            itemCount = GameCanvas.roundCounts[GameCanvas.gameMode];
                            selectedIndex = itemCount - 1;
                            if (hasSavedGame) {
                                text = GameMidlet.deleteSaveWarning;
                                screenState = 19;
                                break;
                            }
                            screenState = 16;
                            break;
                        case 2:
                            selectedIndex = 0;
                            screenState = 12;
                            break;
                        // The rankings open unlocked, on the current gameMode.
                        case 3:
                            lockedSelection = false;
                            selectedValue = GameCanvas.gameMode;
                            screenState = 13;
                            break;
                        case 4:
                            text = GameMidlet.helpText;
                            screenState = 14;
                            break;
                        case 5:
                            text = GameMidlet.bannerText;
                            screenState = 15;
                            break;
                        case 6:
                            text = GameMidlet.exitConfirmText;
                            screenState = 17;
                            break;
                    }
                }
                // Wraps over 6 items, or 7 when continue is shown.
                if (keyCode == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
                    leftPressed = true;
                    selectedIndex--;
                    if (selectedIndex < 0)
                        selectedIndex = 5 + (hasSavedGame ? 1 : 0);
                }
                if (keyCode == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                    rightPressed = true;
                    selectedIndex++;
                    if (selectedIndex >= 6 + (hasSavedGame ? 1 : 0))
                        selectedIndex = 0;
                }
                // -7 on the main menu asks for exit confirmation.
                if (keyCode == -7) {
                    needsLayout = true;
                    firstFrame = true;
                    text = GameMidlet.exitConfirmText;
                    screenState = 17;
                }
                break;

            case 16: // level list
                // Stores the chosen level in GameCanvas.level and returns 3.
                if (keyCode == -6 || keyCode == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    GameCanvas.level = selectedIndex;
                    return 3;
                }
                if (keyCode == Canvas.KEY_NUM2 || key == Canvas.UP) {
                    selectedIndex--;
                    if (selectedIndex < 0)
                        selectedIndex = itemCount - 1;
                }
                if (keyCode == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                    selectedIndex++;
                    if (selectedIndex >= itemCount)
                        selectedIndex = 0;
                }
                // Back puts the cursor on the start item, which is at 1 when continue is shown.
                if (keyCode == -7) {
                    selectedIndex = hasSavedGame ? 1 : 0;
                    screenState = 18;
                }
                break;

            case 12: // options
                if (keyCode == Canvas.KEY_NUM2 || key == Canvas.UP) {
                    selectedIndex--;
                    if (selectedIndex < 0)
                        selectedIndex = 3;
                }
                if (keyCode == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                    selectedIndex++;
                    if (selectedIndex >= 4)
                        selectedIndex = 0;
                }
                // Select, 5, 6 and Right step forward, and Left steps back. The two on/off options
                // flip either way, language cycles through 0..4 and reloads the strings, and
                // difficulty cycles through 0..1. Music cannot be switched when no player exists.
                if (keyCode == Canvas.KEY_NUM6 || keyCode == -6 || keyCode == Canvas.KEY_NUM5 || key == Canvas.FIRE || key == Canvas.RIGHT) {
                    rightPressed = true;
                    switch (selectedIndex) {
                        case 0:
                            if (music != null)
                                GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                            break;
                        case 1:
                            GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                            break;
                        case 2:
                            GameMidlet.languageIndex++;
                            if (GameMidlet.languageIndex >= 5)
                                GameMidlet.languageIndex = 0;
                            GameMidlet.loadLocalizedStrings();
                            break;
                        case 3:
                            GameCanvas.gameMode++;
                            if (GameCanvas.gameMode >= 2)
                                GameCanvas.gameMode = 0;
                            break;
                    }
                }
                if (keyCode == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
                    leftPressed = true;
                    switch (selectedIndex) {
                        case 0:
                            if (music != null)
                                GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                            break;
                        case 1:
                            GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                            break;
                        case 2:
                            GameMidlet.languageIndex--;
                            if (GameMidlet.languageIndex < 0)
                                GameMidlet.languageIndex = 4;
                            GameMidlet.loadLocalizedStrings();
                            break;
                        case 3:
                            GameCanvas.gameMode--;
                            if (GameCanvas.gameMode < 0)
                                GameCanvas.gameMode = 1;
                            break;
                    }
                }

                // Settings are saved only on leaving the options screen, and the cursor returns to
                // the options item.
                if (keyCode == -7) {
                    selectedIndex = hasSavedGame ? 2 : 1;
                    screenState = 18;
                    GameCanvas.saveSettings();
                }
                break;

            case 13: // high scores
                // Switches the shown difficulty between 0 and 1; a locked view overwrites it again
                // on the next paint.
                if (keyCode == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                    rightPressed = true;
                    selectedValue++;
                    if (selectedValue >= 2)
                        selectedValue = 0;
                }
                if (keyCode == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
                    leftPressed = true;
                    selectedValue--;
                    if (selectedValue < 0)
                        selectedValue = 2 - 1;
                }
                // Back returns to the rankings item, or to item 0 from a locked view.
                if (keyCode == -7) {
                    selectedIndex = lockedSelection ? 0 : hasSavedGame ? 3 : 2;
                    screenState = 18;
                }

                break;

            case 14: // help text
                // A press scrolls at once and sets the direction that drawScrollText repeats.
                if (keyCode == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                    scrollDir = 1;
                    scrollTicks = 0;
                    scroll(scrollDir);
                }
                if (keyCode == Canvas.KEY_NUM2 || key == Canvas.UP) {
                    scrollDir = -1;
                    scrollTicks = 0;
                    scroll(scrollDir);
                }
                if (keyCode == -7) {
                    // Inside case 14 the screenState test is false, so the cursor returns to the
                    // help item: 4 with continue shown, 3 without.
                    selectedIndex = (hasSavedGame ? 4 : 3) + (screenState == 15 ? 1 : 0);
                    screenState = 18;
                }
                break;

            case 15: // instructions text
                if (keyCode == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
                    scrollDir = 1;
                    scrollTicks = 0;
                    scroll(scrollDir);
                }
                if (keyCode == Canvas.KEY_NUM2 || key == Canvas.UP) {
                    scrollDir = -1;
                    scrollTicks = 0;
                    scroll(scrollDir);
                }
                if (keyCode == -7) {
                    // Inside case 15 the test adds one, so the cursor returns to the instructions
                    // item.
                    selectedIndex = (hasSavedGame ? 4 : 3) + (screenState == 15 ? 1 : 0);
                    screenState = 18;
                }
                break;

            case 20: // reset scores confirmation
                // Yes resets the stored scores; both answers go back to the high scores.
                if (keyCode == -6) {
                    GameCanvas.resetScores();
                    screenState = 13;
                }
                if (keyCode == -7) {
                    screenState = 13;
                }
                break;

            case 17: // exit confirmation
                // Music is stopped and closed before returning 5.
                if (keyCode == -6) {
                    if (music != null) {
                        music.stopSound();
                        music.closeSound();
                    }
                    return 5;
                }
                if (keyCode == -7) {
                    screenState = 18;
                }
                break;


            case 19: // start confirmation
                // Yes opens the level list with the last available level already selected by the
                // start branch.
                if (keyCode == -6) // YES
                {
                    screenState = 16;
                    break;
                }
                // This state is reached only with a saved game, so item 1 is start.
                if (keyCode == -7) // NO
                {
                    selectedIndex = 1;
                    screenState = 18;
                }
                break;

        }
        return 0;
    }

    // pause the menu and stop the music
    public final void pause() {
        // Repeated calls do nothing; the first call stops auto-scroll and the music.
        if (paused)
            return;

        paused = true;
        scrollDir = 0;

        if (music != null)
            music.stopSound();
    }

    public final void resume() {
        // Only clears the flag; updateMusic restarts the music on the next paint when it is
        // enabled.
        if (paused == false)
            return;

        paused = false;
    }

    // stop and close music
    public final void closeMusic() {
        // Unlike pause, this also closes the player.
        if (music != null) {
            music.stopSound();
            music.closeSound();
        }
    }
}
