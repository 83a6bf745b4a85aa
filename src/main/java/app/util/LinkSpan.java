/*
 * A clickable text span that forwards clicks to clickListener when one is set. The text is drawn
 * with the color and underline fields instead of the default link style.
 */
package app.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    public boolean underlined;

    public View.OnClickListener clickListener;

    public int color;

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // color defaults to 0, which as ARGB is fully transparent, so it must be set for the text
        // to show.
        textPaint.setColor(color);
        textPaint.setUnderlineText(underlined);
    }
}
