package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One message as a table of key/value pairs. Keys are stored lower-cased, so "CMD" and "cmd" are
 * the same key. A null value is stored as a placeholder and read back as null.
 */
public class KeyValueMessage {
	final private Hashtable values = new Hashtable();

	/**
	 * Serves only as the initial capacity of the output buffer, so a low estimate just makes the
	 * buffer grow. Putting the same key again adds to it again.
	 */
	private int size = 0;

	/**
	 * Used by parse, so a parsed message has a "cmd" key only if the bytes carry one.
	 */
	private KeyValueMessage() {
		super();
	}

	// for in-memory creating all key/values
	public KeyValueMessage(String cmd) {
		if (null != cmd) {
			putString("cmd", cmd);
		}
	}

	// written out as # + 2-byte length + <length bytes>
	public void putBytes(String key, byte value[]) {
		put(key, value);

		if (null != value) {
			size += key.length() + value.length + 3;
		} else {
			size += key.length() + 3;
		}
	}

	// written out as $ + 2-byte length + <length UTF-8 bytes>
	public void putString(String key, String value) {
		put(key, value);

		if (null != value) {
			size += key.length() + value.length() + 3;
		} else {
			size += key.length() + 3;
		}
	}

	// written out as i + 4 bytes
	public void putInt(String key, int value) {
		put(key, new Integer(value));

		// Key + '=' + 'i' + 4 bytes + '@', e.g. key "hp" counts 2 + 7 = 9 bytes.
		size += key.length() + 7;
	}

	// written out as % + array size + strings, each with a size.
	public void putStrings(String key, String values[]) {
		put(key, values);

		int us = 0;

		if (null != values) {
			for (int at = 0; at < values.length; at++) {
				us += values[at].length();
			}
		}

		if (null != values) {
			size += key.length() + us + 3;
		} else {
			size += key.length() + 3;
		}
	}

	// keys are case-insensitive; null values are stored as a placeholder
	private void put(String key, Object value) {
		key = key.toLowerCase();

		if (null == value) {
			// Hashtable rejects null values. The getters turn this placeholder back into null, and
			// toBytes writes it as a single 0 byte.
			value = new NullPointerException();
		}

		values.put(key, value);
	}

	// for in-memory returning of all key/values
	public String getCommand() {
		return (String) values.get("cmd");
	}

	public String getString(String key) {
		Object ourObj = values.get(key.toLowerCase());

		if (ourObj instanceof NullPointerException) {
			return null;
		}

		return (String) ourObj;
	}

	public byte[] getBytes(String key) {
		Object ourObj = values.get(key.toLowerCase());

		if (ourObj instanceof NullPointerException) {
			return null;
		}

		return (byte[]) ourObj;
	}

	public int getInt(String key) {
		Integer i = (Integer) values.get(key.toLowerCase());

		// a missing key reads as 0
		return (null == i ? 0 : i.intValue());
	}

	public String[] getStrings(String key) {
		Object ourObj = values.get(key.toLowerCase());

		if ((ourObj instanceof NullPointerException)) {
			return null;
		}

		return (String[]) ourObj;
	}

	public boolean hasKey(String key) {
		if (null == key) {
			return false;
		}

		key = key.toLowerCase();

		return values.containsKey(key);
	}

	// writes each pair as key=<type><data>@ and ends the message with '\n'
	public byte[] toBytes() {
		// One extra byte for the '\n' that ends the message.
		ByteArrayOutputStream writer = new ByteArrayOutputStream(size + 1);

		try {
			// Hashtable enumeration order is not fixed, so pairs may come out in any order. parse
			// does not depend on it.
			for (Enumeration keysEnum = values.keys(); keysEnum.hasMoreElements();) {
				String key = (String) keysEnum.nextElement();

				Object item = values.get(key);

				// write out the key + '='
				writer.write(key.getBytes("UTF-8"));
				writer.write('=');

				// now write out things
				if (item instanceof NullPointerException) {
					// A null of any type is written as a bare 0 with no length, so it always
					// parses back as a null string.
					writer.write(0);
				} else if (item instanceof byte[]) {
					byte data[] = (byte[]) item;

					writer.write('#');

					// Only the low 16 bits of the length are written, so data must stay within
					// 65535 bytes.
					writer.write(encodeLength(data.length, true));
					writer.write(data);
				} else if (item instanceof String) {
					String string = (String) item;

					// written out as $ + length + <length bytes>
					writer.write('$');

					byte data[] = string.getBytes("UTF-8");

					writer.write(encodeLength(data.length, true));
					writer.write(data);
				} else if (item instanceof String[]) {
					String items[] = (String[]) item;
					// array size + arrsize of strings, each with a size.
					writer.write('%');

					writer.write(encodeLength(items.length, true));

					for (int strAt = 0; strAt < items.length; strAt++) {
						byte data[] = items[strAt].getBytes("UTF-8");
						writer.write(encodeLength(data.length, true));
						writer.write(data);
					}
				} else if (item instanceof Integer) {
					// written out as i + 4 bytes
					writer.write('i');

					// All 32 bits are written, so negative values come back unchanged from parse.
					writer.write(encodeLength(((Integer) item).intValue(), false));
				}

				writer.write('@');
			}
		} catch (IOException e) {

		}

		// add the extra line feed
		writer.write('\n');

		return writer.toByteArray();
	}

