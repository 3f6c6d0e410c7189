/*
 * Starts the game anew before each test and checks the menus: how the main menu and the ranking
 * wrap, how options are kept across a restart, how far help and about can scroll, the star key's
 * music toggle, the pause from pauseApp, and how a logged error is shown. Screens are told apart
 * by the menu screen's screenState number, and settings are read back after Host.restart loads the
 * classes again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
    @Before
    public void startGame() throws Exception
    {
        Host.start();
    }

    @Test
    public void mainMenuStepsThroughSixItemsAndWraps() throws Exception
    {
        // The six items run from index 0 to 5: five more RIGHT presses wrap to 0, and LEFT from 0
        // wraps to 5.
        Host.press(Host.RIGHT);
        assertEquals(1, Host.menu("selectedIndex"));
        Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT);
        assertEquals(0, Host.menu("selectedIndex"));
        Host.press(Host.LEFT);
        assertEquals(5, Host.menu("selectedIndex"));
        // Index 5 is Exit.
        Host.press(Host.SOFT_LEFT); // Exit asks first
        assertEquals(17, Host.menu("screenState"));
    }

    @Test
    public void rankingSwitchesBetweenTheTwoModes() throws Exception
    {
        // Index 2 opens the ranking, here with FIRE.
        Host.press(Host.RIGHT, Host.RIGHT, Host.FIRE);
        assertEquals(13, Host.menu("screenState"));
        assertEquals(0, Host.menu("selectedValue"));
        Host.press(Host.RIGHT);
        assertEquals(1, Host.menu("selectedValue"));
        // RIGHT from mode 1 wraps to 0 and LEFT wraps back to 1; a list that stopped at its ends
        // would give 0 instead.
        Host.press(Host.RIGHT, Host.LEFT);
        assertEquals(1, Host.menu("selectedValue"));
    }

    @Test
    public void optionsChangeAndTheNextStartReadsThemBack() throws Exception
    {
        Class<?> canvas = Host.type("GameCanvas");
        ((int[]) Host.get(canvas, "roundCounts"))[1] = 3; // 困难 has three maps open, 简单 one
        // Index 1 opens the options on screen 12.
        Host.press(Host.RIGHT, Host.SOFT_LEFT);
        assertEquals(12, Host.menu("screenState"));
        Host.press(Host.SOFT_LEFT);                       // music off
        Host.press(Host.DOWN, Host.RIGHT);                // sound off
        // LEFT from language 0 wraps to index 4, so there are five languages.
        Host.press(Host.DOWN, Host.LEFT);                 // language wraps back to the fifth
        assertEquals(4, Host.num(Host.type("GameMidlet"), "languageIndex"));
        // Index 4, then 0, then 1.
        Host.press(Host.RIGHT, Host.RIGHT);               // and on, past the first, to the second
        Host.press(Host.DOWN, Host.RIGHT);                // 困难
        Host.press(Host.SOFT_RIGHT);
        // Leaving the options returns to the menu on screen 18.
        assertEquals(18, Host.menu("screenState"));
        Host.press(Host.LEFT, Host.SOFT_LEFT); // Start: the maps of 困难
        assertEquals(16, Host.menu("screenState"));
        // Index 2, the third map, follows from the three open maps set for this mode above.
        assertEquals(2, Host.menu("selectedIndex"));

        // The new classes can only take these values from the settings written before the restart.
        Host.restart();
        canvas = Host.type("GameCanvas");
        assertEquals(false, Host.get(canvas, "musicEnabled"));
        assertEquals(false, Host.get(canvas, "soundEnabled"));
        assertEquals(1, Host.num(Host.type("GameMidlet"), "languageIndex"));
        assertEquals(1, Host.num(canvas, "gameMode"));
    }

    @Test
    public void helpAndAboutScrollWithinTheirBounds() throws Exception
    {
        Class<?> midlet = Host.type("GameMidlet");
        Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.SOFT_LEFT);
        assertEquals(14, Host.menu("screenState"));
        // The help screen shows helpText with its line breaks turned into spaces.
        assertEquals(((String) Host.get(midlet, "helpText")).replace('\n', ' '), Host.get(Host.menu(), "text"));
        // Forty frames of DOWN reach the bottom, where scrolling stops at maxScroll; forty of UP
        // stop at 0.
        Host.hold(Host.DOWN, 40);
        int max = Host.menu("maxScroll");
        assertTrue(max > 0);
        assertEquals(max, Host.menu("scrollPos"));
        Host.hold(Host.UP, 40);
        assertEquals(0, Host.menu("scrollPos"));

        Host.press(Host.SOFT_RIGHT, Host.RIGHT, Host.SOFT_LEFT);
        assertEquals(15, Host.menu("screenState"));
        assertEquals(Host.get(midlet, "bannerText"), Host.get(Host.menu(), "text"));
        // The about text fits, so DOWN leaves scrollPos at 0.
        Host.hold(Host.DOWN, 5);
        assertEquals(0, Host.menu("scrollPos")); // it fits: nothing to scroll
    }

    @Test
    public void starSwitchesTheMenuMusic() throws Exception
    {
        Class<?> canvas = Host.type("GameCanvas");
        Host.press(Host.STAR);
        assertEquals(false, Host.get(canvas, "musicEnabled"));
        Host.press(Host.STAR);
        assertEquals(true, Host.get(canvas, "musicEnabled"));
    }

    @Test
    public void pauseAppPausesTheMenuUntilTheRightSoftKey() throws Exception
    {
        // While paused, RIGHT does not move the selection; only SOFT_RIGHT ends the pause.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(true, Host.get(Host.menu(), "paused"));
        Host.press(Host.RIGHT);
        assertEquals(0, Host.menu("selectedIndex"));
        Host.press(Host.SOFT_RIGHT);
        assertEquals(false, Host.get(Host.menu(), "paused"));
        Host.press(Host.RIGHT);
        assertEquals(1, Host.menu("selectedIndex"));
    }

    @Test
    public void aLoggedErrorIsShownInsteadOfTheScreenUntilAKey() throws Exception
    {
        Class<?> canvas = Host.type("GameCanvas");
        // logError is called by reflection as the game would call it.
        Host.call(canvas, "logError", "Test.error", new Exception());
        Host.frames(2);
        int timer = Host.num(Host.type("MenuScreen"), "introTimer");
        Host.frames(3);
        // An unchanged introTimer over three frames shows the menu is not updated while the error
        // is shown; a key clears it and the timer moves again.
        assertEquals(timer, Host.num(Host.type("MenuScreen"), "introTimer")); // the menu is not drawn
        Host.press(Host.RIGHT);
        assertFalse(Host.hasError());
        assertTrue(Host.num(Host.type("MenuScreen"), "introTimer") > timer);
    }
}
