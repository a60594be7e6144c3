package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved progress, kept as one record in one RMS record store: load() reads it at start, or
 * starts with the first level and the first hero open; close() writes it back at exit.
 */
final class DataStore {
    /** The levels that can be played; [0] is always open. */
    boolean[] unlocked = new boolean[3];
    int coinsEarned;
    /** Points earned with each hero. */
    int[] weaponStats = new int[8];
    /** The heroes that can be chosen; [0] is always open. */
    boolean[] unlockFlags = new boolean[8];
    /** Levels started with each hero since it was unlocked. */
    int[] unlockCount = new int[8];
    /** Heroes unlocked beyond the first. */
    int bonusTotal;
    int chosenHero;
    private RecordStore store;

    final void load() {
        unlocked[0] = true;
        unlockFlags[0] = true;
        try {
            store = RecordStore.openRecordStore("progress", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 3; i++)
                    unlocked[i] = in.readBoolean();
                coinsEarned = in.readInt();
                for (int i = 0; i < 8; i++) {
                    weaponStats[i] = in.readInt();
                    unlockFlags[i] = in.readBoolean();
                    unlockCount[i] = in.readInt();
                }
                bonusTotal = in.readInt();
                chosenHero = in.readInt();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void close() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 3; i++)
                out.writeBoolean(unlocked[i]);
            out.writeInt(coinsEarned);
            for (int i = 0; i < 8; i++) {
                out.writeInt(weaponStats[i]);
                out.writeBoolean(unlockFlags[i]);
                out.writeInt(unlockCount[i]);
            }
            out.writeInt(bonusTotal);
            out.writeInt(chosenHero);
            byte[] record = bytes.toByteArray();
            if (store.getNumRecords() > 0)
                store.setRecord(1, record, 0, record.length);
            else
                store.addRecord(record, 0, record.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
