// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the line chart view. It keeps the data and axis settings and draws each data set as a plain
// line (straight or cubic), with its filled area and circles when those are on; no axes, labels,
// legend or touch handling. The y range is the data's; the x range shown starts where moveViewTo
// put it and spans at most setVisibleXRangeMaximum.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private boolean touchEnabled = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewportLeftX = Float.NaN;

    public LineChart(Context context) {
        super(context);
        initPaints();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    /** Padding in pixels between the view's edges and the drawing area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Kept only: the stand-in reacts to no gesture. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes the axis ranges from the data again and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
            // The y range is exactly the data's; the library's y axes by default add 10% of the
            // range as space above and below.
            axisLeft.calculate(data.getYMin(), data.getYMax());
            axisRight.calculate(data.getYMin(), data.getYMax());
            xAxis.calculate(data.getXMin(), data.getXMax());
        }
        invalidate();
    }

    /** The widest x range shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Puts xValue at the left edge of the shown range; the whole y range stays shown. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // yValue and axis are ignored here; the library's moveViewTo also centers the view on
        // yValue along that axis.
        viewportLeftX = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty chart draws nothing here, while the library draws its no-data text instead.
        if (data == null || data.getEntryCount() == 0) return;
        float left = offsetLeft;
        float top = offsetTop;
        float right = getWidth() - offsetRight;
        float bottom = getHeight() - offsetBottom;
        if (right <= left || bottom <= top) return;

        float xRange = Math.min(visibleXRangeMaximum, data.getXMax() - data.getXMin());
        float xStart = Float.isNaN(viewportLeftX) ? data.getXMin() : viewportLeftX;
        xStart = Math.max(data.getXMin(), Math.min(xStart, data.getXMax() - xRange));
        float yMin = axisLeft.getAxisMinimum();
        float yMax = axisLeft.getAxisMaximum();
        float density = getResources().getDisplayMetrics().density;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int n = entries.size();
            if (n == 0) continue;
            float[] px = new float[n];
            float[] py = new float[n];
            for (int i = 0; i < n; i++) {
                Entry e = entries.get(i);
                px[i] = xRange > 0 ? left + (e.getX() - xStart) / xRange * (right - left) : (left + right) / 2f;
                py[i] = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
            }
            Path path = new Path();
            path.moveTo(px[0], py[0]);
            float k = set.getCubicIntensity();
            for (int i = 1; i < n; i++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    int pp = Math.max(i - 2, 0);
                    int nx = Math.min(i + 1, n - 1);
                    path.cubicTo(px[i - 1] + (px[i] - px[pp]) * k, py[i - 1] + (py[i] - py[pp]) * k,
                            px[i] - (px[nx] - px[i - 1]) * k, py[i] - (py[nx] - py[i - 1]) * k,
                            px[i], py[i]);
                } else {
                    path.lineTo(px[i], py[i]);
                }
            }
            if (set.isDrawFilledEnabled()) drawFill(canvas, set, path, px[0], px[n - 1], left, top, right, bottom, yMin, yMax);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
            if (set.isDrawCirclesEnabled()) {
                circlePaint.setColor(set.getCircleColor());
                // Circles are drawn solid, whereas the library by default leaves a hole of the
                // hole color in each.
                for (int i = 0; i < n; i++) canvas.drawCircle(px[i], py[i], set.getCircleRadius() * density, circlePaint);
            }
        }
        canvas.restore();
    }

    private void drawFill(Canvas canvas, LineDataSet set, Path line, float firstX, float lastX,
                          float left, float top, float right, float bottom, float yMin, float yMax) {
        IFillFormatter formatter = set.getFillFormatter();
        float fillY = formatter != null ? formatter.getFillLinePosition(set, this) : yMin;
        float fillPy = bottom - (fillY - yMin) / (yMax - yMin) * (bottom - top);
        Path area = new Path(line);
        area.lineTo(lastX, fillPy);
        area.lineTo(firstX, fillPy);
        area.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            canvas.save();
            canvas.clipPath(area);
            drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            fillPaint.setColor(set.getColor());
            fillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(area, fillPaint);
        }
    }
}
