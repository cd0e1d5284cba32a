/*
 * Converts the series values of a line chart into pixel positions and paints them as flat paths,
 * tubes, stacked bands or 3D ribbons, together with filled areas between pairs of series, sample
 * markers and labels. calculateChartData fills samplePoints with one x and y per series and
 * sample, and fills sampleXPositions with the shared column x positions. paintSeries, the area,
 * tube and label code, and the hit test in checkSelection all read those two arrays, so they must
 * be computed before painting or hit testing. The stacked and display3dOn flags are refreshed in
 * calculateChartData and calculateGraphBounds, and the 3D offset helpers read them. checkSelection
 * records sampleIndex, seriesIndex and lastPoint, and paintFloatingLabel later uses them to place
 * its box at the click.
 */
package com.bridalix.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
* Handles rendering of line charts.
*/


public class LineChartRenderer extends ChartRenderer {

    /**
     * Pixel coordinates indexed as [series][sample][0 for x, 1 for y], written by
     * calculateChartData. The y values already include the 3D depth shift and the per-series
     * layout shift. Painting code adds the centring offset from getSamplePoint3DX/Y and subtracts
     * depth3dPoint.x at draw time. In stacked mode, row line-1 supplies the base y for row line.
     */
    protected int[][][] samplePoints; // [series][sample][x|y]
    /**
     * The x pixel of each sample column, shared by every series; paintBelowLabels uses it to place
     * ticks and labels. calculateChartData only ever enlarges it, copying the old entries, so it
     * can hold more slots than there are samples.
     */
    private int[] sampleXPositions;
    /**
     * Copied from the chart in calculateChartData and calculateGraphBounds. When true, the 3D
     * depth is not split across series, and paintLine draws each series as a band on top of the
     * one before it.
     */
    private boolean stacked;
    /**
     * Index of the series most recently painted as selected, or -1 for none. paintLine sets it,
     * checkDataIntegrity clears it once it is beyond the series count, and paintSeries paints that
     * series once more so it ends up on top in 2D.
     */
    protected int lastSelectedLine;
    LineChart chart;


    /**
     * Shares the chart's legend and its grid and legend renderers through the inherited fields, so
     * layout and painting reuse the chart's own helpers. sampleXPositions is sized to the sample
     * count at construction time and is grown later if samples are added.
     */
    public LineChartRenderer(LineChart chart) {
        super(chart);
        this.chart = chart;
        legend = chart.legend;
        gridRenderer = chart.gridRenderer;
        legendRenderer = chart.legendRenderer;
        sampleXPositions = new int[chart.getSampleCount()];
        lastSelectedLine = -1;
    }


    /**
     * Resolves a point in three steps: the base class hit test first, then a legend entry, then
     * the first stored sample point within 3 pixels. The result also updates sampleIndex,
     * seriesIndex and lastPoint on this renderer, and a legend hit updates the same fields on
     * every overlay renderer.
     */
    public ChartSample checkSelection(Point point) {
        // A null point returns null straight away and leaves the previous selection state as it
        // was.
        if (point == null) {
            return null;
        }
        ChartSample selectedSample = super.checkSelection(point);
        int seriesCount = getSeriesCount();
        int max = getSampleCount();

        if (selectedSample == null) {
            int series = legendRenderer.getSelectedElement(point, legend);
            if (series > -1) {
                // A legend entry selects a whole series when there are several series, the chart
                // type is "line" or multi-series mode is on. In that case the sample index is -1
                // and the series is the clicked legend row.
                if (seriesCount > 1 || chart.chartType.equals("line") || chart.multiSeriesOn) {
                    selectedSample = new ChartSample(-1);
                    selectedSample.setSeries(series);
                }
                else if (series < max) {
                    selectedSample = chart.getSample(0, series);
                    if (selectedSample != null) {
                        selectedSample.setSeries(-1);
                    }
                }
                else {
                    // This branch is only reached when the legend index is at or past the sample
                    // count, so the lookup below is always made with sample index -1.
                    if (series >= max) {
                        series = -1;
                    }
                    selectedSample = chart.getSample(0, series);
                }
                // Overlays get the same sample and series so they highlight the legend selection
                // too. Their y is set to -1 and only the clicked x is copied.
                if (selectedSample != null && overlayRenderers != null) {
                    // Each non-null overlay gets the same sample and series indices, with the
                    // click x and a y of -1, so its own label and highlight follow the legend
                    // choice.
                    for (int x = overlayRenderers.size() - 1; x >= 0; x--) {
                        ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(x);
                        if (renderer != null) {
                            renderer.sampleIndex = selectedSample.getIndex();
                            renderer.seriesIndex = selectedSample.getSeries();
                            renderer.lastPoint.x = point.x;
                            renderer.lastPoint.y = -1;
                        }
                    }
                }
            }
        }
        // still no selected sample, check the set of samplePoints
        if (selectedSample == null && samplePoints != null) {
            // A tolerance of 3 makes a 7 by 7 pixel box around each point. For a point at (100,
            // 50), clicks from x 97 to 103 and y 47 to 53 match. The loops stop at the first
            // match, in series order and then sample order, so an earlier series wins where points
            // overlap.
            int offset = 3;
            for (int series = 0; selectedSample == null && series < samplePoints.length; series++) {
                for (int sample = 0; selectedSample == null && sample < samplePoints[series].length; sample++) {
                    Point samplePoint = new Point(samplePoints[series][sample][0], samplePoints[series][sample][1]);
                    // The stored x carries no leftward 3D shift, while the painted point is drawn
                    // depth3dPoint.x to the left. The hit box is moved the same way so that clicks
                    // match what is on screen.
                    if (chart.is3DModeOn()) {
                        samplePoint.x -= depth3dPoint.x;
                    }
                    // The single & operators evaluate every comparison, but the combined result is
                    // the same as with &&.
                    if ((point.x >= samplePoint.x - offset & point.x <= samplePoint.x + offset) & (point.y >= samplePoint.y - offset & point.y <= samplePoint.y + offset)) {
                        selectedSample = chart.getSample(series, sample);
                    }
                }
            }
        }
        // On a hit, the point is kept as lastPoint so that paintFloatingLabel can centre its box
        // on the click. On a miss, both indices become -1 and lastPoint keeps its old value.
        if (selectedSample != null) {
            sampleIndex = selectedSample.getIndex();
            seriesIndex = selectedSample.getSeries();
            lastPoint = point;
        }
        else {
            sampleIndex = -1;
            seriesIndex = -1;
        }
        return selectedSample;
    }


    public void render(Graphics g) {
        // The second argument is true exactly when servlet mode is off.
        render(g, !chart.isServletModeOn());
    }


    /**
     * After the grid, only one set of below-axis sample labels is drawn. These are this chart's
     * own labels if it has them on; otherwise they come from the first overlay whose chart is a
     * Chart and has them on. calculateGraphBounds makes the same choice when it reserves space at
     * the bottom, so the two must stay in step.
     */
    protected void paintGrid(Graphics g, Grid grid, Rectangle bounds) {
        gridRenderer.paintGrid(g, grid, bounds);

        if (!isAnyBelowLabelsOn()) {
            for (int i = 0; i < overlayRenderers.size(); i++) {
                ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
                if (renderer != null && renderer.chart instanceof Chart) {
                    if (renderer.isAnyBelowLabelsOn()) {
                        renderer.paintBelowLabels(g, bounds);
                        break;
                    }
                }
            }
        }
        else {
            paintBelowLabels(g, bounds);
        }
    }


