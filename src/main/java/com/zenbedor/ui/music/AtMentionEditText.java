/*
 * Edit field that moves a collapsed cursor out of an AtUserSpan so a mention is passed over as one
 * unit; range selections are left alone.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.util.AttributeSet;

public class AtMentionEditText extends AppCompatEditText {
        public AtMentionEditText(Context context) {
            super(context);
        }

        public AtMentionEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AtMentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            if (selStart != selEnd) {
                // 范围选择，无需处理
                return;
            }
            Spannable spannable = getText();
            if (spannable == null) {
                return;
            }
            // With a collapsed selection, getSpans returns spans touching the cursor point,
            // including spans that only start or end there.
            AtUserSpan[] spans = spannable.getSpans(selStart, selEnd, AtUserSpan.class);
            if (spans.length > 0) {
                AtUserSpan span = spans[0];
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                // The bounds are strict and only the first span is checked. For a span over 3..8,
                // a cursor at 5 jumps to 8, while a cursor at 3 or 8 stays put.
                if (selStart > start && selStart < end) {
                    setSelection(end);
                }
            }
        }
    }
