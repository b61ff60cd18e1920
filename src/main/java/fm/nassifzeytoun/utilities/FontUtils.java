/*
 * Loads the font from assets on first call and caches it in a static field under the class lock.
 * If loading throws, Typeface.DEFAULT is returned without caching, so the next call retries.
 */
package fm.nassifzeytoun.utilities;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text font from assets, loaded once.
 */
public class FontUtils {
    private static final String FONT_PATH = "fonts/Dosis-Regular.otf";
    private static Typeface typeface;

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