    /**
     * Turns the chart values into pixel positions in samplePoints and sampleXPositions. It does
     * nothing unless the chart flags a recalculation or servlet mode is on, and it clears that
     * flag at the end.
     */
    protected void calculateChartData(Rectangle origBounds, Rectangle recalculatedBounds) {
        // Without the recalculation flag, the arrays from the previous pass are kept as they are.
        // Servlet mode recomputes on every call.
        if (!chart.needChartCalculation && !chart.isServletModeOn()) {
            return;
        }
        int samplesPerLine = getSampleCount();
        int lineCount = getSeriesCount();
        display3dOn = chart.is3DModeOn();
        stacked = chart.isStackedOn();

        // Zero positions are computed on the unadjusted bounds, before any point is placed.
        gridRenderer.computeZeroPositions(chart.getGrid(), origBounds);

        boolean is3dEnabled = chart.is3DModeOn();
        if (is3dEnabled) {
            // if a 3D size is specified use it
            if (chart.depth3d > -1) {
                // An explicit depth d gives an x of round(1.25 d) and a y of round(-d / 1.25). For
                // example, d = 10 gives (13, -8). The y is negative, so subtracting it later moves
                // points down.
                depth3dPoint.x = Math.round(chart.depth3d * 1.25f);
                depth3dPoint.y = Math.round(-chart.depth3d / 1.25f);
            }
            // in overlay mode, children use parents 3D properties
            else if (parentRenderer != null) {
                if (parentRenderer instanceof BarChartRenderer || parentRenderer instanceof LineChartRenderer) {
                    // Overlay children split the parent's depth evenly across the parent's series.
                    // For example, a parent depth x of 30 with 3 series gives each child 10, using
                    // integer division.
                    depth3dPoint.x = parentRenderer.depth3dPoint.x / parentRenderer.getSeriesCount();
                    depth3dPoint.y = parentRenderer.depth3dPoint.y / parentRenderer.getSeriesCount();
                }
            }
            // regular case
            else {
                // The default depth comes from the width, treated as at least 20 sample slots,
                // divided per series when unstacked with a floor of 4. For example, width 400 with
                // 10 samples and 2 unstacked series gives 20, then 10 slots, so 40 px per slot, x
                // = 50 and y = round(-32) = -32.
                int sampleCount = Math.max(samplesPerLine, 20);
                if (lineCount > 1 && !stacked) {
                    sampleCount = Math.max(sampleCount / lineCount, 4);
                }

                double sampleDepth3dX = (double) origBounds.width / (sampleCount);
                depth3dPoint.x = (int) Math.round(sampleDepth3dX * 1.25);
                depth3dPoint.y = (int) Math.round(-sampleDepth3dX / 1.25);
            }
        }

        // A new array is allocated only when the series count or the per-series sample count
        // changes. Otherwise the old array is reused, and the loop below overwrites every slot it
        // reaches.
        if (samplePoints == null || samplePoints.length != lineCount || samplePoints.length == 0 || samplePoints[0] == null || samplePoints[0].length != samplesPerLine) {
            samplePoints = new int[lineCount][samplesPerLine][2];
        }

        boolean rightToLeftOn = chart.isRightToLeftScrollingOn();
        // Slots stay 0 for series that have no valued sample or whose lookup fails.
        int[] lastSamples = new int[lineCount];

        // find the last sample with a value for each series, used for
        // right-to-left scrolling
        if (chart.isRightToLeftScrollingOn()) {
            for (int i = 0; i < lastSamples.length; i++) {
                ChartSample[] samples = null;
                // getSamples can throw IllegalArgumentException for an index; the exception is
                // swallowed and that series keeps 0.
                try {
                    samples = chart.getSamples(i);
                }
                catch (IllegalArgumentException e) {
                }
                if (samples != null) {
                    // Scans backwards and stops at the first valued sample, so the Math.max
                    // against 0 simply yields that index.
                    for (int x = samples.length - 1; x >= 0; x--) {
                        if (samples[x] != null && samples[x].hasValue()) {
                            lastSamples[i] = Math.max(lastSamples[i], x);
                            break;
                        }
                    }
                }
            }
        }

        // With more than two samples the spacing is width / (n - 1), which puts the first and last
        // samples on the left and right edges. For example, width 300 with 4 samples gives 100 px,
        // so samples sit at x, x+100, x+200 and x+300. With one or two samples the spacing is the
        // full width.
        double xWidth = recalculatedBounds.width;
        if (samplesPerLine > 2) {
            xWidth = (double) recalculatedBounds.width / (samplesPerLine - 1);
        }

        // The array only grows, and the existing entries are copied into the larger array.
        if (sampleXPositions == null || sampleXPositions.length < samplesPerLine) {
            int[] tmp = new int[samplesPerLine];
            if (sampleXPositions != null) {
                System.arraycopy(sampleXPositions, 0, tmp, 0, Math.min(sampleXPositions.length, tmp.length));
            }
            sampleXPositions = tmp;
        }
        int off = 0;

        // first calculate the X coordinates
        double currX = recalculatedBounds.x;

        // for right-to-left scrolling calculate the starting point from the
        // last sample label
        if (rightToLeftOn) {
            int lastSample = 0;
            String[] labels = chart.getSampleLabels();
            if (labels != null) {
                for (int x = labels.length - 1; x >= 0; x--) {
                    if (labels[x] != null) {
                        lastSample = Math.max(lastSample, x);
                        break;
                    }
                }
            }
            // Right-to-left scrolling moves the start so that the last labelled sample lands on
            // the right edge. For example, width 300, spacing 100 and the last label at index 1
            // start sample 0 at x+200, so sample 1 lands at x+300.
            currX += recalculatedBounds.width - (xWidth * lastSample);
        }

        for (int currSample = 0; currSample < samplesPerLine && currSample < sampleXPositions.length; currSample++) {
            // Rounds half away from zero so that negative positions round the same way as positive
            // ones: 2.5 becomes 3 and -2.5 becomes -3.
            if (currX >= 0) {
                off = (int) (currX + 0.5);
            }
            else {
                off = (int) (currX - 0.5);
            }
            sampleXPositions[currSample] = off;
            currX += xWidth;
        }

        // Each series restarts at the left edge. In right-to-left mode, its own last valued sample
        // is placed on the right edge, so series of different lengths line up at their ends.
        for (int line = 0; line < lineCount && samplePoints != null && line < samplePoints.length; line++) {
            currX = recalculatedBounds.x;

            // for right-to-left scrolling calculate the starting point of the line
            // from its last sample
            if (rightToLeftOn) {
                currX += recalculatedBounds.width - (xWidth * lastSamples[line]);
            }

            // lastValue holds the most recent real value of this series and is what stacked gaps
            // are interpolated from. It starts as NaN, so a gap before any value copies the next
            // value instead.
            double yOff = Double.NaN;
            double lastValue = Double.NaN;

            for (int sample = 0; sample < samplesPerLine && samplePoints[line] != null && sample < samplePoints[line].length; sample++) {
                if (currX >= 0) {
                    off = (int) (currX + 0.5);
                }
                else {
                    off = (int) (currX - 0.5);
                }

                try {
                    samplePoints[line][sample][0] = off;
                }
                catch (Exception ex) {
                }

                // with 3D line layout 0 each line gets its own depth offset
                if (is3dEnabled && chart.getLine3DLayout() == 0 && !stacked) {
                    // In layout 0 without stacking, series i moves right by depth.x * i /
                    // lineCount. For example, a depth of 30 with 3 series gives 0, 10 and 20. The
                    // compound += on the int slot truncates the double.
                    double xOffset = (double) depth3dPoint.x / lineCount * line;
                    try {
                        samplePoints[line][sample][0] += xOffset;
                    }
                    catch (Exception ex) {
                    }
                }
                double value = Double.NaN;
                try {
                    // getSampleValue can throw IllegalArgumentException; the value then stays NaN.
                    value = chart.getSampleValue(line, sample);
                    if (!(new Double(value).isNaN())) {
                        lastValue = value;
                    }
                    else {
                        // stacked lines interpolate a missing value towards the next sample with a value
                        if (stacked) {
                            // For a stacked gap, the loop finds the next valued sample x and steps
                            // one sample toward it: lastValue + (next - lastValue) / (x - sample).
                            // For example, 10 at sample 2, gaps at 3 and 4, and 40 at sample 5
                            // give 25, then 40. With connected lines on, the filled value is
                            // written back into the chart.
                            for (int x = sample + 1; x < samplesPerLine; x++) {
                                ChartSample nextSample = chart.getSample(line, x);
                                if (nextSample == null || !nextSample.hasValue()) {
                                    continue;
                                }
                                if (new Double(lastValue).isNaN()) {
                                    value = nextSample.getValue();
                                }
                                else {
                                    value = (nextSample.getValue() - lastValue) / (x - sample) + lastValue;
                                    lastValue = value;
                                    if (chart.isConnectedLinesOn(line)) {
                                        chart.setSampleValue(line, sample, value);
                                    }
                                }
                                break;
                            }
                            // With no later value, the last value is held flat; it stays NaN if
                            // the series has no earlier value either.
                            if ((new Double(value)).isNaN()) {
                                value = lastValue;
                            }
                        }
                    }
                }
                catch (IllegalArgumentException e) {
                }

                // Each series maps through its own range index to current upper and lower bounds.
                // Double division never throws, so equal bounds give an infinite or NaN ratio and
                // never reach the catch; paintSeries skips such series.
                int range = chart.getSeriesRange(line);
                double rangeMax = chart.getCurrentRange(range);
                double rangeMin = chart.getCurrentLowerRange(range);
                double ratio = Double.NaN;
                try {
                    ratio = (value - rangeMin) / (rangeMax - rangeMin);
                }
                catch (Exception ex) {
                }

                // Maps the ratio upward from the bottom edge. For example, y 20, height 200, range
                // 0 to 100 and value 25 give 20 + 200 - 50 = 170.
                yOff = origBounds.y + origBounds.height - origBounds.height * ratio;

                if ((line > 0) && stacked) // stacked line
                {
                    try {
                        // A stacked series sits on the previous series' stored y and rises by
                        // value / span of the height, ignoring the lower bound. For example, a
                        // base of 170, value 25, span 100 and height 200 give 120. The base
                        // already holds series 0's 3D shift, which is why only series 0 gets that
                        // shift below.
                        yOff = samplePoints[line - 1][sample][1] - origBounds.height * (value / (rangeMax - rangeMin));
                    }
                    catch (Exception ex) {
                    }
                }
                try {
                    // Same half-away-from-zero rounding as for x. A NaN y fails the >= test, and
                    // casting NaN to int gives 0, so a missing unstacked value is stored as y 0.
                    if (yOff >= 0) {
                        off = (int) (yOff + 0.5);
                    }
                    else {
                        off = (int) (yOff - 0.5);
                    }
                    samplePoints[line][sample][1] = off;
                }
                catch (Exception ex) {
                }

                // Adjust Y coordinate for 3D
                try {
                    // In stacked 3D, only series 0 moves down by the depth, and the others inherit
                    // it through the stacking base above. Unstacked series move down by -depth.y
                    // and then back up by depth.y / seriesCount * line. For example, -24 with 3
                    // series gives shifts of +24, +16 and +8.
                    if (is3dEnabled && stacked) {
                        if (line == 0) {
                            samplePoints[line][sample][1] -= depth3dPoint.y;
                        }
                    }
                    else if (is3dEnabled) {
                        samplePoints[line][sample][1] -= depth3dPoint.y;
                        double yOffset = (double) depth3dPoint.y / getSeriesCount() * line;
                        samplePoints[line][sample][1] += (int) Math.round(yOffset);
                    }
                }
                catch (Exception ex) {
                }
                currX += xWidth;
            }
        }
        // Clearing the flag makes later calls return early until the chart asks for a
        // recalculation again.
        chart.needChartCalculation = false;
    }


    /**
     * Drops a remembered selection that no longer names a series, for example after series were
     * removed, so that paintSeries does not repaint a missing index.
     */
    protected void checkDataIntegrity() {
        if (lastSelectedLine >= chart.getSeriesCount()) {
            lastSelectedLine = -1;
        }
    }


    protected void renderData(Graphics g, Rectangle recalculatedBounds, Rectangle origBounds) {
        paintSeries(g, recalculatedBounds, origBounds);
    }


    /**
     * Returns the chart's point for the sample only if it falls in the graph bounds grown by 1 px.
     * In 3D those bounds are also widened left by depth.x and extended down by -depth.y, where
     * points are drawn. Otherwise it returns null.
     */
    protected Point getSampleCenter(int line, int sample) {
        Rectangle bounds = new Rectangle(chart.getGraphBounds());
        bounds.grow(1, 1);
        if (chart.is3DModeOn()) {
            bounds.x -= depth3dPoint.x;
            bounds.width += depth3dPoint.x;
            bounds.height -= depth3dPoint.y;
        }
        Point sampleCenter = chart.getSamplePoint(line, sample);
        if (sampleCenter != null && bounds.contains(sampleCenter)) {
            return sampleCenter;
        }
        return null;
    }


    /**
     * Turns the legend-adjusted bounds into four margins around the chart size. It adds room below
     * for sample labels and at the right for half of the last label, adds room on the left and at
     * the bottom for 3D depth, then writes the result back into bounds for the grid renderer to
     * finish.
     */
    protected void calculateGraphBounds(Rectangle bounds) {
        legendRenderer.calculateGraphBounds(legend, bounds);
        Dimension size = chart.getSize();
        int left = bounds.x;
        // right and bottom are the gaps between the bounds and the chart's edges, for example
        // width 800, x 50 and bounds width 700 give right = 50.
        int right = size.width - bounds.width - bounds.x;
        int top = bounds.y;
        int bottom = size.height - bounds.height - bounds.y;
        display3dOn = chart.is3DModeOn();
        stacked = chart.isStackedOn();
        String[] sampleLabels = null;
        Font sampleFont = getFont("sampleLabelFont");
        int sampleLabelAngle = getLabelAngle("sampleLabelAngle");

        // Label metrics come from this chart or from the first overlay with below labels on. An
        // overlay that is a bar chart with bar labels on measures its bar labels and their font
        // and angle instead.
        if (!isAnyBelowLabelsOn()) {
            for (int i = 0; i < overlayRenderers.size(); i++) {
                ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
                if (renderer != null && (renderer.chart instanceof Chart)) {
                    if (renderer.isAnyBelowLabelsOn()) {
                        sampleFont = renderer.getFont("sampleLabelFont");
                        sampleLabelAngle = renderer.getLabelAngle("sampleLabelAngle");
                        sampleLabels = ((Chart) renderer.chart).getSampleLabels();
                        if (renderer instanceof BarChartRenderer) {
                            if (((BarChart) renderer.chart).isBarLabelsOn()) {
                                sampleFont = renderer.getFont("barLabelFont");
                                sampleLabelAngle = renderer.getLabelAngle("barLabelAngle");
                                sampleLabels = ((BarChart) renderer.chart).getBarLabels();
                            }
                        }
                        break;
                    }
                }
            }
        }
        else {
            sampleLabels = chart.getSampleLabels();
        }

        // The reserved height is the tallest angled label plus 6, minus the font's maximum descent
        // when the angle is a multiple of 180. For example, a tallest label of 14 with descent 3
        // reserves 17 px.
        if (getSampleCount() > 0 && sampleLabels != null) {
            FontMetrics metrics = getFontMetrics(sampleFont);
            int maxLabelHeight = 0;
            for (int x = 0; x < sampleLabels.length; x++) {
                Dimension labelSize = getLabelSize(sampleLabels[x], metrics);
                maxLabelHeight = Math.max(getAngledLabelSize(labelSize, sampleLabelAngle).height, maxLabelHeight);
            }
            maxLabelHeight += 6;
            if (sampleLabelAngle % 180 == 0) {
                maxLabelHeight -= metrics.getMaxDescent();
            }
            bottom += maxLabelHeight;
            // The last label is always read from this chart, even when the measured labels came
            // from an overlay; an out-of-range index is swallowed and leaves it null.
            String lastLabel = null;
            try {
                lastLabel = chart.getSampleLabel(getSampleCount() - 1);
            }
            catch (IllegalArgumentException e) {
            }
            int endLabelWidth = 0;
            if (lastLabel != null) {
                Dimension labelSize = getAngledLabelSize(getLabelSize(lastLabel, metrics), sampleLabelAngle);
                endLabelWidth = labelSize.width / 2;
            }
            // The right margin is at least half the last label's angled width plus 5, so a label
            // centred on the right edge still fits. For example, a 40 px label needs 25.
            right = Math.max(right, endLabelWidth + 5);
        }

        if (display3dOn) {
            // if 3D size is given use it directly
            if (chart.depth3d > -1) {
                // An explicit depth d adds d / 1.25 below and 1.25 d on the left, truncated by the
                // int compound assignment. For example, d = 10 adds 8 below and 12 on the left.
                bottom += chart.depth3d / 1.25f;
                left += chart.depth3d * 1.25f;
            }
            else {
                // The default depth uses at least 20 slots, split per series when unstacked with a
                // floor of 4. For example, width 400 with one series gives (int)(500 / 21.25) = 23
                // on the left. The bottom step divides the remaining width by the slot count in
                // integer arithmetic first, so 377 gives 18, then 14.
                int sampleCount = Math.max(20, getSampleCount());
                int seriesCount = getSeriesCount();
                if (seriesCount > 1 && !stacked) {
                    sampleCount = Math.max(sampleCount / seriesCount, 4);
                }
                int sampleDepth3dX = (int) (bounds.width * 1.25f / (sampleCount + 1.25f));
                left += sampleDepth3dX;
                bottom += (int) Math.round((size.width - left - right) / sampleCount / 1.25);
            }
        }

        // The margins are turned back into a rectangle inside the chart size, which the grid
        // renderer then adjusts.
        bounds.x = left;
        bounds.width = size.width - left - right;
        bounds.y = top;
        bounds.height = size.height - top - bottom;

        gridRenderer.layoutGraphBounds(chart.getGrid(), bounds);
    }


    /**
     * Painting order matters: 3D ribbons first, then areas between paired series, then 2D lines
     * from the last series to the first, then the selected line again, and labels last. Each later
     * layer covers the earlier ones.
     */
    private void paintSeries(Graphics g, Rectangle bounds, Rectangle origBounds) {
        int lineCount = getSeriesCount();
        // Without series, no line, area or label is painted.
        if (lineCount <= 0) {
            if (display3dOn && parentRenderer == null) {
                g.setColor(chart.getBackground());
                Polygon poly = new Polygon();
                poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
                poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height - depth3dPoint.y + 1);
                poly.addPoint(bounds.x + bounds.width - depth3dPoint.x - 1, bounds.y + bounds.height - depth3dPoint.y + 1);
                poly.xpoints[0] = bounds.x;
                poly.ypoints[0] = bounds.y;
                poly.xpoints[1] = bounds.x - depth3dPoint.x;
                poly.ypoints[1] = bounds.y;
                poly.xpoints[2] = bounds.x - depth3dPoint.x;
                poly.ypoints[2] = bounds.y - depth3dPoint.y;
                g.setColor(chart.getBackground());
                g.setColor(chart.getChartForeground());
            }
            return;
        }

