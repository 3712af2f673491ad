/*
 * Stub ByteMessage whose setters do nothing; getBody gives an empty array and headers gives null.
 */
package pku;

public class test implements ByteMessage {
    @Override
    public void setHeaders(KeyValue headers) {

    }

    @Override
    public byte[] getBody() {
        return new byte[0];
    }

    @Override
    public void setBody(byte[] body) {

    }

    @Override
    public KeyValue headers() {
        return null;
    }

    /**
     * Every putHeaders overload returns null, so a chained call on the result throws
     * NullPointerException.
     */
    @Override
    public ByteMessage putHeaders(String key, int value) {
        return null;
    }

    @Override
    public ByteMessage putHeaders(String key, long value) {
        return null;
    }

    @Override
    public ByteMessage putHeaders(String key, double value) {
        return null;
    }

    @Override
    public ByteMessage putHeaders(String key, String value) {
        return null;
    }
}
