/*
 * Draws a ring and a progress arc that starts at twelve o'clock and sweeps clockwise in proportion
 * to progress over max. The setters store the look, and only setMax and setProgress redraw; the
 * other setters take effect on the next draw. The optional number is the raw progress value.
 */
package com.tornerel.ads.exchange.inner.vast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress out of max. Style 0 draws the ring as a stroke and the progress as an
 * arc; any other style fills both.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float roundWidth;
    private int circleColor;
    private int circleProgressColor;
    private int style;
    private boolean textIsDisplayable;
    private int max;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both coordinates use the smaller side, so in a 100 x 60 view the ring is centred at (30,
        // 30) and sits at the left.
        float center = Math.min(getWidth(), getHeight()) / 2f;
        // The radius is inset by half the stroke, so a stroke of 4 in that view gives 28 and stays
        // inside the 60 px side.
        float radius = center - roundWidth / 2;
        paint.setStrokeWidth(roundWidth);
        paint.setStyle(style == 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(center, center, radius, paint);
        // With max at zero or below no arc is drawn, which avoids dividing by zero.
        if (max > 0) {
            paint.setColor(circleProgressColor);
            oval.set(center - radius, center - radius, center + radius, center + radius);
            // Progress 25 of 100 sweeps 90 degrees from -90, the top, to the right side; other
            // styles draw a filled wedge to the centre.
            canvas.drawArc(oval, -90, 360f * progress / max, style != 0, paint);
        }
        if (textIsDisplayable) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text size equals the radius, and the baseline is a third of it below the centre to
            // centre the digits.
            paint.setTextSize(radius);
            canvas.drawText(String.valueOf(progress), center, center + radius / 3, paint);
        }
    }
}
