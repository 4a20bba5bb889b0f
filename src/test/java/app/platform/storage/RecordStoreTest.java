/*
 * Checks that records added with append and changed with write can be read back after the store is
 * closed and reopened without create. It also checks that deleting, or opening, a store that no
 * longer exists throws RecordStoreException.
 */
package app.platform.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import app.core.GameContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
    @Test
    public void recordsSurviveReopenAndDeleteOfMissingStoreThrows() throws Exception {
        GameContext.activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordStore store = RecordStore.open("CL_GAME_RL", true);
        // append copies length bytes starting at offset, so the stored record is {1, 2}. Record
        // ids start at 1, and the next append gets 2.
        assertEquals(1, store.append(new byte[] {9, 1, 2}, 1, 2));
        assertEquals(2, store.append(new byte[] {3}, 0, 1));
        // write replaces all of record 1, so the read after reopening sees {7, 8} and not {1, 2}.
        store.write(1, new byte[] {7, 8}, 0, 2);
        store.close();

        store = RecordStore.open("CL_GAME_RL", false);
        assertEquals(2, store.size());
        assertArrayEquals(new byte[] {7, 8}, store.read(1));
        assertArrayEquals(new byte[] {3}, store.read(2));
        store.close();

        RecordStore.deleteRecordStore("CL_GAME_RL");
        try {
            RecordStore.deleteRecordStore("CL_GAME_RL");
            fail();
        } catch (RecordStoreException expected) {
        }
        try {
            RecordStore.open("CL_GAME_RL", false);
            fail();
        } catch (RecordStoreException expected) {
        }
    }
}
