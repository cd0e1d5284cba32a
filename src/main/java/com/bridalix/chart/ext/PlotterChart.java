package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.Legend;
import com.bridalix.chart.LegendRenderer;
import com.bridalix.chart.Renderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  The x/y plotter chart: each series holds a list of plots, x and y pairs with an optional size
  and label, drawn against an x range and a y range by a PlotterChartRenderer.  Range index 0 is
  the x range and 1 the y range; sides are 0 left, 1 right, 2 top and 3 bottom.  A series index of
  -1 given to a per-series setter applies the value to every series.  Selections are reported to
  item listeners as an int array {series, sample}.
**/
@SuppressWarnings("unchecked")
public class PlotterChart extends GenericChart implements ItemSelectable
{
    /** The settings and plots of one series. */
    private static class Series
    {
        double[][] plots = new double[0][];
        int[] sizes = new int[0];           // per plot; 0 uses the series size
        String[] labels = new String[0];
        int size, style, lineWidth = 1, xDecimals, yDecimals;
        String image, label;
        Color labelColor;
        boolean on = true, connectedLines, sorting, xValueLabelsOn, yValueLabelsOn;
    }

    private Series[] series;
    private long changeTime;
    private double[] highest, lowest;       // limits of the plots, by range index

    // Ranges: null takes the limit from the plots; a null current limit shows the whole range.
    private Double xUpperRange, xLowerRange, yUpperRange, yLowerRange;
    private Double xCurrentUpperRange, xCurrentLowerRange, yCurrentUpperRange, yCurrentLowerRange;
    private double xRangeInterval, yRangeInterval;      // 0 computes the interval
    private int xRangeDecimalCount, yRangeDecimalCount; // -1 is automatic
    private int xMaxValueLineCount, yMaxValueLineCount; // -1 is no limit
    private boolean[] rangeOn, rangeAdjusterOn;
    private Color[] rangeColorsBySide;

    private boolean xAxisOn, yAxisOn, xValueLinesOn, yValueLinesOn;
    private Color xAxisColor, yAxisColor, xValueLinesColor, yValueLinesColor;
    private double[] gridLines;             // percentages of the x range
    private Color gridLinesColor;
    private Color[] gridLineColors;
    private Hashtable xRangeLabels, xRangeLabelColors, xRangeLabelLines;  // keyed by the x value

    // Target value lines by name: label type (1 name, 2 value, 3 both), value and color.
    protected Hashtable rangeNames, rangeValues, rangeColors;
    private int targetLabelsPosition;

    private boolean plotLabelsOn, seriesLabelsOn;
    private int plotLabelStyle, seriesLabelStyle, valueLabelStyle;
    private String plotImage;               // image of the plots of every series
    private Color[] seriesColors;
    private Hashtable urls;

    protected int hoveredSeries, hoveredSample;
    private int selectedSeries, selectedSample;
    private Vector itemListeners;

    public PlotterChart()
    {
        chartType = "plotter";
        grid = new PlotterGrid(this);
        gridRenderer = new PlotterGridRenderer(this);
        series = new Series[] {new Series()};
        highest = new double[2];
        lowest = new double[2];
        // Range numbers start with no decimals, not the automatic -1.
        xRangeDecimalCount = yRangeDecimalCount = 0;
        xMaxValueLineCount = yMaxValueLineCount = -1;
        // Range labels start on the left and bottom sides only.
        rangeOn = new boolean[] {true, false, false, true};
        rangeAdjusterOn = new boolean[4];
        rangeColorsBySide = new Color[4];
        xAxisOn = yAxisOn = true;
        xValueLinesColor = yValueLinesColor = Color.lightGray;
        xRangeLabels = new Hashtable();
        xRangeLabelColors = new Hashtable();
        xRangeLabelLines = new Hashtable();
        rangeNames = new Hashtable();
        rangeValues = new Hashtable();
        rangeColors = new Hashtable();
        targetLabelsPosition = PlotterChartRenderer.RIGHT;
        plotLabelStyle = 3;
        urls = new Hashtable();
        hoveredSeries = hoveredSample = -1;
        selectedSeries = selectedSample = -1;
        itemListeners = new Vector();
        // The renderer is made last, once every setting above has its start value.
        renderer = new PlotterChartRenderer(this);
    }

    public PlotterChartRenderer getChartRenderer()
        {return (PlotterChartRenderer)renderer;}

    /** Returns the grid renderer that the chart renderer uses, the one held in gridRenderer. */
    protected PlotterGridRenderer createGrid()
        {return (PlotterGridRenderer)gridRenderer;}

    protected Legend createLegend()
        {return legend;}

    protected LegendRenderer createLegendRenderer()
        {return legendRenderer;}

    /** Returns the series at the index, or every series for -1. */
    private Series[] pick(int index)
    {
        // Any index other than -1 that is out of range gives an empty array, so the setters using
        // it then do nothing.
        if(index == -1)
            return series;
        if(index >= 0 && index < series.length)
            return new Series[] {series[index]};
        return new Series[0];
    }

//--------------------------------- Series and plots ------------------------------------

