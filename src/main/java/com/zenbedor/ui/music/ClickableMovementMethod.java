/*
 * Lets clickable spans work in text that also keeps arrow-key cursor movement. When the finger
 * lifts, it maps the touch point to a character offset and fires the ClickableSpan at that offset;
 * otherwise the parent handles the event.
 */
package com.zenbedor.ui.music;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends ArrowKeyMovementMethod {
        private static ClickableMovementMethod sInstance;

        /**
         * Lazily creates one shared instance on the first call.
         */
        public static MovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new ClickableMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns view coordinates into layout coordinates: it removes the padding, then
                // adds the scroll so that text scrolled out of view still maps correctly.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // Only the first span at the offset is clicked, and the event is then consumed.
                if (link.length != 0) {
                    link[0].onClick(widget);
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
