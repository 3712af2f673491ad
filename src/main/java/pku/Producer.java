/*
 * Serializes messages into the record format that DemoMessageStore.pull reads and writes them to
 * per-topic files under data/. send buffers records per topic in topicMap and writes a batch once
 * a list passes 5000; flush writes whatever is left. sendx writes each record at once to a stream
 * per topic and thread, and flushx flushes all streams. A file's suffix is the sending thread's id
 * modulo 4, which is why Consumer tries suffixes 0 to 3.
 */
package pku;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Producer {
    private HashMap<String, ConcurrentLinkedQueue<ByteMessage>> inMap = new HashMap<>();
    HashMap<String, BufferedOutputStream> outMaps = new HashMap<>();
    /**
     * Holds whichever stream was opened or looked up last, across topics.
     */
    BufferedOutputStream out;

    /**
     * Records waiting to be written, keyed by topic; each list pairs with the outMaps stream under
     * the same topic key.
     */
    Map<String, List<Message>> topicMap = new HashMap<>();

    public ByteMessage createBytesMessageToTopic(String topic, byte[] body) {
        ByteMessage msg = new DefaultMessage(body);
        // send and sendx read the topic back from this header to choose the file.
        msg.putHeaders("Topic", topic);
        return msg;
    }


    public void sendx(ByteMessage defaultMessage) {


        String topic = defaultMessage.headers().getString("Topic");
        // Suffix from the thread id modulo 4, matching the files 0 to 3 that Consumer looks for.
        int tId = (int) Thread.currentThread().getId() % 4;
        try {
            // Streams here are keyed "topic tId", one per topic and thread; the file is truncated
            // when it is first opened.
            if (!outMaps.containsKey(topic + " " + tId)) {
                File file = new File("data/" + topic + tId + ".txt");
                file.getParentFile().mkdirs();
                out = new BufferedOutputStream(new FileOutputStream(file));
                outMaps.put(topic + " " + tId, out);
            } else {
                out = outMaps.get(topic + " " + tId);
            }
            /*
             * 序列化消息
             * */
            KeyValue msgHeader = defaultMessage.headers();
            HashMap<String, Object> kvs = msgHeader.getMap();
            StringBuffer sb = new StringBuffer();
            for (HashMap.Entry<String, Object> entry : kvs.entrySet()) {
                // Keys become Tools.hashMapIn codes, as in send; a name without a code is not
                // carried.
                if (Tools.hashMapIn.containsKey(entry.getKey()))
                    sb.append(Tools.hashMapIn.get(entry.getKey()) + " " + entry.getValue() + ";");
            }
            String headerstring = sb.toString();


            int msgHeaderLength = headerstring.getBytes().length;
            int msgBodyLength = defaultMessage.getBody().length;
            // The 8 covers the header and body length fields; the buffer adds 4 more bytes for the
            // total length itself.
            int msgLength = msgHeaderLength + msgBodyLength + 8;

            byte[] msgByte = new byte[msgLength + 4];
            // 写入消息总长
            System.arraycopy(Tools.intToByteArrayX(msgLength), 0, msgByte, 0, 4);
            // 写入头部长度
            System.arraycopy(Tools.intToByteArrayX(msgHeaderLength), 0, msgByte, 4, 4);
            // 写头部
            System.arraycopy(headerstring.getBytes(), 0, msgByte, 8, msgHeaderLength);
            // 写入主体长度
            System.arraycopy(Tools.intToByteArrayX(msgBodyLength), 0, msgByte, 8 + msgHeaderLength, 4);
            // 写主体
            System.arraycopy(defaultMessage.getBody(), 0, msgByte, 12 + msgHeaderLength, msgBodyLength);
            // Same compression rule as send, but the record is written straight to the stream,
            // unbatched, and stays buffered until flushx.
            if (msgLength > 1024) {
                byte[] com_buf = Tools.compress(msgByte, 0, msgLength + 4);
                DemoMessageStore.store.pushTopics(com_buf, topic, 'c', Tools.intToByteArrayX(com_buf.length), out);
            } else {
                DemoMessageStore.store.pushTopics(msgByte, topic, 'u', Tools.intToByteArrayX(msgLength + 4), out);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void send(ByteMessage defaultMessage) {
        try {
            String topic = defaultMessage.headers().getString("Topic");
            // The first message of a topic on this producer opens its file, so the suffix comes
            // from that thread and later threads share the same file.
            if (!topicMap.containsKey(topic)) {
                List<Message> messageList = new ArrayList<>();
                topicMap.put(topic, messageList);
                int tId = (int) Thread.currentThread().getId() % 4;
                File file = new File("data/" + topic + tId + ".txt");
                file.getParentFile().mkdirs();
                out = new BufferedOutputStream(new FileOutputStream(file));
                // Keyed by topic alone, unlike sendx.
                outMaps.put(topic, out);
            }

            List<Message> messageList = topicMap.get(topic);
            /*
             * 序列化消息
             * */
            KeyValue msgHeader = defaultMessage.headers();
            HashMap<String, Object> kvs = msgHeader.getMap();
            StringBuffer sb = new StringBuffer();
            for (HashMap.Entry<String, Object> entry : kvs.entrySet()) {
                // Keys become Tools.hashMapIn codes, which pull maps back with Tools.hashMapout. A
                // name without a code is not carried, as pull could not read it.
                if (Tools.hashMapIn.containsKey(entry.getKey()))
                    sb.append(Tools.hashMapIn.get(entry.getKey()) + " " + entry.getValue() + ";");
            }
            String headerstring = sb.toString();


            int msgHeaderLength = headerstring.getBytes().length;
            int msgBodyLength = defaultMessage.getBody().length;
            // Example: a 6-byte header and a 10-byte body give msgLength 24 and a 28-byte msgByte,
            // which is stored uncompressed with length 28.
            int msgLength = msgHeaderLength + msgBodyLength + 8;

            byte[] msgByte = new byte[msgLength + 4];
            // 写入消息总长
            System.arraycopy(Tools.intToByteArrayX(msgLength), 0, msgByte, 0, 4);
            // 写入头部长度
            System.arraycopy(Tools.intToByteArrayX(msgHeaderLength), 0, msgByte, 4, 4);
            // 写头部
            System.arraycopy(headerstring.getBytes(), 0, msgByte, 8, msgHeaderLength);
            // 写入主体长度
            System.arraycopy(Tools.intToByteArrayX(msgBodyLength), 0, msgByte, 8 + msgHeaderLength, 4);
            // 写主体
            System.arraycopy(defaultMessage.getBody(), 0, msgByte, 12 + msgHeaderLength, msgBodyLength);
            Message message = null;
            //压缩分支
            if (msgLength > 1024) {
                // Payloads over 1024 bytes are compressed whole, total length prefix included, and
                // framed with the compressed size; pull uncompresses them before reading any
                // lengths.
                byte[] com_buf = Tools.compress(msgByte, 0, msgLength + 4);
                message = new Message(com_buf, 'c', Tools.intToByteArrayX(com_buf.length));
            } else {
                message = new Message(msgByte, 'u', Tools.intToByteArrayX(msgLength + 4));
            }
            messageList.add(message);
            // A batch is written once the list reaches 5001 records, then cleared so the same list
            // keeps collecting.
            if (messageList.size() > 5000) {
                DemoMessageStore.store.pushTopic(messageList, outMaps.get(topic));
                messageList.clear();
                out.flush();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes every topic's pending records and clears the lists; records below the batch size are
     * written only here.
     */
    public void flush() throws Exception {
        try {
            for (Map.Entry<String, List<Message>> entry : topicMap.entrySet()) {
                DemoMessageStore.store.pushTopic(entry.getValue(), outMaps.get(entry.getKey()));
                entry.getValue().clear();
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only flushes the streams, and records still in topicMap are not written, so it suits sendx.
     */
    public void flushx() throws Exception {
        try {
            for (Map.Entry<String, BufferedOutputStream> entry : outMaps.entrySet()) {
                entry.getValue().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
