/*
 * Turns a bar chart model's sample values into pixel rectangles, paints them as flat, shaded or 3D
 * bars with value, sample and floating labels, and maps mouse points back to samples.
 * calculateGraphBounds sets the margins for below labels, outside labels, horizontal range labels
 * and 3D depth. calculateChartData fills the barRectangles table, indexed by series and then
 * sample, which drawing, labelling, hit testing, getSampleCenter and floating labels all read.
 * checkDataIntegrity must size that table first, because calculateChartData overwrites its
 * existing cells and swallows failed writes to missing ones. The bar type (grouped, stacked,
 * overlapped) and the grid alignment (vertical, horizontal) choose the geometry and paint order,
 * 3D mode offsets bars by depth3dPoint, possibly taken from a parent renderer, and a selection
 * found here is passed on to overlay renderers.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * BarChartRenderer is a rendering engine for BarChart. It implements the rendering aspects of BarChart
 * and prepares the bar graphics for all the different types of bar charts.
 * This class is usually not used on it's own, but rather in relation to BarChart.
 */

public class BarChartRenderer extends ChartRenderer {
  /**
   * Codes compared with the model's bar type. With GROUPED_BARS each series gets its own slice of
   * a sample's slot. With STACKED_BARS and OVERLAPPED_BARS all series share the slot: stacked bars
   * are piled on earlier values, and overlapped bars are offset in depth in 3D mode.
   */
  private final static int GROUPED_BARS = 0;
  private final static int STACKED_BARS = 1;
  private final static int OVERLAPPED_BARS = 2;
  /**
   * Cached from the model by calculateChartData and calculateGraphBounds. Geometry and hit testing
   * use this copy, while drawShadedBar, paintBelowLabels and parts of the label code ask the model
   * directly.
   */
  private int barType;
  /**
   * Fraction of each sample slot covered by bars; the rest is spacing, split evenly before and
   * after the bars. Example: a 40 px slot with 0.75 gives 30 px of bars and 5 px on each side.
   */
  private double barWidth;
  /**
   * Bar geometry in pixels, indexed [series][sample], including 3D shifts. Cells are long-lived
   * Rectangle objects that calculateChartData overwrites field by field, and getBarRectangle hands
   * them out directly.
   */
  private Rectangle barRectangles[][];
  /**
   * VERTICAL lays samples along x and grows bars along y; HORIZONTAL lays samples along y and
   * grows bars along x. Cached from the model like barType.
   */
  private int gridAlignment;
  /**
   * The same model that is passed to the superclass, kept with its BarChart type for the
   * bar-specific settings read here.
   */
  BarChart chart;

  /**
   * Creates a renderer for the given bar chart model.
   */
  public BarChartRenderer(BarChart barChart) {
    super(barChart);
    chart = barChart;
    // These are plain reference copies, so the model and this renderer work on the same legend,
    // grid renderer and legend renderer objects.
    this.legend = barChart.legend;
    this.gridRenderer = barChart.gridRenderer;
    this.legendRenderer = barChart.legendRenderer;
  }

  /**
   * Checks if selection should be added on the given point. Selection can be added either to chart sample or legend item.
   * @return Null if the conditions to add selection were not met. Otherwise the ChartSample with the new selection is returned.
   */
  public ChartSample checkSelection(Point point) {
    if (point == null) {
      return null;
    }
    // The base class is asked first. The legend and then the bars are tested only when it finds
    // nothing, so its hit takes precedence.
    ChartSample sample = super.checkSelection(point);
    int numberOfSeries = getSeriesCount();
    int numberOfSamples = getSampleCount();
    boolean legendHit = false;

    if (sample == null) {
      // A negative index means that no legend entry was hit.
      int ix = legendRenderer.getSelectedElement(point, legend);
      if (ix > -1) {
        // With at most one series, a chart type other than line and multi-series off, each legend
        // entry stands for a sample: entry ix selects sample ix of series 0, and series -1 marks
        // the selection as the whole sample. Otherwise each entry stands for a series, carried by
        // a new ChartSample built with -1 and given series ix.
        if (numberOfSeries <= 1 && !chart.chartType.equals("line") && !chart.multiSeriesOn) {
          if (ix < numberOfSamples) {
            sample = chart.getSample(0, ix);
            if (sample != null) {
              sample.setSeries(-1);
            }
          } else {
            // Reached only when ix is at least the sample count, so ix becomes -1 before the
            // lookup.
            if (ix >= numberOfSamples) ix = -1;
            sample = chart.getSample(0, ix);
          }
        } else {
          sample = new ChartSample(-1);
          sample.setSeries(ix);
        }
        legendHit = true;

        // Set the selection to other ChartRenderers that reside on top of this
        if (sample != null && overlayRenderers != null) {
          for (int k = overlayRenderers.size() - 1; k >= 0; k--) {
            ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(k);
            if (renderer == null) continue;
            renderer.sampleIndex = sample.getIndex();
            renderer.seriesIndex = sample.getSeries();

            // Store last point of this chart renderer
            if (gridAlignment == VERTICAL) {
              renderer.lastPoint.x = lastPoint.x;
              renderer.lastPoint.y = -1;
            } else {
              renderer.lastPoint.x = -1;
              renderer.lastPoint.y = lastPoint.y;
            }
          }
        }
      }
    }

    // The bars are searched only when neither the base class nor the legend produced a hit.
    // visibleSamples[0] is used as the first visible sample and visibleSamples[1] as the window
    // length, so only bars in the window can be picked.
    if (sample == null && barRectangles != null) {
      int maxSamples = Math.min(numberOfSamples, chart.visibleSamples[1]);
      int startIndex = chart.visibleSamples[0];
      int endIndex = startIndex + maxSamples;
      for (int i = maxSamples; sample == null && i != 0; i--) {
        // With HORIZONTAL alignment this yields endIndex-maxSamples up to endIndex-1, ascending.
        // Otherwise it yields startIndex+maxSamples-1 down to startIndex, descending. Example:
        // start 2 and 3 visible samples give 2,3,4 for HORIZONTAL and 4,3,2 for VERTICAL.
        int sampleIx = (gridAlignment == HORIZONTAL) ? endIndex - i : startIndex + i - 1;
        // The first matching bar ends both loops, so this order decides which bar wins where bars
        // or their 3D faces overlap. For three series, stacked bars are tried as 2,1,0 and
        // overlapped bars as 0,1,2. Grouped bars are tried as 0,1,2 on HORIZONTAL grids and as
        // 2,1,0 on VERTICAL ones.
        for (int j = numberOfSeries; sample == null && j != 0; j--) {
          int seriesIx = 0;
          if (barType == STACKED_BARS) {
            seriesIx = j - 1;
          } else {
            if (barType == OVERLAPPED_BARS) {
              seriesIx = numberOfSeries - j;
            } else {
              if (gridAlignment == HORIZONTAL) {
                seriesIx = numberOfSeries - j;
              } else {
                seriesIx = j - 1;
              }
            }
          }

          ChartSample tsample = chart.getSample(seriesIx, sampleIx);
          Rectangle barBim = null;

          // A missing row, cell or index makes the copy constructor throw. Both exceptions are
          // swallowed, barBim stays null and the bar is skipped.
          try {
            barBim = new Rectangle(barRectangles[seriesIx][sampleIx]);
          } catch (NullPointerException npe) {} catch (IndexOutOfBoundsException ioobe) {}

          if (barBim == null) continue;
          // The hit area is a copy, so the stored geometry is untouched. Bars thinner than 3 px
          // are widened to 6 px, except in multi-series stacks. Example: a vertical bar of height
          // 1 at y 100 is tested from y 98 to 104.
          Rectangle selectionBim = new Rectangle(barBim);
          if (barType != STACKED_BARS || numberOfSeries <= 1) {
            if (gridAlignment == VERTICAL && selectionBim.height < 3) {
              selectionBim.y -= 3 - selectionBim.height;
              selectionBim.height = 6;
            } else if (gridAlignment == HORIZONTAL && selectionBim.width < 3) {
              selectionBim.x -= 3 - selectionBim.width;
              selectionBim.width = 6;
            }
          }

          if (selectionBim.contains(point)) {
            sample = chart.getSample(seriesIx, sampleIx);
          }

          // In 3D mode the top and side faces count when the front face missed. tsample is the
          // same sample fetched before the rectangle test.
          if (sample == null && display3dOn) {
            double range = chart.getRange(0);
            double lowerRange = chart.getLowerRange(0);
            // The top face is tested except for vertical stacked bars above the first series. Such
            // bars are still tested when range 0 ascends and the value is positive, or range 0
            // descends and the value is negative. The side face is likewise skipped only for
            // horizontal stacked bars above the first series.
            boolean testFace = gridAlignment == VERTICAL && barType == STACKED_BARS && seriesIx != 0;
            testFace = !testFace;
            boolean positiveOnAscendingRange = range > lowerRange && chart.getSampleValue(seriesIx, sampleIx) > 0.0;
            boolean negativeOnDescendingRange = range < lowerRange && chart.getSampleValue(seriesIx, sampleIx) < 0.0;

            if (testFace | positiveOnAscendingRange | negativeOnDescendingRange) {
              Polygon topFace = getTopFace(barBim, seriesIx);
              if (topFace.contains(point)) {
                sample = tsample;
              }
            }

            testFace = gridAlignment == HORIZONTAL && barType == STACKED_BARS && seriesIx != 0;
            testFace = !testFace;

            if (testFace) {
              Polygon sideFace = getSideFace(barBim, seriesIx);
              if (sideFace.contains(point)) {
                sample = tsample;
              }
            }
          }
        }
      }
    }

    // On a hit, lastPoint takes the caller's Point object itself, so the -1 written below for a
    // legend hit is also seen through the argument. paintFloatingLabel reads a negative lastPoint
    // coordinate as a request to use the bar centre.
    if (sample != null) {
      sampleIndex = sample.getIndex();
      seriesIndex = sample.getSeries();
      lastPoint = point;

      if (legendHit) {
        if (gridAlignment == VERTICAL) {
          lastPoint.y = -1;
        } else {
          lastPoint.x = -1;
        }
      }
    } else {
      // A miss clears both selection indices.
      sampleIndex = -1;
      seriesIndex = -1;
    }
    return sample;
  }

  /**
   * Method belonging to the drawing engine. Renders chart on the specified graphics context.
   * @param g the Graphics to render to.
   */
  protected void render(Graphics g) {
    render(g, !chart.isServletModeOn());
  }

  /**
   * The grid is painted first. If this renderer paints no below labels, the first overlay whose
   * chart is a Chart and which does paint them draws them instead. The search stops there,
   * matching the overlay search that calculateGraphBounds uses to reserve their space.
   */
  protected void paintGrid(Graphics g, Grid grid, Rectangle plotArea) {
    gridRenderer.paintGrid(g, grid, plotArea);

    if (!isAnyBelowLabelsOn()) {
      //If this renderer doesn't paint sample labels, try to find one that does
      for (int i = 0; i < overlayRenderers.size(); i++) {
        ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
        if (renderer != null && renderer.chart instanceof Chart && renderer.isAnyBelowLabelsOn()) {
          renderer.paintBelowLabels(g, plotArea);
          return;
        }
      }
    } else {
      paintBelowLabels(g, plotArea);
    }
  }

  /**
   * Bars are painted first. In top-level 3D mode the range markers follow, from the last range
   * down to range 0, and value labels come last so they lie over both.
   */
  protected void renderData(Graphics g, Rectangle plotArea, Rectangle chartArea) {
    drawSamples(g, plotArea);
    if (display3dOn && parentRenderer == null) {
      for (int i = chart.getRangeCount()-1; i >= 0; i--) drawRangeMarker(g, plotArea, i);
    }
    drawValueLabels(g, plotArea);
  }

  protected void checkDataIntegrity() {
    int samples = chart.getSampleCount();
    int series = chart.getSeriesCount();

    // The rectangle table is rebuilt whenever the series or sample count changes. Cells that still
    // exist are kept. barRectangles[0] is read only when there is a series, so an empty table with
    // zero series is kept as it is.
    if (barRectangles == null || barRectangles.length != series || (series > 0 && barRectangles[0].length != samples)) {
      Rectangle tmp[][] = new Rectangle[series][samples];
      for (int i = 0; i < series; i++) {
        for (int j = 0; j < samples; j++) {
          // Cells at indices present in both tables are carried over, so a 2x3 table grown to 3x3
          // keeps its six Rectangle objects. The bound on j uses the length of row 0, which fits
          // because every table built here is rectangular.
          if (barRectangles != null && i < barRectangles.length && j < barRectangles[0].length) {
            if (barRectangles[i][j] != null) {
              tmp[i][j] = barRectangles[i][j];
            }
          }
        }
      }

      barRectangles = tmp;
    }

    // Runs on every call, whether or not the table was rebuilt, so afterwards every cell holds a
    // Rectangle for calculateChartData to overwrite. Without this, its writes would throw and be
    // swallowed.
    for (int j = 0; j < samples; j++) {
      for (int i = 0; i < series; i++) {
        if (barRectangles[i][j] == null) {
          barRectangles[i][j] = new Rectangle();
        }
      }
    }
  }

