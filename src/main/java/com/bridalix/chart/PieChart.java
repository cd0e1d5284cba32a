package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
  A pie chart drawn by a PieChartRenderer: one pie of the samples when there is a single series,
  otherwise one pie per sample whose slices are the series values.
**/
@SuppressWarnings("unchecked")
public class PieChart extends Chart
{
    boolean fastDrawing;              // cleared by the renderer while a pie is dragged round
    boolean legendOnly;               // legend entries select whole series
    private int angle;                // 3D viewing angle in degrees
    private float depth;              // 3D thickness as a fraction of the pie width
    private double detachedDistance;  // detach distance of selected slices, fraction of the radius
    private int selectionStyle;       // 0 triangle, 1 circle, 2 detached
    private int percentLabelStyle, percentDecimalCount;
    private boolean percentLabelsOn, pieLabelsOn, sliceSeperatorOn, pieRotationOn;
    private Color sliceSeperatorColor;
    private Hashtable insideLabelColors, outsideLabelColors, pointingLabelColors, detachedSlices;

    public PieChart()
    {
        super(1, 5);
        chartType = "pie";
        angle = 20;
        depth = 0.4f;
        detachedDistance = 0.1;
        // Percent labels default to the floating style.
        percentLabelStyle = FLOATING;
        insideLabelColors = new Hashtable();
        outsideLabelColors = new Hashtable();
        pointingLabelColors = new Hashtable();
        detachedSlices = new Hashtable();
        renderer = new PieChartRenderer(this);
        // Runs after the renderer is set up, as in the other chart types.
        checkDataIntegrity();
    }

    /** A pie chart has no grid, so the total graph bounds are the graph bounds. */
    public Rectangle getTotalGraphBounds()
        {return getGraphBounds();}

    /** Sets the 3D viewing angle in degrees. */
    public void setAngle(int angle)
    {
        this.angle = angle;
        autoRepaint();
    }

    public int getAngle()
        {return angle;}

    /** Sets the 3D thickness of the pie as a fraction of its width. */
    public void setDepth(float depth)
    {
        this.depth = depth;
        autoRepaint();
    }

    public float getDepth()
        {return depth;}

    /** Sets how far selected slices move out with the detached selection style. */
    public void setDetachedDistance(double distance)
    {
        detachedDistance = distance;
        autoRepaint();
    }

    public double getDetachedDistance()
        {return detachedDistance;}

    /** Sets how far a slice is moved out of its pie; 0 leaves it in place. */
    public void setDetachedSlice(int series, int index, double distance)
    {
        // Point compares by value, so a new Point(series, index) finds the same entry later.
        detachedSlices.put(new Point(series, index), new Double(distance));
        autoRepaint();
    }

    public double getDetachedSlice(int series, int index)
    {
        Double d = (Double)detachedSlices.get(new Point(series, index));
        // A slice without an entry is not detached.
        return d != null ? d.doubleValue() : 0.0;
    }

    /** Sets how a selected slice is shown: 0 triangle, 1 circle, 2 detached. */
    public void setSelectionStyle(int style)
    {
        selectionStyle = style;
        autoRepaint();
    }

    public int getSelectionStyle()
        {return selectionStyle;}

    public void setPercentLabelsOn(boolean state)
    {
        percentLabelsOn = state;
        autoRepaint();
    }

    public boolean isPercentLabelsOn()
        {return percentLabelsOn;}

    /** Sets the style of the percent labels: 0 inside, 1 outside, 3 floating, 5 pointing. */
    public void setPercentLabelStyle(int style)
    {
        percentLabelStyle = style;
        autoRepaint();
    }

    public int getPercentLabelStyle()
        {return percentLabelStyle;}

    public void setPercentDecimalCount(int count)
    {
        percentDecimalCount = count;
        autoRepaint();
    }

    /** Shows the series label (one series) or sample label below each pie. */
    public void setPieLabelsOn(boolean state)
    {
        pieLabelsOn = state;
        autoRepaint();
    }

    public boolean isPieLabelsOn()
        {return pieLabelsOn;}

    /** Lets the mouse rotate a pie by dragging it. */
    public void setPieRotationOn(boolean state)
        {pieRotationOn = state;}

    public void setSliceSeperatorOn(boolean state)
    {
        sliceSeperatorOn = state;
        autoRepaint();
    }

    public boolean isSliceSeperatorOn()
        {return sliceSeperatorOn;}

    /** Sets the slice separator color; null draws it in darker slice colors. */
    public void setSliceSeperatorColor(Color color)
    {
        sliceSeperatorColor = color;
        autoRepaint();
    }

    public Color getSliceSeperatorColor()
        {return sliceSeperatorColor;}

    /** Sets the inside label color of a pie, or of all pies with index -1; null removes it. */
    public void setInsideLabelColor(int index, Color color)
        {putColor(insideLabelColors, index, color);}

    public Color getInsideLabelColor(int index)
        {return (Color)insideLabelColors.get(new Integer(index));}

    /** Sets the outside label color of a pie, or of all pies with index -1; null removes it. */
    public void setOutsideLabelColor(int index, Color color)
        {putColor(outsideLabelColors, index, color);}

    public Color getOutsideLabelColor(int index)
        {return (Color)outsideLabelColors.get(new Integer(index));}

    /** Sets the pointing label color of a pie, or of all pies with index -1; null removes it. */
    public void setPointingLabelColor(int index, Color color)
        {putColor(pointingLabelColors, index, color);}

    public Color getPointingLabelColor(int index)
        {return (Color)pointingLabelColors.get(new Integer(index));}

    /**
     * A null color removes the entry so that the lookup reads null again. Integer keys compare by
     * value.
     */
    private void putColor(Hashtable colors, int index, Color color)
    {
        if(color != null)
            colors.put(new Integer(index), color);
        else
            colors.remove(new Integer(index));
        autoRepaint();
    }

    /** Returns the outline of a slice as last drawn. */
    public Polygon getSlicePolygon(int series, int index)
        {return ((PieChartRenderer)renderer).getSlicePolygon(series, index);}

    /** Adds the percent of the slice in its pie to labels of the percent label style. */
    protected String constructLabel(int series, int index, int style, boolean showSuffix, String sufLabel)
    {
        // This only applies when percent labels are on, the label has the chosen percent style,
        // and no suffix was passed in. A caller's suffix takes precedence.
        if(percentLabelsOn && percentLabelStyle == style && sufLabel == null)
        {
            // Like the renderer, only positive values count toward the pie total.
            boolean one = getSeriesCount() == 1;
            // With one series, the total runs over the samples of series 0; otherwise it runs over
            // all series at this sample. For example, values 30, -10 and 70 give a total of 100,
            // so the slice of 30 reads 30%.
            double total = 0.0;
            for(int k = 0; k < (one ? getSampleCount() : getSeriesCount()); k++)
            {
                double v = one ? getSampleValue(0, k) : getSampleValue(k, index);
                if(v > 0.0)
                    total += v;
            }
            sufLabel = formatNumber(getSampleValue(series, index) * 100.0 / total, percentDecimalCount) + "%";
        }
        return super.constructLabel(series, index, style, showSuffix, sufLabel);
    }

    /** Hands mouse events to the renderer's pie rotation when it is on. */
    protected void processEvent(AWTEvent e)
    {
        // The renderer sees the event first, and super still processes it afterwards, so other
        // listeners receive it too.
        if(pieRotationOn && e instanceof MouseEvent)
            ((PieChartRenderer)renderer).handlePieRotation(e);
        super.processEvent(e);
    }
}
