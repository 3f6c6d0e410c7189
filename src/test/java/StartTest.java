import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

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
}
