/*
 * A TextView that, as soon as it is built, applies 1.33 line spacing and a typeface chosen from
 * the saved font-style number and its view id. Each constructor lets AppCompatTextView process its
 * attributes first and then calls init, so an android:id given in XML is already set when init
 * compares it. Style 0 keeps Typeface.DEFAULT, and styles 1 to 6 each take one font file through
 * FontCache.get, which loads the file once per process. The id then sets the style: bold for
 * gridView_text, italic for share_title and donate_title, and normal for every other view.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ted.android.bibleread.R;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * When the view is created in code, getId still returns no id inside init, so the normal
     * branch of the saved family is used.
     */
    public CustomFontTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The multiplier scales the font's line height, e.g. a 24 px line becomes about 32 px,
        // while the extra-spacing term adds nothing.
        setLineSpacing(0F, 1.33F);
        // A style number with no matching case leaves the typeface from the theme or XML
        // untouched.
        switch (MySave.getFontStyle(context)){
            case 0:
                // Passing a style to setTypeface makes TextView fake bold or italic in the Paint
                // when the typeface itself has no such variant.
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                }else {
                    setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                }
                break;
            // The remaining cases repeat the same id test and change only the font file name given
            // to FontCache.
            case 1:
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(FontCache.get(context, FontCache.thin), Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(FontCache.get(context, FontCache.thin), Typeface.ITALIC);
                }else {
                    setTypeface(FontCache.get(context, FontCache.thin), Typeface.NORMAL);
                }
                break;
            case 2:
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(FontCache.get(context, FontCache.kaiu), Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(FontCache.get(context, FontCache.kaiu), Typeface.ITALIC);
                }else {
                    setTypeface(FontCache.get(context, FontCache.kaiu), Typeface.NORMAL);
                }
                break;
            case 3:
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(FontCache.get(context, FontCache.thin_black), Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(FontCache.get(context, FontCache.thin_black), Typeface.ITALIC);
                }else {
                    setTypeface(FontCache.get(context, FontCache.thin_black), Typeface.NORMAL);
                }
                break;
            case 4:
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(FontCache.get(context, FontCache.symbols), Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(FontCache.get(context, FontCache.symbols), Typeface.ITALIC);
                }else {
                    setTypeface(FontCache.get(context, FontCache.symbols), Typeface.NORMAL);
                }
                break;
            case 5:
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(FontCache.get(context, FontCache.song), Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(FontCache.get(context, FontCache.song), Typeface.ITALIC);
                }else {
                    setTypeface(FontCache.get(context, FontCache.song), Typeface.NORMAL);
                }
                break;
            case 6:
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(FontCache.get(context, FontCache.simple), Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(FontCache.get(context, FontCache.simple), Typeface.ITALIC);
                }else {
                    setTypeface(FontCache.get(context, FontCache.simple), Typeface.NORMAL);
                }
                break;
        }
    }

}
