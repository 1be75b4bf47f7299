package com.facebook.imagepipeline.memory;

/**
 * Stand-in of Fresco 1.3.0's NativeMemoryChunk, the memory its image pipeline keeps downloaded and
 * cached image bytes in. The real one allocates and copies through libimagepipeline.so, whose only
 * builds are Android's (they need liblog.so and libjnigraphics.so), so the host can't load it;
 * this one keeps the bytes in a Java array. The pipeline's pool and byte buffers use it unchanged.
 */
public class NativeMemoryChunk {
    private final byte[] data;
    private boolean closed;

    public NativeMemoryChunk(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size " + size);
        }
        data = new byte[size];
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public int getSize() {
        return data.length;
    }

    /** Copies up to count bytes of source (from offset) to this chunk at chunkOffset; returns how many. */
    public synchronized int write(int chunkOffset, byte[] source, int offset, int count) {
        int n = copyCount(chunkOffset, source.length, offset, count);
        System.arraycopy(source, offset, data, chunkOffset, n);
        return n;
    }

    /** Copies up to count bytes from chunkOffset to target (at offset); returns how many. */
    public synchronized int read(int chunkOffset, byte[] target, int offset, int count) {
        int n = copyCount(chunkOffset, target.length, offset, count);
        System.arraycopy(data, chunkOffset, target, offset, n);
        return n;
    }

    public synchronized byte read(int offset) {
        checkOpen();
        if (offset < 0 || offset >= data.length) {
            throw new IllegalArgumentException("offset " + offset);
        }
        return data[offset];
    }

    /** Copies count bytes from offset to other at otherOffset (the pool grows a buffer this way). */
    public void copy(int offset, NativeMemoryChunk other, int otherOffset, int count) {
        synchronized (this) {
            synchronized (other) {
                checkOpen();
                other.checkOpen();
                int n = copyCount(offset, other.data.length, otherOffset, count);
                System.arraycopy(data, offset, other.data, otherOffset, n);
            }
        }
    }

    /** No native memory stands behind this chunk (only Fresco's pre-Lollipop decoders ask). */
    public long getNativePtr() {
        throw new UnsupportedOperationException("no native memory on this host");
    }

    /** The bytes that fit from chunkOffset, after checking the ranges as the real chunk does. */
    private int copyCount(int chunkOffset, int otherLength, int otherOffset, int count) {
        checkOpen();
        int n = Math.min(Math.max(0, data.length - chunkOffset), count);
        if (n < 0 || chunkOffset < 0 || otherOffset < 0 || chunkOffset + n > data.length || otherOffset + n > otherLength) {
            throw new IllegalArgumentException("bounds " + chunkOffset + "/" + otherOffset + "/" + n);
        }
        return n;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
    }
}
