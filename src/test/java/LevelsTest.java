/*
 * Builds a World for each of the six levels through its int constructor and checks that every item
 * and the goal can be reached. The loop walks from the spawn to an item that reach can get to,
 * collects it through World's own collectItem and repeats until itemsLeft is 0, then looks for the
 * goal among the reachable cells. Cells are encoded as x * 100 + y.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelsTest
{
    /**
     * One start serves every level, since the test builds its own World objects.
     */
    @BeforeClass
    public static void startGame() throws Exception
    {
        Host.start();
    }

    /** Each level loads, and its items and goal can be reached by World's own move rules. */
    @Test
    public void everyItemAndTheGoalOfEachLevelAreReachable() throws Exception
    {
        for (int level = 1; level <= 6; level++)
        {
            Object world = Host.type("World").getDeclaredConstructor(int.class).newInstance(level);
            // hasError tells whether building this level logged an error.
            assertFalse("level " + level + " logs an error", Host.hasError());
            int[][] tiles = (int[][]) Host.get(world, "tiles");
            Object spawn = Host.get(world, "spawn");
            int x = Host.num(spawn, "x"), y = Host.num(spawn, "y");
            while (Host.num(world, "itemsLeft") > 0)
            {
                // Of the reachable cells whose tile has bit 0x40 set, the last one found in set
                // order becomes the next target.
                int next = -1;
                for (int cell : reach(world, x, y))
                    if ((tiles[cell / 100][cell % 100] & 0x40) != 0)
                        next = cell;
                assertTrue("level " + level + ": items out of reach", next >= 0);
                x = next / 100;
                y = next % 100;
                // The search is done again after each collection, because collecting can change
                // what is reachable.
                Host.call(world, "collectItem", x, y); // fires the level's triggers as play does
            }
            Object goal = Host.get(world, "goal");
            assertTrue("level " + level + ": goal out of reach",
                reach(world, x, y).contains(Host.num(goal, "x") * 100 + Host.num(goal, "y")));
        }
    }

    /** Cells (x * 100 + y) the player can get to from (x, y): falls where canFall, else moves where canMove. */
    private static Set<Integer> reach(Object world, int x, int y) throws Exception
    {
        Object player = Host.get(world, "player");
        // reach moves this World's own player position to each cell in turn, so canFall and
        // canMove judge that cell.
        Object pos = Host.get(player, "pos");
        Set<Integer> seen = new HashSet<>();
        Deque<Integer> todo = new ArrayDeque<>();
        seen.add(x * 100 + y);
        todo.add(x * 100 + y);
        int[] dirs = {Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN};
        int[][] steps = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
        while (!todo.isEmpty())
        {
            int cell = todo.poll();
            Host.set(pos, "x", cell / 100);
            Host.set(pos, "y", cell % 100);
            boolean falls = (Boolean) Host.call(world, "canFall", player);
            for (int d = 0; d < 4; d++)
            {
                // A cell where the player would fall leads only downward; otherwise each direction
                // that canMove allows is followed.
                if (falls ? dirs[d] != Canvas.DOWN : !(Boolean) Host.call(world, "canMove", pos, dirs[d]))
                    continue;
                int next = cell + steps[d][0] * 100 + steps[d][1];
                if (seen.add(next))
                    todo.add(next);
            }
        }
        // The result includes the starting cell.
        return seen;
    }
}
