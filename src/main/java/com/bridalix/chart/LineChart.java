package com.bridalix.chart;

import java.awt.Color;
import java.awt.Point;
import java.util.Hashtable;

/**
  A line chart: one line per series through its sample values, drawn by a LineChartRenderer,
  with optional sample highlights, filled areas between lines, 3D and tube lines.
**/
public class LineChart extends Chart
{
    int[][] boundingLines;            // per area: the two lines it lies between
    Color[] boundingLineColors;       // per area: the start color of its fill
    private Color[] areaColors2;      // per area: the end color of its fill
    private int[] lineWidths, lineStyles, highlightStyles, highlightSizes;
    private float[][] lineStrokes;
    private double[] line3DDepths;
    private boolean[] connectedLines, seriesLines, outlines, highlights;
    private int line3DLayout;
    private boolean stackedOn;
    private Hashtable highlightImages;

    public LineChart()
    {
        this(1, 5, 100.0, 0.0);
    }

    public LineChart(int seriesCount, int sampleCount, double range, double rangeLow)
    {
        super(seriesCount, sampleCount);
        chartType = "line";
        boundingLines = new int[0][];
        boundingLineColors = new Color[0];
        areaColors2 = new Color[0];
        highlightImages = new Hashtable();
        setRange(0, range);
        setLowerRange(0, rangeLow);
        renderer = new LineChartRenderer(this);
        // All per-series line settings start sized to the series count, so the setters and getters
        // below can index them directly.
        checkDataIntegrity();
    }

    /** Sizes the per-series line settings along with the other per-series arrays. */
    protected void checkDataIntegrity()
    {
        super.checkDataIntegrity();
        int n = getSeriesCount();
        // Only lineWidths is checked, because every per-series array is always replaced together
        // here and so shares its length.
        if(lineWidths != null && lineWidths.length == n)
            return;
        // Settings of the first old series are kept and new series get defaults: width 2, style 0,
        // highlight size 6, depth 1.0, line and outline on, connected lines and highlights off.
        // For example, going from 3 to 5 series keeps series 0-2 and fills 3-4; shrinking drops
        // the trailing series.
        int old = lineWidths == null ? 0 : lineWidths.length;
        // A null array counts as empty, so the first call fills every series with defaults.
        lineWidths = resize(lineWidths, n, 2);
        lineStyles = resize(lineStyles, n, 0);
        highlightStyles = resize(highlightStyles, n, 0);
        highlightSizes = resize(highlightSizes, n, 6);
        float[][] ls = new float[n][];
        double[] ld = new double[n];
        boolean[][] flags = {new boolean[n], new boolean[n], new boolean[n], new boolean[n]};
        for(int i = 0; i < n; i++)
        {
            boolean kept = i < old;
            ls[i] = kept ? lineStrokes[i] : null;
            ld[i] = kept ? line3DDepths[i] : 1.0;
            flags[0][i] = kept ? connectedLines[i] : false;
            flags[1][i] = kept ? seriesLines[i] : true;
            flags[2][i] = kept ? outlines[i] : true;
            flags[3][i] = kept ? highlights[i] : false;
        }
        lineStrokes = ls;
        line3DDepths = ld;
        connectedLines = flags[0];
        seriesLines = flags[1];
        outlines = flags[2];
        highlights = flags[3];
    }

    /** Per-series setters take -1 for all series and ignore other indices out of range. */
    private boolean isSeriesIndex(int series)
        {return series >= -1 && series < getSeriesCount();}

    private static int[] resize(int[] a, int n, int fill)
    {
        int[] r = new int[n];
        for(int i = 0; i < n; i++)
            r[i] = (a != null && i < a.length) ? a[i] : fill;
        return r;
    }

    /** Returns the position of a sample as last drawn, or null if it has none. */
    public Point getSamplePoint(int series, int sample)
    {
        // Points are indexed [series][sample][x or y]; the array stays null until the renderer has
        // drawn.
        int[][][] points = ((LineChartRenderer)renderer).samplePoints;
        if(points == null || series < 0 || series >= points.length || sample < 0 || sample >= points[series].length)
            return null;
        // A new Point is returned, so callers cannot change the renderer's stored positions.
        return new Point(points[series][sample][0], points[series][sample][1]);
    }

//---------------------------- Lines ----------------------------

    /** Sets the line width of a series, or of all series with -1. */
    public void setLineWidth(int series, int width)
    {
        if(!isSeriesIndex(series))
            return;
        if(series == -1)
            java.util.Arrays.fill(lineWidths, width);
        else
            lineWidths[series] = width;
        needRender = true;
        autoRepaint();
    }

    public int getLineWidth(int series)
        {return lineWidths[series];}

    /** Sets the line style of a series, or of all series with -1: 0 basic, 1 tube. */
    public void setLineStyle(int series, int style)
    {
        if(!isSeriesIndex(series))
            return;
        if(series == -1)
            java.util.Arrays.fill(lineStyles, style);
        else
            lineStyles[series] = style;
        needRender = true;
        // The line style changes the chart calculation as well as the drawing, unlike width or
        // dash changes.
        needChartCalculation = true;
        autoRepaint();
    }

    public int getLineStyle(int series)
        {return lineStyles[series];}

    /** Sets the dash pattern of a series line; null draws it solid. */
    public void setLineStroke(int series, float[] stroke)
    {
        if(!isSeriesIndex(series))
            return;
        lineStrokes[series] = stroke;
        needRender = true;
        autoRepaint();
    }

