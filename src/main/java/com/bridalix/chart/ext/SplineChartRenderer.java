/*
 * Draws each chart series as smooth cubic Bézier segments rather than straight lines, and fills
 * the band between two series' splines. Each segment joins two neighbouring sample points, and its
 * control points are set from the points just before and after, so the curve follows the local
 * slope. In 3D mode a segment's curve is copied, shifted by the series' depth offset and reversed,
 * and then joined to the original to form a ribbon that is filled and outlined. Both painting
 * methods read the inherited samplePoints pixel table (series, sample, x/y) and the depth3dPoint
 * offset. They change the clip and reset it to a large rectangle before a normal return.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChartRenderer;
import com.bridalix.chart.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;

/**
 * Overrides area and line painting of the line renderer with spline versions and keeps its own
 * typed reference to the chart for the spline-specific settings.
 */
public class SplineChartRenderer extends LineChartRenderer
{
  double[][] pointCache;

  /**
   * Same object that is passed to the superclass, typed as SplineChart so that the 3D layout,
   * per-series depth and colour settings can be read without casts.
   */
  SplineChart chart;

  public SplineChartRenderer(SplineChart chart)
  {
    super(chart);
    this.chart = chart;
  }

  /**
   * Paints the area underneath the line connecting sample points of
   * two data series, using the specified area color.
   * 
   * @param g
   *          the Graphics to paint on.
   * @param n
   *          series index used for the second area color.
   * @param serieA
   *          first data series index.
   * @param serieB
   *          second data series index.
   * @param bounds
   *          the bounds of the chart.
   * @param color
   *          area color.
   * @param clear
   *          not used.
   */
  protected void paintArea(
    Graphics g, int n, int serieA, int serieB, Rectangle bounds, Rectangle origBounds, Color color, boolean clear)
  {
    // Out-of-range series indices end the call silently, before the clip is touched, so every
    // later samplePoints[serieA] and samplePoints[serieB] lookup has a row.
    if (serieA < 0 || serieA >= samplePoints.length || serieB < 0 || serieB >= samplePoints.length)
    {
      return;
    }

    int numSeries = getSeriesCount();
    // The smallest of the chart sample count and both point rows, e.g. 10, 8 and 9 give 8, so
    // index numSamples - 1 exists in both series.
    int numSamples = Math.min(
      getSampleCount(), Math.min(samplePoints[serieA].length, samplePoints[serieB].length));
    ChartSample[] samplesA = chart.getSamples(serieA);
    ChartSample[] samplesB = chart.getSamples(serieB);
    // Both series need at least one sample object; otherwise nothing is painted and the clip is
    // left unchanged.
    if (samplesA == null || samplesA.length == 0 || samplesB == null || samplesB.length == 0)
    {
      return;
    }

    // Set clip to shrink bounds by one pixel
    if (display3dOn)
    {
      // In 3D the clip extends left by the depth x and is shortened at the bottom by the depth y,
      // so the faces shifted by the depth stay inside it.
      g.setClip(
        bounds.x - depth3dPoint.x + 1, bounds.y + 1, bounds.width + depth3dPoint.x - 1,
        bounds.height - depth3dPoint.y - 1);
    }
    else
    {
      g.setClip(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height + 1);
    }

    Rectangle dataBounds = chart.getDataBounds(bounds);
    // Horizontal gradient across the data area, from the given colour to the second area colour of
    // series n; the darker copy is used for the 3D side ribbons.
    GradientPaint gradient = new GradientPaint(
      dataBounds.x, 0, color, dataBounds.x + dataBounds.width, 0, chart.getAreaColor2(n));
    GradientPaint darkerGradient = new GradientPaint(
      dataBounds.x, 0, Renderer.getDarker(color), dataBounds.x + dataBounds.width, 0,
      Renderer.getDarker(chart.getAreaColor2(n)));

    int serie0depth3dX = depth3dPoint.x, serie0depth3dY = depth3dPoint.y, serieNdepth3dX = depth3dPoint.x, serieNdepth3dY = depth3dPoint.y;
    // Layout 0 splits the full depth evenly among all series, e.g. depth x 12 with 4 series gives
    // 3 each; other layouts give each series the whole depth.
    if (chart.getLine3DLayout() == 0)
    {
      serie0depth3dX = (int)Math.round((double)depth3dPoint.x / (double)numSeries);
      serie0depth3dY = (int)Math.round((double)depth3dPoint.y / (double)numSeries);
      serieNdepth3dX = (int)Math.round((double)depth3dPoint.x / (double)numSeries);
      serieNdepth3dY = (int)Math.round((double)depth3dPoint.y / (double)numSeries);
    }
    // Each series' share is scaled by its own depth fraction; these offsets are used only for the
    // end face polygon below.
    int serie0ndep3dX = (int)(serie0depth3dX * chart.getLine3DDepth(serieA));
    int serie0ndep3dY = (int)(serie0depth3dY * chart.getLine3DDepth(serieA));
    int serieNndep3dX = (int)(serieNdepth3dX * chart.getLine3DDepth(serieB));
    int serieNndep3dY = (int)(serieNdepth3dY * chart.getLine3DDepth(serieB));    

    // compose entire curve
    GeneralPath areaPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);

