package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The demo's media queue: first in, first out; a full queue drops a P frame (type 0) first, then an I frame (type 1), then audio. */
public class MediaBufferTest {

    private static Media media(int type) {
        Media m = new Media();
        m.type = type;
        return m;
    }

    private static MediaBuffer full(int... types) {
        MediaBuffer b = new MediaBuffer();
        for (int i = 0; i < MediaBuffer.maxCount; i++) b.enqueue(media(types[i % types.length]));
        return b;
    }

    @Test
    public void dequeuesInOrderAndGivesNullWhenEmpty() {
        MediaBuffer b = new MediaBuffer();
        Media first = media(1), second = media(0);
        b.enqueue(first);
        b.enqueue(second);
        assertSame(first, b.dequeue());
        assertSame(second, b.dequeue());
        assertNull(b.dequeue());
    }

    @Test
    public void aFullQueueDropsTheNewestPFrameFirstThenTheOldestIFrameThenTheOldestAudio() {
        MediaBuffer b = full(0, 1, 2);
        Media newestP = b.buffer.get(99);   // 99 % 3 == 0
        Media added = media(2);
        b.enqueue(added);
        assertEquals(MediaBuffer.maxCount, b.buffer.size());
        assertFalse(b.buffer.contains(newestP));
        assertEquals(33, b.buffer.stream().filter(m -> m.type == 0).count());
        assertSame(added, b.buffer.get(MediaBuffer.maxCount - 1));

        b = full(2, 1);
        Media oldestI = b.buffer.get(1);
        b.enqueue(media(0));
        assertFalse(b.buffer.contains(oldestI));
        assertEquals(49, b.buffer.stream().filter(m -> m.type == 1).count());

        b = full(2);
        Media oldest = b.buffer.get(0);
        b.enqueue(media(0));
        assertEquals(MediaBuffer.maxCount, b.buffer.size());
        assertFalse(b.buffer.contains(oldest));
    }
}
