package lornevia.theme;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

/**
 *  GZIPInputStream that keeps reading across concatenated gzip members.
 *  The standard implementation stops after the first member's footer;
 *  this one chains a new stream on the same input for each following
 *  member.
 */
public class MultiMemberGzipInputStream extends GZIPInputStream {

    // These vars are used to keep a reference to the first stream in
    // the chain.  this allows us to unwrap the end of the chain and
    // change the state of that object
    private boolean endOfStream;
    private MultiMemberGzipInputStream nextStream;
    private MultiMemberGzipInputStream rootStream;
    /**
     * -1 selects the one-argument constructor; any other value reaches GZIPInputStream as its
     * buffer size.
     */
    private int compressionLevel = -1;

    /**
     * The 1024-byte pushback must hold the bytes unread after a member, which come from the
     * inflater's input buffer.
     */
    public MultiMemberGzipInputStream(InputStream in)
        throws IOException {
        /*
          Wrap in a PushbackInputStream so that we can detect if there is
          anything left in the stream when a single member is ended.
         */
        super(new PushbackInputStream(in, 1024));
    }

    private MultiMemberGzipInputStream(MultiMemberGzipInputStream prev)
        throws IOException {
        // All members share the one PushbackInputStream; the GZIPInputStream constructor reads the
        // next member's header at once. Bytes there that are not a gzip header raise an exception.
        super(prev.in);
        // Links always hang off the root, so reads on the root forward to the newest member.
        rootStream = prev.rootStream != null ? prev.rootStream : prev;
        rootStream.nextStream = this;
    }
    
    private MultiMemberGzipInputStream(MultiMemberGzipInputStream prev,
                                       int level) throws IOException {
        super(prev.in, level);
        compressionLevel = level;
        rootStream = prev.rootStream != null ? prev.rootStream : prev;
        rootStream.nextStream = this;
    }

    @Override
    public int read(byte[] buf, int off, int len)
        throws IOException {
        if(endOfStream) {
            return -1;
        }
        if(nextStream != null)
            return nextStream.read(buf, off, len);

        int bytesRead = super.read(buf, off, len);

        // Need to keep reading members until we hit -1 from the
        // underlying stream
        if(bytesRead == -1) {
            // Check the Inflater to see if there is still data in the
            // buffer beyond the 8-byte trailer
            if(inf.getRemaining() > 8) {
                // Bytes past the 8-byte trailer belong to the next member. Example: 20 remaining
                // pushes back the last 12 bytes of the input buffer.
                int n = inf.getRemaining() - 8;
                ((PushbackInputStream) in).unread(this.buf, (this.len - n), n);
            } else {
                // Peek into the input stream to see if there is anything else
                // in front of us to read.  This tells us if there are still
                // bytes to read, or if we hit the footer of the last member.
                byte[] pushback = new byte[1];                
                // Peeks one byte to tell a following member from the real end of input.
                int bytesPeeked = in.read(pushback, 0, 1);
                if(bytesPeeked == -1) {
                    // Mark that we are at the end just to be sure
                    endOfStream = true;
                    return -1;
                }
                ((PushbackInputStream) in).unread(pushback, 0, 1);
            }
            MultiMemberGzipInputStream gis;
            if(compressionLevel == -1) {
                gis = new MultiMemberGzipInputStream(this);
            } else {
                gis = new MultiMemberGzipInputStream(this,
                                                     compressionLevel);                
            }
            // Reads the new member right away so the caller never sees -1 between members.
            return gis.read(buf, off, len);
        }
        return bytesRead;
    }
}
