/*
 * Stream helpers: a chunked copy that reports progress to a callback and may stop early, a drain
 * that reads a stream to its end before closing it, and a close that swallows exceptions.
 */
package lornevia.theme;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {


  public static boolean copyWithProgress(InputStream inputStream, OutputStream outputStream, CopyProgressCallback callback, int arrayLength) throws IOException {
    int streamSize = inputStream.available();
    int totalBytesRead = 0;
    // available() is only an estimate and may be 0; the fallback keeps the percentage below from
    // dividing by zero.
    if (streamSize <= 0) {
      streamSize = 512000;
    }

    byte[] bufferIoData = new byte[arrayLength];
    // A true result means stop: the method returns false, before or during the copy, and the
    // output is not flushed.
    if (shouldContinue(callback, totalBytesRead, streamSize)) {
      return false;
    }

    while (true) {
      int bytesRead = inputStream.read(bufferIoData, 0, arrayLength);
      if (bytesRead == -1) {
        break;
      }

      outputStream.write(bufferIoData, 0, bytesRead);
      totalBytesRead += bytesRead;
      if (shouldContinue(callback, totalBytesRead, streamSize)) {
        return false;
      }
    }

    outputStream.flush();
    return true;
  }

  // True when the callback asks to stop and less than 75% of the stream has been copied.
  private static boolean shouldContinue(CopyProgressCallback callback, int totalBytesRead, int streamSize) {
    // Example: with streamSize 1000, at 700 bytes 70 is under 75, so a refusing callback stops the
    // copy; at 800 bytes 80 is not, so copying goes on. The long multiply avoids int overflow.
    return callback != null && !callback.canContinue(totalBytesRead, streamSize) && totalBytesRead * 100L / streamSize < 75;
  }

  public static void drainAndClose(InputStream inputStream) {
    byte[] bufferIoData = new byte[32768];
    int bytesRead;

    // Reads and discards in 32 KB blocks until end of stream; an IOException closes and returns
    // quietly, while other throwables close and propagate.
    do {
      try {
        bytesRead = inputStream.read(bufferIoData, 0, 32768);
      } catch (IOException e) {
        closeQuietly(inputStream);
        return;
      } catch (Throwable e) {
        closeQuietly(inputStream);
        throw e;
      }
    } while (bytesRead != -1);

    closeQuietly(inputStream);
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      closeable.close();
    } catch (Exception ignored) {

    }
  }

}
