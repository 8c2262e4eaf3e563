/*
 * A TextView that cuts any text of 140 or more characters down to its first 140 and appends a
 * clickable "...点击查看全文" link, whose tap only shows a toast. The cut is made in textLength, which
 * every constructor and every setText call runs. textLength writes through super.setText, so it
 * does not re-enter the override.
 */
package com.velravo.lrls;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

public class MyTextView extends AppCompatTextView {

    private Context context;
    /**
     * Captures the text present when field initialisers run, after the superclass constructor; the
     * constructors run textLength on this snapshot.
     */
    private StringBuffer string = new StringBuffer(getText().toString());
    private SpannableString clickString = new SpannableString("...点击查看全文");

    public MyTextView(Context context) {
        this(context, null);
        this.context = context;
        textLength(string.toString());
    }

    public MyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        this.context = context;
        textLength(string.toString());
    }

    public MyTextView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        textLength(string.toString());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Example: a 200-character string becomes its first 140 characters plus the 9-character link,
     * 149 in all, while a 139-character string is left untouched.
     */
    private void textLength(String newText) {
        if (newText == null)
            return;
        int length = newText.length();
        boolean truncated = length >= 140;   //140 字以上才追加“查看全文”
        if (truncated) {
            StringBuffer targetText = new StringBuffer(newText.substring(0, 140));
            //点击事件监听
            clickString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Toast.makeText(context, " success ",Toast.LENGTH_LONG).show();
                }
            }, 0, clickString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //Spanned.SPAN_EXCLUSIVE_EXCLUSIVE 前后不包含
            super.setText(targetText.append(clickString), BufferType.SPANNABLE);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The superclass constructor can call setText before this class's field initialisers run,
        // while clickString is still null, so the cut is skipped in that call.
        if (clickString != null)
            textLength(getText().toString());
    }
}
