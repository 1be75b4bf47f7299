package com.dl.shell.video.gif;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host decodes no animated GIF (Movie's native half is missing): this test shadow reads a
 * GIF's size and its frames' delays, so a Movie has the file's duration; frames draw nothing.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie nativeDecodeStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        byte[] data = out.toByteArray();
        return decodeByteArray(data, 0, data.length);
    }

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        if (length < 13 || data[offset] != 'G' || data[offset + 1] != 'I' || data[offset + 2] != 'F') {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ShadowGifMovie shadow = Shadow.extract(movie);
        shadow.width = (data[offset + 6] & 0xff) | (data[offset + 7] & 0xff) << 8;
        shadow.height = (data[offset + 8] & 0xff) | (data[offset + 9] & 0xff) << 8;
        for (int i = offset; i + 5 < offset + length; i++) {
            if ((data[i] & 0xff) == 0x21 && (data[i + 1] & 0xff) == 0xF9 && data[i + 2] == 4) {
                shadow.duration += ((data[i + 4] & 0xff) | (data[i + 5] & 0xff) << 8) * 10;
            }
        }
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int time) {
        return true;
    }

    @Implementation
    protected void nDraw(long nativeMovie, float x, float y, long paint) {
    }

    @Implementation
    protected static void nativeDestructor(long nativeMovie) {
    }
}
