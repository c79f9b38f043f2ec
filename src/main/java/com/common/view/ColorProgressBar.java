/*
 * A thin bar that fills from the left edge in proportion to setProgress, drawn in one fixed paint
 * color. It is 3dp tall when height is wrap_content and hides itself once progress reaches 100.
 */
package com.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条：宽度为 progress/100，到100时自动隐藏
 */
public class ColorProgressBar extends View {

    private final Paint mPaint = new Paint();
    private int mProgress;

    public ColorProgressBar(Context context) {
        this(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2CC0BB);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // Values below 100, including a new load after a hide, make the view visible again.
        setVisibility(progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时高3dp
        int height = resolveSize((int) (3 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width scales linearly: progress 40 on a 500px view fills 0 to 200px. Float division
        // keeps fractional widths.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
