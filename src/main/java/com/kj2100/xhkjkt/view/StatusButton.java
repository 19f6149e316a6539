/*
 * A button that draws one of three states over its own text: 0 is the plain button, 1 a spinning
 * 300-degree arc, and 2 a tinted check icon. setLoading() clears the text, sets state 1 and starts
 * a LoadingThread that advances angle and redraws from the background. setDefault() and
 * setComplete() change state, which ends that loop. The arc and icon are sized from the width and
 * height recorded in onSizeChanged. Both use the text color captured when the view is built.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.kj2100.xhkjkt.R;

/*
*说明：自定义按钮，可以显示为默认，加载中，完成三种状态
*
* */
public class StatusButton extends AppCompatButton {

    /**
     * Read by LoadingThread, whose loop continues only while this is 1.
     */
    int state = 0; //按钮状态，默认为0，加载中为1， 完成为2
    private String defaultText;  //按钮默认的文字
    private Paint paint; //画笔
    private DrawFilter drawFilter;
    private int viewWidth;//控件宽度
    private int viewHeight;//控件高度
    /**
     * The arc's start angle in degrees, advanced by LoadingThread and read in onDraw.
     */
    int angle = 0;
    private int color;
    private Context context;
    public StatusButton(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public StatusButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public StatusButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }


    //初始化画笔
    private void initPaint() {
        defaultText = this.getText().toString();
        paint = new Paint();
        paint.setStrokeWidth(8);
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.STROKE);//画笔的风格
        // Captured once at construction, so later text color changes do not recolor the arc or the
        // check icon.
        color = this.getTextColors().getDefaultColor();//状态按钮图标的颜色跟随按钮文字颜色

        paint.setColor(color);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    //绘制打勾的图标
    private void drawCompleteIcon(Canvas canvas) {
        Drawable unwrapDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_complete);
        Drawable wrapDrawable = DrawableCompat.wrap(unwrapDrawable);
        DrawableCompat.setTint(wrapDrawable, color);
        // Square bounds with side viewHeight, centred horizontally. For example, a 300×100 view
        // gives left 100, right 200, top 0 and bottom 100.
        wrapDrawable.setBounds(viewWidth/2 - viewHeight/2, 0, viewWidth/2 + viewHeight/2, viewHeight);
        wrapDrawable.setFilterBitmap(true);//抗锯齿
        wrapDrawable.draw(canvas);
    }

    //绘制加载的效果
    private void drawLoadingArc(Canvas canvas) {
        int leftX = viewWidth / 2;
        int leftY = viewHeight / 2;
        // Radius is half the height minus 4, and the oval is then inset 8 more on each side. For
        // example, a 300×100 view gives radius 46 and an oval spanning 112..188 by 12..88, a
        // circle 76 across.
        int radius = leftY - 4;

        RectF oval = new RectF(leftX - radius + 8, leftY - radius + 8, leftX + radius - 8, leftY + radius - 8);
        // Sweeps 300 degrees from angle, leaving a 60-degree gap that rotates as angle changes.
        canvas.drawArc(oval, angle, 300, false, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case 0:

                break;
            case 1:
                this.drawLoadingArc(canvas);
                break;
            case 2:
                this.drawCompleteIcon(canvas);
                break;
        }
    }

    //当画布大小改变的时候调用
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    //设为完成状态
    public void setComplete() {
        setEnabled(false);
        // The text is cleared so only the icon is drawn.
        setText("");
        state = 2;
        invalidate();//刷新视图
    }

    //默认状态
    public void setDefault() {
        setEnabled(true);
        // Restores the label captured at construction. Setting state to 0 also ends a running
        // LoadingThread at its next check.
        setText(defaultText);
        state = 0;
        invalidate();
    }

    //设为正在加载状态
    public void setLoading() {
        setEnabled(false);
        setText("");
        state = 1;
        // No invalidate() here, because the thread's postInvalidate() calls trigger the redraws.
        new LoadingThread(this).start();//控制刷新的线程
    }
}
