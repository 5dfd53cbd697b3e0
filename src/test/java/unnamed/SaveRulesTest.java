/*
 * Checks the record store helper against a store named DragonValor while the game is idle. An
 * unsaved store reports no records and loads null. Each save replaces the stored bytes, and a save
 * that throws RecordStoreFullException leaves the last record in place.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SaveRulesTest {

    @Test
    public void aStoreHasRecordsOnlyOnceSavedAndEachSaveReplacesTheLastUnlessItFails() throws Exception {
        Play.idle();
        assertFalse(RecordStoreUtil.hasRecords("DragonValor"));
        assertNull(RecordStoreUtil.loadRecord("DragonValor"));
        // Loading must not create records, so the store still reports none afterward.
        assertFalse(RecordStoreUtil.hasRecords("DragonValor"));
        RecordStoreUtil.saveRecord("DragonValor", new byte[] {1, 2, 3});
        assertTrue(RecordStoreUtil.hasRecords("DragonValor"));
        assertArrayEquals(new byte[] {1, 2, 3}, RecordStoreUtil.loadRecord("DragonValor"));
        RecordStoreUtil.saveRecord("DragonValor", new byte[] {9});
        assertArrayEquals(new byte[] {9}, RecordStoreUtil.loadRecord("DragonValor"));
        // An array of half the maximum heap is expected to exceed the store's free space while
        // still fitting in memory.
        byte[] tooBig = new byte[(int) (Runtime.getRuntime().maxMemory() / 2)];
        try {
            RecordStoreUtil.saveRecord("DragonValor", tooBig);
            fail("a save larger than the free store");
        } catch (RecordStoreFullException e) {
        }
        assertArrayEquals(new byte[] {9}, RecordStoreUtil.loadRecord("DragonValor"));
    }
}
