/*
 * Plain ByteMessage holding a body array and a KeyValue of headers; each putHeaders writes through
 * to that KeyValue and returns this message.
 */
package pku;

public class DefaultMessage implements ByteMessage {

	/**
	 * Starts as a new DefaultKeyValue, so putHeaders works without setHeaders.
	 */
	private KeyValue headers = new DefaultKeyValue();
	private byte[] body;

	public void setHeaders(KeyValue headers) {
		this.headers = headers;
	}

	/**
	 * The body array is kept as given, not copied.
	 */
	public DefaultMessage(byte[] body) {
		this.body = body;
	}

	@Override
	public byte[] getBody() {
		return body;
	}

	@Override
	public void setBody(byte[] body) {
		this.body = body;
	}

	@Override
	public KeyValue headers() {
		return headers;
	}

	@Override
	public DefaultMessage putHeaders(String key, int value) {
		this.headers.put(key, value);
		return this;
	}

	@Override
	public DefaultMessage putHeaders(String key, long value) {
		this.headers.put(key, value);
		return this;
	}

	@Override
	public DefaultMessage putHeaders(String key, double value) {
		this.headers.put(key, value);
		return this;
	}

	@Override
	public DefaultMessage putHeaders(String key, String value) {
		this.headers.put(key, value);
		return this;
	}

}
