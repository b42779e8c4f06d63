/*
 * A RelativeLayout kept square by passing one dimension's measure spec to the parent as both width
 * and height, so both sides get the same constraint. The relateHeight layout attribute decides
 * which side drives the size, and it is read once in the constructors that take attributes.
 */
package com.obvivio.cn.app.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvivio.cn.app.R;

public class SquareRelativeLayout extends RelativeLayout {

    public boolean isRelateHeight = false;

    /**
     * Built from code, no attributes are read, so sizing follows the width unless isRelateHeight
     * is set before measurement.
     */
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttr(attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttr(attrs);
    }

    public void readAttr(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout);
        // When relateHeight is absent, the layout sizes from the width.
        isRelateHeight = a.getBoolean(R.styleable.SquareRelativeLayout_relateHeight, false);
        a.recycle();
    }

    /**
     * The spec that is not chosen is ignored, so an exact 300px width with width driving gives a
     * 300 by 300 layout whatever height was offered.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isRelateHeight) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }else{
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
