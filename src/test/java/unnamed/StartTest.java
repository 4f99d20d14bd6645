/*
 * Checks that the ClassBrowser screen awaited through Emu is the very object the midlet holds as
 * startScreen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsOnTheBrowser()
    {
        assertSame(Emu.midlet.startScreen, Emu.waitFor(ClassBrowser.class));
    }
}
