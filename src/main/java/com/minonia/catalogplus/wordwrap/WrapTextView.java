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
     * the superclass values. They have no initializers, which would run after the super
     * constructor and drop the text it sets.
     */
    private CharSequence text;
    private BufferType bufferType;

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
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the stored text when the bounds change so it goes through the filters again.
        if (changed) {
            setText(text, bufferType);
        }
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Like TextView, null is taken as empty text.
        this.text = text == null ? "" : text;
        this.bufferType = type;
        super.setText(text, type);
    }
}