  protected void calculateChartData(Rectangle plotArea, Rectangle chartArea) {
    // Returns early unless the model flags a recalculation; servlet mode always recalculates. The
    // flag is cleared at the end of this method.
    if (!chart.needChartCalculation && !chart.isServletModeOn()) return;
    gridAlignment = chart.getGridAlignment();
    barType = chart.getBarType();
    display3dOn = chart.is3DModeOn();
    // Fills gridRenderer.rangeZeroPositions, the baseline pixel of each range that the bar loops
    // below start from.
    gridRenderer.computeZeroPositions(chart.getGrid(), plotArea);

    int numberOfSamples = getSampleCount();
    int numberOfSeries = getSeriesCount();
    barWidth = chart.getBarWidth();

    // An explicit depth3d d gives an offset of (d*1.25, -d/1.25), so 20 gives (25, -16). A
    // negative depth3d under a bar or line parent takes the parent's offset divided by its series
    // count; at top level it follows the bar thickness. Example: a 400 px wide vertical plot with
    // 10 samples, barWidth 0.8 and two grouped series gives dw 16 and an offset of (20, -13).
    // Horizontal grids scale both values by a further 0.75.
    if (display3dOn && numberOfSamples > 0 && numberOfSeries > 0) {
      if (chart.depth3d >= 0) {
        depth3dPoint.x = Math.round(chart.depth3d * 1.25f);
        depth3dPoint.y = Math.round(-chart.depth3d / 1.25f);
      } else {
        if (parentRenderer != null) {
          if (parentRenderer instanceof BarChartRenderer || parentRenderer instanceof LineChartRenderer) {
            depth3dPoint.x = parentRenderer.depth3dPoint.x / parentRenderer.getSeriesCount();
            depth3dPoint.y = parentRenderer.depth3dPoint.y / parentRenderer.getSeriesCount();
          }
        } else {
          if (gridAlignment == VERTICAL) {
            double dw = (double) plotArea.width / numberOfSamples * barWidth;

            if (barType == GROUPED_BARS) {
              dw /= numberOfSeries;
            }

            depth3dPoint.x = (int) Math.round(dw * 1.25);
            depth3dPoint.y = (int) Math.round(-dw / 1.25);
          } else {
            double dw = (double) plotArea.height / numberOfSamples * barWidth;

            if (barType == GROUPED_BARS) {
              dw /= numberOfSeries;
            }

            depth3dPoint.x = (int) Math.round(dw * 1.25 * 0.75);
            depth3dPoint.y = (int) Math.round(-dw / 1.25 * 0.75);
          }
        }
      }
    }

    // sampleWidth is the slot per sample along the sample axis, and barThickness is the size of
    // one bar across it. Example: a 400 px area with 10 samples and barWidth 0.8 gives a slot of
    // 40, a thickness of 32 (16 for two grouped series) and a spacing of 8. With no samples or
    // series the loops below do not run.
    double sampleWidth = 0.0;
    double barThickness = chartArea.width;

    if (numberOfSamples > 0 && numberOfSeries > 0) {
      if (gridAlignment == VERTICAL) {
        sampleWidth = (double) chartArea.width / numberOfSamples;
      } else {
        sampleWidth = (double) chartArea.height / numberOfSamples;
      }

      barThickness = sampleWidth * barWidth;

      if (barType == GROUPED_BARS) {
        barThickness /= numberOfSeries;
      }
    }

    double barSpacing = sampleWidth * (1.0 - barWidth);
    double position = 0.0;

    // The first slot starts half a spacing in. In 3D mode it moves left by depth3dPoint.x on
    // vertical grids, and on horizontal grids it moves by depth3dPoint.y, which shifts it down
    // when that offset is negative as computed above.
    if (gridAlignment == VERTICAL) {
      position = chartArea.x + barSpacing / 2;

      if (display3dOn) {
        position -= depth3dPoint.x;
      }
    } else {
      position = chartArea.y + barSpacing / 2;

      if (display3dOn) {
        position -= depth3dPoint.y;
      }
    }

    if (gridAlignment == VERTICAL) {
      for (int i = 0; i < numberOfSamples; i++) {
        for (int j = 0; j < numberOfSeries; j++) {
          Rectangle barBims = new Rectangle();
          // Both ends are rounded half away from zero and the width is taken between them, so
          // adjacent bars share their rounded edge. Example: position 10.4 and thickness 15.3 give
          // x 10 and width 16; position -3.6 gives x -4.
          if (position >= 0.0) {
            barBims.x = (int) (position + 0.5);
            barBims.width = ((int) (position + barThickness + 0.5)) - barBims.x;
          } else {
            barBims.x = (int) (position - 0.5);
            barBims.width = ((int) (position + barThickness - 0.5)) - barBims.x;
          }

          boolean stacked = (barType == STACKED_BARS);
          // Each series is measured against its own range. A range above its lowerRange grows
          // upward (rightward on HORIZONTAL grids), the current bounds scale values to pixels, and
          // posVal is that range's baseline pixel.
          int range_ix = chart.getSeriesRange(j);
          double upperValueRange = chart.getRange(range_ix);
          double lowerValueRange = chart.getLowerRange(range_ix);
          double currentRange = chart.getCurrentRange(range_ix);
          double currentLowerRange = chart.getCurrentLowerRange(range_ix);
          int posVal = gridRenderer.rangeZeroPositions[range_ix];
          double val = chart.getSampleValue(j, i);

          // The length of a non-negative bar is its share of the current bound times the pixels on
          // that side of the baseline. Example on an ascending range: value 50, current range 100,
          // baseline 300 and area top 100 give a length of 100, so the bar spans y 200 to 300. On
          // a descending range the other bound and the space below the baseline are used, and the
          // bar hangs down from posVal.
          if (val >= 0.0) {
            double b;
            if (upperValueRange > lowerValueRange) {
              b = (val / currentRange) * (posVal - chartArea.y);
            } else {
              b = (val / currentLowerRange) * ((chartArea.y + chartArea.height) - posVal);
            }

            barBims.height = (int) (b + 0.5);
            barBims.y = posVal;

            if (upperValueRange > lowerValueRange) barBims.y -= barBims.height;

            // Stacking adds only the non-negative values of earlier series, so positive and
            // negative parts stack away from the baseline separately. Example: earlier values 30
            // and -10, value 20, current range 100 and 200 px above a baseline at 300 give an
            // offset of 60 and a length of 40, so y is 200 and height 40.
            if (stacked && j > 0) {
              double h = 0.0;

              for (int ii = 0; ii < j; ii++) {
                double value = chart.getSampleValue(ii, i);

                if (value >= 0.0) {
                  h += value;
                }
              }

              if (upperValueRange > lowerValueRange) {
                h = h / currentRange * (posVal - chartArea.y);
              } else {
                h = -(h / currentLowerRange) * ((chartArea.y + chartArea.height) - posVal);
              }

              double y = posVal - h;

              if (upperValueRange > lowerValueRange) y -= b;

              if (y >= 0.0) {
                barBims.y = (int) (y + 0.5);
              } else {
                barBims.y = (int) (y - 0.5);
              }

              // The height is taken from the unrounded top, so rounding y moves only the top edge
              // and the far edge stays at y plus b.
              double height = b + y - barBims.y;

              if (height >= 0.0) {
                barBims.height = (int) (height + 0.5);
              } else {
                barBims.height = (int) (height - 0.5);
              }
            }

            // A non-negative bar is cut at the bottom of the area, which matters when it hangs
            // down on a descending range.
            int barBottom = barBims.y + barBims.height;
            int plot_bottom = chartArea.y + chartArea.height;

            if (barBottom > plot_bottom) {
              barBims.height -= barBottom - plot_bottom;
            }
          } else {
            // A negative bar mirrors the case above. Example on an ascending range with current
            // lower bound -50 and 100 px below the baseline: value -25 gives a length of 50, so
            // the bar runs 50 px down from posVal. On descending ranges y moves up and the bar
            // rises instead.
            double b;
            if (upperValueRange > lowerValueRange) {
              b = (val / currentLowerRange) * ((chartArea.y + chartArea.height) - posVal);
            } else {
              b = (val / currentRange) * (posVal - chartArea.y);
            }

            barBims.height = (int) (b + 0.5);
            barBims.y = posVal;

            if (upperValueRange < lowerValueRange) barBims.y -= barBims.height;

            // Negative stacks sum only the earlier negative values, so negative parts pile away
            // from the baseline on their own side.
            if (stacked && j > 0) {
              double h = 0.0;

              for (int ii = 0; ii < j; ii++) {
                if (chart.getSampleValue(ii, i) < 0.0) {
                  h += chart.getSampleValue(ii, i);
                }
              }

              if (upperValueRange > lowerValueRange) {
                h = h / currentLowerRange * ((chartArea.y + chartArea.height) - posVal);
              } else {
                h = -(h / currentRange) * (posVal - chartArea.y);
              }

              double y = (posVal + h);

              if (upperValueRange < lowerValueRange) y -= b;

              if (y >= 0.0) {
                barBims.y = (int) (y + 0.5);
              } else {
                barBims.y = (int) (y - 0.5);
              }

              double height = b + y - barBims.y;

              if (height >= 0.0) {
                barBims.height = (int) (height + 0.5);
              } else {
                barBims.height = (int) (height - 0.5);
              }
            }

            // A negative bar is cut at the top edge of the area.
            if (barBims.y < chartArea.y) {
              barBims.height -= (chartArea.y - barBims.y);
              barBims.y = chartArea.y;
            }
          }

          // The bar is shifted by the 3D y offset, which moves it down when the offset is
          // negative. This leaves room for the top face that getTopFace draws back from the bar.
          if (display3dOn) {
            barBims.y -= depth3dPoint.y;
          }

          // Overlapped 3D bars step back by one share of the depth per series, plus half of the
          // unused bar fraction of one share. Example: offset x 24, three series and barWidth 0.5
          // give a share of 8 and an extra 2, so series 2 moves 18 px right. drawSample reverses
          // the same steps.
          if (barType == OVERLAPPED_BARS && display3dOn) {
            barBims.x += (j * Math.round((double)depth3dPoint.x / numberOfSeries) + Math.round((double)depth3dPoint.x / numberOfSeries * (1.0-barWidth) * 0.5));
            barBims.y += (j * Math.round((double)depth3dPoint.y / numberOfSeries) + Math.round((double)depth3dPoint.y / numberOfSeries * (1.0-barWidth) * 0.5));
          }

          // A 3D renderer layered on a 3D bar parent moves by half of the parent's unused bar
          // fraction of one per-series depth share. Example: a parent offset x of 20, two series
          // and barWidth 0.8 give round(10*0.1), which is 1 px.
          if (display3dOn && parentRenderer != null && parentRenderer instanceof BarChartRenderer) {
            if (parentRenderer.display3dOn) {
              BarChartRenderer parentBarRenderer = (BarChartRenderer)parentRenderer;
              barBims.x += Math.round((double)parentBarRenderer.depth3dPoint.x / parentBarRenderer.getSeriesCount() *
                ((1.0-parentBarRenderer.chart.getBarWidth()) * 0.5));
              barBims.y += Math.round((double)parentBarRenderer.depth3dPoint.y / parentBarRenderer.getSeriesCount() *
                ((1.0-parentBarRenderer.chart.getBarWidth()) * 0.5));
            }
          }

          // Grouped bars advance after every series. Stacked and overlapped bars advance once,
          // after the last series, so their series share a slot; the spacing is added after each
          // sample.
          if (barType == GROUPED_BARS || j == numberOfSeries - 1) {
            position += barThickness;
          }

          // The existing cell is updated in place. If checkDataIntegrity has not sized the table,
          // the write throws, is swallowed, and the bar gets no new geometry.
          try {
            barRectangles[j][i].x = barBims.x;
            barRectangles[j][i].y = barBims.y;
            barRectangles[j][i].width = barBims.width;
            barRectangles[j][i].height = barBims.height;
          } catch (Exception e) {}
        }

        position += barSpacing;
      }
    } else {

      // Same layout with the axes swapped: samples run down from the top of the area along y, and
      // values grow right from the baseline on ascending ranges.
      for (int i = 0; i < numberOfSamples; i++) {
        for (int j = 0; j < numberOfSeries; j++) {
          Rectangle barBims = new Rectangle();

          if (position >= 0.0) {
            barBims.y = (int) (position + 0.5);
            barBims.height = ((int) (position + barThickness + 0.5)) - barBims.y;
          } else {
            barBims.y = (int) (position - 0.5);
            barBims.height = ((int) (position + barThickness - 0.5)) - barBims.y;
          }

          int range_ix = chart.getSeriesRange(j);
          double upperValueRange = chart.getRange(range_ix);
          double lowerValueRange = chart.getLowerRange(range_ix);
          double currentRange = chart.getCurrentRange(range_ix);
          double currentLowerRange = chart.getCurrentLowerRange(range_ix);
          int posVal = gridRenderer.rangeZeroPositions[range_ix];
          double val = chart.getSampleValue(j, i);

          if (val >= 0.0) {
            double b;

            if (upperValueRange > lowerValueRange) {
              // Example on an ascending range: value 50, current range 100, baseline at x 100 and
              // area right edge at 500 give a width of 200 starting at x 100. Descending ranges
              // move x left by the width.
              b = (val / currentRange) * ((chartArea.x + chartArea.width) - posVal);
            } else {
              b = (val / currentLowerRange) * (posVal - chartArea.x);
            }

            barBims.width = (int) (b + 0.5);
            barBims.x = posVal;

            if (upperValueRange < lowerValueRange) barBims.x -= barBims.width;

            if (barType == STACKED_BARS && j > 0) {
              double h = 0.0;

              for (int ii = 0; ii < j; ii++) {
                double value = chart.getSampleValue(ii, i);

                if (value >= 0.0) {
                  h += value;
                }
              }

              // Stacked horizontal bars are positioned on the first range
              if (chart.getRange(0) > chart.getLowerRange(0)) {
                // The stack offset is measured in range 0's scale even though the length b uses
                // the series' own range. Example: earlier positives of 30, a current range 0 of
                // 100 and 400 px right of its baseline give an offset of 120 px.
                h = h / chart.getCurrentRange(0) * ((chartArea.x + chartArea.width) - gridRenderer.rangeZeroPositions[0]);
              } else {
                h = -(h / chart.getCurrentLowerRange(0)) * (gridRenderer.rangeZeroPositions[0] - chartArea.x);
              }

              double x = gridRenderer.rangeZeroPositions[0] + h;

              if (chart.getRange(0) < chart.getLowerRange(0)) x -= b;

              if (x >= 0.0) {
                barBims.x = (int) (x + 0.5);
              } else {
                barBims.x = (int) (x - 0.5);
              }

              double width = b + x - barBims.x;

              if (width >= 0.0) {
                barBims.width = (int) (width + 0.5);
              } else {
                barBims.width = (int) (width - 0.5);
              }
            }

            // A non-negative horizontal bar is cut at the left edge of the area.
            if (barBims.x < chartArea.x) {
              barBims.width -= (chartArea.x - barBims.x);
              barBims.x = chartArea.x;
            }
          } else {
            double b;

            if (upperValueRange > lowerValueRange) {
              b = (val / currentLowerRange) * (posVal - chartArea.x);
            } else {
              b = (val / currentRange) * ((chartArea.x + chartArea.width) - posVal);
            }

            barBims.width = (int) (b + 0.5);
            barBims.x = posVal;

            if (upperValueRange > lowerValueRange) barBims.x -= barBims.width;

            // Negative stacks sum only earlier negative values. x is placed that many pixels from
            // range 0's baseline on its negative side, and on ascending ranges the length moves it
            // further.
            if (barType == STACKED_BARS && j > 0) {
              double h = 0.0;

              for (int ii = 0; ii < j; ii++) {
                if (chart.getSampleValue(ii, i) < 0.0) {
                  h += chart.getSampleValue(ii, i);
                }
              }

              if (chart.getRange(0) > chart.getLowerRange(0)) {
                h = h / chart.getCurrentLowerRange(0) * (gridRenderer.rangeZeroPositions[0] - chartArea.x);
              } else {
                h = -(h / chart.getCurrentRange(0)) * ((chartArea.x + chartArea.width) - gridRenderer.rangeZeroPositions[0]);
              }

              double x = gridRenderer.rangeZeroPositions[0] - h;

              if (chart.getRange(0) > chart.getLowerRange(0)) x -= b;

              if (x >= 0.0) {
                barBims.x = (int) (x + 0.5);
              } else {
                barBims.x = (int) (x - 0.5);
              }

              double width = b + x - barBims.x;

              if (width >= 0.0) {
                barBims.width = (int) (width + 0.5);
              } else {
                barBims.width = (int) (width - 0.5);
              }
            }

            // A negative horizontal bar is cut at the right edge of the area.
            int barRight = barBims.x + barBims.width;
            int plot_right = chartArea.x + chartArea.width;

            if (barRight > plot_right) {
              barBims.width -= (barRight - plot_right);
            }
          }

          // The 3D shift moves the bar by depth3dPoint.x, which is to the left when that offset is
          // positive as computed above.
          if (display3dOn) {
            barBims.x -= depth3dPoint.x;
          }

          if (barType == OVERLAPPED_BARS && display3dOn) {
            barBims.x += (j * Math.round((double)depth3dPoint.x / numberOfSeries) + Math.round((double)depth3dPoint.x / numberOfSeries * (1.0-barWidth) * 0.5));
            barBims.y += (j * Math.round((double)depth3dPoint.y / numberOfSeries) + Math.round((double)depth3dPoint.y / numberOfSeries * (1.0-barWidth) * 0.5));
          }

          try {
            barRectangles[j][i].x = barBims.x;
            barRectangles[j][i].y = barBims.y;
            barRectangles[j][i].width = barBims.width;
            barRectangles[j][i].height = barBims.height;
          } catch (Exception e) {}

          if (barType == GROUPED_BARS || j == numberOfSeries - 1) {
            position += barThickness;
          }
        }

        position += barSpacing;
      }
    }

    // Cleared so that later calls return at the top until the model flags a change, except in
    // servlet mode.
    chart.needChartCalculation = false;
  }

