/* Stand-in for the HTextView library (not served by any registry): a TextView that fades new
 * text in. */
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {
    private HTextViewType animateType = HTextViewType.LINE;

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored but never read: animateText always fades, while the library draws a different effect
     * per type.
     */
    public void setAnimateType(HTextViewType type) {
        animateType = type;
    }

    // Sets the text and fades it in.
    public void animateText(CharSequence text) {
        setText(text);
        setAlpha(0f);
        animate().alpha(1f).setDuration(600);
    }
}
