package com.dl.shell.video.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * The host decodes no animated GIF (Movie's native half is missing): this shadow (the tests' and
 * the start's) reads a GIF's size, its frames (with the JDK's GIF reader) and their delays, so a
 * Movie has the file's duration and draws the frame of the time it is set to.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private int width;
    private int height;
    private int duration;
    private int time;
    private final List<Integer> delays = new ArrayList<>();
    private final List<Bitmap> frames = new ArrayList<>();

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
                shadow.delays.add(((data[i + 4] & 0xff) | (data[i + 5] & 0xff) << 8) * 10);
                shadow.duration += shadow.delays.get(shadow.delays.size() - 1);
            }
        }
        shadow.readFrames(new ByteArrayInputStream(data, offset, length));
        return movie;
    }

    /** Each frame drawn over the ones before it at its place, as a full picture. */
    private void readFrames(InputStream in) {
        try {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(ImageIO.createImageInputStream(in));
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = picture.createGraphics();
            for (int i = 0; i < reader.getNumImages(true); i++) {
                IIOMetadataNode descriptor = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("ImageDescriptor").item(0);
                g.drawImage(reader.read(i), Integer.parseInt(descriptor.getAttribute("imageLeftPosition")),
                        Integer.parseInt(descriptor.getAttribute("imageTopPosition")), null);
                frames.add(Bitmap.createBitmap(picture.getRGB(0, 0, width, height, null, 0, width), width, height,
                        Bitmap.Config.ARGB_8888));
            }
        } catch (IOException | RuntimeException e) {
            frames.clear();
        }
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
        this.time = time;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        int frame = 0;
        for (int t = time % Math.max(1, duration); frame < delays.size() - 1 && t >= delays.get(frame); frame++) {
            t -= delays.get(frame);
        }
        if (frame < frames.size()) {
            canvas.drawBitmap(frames.get(frame), x, y, paint);
        }
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected static void nativeDestructor(long nativeMovie) {
    }
}
