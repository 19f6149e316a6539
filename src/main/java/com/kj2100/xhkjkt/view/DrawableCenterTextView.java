/*
 * Centres a left compound drawable and the text as one block inside the view's width by shifting
 * the canvas before the normal TextView drawing runs.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标与文字整体水平居中的TextView
 * 在xml中定义drawableLeft，绘制时根据文字宽度与图标宽度平移画布使其居中
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                // Measures the whole text as one line with the current paint, so wrapped text is
                // treated as a single line.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                //已知参数修改属性
                setCompoundDrawablePadding(-50);
                float bodyWidth = textWidth + drawableWidth;
                // Example: view 300 px wide, text 120 px, icon 40 px gives a body of 160 px and a
                // shift of (300 - 160) / 2 = 70 px to the right.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        // The translation applies to everything super draws, icon and text alike; with no left
        // drawable the canvas is not shifted.
        super.onDraw(canvas);
    }
}
