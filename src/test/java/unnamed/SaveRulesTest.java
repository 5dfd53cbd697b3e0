package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SaveRulesTest {

    @Test
    public void aStoreHasRecordsOnlyOnceSavedAndEachSaveReplacesTheLast() {
        Play.idle();
        assertFalse(RecordStoreUtil.hasRecords("DragonValor"));
        assertNull(RecordStoreUtil.loadRecord("DragonValor"));
        assertFalse(RecordStoreUtil.hasRecords("DragonValor"));
        RecordStoreUtil.saveRecord("DragonValor", new byte[] {1, 2, 3});
        assertTrue(RecordStoreUtil.hasRecords("DragonValor"));
        assertArrayEquals(new byte[] {1, 2, 3}, RecordStoreUtil.loadRecord("DragonValor"));
        RecordStoreUtil.saveRecord("DragonValor", new byte[] {9});
        assertArrayEquals(new byte[] {9}, RecordStoreUtil.loadRecord("DragonValor"));
    }
}
