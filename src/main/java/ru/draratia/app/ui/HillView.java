/*
 * Draws one translucent white hill, with a front or back shape, as a filled polygon. The
 * constructor reads the display size once, sizes the view from the display height and builds the
 * path, and onDraw fills that path on every draw.
 */
package ru.draratia.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class HillView extends View {

    public static final int FACTOR = 530;

    private Path hillPath;
    private Paint hillPaint;

    public HillView(Context context, boolean front) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Width scales with the display height only; for example, height 1920 gives 1080*1920/530
        // = 3912 in integer division.
        int width = 1080 * size.y / FACTOR;
        setLayoutParams(new LinearLayout.LayoutParams(width, size.y));

        setAlpha(0.2f);

        hillPaint = new Paint();
        hillPaint.setColor(Color.WHITE);
        hillPaint.setStyle(Paint.Style.FILL);

        // Path points are fractions of the display's width and height, not of this view's computed
        // width.
        hillPath = front ? createFrontHill(size) : createBackHill(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(hillPath, hillPaint);
    }

    private Path createFrontHill(Point size) {
        Path path = new Path();
        // Both shapes start and end at the bottom corners and close along the bottom edge, so the
        // fill covers everything below the ridge line.
        path.moveTo(0, size.y);
        path.lineTo(0, 0.48f * size.y);
        path.lineTo(0.13f * size.x, 0.4f * size.y);
        path.lineTo(0.4f * size.x, 0.34f * size.y);
        path.lineTo(0.6f * size.x, 0.45f * size.y);
        path.lineTo(0.7f * size.x, 0.47f * size.y);
        path.lineTo(size.x, 0.4f * size.y);
        path.lineTo(size.x, size.y);
        path.close();
        return path;
    }

    private Path createBackHill(Point size) {
        Path path = new Path();
        path.moveTo(0, size.y);
        path.lineTo(0, 0.38f * size.y);
        path.lineTo(0.3f * size.x, 0.47f * size.y);
        path.lineTo(0.6f * size.x, 0.41f * size.y);
        path.lineTo(0.8f * size.x, 0.3f * size.y);
        path.lineTo(size.x, 0.35f * size.y);
        path.lineTo(size.x, size.y);
        path.close();
        return path;
    }
}
