/*
 * Draws a two-axis plotter chart with AWT and turns mouse events into changes of the chart's
 * visible ranges and plot insets. calculateGraphBounds reserves margins for range labels, axis
 * titles and plot labels. paintGrid then draws the background, value lines, axes and x labels, and
 * paintSeries draws lines, point markers and series labels inside the plot rectangle. For a
 * PlotterGrid, toPixel maps data values to pixels through the chart's current (zoomed) ranges. The
 * zoom, range-adjuster and grid-edge handlers write new current ranges or graph insets back to the
 * chart and ask it to repaint, and they rely on graphBounds having been set by a layout pass
 * first.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartRenderer;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.Grid;
import com.bridalix.chart.Renderer;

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
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/** For rendering {@link PlotterChart PlotterCharts}. */

public class PlotterChartRenderer extends ChartRenderer {


  /**
   * Side indices 0 to 3. They index adjusterBoxes and select an axis in isRangeOn and related
   * chart calls. They are also passed as the alignment argument of paintLabel and compared with
   * getTargetLabelsPosition.
   */
  public static final int LEFT   = 0;
  public static final int RIGHT  = 1;
   public static final int TOP    = 2;
  public static final int BOTTOM = 3;

  /**
   * Range-adjuster drag state set on MOUSE_PRESSED. The first edge moves the upper bound, the
   * second edge the lower bound, and the body pans both. All three are cleared on release, and
   * while any of them is set handleZoomEvent ignores events.
   */
  private boolean dragFirstEdge;
  private boolean dragSecondEdge;
  private boolean dragBody;
  /**
   * Last mouse coordinate along the dragged adjuster: y for the vertical thumb and x for the
   * horizontal one. Panning uses the change since the previous drag event.
   */
  private int dragPosition;
  /**
   * Axis being dragged. BOTTOM means the y range and RIGHT the x range, as setRangeBounds and
   * panRange read them; -1 means no drag.
   */
  private int dragAxis;
  /**
   * Hit boxes of the adjuster thumbs, indexed by side. Only RIGHT and BOTTOM are allocated, and
   * each is resized whenever paintRangeAxis draws its thumb.
   */
  private Rectangle adjusterBoxes[];
  /**
   * Rubber-band rectangle of a zoom drag in component pixels. It is null when there is no drag or
   * when the box is smaller than 3 pixels in either direction.
   */
  private Rectangle selectionBox;

  /**
   * True while the zoom-restore box is held down. It suppresses rubber-band dragging and makes
   * paintZoomBox draw the box pressed.
   */
  private boolean zoomDragging;
  /**
   * Mouse press position, -1 when no press is active. A drag only builds a selection box while
   * both coordinates are non-negative.
   */
  private int pressX;
  private int pressY;

  /**
   * Plot rectangle inside the margins from the last layout. All hit tests and pixel conversions in
   * the event handlers use it.
   */
  private Rectangle graphBounds;
  /**
   * Pixel rectangle that the full, unzoomed data range would span. toPixel uses it for grids other
   * than PlotterGrid.
   */
  Rectangle dataBounds;
  /**
   * Grid edge under the mouse as a side constant, or -1 for none. While it is not -1,
   * handleZoomEvent does nothing.
   */
  private int gridAdjustEdge;
  /**
   * Time of the previous click in milliseconds. It is compared against DOUBLE_CLICK_TIME to detect
   * double clicks and against 100 ms to ignore quick zoom releases.
   */
  long lastClickTime;
  /**
   * Mantissas for rounding grid intervals up to 1, 2, 2.5 or 5 times a power of ten. They must
   * stay in ascending order, because computeGridInterval takes the first one that fits.
   */
  private final double niceSteps[] = {1, 2, 2.5, 5};
  /**
   * Same chart that was passed to the base constructor, kept with its PlotterChart type for the
   * plotter-specific getters.
   */
  protected PlotterChart chart;


  /** Constructs a new renderer for rendering the given chart. */

  public PlotterChartRenderer(PlotterChart chart) {

    super(chart);

    this.chart = chart;
    // Legend, grid and legend renderer are all created by the chart itself before any layout or
    // painting runs.
    this.legend = chart.createLegend();
    this.gridRenderer = chart.createGrid();
    this.legendRenderer = chart.createLegendRenderer();

    // Create range adjuster boxes.
    adjusterBoxes = new Rectangle[4];
    // LEFT and TOP entries stay null because only the right and bottom adjusters are drawn and
    // hit-tested.
    adjusterBoxes[RIGHT] = new Rectangle();
    adjusterBoxes[BOTTOM] = new Rectangle();

    // -1 marks no adjuster drag and no pending press.
    dragAxis = -1;
    pressX = -1;
    pressY = -1;
  }


  /**
   * Clears the adjuster hit boxes, the drag axis and the press position to the constructor's
   * values. The drag flags, the selection box and the stored bounds are kept as they are.
   */
  public void reset() {

    // Create range adjuster boxes.
    adjusterBoxes = new Rectangle[4];
    adjusterBoxes[RIGHT] = new Rectangle();
    adjusterBoxes[BOTTOM] = new Rectangle();

    dragAxis = -1;
    pressX = -1;
    pressY = -1;
  }