    // The end face x values are moved left by the full depth, matching sampleCurve, which also
    // shifts every curve left by the depth in 3D.
    int offset3D = (display3dOn ? depth3dPoint.x : 0);
    ((Graphics2D)g).setPaint(darkerGradient);
    // Series A is walked left to right, and each curve is appended with connect set, so the path
    // continues; a segment whose start sample has no value is skipped, and the next appended curve
    // is joined to the path by a straight line across the gap.
    for (int i = 0; i < numSamples - 1; i++)
    {
      // first line
      if (samplesA[i] != null && samplesA[i].hasValue())
      {
        CubicCurve2D.Double curve = sampleCurve(samplesA, serieA, i, i + 1);
        // With the series line off, the 3D side of the segment is filled here as a ribbon made of
        // the curve and its depth-shifted reverse.
        if (display3dOn && !chart.isSeriesLineOn(serieA))
        {
          GeneralPath darkerArea = new GeneralPath();
          darkerArea.append(curve, true);
          darkerArea.append(offsetCurve3D(reverseCurve(curve), serieA), true);
          ((Graphics2D)g).setPaint(darkerGradient);
          ((Graphics2D)g).fill(darkerArea);
        }

        areaPath.append(curve, true);
      }
    }
    // Series B is walked right to left with every curve reversed, so the path runs along A forward
    // and back along B, enclosing the band between them; fill closes the path implicitly.
    for (int i = numSamples - 2; i >= 0; i--)
    {
      // second line
      if (samplesB[i] != null && samplesB[i].hasValue())
      {
        CubicCurve2D.Double curve = reverseCurve(sampleCurve(samplesB, serieB, i, i + 1));
        if (display3dOn && !chart.isSeriesLineOn(serieB))
        {
          GeneralPath darkerArea = new GeneralPath();
          darkerArea.append(curve, true);
          darkerArea.append(offsetCurve3D(reverseCurve(curve), serieB), true);
          ((Graphics2D)g).setPaint(darkerGradient);
          ((Graphics2D)g).fill(darkerArea);
        }

        areaPath.append(curve, true);
      }
    }

    // fill area here!
    ((Graphics2D)g).setPaint(gradient);
    ((Graphics2D)g).fill(areaPath);

    // 3D end face of the area
    if (display3dOn)
    {
      // End face at the last sample: a quadrilateral from the last point of each series to the
      // same points shifted by that series' depth.
      int x1 = getSamplePoint3DX(samplePoints[serieA][numSamples - 1][0], serieA) - offset3D;
      int y1 = getSamplePoint3DY(samplePoints[serieA][numSamples - 1][1], serieA);

      int x2 = getSamplePoint3DX(samplePoints[serieB][numSamples - 1][0], serieB) - offset3D;
      int y2 = getSamplePoint3DY(samplePoints[serieB][numSamples - 1][1], serieB);

      Polygon polygon = new Polygon();
      polygon.addPoint(x1, y1);
      polygon.addPoint(x1 + serie0ndep3dX, y1 + serie0ndep3dY);
      polygon.addPoint(x2 + serieNndep3dX, y2 + serieNndep3dY);
      polygon.addPoint(x2, y2);

      g.setColor(Renderer.getDarker(color));
      g.fillPolygon(polygon);
    }