  private void drawSamples(Graphics g, Rectangle plotArea) {
    int numberOfSeries = getSeriesCount();
    int numberOfSamples = getSampleCount();
    // A negative plot size returns before any clip is set or anything is drawn.
    if (plotArea.width < 0 || plotArea.height < 0) return;

    // The clip keeps bars inside the plot, 1 px in from its left and top edges. In 3D mode it
    // reaches left by the depth x and down by the negative depth y, and under a 3D parent it is
    // shifted by the parent's offset. The clip stays set after this method returns.
    if (display3dOn) {
      g.setClip(plotArea.x-depth3dPoint.x+1, plotArea.y+1, plotArea.width+depth3dPoint.x-1, plotArea.height-depth3dPoint.y-1);
    } else if (parentRenderer != null && parentRenderer.chart != null && parentRenderer.display3dOn) {
      g.setClip(plotArea.x+1-parentRenderer.depth3dPoint.x, plotArea.y+1-parentRenderer.depth3dPoint.y, plotArea.width-1, plotArea.height-1);
    } else {
      g.setClip(plotArea.x+1, plotArea.y+1, plotArea.width-1, plotArea.height-1);
    }

    // Loop through and draw the samples.
    double values[][] = new double[numberOfSeries][];

    for (int j = 0; j < numberOfSeries; j++) {
      values[j] = chart.getSampleValues(j);
    }

    // One sample more than the visible window is painted, placed before the window when it does
    // not start at 0. Example: start 5 and length 10 over 30 samples paint samples 4 to 14; start
    // 0 paints samples 0 to 10.
    int startSample = Math.max(chart.visibleSamples[0]-1, 0);
    int endSample = Math.min(startSample+chart.visibleSamples[1]+1, numberOfSamples);

    // Later bars paint over earlier ones. Vertical grouped bars go sample by sample in series
    // order. Overlapped bars go from the last series to the first, so series 0, which is shifted
    // least in 3D, ends on top.
    if (gridAlignment == VERTICAL) {
      if (barType == GROUPED_BARS) {
        for (int i = startSample; i < endSample; i++) {
          for (int j = 0; j < numberOfSeries; j++) {
            drawSample(g, plotArea, j, i);
          }
        }
      } else {
        if (barType == OVERLAPPED_BARS) {
          for (int i = startSample; i < endSample; i++) {
            for (int j = numberOfSeries-1; j >= 0; j--) {
              drawSample(g, plotArea, j, i);
            }
          }

        } else {
          // Stacked bars on an ascending range 0 paint the negative parts first, from the last
          // series down, then the positive parts from the first series up. A descending range 0
          // swaps which sign comes first. An IllegalArgumentException while drawing one bar skips
          // only that bar.
          if (chart.getRange(0) > chart.getLowerRange(0)) {
            for (int i = startSample; i < endSample; i++) {
              for (int j = numberOfSeries-1; j >= 0; j--) {
                try {
                  if (values[j][i] < 0.0) drawSample(g, plotArea, j, i);
                } catch (IllegalArgumentException e) {}
              }
            }

            for (int i = startSample; i < endSample; i++) {
              for (int j = 0; j < numberOfSeries; j++) {
                try {
                  if (values[j][i] >= 0.0) drawSample(g, plotArea, j, i);
                } catch (IllegalArgumentException e) {}
              }
            }
          } else {
            for (int i = startSample; i < endSample; i++) {
              for (int j = numberOfSeries-1; j >= 0; j--) {
                try {
                  if (values[j][i] >= 0.0) drawSample(g, plotArea, j, i);
                } catch (IllegalArgumentException e) {}
              }
            }

            for (int i = startSample; i < endSample; i++) {
              for (int j = 0; j < numberOfSeries; j++) {
                try {
                  if (values[j][i] < 0.0) drawSample(g, plotArea, j, i);
                } catch (IllegalArgumentException e) {}
              }
            }
          }
        }
      }
    } else {
      // Horizontal bars paint from the last sample to the first. Sample 0 lies at the top of the
      // area, so it is painted last. Grouped and overlapped series go from last to first, and
      // stacked ones follow the same sign order as on vertical grids.
      if (barType == GROUPED_BARS || barType == OVERLAPPED_BARS) {
        for (int i = endSample-1; i >= startSample; i--) {
          for (int j = numberOfSeries-1; j >= 0; j--) {
            drawSample(g, plotArea, j, i);
          }
        }
      } else {
        if (chart.getRange(0) > chart.getLowerRange(0)) {
          for (int i = endSample-1; i >= startSample; i--) {
            for (int j = numberOfSeries-1; j >= 0; j--) {
              if (values[j][i] < 0.0) drawSample(g, plotArea, j, i);
            }
          }

          for (int i = endSample-1; i >= startSample; i--) {
            for (int j = 0; j < numberOfSeries; j++) {
              if (values[j][i] >= 0.0) drawSample(g, plotArea, j, i);
            }
          }
        } else {
          for (int i = endSample-1; i >= startSample; i--) {
            for (int j = numberOfSeries-1; j >= 0; j--) {
              if (values[j][i] >= 0.0) drawSample(g, plotArea, j, i);
            }
          }

          for (int i = endSample-1; i >= startSample; i--) {
            for (int j = 0; j < numberOfSeries; j++) {
              if (values[j][i] < 0.0) drawSample(g, plotArea, j, i);
            }
          }
        }
      }
    }

    if (display3dOn) {
      g.setColor(chart.getBackground());
      Polygon p = new Polygon();
      p.addPoint(plotArea.x+plotArea.width, plotArea.y+plotArea.height);
      p.addPoint(plotArea.x+plotArea.width, plotArea.y+plotArea.height-depth3dPoint.y+1);
      p.addPoint(plotArea.x+plotArea.width-depth3dPoint.x-1, plotArea.y+plotArea.height-depth3dPoint.y+1);
      p.xpoints[0] = plotArea.x;
      p.ypoints[0] = plotArea.y;
      p.xpoints[1] = plotArea.x-depth3dPoint.x;
      p.ypoints[1] = plotArea.y;
      p.xpoints[2] = plotArea.x-depth3dPoint.x;
      p.ypoints[2] = plotArea.y-depth3dPoint.y;
      g.setColor(chart.getBackground());
      if (parentRenderer == null) g.setColor(chart.getChartForeground());
    }
  }

  private void drawSample(Graphics g, Rectangle plotArea, int series, int index) {
    ChartSample sample = chart.getSample(series, index);
    int numberOfSeries = getSeriesCount();
    // Null and NaN samples are never drawn, and neither are zero values in a multi-series stack,
    // where they add nothing.
    if (sample == null || sample.value == null || sample.value.isNaN() || (sample.getFloatValue() == 0.0 && barType == STACKED_BARS && numberOfSeries > 1))
        return;

    int rangeIndex = chart.getSeriesRange(series);
    double value = sample.getFloatValue();
    double upperRange = chart.getCurrentRange(rangeIndex);
    double lowerRange = chart.getCurrentLowerRange(rangeIndex);
    // A bar lies wholly outside its range when the range excludes zero and the value falls beyond
    // the bound nearer zero. Example: an ascending range of 10 to 100 with value 5 skips the bar.
    // Stacked bars are drawn anyway.
    boolean outOfAscendingRange = (upperRange > lowerRange && (value < lowerRange && lowerRange > 0.0 || value > upperRange && upperRange < 0.0));
    boolean outOfDescendingRange = (upperRange < lowerRange && (value < lowerRange && lowerRange < 0.0 || value > upperRange && upperRange > 0.0));

    // An out-of-range bar is skipped, whether its range ascends or descends.
    if (barType != STACKED_BARS && (outOfAscendingRange | outOfDescendingRange)) return;
    // x and y are the 3D margins used below to trim and cull the bar. For overlapped 3D bars they
    // undo the per-series step from calculateChartData. Example: offset x 24, three series and
    // barWidth 0.5 leave series 2 a margin of 24-16-2, which is 6.
    double x = depth3dPoint.x;
    double y = depth3dPoint.y;

    if (barType == OVERLAPPED_BARS && display3dOn) {
      x = depth3dPoint.x-(series*Math.round((double)depth3dPoint.x / numberOfSeries));
      x -= Math.round((double)depth3dPoint.x / numberOfSeries * (1.0-barWidth) * 0.5);
      y = depth3dPoint.y-(series*Math.round((double)depth3dPoint.y / numberOfSeries));
      y -= Math.round((double)depth3dPoint.y / numberOfSeries * (1.0-barWidth) * 0.5);
    }

    Rectangle bims = null;

    // A copy is trimmed, so the stored geometry read by hit tests and labels keeps its size.
    if (barRectangles != null && series < barRectangles.length && barRectangles[series] != null && index < barRectangles[series].length) {
      bims = new Rectangle(barRectangles[series][index]);
      // In 3D mode each edge is cut back to the plot area moved by the margins. Example: plot top
      // 50, margin y -10 and bar top 55 give d = 5, so the top moves to 60 and the height drops by
      // 5.
      if (display3dOn) {
        double d = plotArea.y-bims.y-y;
        if (d > 0) {
          bims.y = (int) (bims.y+Math.round(d));
          bims.height = (int) (bims.height-Math.round(d));
        }
        d = bims.y+bims.height-(plotArea.y+plotArea.height-y);
        if (d > 0) {
          bims.height = (int) (bims.height-Math.round(d));
        }
        d = bims.x+bims.width-(plotArea.x+plotArea.width-x);
        if (d > 0) {
          bims.width = (int) (bims.width-Math.round(d));
        }
        d = plotArea.x-x-bims.x;
        if (d > 0) {
          bims.x = (int) (bims.x+Math.round(d));
          bims.width = (int) (bims.width-Math.round(d));
        }
      }
    }

    // A bar is drawn only if its rectangle meets the plot area widened by the margins on each
    // side.
    boolean visible = false;
    if (bims != null) {
      visible = bims.x <= plotArea.x + plotArea.width - (display3dOn ? Math.round(x) : 0);
      visible &= bims.x+bims.width >= plotArea.x - (display3dOn ? Math.round(x) : 0);

      visible &= bims.y+bims.height >= plotArea.y - (display3dOn ? Math.round(y) : 0);
      visible &= bims.y <= plotArea.y+plotArea.height - (display3dOn ? Math.round(y) : 0);
    }

    if (visible) {
      boolean selected = (sample != null && sample.isSelected());

      // Bar shape 1 selects the shaded rendering; any other value paints block bars.
      if (chart.getBarShape() == 1) {
        drawShadedBar(((Graphics2D)g), bims, series, index, selected);
      } else {
        paintBlockBar((Graphics2D)g, plotArea, bims, series, index, selected);
      }
    }
  }

