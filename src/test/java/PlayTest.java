import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PlayTest
{
    /** New game by keys; a held key walks onto an item; the last item opens the portal; the goal leads on. */
    @Test
    public void playWalksOntoItemsOpensPortalAndEntersTheNextLevel() throws Exception
    {
        Host.start();
        Object world = Host.newGame();
        Object game = Host.game();
        Object pos = Host.get(Host.get(world, "player"), "pos");
        Class<?> screen = Host.type("GameScreen");

        // From the spawn to x 4 the player picks up one item, giving 10 points with 7 items left.
        Host.holdUntil(Host.RIGHT, () -> Host.num(pos, "x") == 4);
        assertEquals(10, Host.num(screen, "score"));
        assertEquals(7, Host.num(world, "itemsLeft"));

        // With one item left, the item at x 7 opens the portal, state 6.
        Host.set(world, "itemsLeft", 1); // as if the others were taken
        Host.holdUntil(Host.RIGHT, () -> Host.num(pos, "x") == 7);
        assertEquals(6, Host.num(world, "state"));

        // Walking on into the goal starts level 2.
        Host.holdUntil(Host.RIGHT, () -> Host.num(game, "level") == 2);
        assertEquals(120, Host.num(screen, "score"));
        assertEquals(4, Host.num(screen, "lives"));
        assertFalse(Host.hasError());
    }
}
