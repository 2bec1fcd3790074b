/*
 * A Button that, as soon as it is built, sets 1.33 line spacing and picks a typeface from two
 * inputs: the saved font-style number and its own view id. Each of the three constructors lets
 * AppCompatButton finish first and then calls init, so init can read an id that came from the
 * layout XML. The style number picks the font family: 0 keeps the system default, and 1 to 6 each
 * name one file that FontCache.get loads once and then reuses. Within a family the id picks the
 * style: gridView_text is bold, share_title and donate_title are italic, and any other id is
 * normal.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import ted.android.bibleread.R;

public class CustomFontButton extends AppCompatButton {
    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Built in code with no attributes, the button has no id when init runs, so it takes the
     * normal-style branch of whichever family is saved.
     */
    public CustomFontButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setLineSpacing(0F, 1.33F);
        // A saved value outside 0..6 matches no case, so the button keeps the typeface it got from
        // its theme or XML.
        switch (MySave.getFontStyle(context)){
            // Style 0 uses Typeface.DEFAULT and needs no font file on storage.
            case 0:
                // TextView.setTypeface with a style turns on fake bold or skew in the Paint when
                // the given typeface lacks that style, so bold and italic show even for
                // single-weight font files.
                if (getId() == R.id.gridView_text){
                    //設置字型 字體自訂
                    setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }else if (getId() == R.id.share_title || getId() == R.id.donate_title){
                    setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                }else {
                    setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                }
                break;
            // Cases 1 to 6 differ only in the FontCache file name; the first request for a name
            // reads it from the external files directory, and later buttons get the cached
            // Typeface.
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