  public void paintBlockBar(Graphics2D g, Rectangle plotArea, Rectangle bims, int series, int index, boolean selected) {
    Color fc = chart.getChartForeground();
    Color bc = chart.getBarOutlineColor();

    // Solve bar colors
    Color color1 = chart.getSampleColor(0);
    Color color2 = chart.getSampleColor2(0);

    if (getSeriesCount() <= 1 && barType != STACKED_BARS && !chart.multiSeriesOn) {
      if (chart.isMultiColorOn()) {
        color1 = chart.getSampleColor(index);
        color2 = chart.getSampleColor2(index);
      }
    } else {
      color1 = chart.getSampleColor(series);
      color2 = chart.getSampleColor2(series);
    }

    GradientPaint colorGradient = null;

    // The gradient runs from colour 1 at the bottom to colour 2 at the top on vertical grids, and
    // from left to right on horizontal ones.
    if (gridAlignment == VERTICAL) {
      colorGradient = new GradientPaint(0.0f, bims.y+bims.height, color1,
              0.0f, bims.y, color2);
    } else {
      colorGradient = new GradientPaint(bims.x, 0.0f, color1,
              bims.x+bims.width, 0.0f, color2);
    }

    g.setPaint(colorGradient);
    g.fillRect(bims.x, bims.y, bims.width, bims.height);

    // The outline uses the bar outline colour or, if there is none, the chart foreground. A
    // selected bar gets a second outline 1 px inside, at least 1 px wide and 1 px tall for a 2 px
    // bar. The previous colour is restored afterwards.
    if (chart.isBarOutlineOn()) {
      Color curc = g.getColor();

      if (bc != null) {
        g.setColor(bc);
      } else {
        g.setColor(fc);
      }

      g.drawRect(bims.x, bims.y, bims.width, bims.height);
      if (selected) g.drawRect(bims.x+1, bims.y+1, Math.max(bims.width-2, 1), bims.height == 2 ? 1 : bims.height-2);

      // A vertical bar crossing the plot top gets a line just inside that edge, where the clip
      // cuts the bar. A horizontal bar gets one just inside the right edge.
      if (gridAlignment == VERTICAL && bims.y <= plotArea.y && bims.y+bims.height >= plotArea.y) {
        g.drawLine(bims.x, plotArea.y+1, bims.x+bims.width, plotArea.y+1);
      } else {
        if (gridAlignment == HORIZONTAL && bims.x <= plotArea.x+plotArea.width && bims.x+bims.width >= plotArea.x+plotArea.width) {
          g.drawLine(plotArea.x+plotArea.width-1, bims.y, plotArea.x+plotArea.width-1, bims.y+bims.height);
        }
      }

      g.setColor(curc);
    } else {
      if (!display3dOn)
        g.fillRect(bims.x, bims.y, bims.width, bims.height);
      // Without outlines, a selected bar is marked by a rectangle in the outline or foreground
      // colour, 1 px narrower. Horizontal bars, and overlapped full-width vertical bars above
      // series 0, are also 1 px shorter.
      if (selected) {
        Color curc = g.getColor();
        if (bc != null) {
          g.setColor(bc);
        } else {
          g.setColor(fc);
        }

        if (gridAlignment == VERTICAL) {
          if (!(barType == OVERLAPPED_BARS && barWidth == 1.0 && series != 0)) {
            g.drawRect(bims.x, bims.y, bims.width-1, bims.height);
          } else {
            g.drawRect(bims.x, bims.y, bims.width-1, bims.height-1);
          }
        } else {
          g.drawRect(bims.x, bims.y, bims.width-1, bims.height-1);
        }

        g.setColor(curc);
      }
    }

    // The 3D faces are added after the front face.
    if (display3dOn) {
      draw3dBar(g, bims, selected, series, index);
    }
  }

  private void drawShadedBar(Graphics2D g, Rectangle bims, int series, int index, boolean selected) {
    Color color1 = chart.getSampleColor(0);
    Color color2 = chart.getSampleColor2(0);

    if (getSeriesCount() <= 1 && barType != STACKED_BARS && !chart.multiSeriesOn) {
      if (chart.isMultiColorOn()) {
        color1 = chart.getSampleColor(index);
        color2 = chart.getSampleColor2(index);
      }
    } else {
      color1 = chart.getSampleColor(series);
      color2 = chart.getSampleColor2(series);
    }

    // Selection darkens both colours twice.
    if (selected) {
      color1 = Renderer.getDarker(Renderer.getDarker(color1));
      color2 = Renderer.getDarker(Renderer.getDarker(color2));
    }

    // Equal colours would give a flat gradient, so they are split into a brighter first colour and
    // a twice-darkened second colour.
    if (color1.equals(color2)) {
      color2 = Renderer.getDarker(Renderer.getDarker(color1));
      color1 = Renderer.getBrighter(color1);
    }

    // Overlapped bars use their per-series share of the depth, divided as integers.
    int depth3dPointX = depth3dPoint.x;
    int depth3dPointY = depth3dPoint.y;

    if (chart.getBarType() == OVERLAPPED_BARS) {
      depth3dPointX = depth3dPoint.x/chart.getSeriesCount();
      depth3dPointY = depth3dPoint.y/chart.getSeriesCount();
    }

    // The copy handed over by drawSample is moved by half of the depth offset. Example: an offset
    // of (20, -16) moves it 10 px right and 8 px up.
    bims.x += depth3dPointX/2;
    bims.y += depth3dPointY/2;

    if (chart.getGridAlignment() == VERTICAL) {
      // grad1 repeats cyclically from a third of the width to the right edge; grad2 spans the full
      // width once.
      GradientPaint grad1 = new GradientPaint(bims.x+bims.width/3, 0, color1, bims.x+bims.width, 0, color2, true);
      GradientPaint grad2 = new GradientPaint(bims.x, 0, color1, bims.x+bims.width, 0, color2);

      if (display3dOn) {
        // capSize is the height of the end ellipses. It is limited by the bar width and by the
        // depth, with a minimum of 1. Example: width 30 and depth y -16 give min(10, 14), which is
        // 10.
        int capSize = Math.max(1, Math.min((int)((bims.width-4)/2.5), -depth3dPointY-2));
        // Painted back to front: a brightened full ellipse at the bottom, then its lower half in
        // grad1, then the body, then the top cap. Each later fill covers the earlier ones.
        g.setPaint(new GradientPaint(bims.x+bims.width/3, 0, Renderer.getBrighter(Renderer.getBrighter(color1)), bims.x+bims.width, 0, Renderer.getBrighter(Renderer.getBrighter(color2)), true));
        g.fillArc(bims.x, bims.y+bims.height-capSize/2, bims.width, capSize, 0, 360);
        g.setPaint(grad1);
        g.fillArc(bims.x, bims.y+bims.height-capSize/2, bims.width, capSize, 0, -180);
        g.setPaint(grad2);
        g.setPaint(grad1);
        Shape oldClip = g.getClip();
        // The clip shows only the upper part of the rounded rectangle. Its 15 px of extra height
        // push the lower rounding below the clip, leaving a rounded top and a square bottom. The
        // previous clip is then restored.
        g.setClip(bims.x, bims.y, bims.width, bims.height+1);
        g.fillRoundRect(bims.x, bims.y, bims.width, bims.height+15, 5, 15);
        g.setClip(oldClip);
        g.fillArc(bims.x+2, bims.y-capSize/2, bims.width-4, capSize, 0, 180);
        g.setColor(color1);
        g.fillArc(bims.x+2, bims.y-capSize/2, bims.width-4, capSize, 0, 360);
      } else {
        // Flat shaded bars are filled with grad1, and both ends are marked with grad2 lines.
        g.setPaint(grad1);
        g.fillRect(bims.x, bims.y, bims.width, bims.height);
        g.setPaint(grad2);
        g.drawLine(bims.x, bims.y, bims.x+bims.width-1, bims.y);
        g.drawLine(bims.x, bims.y+bims.height, bims.x+bims.width-1, bims.y+bims.height);
      }
    } else {
      GradientPaint grad1 = new GradientPaint(0, bims.y+bims.height/3, color1, 0, bims.y+bims.height, color2, true);
      GradientPaint grad2 = new GradientPaint(0, bims.y, color1, 0, bims.y+bims.height, color2);

      if (display3dOn) {
        // Horizontal caps use the bar height and depth x the same way, and the clip cuts off the
        // left rounding of the body.
        int capSize = Math.max(1, Math.min((int)((bims.height-4)/1.8), depth3dPointX-2));
        g.setPaint(grad1);
        g.fillArc(bims.x-capSize/2, bims.y, capSize, bims.height, 0, 360);
        g.fillArc(bims.x-capSize/2, bims.y, capSize, bims.height, -90, -180);
        g.setPaint(grad2);
        g.setPaint(grad1);
        Shape oldClip = g.getClip();
        g.setClip(bims.x, bims.y, bims.width, bims.height);
        g.fillRoundRect(bims.x-15, bims.y, bims.width+15, bims.height, 15, 5);
        g.setClip(oldClip);
        g.fillArc(bims.x+bims.width-capSize/2-1, bims.y+2, capSize, bims.height-4, -90, 180);
        g.setColor(color1);
        g.fillArc(bims.x+bims.width-capSize/2-1, bims.y+2, capSize, bims.height-4, 0, 360);
      } else {
        g.setPaint(grad1);
        g.fillRect(bims.x, bims.y, bims.width, bims.height);
        g.setPaint(grad2);
        g.drawLine(bims.x, bims.y, bims.x, bims.y+bims.height-1);
        g.drawLine(bims.x+bims.width, bims.y, bims.x+bims.width, bims.y+bims.height-1);
      }
    }
  }

  private void draw3dBar(Graphics g, Rectangle bims, boolean selected, int series, int index) {
    Graphics2D g2 = (Graphics2D)g;

    Polygon top = getTopFace(bims, series);
    Polygon side = getSideFace(bims, series);

    // Vertical grids fill the top face with a darkened series colour 2 and the side face with a
    // darkened gradient; horizontal grids swap the two. Colours here always follow the series,
    // even when paintBlockBar colours by sample.
    g2.setColor(Renderer.getDarker(chart.getSampleColor2(series)));

    if (gridAlignment == VERTICAL) {
      g2.fillPolygon(top);
      g2.setPaint(new GradientPaint(0.0f, bims.y+bims.height,
       Renderer.getDarker(chart.getSampleColor(series)),
       0.0f, bims.y,
       Renderer.getDarker(chart.getSampleColor2(series)), true));
      g.fillPolygon(side);
    } else {
      g2.fillPolygon(side);
      g2.setPaint(new GradientPaint(bims.x, 0.0f,
       Renderer.getDarker(chart.getSampleColor(series)),
       bims.x+bims.width, 0.0f,
       Renderer.getDarker(chart.getSampleColor2(series)), true));
      g.fillPolygon(top);
    }

    Color bc = chart.getBarOutlineColor();

    if (chart.isBarOutlineOn()) {
      if (bc != null) {
        g.setColor(bc);
      } else {
        g.setColor(chart.getChartForeground());
      }

      g.drawPolygon(top);
      g.drawPolygon(side);
      if (selected)
      {  //Between sides
        g.drawLine(side.xpoints[1]-1, side.ypoints[1]+1, side.xpoints[2]-1, side.ypoints[2]);
        g.drawLine(top.xpoints[1], top.ypoints[1]+1, top.xpoints[2]-1, top.ypoints[2]+1);
        if (gridAlignment == VERTICAL)  {
          g.drawLine(side.xpoints[2]-1, side.ypoints[2], side.xpoints[3]-1, side.ypoints[3]);
          g.drawLine(top.xpoints[0]+1, top.ypoints[0], top.xpoints[1]+1, top.ypoints[1]);
          if (bims.height != 0) {
            g.drawLine(side.xpoints[0], side.ypoints[0]+1, side.xpoints[1], side.ypoints[1]+1);
          } else {
            g.drawLine(top.xpoints[3]-1, top.ypoints[3]-1, top.xpoints[0]+1, top.ypoints[0]-1);
          }
        } else {
          g.drawLine(side.xpoints[2], side.ypoints[2]-1, side.xpoints[3], side.ypoints[3]-1);
          g.drawLine(top.xpoints[0], top.ypoints[0]+1, top.xpoints[1], top.ypoints[1]+1);
          if (bims.width != 0) {
            g.drawLine(top.xpoints[2]-1, top.ypoints[2], top.xpoints[3]-1, top.ypoints[3]);
          } else {
            g.drawLine(side.xpoints[3]+1, side.ypoints[3]-1, side.xpoints[0]+1, side.ypoints[0]+1);
          }
        }
      }
    } else if (selected) {
      // Without outlines, selection is drawn on the faces themselves. The polygons are local, so
      // nudging their corners by 1 px keeps the marks inside the bar without touching stored
      // geometry.
      if (bc != null) {
        g.setColor(bc);
      } else {
        g.setColor(chart.getChartForeground());
      }

      if (barType == OVERLAPPED_BARS && barWidth == 1.0) {
        top.xpoints[2]--;
        top.xpoints[3]--;
        if (series != 0) {
          top.ypoints[0]--;
          top.ypoints[3]--;
          top.xpoints[0]++;
          top.xpoints[3]++;
        }
        side.xpoints[1]--;
        side.ypoints[1]++;
        side.xpoints[2]--;
        side.ypoints[3]--;
        g.drawPolygon(top);
        g.drawPolygon(side);
      } else {
        //Top line
        top.xpoints[2]--;
        top.xpoints[3]--;
        g.drawPolygon(top);
        g.drawLine(side.xpoints[1], side.ypoints[1], side.xpoints[2], side.ypoints[2]);   //Between main sides

        //Bottom end
        if (gridAlignment == VERTICAL)  {
          g.drawLine(side.xpoints[2], side.ypoints[2], side.xpoints[3], side.ypoints[3]);
        } else {
          g.drawLine(side.xpoints[2], side.ypoints[2]-1, side.xpoints[3], side.ypoints[3]-1);
          g.drawLine(side.xpoints[3]-1, side.ypoints[3]-1, side.xpoints[0]-1, side.ypoints[0]);
        }
      }
    }
  }

  private Polygon getTopFace(Rectangle bims, int series) {
    int series_num = getSeriesCount();
    int depth3dPointX = depth3dPoint.x;
    int depth3dPointY = depth3dPoint.y;

    // Calculate positional corrections for 3dim
    if (barType == OVERLAPPED_BARS) {
      // Overlapped bars use their share of the depth scaled by barWidth. At full width the last
      // series takes what is left, so the shares add up. Example: offset x 25 and three series
      // give 8, 8 and 9.
      depth3dPointX = (int)Math.round((double) depth3dPoint.x / series_num * barWidth);
      depth3dPointY = (int)Math.round((double) depth3dPoint.y / series_num * barWidth);
      if (barWidth == 1.0 && series == series_num - 1) {
        depth3dPointX = depth3dPoint.x - depth3dPointX*(series_num-1);
        depth3dPointY = depth3dPoint.y - depth3dPointY*(series_num-1);
      }
    }

    // Under a 3D bar parent, the depth is replaced by the parent's per-series share scaled by the
    // parent's barWidth.
    if (display3dOn && parentRenderer != null && parentRenderer instanceof BarChartRenderer && parentRenderer.display3dOn) {
      BarChartRenderer parentBarRenderer = (BarChartRenderer)parentRenderer;  //Factor out parent renderer z-position
      depth3dPointX = (int)Math.round((double) parentBarRenderer.depth3dPoint.x / parentBarRenderer.getSeriesCount() * parentBarRenderer.chart.getBarWidth());
      depth3dPointY = (int)Math.round((double) parentBarRenderer.depth3dPoint.y / parentBarRenderer.getSeriesCount() * parentBarRenderer.chart.getBarWidth());
    }

    // The corners go in this order: front left, back left, back right, front right. draw3dBar and
    // checkSelection rely on these indices.
    Polygon top = new Polygon();
    top.addPoint(bims.x, bims.y);                              //Start point
    top.addPoint(top.xpoints[0]+depth3dPointX, top.ypoints[0]+depth3dPointY);  //Point (1)
    top.addPoint(top.xpoints[1]+bims.width, top.ypoints[1]);          //Point (2)
    top.addPoint(bims.x+bims.width, bims.y);                       //End point (3)

    return top;
  }

