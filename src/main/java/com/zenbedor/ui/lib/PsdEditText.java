/*
 * Lays out a row of box TextViews with an invisible, cursorless EditText stretched over it in the
 * same FrameLayout, so taps and typing go to the hidden field. Every text change redraws the boxes
 * from the field's length, and the listener fires when that length equals the box count. initStyle
 * must run first: it sets the length limit, builds the boxes and spacers, and picks the colours.
 * Until then there are no boxes and the listener never fires.
 */
package com.zenbedor.ui.lib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.utils.UIUtils;

/**
 * Numeric password entry drawn as a row of boxes, one digit per box, shown as dots. Input goes to
 * an invisible EditText over the boxes. When every box is filled the listener gets the text.
 */
public class PsdEditText extends FrameLayout {

	public interface OnTextFinishListener {
		void onFinish(String str);
	}

	private EditText m_input;
	private LinearLayout m_boxes;
	/**
	 * Starts as an empty array so that updateBoxes and the length check already work before
	 * initStyle.
	 */
	private TextView[] m_boxViews = new TextView[0];
	private int m_textColor = Color.BLACK;
	private int m_cursorColor = Color.BLACK;
	private OnTextFinishListener m_listener;

	public PsdEditText(Context context) {
		super(context);
		init(context);
	}

	public PsdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		m_boxes = new LinearLayout(context);
		m_boxes.setOrientation(LinearLayout.HORIZONTAL);
		addView(m_boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_input = new EditText(context);
		// Digits only, so a number keyboard is requested for the hidden field.
		m_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		m_input.setCursorVisible(false);
		m_input.setBackground(null);
		// The text is transparent and the whole field has alpha 0, so only the boxes show what was
		// typed.
		m_input.setTextColor(Color.TRANSPARENT);
		m_input.setAlpha(0f);
		m_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateBoxes();
				// Fires on every change that leaves the field full. For example, with six boxes it
				// fires after the sixth digit, and deleting one digit and retyping it fires again.
				// The length guard stops a control with zero boxes from reporting empty text.
				if (m_boxViews.length > 0 && s.length() == m_boxViews.length && m_listener != null) {
					m_listener.onFinish(s.toString());
				}
			}
		});
		addView(m_input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * bgRes is the background of each box; spaceRatio is the gap between boxes as a part of a box
	 * width; the colours are resource ids, the text size is in sp.
	 */
	public void initStyle(int bgRes, int count, float spaceRatio, int textColorRes, int cursorColorRes, int textSize) {
		m_textColor = getResources().getColor(textColorRes);
		m_cursorColor = getResources().getColor(cursorColorRes);
		// The length filter stops input at count digits. The text can never be longer than the row
		// of boxes, so the finish check matches exactly.
		m_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(count) });
		m_boxes.removeAllViews();
		// Recreated on each call, so calling initStyle again with another count rebuilds the row.
		m_boxViews = new TextView[count];
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				// Spacers go only between boxes, weighted against each box's weight of 1. With 4
				// boxes and a ratio of 0.2, the row is split into 4 + 3*0.2 = 4.6 parts, and each
				// box takes 1/4.6 of the width.
				m_boxes.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, spaceRatio));
			}
			TextView box = new TextView(getContext());
			box.setBackgroundResource(bgRes);
			box.setGravity(Gravity.CENTER);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			m_boxes.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			m_boxViews[i] = box;
		}
		// Paints the new boxes to match any text already in the field.
		updateBoxes();
	}

	// Filled boxes show a dot, the next box to fill shows a cursor bar.
	private void updateBoxes() {
		int len = m_input.getText().length();
		for (int i = 0; i < m_boxViews.length; i++) {
			// Example: with 6 boxes and 2 digits typed, boxes 0 and 1 show dots, box 2 shows the
			// bar, and boxes 3 to 5 are blank. Once all 6 are filled, no box shows the bar.
			if (i < len) {
				m_boxViews[i].setText("●");
				m_boxViews[i].setTextColor(m_textColor);
			} else if (i == len) {
				m_boxViews[i].setText("|");
				m_boxViews[i].setTextColor(m_cursorColor);
			} else {
				m_boxViews[i].setText("");
			}
		}
	}

	public void setfocus() {
		// Focus goes to the hidden field, not to this layout, because that field receives the
		// keyboard input.
		m_input.setFocusable(true);
		m_input.setFocusableInTouchMode(true);
		m_input.requestFocus();
		UIUtils.showKeyboard(m_input);
	}

	public String getText() {
		return m_input.getText().toString();
	}

	public void setOnTextFinishListener(OnTextFinishListener listener) {
		m_listener = listener;
	}
}
