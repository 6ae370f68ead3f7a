/*
 * Keeps the best score as a decimal string in record 1 of the "settings" record store, opening the
 * store for each load or save and closing it after.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/** The saved high score, kept in a record store so that it outlives the program. */
public class Settings {
    private static final String STORE = "settings";
    static int highScore = 0;

    static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Record IDs in a record store start at 1, so the first record added is record 1.
                highScore = Integer.parseInt(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Settings.load error = " + e);
        }
    }

    static void save(int score) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] data = ("" + score).getBytes();
            // Later saves overwrite record 1, so repeated saves keep a single record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Settings.save error = " + e);
        }
    }
}
