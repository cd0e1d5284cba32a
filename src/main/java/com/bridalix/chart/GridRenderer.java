/*
 * Lays out and paints the plotting area of a chart that has value axes (ranges) and a sample axis,
 * and turns mouse input on that area into zooming, scrolling and edge resizing. layoutGraphBounds
 * fixes the graph rectangle and, through computeRangeBounds, one label strip per range. paintGrid
 * then paints the background, an optional 3D wall and floor, axes, gridlines, labels, target
 * lines, range adjusters and a sample scroller into those rectangles. The shown part of the
 * samples is kept as two hidden fractions, and getDataBounds stretches the graph by them so sample
 * values map to pixels. Three event handlers change the grid's current ranges, those fractions or
 * the grid insets, then flag the chart for re-rendering and repaint it.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Painting and input share state. Painting writes the hit rectangles that the handlers read later:
 * rangeAdjusterBounds, sampleScrollerBounds, scrollerStartPixel and scrollerEndPixel. The handlers
 * write the range limits and scroll fractions that the next layout and paint read. Runnable is
 * implemented only for run, which repeats scrolling while a scroller arrow button is held.
 */
public class GridRenderer extends Renderer implements Runnable {
    /**
     * Edge indexes used for gridAdjustIndex and passed to grid.isGridAdjustmentOn; they select
     * which inset of the grid's Insets a drag changes.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    /**
     * Values of grid.gridAlignment, cached in orientation. With VERTICAL, range values run along
     * the y axis and samples along x; HORIZONTAL swaps them, which is why most methods have two
     * mirrored branches.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Graph bounds stretched along the sample axis so that the graph shows only the unhidden part
     * of all samples. getDataBounds rebuilds it in place, and the event handlers and
     * isRangeChanged also read it directly.
     */
    Rectangle dataBounds;
    /**
     * Visible plotting rectangle, replaced by the rectangle passed to layoutGraphBounds; the zoom,
     * box and edge hit tests measure against it.
     */
    Rectangle graphBounds;
    /**
     * Pixel coordinate of value zero for each range, filled by computeZeroPositions;
     * paintValueLabel uses entry 0 to place the zero line of range 0 in HORIZONTAL alignment.
     */
    int[] rangeZeroPositions;
    /**
     * One strip per range axis beside, above or below the graph, holding its value labels and
     * title; sized by computeRangeBounds and resized with the range count.
     */
    Rectangle[] rangeBounds;
    /**
     * Hit rectangle of each range adjuster thumb, written by paintRangeAdjuster and tested by
     * handleSampleScrollerEvent.
     */
    Rectangle[] rangeAdjusterBounds;
    Rectangle totalGraphBounds;
    /**
     * Usable track length of the sample scroller in pixels, the scroller length minus 26; set in
     * paintSampleScroller and used to turn thumb pixels into scroll fractions.
     */
    int scrollerLength;
    /**
     * Pixel coordinates along the sample axis of the two ends of the scroller thumb as last
     * painted; the hit tests and the handle drag clamps read them.
     */
    int scrollerStartPixel;
    int scrollerEndPixel;
    Rectangle sampleScrollerBounds;
    /**
     * Shares of all samples hidden before and after the visible window; both 0 shows everything.
     * The handle drags, arrow buttons, panning and box zoom change them, and each change becomes a
     * first sample and a count for chart.setVisibleSamples unless rightToLeftScrolling is set.
     */
    double scrollStartFraction;
    double scrollEndFraction;
    /**
     * Index into rangeAdjusterBounds of the adjuster hit by the last press, or -1; it is passed to
     * grid.getRangeAdjusted to find which range a drag changes.
     */
    int adjustedRangeIndex;
    /**
     * Drag modes chosen on press in handleSampleScrollerEvent and cleared on release. While any of
     * these flags or the other mode flags below is set, handleRangeZoomEvent ignores events.
     */
    boolean draggingScrollerStartHandle;
    boolean draggingScrollerEndHandle;
    boolean draggingRange;
    /**
     * Time of the previous click in milliseconds. A press closer to it than DOUBLE_CLICK_TIME
     * counts as a double click, which resets zoom, scrolling or an edge inset depending on where
     * it lands.
     */
    protected long lastClickTime;
    /**
     * Set when a press lands on an end of an adjuster thumb; a drag then moves only that end of
     * the current range.
     */
    boolean resizingStartEdge;
    boolean resizingEndEdge;
    /**
     * Last pointer coordinate along the range axis during an adjuster body drag. It is updated
     * after each drag event so that every event applies only the movement since the previous one.
     */
    int dragAnchorRange;
    boolean panningSamples;
    /**
     * Last pointer coordinate along the sample axis while the scroller thumb is panned, updated
     * the same way after each event.
     */
    int panAnchor;
    /**
     * True while an arrow button of the sample scroller is held; the button is drawn sunken and
     * its arrow moves by one pixel.
     */
    boolean scrollerStartButtonDown;
    boolean scrollerEndButtonDown;
    /**
     * Whether the pointer was over the start or end arrow button at the last event. Every event
     * reaching handleSampleScrollerEvent sets these anew, and run polls them, so moving off a held
     * button stops the repeat.
     */
    boolean hoverScrollerStart;
    boolean hoverScrollerEnd;
    /**
     * Set when a press hits the zoom-out button while the view is zoomed.
     */
    boolean zoomingByBox;
    /**
     * True from a zoom-out button press until release. It paints the button sunken and blocks
     * spanning a zoom box during that drag.
     */
    private boolean zoomBoxActive;
    /**
     * Edge the pointer hovers over (LEFT, RIGHT, TOP or BOTTOM), or -1; chosen on mouse move and
     * used by the next drag or double click.
     */
    private int gridAdjustIndex;
    /**
     * Zoom rectangle being dragged, in screen pixels inside the graph. It is null when no box drag
     * is running or when the box is under 3 pixels on a side.
     */
    private Rectangle mouseBox;
    /**
     * Pointer position of the last press, -1 before any press; the zoom box is spanned from here
     * to the current pointer.
     */
    private int pressX;
    private int pressY;
    /**
     * Auto-scroll thread. run keeps looping only while this field still refers to its own thread,
     * so setting it to null on release ends the loop.
     */
    Thread animationThread;
    /**
     * Copies taken from the chart and grid in layoutGraphBounds; painting and event handling read
     * these instead of asking the chart again.
     */
    private boolean is3D;
    private int orientation;
    /**
     * Offset between the graph rectangle and its 3D wall and floor. Axis lines, labels and
     * controls on the lower side are drawn shifted by it, and pointer positions are shifted back
     * by it before hit tests.
     */
    private Point depth3dPoint;
    /**
     * Mantissas used to round a grid step up to 1, 2, 2.5 or 5 times a power of ten, or times the
     * range's own interval.
     */
    static final double[] niceSteps = new double[]{1.0D, 2.0D, 2.5D, 5.0D};
    static final float boxLabelFloat = 1.25F;
    static final float boxLineFloat = 0.75F;
    private static final int labelPrefixIndex = 0;
    private static final int labelPostfixIndex = 1;
    /**
     * The chart that is laid out and painted; the same object is passed to the Renderer
     * constructor.
     */
    Chart chart;

    /**
     * Leaves every array and rectangle null, so layout, painting and event handling need an
     * instance made with the Chart constructor.
     */
    public GridRenderer() {
    }

    /**
     * Starts with room for one range and two adjusters; computeRangeBounds resizes both arrays to
     * the grid's range count. The -1 values mean no adjuster hit, no hovered edge and no press
     * yet.
     */
    public GridRenderer(Chart chart) {
        super(chart);
        this.chart = chart;
        this.rangeZeroPositions = new int[1];
        this.dataBounds = new Rectangle();
        this.graphBounds = new Rectangle();
        this.totalGraphBounds = new Rectangle();
        this.gridAdjustIndex = -1;
        this.rangeBounds = new Rectangle[1];
        this.rangeBounds[0] = new Rectangle();
        this.rangeAdjusterBounds = new Rectangle[2];
        this.rangeAdjusterBounds[0] = new Rectangle();
        this.rangeAdjusterBounds[1] = new Rectangle();
        this.sampleScrollerBounds = new Rectangle();
        this.adjustedRangeIndex = -1;
        this.pressX = -1;
        this.pressY = -1;
    }

