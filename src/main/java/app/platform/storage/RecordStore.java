/*
 * Keeps every record in memory as a byte array and rewrites the whole file after each append or
 * write. open reads the file back in the same layout: an int count, then for each record an int
 * length followed by its bytes. Record id n is element n-1 of the vector.
 */
package app.platform.storage;

import app.core.GameContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A J2ME record store kept as one file in the app's files folder. Record ids start at 1; every
 * change is written through to the file.
 */
public class RecordStore
{
    private File file;
    private Vector records = new Vector();

    private RecordStore(File file)
    {
        this.file = file;
    }

    private static File fileFor(String name)
    {
        return new File(GameContext.activity.getFilesDir(), name + ".rms");
    }

    /** Opens a store; a missing store is created when create is true, and is an error otherwise. */
    public static RecordStore open(String name, boolean create) throws RecordStoreException
    {
        RecordStore store = new RecordStore(fileFor(name));
        if (store.file.exists()) {
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(store.file));
                try {
                    // A truncated file makes readInt or readFully throw, and the error is reported
                    // as a RecordStoreException.
                    int n = in.readInt();
                    for (int i = 0; i < n; i++) {
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        store.records.addElement(data);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new RecordStoreException(e.toString());
            }
        } else if (create) {
            // A new store is written at once as a count of 0, so it exists on disk even before
            // anything is appended.
            store.save();
        } else {
            throw new RecordStoreException("record store not found: " + name);
        }
        return store;
    }

    public static void deleteRecordStore(String name) throws RecordStoreException
    {
        // File.delete returns false when the file is missing or cannot be removed, and either case
        // is reported as not found.
        if (!fileFor(name).delete()) {
            throw new RecordStoreException("record store not found: " + name);
        }
    }

    public int size()
    {
        return records.size();
    }

    public int append(byte[] data, int offset, int length) throws RecordStoreException
    {
        records.addElement(copy(data, offset, length));
        save();
        // The new record is always last, so its id equals the new size: the third append to an
        // empty store returns 3.
        return records.size();
    }

    public void write(int id, byte[] data, int offset, int length) throws RecordStoreException
    {
        // An id of 0 or an id past the size makes Vector throw ArrayIndexOutOfBoundsException, not
        // RecordStoreException.
        records.setElementAt(copy(data, offset, length), id - 1);
        save();
    }

    public byte[] read(int id)
    {
        // The record is cloned, so a caller changing the returned array does not change the stored
        // record.
        return ((byte[]) records.elementAt(id - 1)).clone();
    }

    /** Every change is already in the file; the closed store holds no records. */
    public void close()
    {
        // A closed store must be opened again with open before it can be used.
        records = null;
    }

    private static byte[] copy(byte[] data, int offset, int length)
    {
        // The record is copied so later changes to the caller's array do not reach the store. For
        // example, offset 2 and length 3 take bytes 2, 3 and 4.
        byte[] record = new byte[length];
        System.arraycopy(data, offset, record, 0, length);
        return record;
    }

    private void save() throws RecordStoreException
    {
        try {
            // Opening the stream truncates the file, so each save writes the whole store from the
            // start.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeInt(records.size());
                for (int i = 0; i < records.size(); i++) {
                    byte[] data = (byte[]) records.elementAt(i);
                    out.writeInt(data.length);
                    out.write(data);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }
}