    public void setSeriesCount(int count)
    {
        // A negative count gives no series; existing series keep their settings by index, and new
        // ones start with the defaults.
        count = Math.max(0, count);
        Series[] s = new Series[count];
        for(int i = 0; i < count; i++)
            s[i] = i < series.length ? series[i] : new Series();
        series = s;
        calculateLimits();
        needGraphBounds = true;
        autoRepaint();
    }

    public int getSeriesCount()
        {return series.length;}

    /** Returns the number of plots of the longest series. */
    public int getSampleCount()
    {
        // Series with fewer plots leave gaps at the higher samples.
        int count = 0;
        for(int i = 0; i < series.length; i++)
            count = Math.max(count, series[i].plots.length);
        return count;
    }

    public int getSampleCount(int seriesIndex)
        {return series[seriesIndex].plots.length;}

    /**
      Sets the plots of a series, [i][0] x and [i][1] y, with their sizes (0 uses the series
      size).  With plot sorting on, the plots, sizes and labels are sorted by x.
    **/
    public void setPlots(int seriesIndex, double[][] plots, int[] sizes)
    {
        if(seriesIndex < 0 || seriesIndex >= series.length)
            return;
        Series s = series[seriesIndex];
        // Null becomes an empty array, so the plots, sizes and labels are never null.
        s.plots = plots != null ? plots : new double[0][];
        s.sizes = sizes != null ? sizes : new int[0];
        // Sorting happens only here, so turning sorting on later, or setting labels later, does
        // not reorder plots already set.
        if(s.sorting)
            sortPlots(s);
        calculateLimits();
        needGraphBounds = true;
        autoRepaint();
    }

    private static void sortPlots(Series s)
    {
        final double[][] p = s.plots;
        Integer[] order = new Integer[p.length];
        for(int i = 0; i < order.length; i++)
            order[i] = new Integer(i);
        // Arrays.sort on objects is stable, so plots with equal x keep the order they were given
        // in.
        Arrays.sort(order, new Comparator()
        {
            public int compare(Object a, Object b)
                {return Double.compare(p[((Integer)a).intValue()][0], p[((Integer)b).intValue()][0]);}
        });
        double[][] plots = new double[p.length][];
        // Sizes and labels are reordered only when they have exactly one entry per plot; otherwise
        // they keep their old order and so no longer line up with the sorted plots.
        int[] sizes = s.sizes.length == p.length ? new int[p.length] : s.sizes;
        String[] labels = s.labels.length == p.length ? new String[p.length] : s.labels;
        for(int i = 0; i < order.length; i++)
        {
            int k = order[i].intValue();
            plots[i] = p[k];
            if(sizes != s.sizes)
                sizes[i] = s.sizes[k];
            if(labels != s.labels)
                labels[i] = s.labels[k];
        }
        s.plots = plots;
        s.sizes = sizes;
        s.labels = labels;
    }

    public double[][] getPlots(int seriesIndex)
        {return series[seriesIndex].plots;}