    public float[] getLineStroke(int series)
        {return lineStrokes[series];}

    /** Sets the 3D depth of a series line as a fraction of its depth slot, or of all series with -1. */
    public void setLine3DDepth(int series, double depth)
    {
        if(!isSeriesIndex(series))
            return;
        if(series == -1)
            java.util.Arrays.fill(line3DDepths, depth);
        else
            line3DDepths[series] = depth;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public double getLine3DDepth(int series)
        {return line3DDepths[series];}

    /** Sets the 3D layout: 0 lines behind each other, 1 lines side by side at full depth. */
    public void setLine3DLayout(int layout)
    {
        line3DLayout = layout;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public int getLine3DLayout()
        {return line3DLayout;}

    /** Bridges samples without value in a series line, or in all series with -1. */
    public void setConnectedLinesOn(int series, boolean state)
    {
        if(!isSeriesIndex(series))
            return;
        if(series == -1)
            java.util.Arrays.fill(connectedLines, state);
        else
            connectedLines[series] = state;
        needRender = true;
        autoRepaint();
    }

    /**
     * Out of range reads as off instead of throwing, unlike the other per-series getters.
     */
    public boolean isConnectedLinesOn(int series)
        {return series >= 0 && series < connectedLines.length && connectedLines[series];}

    /**
     * Applies to every series through the -1 index.
     */
    public void setSeriesLineOn(boolean state)
        {setSeriesLineOn(-1, state);}

    /** Shows or hides the line of a series, or of all series with -1. */
    public void setSeriesLineOn(int series, boolean state)
    {
        if(!isSeriesIndex(series))
            return;
        if(series == -1)
            java.util.Arrays.fill(seriesLines, state);
        else
            seriesLines[series] = state;
        needRender = true;
        autoRepaint();
    }

    public boolean isSeriesLineOn(int series)
        {return seriesLines[series];}

    public void setOutlineOn(int series, boolean state)
    {
        if(!isSeriesIndex(series))
            return;
        outlines[series] = state;
        needRender = true;
        autoRepaint();
    }

    public boolean isOutlineOn(int series)
        {return outlines[series];}

    public void setStackedOn(boolean state)
    {
        stackedOn = state;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public boolean isStackedOn()
        {return stackedOn;}

    public boolean isRightToLeftScrollingOn()
        {return grid.isRightToLeftScrollingOn();}

//---------------------------- Areas ----------------------------

    /** Fills area index between the lines of two series. */
    public void setArea(int index, int line1, int line2)
    {
        // Growing to index + 1 leaves any skipped indices null. For example, area 3 on an empty
        // chart gives four entries, of which 0-2 are null.
        if(index >= boundingLines.length)
        {
            int[][] b = new int[index + 1][];
            System.arraycopy(boundingLines, 0, b, 0, boundingLines.length);
            boundingLines = b;
        }
        // A later call with the same index replaces the pair of lines.
        boundingLines[index] = new int[] {line1, line2};
        needRender = true;
        autoRepaint();
    }

    /** Sets the start color of an area fill. */
    public void setAreaColor(int index, Color color)
    {
        boundingLineColors = setColorAt(boundingLineColors, index, color);
        autoRepaint();
    }

    /** Sets the end color of an area fill. */
    public void setAreaColor2(int index, Color color)
    {
        areaColors2 = setColorAt(areaColors2, index, color);
        autoRepaint();
    }

    /** Returns the end color of an area fill, by default its start color. */
    public Color getAreaColor2(int index)
    {
        // The fallback order is end color, then start color, then light gray (231, 231, 231).
        Color c = index < areaColors2.length ? areaColors2[index] : null;
        if(c == null && index < boundingLineColors.length)
            c = boundingLineColors[index];
        return c != null ? c : new Color(231, 231, 231);
    }

//---------------------------- Sample highlights ----------------------------

    public void setSampleHighlightOn(int series, boolean state)
    {
        if(!isSeriesIndex(series))
            return;
        highlights[series] = state;
        needRender = true;
        autoRepaint();
    }

    public boolean isSampleHighlightOn(int series)
        {return series >= 0 && series < highlights.length && highlights[series];}

    /** A sample is highlighted when its series has highlights on or when it is selected. */
    public boolean isSampleHighlightOn(int series, int sample)
        {return isSampleHighlightOn(series) || isSelected(series, sample);}

    /** Sets the highlight style (0-2 circles, 3-5 squares, 6-8 diamonds) and size of a series. */
    public void setSampleHighlightStyle(int series, int style, int size)
    {
        if(!isSeriesIndex(series))
            return;
        highlightStyles[series] = style;
        highlightSizes[series] = size;
        needRender = true;
        autoRepaint();
    }

    public int getSampleHighlightStyle(int series)
        {return highlightStyles[series];}

    public int getSampleHighlightSize(int series)
        {return highlightSizes[series];}

    /**
      Sets the name of the image drawn as the highlight of a sample; -1 as the sample stands for
      all samples of the series, and -1 as both for all samples of the chart.
    **/
    public void setSampleHighlightImage(int series, int sample, String name)
    {
        // The key is "series_sample", so all-sample entries are stored as, for example, "2_-1" and
        // chart-wide ones as "-1_-1". A null name removes the entry.
        String k = series + "_" + sample;
        if(name != null)
            highlightImages.put(k, name);
        else
            highlightImages.remove(k);
        needRender = true;
        autoRepaint();
    }

    public String getSampleHighlightImage(int series, int sample)
        {return (String)highlightImages.get(series + "_" + sample);}
}
