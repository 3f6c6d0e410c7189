/*
 * Plays GameMidlet through Host's headless emulator to check lives and game over, high-score name
 * entry, pause and the in-game menu, map unlocking with a saved game, the last level, and saving
 * on exit. Before each test, startGame resets the record stores and starts a new game on the first
 * map. Tests read and write the game's fields by name through Host, and every wait polls a
 * condition until Host.await's time limit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
    /**
     * The World of the game started before each test; state 0 is the phase in which the player can
     * move.
     */
    private Object world;

    @Before
    public void startGame() throws Exception
    {
        Host.start();
        world = Host.newGame();
    }

    /** Puts the first enemy where the player stands and waits until she is caught. */
    private void touchEnemy() throws Exception
    {
        // Waiting for state 0 first lets a second call, made right after a catch, leave the enemy
        // alone until play has resumed.
        Host.await(() -> Host.num(world, "state") == 0);
        Object enemy = ((Object[]) Host.get(world, "enemies"))[0];
        Object at = Host.get(Host.get(world, "player"), "pos");
        Object pos = Host.get(enemy, "pos");
        Host.set(enemy, "progress", 0);
        Host.set(pos, "x", Host.num(at, "x"));
        Host.set(pos, "y", Host.num(at, "y"));
        // The catch shows as state leaving 0.
        Host.await(() -> Host.num(world, "state") != 0);
    }

    @Test
    public void touchingAnEnemyCostsALifeAndTheLastOneEndsTheGame() throws Exception
    {
        Class<?> screen = Host.type("GameScreen");
        touchEnemy();
        // One catch brings lives down to 2, and the game is not over while lives remain.
        Host.await(() -> Host.num(screen, "lives") == 2);
        assertFalse((Boolean) Host.get(Host.game(), "gameOver"));

        // With no lives left, the next catch is the last.
        Host.set(screen, "lives", 0);
        touchEnemy();
        Host.await(() -> (Boolean) Host.get(Host.game(), "gameOver"));
        Host.press(Host.SOFT_LEFT); // score 0 is below the fifth place: no name, straight to the ranking
        // GameCanvas state 2 is the menu state that StartTest also sees after the intro.
        assertEquals(2, Host.num(Host.type("GameCanvas"), "state"));
        assertEquals(13, Host.menu("screenState"));
        // The fifth place of ranking table 0 still holds 200, so a score of 0 did not displace it.
        assertEquals(200, ((int[][]) Host.get(Host.type("GameCanvas"), "scores"))[0][4]);
    }

    @Test
    public void aHighScoreAsksForANameThatEntersTheRanking() throws Exception
    {
        Class<?> screen = Host.type("GameScreen");
        Host.set(screen, "lives", 0);
        // 450 falls between the table's 500 and 400.
        Host.set(screen, "score", 450);
        touchEnemy();
        Host.await(() -> (Boolean) Host.get(Host.game(), "gameOver"));
        // P L A Y E R: up at the first letter, left wraps to the last, down there, back right twice, blank
        Host.press(Host.UP, Host.LEFT, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.SOFT_RIGHT);
        // Confirms the entered name.
        Host.press(Host.SOFT_LEFT);
        Class<?> canvas = Host.type("GameCanvas");
        assertEquals(13, Host.menu("screenState"));
        // 450 enters at index 2, and the old fifth place, 200, drops off the end.
        assertArrayEquals(new int[] {600, 500, 450, 400, 300}, ((int[][]) Host.get(canvas, "scores"))[0]);
        // The name is stored at the same table and index as its score.
        assertEquals("Q AYEQ", ((String[][]) Host.get(canvas, "playerNames"))[0][2]);
    }

    @Test
    public void pauseFreezesPlayAndContinueResumesTheSameGame() throws Exception
    {
        Object pos = Host.get(Host.get(world, "player"), "pos");
        // Walking right to x = 4 picks up an item worth 10 points.
        Host.holdUntil(Host.RIGHT, () -> Host.num(pos, "x") == 4);
        Object game = Host.game();
        Host.press(Host.SOFT_LEFT);
        // stateTime stays fixed over five frames while paused, then grows once play resumes.
        int time = Host.num(world, "stateTime");
        Host.frames(5);
        assertEquals(time, Host.num(world, "stateTime"));
        Host.press(Host.SOFT_LEFT);
        assertTrue(Host.num(world, "stateTime") > time);

        // Pause, then open the in-game menu with Continue at index 0.
        Host.press(Host.SOFT_LEFT, Host.SOFT_RIGHT);
        assertEquals(2, Host.num(Host.type("GameCanvas"), "state"));
        assertEquals(0, Host.menu("selectedIndex"));
        Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT);
        // Seven RIGHT presses return to index 0, so the list has seven items, one more than the
        // main menu.
        assertEquals(0, Host.menu("selectedIndex")); // seven items with Continue
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, Host.num(Host.type("GameCanvas"), "state"));
        // Continue resumes the same game object, with the item's 10 points kept.
        assertSame(game, Host.game());
        assertEquals(10, Host.num(Host.type("GameScreen"), "score"));
        assertFalse((Boolean) Host.get(game, "paused"));
    }

    @Test
    public void onlyUnlockedMapsAndASavedGameAsksBeforeANewOne() throws Exception
    {
        Host.set(Host.game(), "level", 2);
        // Setting state 5 makes the game advance from level 2 to level 3.
        Host.set(world, "state", 5); // level 2 done
        Host.await(() -> Host.num(Host.game(), "level") == 3);
        Host.press(Host.SOFT_LEFT, Host.SOFT_RIGHT);
        Host.press(Host.RIGHT, Host.SOFT_LEFT); // Start
        // Start asks before replacing the saved game; declining returns to screen 18.
        assertEquals(19, Host.menu("screenState"));
        Host.press(Host.SOFT_RIGHT); // no
        assertEquals(18, Host.menu("screenState"));
        Host.press(Host.SOFT_LEFT, Host.SOFT_LEFT); // Start, yes
        assertEquals(16, Host.menu("screenState"));
        // The map list opens on the newest unlocked map.
        assertEquals(1, Host.menu("selectedIndex")); // the second map, unlocked at level 3
        Host.press(Host.DOWN);
        // DOWN from index 1 wraps to 0, so only two maps are listed.
        assertEquals(0, Host.menu("selectedIndex")); // the third stays locked
        Host.press(Host.UP, Host.SOFT_LEFT);
        // The second map begins at level 3.
        assertEquals(3, Host.num(Host.game(), "level"));
    }

    @Test
    public void finishingTheSixthLevelEndsTheGame() throws Exception
    {
        Host.set(Host.game(), "level", 6);
        Host.set(world, "state", 5);
        Host.await(() -> (Boolean) Host.get(Host.game(), "gameOver"));
        // Finishing level 6 ends the game instead of advancing, and the level stays 6.
        assertEquals(6, Host.num(Host.game(), "level"));
    }

    @Test
    public void exitSavesTheGameAndTheNextStartContinuesIt() throws Exception
    {
        Object pos = Host.get(Host.get(world, "player"), "pos");
        Host.holdUntil(Host.RIGHT, () -> Host.num(pos, "x") == 4);
        Host.press(Host.SOFT_LEFT, Host.SOFT_RIGHT, Host.SOFT_RIGHT); // pause, menu, exit?
        // Screen 17 is the exit confirmation.
        assertEquals(17, Host.menu("screenState"));
        Host.press(Host.SOFT_LEFT);
        // With createIfNecessary false, opening fails unless the exit wrote the game store.
        RecordStore rs = RecordStore.openRecordStore("TLM_Tutenstein_Chase_Game", false);
        rs.closeRecordStore();

        // restart keeps the record stores, so the saved game is seen at start.
        Host.restart();
        assertEquals(true, Host.get(Host.menu(), "hasSavedGame"));
        Host.press(Host.SOFT_LEFT); // Continue
        assertEquals(1, Host.num(Host.type("GameCanvas"), "state"));
        assertEquals(1, Host.num(Host.game(), "level"));
        assertEquals(10, Host.num(Host.type("GameScreen"), "score"));
        // The player's x of 4 is restored from the save.
        assertEquals(4, Host.num(Host.get(Host.get(Host.get(Host.game(), "world"), "player"), "pos"), "x"));

        Host.press(Host.SOFT_LEFT, Host.SOFT_RIGHT, Host.SOFT_RIGHT, Host.SOFT_LEFT); // exit again
        rs = RecordStore.openRecordStore("TLM_Tutenstein_Chase_Game", false);
        // Rewrites record 1 as only its first 50 bytes.
        rs.setRecord(1, rs.getRecord(1), 0, 50); // a save cut short
        rs.closeRecordStore();
        Host.restart();
        Host.press(Host.SOFT_LEFT); // Continue drops it and starts the first map anew
        assertFalse(Host.hasError());
        assertEquals(0, Host.num(Host.type("GameScreen"), "score"));
        // The broken save's store is deleted, which leaves only the settings store.
        assertEquals(1, RecordStore.listRecordStores().length); // only the settings are left
    }
}
