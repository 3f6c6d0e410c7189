/*
 * Checks that a first start reaches GameCanvas state 2 without a logged error and writes a
 * 162-byte settings record, and that the game still starts when microedition.platform is unset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

public class StartTest
{
    @Test
    public void firstStartPassesIntroToMainMenuAndWritesSettings() throws Exception
    {
        Host.start();

        assertEquals(2, Host.num(Host.type("GameCanvas"), "state"));
        assertFalse(Host.hasError());
        RecordStore rs = RecordStore.openRecordStore("TLM_Tutenstein_Chase_Settings", false);
        assertEquals(162, rs.getRecordSize(1));
        rs.closeRecordStore();
    }

    @Test
    public void aPhoneThatNamesNoPlatformStartsToo() throws Exception
    {
        Host.start();
        // clearProperty returns the old value, which the finally block puts back so later starts
        // see it again.
        String platform = MIDletSystemProperties.clearProperty("microedition.platform");
        try
        {
            // Starting again reads the property while it is unset.
            Host.start(); // the menu music's SoundPlayer reads the platform
            assertFalse(Host.hasError());
        }
        finally
        {
            MIDletSystemProperties.setProperty("microedition.platform", platform);
        }
    }
}
