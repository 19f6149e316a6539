/*
 * Crops a bitmap to a centred circle by drawing a round mask and compositing the picture onto it,
 * and hands loading a URL into an ImageView to Glide.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtils {

    /**
     * 获取圆形图片方法
     *
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // x is the shorter side, which becomes the circle's diameter.
        int x = width;
        if (width > height) {
            x = height;
        }
        Bitmap finalBitmap = Bitmap.createBitmap(x, x, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 消除锯齿
        RectF rect = new RectF(0, 0, x, x);//指定绘制区域
        canvas.drawRoundRect(rect, x / 2, x / 2, paint);//把画布变成圆形
        // SRC_IN keeps bitmap pixels only where the mask drawn above is opaque, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//这里是设置要生成的图片状态改为圆形
        // Centres the crop along the longer axis: a 200x100 bitmap gives x = 100 and the source
        // rect (50, 0, 150, 100).
        Rect square = new Rect((width - x) / 2, (height - x) / 2, (width + x) / 2, (height + x) / 2);//取图片中间的正方形
        canvas.drawBitmap(bitmap, square, rect, paint);//把传过来的图片片放在画布上面
        return finalBitmap;
    }

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context)
                .load(url)
                .into(view);
    }
}
