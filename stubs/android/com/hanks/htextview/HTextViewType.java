/* Stand-in for the HTextView library (not served by any registry): animation types. */
package com.hanks.htextview;

public enum HTextViewType {
    /**
     * Only LINE here; the library enum has more types.
     */
    LINE
}