        // Each bounding entry names two series whose gap is filled, and its index also selects the
        // fill's second colour through getAreaColor2.
        int[][] boundingLines = chart.boundingLines;
        Color[] boundingLineColors = chart.boundingLineColors;

        if (display3dOn) {
            // In 3D, unstacked series go from the last to the first, so series 0, which has the
            // smallest layout shift, is painted last. Stacked series reverse the index and go from
            // first to last, so each band is painted after the one it rests on.
            for (int line = lineCount - 1; line >= 0; line--) {
                int range = chart.getSeriesRange(line);
                // A series whose range has equal bounds is skipped, since its computed coordinates
                // are not finite.
                if (chart.getCurrentRange(range) != chart.getCurrentLowerRange(range)) {
                    if (stacked) {
                        int newLine = lineCount - line - 1;
                        paintLine(g, newLine, bounds, origBounds, chart.getSampleColor(newLine), chart.isSelected(newLine, -1));
                    }
                    else {
                        paintLine(g, line, bounds, origBounds, chart.getSampleColor(line), chart.isSelected(line, -1));
                    }
                }
            }
        }

        // paint bounding areas
        boolean paintSelectedLine = true;
        // Areas are skipped in stacked mode and when the range tied to the entry's own index has
        // equal bounds. Areas without a colour fall back to light grey. If either side of an area
        // is the selected line, the later top repaint of the selected line is left out.
        for (int n = 0; boundingLines != null && n < boundingLines.length; n++) {
            int range = chart.getSeriesRange(n);
            if (stacked || chart.getCurrentRange(range) == chart.getCurrentLowerRange(range)) {
                continue;
            }
            if (boundingLines[n] != null) {
                Color color = new Color(231, 231, 231);
                if (boundingLineColors != null && n < boundingLineColors.length && boundingLineColors[n] != null) {
                    color = boundingLineColors[n];
                }
                paintArea(g, n, boundingLines[n][0], boundingLines[n][1], bounds, origBounds, color, false);
                if (boundingLines[n][0] == lastSelectedLine || boundingLines[n][1] == lastSelectedLine) {
                    paintSelectedLine = false;
                }
            }
        }

        if (!display3dOn) {
            // Painting from the last series to the first leaves series 0 on top in 2D.
            for (int z = lineCount - 1; z >= 0; z--) {
                int range = chart.getSeriesRange(z);
                if (chart.getCurrentRange(range) == chart.getCurrentLowerRange(range)) {
                    continue;
                }
                paintLine(g, z, bounds, origBounds, chart.getSampleColor(z), chart.isSelected(z, -1));
            }
        }
        // The selected series is painted a second time so that it lies above the others.
        if (!display3dOn && paintSelectedLine && lastSelectedLine >= 0) {
            paintLine(g, lastSelectedLine, bounds, origBounds, chart.getSampleColor(lastSelectedLine), chart.isSelected(lastSelectedLine, -1));
        }
        // Labels come after every line and area so that nothing covers them.
        if (chart.isValueLabelsOn(-1) || chart.isSampleLabelsOn() || chart.isSeriesLabelsOn()) {
            paintValueLabels(g, bounds, origBounds);
        }

