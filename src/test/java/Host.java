import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs GameMidlet in MicroEmulator's headless host, as a phone would, and reaches the
 * game's classes as the host's MIDlet class loader loaded them.
 */
final class Host
{
    /**
     * STAR is '*', as Canvas.KEY_STAR. The negative codes are the arrow, fire and soft keys as the
     * host's device reports them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    /** Starts the game as on a new phone (no record stores) and waits for the main menu. */
    static void start() throws Exception
    {
        // Only the first call starts the host. Later calls reuse it and clear its record stores,
        // so each test starts as on a new phone.
        if (MIDletBridge.getMicroEmulator() == null)
        {
            // Memory record stores are what deleteStores can clear between tests.
            Headless.main(new String[] {"--rms", "memory", "GameMidlet"});
            awaitMenu();
            return;
        }
        MIDletBridge.getMIDletAccess().destroyApp(true);
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        restart();
    }

    /** Starts the MIDlet again in the same host (same record stores, newly loaded classes). */
    static void restart() throws Exception
    {
        // Common keeps its instance in a private static field.
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        awaitMenu();
    }

    /** The menu screen or the game screen of the running game. */
    static Object menu() throws Exception
    {
        return get(canvas(), "menuScreen");
    }

    /** A number field of the menu screen. */
    static int menu(String field) throws Exception
    {
        return num(menu(), field);
    }

    static Object game() throws Exception
    {
        return get(canvas(), "gameScreen");
    }

    /** From the main menu: starts a game on the first map and waits until the player can move. */
    static Object newGame() throws Exception
    {
        // Start from the main menu, then the first map.
        press(SOFT_LEFT, SOFT_LEFT);
        Object world = get(game(), "world");
        await(() -> num(world, "state") == 0);
        return world;
    }

    static void awaitMenu() throws Exception
    {
        await(() -> {
            Displayable d = display().getCurrent();
            // Compared by name, since the class comes from the MIDlet's class loader and a class
            // literal in the test would not match it.
            return d != null && d.getClass().getName().equals("GameCanvas")
                && Boolean.TRUE.equals(get(type("MenuScreen"), "introDone"));
        });
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object canvas()
    {
        return display().getCurrent();
    }

    static Class<?> type(String name) throws ClassNotFoundException
    {
        // Loaded through the canvas's loader, so static fields are those of the running MIDlet.
        // After restart a type must be fetched again.
        return canvas().getClass().getClassLoader().loadClass(name);
    }

    /** A field's value; target is an object or, for a static field, a class. */
    static Object get(Object target, String name) throws Exception
    {
        // A static field is read with a null receiver.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static int num(Object target, String name) throws Exception
    {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    /** Calls the method of that name and number of arguments; target as for get. */
    static Object call(Object target, String name, Object... args) throws Exception
    {
        // Walks up the superclasses, since getDeclaredMethods holds only a class's own methods.
        // The first match by name and argument count wins, so overloads of equal arity cannot be
        // told apart.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception
    {
        // The nearest declaration wins when a superclass has a field of the same name.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }

    /** Presses and releases each key in turn, each seen by one frame of the game. */
    static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            display().keyPressed(key);
            display().keyReleased(key);
            // The pause lets the game act on this key before the next one is pressed.
            frames(2);
        }
    }

    /** Holds a key down for about the given number of frames. */
    static void hold(int key, int count) throws Exception
    {
        display().keyPressed(key);
        frames(count);
        display().keyReleased(key);
        frames(2);
    }

    /** Holds a key down until the condition holds. */
    static void holdUntil(int key, Callable<Boolean> condition) throws Exception
    {
        display().keyPressed(key);
        try
        {
            await(condition);
        }
        finally
        {
            // Released even on a timeout, so no key stays held into the next step or test.
            display().keyReleased(key);
        }
    }

    /** Waits for about that many of the game's frames (80 ms each). */
    static void frames(int count) throws InterruptedException
    {
        // At 100 ms a frame, a little over the game's 80, at least count frames pass. For example,
        // 5 gives 500 ms, which is six game frames.
        Thread.sleep(100L * count);
    }

    static boolean hasError() throws Exception
    {
        return (Boolean) call(type("GameCanvas"), "hasError");
    }

    static void await(Callable<Boolean> condition) throws Exception
    {
        // Fails after 20 seconds, polling every 20 ms. A null result counts as not yet.
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call()))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
