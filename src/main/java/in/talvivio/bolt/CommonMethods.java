package in.talvivio.bolt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Bitmap and time helpers used to build marker icons.
 */
public class CommonMethods {

    /**
     * Draws the drawable at its own size into a new mutable bitmap, so the result can be
     * recoloured without touching the drawable.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a copy of src in which every pixel of exactly fromColor (alpha included) is
     * toColor. Other pixels, anti-aliased edges among them, are left as they are.
     */
    public static Bitmap replaceColor(Bitmap src, int fromColor, int toColor) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == fromColor) {
                pixels[i] = toColor;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The tracking server's time text ("2024-01-31T10:15:30.000+0000", also with "+00:00") as
     * epoch milliseconds; 0 when it cannot be read.
     */
    public static long convertTrackerTimeToUnix(String lastUpdate) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(lastUpdate).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }
}
