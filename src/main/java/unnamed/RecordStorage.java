package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A named store of numbered records (ids from 1), kept as one file in the app's files folder:
 * the record count, then each record as its length and bytes. A missing store is made when
 * create is set.
 */
public class RecordStorage {
	private final File file;
	private final Vector records = new Vector();

	private RecordStorage(File file) {
		this.file = file;
	}

	public static RecordStorage open(String name, boolean create) throws IOException {
		File dir = AppContext.context.getFilesDir();
		RecordStorage store = new RecordStorage(new File(dir, "rs_" + name));
		if (store.file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					store.records.addElement(data);
				}
			} finally {
				in.close();
			}
		} else if (create) {
			store.save();
		} else {
			throw new IOException("no record store " + name);
		}
		return store;
	}

	public int getNumRecords() {
		return records.size();
	}

	/** Adds a record and returns its id. */
	public int addRecord(byte[] data, int offset, int length) throws IOException {
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		records.addElement(copy);
		save();
		return records.size();
	}

	public void setRecord(int id, byte[] data, int offset, int length) throws IOException {
		if (id < 1 || id > records.size()) {
			throw new IOException("no record " + id);
		}
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		records.setElementAt(copy, id - 1);
		save();
	}

	/** The record's bytes, or null when there is no record with this id. */
	public byte[] getRecord(int id) {
		return id >= 1 && id <= records.size() ? (byte[]) records.elementAt(id - 1) : null;
	}

	public void close() {
	}

	private void save() throws IOException {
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
	}
}
