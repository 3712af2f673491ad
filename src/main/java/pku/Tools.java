/*
 * Converts ints to and from four big-endian bytes, deflates and inflates byte ranges, and maps
 * header names to small integer codes and back. It also gives the value type each code holds. Both
 * code maps are filled from the one table when the class loads.
 */
package pku;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Shared by Producer and DemoMessageStore: the 4-byte length fields, payload compression and the
 * header code table.
 */
public class Tools {

	// The header names a message can carry and their value types; a name's code is its index.
	private static final String[][] HEADERS = {
		{"MessageId", "String"}, {"Topic", "String"}, {"BornTimestamp", "long"}, {"BornHost", "String"},
		{"StoreTimestamp", "long"}, {"StoreHost", "String"}, {"StartTime", "long"}, {"StopTime", "long"},
		{"Timeout", "long"}, {"Priority", "Int"}, {"Reliability", "Int"}, {"SearchKey", "String"},
		{"ScheduleExpression", "String"}, {"ShardingKey", "Double"}, {"ShardingPartition", "Int"},
		{"TraceId", "String"}
	};
	/**
	 * Maps a name to its code, e.g. "Topic" to 1; reordering or inserting rows in the table shifts
	 * the code of every later name.
	 */
	static final HashMap<String, Integer> hashMapIn = new HashMap<>();
	static final HashMap<Integer, String> hashMapout = new HashMap<>();

	static {
		for (int i = 0; i < HEADERS.length; i++) {
			hashMapIn.put(HEADERS[i][0], i);
			hashMapout.put(i, HEADERS[i][0]);
		}
	}

	// Big-endian, as byteArrayToIntX reads it.
	public static byte[] intToByteArrayX(int i) {
		return ByteBuffer.allocate(4).putInt(i).array();
	}

	public static int byteArrayToIntX(byte[] b) {
		// Reads only the first four bytes of b, and an array shorter than four throws
		// BufferUnderflowException.
		return ByteBuffer.wrap(b).getInt();
	}

	public static byte[] compress(byte[] buf, int off, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream finishes the deflate output, so toByteArray must come after this
		// block.
		try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
			z.write(buf, off, len);
		}
		return out.toByteArray();
	}

	public static byte[] uncompress(byte[] buf) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InflaterInputStream z = new InflaterInputStream(new ByteArrayInputStream(buf))) {
			byte[] b = new byte[1024];
			// Reads until end of stream in 1 KB steps, so output of any length is rebuilt.
			for (int n; (n = z.read(b)) != -1; ) {
				out.write(b, 0, n);
			}
		}
		return out.toByteArray();
	}

	// The value type of a header code: "Int", "long", "Double" or "String".
	public static String judgeTypeHeaderX(int code) {
		// For example, code 2 gives "long"; a code outside 0 to 15 throws
		// ArrayIndexOutOfBoundsException.
		return HEADERS[code][1];
	}
}
