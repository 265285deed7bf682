package support;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the screens, one for each role. No font files ship with the app, so these are
 * system typefaces.
 */
public class FontTypeface {

    public FontTypeface(Context context) {
    }

    public Typeface getHeaderTypeface() {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public Typeface getSubheaderTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public Typeface getDescriptionTypeface() {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    public Typeface getTagTypeface() {
        return Typeface.create("sans-serif-light", Typeface.ITALIC);
    }
}