  private Polygon getSideFace(Rectangle bims, int series) {
    int series_num = getSeriesCount();
    int depth3dPointX = depth3dPoint.x;
    int depth3dPointY = depth3dPoint.y;

    // Calculate positional corrections for 3dim
    if (barType == OVERLAPPED_BARS) {
      // Same depth rules as getTopFace, so the side face matches the top face.
      depth3dPointX = (int)Math.round((double) depth3dPoint.x / series_num * barWidth);
      depth3dPointY = (int)Math.round((double) depth3dPoint.y / series_num * barWidth);
      if (barWidth == 1.0 && series == series_num - 1) {
        depth3dPointX = depth3dPoint.x - depth3dPointX*(series_num-1);
        depth3dPointY = depth3dPoint.y - depth3dPointY*(series_num-1);
      }
    }

    if (display3dOn && parentRenderer != null && parentRenderer instanceof BarChartRenderer && parentRenderer.display3dOn) {
      BarChartRenderer parentBarRenderer = (BarChartRenderer)parentRenderer;  //Factor out parent renderer z-position
      depth3dPointX = (int)Math.round((double) parentBarRenderer.depth3dPoint.x / parentBarRenderer.getSeriesCount() * parentBarRenderer.chart.getBarWidth());
      depth3dPointY = (int)Math.round((double) parentBarRenderer.depth3dPoint.y / parentBarRenderer.getSeriesCount() * parentBarRenderer.chart.getBarWidth());
    }

    // The corners are front top right (1 px inside the right edge), back top, back bottom and
    // front bottom.
    Polygon faceSide = new Polygon();
    faceSide.addPoint(bims.x+bims.width-1, bims.y);                               //Start point
    faceSide.addPoint(bims.x+depth3dPointX+bims.width, bims.y+depth3dPointY);  //Point (1)
    faceSide.addPoint(bims.x+depth3dPointX+bims.width, bims.y+depth3dPointY+bims.height); //Point (2)
    faceSide.addPoint(bims.x+bims.width-1, bims.y+bims.height);                 //End point (3)

    return faceSide;
  }

