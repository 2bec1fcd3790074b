/*
 * Keeps one Typeface per font file name for the whole process, loading it from the app's external
 * files directory on the first request and returning that same object afterwards.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

public class FontCache {
    /**
     * These names are passed to get and resolved as files under the external files directory.
     */
    public static String
            simple = "wts55.ttf",
            kaiu = "kaiu.ttf",
            thin = "mingliu.ttc",
            thin_black = "wt011.ttf",
            song = "WCL-06.ttf",
            symbols = "wp010-05.ttf";

    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();


    public static Typeface get(Context context, String name) {
        Typeface tf = fontCache.get(name);
        if (tf == null) {
            tf = Typeface.createFromFile(new File(context.getExternalFilesDir(null), name));
            fontCache.put(name, tf);
        }
        return tf;
    }
}