    /** Sorts the plots of the series by x when they are set. */
    public void setPlotSortingOn(int seriesIndex, boolean state)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].sorting = state;
    }

    /** Returns the pixel position of a plot as last painted. */
    public Point getSamplePoint(int seriesIndex, int sample)
        {return getChartRenderer().getSampleCenter(seriesIndex, sample);}

    private void calculateLimits()
    {
        // Limits start at 0, so the x and y limits always include zero: plots with x from 5 to 10
        // give a lowest x of 0 and a highest x of 10, and plots all below zero give a highest of
        // 0.
        highest[0] = highest[1] = lowest[0] = lowest[1] = 0;
        for(int i = 0; i < series.length; i++)
        {
            double[][] p = series[i].plots;
            for(int j = 0; j < p.length; j++)
            {
                for(int r = 0; r < 2; r++)
                {
                    highest[r] = Math.max(highest[r], p[j][r]);
                    lowest[r] = Math.min(lowest[r], p[j][r]);
                }
            }
        }
        // Every recount of the limits counts as a data change for hasDataChangedSince(), even when
        // the values are the same as before.
        changeTime = System.currentTimeMillis();
    }

    /** Returns the highest x (range 0) or y (range 1) of the plots, or 0 if none is higher. */
    protected double getHighestValue(int range)
        {return highest[range];}

    /** Returns the lowest x (range 0) or y (range 1) of the plots, or 0 if none is lower. */
    protected double getLowestValue(int range)
        {return lowest[range];}

    /**
     * Any index out of range counts as empty instead of failing.
     */
    public boolean isSeriesEmpty(int seriesIndex)
        {return seriesIndex < 0 || seriesIndex >= series.length || series[seriesIndex].plots.length == 0;}

    /**
     * The test is strictly later, so a change in the same millisecond as the time given is not
     * seen.
     */
    public boolean hasDataChangedSince(long time)
        {return changeTime > time;}

    public void setSeriesOn(int seriesIndex, boolean state)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].on = state;
        autoRepaint();
    }

    public boolean isSeriesOn(int seriesIndex)
        {return series[seriesIndex].on;}

    /** Sets the size of the plots of a series; 0 is the default size, a negative size hides them. */
    public void setPlotSize(int seriesIndex, int size)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].size = size;
        autoRepaint();
    }

    /** Sets the size of each plot of a series; 0 uses the series size. */
    public void setPlotSize(int seriesIndex, int[] sizes)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].sizes = sizes != null ? sizes : new int[0];
        autoRepaint();
    }

    public int getPlotSize(int seriesIndex, int sample)
    {
        Series s = series[seriesIndex];
        // A per-plot size wins only when it is set and non-zero; otherwise the series size is
        // used.
        if(sample >= 0 && sample < s.sizes.length && s.sizes[sample] != 0)
            return s.sizes[sample];
        return s.size;
    }

    /** Sets the plot style: 0-2 circles, 3-5 squares, 6-8 diamonds; outlined, on background, filled. */
    public void setPlotStyle(int seriesIndex, int style)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].style = style;
        autoRepaint();
    }

    public int getPlotStyle(int seriesIndex)
        {return series[seriesIndex].style;}

    /** Sets the name of the image drawn for the plots of a series, -1 for every series. */
    public void setPlotImage(int seriesIndex, String name)
    {
        if(seriesIndex == -1)
            plotImage = name;
        else if(seriesIndex >= 0 && seriesIndex < series.length)
            series[seriesIndex].image = name;
        autoRepaint();
    }

    /** Returns the plot image of a series, or with -1 the one set for every series. */
    public String getPlotImage(int seriesIndex)
    {
        // A valid index returns that series' own image even when it is null; only -1 and indices
        // out of range return the image set for every series.
        if(seriesIndex >= 0 && seriesIndex < series.length)
            return series[seriesIndex].image;
        return plotImage;
    }

    public void setLineWidth(int seriesIndex, int width)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].lineWidth = width;
        autoRepaint();
    }

    public int getLineWidth(int seriesIndex)
        {return series[seriesIndex].lineWidth;}

    public void setConnectedLinesOn(int seriesIndex, boolean state)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].connectedLines = state;
        autoRepaint();
    }

    public boolean isConnectedLinesOn(int seriesIndex)
        {return series[seriesIndex].connectedLines;}

    /** Sets the series colors; null uses the default colors. */
    public void setSeriesColors(Color[] colors)
    {
        seriesColors = colors;
        autoRepaint();
    }

    public Color getSeriesColor(int seriesIndex)
    {
        Color c = null;
        if(seriesColors != null && seriesColors.length > 0)
            c = seriesColors[seriesIndex % seriesColors.length];
        return c != null ? c : DEFAULT_SAMPLE_COLORS[seriesIndex % DEFAULT_SAMPLE_COLORS.length];
    }

