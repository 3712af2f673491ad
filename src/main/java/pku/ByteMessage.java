/*
 * Contract for a message with a byte body and typed headers; the putHeaders overloads return a
 * message so calls can chain.
 */
package pku;

public interface ByteMessage {
    void setHeaders(KeyValue headers);
    byte[] getBody();

    void setBody(byte[] body);

    KeyValue headers();

    ByteMessage putHeaders(String key, int value);

    ByteMessage putHeaders(String key, long value);

    ByteMessage putHeaders(String key, double value);

    ByteMessage putHeaders(String key, String value);



}