  /**
   * Shrinks graphBounds in place, from the area left after the legend to the plot rectangle, and
   * stores it in the graphBounds field. Each side's margin adds range label space, padding,
   * rotated axis titles, the chart title on top and plot label space at the bottom. Example with
   * all insets -1, x 0, width 400, left margin 40 and right margin 20: x becomes 40 and width 340.
   */
  protected void calculateGraphBounds(Rectangle graphBounds) {

    // Calculate legend bounds.
    legendRenderer.calculateGraphBounds(legend, graphBounds);

    // Calculate the space needed on the left, right, top and bottom of the plot.
    int leftSpace = 0;
    int rightSpace = 0;
    int topSpace = 0;
    int bottomSpace = 0;
    getFontMetrics(getFont("rangeLabelFont"));

    // getRangeAxisSpace always adds 4 pixels, even for a side whose range is off, so every side
    // keeps a small margin.
    topSpace += getRangeAxisSpace(TOP, true);
    bottomSpace += getRangeAxisSpace(BOTTOM, true);
    leftSpace += getRangeAxisSpace(LEFT, true);
    rightSpace += getRangeAxisSpace(RIGHT, true);
    
    // && binds tighter than ||. The right margin gets 5 more pixels when the top range is shown,
    // or when the bottom range is shown without the right one.
    if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) && !chart.isRangeOn(RIGHT)) rightSpace += 5;
    if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) && !chart.isRangeOn(LEFT)) leftSpace += 5;
    // Same rule for the top and bottom margins, with the roles of the axis pairs swapped.
    if (chart.isRangeOn(RIGHT) || chart.isRangeOn(LEFT) && !chart.isRangeOn(TOP)) topSpace += 5;
    if (chart.isRangeOn(RIGHT) || chart.isRangeOn(LEFT) && !chart.isRangeOn(BOTTOM)) bottomSpace += 5;

    // Room below the plot for plot labels and x range labels of styles 3 and 5.
    bottomSpace += getPlotLabelSpace();
    
    String axisLabel = getLabel("rangeAxisLabel_right");
    // All four axis titles are measured with rangeAxisLabelFont. Side titles add their rotated
    // width plus 15, and top and bottom titles add their rotated height plus 5.
    FontMetrics valueMetrics = getFontMetrics(getFont("rangeAxisLabelFont"));
    int vAngle = getLabelAngle("rangeAxisLabelAngle_right");
    // The right title is measured before its null check; the width is only used when a right title
    // exists.
    Dimension axisLabelDim = getAngledLabelSize(getLabelSize(axisLabel, valueMetrics), vAngle);
    if (axisLabel != null) rightSpace += axisLabelDim.width + 15;

    axisLabel = getLabel("rangeAxisLabel_left");
    if (axisLabel != null) {
      vAngle = getLabelAngle("rangeAxisLabelAngle_left");
      leftSpace += getAngledLabelSize(getLabelSize(axisLabel, valueMetrics), vAngle).width + 15;
    }
    
    axisLabel = getLabel("rangeAxisLabel_top");
    if (axisLabel != null) {
      vAngle = getLabelAngle("rangeAxisLabelAngle_top");
      topSpace += getAngledLabelSize(getLabelSize(axisLabel, valueMetrics), vAngle).height + 5;
    }

    axisLabel = getLabel("rangeAxisLabel_bottom");
    if (axisLabel != null) {
      vAngle = getLabelAngle("rangeAxisLabelAngle_bottom");
      bottomSpace += getAngledLabelSize(getLabelSize(axisLabel, valueMetrics), vAngle).height + 5;
    }
    // The title adds its text height minus 5 pixels to the top margin.
    if (chart.isTitleOn())
      topSpace += getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont"))).height - 5;

    // Calculate space needed for the horizontal axis labels.
    if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM)) {
      FontMetrics vMetrics = getFontMetrics(getFont("rangeLabelFont"));
      String vPrefix = getLabel("rangeLabelPrefix");
      String vPostfix = getLabel("rangeLabelPostfix");
      chart.getXRangeDecimalCount();
      String upperLabel = chart.formatRangeNumber(0, chart.getXUpperRange());
      String lowerLabel = chart.formatRangeNumber(0, chart.getXLowerRange());
        // Labels are formatted so that upperLabel is the larger bound, even on a reversed axis.
        // Half of each label's width is reserved at the ends because x labels are centred on their
        // tick.
        if (chart.getXUpperRange() < chart.getXLowerRange()) {
          upperLabel = chart.formatRangeNumber(0, chart.getXLowerRange());
          lowerLabel = chart.formatRangeNumber(0, chart.getXUpperRange());
        }
      if (vPrefix != null) {
        upperLabel = new StringBuffer(vPrefix).append(upperLabel).toString();
        lowerLabel = new StringBuffer(vPrefix).append(lowerLabel).toString();
      }
      if (vPostfix != null) {
        upperLabel = new StringBuffer(upperLabel).append(vPostfix).toString();
        lowerLabel = new StringBuffer(lowerLabel).append(vPostfix).toString();
      }
      // Example: a lower label 30 pixels wide and an upper label 50 pixels wide raise leftSpace to
      // at least 17 and rightSpace to at least 27, which is half of each width plus 2.
      int upperLabelWidth = vMetrics.stringWidth(upperLabel);
      leftSpace = Math.max(vMetrics.stringWidth(lowerLabel)/2+2,leftSpace);
      rightSpace = Math.max(upperLabelWidth/2+2,rightSpace);

    }
    // Calculate the bounds of the graph part.
    Insets ins = chart.getGraphInsets();
    // An inset of -1 selects the computed margin. Any other inset is a fixed pixel distance from
    // the chart edge: x and y shift by the inset minus 5, and right and bottom subtract the inset
    // minus 9. Example: ins.left 50 moves x by 45 and reduces the width by 50.
    graphBounds.x += ins.left == -1?leftSpace:ins.left - 5;
    graphBounds.width -= ins.left == -1?leftSpace:ins.left;
    graphBounds.width -= ins.right == -1?rightSpace:ins.right - 9;
    graphBounds.y += ins.top == -1?topSpace:ins.top - 5;
    graphBounds.height -= ins.top == -1?topSpace:ins.top;
    graphBounds.height -= ins.bottom == -1?bottomSpace:ins.bottom - 9;
    // Stored so that toPixel, the event handlers and getSampleCenter all use the rectangle that
    // was just laid out.
    this.graphBounds = graphBounds;
  }


  protected void checkDataIntegrity() {
  }


  /**
   * Only records both rectangles. No chart data is precomputed; all plotting converts values on
   * the fly through toPixel.
   */
  protected void calculateChartData(Rectangle graphBounds,
                                    Rectangle dataBounds) {
    this.graphBounds = graphBounds;
    this.dataBounds = dataBounds;
  }


  /**
   * Returns null only when chart.checkSelection reports no series and the chart's hoveredSample is
   * -1. Otherwise either index in the returned sample may still be -1. hoveredSample is read after
   * checkSelection has run.
   */
  protected ChartSample checkSelection(Point p) {

    int series = chart.checkSelection(p);
    int sample = chart.hoveredSample;

    if (series == -1 && sample == -1) return null;
    ChartSample selection = new ChartSample(sample);
    selection.setSeries(series);
    return selection;
  }


  /**
   * Plot rectangle from the last layout; it is null before any layout has run.
   */
  Rectangle getPlotAreaBounds() {

    return graphBounds;
  }

  /** Calculates the bounds of the actual data being displayed. */

  protected Rectangle getDataBounds(Grid grid) {

    // Requires graphBounds from a prior layout and throws IllegalArgumentException otherwise.
    if (graphBounds == null) throw new IllegalArgumentException("graphBounds is NULL");

    Rectangle dataBounds = new Rectangle(graphBounds);

    // Fractions of the full x and y ranges hidden above and below the current zoom window; all
    // four are 0 when the chart is not zoomed. Example: full x 0..100 with current 25..75 gives
    // 0.25 for both x fractions.
    double xLargeZoomPercent = (chart.getXUpperRange() -
                           chart.getXCurrentUpperRange()) /
                          (chart.getXUpperRange() -
                           chart.getXLowerRange());
    double xSmallZoomPercent = (chart.getXCurrentLowerRange() -
                           chart.getXLowerRange()) /
                          (chart.getXUpperRange() -
                           chart.getXLowerRange());
    double yLargeZoomPercent = (chart.getYUpperRange() -
                           chart.getYCurrentUpperRange()) /
                          (chart.getYUpperRange() -
                           chart.getYLowerRange());
    double ySmallZoomPercent = (chart.getYCurrentLowerRange() -
                           chart.getYLowerRange()) /
                          (chart.getYUpperRange() -
                           chart.getYLowerRange());

    // Scales the plot size up to the pixel size the full range would need. Continuing the example,
    // a 300-pixel-wide plot gives 300 / 0.5 = 600, and dataBounds.x = graphBounds.x - 150.
    double xMaxRange = Math.round(graphBounds.width / (1.0 -
                        xLargeZoomPercent - xSmallZoomPercent));
    double yMaxRange = Math.round(graphBounds.height / (1.0 -
                        yLargeZoomPercent - ySmallZoomPercent));

    dataBounds.width = (int)xMaxRange;
    dataBounds.x = (int)(graphBounds.x - Math.round(xSmallZoomPercent * xMaxRange));
    dataBounds.height = (int)yMaxRange;
    // For y, the hidden upper fraction shifts the origin, because pixel y grows downwards while
    // values grow upwards.
    dataBounds.y = (int)(graphBounds.y - Math.round(yLargeZoomPercent * yMaxRange));

    return dataBounds;
  }


  protected void renderData(Graphics g, Rectangle graphBounds, Rectangle dataBounds) {

    // Only series are painted here; the grid, value lines and labels come from paintGrid.
    paintSeries(g,graphBounds);
  }

  public void render(Graphics g) {
    
    render(g, true);
  }

  protected void renderOffScreen(Graphics g) {
  }


  /**
   * Clips to bounds, then for each visible series draws its connecting lines under its point
   * markers and labels. Points whose pixel falls outside bounds are skipped, with one extra pixel
   * allowed past the right edge. The selected series is drawn a second time at the end so that its
   * markers lie over the other series. The clip is left at a 32767-pixel square from the origin,
   * not at the clip that was in force on entry.
   */
  public void paintSeries(Graphics g,Rectangle bounds) {

    g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
    for (int series = 0; series < getSeriesCount(); series++) {
    
      if (chart.isSeriesOn(series)) {
        Color color = chart.getSeriesColor(series);
        if (chart.isConnectedLinesOn(series)) paintLine(g,series,color,bounds);
        double plots[][] = chart.getPlots(series);
        for (int i = 0; plots != null && i < plots.length; i++) {
          Point p = toPixel(plots[i][0], plots[i][1],bounds);
          if (p.y < bounds.y || p.y > bounds.y + bounds.height) continue;
          if (p.x < bounds.x || p.x > bounds.x + bounds.width + 1) continue;
          paintPlotPoint(g,series,i, p.x, p.y, color);
        }
        paintSeriesLabels(g, series, bounds, bounds);
      }
    }

    // Paint the selected series more emphasized over the others.
    int s = chart.getSelectedSeries();
    if (s >= 0 && chart.isSeriesOn(s)) {
      Color color = chart.getSeriesColor(s);
      if (chart.isConnectedLinesOn(s)) paintLine(g, s, color,bounds);
      double plots[][] = chart.getPlots(s);
      for (int i = 0; plots != null && i < plots.length; i++) {
        Point p = toPixel(plots[i][0], plots[i][1],bounds);
        if (p.y < bounds.y || p.y > bounds.y + bounds.height) continue;
        if (p.x < bounds.x || p.x > bounds.x + bounds.width+1) continue;
        paintPlotPoint(g, s, i, p.x, p.y, color);
      }
      paintSeriesLabels(g, s, bounds, bounds);
    }
    g.setClip(0, 0, 32767, 32767);
  }
  
  /**
   * Draws plot labels under the plot, each with a 3-pixel tick, when plot labels are on with style
   * 3 or 5. Placement is the same as for x range labels. With auto spacing, a label that starts at
   * or before the end of the previous one in the same series is dropped, and lastStartX restarts
   * for each series.
   */
  private void paintPlotLabels(Graphics g,Rectangle bounds) {

    Font plotFont = getFont("plotLabelFont");
    FontMetrics plotMetrics = getFontMetrics(plotFont);
    g.setFont(plotFont);
    int angle = getLabelAngle("plotLabelAngle");
    for (int series = 0; series < getSeriesCount(); series++) {

      String plotLabels[] = chart.getPlotLabels(series);
      // A series without plot labels is skipped; later series still get theirs.
      if (plotLabels == null) continue;
      int lastStartX = Integer.MIN_VALUE;

      // Pairs labels with plots by index and stops at the shorter of the two arrays.
      for (int i = 0; i < Math.min(plotLabels.length, chart.getPlots(series).length); i++) {

        String plotLabel = plotLabels[i];
      	Dimension dim = getLabelSize(plotLabel, plotMetrics);
      	Dimension adim = getAngledLabelSize(dim, angle);

        if (chart.isPlotLabelsOn()
            && (chart.getPlotLabelStyle() == 3
                || chart.getPlotLabelStyle() == 5)) {

        // The tick start moves 8 pixels down when the bottom adjuster is shown. ptY takes that
        // shift back out because getRangeAxisSpace already counts the adjuster.
        int shift = chart.isRangeAdjusterOn(BOTTOM) ? 8 : 0;
        int startY = bounds.y + bounds.height + shift;
        int minX = bounds.x;
        int maxX = bounds.x + bounds.width;
        Point p = toPixel(chart.getPlots(series)[i][0], chart.getPlots(series)[i][1], bounds);
   
        // Don't paint non-visible labels.
        if (plotLabel == null || plotLabel.length() <= 0 || p.x < minX || p.x > maxX + 1) continue;

        // Paint horizontal labels.
        int startX = 0;
        int ptY = startY + getRangeAxisSpace(BOTTOM, false) + 4 - shift;
        if (angle % 180 == 0) ptY += plotMetrics.getMaxAscent();
        // At 0 or 180 degrees the label is centred on its tick. For angles between 90 and 180, or
        // above 270, the rotated box ends at the tick; otherwise it begins there. Both cases are
        // offset by half the ascent.
        if (angle % 180 == 0) startX = p.x - adim.width / 2;
        else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270) startX = p.x - adim.width + plotMetrics.getAscent() / 2;
        else startX = p.x - plotMetrics.getAscent() / 2;

        g.setColor(chart.getForeground());
        // The overlap test runs before drawing, so a skipped label leaves lastStartX unchanged.
        if (startX <= lastStartX && i != 0 && chart.isAutoLabelSpacingOn()) continue;
        // Whitespace-only labels draw nothing but still advance lastStartX.
        if (plotLabel.trim().length() > 0) {
          g.drawLine(Math.round(p.x), startY, Math.round(p.x), startY + 3);
          paintLabel(g, plotLabel, startX, ptY, dim, 0, angle, false);
        }
        lastStartX = startX + adim.width;
      }
      }
    }
  }
  

  /**
   * Draws one label for each position from chart.getXRangeLabelsPos(), looking up text and colour
   * per position. Style 4 draws nothing. Style 6 places labels inside the top of the plot, right
   * of their position and clipped to the plot width. Other styles place them under the plot like
   * plot labels, with a tick for styles 3 and 5. A position flagged by getXRangeLabelLineOn also
   * gets a dashed vertical line across the plot.
   */
  private void paintXRangeLabels(Graphics g,Rectangle bounds) {

  	int style = chart.getXRangeLabelStyle();
  	if (style == 4) return;

  	if (style == 6)
      g.setClip(new Rectangle(bounds.x, 0, bounds.width, Integer.MAX_VALUE));
  	
    Font xFont = getFont("xrangelabelfont");
    FontMetrics xMetrics = getFontMetrics(xFont);
    int angle = getLabelAngle("xrangelabelangle");
    int lastStartX = Integer.MIN_VALUE;

    double xRangeLabels[] = chart.getXRangeLabelsPos(); 
    for (int i = 0; i < xRangeLabels.length; i++) {

      String xRangeLabel = chart.getXRangeLabel(xRangeLabels[i]);
      Dimension dim = getLabelSize(xRangeLabel, xMetrics);
      Dimension adim = getAngledLabelSize(dim, angle);
      boolean drawLine = chart.getXRangeLabelLineOn(xRangeLabels[i]);

      int shift = chart.isRangeAdjusterOn(BOTTOM) ? 8 : 0;
      int startY = bounds.y + bounds.height + shift;
      int minX = bounds.x;
      int maxX = bounds.x + bounds.width;
      // Positions are x data values, converted with y 0; only the x pixel is used.
      Point p = toPixel(xRangeLabels[i], 0, bounds);

      // Don't paint non-visible labels.
      if (xRangeLabel == null || xRangeLabel.length() <= 0 || p.x < minX || p.x > maxX + 1) continue;

      int startX = 0;
      int ptY;

      // Paint horizontal labels.
      if (chart.getXRangeLabelStyle() == 6) {
        ptY = bounds.y;
        if (angle % 180 == 0) startX = p.x + 3;
        else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270) startX = p.x + xMetrics.getAscent() / 2;
        else startX = p.x + 1;
      }
      else {
        ptY = startY + getRangeAxisSpace(BOTTOM, false) + 4 - shift;
        if (angle % 180 == 0) ptY += xMetrics.getMaxAscent();

        if (angle % 180 == 0) startX = p.x - adim.width / 2;
        else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270) startX = p.x - adim.width + xMetrics.getAscent() / 2;
        else startX = p.x - xMetrics.getAscent() / 2;
      }

      g.setFont(xFont);
      Color labelColor = chart.getXRangeLabelColor(xRangeLabels[i]);
      // A per-position colour overrides the shared x range label colour.
      if (labelColor == null) labelColor = chart.getXRangeLabelsColor();
      g.setColor(labelColor);
      // Auto spacing drops a label that would start at or before the end of the previous drawn
      // one.
      if (startX <= lastStartX && i != 0 && chart.isAutoLabelSpacingOn()) continue;
      if (xRangeLabel == null || xRangeLabel.trim().length() <= 0) continue;
      paintLabel(g, xRangeLabel, startX, ptY, dim, 0, angle,false);

      if (style == 3
          || style == 5)
        g.drawLine(Math.round(p.x), startY, Math.round(p.x), startY + 3);
      if (drawLine) {
          g.setColor(labelColor);
          // Dashes are 3 pixels on and 3 off, and the last dash is cut at the bottom edge.
          // Example: a plot at y 0 with height 10 gets dashes 0-3 and 6-9.
          for (int j = bounds.y; j < bounds.y + bounds.height; j+=6) {
        	 g.drawLine( p.x, j, p.x, j + Math.min(3, bounds.y + bounds.height - j));
          }
      }
      lastStartX = startX + adim.width;
      
    }
    // Removes the style 6 clip by resetting it to a 32767-pixel square.
    g.setClip(0, 0, 32767, 32767);
  }

  /**
   * Draws each consecutive pair of plots as a segment when it passes the visibility test below.
   * The selection marking is drawn for every pair, whether or not the segment was drawn. Widths
   * over 1 add parallel copies one pixel apart on alternating sides.
   */
  protected void paintLine(Graphics g,int series,Color color,Rectangle bounds) {

    double plots[][] = chart.getPlots(series);
    for (int i = 0; plots != null && i < plots.length - 1; i++) {
      Point p1 = toPixel(plots[i][0], plots[i][1], bounds);
      Point p2 = toPixel(plots[i + 1][0], plots[i + 1][1], bounds);

      // Besides segments with an end inside bounds, a segment counts when p1 lies at or left of
      // the plot and p2 at or right of it. It also counts when p1 lies above the plot and p2 below
      // it, or p1 below and p2 above. All five tests are evaluated because | does not
      // short-circuit.
      if(bounds.contains(p1) | bounds.contains(p2) | (p1.x <= bounds.x && p2.x >= bounds.x+bounds.width)  
     | (p1.y <= bounds.y && p2.y >= bounds.y+bounds.height)  | (p1.y >= bounds.y + bounds.height && p2.y <= bounds.y) ) {
        
       g.setColor(color);
  	   g.drawLine(p1.x, p1.y, p2.x, p2.y);

       if (chart.getLineWidth(series) > 1) {
   	     double ratio = 0;
   	     // A ratio of at most 1 shifts the copies vertically and a larger ratio shifts them
   	     // horizontally. The ratio stays 0 when both ends share an x pixel.
   	     if (p2.x - p1.x != 0)
           ratio = Math.abs((double)(p2.y - p1.y) / (double)(p2.x - p1.x));
         int shift = 1;
     	  
         // Draw extra lines alternating on both sides of the original line.
         for (int j = 2; j <= chart.getLineWidth(series); j++) {
  	     // Offsets run +1, -1, +2, -2 and so on, because j / 2 grows every two steps while shift
  	     // flips sign. Width 4 draws the base line plus copies at +1, -1 and +2.
  	     int offset = j / 2 * shift;
  	     if (ratio <= 1.0)
           g.drawLine(p1.x, p1.y + offset, p2.x, p2.y + offset);
  	     else
           g.drawLine(p1.x - offset, p1.y, p2.x - offset, p2.y);
  	     shift = -shift;
        }
       }
     }

     // Draw a marking line if the series is selected.
     if (series == chart.getSelectedSeries() && chart.getSelectedSample() == -1) {
        double ratio = 0;
        if (p2.x - p1.x != 0)
         ratio = Math.abs((double)(p2.y - p1.y) / (double)(p2.x - p1.x));
       int shift = chart.getLineWidth(series) / 2 + 1;
       g.setColor(Renderer.getDarker(Renderer.getDarker(color)));
       if (ratio <= 1.0)
         g.drawLine(p1.x, p1.y + shift, p2.x, p2.y + shift);
       else
         g.drawLine(p1.x - shift, p1.y, p2.x - shift, p2.y);
     }
    }
  }


  /**
   * Draws one marker centred on (x, y) with the clip lifted so that markers on the edge are not
   * cut, then restores the caller's clip. An image found for the series, for all series (-1) or in
   * the legend replaces the shape. Otherwise the plot style picks a circle (0-2), square (3-5) or
   * diamond (6-8), drawn as an outline, an outline over the chart background, or filled. Other
   * styles draw nothing.
   */
  protected void paintPlotPoint(Graphics g,int series,int sample,int x,int y,Color color) {
  	Shape clip = g.getClip();
    g.setClip(0, 0, 32767, 32767);
    // A point is selected when its series is selected and either this sample or the whole series
    // (sample -1) is.
    boolean selected = (series == chart.getSelectedSeries() && (chart.getSelectedSample() == sample || chart.getSelectedSample() == -1));
    String image = chart.getPlotImage(series);
    if (image == null) image = chart.getPlotImage(series);
    if (image == null) image = chart.getPlotImage(-1);
    if (image == null) image = chart.getLegendImage(series);
    Dimension dim = getImageSize(image);

    // A named image with a positive size always takes the image branch; if chart.getImage then
    // returns null, nothing is drawn.
    if (image != null && dim.width > 0 && dim.height > 0) {
      
      Image plotImage = chart.getImage(image);
      if (plotImage != null) g.drawImage(plotImage, x - dim.width / 2, y - dim.height / 2, chart);
    }
    else {
      int size = chart.getPlotSize(series, sample);
      // A plot size of 0 falls back to 3 pixels, and a negative size hides the marker.
      if (size == 0) size = 3;
      else if (size < 0) { g.setClip(clip); return; }
      int style = chart.getPlotStyle(series);
      Color backColor = chart.getChartBackground();
      g.setColor(color);
      switch(style) {
      	case 0:
      	case 1:
      	case 2:
          if (style == 0)
            g.drawOval(x - size /2 , y - size /2 , size, size);
          else if (style == 2) {
          	// Filled circles of size 2 are enlarged to 3.
          	if (size == 2) size = 3;
            g.fillOval(x - size/2, y - size/2, size, size);
          }
          else {
           if (style == 1) {
             g.setColor(backColor);
             g.fillOval(x - size /2 , y - size /2 , size + 1, size + 1);
             g.setColor(color);
             g.drawOval(x - size /2 , y - size /2 , size, size);
           }
          }
  
          if (selected) {
            g.setColor(Renderer.getDarker(Renderer.getDarker(color)));
            // The selection outline of a filled circle is one pixel smaller than that of the other
            // circle styles.
            if (style == 2) g.drawOval(x - size / 2, y - size / 2, size - 1, size - 1);
            else g.drawOval(x - size / 2, y - size / 2, size, size);
            if (size == 0 || size == 1)
              g.drawLine(x, y, x, y);
          }
          break;
 
        case 3:
        case 4:
        case 5:
          if (style == 3)
            g.drawRect(x  - size /2 , y - size /2 , size, size);
          else if (style == 5)
            g.fillRect(x  - size /2 , y - size /2 , size+1, size+1);
          else if (style == 4) {
            g.setColor(backColor);
            g.fillRect(x  - size /2 , y - size /2 , size+1, size+1);
            g.setColor(color);
            g.drawRect(x  - size /2 , y - size /2 , size, size);
          }
  
          if (selected) {
            g.setColor(Renderer.getDarker(Renderer.getDarker(color)));
            // The selection square is one pixel larger than the marker on each side.
            g.drawRect(x - size / 2 - 1, y - size / 2 - 1, size + 2, size + 2);
          }
          break;
           
        case 6:
        case 7:
        case 8:
          // Diamond corners are top, right, bottom and left, each size / 2 from the centre.
          // Example: size 6 at (10, 10) gives (10, 7), (13, 10), (10, 13) and (7, 10).
          int xx[] = new int[4];
          xx[0] = x;
          xx[1] = x + size / 2;
          xx[2] = x;
          xx[3] = x - size / 2;
          int yy[] = new int[4];
          yy[0] = y - size / 2;
          yy[1] = y;
          yy[2] = y + size / 2;
          yy[3] = y;
  
          if (style == 7) {
            g.setColor(backColor);
            g.fillPolygon(xx, yy, 4);
          }
          else if (style == 8) {
            g.setColor(color);
            g.fillPolygon(xx, yy, 4);
          }
          g.setColor(color);
          g.drawPolygon(xx, yy, 4);
  
          if (selected) {
            // Pushes each corner one pixel outwards for the selection outline.
            xx[1]++;
            xx[3]--;
            yy[0]--;
            yy[2]++;
            g.setColor(Renderer.getDarker(Renderer.getDarker(color)));
            g.drawPolygon(xx, yy, 4);
          }
          break;
      }
    }
    g.setClip(clip);
  }


  /**
   * Paints the plot area from the bottom up: the background (a vertical gradient when a second
   * background colour is set), the stretched grid image, x and y value lines, percentage grid
   * lines, target range lines, the frame and the zero axes with arrowheads. Plot labels and x
   * range labels come last, so they lie over everything else.
   */
  protected void paintGrid(Graphics g, Grid grid,Rectangle bounds) {

    Color backColor1 = chart.getChartBackground();
    Color backColor2 = chart.getChartBackground2();
    g.setColor(backColor1);
    if (backColor2 != null) {
      // The gradient runs from the second colour at the bottom to the first at the top; it needs g
      // to be a Graphics2D.
      GradientPaint gp = new GradientPaint(0, bounds.y + bounds.height,backColor2, 0, bounds.y,backColor1);
      ((Graphics2D)g).setPaint(gp);
    }
    else
      g.setColor(chart.getChartBackground());
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    // Pixel of the data origin. Each axis below is drawn only when this point lies within bounds.
    Point zeroPoint = toPixel(0, 0,bounds);

    // Paint grid image below the grid.
    Dimension dim = getImageSize(chart.getGridImage());
    if (chart.getGridImage() != null && dim.height > 0 && dim.width > 0) {
      Image gridImage = chart.getImage(chart.getGridImage());
      if (gridImage != null) g.drawImage(gridImage, bounds.x,bounds.y,bounds.width, bounds.height,chart);
    }

    // Paint the value lines.
    if (chart.isRangeOn(LEFT) || chart.isRangeOn(RIGHT) || chart.isYValueLinesOn())
      paintRangeAxis(g,bounds, RIGHT);
    if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) || chart.isXValueLinesOn()){
      paintRangeAxis(g,bounds, LEFT);
    }

    // Paint the grid lines.
    if (chart.getGridLines() != null) paintGridLines(g,bounds);

    // Paint the range lines.
    Font rangeFont = getFont("rangeLabelFont");
    FontMetrics rangeMetrics = getFontMetrics(rangeFont);
    g.setFont(rangeFont);
    // Target lines come from the chart's rangeNames, rangeValues and rangeColors tables, keyed by
    // name. Entries without a value are skipped, and a line is drawn only inside the current y
    // range, in either direction.
    Enumeration en = chart.rangeNames.keys();
    while (en.hasMoreElements()) {
      String name = (String)en.nextElement();
      String label = chart.getRangeLabel(name);
      Double value = (Double)chart.rangeValues.get(name);
      Color color = (Color)chart.rangeColors.get(name);
      if (value == null) continue;
      double val = value.doubleValue();
      if (val >= chart.getYCurrentLowerRange() && val <= chart.getYCurrentUpperRange()
    		  || val <= chart.getYCurrentLowerRange() && val >= chart.getYCurrentUpperRange())
        paintRangeLine(g, label, val, color, bounds, rangeMetrics, true, RIGHT);
    }
    
    g.setColor(chart.getChartForeground());
    g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

    // Draw the x axis.
    Color color = chart.getXAxisColor();
    // Without an explicit colour, the axis uses the chart foreground darkened twice.
    if(chart.getXAxisColor() == null) color = chart.getChartForeground().darker().darker();
    g.setColor(color);
    if (chart.isXAxisOn() && zeroPoint.y >= bounds.y && zeroPoint.y <= bounds.y + bounds.height) {
      g.drawLine(bounds.x, zeroPoint.y, bounds.x+bounds.width, zeroPoint.y);
      // An arrowhead is drawn at an end only when the origin is more than 20 pixels from that end.
      if (zeroPoint.x - bounds.x > 20) {
        g.drawLine(bounds.x, zeroPoint.y, bounds.x+7, zeroPoint.y + 3);
        g.drawLine(bounds.x, zeroPoint.y, bounds.x+7, zeroPoint.y - 3);
      }
      if (bounds.x + bounds.width - zeroPoint.x > 20) {
        g.drawLine(bounds.x + bounds.width, zeroPoint.y, bounds.x+bounds.width - 7, zeroPoint.y + 3);
        g.drawLine(bounds.x+bounds.width, zeroPoint.y, bounds.x+bounds.width - 7, zeroPoint.y - 3);
      }
    }

    color = chart.getYAxisColor();
    if(chart.getYAxisColor() == null) color = chart.getChartForeground().darker().darker();
    // Draw the y axis.
    if (chart.isYAxisOn() && zeroPoint.x >= bounds.x && zeroPoint.x <= bounds.x + bounds.width) {
      g.setColor(color);
      g.drawLine(zeroPoint.x, bounds.y, zeroPoint.x, bounds.y + bounds.height);
      if (zeroPoint.y - bounds.y > 20) {
        g.drawLine(zeroPoint.x, bounds.y, zeroPoint.x + 3, bounds.y +7);
        g.drawLine(zeroPoint.x, bounds.y, zeroPoint.x - 3, bounds.y +7);
      }
      if (bounds.y + bounds.height - zeroPoint.y > 20) {
        g.drawLine(zeroPoint.x, bounds.y+bounds.height, zeroPoint.x + 3, bounds.y + bounds.height - 7);
        g.drawLine(zeroPoint.x, bounds.y+bounds.height, zeroPoint.x - 3, bounds.y + bounds.height - 7);
      }
    }
     
    
    // Paint sample label texts for each sample.
    paintPlotLabels(g,bounds);

    // Paint the x range labels.
    paintXRangeLabels(g,bounds);
  }


  /**
   * With line RIGHT, draws horizontal y value lines; with LEFT, vertical x value lines. It draws a
   * zero line when the current range straddles 0, lines at both current bounds, and lines at each
   * computed step outwards from 0. Whatever the line, it then draws any enabled adjuster tracks
   * and thumbs and the four axis titles.
   */
  private void paintRangeAxis(Graphics g,Rectangle bounds,int line) {
  	
    Font font = getFont("rangeLabelFont");
    g.setFont(font);
    FontMetrics metrics = getFontMetrics(font);

    // Paint the range label lines.
    if (line == RIGHT) {
      // The first argument of formatRangeNumber is 1 throughout for y values and 0 for x values.
      String zeroLabel = chart.formatRangeNumber(1, 0.0);
      
      // Paint the 0-line.
      if (chart.getYCurrentUpperRange() > 0.0 && chart.getYCurrentLowerRange() < 0.0 || 
          chart.getYCurrentUpperRange() < 0.0 && chart.getYCurrentLowerRange() > 0.0) {
        
       paintRangeLine(g,zeroLabel, 0.0, null, bounds, metrics,false, line);
      }
      
      // Paint the maximum and minimum value lines.
      paintRangeLine(g,chart.formatRangeNumber(1, chart.getYCurrentUpperRange()), chart.getYCurrentUpperRange(), null,
          bounds, metrics,false, line);
      paintRangeLine(g,chart.formatRangeNumber(1, chart.getYCurrentLowerRange()), chart.getYCurrentLowerRange(), null,
          bounds, metrics,false, line);

      // Automatically calculate and paint the other value lines.
      double step = computeGridInterval(chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange(), chart.getYRangeInterval(), bounds.height, metrics, false);
      if (chart.getYCurrentUpperRange() > chart.getYCurrentLowerRange()) {
        // Steps are anchored at 0. The upward walk starts at lower minus lower % step, never below
        // 0, and paints only positive values above lower; the downward walk mirrors this for
        // negatives. Example: range -3..7 with step 2 paints 2, 4 and 6 upward and -2 downward. 0
        // itself is left to the zero line.
        for (double i = Math.max(0.0, chart.getYCurrentLowerRange() - chart.getYCurrentLowerRange() % step); 
                    i < chart.getYCurrentUpperRange(); i += step) {
          if ( i > 0.0 && i > chart.getYCurrentLowerRange())
            paintRangeLine(g,chart.formatRangeNumber(1, i), i, null, bounds, metrics,false, line);
        }
        for (double i = Math.min(0.0, chart.getYCurrentUpperRange() - chart.getYCurrentUpperRange() % step); 
                    i > chart.getYCurrentLowerRange(); i -= step) {
          if ( i < 0.0 && i < chart.getYCurrentUpperRange())
            paintRangeLine(g,chart.formatRangeNumber(1, i), i, null, bounds, metrics,false, line);
        }
      }
      else {
        // Reversed range, with upper below lower: the same two walks run from the lower bound
        // downward and from the upper bound upward.
        for (double i = Math.min(0.0, chart.getYCurrentLowerRange() - chart.getYCurrentLowerRange() % step); 
                 i > chart.getYCurrentUpperRange(); i -= step) {
          if ( i < 0.0 && i < chart.getYCurrentLowerRange())
            paintRangeLine(g,chart.formatRangeNumber(1, i), i, null, bounds, metrics,false, line);
        }
        for (double i = Math.max(0.0, chart.getYCurrentUpperRange() - chart.getYCurrentUpperRange() % step); 
                 i < chart.getYCurrentLowerRange(); i += step) {
          if ( i > 0.0  && i > chart.getYCurrentUpperRange())
            paintRangeLine(g,chart.formatRangeNumber(1, i), i, null, bounds, metrics,false, line);
        }
      }
    }
    else if (line == LEFT) {
      String zeroLabel = chart.formatRangeNumber(0, 0.0);
      double upper = chart.getXCurrentUpperRange();
      double lower = chart.getXCurrentLowerRange();
      chart.getXRangeDecimalCount();
      
      
      // The x zero line is drawn only when the current x range straddles 0, in either direction.
      if (upper > 0.0 && lower < 0.0 || upper < 0.0 && lower > 0.0) {
        paintRangeLine(g,zeroLabel, 0.0, null, bounds, metrics,false, line);
      }
 
      // Paint the maximum and minimum value lines.
      paintRangeLine(g,chart.formatRangeNumber(0, upper), upper, null, bounds, metrics,false, line);
      paintRangeLine(g,chart.formatRangeNumber(0, lower), lower, null, bounds, metrics,false, line);

      // Automatically calculate and paint the other value lines.
      double step = computeGridInterval(upper - lower, chart.getXRangeInterval(), bounds.width, metrics, true);
      if (upper >= lower) {
        for (double i = Math.max(0.0, chart.getXCurrentLowerRange() - chart.getXCurrentLowerRange() % step); 
                    i < upper; i += step) {
          if ( i > 0.0 && i > lower)
            paintRangeLine(g,chart.formatRangeNumber(0, i), i, null, bounds, metrics,false, line);
        }
        for (double i = Math.min(0.0, chart.getXCurrentUpperRange() - chart.getXCurrentUpperRange() % step); 
                    i > lower; i -= step) {
          if ( i < 0.0 && i < upper)
            paintRangeLine(g,chart.formatRangeNumber(0, i), i, null, bounds, metrics,false, line);
        }
      }
      else {
        for (double i = Math.min(0.0, chart.getXCurrentLowerRange() - chart.getXCurrentLowerRange() % step); 
                 i > upper; i -= step) {
          if ( i < 0.0 && i < lower)
            paintRangeLine(g,chart.formatRangeNumber(0, i), i, null, bounds, metrics,false, line);
        }
        for (double i = Math.max(0.0, chart.getXCurrentUpperRange() - chart.getXCurrentUpperRange() % step); 
                 i < lower; i += step) {
          if ( i > 0.0 && i > upper)
            paintRangeLine(g,chart.formatRangeNumber(0, i), i, null, bounds, metrics,false, line);
        }
      }
    }
    // Paint the range adjuster if needed.
    if (chart.isRangeAdjusterOn(RIGHT)) {
      // Vertical adjuster track, placed 5 pixels right of the plot and drawn as a darker and a
      // brighter line.
      int x = bounds.x + bounds.width + 5;
      int y = bounds.y;
      g.setColor(chart.getBackground().darker());
      g.drawLine(x, y, x, y + bounds.height);
      g.setColor(chart.getBackground().brighter());
      g.drawLine(x+1, y, x+1, y + bounds.height);

      double smaller = 0;
      double larger = 0;
      double max = chart.getYUpperRange();
      double min = chart.getYLowerRange();
      // Thumb ends are fractions of the full y range, and a zero full range leaves both at 0.
      // Example: full 0..100, current 20..60, plot y 10 and height 200 give fractions 0.6 and 0.2,
      // so the thumb runs from y 90 to 170.
      if (max - min != 0) {
        smaller = (chart.getYCurrentUpperRange() - min) / (max - min);
        larger = (chart.getYCurrentLowerRange() - min) / (max - min);
      }
      int upperY = (int)Math.round(y + bounds.height - smaller * bounds.height);
      int lowerY = (int)Math.round(y + bounds.height - larger * bounds.height);

      // The hit box is one pixel wider than the painted thumb; handleRangeAdjusterEvent tests
      // against it.
      adjusterBoxes[RIGHT].setBounds(x-3, upperY, 7, lowerY - upperY);

      paintBox(g, Color.lightGray, x - 3, upperY, 6, lowerY - upperY, false);
      g.setColor(Color.gray);
      g.drawLine(x - 2, upperY + 2, x + 2, upperY + 2);
      g.setColor(Color.white);
      g.drawLine(x - 2, lowerY - 2, x + 2, lowerY - 2);
    }

    // Paint the horizontal range adjuster if needed.
    if (chart.isRangeAdjusterOn(BOTTOM)) {
      int x = bounds.x;
      int y = bounds.y + bounds.height + 4;
      g.setColor(chart.getBackground().darker());
      g.drawLine(x, y, x + bounds.width,y);
      g.setColor(chart.getBackground().brighter());
      g.drawLine(x, y + 1, x + bounds.width ,y + 1);

      double smaller = 0;
      double larger = 0;
      // Same mapping for x: the current lower bound gives the thumb's left end and the current
      // upper bound its right end.
      if (chart.getXUpperRange() - chart.getXLowerRange() != 0) {
        smaller = (chart.getXCurrentUpperRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
        larger = (chart.getXCurrentLowerRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
      }
      int upperX = (int)Math.round(x + larger * bounds.width);
      int lowerX = (int)Math.round(x + smaller * bounds.width);

      adjusterBoxes[BOTTOM].setBounds(upperX, y - 3, lowerX - upperX, 7);
      paintBox(g, Color.lightGray, upperX, y - 3, lowerX - upperX, 6, false);
      g.setColor(Color.gray);
      g.drawLine(upperX + 2, y - 2, upperX + 2, y + 2);
      g.setColor(Color.white);
      g.drawLine(lowerX - 2, y - 2, lowerX - 2, y + 2);
    }
    
    // Paint the range axis labels.
    String sideNames[] = {"right", "left", "top", "bottom"};
    Font axisFont = getFont("rangeAxisLabelFont");
    FontMetrics axisMetrics = getFontMetrics(axisFont);
    g.setFont(axisFont);
    g.setColor(chart.getForeground());
    for (int i = 0; i < sideNames.length; i++) {
      String label = getLabel("rangeAxisLabel_" + sideNames[i]);
      if (label == null) continue;
      int angle = getLabelAngle("rangeAxisLabelAngle_" + sideNames[i]);
      Dimension dim = getLabelSize(label, axisMetrics);
      Dimension adim = getAngledLabelSize(dim, angle);
      int startX = -100;
      int startY = -100;
      Color labelColor = chart.getForeground();
      if (sideNames[i].equals("right")) {
        startX = bounds.x + bounds.width + getRangeAxisSpace(RIGHT, true) + 10;
        startY = bounds.y + bounds.height/2 - adim.height / 2;
        labelColor = chart.getRangeColor(RIGHT);
      }
      else if (sideNames[i].equals("left")) {
        startX = bounds.x - adim.width -  getRangeAxisSpace(LEFT, true) - 10;
        startY = bounds.y + bounds.height/2 - adim.height / 2;
        labelColor = chart.getRangeColor(LEFT);
      }
      else if (sideNames[i].equals("top")) {
        startX = bounds.x + bounds.width/2 - adim.width / 2;
        startY = bounds.y - adim.height -  getRangeAxisSpace(TOP, true) - 5;
        labelColor = chart.getRangeColor(TOP);
      }
      else if (sideNames[i].equals("bottom")) {
        startX = bounds.x + bounds.width/2 - adim.width / 2;
        startY = bounds.y + bounds.height + getRangeAxisSpace(BOTTOM, true) 
                   + 5 + getPlotLabelSpace();
        labelColor = chart.getRangeColor(BOTTOM);
      }
      if (angle % 180 == 0) startY += axisMetrics.getAscent();
      g.setColor(labelColor);
      paintLabel(g, label, startX, startY, dim, LEFT, angle, false);
    }
  }


  /**
   * Draws one value line and its labels. LEFT draws a dashed vertical line at the x value, when x
   * value lines are on or gridLine is set, labelled at the top and bottom if those ranges are on.
   * RIGHT draws a horizontal line at the y value: dashed 9 on and 3 off for target lines
   * (gridLine), or 3 on and 3 off for value lines. Target labels go on the side from
   * getTargetLabelsPosition; value labels go on the left and right if those ranges are on.
   */
  private void paintRangeLine(Graphics g, String s, double value, Color color, Rectangle bounds, FontMetrics m,
  		boolean gridLine, int line) {

    if (line == LEFT) {
  	
  	  // Paint the vertical line marking the value.
      Point p = toPixel(value, chart.getYCurrentUpperRange(), bounds);
      if (chart.isXValueLinesOn() || gridLine) {
        if (color != null) g.setColor(color);
        else g.setColor(chart.getXValueLinesColor());
        for (int i = bounds.y; i < bounds.y + bounds.height; i += 6)
    	 g.drawLine(p.x, i, p.x, i + Math.min(3, bounds.y + bounds.height - i));
      }
	
      // Labels within one label width (minus sign included) of either edge are skipped, except at
      // the current bounds, which are always labelled.
      int offset = m.stringWidth("-" + s);
      if (((p.x > bounds.x + offset && p.x < bounds.x + bounds.width - offset) | (value == chart.getXCurrentUpperRange() || value == chart.getXCurrentLowerRange()))) {
       	if (chart.isRangeOn(TOP)) {
          g.setColor(chart.getRangeColor(TOP));
          g.drawLine(p.x, p.y, p.x, p.y - 3);
          g.drawString(s, p.x - m.stringWidth(s) / 2 + 1, p.y  - 5);
        }
   	    if (chart.isRangeOn(BOTTOM)) {
          g.setColor(chart.getRangeColor(BOTTOM));
          Point q = toPixel(value, chart.getYCurrentLowerRange(), bounds);
          // Bottom labels move 8 pixels down, past the adjuster track.
          if (chart.isRangeAdjusterOn(BOTTOM)) q.y += 8;
          g.drawLine(q.x, q.y, q.x, q.y + 3);
          int ptY = q.y + m.getHeight();
          g.drawString(s, q.x - m.stringWidth(s) / 2 + 1, ptY);
   	    }
      }
    }
    else if (line == RIGHT) {

      Point p = toPixel(chart.getXCurrentLowerRange(), value, bounds);

      // Paint the horizontal line marking the value.
      Color lineColor = color;
      if (lineColor == null) lineColor = chart.getYValueLinesColor();
      if (gridLine) {
        g.setColor(lineColor);
        // Target line dashes are 9 pixels long every 12 pixels, and the last dash is cut at the
        // right edge.
        for (int i = bounds.x; i < bounds.x + bounds.width; i += 12)
    	 g.drawLine(i, p.y, i + Math.min(9, bounds.x + bounds.width - i), p.y);
      }
      else if (chart.isYValueLinesOn()) {
        g.setColor(chart.getYValueLinesColor());
        for (int i = bounds.x; i < bounds.x + bounds.width; i += 6)
    	 g.drawLine(i, p.y, i + Math.min(3, bounds.x + bounds.width - i), p.y);
      }

      // Paint the value texts on the axes.
      int oy = m.getAscent();
      // Labels within one ascent of the top or bottom edge are skipped unless the value is a
      // current bound.
      if (((p.y > bounds.y + oy && p.y < bounds.y + bounds.height - oy) | (value == chart.getYCurrentUpperRange() || value == chart.getYCurrentLowerRange()))) {
        if (gridLine) {
          g.setColor(lineColor);
          if (chart.getTargetLabelsPosition() == LEFT) {
            g.drawLine(p.x, p.y, p.x - 3, p.y);
            g.drawString(s, p.x - m.stringWidth(s) - 4, p.y + m.getHeight() - m.getAscent() + 1);
          }
          else {
            Point q = toPixel(chart.getXCurrentUpperRange(), value, bounds);
            g.drawLine(q.x, q.y, q.x + 3, q.y);
            int offx = q.x + 6;
            // Right-side labels move 6 more pixels when the vertical adjuster is shown.
            if (chart.isRangeAdjusterOn(RIGHT)) offx += 6;
            g.drawString(s, offx, q.y + m.getHeight() - m.getAscent() + 1);
          }
        }
        else {
          if (chart.isRangeOn(LEFT)) {
            g.setColor(chart.getRangeColor(LEFT));
            g.drawLine(p.x, p.y, p.x - 3, p.y);
            g.drawString(s, p.x - m.stringWidth(s) - 4, p.y  + m.getHeight() - m.getAscent() + 1);
          } 
          if (chart.isRangeOn(RIGHT)) {
            g.setColor(chart.getRangeColor(RIGHT));
            Point q = toPixel(chart.getXCurrentUpperRange(), value,bounds);
            g.drawLine(q.x, q.y, q.x + 3, q.y);
            int offx = q.x + 6;
            if (chart.isRangeAdjusterOn(RIGHT)) offx += 6;
            g.drawString(s, offx, q.y + m.getHeight() - m.getAscent() + 1);
          }
        }
      }
    }
  }

  /**
   * Draws the non-floating text labels of each visible point of a series. Type 0 is centred on the
   * point, type 1 sits above the marker and type 2 below it. The clip is lifted while drawing and
   * restored afterwards.
   */
  private void paintSeriesLabels(Graphics g,int series, Rectangle bounds, Rectangle otherBounds) {

  	Shape clip = g.getClip();
    g.setClip(0, 0, 32767, 32767);

    double plots[][] = chart.getPlots(series);
    for (int sample = 0; plots != null && sample < plots.length; sample++) {
      Point p = toPixel(plots[sample][0], plots[sample][1], bounds);
      if (p.y < bounds.y || p.y > bounds.y + bounds.height) continue;
      if (p.x < bounds.x || p.x > bounds.x + bounds.width + 1) continue;

      // Set label color and font or selected series.
      Color labelColor = chart.getSeriesLabelColor(series);
      if (labelColor == null) labelColor = chart.getForeground();

      g.setColor(labelColor);
      Font labelFont = getFont("seriesLabelFont_" + series);
      // When the per-series font lookup yields the chart's own font, the shared seriesLabelFont is
      // used instead.
      if (labelFont == chart.getFont()) labelFont = getFont("seriesLabelFont");
      g.setFont(labelFont);
      String label = constructLabel(series,sample,0);
      if (label.length() > 0) {
        Dimension dim = getLabelSize(label, g.getFontMetrics());
        paintLabel(g, label, p.x - dim.width / 2 + 1, p.y + dim.height / 2, dim, LEFT, 0, false);
      }
      label = constructLabel(series, sample, 1);
      // Marker height for the above and below offsets; it is at least 1, even for hidden
      // (negative) sizes.
      int plotSize = Math.max(1, chart.getPlotSize(series, sample));
      if (label.length() > 0) {
        Dimension dim = getLabelSize(label, g.getFontMetrics());
        paintLabel(g, label, p.x - dim.width / 2 + 1, p.y - plotSize / 2 - 3, dim, LEFT, 0, false);
      }
      label = constructLabel(series, sample, 2);
      if (label.length() > 0) {
        Dimension dim = getLabelSize(label, g.getFontMetrics());
        paintLabel(g, label, p.x - dim.width / 2 + 1, p.y + dim.height + plotSize / 2, dim, LEFT, 0, false);
      }
    }
    g.setClip(clip);
  }

  /**
   * Grid lines are given as percentages of the full x range. Only values in (0, 100] are drawn, as
   * vertical lines without labels. Example: full x 0..200 with a value of 25 gives a line at x 50.
   */
  private void paintGridLines(Graphics g,Rectangle bounds) {

    Font rangeFont = getFont("rangeLabelFont");
    FontMetrics rangeMetrics = getFontMetrics(rangeFont);
    g.setFont(rangeFont);
    double gridLines[] = chart.getGridLines();
    for (int i = 0; i < gridLines.length; i++) {
      if (gridLines[i] > 0 && gridLines[i] <= 100)
        paintRangeLine(g, "", chart.getXLowerRange() + (chart.getXUpperRange() - chart.getXLowerRange()) / 100 * gridLines[i],
          chart.getGridLineColor(i),bounds, rangeMetrics,true,LEFT);
    }
  }


  /**
   * Paints hover labels and returns true when it painted any. Floating labels count as on when
   * plot labels are on at all, or when value or series labels use style 4. A hovered point gets
   * one label. A hovered legend entry (sample -1) with floating-on-legend set gets a label at
   * every point of its series.
   */
  protected boolean paintFloatingLabels(Graphics g,Rectangle bounds) {

    boolean floatingOn = (chart.isPlotLabelsOn() | (chart.isXValueLabelsOn(-1) 
                                               && chart.getValueLabelStyle() == 4)
                                               | (chart.isYValueLabelsOn(-1) 
                                               && chart.getValueLabelStyle() == 4)
                                               | (chart.isSeriesLabelsOn() 
                                               && chart.getSeriesLabelStyle() == 4));
    int hoveredSeries = chart.hoveredSeries;
    int hoveredSample = chart.hoveredSample;
    if (floatingOn && (hoveredSeries > -1 || hoveredSample > -1)) {

      Font floatingFont = getFont("floatingLabelFont");
      FontMetrics floatingMetrics = getFontMetrics(floatingFont);
      g.setFont(floatingFont);
      if (hoveredSeries >= 0 && hoveredSample >= 0) {
      	paintFloatingLabel(g, constructLabel(hoveredSeries,hoveredSample, 4), bounds,
  				    hoveredSample, hoveredSeries, floatingFont, floatingMetrics);
        return true;
      }
      else if (chart.isFloatingOnLegendOn() && hoveredSample == -1) {
        for (int i = 0; i < chart.getPlots(hoveredSeries).length; i++) 
          paintFloatingLabel(g, constructLabel(hoveredSeries,i, 4), bounds,
          			    i, hoveredSeries, floatingFont, floatingMetrics);
        return true;
      }
    }
    return false;
  }

  /**
   * Draws a boxed label above the point, centred on it and raised by half the label height plus
   * half the marker height. It is then clamped 3 pixels inside the chart width and within the
   * chart height. Empty labels and points outside bounds draw nothing.
   */
  protected void paintFloatingLabel(Graphics g,String label,Rectangle bounds,int sample, int series, 
  		                              Font floatingFont, FontMetrics floatingMetrics) {

    if (label == null || label.equals("")) return;
    double values[][] = chart.getPlots(series);
    Point p = toPixel(values[sample][0], values[sample][1], bounds);
    if (p.x < bounds.x || p.x > bounds.x + bounds.width) return;
    if (p.y < bounds.y || p.y > bounds.y + bounds.height) return;
    Dimension dim = getLabelSize(label, floatingMetrics);
    int size = Math.max(1, chart.getPlotSize(series, sample));
    p.x -= dim.width / 2;
    p.y -= (dim.height / 2 + size / 2);
    p.x = Math.max(p.x, 3);
    // Example: a 60-pixel label on a 200-pixel-wide chart keeps x between 3 and 137.
    p.x = Math.min(p.x, chart.getSize().width - dim.width - 3);
    p.y = Math.max(p.y, floatingMetrics.getAscent());
    p.y = Math.min(p.y, chart.getSize().height - dim.height + floatingMetrics.getAscent() - 1);

    int h = floatingMetrics.getHeight();
    int descent = floatingMetrics.getDescent();
    g.setColor(new Color(255, 255, 231));
    g.fillRect(p.x - 2,p.y - h + descent * 2 - 2, dim.width + 5, dim.height);
    Color color = Renderer.getDarker(chart.getSeriesColor(series));
    g.setColor(color);
    g.drawRect(p.x - 3, p.y - h + descent * 2 - 3, dim.width + 5, dim.height + 1);
    g.setColor(Color.black);
    paintLabel(g, label, p.x, p.y, dim, LEFT, 0, false);
  }

  /**
   * Builds the label of one point for a style type, joining the series label, plot label, x value
   * and y value for those parts whose style equals type. paintSeriesLabels uses types 0 to 2, and
   * the floating labels use type 4. Returns an empty string for indices out of range.
   */
  protected String constructLabel(int series,int sample,int type) {

  	if (series < 0 || series >= getSeriesCount() || sample < 0 || sample >= chart.getPlots(series).length) return "";

    // Plot label style 5 also counts as floating, so those labels can show both under the axis and
    // on hover.
    boolean showPoint = chart.isPlotLabelsOn() && (chart.getPlotLabelStyle() == type 
                        || chart.getPlotLabelStyle() == 5 
                           && type ==  4);
    boolean showSeries = chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == type;
    boolean showX = chart.isXValueLabelsOn(series) && chart.getValueLabelStyle() == type;
    boolean showY = chart.isYValueLabelsOn(series) && chart.getValueLabelStyle() == type;
    // Parts are joined by " : " in floating labels and by ":" otherwise, and a part ending in a
    // newline is followed by no separator. Example for type 0 with series label A, plot label p
    // and x and y on: A:p: followed by the x value, " , " and the y value.
    String separator = type == 4 ?" : ":":";
    String label = "";
    if (showSeries) {
      String seriesLabel = chart.getSeriesLabel(series);
      if (seriesLabel != null) {
        label = new StringBuffer(label).append(seriesLabel).toString();
        // A separator follows the series label only when a later part will be added; the plot
        // label counts only when it exists.
        if (!seriesLabel.endsWith("\n")
            && (showPoint && chart.getPlotLabel(series, sample) != null || showX || showY))
          label =  new StringBuffer(label).append(separator).toString();
      }
    }
    if (showPoint) {
      String pointLabel = chart.getPlotLabel(series, sample);
      if (pointLabel != null) {
        label =  new StringBuffer(label).append(pointLabel).toString();
        if (pointLabel.endsWith("\n"));
        else if (showX || showY)
          label =  new StringBuffer(label).append(separator).toString();
      }
    }
    if (showX) {
      // Per-series prefixes and postfixes override the shared ones.
      String prefix = getLabel("XValueLabelPrefix_" + series);
      if (prefix == null) prefix = getLabel("XValueLabelPrefix");
      String postfix = getLabel("XValueLabelPostfix_" + series);
      if (postfix == null) postfix = getLabel("XValueLabelPostfix");
      String value = chart.formatNumber(chart.getPlots(series)[sample][0], chart.getXValueDecimalCount(series));
      if (prefix != null) value = new StringBuffer(prefix).append(value).toString();
      if (postfix != null) value = new StringBuffer(value).append(postfix).toString();
      label = new StringBuffer(label).append(value).toString();
   	  if (showY) label = new StringBuffer(label).append(" , ").toString();
    }
    if (showY) {
      String prefix = getLabel("YValueLabelPrefix_" + series);
      if (prefix == null) prefix = getLabel("YValueLabelPrefix");
      String postfix = getLabel("YValueLabelPostfix_" + series);
      if (postfix == null) postfix = getLabel("YValueLabelPostfix");
      String value = chart.formatNumber(chart.getPlots(series)[sample][1], chart.getYValueDecimalCount(series));
      if (prefix != null) value = new StringBuffer(prefix).append(value).toString();
      if (postfix != null) value = new StringBuffer(value).append(postfix).toString();
      label = new StringBuffer(label).append(value).toString();
    }
    return label;
  }

  /** Computes a more correct grading interval. */ 
  
  private double computeGridInterval(double max, double res, int length, FontMetrics metrics, boolean xAxis) {
  	
    // A zero span falls back to the magnitude of the current upper bound as the step.
    if (max == 0.0) {
   	if (xAxis) return Math.abs(chart.getXCurrentUpperRange());
   	else return Math.abs(chart.getYCurrentUpperRange());
    }

    // Compute the space needed by one label.
    int hyper = 0;
    // Space one label needs: the wider bound label plus 4 on x, or the font height plus 4 on y.
    if (xAxis) {
      String upperLabel = chart.formatRangeNumber(0, chart.getXCurrentUpperRange());
      String lowerLabel = chart.formatRangeNumber(0, chart.getXCurrentLowerRange());
      hyper = Math.max(metrics.stringWidth(upperLabel), metrics.stringWidth(lowerLabel)) + 4;
    }
    else
      hyper = metrics.getHeight() + 4;

    // Compute how many labels fit along the axis.
    hyper = (int)Math.round((double)length / (double)hyper);

    // Limit the maximum amount of intervals.
    int dc = 0;
    if (xAxis) {
      if (chart.getXMaxValueLineCount() != -1)
        hyper = Math.min(chart.getXMaxValueLineCount(), hyper);
      // dc is the span counted in units of the last displayed decimal, with 4 decimals when the
      // count is negative. Example: a span of 0.5 with 1 decimal gives 5, so at most 6 labels are
      // allowed.
      dc = (int)Math.round(Math.abs(chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange()) * Math.pow(10, chart.getXRangeDecimalCount() < 0 ? 4 : chart.getXRangeDecimalCount()));
    }

    else {
      if (chart.getYMaxValueLineCount() != -1)
        hyper = Math.min(chart.getYMaxValueLineCount(), hyper);
      dc = (int)Math.round(Math.abs(chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange()) * Math.pow(10, chart.getYRangeDecimalCount() < 0 ? 4 : chart.getYRangeDecimalCount()));
    }

    // Check the decimal amount and limit the hyper as it is impossible
    // to have more values than decimal places.
    hyper = Math.max(1, Math.min(hyper, dc + 1));
    // Example: a 200-pixel axis with 20-pixel labels allows 10 labels, so a span of 37 gives a raw
    // interval of 3.7.
    double interval = 0;
    max = Math.abs(max / hyper);

    // Round the interval up to the next step of 1, 2, 2.5 or 5 times a power of ten.
    if (res > 0) {
      // With an explicit interval res, the interval grows by nice multiples until it covers the
      // raw interval. Example: res 1 with raw 3.7: the multiples 1, 2 and 2.5 fall short and 5
      // fits, so the result is 5.
      interval = res;
      double p = 1.0;
      while (interval < max) {
        for (int i = 0; i < niceSteps.length; i++) {
          if (niceSteps[i] * p * interval >= max) {
            interval = niceSteps[i] * p * interval;
            break;
          }
        }
        p *= 10.0;
      }
    }
    else {
      // Without res, the search looks for the smallest nice value at or above the raw interval,
      // over powers of ten from 1e-11 up to about 1e13. If none fits, the raw interval is kept.
      // Example: raw 3.7 gives 5, and raw 37 gives 50.
      interval = max;
      boolean accurate = false;
      double p = 10;
      double band = 1e-12;
      while (!accurate && p * band < Math.pow(10, 14)) {
        for (int i = 0; i < niceSteps.length; i++) {
          if (niceSteps[i] * p * band >= max) {
            interval = niceSteps[i] * p * band;
            accurate = true;
            break;
          }
        }
                p *= 10;
      }
    }
    return interval;
  }


  /**
   * Draws the 8-pixel zoom-restore box, with a minus sign, 8 pixels inside the plot's top-left
   * corner. It appears only while any current range differs from its full range, and it looks
   * pressed while zoomDragging is set.
   */
  void paintZoomBox(Graphics g,Rectangle bounds) {

	boolean noZoom = (chart.getXUpperRange() == chart.getXCurrentUpperRange()
              	 & chart.getXLowerRange() == chart.getXCurrentLowerRange()
              	 & chart.getYUpperRange() == chart.getYCurrentUpperRange()
              	 & chart.getYLowerRange() == chart.getYCurrentLowerRange());
	
    if (!noZoom) {
  	
      // Paint the zoom restore box.
      int startX = bounds.x + 8;
      int startY = bounds.y + 8;
      paintBox(g, Color.lightGray, startX, startY, 8, 8, zoomDragging);
      g.setColor(Color.black);
      g.drawLine(startX + 3, startY +4, startX + 5, startY + 4);
    }
  }
  

  /**
   * Draws the selection box as a dotted outline, with every other pixel along each edge, in the
   * chart foreground colour. Nothing is drawn when there is no box.
   */
  void paintSelection(Graphics g) {
    g.setColor(chart.getForeground());
    if (selectionBox != null) {
      boolean b = true;
      for (int x = selectionBox.x; x < selectionBox.x + selectionBox.width; x++) {
      	if (b) {
      	  g.drawLine(x, selectionBox.y, x, selectionBox.y);
      	  g.drawLine(x, selectionBox.y + selectionBox.height, x, selectionBox.y + selectionBox.height);
      	}
      	b = (b ? false : true);
      }
      b = true;
      for (int y = selectionBox.y; y < selectionBox.y + selectionBox.height; y++) {
      	if (b) {
          g.drawLine(selectionBox.x, y, selectionBox.x, y);
          g.drawLine(selectionBox.x  + selectionBox.width, y, selectionBox.x  + selectionBox.width, y);
      	}
      	b = (b ? false : true);
      }
   }
  }


  /** Calculates the space needed by the range axis labels on the given axis. */

  private int getRangeAxisSpace(int line, boolean includeAll) {

    // Side values outside the valid range are clamped to LEFT..BOTTOM. Example: right range on,
    // bound labels 30 and 24 pixels wide and the right adjuster on give 30 + 6 + 4 = 40.
    line = Math.min(BOTTOM, Math.max(LEFT, line));
    FontMetrics metrics = getFontMetrics(getFont("rangeLabelFont"));
    int ret = 0;
    if (chart.isRangeOn(line)) {
      if (line == RIGHT || line == LEFT) {
        // Vertical axes are sized by the full y bounds, not the zoomed ones, so the margin stays
        // the same while zooming.
        int max = metrics.stringWidth(chart.formatRangeNumber(1, chart.getYUpperRange()));
        max = Math.max(metrics.stringWidth(chart.formatRangeNumber(1, chart.getYLowerRange())), max);
        ret += max;
      }
      if (line == TOP || line == BOTTOM)
        ret = metrics.getHeight() - 5;
    }
    // With includeAll, the side where target labels sit also fits the widest target range label.
    if (includeAll && (line == RIGHT || line == LEFT)) {
      if (chart.getTargetLabelsPosition() == line) {
        int max = 0;
        Enumeration en = chart.rangeNames.keys();
        while (en.hasMoreElements()) {
          String s = (String)en.nextElement();
          String label = chart.getRangeLabel(s);
          if (label != null && label.length() > 0) max = Math.max(max, metrics.stringWidth(label));
        }
        ret = Math.max(max, ret);
      }
    }
    if ((line == RIGHT || line == BOTTOM) && chart.isRangeAdjusterOn(line)) ret += 6;
    return ret + 4;
  }

  /**
   * Height below the plot for plot labels or x range labels of styles 3 and 5, whichever rotated
   * label is tallest. For horizontal text the maximum descent is subtracted, using the font and
   * angle of the tallest label.
   */
  private int getPlotLabelSpace() {
    int ret = 0;
    int angle = getLabelAngle("plotLabelAngle");
    FontMetrics metrics = getFontMetrics(getFont("plotLabelFont"));
    if (!chart.isPlotLabelsOn() || chart.getPlotLabelStyle() != 3
    		                        && chart.getPlotLabelStyle() != 5) {}
    else {
      for (int series = 0; series < getSeriesCount(); series++) {
        String plotLabels[] = chart.getPlotLabels(series);
        for (int i = 0; plotLabels != null && i < plotLabels.length; i++) {
          Dimension dim = getAngledLabelSize(getLabelSize(plotLabels[i], metrics), angle);
          ret = Math.max(dim.height, ret);
        }
      }
    }

    // Add space for the x range labels.
    int xRangeStyle = chart.getXRangeLabelStyle();
    if (chart.getXRangeLabels() != null && (xRangeStyle == 3 || xRangeStyle == 5)) {
      int xRangeAngle = getLabelAngle("xrangelabelangle");
      FontMetrics xRangeMetrics = getFontMetrics(getFont("xrangelabelfont"));
      String rangeLabels[] = chart.getXRangeLabels();
      for (int i = 0; i < rangeLabels.length; i++) {
        Dimension dim = getAngledLabelSize(getLabelSize(rangeLabels[i], xRangeMetrics), xRangeAngle);
        if (dim.height > ret) {
          ret = dim.height;
          angle = xRangeAngle;
          metrics = xRangeMetrics;
        }
      }
    }

    // If the text is not in 90-degree or 270-degree subtract the bottom line space.
    if (angle % 180 == 0) ret -= metrics.getMaxDescent();
    return ret;
  }


  /**
   * Maps a data point to pixels. With a PlotterGrid it interpolates linearly within the current
   * ranges, with y flipped so that larger values go up. Example: current x 0..10 over a plot at x
   * 50 with width 200 puts 2.5 at pixel 100; current y 0..100 over y 20 with height 100 puts 25 at
   * pixel 95. Other grids scale x over dataBounds and y through the grid's range 0. A null bounds
   * gives (-1, -1).
   */
  Point toPixel(double x,double y,Rectangle bounds) {

    if (bounds == null) return new Point(-1, -1);
    Grid grid = chart.getGrid();
    int pixelX;
    int pixelY;
    if (grid instanceof PlotterGrid) {
      double currentZoomX;
      currentZoomX = ((x - chart.getXCurrentLowerRange()) / (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange()));
      pixelX = (int)Math.round(bounds.x + bounds.width * currentZoomX);

      double currentZoomY;
      currentZoomY = ((y - chart.getYCurrentLowerRange()) / (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange()));
      pixelY = (int)Math.round(bounds.y + bounds.height - bounds.height * currentZoomY);
    }
    else {
      // Without a data layout, every point maps to Integer.MIN_VALUE, which fails every visibility
      // check above.
      if (dataBounds == null) return new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
      pixelX = (int)(dataBounds.width * (x - chart.getXLowerRange()) /
                   (chart.getXUpperRange() - chart.getXLowerRange())) + 
                   dataBounds.x;
      double currentZoomY =((y - grid.getCurrentLowerRange(0)) / 
                         (grid.getCurrentRange(0) - grid.getCurrentLowerRange(0)));
      pixelY = (int)Math.round(bounds.y + bounds.height - bounds.height * currentZoomY);
     }

    return new Point(pixelX, pixelY);
  }


  /**
   * Pixel centre of a sample in the plot rectangle from the last layout; the indices are not
   * checked.
   */
  protected Point getSampleCenter(int series, int sample) {

    double plots[][] = chart.getPlots(series);
    return toPixel(plots[sample][0], plots[sample][1], graphBounds);
  }

  /**
   * Handles mouse zooming. A press in the restore box widens the view, a double click restores the
   * full ranges, a drag builds selectionBox and a release zooms into it. Nothing happens while a
   * grid edge is hovered or an adjuster drag is active.
   */
  void handleZoomEvent(AWTEvent event) {

    if (gridAdjustEdge != -1 || dragFirstEdge || dragSecondEdge || dragBody) return;
    int x = ((MouseEvent)event).getX();
    int y = ((MouseEvent)event).getY();
    long currentTime = System.currentTimeMillis();
    int zoomBoxSize = 8;

    switch (event.getID()) {
              	
      case MouseEvent.MOUSE_PRESSED:
        pressX = x;
        pressY = y;

        // Check to see if the zoom restore box is being pressed.
        boolean noZoom = (chart.getXUpperRange() == chart.getXCurrentUpperRange()
                     & chart.getXLowerRange() == chart.getXCurrentLowerRange()
                     & chart.getYUpperRange() == chart.getYCurrentUpperRange()
                     & chart.getYLowerRange() == chart.getYCurrentLowerRange());

        // The pointer must lie strictly between 8 and 17 pixels from the plot's top-left corner in
        // both directions, which is inside the restore box.
        if (!noZoom & x > graphBounds.x + zoomBoxSize
            && x < graphBounds.x + 2 * zoomBoxSize + 1
            && y > graphBounds.y + zoomBoxSize
            && y < graphBounds.y + 2 * zoomBoxSize + 1) {
      		  	
          double upperGap = Math.abs(chart.getXUpperRange()
                                           - chart.getXCurrentUpperRange());
          double lowerGap = Math.abs(chart.getXLowerRange()
                                           - chart.getXCurrentLowerRange());
          // Zooms out by 10% of the full span, split between the two ends in proportion to how far
          // each is from its full bound. Example: full 0..100 with current 20..70 gives gaps of 30
          // and 20, so the upper end moves 6 and the lower end 4, giving 14..76.
          if (upperGap > 0 || lowerGap > 0) {
            double t = (chart.getXUpperRange() - chart.getXLowerRange()) * 0.1;
            double upperDistance = t * upperGap / (upperGap + lowerGap);
            chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + upperDistance);
            chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() - (t - upperDistance));
          }
          upperGap = Math.abs(chart.getYUpperRange()
                                       - chart.getYCurrentUpperRange());
          lowerGap = Math.abs(chart.getYLowerRange()
                                       - chart.getYCurrentLowerRange());
          if (upperGap > 0 || lowerGap > 0) {
            double t = (chart.getYUpperRange() - chart.getYLowerRange()) * 0.1;
            double upperDistance = t * upperGap / (upperGap + lowerGap);
            chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + upperDistance);
            chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() - (t - upperDistance));
          }
          zoomDragging = true;
        }
        else if (currentTime - lastClickTime < DOUBLE_CLICK_TIME) {
          chart.setXCurrentUpperRange(chart.getXUpperRange());
          chart.setXCurrentLowerRange(chart.getXLowerRange());
          chart.setYCurrentUpperRange(chart.getYUpperRange());
          chart.setYCurrentLowerRange(chart.getYLowerRange());
        }
        chart.repaint();
        break;

      case MouseEvent.MOUSE_RELEASED:
        pressX = -1;
        pressY = -1;
        // A release within 100 ms of lastClickTime does not zoom, but it still clears the box.
        if (currentTime - lastClickTime > 100 && selectionBox != null) {

          // The box grows by one pixel on each side, and its edges become fractions of the plot
          // that map into the current ranges. Example: plot x 0 with width 400, current 0..100 and
          // a grown box at x 100 with width 100 give fractions 0.25 and 0.5, so the new range is
          // 25..50. A new range narrower than 1/1000 of the full range is ignored.
          Rectangle rect = new Rectangle(selectionBox.x - 1, selectionBox.y - 1,
                                         selectionBox.width + 2, selectionBox.height + 2);
         double leftDistance = (double)(rect.x - graphBounds.x) / (double)graphBounds.width;
         double rightDistance = (double)(graphBounds.x + graphBounds.width - rect.x - rect.width) / (double)graphBounds.width;
         double newLower = chart.getXCurrentLowerRange() + leftDistance * (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
         double newUpper = chart.getXCurrentUpperRange() - rightDistance * (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
         if (Math.abs(newUpper - newLower) >= Math.abs(chart.getXUpperRange() - chart.getXLowerRange())/1000) {
            chart.setXCurrentLowerRange(newLower);
            chart.setXCurrentUpperRange(newUpper);
                }

         // For y, the top of the box corresponds to the upper value, because pixel y grows
         // downwards.
         double topDistance = (double)(graphBounds.y + graphBounds.height - rect.y - rect.height) / (double)graphBounds.height;
         double bottomDistance = (double)(rect.y - graphBounds.y) / (double)graphBounds.height;
         newLower = chart.getYCurrentLowerRange() + topDistance * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
         newUpper = chart.getYCurrentUpperRange() - bottomDistance * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());

         if (Math.abs(newUpper - newLower) >= Math.abs(chart.getYUpperRange() - chart.getYLowerRange())/1000) {
           chart.setYCurrentLowerRange(newLower);
           chart.setYCurrentUpperRange(newUpper);
            }
        }
        selectionBox = null;
        zoomDragging = false;
        chart.repaint();
        break;

      case MouseEvent.MOUSE_DRAGGED:

        // Handle selection dragging.
        if (!zoomDragging && pressX >= 0 && pressY >= 0) {

        // Both corners are clamped one pixel inside the plot, so the box never reaches the frame.
        int selX1 = Math.max(graphBounds.x + 1, pressX);
        int selY1 = Math.max(graphBounds.y + 1, pressY);
        selX1 = Math.min(graphBounds.x + graphBounds.width - 1, selX1);
        selY1 = Math.min(graphBounds.y + graphBounds.height - 1, selY1);
        int selX2 = Math.max(graphBounds.x + 1, x);
        int selY2 = Math.max(graphBounds.y + 1, y);
        selX2 = Math.min(graphBounds.x + graphBounds.width - 1, selX2);
        selY2 = Math.min(graphBounds.y + graphBounds.height - 1, selY2);

        // Create the selection rectangle.
        selectionBox = new Rectangle();
        selectionBox.x = Math.min(selX1, selX2);
        selectionBox.y = Math.min(selY1, selY2);
        selectionBox.width = Math.abs(selX1 - selX2);
        selectionBox.height = Math.abs(selY1 - selY2);
        if (selectionBox.width < 3 || selectionBox.height < 3) selectionBox = null;
        chart.repaint();
      }
      break;
    }
  }


  /**
   * Hit-tests the right and bottom adjuster thumbs, sets the cursor, and on press records which
   * part was grabbed. Later drags move one end of the current range (edges) or pan it (body), and
   * a double click on a thumb body restores that axis's full range. The vertical thumb sets axis
   * BOTTOM, which setRangeBounds and panRange treat as the y range; the horizontal thumb sets axis
   * RIGHT, the x range.
   */
  void handleRangeAdjusterEvent(AWTEvent event) {

    boolean insideAdjuster = false;
    boolean insideLowerEdge = false;
    boolean insideUpperEdge = false;
    int axis = -1;
    int x = ((MouseEvent)event).getX();
    int y = ((MouseEvent)event).getY();
    Rectangle bounds;

    bounds = adjusterBoxes[RIGHT];
    if (chart.isRangeAdjusterOn(RIGHT) && bounds != null) {

      // Check if mouse is inside the adjuster area.
      insideAdjuster = (x >= bounds.x && x <= bounds.x + bounds.width) && (y >= bounds.y - 3 && y <= bounds.y + bounds.height + 1);
      insideUpperEdge = (y >= bounds.y - 1 && y <= bounds.y + 3) && (x >= bounds.x && x <= bounds.x + bounds.width);
      insideLowerEdge = (y >= bounds.y + bounds.height - 3 && y <= bounds.y + bounds.height + 1)  && (x >= bounds.x && x <= bounds.x + bounds.width);
      if (insideAdjuster || insideUpperEdge || insideLowerEdge) axis = BOTTOM;
    }

    if (axis == -1 && chart.isRangeAdjusterOn(BOTTOM) && bounds != null) {

      // Check if mouse is inside the adjuster area.
      bounds = adjusterBoxes[BOTTOM];
      insideAdjuster = (y >= bounds.y && y <= bounds.y + bounds.height) && (x >= bounds.x - 1 && x <= bounds.x + bounds.width + 1);
      insideLowerEdge = (x >= bounds.x - 1 && x <= bounds.x + 2) && (y >= bounds.y && y <= bounds.y + bounds.height);
      insideUpperEdge = (x >= bounds.x + bounds.width - 3 && x <= bounds.x + bounds.width + 1) && (y >= bounds.y && y <= bounds.y + bounds.height);
      if (insideAdjuster || insideUpperEdge || insideLowerEdge) axis = RIGHT;
    }

    // A resize cursor needs the pointer to be both on an edge and inside the thumb area. Elsewhere
    // in the thumb a hand cursor is set, and outside it the cursor is left unchanged.
    if (insideLowerEdge || insideUpperEdge) {
      if (insideAdjuster) {
        if (axis == BOTTOM) chart.setCursor(Renderer.RESIZE_CURSOR);
        else if (axis == RIGHT) chart.setCursor(Renderer.RESIZE_HOR_CURSOR);
      }
    }
    else if (insideAdjuster) chart.setCursor(Renderer.HAND_CURSOR);

    switch (event.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // Flags from the last press drive every following drag until release.
        dragFirstEdge = (insideUpperEdge && insideAdjuster);
        dragSecondEdge = (insideLowerEdge && insideAdjuster);
        dragBody = (insideAdjuster && !insideUpperEdge && !insideLowerEdge);
        dragAxis = axis;
        dragPosition = y;
        // The horizontal thumb tracks x and the vertical thumb tracks y.
        if (dragAxis == RIGHT) dragPosition = x;

        long currentTime = System.currentTimeMillis();
        if (insideAdjuster && !insideUpperEdge && !insideLowerEdge && currentTime - lastClickTime < DOUBLE_CLICK_TIME) {
          if (axis == BOTTOM) {
            chart.setYCurrentUpperRange(chart.getYUpperRange());
            chart.setYCurrentLowerRange(chart.getYLowerRange());
          }
          else if (axis == RIGHT) {
            chart.setXCurrentUpperRange(chart.getXUpperRange());
            chart.setXCurrentLowerRange(chart.getXLowerRange());
          }
        }
        chart.repaint();
        break;

      case MouseEvent.MOUSE_RELEASED:
        dragBody = false;
        dragSecondEdge = false;
        dragFirstEdge = false;
        chart.repaint();
        break;

      case MouseEvent.MOUSE_DRAGGED:
        y = ((MouseEvent)event).getY();
        if (dragAxis == RIGHT) y = ((MouseEvent)event).getX();
        Rectangle plotBounds = graphBounds;
        if (dragAxis == BOTTOM) {
          if (dragFirstEdge) {
            chart.setCursor(Renderer.RESIZE_CURSOR);
            // The vertical position becomes a fraction of the full y range, counted from the plot
            // bottom. Example: plot y 10 with height 200 and mouse y 50 give 0.8.
            setRangeBounds(BOTTOM,
                           (1.0 - (double)(y - plotBounds.y) / (double)plotBounds.height), 0);
          }
          else if (dragSecondEdge) {
            chart.setCursor(Renderer.RESIZE_CURSOR);
            setRangeBounds(BOTTOM, 0, 1.0 - (double)(y - plotBounds.y) / (double)plotBounds.height);
          }
          else if (dragBody) {
            chart.setCursor(Renderer.HAND_CURSOR);
            // Pans by the movement since the last event, as a fraction of the plot height.
            // Dragging up gives a positive amount and raises the range.
            panRange(BOTTOM, (double)(dragPosition - y) / (double)plotBounds.height);
            dragPosition = y;
          }
        }
        else if (dragAxis == RIGHT) {
          if (dragFirstEdge) {
            chart.setCursor(Renderer.RESIZE_HOR_CURSOR);
            setRangeBounds(RIGHT, (double)(y - plotBounds.x) / (double)plotBounds.width, 0);
          }
          else if (dragSecondEdge) {
            chart.setCursor(Renderer.RESIZE_HOR_CURSOR);
            setRangeBounds(RIGHT, 0, (double)(y - plotBounds.x) / (double)plotBounds.width);
          }
          else if (dragBody) {
            chart.setCursor(Renderer.HAND_CURSOR);
            // Horizontal pans follow the mouse: dragging right moves the x range up.
            panRange(RIGHT, (double)(y - dragPosition) / (double)plotBounds.width);
            dragPosition = y;
          }
        }
        chart.repaint();
        break;
    }
  }


  
  /**
   * Lets the user move the plot edges. Hovering near an edge selects it, dragging writes the mouse
   * position into the graph insets, and a double click resets that inset to -1, the automatic
   * margin of calculateGraphBounds.
   */
  void handleGridAdjustEvent(AWTEvent event) {

    int minY = 0;
    int minX = 0;
    int maxX = 0;
    int maxY = 0;
    if (graphBounds != null) {
  	  minY = graphBounds.y;
      // In 3D mode, the left and bottom hit edges move by the depth offset.
      minX = graphBounds.x - ((display3dOn)?depth3dPoint.x:0);
      maxX = graphBounds.x + graphBounds.width;
      maxY = graphBounds.y + graphBounds.height - ((display3dOn)?depth3dPoint.y:0);
    }
    
    long currentTime = System.currentTimeMillis();
    int x = ((MouseEvent)event).getX();
    int y = ((MouseEvent)event).getY();
    Insets ins = chart.getGraphInsets();

    switch (event.getID()) {

      case MouseEvent.MOUSE_PRESSED:
       	  	
       // Remember status.
       pressX = x;
       pressY = y;

       if (gridAdjustEdge >= 0 && currentTime - lastClickTime < DOUBLE_CLICK_TIME) {
          switch (gridAdjustEdge) {
            case PlotterChartRenderer.LEFT:
              ins.left = -1;
              break;
            case PlotterChartRenderer.RIGHT:
              ins.right = -1;
              break;
            case PlotterChartRenderer.TOP:
              ins.top = -1;
              break;
            case PlotterChartRenderer.BOTTOM:
              ins.bottom = -1;
                  break;
          }
       }
       break;

     case MouseEvent.MOUSE_MOVED:
       // Hover tolerance is one pixel outside and three pixels inside each edge. Edges are tested
       // in the order top, left, bottom, right, so a corner goes to the first match.
       if (chart.isGridAdjustmentOn(TOP) && x >= minX && x <= maxX && y >= minY - 1 && y <= minY + 3) {
         chart.setCursor(Renderer.GRID_CURSOR_VERT);
         gridAdjustEdge = TOP;
       }
       else if (chart.isGridAdjustmentOn(LEFT) && x >= minX - 1 && x <= minX + 3 && y >= minY && y <= maxY) {
         chart.setCursor(Renderer.GRID_CURSOR_HORZ);
         gridAdjustEdge = LEFT;
       }
       else if (chart.isGridAdjustmentOn(BOTTOM) && x >= minX && x <= maxX && y >= maxY - 3 && y <= maxY + 1) {
         chart.setCursor(Renderer.GRID_CURSOR_VERT);
         gridAdjustEdge = BOTTOM;
       }
       else if (chart.isGridAdjustmentOn(RIGHT) && x >= maxX - 3 && x <= maxX + 1 && y >= minY && y <= maxY) {
         chart.setCursor(Renderer.GRID_CURSOR_HORZ);
         gridAdjustEdge = RIGHT;
       }
       else
         gridAdjustEdge = -1;
       break;

      case MouseEvent.MOUSE_DRAGGED:     	

        int depthX = 0;
        
        int depthY = 0;
  		if (display3dOn) {
  			depthX = depth3dPoint.x;
  			depthY = depth3dPoint.y;
  		}
  	  
        if (gridAdjustEdge >= 0) {
          Dimension size = chart.getSize();
          switch (gridAdjustEdge) {
        	case PlotterChartRenderer.LEFT:
              // Insets are pixel distances from the chart's own edges, clamped to stay at least 5
              // pixels from the far side of the plot. The left and bottom insets account for the
              // 3D depth.
              ins.left = Math.max(0, x)+ depthX;
              if (graphBounds != null)
                ins.left = Math.min(ins.left, graphBounds.x + graphBounds.width - 5);
              chart.setCursor(Renderer.GRID_CURSOR_HORZ);
              break;
            case PlotterChartRenderer.RIGHT:
              ins.right = Math.max(size.width - x, 0);
              if (graphBounds != null)
                ins.right = Math.min(ins.right, size.width - graphBounds.x - 5);
              chart.setCursor(Renderer.GRID_CURSOR_HORZ);
              break;
            case PlotterChartRenderer.TOP:
              ins.top = Math.max(y, 0);
              if (graphBounds != null)
                ins.top = Math.min(ins.top, graphBounds.y + graphBounds.height - 5);
              chart.setCursor(Renderer.GRID_CURSOR_VERT);
              break;
            case PlotterChartRenderer.BOTTOM:
              ins.bottom = Math.max(size.height - y, 0) - depthY;
              if (graphBounds != null)
                ins.bottom = Math.min(ins.bottom, size.height - graphBounds.y - 5);
              chart.setCursor(Renderer.GRID_CURSOR_VERT);
                  break;
          }
          chart.repaint();
        }
        break;
    }
    // Runs for every event, including moves and presses that left the insets unchanged.
    chart.setGraphInsets(ins.top, ins.right, ins.bottom, ins.left);
  }


  /**
   * Turns a fraction of the full range into a new current upper or lower bound; a ratio of exactly
   * 0 leaves that bound alone. The new bound is accepted only if it stays beyond the other current
   * bound, and it is then clamped into the full range, mirrored for reversed ranges. Example: full
   * y 0..200, current 50..150 and upperRatio 0.9 set the upper bound to 180.
   */
  private void setRangeBounds(int axis,double upperRatio,double lowerRatio) {

    if (axis == RIGHT) {
      if (upperRatio != 0) {
        double upper = chart.getXLowerRange() + upperRatio * (chart.getXUpperRange() - chart.getXLowerRange());
        if (chart.getXUpperRange() >= chart.getXLowerRange()) {
          if (upper > chart.getXCurrentLowerRange()) chart.setXCurrentUpperRange(upper);
          chart.setXCurrentUpperRange(Math.min(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
        }
        else if (chart.getXUpperRange() < chart.getXLowerRange()) {
          if (upper < chart.getXCurrentLowerRange()) chart.setXCurrentUpperRange(upper);
          chart.setXCurrentUpperRange(Math.max(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
        }
      }
      if (lowerRatio != 0) {
        double lower = chart.getXLowerRange() + lowerRatio * (chart.getXUpperRange() - chart.getXLowerRange());
        if (chart.getXUpperRange() >= chart.getXLowerRange()) {
          if (lower < chart.getXCurrentUpperRange()) chart.setXCurrentLowerRange(lower);
          chart.setXCurrentLowerRange(Math.max(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
        }
        else if (chart.getXUpperRange() < chart.getXLowerRange()) {
          if (lower > chart.getXCurrentUpperRange()) chart.setXCurrentLowerRange(lower);
          chart.setXCurrentLowerRange(Math.min(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
        }
      }
    }
    else if (axis == BOTTOM) {
      if (upperRatio != 0) {
        double upper = chart.getYLowerRange() + upperRatio * (chart.getYUpperRange() - chart.getYLowerRange());
        if (chart.getYUpperRange() >= chart.getYLowerRange()) {
          if (upper > chart.getYCurrentLowerRange()) chart.setYCurrentUpperRange(upper);
          chart.setYCurrentUpperRange(Math.min(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
        }
        else if (chart.getYUpperRange() < chart.getYLowerRange()) {
          if (upper < chart.getYCurrentLowerRange()) chart.setYCurrentUpperRange(upper);
          chart.setYCurrentUpperRange(Math.max(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
        }
      }
      if (lowerRatio != 0) {
        double lower = chart.getYLowerRange() + lowerRatio * (chart.getYUpperRange() - chart.getYLowerRange());
        if (chart.getYUpperRange() >= chart.getYLowerRange()) {
          if (lower < chart.getYCurrentUpperRange()) chart.setYCurrentLowerRange(lower);
          chart.setYCurrentLowerRange(Math.max(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
        }
        else if (chart.getYUpperRange() < chart.getYLowerRange()) {
          if (lower > chart.getYCurrentUpperRange()) chart.setYCurrentLowerRange(lower);
          chart.setYCurrentLowerRange(Math.min(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
        }
      }
    }
  }


  /**
   * Shifts both current bounds by ratio times the full span, shortening the shift so the window
   * stops at the full bound. Example: full x 0..100, current 80..95 and ratio 0.1 give an amount
   * of 10, cut to 5, so the new range is 85..100.
   */
  private void panRange(int axis,double ratio) {

    if (axis == RIGHT) {
      double amount = ratio * (chart.getXUpperRange() - chart.getXLowerRange());
      if (chart.getXUpperRange() >= chart.getXLowerRange()) {
        if (amount >= 0) amount = Math.min(chart.getXUpperRange() - chart.getXCurrentUpperRange(), amount);
        else {
          if (chart.getXCurrentLowerRange() + amount < chart.getXLowerRange())
            amount = chart.getXLowerRange() - chart.getXCurrentLowerRange();
        }
      }
      else if (chart.getXUpperRange() < chart.getXLowerRange()) {
        if (amount <= 0) amount = Math.max(chart.getXUpperRange() - chart.getXCurrentUpperRange(), amount);
        else {
          if (chart.getXCurrentLowerRange() + amount > chart.getXLowerRange())
            amount = chart.getXLowerRange() - chart.getXCurrentLowerRange();
        }
      }
      chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + amount);
      chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() + amount);
    }
    else if (axis == BOTTOM) {
      double amount = ratio * (chart.getYUpperRange() - chart.getYLowerRange());
      if (chart.getYUpperRange() >= chart.getYLowerRange()) {
        if (amount >= 0) amount = Math.min(chart.getYUpperRange() - chart.getYCurrentUpperRange(), amount);
        else {
          if (chart.getYCurrentLowerRange() + amount < chart.getYLowerRange())
            amount = chart.getYLowerRange() - chart.getYCurrentLowerRange();
        }
      }
      else if (chart.getYUpperRange() < chart.getYLowerRange()) {
        if (amount <= 0) amount = Math.max(chart.getYUpperRange() - chart.getYCurrentUpperRange(), amount);
        else {
          if (chart.getYCurrentLowerRange() + amount > chart.getYLowerRange())
            amount = chart.getYLowerRange() - chart.getYCurrentLowerRange();
        }
      }
      chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + amount);
      chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() + amount);
    }
  }


  /**
   * True when any label kind for this series is shown on hover: value labels or series labels with
   * style 4, or plot labels with style 4 or 5.
   */
  protected boolean isAnyFloatingLabelsOn(int series) {

    int valueLabelStyle = chart.getValueLabelStyle();
    int plotLabelStyle = chart.getPlotLabelStyle();
    int seriesLabelStyle = chart.getSeriesLabelStyle();
    return ((chart.isXValueLabelsOn(series) || chart.isYValueLabelsOn(series)) && valueLabelStyle == 4)
                  | (chart.isPlotLabelsOn() && (plotLabelStyle == 4 || plotLabelStyle == 5))
                  | (chart.isSeriesLabelsOn() && seriesLabelStyle == 4);
  }

}
