/*
 * A circular progress indicator. onDraw draws a background ring, an arc from the top whose sweep
 * matches the progress percentage, and the percentage text centred inside, with the colour chosen
 * by range. Progress 101 is a special value that draws only the ic_done bitmap instead.
 * setProgress() stores the value and invalidates, so each change causes a full redraw. Every
 * onDraw creates its paints, and the bitmap when needed, anew.
 */
package com.kj2100.xhkjkt.view.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.kj2100.xhkjkt.R;

//自定义的进度条样式
public class CircleView extends View {
    /**
     * A percent value: 0–100 draws an arc and 101 switches to the done bitmap. It starts at 100.
     */
    private int progress = 100;
    private Context context;

    public CircleView(Context context) {
        super(context);
        this.context = context;
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CircleView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    public int getProgress() {
        return progress;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        float displayDensity = getResources().getDisplayMetrics().density;
        // The stroke is 7.5 dp, e.g. 15 px at density 2, and the painted ring is 2 dp thinner,
        // giving 11 px.
        int circleLineStrokeWidth = (int) (7.5 * displayDensity);
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        if (progress == 101) {//绘制叉号图标
            Paint paint = new Paint();
            Bitmap cancelBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_done);
            canvas.drawBitmap(cancelBitmap, ((width - cancelBitmap.getWidth()) / 2), ((width - cancelBitmap.getWidth()) / 2), paint);

            return;
        }

        //宽高都要减去线宽
        int radius = height / 2 - circleLineStrokeWidth;

        // The radius leaves room for the stroke on each side. For example, a height of 100 px with
        // a 15 px stroke gives radius 35, and the bounding rect runs 15..85.
        Paint circleBgPaint = new Paint();
        circleBgPaint.setStrokeWidth(circleLineStrokeWidth - ((int) (2.0f * displayDensity)));

        circleBgPaint.setColor(getResources().getColor(R.color.bg_phase_action));
        circleBgPaint.setStyle(Paint.Style.STROKE);

        Paint progressPaint = new Paint();
        progressPaint.setStrokeWidth(circleLineStrokeWidth - ((int) (2.0f * displayDensity)));
        progressPaint.setStyle(Paint.Style.STROKE);
        circleBgPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        Paint textPaint = new Paint();
        textPaint.setTextSize(10.0f * displayDensity);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        //圆心坐标
        float centreX = width/2;
        float centreY = height/2;
        //画背景
        canvas.drawCircle(centreX, centreY, radius, circleBgPaint);
        //圆形颜色
        int color = Color.RED;
        // Colour ranges: 100 uses progress_done for arc and text, 50–99 uses blue, and anything
        // else, below 50 or above 101, uses red.
        if (this.progress == 100) {
            color = getResources().getColor(R.color.progress_done);
            progressPaint.setColor(color);
            color = getResources().getColor(R.color.progress_done);

        }
        else{

            if (this.progress < 100 && this.progress >= 50) {
                color = Color.BLUE;
            }
            progressPaint.setColor(color);

        }
        // The arc below starts at 270 degrees (the top) and sweeps progress*360/100 with integer
        // division. For example, 37 gives 133 degrees.
        textPaint.setColor(color);
        //用于定义的圆弧的形状和大小的界限
        RectF rect = new RectF(circleLineStrokeWidth, circleLineStrokeWidth, circleLineStrokeWidth + radius * 2, circleLineStrokeWidth + radius * 2);

        //根据进度画圆弧
        canvas.drawArc(rect, 270, (this.progress * 360 / 100), false, progressPaint);
        // The baseline is placed so the font's top-to-bottom box is centred vertically in the
        // view.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        //文字高度
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        //文字y坐标
        float y = height - (height - fontTotalHeight) / 2 - fontMetrics.bottom;
        //文字x坐标
        float x = centreX;
        //画进度文字
        canvas.drawText(this.progress + "%", x, y, textPaint);
    }
    /**
     * Values are not clamped, and any value other than 101 takes the arc path.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