	/**
	 * Splits a stream of messages; a message is added only when its '\n' is reached. Any
	 * exception, including a null or truncated input, stops parsing and returns the messages
	 * completed so far.
	 */
	public static Vector parse(byte values[]) {
		Vector messages = new Vector();

		try {
			KeyValueMessage msg = new KeyValueMessage();

			byte keyData[] = null;

			int startByte = 0;
			int at = 0;

			while (at < values.length) {
				// find the key string
				while (values[at] != '=') {
					at++;
				}

				// keys are assumed to be UTF
				keyData = new byte[at - startByte];

				System.arraycopy(values, startByte, keyData, 0, keyData.length);

				// that's the key string
				String key = new String(keyData, "UTF-8");

				// start at the token after '='
				startByte = at + 1;
				at = startByte;

				char token = (char) values[startByte];

				// String is 36
				// ByteArray 35
				// int == 105
				// string array 37
				// or, NULL is 0

				byte[] data = null;

				if ((token == '$') || (token == '#')) {
					// Arguments are evaluated left to right, so the first byte read is the high
					// byte.
					int length = readShort(values[++at], values[++at]);

					data = new byte[length];

					// advance past the 2-byte size
					startByte = ++at;

					System.arraycopy(values, startByte, data, 0, data.length);

					// advance past the data size
					at += data.length;

					if (token == '$') {
						msg.putString(key, new String(data, "UTF-8"));
					} else if (token == '#') {
						msg.putBytes(key, data);
					}
				} else if (token == '%') {
					int length = readShort(values[++at], values[++at]);
					String[] dataStrings = new String[length];

					startByte = at + 1;
					at = startByte;

					for (int strAt = 0; strAt < dataStrings.length; strAt++) {
						// Here at already points at the first length byte, so post-increment is
						// used.
						length = readShort(values[at++], values[at++]);

						data = new byte[length];

						System.arraycopy(values, at, data, 0, data.length);

						at += data.length;
						startByte = at;

						dataStrings[strAt] = new String(data, "UTF-8");
					}

					msg.putStrings(key, dataStrings);
				} else if (token == 'i') {
					int intVal = 0;

					int length = 4;
					data = new byte[length];

					startByte = at + 1;
					at = startByte;

					System.arraycopy(values, at, data, 0, data.length);

					// Big-endian: bytes 00 00 01 2C build 300.
					for (int strAt = 0; strAt < (data.length - 1); strAt++) {
						intVal = intVal | toUnsigned(data[strAt]);
						intVal = intVal << 8;
					}

					// stick on the last int
					intVal = intVal | toUnsigned(data[3]);

					at += data.length;
					startByte = at;

					msg.putInt(key, intVal);
				} else if (token == 0) {
					msg.putString(key, null);
					// The 0 token has no payload; skipping it leaves at on the '@'.
					at++;
				}

				// chomp the '@'
				at++;

				// set it out
				startByte = at;

				// a '\n' ends the message: start a new one
				if (values[at] == '\n') {
					messages.addElement(msg);

					msg = new KeyValueMessage();

					at++;

					startByte = at;
				}
			}
		} catch (Exception err) {

		}

		return messages;
	}

	// create a byte stream from all of the messages
	public static byte[] encodeAll(Vector list) {
		int byteLen = 0;

		for (int at = 0; at < list.size(); at++) {
			KeyValueMessage one = (KeyValueMessage) list.elementAt(at);

			// the extra size for the separator at the end
			byteLen += one.size + 1;
		}

		ByteArrayOutputStream writer = new ByteArrayOutputStream(byteLen);

		try {
			for (int x = 0; x < list.size(); x++) {
				KeyValueMessage msg = (KeyValueMessage) list.elementAt(x);
				writer.write(msg.toBytes());
			}
		} catch (IOException e) {

		}

		return writer.toByteArray();
	}

	// big-endian: 2 bytes for sizes, 4 bytes for ints
	private byte[] encodeLength(int length, boolean asString) {
		byte[] data;

		if (asString) {
			data = new byte[2];
			data[0] = (byte) (length >> 8);
			data[1] = (byte) length;
		} else {
			data = new byte[4];

			for (int x = 0; x < data.length; x++) {
				data[x] = (byte) (length >> (24 - (x * 8)));
			}
		}

		return data;
	}

	/**
	 * Big-endian unsigned 16-bit value, 0..65535, e.g. 0x01, 0x2C gives 300.
	 */
	private static int readShort(byte a, byte b) {
		int first = toUnsigned(a) << 8;
		int second = toUnsigned(b);

		return first | second;
	}

	// the unsigned value of a byte
	private static int toUnsigned(byte a) {
		int first = a;

		if (a < 0) {
			// Same as a & 0xFF, e.g. -1 gives 127 + 128 = 255.
			first = (a & 0x7F) + 128;
		}

		return first;
	}
}
