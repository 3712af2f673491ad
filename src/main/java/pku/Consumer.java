/*
 * Reads messages back, one per poll, for the topics bound by attachQueue. For each topic it tries
 * data files with suffixes 0 to 3, the range Producer gets from a thread id modulo 4, and skips
 * any that do not exist. poll keeps one open stream across calls and passes it to
 * DemoMessageStore.store.pull. When pull returns null, poll closes that stream and moves to the
 * next file.
 */
package pku;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class Consumer {
    List<String> topics = new LinkedList<>();
    /**
     * Index into topics of the topic now being read; reaching topics.size() means every file is
     * done.
     */
    int readPos = 0;
    int tNum = 0;//当前消费的队列文件数
    String queue;
    File file = new File("data/message.txt");
    BufferedInputStream in;

    public void attachQueue(String queueName, Collection<String> t) throws Exception {

        // queue is only set here, so a second call throws before any topics are added.
        if (queue != null)
            throw new Exception("只允许绑定一次");
        queue = queueName;
        topics.addAll(t);
    }

    public ByteMessage poll() {
        ByteMessage re = null;
        // Ends with null once readPos passes the last topic; later calls then return null at once.
        while (readPos < topics.size()) {
            try {
                /*
                 * 第一次调用poll()方法，或者没有找到文件
                 * */
                if (in == null) {
                    File file = new File("data/" + topics.get(readPos) + tNum + ".txt");
                    if (!file.exists()) {
                        // A missing file is skipped by trying suffixes 0 to 3 of one topic, then
                        // suffix 0 of the next topic.
                        if(tNum >= 3) {
                            readPos ++;
                            tNum = 0;
                            continue;
                        } else {
                            tNum++;
                            continue;
                        }
                    }
                    in = new BufferedInputStream(new FileInputStream(file));
                }

                re = DemoMessageStore.store.pull(in);
                // Null means this file is used up, so close it and try the next suffix, or the next
                // topic after suffix 3.
                if (re == null) {
                    in.close();
                    if (tNum < 3) {
                        tNum++;
                    } else {
                        readPos++;
                        tNum = 0;
                    }

                    // Opens the next existing file here, so the continue reaches pull with in
                    // already set; if none is left, readPos ends the outer loop.
                    while (readPos < topics.size()) {
                        File file = new File("data/" + topics.get(readPos) + tNum + ".txt");
                        if (file.exists()) {
                            in = new BufferedInputStream(new FileInputStream(file));
                            break;
                        }else {
                            if(tNum < 3) {
                                tNum ++;
                                continue;
                            } else {
                                readPos++;
                                tNum = 0;
                            }

                        }
                    }
                    continue;
                }
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return re;
    }
}
