package zzscratch;
import android.graphics.Movie;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchAppTest {
  @Test public void t() throws Exception {
    Movie m = Movie.decodeStream(RuntimeEnvironment.getApplication().getResources().openRawResource(lornevia.theme.goldenchristmas.R.raw.loading_anim));
    System.out.println("MOVIE " + m + (m == null ? "" : " " + m.width() + "x" + m.height() + " d=" + m.duration()));
    android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getResources().openRawResource(lornevia.theme.goldenchristmas.R.raw.loading_anim));
    System.out.println("BMP " + b + (b == null ? "" : " " + b.getWidth() + " px=" + Integer.toHexString(b.getPixel(60,60))));
  }
}
