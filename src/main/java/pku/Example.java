/*
 * Treats each argument as topic:body and sends it, then flushes the producer, then attaches one
 * consumer to every topic seen and prints each polled message as topic: body until poll returns
 * null.
 */
package pku;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Sends each argument topic:body as one message, then reads them all back with one Consumer.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Producer producer = new Producer();
        Set<String> topics = new LinkedHashSet<>();
        for (String arg : args) {
            // The limit of 2 keeps later colons in the body, so "a:b:c" sends body "b:c" to topic
            // a.
            String[] topicBody = arg.split(":", 2);
            topics.add(topicBody[0]);
            producer.send(producer.createBytesMessageToTopic(topicBody[0], topicBody[1].getBytes()));
        }
        producer.flush();

        Consumer consumer = new Consumer();
        consumer.attachQueue("example", topics);
        for (ByteMessage msg = consumer.poll(); msg != null; msg = consumer.poll()) {
            System.out.println(msg.headers().getString("Topic") + ": " + new String(msg.getBody()));
        }
    }
}
