/*
 * Forces its height to equal its measured width and scales the image with CENTER_CROP, so it shows
 * the same centred square that CropImageActivity cuts out. With guidelines ON it paints two white
 * vertical and two white horizontal lines over the image, while null leaves it plain. CropResult
 * carries the Uri or the error that CropImage reads back.
 */
package com.obralix.otajmatka.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square image view showing the centred square that gets cropped, with thirds lines when the
 * guidelines are on.
 */
public class CropImageView extends ImageView {

    private Guidelines guidelines;
    private Paint linePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height copies width, so a view 300 pixels wide is 300 tall whatever height the layout
        // asked for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guidelines == Guidelines.ON) {
            float w = getWidth();
            float h = getHeight();
            // i takes the values 1 and 2, which puts lines at the thirds: for a width of 300, at x
            // 100 and x 200.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3, 0, w * i / 3, h, linePaint);
                canvas.drawLine(0, h * i / 3, w, h * i / 3, linePaint);
            }
        }
    }

    public enum Guidelines {
        ON
    }

    public static class CropResult {

        private Uri uri;
        private Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
