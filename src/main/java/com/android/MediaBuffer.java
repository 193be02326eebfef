package com.android;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MediaBuffer
{
    /**
     * Guards buffer; every read and write of the list takes this lock.
     */
    ReentrantLock lock = new ReentrantLock();

    public static void main(String[] args)
    {
        final MediaBuffer mediaBuffer = new MediaBuffer();

        Thread thread1 = new Thread()
        {

            @Override
            public void run()
            {
                while (true)
                {
                    Media media = new Media();
                    // The cast gives 0 to 9, and % 3 maps them unevenly: 0 comes from four values
                    // (0, 3, 6, 9), while 1 and 2 come from three each.
                    int   m     = (int) (Math.random() * 10) % 3;
                    media.type = m;
                    mediaBuffer.enqueue(media);
                    try
                    {
                        // Producing every 20 ms against consuming every 30 ms is about 50 in and
                        // 33 out per second, so the 100 limit is reached after roughly six seconds
                        // and eviction then runs on every enqueue.
                        Thread.sleep(20);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        };

        Thread thread2 = new Thread()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    Media m = mediaBuffer.dequeue();
                    if (m == null)
                    {
                        // the queue is empty: let this turn pass
                    }
                    else if (m.type == 0)
                    {
                        System.out.println("出队列一个 P帧");
                    }
                    else if (m.type == 1)
                    {
                        System.out.println("出队列一个 I帧");
                    }
                    else if (m.type == 2)
                    {
                        System.out.println("出队列一个 音频帧");
                    }
                    try
                    {
                        Thread.sleep(30);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        };

        // Both threads loop forever and are non-daemon, so the process keeps running after main
        // returns.
        thread1.start();
        thread2.start();
    }

    /**
     * ArrayList is not thread-safe; it is touched only while holding lock.
     */
    List<Media> buffer = new ArrayList<>();

    public static final int maxCount = 100;

    public void enqueue(Media media)
    {
        // Reading the field once makes lock and unlock act on the same object even if the field
        // were reassigned.
        final ReentrantLock lock = this.lock;
        lock.lock();
        try
        {
            // This means size >= 100. Room is made before the add, so the list never holds more
            // than 100.
            if (buffer.size() > maxCount - 1)
            {
                boolean find        = false;
                Media   oldestI     = null;
                Media   oldestAudio = null;
                int     i           = buffer.size() - 1;
                // scan from the newest entry; drop the first P frame (type 0) found
                for (int j = 0; j < buffer.size(); j++)
                {
                    Media m = buffer.get(i - j);
                    if (m.type == 0)
                    {
                        buffer.remove(m);
                        System.out.println("队列已满 删除P帧");
                        find = true;
                        break;
                    }
                    else if (m.type == 1)
                    {
                        oldestI = m;
                    }
                    else
                    {
                        oldestAudio = m;
                    }
                }

                if (!find)
                {
                    if (oldestI != null)
                    {
                        buffer.remove(oldestI);
                        System.out.println("队列已满 无P帧 删除一个I帧");
                    }
                    else
                    {
                        buffer.remove(oldestAudio);
                        System.out.println("队列已满 无I帧 删除一个音频帧");
                    }
                }

            }

            buffer.add(media);
        }
        catch (Exception e)
        {
            // Errors are printed and swallowed; the finally block still releases the lock.
            e.printStackTrace();
        }
        finally
        {
            lock.unlock();
        }
    }

    public Media dequeue()
    {
        Media          m    = null;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try
        {
            if (buffer.size() > 0)
            {
                // Index 0 is the oldest entry, so frames leave in arrival order apart from
                // evictions.
                m = buffer.get(0);
                buffer.remove(m);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            lock.unlock();
        }

        // Returns null when the list is empty.
        return m;
    }
}
