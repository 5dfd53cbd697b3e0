/*
 * Keeps one byte array per RMS record store, always as record ID 1, and reads it back.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil {

	/**
	 * Opens without creating, so a missing store or any other failure reports false.
	 */
	public static boolean hasRecords(String storeName) {
		try {
			RecordStore rs = null;
			if ((rs = RecordStore.openRecordStore(storeName, false)) == null)
				return false;
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return false;
			}
			rs.closeRecordStore();
			return true;
		}
		catch (Exception _e) {
			return false;
		}
	}

	private static RecordStore openStore(String storeName) {
		try {
			return RecordStore.openRecordStore(storeName, true);
		}
		catch (Exception _ex) {
			return null;
		}
	}

	private static void closeStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
		}
		catch (Exception _ex) {
		}
	}

	/**
	 * The first save adds the record and relies on it getting ID 1, and later saves overwrite
	 * record 1. The store is closed even when the write fails.
	 */
	public static void saveRecord(String storeName, byte[] data) throws RecordStoreException {
		RecordStore rs = null;
		if ((rs = openStore(storeName)) == null)
			throw new RecordStoreException(storeName);
		try {
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
		} finally {
			closeStore(rs);
		}
	}

	/**
	 * Opening with create makes an empty store if none exists, and getRecord(1) then fails so null
	 * is returned.
	 */
	public static byte[] loadRecord(String storeName) {
		RecordStore rs = null;
		if ((rs = openStore(storeName)) != null)
			try {
				byte[] data = rs.getRecord(1);
				closeStore(rs);
				return data;
			} catch (Exception e) {
				closeStore(rs);
			}
		closeStore(rs);
		return null;
	}
}
