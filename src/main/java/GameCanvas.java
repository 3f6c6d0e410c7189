/*
 * Runs the game's full-screen canvas. A background thread asks for a repaint about every 80 ms.
 * Each paint first drains the key events that keyPressed and keyReleased queued, hands each one to
 * the active screen (game when state is 1, menu when it is 2), and switches screens according to
 * the response code the screen returns. Static fields hold the settings and the two five-entry
 * high-score tables, which are loaded from a record store in the constructor and written back on
 * shutdown. An unfinished game is saved to a second store and rebuilt by loadGame when the game is
 * resumed with no live game screen. Exceptions caught in paint pile up in a static error log,
 * which replaces normal drawing until the next key press clears it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Game main canvas.
 */
public final class GameCanvas extends Canvas
                              implements Runnable
{
    /**
     * Used by run to detect when the canvas first becomes current, and by resume to make it
     * current again.
     */
    private Display      display;
    private GameMidlet   midlet;
    /**
     * Rebuilt each time control returns to the menu, and set to null when a game starts or
     * resumes.
     */
    private MenuScreen   menuScreen;
    /**
     * Kept after the menu reappears (NEXTSCREEN) so that RESUME can continue the same game without
     * reloading it.
     */
    private GameScreen   gameScreen;

    // Game status
    public static int            state = 2;
    /**
     * Starts true so that the first showNotify actually runs resume.
     */
    private boolean              paused  = true;
    /**
     * Keeps run from pausing the game before the canvas has ever been the current displayable.
     */
    private boolean              neverShown = true;

    /**
     * Zero means not measured yet; paint fills both values on its first frame, and drawStatusBar
     * relies on them.
     */
    public static int           screenWidth = 0;
    public static int           screenHeight = 0;
    /**
     * The first index is the mode (0 or 1) and the second is the rank 0..4, best first;
     * playerNames runs parallel to scores.
     */
    public static int           scores[][] = new int[2][5];
    public static String        playerNames[][] = new String[2][5];
    public static int           roundCounts[] = new int[2];
    /**
     * Fixed at six characters because saveSettings writes exactly six chars from it.
     */
    private static char         playerName[] = new char[6];
    public static int           level = 0;
    public static int           gameMode = 0;
    public static boolean       soundEnabled = true;
    public static boolean       musicEnabled = true;
    public static boolean       inGame = false;
    public static int           currentMode = 0;


    // Keys
    private int                 keyCodes[] = new int[10];
    /**
     * Parallel to keyCodes: true for a press, false for a release.
     */
    private boolean             keyDown[]  = new boolean[10];
    /**
     * Counts the events queued since the last paint; an eleventh event in one frame is dropped.
     */
    private int                 keyCount = 0;

    private int frameCount = 0;

    // Errors
    private static String       errorLog = "";

/**
 * Creates a new instance of GameCanvas.
 */
public GameCanvas(Display display, GameMidlet midlet)
{
    // Contexts
    this.display = display;
    this.midlet = midlet;

    // Restores languageIndex, inGame and the scores before the strings are loaded and the first
    // MenuScreen is built from inGame.
    loadSettings();

    // Loads language
    GameMidlet.loadLocalizedStrings();

    // Creates main menu screen
    menuScreen = new MenuScreen(inGame);

    // Full screen
    setFullScreenMode(true);

    // Starts this thread
    new Thread(this).start();
}

/**
 * Defines the key pressed event handler.
 */
public final void keyPressed(int key)
{
    // Cancels while shutting down
    if (state == 3)
        return;

    // Clears any error log first
    if (hasError())
    {
        // Any key press dismisses the error screen, and that key is still queued below.
        clearErrors();
    }

    // Key event queue
    if (keyCount < 10)
    {
        // Events are only recorded here; they are handled later, in order, inside paint.
        keyCodes[keyCount] = key;
        keyDown[keyCount] = true;
        keyCount++;
    }
}

/**
 * Defines the key released event handler.
 */
public final void keyReleased(int key)
{
    // Cancels while shutting down
    if (state == 3)
        return;

    // Key event queue
    if (keyCount < 10)
    {
        keyCodes[keyCount] = key;
        keyDown[keyCount] = false;
        keyCount++;
    }
}

/**
 * Refreshes screen.
 */
protected final void paint(Graphics g)
{
    try
    {
        // Cancels while shutting down
        if (state == 3)
            return;

        // Detects screen size
        if (screenWidth == 0)
        {
            // Measured once, on the first paint, when the full-screen size is in effect.
            screenWidth = getWidth();
            screenHeight = getHeight();
        }

        // Shows error log
        if (hasError())
        {
            // While errors exist, key processing and screen drawing are both skipped, so queued
            // keys wait.
            drawErrors(g);
            return;
        }

        // Processes queued key events
        for (int n = 0; n < keyCount; n++)
        {
            // Events run in arrival order; if one triggers EXIT, the loop stops at once because
            // both screens have been released.
            handleKey(keyCodes[n], keyDown[n]);

            // Stops after shutting down
            if (state == 3) return;
        }
        keyCount = 0;

        // Switch screen state
        frameCount++;
        // State 3 (shutting down) draws nothing.
        switch (state)
        {
            // Game mode
            case 1:
                gameScreen.draw(g);
                break;

            // Menu mode
            case 2:
                menuScreen.paint(g);
                break;
        }
    }
    catch (Exception e)
    {
        // The exception is logged instead of rethrown, so the next paint shows the error screen.
        logError("GameCanvas.paint", e);
    }
}

/**
 * Handles user key press events and updates game states accordingly.
 */
public final void handleKey(int keycode, boolean pressed)
{
    // Cancels while shutting down
    if (state == 3)
        return;

    // Gets game action
    int action = 0;
    try
    {
        // getGameAction throws for an invalid key code; the action then stays 0.
        action = getGameAction(keycode);
    }
    catch (Exception e)
    {}

    // Response screen
    int response = 0;
    switch (state)
    {
        // Game mode
        case 1:
            // Each screen returns a response code; 0 or any unlisted value leaves the state
            // unchanged.
            response = gameScreen.handleInput(keycode, action, pressed);
            break;

        // Menu mode
        case 2:
            response = menuScreen.handleKey(keycode, action, pressed);
            break;
    }

    // Switch screen response
    final int GAME_ACTION_NEXTSCREEN    = 0x01;
    final int GAME_ACTION_GAME_OVER     = 0x02;
    final int GAME_ACTION_NEWGAME       = 0x03;
    final int GAME_ACTION_RESUME        = 0x04;
    final int GAME_ACTION_EXIT          = 0x05;

    switch (response)
    {
        // Next screen
        case GAME_ACTION_NEXTSCREEN:
            // The menu is told a game can be resumed unless the finished game is over.
            if (gameScreen.isGameOver())
                inGame = false;
            System.gc();
            menuScreen = new MenuScreen(inGame);
            state = 2;
            break;

        // Abort game
        case GAME_ACTION_GAME_OVER:
            // Set exit to menu screen
            inGame = false;
            // The game screen is discarded, so a later RESUME must rebuild it from the saved
            // record.
            gameScreen = null;
            System.gc();
            menuScreen = new MenuScreen(false);

            // Activate menu screen
            menuScreen.activate();
            state = 2;
            break;

        // New game
        case GAME_ACTION_NEWGAME:
            // Both screens are released and garbage collected before the new GameScreen is built,
            // so the old objects can be freed first.
            menuScreen.closeMusic();
            menuScreen = null;
            gameScreen = null;
            System.gc();
            // Uses the static level loaded from settings or changed through the menu.
            gameScreen = new GameScreen(level);
            inGame = true;
            state = 1;
            currentMode = gameScreen.getGameMode();
            gameScreen.resume();
            break;

        // Resume game
        case GAME_ACTION_RESUME:
            // Menu to game (resume)
            menuScreen.closeMusic();
            menuScreen = null;
            System.gc();
            // No game screen exists after a restart that stored inGame as true, or after
            // GAME_OVER; one is built and filled from the save record.
            if (gameScreen == null)
            {
                gameScreen = new GameScreen(level);
                // If no valid record exists, loadGame only clears inGame, and the fresh GameScreen
                // still starts.
                loadGame();
            }
            state = 1;
            currentMode = gameScreen.getGameMode();
            gameScreen.resume();
            break;

        // Save and exit
        case GAME_ACTION_EXIT:
            // Settings and any unfinished game are saved before the MIDlet reports that it is
            // destroyed.
            shutdown();
            midlet.notifyDestroyed();
            break;
    }
}

/**
 * Saves game state
 */
private void saveGame()
{
    // RS
    RecordStore rs = null;

    // Stream buffers
    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(byteArray);
    byte[] byteData = null;

    try
    {
        // Deleting the old store means the store created below holds one record with ID 1, the ID
        // loadGame reads; the exception thrown when no store exists is ignored.
        RecordStore.deleteRecordStore("TLM_Tutenstein_Chase_Game");
        System.out.println("saveGame - new RS opened.");
    }
    catch (Exception e)
    {
        System.out.println("saveGame - new RS opening aborted.");
    }

    try
    {
        // Pack the data
        System.out.println("saveGame - writting...");
        rs = RecordStore.openRecordStore("TLM_Tutenstein_Chase_Game", true);
        // The game screen writes its state into the memory buffer; any exception from here on ends
        // the save silently.
        gameScreen.saveState(output);

        // Write the data
        byteData = byteArray.toByteArray();
        rs.addRecord(byteData, 0, byteData.length);
        byteArray.close();
        output.close();
        rs.closeRecordStore();
        System.out.println("saveGame ended.");
    }
    catch (Exception e) { }
}

/**
 * Restores game state
 */
private void loadGame()
{
    // RS
    RecordStore rs = null;

    // Stream buffers
    ByteArrayInputStream byteArray = null;
    DataInputStream input = null;
    byte[] byteData = null;

    try
    {
        rs = RecordStore.openRecordStore("TLM_Tutenstein_Chase_Game", false);
        // A saved game must be exactly 1094 bytes; any other size deletes the store and is treated
        // as having no save.
        if (rs.getRecordSize(1) != 1094)
        {
            System.out.println("1094!=" + rs.getRecordSize(1));
            try
            {
                rs.closeRecordStore();
                rs = null;
                RecordStore.deleteRecordStore("TLM_Tutenstein_Chase_Game");
                System.out.println("loadGame - opened and deleted(checkSum not equal).");
            }
            catch (Exception e2)
            {
                System.out.println("loadGame - opened and not deleted(checkSum not equal).");
            }
        }
        else
        {
            System.out.println("loadGame - opened.");
        }
    }
    catch (Exception e)
    {
        System.out.println("loadGame - opening aborted.");
    }

    // Null when the store is missing, fails to open, or was deleted for a wrong size.
    if (rs == null)
    {
        System.out.println("loadGame - rs == null.");
        inGame = false;
        return;
    }

    try
    {
        // Unpack the data
        System.out.println("loadGame - reading...");
        byteData = rs.getRecord(1);
        byteArray = new ByteArrayInputStream(byteData);
        input = new DataInputStream(byteArray);
        // If reading fails, the catch closes each resource in its own guard, because any of them
        // may still be null.
        gameScreen.loadState(input);
        rs.closeRecordStore();
        byteArray.close();
        input.close();
        System.out.println("loadGame - ended.");
    }
    catch (Exception e)
    {
        try
        {
            rs.closeRecordStore();
        }
        catch (Exception ie) { }
        try
        {
            byteArray.close();
        }
        catch (Exception ie) { }
        try
        {
            input.close();
        }
        catch (Exception ie) { }
    }
}

/**
 * Gets player name
 */
public static final char[] getPlayerName()
{
    return playerName;
}

/**
 * Checks if the specified score is a high score number
 */
public static final boolean isHighScore(int score, int mode)
{
    // Only a score strictly above fifth place counts, so one equal to 200 in the default table
    // does not.
    if (score > scores[mode][4])
        return true;
    else
        return false;
}

/**
 * Resets game settings to initial state
 */
private void resetState()
{
    level = 0;
    musicEnabled = true;
    soundEnabled = true;
    inGame = false;
    resetScores();
}

/**
 * Resets score list to initial state
 */
public static final void resetScores()
{
    int i, n;
    for (i = 0; i < 2; i++)
    {
        for (n = 0; n < 5; n++)
        {
            playerNames[i][n] = "AAAAAA";
            // Defaults for each mode, by rank: 600, 500, 400, 300, 200, all named "AAAAAA" (six
            // chars, matching the saved layout).
            scores[i][n] = 600 - (100 * n);
        }
        roundCounts[i] = 1;
    }
    playerName[0] = 'P';
    playerName[1] = 'L';
    playerName[2] = 'A';
    playerName[3] = 'Y';
    playerName[4] = 'E';
    playerName[5] = 'R';
}

/**
 * Adds a score into score list.
 */
public static final void addScore(String name, int score, final int mode)
{
    // Score must not be lower than 5th score
    if (score < scores[mode][4])
        return;

    // Player name
    playerName = name.toCharArray();

    // Add it as one of top 5
    int i, n;
    // Inserts by swapping down the ranks. Example: a score of 450 into 600,500,400,300,200
    // replaces 400, carries 400 into 300's slot, carries 300 into 200's slot and drops 200. The
    // second pass then carries the 200 and changes nothing.
    for (n = 0; n < 2; n++)
    {
        for (i = 0; i < 5; i++)
        {
            // Strictly greater, so a new score sits below any equal score already in the table.
            if (score > scores[mode][i])
            {
                int auxScore = scores[mode][i];
                scores[mode][i] = score;
                score = auxScore;

                String auxName = playerNames[mode][i];
                playerNames[mode][i] = name;
                name = auxName;
            }
        }
    }
}

/**
 * Saves game settings
 */
public static final void saveSettings()
{
    // RS
    RecordStore rs = null;

    // Stream buffers
    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(byteArray);
    byte[] byteData = null;

    try
    {
        RecordStore.deleteRecordStore("TLM_Tutenstein_Chase_Settings");
        System.out.println("saveSettings - new RS opened.");
    }
    catch (Exception e)
    {
        System.out.println("saveSettings - new RS opening aborted.");
    }

    try
    {
        // Pack the data
        System.out.println("saveSettings - writting...");
        rs = RecordStore.openRecordStore("TLM_Tutenstein_Chase_Settings", true);
        // Layout: three bytes, three booleans (1 byte each), then for each mode five entries of a
        // short plus six chars (14 bytes) and a short round count, then six chars, giving
        // 3+3+2*(70+2)+12 = 162 bytes.
        output.writeByte(level);
        output.writeByte(gameMode);
        output.writeByte(GameMidlet.languageIndex);
        output.writeBoolean(musicEnabled);
        output.writeBoolean(soundEnabled);
        output.writeBoolean(inGame);
        int i, n;
        char auxPlayerName[] = null;
        for (n = 0; n < 2; n++)
        {
            for (i = 0; i < 5; i++)
            {
                // writeShort keeps only the low 16 bits, and writeByte keeps only the low 8.
                output.writeShort(scores[n][i]);
                auxPlayerName = playerNames[n][i].toCharArray();
                for (int x = 0; x < 6; x++)
                    output.writeChar(auxPlayerName[x]);
            }
            output.writeShort(roundCounts[n]);
        }
        for (i = 0; i < 6; i++)
            output.writeChar(playerName[i]);

        // Write the data
        byteData = byteArray.toByteArray();
        rs.addRecord(byteData, 0, byteData.length);
        byteArray.close();
        output.close();
        rs.closeRecordStore();
        System.out.println("saveSettings ended.");
    }
    catch (Exception e) { }
}

/**
 * Restores game settings.
 */
private void loadSettings()
{
    // RS
    RecordStore rs = null;

    // Stream buffers
    ByteArrayInputStream byteArray = null;
    DataInputStream input = null;
    byte[] byteData = null;

    try
    {
        rs = RecordStore.openRecordStore("TLM_Tutenstein_Chase_Settings", false);
        // 162 is the size of the layout saveSettings writes; any other size is discarded as
        // unusable.
        if (rs.getRecordSize(1) != 162)
        {
            System.out.println("162!=" + rs.getRecordSize(1));
            try
            {
                rs.closeRecordStore();
                rs = null;
                RecordStore.deleteRecordStore("TLM_Tutenstein_Chase_Settings");
                System.out.println("loadSettings - opened and deleted(checkSum not equal).");
            }
            catch (Exception e2)
            {
                System.out.println("loadSettings - opened and not deleted(checkSum not equal).");
            }
        }
        else
        {
            System.out.println("loadSettings - opened.");
        }
    }
    catch (Exception e)
    {
        System.out.println("loadSettings - opening aborted.");
    }

    if (rs == null)
    {
        System.out.println("loadSettings - creating new RS.");
        // Defaults are written straight away, so the next start finds a valid record.
        resetState();
        saveSettings();
        return;
    }

    try
    {
        // Unpack the data
        System.out.println("loadSettings - reading...");
        byteData = rs.getRecord(1);
        int i = 0;
        byteArray = new ByteArrayInputStream(byteData);
        input = new DataInputStream(byteArray);
        // Reads must follow saveSettings' write order exactly; readByte sign-extends, so values
        // above 127 come back negative.
        level = input.readByte();
        gameMode = input.readByte();
        GameMidlet.languageIndex = input.readByte();
        musicEnabled = input.readBoolean();
        soundEnabled = input.readBoolean();
        inGame = input.readBoolean();
        int n, x;
        for (n = 0; n < 2; n++)
        {
            for (i = 0; i < 5; i++)
            {
                scores[n][i] = input.readShort();
                playerNames[n][i] = "";
                for (x = 0; x < 6; x++)
                    playerNames[n][i] = playerNames[n][i] + input.readChar();
            }
            roundCounts[n] = input.readShort();
        }
        for (i = 0; i < 6; i++)
            playerName[i] = input.readChar();
        rs.closeRecordStore();
        byteArray.close();
        input.close();
        System.out.println("readGameStatus ended.");
    }
    catch (Exception e)
    {
        try
        {
            rs.closeRecordStore();
        }
        catch (Exception ie) { }
        try
        {
            byteArray.close();
        }
        catch (Exception ie) { }
        try
        {
            input.close();
        }
        catch (Exception ie) { }
    }
}

/**
 * Draws status bar
 */
public static final void drawStatusBar(Graphics g, String left, String right)
{
    // Prepares context
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    g.setFont(font);

    // Displays player name and score
    g.setColor(0x00000000);
    // Resets the clip to the whole screen, since callers may have narrowed it; text is anchored 5
    // px in from each side and 3 px above the bottom.
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.drawString(left, 5, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
    g.drawString(right, screenWidth - 5, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
}

/**
 * Loop thread
 */
public final void run()
{
    long time = 0;
    try
    {
        while (true)
        {
            // pause ignores repeated calls, so calling it on every frame while the canvas is
            // hidden is harmless.
            if (!isShown() && neverShown == false)
                pause();

            if (display.getCurrent() == this)
                neverShown = false;

            // time holds the start of the previous frame, so this difference is the frame length;
            // the loop sleeps off the rest of 80 ms, about 12.5 frames per second. On the first
            // pass time is 0, so it does not sleep.
            if ((time = System.currentTimeMillis() - time) < 80)
                Thread.sleep(80 - time);

            time = System.currentTimeMillis();

            repaint();
            // Blocks until the pending paint finishes, so frames never overlap and paint time
            // counts toward the 80 ms.
            serviceRepaints();
        }
    }
    catch (Exception e)
    {
        // On any exception, such as an interrupted sleep, a new thread takes over the loop as this
        // one ends.
        new Thread(this).start();
    }
}

/**
 * Shutdown canvas
 */
public final void shutdown()
{
    // Setting state 3 before the screens are released stops paint and the key handlers from
    // touching them.
    if (menuScreen != null)
        menuScreen.closeMusic();

    // Marks canvas as shutting down
    state = 3;

    // Save game data
    if (gameScreen != null && !gameScreen.isGameOver())
        saveGame();

    // Destroys references to context objects
    menuScreen = null;
    // Settings are saved last so the stored inGame matches what was just saved; a game saved with
    // inGame true can be resumed on the next launch.
    gameScreen = null;
    System.gc();

    // Saves game settings
    saveSettings();
}

/**
 * Informs the canvas is being hiden and the game needs to be paused.
 */
protected final void hideNotify()
{
    pause();
}

/**
 * Informs the canvas is being shown and the game needs to be resumed.
 */
protected final void showNotify()
{
    resume();
}

/**
 * Pauses game
 */
final void pause()
{
    // Prevents duplicate call
    if (paused)
        return;

    // Propagated to both screens; the flag makes later calls no-ops until resume.
    paused = true;

    if (menuScreen != null)
        menuScreen.pause();

    if (gameScreen != null)
        gameScreen.pause();
}

/**
 * Resumes game execution
 */
final void resume()
{
    // Prevents duplicate call
    if (!paused)
        return;

    // Only the menu is resumed here; within this class gameScreen.resume is called only on NEWGAME
    // and RESUME.
    paused = false;

    // Re-activates the display
    if (display.getCurrent() != this)
        display.setCurrent(this);

    if (menuScreen != null)
        menuScreen.resume();
}

/**
 * Checks if there are errors to be shown
 */
public static final boolean hasError()
{
    if (errorLog.equals(""))
        return false;
    else
        return true;
}

/**
 * Adds an error to the error log
 */
public static final void logError(String log, Exception e)
{
    // Each entry ends with a newline, which drawErrors uses to split the log into rows.
    errorLog += (log + "\n");
    System.out.println("Error added : " + log + " " + e.toString());
}

/**
 * Shows the list of errors stored.
 */
public static final void drawErrors(Graphics g)
{
    g.setColor(0x00000000);
    // Clears a fixed 400 by 400 area to black, then draws white text.
    g.fillRect(0, 0, 400, 400);
    g.setColor(0x00FFFFFF);

    int beginChar = 0;
    int countRow = 0;
    int n;

    try
    {
        // Prints the error log string
        for (n = 0; n < errorLog.length(); n++)
        {
            // "\n" detection
            if (errorLog.charAt(n) == '\n')
            {
                // Newline breaks
                g.drawString(errorLog.substring(beginChar, n), 5, 10 + 20 * countRow, Graphics.TOP | Graphics.LEFT);
                // Rows are 20 px apart starting at y=10, so the third entry is drawn at y=50.
                countRow++;
                beginChar = n + 1;
            }
        }
    }
    catch (Exception e)
    {
        System.out.println("showError - Error !!! " + e.toString());
    }
}

/**
 * Clears errors list
 */
public static final void clearErrors()
{
    // Called on the next key press, which returns paint to normal drawing.
    errorLog = "";
}

}
