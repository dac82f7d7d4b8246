/*
 * Persists app settings in one MIDP record store, each under a fixed record id: 1 instId, 2
 * password, 3 login name, 4 interval index, 5 inverted save-password flag, 6 a flag, 8 round id, 9
 * terms, 10 chat. Every read or write opens and closes the store itself, storing strings with
 * writeUTF and ints with writeInt. Reading a record id that is not yet allocated returns "" or 0
 * and writes that default back. The public getters turn stored values into nulls or derived
 * numbers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
	/**
	 * Eagerly created singleton; all callers share the one store handle.
	 */
	private static final SettingsStore instance = new SettingsStore();
	private RecordStore store = null;
	/**
	 * Never changed here, so a read of a missing record always writes the default back.
	 */
	private boolean writeOnMissing = true;

	private SettingsStore() {
	}

	/**
	 * The write-back opens the store again inside this open; MIDP keeps a record store open until
	 * each open is matched by a close, so the nested calls stay balanced.
	 */
	private String readString(int idx) {
		String s = "";
		this.openStore();
		try {
			if (this.hasRecord(idx)) {
				byte data[] = this.store.getRecord(idx);
				this.store.getRecord(idx, data, 0);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				s = dis.readUTF();
			} else if (this.writeOnMissing) {
				this.writeString(s, idx);
			}
		} catch (Exception e) {
			this.writeString("", idx);
		}
		this.closeStore();
		return s;
	}

	/**
	 * If the id is not allocated yet, it adds one-byte placeholder records before setRecord so the
	 * target id exists; exceptions in this path are swallowed.
	 */
	private void writeString(String ost, int idx) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		this.openStore();
		try {
			dos.writeUTF(ost);
			if (this.hasRecord(idx)) {
				this.store.setRecord(idx, baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				try {
					for (int l = 0; l != idx; ++l) {
						this.store.addRecord(new byte[1], 0, 1);
					}
					this.store.setRecord(idx, baos.toByteArray(), 0, baos.toByteArray().length);
				} catch (Exception e) {
				}
			}
		} catch (InvalidRecordIDException e) {
			try {
				for (int l = 0; l != idx; ++l) {
					this.store.addRecord(new byte[1], 0, 1);
				}
				this.store.setRecord(idx, baos.toByteArray(), 0, baos.toByteArray().length);
			} catch (Exception e1) {
			}
		} catch (Exception e) {
		}

		this.closeStore();
	}

	private int readInt(int idx) {
		int i = 0;
		this.openStore();
		try {
			if (this.hasRecord(idx)) {
				byte data[] = this.store.getRecord(idx);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				i = dis.readInt();
			} else if (this.writeOnMissing) {
				this.writeInt(i, idx);
			}
		} catch (Exception e) {
			if (this.writeOnMissing) {
				this.writeInt(i, idx);
			}
		}
		this.closeStore();
		return i;
	}

	private void writeInt(int i, int idx) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		this.openStore();
		try {
			dos.writeInt(i);
			if (this.hasRecord(idx)) {
				this.store.setRecord(idx, baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				int m = 0;
				try {
					// Record ids are assigned in sequence, so adding placeholders until addRecord
					// returns idx creates exactly that id. Example: with next id 3 and idx 5,
					// records 3, 4 and 5 are added, then 5 is overwritten.
					while (m != idx) {
						m = this.store.addRecord(new byte[1], 0, 1);
					}
					this.store.setRecord(idx, baos.toByteArray(), 0, baos.toByteArray().length);
				} catch (Exception e) {
				}
			}
		} catch (InvalidRecordIDException e) {
			int l = 0;
			try {
				while (l != idx) {
					l = this.store.addRecord(new byte[1], 0, 1);
				}
				this.store.setRecord(idx, baos.toByteArray(), 0, baos.toByteArray().length);
			} catch (Exception e1) {
			}
		} catch (Exception e) {
		}

		this.closeStore();
	}

	private void openStore() {
		try {
			this.store = RecordStore.openRecordStore("TreasureIsland", true);
		} catch (RecordStoreException e) {
		}
	}

	private void closeStore() {
		try {
			this.store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * An id counts as present once it has been allocated, meaning it is below getNextRecordID.
	 */
	private boolean hasRecord(int idx) throws RecordStoreException {
		return idx < this.store.getNextRecordID();
	}

	public static SettingsStore getInstance() {
		return instance;
	}

	public String getInstId() {
		String id = this.readString(1);

		// An empty stored string means no instId.
		return id.equals("") ? null : id;
	}

	public void setInstId(String s) {
		this.writeString(s, 1);
	}

	public String getLoginName() {
		String l = this.readString(3);

		// Names shorter than 3 characters, the empty default included, read as null.
		return l.length() < 3 ? null : l;
	}

	public void setLoginName(String l) {
		this.writeString(l, 3);
	}

	public int getIntervalMinutes() {
		int i = this.readInt(4);

		// Index 0 means 15 minutes and any other index n gives n * 30, so the default index 2 from
		// init gives 60.
		return i == 0 ? 15 : i * 30;
	}

	public int getIntervalIndex() {
		return this.readInt(4);
	}

	public void setIntervalIndex(int i) {
		this.writeInt(i, 4);
	}

	public String getPassword() {
		String p = this.readString(2);

		// Passwords shorter than 5 characters, the empty default included, read as null.
		return p.length() < 5 ? null : p;
	}

	public void setPassword(String p) {
		this.writeString(p, 2);
	}

	public void setFlagSix(boolean b) {
		if (b) {
			this.writeInt(1, 6);
		} else {
			this.writeInt(0, 6);
		}

	}

	/**
	 * Stored inverted: 1 disables saving, so a fresh record holding 0 means saving is on.
	 */
	public boolean isSavePassword() {
		return this.readInt(5) != 1;
	}

	public void setSavePassword(boolean b) {
		if (b) {
			this.writeInt(0, 5);
		} else {
			this.writeInt(1, 5);
		}

	}

	public void setRoundId(int i) {
		this.writeInt(i, 8);
	}

	public int getRoundId() {
		return this.readInt(8);
	}

	public boolean isTermsAccepted() {
		return this.readInt(9) == 1;
	}

	public void setTermsAccepted(boolean b) {
		if (b) {
			this.writeInt(1, 9);
		} else {
			this.writeInt(0, 9);
		}

	}

	public boolean isChatEnabled() {
		return this.readInt(10) == 1;
	}

	public void setChatEnabled(boolean b) {
		if (b) {
			this.writeInt(1, 10);
		} else {
			this.writeInt(0, 10);
		}

	}

	/**
	 * If id 9 is not yet allocated, as in a fresh store, this writes the defaults: interval index
	 * 2, chat on and terms off.
	 */
	public void init() {
		this.openStore();
		try {
			if (!this.hasRecord(9)) {
				this.setIntervalIndex(2);
				this.setChatEnabled(true);
				this.setTermsAccepted(false);
			}
		} catch (RecordStoreException e) {
		}
		this.closeStore();
	}
}