  private void drawRangeMarker(Graphics g, Rectangle plotArea, int rangeIx) {
    // The index is clamped into the list of ranges. Disabled ranges and ranges without a baseline
    // are skipped.
    rangeIx = Math.min(chart.getRangeCount()-1, Math.max(0, rangeIx));
    if (!chart.isRangeOn(rangeIx)) return;
    if (rangeIx >= gridRenderer.rangeZeroPositions.length) return;
    Color fg = rangeIx == 0 ? chart.getChartForeground() : chart.getRangeColor(rangeIx);
    // Range 0 uses the chart foreground and other ranges their own colour, set with alpha 64. The
    // vertical branch then switches to the opaque colour, while the horizontal one keeps the
    // translucent one.
    g.setColor(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 64));
    int pos = gridRenderer.rangeZeroPositions[rangeIx];
    // The baseline is clamped into the plot, drawn along the back wall at the depth offset, and
    // joined to the front edge by a diagonal. On horizontal grids it is a vertical back line
    // joined to the plot top.
    if (gridAlignment == VERTICAL) {
      int yval = Math.min(Math.max(pos, plotArea.y), plotArea.y+plotArea.height);
      int x = plotArea.x-depth3dPoint.x;
      int y = yval-depth3dPoint.y;
      g.setColor(fg);
      g.drawLine(x, y, x+plotArea.width, y);
      g.drawLine(x+plotArea.width, y, plotArea.x+plotArea.width, yval);
    } else {
      int xval = Math.min(Math.max(pos, plotArea.x), plotArea.x+plotArea.width);
      int y = plotArea.y-depth3dPoint.y;
      int x = xval-depth3dPoint.x;
      g.drawLine(x, y, x, y+plotArea.height);
      g.drawLine(x, y, xval, plotArea.y);
    }
  }

  private void drawValueLabels(Graphics g, Rectangle plotArea) {
    // Labels may extend past the plot, so the clip left by drawSamples is replaced with a large
    // one.
    g.setClip(0, 0, 32767, 32767);
    int numberOfSamples = getSampleCount();
    int numberOfSeries = getSeriesCount();

    if (numberOfSamples == 0 || numberOfSeries == 0) {
      return;
    }

    // Label bounds are the plot area extended downward and leftward by the 3D depth.
    int minY = plotArea.y;
    int maxY = minY + plotArea.height - (display3dOn ? depth3dPoint.y : 0);
    int minX = plotArea.x - (display3dOn ? depth3dPoint.x : 0);
    int maxX = plotArea.x + plotArea.width;

    Font valueFont = getFont("valueLabelFont");
    FontMetrics valueFontMetrics = getFontMetrics(valueFont);
    int valueAngle = getLabelAngle("valueLabelAngle");
    int valueLabelHeight = valueFontMetrics.getAscent();

    int valueLabelStyle = chart.getValueLabelStyle();
    Font sampleFont = getFont("sampleLabelFont");
    int sampleAngle = getLabelAngle("sampleLabelAngle");
    boolean sampleLabelsOn = chart.isSampleLabelsOn();
    int sampleLabelStyle = chart.getSampleLabelStyle();
    Font seriesFont = getFont("seriesLabelFont");
    boolean seriesLabelsOn = chart.isSeriesLabelsOn();
    int seriesLabelStyle = chart.getSeriesLabelStyle();
    // overlapStacked marks a multi-series stack with outside labels. Such a stack gets one total
    // label per sample instead of one per bar.
    boolean labelsOn = (chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE) |
      (sampleLabelsOn && sampleLabelStyle == OUTSIDE) |
      (seriesLabelsOn && seriesLabelStyle == OUTSIDE);
    boolean overlapStacked = (labelsOn && barType == STACKED_BARS && numberOfSeries > 1);

    // Same sample window as drawSamples.
    int startIx = Math.max(chart.visibleSamples[0]-1, 0);
    int endIx = Math.min(startIx+chart.visibleSamples[1]+1, numberOfSamples);
    for (int index = startIx; index < endIx; index++) {
      // Label visibility is kept for all series of the same sample
      boolean valid = true;
      Rectangle valueBim = null;
      Rectangle sampleBim = null;
      for (int series = 0; series < numberOfSeries; series++) {
        if (!chart.isValueLabelsOn(0) && !sampleLabelsOn && !seriesLabelsOn) break;
        // The per-series prefix and postfix keys fall back to the general ones. Stack totals
        // always use the general ones.
        String thePrefix = getLabel("valueLabelPrefix_"+series);
        if (thePrefix == null || overlapStacked)
          thePrefix = getLabel("valueLabelPrefix");
        String thePostfix = getLabel("valueLabelPostfix_"+series);
        if (thePostfix == null || overlapStacked)
          thePostfix = getLabel("valueLabelPostfix");
        double sampleValue = 0, combinedValueNeg = 0;

        if (barRectangles != null) {
          //Get valueBim
          if (series < barRectangles.length && barRectangles[series] != null && index < barRectangles[series].length) {
            // A cell whose top is at or above the 3D offset and whose height equals that offset
            // yields no value position. In 2D that is a zero-height bar at y 0 or above, such as
            // an unfilled cell.
            if (barRectangles[series][index].y <= (display3dOn ? -depth3dPoint.y : 0) && barRectangles[series][index].height == (display3dOn ? -depth3dPoint.y : 0)) {
              valueBim = null;
            } else {
              valueBim = barRectangles[series][index];
            }
          }

          //Get sampleBim if OK
          if (barRectangles.length > 0 && series < barRectangles.length && barRectangles[0] != null && index < barRectangles[0].length) {
            // The sample position is taken from any bar unless its x is 0 or less and its width is
            // 0.
            if (barRectangles[series][index].x > 0 || barRectangles[series][index].width != 0) {
              sampleBim = barRectangles[series][index];
            }
          }
        }

        if (valueBim == null) continue;

        // Stack totals sum every series of the sample, skipping null and NaN values and keeping
        // positives and negatives apart. Example: 30, -10 and 20 give 50 and -10. A sample with no
        // valid values gets no label.
        if (overlapStacked && valueBim != null && sampleBim != null) {
          boolean sampleFound = false;
          for (int j = 0; j < numberOfSeries; j++) {
            ChartSample tsample = chart.getSample(j, index);
            if (tsample != null && tsample.value != null && !tsample.value.isNaN()) {
              sampleFound = true;
              double v = tsample.getFloatValue();
              if (v >= 0.0) {
                sampleValue += v;
              } else {
                combinedValueNeg += v;
              }
            }
          }
          if (!sampleFound) continue;
        } else {
          ChartSample tsample = chart.getSample(series, index);
          if (tsample == null || tsample.value == null || tsample.value.isNaN()) {
            continue;
          } else {
            sampleValue = tsample.getFloatValue();
          }
        }

        // INSIDE places labels inside the bar. For sample and value labels, a later setting
        // replaces an earlier one.
        if (valueBim != null && (seriesLabelsOn && seriesLabelStyle == INSIDE || sampleLabelsOn && sampleLabelStyle == INSIDE || chart.isValueLabelsOn(-1) && valueLabelStyle == INSIDE)) {
          int angle = 0;
          Color curColor = null;
          Font curFont = seriesFont;

          if (valueLabelStyle == INSIDE && chart.isValueLabelsOn(series)) {
            angle = valueAngle;
            curColor = chart.getValueLabelColor(series);
            curFont = valueFont;
          }

          if (sampleLabelStyle == INSIDE && sampleLabelsOn) {
            angle = sampleAngle;
            if (chart.getSampleLabelColor(index) != null) curColor = chart.getSampleLabelColor(index);
            curFont = sampleFont;
          }

          // The series colour is used only when neither a value colour nor a sample colour was
          // chosen.
          if (seriesLabelStyle == INSIDE && seriesLabelsOn && curColor == null) {
            curColor = chart.getSeriesLabelColor(series);
          }

          FontMetrics cfm = getFontMetrics(curFont);
          g.setFont(curFont);

          // With no colour chosen, the text is black when the bar colour's average RGB exceeds 110
          // and white otherwise. The bar colour is chosen like paintBlockBar, but only when
          // multi-colour is on. Example: (200, 200, 50) averages 150, so the text is black.
          if (curColor == null) {
            Color barColor = chart.getSampleColor(0);
            if (chart.isMultiColorOn()) {
              if (numberOfSeries <= 1 && barType != STACKED_BARS && !chart.isMultiSeriesOn()) {
                barColor = chart.getSampleColor(index);
              } else {
                barColor = chart.getSampleColor(series);
              }
            }

            if ((barColor.getRed()+barColor.getGreen()+barColor.getBlue())/3 > 110) {
              g.setColor(Color.black);
            } else {
              g.setColor(Color.white);
            }
          }

          String s = chart.constructLabel(series, index, INSIDE, seriesLabelsOn, null);

          Dimension labelSize = getLabelSize(s, cfm);
          Dimension aLabelSize = getAngledLabelSize(labelSize, angle);
          int x = 0, y = 0;

          // The label is centred on the bar. For shaded bars it is shifted by half the depth,
          // matching where drawShadedBar puts them.
          if (gridAlignment == VERTICAL) {
            x = valueBim.x+(valueBim.width/2)-aLabelSize.width/2+1;

            if (chart.getBarShape() == 1) {
              int depth3dPointX = depth3dPoint.x;
              if (chart.getBarType() == OVERLAPPED_BARS) {
                depth3dPointX = depth3dPoint.x/chart.getSeriesCount();
              }
              x += (depth3dPointX/2);
            }
            // A non-negative value with a non-negative upper range 0, or a negative value with a
            // non-negative lower range 0, puts the label just inside the bar's top end. Other
            // cases use the bottom end, and both are clamped into the plot.
            if (sampleValue >= 0.0 && chart.getRange(0) >= 0.0 || sampleValue < 0.0 && chart.getLowerRange(0) >= 0.0) {
              if (angle%180 == 0) {
                y = Math.min(Math.max(valueBim.y+(cfm.getAscent()), plotArea.y+(cfm.getAscent())-(display3dOn ? depth3dPoint.y : 0)), plotArea.y+plotArea.height-2-(display3dOn ? depth3dPoint.y : 0));
              } else {
                y = valueBim.y+3;

                if (barType != OVERLAPPED_BARS) {
                  y = Math.max(Math.min(y, plotArea.y+plotArea.height-aLabelSize.height-2-(display3dOn ? depth3dPoint.y : 0)), plotArea.y+3-(display3dOn ? depth3dPoint.y : 0));
                }
              }
            } else {
              if (angle%180 == 0) {
                y = Math.max(Math.min(valueBim.y+valueBim.height-2, plotArea.y+plotArea.height-2-(display3dOn ? depth3dPoint.y : 0)), plotArea.y+aLabelSize.height-1-(display3dOn ? depth3dPoint.y : 0));
              } else {
                y = Math.max(Math.min(valueBim.y+valueBim.height-aLabelSize.height-2, plotArea.y+plotArea.height-aLabelSize.height-2-(display3dOn ? depth3dPoint.y : 0)), plotArea.y+3-(display3dOn ? depth3dPoint.y : 0));
              }
            }
            // In a multi-series stack, a label is kept only if it fits inside its own segment.
            if (barType == STACKED_BARS && numberOfSeries > 1) {
              if (angle%180 == 0) {
                valid = (y < valueBim.y+valueBim.height);
                valid &= (y-cfm.getAscent() >= valueBim.y);
              } else {
                valid = (y+aLabelSize.height < valueBim.y+valueBim.height);
                valid &= (y >= valueBim.y);
              }
            }
          } else {
            // Horizontal labels are centred across the bar and placed inside its right or left end
            // by the same sign test.
            if (angle%180 == 0) {
              y = valueBim.y+(valueBim.height/2)+aLabelSize.height/2-1;
            } else {
              y = valueBim.y+(valueBim.height/2)-aLabelSize.height/2+1;
            }

            if (sampleValue >= 0.0 && chart.getRange(0) >= 0.0 || sampleValue < 0.0 && chart.getLowerRange(0) >= 0.0) {
              x = Math.min(Math.max(valueBim.x+valueBim.width-aLabelSize.width-1, plotArea.x+2-(display3dOn ? depth3dPoint.x : 0)), plotArea.x+plotArea.width-aLabelSize.width-1-(display3dOn ? depth3dPoint.x : 0));
            } else {
              x = Math.min(Math.max(valueBim.x+2, plotArea.x+2-(display3dOn ? depth3dPoint.x : 0)), plotArea.x+plotArea.width-aLabelSize.width-1-(display3dOn ? depth3dPoint.x : 0));
            }
            if (barType == STACKED_BARS && numberOfSeries > 1) {
              valid = (x > valueBim.x);
              valid &= (x+aLabelSize.width <= valueBim.x+valueBim.width);
            }
          }

          // A label whose centre falls more than 3 px outside the bounds is dropped.
          if (gridAlignment == VERTICAL) {
            if (x+aLabelSize.width/2 < minX-3 || x+aLabelSize.width/2 > maxX+3 - (display3dOn ? depth3dPoint.x : 0)) valid = false;
          } else {
            if (angle%180 == 0) {
              if (y-(cfm.getHeight()/2) > maxY || y-(cfm.getHeight()/2) < minY-3 - (display3dOn ? depth3dPoint.y : 0)) valid = false;
            } else {
              if (y+aLabelSize.height/2 > maxY || y+aLabelSize.height/2 < minY-3 - (display3dOn ? depth3dPoint.y : 0)) valid = false;
            }
          }

          if (valid) {
            g.setColor(curColor);
            paintLabel(g, s, x, y, labelSize, 0, angle, false);
          }
        }

        // OUTSIDE places labels outside the bar end. Stacked charts label only once per sample, on
        // the last series, using the totals summed above.
        if (valueBim != null && (seriesLabelsOn && seriesLabelStyle == OUTSIDE || sampleLabelsOn && sampleLabelStyle == OUTSIDE || chart.isValueLabelsOn(-1) && valueLabelStyle == OUTSIDE)) {
          if (overlapStacked && (series < numberOfSeries-1)) continue;  // Draw just the whole total.
          // On vertical grids, sampleBim becomes the bar reaching lowest and valueBim the
          // non-empty bar with the highest top. On horizontal grids they become the leftmost bar
          // not left of minX and the bar reaching furthest right. Only references change; no
          // geometry is altered.
          if (overlapStacked) {
            // Find the outermost bars of the stack to place the labels
            for (int j = 0; j < barRectangles.length; j++) {
              Rectangle r = barRectangles[j][index];
              if (r != null) {
                if (gridAlignment == VERTICAL) {
                  if (r.y+r.height > sampleBim.y+sampleBim.height) {
                    sampleBim = r;
                  }

                  if ((r.y < valueBim.y || valueBim.y+valueBim.height + (display3dOn ? depth3dPoint.y : 0) == 0)
                      && (r.height > 0 || r.y != minY-(display3dOn ? depth3dPoint.y : 0))) {
                    valueBim = r;
                  }
                } else {
                  if (r.x < sampleBim.x && r.x >= minX) {
                    sampleBim = r;
                  }

                  if (r.x+r.width > valueBim.x+valueBim.width) {
                    valueBim = r;
                  }
                }
              }
            }
          }

          // Sample settings override value settings, and series settings only fill gaps. The chart
          // foreground and a plain 11-point font are the last fallbacks.
          int angle = 0;
          Color curColor = null;
          Font curFont = null;
          if (valueLabelStyle == OUTSIDE && chart.isValueLabelsOn(series)) {
            angle = valueAngle;
            curColor = chart.getValueLabelColor(series);
            curFont = valueFont;
          }

          if (sampleLabelStyle == OUTSIDE && sampleLabelsOn) {
            angle = sampleAngle;
            if (chart.getSampleLabelColor(index) != null) curColor = chart.getSampleLabelColor(index);
            curFont = sampleFont;
          }

          if (seriesLabelStyle == OUTSIDE && seriesLabelsOn) {
            if (curFont == null) curFont = seriesFont;
            if (curColor == null) curColor = chart.getSeriesLabelColor(series);
          }

          if (curColor == null) {
            curColor = chart.getChartForeground();
          }

          if (curFont == null) curFont = new Font("Arial", Font.PLAIN, 11);
          FontMetrics cfm = getFontMetrics(curFont);
          g.setFont(curFont);

          String s = chart.constructLabel(series, index, OUTSIDE, seriesLabelsOn, null);
          String negLabel = "";

          Dimension negLabelSize = null;
          Dimension aNegLabelSize = null;

          // A stacked total builds its own text, with the sample label, " : " and the positive
          // sum. The negative sum gets a second label, negLabel.
          if (overlapStacked) {
            // Totals use the value angle and value font, whatever the other label settings chose.
            angle = valueAngle;
            g.setFont(valueFont);

            String snum = chart.formatSeriesNumber(series, sampleValue);
            String v = (thePrefix != null ? thePrefix+snum : snum);
            v = (thePostfix != null ? v+thePostfix : v);

            String sampleLabel = "";
            if (sampleLabelsOn && sampleLabelStyle == OUTSIDE) {
              sampleLabel = chart.getSampleLabel(index);
              // The " : " separator is added only when the sample label does not end with a
              // newline and value labels are shown outside.
              if (sampleLabel != null && !sampleLabel.endsWith("\n") && v != null && chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE) {
                sampleLabel += " : ";
              }
            }

            s = sampleLabel;
            if (chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE) {
              if (s == null) s = v;
              else
                s += v;
            }

            // A negative total gets its own label: the sample label plus the formatted negative
            // sum, placed by the negative branch below. Example: sample label Q1 with totals 50
            // and -10 gives one label for 50 and one for -10, each after "Q1 : ".
            if (combinedValueNeg < 0.0) {
              if (chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE) {
                snum = chart.formatSeriesNumber(series, combinedValueNeg);
                v = (thePrefix != null ? thePrefix+snum : snum);
                negLabel = (thePostfix != null ? v+thePostfix : v);
              }

              if (sampleLabel != null) {
                negLabel = sampleLabel+negLabel;
              }

              negLabelSize = getLabelSize(negLabel, getFontMetrics(valueFont));
              aNegLabelSize = getAngledLabelSize(negLabelSize, angle);
            }
          }

          Dimension labelSize = getLabelSize(s, cfm);
          Dimension aLabelSize = getAngledLabelSize(labelSize, angle);

          // Labels for bars growing toward the upper side of range 0 go beyond the bar's top or
          // right end.
          if (sampleValue >= 0.0 && chart.getRange(0) >= 0.0 || sampleValue < 0.0  && chart.getLowerRange(0) >= 0.0) {
            int x = 0, y = 0;
            if (gridAlignment == VERTICAL) {
              x = valueBim.x+(valueBim.width/2)-aLabelSize.width/2;

              // Level text sits 2 px above the bar, with its baseline found from the font height
              // minus the descent, and is clamped between minY and maxY. Tilted text aligns with
              // the bar's right or left edge depending on the tilt.
              if (angle%180 == 0) {
                y = valueBim.y-2-aLabelSize.height+cfm.getHeight()-cfm.getDescent();
                y = Math.max(minY-2-aLabelSize.height+cfm.getHeight()-cfm.getDescent(), y);
                y = Math.min(maxY-2-aLabelSize.height+cfm.getHeight()-cfm.getDescent(), y);
              } else {
                y = Math.min(Math.max(valueBim.y-2-aLabelSize.height, minY-aLabelSize.height-2), maxY-aLabelSize.height-2);
              }

              if (angle%180 > 0 && angle%180 < 90) {
                x = valueBim.x+valueBim.width-aLabelSize.width+1;
              } else if (angle%180 > 90) {
                x = valueBim.x-1;
              }

              // In 3D mode, with one series or a stack total, the label moves by the depth offset
              // so it sits over the top face, but no higher than the plot top.
              if (display3dOn && (numberOfSeries == 1 || overlapStacked)) {
                y = y + depth3dPoint.y;
                x = x + depth3dPoint.x;
                if (angle%180 == 0) {
                  y = Math.max(minY-2, y);
                } else {
                  y = Math.max(minY-aLabelSize.height-2, y);
                }
              }

              if (x+aLabelSize.width/2 < minX-3 || x+aLabelSize.width/2 > maxX+3) valid = false;
            } else {
              if (angle%180 == 0) {
                y = valueBim.y+(valueBim.height/2)+aLabelSize.height/2-1;
              } else {
                y = valueBim.y+(valueBim.height/2)-aLabelSize.height/2+1;
              }

              // Horizontal labels start 3 px past the bar's right end and are kept within the
              // bounds.
              x = valueBim.x+valueBim.width+3;
              x = Math.max(minX+3, Math.min(plotArea.x+plotArea.width+3, x));

              if (display3dOn && (numberOfSeries == 1 || overlapStacked)) {
                y = y + depth3dPoint.y;
                x = x + depth3dPoint.x;
                x = Math.min(plotArea.x+plotArea.width+3, x);
              }

              if (angle%180 == 0) {
                if (y-(cfm.getHeight()/2) < minY-3 || y-(cfm.getHeight()/2) > maxY) valid = false;
              } else {
                if (y+aLabelSize.height/2 < minY-3 || y+aLabelSize.height/2 > maxY) valid = false;
              }
            }

            // When a negative total exists, a zero positive total gets no label on the positive
            // side.
            if (valid && (sampleValue != 0.0 || !(combinedValueNeg < 0.0))) {
              g.setColor(curColor);
              paintLabel(g, s, x, y, labelSize, 0, angle, false);
            }
          }

          // The negative total then goes through the negative branch below with its own text and
          // size.
          if (overlapStacked && combinedValueNeg < 0.0) {
            sampleValue = combinedValueNeg;
            s = negLabel;
            labelSize = negLabelSize;
            aLabelSize = aNegLabelSize;
          }

          // Negative-side labels go below the lowest bar or left of the leftmost one, clamped into
          // the bounds. Level text on vertical grids is offset by the ascent of the value font.
          if (sampleValue < 0.0 && chart.getLowerRange(0) < 0.0 || sampleValue >= 0.0 && chart.getRange(0) < 0.0) {
            int x = 0, y = 0;
            if (gridAlignment == VERTICAL) {
              x = sampleBim.x+sampleBim.width/2-aLabelSize.width/2;

              if (angle%180 == 0) {
                y = Math.max(Math.min(maxY+valueLabelHeight, sampleBim.y+sampleBim.height+valueLabelHeight), display3dOn ? minY-depth3dPoint.y+valueLabelHeight : minY+valueLabelHeight);
              } else {
                y = Math.max(Math.min(maxY+3, sampleBim.y+sampleBim.height+3), display3dOn ? minY-depth3dPoint.y+2 : minY+2);
              }

              if (angle%180 > 0 && angle%180 < 90) {
                x = valueBim.x+valueBim.width-aLabelSize.width+1;
              } else if (angle%180 > 90) {
                x = valueBim.x-1;
              }

              if (x+aLabelSize.width/2 < minX-3 || x+aLabelSize.width/2 > maxX+3) valid = false;
            } else {
              if (angle%180 == 0) {
                y = sampleBim.y+(valueBim.height/2)+aLabelSize.height/2-1;
              } else {
                y = sampleBim.y+(valueBim.height/2)-aLabelSize.height/2+1;
              }

              int rx = Math.max(minX-labelSize.width-3, sampleBim.x-aLabelSize.width-3);
              x = Math.min(minX+plotArea.width-labelSize.width-3, rx);

              if (angle%180 == 0) {
                if (y-(cfm.getHeight()/2) < minY-3 || y-(cfm.getHeight()/2) > maxY) valid = false;
              } else {
                if (y+aLabelSize.height/2 < minY-3 || y+aLabelSize.height/2 > maxY) valid = false;
              }
            }

            if (valid) {
              g.setColor(curColor);
              paintLabel(g, s, x, y, labelSize, 0, angle, false);
            }
          }
        }
      }
    }
  }

  /**
   * Labels below the bars come from sample label style BELOW or BELOW_AND_FLOATING, or from bar
   * labels. Bar labels replace both the text and the font.
   */
  void paintBelowLabels(Graphics g, Rectangle plotArea) {
    if (!((chart.sampleLabelsOn && chart.sampleLabelStyle == BELOW) |
        (chart.sampleLabelsOn && chart.sampleLabelStyle == BELOW_AND_FLOATING) |
        chart.barLabelsOn)) return;

    // Bar labels replace sample labels. If neither array exists, nothing is drawn.
    String sampleLabels[] = chart.getSampleLabels();
    if (chart.barLabelsOn) sampleLabels = chart.getBarLabels();

    if (sampleLabels == null) return;

    Font fnt = getFont("sampleLabelFont");
    int angle = getLabelAngle("sampleLabelAngle");
    if (chart.barLabelsOn) {
      fnt = getFont("barLabelFont");
      angle = getLabelAngle("barLabelAngle");
    }

    FontMetrics curFontMetrics = getFontMetrics(fnt);
    g.setFont(fnt);
    // Read from the model here, shadowing the cached field.
    int barType = chart.getBarType();

    if (gridAlignment == VERTICAL) {
      int startSample = Math.max(chart.visibleSamples[0]-1, 0);
      int endSample = Math.min(startSample+chart.visibleSamples[1]+1, sampleLabels.length);

      // xe is where the last painted label ended; automatic spacing uses it.
      int xe = 0;
      for (int i = startSample; i < endSample; i++) {
        if (sampleLabels[i] == null) continue;

        // Only whether any series of the sample is selected matters, so the loop stops at the
        // first selected one.
        int selectionCount = 0;
        int n = getSeriesCount();
        if (i < getSampleCount()) {
          for (int j = 0; j < n; j++) {
            if (chart.isSelected(j, i)) {
              selectionCount++;
              break;
            }
          }
        }

        // The colour is the bar label colour when bar labels are on, then the sample label colour,
        // then the foreground. A selection colour overrides these for selected samples.
        Color col = null;
        if (chart.isBarLabelsOn()) col = chart.getBarLabelColor(i);
        if (col == null) col = chart.getSampleLabelColor(i);
        if (col == null) col = chart.getForeground();

        if (selectionCount != 0 && chart.getSampleLabelSelectionColor() != null) {
          g.setColor(chart.getSampleLabelSelectionColor());
        } else if (col != null) {
          g.setColor(col);
        }

        Dimension labelSize = getLabelSize(sampleLabels[i], curFontMetrics);
        Dimension aLabelSize = getAngledLabelSize(labelSize, angle);
        // The label centres on the span from series 0's left edge to the last series' right edge,
        // or on series 0 alone for overlapped bars. Without a rectangle, startx stays
        // Integer.MIN_VALUE, the centre fails the range test and nothing is painted.
        int startx = Integer.MIN_VALUE;
        int widt = 0;
        if (barRectangles != null) {
          if (barRectangles.length > 0 && i < barRectangles[0].length) {
            startx = barRectangles[0][i].x;
            widt = barRectangles[barRectangles.length-1][i].x +
                   barRectangles[barRectangles.length-1][i].width -
                   startx;

            if (barType == OVERLAPPED_BARS) {
              widt = barRectangles[0][i].x + barRectangles[0][i].width - startx;
            }
          }
        }

        int centerx = startx+widt/2;
        int x2 = 0;

        // Angles that are multiples of 90 centre the label. Tilts past 90 end it at the right edge
        // of the span; other tilts start it at the left edge.
        if (angle%90 == 0) {
          x2 = centerx-aLabelSize.width/2;
        } else if (angle%180 > 90) {
          x2 = centerx+widt/2-aLabelSize.width;
        } else {
          x2 = centerx-widt/2;
        }

        // Labels whose centre leaves the plot by more than 2 px, plus the 3D depth on the left,
        // are skipped. bottom starts 6 px below the plot.
        if (centerx >= plotArea.x-2-(display3dOn ? depth3dPoint.x : 0) && centerx <= plotArea.x+plotArea.width+2) {
          int bottom = plotArea.y + plotArea.height + 6;

          if (angle%180 == 0) {
            bottom += (curFontMetrics.getMaxAscent()-4);
          }

          if (display3dOn) {
            bottom -= depth3dPoint.y;
          }

          if (chart.isSampleScrollerOn()) {
            bottom += 10;
          }

          // Move the labels below negative bars that carry value labels
          if (chart.isValueLabelsOn() && chart.valueLabelStyle == OUTSIDE && chart.getLowerRange(0) < 0.0) {
            int lowestBottom = plotArea.y;
            int zeroPos = gridRenderer.rangeZeroPositions[0] - (display3dOn ? depth3dPoint.y : 0);
            for (int j = 0; j < barRectangles.length; j++) {
              int barBottom = barRectangles[j][i].y + barRectangles[j][i].height;
              if (barBottom > lowestBottom && barBottom > zeroPos) {
                lowestBottom = barBottom;
              }
            }
            bottom = Math.min(Math.max(bottom, lowestBottom + curFontMetrics.getMaxAscent() + 10),
                plotArea.y + plotArea.height - (display3dOn ? depth3dPoint.y : 0) + curFontMetrics.getMaxAscent() + 10);
          }

          // Automatic spacing skips blank labels and labels starting at or before the end of the
          // last one drawn, but sample 0 is always drawn.
          if (chart.isAutoLabelSpacingOn()) {
            if (sampleLabels[i] != null && sampleLabels[i].trim().length() > 0) {
              if ((x2 > xe || i == 0)) {
                paintLabel(g, sampleLabels[i], x2, bottom, labelSize, 0, angle, false);
                xe = x2+aLabelSize.width;
              }
            }
          } else {
            paintLabel(g, sampleLabels[i], x2, bottom, labelSize, 0, angle, false);
          }
        }
      }
    } else {
      int xe = 0;
      // Horizontal grids place labels left of the plot, centred on the vertical span of the bar
      // group; overlapped groups use series 0 only.
      int numberOfSamples = Math.min(sampleLabels.length, getSampleCount());
      int startSample = Math.max(chart.visibleSamples[0]-1, 0);
      int endSample = Math.min(startSample+chart.visibleSamples[1]+1, numberOfSamples);

      for (int i = startSample; i < endSample; i++) {
        if (sampleLabels[i] == null) continue;

        int selectionCount = 0;
        int n = getSeriesCount();
        for (int j = 0; j < n; j++) {
          if (chart.isSelected(j, i)) {
            selectionCount++;
            break;
          }
        }

        Color col = null;
        if (chart.isBarLabelsOn()) col = chart.getBarLabelColor(i);
        if (col == null) col = chart.getSampleLabelColor(i);
        if (col == null) col = chart.getForeground();

        if (selectionCount != 0 && chart.getSampleLabelSelectionColor() != null) {
          g.setColor(chart.getSampleLabelSelectionColor());
        } else if (col != null) {
          g.setColor(col);
        }

        Dimension labelSize = getLabelSize(sampleLabels[i], curFontMetrics);
        Dimension aLabelSize = getAngledLabelSize(labelSize, angle);

        int heig = aLabelSize.height;
        if (barRectangles.length > 0 && i < barRectangles[barRectangles.length-1].length && i < barRectangles[0].length) {
          heig = barRectangles[barRectangles.length-1][i].y + barRectangles[barRectangles.length-1][i].height - barRectangles[0][i].y;

          if (barType == OVERLAPPED_BARS) {
            heig = barRectangles[0][i].y + barRectangles[0][i].height - barRectangles[0][i].y;
          }
        }

        int centery = 0;
        if (i < barRectangles[0].length) {
          centery = barRectangles[0][i].y + heig/2;
        }

        int y2 = centery - aLabelSize.height/2;

        // Level text moves down to its baseline. Tilts past 90 align with the top of the group,
        // and other tilts except 90 align with its bottom.
        if (angle%180 == 0) {
          y2 = y2+curFontMetrics.getAscent() - 1;
        } else if (angle%180 > 90) {
          y2 = centery - heig/2;
        } else if (angle%180 != 90) {
          y2 = centery + heig/2 - aLabelSize.height;
        }

        if (centery >= plotArea.y && centery <= plotArea.y+plotArea.height-(display3dOn ? depth3dPoint.y : 0)) {
          int x = plotArea.x-aLabelSize.width-3;

          if (display3dOn) {
            x -= depth3dPoint.x;
          }

          if (chart.isSampleScrollerOn()) {
            x -= 10;
          }

          // Move the labels left of negative bars that carry value labels
          if (chart.isValueLabelsOn() && chart.valueLabelStyle == OUTSIDE && chart.getLowerRange(0) < 0.0) {
            int rightMostAtZero = plotArea.x+plotArea.width;
            int width = 0;
            double combinedValue = 0.0;

            for (int j = 0; j < barRectangles.length; j++) {
              if (chart.getSampleValue(j, i) >= 0.0) continue;

              if (barType == STACKED_BARS) {
                combinedValue += chart.getSampleValue(j, i);
              } else {
                combinedValue = chart.getSampleValue(j, i);
              }

              if (barRectangles[j][i].x < rightMostAtZero) {
                String curLabelPrefix = getLabel("valueLabelPrefix");
                String curLabelPostfix = getLabel("valueLabelPostfix");
                rightMostAtZero = barRectangles[j][i].x;
                String curLabel = chart.formatSeriesNumber(j, combinedValue);
                curLabel = (curLabelPrefix != null ? curLabelPrefix+curLabel : curLabel);
                width = curFontMetrics.stringWidth(curLabelPostfix != null ? curLabel+curLabelPostfix : curLabel);
              }
            }
            int leftEdge = plotArea.x - (display3dOn ? depth3dPoint.x : 0);
            x = Math.min(x, rightMostAtZero - width - aLabelSize.width - 3);
            x = Math.max(x, leftEdge - width - aLabelSize.width - 3);
            x = Math.min(x, leftEdge - (chart.isSampleScrollerOn() ? 10 : 0) - aLabelSize.width - 3);
          }

          // Automatic spacing works along y the same way it works along x on vertical grids.
          if (chart.isAutoLabelSpacingOn()) {
            if (sampleLabels[i] != null && sampleLabels[i].trim().length() > 0) {
              if (y2 > xe || i == 0) {
                paintLabel(g, sampleLabels[i], x, y2, labelSize, 0, angle, false);
                xe = y2 + aLabelSize.height;
              }
            }
          } else {
            paintLabel(g, sampleLabels[i], x, y2, labelSize, 1, angle, false);
          }
        }
      }
    }
  }

  /**
   * Clips the actual maximum data area of the bar chart. i.e. clips away the area outside the bars range.
   * @param plotArea The plot area bounds.
   * @return The clipped plot area.
   */
  protected Rectangle getLineChartBounds(Rectangle plotArea) {
    // plotAreaBims is the same object as plotArea, so the changes below also apply to the caller's
    // rectangle.
    Rectangle plotAreaBims = plotArea;
    int barsPerSample = 1;

    if (barType == GROUPED_BARS) {
      barsPerSample = getSeriesCount();
    }

    if (getSampleCount() > 1 && barRectangles != null && barRectangles.length > 0) {
      if (barRectangles[0] != null && barRectangles[0].length > 0) {
        // With more than one sample, the bounds shrink on both sides by the distance from the
        // plot's left edge to the centre of the first bar group. Example: plot x 50, first bar at
        // x 60 with width 10, and two grouped series give an offset of 20, so x becomes 70 and the
        // width loses 40.
        int offset = barRectangles[0][0].x + (barRectangles[0][0].width*barsPerSample)/2 - plotArea.x;
        plotAreaBims.x += offset;    //Part to right
        plotAreaBims.width -= 2*offset;   //Cut size

        // Overlapped bars add back half of the unused per-series depth share on each side.
        if (barType == OVERLAPPED_BARS) {
          int addSpace = (int)Math.round((double) depth3dPoint.x / getSeriesCount() * (1.0-barWidth) * 0.5);
          plotAreaBims.x -= addSpace;
          plotAreaBims.width += (addSpace*2);
        }
      }
    }

    return plotAreaBims;
  }

  /** Calculates the location of given sample on screen. */
  protected Point getSampleCenter(int series, int index) {
    Rectangle clippingBims = new Rectangle(chart.getGraphBounds());

    // The graph bounds are moved by the 3D depth so that they cover the shifted bars.
    if (display3dOn) {
      clippingBims.x -= depth3dPoint.x;
      clippingBims.y -= depth3dPoint.y;
    }

    // Get rectangle of the bar. A copy is cut below, so the stored geometry stays as it is.
    Rectangle bims = getBarRectangle(series, index);

    if (bims != null) {
      bims = new Rectangle(bims);
      // The top and left trims cut 1 px and 2 px beyond the bounds edge. The centre of the trimmed
      // bar is returned only if it lies inside the bounds; otherwise the result is null.
      if (bims.y < clippingBims.y) {
        bims.height -= (1+clippingBims.y - bims.y);
        bims.y = clippingBims.y;
      }

      if (bims.y+bims.height > clippingBims.y+clippingBims.height) {
        bims.height -= (bims.y+bims.height - (clippingBims.y+clippingBims.height));
      }

      if (bims.x+bims.width>clippingBims.x+clippingBims.width) {
        bims.width = clippingBims.x+clippingBims.width - bims.x;
      }

      if (bims.x < clippingBims.x) {
        bims.width -= (2+clippingBims.x - bims.x);
        bims.x = clippingBims.x;
      }

      Point p = new Point(bims.x+bims.width/2, bims.y+bims.height/2);

      if (clippingBims.contains(p)) {
        return p;
      }
    }

    return null;
  }

  /** The renderer calculates the rectangular area consumed by any bar. Using this method the rectangular area
      of given bar can be fetched. */
  Rectangle getBarRectangle(int series, int index) {
    // Returns the stored Rectangle itself, so changes made by a caller alter the bar geometry. Any
    // index outside the table gives null.
    if (barRectangles == null || series < 0 || index < 0 || series >= barRectangles.length || index >= barRectangles[series].length) {
      return null;
    }

    return barRectangles[series][index];
  }

  private Rectangle reserveLabelSpace(Rectangle plotArea) {
    boolean valueLabelsOn = chart.isValueLabelsOn(0);
    boolean sampleLabelsOn = chart.isSampleLabelsOn();
    boolean seriesLabelsOn = chart.isSeriesLabelsOn();
    int valueLabelStyle = chart.getValueLabelStyle();
    int sampleLabelStyle = chart.getSampleLabelStyle();
    int seriesLabelStyle = chart.getSeriesLabelStyle();
    boolean inlineLabelsOn = (valueLabelsOn && valueLabelStyle == OUTSIDE) | (sampleLabelsOn && sampleLabelStyle == OUTSIDE) | (seriesLabelsOn && seriesLabelStyle == OUTSIDE);

    // Without outside labels, the same area object is returned unchanged.
    if (!inlineLabelsOn)
      return plotArea;

    Rectangle retBims = new Rectangle(plotArea);
    int angle = 0;
    // The series font is the default, overridden by the value settings and then by the sample
    // settings.
    Font curFont = getFont("seriesLabelFont");
    if (valueLabelStyle == OUTSIDE && valueLabelsOn) {
      angle = getLabelAngle("valueLabelAngle");
      curFont = getFont("valueLabelFont");
    }

    if (sampleLabelStyle == OUTSIDE && sampleLabelsOn) {
      angle = getLabelAngle("sampleLabelAngle");
      curFont = getFont("sampleLabelFont");
    }

    FontMetrics curFontMetrics = getFontMetrics(curFont);
    int n = getSeriesCount();
    int m = getSampleCount();
    int maxHeightPos = 0;
    int maxHeightNeg = 0;
    double maxValue = 0.0;
    double minValue = 0.0;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < m; j++) {
        String curLabel = chart.constructLabel(i, j, OUTSIDE, seriesLabelsOn, null);

        // For stacks, the label text is built like the stack total label, but from each single
        // value.
        if (barType == STACKED_BARS) {
          double sampleValue = chart.getSampleValue(i, j);
          String valueLabel = chart.formatSeriesNumber(0, sampleValue);
          String thePrefix = getLabel("valueLabelPrefix");
          String thePostfix = getLabel("valueLabelPostfix");

          valueLabel = thePrefix != null ? thePrefix+valueLabel : valueLabel;
          valueLabel = thePostfix != null ? valueLabel+thePostfix : valueLabel;

          String sampleLabel = "";
          if (sampleLabelsOn && sampleLabelStyle == OUTSIDE) {
            sampleLabel = chart.getSampleLabel(j);
            if (sampleLabel != null && !sampleLabel.endsWith("\n") && valueLabel != null && valueLabelStyle == OUTSIDE)
              sampleLabel += " : ";
          }

          curLabel = sampleLabel;
          if (valueLabelStyle == OUTSIDE) curLabel += valueLabel;
        }

        Dimension labelSize = getLabelSize(curLabel, curFontMetrics);
        Dimension aLabelSize = getAngledLabelSize(labelSize, angle);
        double sampleValue = chart.getSampleValue(i, j);

        // maxValue and minValue start at 0, so only values beyond zero in the range's direction
        // set new extremes. A tie with the current maximum keeps the larger label. Sizes are label
        // heights on vertical grids and text widths on horizontal ones.
        if (sampleValue == maxValue) {
          maxHeightPos = Math.max(maxHeightPos, gridAlignment == VERTICAL ? aLabelSize.height : curFontMetrics.stringWidth(curLabel));
        }

        double topLimit = chart.getRange(0);
        double bottomLimit = chart.getLowerRange(0);

        if ((sampleValue > maxValue && topLimit > bottomLimit) || (sampleValue < maxValue && topLimit < bottomLimit)) {
          maxValue = sampleValue;
          maxHeightPos = gridAlignment == VERTICAL ? aLabelSize.height : curFontMetrics.stringWidth(curLabel);
        }

        if ((sampleValue < minValue && topLimit > bottomLimit) || (sampleValue > minValue && topLimit < bottomLimit)) {
          minValue = sampleValue;
          maxHeightNeg = gridAlignment == VERTICAL ? aLabelSize.height : curFontMetrics.stringWidth(curLabel);
        }
      }
    }

    if (angle%180 == 0 && gridAlignment == VERTICAL) {
      maxHeightNeg -= curFontMetrics.getDescent();
    }

    // The reserve comes off the top and bottom on vertical grids, and off the left and right on
    // horizontal ones. Example: values 40 and -15 with 14 px labels and a descent of 3 shrink a
    // vertical area by 14 at the top and 11 at the bottom.
    if (gridAlignment == VERTICAL) {
      retBims.y += maxHeightPos;
      retBims.height -= maxHeightPos+maxHeightNeg;
    } else {
      retBims.x += maxHeightNeg;
      retBims.width -= (maxHeightPos+maxHeightNeg);
    }

    return retBims;
  }

  /** Calculates the graph bounds of the bar chart within the given chart area. */
  protected void calculateGraphBounds(Rectangle chartArea) {
    // Legend space is taken first. The type, alignment, 3D flag and bar width are cached here as
    // in calculateChartData.
    legendRenderer.calculateGraphBounds(legend, chartArea);
    gridAlignment = chart.getGridAlignment();
    barType = chart.getBarType();
    display3dOn = chart.is3DModeOn();
    barWidth = chart.getBarWidth();

    Dimension dim = chart.getSize();
    // The given chart area is turned into four margins against the component size and rebuilt from
    // them at the end.
    int left = chartArea.x;
    int right = dim.width - chartArea.width - chartArea.x;
    int top = chartArea.y;
    int bottom = dim.height - chartArea.height - chartArea.y;

    String[] samplLabels = null;
    Font curFont = getFont("sampleLabelFont");
    int curAngle = getLabelAngle("sampleLabelAngle");

    // Below labels come from this renderer or, failing that, from the first overlay that paints
    // them, as in paintGrid. Bar labels override sample labels.
    if (!isAnyBelowLabelsOn()) {
      for (int i = 0; i < overlayRenderers.size(); i++) {
        ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
        if (renderer != null && renderer.chart instanceof Chart && renderer.isAnyBelowLabelsOn()) {
          curFont = renderer.getFont("sampleLabelFont");
          curAngle = renderer.getLabelAngle("sampleLabelAngle");
          samplLabels = ((Chart)renderer.chart).getSampleLabels();
          if (renderer instanceof BarChartRenderer && ((BarChart)renderer.chart).isBarLabelsOn()) {   //Overrides if sample label overlayed
            curFont = renderer.getFont("barLabelFont");
            curAngle = renderer.getLabelAngle("barLabelAngle");
            samplLabels = ((BarChart)renderer.chart).getBarLabels();
          }
          break;
        }
      }
    } else {
      samplLabels = chart.getSampleLabels();
      if (chart.isBarLabelsOn()) {   //Overrides if sample label overlayed
        curFont = getFont("barLabelFont");
        curAngle = getLabelAngle("barLabelAngle");
        samplLabels = chart.getBarLabels();
      }
    }

    if (samplLabels != null) {
      FontMetrics curFontMetrics = getFontMetrics(curFont);

      // Vertical grids add the tallest angled label to the bottom margin, less the maximum descent
      // for level text. Horizontal grids add the widest label to the left margin.
      if (gridAlignment == VERTICAL) {
        int maxHeight = 0;
        for (int i=0; i < samplLabels.length; i++) {
          maxHeight = Math.max(getAngledLabelSize(getLabelSize(samplLabels[i], curFontMetrics), curAngle).height, maxHeight);
        }
        int curHeight = maxHeight;
        if (curAngle%180 == 0) curHeight = curHeight-curFontMetrics.getMaxDescent();
        bottom = bottom+curHeight;
      } else {
        int maxWidth = 0;
        for (int i=0; i < samplLabels.length; i++) {
          maxWidth = Math.max(maxWidth, getAngledLabelSize(getLabelSize(samplLabels[i], curFontMetrics), curAngle).width);
        }
        left = left+maxWidth;
      }
    }

    // reserveLabelSpace works on the area inside these margins, and its result is turned back into
    // margins.
    Rectangle savedChartArea = reserveLabelSpace(new Rectangle(left, top, dim.width-left-right, dim.height-top-bottom));
    left = savedChartArea.x;
    right = dim.width - savedChartArea.width - savedChartArea.x;
    top = savedChartArea.y;
    bottom = dim.height - savedChartArea.height - savedChartArea.y;

    // On horizontal grids, the widest upper and lower range limit labels set the minimum right and
    // left margins to half their width plus 5 px. Ranges after the first use keys suffixed with
    // their index plus one, such as rangeLabelPrefix_2 for range 1.
    if (gridAlignment == HORIZONTAL) {
      int widestNegLabel = 0;
      int widestLabel = 0;

      for (int i = 0; i < chart.getRangeCount(); i++) {
        if (!chart.isRangeOn(i)) continue;
        if (!chart.isRangeLabelsOn(i)) continue;

        FontMetrics curFontMetrics = getFontMetrics(getFont("rangeLabelFont"));
        String thePrefix, thePostfix;

        if (i == 0) {
          thePrefix = getLabel("rangeLabelPrefix");
          thePostfix = getLabel("rangeLabelPostfix");
        } else {
          thePrefix = getLabel("rangeLabelPrefix_"+(i+1));
          thePostfix = getLabel("rangeLabelPostfix_"+(i+1));
        }

        int decimalCount = chart.getRangeDecimalCount(i);
        double topLimit = chart.getRange(i);
        double bottomLimit = chart.getLowerRange(i);
        String upperLimit = chart.formatRangeNumber(decimalCount, topLimit);
        String lowerLimit = chart.formatRangeNumber(decimalCount, bottomLimit);

        if (topLimit < bottomLimit) {
          upperLimit = chart.formatRangeNumber(decimalCount, bottomLimit);
          lowerLimit = chart.formatRangeNumber(decimalCount, topLimit);
        }

        upperLimit = (thePrefix != null ? thePrefix+upperLimit : upperLimit);
        lowerLimit = (thePrefix != null ? thePrefix+lowerLimit : lowerLimit);
        upperLimit = (thePostfix != null ? upperLimit+thePostfix : upperLimit);
        lowerLimit = (thePostfix != null ? lowerLimit+thePostfix : lowerLimit);

        widestLabel = Math.max(curFontMetrics.stringWidth(upperLimit), widestLabel);
        widestNegLabel = Math.max(curFontMetrics.stringWidth(lowerLimit), widestNegLabel);
      }


      left = Math.max(widestNegLabel/2+5, left);
      right = Math.max(widestLabel/2+5, right);
    }

    // An explicit depth d adds d/1.25 to the bottom and d*1.25 to the left, matching the offset
    // calculateChartData derives from it. Otherwise the margins follow the bar thickness over c
    // bars. Example: width 500, 10 samples and barWidth 0.8 grow the left margin by 45, leaving a
    // width of 455. The bottom then grows by round(45*0.8/1.25), which is 29, because 455/10 is an
    // integer division.
    if (display3dOn) {
      if (chart.depth3d >= 0) {
        bottom = (int)(bottom + chart.depth3d / 1.25f);
        left = (int)(left + chart.depth3d * 1.25f);
      } else {
        int c = Math.max(1, getSampleCount());
        if (barType == GROUPED_BARS) {
          c = c * Math.max(1, getSeriesCount());
        }

        if (gridAlignment == VERTICAL) {
          chartArea.width = dim.width - left - right;
          double x = 0.0;
          if (c + barWidth*1.25 > 0.0)
            x = (chartArea.width*barWidth*1.25)/(c + barWidth*1.25);
          left = (int)(left + Math.round(x));
          chartArea.width = dim.width - left - right;
          double y = 0.0;
          if (c > 0)
            y = ((chartArea.width/c) * barWidth);
          bottom = bottom + (int)Math.round(y/1.25);
        } else {
          int h = 0;
          if (1.25f*c + barWidth*0.75 > 0.0)
            h = (int)((chartArea.height * barWidth*0.75)/(1.25f*c + barWidth*0.75));
          bottom = bottom + h;
          chartArea.height = dim.height - top - bottom;
          left += Math.round(((chartArea.height/c) * barWidth*1.25 * 0.75));
        }
      }
    }

    // The chart area is written back in place, so callers see the result through the argument, and
    // the grid is laid out within it.
    chartArea.x = left;
    chartArea.width = dim.width - left - right;
    chartArea.y = top;
    chartArea.height = dim.height - top - bottom;
    gridRenderer.layoutGraphBounds(chart.getGrid(), chartArea);
  }

  /** Method belonging to the drawing engine. Paints a label as a floating box next to the given bar. */
  protected void paintFloatingLabel(Graphics g, String label, Rectangle plotArea, int sampleIndex, int seriesIndex, Font textFont, FontMetrics textFontMetrics) {
    // A null label, out-of-range indices or missing metrics draw nothing. So does a bar lying
    // outside the plot widened by the 3D depth.
    if (label == null || seriesIndex < 0 || seriesIndex >= getSeriesCount() || sampleIndex < 0 || sampleIndex >= getSampleCount() || textFontMetrics == null)
      return;

    Rectangle barBims = barRectangles[seriesIndex][sampleIndex];
    if (barBims == null) return;

    if (gridAlignment == VERTICAL) {
      if (barBims.x+barBims.width < plotArea.x-(display3dOn ? depth3dPoint.x : 0) || barBims.x > plotArea.x+plotArea.width) return;
      if (barBims.y+barBims.height < plotArea.y || barBims.y > plotArea.y+plotArea.height-(display3dOn ? depth3dPoint.y : 0)) return;
    } else {
      if (barBims.y+barBims.height < plotArea.y || barBims.y > plotArea.y+plotArea.height-(display3dOn ? depth3dPoint.y : 0)) return;
      if (barBims.x+barBims.width < plotArea.x-(display3dOn ? depth3dPoint.x : 0) || barBims.x > plotArea.x+plotArea.width) return;
    }

    // Get dimension for floating label
    Dimension labelSize = getLabelSize(label, getFontMetrics(textFont));

    // Vertical grids centre the box on the bar. Horizontal grids follow the pointer's x unless
    // lastPoint.x is negative.
    int boxx = 0;
    if (gridAlignment == VERTICAL) {
      boxx = barBims.x+barBims.width/2-labelSize.width/2+1;
    } else {
      boxx = ((lastPoint.x < 0) ? barBims.x+barBims.width/2-labelSize.width/2 : lastPoint.x-labelSize.width/2);
    }

    // The box follows the pointer's y on vertical grids. Horizontal grids, or a negative
    // lastPoint.y, centre it on the bar.
    int boxy = lastPoint.y-labelSize.height+textFontMetrics.getAscent();
    if (gridAlignment == HORIZONTAL || lastPoint.y < 0) {
      boxy = barBims.y+barBims.height/2-labelSize.height/2+textFontMetrics.getAscent();
    }

    // Stacked labels that would rise above their segment are pushed down inside it. In 3D mode, a
    // pointer above a vertical bar's front top slides the box along the depth diagonal. Example:
    // an offset of (20, -16) and a pointer 8 px above the bar top move the box 10 px right. The
    // box is then kept 10 px left of the next bar, or of that bar's point on the diagonal.
    if (barType == STACKED_BARS && boxy-labelSize.height/2 < barBims.y) {
      boxy = barBims.y + labelSize.height/2 + 1;
    } else if (display3dOn && depth3dPoint.y != 0 && gridAlignment == VERTICAL && lastPoint.y < barBims.y && lastPoint.y >= 0) {
      boxx += (-depth3dPoint.x * (barBims.y-lastPoint.y)/depth3dPoint.y);
      Rectangle otherBim = null;

      if (seriesIndex < getSeriesCount()-1) {
        otherBim = barRectangles[seriesIndex+1][sampleIndex];
      } else if (sampleIndex < getSampleCount()-1) {
        otherBim = barRectangles[0][sampleIndex+1];
      }

      if (otherBim != null) {
        int otherPoint = (int)((double)-depth3dPoint.x * (otherBim.y-lastPoint.y)/depth3dPoint.y);
        if (boxy >= otherBim.y && boxx > otherBim.x-10) {
          boxx = otherBim.x-10;
        } else if (boxy < otherBim.y && boxx > otherBim.x+otherPoint-10) {
          boxx = otherBim.x+otherPoint-10;
        }
      }
    }

    // The border uses the chart foreground. With multi-colour on, it uses the darkened colour of
    // the sample for a single series, or of the series otherwise.
    Color borderColor = chart.getChartForeground();
    if (getSeriesCount() == 1 && chart.isMultiColorOn()) {
      borderColor = Renderer.getDarker(chart.getSampleColor(sampleIndex));
    } else if (chart.isMultiColorOn()) {
      borderColor = Renderer.getDarker(chart.getSampleColor(seriesIndex));
    }

    paintFloatingLabelBox(g, label, boxx, boxy, labelSize, borderColor, textFontMetrics);
  }

  protected boolean isAnyFloatingLabelsOn(int series) {
    int valueLabelStyle = chart.getValueLabelStyle();
    int sampleLabelStyle = chart.getSampleLabelStyle();
    int seriesLabelStyle = chart.getSeriesLabelStyle();
    // Floating labels are on for this series when its value labels are FLOATING, any sample labels
    // are FLOATING or BELOW_AND_FLOATING, or series labels are FLOATING.
    return (chart.isValueLabelsOn(series) && valueLabelStyle == FLOATING) |
                       (chart.isSampleLabelsOn() && (sampleLabelStyle == FLOATING || sampleLabelStyle == BELOW_AND_FLOATING)) |
                       (chart.isSeriesLabelsOn() && seriesLabelStyle == FLOATING);
  }

  /**
   * <p>Returns true if sample labels below the bars or bar labels are enabled.</p>
   */
  protected boolean isAnyBelowLabelsOn() {
    int sampleLabelStyle = chart.getSampleLabelStyle();
    return (chart.isSampleLabelsOn() && (sampleLabelStyle == BELOW || sampleLabelStyle == BELOW_AND_FLOATING)) | chart.isBarLabelsOn();
  }
}
