/*
 * Marks a text range as clickable while holding a context and uid. Its click handler has an empty
 * body, and updateDrawState skips super, so the text keeps its color and shows no underline.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UidClickableSpan extends ClickableSpan {

    private final String uid;
    private final Context context;

    public UidClickableSpan(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
