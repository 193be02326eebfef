/*
 * Groups objects that worker threads share. SurfaceBridge passes a decoder, an encoder, the
 * encoder's input surface and an end flag between threads. EncodeBridge runs a pool of three
 * direct buffers through two bounded queues. A producer takes an empty buffer, fills it and queues
 * it as a VideoFrame; a consumer takes that frame and returns the buffer with recycleBuffer.
 * EncodeBridge also carries a start status that one thread sets and another waits on.
 */
package com.ralvarex.videoutils.code;

import android.media.MediaCodec;
import android.util.Log;

import com.ralvarex.videoutils.EncoderUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public interface Bridge {

    int START_STATUS_OK = 1;
    int START_STATUS_FAIL = -1;

    class SurfaceBridge {
        private MediaCodec encoder;
        private MediaCodec decoder;
        private InputSurface inputSurface;
        private boolean isLast = false;

        public MediaCodec getEncoder() {
            return encoder;
        }

        public MediaCodec getDecoder() {
            return decoder;
        }

        public InputSurface getInputSurface() {
            return inputSurface;
        }

        public boolean getIsLast() {
            return isLast;
        }

        public void setIsLast(boolean last) {
            isLast = last;
        }

        public void setEncoder(MediaCodec encoder) {
            this.encoder = encoder;
        }

        public void setDecoder(MediaCodec decoder) {
            this.decoder = decoder;

        }

        public void setInputSurface(InputSurface inputSurface) {
            this.inputSurface = inputSurface;
        }
    }

    class EncodeBridge {
        private static final int TOTALBUFFERS = 3;
        /**
         * Both queues hold at most three entries. put blocks while a queue is full and take blocks
         * while it is empty, which paces producer against consumer.
         */
        private LinkedBlockingQueue<VideoFrame> mDecodedBuffer = new LinkedBlockingQueue<VideoFrame>(TOTALBUFFERS);
        private LinkedBlockingQueue<ByteBuffer> mEmptyBuffer = new LinkedBlockingQueue<ByteBuffer>(TOTALBUFFERS);
        private volatile boolean isEnd = false;
        private volatile int startStatus = 0;
        private final Object startLocker = new Object();
        private int colorformat = EncoderUtils.I420;

        public int getColorformat() {
            return colorformat;
        }

        public void setColorformat(int colorformat) {
            this.colorformat = colorformat;
        }

        /**
         * Call once, before the first getEmpytBuffer. add throws IllegalStateException when the
         * queue is already full, so a second call fails on its first buffer.
         */
        public void initCycleBuffers(int yuvBufferSize) {
            for (int i = 0; i < TOTALBUFFERS; i++) {
                mEmptyBuffer.add(ByteBuffer.allocateDirect(yuvBufferSize));
            }
        }

        public void addDecodedFrame(ByteBuffer bb, long ts) {
            try {
                Log.w("wlbwlb", " addDecodedFrame ");
                mDecodedBuffer.put(new VideoFrame(bb, ts));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public VideoFrame getDecodedFrame() {
            try {
                // An interrupt while waiting returns null and leaves the interrupt flag cleared,
                // so callers must handle a null frame.
                return mDecodedBuffer.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        public ByteBuffer getEmpytBuffer() {
            try {
                return mEmptyBuffer.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }


        /**
         * clear sets position to 0 and limit to capacity, so the buffer re-enters the pool ready
         * for a full write.
         */
        public void recycleBuffer(ByteBuffer pCurSliceBuffer) {
            ((Buffer) pCurSliceBuffer).clear();
            ((Buffer) pCurSliceBuffer).position(0);
            try {
                mEmptyBuffer.put(pCurSliceBuffer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void setDone() {
            isEnd = true;
        }

        public boolean isDone() {
            return isEnd;
        }

        /**
         * The volatile write happens before notifyAll, so a woken waiter reads the new status.
         */
        public void setStarted(int status) {
            startStatus = status;
            synchronized (startLocker) {
                startLocker.notifyAll();
            }
        }

        /**
         * Returns at once if already started. Otherwise it waits up to 5 s for setStarted and
         * returns true only if the status is then START_STATUS_OK. A timeout, START_STATUS_FAIL or
         * the initial 0 all give false, and an interrupt restores the thread's flag.
         */
        public boolean waitToStart() {
            if (startStatus == START_STATUS_OK)
                return true;
            synchronized (startLocker) {
                try {
                    startLocker.wait(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return startStatus == START_STATUS_OK;
        }
    }

    class VideoFrame {
        public final ByteBuffer byteBuffer;
        public final long timeStamp;

        public VideoFrame(ByteBuffer bb, long ts) {
            byteBuffer = bb;
            timeStamp = ts;
        }
    }
}
