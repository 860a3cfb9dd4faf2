package bratania.android.res;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A font of a theme: an asset font (or the default typeface) in a style, with offsets and padding
 * given as ratios of the text size.
 */
public class Font {

    private static final Map<Font, Typeface> TYPEFACES = new HashMap<>();

    /** Asset path of the font file; {@code null} for the default typeface. */
    public final String uri;

    /** A {@link Typeface} style. */
    public final int style;

    public final float dx, dy;

    public final float paddingLeft, paddingTop, paddingRight, paddingBottom;

    public Font(String uri, int style) {
        this(uri, style, 0, 0, 0, 0, 0, 0);
    }

    public Font(String uri, int style, float dx, float dy, float paddingLeft, float paddingTop,
                float paddingRight, float paddingBottom) {
        this.uri = uri;
        this.style = style;
        this.dx = dx;
        this.dy = dy;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    /**
     * @return the typeface of this font, loaded once.
     */
    public Typeface getTypeface(Context context) {
        synchronized (TYPEFACES) {
            Typeface result = TYPEFACES.get(this);
            if (result == null) {
                result = Typeface.create(TextUtils.isEmpty(uri) ? Typeface.DEFAULT
                        : Typeface.createFromAsset(context.getAssets(), uri), style);
                TYPEFACES.put(this, result);
            }
            return result;
        }
    }

    /**
     * @return the {@link Typeface} style of this font.
     */
    public int toTypefaceStyle() {
        return style;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Font))
            return false;
        final Font font = (Font) o;
        return style == font.style && TextUtils.equals(uri, font.uri) && dx == font.dx
                && dy == font.dy && paddingLeft == font.paddingLeft
                && paddingTop == font.paddingTop && paddingRight == font.paddingRight
                && paddingBottom == font.paddingBottom;
    }

    @Override
    public int hashCode() {
        return (uri == null ? 0 : uri.hashCode()) * 31 + style;
    }
}