        if (display3dOn && parentRenderer == null) {
            g.setColor(chart.getBackground());
            Polygon poly = new Polygon();
            poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
            poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height - depth3dPoint.y + 1);
            poly.addPoint(bounds.x + bounds.width - depth3dPoint.x - 1, bounds.y + bounds.height - depth3dPoint.y + 1);
            poly.xpoints[0] = bounds.x;
            poly.ypoints[0] = bounds.y;
            poly.xpoints[1] = bounds.x - depth3dPoint.x;
            poly.ypoints[1] = bounds.y;
            poly.xpoints[2] = bounds.x - depth3dPoint.x;
            poly.ypoints[2] = bounds.y - depth3dPoint.y;
            g.setColor(chart.getBackground());
            g.setColor(chart.getChartForeground());
        }
    }


    /**
     * Remembers a selected series, sets a clip, builds one path through the valued points, and
     * then draws it in one of four ways: tube for line style 1, band when stacked, ribbon in 3D,
     * or a plain stroke with markers. An index outside the series count throws
     * IllegalArgumentException.
     */
    protected void paintLine(Graphics g, int line, Rectangle bounds, Rectangle origBounds, Color lineColor, boolean isLineSelected) {
        int lineCount = getSeriesCount();
        if (line < 0 || line >= lineCount) {
            throw new IllegalArgumentException("Invalid series: " + line);
        }
        if (isLineSelected) {
            lastSelectedLine = line;
        }
        ChartSample[] samples = chart.getSamples(line);
        if (samples == null || samples.length == 0) {
            return;
        }
        // Nothing is drawn for a series that calculateChartData has not laid out yet.
        if (samplePoints == null || line >= samplePoints.length) {
            return;
        }
        if (display3dOn) {
            // The 3D clip is the union of the graph rectangle and the same rectangle moved by
            // -depth3dPoint, traced as a six-point outline, so ribbons drawn toward the front stay
            // visible.
            Polygon poly = new Polygon();
            poly.addPoint(bounds.x - depth3dPoint.x, bounds.y - depth3dPoint.y);
            poly.addPoint(bounds.x, bounds.y);
            poly.addPoint(bounds.x + bounds.width, bounds.y);
            poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
            poly.addPoint(bounds.x + bounds.width - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
            poly.addPoint(bounds.x - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);
            g.setClip(poly);
        }
        else {
            // The 2D clip starts one pixel right of the left edge and reaches one pixel below the
            // bottom edge.
            g.setClip(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height + 1);
        }

        GeneralPath generalPath = new GeneralPath();
        boolean currSampleOn, nextSampleOn;
        // A segment is drawn to the next point when both ends have values. A gap starts a new
        // subpath at the next point, unless connected lines are on and the path has a current
        // point. For example, with values at 0, 1 and 3, the plain result is 0 to 1 and a lone 3,
        // while connected lines give 0 to 1 to 3.
        for (int sample = 0; sample < samples.length - 1 && sample < samplePoints[line].length - 1; sample++) {
            currSampleOn = samples[sample] != null && samples[sample].hasValue();
            nextSampleOn = samples[sample + 1] != null && samples[sample + 1].hasValue();

            if (sample == 0 && currSampleOn) {
                generalPath.moveTo(samplePoints[line][sample][0], samplePoints[line][sample][1]);
            }
            // GeneralPath.getCurrentPoint is null until the first moveTo, so a series cannot
            // bridge a gap before its first drawn point.
            boolean bridged = chart.isConnectedLinesOn(line) && generalPath.getCurrentPoint() != null;
            if (nextSampleOn && (currSampleOn || bridged)) {
                generalPath.lineTo(samplePoints[line][sample + 1][0], samplePoints[line][sample + 1][1]);
            }
            else {
                if (!bridged) {
                    generalPath.moveTo(samplePoints[line][sample + 1][0], samplePoints[line][sample + 1][1]);
                }
            }
        }
        int lineStyle = chart.getLineStyle(line);

        if (lineStyle == 1) {
            paintTubeLine((Graphics2D) g, samples, line, bounds, origBounds, generalPath, isLineSelected);
        }
        else if (stacked) {
            paintStackedLine((Graphics2D) g, samples, line, bounds, origBounds, lineColor, isLineSelected);
        }
        else if (display3dOn) {
            paintSimple3DLine((Graphics2D) g, samples, line, bounds, origBounds, lineColor, isLineSelected);
        }
        else {
            if (chart.isSeriesLineOn(line)) {
                paintSeriesLine((Graphics2D) g, line, origBounds, generalPath, lineColor, isLineSelected);
            }
            paintSampleHighlights(g, samples, line, bounds, lineColor);
        }
        // Resets the clip to a very large rectangle instead of restoring the earlier clip, so
        // callers must not rely on a clip set before this call.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }


    /**
     * Strokes the path with the series width, butt caps and miter joins. The series dash array is
     * used only when its first entry is non-zero, with a miter limit of 1 and dash phase 0. A
     * horizontal gradient runs across origBounds from the line colour to the second colour, or to
     * the same colour when there is none. Both colours are darkened when the series is selected,
     * and the stroke is reset to 1 px afterwards.
     */
    private void paintSeriesLine(Graphics2D g2, int line, Rectangle origBounds, GeneralPath generalPath, Color lineColor, boolean isLineSelected) {
        // paint line
        BasicStroke stroke = new BasicStroke(chart.getLineWidth(line), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

        float[] lineStyle = chart.getLineStroke(line);
        if (lineStyle != null && lineStyle.length > 0 && lineStyle[0] != 0) {
            stroke = new BasicStroke(chart.getLineWidth(line), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, lineStyle, 0);
        }

        Color color2 = chart.getSampleColor2(line);
        if (color2 == null) {
            color2 = lineColor;
        }
        if (isLineSelected) {
            lineColor = getDarker(lineColor);
            color2 = getDarker(color2);
        }
        GradientPaint gradient = new GradientPaint(origBounds.x, 0, lineColor, origBounds.x + origBounds.width, 0, color2);
        g2.setPaint(gradient);
        g2.setStroke(stroke);
        g2.draw(generalPath);
        g2.setStroke(new BasicStroke(1));
    }


    /**
     * Draws markers only for samples that have a value and have highlighting on. Each position is
     * moved by the 3D centring offset and shifted left by depth.x. Markers outside the bounds,
     * widened by the depth, are skipped, and any exception, such as an index past samplePoints,
     * skips just that sample.
     */
    protected void paintSampleHighlights(Graphics g, ChartSample[] samples, int line, Rectangle bounds, Color lineColor) {
        for (int sample = 0; samples != null && sample < samples.length; sample++) {
            ChartSample currSample = samples[sample];
            if (!chart.isSampleHighlightOn(line, sample) || currSample == null || !currSample.hasValue()) {
                continue;
            }
            try {
                int samplePoint3dX = samplePoints[line][sample][0];
                int samplePoint3dY = samplePoints[line][sample][1];

                samplePoint3dX = getSamplePoint3DX(samplePoint3dX, line) - depth3dPoint.x;
                samplePoint3dY = getSamplePoint3DY(samplePoint3dY, line);

                if (samplePoint3dY < bounds.y || samplePoint3dY > bounds.y + bounds.height - depth3dPoint.y || samplePoint3dX < bounds.x - depth3dPoint.x || samplePoint3dX > bounds.x + bounds.width + 1 + depth3dPoint.x) {
                    continue;
                }
                paintSampleHighlight(g, line, sample, samplePoint3dX, samplePoint3dY, lineColor);
            }
            catch (Exception ex) {
            }
        }
    }


    /**
     * Draws each segment between consecutive samples as a parallelogram through paint3DLine. In
     * layout 0 without stacking the depth is split across series, and the ribbon is centred by
     * half the unused depth, (1 - depth) * lineDepth * 0.5. For example, a line depth of 10 and a
     * 3D depth of 0.4 give an offset of 3.
     */
    protected void paintSimple3DLine(Graphics2D g2, ChartSample[] samples, int line, Rectangle bounds, Rectangle origBounds, Color lineColor, boolean isSelected) {
        Color lineColor2 = chart.getSampleColor2(line);
        if (isSelected) {
            lineColor = getDarker(lineColor);
            lineColor2 = getDarker(lineColor2);
        }
        int seriesCount = chart.getSeriesCount();
        double lineDepth3dX = depth3dPoint.x;
        double lineDepth3dY = depth3dPoint.y;

        if (chart.getLine3DLayout() == 0 && !stacked) {
            lineDepth3dX = depth3dPoint.x / (double) seriesCount;
            lineDepth3dY = depth3dPoint.y / (double) seriesCount;
        }
        double depth = chart.getLine3DDepth(line);
        int offsetX = (int) ((1.0 - depth) * lineDepth3dX * 0.5);
        int offsetY = (int) ((1.0 - depth) * lineDepth3dY * 0.5);

        // The previous point starts at sample 0 even when it has no value, and each valued sample
        // replaces it, so with connected lines on, a gap is bridged from the last valued point.
        int prevSamplePoint3dX = samplePoints[line][0][0] - depth3dPoint.x;
        int prevSamplePoint3dY = samplePoints[line][0][1];
        int samplePoint3dX, samplePoint3dY, nextSamplePoint3dX, nextSamplePoint3dY;

        boolean currSampleOn, nextSampleOn;
        int sample = 0;
        for (sample = 0; sample < samples.length - 1; sample++) {
            boolean highlightOn = chart.isSampleHighlightOn(line, sample);
            // Validity here is read from the value field directly: a sample counts when its value
            // is non-null and not NaN.
            currSampleOn = samples[sample] != null && samples[sample].value != null && !samples[sample].value.isNaN();
            nextSampleOn = samples[sample + 1] != null && samples[sample + 1].value != null && !samples[sample + 1].value.isNaN();

            if (currSampleOn) {
                samplePoint3dX = samplePoints[line][sample][0] - depth3dPoint.x + offsetX;
                samplePoint3dY = samplePoints[line][sample][1] + offsetY;
                prevSamplePoint3dX = samplePoint3dX;
                prevSamplePoint3dY = samplePoint3dY;
            }
            if (currSampleOn || chart.isConnectedLinesOn(line)) {
                if (nextSampleOn) {
                    nextSamplePoint3dX = samplePoints[line][sample + 1][0] - depth3dPoint.x + offsetX;
                    nextSamplePoint3dY = samplePoints[line][sample + 1][1] + offsetY;

                    // A highlighted sample has its marker painted at the segment start. The
                    // segment is then shortened by half the marker size at each end, so the ribbon
                    // does not cover the marker.
                    if (highlightOn) {
                        paintSampleHighlight(g2, line, sample, prevSamplePoint3dX, prevSamplePoint3dY, lineColor);
                        int size = chart.getSampleHighlightSize(line);
                        prevSamplePoint3dX += size / 2;
                        nextSamplePoint3dX -= size / 2;
                    }
                    if (chart.isSeriesLineOn(line)) {
                        GradientPaint gradient;
                        double lineAngle = 0.0;
                        // The slope is positive when the segment rises on screen, because y grows
                        // downward. Steeper rises than 0.69, for example 7 px up over 10 px
                        // across, get the darker shade.
                        if (nextSamplePoint3dX - prevSamplePoint3dX != 0) {
                            lineAngle = (double) (prevSamplePoint3dY - nextSamplePoint3dY) / (nextSamplePoint3dX - prevSamplePoint3dX);
                        }
                        if (lineColor2 == null) {
                            g2.setColor(lineAngle > 0.69 ? getDarker(lineColor) : lineColor);
                        }
                        else {
                            if (lineAngle > 0.69) {
                                gradient = new GradientPaint(origBounds.x, 0, getDarker(lineColor), origBounds.x + origBounds.width, 0, getDarker(lineColor2));
                            }
                            else {
                                gradient = new GradientPaint(origBounds.x, 0, lineColor, origBounds.x + origBounds.width, 0, lineColor2);
                            }
                            g2.setPaint(gradient);
                        }
                        // paint3DLine fills with whatever colour or paint is current on g2, which
                        // is the shade chosen just above.
                        paint3DLine(g2, line, prevSamplePoint3dX, prevSamplePoint3dY, nextSamplePoint3dX, nextSamplePoint3dY, 0, lineColor, true, false, chart.isOutlineOn(line));
                    }
                }
            }
        }
        // After the loop, sample is the last index. The loop paints markers only at segment
        // starts, so the final sample's marker is painted here.
        ChartSample currSample = samples[sample];
        if (chart.isSampleHighlightOn(line, sample) && currSample != null && currSample.hasValue()) {
            samplePoint3dX = samplePoints[line][sample][0];
            samplePoint3dY = samplePoints[line][sample][1];
            samplePoint3dX = getSamplePoint3DX(samplePoint3dX, line) - depth3dPoint.x;
            samplePoint3dY = getSamplePoint3DY(samplePoint3dY, line);
            paintSampleHighlight(g2, line, sample, samplePoint3dX, samplePoint3dY, lineColor);
        }
    }


    /**
     * Draws the ribbon top through paintSimple3DLine, then fills the band between this series and
     * the series below it for every pair of valued samples. Series 0 rests on the graph bottom. In
     * 3D, a side face closes the band at the last sample.
     */
    protected void paintStackedLine(Graphics2D g2, ChartSample[] samples, int line, Rectangle bounds, Rectangle origBounds, Color lineColor, boolean isSelected) {
        Color lineColor2 = chart.getSampleColor2(line);
        if (isSelected) {
            lineColor = getDarker(lineColor);
            lineColor2 = getDarker(lineColor2);
        }
        paintSimple3DLine(g2, samples, line, bounds, origBounds, lineColor, isSelected);

        // In 2D both depths are 0, so the offsets vanish and the band is drawn flat.
        int depth3dX = (display3dOn) ? depth3dPoint.x : 0;
        int depth3dY = (display3dOn) ? depth3dPoint.y : 0;

        double depth = chart.getLine3DDepth(line);
        int offsetX = (int) ((1.0 - depth) * depth3dX * 0.5);
        int offsetY = (int) ((1.0 - depth) * depth3dY * 0.5);

        GeneralPath gp = new GeneralPath();
        boolean currSampleOn, nextSampleOn;
        for (int sample = 0; sample < samples.length - 1; sample++) {
            currSampleOn = samples[sample] != null && samples[sample].value != null && !samples[sample].value.isNaN();
            nextSampleOn = samples[sample + 1] != null && samples[sample + 1].value != null && !samples[sample + 1].value.isNaN();
            int x1 = samplePoints[line][sample][0] - depth3dX + offsetX;
            int y1 = samplePoints[line][sample][1] + offsetY;
            int x2 = samplePoints[line][sample + 1][0] - depth3dX + offsetX;
            int y2 = samplePoints[line][sample + 1][1] + offsetY;
            int x2b = samplePoints[line][sample + 1][0] - depth3dX + offsetX;
            // The lower edge follows the previous series at the same sample. For series 0 it
            // follows the graph bottom, moved down by -depth3dPoint.y in 3D, plus the centring
            // offset.
            int y2b = (line > 0 ? samplePoints[line - 1][sample + 1][1] : bounds.y + bounds.height - depth3dY) + offsetY;
            int x1b = samplePoints[line][sample][0] - depth3dX + offsetX;
            int y1b = (line > 0 ? samplePoints[line - 1][sample][1] : bounds.y + bounds.height - depth3dY) + offsetY;

            // The band is a quadrilateral: the top edge runs along this series and the bottom edge
            // runs back along the base.
            if (currSampleOn && nextSampleOn) {
                gp.reset();
                gp.moveTo(x1, y1);
                gp.lineTo(x2, y2);
                gp.lineTo(x2b, y2b);
                gp.lineTo(x1b, y1b);
                if (lineColor2 == null) {
                    g2.setColor(lineColor);
                }
                else {
                    g2.setPaint(new GradientPaint(origBounds.x, 0, lineColor, origBounds.x + origBounds.width, 0, lineColor2));
                }
                g2.fill(gp);
                if (chart.isOutlineOn(line)) {
                    if (lineColor2 == null) {
                        g2.setColor(getDarker(lineColor));
                    }
                    else {
                        g2.setPaint(new GradientPaint(origBounds.x, 0, getDarker(lineColor), origBounds.x + origBounds.width, 0, getDarker(lineColor2)));
                    }
                    // The top edge is always outlined, and the base only for series 0, since
                    // higher bands share their base with the band below. The left end is closed at
                    // the first segment, and the right end at the segment that ends at the chart's
                    // last sample.
                    g2.drawLine(x1, y1, x2, y2);
                    if (line == 0) {
                        g2.drawLine(x1b, y1b, x2b, y2b);
                    }
                    if (sample == 0) {
                        g2.drawLine(x1, y1, x1b, y1b);
                    }
                    if (sample == chart.getSampleCount() - 2) {
                        g2.drawLine(x2, y2, x2b, y2b);
                    }
                }

                if (display3dOn) {
                    if (sample == 0 && chart.isOutlineOn(line)) {
                        g2.setColor(getDarker(lineColor));
                        g2.drawLine(x1, y1, x1b, y1b);
                    }
                    // At the last segment, a parallelogram runs back from the front right edge by
                    // the depth minus twice the centring offset, forming the band's end face in
                    // the second colour when one is set.
                    if (sample == samples.length - 2) {
                        gp.reset();
                        gp.moveTo(x2, y2);
                        gp.lineTo(x2 + depth3dX - offsetX * 2, y2 + depth3dY - offsetY * 2);
                        gp.lineTo(x2 + depth3dX - offsetX * 2, y2b + depth3dY - offsetY * 2);
                        gp.lineTo(x2b, y2b);
                        gp.closePath();
                        Color color = lineColor2 != null ? lineColor2 : lineColor;
                        g2.setColor(color);
                        g2.fill(gp);

                        if (chart.isOutlineOn(line)) {
                            g2.setColor(getDarker(color));
                            g2.drawLine(x2, y2, x2 + depth3dX - offsetX * 2 - 1, y2 + depth3dY - offsetY * 2);
                            g2.drawLine(x2, y2, x2b, y2b - 1);
                            g2.drawLine(x2 + depth3dX - offsetX * 2 - 1, y2 + depth3dY - offsetY * 2 + 1, x2 + depth3dX - offsetX * 2 - 1, y2b + depth3dY - offsetY * 2 - 1);
                            if (line == 0) {
                                g2.drawLine(x2b, y2b, x2 + depth3dX - offsetX * 2 - 1, y2b + depth3dY - offsetY * 2);
                            }
                        }
                    }
                }
            }
            // Stacked markers are drawn here only in 2D, darkened, at the segment start; in 3D,
            // paintSimple3DLine draws them.
            if (currSampleOn && chart.isSampleHighlightOn(line, sample) && !display3dOn) {
                paintSampleHighlight(g2, line, sample, x1, y1, getDarker(lineColor));
            }
        }
    }


    /**
     * A width of 1 falls back to the plain stroke. Otherwise each segment is stroked into a
     * rectangle, its four corners are taken, the corners at the joint are moved to meet the
     * previous segment, and the piece between joints is filled with a repeating gradient across
     * the tube width.
     */
    protected void paintTubeLine(Graphics2D g, ChartSample[] samples, int line, Rectangle bounds, Rectangle origBounds, GeneralPath generalPath, boolean isSelected) {
        // stroke points and adjusted corners of the previous segment
        Point2D.Float point1p = new Point2D.Float();
        Point2D.Float point2p = new Point2D.Float();
        Point2D.Float point1pp = new Point2D.Float();
        Point2D.Float point2pp = new Point2D.Float();
        Color color = chart.getSampleColor(line);
        Color color2 = chart.getSampleColor2(line);
        if (isSelected) {
            color = getDarker(getDarker(color));
            color2 = getDarker(getDarker(color2));
        }
        // When both colours match, a brighter and a twice-darkened version are used instead, so
        // the tube still shows shading.
        if (color.equals(color2)) {
            color2 = getDarker(getDarker(color));
            color = getBrighter(color);
        }
        int lineWidth = chart.getLineWidth(line);
        if (lineWidth == 1) {
            paintSeriesLine(g, line, origBounds, generalPath, color, isSelected);
            return;
        }
        BasicStroke segmentStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

        // The loop covers every sample. The last sample gets a zero-length line, and its corners
        // are replaced by the previous segment's end corners below, so each pass fills the segment
        // before it.
        for (int i = 0; i < samples.length; i++) {
            int x1 = getSamplePoint3DX(samplePoints[line][i][0], line) - depth3dPoint.x;
            int y1 = getSamplePoint3DY(samplePoints[line][i][1], line);
            int x2 = x1;
            int y2 = y1;

            if (i < samples.length - 1) {
                x2 = getSamplePoint3DX(samplePoints[line][i + 1][0], line) - depth3dPoint.x;
                y2 = getSamplePoint3DY(samplePoints[line][i + 1][1], line);
            }
            // the first four points of the stroked segment outline are its corners
            Shape lineShape = new Line2D.Float(x1, y1, x2, y2);
            Shape fatLineShape = segmentStroke.createStrokedShape(lineShape);
            PathIterator pathIterator = fatLineShape.getPathIterator(null);
            float[] point = new float[2];
            // The code treats the first and fourth outline points as the corners at the segment
            // start, and the second and third as the corners at its end.
            pathIterator.currentSegment(point);
            Point2D.Float point1 = new Point2D.Float(point[0], point[1]);
            pathIterator.next();
            pathIterator.currentSegment(point);
            Point2D.Float point2 = new Point2D.Float(point[0], point[1]);
            pathIterator.next();
            pathIterator.currentSegment(point);
            Point2D.Float point3 = new Point2D.Float(point[0], point[1]);
            pathIterator.next();
            pathIterator.currentSegment(point);
            Point2D.Float point4 = new Point2D.Float(point[0], point[1]);

            Point2D.Float adjustedPoint1 = new Point2D.Float(point1.x, point1.y);
            Point2D.Float adjustedPoint4 = new Point2D.Float(point4.x, point4.y);

            if (i > 0) {
                if (i == samples.length - 1) {
                    adjustedPoint1 = point1p;
                    adjustedPoint4 = point2p;
                }
                else {
                    // move the corners to where this segment meets the previous one
                    double shift = lineWidth / (2.0 * Math.tan(Math.acos(point1.distance(point1p) / lineWidth)));
                    double segmentLength = point2.distance(point1);
                    float xLength = point2.x - point1.x;
                    float yLength = point2.y - point1.y;
                    double xOffset = shift * xLength / segmentLength;
                    double yOffset = shift * yLength / segmentLength;
                    // The sign of the shift comes from which side of the previous corner this
                    // corner lies on in x.
                    if (point1.x < point1p.x) {
                        adjustedPoint1.x = point1.x + (float) xOffset;
                        adjustedPoint1.y = point1.y + (float) yOffset;
                    }
                    else {
                        adjustedPoint1.x = point1.x - (float) xOffset;
                        adjustedPoint1.y = point1.y - (float) yOffset;
                    }

                    shift = lineWidth / (2.0 * Math.tan(Math.acos(point4.distance(point2p) / lineWidth)));
                    segmentLength = point3.distance(point4);
                    xLength = point3.x - point4.x;
                    yLength = point3.y - point4.y;
                    xOffset = shift * xLength / segmentLength;
                    yOffset = shift * yLength / segmentLength;
                    if (point4.x < point2p.x) {
                        adjustedPoint4.x = point4.x + (float) xOffset;
                        adjustedPoint4.y = point4.y + (float) yOffset;
                    }
                    else {
                        adjustedPoint4.x = point4.x - (float) xOffset;
                        adjustedPoint4.y = point4.y - (float) yOffset;
                    }
                }

                // The gradient runs from the previous end corner to a point two thirds of the way
                // toward the other end corner. The cyclic flag repeats the colour pair beyond that
                // span, so the shading wraps across the full width.
                float xStep = (point2p.x - point1p.x) / 3.0f;
                float yStep = (point1p.y - point2p.y) / 3.0f;

                GradientPaint gradient = new GradientPaint(point1p.x, point1p.y, color2, point2p.x - xStep, point2p.y + yStep, color, true);
                g.setPaint(gradient);
                GeneralPath segmentPath = new GeneralPath();
                // The quadrilateral runs from the previous segment's adjusted start corners to the
                // adjusted corners at this joint, which fills the previous segment.
                segmentPath.moveTo(point1pp.x, point1pp.y);
                segmentPath.lineTo(point2pp.x, point2pp.y);
                segmentPath.lineTo(adjustedPoint4.x, adjustedPoint4.y);
                segmentPath.lineTo(adjustedPoint1.x, adjustedPoint1.y);
                segmentPath.closePath();
                g.fill(segmentPath);
                // The joint edge is also drawn as a line in the current paint, reaching one pixel
                // further up and down.
                g.drawLine((int) adjustedPoint1.x, (int) adjustedPoint1.y - 1, (int) adjustedPoint4.x, (int) adjustedPoint4.y + 1);
            }
            // The corners at this joint become the start of the next piece, and the raw end
            // corners become the reference for the next miter.
            point1pp = adjustedPoint1;
            point2pp = adjustedPoint4;

            point1p = point2;
            point2p = point3;
        }
    }


    /**
     * Fills the region between series line1 and line2. It runs forward along line1's valued points
     * and back along line2's, adding points half a marker width to each side so the edge lies flat
     * under markers. Where a series line is off, the edge is drawn as darker ribbons. In 3D, an
     * end face is added and the markers are repainted.
     */
    protected void paintArea(Graphics g, int bound, int line1, int line2, Rectangle bounds, Rectangle origBounds, Color color, boolean selected) {
        // Both indices must name rows of samplePoints, otherwise the call returns without drawing.
        if (line1 < 0 || line1 >= samplePoints.length || line2 < 0 || line2 >= samplePoints.length) {
            return;
        }
        int lineCount = getSeriesCount();
        int sampleCount = getSampleCount();
        int pointCount = Math.min(sampleCount, Math.min(samplePoints[line1].length, samplePoints[line2].length));
        ChartSample[] line1Samples = chart.getSamples(line1);
        ChartSample[] line2Samples = chart.getSamples(line2);
        if (line1Samples == null || line1Samples.length == 0 || line2Samples == null || line2Samples.length == 0) {
            return;
        }
        if (display3dOn) {
            // The 3D clip spans the graph widened left by depth.x and down by -depth.y, inset by
            // one pixel.
            g.setClip(bounds.x - depth3dPoint.x + 1, bounds.y + 1, bounds.width + depth3dPoint.x - 1, bounds.height - depth3dPoint.y - 1);
        }
        else {
            g.setClip(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height + 1);
        }
        GradientPaint gradient = new GradientPaint(origBounds.x, 0, color, origBounds.x + origBounds.width, 0, chart.getAreaColor2(bound));
        GradientPaint darkerGradient = new GradientPaint(origBounds.x, 0, getDarker(color), origBounds.x + origBounds.width, 0, getDarker(chart.getAreaColor2(bound)));

        int xOffset1 = depth3dPoint.x;
        int yOffset1 = depth3dPoint.y;
        int xOffset2 = depth3dPoint.x;
        int yOffset2 = depth3dPoint.y;
        // The end-face offsets use the depth split per series in layout 0, then scaled by each
        // series' 3D depth, with int truncation. For example, a depth x of 30 with 3 series and a
        // depth of 0.5 gives 5.
        if (chart.getLine3DLayout() == 0) {
            xOffset1 = (int) Math.round((double) depth3dPoint.x / lineCount);
            yOffset1 = (int) Math.round((double) depth3dPoint.y / lineCount);
            xOffset2 = (int) Math.round((double) depth3dPoint.x / lineCount);
            yOffset2 = (int) Math.round((double) depth3dPoint.y / lineCount);
        }
        xOffset1 *= chart.getLine3DDepth(line1);
        yOffset1 *= chart.getLine3DDepth(line1);
        xOffset2 *= chart.getLine3DDepth(line2);
        yOffset2 *= chart.getLine3DDepth(line2);

        Polygon poly = new Polygon();
        int depthX = (display3dOn) ? depth3dPoint.x : 0;
        int x = 0;
        int y = 0;
        int sampleSize = 0;
        ((Graphics2D) g).setPaint(darkerGradient);
        for (int sample = 0; sample < pointCount; sample++) {
            if (line1Samples[sample] != null && line1Samples[sample].hasValue()) {
                x = getSamplePoint3DX(samplePoints[line1][sample][0], line1) - depthX;
                y = getSamplePoint3DY(samplePoints[line1][sample][1], line1);
                // With highlighting on, each point is widened to size + 2. For example, a size of
                // 6 adds points at x-4 and x+4. The first sample gets no left point and the last
                // no right point, so the polygon does not run past the ends.
                sampleSize = (chart.isSampleHighlightOn(line1)) ? chart.getSampleHighlightSize(line1) + 2 : 0;
                if (sample != 0) {
                    poly.addPoint(x - sampleSize / 2, y);
                }
                poly.addPoint(x, y);
                if (sample != pointCount - 1) {
                    poly.addPoint(x + sampleSize / 2, y);
                }
                if (!chart.isSeriesLineOn(line1) && sample < pointCount - 1) {
                    int x2 = getSamplePoint3DX(samplePoints[line1][sample + 1][0], line1) - depthX;
                    int y2 = getSamplePoint3DY(samplePoints[line1][sample + 1][1], line1);
                    paint3DLine(g, line1, x + sampleSize / 2, y, x2 - sampleSize / 2, y2, 0, color, true, false, false);
                }
            }
        }
        // Walking line2 backwards closes the outline into one polygon, so the side points are
        // added in mirrored order.
        for (int sample = pointCount - 1; sample >= 0; sample--) {
            if (line2Samples[sample] != null && line2Samples[sample].hasValue()) {
                x = getSamplePoint3DX(samplePoints[line2][sample][0], line2) - depthX;
                y = getSamplePoint3DY(samplePoints[line2][sample][1], line2);
                sampleSize = (chart.isSampleHighlightOn(line2)) ? chart.getSampleHighlightSize(line2) + 2 : 0;
                if (sample != pointCount - 1) {
                    poly.addPoint(x + sampleSize / 2, y);
                }
                poly.addPoint(x, y);
                if (sample != 0) {
                    poly.addPoint(x - sampleSize / 2, y);
                }
                if (!chart.isSeriesLineOn(line2) && sample < pointCount - 1) {
                    int x2 = getSamplePoint3DX(samplePoints[line2][sample + 1][0], line2) - depthX;
                    int y2 = getSamplePoint3DY(samplePoints[line2][sample + 1][1], line2);
                    paint3DLine(g, line2, x + sampleSize / 2, y, x2 - sampleSize / 2, y2, 0, color, true, false, false);
                }
            }
        }
        ((Graphics2D) g).setPaint(gradient);
        g.fillPolygon(poly);

        if (display3dOn) {
            // The end face joins both series at the last sample and runs back by each series'
            // offset.
            x = getSamplePoint3DX(samplePoints[line1][pointCount - 1][0], line1) - depthX;
            y = getSamplePoint3DY(samplePoints[line1][pointCount - 1][1], line1);
            int x2 = getSamplePoint3DX(samplePoints[line2][pointCount - 1][0], line2) - depthX;
            int y2 = getSamplePoint3DY(samplePoints[line2][pointCount - 1][1], line2);
            Polygon poly2 = new Polygon();
            poly2.addPoint(x, y);
            poly2.addPoint(x + xOffset1, y + yOffset1);
            poly2.addPoint(x2 + xOffset2, y2 + yOffset2);
            poly2.addPoint(x2, y2);
            g.setColor(getDarker(color));
            g.fillPolygon(poly2);
            // display3dOn is switched off while the markers are repainted, so the marker helpers
            // take their 2D branches, then it is switched back on.
            display3dOn = false;
            for (int sample = 0; sample < pointCount && sample < samplePoints[line1].length; sample++) {
                if (chart.isSampleHighlightOn(line1)) {
                    paintSampleHighlights(g, chart.getSamples(line1), line1, bounds, chart.getSampleColor(line1));
                }
                if (chart.isSampleHighlightOn(line2)) {
                    paintSampleHighlights(g, chart.getSamples(line2), line2, bounds, chart.getSampleColor(line2));
                }
            }
            display3dOn = true;
            // The series whose last point is higher on screen gets its final marker redrawn in 3D
            // over the end face.
            if (y < y2) {
                if (chart.isSampleHighlightOn(line1)) {
                    paintSampleHighlight(g, line1, pointCount - 1, x, y, chart.getSampleColor(line1));
                }
            }
            else {
                if (chart.isSampleHighlightOn(line2)) {
                    paintSampleHighlight(g, line2, pointCount - 1, x2, y2, chart.getSampleColor(line2));
                }
            }
        }
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }


    /**
     * Centres a series inside its depth slot: the offset is (1 - series depth) * slot * 0.5. The
     * slot is the full depth, or depth / seriesCount in layout 0 without stacking. Tube style
     * always uses half the slot. For example, 30 / 3 = 10 and a depth of 0.4 give 3, while a tube
     * gives 5.
     */
    protected int getSamplePoint3DX(int x, int line) {
        int seriesCount = chart.getSeriesCount();
        double xWidth = depth3dPoint.x;
        if (chart.getLine3DLayout() == 0 && !stacked) {
            xWidth /= seriesCount;
        }
        int offsetX = (int) ((1.0 - chart.getLine3DDepth(line)) * xWidth * 0.5);
        if (chart.getLineStyle(line) == 1) {
            offsetX = (int) (xWidth * 0.5);
        }
        return x + offsetX;
    }


    /**
     * Same rule as for x. depth3dPoint.y is negative, so the offset moves the point up or leaves
     * it. For example, -24 / 3 = -8 and a depth of 0.5 give -2.
     */
    protected int getSamplePoint3DY(int y, int line) {
        int seriesCount = chart.getSeriesCount();
        double yWidth = depth3dPoint.y;
        if (chart.getLine3DLayout() == 0 && !stacked) {
            yWidth /= seriesCount;
        }
        int offsetY = (int) ((1.0 - chart.getLine3DDepth(line)) * yWidth * 0.5);
        if (chart.getLineStyle(line) == 1) {
            offsetY = (int) (yWidth * 0.5);
        }
        return y + offsetY;
    }


    /**
     * Uses series 0's 3D depth for the ribbon width.
     */
    protected void paint3DLine(Graphics g, int x1, int y1, int x2, int y2, int type, Color color, boolean paintLine, boolean paintFront, boolean paintOutline) {
        paint3DLine(g, 0, x1, y1, x2, y2, type, color, paintLine, paintFront, paintOutline);
    }


    /**
     * Builds a parallelogram whose front edge runs from (x1, y1) to (x2, y2) and whose back edge
     * is shifted by the series depth slot times its 3D depth. The fill uses the caller's current
     * colour or paint; the outline then sets the colour to a darker shade, which stays set on g.
     */
    protected void paint3DLine(Graphics g, int line, int x1, int y1, int x2, int y2, int type, Color color, boolean paintLine, boolean paintFront, boolean paintOutline) {
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        // Stacked mode uses the full depth, and the count is at least 1 so the split cannot divide
        // by zero.
        int lineCount = (stacked) ? 1 : Math.max(1, getSeriesCount());

        double depth = chart.getLine3DDepth(line);
        double line3DDepthX = depth3dPoint.x;
        double line3DDepthY = depth3dPoint.y;
        if (chart.getLine3DLayout() == 0 && !stacked) {
            line3DDepthX /= lineCount;
            line3DDepthY /= lineCount;
        }
        double widthX = line3DDepthX * depth;
        double widthY = line3DDepthY * depth;

        xPoints[0] = x1;
        yPoints[0] = y1;
        xPoints[1] = xPoints[0] + (int) widthX;
        yPoints[1] = yPoints[0] + (int) widthY;
        xPoints[3] = x2;
        yPoints[3] = y2;
        xPoints[2] = xPoints[3] + (int) widthX;
        yPoints[2] = yPoints[3] + (int) widthY;

        if (paintLine) {
            g.fillPolygon(xPoints, yPoints, 4);
            if (paintOutline) {
                g.setColor(getDarker(color));
                g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
                g.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);
                g.drawLine(xPoints[2], yPoints[2], xPoints[3], yPoints[3]);
                g.drawLine(xPoints[3], yPoints[3], xPoints[0], yPoints[0]);
            }
        }
    }


    /**
     * y2 is the bottom of the label being tested. When y is not below it, 3D bounds are widened by
     * the full depth; otherwise they are moved by one series' share. In 2D the tolerance is 2 px,
     * or 4 px on the left.
     */
    private boolean isInsideBounds(double x, double y, double y2, Rectangle bounds) {
        if (display3dOn) {
            if (y <= y2) {
                return (y >= bounds.y - 2 && y <= bounds.y + bounds.height + 2 - depth3dPoint.y && x >= bounds.x - 2 && x <= bounds.x + bounds.width + depth3dPoint.x + 2);
            }
            else {
                double xOffset = (double) depth3dPoint.x / getSeriesCount();
                double yOffset = (double) depth3dPoint.y / getSeriesCount();
                return (y >= bounds.y - yOffset - 2 && y <= bounds.y + bounds.height - depth3dPoint.y - yOffset && x >= bounds.x - xOffset - 2 && x <= bounds.x + bounds.width - xOffset + depth3dPoint.x + 2);
            }
        }
        else {
            return (y >= bounds.y - 2 && y <= bounds.y + bounds.height + 2 && x >= bounds.x - 4 && x <= bounds.x + bounds.width + 2);
        }
    }


    /**
     * For each series and visible sample, builds value labels. An INSIDE value label is centred
     * just above the point. The OUTSIDE series, sample and value parts are joined into one
     * floating label, placed below or above the point from the local bend of the line, and kept
     * inside the graph.
     */
    private void paintValueLabels(Graphics g, Rectangle bounds, Rectangle origBounds) {
        int sampleCount = getSampleCount();
        int lineCount = getSeriesCount();
        double xWidth = origBounds.width;
        if (sampleCount > 2) {
            xWidth = (double) origBounds.width / (sampleCount - 1);
        }
        int off, x, y;
        Font titleFont = getFont("seriesLabelFont");
        Font valueFont = getFont("valueLabelFont");
        FontMetrics valueFontMetrics = getFontMetrics(valueFont);
        int valueLabelAngle = getLabelAngle("valueLabelAngle");
        Font sampleFont = getFont("sampleLabelFont");
        int sampleLabelAngle = getLabelAngle("sampleLabelAngle");

        for (int line = 0; line < lineCount; line++) {
            int valueLabelStyle = chart.getValueLabelStyle();
            int sampleLabelStyle = chart.getSampleLabelStyle();
            int seriesLabelStyle = chart.getSeriesLabelStyle();
            boolean isValueLabelOn = chart.isValueLabelsOn(line);
            boolean isSampleLabelOn = chart.isSampleLabelsOn();
            boolean isSeriesLabelOn = chart.isSeriesLabelsOn();
            boolean isValueLabelUnder = valueLabelStyle == INSIDE && isValueLabelOn;
            boolean isFloatingAbovePresent = (valueLabelStyle == OUTSIDE && isValueLabelOn) || (sampleLabelStyle == OUTSIDE && isSampleLabelOn) || (seriesLabelStyle == OUTSIDE && isSeriesLabelOn);
            // With stacked floating labels, a single pass is made, for the top series, using the
            // total across all series at each sample. The loop variable jumps to the last series
            // on its first pass, so the loop ends after it.
            if (stacked && isFloatingAbovePresent) {
                if (line != 0) {
                    break;
                }
                line = lineCount - 1;
            }
            // A per-series prefix or postfix overrides the shared one; either may be null, in
            // which case nothing is added.
            String prefix = getLabel("valueLabelPrefix_" + line);
            if (prefix == null) {
                prefix = getLabel("valueLabelPrefix");
            }
            String postfix = getLabel("valueLabelPostfix_" + line);
            if (postfix == null) {
                postfix = getLabel("valueLabelPostfix");
            }
            double currX = origBounds.x;
            ChartSample[] samples = chart.getSamples(line);

            // The visible range is a start and a count, widened by one sample at each end. For
            // example, a start of 5 and a count of 10 give samples 4 to 14. Right-to-left
            // scrolling labels every sample.
            int[] sampleRange = chart.getVisibleSamples();
            int first = Math.max(sampleRange[0] - 1, 0);
            int last = Math.min(first + sampleRange[1] + 1, sampleCount);
            if (chart.isRightToLeftScrollingOn()) {
                first = 0;
                last = getSampleCount();
            }

            for (int sample = first; sample < last; sample++) {
                if (!stacked) {
                    // Unstacked series skip missing samples here; stacked ones go on to the total
                    // below.
                    if (samples[sample] == null || samples[sample].value == null || samples[sample].value.isNaN()) {
                        continue;
                    }
                }
                double yValue = 0;

                // Sums the valid values of every series at this sample and skips the sample if
                // there are none.
                if ((stacked && isFloatingAbovePresent)) {
                    boolean valueFound = false;
                    for (int currLine = 0; currLine < lineCount; currLine++) {
                        ChartSample currSample = chart.getSample(currLine, sample);
                        if (currSample == null || currSample.value == null || currSample.value.isNaN()) {
                            continue;
                        }
                        else {
                            valueFound = true;
                            yValue = yValue + currSample.value;
                        }
                    }
                    if (!valueFound) {
                        continue;
                    }
                }
                else {
                    ChartSample currSample = chart.getSample(line, sample);
                    if (currSample == null || currSample.value == null || currSample.value.isNaN()) {
                        continue;
                    }
                    yValue = samples[sample].getFloatValue();
                }
                // Slopes are in value units per pixel, and a missing neighbour counts as the
                // sample's own value. For example, 10, 30, 20 give a previous slope of +20 / w and
                // a next slope of -10 / w, so prevSlope >= nextSlope marks a peak.
                double prevValue = yValue;
                if (sample >= 1 && samples[sample - 1] != null) {
                    prevValue = samples[sample - 1].getFloatValue();
                }
                double nextValue = yValue;
                if (sample < samples.length - 1 && samples[sample + 1] != null) {
                    nextValue = samples[sample + 1].getFloatValue();
                }
                double prevSlope = (yValue - prevValue) / xWidth;
                double nextSlope = (nextValue - yValue) / xWidth;

                Dimension labelSize, angledLabelSize;
                angledLabelSize = new Dimension();
                x = Integer.MIN_VALUE;
                y = Integer.MIN_VALUE;

                // The x and y keep Integer.MIN_VALUE when no point is stored. The label anchor
                // sits one pixel above the point.
                if (samplePoints != null && line < samplePoints.length && sample < samplePoints[line].length) {
                    x = samplePoints[line][sample][0];
                    y = samplePoints[line][sample][1] - 1;
                }

                if (isValueLabelUnder) // draw value labels
                {
                    String valueLabel = chart.formatSeriesNumber(line, yValue);
                    if (prefix != null) {
                        valueLabel = prefix + valueLabel;
                    }
                    if (postfix != null) {
                        valueLabel = valueLabel + postfix;
                    }
                    labelSize = getLabelSize(valueLabel, valueFontMetrics);
                    angledLabelSize = getAngledLabelSize(labelSize, valueLabelAngle);

                    Color labelColor = chart.getValueLabelColor(line);
                    if (labelColor == null) {
                        labelColor = chart.getChartForeground();
                    }

                    // The label is centred on x. Text at a multiple of 180 degrees drops by half
                    // the ascent, and rotated text rises by half its angled height.
                    off = Math.round(x - (angledLabelSize.width / 2));
                    int xLabel = off + 1;
                    int yLabel = y;

                    if ((valueLabelAngle % 180) == 0) {
                        yLabel += valueFontMetrics.getAscent() / 2;
                    }
                    else {
                        yLabel -= angledLabelSize.height / 2;
                    }
                    // In unstacked 3D, labels move left by the full depth, and at a peak they move
                    // back right and down by one series' share.
                    if (display3dOn && !stacked) {
                        xLabel -= depth3dPoint.x;
                        if (prevSlope >= nextSlope) {
                            yLabel += depth3dPoint.y / (double) lineCount;
                            xLabel += depth3dPoint.x / (double) lineCount;
                        }
                    }
                    else if (display3dOn && stacked) {
                        xLabel -= depth3dPoint.x;
                    }
                    if (isInsideBounds(x, y, yLabel + angledLabelSize.height, bounds)) {
                        g.setColor(labelColor);
                        g.setFont(valueFont);
                        paintLabel(g, valueLabel, xLabel, yLabel, labelSize, 0, valueLabelAngle, false);
                    }
                }
                if (isFloatingAbovePresent) // draw label
                {
                    int floatingLabelAngle = 0;
                    Color labelColor = null;
                    Font boxFont = null;
                    // Later settings override earlier ones: the sample style's angle, colour and
                    // font replace the value style's. The series style only fills a font or colour
                    // that is still unset.
                    if (valueLabelStyle == OUTSIDE && isValueLabelOn) {
                        floatingLabelAngle = valueLabelAngle;
                        labelColor = chart.getValueLabelColor(line);
                        boxFont = valueFont;
                    }
                    if (sampleLabelStyle == OUTSIDE && isSampleLabelOn) {
                        floatingLabelAngle = sampleLabelAngle;
                        if (chart.getSampleLabelColor(sample) != null) {
                            labelColor = chart.getSampleLabelColor(sample);
                        }
                        boxFont = sampleFont;
                    }
                    if (seriesLabelStyle == OUTSIDE && isSeriesLabelOn) {
                        if (boxFont == null) {
                            boxFont = titleFont;
                        }
                        if (labelColor == null) {
                            labelColor = chart.getSeriesLabelColor(line);
                        }
                    }
                    FontMetrics fontMetrics = getFontMetrics(boxFont);
                    int fontHeight = fontMetrics.getAscent();

                    if (labelColor == null) {
                        labelColor = chart.getChartForeground();
                    }

                    String floatingLabel = "";
                    String sampleLabel = null;
                    String seriesLabel = null;
                    if (isSampleLabelOn && sampleLabelStyle == OUTSIDE) {
                        sampleLabel = chart.getSampleLabel(sample);
                    }
                    if (isSeriesLabelOn && seriesLabelStyle == OUTSIDE) {
                        seriesLabel = chart.getSeriesLabel(line);
                        if (seriesLabel != null) {
                            floatingLabel += seriesLabel;
                            // A colon follows the series name when a sample or value part comes
                            // after it, unless the name ends with a newline. For example, "Sales",
                            // "Jan" and 12 give "Sales:Jan:12".
                            if (!seriesLabel.endsWith("\n") && ((sampleLabel != null && chart.getSampleLabel(sample) != null) || (isValueLabelOn && valueLabelStyle == OUTSIDE))) {
                                floatingLabel += ":";
                            }
                        }
                    }
                    String valueLabel = chart.formatSeriesNumber(line, yValue);

                    if (prefix != null) {
                        valueLabel = prefix + valueLabel;
                    }
                    if (postfix != null) {
                        valueLabel = valueLabel + postfix;
                    }

                    if (sampleLabel != null && !sampleLabel.endsWith("\n") && valueLabel != null && isValueLabelOn && valueLabelStyle == OUTSIDE) {
                        sampleLabel += ":";
                    }
                    if (sampleLabel != null) {
                        floatingLabel += sampleLabel;
                    }
                    if (isValueLabelOn && valueLabelStyle == OUTSIDE) {
                        // floatingLabel starts as an empty string, so it is never null here and
                        // the value is always appended.
                        if (floatingLabel == null) {
                            floatingLabel = valueLabel;
                        }
                        else {
                            floatingLabel += valueLabel;
                        }
                    }
                    labelSize = getLabelSize(floatingLabel, fontMetrics);
                    Dimension floatingLabelSize = getAngledLabelSize(labelSize, floatingLabelAngle);
                    off = Math.round(x - (floatingLabelSize.width / 2));
                    int xLabel = off + 1;
                    if (display3dOn) {
                        xLabel -= depth3dPoint.x;
                    }

                    int yLabel = y;
                    if (display3dOn && prevSlope >= nextSlope) {
                        yLabel += depth3dPoint.y / (double) lineCount;
                    }
                    int aboveYLabel = yLabel;
                    // yLabel is the candidate below the point and aboveYLabel the candidate above
                    // it. Horizontal text moves down by its ascent, rotated text by 6, and rotated
                    // text also rises by its height for the upper candidate.
                    if ((floatingLabelAngle % 180) == 0) {
                        yLabel += fontHeight;
                    }
                    else {
                        yLabel += 6;
                    }
                    if ((floatingLabelAngle % 180) != 0) {
                        aboveYLabel -= floatingLabelSize.height;
                    }
                    int pointSize = 0;
                    boolean highlightOn = false;
                    try {
                        highlightOn = chart.isSampleHighlightOn(line, sample);
                        pointSize = chart.getSampleHighlightSize(line);
                    }
                    catch (IndexOutOfBoundsException ex) {
                        // The catch only logs an index problem, so the label is still drawn,
                        // without marker clearance.
                        System.out.println("Internal error with value labels");
                        ex.printStackTrace();
                    }
                    // keep clear of the sample highlight or the value label below the point
                    if (highlightOn || (valueLabelStyle == INSIDE && isValueLabelOn)) {
                        if (pointSize < angledLabelSize.height) {
                            yLabel += angledLabelSize.height / 2 - 3;
                            aboveYLabel -= angledLabelSize.height / 2 - 1;
                        }
                        else {
                            yLabel += pointSize / 2;
                            aboveYLabel -= pointSize / 2;
                        }
                    }

                    int cutOffYLabel = 0;
                    // With a normal range 0, where the upper bound is at least the lower, a valley
                    // puts the label below and a peak puts it above; a reversed range flips this.
                    // && binds tighter than ||.
                    if (prevSlope < nextSlope && chart.getRange(0) >= chart.getLowerRange(0) || prevSlope >= nextSlope && chart.getLowerRange(0) >= chart.getRange(0)) {
                        cutOffYLabel = yLabel;
                    }
                    else {
                        cutOffYLabel = aboveYLabel;
                    }

                    // keep the label inside the graph horizontally
                    int newXLabel = xLabel;
                    // In unstacked 3D, a label placed above moves right by one series' share of
                    // the depth.
                    if (yLabel != cutOffYLabel && display3dOn && !stacked) {
                        newXLabel += depth3dPoint.x / (double) lineCount;
                    }

                    // Keeps the label 2 px inside the left edge, moved left by the depth in 3D,
                    // and ends it 1 px before the right edge.
                    int newX = Math.max(bounds.x + 2, newXLabel);
                    if (display3dOn) {
                        newX = Math.max(bounds.x - depth3dPoint.x + 2, newXLabel);
                    }
                    newX = Math.min(newX, bounds.x + bounds.width - floatingLabelSize.width - 1);
                    if (isInsideBounds(x, y, cutOffYLabel + floatingLabelSize.height, bounds)) {
                        g.setColor(labelColor);

                        g.setFont(boxFont);
                        paintLabel(g, floatingLabel, newX, cutOffYLabel, labelSize, 0, floatingLabelAngle, false);
                    }
                }
                currX += xWidth;
            }
        }
    }


    /**
     * Draws sample labels and 3 px ticks under the axis for sample label styles BELOW and
     * BELOW_AND_FLOATING. With auto spacing, labels that would overlap the previous one are
     * dropped, but the first and last labels are always drawn.
     */
    void paintBelowLabels(Graphics g, Rectangle bounds) {
        Font sampleFont = getFont("sampleLabelFont");
        FontMetrics sampleFontMetrics = getFontMetrics(sampleFont);
        int sampleLabelAngle = getLabelAngle("sampleLabelAngle");
        String[] sampleLabels = chart.getSampleLabels();
        if (sampleLabels != null && sampleLabels.length != 0) {
            int[] sampleRange = chart.getVisibleSamples();
            int first = Math.max(sampleRange[0], 0);
            int last = Math.min(sampleRange[0] + sampleRange[1], getSampleCount());
            // Narrows the range to the first and last non-null labels within it, so unlabelled
            // columns at either end are not treated as the first or last label.
            while (first < getSampleCount() && first < sampleLabels.length) {
                if (sampleLabels[first] != null) {
                    break;
                }
                first++;
            }
            while (last > first && last <= sampleLabels.length) {
                if (sampleLabels[last - 1] != null) {
                    break;
                }
                last--;
            }
            if (chart.isRightToLeftScrollingOn()) {
                first = 0;
                last = getSampleCount();
            }
            double labelEndPos = 0;
            // maxPos is at least 1 and never beyond sampleXPositions. lastPos is the left edge of
            // the last label, which auto spacing treats as a limit.
            int maxPos = Math.max(Math.min(last, sampleXPositions.length), 1);

            Dimension labelSize = getAngledLabelSize(getLabelSize(sampleLabels[maxPos - 1], sampleFontMetrics), sampleLabelAngle);
            int lastPos;
            // Horizontal labels are centred on the tick. Angles between 90 and 180 or above 270
            // (mod 360) end at the tick, offset by half the ascent; other angles start half the
            // ascent left of it.
            if (sampleLabelAngle % 180 == 0) {
                lastPos = sampleXPositions[maxPos - 1] - labelSize.width / 2;
            }
            else if ((sampleLabelAngle % 360 > 90 && sampleLabelAngle % 360 < 180) || (sampleLabelAngle % 360 > 270)) {
                lastPos = sampleXPositions[maxPos - 1] - labelSize.width + sampleFontMetrics.getAscent() / 2;
            }
            else {
                lastPos = sampleXPositions[maxPos - 1] - sampleFontMetrics.getAscent() / 2;
            }
            if (display3dOn) {
                lastPos -= depth3dPoint.x;
            }

            // the sample index is used for both sampleXPositions and the labels
            for (int sample = first; sample < maxPos && sample < sampleLabels.length; sample++) {
                String label = sampleLabels[sample];
                labelSize = getLabelSize(label, sampleFontMetrics);
                Dimension angledLabelSize = getAngledLabelSize(labelSize, sampleLabelAngle);

                if (chart.isSampleLabelsOn() && (chart.getSampleLabelStyle() == BELOW || chart.getSampleLabelStyle() == BELOW_AND_FLOATING)) {
                    int yPos = bounds.y + bounds.height;
                    int xPos = bounds.x;
                    int endXPos = bounds.x + bounds.width;
                    if (display3dOn) {
                        yPos -= depth3dPoint.y;
                        endXPos -= depth3dPoint.x;
                        xPos -= depth3dPoint.x;
                    }
                    // The sample scroller moves ticks and labels 10 px lower.
                    if (chart.isSampleScrollerOn()) {
                        yPos += 10;
                    }
                    int samplePos = 0;
                    if (sampleXPositions != null && sample < sampleXPositions.length) {
                        samplePos = sampleXPositions[sample];
                    }
                    final int sampleXPos = samplePos - ((display3dOn) ? depth3dPoint.x : 0);
                    // Only draw label and tick if it is in the boundary
                    if (label != null && label.length() > 0 && sampleXPos >= xPos && sampleXPos <= endXPos + 1) {
                        // Labels start 8 px below the axis; horizontal text drops further by its
                        // maximum ascent minus 4, so the baseline clears the tick.
                        int yLabel = yPos + 8;
                        if (sampleLabelAngle % 180 == 0) {
                            yLabel += sampleFontMetrics.getMaxAscent() - 4;
                        }

                        int xLabel;
                        if (sampleLabelAngle % 180 == 0) {
                            xLabel = sampleXPos - angledLabelSize.width / 2;
                        }
                        else {
                            if (((sampleLabelAngle % 360) > 90 && (sampleLabelAngle % 360) < 180) || (sampleLabelAngle % 360) > 270) {
                                xLabel = sampleXPos - angledLabelSize.width + sampleFontMetrics.getAscent() / 2;
                            }
                            else {
                                xLabel = sampleXPos - sampleFontMetrics.getAscent() / 2;
                            }
                        }
                        g.setFont(sampleFont);
                        // Ticks use the chart foreground colour, and labels use the sample's own
                        // label colour when it is set.
                        Color labelColor = chart.getForeground();
                        Color labelColor2 = chart.getSampleLabelColor(sample);
                        if (labelColor2 == null) {
                            labelColor2 = labelColor;
                        }
                        g.setColor(labelColor);
                        if (chart.isAutoLabelSpacingOn()) {

                            if (label != null && label.trim().length() > 0)
                            {
                                // Auto spacing draws a label only if it starts after the previous
                                // drawn label ends and ends within 3 px of the last label's start.
                                // For example, after a label ending at 120, one starting at 118 is
                                // skipped. The first and last labels are always drawn.
                                if ((xLabel > labelEndPos && xLabel + angledLabelSize.width <= lastPos + 3) || (sample == first || sample == maxPos - 1)) {
                                    g.drawLine(Math.round(sampleXPos), yPos, Math.round(sampleXPos), yPos + 3);

                                    g.setColor(labelColor2);
                                    paintLabel(g, label, xLabel, yLabel, labelSize, 0, sampleLabelAngle, false);
                                    labelEndPos = xLabel + angledLabelSize.width;
                                }
                            }
                        }
                        else {
                            if (label != null && label.trim().length() > 0)
                            {
                                g.drawLine(Math.round(sampleXPos), yPos, Math.round(sampleXPos), yPos + 3);

                                g.setColor(labelColor2);
                                paintLabel(g, label, xLabel, yLabel, labelSize, 0, sampleLabelAngle, false);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Centres a box above the stored point, moved left by the depth in 3D. Nothing is drawn when
     * the point lies outside the graph bounds widened by the depth. While a sample is selected,
     * the box follows the click point instead, in the series colour darkened.
     */
    protected void paintFloatingLabel(Graphics g, String label, Rectangle bounds, int sample, int line, Font font, FontMetrics metrics) {
        int x, y;
        if (label == null || samplePoints == null || samplePoints[line] == null || samplePoints[line][sample] == null) {
            return;
        }
        x = samplePoints[line][sample][0];
        y = samplePoints[line][sample][1];

        if (x < bounds.x || x > bounds.x + bounds.width + ((display3dOn) ? depth3dPoint.x : 0)) {
            return;
        }
        if (y < bounds.y || y > bounds.y + bounds.height - ((display3dOn) ? depth3dPoint.y : 0)) {
            return;
        }

        Dimension labelSize;
        labelSize = getLabelSize(label, metrics);
        int labelX = x - labelSize.width / 2 - ((display3dOn) ? depth3dPoint.x : 0);
        int labelY = y - labelSize.height + metrics.getAscent() - 3;

        if (sampleIndex > -1) {
            labelX = lastPoint.x - labelSize.width / 2;
            labelY = lastPoint.y - labelSize.height + metrics.getAscent() - 3;
        }

        Color currSampleColor = chart.getSampleColor(line);
        currSampleColor = getDarker(currSampleColor);

        paintFloatingLabelBox(g, label, labelX, labelY, labelSize, currSampleColor, metrics);
    }


    /**
     * x and y are the marker centre. In 2D, a real sample widens the clip so markers on the graph
     * edge are not cut. The old clip is restored at the end.
     */
    protected void paintSampleHighlight(Graphics g, int line, int sample, int x, int y, Color color) {
        Shape oldClip = g.getClip();
        if (sample != -1) {
            if (!display3dOn) {
                g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
            }
        }
        // An image is looked up for the sample, then the series, then the whole chart, then the
        // series' legend image. The first name found wins.
        String imageName = chart.getSampleHighlightImage(line, sample);
        if (imageName == null) {
            imageName = chart.getSampleHighlightImage(line, -1);
        }
        if (imageName == null) {
            imageName = chart.getSampleHighlightImage(-1, -1);
        }
        if (imageName == null) {
            imageName = chart.getLegendImage(line);
        }

        Dimension imageSize = getImageSize(imageName);
        // An image with a positive size is centred on the point; otherwise a drawn marker is used.
        if (imageName != null && imageSize.width > 0 && imageSize.height > 0) {
            Image image = chart.getImage(imageName);
            if (image != null) {
                g.drawImage(image, x - imageSize.width / 2, y - imageSize.height / 2, chart);
            }
        }
        else {
            // selectedAll marks a real sample whose whole series is selected, which adds a darker
            // border.
            boolean selectedAll = (chart.isSelected(line, -1) && sample != -1);
            int style = 0;
            if (line >= 0) {
                style = chart.getSampleHighlightStyle(line);
            }

            // With sample -1, the size is fixed by style: 6 for circles 0 and 1, 7 for 2, 5 for
            // squares, and 7 for any other style. A real sample uses its series' highlight size.
            int size = 7;
            if (sample == -1) {
                switch (style) {
                    case 0:
                    case 1:
                        size = 6;
                        break;
                    case 2:
                        size = 7;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        size = 5;
                        break;
                }
            }
            else if (line >= 0) {
                size = chart.getSampleHighlightSize(line);
            }

            g.setColor(color);

            // Styles come in threes per shape: circles 0 to 2, squares 3 to 5, diamonds 6 to 8.
            // Within each three, the helpers draw an outline, a background-filled outline and a
            // colour-filled shape. Any other style value draws nothing.
            switch (style) {
                case 0:
                case 1:
                case 2:
                    paintCircleHighlight(g, line, x, y, size, style, color, selectedAll);
                    break;
                case 3:
                case 4:
                case 5:
                    paintSquareHighlight(g, line, x, y, size, style, color, selectedAll);
                    break;
                case 6:
                case 7:
                case 8:
                    paintDiamondHighlight(g, line, x, y, size, style, color, selectedAll);
                    break;
            }
        }
        g.setClip(oldClip);
    }


    /**
     * In 3D, the marker is drawn as a cylinder: a back disc shifted by the series depth, a band
     * joining points 0.35 of the size off the centre on the diagonal, and a front disc. For
     * example, a size of 10 gives an offset of 3. Styles other than 2 fill the face with the
     * background.
     */
    private void paintCircleHighlight(Graphics g, int line, int x, int y, int size, int style, Color color, boolean selectedAll) {
        Color emptyColor = chart.getChartBackground();
        if (display3dOn) {
            x += 1;
            double line3DDepthX = depth3dPoint.x;
            double line3DDepthY = depth3dPoint.y;
            if (chart.getLine3DLayout() == 0) {
                // Both operands are ints, so the quotient is truncated before it is stored as a
                // double. For example, 30 / 4 gives 7.
                line3DDepthX = depth3dPoint.x / getSeriesCount();
                line3DDepthY = depth3dPoint.y / getSeriesCount();
            }
            line3DDepthX *= chart.getLine3DDepth(line);
            line3DDepthY *= chart.getLine3DDepth(line);
            int x2 = x + (int) line3DDepthX;
            int y2 = y + (int) line3DDepthY;
            Polygon poly = new Polygon();
            int offset = (int) (size * 0.35);

            poly.addPoint(x - offset, y - offset);
            poly.addPoint(x + offset, y + offset);
            poly.addPoint(x2 + offset, y2 + offset);
            poly.addPoint(x2 - offset, y2 - offset);

            Color colorLeft = color;
            Color colorRight = getDarker(color);
            if (selectedAll) {
                colorLeft = getDarker(color);
                colorRight = getDarker(getDarker(color));
            }
            if (style != 2) {
                colorLeft = emptyColor;
            }
            g.setColor(colorRight);
            g.fillOval(x2 - size / 2, y2 - size / 2, size, size);
            g.setColor(colorLeft);
            g.fillOval(x2 - size / 2 + 1, y2 - size / 2 + 1, size - 2, size - 2);
            g.fillPolygon(poly);
            g.setColor(colorRight);
            g.fillOval(x - size / 2, y - size / 2, size, size);
            g.drawLine(x - offset, y - offset, x2 - offset, y2 - offset);
            g.drawLine(x + offset, y + offset, x2 + offset, y2 + offset);
            g.setColor(colorLeft);
            g.fillOval(x - size / 2 + 1, y - size / 2 + 1, size - 2, size - 2);
        }
        else {
            if (style == 0) {
                g.drawOval(x - size / 2, y - size / 2, size, size);
            }
            else if (style == 2) {
                // A filled circle of size 2 is drawn at size 3.
                if (size == 2) {
                    size = 3;
                }
                g.fillOval(x - size / 2, y - size / 2, size, size);
                g.setColor(getDarker(color));
                g.drawOval(x - size / 2, y - size / 2, size, size);
            }
            else if (style == 1) {
                g.setColor(emptyColor);
                g.fillOval(x - size / 2, y - size / 2, size + 1, size + 1);
                g.setColor(color);
                g.drawOval(x - size / 2, y - size / 2, size, size);
            }

            if (selectedAll) {
                g.setColor(getDarker(getDarker(color)));
                if (style == 2) {
                    g.drawOval(x - size / 2, y - size / 2, size - 1, size - 1);
                }
                else {
                    g.drawOval(x - size / 2, y - size / 2, size, size);
                }
                // Sizes of 0 or 1 also get a single pixel so the selection still shows.
                if (size == 0 || size == 1) {
                    g.drawLine(x, y, x, y);
                }
            }
        }
    }


    /**
     * In 3D, the square becomes a box: the front square, a face from its top edge back by the
     * depth (polyLeft) and one from its right edge (polyBottom), all outlined. Styles other than 5
     * fill it with the background.
     */
    private void paintSquareHighlight(Graphics g, int line, int x, int y, int size, int style, Color color, boolean selectedAll) {
        Color emptyColor = chart.getChartBackground();
        if (display3dOn) {
            double line3DDepthX = depth3dPoint.x;
            double line3DDepthY = depth3dPoint.y;
            if (chart.getLine3DLayout() == 0) {
                line3DDepthX = depth3dPoint.x / getSeriesCount();
                line3DDepthY = depth3dPoint.y / getSeriesCount();
            }
            line3DDepthX *= chart.getLine3DDepth(line);
            line3DDepthY *= chart.getLine3DDepth(line);

            int[] xPoints0 = new int[4];
            xPoints0[0] = x - size / 2;
            xPoints0[1] = x + size / 2;
            xPoints0[2] = x + size / 2;
            xPoints0[3] = x - size / 2;
            int[] yPoints0 = new int[4];
            yPoints0[0] = y - size / 2;
            yPoints0[1] = y - size / 2;
            yPoints0[2] = y + size / 2;
            yPoints0[3] = y + size / 2;
            int[] xPoints = new int[4];
            int[] yPoints = new int[4];
            for (int i = 0; i < xPoints.length; i++) {
                xPoints[i] = xPoints0[i] + (int) line3DDepthX;
                yPoints[i] = yPoints0[i] + (int) line3DDepthY;
            }

            Polygon polyLeft = new Polygon();
            polyLeft.addPoint(xPoints0[0], yPoints0[0]);
            polyLeft.addPoint(xPoints0[1], yPoints0[1]);
            polyLeft.addPoint(xPoints[1], yPoints[1]);
            polyLeft.addPoint(xPoints[0], yPoints[0]);
            Polygon polyBottom = new Polygon();
            polyBottom.addPoint(xPoints0[1], yPoints0[1]);
            polyBottom.addPoint(xPoints0[2], yPoints0[2]);
            polyBottom.addPoint(xPoints[2], yPoints[2]);
            polyBottom.addPoint(xPoints[1], yPoints[1]);

            Color colorLeft = color;
            Color colorRight = getDarker(color);
            if (selectedAll) {
                colorLeft = getDarker(color);
                colorRight = getDarker(getDarker(color));
            }
            if (style != 5) {
                colorLeft = emptyColor;
            }
            g.setColor(colorLeft);
            g.fillPolygon(xPoints0, yPoints0, 4);
            g.fillPolygon(polyLeft);
            g.fillPolygon(polyBottom);
            g.setColor(colorRight);
            g.drawPolygon(xPoints0, yPoints0, 4);
            g.drawLine(xPoints0[0], yPoints0[0], xPoints[0], yPoints[0]);
            g.drawLine(xPoints0[1], yPoints0[1], xPoints[1], yPoints[1]);
            g.drawLine(xPoints0[2], yPoints0[2], xPoints[2], yPoints[2]);
            g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
            g.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);
        }
        else {
            if (style == 3) {
                g.drawRect(x - size / 2, y - size / 2, size, size);
            }
            else if (style == 5) {
                g.fillRect(x - size / 2, y - size / 2, size, size);
                g.setColor(getDarker(color));
                g.drawRect(x - size / 2, y - size / 2, size, size);
            }
            else if (style == 4) {
                g.setColor(emptyColor);
                g.fillRect(x - size / 2, y - size / 2, size + 1, size + 1);
                g.setColor(color);
                g.drawRect(x - size / 2, y - size / 2, size, size);
            }
            if (selectedAll) // border
            {
                g.setColor(getDarker(getDarker(color)));
                // The selection border is drawn one pixel outside the square on every side.
                g.drawRect(x - size / 2 - 1, y - size / 2 - 1, size + 2, size + 2);
            }
        }
    }


    /**
     * Corner order is 0 top, 1 right, 2 bottom, 3 left. In 3D the faces come from the top-right
     * and right-bottom edges, and styles other than 8 fill them with the background. In 2D the
     * outline is always drawn in the given colour.
     */
    private void paintDiamondHighlight(Graphics g, int line, int x, int y, int size, int style, Color color, boolean selectedAll) {
        Color emptyColor = chart.getChartBackground();
        int[] xPoints0 = new int[4];
        int[] yPoints0 = new int[4];
        xPoints0[2] = x;
        yPoints0[0] = y - size / 2;
        xPoints0[0] = x;
        yPoints0[2] = y + size / 2;
        xPoints0[1] = x + size / 2;
        yPoints0[3] = y;
        xPoints0[3] = x - size / 2;
        yPoints0[1] = y;

        if (display3dOn) {
            double line3DDepthX = depth3dPoint.x;
            double line3DDepthY = depth3dPoint.y;
            if (chart.getLine3DLayout() == 0 && !stacked) {
                line3DDepthX = depth3dPoint.x / getSeriesCount();
                line3DDepthY = depth3dPoint.y / getSeriesCount();
            }
            line3DDepthX *= chart.getLine3DDepth(line);
            line3DDepthY *= chart.getLine3DDepth(line);
            int[] xPoints = new int[4];
            int[] yPoints = new int[4];
            for (int i = 0; i < xPoints.length; i++) {
                xPoints[i] = xPoints0[i] + (int) line3DDepthX;
                yPoints[i] = yPoints0[i] + (int) line3DDepthY;
            }
            Polygon polyLeft = new Polygon();
            polyLeft.addPoint(xPoints0[0], yPoints0[0]);
            polyLeft.addPoint(xPoints0[1], yPoints0[1]);
            polyLeft.addPoint(xPoints[1], yPoints[1]);
            polyLeft.addPoint(xPoints[0], yPoints[0]);
            Polygon polyBottom = new Polygon();
            polyBottom.addPoint(xPoints0[1], yPoints0[1]);
            polyBottom.addPoint(xPoints0[2], yPoints0[2]);
            polyBottom.addPoint(xPoints[2], yPoints[2]);
            polyBottom.addPoint(xPoints[1], yPoints[1]);

            Color colorLeft = color;
            Color colorRight = getDarker(color);
            if (selectedAll) {
                colorLeft = getDarker(color);
                colorRight = getDarker(getDarker(color));
            }
            if (style != 8) {
                colorLeft = emptyColor;
            }
            g.setColor(colorLeft);
            g.fillPolygon(xPoints0, yPoints0, 4);
            g.fillPolygon(polyLeft);
            g.fillPolygon(polyBottom);
            g.setColor(colorRight);
            g.drawPolygon(xPoints0, yPoints0, 4);
            g.drawLine(xPoints0[0], yPoints0[0], xPoints[0], yPoints[0]);
            g.drawLine(xPoints0[1], yPoints0[1], xPoints[1], yPoints[1]);
            g.drawLine(xPoints0[2], yPoints0[2], xPoints[2], yPoints[2]);
            g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
            g.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);
        }
        else {

            if (style == 7) {
                g.setColor(emptyColor);
                g.fillPolygon(xPoints0, yPoints0, 4);
            }
            else if (style == 8) {
                g.setColor(color);
                g.fillPolygon(xPoints0, yPoints0, 4);
                g.setColor(getDarker(color));
            }
            g.setColor(color);
            g.drawPolygon(xPoints0, yPoints0, 4);
            if (selectedAll) {
                // For a selected series, the diamond grows by one pixel at each point for a darker
                // second outline.
                xPoints0[1]++;
                xPoints0[3]--;
                yPoints0[0]--;
                yPoints0[2]++;
                g.setColor(getDarker(getDarker(color)));
                g.drawPolygon(xPoints0, yPoints0, 4);
            }
        }
    }

    /**
     * Floating labels are value or series style FLOATING, or sample style FLOATING or
     * BELOW_AND_FLOATING. BELOW_AND_FLOATING also counts as a below label. The non-short-circuit operators evaluate every getter.
     */
    protected boolean isAnyFloatingLabelsOn(int series) {
        // Value labels use the given series' setting, while sample and series labels use
        // chart-wide flags.
        int valueLabelStyle = chart.getValueLabelStyle();
        int sampleLabelStyle = chart.getSampleLabelStyle();
        int seriesLabelStyle = chart.getSeriesLabelStyle();
        return (chart.isValueLabelsOn(series) & valueLabelStyle == FLOATING) | (chart.isSampleLabelsOn() & (sampleLabelStyle == FLOATING || sampleLabelStyle == BELOW_AND_FLOATING)) | (chart.isSeriesLabelsOn() & seriesLabelStyle == FLOATING);
    }


    /**
     * paintGrid and calculateGraphBounds use this to decide whether this chart or an overlay
     * supplies the labels below the axis.
     */
    protected boolean isAnyBelowLabelsOn() {
        int sampleLabelStyle = chart.getSampleLabelStyle();
        return chart.isSampleLabelsOn() && (sampleLabelStyle == BELOW || sampleLabelStyle == BELOW_AND_FLOATING);
    }

}
