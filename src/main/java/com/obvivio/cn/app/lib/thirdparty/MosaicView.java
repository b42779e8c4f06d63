package com.obvivio.cn.app.lib.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvivio.cn.app.lib.BL;

import java.util.ArrayList;

/**
 * Shows a picture fitted to the view. In PATH mode the finger paints broad strokes; under them
 * the GRID effect shows the picture as square cells of one colour each, parted by lines of the
 * mosaic colour. save() writes the result at the source's size.
 */
public class MosaicView extends View {
    public enum Effect { GRID }

    public enum Mode { PATH }

    private String outPath;
    private Bitmap source;
    private Mode mode = Mode.PATH;
    private int mosaicColor = 0xFF000000;
    /** Strokes in the picture's own coordinates. */
    private final ArrayList<Path> strokes = new ArrayList<>();
    private Paint strokePaint;
    /** From the picture's coordinates to the view's. */
    private final Matrix toView = new Matrix();

    public MosaicView(Context context) {
        super(context);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcPath(String srcPath) {
        this.source = BitmapUtil.getImage(srcPath);
        this.strokePaint = null;
        requestLayout();
        invalidate();
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    /** GRID is the only effect. */
    public void setEffect(Effect effect) {
        this.strokePaint = null;
        invalidate();
    }

    public void setMosaicColor(int mosaicColor) {
        this.mosaicColor = mosaicColor;
        this.strokePaint = null;
        invalidate();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The side of one mosaic cell, in source pixels. */
    private int cellSize() {
        return Math.max(8, Math.max(source.getWidth(), source.getHeight()) / 40);
    }

    /** A paint whose strokes show the mosaicked picture. */
    private Paint strokePaint() {
        if (strokePaint == null) {
            int w = source.getWidth(), h = source.getHeight(), cell = cellSize();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] out = new int[w * h];
            for (int cy = 0; cy < h; cy += cell) {
                for (int cx = 0; cx < w; cx += cell) {
                    int color = pixels[Math.min(h - 1, cy + cell / 2) * w + Math.min(w - 1, cx + cell / 2)];
                    for (int y = cy; y < Math.min(h, cy + cell); y++) {
                        for (int x = cx; x < Math.min(w, cx + cell); x++) {
                            out[y * w + x] = (x == cx || y == cy) ? mosaicColor : color;
                        }
                    }
                }
            }
            Bitmap mosaic = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeWidth(cell * 3);
        }
        return strokePaint;
    }

    private void paint(Canvas canvas) {
        canvas.drawBitmap(source, 0, 0, null);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, strokePaint());
        }
    }

    /** Fits the picture into the view, centred. */
    private void fit() {
        float scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - source.getWidth() * scale) / 2, (getHeight() - source.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) return;
        fit();
        canvas.save();
        canvas.concat(toView);
        paint(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || mode != Mode.PATH) return false;
        fit();
        Matrix toSource = new Matrix();
        toView.invert(toSource);
        float[] point = {event.getX(), event.getY()};
        toSource.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path stroke = new Path();
                stroke.moveTo(point[0], point[1]);
                // A tap alone still paints a dot.
                stroke.lineTo(point[0] + 0.1f, point[1]);
                strokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!strokes.isEmpty()) strokes.get(strokes.size() - 1).lineTo(point[0], point[1]);
                break;
        }
        invalidate();
        return true;
    }

    /** Writes the picture, painted parts mosaicked, as a JPEG to the out path. */
    public boolean save() {
        if (source == null || outPath == null) return false;
        // paint() draws the source first, so a blank bitmap of its size is enough.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        paint(new Canvas(result));
        return BL.toFile(result, outPath);
    }
}
