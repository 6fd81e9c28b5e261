package com.minonia.catalogplus.wordwrap;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import textwrap.WrapInputFilter;

/**
 * TextView with alternate word-wrap mechanics.
 */
public class WrapTextView extends TextView {
    /**
     * Last text and buffer type passed to setText; length() and getText() return these instead of
     * the superclass values.
     */
    private CharSequence text = "";
    private BufferType bufferType = BufferType.NORMAL;

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final WrapInputFilter wrap = new WrapInputFilter(this);
        // setFilters replaces any filters set from attributes with this single wrap filter.
        setFilters(new InputFilter[] { wrap });
    }

    public WrapTextView(Context context) {
        super(context);
        final WrapInputFilter wrap = new WrapInputFilter(this);
        setFilters(new InputFilter[] { wrap });
    }

    public WrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final WrapInputFilter wrap = new WrapInputFilter(this);
        setFilters(new InputFilter[] { wrap });
    }


    @Override
    public int length() {
        return text.length();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Re-applies the stored text on every layout pass so it goes through the filters again.
        setText(text, bufferType);
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        super.setText(text, type);
    }
}
