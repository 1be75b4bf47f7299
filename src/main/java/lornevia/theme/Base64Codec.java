package lornevia.theme;

/**
 * Thread-unsafe, buffered base for block-based encoding/decoding schemes such as Base64.
 */
public abstract class Base64Codec {
    /**
     * The pad byte ('=')
     */
    protected final byte pad = (byte) '=';
    /**
     * Primary encode/decode buffer
     */
    protected byte[] buffer;
    /**
     * Position where next character should be written in the buffer.
     */
    protected int pos;
    /**
     * Current position in a line.
     */
    protected int currentLinePos;
    /**
     * Modulus of the current block.
     */
    protected int modulus;
    /**
     * Boolean indicating the EOF has been reached.
     */
    protected boolean eof;
    /**
     * Length of an unencoded block, expressed in octets.
     */
    private final int unencodedBlockSize;
    /**
     * Length of an encoded block, expressed in octets.
     */
    private final int encodedBlockSize;
    /**
     * Size of the encoded lines.
     */
    protected final int lineLength;
    /**
     * Size of the line-separator.
     */
    private final int lineSeparatorLength;
    /**
     * Position where next character should be read from the buffer.
     */
    private int readPos;

    /**
     * Instantiates this encoding scheme.
     *
     * @param unencodedBlockSize  expressed in octets
     * @param encodedBlockSize    expressed in octets
     * @param lineLength          size of the encoded lines, in octets; lines have no limit unless both this and
     *                            lineSeparatorLength are positive
     * @param lineSeparatorLength size of the line separator
     */
    protected Base64Codec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength) {
        super();
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Line length is rounded down to whole encoded blocks, or set to 0 (no wrapping) unless
        // both values are positive; 75 with 4-octet blocks gives 72.
        this.lineLength = (lineLength > 0 && lineSeparatorLength > 0) ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    /**
     * Returns the amount of buffered data available for reading.
     *
     * @return The amount of buffered data available for reading.
     */
    int available() {
        // Zero once the buffer has been drained and released.
        return buffer != null ? pos - readPos : 0;
    }

    /**
     * Returns the initial size for the buffered data.
     *
     * @return 8KB
     */
    protected int getDefaultBufferSize() {
        return 8192;
    }

    /**
     * Increases buffer capacity.
     */
    private void allocateBuffer() {
        if (buffer == null) {
            buffer = new byte[getDefaultBufferSize()];
            pos = 0;
            readPos = 0;
        } else {
            // Doubles the capacity once per call and keeps the bytes already written.
            byte b[] = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }

    /**
     * Ensure that the buffer has room for @minExtraCapacity bytes, enlarging it if needed.
     *
     * @param minExtraCapacity int
     */
    protected void ensureCapacity(int minExtraCapacity) {
        // Allocates on first use; otherwise grows when pos plus minExtraCapacity exceeds the
        // current length.
        if (buffer == null || buffer.length < pos + minExtraCapacity) {
            allocateBuffer();
        }
    }

    /**
     * Extracts buffered data into the provided byte[] array, starting at position cPos, up to a maximum of bAvail
     * bytes. Returns how many bytes were actually extracted.
     * <p>
     * Will return -1 if EOF has been reached (and no buffered data is available).
     * </p>
     *
     * @param c    byte[] array to extract the buffered data into.
     * @param cPos position in byte[] array to start extraction at.
     * @param bAvail amount of bytes we're allowed to extract. We may extract fewer (if fewer are available).
     * @return The number of bytes successfully extracted into the provided byte[] array.
     */
    int readResults(byte[] c, int cPos, int bAvail) {
        // buffer is null before any output and again after everything has been read.
        if (buffer != null) {
            int len = Math.min(available(), bAvail);
            System.arraycopy(buffer, readPos, c, cPos, len);
            readPos += len;
            if (readPos >= pos) {
                // Releasing the drained buffer lets the next write start a fresh one at position
                // 0.
                buffer = null;
            }
            return len;
        } else {
            // Returns -1 only after end of input with nothing buffered; 0 means more input may
            // still produce output.
            return eof ? -1 : 0;
        }
    }

    /**
     * Resets this encoder back to a neutral state.
     */
    private void reset() {
        buffer = null;
        pos = 0;
        readPos = 0;
        currentLinePos = 0;
        modulus = 0;
        eof = false;
    }

    /**
     * Encodes inAvail bytes of the input starting at inPos; a negative inAvail marks the end of the input.
     *
     * @param in     to-be-encoded data array
     * @param inPos  index to start processing buffer at
     * @param inAvail amount of data we are allowed to process
     */
    abstract void encode(byte[] in, int inPos, int inAvail);

    /**
     * Checks whether a byte value belongs to the alphabet of this codec.
     *
     * @param octet byte to test
     * @return true if the byte is in the alphabet, false otherwise
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Decodes inAvail bytes of the input starting at inPos; a negative inAvail marks the end of the input.
     *
     * @param in     to-be-decoded data array
     * @param inPos  index to start processing buffer at
     * @param inAvail amount of data we are allowed to process
     */
    abstract void decode(byte[] in, int inPos, int inAvail);

    /**
     * Encodes the octet array into another one.
     *
     * @param octets array to be encoded
     * @return new array with the encoding results
     */
    public byte[] encode(byte[] octets) {
        // Each call starts from a clean state, so one instance can be reused for whole arrays but
        // not shared across threads.
        reset();
        if (octets == null || octets.length == 0) {
            // null and empty input are returned as the same reference, not as a copy.
            return octets;
        }
        encode(octets, 0, octets.length);
        // The negative length marks end of input, so the final partial block and its padding are
        // flushed.
        encode(octets, 0, -1);
        byte buf[] = new byte[pos - readPos];
        readResults(buf, 0, buf.length);
        return buf;
    }

    /**
     * Decodes the octet array into another one.
     *
     * @param octets array to be decoded
     * @return new array with the decoding results
     */
    public byte[] decode(byte[] octets) {
        reset();
        if (octets == null || octets.length == 0) {
            return octets;
        }
        decode(octets, 0, octets.length);
        decode(octets, 0, -1);
        // After reset readPos is 0, so pos is the whole decoded length.
        byte buf[] = new byte[pos];
        readResults(buf, 0, buf.length);
        return buf;
    }

    /**
     * Tests whether the array contains an alphabet symbol or the pad byte.
     *
     * @param octets to be tested
     * @return true if at least one alphabet symbol or pad byte is part of the provided array, false otherwise
     */
    protected boolean containsAlphabetOrPad(byte[] octets) {
        // null is treated as containing nothing.
        if (octets == null) {
            return false;
        }
        for (int i = 0; i < octets.length; i++) {
            if (pad == octets[i] || (isInAlphabet(octets[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates the amount of data we would need if we would want to encode the provided byte[].
     *
     * @param pArray to-be-processed array
     * @return amount of data we would need, in bytes
     */
    public long getEncodedLength(byte[] pArray) {
        // Rounds up to whole blocks; 10 bytes with 3-to-4 blocks gives 4 blocks, or 16 octets.
        long len = ((pArray.length + unencodedBlockSize-1) / unencodedBlockSize) * (long) encodedBlockSize;
        if (lineLength > 0) {
            // Adds one separator per started line; 16 octets with line length 76 and a 2-octet
            // separator gives 18.
            len += ((len + lineLength-1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }
}
