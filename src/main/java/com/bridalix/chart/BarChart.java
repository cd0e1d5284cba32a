package com.bridalix.chart;

import java.awt.Color;
import java.awt.Rectangle;

/**
  A bar chart: grouped, stacked or overlapped bars of one or more series, drawn by a
  BarChartRenderer.  Bar labels, when on, are shown below the bars in place of the sample labels.
**/
public class BarChart extends Chart
{
    private int barType;              // 0 grouped, 1 stacked, 2 overlapped ("behind")
    private int barShape;             // 0 block, 1 cylinder
    private double barWidth;          // fraction of the space of one sample
    private boolean barOutlineOn, multiColorOn;
    private Color barOutlineColor;
    private Color[] barLabelColors;

    public BarChart()
    {
        super(1, 5);
        chartType = "bar";
        barWidth = 0.4;
        barOutlineOn = true;
        barLabelColors = new Color[0];
        // Created after the bar fields are set. getBarBounds casts this field to BarChartRenderer,
        // so replacing it with another renderer type makes that call throw ClassCastException.
        renderer = new BarChartRenderer(this);
        checkDataIntegrity();
    }

    /** Sets the bar type: 0 grouped, 1 stacked, 2 overlapped. */
    public void setBarType(int type)
    {
        // The type is stored unchecked; a new type needs new bar positions, hence the calculation
        // flag.
        barType = type;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public int getBarType()
        {return barType;}

    /** Sets the bar shape: 0 block, 1 cylinder. */
    public void setBarShape(int shape)
    {
        // Unlike width and type, the shape sets no bounds or calculation flag; a repaint is
        // enough.
        barShape = shape;
        autoRepaint();
    }

    public int getBarShape()
        {return barShape;}

    /** Sets the bar width as a fraction of the space of one sample. */
    public void setBarWidth(double width)
    {
        barWidth = width;
        needChartCalculation = true;
        needGraphBounds = true;
        autoRepaint();
    }

    public double getBarWidth()
        {return barWidth;}

    /** Sets the direction of the bars: 0 horizontal, 1 vertical. */
    public void setBarAlignment(int alignment)
    {
        // The direction is kept in the grid, which non-pie overlay charts share, so it applies to
        // them too.
        grid.setGridAlignment(alignment);
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public int getGridAlignment()
        {return grid.getGridAlignment();}

    public void setBarOutlineOn(boolean state)
    {
        barOutlineOn = state;
        autoRepaint();
    }

    public boolean isBarOutlineOn()
        {return barOutlineOn;}

    /** Sets the bar outline color; null draws the outline in darker bar colors. */
    public void setBarOutlineColor(Color color)
    {
        barOutlineColor = color;
        autoRepaint();
    }

    public Color getBarOutlineColor()
        {return barOutlineColor;}

    /** Colors a single series by sample instead of by series. */
    public void setMultiColorOn(boolean state)
    {
        multiColorOn = state;
        autoRepaint();
    }

    public boolean isMultiColorOn()
        {return multiColorOn;}

    /** Treats a single series as a series, with one legend entry, rather than as samples. */
    public void setMultiSeriesOn(boolean state)
    {
        multiSeriesOn = state;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /** Sets the labels shown below the bars; they are kept in the chart's label cache. */
    public void setBarLabels(String[] labels)
    {
        barLabels = labels;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public String[] getBarLabels()
        {return barLabels;}

    public void setBarLabelsOn(boolean state)
    {
        barLabelsOn = state;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public boolean isBarLabelsOn()
        {return barLabelsOn;}

    /** Sets the color of one bar label; null uses the sample label color. */
    public void setBarLabelColor(int index, Color color)
    {
        // setColorAt grows the array to index + 1, leaving null at skipped indices; a negative
        // index throws.
        barLabelColors = setColorAt(barLabelColors, index, color);
        autoRepaint();
    }

    /**
     * Indices never set, or past the end of the array, give null, so the sample label color
     * applies.
     */
    public Color getBarLabelColor(int index)
        {return index >= 0 && index < barLabelColors.length ? barLabelColors[index] : null;}

    /** Returns the bounds of a bar as last drawn, or null if it is not drawn. */
    public Rectangle getBarBounds(int series, int index)
        {return ((BarChartRenderer)renderer).getBarRectangle(series, index);}
}