//--------------------------------- Labels ------------------------------------

    public void setSeriesLabels(String[] labels)
    {
        // Series past the end of the labels get no label, and extra labels are dropped.
        for(int i = 0; i < series.length; i++)
            series[i].label = labels != null && i < labels.length ? labels[i] : null;
        needGraphBounds = true;
        autoRepaint();
    }

    public String[] getSeriesLabels()
    {
        String[] labels = new String[series.length];
        for(int i = 0; i < labels.length; i++)
            labels[i] = series[i].label;
        return labels;
    }

    public String getSeriesLabel(int seriesIndex)
        {return seriesIndex >= 0 && seriesIndex < series.length ? series[seriesIndex].label : null;}

    /** Returns the custom legend labels, or the series labels when none are set. */
    public String[] getLegendLabels()
    {
        // Custom legend labels replace the series labels as a whole, not entry by entry.
        String[] labels = legend.getLegendLabels();
        return labels != null ? labels : getSeriesLabels();
    }

    /** Returns the custom legend color at the index, or the series color. */
    public Color getLegendColor(int index)
    {
        Color[] col = legend.getLegendColors();
        // Legend colors are taken entry by entry; a missing or null entry uses the series color.
        if(col != null && index >= 0 && index < col.length && col[index] != null)
            return col[index];
        return getSeriesColor(index);
    }

    public void setSeriesLabelsOn(boolean state)
    {
        seriesLabelsOn = state;
        autoRepaint();
    }

    public boolean isSeriesLabelsOn()
        {return seriesLabelsOn;}

    /** Sets where series labels are shown: 0 on the plot, 1 over, 2 under, 4 floating. */
    public void setSeriesLabelStyle(int style)
    {
        seriesLabelStyle = style;
        autoRepaint();
    }

    public int getSeriesLabelStyle()
        {return seriesLabelStyle;}

    /** Sets the color of the labels of a series; null uses the foreground color. */
    public void setSeriesLabelColor(int seriesIndex, Color color)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].labelColor = color;
        autoRepaint();
    }

    public Color getSeriesLabelColor(int seriesIndex)
        {return series[seriesIndex].labelColor;}

    public void setPlotLabels(int seriesIndex, String[] labels)
    {
        if(seriesIndex < 0 || seriesIndex >= series.length)
            return;
        series[seriesIndex].labels = labels != null ? labels : new String[0];
        needGraphBounds = true;
        autoRepaint();
    }

    public String[] getPlotLabels(int seriesIndex)
        {return series[seriesIndex].labels;}

    public String getPlotLabel(int seriesIndex, int sample)
    {
        String[] labels = series[seriesIndex].labels;
        return sample >= 0 && sample < labels.length ? labels[sample] : null;
    }

    public void setPlotLabelsOn(boolean state)
    {
        plotLabelsOn = state;
        needGraphBounds = true;
        autoRepaint();
    }

    public boolean isPlotLabelsOn()
        {return plotLabelsOn;}

    /** Sets where plot labels are shown: 3 below the x axis, 4 floating, 5 both. */
    public void setPlotLabelStyle(int style)
    {
        plotLabelStyle = style;
        needGraphBounds = true;
        autoRepaint();
    }

    public int getPlotLabelStyle()
        {return plotLabelStyle;}

    public void setXValueLabelsOn(int seriesIndex, boolean state)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].xValueLabelsOn = state;
        autoRepaint();
    }

    /** Returns true if x value labels are on for the series, or with -1 for any series. */
    public boolean isXValueLabelsOn(int seriesIndex)
    {
        // With -1 this is true if any series has the labels on; an index out of range gives false.
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            if(s[i].xValueLabelsOn)
                return true;
        return false;
    }

    public void setYValueLabelsOn(int seriesIndex, boolean state)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].yValueLabelsOn = state;
        autoRepaint();
    }

    /** Returns true if y value labels are on for the series, or with -1 for any series. */
    public boolean isYValueLabelsOn(int seriesIndex)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            if(s[i].yValueLabelsOn)
                return true;
        return false;
    }

    /** Sets where value labels are shown: 0 on the plot, 1 over, 2 under, 4 floating. */
    public void setValueLabelStyle(int style)
    {
        valueLabelStyle = style;
        autoRepaint();
    }

    public int getValueLabelStyle()
        {return valueLabelStyle;}

    public void setXValueDecimalCount(int seriesIndex, int count)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].xDecimals = count;
        autoRepaint();
    }

    public int getXValueDecimalCount(int seriesIndex)
        {return series[seriesIndex].xDecimals;}

    public void setYValueDecimalCount(int seriesIndex, int count)
    {
        Series[] s = pick(seriesIndex);
        for(int i = 0; i < s.length; i++)
            s[i].yDecimals = count;
        autoRepaint();
    }

    public int getYValueDecimalCount(int seriesIndex)
        {return series[seriesIndex].yDecimals;}

    /** Returns the label of a plot built for the given style; 4 is the floating label. */
    protected String constructLabel(int seriesIndex, int index, int style, boolean showSuffix, String sufLabel)
        {return getChartRenderer().constructLabel(seriesIndex, index, style);}