    /**
     * Sizes one rectangle per range axis inside the given axes bounds. In the first pass it sets
     * each axis thickness; in the second it stacks the axes outward on each side. VERTICAL alignment
     * puts the ranges beside the graph (vertical values), HORIZONTAL puts them above or below it.
     */
    void computeRangeBounds(Grid grid, Rectangle bounds) {
        int rangeCount = grid.getRangeCount();
        // Resizes both rectangle arrays to the range count, keeping the existing rectangles and
        // creating empty ones for new indexes.
        this.resizeRangeArrays(this.rangeBounds.length, rangeCount);
        // the first axis on each side gets no extra spacing
        boolean firstLeft = true;
        boolean firstRight = true;
        boolean firstBottom = true;
        boolean firstTop = true;
        int alignment = grid.gridAlignment;

        // Walks from the highest index down, so on each side the highest-numbered axis is the one
        // without extra spacing. The stacking pass below places that axis outermost and index 0
        // next to the graph.
        for (int index = rangeCount - 1; index >= 0; --index) {
            int rangePosition = grid.getRangePosition(index);
            int adjusterPosition = grid.getEffectiveRangePosition(index);
            boolean adjusterOn = grid.isRangeAdjusterOn(index);
            if (grid.isRangeOn(index)) {
                // Thickness of this axis's value and target labels: a width in VERTICAL alignment
                // and a line height in HORIZONTAL.
                int labelSpace = this.getRangeLabelSpace(grid, index, true, true);
                String axisLabel = null;
                int axisLabelAngle = 0;
                // Axis 0 reads the plain label keys and axis n reads keys with the suffix _n+1, so
                // the title of index 1 comes from "rangeAxisLabel_2".
                if (index == 0) {
                    axisLabel = this.getLabel("rangeAxisLabel");
                    axisLabelAngle = this.getLabelAngle("rangeAxisLabelAngle");
                } else if (index > 0) {
                    axisLabel = this.getLabel("rangeAxisLabel_" + (index + 1));
                    axisLabelAngle = this.getLabelAngle("rangeAxisLabelAngle_" + (index + 1));
                }

                // The title angle applies only beside a vertical axis; above or below the graph
                // the title is measured unrotated.
                int angle = alignment == VERTICAL ? axisLabelAngle : 0;
                int axisLabelWidth = 0;
                int axisLabelHeight = 0;
                if (axisLabel != null) {
                    Dimension labelSize = this.getLabelSize(axisLabel, this.getFontMetrics(this.getFont("rangeAxisLabelFont")));
                    labelSize = this.getAngledLabelSize(labelSize, angle);
                    // The measured title width gets 5 extra pixels, while its height is used as it
                    // is.
                    axisLabelWidth = labelSize.width + 5;
                    axisLabelHeight = labelSize.height;
                }

                // Position 0 is the lower side, left of the graph in VERTICAL and below it in
                // HORIZONTAL; position 1 is the upper side. The stacking pass below shows this.
                if (rangePosition == 0) {
                    if (alignment == VERTICAL) {
                        this.rangeBounds[index].y = bounds.y;
                        this.rangeBounds[index].height = bounds.height;
                        // The width is label space + 2 + title width. It gains 6 when this axis's
                        // adjuster sits on its own side and 15 when it is not the first axis on
                        // the left. Labels of 30 and a title of 20 give 52, or 73 for an inner
                        // axis with an adjuster.
                        this.rangeBounds[index].width = labelSpace + 2 + axisLabelWidth;
                        if (adjusterOn && adjusterPosition == rangePosition) {
                            this.rangeBounds[index].width += 6;
                        }

                        this.rangeBounds[index].width += firstLeft ? 0 : 15;
                        firstLeft = false;
                    } else {
                        this.rangeBounds[index].x = bounds.x;
                        this.rangeBounds[index].width = bounds.width;
                        this.rangeBounds[index].height = labelSpace + 2 + axisLabelHeight;
                        if (adjusterOn && adjusterPosition == rangePosition) {
                            this.rangeBounds[index].y -= 6;
                            this.rangeBounds[index].height += 6;
                        }

                        // Extra axes below or above the graph are spaced by 10 pixels rather than
                        // 15.
                        this.rangeBounds[index].height += firstBottom ? 0 : 10;
                        firstBottom = false;
                    }
                } else if (alignment == VERTICAL) {
                    this.rangeBounds[index].y = bounds.y;
                    this.rangeBounds[index].height = bounds.height;
                    // Unlike the left side, a right-hand axis without value labels gets no 2-pixel
                    // gap, so a title-only axis there is just the title width plus 5.
                    this.rangeBounds[index].width = (labelSpace > 0 ? labelSpace + 2 : 0) + axisLabelWidth;
                    if (adjusterOn && adjusterPosition == rangePosition) {
                        this.rangeBounds[index].width += 6;
                    }

                    this.rangeBounds[index].width += firstRight ? 0 : 15;
                    firstRight = false;
                } else {
                    this.rangeBounds[index].x = bounds.x;
                    this.rangeBounds[index].width = bounds.width;
                    this.rangeBounds[index].height = labelSpace + 2 + axisLabelHeight;
                    if (adjusterOn && adjusterPosition == rangePosition) {
                        this.rangeBounds[index].height += 6;
                    }

                    this.rangeBounds[index].height += firstTop ? 0 : 10;
                    firstTop = false;
                }

                // overlay charts using this range shrink the axis by their overlay insets
                if (this.chart instanceof Chart) {
                    // The outer loop stops at the first main series that uses this range. For each
                    // earlier series, every overlay chart other than a pie is scanned for series
                    // on this range, and each such series trims the axis span by the overlay's
                    // insets, given as shares of the axes bounds.
                    for (int series = 0; series < this.chart.getSeriesCount() && this.chart.getSeriesRange(series) != index; ++series) {
                        for (int overlayIndex = 0; overlayIndex < this.chart.overlayCharts.size(); ++overlayIndex) {
                            if (this.chart.overlayCharts.elementAt(overlayIndex) instanceof Chart) {
                                Chart overlay = (Chart) this.chart.overlayCharts.elementAt(overlayIndex);
                                if (overlay != null && !overlay.chartType.equals("pie")) {
                                    for (int overlaySeries = 0; overlaySeries < overlay.getSeriesCount(); ++overlaySeries) {
                                        if (overlay.getSeriesRange(overlaySeries) == index) {
                                            double startInset;
                                            double endInset;
                                            // Vertical alignment trims top and bottom with inset
                                            // entries 2 and 3, otherwise left and right with
                                            // entries 0 and 1. With height 300 and insets 0.1 and
                                            // 0.2, the span starts 30 pixels down and is 210 high.
                                            if (grid.getGridAlignment() == VERTICAL) {
                                                startInset = (double) bounds.height * overlay.getOverlayInsets(2);
                                                endInset = (double) bounds.height * overlay.getOverlayInsets(3);
                                                this.rangeBounds[index].y = bounds.y + (int) startInset;
                                                this.rangeBounds[index].height = bounds.height - (int) startInset - (int) endInset;
                                            } else {
                                                startInset = (double) bounds.width * overlay.getOverlayInsets(0);
                                                endInset = (double) bounds.width * overlay.getOverlayInsets(1);
                                                this.rangeBounds[index].x = bounds.x + (int) startInset;
                                                this.rangeBounds[index].width = bounds.width - (int) startInset - (int) endInset;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Cursors for the stacking pass. In VERTICAL, start walks right from the left edge and end
        // walks left from the right edge. In HORIZONTAL, start walks up from the bottom edge and
        // end walks down from the top edge.
        int start = bounds.x;
        int end = bounds.x + bounds.width;
        if (alignment == HORIZONTAL) {
            start = bounds.y + bounds.height;
            end = bounds.y;
        }

        // stack the axes outwards from the graph on each side
        for (int index = this.rangeBounds.length - 1; index >= 0; --index) {
            // Take two left axes inside bounds starting at x 10: index 1 of width 40 and index 0
            // of width 55. Index 1 gets x 10, index 0 gets x 50, and start ends at 105.
            if (this.rangeBounds[index] != null) {
                int rangePosition = grid.getRangePosition(index);
                if (alignment == VERTICAL) {
                    if (rangePosition == 0) {
                        this.rangeBounds[index].x = start;
                        start += this.rangeBounds[index].width;
                    } else {
                        this.rangeBounds[index].x = end - this.rangeBounds[index].width;
                        end -= this.rangeBounds[index].width;
                    }
                } else if (rangePosition == 0) {
                    this.rangeBounds[index].y = start - this.rangeBounds[index].height;
                    start -= this.rangeBounds[index].height;
                } else {
                    this.rangeBounds[index].y = end;
                    end += this.rangeBounds[index].height;
                }
            }
        }

    }

    /**
     * Returns the pixel thickness an axis needs for its labels. In VERTICAL this is the widest
     * tick label or full-range end label plus the prefix and postfix widths; in HORIZONTAL it is
     * one line height. Target line labels on this range can raise it, and index -1 returns the
     * target label space of all ranges alone. includeValueLabels switches only the tick label
     * scan, and includeTargetLabels switches the target part.
     */
    int getRangeLabelSpace(Grid grid, int index, boolean includeValueLabels, boolean includeTargetLabels) {
        int space;
        Font font = this.getFont("rangeLabelFont");
        FontMetrics metrics = this.getFontMetrics(font);
        String prefix;
        String postfix;
        if (index == 0) {
            prefix = this.getLabel("rangeLabelPrefix");
            postfix = this.getLabel("rangeLabelPostfix");
        } else {
            prefix = this.getLabel("rangeLabelPrefix_" + (index + 1));
            postfix = this.getLabel("rangeLabelPostfix_" + (index + 1));
        }

        double currentRange = grid.getCurrentRange(index);
        double currentLowerRange = grid.getCurrentLowerRange(index);
        Rectangle chartBounds = new Rectangle(0, 0, this.chart.getSize().width, this.chart.getSize().height);
        // The interval here is computed against the whole chart size, not against the axis strip
        // that paintRangeAxis passes, so the two can choose different spacings.
        double interval = this.getRangeGridInterval(grid, chartBounds, index, metrics);
        int maxWidth = 0;
        int alignment = grid.gridAlignment;
        if (alignment == VERTICAL) {
            double value;
            if (index >= 0 && index < grid.getRangeCount() && includeValueLabels && grid.isRangeLabelsOn(index)) {
                // These four walks enumerate the same tick values that paintRangeAxis labels, so
                // the measured width matches the painted labels. This first walk steps up from the
                // first multiple of interval above the lower end and never starts below 0. Zero is
                // skipped because it is labeled separately.
                if (currentRange > currentLowerRange && currentRange > 0.0D) {
                    for (value = Math.max(0.0D, currentLowerRange - currentLowerRange % interval + interval); value < currentRange; value += interval) {
                        if (value != 0.0D) {
                            maxWidth = Math.max(metrics.stringWidth(this.chart.formatRangeNumber(index, value)), maxWidth);
                        }
                    }
                } else if (currentRange < currentLowerRange && currentRange < 0.0D) {
                    // For reversed ranges, where the upper end lies below the lower end, the
                    // mirrored walks step the other way.
                    for (value = Math.min(0.0D, currentLowerRange - currentLowerRange % interval - interval); value > currentRange; value -= interval) {
                        if (value != 0.0D) {
                            maxWidth = Math.max(metrics.stringWidth(this.chart.formatRangeNumber(index, value)), maxWidth);
                        }
                    }
                }

                // For a range crossing zero, this walk goes down from 0 through the negative
                // ticks. With a current range from -35 to 100 and interval 10, the upward walk
                // starts at max(0, -35 - (-5) + 10) = 0. This walk starts at min(0, 100 - 0 - 10)
                // = 0 and measures -10, -20 and -30.
                if (currentRange > currentLowerRange && currentLowerRange < 0.0D) {
                    for (value = Math.min(0.0D, currentRange - currentRange % interval - interval); value > currentLowerRange; value -= interval) {
                        if (value != 0.0D) {
                            maxWidth = Math.max(metrics.stringWidth(this.chart.formatRangeNumber(index, value)), maxWidth);
                        }
                    }
                } else if (currentRange < currentLowerRange && currentLowerRange > 0.0D) {
                    for (value = Math.max(0.0D, currentRange - currentRange % interval + interval); value < currentLowerRange; value += interval) {
                        if (value != 0.0D) {
                            maxWidth = Math.max(metrics.stringWidth(this.chart.formatRangeNumber(index, value)), maxWidth);
                        }
                    }
                }
            }

            // The full-range ends are measured as well, whatever includeValueLabels says.
            String rangeText = this.chart.formatRangeNumber(index, grid.getRange(index));

            int width = maxWidth;
            width = Math.max(width, metrics.stringWidth(this.chart.formatRangeNumber(index, grid.getLowerRange(index))));
            width = Math.max(width, metrics.stringWidth(rangeText));
            width += prefix != null ? metrics.stringWidth(prefix) : 0;
            space = width + (postfix != null ? metrics.stringWidth(postfix) : 0);
        } else {
            // Labels of a horizontal axis sit side by side, so only one line height is needed
            // across the axis.
            space = metrics.getHeight();
        }

        if (index < grid.getRangeCount() && includeTargetLabels) {
            int targetLabelsPosition = grid.getTargetLabelsPosition();
            // If target labels have a fixed side (not -1) other than the side of axis 0, they take
            // no room beside axis 0.
            if (index == 0 && grid.getRangePosition(0) != targetLabelsPosition && targetLabelsPosition != -1) {
                return space;
            }

            int targetSpace = 0;
            Enumeration targets = grid.targetLineLabels.keys();

            while (targets.hasMoreElements()) {
                String key = (String) targets.nextElement();
                // Each target label key maps to the range it belongs to through
                // targetLineRangeIndexes.
                int targetRange = (Integer) grid.targetLineRangeIndexes.get(key);
                if (index == -1 || index == targetRange) {
                    String targetLabel = this.chart.resolveTargetLabel(key);
                    if (targetLabel != null && targetLabel.length() > 0) {
                        if (alignment == VERTICAL) {
                            // In VERTICAL the widest label counts; in HORIZONTAL any non-empty
                            // label adds exactly one line height.
                            targetSpace = Math.max(targetSpace, metrics.stringWidth(targetLabel));
                        } else {
                            targetSpace = metrics.getHeight();
                        }
                    }
                }
            }

            // Index -1 measures target labels alone. In VERTICAL they share the column with the
            // value labels, so the larger width wins; in HORIZONTAL they stack under them, so the
            // heights add.
            if (index == -1) {
                space = targetSpace;
            } else if (alignment == VERTICAL) {
                space = Math.max(targetSpace, space);
            } else {
                space += targetSpace;
            }
        }

        return space;
    }

    /**
     * Stores for each range the pixel where value 0 falls, extrapolated beyond the bounds when
     * zero is outside the current range. The array only grows and keeps its old entries.
     */
    void computeZeroPositions(Grid grid, Rectangle bounds) {
        int rangeCount = grid.getRangeCount();
        if (rangeCount > this.rangeZeroPositions.length) {
            int[] positions = new int[rangeCount];
            System.arraycopy(this.rangeZeroPositions, 0, positions, 0, Math.min(this.rangeZeroPositions.length, rangeCount));
            this.rangeZeroPositions = positions;
        }

        for (int index = 0; index < this.rangeZeroPositions.length; ++index) {
            double currentRange = grid.currentRanges[index];
            double currentLowerRange = grid.currentLowerRanges[index];
            int offset;
            if (currentRange - currentLowerRange != 0.0D) {
                if (grid.gridAlignment == VERTICAL) {
                    // Zero lies currentRange / (currentRange - currentLowerRange) of the height
                    // below the top. For a current range of 100 over a lower end of -50 and a
                    // height of 300, that is 200 pixels down. In HORIZONTAL the same share is
                    // measured leftward from the right edge. A zero-width range leaves the
                    // previous entry untouched.
                    offset = (int) Math.round((double) bounds.height * (currentRange / (currentRange - currentLowerRange)));
                    this.rangeZeroPositions[index] = bounds.y + offset;
                } else {
                    offset = (int) Math.round((double) bounds.width * (currentRange / (currentRange - currentLowerRange)));
                    this.rangeZeroPositions[index] = bounds.x + bounds.width - offset;
                }
            }
        }

    }

    /**
     * Returns the shared dataBounds rectangle, rewritten on every call. It keeps graphBounds on
     * the range axis, stretches the sample axis by 1 / visible fraction, and shifts the start back
     * by the hidden start share. With width 400 and both fractions 0.25, the data width is 800 and
     * x moves 200 pixels left of the graph.
     */
    protected Rectangle getDataBounds(Grid grid) {
        if (this.graphBounds == null) {
            throw new IllegalArgumentException("graphBounds is NULL");
        } else {
            this.dataBounds.setBounds(this.graphBounds);
            double visibleFraction = 1.0D - this.scrollStartFraction - this.scrollEndFraction;
            if (grid.gridAlignment == VERTICAL) {
                this.dataBounds.width = (int) Math.round((double) this.graphBounds.width / visibleFraction);
                this.dataBounds.x = (int) ((double) this.dataBounds.x - Math.round(this.scrollStartFraction * (double) this.dataBounds.width));
            } else {
                this.dataBounds.height = (int) Math.round((double) this.graphBounds.height / visibleFraction);
                this.dataBounds.y = (int) ((double) this.dataBounds.y - Math.round(this.scrollStartFraction * (double) this.dataBounds.height));
            }

            return this.dataBounds;
        }
    }

    protected Rectangle getGraphBounds() {
        return this.graphBounds;
    }

    /**
     * Turns margins into the graph rectangle. bounds gives the left and top margins directly and
     * the right and bottom margins as what remains of the chart size. Room is added for the title,
     * the sample scroller, the sample axis title, end labels and range axes, and fixed grid insets
     * are honoured. The passed rectangle is then mutated and kept as graphBounds. depth3dPoint,
     * is3D and orientation are cached here for the rest of the class, so this must run before
     * painting or hit testing.
     */
    void layoutGraphBounds(Grid grid, Rectangle bounds) {
        int rangeCount = grid.getRangeCount();
        this.depth3dPoint = this.chart.depth3dPoint;
        this.is3D = this.chart.is3DModeOn();
        this.orientation = grid.gridAlignment;
        Dimension size = this.chart.getSize();
        int left = bounds.x;
        int right = size.width - bounds.width - bounds.x;
        int top = bounds.y;
        int bottom = size.height - bounds.height - bounds.y;
        if (this.chart.isTitleOn()) {
            FontMetrics titleMetrics = this.getFontMetrics(this.getFont("titleFont"));
            Dimension titleSize = this.getLabelSize(this.chart.getTitle(), titleMetrics);
            top += titleSize.height;
        }

        // The sample scroller takes 10 pixels below the graph in VERTICAL alignment and left of it
        // in HORIZONTAL.
        if (grid.isSampleScrollerOn()) {
            if (this.orientation == VERTICAL) {
                bottom += 10;
            } else {
                left += 10;
            }
        }

        // The sample axis title sits below the graph with a 3-pixel gap or left of it with a
        // 5-pixel gap. Its angle applies only in HORIZONTAL alignment.
        String sampleAxisLabel = this.getLabel("sampleAxisLabel");
        if (sampleAxisLabel != null) {
            int angle = this.getLabelAngle("sampleAxisLabelAngle");
            angle = this.orientation == HORIZONTAL ? angle : 0;
            Dimension labelSize = this.getLabelSize(sampleAxisLabel, this.getFontMetrics(this.getFont("sampleAxisLabelFont")));
            labelSize = this.getAngledLabelSize(labelSize, angle);
            if (this.orientation == VERTICAL) {
                bottom += labelSize.height + 3;
            } else {
                left += labelSize.width + 5;
            }
        }

        // horizontal ranges need room for half of the outermost range labels
        if (this.orientation == HORIZONTAL) {
            // End labels are centered on the ends of a horizontal axis. Half of the widest upper
            // label must therefore fit right of the graph and half of the widest lower one left of
            // it, so a 40-pixel upper label makes the right margin at least 25. For reversed
            // ranges the texts are swapped first, so the upper text is always the larger value.
            int maxUpperWidth = 0;
            int maxLowerWidth = 0;

            for (int index = 0; index < rangeCount; ++index) {
                if (grid.isRangeOn(index) && grid.isRangeLabelsOn(index)) {
                    FontMetrics metrics = this.getFontMetrics(this.getFont("rangeLabelFont"));
                    String prefix;
                    String postfix;
                    if (index == 0) {
                        prefix = this.getLabel("rangeLabelPrefix");
                        postfix = this.getLabel("rangeLabelPostfix");
                    } else {
                        prefix = this.getLabel("rangeLabelPrefix_" + (index + 1));
                        postfix = this.getLabel("rangeLabelPostfix_" + (index + 1));
                    }

                    double range = grid.getRange(index);
                    double lowerRange = grid.getLowerRange(index);
                    String upperText = this.chart.formatRangeNumber(index, range);
                    String lowerText = this.chart.formatRangeNumber(index, lowerRange);
                    if (range < lowerRange) {
                        upperText = this.chart.formatRangeNumber(index, lowerRange);
                        lowerText = this.chart.formatRangeNumber(index, range);
                    }

                    upperText = prefix != null ? prefix + upperText : upperText;
                    lowerText = prefix != null ? prefix + lowerText : lowerText;
                    upperText = postfix != null ? upperText + postfix : upperText;
                    lowerText = postfix != null ? lowerText + postfix : lowerText;
                    maxUpperWidth = Math.max(metrics.stringWidth(upperText), maxUpperWidth);
                    maxLowerWidth = Math.max(metrics.stringWidth(lowerText), maxLowerWidth);
                }
            }

            left = Math.max(maxLowerWidth / 2 + 5, left);
            right = Math.max(maxUpperWidth / 2 + 5, right);
        }

        Insets graphInsets = grid.getGraphInsets();
        boolean anyRangeOn = false;
        int lowerAxesSpace = 0;
        int upperAxesSpace = 0;

        int index;
        for (index = 0; index < rangeCount; ++index) {
            // Ends true if any range is on.
            anyRangeOn = !grid.isRangeOn(index) && !anyRangeOn ? false : true;
        }

        // Axis strips are laid out only when some range is shown or target labels exist. An inset
        // of -1 means automatic; a fixed inset puts the edge of the axes bounds at the inset
        // instead of at the margin.
        if (anyRangeOn || grid.targetLineLabels.size() > 0) {
            Rectangle axesBounds = new Rectangle();
            int axesTop = graphInsets.top == -1 ? top : graphInsets.top;
            int axesLeft = graphInsets.left == -1 ? left : graphInsets.left;
            int axesBottom = graphInsets.bottom == -1 ? bottom : graphInsets.bottom;
            int axesRight = graphInsets.right == -1 ? right : graphInsets.right;
            axesBounds.x = axesLeft;
            // The -1 keeps the border inside the chart, because drawRect paints one pixel wider
            // and taller than the rectangle.
            axesBounds.width = size.width - axesLeft - axesRight - 1;
            axesBounds.y = axesTop;
            axesBounds.height = size.height - axesTop - axesBottom - 1;
            this.computeRangeBounds(grid, axesBounds);
            int lowerAxisIndex = -1;
            int upperAxisIndex = -1;

            // Sums the strip thicknesses per side. The index variables end at the lowest axis
            // found on each side and stay -1 for a side with no axis.
            for (int axis = this.rangeBounds.length - 1; axis >= 0; --axis) {
                int rangePosition = grid.getRangePosition(axis);
                if (rangePosition == 0) {
                    lowerAxisIndex = axis;
                    lowerAxesSpace += this.orientation == VERTICAL ? this.rangeBounds[axis].width : this.rangeBounds[axis].height;
                } else if (rangePosition == 1) {
                    upperAxisIndex = axis;
                    upperAxesSpace += this.orientation == VERTICAL ? this.rangeBounds[axis].width : this.rangeBounds[axis].height;
                }
            }

            // Target labels assigned to a side without any axis still need their own room there.
            if (grid.getTargetLabelsPosition() == 0 && lowerAxisIndex == -1) {
                lowerAxesSpace += this.getRangeLabelSpace(grid, -1, false, true);
            } else if (grid.getTargetLabelsPosition() == 1 && upperAxisIndex == -1) {
                upperAxesSpace += this.getRangeLabelSpace(grid, -1, false, true);
            }

            // With a single range whose adjuster sits on the other side, 6 pixels are reserved on
            // that other side.
            if (rangeCount == 1 && grid.isRangeOn(0) && grid.isRangeAdjusterOn(0)) {
                if (grid.getRangePosition(0) == 0 && grid.getRangeAdjusterPosition() == 1) {
                    upperAxesSpace += 6;
                } else if (grid.getRangePosition(0) == 1 && grid.getRangeAdjusterPosition() == 0) {
                    lowerAxesSpace += 6;
                }
            }
        }

        // with fixed insets the axes move outside the graph instead
        if (this.orientation == VERTICAL) {
            // With a fixed left inset the graph edge is pinned at the inset. Axes that were
            // stacked inward from it are therefore moved left by the whole lower-side total, so
            // they sit outside the graph.
            if (graphInsets.left != -1) {
                for (index = this.rangeBounds.length - 1; index >= 0; --index) {
                    this.rangeBounds[index].x -= grid.getRangePosition(index) == 0 ? lowerAxesSpace : 0;
                }
            }

            if (graphInsets.right != -1) {
                for (index = this.rangeBounds.length - 1; index >= 0; --index) {
                    this.rangeBounds[index].x += grid.getRangePosition(index) == 1 ? upperAxesSpace : 0;
                }
            }
        } else {
            if (graphInsets.top != -1) {
                for (index = this.rangeBounds.length - 1; index >= 0; --index) {
                    this.rangeBounds[index].y -= grid.getRangePosition(index) == 1 ? upperAxesSpace : 0;
                }
            }

            if (graphInsets.bottom != -1) {
                for (index = this.rangeBounds.length - 1; index >= 0; --index) {
                    this.rangeBounds[index].y += grid.getRangePosition(index) == 0 ? lowerAxesSpace : 0;
                }
            }
        }

        // Automatic sides add the axes space to the margin. Fixed sides use the inset itself as
        // the margin, with the axes lying outside it.
        if (graphInsets != null) {
            if (this.orientation == VERTICAL) {
                left = graphInsets.left == -1 ? left + lowerAxesSpace : graphInsets.left;
                right = graphInsets.right == -1 ? right + upperAxesSpace : graphInsets.right;
                top = graphInsets.top == -1 ? top : graphInsets.top;
                bottom = graphInsets.bottom == -1 ? bottom : graphInsets.bottom;
            } else {
                left = graphInsets.left == -1 ? left : graphInsets.left;
                right = graphInsets.right == -1 ? right : graphInsets.right;
                top = graphInsets.top == -1 ? top + upperAxesSpace : graphInsets.top;
                bottom = graphInsets.bottom == -1 ? bottom + lowerAxesSpace : graphInsets.bottom;
            }
        }

        // A 500 by 300 chart with margins of 60, 20, 30 and 40 (left, right, top, bottom) gives a
        // graph at (60, 30) that is 419 by 229.
        bounds.x = left;
        bounds.width = size.width - left - right - 1;
        bounds.y = top;
        bounds.height = size.height - top - bottom - 1;
        this.graphBounds = bounds;
    }

    /**
     * Returns graphBounds grown by the axis strips, the scroller and the sample axis title,
     * rebuilding totalGraphBounds on each call. The side sums repeat those in layoutGraphBounds
     * and must stay in step with them. They are taken from the current rangeBounds, so layout must
     * have run first.
     */
    protected Rectangle getTotalGraphBounds() {
        Grid grid = this.chart.getGrid();
        int lowerAxesSpace = 0;
        int upperAxesSpace = 0;
        int lowerAxisIndex = -1;
        int upperAxisIndex = -1;

        for (int index = this.rangeBounds.length - 1; index >= 0; --index) {
            int rangePosition = grid.getRangePosition(index);
            if (rangePosition == 0) {
                lowerAxisIndex = index;
                lowerAxesSpace += this.orientation == VERTICAL ? this.rangeBounds[index].width : this.rangeBounds[index].height;
            } else if (rangePosition == 1) {
                upperAxisIndex = index;
                upperAxesSpace += this.orientation == VERTICAL ? this.rangeBounds[index].width : this.rangeBounds[index].height;
            }
        }

        if (grid.getTargetLabelsPosition() == 0 && lowerAxisIndex == -1) {
            lowerAxesSpace += this.getRangeLabelSpace(grid, -1, false, true);
        } else if (grid.getTargetLabelsPosition() == 1 && upperAxisIndex == -1) {
            upperAxesSpace += this.getRangeLabelSpace(grid, -1, false, true);
        }

        if (grid.getRangeCount() == 1 && grid.isRangeOn(0) && grid.isRangeAdjusterOn(0)) {
            if (grid.getRangePosition(0) == 0 && grid.getRangeAdjusterPosition() == 1) {
                upperAxesSpace += 6;
            } else if (grid.getRangePosition(0) == 1 && grid.getRangeAdjusterPosition() == 0) {
                lowerAxesSpace += 6;
            }
        }

        this.totalGraphBounds = new Rectangle(this.graphBounds);
        // In VERTICAL the axes widen the rectangle sideways, and the scroller and title add height
        // only. In HORIZONTAL the axes add height above and below, and the scroller and title add
        // width only.
        if (this.orientation == VERTICAL) {
            this.totalGraphBounds.x -= lowerAxesSpace;
            this.totalGraphBounds.width += lowerAxesSpace + upperAxesSpace;
        } else {
            this.totalGraphBounds.y -= upperAxesSpace;
            this.totalGraphBounds.height += lowerAxesSpace + upperAxesSpace;
        }

        if (grid.isSampleScrollerOn()) {
            if (this.orientation == VERTICAL) {
                this.totalGraphBounds.height += 10;
            } else {
                this.totalGraphBounds.width += 10;
            }
        }

        String sampleAxisLabel = this.getLabel("sampleAxisLabel");
        if (sampleAxisLabel != null) {
            int angle = this.getLabelAngle("sampleAxisLabelAngle");
            angle = this.orientation == HORIZONTAL ? angle : 0;
            Dimension labelSize = this.getLabelSize(sampleAxisLabel, this.getFontMetrics(this.getFont("sampleAxisLabelFont")));
            labelSize = this.getAngledLabelSize(labelSize, angle);
            if (this.orientation == VERTICAL) {
                this.totalGraphBounds.height += labelSize.height + 3;
            } else {
                this.totalGraphBounds.width += labelSize.width + 5;
            }
        }

        return this.totalGraphBounds;
    }

    /**
     * Paints the grid in layers, each drawn over the previous: background with 3D wall and floor,
     * background image, range axes with bands, gridlines and labels, the border, target lines, the
     * sample axis title, the range adjusters and finally the sample scroller. It does nothing
     * without graphics or bounds. It relies on rangeBounds, is3D and orientation from the last
     * layout.
     */
    void paintGrid(Graphics graphics, Grid grid, Rectangle bounds) {
        if (graphics != null && bounds != null) {
            // depth3dPoint is taken from the chart's renderer here, while layoutGraphBounds took
            // it from the chart.
            this.depth3dPoint = this.chart.renderer.depth3dPoint;
            Polygon sideWall = new Polygon();
            Polygon floor = new Polygon();
            if (this.is3D) {
                // The wall runs from the graph's left edge back by depth3dPoint, and the floor
                // runs along the bottom edge back to the wall; both polygons repeat their first
                // point to close. Bounds (50, 20, 200, 100) with depth (8, 8) give the wall
                // corners (50,20), (42,12), (42,112) and (50,120).
                sideWall.addPoint(bounds.x, bounds.y);
                sideWall.addPoint(bounds.x - this.depth3dPoint.x, bounds.y - this.depth3dPoint.y);
                sideWall.addPoint(sideWall.xpoints[1], sideWall.ypoints[1] + bounds.height);
                sideWall.addPoint(bounds.x, bounds.y + bounds.height);
                sideWall.addPoint(bounds.x, bounds.y);
                floor.addPoint(bounds.x, bounds.y + bounds.height);
                floor.addPoint(sideWall.xpoints[2], sideWall.ypoints[2]);
                floor.addPoint(floor.xpoints[1] + bounds.width, floor.ypoints[1]);
                floor.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
                floor.addPoint(floor.xpoints[0], floor.ypoints[0]);
            }

            Color background = this.chart.getChartBackground();
            Color background2 = this.chart.getChartBackground2();
            graphics.setColor(background);
            GradientPaint paint;
            if (background2 != null) {
                // The gradient runs from background2 at the bottom to background at the top;
                // without background2 the fill is plain.
                paint = new GradientPaint(0.0F, (float) (bounds.y + bounds.height), background2, 0.0F, (float) bounds.y, background);
                ((Graphics2D) graphics).setPaint(paint);
            } else {
                graphics.setColor(this.chart.getChartBackground());
            }

            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            if (this.is3D) {
                if (background2 != null) {
                    paint = new GradientPaint(0.0F, (float) bounds.y, background, 0.0F, (float) (bounds.y + bounds.height), background2);
                    ((Graphics2D) graphics).setPaint(paint);
                } else {
                    // Without a gradient, the wall keeps the plain background in VERTICAL and is
                    // darkened in HORIZONTAL; the floor does the reverse.
                    graphics.setColor(this.orientation == VERTICAL ? background : getDarker(background));
                }

                graphics.fillPolygon(sideWall);
                if (background2 != null) {
                    paint = new GradientPaint((float) bounds.x, 0.0F, background2, (float) (bounds.x + bounds.width * 2), 0.0F, background);
                    ((Graphics2D) graphics).setPaint(paint);
                } else {
                    graphics.setColor(this.orientation == HORIZONTAL ? background : getDarker(background));
                }

                graphics.fillPolygon(floor);
            }

            // The image is stretched to the graph and drawn only when its size is known and
            // positive.
            Dimension imageSize = this.getImageSize(this.chart.backgroundImage);
            if (this.chart.backgroundImage != null && imageSize.height > 0 && imageSize.width > 0) {
                Image image = this.chart.getImage(this.chart.backgroundImage);
                if (image != null) {
                    graphics.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, this.chart);
                }
            }

            // Range axes are painted from the last index down to 0, so the lines and labels of
            // range 0 land on top.
            for (int index = grid.getRangeCount() - 1; index >= 0; --index) {
                this.paintRangeAxis(graphics, grid, bounds, index);
            }

            graphics.setColor(this.chart.getChartForeground());
            if (this.is3D) {
                graphics.drawPolygon(sideWall);
                graphics.drawPolygon(floor);
            }

            graphics.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
            graphics.setFont(this.getFont("rangeLabelFont"));
            // Each target key that has a value and a range inside rangeBounds draws its line and
            // its formatted label in its own color. targetLine is true, so the line is drawn even
            // where the label would not fit.
            Enumeration targets = grid.targetLineLabels.keys();

            while (targets.hasMoreElements()) {
                String key = (String) targets.nextElement();
                int targetRange = (Integer) grid.targetLineRangeIndexes.get(key);
                String targetLabel = grid.formatTargetLabel(key);
                Double targetValue = (Double) grid.targetLineValues.get(key);
                Color targetColor = (Color) grid.targetLineColors.get(key);
                if (targetValue != null && targetRange < this.rangeBounds.length) {
                    this.paintValueLabel(graphics, grid, bounds, targetValue.doubleValue(), targetColor, targetLabel, targetColor, true, true, targetRange, 0);
                }
            }

            graphics.setColor(this.chart.getChartForeground());
            if (this.getLabel("sampleAxisLabel") != null) {
                String chartType = this.chart.chartType;
                Dimension sampleLabelsSize = new Dimension();
                // sample labels drawn beside the axis push the axis label further out
                boolean labelsBesideAxis = this.chart.sampleLabelsOn & (this.chart.sampleLabelStyle == Chart.BELOW || this.chart.sampleLabelStyle == Chart.BELOW_AND_FLOATING) | (chartType.equals("bar") && this.chart.barLabelsOn);
                // & binds tighter than |, so this reads (sampleLabelsOn and a below style) or (a
                // bar chart with bar labels on); both sides are always evaluated.
                if (labelsBesideAxis) {
                    Font labelFont = this.chart.getFont();
                    int labelAngle = 0;
                    if (chartType.equals("bar")) {
                        labelFont = this.getFont("barLabelFont");
                        labelAngle = this.chart.barLabels != null ? this.getLabelAngle("barLabelAngle") : this.getLabelAngle("sampleLabelAngle");
                    } else if (chartType.equals("line")) {
                        labelFont = this.getFont("sampleLabelFont");
                        labelAngle = this.getLabelAngle("sampleLabelAngle");
                    }

                    // Bar labels are measured when present, otherwise the chart's sample labels.
                    // The largest rotated size decides how far the title moves away from the
                    // graph.
                    String[] labels = this.chart.barLabels != null ? this.chart.barLabels : this.chart.getSampleLabels();
                    FontMetrics labelMetrics = this.getFontMetrics(labelFont);

                    for (int index = 0; index < labels.length; ++index) {
                        Dimension labelSize = this.getLabelSize(labels[index], labelMetrics);
                        labelSize = this.getAngledLabelSize(labelSize, labelAngle);
                        sampleLabelsSize.width = Math.max(sampleLabelsSize.width, labelSize.width);
                        sampleLabelsSize.height = Math.max(sampleLabelsSize.height, labelSize.height);
                    }

                    // Rotated labels get 3 more pixels of height.
                    if (labelAngle % 180 != 0) {
                        sampleLabelsSize.height += 3;
                    }
                }

                String axisLabel = this.getLabel("sampleAxisLabel");
                Font axisFont = this.getFont("sampleAxisLabelFont");
                FontMetrics axisMetrics = this.getFontMetrics(axisFont);
                graphics.setFont(axisFont);
                int angle = this.getLabelAngle("sampleAxisLabelAngle");
                angle = this.orientation == HORIZONTAL ? angle : 0;
                Dimension labelSize = this.getLabelSize(axisLabel, axisMetrics);
                Dimension angledSize = this.getAngledLabelSize(labelSize, angle);
                int labelX;
                int labelY;
                // In VERTICAL the title is centered below the graph, 7 pixels down, then pushed
                // below the sample labels and the scroller. Take a graph bottom at 300, an
                // unrotated title with ascent 12 and labels 14 high. The baseline lands at 300 + 7
                // + 10 + 15 = 332, or at 342 with the scroller.
                if (this.orientation == VERTICAL) {
                    labelX = bounds.x + bounds.width / 2 - angledSize.width / 2;
                    int labelTop = bounds.y + bounds.height + 7;
                    if (angle % 180 == 0) {
                        labelTop += axisMetrics.getMaxAscent() - 2;
                    }

                    if (this.is3D) {
                        labelX -= this.depth3dPoint.x;
                        labelTop -= this.depth3dPoint.y;
                    }

                    labelY = labelTop + (sampleLabelsSize.height + 1);
                    if (grid.isSampleScrollerOn()) {
                        labelY += 10;
                    }
                } else {
                    // In HORIZONTAL the title is centered vertically left of the graph. It moves
                    // further left past sample labels drawn beside the axis and past the scroller.
                    labelX = bounds.x - angledSize.width - 5;
                    labelY = bounds.y + bounds.height / 2 - angledSize.height / 2;
                    if (angle % 180 == 0) {
                        labelY += axisMetrics.getAscent();
                    }

                    if (labelsBesideAxis) {
                        labelX -= sampleLabelsSize.width + 5;
                    }

                    if (this.is3D) {
                        labelY -= this.depth3dPoint.y;
                        labelX -= this.depth3dPoint.x;
                    }

                    if (grid.isSampleScrollerOn()) {
                        labelX -= 10;
                    }
                }

                this.paintLabel(graphics, axisLabel, labelX, labelY, labelSize, 0, angle, false);
            }

            // Adjusters are painted after the axes; painting them also records their hit
            // rectangles.
            for (int index = 0; index < grid.getRangeCount(); ++index) {
                this.paintRangeAdjuster(graphics, grid, bounds, index);
            }

            // Painting the scroller records its bounds and thumb pixels, so hit tests on the
            // scroller are meaningful only after it has been painted.
            if (grid.isSampleScrollerOn()) {
                this.paintSampleScroller(graphics, bounds);
            }

        }
    }

    /**
     * Picks the value spacing between the gridlines of one range. It estimates how many labels fit
     * along bounds, divides the current span into steps accordingly and rounds the step up to a
     * nice value. With the range's own interval set, the nice values are multiples of it;
     * otherwise they are 1, 2, 2.5 or 5 times a power of ten.
     */
    private double getRangeGridInterval(Grid grid, Rectangle bounds, int index, FontMetrics metrics) {
        int decimalCount = grid.getRangeDecimalCount(index);
        double range = grid.getRange(index);
        double lowerRange = grid.getLowerRange(index);
        double currentRange = grid.getCurrentRange(index);
        double currentLowerRange = grid.getCurrentLowerRange(index);
        double rangeInterval = grid.getRangeInterval(index);
        String prefix;
        String postfix;
        if (index == 0) {
            prefix = this.getLabel("rangeLabelPrefix");
            postfix = this.getLabel("rangeLabelPostfix");
        } else {
            prefix = this.getLabel("rangeLabelPrefix_" + (index + 1));
            postfix = this.getLabel("rangeLabelPostfix_" + (index + 1));
        }

        // number of labels that fit along the axis
        long fittingLabels;
        if (this.orientation == VERTICAL) {
            // In VERTICAL one label fits per text line height; in HORIZONTAL one fits per width of
            // the wider end label plus 4.
            fittingLabels = (long) ((int) Math.round((double) bounds.height / (double) metrics.getHeight()));
        } else {
            String upperText = this.chart.formatRangeNumber(index, range);
            String lowerText = this.chart.formatRangeNumber(index, lowerRange);
            if (prefix != null && prefix.length() > 0) {
                upperText = prefix + upperText;
                lowerText = prefix + lowerText;
            }

            if (postfix != null && postfix.length() > 0) {
                upperText = upperText + postfix;
                lowerText = lowerText + postfix;
            }

            int labelWidth = Math.max(metrics.stringWidth(upperText), metrics.stringWidth(lowerText)) + 4;
            fittingLabels = (long) ((int) Math.round((double) bounds.width / (double) labelWidth));
        }

        // The span is divided by one less than the smallest of maxValueLineCount, the number of
        // labels that fit, and the count of distinct values at the range's decimal count. A span
        // of 100 with 0 decimals, a limit of 10 and 20 fitting labels gives 100 / 9 ≈ 11.1.
        double step = Math.abs((currentRange - currentLowerRange) / (double) (Math.max(1L,
                Math.min(Math.min(grid.maxValueLineCount, fittingLabels),
                Math.round(Math.abs(currentRange - currentLowerRange) * Math.pow(10.0D, (double) decimalCount)) + 1L)) - 1L));
        double interval;
        // round the step up to a multiple of 1, 2, 2.5 or 5
        if (index < grid.getRangeCount() && rangeInterval > 0.0D) {
            // With an interval of 5 and a step of 11.1, the first pass tries 5, 10 and then 12.5,
            // and keeps 12.5. When no mantissa reaches the step in a pass, factor grows tenfold
            // for the next pass and interval stays unchanged.
            interval = rangeInterval;
            double factor = 1.0D;
            while (interval < step) {
                for (int stepIndex = 0; stepIndex < niceSteps.length; ++stepIndex) {
                    if (niceSteps[stepIndex] * factor * interval >= step) {
                        interval = niceSteps[stepIndex] * factor * interval;
                        break;
                    }
                }
                factor *= 10.0D;
            }
        } else {
            // Without a set interval, powers of ten from 1e-11 upward are tried until a mantissa
            // times the power reaches the step; for 11.1 that is 2 × 10 = 20. If no candidate
            // reaches it while the power stays below 1e14, the raw step is kept.
            interval = step;
            boolean found = false;
            for (double magnitude = 10.0D; !found && magnitude * 1.0E-12D < 1.0E14D; magnitude *= 10.0D) {
                for (int stepIndex = 0; stepIndex < niceSteps.length; ++stepIndex) {
                    if (niceSteps[stepIndex] * magnitude * 1.0E-12D >= step) {
                        interval = niceSteps[stepIndex] * magnitude * 1.0E-12D;
                        found = true;
                        break;
                    }
                }
            }
        }

        return interval;
    }

    /**
     * Paints one range axis: its separate axis line, alternating bands, tick lines and labels, end
     * and zero labels, sample-axis gridlines and the title. Negative indexes are treated as 0, and
     * ranges that are off or lack a strip are skipped.
     */
    private void paintRangeAxis(Graphics graphics, Grid grid, Rectangle bounds, int rangeIndex) {
        int index = Math.max(0, rangeIndex);
        if (grid.isRangeOn(index) && index < this.rangeBounds.length && this.rangeBounds[index] != null) {
            int rangePosition = grid.getRangePosition(index);
            double currentRange = grid.getCurrentRange(index);
            double currentLowerRange = grid.getCurrentLowerRange(index);
            boolean rangeLabelsOn = grid.isRangeLabelsOn(index);
            boolean valueLinesOn = grid.isValueLinesOn();
            boolean adjusterOn = grid.isRangeAdjusterOn(index);
            double[] defaultGridLines = grid.defaultGridLines;
            double[] gridLines = grid.getGridLines();
            Color defaultGridLinesColor = grid.defaultGridLinesColor;
            Color valueLinesColor = grid.getValueLinesColor();
            Color[] gridLineColors = grid.getGridLineColors();
            String prefix;
            String postfix;
            if (index == 0) {
                prefix = this.getLabel("rangeLabelPrefix");
                postfix = this.getLabel("rangeLabelPostfix");
            } else {
                prefix = this.getLabel("rangeLabelPrefix_" + (index + 1));
                postfix = this.getLabel("rangeLabelPostfix_" + (index + 1));
            }

            Font font = this.getFont("rangeLabelFont");
            FontMetrics metrics = this.getFontMetrics(font);
            graphics.setFont(font);
            Color rangeColor = grid.getRangeColor(index);
            graphics.setColor(rangeColor);
            Rectangle axisBounds = this.rangeBounds[index];
            // axis line for axes that do not touch the graph
            if (this.orientation == VERTICAL) {
                // Only an axis whose strip does not touch the graph edge gets its own line,
                // meaning an outer axis in the stack; the innermost axis shares the graph border.
                // Lower-side lines move by the 3D depth.
                if (rangePosition == 0 && axisBounds.x + axisBounds.width != bounds.x) {
                    int lineX = axisBounds.x + axisBounds.width - (this.is3D ? this.depth3dPoint.x : 0);
                    int lineY = axisBounds.y - (this.is3D ? this.depth3dPoint.y : 0);
                    graphics.drawLine(lineX, lineY, lineX, lineY + axisBounds.height);
                } else if (rangePosition == 1 && axisBounds.x != bounds.x + bounds.width) {
                    graphics.drawLine(axisBounds.x, axisBounds.y, axisBounds.x, axisBounds.y + axisBounds.height);
                }
            } else if (rangePosition == 0 && axisBounds.y != bounds.y + bounds.height - (this.is3D ? this.depth3dPoint.y : 0)) {
                int lineX = axisBounds.x - (this.is3D ? this.depth3dPoint.x : 0);
                int lineY = axisBounds.y - (this.is3D ? this.depth3dPoint.y : 0);
                graphics.drawLine(lineX, lineY, lineX + bounds.width, lineY);
            } else if (rangePosition == 1 && axisBounds.y + axisBounds.height != bounds.y) {
                int lineX = axisBounds.x;
                int lineY = axisBounds.y + axisBounds.height;
                graphics.drawLine(lineX, lineY, lineX + axisBounds.width, lineY);
            }

            // The spacing comes from the strip's own size. For reversed ranges it is negated, so
            // the band walk below steps toward the lower end.
            double interval = this.getRangeGridInterval(grid, axisBounds, index, metrics);
            if (currentRange < currentLowerRange) {
                interval = -interval;
            }

            // Forcing the count odd makes each band span from an even to the next odd multiple of
            // interval, so bands stay tied to values as the range moves. With a top of 95 and
            // interval 10 the count is 9, so bands run 80 to 90, then 60 to 70, and so on. With a
            // top of 100 the count becomes 11, and the first band, 100 to 110, is clamped to
            // nothing.
            int bandCount = (int) (currentRange / interval);
            if (bandCount % 2 == 0) {
                bandCount++;
            }

            double bandEnd = interval * (double) bandCount;
            // alternating background bands, every other interval
            if (index == 0 && this.chart.getAlternateChartBackground() != null) {
                double bandStart = bandEnd - interval;
                while (interval > 0.0D && bandEnd > currentLowerRange || interval < 0.0D && bandEnd < currentLowerRange) {
                    this.paintRangeFill(graphics, grid, bounds, bandEnd, bandStart, index, 0);
                    bandEnd -= interval + interval;
                    bandStart -= interval + interval;
                }
            }

            // Tick labels use the same four walks as getRangeLabelSpace. Their lines are drawn
            // only for range 0, and only when value lines are on.
            double step = Math.abs(interval);
            double value;
            if (currentRange > currentLowerRange && currentRange > 0.0D) {
                for (value = Math.max(0.0D, currentLowerRange - currentLowerRange % step + step); value < currentRange; value += step) {
                    if (value != 0.0D) {
                        String label = rangeLabelsOn ? this.chart.formatRangeNumber(index, value) : null;
                        if (label != null && prefix != null) {
                            label = prefix + label;
                        }
                        if (label != null && postfix != null) {
                            label = label + postfix;
                        }
                        this.paintValueLabel(graphics, grid, bounds, value, valueLinesColor, label, rangeColor, index == 0 && valueLinesOn, false, index, 0);
                    }
                }
            } else if (currentRange < currentLowerRange && currentRange < 0.0D) {
                for (value = Math.min(0.0D, currentLowerRange - currentLowerRange % step - step); value > currentRange; value -= step) {
                    if (value != 0.0D) {
                        String label = rangeLabelsOn ? this.chart.formatRangeNumber(index, value) : null;
                        if (label != null && prefix != null) {
                            label = prefix + label;
                        }
                        if (label != null && postfix != null) {
                            label = label + postfix;
                        }
                        this.paintValueLabel(graphics, grid, bounds, value, valueLinesColor, label, rangeColor, index == 0 && valueLinesOn, false, index, 0);
                    }
                }
            }

            if (currentRange > currentLowerRange && currentLowerRange < 0.0D) {
                for (value = Math.min(0.0D, currentRange - currentRange % step - step); value > currentLowerRange; value -= step) {
                    if (value != 0.0D) {
                        String label = rangeLabelsOn ? this.chart.formatRangeNumber(index, value) : null;
                        if (label != null && prefix != null) {
                            label = prefix + label;
                        }
                        if (label != null && postfix != null) {
                            label = label + postfix;
                        }
                        this.paintValueLabel(graphics, grid, bounds, value, valueLinesColor, label, rangeColor, index == 0 && valueLinesOn, false, index, 0);
                    }
                }
            } else if (currentRange < currentLowerRange && currentLowerRange > 0.0D) {
                for (value = Math.max(0.0D, currentRange - currentRange % step + step); value < currentLowerRange; value += step) {
                    if (value != 0.0D) {
                        String label = rangeLabelsOn ? this.chart.formatRangeNumber(index, value) : null;
                        if (label != null && prefix != null) {
                            label = prefix + label;
                        }
                        if (label != null && postfix != null) {
                            label = label + postfix;
                        }
                        this.paintValueLabel(graphics, grid, bounds, value, valueLinesColor, label, rangeColor, index == 0 && valueLinesOn, false, index, 0);
                    }
                }
            }

            // The current ends are labeled whenever range labels are on, and on range 0 their
            // lines are drawn in the foreground color. paintValueLabel draws a value equal to an
            // end even on the strip edge.
            String text;
            if (rangeLabelsOn) {
                text = this.chart.formatRangeNumber(index, currentRange);
                text = prefix != null ? prefix + text : text;
                text = postfix != null ? text + postfix : text;
                this.paintValueLabel(graphics, grid, bounds, currentRange, this.chart.getChartForeground(), text, rangeColor, index == 0, false, index, 0);
                text = rangeLabelsOn ? this.chart.formatRangeNumber(index, currentLowerRange) : null;
                text = prefix != null ? prefix + text : text;
                text = postfix != null ? text + postfix : text;
                this.paintValueLabel(graphics, grid, bounds, currentLowerRange, this.chart.getChartForeground(), text, rangeColor, index == 0, false, index, 0);
            }

            // Zero gets its own label and line when neither end is zero. The line is drawn in the
            // foreground color on range 0 and in the range color elsewhere, and it appears only
            // when zero lies inside the range.
            if (rangeLabelsOn && currentRange != 0.0D && currentLowerRange != 0.0D) {
                text = "0";
                text = prefix != null ? prefix + text : text;
                text = postfix != null ? text + postfix : text;
                this.paintValueLabel(graphics, grid, bounds, 0.0D, index == 0 ? this.chart.getChartForeground() : rangeColor, text, rangeColor, true, false, index, 0);
            }

            int lineIndex;
            // With an alternate background, the default sample-axis gridlines are taken in pairs,
            // and each pair is filled as a band.
            if (this.chart.getAlternateChartBackground() != null) {
                for (lineIndex = 0; defaultGridLines != null && lineIndex < defaultGridLines.length - 1; lineIndex += 2) {
                    this.paintRangeFill(graphics, grid, bounds, defaultGridLines[lineIndex], defaultGridLines[lineIndex + 1], 0, 1);
                }
            }

            // Default gridlines on the sample axis are drawn as lines without labels.
            for (lineIndex = 0; defaultGridLines != null && lineIndex < defaultGridLines.length; ++lineIndex) {
                this.paintValueLabel(graphics, grid, bounds, defaultGridLines[lineIndex], defaultGridLinesColor, null, null, true, false, 0, 1);
            }

            // Bar charts with a bar type other than 1 get their bottom and left edge lines
            // repeated per series, each shifted by an equal share of the 3D depth. With 3 series
            // and a depth of (12, 12), the offsets are 0, 4 and 8 pixels.
            if (this.chart instanceof BarChart && ((BarChart) this.chart).getBarType() != 1) {
                if (defaultGridLines != null && defaultGridLines.length > 0) {
                    graphics.setColor(defaultGridLinesColor);
                } else if (valueLinesOn) {
                    graphics.setColor(defaultGridLinesColor);
                } else {
                    graphics.setColor(this.chart.getChartForeground());
                }

                for (lineIndex = 0; lineIndex < this.chart.getSeriesCount(); ++lineIndex) {
                    double offsetX = (double) this.depth3dPoint.x / (double) this.chart.getSeriesCount() * (double) lineIndex;
                    double offsetY = (double) this.depth3dPoint.y / (double) this.chart.getSeriesCount() * (double) lineIndex;
                    graphics.drawLine(bounds.x - (int) offsetX, bounds.y + bounds.height - (int) offsetY, bounds.x + bounds.width - (int) offsetX, bounds.y + bounds.height - (int) offsetY);
                    graphics.drawLine(bounds.x - (int) offsetX, bounds.y - (int) offsetY, bounds.x - (int) offsetX, bounds.y + bounds.height - (int) offsetY);
                }
            }

            // Extra sample-axis gridlines take their color from gridLineColors at the same index
            // when present, else the default gridline color. targetLine is true, so they are drawn
            // whenever they lie inside the graph.
            if (gridLines != null) {
                for (lineIndex = 0; lineIndex < gridLines.length; ++lineIndex) {
                    Color lineColor = defaultGridLinesColor;
                    if (gridLineColors != null && gridLineColors.length > lineIndex && gridLineColors[lineIndex] != null) {
                        lineColor = gridLineColors[lineIndex];
                    }

                    this.paintValueLabel(graphics, grid, bounds, gridLines[lineIndex], lineColor, null, null, true, true, 0, 1);
                }
            }

            String axisLabel = null;
            if (index == 0) {
                axisLabel = this.getLabel("rangeAxisLabel");
            } else if (index > 0) {
                axisLabel = this.getLabel("rangeAxisLabel_" + (index + 1));
            }

            if (axisLabel != null) {
                Font axisFont = this.getFont("rangeAxisLabelFont");
                FontMetrics axisMetrics = this.getFontMetrics(axisFont);
                graphics.setFont(axisFont);
                graphics.setColor(rangeColor);
                int labelAngle = index == 0 ? this.getLabelAngle("rangeAxisLabelAngle") : this.getLabelAngle("rangeAxisLabelAngle_" + (index + 1));
                int angle = this.orientation == VERTICAL ? labelAngle : 0;
                Dimension labelSize = this.getLabelSize(axisLabel, axisMetrics);
                Dimension angledSize = this.getAngledLabelSize(labelSize, angle);
                int labelX;
                int labelY;
                // A title beside the graph sits beyond the value labels, 9 pixels out, and 6 more
                // when an adjuster is on its side; it is centered on the graph's height.
                if (this.orientation == VERTICAL) {
                    if (rangePosition == 0) {
                        int labelSpace = this.getRangeLabelSpace(grid, index, true, true);
                        labelX = this.rangeBounds[index].x + this.rangeBounds[index].width - angledSize.width - labelSpace - 9;
                        if (adjusterOn && grid.getEffectiveRangePosition(index) == rangePosition) {
                            labelX -= 6;
                        }
                        if (this.is3D) {
                            labelX -= this.depth3dPoint.x;
                        }
                    } else {
                        int labelSpace = this.getRangeLabelSpace(grid, index, true, true);
                        labelX = this.rangeBounds[index].x + labelSpace + 9;
                        if (adjusterOn && grid.getEffectiveRangePosition(index) == rangePosition) {
                            labelX += 6;
                        }
                    }

                    labelY = bounds.y + bounds.height / 2 - angledSize.height / 2;
                    if (angle % 180 == 0) {
                        labelY += axisMetrics.getAscent();
                    }

                    if (this.is3D && rangePosition == 0) {
                        labelY -= this.depth3dPoint.y;
                    }
                } else {
                    // A title above or below the graph is centered on the graph's width and placed
                    // beyond the value labels: below them on the lower side, above them on the
                    // upper side.
                    labelX = bounds.x + bounds.width / 2 - angledSize.width / 2;
                    if (rangePosition == 0) {
                        labelY = this.rangeBounds[index].y + 5 + this.getRangeLabelSpace(grid, index, true, true)
                                + (angle % 180 == 0 ? axisMetrics.getMaxAscent() - 3 : 0);
                        if (adjusterOn && grid.getEffectiveRangePosition(index) == rangePosition) {
                            labelY += 6;
                        }
                    } else {
                        labelY = this.rangeBounds[index].y + this.rangeBounds[index].height - 7 - this.getRangeLabelSpace(grid, index, true, true);
                        if (adjusterOn && grid.getEffectiveRangePosition(index) == rangePosition) {
                            labelY -= 6;
                        }
                    }

                    if (this.is3D && rangePosition == 0) {
                        labelY -= this.depth3dPoint.y;
                        labelX -= this.depth3dPoint.x;
                    }
                }

                this.paintLabel(graphics, axisLabel, labelX, labelY, labelSize, 0, angle, false);
            }

        }
    }

    /**
     * Paints a grooved slot along an axis and a light gray thumb covering the current window as a
     * share of the full range, and records the thumb as the hit rectangle for this index.
     * grid.getRangeAdjusted may point the adjuster at another range; -1 means its own range.
     */
    private void paintRangeAdjuster(Graphics graphics, Grid grid, Rectangle bounds, int rangeIndex) {
        int index = Math.max(0, rangeIndex);
        boolean rangeOn = grid.isRangeOn(index);
        boolean adjusterOn = grid.isRangeAdjusterOn(index);
        if (rangeOn && adjusterOn && index < this.rangeBounds.length && this.rangeBounds[index] != null) {
            int adjustedRange = grid.getRangeAdjusted(index);
            if (adjustedRange == -1) {
                adjustedRange = index;
            }

            double range = grid.getRange(adjustedRange);
            double lowerRange = grid.getLowerRange(adjustedRange);
            double currentRange = grid.getCurrentRange(adjustedRange);
            double currentLowerRange = grid.getCurrentLowerRange(adjustedRange);
            int rangePosition = grid.getRangePosition(adjustedRange);
            int adjusterPosition = grid.getRangeAdjusterPosition();
            Rectangle axisBounds = this.rangeBounds[index];
            if (this.orientation == VERTICAL) {
                int lineY = axisBounds.y;
                int lineX;
                if (rangePosition == 0) {
                    lineX = axisBounds.x + axisBounds.width - 5 - (this.is3D ? this.depth3dPoint.x : 0);
                    lineY -= this.is3D ? this.depth3dPoint.y : 0;
                } else {
                    lineX = axisBounds.x + 5;
                }

                if (grid.getRangeCount() > 2) {
                    // With more than two ranges, the adjuster follows the side of range 0 instead
                    // of the grid's adjuster position.
                    adjusterPosition = grid.getRangePosition(0);
                }

                if (index == 0) {
                    if (adjusterPosition == 0) {
                        // For index 0, the slot sits 5 pixels outside the graph edge on the
                        // adjuster's side instead of inside the strip.
                        lineX = bounds.x - 5 - (this.is3D ? this.depth3dPoint.x : 0);
                        lineY = axisBounds.y - (this.is3D ? this.depth3dPoint.y : 0);
                    } else {
                        lineX = bounds.x + bounds.width + 5;
                        lineY = axisBounds.y;
                    }
                }

                // A darker line and then a brighter line one pixel apart give the slot its grooved
                // look.
                graphics.setColor(this.chart.getBackground().darker());
                graphics.drawLine(lineX, lineY, lineX, lineY + axisBounds.height);
                graphics.setColor(this.chart.getBackground().brighter());
                graphics.drawLine(lineX + 1, lineY, lineX + 1, lineY + axisBounds.height);
                double upperFraction = 0.0D;
                double lowerFraction = 0.0D;
                // For a full range of 0 to 200 and a current range of 50 to 150, the fractions are
                // 0.75 and 0.25. On a 200-pixel strip the thumb then runs from 50 to 150 pixels
                // below the slot top. A full span of zero leaves both fractions at 0.
                if (range - lowerRange != 0.0D) {
                    upperFraction = (currentRange - lowerRange) / (range - lowerRange);
                    lowerFraction = (currentLowerRange - lowerRange) / (range - lowerRange);
                }

                int upperY = (int) Math.round((double) (lineY + axisBounds.height) - upperFraction * (double) axisBounds.height);
                int lowerY = (int) Math.round((double) (lineY + axisBounds.height) - lowerFraction * (double) axisBounds.height);
                this.rangeAdjusterBounds[index].setBounds(lineX - 3, upperY, 7, lowerY - upperY);
                this.paintBox(graphics, Color.lightGray, lineX - 3, upperY, 6, lowerY - upperY, false);
                graphics.setColor(Color.gray);
                // Grip marks near both ends of the thumb: gray at the top and white at the bottom.
                graphics.drawLine(lineX - 2, upperY + 2, lineX + 2, upperY + 2);
                graphics.setColor(Color.white);
                graphics.drawLine(lineX - 2, lowerY - 2, lineX + 2, lowerY - 2);
            } else {
                int lineX = axisBounds.x;
                int lineY;
                if (rangePosition == 0) {
                    lineY = axisBounds.y + 5;
                    lineX -= this.is3D ? this.depth3dPoint.x : 0;
                } else {
                    lineY = axisBounds.y + axisBounds.height - 5;
                }

                if (grid.getRangeCount() > 2) {
                    adjusterPosition = grid.getRangePosition(0);
                }

                if (index == 0) {
                    if (adjusterPosition == 0) {
                        lineX = axisBounds.x - (this.is3D ? this.depth3dPoint.x : 0);
                        // A horizontal adjuster for index 0 sits 5 pixels below the graph, or 5
                        // pixels above it.
                        lineY = bounds.y + bounds.height + 5 - (this.is3D ? this.depth3dPoint.y : 0);
                    } else {
                        lineX = axisBounds.x;
                        lineY = bounds.y - 5;
                    }
                }

                graphics.setColor(this.chart.getBackground().darker());
                graphics.drawLine(lineX, lineY, lineX + axisBounds.width, lineY);
                graphics.setColor(this.chart.getBackground().brighter());
                graphics.drawLine(lineX, lineY + 1, lineX + axisBounds.width, lineY + 1);
                double upperFraction = 0.0D;
                double lowerFraction = 0.0D;
                if (range - lowerRange != 0.0D) {
                    upperFraction = (currentRange - lowerRange) / (range - lowerRange);
                    lowerFraction = (currentLowerRange - lowerRange) / (range - lowerRange);
                }

                // Horizontal slots put the lower value on the left, so the thumb runs from lowerX
                // to upperX.
                int lowerX = (int) Math.round((double) lineX + lowerFraction * (double) axisBounds.width);
                int upperX = (int) Math.round((double) lineX + upperFraction * (double) axisBounds.width);
                this.rangeAdjusterBounds[index].setBounds(lowerX, lineY - 3, upperX - lowerX, 7);
                this.paintBox(graphics, Color.lightGray, lowerX, lineY - 3, upperX - lowerX, 6, false);
                graphics.setColor(Color.gray);
                graphics.drawLine(lowerX + 2, lineY - 2, lowerX + 2, lineY + 2);
                graphics.setColor(Color.white);
                graphics.drawLine(upperX - 2, lineY - 2, upperX - 2, lineY + 2);
            }

        }
    }

    /**
     * Paints the sample scroller: a slot, two 8-pixel arrow buttons and a thumb sized by the
     * scroll fractions. It stores the scroller bounds and thumb ends for hit tests. In VERTICAL
     * the scroller lies 1 pixel below the graph, in HORIZONTAL 10 pixels left of it, and in 3D it
     * is shifted by the depth.
     */
    private void paintSampleScroller(Graphics graphics, Rectangle bounds) {
        if (this.orientation == VERTICAL) {
            int scrollerX = bounds.x;
            int scrollerY = bounds.y + bounds.height + 1;
            if (this.is3D) {
                scrollerX -= this.depth3dPoint.x;
                scrollerY -= this.depth3dPoint.y;
            }

            this.sampleScrollerBounds.x = scrollerX;
            this.sampleScrollerBounds.y = scrollerY;
            this.sampleScrollerBounds.height = 8;
            this.sampleScrollerBounds.width = bounds.width;
            graphics.setColor(this.chart.getBackground().darker());
            graphics.drawLine(scrollerX, scrollerY + 4, scrollerX + this.sampleScrollerBounds.width, scrollerY + 4);
            graphics.setColor(this.chart.getBackground().brighter());
            graphics.drawLine(scrollerX, scrollerY + 5, scrollerX + this.sampleScrollerBounds.width, scrollerY + 5);
            // start arrow button
            this.paintBox(graphics, Color.lightGray, scrollerX, scrollerY, 8, 8, this.scrollerStartButtonDown);
            // The arrow of a pressed button moves one pixel so that the button looks pushed.
            int arrowX = scrollerX + (this.scrollerStartButtonDown ? 1 : 0);
            graphics.setColor(Color.black);
            graphics.drawLine(arrowX + 3, scrollerY + 4, arrowX + 3, scrollerY + 4);
            graphics.drawLine(arrowX + 4, scrollerY + 3, arrowX + 4, scrollerY + 5);
            graphics.drawLine(arrowX + 5, scrollerY + 2, arrowX + 5, scrollerY + 6);
            // end arrow button
            int endButtonX = this.sampleScrollerBounds.x + this.sampleScrollerBounds.width - 8;
            this.paintBox(graphics, Color.lightGray, endButtonX, scrollerY, 8, 8, this.scrollerEndButtonDown);
            int endArrowX = endButtonX + (this.scrollerEndButtonDown ? 1 : 0);
            graphics.setColor(Color.black);
            graphics.drawLine(endArrowX + 3, scrollerY + 2, endArrowX + 3, scrollerY + 6);
            graphics.drawLine(endArrowX + 4, scrollerY + 3, endArrowX + 4, scrollerY + 5);
            graphics.drawLine(endArrowX + 5, scrollerY + 4, endArrowX + 5, scrollerY + 4);
            // thumb
            this.scrollerLength = this.sampleScrollerBounds.width - 18 - 8;
            // The track spans the width minus 26, and the thumb starts 9 pixels in. With a width
            // of 226 and both fractions 0.25, the offsets are 50 each, so the thumb starts 59
            // pixels in with a length of 200 + 8 - 100 = 108.
            int startOffset = (int) Math.round(this.scrollStartFraction * (double) this.scrollerLength);
            int thumbX = bounds.x + 9 + startOffset;
            if (this.is3D) {
                thumbX -= this.depth3dPoint.x;
            }
            int endOffset = (int) Math.round(this.scrollEndFraction * (double) this.scrollerLength);
            int thumbLength = this.scrollerLength + 8 - endOffset - startOffset;
            // The stored ends are screen pixels that include the 3D shift, so they compare
            // directly with raw pointer positions.
            this.scrollerStartPixel = thumbX;
            this.scrollerEndPixel = this.scrollerStartPixel + thumbLength;
            this.paintBox(graphics, Color.lightGray, thumbX, scrollerY, thumbLength, 8, false);
            graphics.setColor(Color.gray);
            graphics.drawLine(thumbX + 2, scrollerY + 1, thumbX + 2, scrollerY + 7);
            graphics.setColor(Color.white);
            graphics.drawLine(thumbX + thumbLength - 2, scrollerY + 1, thumbX + thumbLength - 2, scrollerY + 7);
        } else {
            // The horizontal case mirrors the vertical one with x and y swapped; the strip is 7
            // wide and sits 10 pixels left of the graph.
            int scrollerX = bounds.x - 10;
            int scrollerY = bounds.y;
            if (this.is3D) {
                scrollerX -= this.depth3dPoint.x;
                scrollerY -= this.depth3dPoint.y;
            }

            this.sampleScrollerBounds.x = scrollerX;
            this.sampleScrollerBounds.y = scrollerY;
            this.sampleScrollerBounds.height = bounds.height;
            this.sampleScrollerBounds.width = 7;
            graphics.setColor(this.chart.getBackground().darker());
            graphics.drawLine(scrollerX + 4, scrollerY, scrollerX + 4, scrollerY + this.sampleScrollerBounds.height);
            graphics.setColor(this.chart.getBackground().brighter());
            graphics.drawLine(scrollerX + 5, scrollerY, scrollerX + 5, scrollerY + this.sampleScrollerBounds.height);
            // start arrow button
            this.paintBox(graphics, Color.lightGray, scrollerX, scrollerY, 8, 8, this.scrollerStartButtonDown);
            int arrowY = scrollerY + (this.scrollerStartButtonDown ? 1 : 0);
            graphics.setColor(Color.black);
            graphics.drawLine(scrollerX + 4, arrowY + 3, scrollerX + 4, arrowY + 3);
            graphics.drawLine(scrollerX + 3, arrowY + 4, scrollerX + 5, arrowY + 4);
            graphics.drawLine(scrollerX + 2, arrowY + 5, scrollerX + 6, arrowY + 5);
            // end arrow button
            int endButtonY = this.sampleScrollerBounds.y + this.sampleScrollerBounds.height - 8;
            this.paintBox(graphics, Color.lightGray, scrollerX, endButtonY, 8, 8, this.scrollerEndButtonDown);
            int endArrowY = endButtonY + (this.scrollerEndButtonDown ? 1 : 0);
            graphics.setColor(Color.black);
            graphics.drawLine(scrollerX + 4, endArrowY + 5, scrollerX + 4, endArrowY + 5);
            graphics.drawLine(scrollerX + 3, endArrowY + 4, scrollerX + 5, endArrowY + 4);
            graphics.drawLine(scrollerX + 2, endArrowY + 3, scrollerX + 6, endArrowY + 3);
            // thumb
            this.scrollerLength = this.sampleScrollerBounds.height - 18 - 8;
            int startOffset = (int) Math.round(this.scrollStartFraction * (double) this.scrollerLength);
            int thumbY = bounds.y + 9 + startOffset;
            if (this.is3D) {
                thumbY -= this.depth3dPoint.y;
            }
            int endOffset = (int) Math.round(this.scrollEndFraction * (double) this.scrollerLength);
            int thumbLength = this.scrollerLength + 8 - endOffset - startOffset;
            this.scrollerStartPixel = thumbY;
            this.scrollerEndPixel = this.scrollerStartPixel + thumbLength;
            this.paintBox(graphics, Color.lightGray, scrollerX, thumbY, 8, thumbLength, false);
            graphics.setColor(Color.gray);
            graphics.drawLine(scrollerX + 1, thumbY + 2, scrollerX + 7, thumbY + 2);
            graphics.setColor(Color.white);
            graphics.drawLine(scrollerX + 1, thumbY + thumbLength - 2, scrollerX + 7, thumbY + thumbLength - 2);
        }

    }

    // axis 0 places the value on a range axis, axis 1 on the sample axis
    private void paintValueLabel(Graphics graphics, Grid grid, Rectangle bounds, double value, Color lineColor, String label, Color labelColor, boolean drawLine, boolean targetLine, int index, int axis) {
        double fraction = 0.0D;
        int rangePosition = grid.getRangePosition(index);
        int adjusterPosition = grid.getEffectiveRangePosition(index);
        int targetLabelsPosition = grid.getTargetLabelsPosition();
        double currentRange = grid.getCurrentRange(index);
        double currentLowerRange = grid.getCurrentLowerRange(index);
        double sampleMax = grid.sampleMax;
        double sampleMin = grid.sampleMin;
        Rectangle axisBounds = this.rangeBounds[index];
        if (axis == 0) {
            index = Math.max(0, Math.min(grid.getRangeCount() - 1, index));
            if (currentRange - currentLowerRange != 0.0D) {
                fraction = (value - currentLowerRange) / (currentRange - currentLowerRange);
            }
        } else if (axis == 1) {
            // The sample values at the graph's two edges come from where the graph sits inside
            // dataBounds. With samples 0 to 100, data starting 200 pixels left of the graph, a
            // data width of 800 and a graph width of 400, the window is 25 to 75, and value 50
            // lands halfway.
            Rectangle dataBounds = this.getDataBounds(grid);
            double visibleStart;
            double visibleEnd;
            if (this.orientation == VERTICAL) {
                visibleStart = (double) (bounds.x - dataBounds.x) / (double) dataBounds.width * (sampleMax - sampleMin) + sampleMin;
                visibleEnd = (double) (bounds.width + bounds.x - dataBounds.x) / (double) dataBounds.width * (sampleMax - sampleMin) + sampleMin;
            } else {
                visibleStart = (double) (bounds.y - dataBounds.y) / (double) dataBounds.height * (sampleMax - sampleMin) + sampleMin;
                visibleEnd = (double) (bounds.height + bounds.y - dataBounds.y) / (double) dataBounds.height * (sampleMax - sampleMin) + sampleMin;
            }

            fraction = (value - visibleStart) / (visibleEnd - visibleStart);
        }

        FontMetrics metrics = graphics.getFontMetrics();
        int height = metrics.getHeight();
        int descent = metrics.getDescent();
        int labelWidth = label != null ? metrics.stringWidth(label) : 0;
        int labelPosition = rangePosition;
        // Target lines on range 0 use the grid's target label side when it is set, instead of the
        // axis side.
        if (targetLine && index == 0 && targetLabelsPosition != -1) {
            labelPosition = targetLabelsPosition;
        }

        if (this.orientation == VERTICAL && axis == 0 || this.orientation == HORIZONTAL && axis == 1) {
            // The y pixel is measured up from the bottom of the strip.
            int position = (int) Math.round((double) (axisBounds.y + axisBounds.height) - fraction * (double) axisBounds.height);
            boolean inside = position > axisBounds.y && position < axisBounds.y + axisBounds.height;
            // & binds tighter than |. A label fits when it clears both strip ends by half a line
            // plus half the descent, or when it is zero on a range axis.
            boolean fits = position - height / 2 > axisBounds.y + descent / 2
                    & position + height / 2 < axisBounds.y + axisBounds.height - descent / 2
                    | (axis == 0 && value == 0.0D);
            // On the sample axis the pixel is measured down from the graph top, and any value
            // strictly inside counts as fitting.
            if (axis == 1) {
                position = (int) Math.round((double) bounds.y + fraction * (double) bounds.height);
                inside = position > bounds.y && position < bounds.y + bounds.height;
                fits = position - height / 2 > bounds.y + descent / 2
                        & position + height / 2 < bounds.y + bounds.height - descent / 2
                        | position > bounds.y && position < bounds.y + bounds.height;
            }

            if (inside && (fits || targetLine) || axis == 0 && (value == currentLowerRange || value == currentRange)) {
                if (drawLine) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(bounds.x + 1, position, bounds.x + bounds.width - 1, position);
                    if (this.is3D) {
                        graphics.drawLine(bounds.x, position, bounds.x - this.depth3dPoint.x, position - this.depth3dPoint.y);
                    }
                }

                if (label != null) {
                    int labelY = position - (this.is3D && labelPosition == 0 ? this.depth3dPoint.y : 0);
                    graphics.setColor(labelColor);
                    int labelX;
                    // On the lower side, a 3-pixel tick points left from the strip's inner edge,
                    // and the label is right-aligned 4 pixels before it, 6 more with an adjuster
                    // on that side.
                    if (labelPosition == 0) {
                        int tickX = axisBounds.x + axisBounds.width - (this.is3D ? this.depth3dPoint.x : 0);
                        if (targetLine && index == 0) {
                            tickX = bounds.x - (this.is3D ? this.depth3dPoint.x : 0);
                        }

                        graphics.drawLine(tickX, labelY, tickX - 3, labelY);
                        labelX = tickX - labelWidth - 4;
                        if (grid.isRangeAdjusterOn(index) && adjusterPosition == labelPosition) {
                            labelX -= 6;
                        }
                    } else {
                        int tickX = axisBounds.x;
                        if (targetLine && index == 0) {
                            tickX = bounds.x + bounds.width;
                        }

                        graphics.drawLine(tickX, labelY, tickX + 2, labelY);
                        labelX = tickX + 5;
                        // On the upper side, labels start 5 pixels right of the tick. They move 7
                        // more when this axis's adjuster is on that side, or when this is range 1,
                        // range 0's adjuster is on and range 1's effective position is the upper
                        // side.
                        if (index == 1 && grid.isRangeAdjusterOn(0) && adjusterPosition == 1 || grid.isRangeAdjusterOn(index) && adjusterPosition == labelPosition) {
                            labelX += 7;
                        }
                    }

                    // The baseline sits height - ascent + 1 below the line; with a height of 15
                    // and an ascent of 12 that is 4 pixels below it.
                    graphics.drawString(label, labelX, labelY + height - metrics.getAscent() + 1);
                }
            }
        } else {
            String prefix;
            String postfix;
            if (index == 0) {
                prefix = this.getLabel("rangeLabelPrefix");
                postfix = this.getLabel("rangeLabelPostfix");
            } else {
                prefix = this.getLabel("rangeLabelPrefix_" + (index + 1));
                postfix = this.getLabel("rangeLabelPostfix_" + (index + 1));
            }

            // On a horizontal strip, a label fits only if half its width clears half the width of
            // each end label from the strip ends, so ticks do not run into the end labels.
            String upperText = this.chart.formatRangeNumber(index, currentRange);
            String lowerText = this.chart.formatRangeNumber(index, currentLowerRange);
            if (prefix != null && prefix.length() > 0) {
                upperText = prefix + upperText;
                lowerText = prefix + lowerText;
            }

            if (postfix != null && postfix.length() > 0) {
                upperText = upperText + postfix;
                lowerText = lowerText + postfix;
            }

            // Zero on range 0 uses the stored zero pixel from computeZeroPositions.
            int position = (int) (index == 0 && value == 0.0D ? this.rangeZeroPositions[index] : Math.round((double) axisBounds.x + fraction * (double) axisBounds.width));
            boolean inside = position > axisBounds.x && position < axisBounds.x + axisBounds.width;
            boolean fits = position - labelWidth / 2 > axisBounds.x + metrics.stringWidth(lowerText) / 2
                    & position + labelWidth / 2 < axisBounds.x + axisBounds.width - metrics.stringWidth(upperText) / 2
                    | (axis == 0 && value == 0.0D);
            if (axis == 1) {
                position = (int) Math.round((double) bounds.x + fraction * (double) bounds.width);
                inside = position > bounds.x && position < bounds.x + bounds.width;
                fits = position - labelWidth / 2 > bounds.x + metrics.stringWidth(lowerText) / 2
                        & position + labelWidth / 2 < bounds.x + bounds.width - metrics.stringWidth(upperText) / 2
                        | position > bounds.x && position < bounds.x + bounds.width;
            }

            if (inside && (fits || targetLine) || axis == 0 && (value == currentLowerRange || value == currentRange)) {
                if (drawLine) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(position, bounds.y + 1, position, bounds.y + bounds.height - 1);
                    if (this.is3D) {
                        graphics.drawLine(position, bounds.y + bounds.height, position - this.depth3dPoint.x, bounds.y + bounds.height - this.depth3dPoint.y);
                    }
                }

                if (label != null) {
                    graphics.setColor(labelColor);
                    int labelX = position - (this.is3D && labelPosition == 0 ? this.depth3dPoint.x : 0);
                    int labelY;
                    // Lower-side labels hang below the tick. A target label drops one more line
                    // when the range's own labels are on that side, and 6 more pixels with an
                    // adjuster there. Upper-side labels mirror this upward.
                    if (labelPosition == 0) {
                        int tickY = axisBounds.y - (this.is3D ? this.depth3dPoint.y : 0);
                        if (targetLine && index == 0) {
                            tickY = bounds.y + bounds.height - (this.is3D ? this.depth3dPoint.y : 0);
                        }

                        graphics.drawLine(labelX, tickY, labelX, tickY + 3);
                        labelY = tickY + metrics.getHeight();
                        if (targetLine && grid.isRangeLabelsOn(index) && labelPosition == grid.getRangePosition(index)) {
                            labelY += metrics.getHeight();
                        }
                        if (grid.isRangeAdjusterOn(index) && adjusterPosition == labelPosition) {
                            labelY += 6;
                        }
                    } else {
                        int tickY = axisBounds.y + axisBounds.height;
                        if (targetLine && index == 0) {
                            tickY = bounds.y;
                        }

                        graphics.drawLine(labelX, tickY, labelX, tickY - 3);
                        labelY = tickY - 5;
                        if (targetLine && grid.isRangeLabelsOn(index) && labelPosition == grid.getRangePosition(index)) {
                            labelY -= metrics.getHeight();
                        }
                        if (index == 1 && grid.isRangeAdjusterOn(0) && adjusterPosition == 1 || grid.isRangeAdjusterOn(index) && adjusterPosition == labelPosition) {
                            labelY -= 6;
                        }
                    }

                    // Labels are centered on their tick.
                    graphics.drawString(label, labelX - labelWidth / 2, labelY);
                }
            }
        }

    }

    /**
     * Fills the band between two values with the alternate background color. On a range axis both
     * values are first clamped into the current range, so with a current range of 0 to 100 a band
     * from 110 to 100 becomes empty. In 3D the band continues across the side wall. On the sample
     * axis, values go through the visible window as in paintValueLabel, and a polygon is filled
     * only in 3D mode.
     */
    private void paintRangeFill(Graphics graphics, Grid grid, Rectangle bounds, double from, double to, int index, int axis) {
        graphics.setColor(this.chart.getAlternateChartBackground());
        if (axis == 0) {
            Rectangle axisBounds = this.rangeBounds[index];
            double currentRange = grid.getCurrentRange(index);
            double currentLowerRange = grid.getCurrentLowerRange(index);
            double clampedFrom;
            double clampedTo;
            if (currentRange > currentLowerRange) {
                clampedFrom = Math.min(Math.max(from, currentLowerRange), currentRange);
                clampedTo = Math.min(Math.max(to, currentLowerRange), currentRange);
            } else {
                clampedFrom = Math.min(Math.max(from, currentRange), currentLowerRange);
                clampedTo = Math.min(Math.max(to, currentRange), currentLowerRange);
            }

            double fromFraction = (clampedFrom - currentLowerRange) / (currentRange - currentLowerRange);
            if (this.orientation == VERTICAL) {
                int fromY = (int) Math.round((double) (axisBounds.y + axisBounds.height) - fromFraction * (double) axisBounds.height);
                int toY = (int) Math.round((double) (axisBounds.y + axisBounds.height)
                        - (clampedTo - currentLowerRange) / (currentRange - currentLowerRange) * (double) axisBounds.height);
                graphics.fillRect(bounds.x, Math.min(fromY, toY), bounds.width, Math.abs(toY - fromY));
                if (this.chart.is3DModeOn()) {
                    Polygon polygon = new Polygon();
                    polygon.addPoint(bounds.x, fromY);
                    polygon.addPoint(bounds.x, toY);
                    polygon.addPoint(bounds.x - this.depth3dPoint.x, toY - this.depth3dPoint.y);
                    polygon.addPoint(bounds.x - this.depth3dPoint.x, fromY - this.depth3dPoint.y);
                    graphics.fillPolygon(polygon);
                }
            } else {
                int fromX = (int) Math.round((double) axisBounds.x + fromFraction * (double) axisBounds.width);
                int toX = (int) Math.round((double) axisBounds.x
                        + (clampedTo - currentLowerRange) / (currentRange - currentLowerRange) * (double) axisBounds.width);
                graphics.fillRect(Math.min(fromX, toX), bounds.y, Math.abs(toX - fromX), bounds.height);
                if (this.chart.is3DModeOn()) {
                    Polygon polygon = new Polygon();
                    polygon.addPoint(fromX, bounds.y + bounds.height);
                    polygon.addPoint(toX, bounds.y + bounds.height);
                    polygon.addPoint(toX - this.depth3dPoint.x, bounds.y + bounds.height - this.depth3dPoint.y);
                    polygon.addPoint(fromX - this.depth3dPoint.x, bounds.y + bounds.height - this.depth3dPoint.y);
                    graphics.fillPolygon(polygon);
                }
            }
        } else {
            Rectangle dataBounds = this.getDataBounds(grid);
            double sampleMax = grid.sampleMax;
            double sampleMin = grid.sampleMin;
            double visibleStart;
            double visibleEnd;
            if (this.orientation == VERTICAL) {
                visibleStart = (double) (bounds.x - dataBounds.x) / (double) dataBounds.width * (sampleMax - sampleMin) + sampleMin;
                visibleEnd = (double) (bounds.width + bounds.x - dataBounds.x) / (double) dataBounds.width * (sampleMax - sampleMin) + sampleMin;
            } else {
                visibleStart = (double) (bounds.y - dataBounds.y) / (double) dataBounds.height * (sampleMax - sampleMin) + sampleMin;
                visibleEnd = (double) (bounds.height + bounds.y - dataBounds.y) / (double) dataBounds.height * (sampleMax - sampleMin) + sampleMin;
            }

            double fromFraction = (from - visibleStart) / (visibleEnd - visibleStart);
            double toFraction = (to - visibleStart) / (visibleEnd - visibleStart);
            if (this.orientation == VERTICAL) {
                int fromX = (int) Math.round((double) bounds.x + fromFraction * (double) bounds.width);
                int toX = (int) Math.round((double) bounds.x + toFraction * (double) bounds.width);
                Polygon polygon = new Polygon();
                if (this.chart.is3DModeOn()) {
                    polygon.addPoint(fromX, bounds.y + bounds.height);
                    polygon.addPoint(toX, bounds.y + bounds.height);
                    polygon.addPoint(toX - this.depth3dPoint.x, bounds.y + bounds.height - this.depth3dPoint.y);
                    polygon.addPoint(fromX - this.depth3dPoint.x, bounds.y + bounds.height - this.depth3dPoint.y);
                    graphics.fillPolygon(polygon);
                }
            } else {
                int fromY = (int) Math.round((double) bounds.y + fromFraction * (double) bounds.height);
                int toY = (int) Math.round((double) bounds.y + toFraction * (double) bounds.height);
                Polygon polygon = new Polygon();
                if (this.chart.is3DModeOn()) {
                    polygon.addPoint(bounds.x, fromY);
                    polygon.addPoint(bounds.x, toY);
                    polygon.addPoint(bounds.x - this.depth3dPoint.x, toY - this.depth3dPoint.y);
                    polygon.addPoint(bounds.x - this.depth3dPoint.x, fromY - this.depth3dPoint.y);
                    graphics.fillPolygon(polygon);
                }
            }

        }
    }

    /**
     * Draws the 8-pixel zoom-out button with a minus sign while any range or the sample window is
     * zoomed. It sits near the top left in VERTICAL, shifted by the depth in 3D, and near the top
     * right in HORIZONTAL. handleRangeZoomEvent hit-tests the same spots, so the two places must
     * change together.
     */
    protected void paintZoomOutButton(Graphics graphics, Grid grid, Rectangle bounds) {
        if (this.isRangeChanged(grid)) {
            int buttonX = bounds.x + 8;
            int buttonY = bounds.y + 8;
            if (this.is3D) {
                buttonX -= this.depth3dPoint.x;
                buttonY -= this.depth3dPoint.y;
            }

            if (this.orientation == HORIZONTAL) {
                buttonX = bounds.x + bounds.width - 16;
                buttonY = bounds.y + 8;
            }

            this.paintBox(graphics, Color.lightGray, buttonX, buttonY, 8, 8, this.zoomBoxActive);
            graphics.setColor(Color.black);
            graphics.drawLine(buttonX + 3, buttonY + 4, buttonX + 5, buttonY + 4);
        }
    }

    /**
     * Handles mouse events for the range adjusters and the sample scroller. Every event first
     * hit-tests the pointer and sets the cursor. A press then chooses a drag mode, steps the
     * window for an arrow button, or resets on a double click; a drag applies the chosen mode; a
     * release clears all modes. After each change the chart is flagged for recalculation and
     * repainted.
     */
    void handleSampleScrollerEvent(Grid grid, AWTEvent event) {
        boolean anyAdjusterOn = false;

        for (int index = 0; index < grid.getRangeCount(); ++index) {
            if (grid.isRangeAdjusterOn(index)) {
                anyAdjusterOn = true;
            }
        }

        if (!anyAdjusterOn && !grid.isSampleScrollerOn()) {
            return;
        }

        boolean onAdjuster = false;
        boolean onAdjusterStartEdge = false;
        boolean onAdjusterEndEdge = false;
        boolean onThumb = false;
        boolean onThumbStart = false;
        boolean onThumbEnd = false;
        this.hoverScrollerStart = false;
        this.hoverScrollerEnd = false;
        int sampleCount = this.getSampleCount();
        int rangeCount = grid.getRangeCount();
        int mouseX = ((MouseEvent) event).getX();
        int mouseY = ((MouseEvent) event).getY();
        int hitIndex = -1;
        if (this.orientation == VERTICAL) {
            // The start edge is the thumb end that shows the current upper value: the top in
            // VERTICAL, the right end in HORIZONTAL. Edge zones extend a few pixels past the
            // thumb, and the first adjuster hit wins.
            for (int index = 0; index < this.rangeAdjusterBounds.length; ++index) {
                Rectangle adjuster = this.rangeAdjusterBounds[index];
                onAdjuster = mouseX >= adjuster.x && mouseX <= adjuster.x + adjuster.width
                        && mouseY >= adjuster.y - 3 && mouseY <= adjuster.y + adjuster.height + 1;
                onAdjusterStartEdge = mouseY >= adjuster.y - 1 && mouseY <= adjuster.y + 3
                        && mouseX >= adjuster.x && mouseX <= adjuster.x + adjuster.width;
                onAdjusterEndEdge = mouseY >= adjuster.y + adjuster.height - 3 && mouseY <= adjuster.y + adjuster.height + 1
                        && mouseX >= adjuster.x && mouseX <= adjuster.x + adjuster.width;
                if (onAdjuster || onAdjusterStartEdge || onAdjusterEndEdge) {
                    hitIndex = index;
                    break;
                }
            }
        } else {
            for (int index = 0; index < this.rangeAdjusterBounds.length; ++index) {
                Rectangle adjuster = this.rangeAdjusterBounds[index];
                onAdjuster = mouseY >= adjuster.y && mouseY <= adjuster.y + adjuster.height
                        && mouseX >= adjuster.x - 1 && mouseX <= adjuster.x + adjuster.width + 1;
                onAdjusterEndEdge = mouseX >= adjuster.x - 1 && mouseX <= adjuster.x + 2
                        && mouseY >= adjuster.y && mouseY <= adjuster.y + adjuster.height;
                onAdjusterStartEdge = mouseX >= adjuster.x + adjuster.width - 3 && mouseX <= adjuster.x + adjuster.width + 1
                        && mouseY >= adjuster.y && mouseY <= adjuster.y + adjuster.height;
                if (onAdjuster || onAdjusterStartEdge || onAdjusterEndEdge) {
                    hitIndex = index;
                    break;
                }
            }
        }

        // Scroller parts are tested only when no adjuster is under the pointer. The thumb ends are
        // 2-pixel handles, and the body between them pans.
        if (!onAdjuster) {
            if (this.orientation == VERTICAL) {
                int scrollerStart = this.sampleScrollerBounds.x;
                int scrollerEnd = this.sampleScrollerBounds.x + this.sampleScrollerBounds.width;
                boolean onScroller = mouseY >= this.sampleScrollerBounds.y && mouseY <= this.sampleScrollerBounds.y + this.sampleScrollerBounds.height
                        && mouseX >= scrollerStart - 1 && mouseX <= scrollerEnd + 1;
                // The arrow buttons are the 8 pixels at each end of the scroller.
                this.hoverScrollerStart = onScroller && mouseX >= scrollerStart && mouseX <= scrollerStart + 8;
                this.hoverScrollerEnd = onScroller && mouseX >= scrollerEnd - 8 && mouseX <= scrollerEnd;
                onThumbStart = onScroller && mouseX >= this.scrollerStartPixel && mouseX <= this.scrollerStartPixel + 2;
                onThumbEnd = onScroller && mouseX >= this.scrollerEndPixel - 2 && mouseX <= this.scrollerEndPixel;
                onThumb = onScroller && mouseX > this.scrollerStartPixel + 2 && mouseX < this.scrollerEndPixel - 2;
            } else {
                int scrollerStart = this.sampleScrollerBounds.y;
                int scrollerEnd = this.sampleScrollerBounds.y + this.sampleScrollerBounds.height;
                boolean onScroller = mouseX >= this.sampleScrollerBounds.x && mouseX <= this.sampleScrollerBounds.x + this.sampleScrollerBounds.width
                        && mouseY >= scrollerStart - 1 && mouseY <= scrollerEnd + 1;
                this.hoverScrollerStart = onScroller && mouseY >= scrollerStart && mouseY <= scrollerStart + 8;
                this.hoverScrollerEnd = onScroller && mouseY >= scrollerEnd - 8 && mouseY <= scrollerEnd;
                onThumbStart = onScroller && mouseY >= this.scrollerStartPixel && mouseY <= this.scrollerStartPixel + 2;
                onThumbEnd = onScroller && mouseY >= this.scrollerEndPixel - 2 && mouseY <= this.scrollerEndPixel;
                onThumb = onScroller && mouseY > this.scrollerStartPixel + 2 && mouseY < this.scrollerEndPixel - 2;
            }
        }

        // Adjuster edges get RESIZE_CURSOR in VERTICAL and RESIZE_HOR_CURSOR in HORIZONTAL, while
        // thumb handles get the opposite. An adjuster body or thumb body gets HAND_CURSOR.
        // Anywhere else the cursor is left as it is.
        if (!onAdjusterStartEdge && !onAdjusterEndEdge || !onAdjuster) {
            if (onAdjuster) {
                this.chart.new_cursor = Renderer.HAND_CURSOR;
            } else if (!onThumbStart && !onThumbEnd) {
                if (onThumb) {
                    this.chart.new_cursor = Renderer.HAND_CURSOR;
                }
            } else {
                this.chart.new_cursor = this.orientation == VERTICAL ? Renderer.RESIZE_HOR_CURSOR : Renderer.RESIZE_CURSOR;
            }
        } else {
            this.chart.new_cursor = this.orientation == VERTICAL ? Renderer.RESIZE_CURSOR : Renderer.RESIZE_HOR_CURSOR;
        }

        switch (event.getID()) {
            // The modes chosen here persist until release and decide what a drag does.
            case MouseEvent.MOUSE_PRESSED: {
                this.resizingStartEdge = onAdjusterStartEdge && onAdjuster;
                this.resizingEndEdge = onAdjusterEndEdge && onAdjuster;
                this.draggingRange = onAdjuster && !onAdjusterStartEdge && !onAdjusterEndEdge;
                this.adjustedRangeIndex = hitIndex;
                int adjustedRange = grid.getRangeAdjusted(this.adjustedRangeIndex);
                this.scrollerStartButtonDown = this.hoverScrollerStart;
                this.scrollerEndButtonDown = this.hoverScrollerEnd;
                this.draggingScrollerStartHandle = onThumbStart;
                this.draggingScrollerEndHandle = onThumbEnd;
                this.panningSamples = onThumb && !onThumbStart && !onThumbEnd;
                // The range anchor is taken along the range axis (y in VERTICAL) and the pan
                // anchor along the sample axis.
                this.dragAnchorRange = this.orientation == VERTICAL ? mouseY : mouseX;
                this.panAnchor = this.orientation == VERTICAL ? mouseX : mouseY;
                long currentTime = System.currentTimeMillis();
                // Any hit on an adjuster or the scroller marks the chart as needing a new
                // calculation.
                if (this.hoverScrollerStart || this.hoverScrollerEnd || onThumb || onAdjuster || onAdjusterStartEdge || onAdjusterEndEdge || onThumbEnd || onThumbStart) {
                    this.chart.chartCalculated = false;
                }

                if (this.hoverScrollerStart) {
                    // This is one sample's share of the data length, with the pixel count per
                    // sample rounded down: 800 pixels and 40 samples give 20 / 800 = 0.025.
                    double stepFraction = (double) (this.dataBounds.width / sampleCount) / (double) this.dataBounds.width;
                    if (this.orientation == HORIZONTAL) {
                        stepFraction = (double) (this.dataBounds.height / sampleCount) / (double) this.dataBounds.height;
                    }

                    // The shift is capped by the hidden start share, so the window never moves
                    // before the first sample.
                    double shift = Math.min(stepFraction, this.scrollStartFraction);
                    this.scrollStartFraction -= shift;
                    this.scrollEndFraction += shift;
                    // keeps scrolling while the button is held
                    if (this.animationThread == null) {
                        this.animationThread = new Thread(this);
                        this.animationThread.start();
                    }
                } else if (this.hoverScrollerEnd) {
                    double stepFraction = (double) (this.dataBounds.width / sampleCount) / (double) this.dataBounds.width;
                    if (this.orientation == HORIZONTAL) {
                        stepFraction = (double) (this.dataBounds.height / sampleCount) / (double) this.dataBounds.height;
                    }

                    double shift = Math.min(stepFraction, this.scrollEndFraction);
                    this.scrollStartFraction += shift;
                    this.scrollEndFraction -= shift;
                    if (this.animationThread == null) {
                        this.animationThread = new Thread(this);
                        this.animationThread.start();
                    }
                } else if (onThumb && !this.hoverScrollerStart && !this.hoverScrollerEnd) {
                    // A double click on the thumb shows all samples again.
                    if (currentTime - this.lastClickTime < DOUBLE_CLICK_TIME) {
                        this.scrollStartFraction = 0.0D;
                        this.scrollEndFraction = 0.0D;
                    }
                } else if (onAdjuster && !onAdjusterStartEdge && !onAdjusterEndEdge && currentTime - this.lastClickTime < DOUBLE_CLICK_TIME) {
                    // A double click on an adjuster body resets the current range to the full
                    // range, either for the redirected range or for every range.
                    for (int index = 0; index < grid.getRangeCount(); ++index) {
                        int resetIndex = adjustedRange == -1 ? index : adjustedRange;
                        grid.setCurrentRange(resetIndex, grid.getRange(resetIndex));
                        grid.setCurrentLowerRange(resetIndex, grid.getLowerRange(resetIndex));
                    }
                }

                // The fractions become a first sample and a count. With 40 samples and both
                // fractions 0.25, the first sample is 10 and the count is 40 - 10 - 10 + 1 = 21.
                if (!grid.rightToLeftScrolling) {
                    int firstSample = (int) Math.round((double) sampleCount * this.scrollStartFraction);
                    int visibleCount = (int) Math.round((double) sampleCount - (double) firstSample - (double) sampleCount * this.scrollEndFraction + 1.0D);
                    this.chart.setVisibleSamples(firstSample, visibleCount, false);
                }

                this.chart.needRender = true;
                this.chart.setNeedChartCalculation(true);
                this.chart.repaint();
                break;
            }
            // A release ends every drag mode. Clearing animationThread stops the auto-scroll loop.
            case MouseEvent.MOUSE_RELEASED:
                this.draggingRange = false;
                this.resizingEndEdge = false;
                this.resizingStartEdge = false;
                this.adjustedRangeIndex = -1;
                this.scrollerEndButtonDown = false;
                this.scrollerStartButtonDown = false;
                this.panningSamples = false;
                this.draggingScrollerEndHandle = false;
                this.draggingScrollerStartHandle = false;
                // Dropping the thread reference ends run's loop at its next check.
                if (this.animationThread != null) {
                    this.animationThread = null;
                }

                this.chart.needRender = true;
                this.chart.setNeedChartCalculation(true);
                this.chart.repaint();
                break;
            case MouseEvent.MOUSE_DRAGGED:
                if (this.resizingStartEdge || this.resizingEndEdge || this.draggingRange || this.panningSamples || this.scrollerStartButtonDown || this.scrollerEndButtonDown || this.draggingScrollerStartHandle || this.draggingScrollerEndHandle) {
                    // The drag coordinate along the range axis: y in VERTICAL, x in HORIZONTAL.
                    int dragPosition = ((MouseEvent) event).getY();
                    if (this.orientation == HORIZONTAL) {
                        dragPosition = ((MouseEvent) event).getX();
                    }

                    int adjusterPosition = grid.getRangeAdjusterPosition();
                    int adjustedRange = grid.getRangeAdjusted(this.adjustedRangeIndex);
                    // Edge and body drags measure against the strip of range 0, unless the
                    // adjuster was redirected to another range.
                    Rectangle axisBounds = this.rangeBounds[0];
                    if (adjustedRange != -1) {
                        axisBounds = this.rangeBounds[adjustedRange];
                    }

                    // The pointer becomes a fraction of the strip, measured from its bottom
                    // (VERTICAL) or its left end. A strip at y 50 with height 200 and a pointer at
                    // y 100 give 0.75. In 3D a lower-side adjuster is drawn shifted by the depth,
                    // so the offset adds it back. The 0 passed for the other end tells
                    // setRangeFractions to leave that end alone.
                    if (this.resizingStartEdge) {
                        double fraction;
                        if (this.orientation == VERTICAL) {
                            this.chart.new_cursor = Renderer.RESIZE_CURSOR;
                            int offset = dragPosition - axisBounds.y;
                            if (this.is3D && adjusterPosition == 0) {
                                offset += this.depth3dPoint.y;
                            }
                            fraction = 1.0D - (double) offset / (double) axisBounds.height;
                        } else {
                            this.chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
                            int offset = dragPosition - axisBounds.x;
                            if (this.is3D && adjusterPosition == 0) {
                                offset += this.depth3dPoint.x;
                            }
                            fraction = (double) offset / (double) axisBounds.width;
                        }

                        if (adjustedRange == -1) {
                            for (int index = 0; index < rangeCount; ++index) {
                                this.setRangeFractions(this.chart, grid, index, fraction, 0.0D);
                            }
                        } else {
                            this.setRangeFractions(this.chart, grid, adjustedRange, fraction, 0.0D);
                        }
                    } else if (this.resizingEndEdge) {
                        double fraction;
                        if (this.orientation == VERTICAL) {
                            this.chart.new_cursor = Renderer.RESIZE_CURSOR;
                            int offset = dragPosition - axisBounds.y;
                            if (this.is3D && adjusterPosition == 0) {
                                offset += this.depth3dPoint.y;
                            }
                            fraction = 1.0D - (double) offset / (double) axisBounds.height;
                        } else {
                            this.chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
                            int offset = dragPosition - axisBounds.x;
                            if (this.is3D && adjusterPosition == 0) {
                                offset += this.depth3dPoint.x;
                            }
                            fraction = (double) offset / (double) axisBounds.width;
                        }

                        if (adjustedRange == -1) {
                            for (int index = 0; index < rangeCount; ++index) {
                                this.setRangeFractions(this.chart, grid, index, 0.0D, fraction);
                            }
                        } else {
                            this.setRangeFractions(this.chart, grid, adjustedRange, 0.0D, fraction);
                        }
                    } else if (this.draggingRange) {
                        this.chart.new_cursor = Renderer.HAND_CURSOR;
                        // Pointer movement since the last event, as a share of the strip. Moving
                        // 20 pixels up on a 200-pixel strip gives 0.1, which shiftRange turns into
                        // a tenth of the full range.
                        int delta = this.dragAnchorRange - dragPosition;
                        double fraction;
                        if (this.orientation == VERTICAL) {
                            fraction = (double) delta / (double) axisBounds.height;
                        } else {
                            fraction = (double) delta / (double) axisBounds.width;
                        }

                        if (adjustedRange == -1) {
                            for (int index = 0; index < rangeCount; ++index) {
                                this.shiftRange(this.chart, grid, index, fraction);
                            }
                        } else {
                            this.shiftRange(this.chart, grid, adjustedRange, fraction);
                        }

                        this.dragAnchorRange = dragPosition;
                    } else if (this.draggingScrollerStartHandle) {
                        // The handle is kept between the end of the start button and 10 pixels
                        // before the thumb end. With trackStart 108, the pointer at 158 and a
                        // track of 200, the start fraction becomes 0.25.
                        if (this.orientation == VERTICAL) {
                            this.chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
                            int trackStart = this.sampleScrollerBounds.x + 8;
                            this.scrollStartFraction = (double) (Math.min(Math.max(((MouseEvent) event).getX(), trackStart), this.scrollerEndPixel - 10) - trackStart) / (double) this.scrollerLength;
                        } else {
                            this.chart.new_cursor = Renderer.RESIZE_CURSOR;
                            int trackStart = this.sampleScrollerBounds.y + 8;
                            this.scrollStartFraction = (double) (Math.min(Math.max(((MouseEvent) event).getY(), trackStart), this.scrollerEndPixel - 10) - trackStart) / (double) this.scrollerLength;
                        }
                    } else if (this.draggingScrollerEndHandle) {
                        if (this.orientation == VERTICAL) {
                            this.chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
                            int trackEnd = this.sampleScrollerBounds.x + this.sampleScrollerBounds.width - 8;
                            // The end handle mirrors this: it is kept between the end button and
                            // 10 pixels after the thumb start, and measured back from the track
                            // end.
                            this.scrollEndFraction = (double) (trackEnd - Math.max(Math.min(((MouseEvent) event).getX(), trackEnd), this.scrollerStartPixel + 10)) / (double) this.scrollerLength;
                        } else {
                            this.chart.new_cursor = Renderer.RESIZE_CURSOR;
                            int trackEnd = this.sampleScrollerBounds.y + this.sampleScrollerBounds.height - 8;
                            this.scrollEndFraction = (double) (trackEnd - Math.max(Math.min(((MouseEvent) event).getY(), trackEnd), this.scrollerStartPixel + 10)) / (double) this.scrollerLength;
                        }
                    } else if (this.panningSamples) {
                        this.chart.new_cursor = Renderer.HAND_CURSOR;
                        // Panning shifts both fractions by the movement's share of the track,
                        // capped by what remains hidden on the side being moved toward. A 10-pixel
                        // move on a 200-pixel track is 0.05, cut to 0.02 if only that much is
                        // hidden at the end.
                        int delta = this.orientation == VERTICAL ? mouseX - this.panAnchor : mouseY - this.panAnchor;
                        double fraction = (double) delta / (double) this.scrollerLength;
                        double shift;
                        if (delta > 0) {
                            shift = Math.min(fraction, this.scrollEndFraction);
                        } else {
                            shift = -Math.min(-fraction, this.scrollStartFraction);
                        }

                        this.scrollStartFraction += shift;
                        this.scrollEndFraction -= shift;
                        this.panAnchor = this.orientation == VERTICAL ? mouseX : mouseY;
                    }

                    if (!grid.rightToLeftScrolling) {
                        int firstSample = (int) Math.round((double) sampleCount * this.scrollStartFraction);
                        int visibleCount = (int) Math.round((double) sampleCount - (double) firstSample - (double) sampleCount * this.scrollEndFraction + 1.0D);
                        this.chart.setVisibleSamples(firstSample, visibleCount, false);
                    }

                    this.chart.needRender = true;
                    this.chart.setNeedChartCalculation(true);
                    this.chart.repaint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns fractions of the full range into new current ends; a fraction of exactly 0 leaves that
     * end unchanged. A new upper end is taken only if it stays beyond the current lower end, and
     * is then capped at the full end; the lower end works the same way. With full 0 to 200 and
     * current 50 to 150, an upper fraction of 0.9 gives 180. A fraction of 0.2 gives 40, which is
     * not above 50, so 150 stays. Reversed ranges mirror the comparisons.
     */
    private void setRangeFractions(Chart chart, Grid grid, int index, double upperFraction, double lowerFraction) {
        double range = grid.getRange(index);
        double lowerRange = grid.getLowerRange(index);
        double currentRange = grid.getCurrentRange(index);
        double currentLowerRange = grid.getCurrentLowerRange(index);
        double value;
        if (upperFraction != 0.0D) {
            value = lowerRange + upperFraction * (range - lowerRange);
            if (range >= lowerRange) {
                currentRange = value > currentLowerRange ? value : currentRange;
                currentRange = Math.min(currentRange, range);
            } else if (range < lowerRange) {
                currentRange = value < currentLowerRange ? value : currentRange;
                currentRange = Math.max(currentRange, range);
            }
        }

        if (lowerFraction != 0.0D) {
            value = lowerRange + lowerFraction * (range - lowerRange);
            if (range >= lowerRange) {
                currentLowerRange = value < currentRange ? value : currentLowerRange;
                currentLowerRange = Math.max(currentLowerRange, lowerRange);
            } else if (range < lowerRange) {
                currentLowerRange = value > currentRange ? value : currentLowerRange;
                currentLowerRange = Math.min(currentLowerRange, lowerRange);
            }
        }

        chart.setCurrentRange(index, currentRange);
        chart.setCurrentLowerRange(index, currentLowerRange);
    }

    /**
     * Moves the current window by a fraction of the full span without changing its width. The drag
     * delta is anchor minus pointer, which is positive for upward moves in VERTICAL but for
     * leftward moves in HORIZONTAL. Negating it for HORIZONTAL makes the window follow the pointer
     * in both orientations. The shift is capped to keep the window inside the full range: with
     * full 0 to 200 and current 50 to 150, a shift of 80 is cut to 50, giving 100 to 200.
     */
    private void shiftRange(Chart chart, Grid grid, int index, double fraction) {
        double range = grid.getRange(index);
        double lowerRange = grid.getLowerRange(index);
        double currentRange = grid.getCurrentRange(index);
        double currentLowerRange = grid.getCurrentLowerRange(index);
        double amount = fraction * (range - lowerRange);
        double shift = this.orientation == VERTICAL ? amount : -amount;
        // keep the visible range within the full range
        if (range >= lowerRange) {
            if (shift >= 0.0D) {
                shift = Math.min(range - currentRange, shift);
            } else if (currentLowerRange + shift < lowerRange) {
                shift = lowerRange - currentLowerRange;
            }
        } else if (range < lowerRange) {
            if (shift <= 0.0D) {
                shift = Math.max(range - currentRange, shift);
            } else if (currentLowerRange + shift > lowerRange) {
                shift = lowerRange - currentLowerRange;
            }
        }

        double newRange = currentRange + shift;
        double newLowerRange = currentLowerRange + shift;
        chart.setCurrentRange(index, newRange);
        chart.setCurrentLowerRange(index, newLowerRange);
    }

    /**
     * Handles zooming. A press on the zoom-out button widens the view by a step, a double click
     * elsewhere resets all zoom, and a drag spans a zoom box whose release zooms into it. Events
     * are ignored while a scroller or adjuster mode from handleSampleScrollerEvent is active, so
     * those drags do not also draw a box.
     */
    void handleRangeZoomEvent(Grid grid, AWTEvent event) {
        if (!this.resizingStartEdge && !this.resizingEndEdge && !this.draggingRange && !this.draggingScrollerStartHandle && !this.draggingScrollerEndHandle && !this.panningSamples && !this.scrollerStartButtonDown && !this.scrollerEndButtonDown) {
            int rangeCount = grid.getRangeCount();
            int mouseX = ((MouseEvent) event).getX();
            int mouseY = ((MouseEvent) event).getY();
            long currentTime = System.currentTimeMillis();
            switch (event.getID()) {
                case MouseEvent.MOUSE_PRESSED: {
                    this.pressX = mouseX;
                    this.pressY = mouseY;
                    boolean onZoomOutButton;
                    // In 3D the button was drawn shifted by the depth, so the pointer is shifted
                    // back before the test; the tested area matches the 8-pixel box of
                    // paintZoomOutButton.
                    if (this.orientation == VERTICAL) {
                        int buttonX = mouseX;
                        int buttonY = mouseY;
                        if (this.is3D) {
                            buttonX += this.depth3dPoint.x;
                            buttonY += this.depth3dPoint.y;
                        }

                        onZoomOutButton = buttonX > this.graphBounds.x + 8 && buttonX < this.graphBounds.x + 17 && buttonY > this.graphBounds.y + 8 && buttonY < this.graphBounds.y + 17;
                    } else {
                        onZoomOutButton = mouseX < this.graphBounds.x + this.graphBounds.width - 7 && mouseX > this.graphBounds.x + this.graphBounds.width - 16 && mouseY > this.graphBounds.y + 8 && mouseY < this.graphBounds.y + 17;
                    }

                    this.zoomingByBox = false;
                    if (this.isRangeChanged(grid) && onZoomOutButton) {
                        this.zoomingByBox = true;

                        // zoom out by a tenth of the full range
                        for (int index = 0; index < rangeCount; ++index) {
                            double range = grid.getRange(index);
                            double lowerRange = grid.getLowerRange(index);
                            double currentRange = grid.getCurrentRange(index);
                            double currentLowerRange = grid.getCurrentLowerRange(index);
                            // Each range widens by a tenth of its full span, split between its
                            // ends in proportion to how far each lies from its full end. A full
                            // range of 0 to 200 with a current range of 50 to 150 becomes 40 to
                            // 160. An end already at its full value gets none of the step.
                            double upperGap = Math.abs(range - currentRange);
                            double lowerGap = Math.abs(lowerRange - currentLowerRange);
                            if (upperGap > 0.0D || lowerGap > 0.0D) {
                                double step = 0.1D * (range - lowerRange);
                                double upperStep = step * upperGap / (upperGap + lowerGap);
                                grid.setCurrentRange(index, currentRange + upperStep);
                                grid.setCurrentLowerRange(index, currentLowerRange - (step - upperStep));
                            }
                        }

                        // The hidden sample fractions shrink by 0.1 in total, split in the same
                        // proportion and never going below 0. Fractions of 0.3 and 0.1 become
                        // 0.225 and 0.075.
                        if (this.scrollStartFraction > 0.0D || this.scrollEndFraction > 0.0D) {
                            double startStep = 0.1D * this.scrollStartFraction / (this.scrollEndFraction + this.scrollStartFraction);
                            this.scrollStartFraction = Math.max(0.0D, this.scrollStartFraction - startStep);
                            this.scrollEndFraction = Math.max(0.0D, this.scrollEndFraction - (0.1D - startStep));
                        }

                        if (!grid.rightToLeftScrolling) {
                            int sampleCount = this.getSampleCount();
                            int firstSample = (int) Math.round((double) sampleCount * this.scrollStartFraction);
                            int visibleCount = (int) Math.round((double) sampleCount - (double) firstSample - (double) sampleCount * this.scrollEndFraction + 1.0D);
                            this.chart.setVisibleSamples(firstSample, visibleCount, false);
                        }

                        this.zoomBoxActive = true;
                        this.chart.chartCalculated = false;
                    } else if (currentTime - this.lastClickTime < DOUBLE_CLICK_TIME) {
                        // A double click elsewhere in the grid resets the sample window and every
                        // range to full.
                        this.scrollStartFraction = 0.0D;
                        this.scrollEndFraction = 0.0D;

                        for (int index = 0; index < rangeCount; ++index) {
                            grid.setCurrentRange(index, grid.getRange(index));
                            grid.setCurrentLowerRange(index, grid.getLowerRange(index));
                        }

                        this.chart.chartCalculated = false;
                        this.chart.setVisibleSamples(0, this.getSampleCount(), false);
                    }

                    this.chart.needRender = true;
                    this.chart.needChartCalculation = true;
                    this.chart.repaint();
                    break;
                }
                case MouseEvent.MOUSE_RELEASED:
                    // A release with a box present, more than 100 ms after the last click, zooms
                    // into the box. The box is grown by 1 pixel on each side and moved back by the
                    // 3D depth.
                    if (currentTime - this.lastClickTime > 100L && this.mouseBox != null) {
                        Rectangle zoomBox = new Rectangle(this.mouseBox.x - 1, this.mouseBox.y - 1, this.mouseBox.width + 2, this.mouseBox.height + 2);
                        if (this.orientation == HORIZONTAL) {
                            zoomBox = new Rectangle(this.mouseBox.x - 1, this.mouseBox.y - 1, this.mouseBox.width + 2, this.mouseBox.height + 2);
                        }

                        if (this.is3D) {
                            zoomBox.x += this.depth3dPoint.x;
                            zoomBox.y += this.depth3dPoint.y;
                        }

                        for (int index = 0; index < rangeCount; ++index) {
                            // The cut shares are the parts of dataBounds beyond the box on each
                            // side along the range axis. With data 200 high at y 0 and a box at y
                            // 50 with height 100, both shares are 0.25, and a current range of 0
                            // to 100 becomes 25 to 75.
                            double upperCut = (double) (zoomBox.y - this.dataBounds.y) / (double) this.dataBounds.height;
                            if (this.orientation == HORIZONTAL) {
                                upperCut = (double) (this.dataBounds.x + this.dataBounds.width - zoomBox.x - zoomBox.width) / (double) this.dataBounds.width;
                            }

                            double lowerCut = (double) (this.dataBounds.y + this.dataBounds.height - zoomBox.y - zoomBox.height) / (double) this.dataBounds.height;
                            if (this.orientation == HORIZONTAL) {
                                lowerCut = (double) (zoomBox.x - this.dataBounds.x) / (double) this.dataBounds.width;
                            }

                            double currentRange = grid.getCurrentRange(index);
                            double currentLowerRange = grid.getCurrentLowerRange(index);
                            double upperAmount = upperCut * (currentRange - currentLowerRange);
                            double lowerAmount = lowerCut * (currentRange - currentLowerRange);
                            grid.setCurrentRange(index, currentRange - upperAmount);
                            grid.setCurrentLowerRange(index, currentLowerRange + lowerAmount);
                        }

                        // The sample window is set outright from the box's place within
                        // dataBounds, which already includes the hidden samples. Data at x 0 with
                        // width 800 and a box at x 200 with width 400 give fractions of 0.25 and
                        // 0.25.
                        if (this.orientation == VERTICAL) {
                            this.scrollStartFraction = (double) (zoomBox.x - this.dataBounds.x) / (double) this.dataBounds.width;
                            this.scrollEndFraction = (double) (this.dataBounds.x + this.dataBounds.width - zoomBox.x - zoomBox.width) / (double) this.dataBounds.width;
                        } else {
                            this.scrollStartFraction = (double) (zoomBox.y - this.dataBounds.y) / (double) this.dataBounds.height;
                            this.scrollEndFraction = (double) (this.dataBounds.y + this.dataBounds.height - zoomBox.y - zoomBox.height) / (double) this.dataBounds.height;
                        }

                        if (!grid.rightToLeftScrolling) {
                            int sampleCount = this.getSampleCount();
                            int firstSample = (int) Math.round((double) sampleCount * this.scrollStartFraction);
                            int visibleCount = (int) Math.round((double) sampleCount - (double) firstSample - (double) sampleCount * this.scrollEndFraction + 1.0D);
                            this.chart.setVisibleSamples(firstSample, visibleCount, false);
                        }

                        this.chart.chartCalculated = false;
                    }

                    // Every release clears the box and the button's pressed state.
                    this.mouseBox = null;
                    this.zoomBoxActive = false;
                    this.chart.needRender = true;
                    this.chart.needChartCalculation = true;
                    this.chart.repaint();
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    // A box is spanned only after a press, and only while the zoom-out button is
                    // not held.
                    if (!this.zoomBoxActive && this.pressX >= 0 && this.pressY >= 0) {
                        int depthX = 0;
                        int depthY = 0;
                        if (this.is3D) {
                            depthX = this.depth3dPoint.x;
                            depthY = this.depth3dPoint.y;
                        }

                        // clamp both corners to the graph area
                        int startX = Math.max(this.graphBounds.x - depthX + 1, this.pressX);
                        int startY = Math.max(this.graphBounds.y - depthY + 1, this.pressY);
                        startX = Math.min(this.graphBounds.x + this.graphBounds.width - depthX - 1, startX);
                        startY = Math.min(this.graphBounds.y + this.graphBounds.height - depthY - 1, startY);
                        int endX = Math.max(this.graphBounds.x - depthX + 1, mouseX);
                        int endY = Math.max(this.graphBounds.y - depthY + 1, mouseY);
                        endX = Math.min(this.graphBounds.x + this.graphBounds.width - depthX - 1, endX);
                        endY = Math.min(this.graphBounds.y + this.graphBounds.height - depthY - 1, endY);
                        this.mouseBox = new Rectangle();
                        this.mouseBox.x = Math.min(startX, endX);
                        this.mouseBox.y = Math.min(startY, endY);
                        this.mouseBox.width = Math.abs(startX - endX);
                        this.mouseBox.height = Math.abs(startY - endY);
                        // Boxes under 3 pixels on a side are dropped, so a plain click does not
                        // zoom.
                        if (this.mouseBox.width < 3 || this.mouseBox.height < 3) {
                            this.mouseBox = null;
                        }

                        this.chart.repaint();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Lets the user drag the graph edges to fixed insets. Mouse moves pick the hovered edge and
     * cursor, a drag sets that edge's inset from the pointer, and a double click on an edge sets
     * its inset back to -1 (automatic). The edges used for hit testing are shifted by the 3D depth
     * on the left and bottom.
     */
    void handleGridAdjustEvent(Grid grid, AWTEvent event) {
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        if (this.graphBounds != null) {
            top = this.graphBounds.y;
            left = this.graphBounds.x - (this.is3D ? this.depth3dPoint.x : 0);
            right = this.graphBounds.x + this.graphBounds.width;
            bottom = this.graphBounds.y + this.graphBounds.height - (this.is3D ? this.depth3dPoint.y : 0);
        }

        long currentTime = System.currentTimeMillis();
        int mouseX = ((MouseEvent) event).getX();
        int mouseY = ((MouseEvent) event).getY();
        Insets graphInsets = grid.getGraphInsets();
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                this.pressX = mouseX;
                this.pressY = mouseY;
                // double click on an edge restores automatic insets
                if (this.gridAdjustIndex >= 0 && currentTime - this.lastClickTime < DOUBLE_CLICK_TIME) {
                    switch (this.gridAdjustIndex) {
                        case LEFT:
                            graphInsets.left = -1;
                            break;
                        case RIGHT:
                            graphInsets.right = -1;
                            break;
                        case TOP:
                            graphInsets.top = -1;
                            break;
                        case BOTTOM:
                            graphInsets.bottom = -1;
                            break;
                        default:
                            break;
                    }

                    // needGraphBounds makes the chart lay out the graph again with the new insets.
                    this.chart.needRender = true;
                    this.chart.needGraphBounds = true;
                    this.chart.needChartCalculation = true;
                }
                break;
            // The edges are tested top, left, bottom, right, with a few pixels of tolerance.
            case MouseEvent.MOUSE_MOVED:
                // At a corner, the first matching edge in this order wins. With no match,
                // gridAdjustIndex becomes -1 and later drags change nothing.
                if (grid.isGridAdjustmentOn(TOP) && mouseX >= left && mouseX <= right && mouseY >= top - 1 && mouseY <= top + 3) {
                    this.chart.new_cursor = Renderer.GRID_CURSOR_VERT;
                    this.gridAdjustIndex = TOP;
                } else if (grid.isGridAdjustmentOn(LEFT) && mouseX >= left - 1 && mouseX <= left + 3 && mouseY >= top && mouseY <= bottom) {
                    this.chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
                    this.gridAdjustIndex = LEFT;
                } else if (grid.isGridAdjustmentOn(BOTTOM) && mouseX >= left && mouseX <= right && mouseY >= bottom - 3 && mouseY <= bottom + 1) {
                    this.chart.new_cursor = Renderer.GRID_CURSOR_VERT;
                    this.gridAdjustIndex = BOTTOM;
                } else if (grid.isGridAdjustmentOn(RIGHT) && mouseX >= right - 3 && mouseX <= right + 1 && mouseY >= top && mouseY <= bottom) {
                    this.chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
                    this.gridAdjustIndex = RIGHT;
                } else {
                    this.gridAdjustIndex = -1;
                }
                break;
            case MouseEvent.MOUSE_DRAGGED: {
                int depthX = 0;
                int depthY = 0;
                if (this.is3D) {
                    depthX = this.depth3dPoint.x;
                    depthY = this.depth3dPoint.y;
                }

                if (this.gridAdjustIndex >= 0) {
                    Dimension size = this.chart.getSize();
                    switch (this.gridAdjustIndex) {
                        case LEFT:
                            // Left and top insets are pixel distances from the chart's left and
                            // top; right and bottom insets are distances from its right and
                            // bottom. Each is capped 5 pixels short of the graph's opposite edge.
                            // For a chart 500 wide with a graph at x 60 of width 400, dragging the
                            // left edge to x 480 gives an inset of 455.
                            graphInsets.left = Math.max(0, mouseX) + depthX;
                            if (this.graphBounds != null) {
                                graphInsets.left = Math.min(graphInsets.left, this.graphBounds.x + this.graphBounds.width - 5);
                            }

                            this.chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
                            break;
                        case RIGHT:
                            // The right inset is the distance from the pointer to the chart's
                            // right edge, never negative.
                            graphInsets.right = Math.max(size.width - mouseX, 0);
                            if (this.graphBounds != null) {
                                graphInsets.right = Math.min(graphInsets.right, size.width - this.graphBounds.x - 5);
                            }

                            this.chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
                            break;
                        case TOP:
                            graphInsets.top = Math.max(mouseY, 0);
                            if (this.graphBounds != null) {
                                graphInsets.top = Math.min(graphInsets.top, this.graphBounds.y + this.graphBounds.height - 5);
                            }

                            this.chart.new_cursor = Renderer.GRID_CURSOR_VERT;
                            break;
                        case BOTTOM:
                            // Bottom subtracts the depth and left adds it, matching the shifted
                            // edges used for hovering.
                            graphInsets.bottom = Math.max(size.height - mouseY, 0) - depthY;
                            if (this.graphBounds != null) {
                                graphInsets.bottom = Math.min(graphInsets.bottom, size.height - this.graphBounds.y - 5);
                            }

                            this.chart.new_cursor = Renderer.GRID_CURSOR_VERT;
                            break;
                        default:
                            break;
                    }

                    this.chart.needRender = true;
                    this.chart.setNeedChartCalculation(true);
                    this.chart.needGraphBounds = true;
                    this.chart.repaint();
                }
                break;
            }
            default:
                break;
        }

        // The insets are written back on every event, even when nothing changed.
        grid.setGraphInsets(graphInsets.top, graphInsets.left, graphInsets.bottom, graphInsets.right);
    }

    /**
     * Repeats the arrow-button step. After a 250 ms delay it moves the window by one sample share
     * every 35 ms while a hover flag is set, and it stops once animationThread no longer refers to
     * this thread. The step shrinks to the remaining hidden share, so the window cannot move past
     * the first or last sample.
     */
    public void run() {
        Thread thread = Thread.currentThread();

        try {
            Thread.sleep(250L);
        } catch (InterruptedException e) {
        }

        int sampleCount = this.getSampleCount();
        double step = (double) (this.dataBounds.width / this.getSampleCount()) / (double) this.dataBounds.width;

        // scrolls one sample at a time while a scroller button is held
        while (this.animationThread == thread) {
            if (this.hoverScrollerStart) {
                step = Math.min(step, this.scrollStartFraction);
                this.scrollStartFraction -= step;
                this.scrollEndFraction += step;
                if (!this.chart.getGrid().rightToLeftScrolling) {
                    int firstSample = (int) Math.round((double) sampleCount * this.scrollStartFraction);
                    int visibleCount = (int) Math.round((double) sampleCount - (double) firstSample - (double) sampleCount * this.scrollEndFraction + 1.0D);
                    this.chart.setVisibleSamples(firstSample, visibleCount, false);
                }

                this.chart.needRender = true;
                this.chart.needChartCalculation = true;
                this.chart.repaint();
            }

            if (this.hoverScrollerEnd) {
                step = Math.min(step, this.scrollEndFraction);
                this.scrollStartFraction += step;
                this.scrollEndFraction -= step;
                if (!this.chart.getGrid().rightToLeftScrolling) {
                    int firstSample = (int) Math.round((double) sampleCount * this.scrollStartFraction);
                    int visibleCount = (int) Math.round((double) sampleCount - (double) firstSample - (double) sampleCount * this.scrollEndFraction + 1.0D);
                    this.chart.setVisibleSamples(firstSample, visibleCount, false);
                }

                this.chart.needRender = true;
                this.chart.needChartCalculation = true;
                this.chart.repaint();
            }

            try {
                Thread.sleep(35L);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Returns true when any range is zoomed away from its full range, or when dataBounds is longer
     * than the graph along the sample axis, meaning samples are hidden. This gates the zoom-out
     * button. dataBounds reflects the last getDataBounds call.
     */
    boolean isRangeChanged(Grid grid) {
        boolean changed = false;

        for (int index = 0; index < grid.getRangeCount(); ++index) {
            changed |= grid.getRange(index) != grid.getCurrentRange(index);
            changed |= grid.getLowerRange(index) != grid.getCurrentLowerRange(index);
        }

        boolean zoomed;
        if (this.orientation == VERTICAL) {
            zoomed = changed | this.dataBounds.width != this.graphBounds.width;
        } else {
            zoomed = changed | this.dataBounds.height != this.graphBounds.height;
        }

        return zoomed;
    }

    /**
     * Resizes both arrays to newLength. It copies the first min(oldLength, newLength) rectangles
     * and creates new ones from oldLength onward.
     */
    private void resizeRangeArrays(int oldLength, int newLength) {
        Rectangle[] resized = new Rectangle[newLength];
        System.arraycopy(this.rangeBounds, 0, resized, 0, Math.min(oldLength, newLength));

        int index;
        for (index = oldLength; index < newLength; ++index) {
            resized[index] = new Rectangle();
        }

        this.rangeBounds = resized;
        resized = new Rectangle[newLength];
        System.arraycopy(this.rangeAdjusterBounds, 0, resized, 0, Math.min(oldLength, newLength));

        for (index = oldLength; index < newLength; ++index) {
            resized[index] = new Rectangle();
        }

        this.rangeAdjusterBounds = resized;
    }

    /**
     * Draws the zoom box as a dotted outline by setting every other pixel along each edge; nothing
     * is drawn when there is no box.
     */
    protected void paintMouseBox(Graphics graphics) {
        graphics.setColor(this.chart.getChartForeground());
        if (this.mouseBox != null) {
            // dotted outline
            boolean draw = true;

            for (int x = this.mouseBox.x; x < this.mouseBox.x + this.mouseBox.width; ++x) {
                if (draw) {
                    graphics.drawLine(x, this.mouseBox.y, x, this.mouseBox.y);
                    graphics.drawLine(x, this.mouseBox.y + this.mouseBox.height, x, this.mouseBox.y + this.mouseBox.height);
                }

                draw = !draw;
            }

            draw = true;

            for (int y = this.mouseBox.y; y < this.mouseBox.y + this.mouseBox.height; ++y) {
                if (draw) {
                    graphics.drawLine(this.mouseBox.x, y, this.mouseBox.x, y);
                    graphics.drawLine(this.mouseBox.x + this.mouseBox.width, y, this.mouseBox.x + this.mouseBox.width, y);
                }

                draw = !draw;
            }
        }

    }
}
