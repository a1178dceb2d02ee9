/*
 * Fills its whole area with a dark translucent paint and leaves an optional rounded hole
 * unpainted. setHole swaps the hole and requests a redraw.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导遮罩：半透明黑底，setHole 给出的区域镂空（圆角矩形）。
 * Java 写成：布局的 binding 类先于 Kotlin 编译，要能直接引用它。
 */
public class GuideMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF hole;

    public GuideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#B3000000"));
    }

    public void setHole(RectF rect) {
        // The RectF is kept by reference, so later edits to it show on the next draw.
        hole = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // With even-odd fill, the area inside both the full rectangle and the hole is left
        // unpainted.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0f, 0f, getWidth(), getHeight(), Path.Direction.CW);
        // The radius is half the hole height, so the ends are fully round; a 40 px tall hole gets
        // a 20 px radius.
        if (hole != null) path.addRoundRect(hole, hole.height() / 2, hole.height() / 2, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
