/*
 * Round-trips messages through Producer and Consumer and checks each body, all five headers and
 * the order within each topic. Each test uses its own topic names. Every name passed to attach is
 * recorded so that its data files are deleted after the test.
 */
package pku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class StoreTest {
    private final List<String> topics = new ArrayList<>();

    @After
    public void removeFiles() {
        for (String topic : topics) {
            for (int n = 0; n < 4; n++) {
                // Deletes data/<topic>0.txt through data/<topic>3.txt for each recorded topic; for
                // a file that does not exist, delete just returns false.
                new File("data/" + topic + n + ".txt").delete();
            }
        }
    }

    private Consumer attach(String... names) throws Exception {
        topics.addAll(Arrays.asList(names));
        Consumer consumer = new Consumer();
        // Passes the whole recorded list; JUnit makes a new instance per test, so the list holds
        // only the names given in that test.
        consumer.attachQueue("q", topics);
        return consumer;
    }

    // Message i of a topic carries one header of each type besides Topic.
    private static ByteMessage message(Producer producer, String topic, int i) {
        // For i = 3 the headers are Priority 3, BornTimestamp 2^40 + 3, ShardingKey 3.25 and
        // TraceId "trace3". The timestamp lies past the int range, so all of the long is checked.
        return producer.createBytesMessageToTopic(topic, (topic + " " + i).getBytes())
                .putHeaders("Priority", i).putHeaders("BornTimestamp", 1L << 40 | i)
                .putHeaders("ShardingKey", i + 0.25).putHeaders("TraceId", "trace" + i);
    }

    private static void expect(Consumer consumer, String topic, int i) {
        ByteMessage msg = consumer.poll();
        assertEquals(topic + " " + i, new String(msg.getBody()));
        KeyValue headers = msg.headers();
        // Five means Topic plus the four set in message, with nothing added on the way.
        assertEquals(5, headers.keySet().size());
        assertEquals(topic, headers.getString("Topic"));
        assertEquals(i, headers.getInt("Priority"));
        assertEquals(1L << 40 | i, headers.getLong("BornTimestamp"));
        // Each i + 0.25 is exact in binary, so a tolerance of zero holds.
        assertEquals(i + 0.25, headers.getDouble("ShardingKey"), 0);
        assertEquals("trace" + i, headers.getString("TraceId"));
    }

    // Three messages to each of two topics, interleaved, by send and flush or by sendx and flushx.
    private void roundTrip(boolean batched, String a, String b) throws Exception {
        Producer producer = new Producer();
        for (int i = 0; i < 3; i++) {
            for (String topic : new String[] {a, b}) {
                if (batched) {
                    producer.send(message(producer, topic, i));
                } else {
                    producer.sendx(message(producer, topic, i));
                }
            }
        }
        if (batched) {
            producer.flush();
        } else {
            producer.flushx();
        }
        Consumer consumer = attach(a, b);
        // Sends went a0, b0, a1, b1, a2, b2, yet reads expect all of a and then all of b, so the
        // consumer must return topics in attach order.
        for (String topic : topics) {
            for (int i = 0; i < 3; i++) {
                expect(consumer, topic, i);
            }
        }
        // Null after the six messages shows that none came back twice.
        assertNull(consumer.poll());
    }

    @Test
    public void sendThenFlushGivesEachTopicBackInOrder() throws Exception {
        roundTrip(true, "sendA", "sendB");
    }

    @Test
    public void sendxThenFlushxGivesEachTopicBackInOrder() throws Exception {
        roundTrip(false, "sendxA", "sendxB");
    }

    @Test
    public void eachFlushWritesOnlyWhatCameSinceTheLast() throws Exception {
        Producer producer = new Producer();
        // 5003 messages: the first 5001 are written inside send, the other two by flush.
        for (int i = 0; i < 5006; i++) {
            producer.send(message(producer, "flushTwice", i));
            // Sending three more after this mid-way flush checks that the final flush writes only
            // those three and not the earlier ones again.
            if (i == 5002) {
                producer.flush();
            }
        }
        producer.flush();
        Consumer consumer = attach("flushTwice");
        for (int i = 0; i < 5006; i++) {
            expect(consumer, "flushTwice", i);
        }
        assertNull(consumer.poll());
    }

    @Test
    public void bodyOver1024BytesComesBackWhole() throws Exception {
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; i++) {
            // A varying byte pattern, so a shifted or truncated body fails the array comparison.
            body[i] = (byte) (i * 31 % 251);
        }
        Producer producer = new Producer();
        producer.send(producer.createBytesMessageToTopic("bigBody", body));
        producer.flush();
        Consumer consumer = attach("bigBody");
        assertArrayEquals(body, consumer.poll().getBody());
        assertNull(consumer.poll());
    }

    @Test
    public void attachQueueOnlyOnce() throws Exception {
        Producer producer = new Producer();
        producer.send(producer.createBytesMessageToTopic("onceA", "kept".getBytes()));
        producer.flush();
        Consumer consumer = attach("onceA");
        try {
            consumer.attachQueue("other", Arrays.asList("onceB"));
            fail("a second attachQueue must throw");
        } catch (Exception expected) {
        }
        // The failed second call leaves the first attachment working, and its one message still
        // comes back.
        assertEquals("kept", new String(consumer.poll().getBody()));
        assertNull(consumer.poll());
    }
}
