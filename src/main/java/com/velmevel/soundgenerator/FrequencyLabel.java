/*
 * Draws a frequency as centered text such as "440 Hz" inside a rectangle; setBounds must run
 * first, since it sets both the clip area and a text size of half the rectangle's shorter side.
 */
package com.velmevel.soundgenerator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import java.text.NumberFormat;

public class FrequencyLabel {

    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float textSize = 12.0f;
    private Rect bounds = new Rect();
    private Rect textBounds = new Rect();

    public FrequencyLabel() {
        textPaint.setColor(0xFFDDDFDE);
    }

    public void drawFrequency(Canvas canvas, double frequency) {
        try {
            int saveCount = canvas.save();
            canvas.clipRect(bounds);
            // The default-locale format also groups thousands, so 1234 shows as "1,234 Hz" in
            // English; below 150 one decimal is forced, so 60 shows as "60.0 Hz".
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(1);
            //less than 150hz show the decimal part as well
            if (frequency < 150) {
                numberFormat.setMinimumFractionDigits(1);
            } else {
                numberFormat.setMinimumFractionDigits(0);
            }
            String text = numberFormat.format(frequency) + " Hz";
            //rough baseline adjustment, since
            //Canvas#drawText treats y as the baseline
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The text size, rounded up by adding 0.9 before truncating, approximates the distance
            // from the top of the text to its baseline.
            int baseline = (int) (textPaint.getTextSize() + 0.9f);
            int verticalSpace = (bounds.height() - textBounds.height()) / 2;
            int horizontalSpace = (bounds.width() - textBounds.width()) / 2;
            canvas.drawText(text, bounds.left + horizontalSpace, bounds.top + verticalSpace + baseline, textPaint);
            canvas.restoreToCount(saveCount);
        } catch (Throwable t) {
        }
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
        int height = bounds.height();
        int width = bounds.width();
        if (height > width) {
            height = width;
        }
        // Integer division: a 400 by 101 rectangle gives a text size of 50.
        textSize = height / 2;
        textPaint.setTextSize(textSize);
    }
}
