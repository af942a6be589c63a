/*
 * Colors mention text with a fixed foreground color and carries the mentioned user's id and name.
 */
package com.zenbedor.ui.music;

import android.text.style.ForegroundColorSpan;

public class AtUserSpan extends ForegroundColorSpan {
    public final int userId;
    public final String username;

    public AtUserSpan(int userId, String username) {
        super(0xFF1D3564);
        this.userId = userId;
        this.username = username;
    }
}