//--------------------------------- Ranges ------------------------------------

    public void setXUpperRange(Double value)
    {
        xUpperRange = value;
        // Setting a limit drops the zoomed limit of that side, so the view jumps back to the full
        // range.
        xCurrentUpperRange = null;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * A null limit follows the plots, and so also includes zero.
     */
    public double getXUpperRange()
        {return xUpperRange != null ? xUpperRange.doubleValue() : getHighestValue(0);}

    public void setXLowerRange(Double value)
    {
        xLowerRange = value;
        xCurrentLowerRange = null;
        needGraphBounds = true;
        autoRepaint();
    }

    public double getXLowerRange()
        {return xLowerRange != null ? xLowerRange.doubleValue() : getLowestValue(0);}

    public void setYUpperRange(Double value)
    {
        yUpperRange = value;
        yCurrentUpperRange = null;
        needGraphBounds = true;
        autoRepaint();
    }

    public double getYUpperRange()
        {return yUpperRange != null ? yUpperRange.doubleValue() : getHighestValue(1);}

    public void setYLowerRange(Double value)
    {
        yLowerRange = value;
        yCurrentLowerRange = null;
        needGraphBounds = true;
        autoRepaint();
    }

    public double getYLowerRange()
        {return yLowerRange != null ? yLowerRange.doubleValue() : getLowestValue(1);}

    /** Sets the upper limit of the x range shown, when zoomed. */
    public void setXCurrentUpperRange(double value)
    {
        // Zoomed limits only repaint; they do not ask for new graph bounds as the full limits do.
        xCurrentUpperRange = new Double(value);
        autoRepaint();
    }

    public double getXCurrentUpperRange()
        {return xCurrentUpperRange != null ? xCurrentUpperRange.doubleValue() : getXUpperRange();}

    public void setXCurrentLowerRange(double value)
    {
        xCurrentLowerRange = new Double(value);
        autoRepaint();
    }

    public double getXCurrentLowerRange()
        {return xCurrentLowerRange != null ? xCurrentLowerRange.doubleValue() : getXLowerRange();}

    public void setYCurrentUpperRange(double value)
    {
        yCurrentUpperRange = new Double(value);
        autoRepaint();
    }

    public double getYCurrentUpperRange()
        {return yCurrentUpperRange != null ? yCurrentUpperRange.doubleValue() : getYUpperRange();}

    public void setYCurrentLowerRange(double value)
    {
        yCurrentLowerRange = new Double(value);
        autoRepaint();
    }

    public double getYCurrentLowerRange()
        {return yCurrentLowerRange != null ? yCurrentLowerRange.doubleValue() : getYLowerRange();}

    /** Sets the interval of the x value lines; null or 0 computes it. */
    public void setXRangeInterval(Double value)
    {
        // Null is stored as 0, which asks for the interval to be computed.
        xRangeInterval = value != null ? value.doubleValue() : 0;
        autoRepaint();
    }

    public double getXRangeInterval()
        {return xRangeInterval;}

    public void setYRangeInterval(Double value)
    {
        yRangeInterval = value != null ? value.doubleValue() : 0;
        autoRepaint();
    }

    public double getYRangeInterval()
        {return yRangeInterval;}

    /** Sets the decimals of the x range numbers; -1 shows as many as a number needs, up to 4. */
    public void setXRangeDecimalCount(int count)
    {
        xRangeDecimalCount = count;
        needGraphBounds = true;
        autoRepaint();
    }

    public int getXRangeDecimalCount()
        {return xRangeDecimalCount;}

    public void setYRangeDecimalCount(int count)
    {
        yRangeDecimalCount = count;
        needGraphBounds = true;
        autoRepaint();
    }

    public int getYRangeDecimalCount()
        {return yRangeDecimalCount;}

    /** Sets the most x value lines drawn; -1 for no limit. */
    public void setXMaxValueLineCount(int count)
    {
        xMaxValueLineCount = count;
        autoRepaint();
    }

    public int getXMaxValueLineCount()
        {return xMaxValueLineCount;}

    public void setYMaxValueLineCount(int count)
    {
        yMaxValueLineCount = count;
        autoRepaint();
    }

    public int getYMaxValueLineCount()
        {return yMaxValueLineCount;}

    /**
      Formats a number of the x range (0) or the y range (1) with that range's decimals.  Zero
      gets no decimals.
    **/
    public String formatRangeNumber(int range, double value)
    {
        int decimals = range == 0 ? xRangeDecimalCount : yRangeDecimalCount;
        // Zero gets no decimals whatever the count: with 2 decimals, 1.5 shows as "1.50" but 0 as
        // "0".
        return formatNumber(value, value != 0.0 ? decimals : 0);
    }

    /** Turns the range labels of a side on or off. */
    public void setRangeOn(int side, boolean state)
    {
        // Sides are 0 to 3; any other side fails on the array.
        rangeOn[side] = state;
        needGraphBounds = true;
        autoRepaint();
    }

    public boolean isRangeOn(int side)
        {return rangeOn[side];}

    /** Sets the color of the range labels of a side; null uses the foreground color. */
    public void setRangeColor(int side, Color color)
    {
        rangeColorsBySide[side] = color;
        autoRepaint();
    }

    public Color getRangeColor(int side)
        {return rangeColorsBySide[side] != null ? rangeColorsBySide[side] : getForeground();}

    /** Turns the range adjuster on the right (y range) or at the bottom (x range) on or off. */
    public void setRangeAdjusterOn(int side, boolean state)
    {
        rangeAdjusterOn[side] = state;
        needGraphBounds = true;
        autoRepaint();
    }

    public boolean isRangeAdjusterOn(int side)
        {return rangeAdjusterOn[side];}

    /** Lets the mouse drag the graph edge of a side. */
    public void setGridAdjustmentOn(int side, boolean state)
        {grid.setGridAdjustmentOn(side, state);}

    public boolean isGridAdjustmentOn(int side)
        {return grid.isGridAdjustmentOn(side);}

//--------------------------------- Axes, value lines and grid lines ------------------------------------

    public void setXAxisOn(boolean state)
    {
        xAxisOn = state;
        autoRepaint();
    }

    public boolean isXAxisOn()
        {return xAxisOn;}

    public void setYAxisOn(boolean state)
    {
        yAxisOn = state;
        autoRepaint();
    }

    public boolean isYAxisOn()
        {return yAxisOn;}

    /** Sets the color of the x axis; null uses a darker chart foreground. */
    public void setXAxisColor(Color color)
    {
        xAxisColor = color;
        autoRepaint();
    }

    public Color getXAxisColor()
        {return xAxisColor;}

    public void setYAxisColor(Color color)
    {
        yAxisColor = color;
        autoRepaint();
    }

    public Color getYAxisColor()
        {return yAxisColor;}

    /** Turns the vertical lines at the x range numbers on or off. */
    public void setXValueLinesOn(boolean state)
    {
        xValueLinesOn = state;
        autoRepaint();
    }

    public boolean isXValueLinesOn()
        {return xValueLinesOn;}

    /** Turns the horizontal lines at the y range numbers on or off. */
    public void setYValueLinesOn(boolean state)
    {
        yValueLinesOn = state;
        autoRepaint();
    }

    public boolean isYValueLinesOn()
        {return yValueLinesOn;}

    public void setXValueLinesColor(Color color)
    {
        xValueLinesColor = color;
        autoRepaint();
    }

    public Color getXValueLinesColor()
        {return xValueLinesColor;}

    public void setYValueLinesColor(Color color)
    {
        yValueLinesColor = color;
        autoRepaint();
    }

    public Color getYValueLinesColor()
        {return yValueLinesColor;}

    /** Sets vertical grid lines at percentages (above 0, up to 100) of the x range; null for none. */
    public void setGridLines(double[] lines)
    {
        gridLines = lines;
        autoRepaint();
    }

    public double[] getGridLines()
        {return gridLines;}

    /** Sets the color of every grid line without a color of its own. */
    public void setGridLinesColor(Color color)
    {
        gridLinesColor = color;
        autoRepaint();
    }

    public void setGridLineColors(Color[] colors)
    {
        gridLineColors = colors;
        autoRepaint();
    }

    /** Returns the color of a grid line; null uses the y value line color. */
    public Color getGridLineColor(int index)
    {
        // A grid line's own color wins; otherwise the shared color, which may itself be null.
        if(gridLineColors != null && index >= 0 && index < gridLineColors.length && gridLineColors[index] != null)
            return gridLineColors[index];
        return gridLinesColor;
    }

    /** Sets the label shown below the graph at an x value; null removes it. */
    public void setXRangeLabel(double x, String label)
    {
        // Labels are keyed by the exact Double, so a lookup must use the same x value: 1.0 and
        // 1.0000001 are different keys, as are 0.0 and -0.0.
        if(label != null)
            xRangeLabels.put(new Double(x), label);
        else
            xRangeLabels.remove(new Double(x));
        needGraphBounds = true;
        autoRepaint();
    }

    public String getXRangeLabel(double x)
        {return (String)xRangeLabels.get(new Double(x));}

    /** Returns the x values that have a range label, in ascending order. */
    public double[] getXRangeLabelsPos()
    {
        // A Hashtable gives its keys in no set order, so they are sorted here.
        double[] pos = new double[xRangeLabels.size()];
        int i = 0;
        for(Enumeration e = xRangeLabels.keys(); e.hasMoreElements(); )
            pos[i++] = ((Double)e.nextElement()).doubleValue();
        Arrays.sort(pos);
        return pos;
    }

    /** Returns the x range labels in the order of getXRangeLabelsPos(). */
    public String[] getXRangeLabels()
    {
        double[] pos = getXRangeLabelsPos();
        String[] labels = new String[pos.length];
        for(int i = 0; i < pos.length; i++)
            labels[i] = getXRangeLabel(pos[i]);
        return labels;
    }

    /** Sets the color of the x range label at an x value; null uses getXRangeLabelsColor(). */
    public void setXRangeLabelColor(double x, Color color)
    {
        if(color != null)
            xRangeLabelColors.put(new Double(x), color);
        else
            xRangeLabelColors.remove(new Double(x));
        autoRepaint();
    }

    public Color getXRangeLabelColor(double x)
        {return (Color)xRangeLabelColors.get(new Double(x));}

    /** Returns the color of x range labels without a color of their own: the bottom range color. */
    public Color getXRangeLabelsColor()
        {return getRangeColor(PlotterChartRenderer.BOTTOM);}

    /** Draws a dashed vertical line at the x range label of an x value. */
    public void setXRangeLabelLineOn(double x, boolean state)
    {
        // False is stored rather than removed, so turning a line off keeps an entry for that x.
        xRangeLabelLines.put(new Double(x), new Boolean(state));
        autoRepaint();
    }

    public boolean getXRangeLabelLineOn(double x)
    {
        Boolean b = (Boolean)xRangeLabelLines.get(new Double(x));
        return b != null && b.booleanValue();
    }

    /** Returns how x range labels are shown: 3, below the graph with tick marks. */
    public int getXRangeLabelStyle()
        {return 3;}

    /**
      Sets a horizontal target line at a y value, drawn in the color and labelled by the label
      type: 1 the label, 2 the value, 3 both.  A null color removes the line.
    **/
    public void setTargetValueLine(String label, double value, Color color, int labelType)
    {
        // The three tables are keyed by the label and are added to and removed from together, so
        // they hold the same names.
        if(color == null)
        {
            rangeNames.remove(label);
            rangeValues.remove(label);
            rangeColors.remove(label);
        }
        else
        {
            rangeNames.put(label, new Integer(labelType));
            rangeValues.put(label, new Double(value));
            rangeColors.put(label, color);
        }
        needGraphBounds = true;
        autoRepaint();
    }

    /** Returns the text shown at the target line of the name. */
    public String getRangeLabel(String name)
    {
        Integer type = (Integer)rangeNames.get(name);
        Double value = (Double)rangeValues.get(name);
        // A name without a line, or with a label type other than 1 to 3, shows as an empty string.
        if(type == null || value == null)
            return "";
        switch(type.intValue())
        {
            case Chart.TARGET_LINE_ID_LABEL:
                return name;
            case Chart.TARGET_LINE_VALUE_LABEL:
                // The value uses the y range decimals, since a target line is a y value.
                return formatRangeNumber(1, value.doubleValue());
            case Chart.TARGET_LINE_ID_AND_VALUE_LABEL:
                return name + " " + formatRangeNumber(1, value.doubleValue());
        }
        return "";
    }

    /** Sets the side where target line labels are shown: 0 left, 1 right. */
    public void setTargetLabelsPosition(int position)
    {
        targetLabelsPosition = position;
        needGraphBounds = true;
        autoRepaint();
    }

    public int getTargetLabelsPosition()
        {return targetLabelsPosition;}

//--------------------------------- URLs ------------------------------------

    /** Sets the URL of a url key (url, url_series, url_series_sample, url_x_sample, ...). */
    public void setURL(String key, String url)
        {urls.put(key, url);}

    /** Removes the URL of a url key. */
    public void removeURL(String key)
        {urls.remove(key);}

    // Looks the URL of a plot up in the order series and sample, series, sample, any plot.
    private Object getURL(int seriesIndex, int sample)
    {
        // With more than one series, the keys without a series use "_x" in place of the series:
        // series 2, sample 5 tries url_2_5, url_2, url_x_5, url_x. With one series, sample 5 tries
        // url_0_5, url_5, url.
        String x = series.length > 1 ? "_x" : "";
        Object url = urls.get("url_" + seriesIndex + "_" + sample);
        if(url == null && series.length > 1)
            url = urls.get("url_" + seriesIndex);
        if(url == null)
            url = urls.get("url" + x + "_" + sample);
        if(url == null)
            url = urls.get("url" + x);
        return url;
    }

//--------------------------------- Selection and events ------------------------------------

    /**
      Finds the plot at the point, or else the legend entry: returns its series, or -1, and keeps
      it in hoveredSeries and hoveredSample (-1 for a legend entry).
    **/
    public int checkSelection(Point p)
    {
        hoveredSeries = hoveredSample = -1;
        PlotterChartRenderer r = getChartRenderer();
        Rectangle b = r.getPlotAreaBounds();
        // A null plot area means nothing has been laid out yet, so no plot can be hit and only the
        // legend is tried.
        for(int s = 0; b != null && s < series.length; s++)
        {
            if(!series[s].on)
                continue;
            for(int i = 0; i < series[s].plots.length; i++)
            {
                Point q = r.getSampleCenter(s, i);
                // A plot is hit within half its size of its center, but never less than 3 pixels:
                // size 10 gives 5 pixels, size 4 or a negative size gives 3.
                int d = Math.max(3, getPlotSize(s, i) / 2);
                // Only plots inside the plot area count, with one extra pixel on the right edge.
                // Each later hit overwrites the last, so where plots overlap the last series and
                // sample found wins.
                if(q.x >= b.x && q.x <= b.x + b.width + 1 && q.y >= b.y && q.y <= b.y + b.height
                        && Math.abs(p.x - q.x) <= d && Math.abs(p.y - q.y) <= d)
                {
                    hoveredSeries = s;
                    hoveredSample = i;
                }
            }
        }
        // With no plot under the point the legend is tried, and hoveredSample stays -1 to mark a
        // legend entry.
        if(hoveredSeries == -1)
            hoveredSeries = legendRenderer.getSelectedElement(p, legend);
        return hoveredSeries;
    }

    public int getSelectedSeries()
        {return selectedSeries;}

    /** Returns the selected plot, or -1 when none or a whole series is selected. */
    public int getSelectedSample()
        {return selectedSample;}

    /**
      Selects a plot, or a whole series with sample -1; a false state or series -1 clears the
      selection.  With toggleSelection the change is reported to the item listeners.
    **/
    public void setSelection(int seriesIndex, int sampleIdx, boolean state, boolean exclusiveSelection, boolean toggleSelection)
    {
        // Series -1 clears the selection whatever the state, so setSelection(-1, ...) always
        // deselects.
        boolean select = state && seriesIndex >= 0;
        // The old selection is reported as deselected only when it is being cleared or replaced by
        // a different plot; reselecting the same plot sends no DESELECTED but does send SELECTED
        // again.
        if(toggleSelection && selectedSeries >= 0 && (!select || seriesIndex != selectedSeries || sampleIdx != selectedSample))
            fireItemEvent(ItemEvent.DESELECTED, selectedSeries, selectedSample);
        selectedSeries = select ? seriesIndex : -1;
        selectedSample = select ? sampleIdx : -1;
        // The legend marks are rebuilt at the current series count on every call, so only the
        // selected series is marked, and none when the index is past the series count.
        legendSelection = new boolean[series.length];
        if(select && seriesIndex < legendSelection.length)
            legendSelection[seriesIndex] = true;
        if(select && toggleSelection)
            fireItemEvent(ItemEvent.SELECTED, seriesIndex, sampleIdx);
        autoRepaint();
    }

    /** Returns the selection as an int array {series, sample}, or null. */
    public Object[] getSelectedObjects()
        {return selectedSeries >= 0 ? new Object[] {new int[] {selectedSeries, selectedSample}} : null;}

    public void addItemListener(ItemListener listener)
    {
        // Null listeners are ignored; a listener added twice is told twice.
        if(listener != null)
            itemListeners.addElement(listener);
    }

    public void removeItemListener(ItemListener listener)
        {itemListeners.removeElement(listener);}

    private void fireItemEvent(int state, int seriesIndex, int sample)
    {
        // The item of the event is an int array {series, sample}, with sample -1 for a whole
        // series.
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new int[] {seriesIndex, sample}, state);
        for(Enumeration e = itemListeners.elements(); e.hasMoreElements(); )
            ((ItemListener)e.nextElement()).itemStateChanged(event);
    }

    /**
      Hands mouse events to the renderer's grid adjust, range adjuster and zoom handlers (once a
      paint has laid out the plot area), the legend scrollers and the free labels; repaints when
      the hovered plot changes, and selects the plot or legend entry clicked.
    **/
    protected void processEvent(AWTEvent e)
    {
        if(e instanceof MouseEvent)
        {
            PlotterChartRenderer r = getChartRenderer();
            int oldSeries = hoveredSeries, oldSample = hoveredSample;
            // The renderer's handlers set their cursors themselves; others go through new_cursor.
            new_cursor = Renderer.DEFAULT_CURSOR;
            setCursor(Renderer.DEFAULT_CURSOR);
            // The grid adjust, range adjuster and zoom handlers need the plot area of a finished
            // paint, so they are skipped until one exists.
            if(r.getPlotAreaBounds() != null)
            {
                r.handleGridAdjustEvent(e);
                r.handleRangeAdjusterEvent(e);
                // Zoom is left alone while a free label is being dragged, so one drag does not
                // both move a label and zoom.
                if(isZoomOn() && dragged_label == null)
                    r.handleZoomEvent(e);
                // The press time is kept for the renderer to measure clicks against.
                if(e.getID() == MouseEvent.MOUSE_PRESSED)
                    r.lastClickTime = System.currentTimeMillis();
            }
            legendRenderer.handleLegendScrollers(e);
            handleCustomLabels(e);

            // The hit test runs after the handlers, on every mouse event, and moves hoveredSeries
            // and hoveredSample.
            int s = checkSelection(((MouseEvent)e).getPoint());
            // The hand cursor is shown only over a plot, not over a legend entry, and only when a
            // URL key matches it.
            if(s >= 0 && hoveredSample >= 0 && getURL(s, hoveredSample) != null)
                new_cursor = Renderer.HAND_CURSOR;
            switch(e.getID())
            {
                case MouseEvent.MOUSE_MOVED:
                case MouseEvent.MOUSE_DRAGGED:
                    // Repaint only when the hovered plot or legend entry changes, not on every
                    // move.
                    if(hoveredSeries != oldSeries || hoveredSample != oldSample)
                        repaint();
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    // A release selects only while clickArmed is set; a click on empty space
                    // clears the selection.
                    if(clickArmed)
                    {
                        if(s >= 0)
                            setSelection(s, hoveredSample, true, true, true);
                        else if(selectedSeries >= 0)
                            setSelection(-1, -1, false, true, true);
                    }
                    // Re-armed after every release, so one skipped click does not block the next,
                    // and any label drag ends here.
                    clickArmed = true;
                    dragged_label = null;
                    break;
                case MouseEvent.MOUSE_EXITED:
                    // Leaving the chart clears the hover so the highlight does not stay drawn.
                    hoveredSeries = hoveredSample = -1;
                    repaint();
                    break;
            }
            // Applied last so a hand cursor set during this event takes effect.
            if(new_cursor != Renderer.DEFAULT_CURSOR)
                setCursor(new_cursor);
        }
        else if(e.getID() == ComponentEvent.COMPONENT_RESIZED)
        {
            // A resize invalidates both the graph bounds and the chart calculation.
            needGraphBounds = true;
            needChartCalculation = true;
            autoRepaint();
        }
        // Called after the state above is updated, so other listeners see the new hover and
        // selection.
        super.processEvent(e);
    }
}
