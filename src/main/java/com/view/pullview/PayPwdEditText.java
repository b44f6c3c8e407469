/*
 * Draws a fixed-length digit password as pwdLength equal boxes split by vertical lines, with a
 * filled dot centred in the box of each digit typed instead of the text. initStyle sets the
 * length, the input cap, the colours and the dot size, and should run before use. Until then the
 * length is 6, nothing caps input and the dot radius is 0. onTextChanged reports the whole string
 * each time its length reaches pwdLength.
 */
package com.view.pullview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A pay password field: pwdLength boxes split by lines, a dot for each digit typed; tells its listener the digits
 * once all are in.
 */
public class PayPwdEditText extends EditText {

	public interface OnTextFinishListener {
		void onFinish(String str);
	}

	private int pwdLength = 6;
	private float dotRadius;
	private final Paint linePaint = new Paint();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTextFinishListener listener;

	public PayPwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setCursorVisible(false);
	}

	public void initStyle(int bgDrawableRes, int pwdLength, float splitLineWidth, int splitLineColorRes, int pwdColorRes, int pwdTextSize) {
		this.pwdLength = pwdLength;
		setBackgroundResource(bgDrawableRes);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(pwdLength) });
		linePaint.setStrokeWidth(splitLineWidth);
		linePaint.setColor(getResources().getColor(splitLineColorRes));
		dotPaint.setColor(getResources().getColor(pwdColorRes));
		// The radius is a third of pwdTextSize taken as dp: size 24 on a density-2 screen gives
		// 24*2/3 = 16 px.
		dotRadius = pwdTextSize * getResources().getDisplayMetrics().density / 3;
	}

	public void setOnTextFinishListener(OnTextFinishListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (listener != null && text.length() == pwdLength) {
			listener.onFinish(text.toString());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the typed characters are not painted, but the
		// background is still drawn outside onDraw. With width 600 and 6 boxes, box is 100, lines
		// fall at x 100 to 500, and dot i sits at 50 + 100i.
		float box = getWidth() / (float) pwdLength;
		for (int i = 1; i < pwdLength; i++) {
			canvas.drawLine(box * i, 0, box * i, getHeight(), linePaint);
		}
		for (int i = 0; i < length(); i++) {
			canvas.drawCircle(box * i + box / 2, getHeight() / 2f, dotRadius, dotPaint);
		}
	}
}
