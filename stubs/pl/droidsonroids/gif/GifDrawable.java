package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable, whose native decoder does not load on the JVM: decodes the
 * stream's first frame with BitmapFactory and shows it still.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(InputStream stream) throws IOException {
        super(null, BitmapFactory.decodeStream(stream));
        if (getBitmap() == null)
            throw new IOException("not an image");
    }

    public void recycle() {
        getBitmap().recycle();
    }
}
