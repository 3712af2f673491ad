/*
 * Holds one record's payload, flag and length bytes as given; the constructor keeps the caller's
 * arrays, so later changes to them show through the getters.
 */
package pku;

/**
 * One serialized record of a batch: its flag 'u' or 'c', its 4-byte length, and the payload.
 */
public class Message {

	private final byte[] msg;
	private final char aChar;
	private final byte[] len;

	public Message(byte[] msg, char aChar, byte[] len) {
		this.msg = msg;
		this.aChar = aChar;
		this.len = len;
	}

	public byte[] getMsg() {
		return msg;
	}

	public char getaChar() {
		return aChar;
	}

	public byte[] getLen() {
		return len;
	}
}
