/*
 * Draws a filled oval in a given colour with bold white text centred on it. The drawable is built
 * through Builder, whose fontSize is the only setting it carries into the drawable. beginConfig
 * and endConfig only return the builder, so calls can be chained in any order before build(text,
 * color).
 */
package com.zalteria.httpredirectiontrace.helpers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A solid round shape in one colour with a short text centred on it in white.
 */
public class TextIconDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextIconDrawable(String text, int color, int fontSize) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(fontSize);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is painted first so the text lands on top of it.
        super.draw(canvas);
        Rect bounds = getBounds();
        // The baseline puts the glyphs' vertical middle on the centre of the bounds. Ascent is
        // negative, so with ascent -30, descent 8 and a centre at 50, the baseline is 50 - (-22)/2
        // = 61.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public static class Builder {
        private int fontSize;

        public Builder beginConfig() {
            return this;
        }

        /** Text size in pixels. */
        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextIconDrawable build(String text, int color) {
            return new TextIconDrawable(text, color, fontSize);
        }
    }
}