    // Resets the clip to a rectangle larger than any drawing surface, so later painting is not
    // limited by the clip set above.
    g.setClip(0, 0, 32767, 32767);
  }

  /**
   * Builds the curve between points i0 and i1 of a series; a neighbour without a value is replaced
   * by the segment's own end point, which flattens the curve at that end.
   */
  private CubicCurve2D.Double sampleCurve(ChartSample[] samples, int serie, int i0, int i1)
  {
    int numSamples = chart.getSampleCount();

    int depth3D0x = 0, depth3D0y = 0;
    if (display3dOn)
    {
      int numSeries = chart.getSeriesCount();

      double depth3Dx = depth3dPoint.x;
      double depth3Dy = depth3dPoint.y;
      if (chart.getLine3DLayout() == 0 && !chart.isStackedOn())
      {
        depth3Dx /= (double)numSeries;
        depth3Dy /= (double)numSeries;
      }

      double perc = chart.getLine3DDepth(serie);
      // The shift is half the unused depth share, minus the full depth in x; e.g. depth (20,10)
      // with layout not 0 and fraction 0.5 gives x = 5 - 20 = -15 and y = 2.
      depth3D0x = (int)((1 - perc) * depth3Dx * 0.5) - depth3dPoint.x;
      depth3D0y = (int)((1 - perc) * depth3Dy * 0.5);
    }

    int x0 = samplePoints[serie][i0][0] + depth3D0x;
    int y0 = samplePoints[serie][i0][1] + depth3D0y;
    // A default for when i1 has no point in the table; it is replaced just below when the point
    // exists.
    int x1 = x0 + depth3D0x;
    int y1 = y0 + depth3D0y;
    if (serie < samplePoints.length && i1 < samplePoints[serie].length)
    {
      x1 = samplePoints[serie][i1][0] + depth3D0x;
      y1 = samplePoints[serie][i1][1] + depth3D0y;
    }
    int prevX = i0 > 0 && samples[i0 - 1] != null && samples[i0 - 1].hasValue()
      ? samplePoints[serie][i0 - 1][0] + depth3D0x : x0;
    int prevY = i0 > 0 && samples[i0 - 1] != null && samples[i0 - 1].hasValue()
      ? samplePoints[serie][i0 - 1][1] + depth3D0y : y0;
    // With i1 = i0 + 1, as paintArea passes it, the test i0 < numSamples - 2 keeps i1 + 1 below
    // the chart's sample count.
    int nextX = i0 < numSamples - 2 && samples[i1 + 1] != null && samples[i1 + 1].hasValue()
      ? samplePoints[serie][i1 + 1][0] + depth3D0x : x1;
    int nextY = i0 < numSamples - 2 && samples[i1 + 1] != null && samples[i1 + 1].hasValue()
      ? samplePoints[serie][i1 + 1][1] + depth3D0y : y1;

    return makeControlCurve(
      prevX, prevY, // peekBack
      x0, y0, // first point
      x1, y1, // second point
      nextX, nextY // peekForward
    );
  }

  /**
    * Paints the spline line of the specified series.
    */
   protected void paintLine (Graphics graphics, int n, Rectangle bounds, Rectangle dataBounds, Color color, boolean clear)
   {
     // An invalid series index throws here, whereas paintArea returns quietly.
     final int numSeries = getSeriesCount();
     if (n < 0 || n >= numSeries)
     {
       throw new IllegalArgumentException("Invalid series: " + n);
     }     

     ChartSample[] samples = chart.getSamples(n);
     if (samples == null || samples.length == 0)
     {
       return;
     }

     final boolean stacked = chart.isStackedOn();
     final Color barColor = (!stacked && !clear ? color : Renderer.getDarker(color));
     final boolean is3DMode = chart.is3DModeOn();

     final Graphics g = graphics;

     // A wide clip, so 3D parts reaching outside bounds are not cut; each segment is instead kept
     // or dropped by the visibility test further down.
     g.setClip(0, 0, 10000, 10000);

     // Three gradient levels: the base for 2D lines and stacked fills, the darker one for steep
     // ribbons and outlines, and the darkest one for the ribbon outline.
     final GradientPaint gradient = new GradientPaint(
       dataBounds.x, 0, color, dataBounds.x + dataBounds.width, 0, chart.getSampleColor2(n));
     final GradientPaint darkerGradient = new GradientPaint(
       dataBounds.x, 0, Renderer.getDarker(color), dataBounds.x + dataBounds.width, 0,
       Renderer.getDarker(chart.getSampleColor2(n)));
     final GradientPaint darkestGradient = new GradientPaint(
       dataBounds.x, 0, Renderer.getDarker(Renderer.getDarker(color)), dataBounds.x + dataBounds.width, 0,
       Renderer.getDarker(Renderer.getDarker(chart.getSampleColor2(n))));

     int[] x = new int[4];
     int[] y = new int[4];
     // px and py hold the last point whose sample has a value, starting from point 0; a missing
     // row or point leaves them at 0.
     boolean gotPrev = false;
     int px = 0, py = 0;
     try
     {
       px = samplePoints[n][0][0];
       py = samplePoints[n][0][1];
     }
     catch (IndexOutOfBoundsException ex) {}
     catch (NullPointerException ex) {}
       
     for (int i = 0; i < samples.length - 1; i++)
     {
       if(is3DMode)
       {
         // paint sample color highlight
         ChartSample sample = samples[i];
         // In 3D mode, highlights are painted inside the loop, before segment i, so the ribbon may
         // paint over them; in 2D they are painted after all segments.
         if(chart.isSampleHighlightOn(n, i))
         {
           if(sample != null && sample.hasValue())
           {
             try
             {
               int cx = getSamplePoint3DX(samplePoints[n][i][0], n) - depth3dPoint.x;
               int cy = getSamplePoint3DY(samplePoints[n][i][1], n);
               paintSampleHighlight(graphics, n, i, Math.round(cx), cy, color); 
             }
             catch(Exception ex)
             {
             }
           }
         }
       }

       // A segment is drawn when both ends have values, or when only its end has one and connected
       // lines are on; a line width of 0 or below always suppresses it. For example, a null start
       // with a valued end and connected lines on gives true.
       boolean drawSegment = true;
       drawSegment = drawSegment && samples[i] != null && samples[i].hasValue();
       drawSegment = drawSegment && samples[i + 1] != null && samples[i + 1].hasValue();
       drawSegment = drawSegment | ((samples[i + 1] != null && samples[i + 1].hasValue()) && chart.isConnectedLinesOn(n));
       drawSegment = drawSegment & (chart.getLineWidth(n) > 0);
       try
       {
         // For interior segments this replaces the flag: the segment is dropped only when both of
         // its points equal the last valued point, so zero-length repeats are not drawn.
         if(drawSegment && i > 0 && i < samplePoints[n].length-1)
         {
           drawSegment = samplePoints[n][i][0] != px || samplePoints[n][i][1] != py;
           drawSegment |= samplePoints[n][i + 1][0] != px || samplePoints[n][i + 1][1] != py;
         }

       }
       catch (IndexOutOfBoundsException ex) {}
       catch (NullPointerException ex) {}

       // The last valued point is updated after the duplicate test, so that test compares against
       // earlier samples.
       if (samples[i] != null && samples[i].hasValue())
       {
         try
         {
           px = samplePoints[n][i][0];
           py = samplePoints[n][i][1];
           gotPrev = true;
         }
         catch (IndexOutOfBoundsException ex) {}
         catch (NullPointerException ex) {}
       }

       // gotPrev stays false until a sample with a value is met, so nothing is drawn before the
       // first valued sample.
       if (drawSegment & gotPrev)
       {
         // With connected lines the segment starts at the last valued point, so it bridges samples
         // without values.
         if (chart.isConnectedLinesOn(n)) { x[0] = getSamplePoint3DX(px, n); y[0] = getSamplePoint3DY(py, n); }
         else
         {
           try { x[0] = getSamplePoint3DX(samplePoints[n][i][0], n); y[0] = getSamplePoint3DY(samplePoints[n][i][1], n); }
           catch(Exception ex) {}
         }
         if(samplePoints != null && n < samplePoints.length &&
           i + 1 < samplePoints[n].length)
         {
           x[1] = getSamplePoint3DX(samplePoints[n][i + 1][0], n);
           y[1] = getSamplePoint3DY(samplePoints[n][i + 1][1], n);
         }

         if (is3DMode)
         {
           x[0] -= depth3dPoint.x;
           x[1] -= depth3dPoint.x;
           x[2] -= depth3dPoint.x;
           x[3] -= depth3dPoint.x;
         }

         // For stacked charts, indices 2 and 3 form the lower edge under the segment: the previous
         // series' points, or the bottom of the bounds for series 0.
         if (stacked)
         {
           x[2] = x[1];
           if (n > 0)
           {
             try{ y[2] = getSamplePoint3DY(samplePoints[n - 1][i + 1][1], n); }
             catch(Exception ex) {}
           }
           else
           {
             y[2] = bounds.y + bounds.height;
           }
           
           if (is3DMode)
           {
             y[2] -= depth3dPoint.y;
           }
   
           x[3] = x[0];
           if (n > 0)
           {
             try { y[3] = getSamplePoint3DY(samplePoints[n - 1][i][1], n); }
             catch(Exception ex) {}
           }
           else
           {
             y[3] = bounds.y + bounds.height;
           }
           
           if (is3DMode)
           {
             y[3] -= depth3dPoint.y;
           }
         }
         
         if(chart.isSampleHighlightOn(n))
         {
           x[0] += chart.getSampleHighlightSize(n) / 2;
         }

         boolean show = false;
         // The segment is visible when either end lies in [xStart, xEnd] or when it spans that
         // range; e.g. bounds x 50, width 400 and depth x 10 in 3D give the range 30 to 450.
         int xStart = bounds.x - (is3DMode ? depth3dPoint.x * 2 : 0);
         int xEnd = bounds.x + bounds.width;
         show |= (x[0] >= xStart) && (x[0] <= xEnd);
         show |= (x[1] >= xStart) && (x[1] <= xEnd);
         show |= (x[0] <= xStart) && (x[1] >= xEnd);
         // A visible segment also needs series n to have a point i.
         show &= n < samplePoints.length && i < samplePoints[n].length;
         if (show)
         {
           // compose entire curve
           GeneralPath completeCurve = new GeneralPath(GeneralPath.WIND_NON_ZERO);

           // Half of the unused depth share, added to y values and x values respectively.
           int dep3DY = (int) ((1 - chart.getLine3DDepth(n)) * depth3dPoint.y * 0.5);
           int dep3DX = (int) ((1 - chart.getLine3DDepth(n)) * depth3dPoint.x * 0.5);
           int d3x = (is3DMode ? depth3dPoint.x : 0);
           int d3y = (is3DMode ? depth3dPoint.y : 0);
           // Raw points shifted by the depth and by the half unused share; p0y and m0y are the
           // lower edge y values at i + 1 and i, used for stacked side faces and outlines.
           int p1x = samplePoints[n][i][0] - d3x + dep3DX;
           int p1y = samplePoints[n][i][1] + dep3DY;
           int p2x = samplePoints[n][i + 1][0] - d3x + dep3DX;
           int p2y = samplePoints[n][i + 1][1] + dep3DY;
           int p0y = (n > 0 ? samplePoints[n - 1][i + 1][1] : bounds.y + bounds.height - d3y) + dep3DY;
           int m0y = (n > 0 ? samplePoints[n - 1][i][1] : bounds.y + bounds.height - d3y) + dep3DY;

           if (chart.isSeriesLineOn(n) || clear)
           {
             int numSamples = chart.getSampleCount();

             // A missing neighbour falls back to the segment end plus the depth x; in 3D the
             // subtraction below turns this back into the end point itself.
             int peekBackX = i > 0 && samples[i - 1] != null && samples[i - 1].hasValue()
               ? getSamplePoint3DX(samplePoints[n][i - 1][0], n) : x[0] + depth3dPoint.x;
             int peekBackY = i > 0 && samples[i - 1] != null && samples[i - 1].hasValue()
               ? getSamplePoint3DY(samplePoints[n][i - 1][1], n) : y[0];
             int peekForwardX = i < numSamples - 2 && samples[i + 2] != null && samples[i + 2].hasValue()
               ? getSamplePoint3DX(samplePoints[n][i + 2][0], n) : x[1] + depth3dPoint.x;
             int peekForwardY = i < numSamples - 2 && samples[i + 2] != null && samples[i + 2].hasValue()
               ? getSamplePoint3DY(samplePoints[n][i + 2][1], n ) : y[1];
             // Compensate for translation x3D
             if (is3DMode)
             {
               peekBackX -= depth3dPoint.x;
               peekForwardX -= depth3dPoint.x;
             }

             // Screen y grows downward, so a segment rising faster than 0.69 per pixel sets
             // adjusted and gets the darker fill.
             int adjY = y[0] - y[1];
             int adjX = x[1] - x[0];
             boolean adjusted = (double)adjY / (double)adjX > 0.69;

             GeneralPath front = new GeneralPath(GeneralPath.WIND_NON_ZERO);
             GeneralPath middle = new GeneralPath(GeneralPath.WIND_NON_ZERO);

             completeCurve.moveTo(x[0], y[0]);

             CubicCurve2D.Double curve = makeControlCurve(
               peekBackX, peekBackY, x[0], y[0], x[1], y[1], peekForwardX, peekForwardY);
             CubicCurve2D.Double curveLeft = new CubicCurve2D.Double();
             CubicCurve2D.Double curveRight = new CubicCurve2D.Double();
             // Splits the curve at its parameter midpoint; the halves are paired with the halves
             // of the back curve into front and middle paths.
             curve.subdivide(curveLeft, curveRight);

             ((Graphics2D)g).setPaint(gradient);

             // In 2D, only the curve is stroked, at the series line width, and the stroke is then
             // reset to 1.
             if(!is3DMode)
             {
               ((Graphics2D)graphics).setStroke(new BasicStroke(chart.getLineWidth(n)));
               ((Graphics2D)graphics).draw(curve);
               ((Graphics2D)graphics).setStroke(new BasicStroke(1));
             }
             else
             {
               // The 3D ribbon: the front curve, then its depth-shifted reverse joined to it,
               // closed back to the start, then filled and outlined.
               completeCurve.append(curve, false);
               CubicCurve2D reverse = offsetCurve3D(reverseCurve(curve), n);
               CubicCurve2D.Double reverseLeft = new CubicCurve2D.Double();
               CubicCurve2D.Double reverseRight = new CubicCurve2D.Double();
               reverse.subdivide(reverseLeft, reverseRight);

               front.append(curveLeft, false);
               front.append(reverseRight, true);
               
               middle.append(curveRight, false);
               middle.append(reverseLeft, true);

               completeCurve.append(reverse, true);
               completeCurve.closePath();

               // fill here
               if(adjusted)
                 ((Graphics2D)g).setPaint(darkerGradient);

               ((Graphics2D)g).fill(completeCurve);

               // Antialiasing is turned off and then back to the chart's setting around a loop
               // whose body has no effect.
               boolean antialiasingOn = chart.isAntialiasingOn();
               chart.setAntialiasingOn(false);
               for (int j = 0; j < 100; j++)
               {
                 double s = j / (double) 100;
               }
               chart.setAntialiasingOn(antialiasingOn);

               ((Graphics2D)graphics).setPaint(darkestGradient);
               ((Graphics2D)g).draw(completeCurve);

               // On the first segment of a stacked outlined series, a vertical edge closes the
               // left side from the curve down to the lower edge.
               if (i == 0 && chart.isOutlineOn(n))
               {
                 if (stacked)
                 {
                   graphics.setColor(Renderer.getDarker(color));
                   graphics.drawLine(p1x, p1y, p1x, m0y);
                 }
               }
   
               // On the last segment of a stacked series, a side face from the last point down to
               // the lower edge is extruded by the depth; its colour is the darker second sample
               // colour, or the darker series colour when no second colour is set.
               if (i == samples.length - 2)
                 if(stacked)
                 {
                   int serie0depth3dX = depth3dPoint.x, serie0depth3dY = depth3dPoint.y;
                   if (chart.getLine3DLayout() == 0 && !chart.isStackedOn())
                   {
                     serie0depth3dX = (int)Math.round((double)depth3dPoint.x / (double)numSeries);
                     serie0depth3dY = (int)Math.round((double)depth3dPoint.y / (double)numSeries);
                   }
                   int serie0ndep3dX = (int)(serie0depth3dX * chart.getLine3DDepth(n));
                   int serie0ndep3dY = (int)(serie0depth3dY * chart.getLine3DDepth(n));

                   GeneralPath path = new GeneralPath();
                   path.reset();
                   path.moveTo(p2x, p2y);
                   path.lineTo(p2x + serie0ndep3dX, p2y + serie0ndep3dY);
                   path.lineTo(p2x + serie0ndep3dX, p0y + serie0ndep3dY);
                   path.lineTo(p2x, p0y);
                   path.closePath();

                   Color side3DColor = (chart.getSampleColor2(n) != null ? Renderer.getDarker(chart.getSampleColor2(n)) : Renderer.getDarker(color));
                   graphics.setColor(side3DColor);
                   ((Graphics2D)g).fill(path);

                   if(chart.isOutlineOn(n))
                   {
                     graphics.setColor(Renderer.getDarker(side3DColor));
                     ((Graphics2D)g).draw(path);
                   }
                 }
             }

             // Fills from the curve down to the lower boundary, which is the previous series'
             // spline, reversed so the path comes back right to left, or the chart bottom for
             // series 0.
             if(stacked && chart.isSeriesLineOn(n))
             {
               // paint lower part
               GeneralPath lower = new GeneralPath(GeneralPath.WIND_NON_ZERO);
               lower.append(curve, false);
               if(n > 0)
               {
                 if(is3DMode)
                 {
                   // In 3D this undoes the depth y subtracted when the lower edge y values were
                   // set.
                   y[3] += depth3dPoint.y;
                   y[2] += depth3dPoint.y;
                 }
                 ChartSample[] lowerSamples = chart.getSamples(n-1);

                 int peekBackX2 = i > 0 && lowerSamples[i - 1] != null && lowerSamples[i - 1].hasValue()
                   ? getSamplePoint3DX(samplePoints[n-1][i - 1][0], n-1) : x[3] + depth3dPoint.x;
                 int peekBackY2 = i > 0 && lowerSamples[i - 1] != null && lowerSamples[i - 1].hasValue()
                   ? getSamplePoint3DY(samplePoints[n-1][i - 1][1], n-1) : y[3];
                 int peekForwardX2 = i < numSamples - 2 && lowerSamples[i + 2] != null && lowerSamples[i + 2].hasValue()
                   ? getSamplePoint3DX(samplePoints[n-1][i + 2][0], n-1) : x[2] + depth3dPoint.x;
                 int peekForwardY2 = i < numSamples - 2 && lowerSamples[i + 2] != null && lowerSamples[i + 2].hasValue()
                   ? getSamplePoint3DY(samplePoints[n-1][i + 2][1], n-1 ) : y[2];
                 // Compensate for translation x3D
                 if (is3DMode)
                 {
                   peekBackX2 -= depth3dPoint.x;
                   peekForwardX2 -= depth3dPoint.x;
                 }

                 CubicCurve2D.Double lowerCurve = makeControlCurve(
                   peekBackX2, peekBackY2, x[3], y[3], x[2], y[2], peekForwardX2, peekForwardY2);

                 lower.append(reverseCurve(lowerCurve), true);
               }
               else
               {
                 // Series 0 closes the area with straight lines along the bottom, lowered by the
                 // half unused depth share.
                 lower.lineTo(x[2], y[2] + dep3DY);
                 lower.lineTo(x[3], y[3] + dep3DY);
                 lower.closePath();
               }

               ((Graphics2D)g).setPaint(gradient);
               ((Graphics2D)g).fill(lower);

               // The outline includes the curve, the bottom edge for series 0, the left side on
               // the first segment and the right side on the last segment.
               if(chart.isOutlineOn(n))
               {
                 ((Graphics2D)g).setPaint(darkerGradient);
                 ((Graphics2D)g).draw(curve);
                 if(n == 0)
                 {
                   g.drawLine(p1x, m0y, p2x, p0y);
                 }

                 if (i == 0)
                   g.drawLine(p1x, p1y, p1x, m0y);

                 if (i == chart.getSampleCount() - 2)
                   g.drawLine(p2x, p2y, p2x, p0y);

               }
             }
           }
         }
       }
     }

     // 2D highlights are painted after all segments so they lie on top; only points inside bounds,
     // with one extra pixel on the right, are painted, and a sample whose point lookup fails is
     // skipped.
     if (!is3DMode)
     {
       // Paint highlights on top
       for (int i = 0; samples != null && i < samples.length; i++)
       {
         ChartSample sample = samples[i];
         if ((chart.isSampleHighlightOn(n, i) || chart.isSampleHighlightOn(n)) &&
           sample != null && sample.hasValue())
         {
           try
           {
             int cx = getSamplePoint3DX(samplePoints[n][i][0], n);
             int cy = getSamplePoint3DY(samplePoints[n][i][1], n);
             if(cy >= bounds.y && cy <= bounds.y + bounds.height &&
               cx >= bounds.x && cx <= bounds.x + bounds.width + 1)
             {
               paintSampleHighlight(graphics, n, i, Math.round(cx), cy, color);
             }
           }
           catch(Exception ex)
           {
           }
         }
       }
     }

     // Resets the clip to a large rectangle so that later painting is not restricted.
     g.setClip(0, 0, 32767, 32767);
   }     
     
  /**
   * Evaluates the curve at parameter position with three rounds of linear interpolation, then
   * draws the depth edge from that point. For control x values 0, 0, 10, 10 at 0.5 the rounds give
   * 0, 5, 10, then 2.5, 7.5, then 5.
   */
  private void drawCurveSegment(Graphics g, CubicCurve2D.Double curve, double position)
  {
    double x1 = curve.x1 + (curve.ctrlx1 - curve.x1) * position;
    double y1 = curve.y1 + (curve.ctrly1 - curve.y1) * position;
    double x2 = curve.ctrlx1 + (curve.ctrlx2 - curve.ctrlx1) * position;
    double y2 = curve.ctrly1 + (curve.ctrly2 - curve.ctrly1) * position;
    double x3 = curve.ctrlx2 + (curve.x2 - curve.ctrlx2) * position;
    double y3 = curve.ctrly2 + (curve.y2 - curve.ctrly2) * position;

    x1 = x1 + (x2 - x1) * position;
    y1 = y1 + (y2 - y1) * position;
    x2 = x2 + (x3 - x2) * position;
    y2 = y2 + (y3 - y2) * position;

    int x = (int)Math.round(x1 + ((x2 - x1) * position));
    int y = (int)Math.round(y1 + ((y2 - y1) * position));

    g.drawLine(x, y, x + depth3dPoint.x, y + depth3dPoint.y);
  }

  /**
   * Controls sit one third of the span in from each end, with y taken from the chord slope across
   * each end's neighbours. For (0,100), (30,70), (60,40), (90,10), both slopes are 1 and the
   * controls become (40,60) and (50,50), so a straight run stays straight.
   */
  private CubicCurve2D.Double makeControlCurve(
    int peekBackX, int peekBackY,
    int x0, int y0,
    int x1, int y1,
    int peekForwardX, int peekForwardY)
  {
    boolean adjusted = false;

    adjusted = (double)(y0 - y1) / (double)(x1 - x0) > 0.69;
    boolean adjPeekBack = (double)(peekBackY - y0) / (double)(x0 - peekBackX) > 0.69;
    boolean adjPeekForward = (double)(y1 - peekForwardY) / (double)(peekForwardX - x1) > 0.69;

    double d3dY = (double)depth3dPoint.y;
    double d3dX = (double)depth3dPoint.x;
    double perc = d3dY / d3dX;
    double backGradient = (double)(peekBackY - y1) / (double)(x1 - peekBackX);
    double forwardGradient = (double)(y0 - peekForwardY) / (double)(peekForwardX - x0);

    CubicCurve2D.Double curve = new CubicCurve2D.Double();
    curve.x1 = x0;
    curve.y1 = y0;
    curve.x2 = x1;
    curve.y2 = y1;
    int peekX0 = (x1 - x0) / 3;
    int ctrlY0 = -(int)(backGradient * peekX0);

    int peekX1 = (x1 - x0) / 3;
    int ctrlY1 = -(int)(forwardGradient * peekX1);

    // In 3D, a control y offset is set to 0 where its end point is a local extreme in y, so the
    // curve is flat there and does not overshoot the peak or valley.
    if(display3dOn)
    {
      if (peekBackY <= y0 && y0 >= y1)
        ctrlY0 = 0;

      if (y0 <= y1 && y1 >= peekForwardY)
        ctrlY1 = 0;

      if (peekBackY >= y0 && y0 <= y1)
        ctrlY0 = 0;

      if (y0 >= y1 && y1 <= peekForwardY)
        ctrlY1 = 0;
    }

    curve.ctrlx1 = x0 + peekX0;
    curve.ctrly1 = y0 + ctrlY0;

    curve.ctrlx2 = x1 - peekX1;
    curve.ctrly2 = y1 - ctrlY1;

    return curve;
  }

   /**
    * Controls sit a quarter of the span in from each end. Where the steepness flags of the segment
    * and its neighbour differ, the x offset doubles and y follows the depth ratio in 3D or is 0;
    * otherwise y is a quarter of the rise and x is derived from the neighbour slope.
    */
   private CubicCurve2D.Double makeControlCurveDamped(
     int peekBackX, int peekBackY,
     int x0, int y0,
     int x1, int y1,
     int peekForwardX, int peekForwardY)
   {
      boolean adjusted = false;
      boolean adjPeekBack = false;
      boolean adjPeekForward = false;


      adjusted = (double)(y0 - y1) / (double)(x1 - x0) > 0.69;
      adjPeekBack = (double)(peekBackY - y0) / (double)(x0 - peekBackX) > 0.69;
      adjPeekForward = (double)(y1 - peekForwardY) / (double)(peekForwardX - x1) > 0.69;


      if(x0 == 148 && x1 == 264)
      {
        System.out.println(adjPeekBack + " " + adjusted + " " + adjPeekForward);
      }

      double d3dY = (double)depth3dPoint.y;
      double d3dX = (double)depth3dPoint.x;
      double perc = d3dY / d3dX;
      double backGradient = (double)(peekBackY - y1) / (double)(x1 - peekBackX);
      double forwardGradient = (double)(y0 - peekForwardY) / (double)(peekForwardX - x0);

      CubicCurve2D.Double curve = new CubicCurve2D.Double();
      curve.x1 = x0;
      curve.y1 = y0;
      curve.x2 = x1;
      curve.y2 = y1;
      int peekX0 = (x1 - x0) / 4;
      int peekX1 = peekX0;
      int peekY0 = (y1 - y0) / 4;

      if(adjusted ^ adjPeekBack)
      {
        peekX0 *= 2;
        peekY0 = (display3dOn ? (int)(perc * (double)peekX0) : 0);
      }
      else
      {
        peekY0 = (y1 - y0) / 4;
        if(backGradient != 0)
        {
          peekX0 = (int)Math.abs(peekY0 / backGradient);
        }
      }

      int peekY1 = (y1 - y0) / 4;
      if(adjusted ^ adjPeekForward)
      {
        peekX1 *= 2;
        peekY1 = (display3dOn ? (int)(perc * (double)peekX1) : 0);
      }
      else
      {
        peekY1 = (y1 - y0) / 4;
        if(forwardGradient != 0)
        {
          peekX1 = (int)Math.abs(peekY1 / forwardGradient);
        }
      }

      curve.ctrlx1 = x0 + peekX0;
      curve.ctrly1 = y0 + peekY0;

      curve.ctrlx2 = x1 - peekX1;
      curve.ctrly2 = y1 - peekY1;

      return curve;
   }

   /**
    * Swaps end points and controls so the same shape runs backwards; appending a reversed curve
    * lets a closed outline continue from where the previous edge ended.
    */
   private CubicCurve2D.Double reverseCurve(CubicCurve2D.Double curve)
   {
     CubicCurve2D.Double reversed = new CubicCurve2D.Double();
    
     reversed.x1 = curve.getX2();
     reversed.y1 = curve.getY2();
     reversed.x2 = curve.getX1();
     reversed.y2 = curve.getY1();
     reversed.ctrlx1 = curve.getCtrlX2();
     reversed.ctrly1 = curve.getCtrlY2();
     reversed.ctrlx2 = curve.getCtrlX1();
     reversed.ctrly2 = curve.getCtrlY1();

     return reversed;
   }

   /**
    * Translates all four points by the series' depth share. For example, depth (20,10), two
    * series, layout 0, not stacked and a fraction of 0.5 gives an offset of (5,2).
    */
   private CubicCurve2D.Double offsetCurve3D(CubicCurve2D.Double curve, int n)
   {
     int numSeries = getSeriesCount();
     int x0 = depth3dPoint.x, y0 = depth3dPoint.y;
     if (chart.getLine3DLayout() == 0 && !chart.isStackedOn())
     {
       x0 = (int)Math.round((double)depth3dPoint.x / (double)numSeries);
       y0 = (int)Math.round((double)depth3dPoint.y / (double)numSeries);
     }
     int x = (int)(x0 * chart.getLine3DDepth(n));
     int y = (int)(y0 * chart.getLine3DDepth(n));

     CubicCurve2D.Double offsetted = new CubicCurve2D.Double();
     offsetted.x1 = curve.getX1() + x;
     offsetted.y1 = curve.getY1() + y;
     offsetted.x2 = curve.getX2() + x;
     offsetted.y2 = curve.getY2() + y;
     offsetted.ctrlx1 = curve.getCtrlX1() + x;
     offsetted.ctrly1 = curve.getCtrlY1() + y;
     offsetted.ctrlx2 = curve.getCtrlX2() + x;
     offsetted.ctrly2 = curve.getCtrlY2() + y;
     
     return offsetted;
   }
}
