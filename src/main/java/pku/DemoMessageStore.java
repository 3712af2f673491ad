/*
 * Writes framed message records to file streams and reads them back. A record is one flag byte
 * ('c' compressed, 'u' not), a 4-byte length, then that many payload bytes. Producer builds the
 * payload and length, pushTopics or pushTopic write them, and pull undoes the framing and the
 * payload layout. All callers share the single instance in store.
 */
package pku;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoMessageStore {
	static final DemoMessageStore store = new DemoMessageStore();
	HashMap<String, BufferedOutputStream> outMap = new HashMap<>();

	public synchronized void push(byte[] msg, String topic) {
	}

	/**
	 * Writes one record without flushing, so it stays in the caller's stream buffer until flushed;
	 * a null msg writes nothing.
	 */
	public void pushTopics(byte[] msg, String topic, char z, byte[] len, BufferedOutputStream out) {
		if (msg == null) {
			return;
		}
		try {

			out.write(z);
			out.write(len);
			out.write(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each record of the list in order, skipping those with a null payload, then flushes
	 * out once.
	 */
	public void pushTopic(List<Message> messages, BufferedOutputStream out) {
		try {
			/*
			char,(int,byte[])
			char,(int,byte[])
			...
			 */
			for (Message message : messages) {
				if (message.getMsg() == null) {
					continue;
				}
				out.write(message.getaChar());
				out.write(message.getLen());
				out.write(message.getMsg());
			}

			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one record and rebuilds the message, or returns null at end of stream, on a zero
	 * length, or after printing any exception. Example: a 28-byte payload with a 6-byte header has
	 * lenTotal 24, the header in payload bytes 8 to 13, the body length at 14 and a 10-byte body
	 * from 18.
	 */
	public ByteMessage pull(BufferedInputStream in) {
		try {


			// available() is 0 once the file has been read to the end, which Consumer takes as the
			// end of this file.
			if (in.available() == 0) {
				return null;
			}


			byte[] flag = new byte[1];
			byte[] zLenByte = new byte[4];
			in.read(flag);
			in.read(zLenByte);

			int zLen = Tools.byteArrayToIntX(zLenByte);
			// A zero length closes the stream here; Consumer then closes it again and moves on.
			if (zLen == 0) {
				in.close();
				return null;
			}


			byte[] zMsg = new byte[zLen];

			in.read(zMsg);


			byte[] aMsg;

			//当前消息已压缩
			if (flag[0] == 'c') {
				// The compressed form covers the whole payload, total length prefix included,
				// matching Producer's compress call.
				aMsg = Tools.uncompress(zMsg);
			} else {
				aMsg = zMsg;
			}

			//读消息总长度
			byte[] lenTotalByte = new byte[4];
			System.arraycopy(aMsg, 0, lenTotalByte, 0, 4);
			int lenTotal = Tools.byteArrayToIntX(lenTotalByte);
			if (lenTotal < 0) {
				throw new Exception("error：lenTotal < 0");
			}


			byte[] byteTotal = new byte[lenTotal];
			System.arraycopy(aMsg, 4, byteTotal, 0, lenTotal);

			byte[] lenHeaderByte = new byte[4];
			System.arraycopy(byteTotal, 0, lenHeaderByte, 0, 4);

			int lenHeader = Tools.byteArrayToIntX(lenHeaderByte);
			byte[] header = new byte[lenHeader];
			System.arraycopy(byteTotal, 4, header, 0, lenHeader);
			String headerString = new String(header);
			// Header text is "code value;" pairs. Codes are mapped back to names through
			// Tools.hashMapout, and judgeTypeHeaderX picks the value type by code. A value
			// is the rest of its pair, so it may hold spaces or be empty.
			String[] headermap = headerString.split(";");
			byte[] bodyLengthByte = new byte[4];
			System.arraycopy(byteTotal, 4 + lenHeader, bodyLengthByte, 0, 4);
			int bodyLength = Tools.byteArrayToIntX(bodyLengthByte);
			byte[] body = new byte[bodyLength];
			System.arraycopy(byteTotal, 8 + lenHeader, body, 0, bodyLength);
			//解析
			ByteMessage msg = new DefaultMessage(body);
			for (int i = 0; i < headermap.length; i++) {
				String[] keyValue = headermap[i].split(" ", 2);
				Integer key = Integer.valueOf(keyValue[0]);
				if (Tools.judgeTypeHeaderX(key).equals("Int")) {
					int value = Integer.valueOf(keyValue[1]);
					msg.putHeaders(Tools.hashMapout.get(key), value);
				} else if (Tools.judgeTypeHeaderX(key).equals("Double")) {
					double value = Double.valueOf(keyValue[1]);
					msg.putHeaders(Tools.hashMapout.get(key), value);
				} else if (Tools.judgeTypeHeaderX(key).equals("long")) {
					long value = Long.valueOf(keyValue[1]);
					msg.putHeaders(Tools.hashMapout.get(key), value);
				} else if (Tools.judgeTypeHeaderX(key).equals("String")) {
					String value = keyValue[1];
					msg.putHeaders(Tools.hashMapout.get(key), value);
				} else {
					String value = keyValue[1];
					System.out.println("头部信息错误");
					msg.putHeaders(Tools.hashMapout.get(key), value);
				}
			}
			return msg;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void flush() {
		try {
			for (Map.Entry<String, BufferedOutputStream> entry : outMap.entrySet()) {
			entry.getValue().flush();
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
