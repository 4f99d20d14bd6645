/*
 * Starts MicroEmulator headless inside the JUnit JVM the first time the class is used, and waits
 * for Main to show a screen. The tests then work through it: waitFor polls the shown screen, run
 * executes work on the event thread and rethrows any failure on the test thread, and command, key
 * and select imitate user input. These input helpers use reflection on private or protected
 * members, through field and invoke, to reach commands, listeners and key handlers. compile builds
 * test classes with the system Java compiler into the phone's file roots.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.tools.ToolProvider;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: runs the MIDlet headless in MicroEmulator inside the JUnit JVM, once for all
 * tests. The phone's file roots c/ and e/ live under a temporary user.home.
 */
final class Emu
{
    static final File HOME;
    static final Main midlet;

    static
    {
        try
        {
            HOME = Files.createTempDirectory("emu").toFile();
            // user.home is set before the emulator starts, so its file system lands under HOME
            // where root() looks for it.
            System.setProperty("user.home", HOME.getPath());
            System.setProperty("java.awt.headless", "true");
            System.setProperty("microedition.locale", "en-US");
            // Both roots are created up front so the phone sees the c/ and e/ roots from the
            // start.
            root("c").mkdirs();
            root("e").mkdirs();
            // The system class loader keeps the MIDlet's classes the same as the test's, so the
            // cast to Main and the shared statics work.
            Headless.main(new String[] {"--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "unnamed.Main"});
            long end = System.currentTimeMillis() + 20000;
            // The wait ends only when Main is the current MIDlet and its display shows something,
            // giving up after 20 seconds.
            while (!(MIDletBridge.getCurrentMIDlet() instanceof Main) || ((Main) MIDletBridge.getCurrentMIDlet()).display.getCurrent() == null)
            {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("MIDlet did not start");
                Thread.sleep(50);
            }
            midlet = (Main) MIDletBridge.getCurrentMIDlet();
        }
        catch (Exception e)
        {
            // A failed start fails class initialization, so every test that touches Emu fails too.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Emu() {}

    /** A phone file root ("c" or "e") as a host folder. */
    static File root(String name)
    {
        return new File(HOME, ".microemulator/filesystem/" + name);
    }

    static Displayable current()
    {
        return midlet.display.getCurrent();
    }

    /** Waits until the shown screen is of the class, and returns it. */
    static <T> T waitFor(Class<T> type)
    {
        // This polls every 20 ms for up to 5 seconds, then fails naming the screen actually shown.
        long end = System.currentTimeMillis() + 5000;
        while (!type.isInstance(current()))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("expected " + type.getSimpleName() + " but " + current() + " is shown");
            sleep(20);
        }
        return type.cast(current());
    }

    /** Waits until the shown screen is exactly this one. */
    static void waitFor(Displayable d)
    {
        long end = System.currentTimeMillis() + 5000;
        while (current() != d)
        {
            if (System.currentTimeMillis() > end) throw new AssertionError("expected " + d + " but " + current() + " is shown");
            sleep(20);
        }
    }

    /** Runs the job on the event thread, as a key press or a command would, and waits for it. */
    static void run(final Runnable job)
    {
        // One-element arrays act as mutable cells that the anonymous job can write.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        midlet.display.callSerially(new Runnable()
        {
            public void run()
            {
                try
                {
                    job.run();
                }
                catch (Throwable t)
                {
                    failure[0] = t;
                }
                synchronized (done)
                {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done)
        {
            long end = System.currentTimeMillis() + 10000;
            // wait(100) releases the lock while waiting, and the loop gives up after 10 seconds.
            while (!done[0] && System.currentTimeMillis() < end)
            {
                try
                {
                    done.wait(100);
                }
                catch (InterruptedException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        if (!done[0]) throw new AssertionError("event thread did not run the job");
        // Unchecked throwables are rethrown as they are; checked ones are wrapped.
        if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw new RuntimeException(failure[0]);
    }

    /** Fires the command with this label on the shown screen, as its menu would. */
    static void command(String label)
    {
        final Displayable d = current();
        // List screens keep their commands in menuCommands, while others are read through
        // Displayable's getCommands. The copy lets the default command be added without changing
        // the screen's own vector.
        Vector cmds = new Vector((Vector) (d instanceof ListScreen ? field(d, ListScreen.class, "menuCommands")
            : invoke(d, "getCommands")));
        if (d instanceof ListScreen) cmds.addElement(field(d, ListScreen.class, "defaultCommand"));
        final CommandListener l = (CommandListener) (d instanceof ListScreen ? field(d, ListScreen.class, "listener")
            : invoke(d, "getCommandListener"));
        for (int i = 0; i < cmds.size(); i++)
        {
            final Command c = (Command) cmds.elementAt(i);
            // The default command may be null; the first command whose label matches is fired.
            if (c != null && label.equals(c.getLabel()))
            {
                run(new Runnable()
                {
                    public void run()
                    {
                        l.commandAction(c, d);
                    }
                });
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + d);
    }

    /** Presses and releases a key on the shown canvas, once it has painted (it drops keys till then). */
    static void key(final int keyCode)
    {
        final Canvas c = (Canvas) current();
        long end = System.currentTimeMillis() + 5000;
        // The helper waits up to 5 seconds for the first paint, then presses anyway.
        while (c instanceof AppCanvas && !((Boolean) field(c, AppCanvas.class, "painted")) && System.currentTimeMillis() < end)
        {
            sleep(10);
        }
        run(new Runnable()
        {
            public void run()
            {
                // keyPressed and keyReleased are protected, so both are called by reflection on
                // Canvas, within one event-thread job.
                invoke(c, Canvas.class, "keyPressed", keyCode);
                invoke(c, Canvas.class, "keyReleased", keyCode);
            }
        });
    }

    /** Selects a row of the shown list and fires its select command. */
    static void select(int row)
    {
        final ListScreen list = (ListScreen) current();
        // The row is set first, so the key press fires the select command on that row.
        list.setSelectedIndex(row, true);
        key(-5);
    }

    /** Compiles one class (its source given) into the folder, as a .class file under its package path. */
    static File compile(File dir, String className, String source) throws IOException
    {
        // The source is named after the simple class name in a fresh folder, as javac requires for
        // a public class.
        File src = new File(Files.createTempDirectory("src").toFile(), className.substring(className.lastIndexOf('.') + 1) + ".java");
        Files.write(src.toPath(), source.getBytes("UTF-8"));
        // -g keeps debug info, and --release 8 fixes the class format.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-g", "--release", "8", "-d", dir.getPath(), src.getPath());
        if (rc != 0) throw new IOException("compile failed: " + className);
        return new File(dir, className.replace('.', '/') + ".class");
    }

    static Object field(Object o, Class<?> owner, String name)
    {
        try
        {
            // The field is looked up on the class that declares it, so private fields of a
            // superclass are reached by naming that class.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static Object invoke(Object o, String name)
    {
        return invoke(o, Displayable.class, name);
    }

    private static Object invoke(Object o, Class<?> owner, String name, Object... args)
    {
        try
        {
            // The first declared method with the right name and argument count is used;
            // getDeclaredMethods returns methods in no fixed order.
            for (Method m : owner.getDeclaredMethods())
            {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
            throw new NoSuchMethodException(name + Arrays.toString(args));
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
