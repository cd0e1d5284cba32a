package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Chart extends GenericChart implements ItemSelectable
{
    public final static int HORIZONTAL = 0;
    public final static int VERTICAL   = 1;

    public final static int LEFT   = 0;
    public final static int RIGHT  = 1;
    public final static int TOP    = 2;
    public final static int BOTTOM = 3;

    // targetLabelsPosition
    public final static int TARGET_LINE_NO_LABEL          = 0;
    public final static int TARGET_LINE_ID_LABEL          = 1;
    public final static int TARGET_LINE_VALUE_LABEL       = 2;
    public final static int TARGET_LINE_ID_AND_VALUE_LABEL= 3;

    // sampleLabelStyle and Chart.valueLabelStyle
    public final static int INSIDE        = 0;
    public final static int OUTSIDE       = 1;
    public final static int BELOW         = 2;
    public final static int FLOATING      = 3;
    public final static int BELOW_AND_FLOATING = 4;
    public final static int POINTING      = 5;

    protected ChartData chartData;
    protected int[] visibleSamples;    // first visible sample index and visible sample count

    private Color[] sampleColors, sampleColors2,      // one color per sample
                    sampleLabelColors,
                    seriesLabelColors, valueLabelColors;
    private Color sampleLabelSelectionColor;
    int sampleLabelStyle, seriesLabelStyle, valueLabelStyle;
    boolean sampleLabelsOn, seriesLabelsOn;
    private boolean[] valueLabelsOn;
    boolean barLabelsOn;          // lets bar charts show sample labels in the floating style
    String[] barLabels;
    private int[] sampleDecimalCounts; // number of decimals used when displaying value labels
    int[] seriesRanges;                // range index of each series
    private NumberFormat[] seriesFormatters;// number formatters for different series.
                                      // When null, formatNumber is used.
    private Vector itemListeners;
    private ChartSample selectedChartSample;
    int lastSelectedSample, lastSelectedSeries;
    private ChartSample hoverSample;
    private boolean initialPaintDone;

    public Chart()
    {
    }

    public Chart(int initialSampleCount)
    {
        this(1, initialSampleCount);
    }

    public Chart(int initialSeriesCount, int initialSampleCount)
    {
        // The grid renderer must exist before any setter runs, because setters end in autoRepaint.
        gridRenderer = new GridRenderer(this);
        chartData = new ChartData(initialSeriesCount, initialSampleCount);
        // The per-sample and per-series arrays are created at full size here. checkDataIntegrity
        // only resizes them when the counts differ from the chart data.
        sampleLabelColors = new Color[initialSampleCount];
        seriesLabelColors = new Color[initialSeriesCount];
        valueLabelColors = new Color[initialSeriesCount];
        valueLabelsOn = new boolean[initialSeriesCount];
        visibleSamples = new int[2];
        // MAX_VALUE - 1 keeps visibleSamples[0] + visibleSamples[1] from overflowing while the
        // first index is 0 or 1. ChartData already holds initialSampleCount samples, so
        // setSampleCount below returns early and this large count stays.
        visibleSamples[1] = Integer.MAX_VALUE - 1;
        setSampleCount(initialSampleCount);
        setSeriesCount(initialSeriesCount);
        itemListeners = new Vector();
        seriesFormatters = new NumberFormat[initialSeriesCount];
        seriesRanges = new int[initialSeriesCount];
        sampleDecimalCounts = new int[getSeriesCount()];
        lastSelectedSample = lastSelectedSeries = -1;
        setSampleColors(null);             // use default
        setSampleColors2(null);            // use default
        // This replaces the array made above with one sized from the chart data's actual series
        // count.
        valueLabelsOn = new boolean[getSeriesCount()];
        barLabels = null;
        sampleLabelsOn = false;
        // This is sized like getLegendLabels: legend entries come from the series when there are
        // several series, otherwise from the samples.
        legendSelection = new boolean[initialSeriesCount > 1 ? initialSeriesCount : initialSampleCount];
    }

    /**
      Resets the chart.  This resets the internal sample and series arrays, labels and colors to default
      values.    After reset() the chart should be ready to use with new data.
    **/
    public void reset()
    {
        // The superclass resets first. The counts are then forced to 1, and a null value array is
        // set for series 0.
        super.reset();
        sampleDecimalCounts = new int[getSeriesCount()];
        lastSelectedSample = lastSelectedSeries = -1;
        setSampleColors(null);
        setSampleColors2(null);
        valueLabelsOn = new boolean[getSeriesCount()];
        setSampleLabels(null);
        setSeriesLabels(null);
        barLabels = null;
        setSeriesCount(1);
        setSampleCount(1);
        setSampleValues(0, null);
        sampleLabelsOn = false;
        // seriesRanges is rebuilt after the counts are reset, so it matches the single series.
        seriesRanges = new int[getSeriesCount()];
    }


//--------------------------------- Data Charts ------------------------------------

    /**
      Sets the complete chart data as a ChartData object.  A ChartData object can be used to
      represent the chart model and to share the same data instance between several charts.
      @param    newChartData    The new data for the chart.
    **/
    public void setChartData(ChartData newChartData)
    {
        chartData = newChartData;
        // The shared data may have different counts, so the local per-series and per-sample arrays
        // are resized to match it.
        checkDataIntegrity();
        autoRepaint();
    }

    /**
      Returns the whole chart data as a ChartData object.  A ChartData object can be used to
      represent the chart model and to share the same data instance between several charts.
    **/
    public ChartData getChartData()
    {
        return chartData;
    }

    /**
      Sets the samples of the given series of the chart.
    **/
    public void setSamples(int seriesIndex, ChartSample[] samples)
    {
        chartData.setSamples(seriesIndex, samples);
        needRender = true;
        needChartCalculation = true;
        // A rotated value label cache holds rendered text, so it is dropped whenever values that
        // may be labelled change.
        if(isValueLabelsOn(seriesIndex) && getLabelAngle("valueLabelAngle") != 0)
            clearAngledLabelCache();
        // Label size keys depend on the data, so they are cleared whenever whole series or labels
        // are replaced.
        labelSizeCache.clear();
        autoRepaint();
    }

    /**
      Returns the samples of the given series.
    **/
    public ChartSample[] getSamples(int seriesIndex)
    {
        return chartData.getSamples(seriesIndex);
    }

    /**
      Sets a single sample of the chart.
      @param    seriesIndex    The index of the series containing the sample.
      @param    sampleIndex    The index of the sample in the given series.
      @param    sample        The new sample to be set.
    **/
    public void setSample(int seriesIndex, int sampleIndex, ChartSample sample)
    {
        chartData.setSample(seriesIndex, sampleIndex, sample);
        needRender = true;
        needChartCalculation = true;
        if(isValueLabelsOn(seriesIndex) && getLabelAngle("valueLabelAngle") != 0)
            clearAngledLabelCache();
        autoRepaint();
    }

    /**
      Returns a single sample of the chart.
    **/
    public ChartSample getSample(int seriesIndex, int sampleIndex)
    {
        return chartData.getSample(seriesIndex, sampleIndex);
    }

    /**
      Returns a single data point from the current chart data matching the given key.
    **/
    public ChartSample getSample(Object key)
    {
        return chartData.getSample(key);
    }

    /**
      Sets the sample values of the given series.
      @param    sampleSeries    The new sample series values of the chart.
    **/
    public void setSampleValues(int seriesIndex, double[] sampleSeries)
    {
        chartData.setSampleValues(seriesIndex, sampleSeries);
        needRender = true;
        needChartCalculation = true;
        if(isValueLabelsOn(seriesIndex) && getLabelAngle("valueLabelAngle") != 0)
            clearAngledLabelCache();
        labelSizeCache.clear();
        autoRepaint();
    }

    /**
      Returns the sample series values of the chart.
    **/
    public double[] getSampleValues(int seriesIndex)
    {
        return chartData.getSampleValues(seriesIndex);
    }

    /**
      Sets a single sample value of the chart.
      @param    seriesIndex    The index of the series to modify.
      @param    sampleIndex    The index of the sample in the given series.
      @param    sampleValue    The new value to be set.
    **/
    public void setSampleValue(int seriesIndex, int sampleIndex, double sampleValue)
    {
        chartData.setSampleValue(seriesIndex, sampleIndex, sampleValue);
        needRender = true;
        needChartCalculation = true;
        if(isValueLabelsOn(seriesIndex) && getLabelAngle("valueLabelAngle") != 0)
            clearAngledLabelCache();
        autoRepaint();
    }

    /**
      Returns a single sample value of the chart.
    **/
    public double getSampleValue(int seriesIndex, int sampleIndex)
    {
        return chartData.getSampleValue(seriesIndex, sampleIndex);
    }

    /**
      Appends a new sample to the given series.
      @param boolean    implicitResize    sets whether sample count should be adaptively increased
                                        when sample index does not locate within the internal array.
      @return Returns the index that was assigned to the sample.
    **/
    public int appendSample(int seriesIndex, ChartSample sample, boolean implicitResize)
    {
        int res = chartData.appendSample(seriesIndex, sample, implicitResize);
        checkDataIntegrity();
        needRender = true;
        needChartCalculation = true;
        if(isValueLabelsOn(seriesIndex) && getLabelAngle("valueLabelAngle") != 0)
            clearAngledLabelCache();
        autoRepaint();
        return res;
    }

    /**
      Appends a new sample value to the current sample series.
      @param boolean        implicitResize    sets whether sample count should be adaptively increased
                                            when sample index does not locate within the internal array.
      @return Returns the index that was assigned to the sample.
    **/
    public int appendSampleValue(int seriesIndex, double sample, boolean implicitResize)
    {
        // The count is read before appending, so that the check below can tell whether the append
        // grew the data.
        final int sampleCount = getSampleCount();
        int res = chartData.appendSampleValue(seriesIndex, sample, implicitResize);
        // This widens the visible window so the appended index is inside it. Example: visible [0,
        // 5] and res 5 make the count 6. The start index is never moved.
        if(res >= (visibleSamples[0] + visibleSamples[1]))
            visibleSamples[1] = res - visibleSamples[0] + 1;
        // Call checkDataIntegrity only when sample count has really increased
        if(implicitResize && res >= sampleCount)
            checkDataIntegrity();
        needRender = true;
        needChartCalculation = true;
        if(isValueLabelsOn(seriesIndex) && getLabelAngle("valueLabelAngle") != 0)
            clearAngledLabelCache();
        autoRepaint();
        return res;
    }

    /**
      Appends a new sample label to the current sample label list.
      @param boolean    implicitResize    sets whether sample count should be adaptively increased
                                        when sample index does not locate within the internal array.
      @return Returns the index that was assigned for the sample label.
    **/
    public int appendSampleLabel(String label, boolean implicitResize)
    {
        int res = chartData.appendSampleLabel(label, implicitResize);
        needRender = true;
        needChartCalculation = true;
        needGraphBounds = true;
        autoRepaint();
        return res;
    }

    /**
      Sets List of sample labels.
    **/
    public void setSampleLabels(String[] labels)
    {
        chartData.setSampleLabels(labels);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        if(sampleLabelsOn && (getLabelAngle("sampleLabelAngle") != 0 || getLabelAngle("barLabelAngle") != 0))
            clearAngledLabelCache();
        labelSizeCache.clear();
        autoRepaint();
    }

    /**
      Returns list of sample labels.
    **/
    public String[] getSampleLabels()
    {
        return chartData.getSampleLabels();
    }

    /**
      Sets new sample label to use.
    **/
    public void setSampleLabel(int sampleIndex, String sampleLabel)
    {
        // The old label is read before it is replaced, so its cache keys can still be computed
        // below.
        String oldLabel = getSampleLabel(sampleIndex);
        chartData.setSampleLabel(sampleIndex, sampleLabel);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        if(sampleLabelsOn && (getLabelAngle("sampleLabelAngle") != 0 || getLabelAngle("barLabelAngle") != 0))
            clearAngledLabelCache();
        if(oldLabel != null)
        {
            // Label cache keys are the label hash plus the font hash, summed as int before
            // widening to Long. The old label's entries are dropped for both the sample and the
            // bar label fonts, since either font may have cached it.
            Long cacheKey = new Long(oldLabel.hashCode() + getFont("sampleLabelFont").hashCode());
            labelSizeCache.remove(cacheKey);
            cacheKey = new Long(oldLabel.hashCode() + getFont("barLabelFont").hashCode());
            labelSizeCache.remove(cacheKey);
        }
        autoRepaint();
    }

    /**
      Returns a sample label for given index.
    **/
    public String getSampleLabel(int sampleIndex)
    {
        return chartData.getSampleLabel(sampleIndex);
    }

    /**
     * Sets sample label color to use.  If sampleIndex is bigger than the current
     * sampleLabelColors array size, the internal sampleLabelColors array will
     * be expanded.
     */
    public void setSampleLabelColor(int sampleIndex, Color color)
    {
        // The color array grows to fit any non-negative index, and negative indices throw. In
        // single-series mode, the legend color follows the sample label color.
        if(sampleIndex >= 0)
        {
            if(sampleIndex >= sampleLabelColors.length)
            {    // sampleLabelColors was too short
                Color[] newSampleLabelColors = new Color[sampleIndex + 1];
                System.arraycopy(sampleLabelColors, 0, newSampleLabelColors, 0, sampleLabelColors.length);
                sampleLabelColors = newSampleLabelColors;
            }

            sampleLabelColors[sampleIndex] = color;
            autoRepaint();
            // Set Legend color if we are in single series mode:
            if(getSeriesCount() == 1)
                legend.setLabelColor(sampleIndex, color);
        }
        else
        {
            throw new IllegalArgumentException("Invalid sample index: " + sampleIndex);
        }
    }

    /**
      Returns sample label color for given index.  If null colors has been set or if sample index is
      out of bounds, null is returned.
    **/
    public Color getSampleLabelColor(int sampleIndex)
    {
        if(sampleLabelColors == null)
            return null;
        else if(sampleIndex >= 0 && sampleIndex < sampleLabelColors.length)
            return sampleLabelColors[sampleIndex];
        else
            return null;
    }

    /**
     * Sets the color that will be used for displaying the selected sample's
     * label.
     */
    public void setSampleLabelSelectionColor(Color color)
    {
        // Check to avoid unnecessary repaints:
        if(color == sampleLabelSelectionColor)
            return;
        sampleLabelSelectionColor = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Return the color that is used for displaying the selected sample's
     * label.
     */
    public Color getSampleLabelSelectionColor()
    {
        return sampleLabelSelectionColor;
    }

    /**
      Sets visibility of sample labels on/off.
    **/
    public void setSampleLabelsOn(boolean sampleLabelsOn)
    {
        if(this.sampleLabelsOn != sampleLabelsOn)
        {
            this.sampleLabelsOn = sampleLabelsOn;
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;
            autoRepaint();
        }
    }

    /**
      Return true if sample labels are displayed.
    **/
    public boolean isSampleLabelsOn()
    {
        return sampleLabelsOn;
    }

    /**
      Set sampleLabelStyle to either INSIDE, OUTSIDE, BELOW, FLOATING, BELOW_AND_FLOATING or POINTING.
      POINTING is allowed only for pie charts, other charts use OUTSIDE instead.
    **/
    public void setSampleLabelStyle(int sampleLabelStyle)
    {
        // POINTING is turned into OUTSIDE before the comparison, so a non-pie chart already set to
        // OUTSIDE does not repaint.
        if(sampleLabelStyle == POINTING && !chartType.equals("pie"))
            sampleLabelStyle = OUTSIDE;
        if(this.sampleLabelStyle != sampleLabelStyle)
        {
            this.sampleLabelStyle = sampleLabelStyle;
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;
            autoRepaint();
        }
    }

    /**
      Returns sample label style.
    **/
    public int getSampleLabelStyle()
    {
        return sampleLabelStyle;
    }

    /**
      Sets series labels of the current data.
    **/
    public void setSeriesLabels(String[] seriesLabels)
    {
        chartData.setSeriesLabels(seriesLabels);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
      Returns List of series labels.
    **/
    public String[] getSeriesLabels()
    {
        return chartData.getSeriesLabels();
    }

    /**
      Sets new series label to use.
    **/
    public void setSeriesLabel(int seriesIndex, String seriesLabel)
    {
        chartData.setSeriesLabel(seriesIndex, seriesLabel);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
      Returns series label for given index.
    **/
    public String getSeriesLabel(int seriesIndex)
    {
        return chartData.getSeriesLabel(seriesIndex);
    }

    /**
      Sets series label color for specific series.
    **/
    public void setSeriesLabelColor(int seriesIndex, Color color)
    {
        try
        {
            // Index errors are reported as IllegalArgumentException. The legend is updated only in
            // multi-series mode, where legend entries are series.
            if(seriesLabelColors[seriesIndex] != color)
            {
                seriesLabelColors[seriesIndex] = color;
                needRender = true;
                autoRepaint();
            }
        }
        catch(IndexOutOfBoundsException oob)
        {
            throw new IllegalArgumentException("Invalid series index: " + seriesIndex);
        }
        // Update legend:
        if(this.getSeriesCount() > 1)
            this.legend.setLabelColor(seriesIndex, color);
    }

    /**
      Returns series label color for given index. If seriesIndex is out of bounds, an
      IllegalArgumentException is thrown.
    **/
    public Color getSeriesLabelColor(int seriesIndex)
    {
        try
        {
            return seriesLabelColors[seriesIndex];
        }
        catch(IndexOutOfBoundsException oob)
        {
            throw new IllegalArgumentException("Invalid series index: " + seriesIndex);
        }
    }

    /**
      Sets visibility of series labels on/off.
    **/
    public void setSeriesLabelsOn(boolean seriesLabelsOn)
    {
        if(this.seriesLabelsOn != seriesLabelsOn)
        {
            this.seriesLabelsOn = seriesLabelsOn;
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;
            autoRepaint();
        }
    }

    /**
      Return true if series labels are displayed.
    **/
    public boolean isSeriesLabelsOn()
    {
        return seriesLabelsOn;
    }

    /**
    Set seriesLabelStyle to either INSIDE, OUTSIDE, BELOW, FLOATING, BELOW_AND_FLOATING or POINTING.
    POINTING is allowed only for pie charts, other charts use OUTSIDE instead.
    **/
    public void setSeriesLabelStyle(int style)
    {
        // As with sample labels, POINTING is turned into OUTSIDE before the change check for
        // non-pie charts.
        if(style == POINTING && !chartType.equals("pie"))
            style = OUTSIDE;
        if(seriesLabelStyle != style)
        {
            seriesLabelStyle = style;
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;
            autoRepaint();
        }
    }

    /**
      Returns series label style.
    **/
    public int getSeriesLabelStyle()
    {
        return seriesLabelStyle;
    }

    /**
      Returns the current legend labels.  If custom legend labels are not set,
      the following rules are used:
      If current chart series count is 1, the legend labels are taken from the sample
      labels (e.g. getSampleLabels() is used).  Otherwise the series labels are used as
      legend labels (e.g. getSeriesLabels() is used).
    **/
    public String[] getLegendLabels()
    {
        final String[] labels = legend.getLegendLabels();
        // Custom legend labels take priority. Otherwise a single series uses sample labels and
        // several series use series labels.
        if(labels != null)        // Custom legend labels set
            return labels;
        else if(getSeriesCount() == 1)
            return getSampleLabels();
        else
            return getSeriesLabels();
    }

    /**
     * Returns the color of the legend element at given index.
     * If <CODE>legend.getLegendColors()</CODE> has no color for the index,
     * the sample color at the index is returned.
     */
    public Color getLegendColor(int index)
    {
        Color[] col = legend.getLegendColors();
        // A null, short or null-slotted legend color array falls back to the sample color.
        if(col != null && index >= 0 && index < col.length && col[index] != null)
            return col[index];
        return getSampleColor(index);
    }

//------------------------------ Value Range Related Methods ----------------------------------
// ------   Value Ranges are identified by running 0-based indices.    ------

    /**
     * Returns the number of different value ranges used in the chart currently.
     */
    public int getRangeCount()
    {
        return grid.getRangeCount();
    }

    /**
     * Change a value range of the chart.
     * @param value The new range.
     */
    public void setRange(int rangeIndex, double value)
    {
        grid.setRange(rangeIndex, value);
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Get a value range of the chart.
     */
    public double getRange(int rangeIndex)
    {
        return grid.getRange(rangeIndex);
    }

    /**
     * Changes the relative value range of the first range of the chart.
     * @param value The new relative range to use.
     */
    public void setRelativeRange(double value)
    {
        applyRelativeRange(0, value);
    }

    void applyRelativeRange(int rangeIdx, double value)
    {
        grid.applyRelativeRange(rangeIdx, value);
    }

    /**
     * Sets the upper and lower relative values of the first range.
     * @param upper The relative upper limit of the chart range.
     * @param lower The relative lower limit of the chart range.
     */
    public void setRelativeRange(double upper, double lower)
    {
        setRelativeRange(0, upper, lower);
    }

    /**
     * Sets the upper and lower relative values of the given range.
     * @param rangeIdx The range where the relative range should be set.
     * @param upper The relative upper limit of the chart range.
     * @param lower The relative lower limit of the chart range.
     */
    public void setRelativeRange(int rangeIdx, double upper, double lower)
    {
        grid.setRelativeRange(rangeIdx, upper, lower);
    }

    /**
     * Change a lower limit of a value range in the chart.
     * @param rangeIdx The range where the lower limit should be set.
     * @param value The new lower limit of the range.
     */
    public void setLowerRange(int rangeIdx, double value)
    {
        grid.setLowerRange(rangeIdx, value);
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Get a lower limit of a value range in the chart.
     * @param rangeIdx The range where the lower limit should be get.
     */
    public double getLowerRange(int rangeIdx)
    {
        return grid.getLowerRange(rangeIdx);
    }

    /**
     * Changes the relative lower limit of the first range of the chart.
     * @param value The new relative lower range to use.
     */
    public void setLowerRelativeRange(double value)
    {
        applyLowerRelativeRange(0, value);
    }

    void applyLowerRelativeRange(int rangeIdx, double value)
    {
        grid.applyRelativeLowerRange(rangeIdx, value);
    }

    /**
     * Sets the upper and lower relative lower-limit values of the first range.
     * @param upper The relative upper limit of the chart range.
     * @param lower The relative lower limit of the chart range.
     */
    public void setLowerRelativeRange(double upper, double lower)
    {
        setLowerRelativeRange(0, upper, lower);
    }

    /**
     * Sets the upper and lower relative lower-limit values of the given range.
     * @param rangeIdx The range where the relative range should be set.
     * @param upper The relative upper limit of the chart range.
     * @param lower The relative lower limit of the chart range.
     */
    public void setLowerRelativeRange(int rangeIdx, double upper, double lower)
    {
        grid.setLowerRelativeRange(rangeIdx, upper, lower);
    }

    /**
     * Changes the upper value range of a currently visible range.
     */
    public void setCurrentRange(int rangeIdx, double value)
    {
        grid.setCurrentRange(rangeIdx, value);
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Get the current upper range of a currently visible range.
     */
    public double getCurrentRange(int rangeIdx)
    {
        return grid.getCurrentRange(rangeIdx);
    }

    /**
     * Sets the current lower value range of a currently visible range.
     */
    public void setCurrentLowerRange(int rangeIdx, double val)
    {
        grid.setCurrentLowerRange(rangeIdx, val);
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Gets the current lower value range of a currently visible range.
     */
    public double getCurrentLowerRange(int rangeIdx)
    {
        return grid.getCurrentLowerRange(rangeIdx);
    }

    /**
     * Sets the range interval used by value axis.
     */
    public void setRangeInterval(int rangeIdx, double value)
    {
        grid.setRangeInterval(rangeIdx, value);
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the range interval that is used in the given range.
     */
    public double getRangeInterval(int rangeIdx)
    {
        return grid.getRangeInterval(rangeIdx);
    }

    /**
     * Turns the visibility of a single range
     */
    public void setRangeOn(int rangeIdx, boolean state)
    {
        grid.setRangeOn(rangeIdx, state);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Queries the visibility of a single range
     */
    public boolean isRangeOn(int rangeIdx)
    {
        return grid.isRangeOn(rangeIdx);
    }

    /**
     * Set display position of a single range
     */
    public void setRangePosition(int rangeIdx, int pos)
    {
        grid.setRangePosition(rangeIdx, pos);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Get display position of a single range
     */
    public int getRangePosition(int rangeIdx)
    {
        return grid.getRangePosition(rangeIdx);
    }

    /**
     * Sets the color of range numbers and lines of the given range.
     * If color is null, the chart foreground color is used.
     * @param rangeIdx Range to modify.
     * @param color Color for the range numbers and lines for the given range.
     */
    public void setRangeColor(int rangeIdx, Color color)
    {
        // A null color means the chart foreground color at the time of the call. That color is
        // stored, so later foreground changes do not affect it.
        grid.setRangeColor(rangeIdx, (color != null) ? color : getChartForeground());
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of range numbers and lines of the given
     * range.
     */
    public Color getRangeColor(int rangeIdx)
    {
        return grid.getRangeColor(rangeIdx);
    }

    /**
      Sets displayed decimal count in the given range.
    **/
    public void setRangeDecimalCount(int rangeIdx, int count)
    {
        grid.setRangeDecimalCount(rangeIdx, count);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
      Returns displayed decimal count in the given range.
    **/
    public int getRangeDecimalCount(int rangeIdx)
    {
        return grid.getRangeDecimalCount(rangeIdx);
    }

    /**
     * set the range for a single series.
     */
    public void setSeriesRange(int seriesIdx, int rangeIdx)
    {
        if(seriesIdx >= 0 && seriesIdx < getSeriesCount())
            seriesRanges[seriesIdx] = Math.max(0, rangeIdx);
    }

    /**
      get the range for a single series.
    **/
    public int getSeriesRange(int seriesIdx)
    {
        // A stored range index at or beyond the current range count is reported as the last range.
        // An unknown series reports range 0.
        if(seriesIdx >= 0 && seriesIdx < getSeriesCount() && seriesIdx < seriesRanges.length)
            return seriesRanges[seriesIdx] < getRangeCount() ? seriesRanges[seriesIdx] : getRangeCount() - 1;
        return 0;
    }

// ------   Gridline and target value line related methods    ------

    /**
      Sets the use of inner value lines on or off.
    **/
    public void setValueLinesOn(boolean state)
    {
        grid.setValueLinesOn(state);
        needRender = true;
        autoRepaint();
    }

    /**
      Returns the value of the inner value line state.
      @see    #setValueLinesOn
    **/
    public boolean isValueLinesOn()
    {
        return grid.isValueLinesOn();
    }

    /**
      Sets the maximum count of value lines in the final rendered graph.
      @param    maxGridlineCount     The maximum count of gridlines.
    **/
    public void setMaxValueLineCount(int maxGridlineCount)
    {
        grid.setMaxValueLineCount(maxGridlineCount);
        needRender = true;
        autoRepaint();
    }

    /**
      Returns the maximum count of value lines currently in use.
      @return Returns the maximum count of value lines currently in use.
      @see    #setMaxValueLineCount
    **/
    public int getMaxValueLineCount()
    {
        return grid.getMaxValueLineCount();
    }

    /**
     * Sets the default grid line rendering on/off, using -1 for both limits.
     */
    public void setDefaultGridLinesOn(boolean state)
    {
        setDefaultGridLinesOn(state, -1.0, -1.0);
    }

    /**
     * Sets the default grid line rendering on/off and sets the limits
     * for the rendered grid.
     * @param state True turns this on, false turns it off.
     * @param lower The lower limit for the grid lines.
     * @param upper The upper limit for the grid lines.
     */
    public void setDefaultGridLinesOn(boolean state, double lower, double upper)
    {
        grid.setDefaultGridLinesOn(state, lower, upper);
        needRender = true;
        autoRepaint();
    }

    /**
      Returns the default gridline state.
      @return Returns the default gridline state.
      @see    #setDefaultGridLinesOn
    **/
    public boolean isDefaultGridLinesOn()
    {
        return grid.isDefaultGridLinesOn();
    }

    /**
      Sets the custom grid lines as an array of double values.
    **/
    public void setGridLines(double[] lines)
    {
        grid.setGridLines(lines);
        needRender = true;
        autoRepaint();
    }

    /**
      Returns the custom grid lines as an array of double values.
    **/
    public double[] getGridLines()
    {
        return grid.getGridLines();
    }

    /**
      Sets a single custom grid line as a double value.
      @param lineIndex the index of the line.
      @param lineValue the value for the line in the respective lineIndex
    **/
    public void setGridLine(int lineIndex, double lineValue)
    {
        grid.setGridLine(lineIndex, lineValue);
        needRender = true;
        autoRepaint();
    }

    /**
      Returns a single custom grid line as a double value.
      @param lineIndex the index of the line.
    **/
    public double getGridLine(int lineIndex)
    {
        return grid.getGridLine(lineIndex);
    }

    /**
      Sets the scaling range for the sample axis.
      @param scaleStart The new scale range start.
      @param scaleEnd   The new scale range end.
    **/
    public void setSampleAxisRange(double scaleStart, double scaleEnd)
    {
        grid.setSampleAxisRange(scaleStart, scaleEnd);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the default grid line color.
     * @see #setGridLinesColor
     */
    public void setDefaultGridLinesColor(Color defaultColor)
    {
        grid.setDefaultGridLinesColor(defaultColor);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the color for the grid lines in the chart.
     * @param gridColor The color of the gridlines in the chart.
     */
    public void setGridLinesColor(Color gridColor)
    {
        grid.setGridLinesColor(gridColor);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the grid line colors.
     * @param gridColors The grid line colors for current gridLines.
     */
    public void setGridLineColors(Color[] gridColors)
    {
        grid.setGridLineColors(gridColors);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the grid line colors.
     * @return The grid line colors for current gridLines.
     */
    public Color[] getGridLineColors()
    {
        return grid.getGridLineColors();
    }

    /**
     * Sets the custom grid line color for a single value.
     * @param lineIndex The index of the value line.
     * @param color The color of the value line.
     */
    public void setGridLineColor(int lineIndex, Color color)
    {
        grid.setGridLineColor(lineIndex, color);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the custom grid line color for a single value.
     * @param lineIndex The index of the value line whose color is requested.
     */
    public Color getGridLineColor(int lineIndex)
    {
        return grid.getGridLineColor(lineIndex);
    }

    /**
      Sets the color of the inner value lines used within ranges.
      @param    valueLineColor    The new value line color to be used.
    **/
    public void setValueLinesColor(Color valueLineColor)
    {
        grid.setValueLinesColor(valueLineColor);
        needRender = true;
        autoRepaint();
    }

    /**
      Returns the color of inner value lines used within ranges.
      @return Returns the color of inner value lines used within ranges.
      @see    #setValueLinesColor
    **/
    public Color getValueLinesColor()
    {
        return grid.getValueLinesColor();
    }

    /**
     * Sets the state of range-specific grid labels.
     * @param rangeIdx The range where the label state should be set.
     * @param state true sets range labels on, false sets them off.
     */
    public void setRangeLabelsOn(int rangeIdx, boolean state)
    {
        grid.setRangeLabelsOn(rangeIdx, state);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the state of range-specific grid labels
     */
    public boolean isRangeLabelsOn(int rangeIdx)
    {
        return grid.isRangeLabelsOn(rangeIdx);
    }

    /**
     * Adds a new target value line to the chart with the given values, on range 0.
     * @param label The label to use with the line.
     * @param newValue The value where line is to be drawn.
     * @param line_color The color so use for the line.
     * @param labelType How the line is labelled: one of the TARGET_LINE_... values.
     */
    public void setTargetValueLine(String label, double newValue, Color line_color, int labelType)
    {
        setTargetValueLine(label, newValue, line_color, labelType, 0);
    }

    /**
     * Adds a new target value line to the chart with the given values.
     * @param label The label to use with the line.
     * @param newValue The value where line is to be drawn.
     * @param line_color The color so use for the line.
     * @param labelType How the line is labelled: one of the TARGET_LINE_... values.
     * @param range The range the line is drawn for.
     */
    public void setTargetValueLine(String label, double newValue, Color line_color, int labelType, int range)
    {
        grid.setTargetValueLine(label, newValue, line_color, labelType, range);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    // Resolves a target value line key through the grid.
    String resolveTargetLabel(String key)
    {
        return grid.formatTargetLabel(key);
    }

    /**
     * Gets the value of target value line with the given label.
     */
    public double getTargetValueLine(String label)
    {
        return grid.getTargetValueLine(label);
    }

    /**
     * Set the position of the target value line labels within the chart.
     * Accepts the following values: TARGET_LINE_NO_LABEL,
     * TARGET_LINE_ID_LABEL, TARGET_LINE_VALUE_LABEL and
     * TARGET_LINE_ID_AND_VALUE_LABEL.
     */
    public void setTargetLabelsPosition(int pos)
    {
        grid.setTargetLabelsPosition(pos);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Get position of the target value line labels
     */
    public int getTargetLabelsPosition()
    {
        return grid.getTargetLabelsPosition();
    }

// ------   Range Adjuster related methods ------

    /**
     * Turns on/off the range adjusters visible in the given range.
     */
    public void setRangeAdjusterOn(int rangeIdx, boolean state)
    {
        grid.setRangeAdjusterOn(rangeIdx, state);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Queries if the range adjusters are visible in the given range.
     */
    public boolean isRangeAdjusterOn(int rangeIdx)
    {
        return grid.isRangeAdjusterOn(rangeIdx);
    }

    /**
     * Sets the adjuster position that is used to indicate which range is
     * adjusted with the adjuster buttons.
     */
    public void setRangeAdjusterPosition(int rangeIdx)
    {
        grid.setRangeAdjusterPosition(rangeIdx);
    }

    /**
     * Get the currently selected range for adjuster button operations.
     */
    public int getRangeAdjusterPosition()
    {
        return grid.getRangeAdjusterPosition();
    }

    /** Return the range the given range is adjusted to. */
    int getAdjustedRange(int range)
    {
        return grid.getRangeAdjusted(range);
    }

    /** Sets the range to which the given range is adjusted to. */
    public void setRangeAdjusted(int from, int to)
    {
        grid.setRangeAdjusted(from, to);
    }

    /** Returns the range to which the given range is adjusted to. */
    public int getRangeAdjusted(int from)
    {
        return grid.getRangeAdjusted(from);
    }

// -------------- Sample Scroller Methods -----------------------------

    /**
     * Turns the scrollbar visible below the sample axis.
     */
    public void setSampleScrollerOn(boolean state)
    {
        grid.setSampleScrollerOn(state);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns true if the sample scroller is on.
     */
    public boolean isSampleScrollerOn()
    {
        return grid.isSampleScrollerOn();
    }

//---------------------------------- Generic Data Interface Methods --------------------

    /**
      Sets the number of series in the current chart.
      If seriesCount is the same as the current seriesCount, this has no effect.
    **/
    public void setSeriesCount(int seriesCount)
    {
        // Equal counts return early, so checkDataIntegrity and the repaint are skipped.
        if(seriesCount != getSeriesCount())
        {
            chartData.setSeriesCount(seriesCount);
            checkDataIntegrity();
            needRender = true;
            needChartCalculation = true;
            needGraphBounds = true;
            autoRepaint();
        }
    }

    /**
      Return number of series in chart.
    **/
    public int getSeriesCount()
    {
        return chartData.getSeriesCount();
    }

    /**
      Sets the number of samples in the chart.    If sampleCount is the same as the
      current sample count, this has no effect.  Otherwise all samples are made visible.
    **/
    public void setSampleCount(int sampleCount)
    {
        if(sampleCount != getSampleCount())
        {
            // A count change resets the visible window to all samples, starting at 0.
            chartData.setSampleCount(sampleCount);
            checkDataIntegrity();
            visibleSamples[0] = 0;
            visibleSamples[1] = sampleCount;
            needRender = true;
            needChartCalculation = true;
            needGraphBounds = true;
            autoRepaint();
        }
    }

    /**
      Returns the number of samples in the chart.
    **/
    public int getSampleCount()
    {
        return chartData.getSampleCount();
    }

    /**
     * Returns true if the nth series is empty, i.e. it does not exist, has no
     * values or contains only NaNs.
     */
    public boolean isSeriesEmpty(int series)
    {
        // Any index at or beyond the series count counts as empty. A series holding only NaN
        // values is also empty.
        if(series >= getSeriesCount())
            return true;
        double[] s_vals = getSampleValues(series);
        if(s_vals == null)
            return true;
        for(int t = 0; t < s_vals.length; t++)
        {
            if(!new Double(s_vals[t]).isNaN())
                return false;
        }
        return true;
    }

    /**
     * Returns the highest value from the nth series' values.
     * @param series The series whose maximum value is to be examined.
     */
    public double getMaxValue(int series)
    {
        return chartData.getMaxValue(series);
    }

    /**
      Returns the highest value of the series in the given range, including
      overlay charts other than pie charts, or 0 if none is higher.
      @param range The range whose maximum value is to be examined.
    **/
    protected double getHighestValue(int range)
    {
        // The range is clamped to between 0 and the range count. Because highest starts at 0, a
        // range whose values are all negative reports 0, and so does a range with no series.
        range = Math.min(getRangeCount(), Math.max(0, range));
        double highest = 0;
        int maxSeries = getSeriesCount();
        for(int i = 0; i < maxSeries; i++)
        {
            if(getSeriesRange(i) == range)
                highest = Math.max(getMaxValue(i), highest);
        }
        for(int i = 0; i < overlayCharts.size(); i++)
        {
            Object ch = overlayCharts.elementAt(i);
            // Pie overlays are skipped. Only series assigned to the same range index in the
            // overlay are counted.
            if(ch instanceof Chart)
            {
                Chart overlay = (Chart)ch;
                if(overlay != null && !overlay.chartType.equals("pie"))
                {
                    maxSeries = overlay.getSeriesCount();
                    for(int l = 0; l < maxSeries; l++)
                    {
                        if(overlay.getSeriesRange(l) == range)
                            highest = Math.max(overlay.getMaxValue(l), highest);
                    }
                }
            }
        }
        return highest;
    }

    /**
     * Returns the lowest value from the nth series' values.
     * @param series The series whose minimum value is to be examined.
     */
    public double getMinValue(int series)
    {
        return chartData.getMinValue(series);
    }

    /**
      Returns the lowest value of the series in the given range, including
      overlay charts other than pie charts, or 0 if none is lower.
      @param range The range whose minimum value is to be examined.
    **/
    protected double getLowestValue(int range)
    {
        // Mirrors getHighestValue: lowest starts at 0, so all-positive data reports 0.
        range = Math.min(getRangeCount(), Math.max(0, range));
        double lowest = 0;
        int maxSeries = getSeriesCount();
        for(int i = 0; i < maxSeries; i++)
        {
            if(getSeriesRange(i) == range)
                lowest = Math.min(getMinValue(i), lowest);
        }
        for(int i = 0; i < overlayCharts.size(); i++)
        {
            Object ch = overlayCharts.elementAt(i);
            if(ch instanceof Chart)
            {
                Chart overlay = (Chart)ch;
                if(overlay != null && !overlay.chartType.equals("pie"))
                {
                    maxSeries = overlay.getSeriesCount();
                    for(int l = 0; l < maxSeries; l++)
                    {
                        if(overlay.getSeriesRange(l) == range)
                            lowest = Math.min(overlay.getMinValue(l), lowest);
                    }
                }
            }
        }
        return lowest;
    }

    /**
      Returns true if the chart data has changed since <code>changeTime</code> parameter.
      Returns false if there is no chart data.
    **/
    public boolean hasDataChangedSince(long changeTime)
    {
        if(chartData != null)
            return chartData.hasChangedSince(changeTime);
        else
            return false;
    }

    /**
      Sets the index of the first visible sample and the number of visible samples,
      rescaling the sample scroller.
    **/
    public void setVisibleSamples(int sampleFirstIndex, int visibleCount)
    {
        setVisibleSamples(sampleFirstIndex, visibleCount, true);
    }

    /**
     * Sets the index of the first visible sample and the number of visible samples.
     * A negative count makes all samples visible.  The values are limited to the
     * current sample count.  The GridRenderer scroller fractions are reset only if
     * <B>rescaleScroller</B> is true, unless the grid scrolls to the end.
     */
    public void setVisibleSamples(int firstSample, int visibleCount, boolean rescaleScroller)
    {
        // Worked example with 10 samples: first 8 and count 5 give start 8 and count 2, because
        // the count is cut to what fits after the first index. First -3 with count -1 gives start
        // 0 and count 10.
        final int sampleCount = getSampleCount();
        if(visibleCount < 0)
            visibleCount = sampleCount;
        final int firstIdx = Math.min(sampleCount - 1, Math.max(0, firstSample));
        // The count is at least 1 and never runs past the last sample. The start is then pulled
        // back so that start + count never exceeds the sample count.
        final int count = Math.min(sampleCount - firstIdx, Math.max(1, visibleCount));
        final int start = Math.min(sampleCount - count, firstIdx);

        visibleSamples[0] = start;
        visibleSamples[1] = count;

        // With auto scroll to end, the scroller is pinned to the right edge whatever
        // rescaleScroller says. Example: 10 samples with 5 visible gives a start fraction of 0.5
        // and an end fraction of 0.
        if(grid.rightToLeftScrolling)
        {
            // Scan for last sample index which has values:
            int lastIdx = 0;
            final int seriesCount = getSeriesCount();
            for(int series = 0; series < seriesCount; series++)
            {
                ChartSample[] cs = getSamples(series);
                if(cs == null)
                    continue;
                for(int i = cs.length - 1; i >= 0; i--)
                {
                    if(cs[i] != null && cs[i].hasValue())
                    {
                        lastIdx = Math.max(lastIdx, i);
                        break;
                    }
                }
            }

            // A sample count of 0 makes both divisions below yield NaN or infinity rather than
            // throw, since they are done in double.
            gridRenderer.scrollStartFraction = (double)(sampleCount - count) / sampleCount;
            gridRenderer.scrollEndFraction = 0.0;
        }
        else if(rescaleScroller)
        {
            // The fractions are the parts of the sample axis hidden before and after the visible
            // window. Example: 10 samples, start 2, count 5 gives a start fraction of 0.2 and an
            // end fraction of 0.3.
            gridRenderer.scrollStartFraction = (double)start / sampleCount;
            gridRenderer.scrollEndFraction = (double)(sampleCount - count - start) / sampleCount;
        }
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
      Returns the array containing visible samples.  visibleSamples[0] is the index of the
      first visible sample and visibleSamples[1] is the number of visible samples.
    **/
    public int[] getVisibleSamples()
    {
        return visibleSamples;
    }

    /**
      Checks the integrity of the internal data structures and synchronizes the
      sizes of the per-series and per-sample arrays with the chart data.
    **/
    protected void checkDataIntegrity()
    {
        // Every per-series array is resized together, keeping the existing leading entries. New
        // slots start as null, 0 or false. All of them are assumed to have the same length as
        // seriesLabelColors, because only that one is compared.
        int seriesCount = chartData.getSeriesCount();
        if(seriesCount != seriesLabelColors.length)
        {
            Color[] colors = new Color[seriesCount];
            int len = Math.min(seriesCount, seriesLabelColors.length);
            System.arraycopy(seriesLabelColors, 0, colors, 0, len);
            seriesLabelColors = colors;
            int[] ia = new int[seriesCount];
            System.arraycopy(seriesRanges, 0, ia, 0, Math.min(seriesRanges.length, ia.length));
            seriesRanges = ia;
            ia = new int[seriesCount];
            System.arraycopy(sampleDecimalCounts, 0, ia, 0, Math.min(sampleDecimalCounts.length, ia.length));
            sampleDecimalCounts = ia;
            boolean[] ba = new boolean[seriesCount];
            System.arraycopy(valueLabelsOn, 0, ba, 0, Math.min(valueLabelsOn.length, ba.length));
            valueLabelsOn = ba;
            colors = new Color[seriesCount];
            len = Math.min(seriesCount, valueLabelColors.length);
            System.arraycopy(valueLabelColors, 0, colors, 0, len);
            valueLabelColors = colors;
        }
        // Formatters are checked on their own length, because the constructor creates this array
        // after the first setSeriesCount call.
        if(seriesFormatters.length != seriesCount)
        {
            NumberFormat[] formatters = new NumberFormat[seriesCount];
            int len = Math.min(seriesCount, seriesFormatters.length);
            System.arraycopy(seriesFormatters, 0, formatters, 0, len);
            seriesFormatters = formatters;
        }
        // The legend selection follows the legend label count. That count comes from custom
        // labels, sample labels or series labels, so it can change even when the series count does
        // not. getLegendLabels must not return null here.
        String[] labels = getLegendLabels();
        if(legendSelection.length != labels.length)
        {
            boolean[] bools = new boolean[labels.length];
            System.arraycopy(legendSelection, 0, bools, 0, Math.min(legendSelection.length, bools.length));
            legendSelection = bools;
        }

        // The sample label colors shrink or grow with the sample count. Colors past a reduced
        // count are lost and do not come back if the count grows again.
        final int sCount = chartData.getSampleCount();
        if(sCount != sampleLabelColors.length)
        {
            Color[] oldColors = sampleLabelColors;
            sampleLabelColors = new Color[sCount];
            System.arraycopy(oldColors, 0, sampleLabelColors, 0, Math.min(sCount, oldColors.length));
        }
        // The renderer keeps per-sample geometry, so it is synchronized too.
        if(renderer != null)
            renderer.checkDataIntegrity();
    }

    /**
      Sets how many decimals are used with specific value labels.  If decimalValueLabels
      is -1 the decimal count of the range is used.  Passing -1 as
      seriesIndex sets the count for all series.
    **/
    public void setSampleDecimalCount(int seriesIndex, int decimalValueLabels)
    {
        // Series -1 sets all series. Any other invalid index changes nothing but still triggers a
        // repaint.
        if(seriesIndex == -1)
        {
            for(int s = 0; s < sampleDecimalCounts.length; s++)
                sampleDecimalCounts[s] = decimalValueLabels;
        }
        else if(seriesIndex >= 0 && seriesIndex < sampleDecimalCounts.length)
            sampleDecimalCounts[seriesIndex] = decimalValueLabels;

        if(isValueLabelsOn(seriesIndex) && getLabelAngle("valueLabelAngle") != 0)
            clearAngledLabelCache();
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
      Returns how many decimals are used with specific value labels.  If the count
      is -1 the range decimal count is returned.  If the series is not found, zero is used.
    **/
    public int getSampleDecimalCount(int seriesIndex)
    {
        int res = 0;
        if(seriesIndex >= 0 && seriesIndex < sampleDecimalCounts.length)
            res = sampleDecimalCounts[seriesIndex];
        // -1 means "use the range's decimal count", and it is resolved here at read time.
        // Out-of-range series use 0.
        if(res == -1)
            res = grid.getRangeDecimalCount(getSeriesRange(seriesIndex));
        return res;
    }

    /**
     * Sets the use of value labels on or off for all series.
     * @param state True enables value labels for all sample series, false disables them.
     */
    public void setValueLabelsOn(boolean state)
    {
        setValueLabelsOn(-1, state);
    }

    /**
     * Sets the use of value labels on or off for the specified sample series.
     * @param seriesIndex the series index, or -1 for all series.
     * @param state True enables value labels for the sample series, false disables them.
     */
    public void setValueLabelsOn(int seriesIndex, boolean state)
    {
        // Indices other than -1 that are out of range are ignored silently, but a repaint is still
        // requested.
        if(seriesIndex >= 0 && seriesIndex < valueLabelsOn.length)
            valueLabelsOn[seriesIndex] = state;
        else if(seriesIndex == -1)
        {    // use for all values...
            for(int k = 0; k < valueLabelsOn.length; k++)
                valueLabelsOn[k] = state;
        }
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
      Returns if any of the value labels in chart are visible.
      @return Returns true if any of the series value labels are visible.
    **/
    public boolean isValueLabelsOn()
    {
        return isValueLabelsOn(-1);
    }

    /**
      Returns if value labels in a specific series are visible.
      If seriesIndex == -1 returns true if any series value labels are visible.
      @return Returns true if specified value labels are visible.
    **/
    public boolean isValueLabelsOn(int seriesIndex)
    {
        if(seriesIndex >= 0 && seriesIndex < valueLabelsOn.length)
            return valueLabelsOn[seriesIndex];
        else if(seriesIndex == -1)
        {
            for(int k = 0; k < valueLabelsOn.length; k++)
            {
                if(valueLabelsOn[k] == true)
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
      Sets series value label color for specific series.
    **/
    public void setValueLabelColor(int series, Color color)
    {
        try
        {
            if(valueLabelColors[series] != color)
            {
                valueLabelColors[series] = color;
                needRender = true;
                autoRepaint();
            }
        }
        catch(IndexOutOfBoundsException oob)
        {
            throw new IllegalArgumentException("Invalid series index: " + series);
        }
    }

    /**
      Returns series value label color for given index. If seriesIndex is out of bounds, an
      IllegalArgumentException is thrown.
    **/
    public Color getValueLabelColor(int series)
    {
        try
        {
            return valueLabelColors[series];
        }
        catch(IndexOutOfBoundsException oob)
        {
            throw new IllegalArgumentException("Invalid series index: " + series);
        }
    }

    /**
      Sets the style of value labels for all series.  Accepts the INSIDE, OUTSIDE,
      FLOATING, BELOW_AND_FLOATING or POINTING values. POINTING is changed to OUTSIDE
      for charts other than pie charts.
    **/
    public void setValueLabelStyle(int mode)
    {
        // BELOW is not accepted for value labels and throws, unlike the sample and series label
        // styles. POINTING outside pie charts is turned into OUTSIDE before the check.
        if(mode == POINTING && !chartType.equals("pie"))
            mode = OUTSIDE;
        switch(mode)
        {
            case INSIDE:
            case OUTSIDE:
            case FLOATING:
            case BELOW_AND_FLOATING:
            case POINTING:
                if(mode != valueLabelStyle)
                {
                    valueLabelStyle = mode;
                    needRender = true;
                    needGraphBounds = true;
                    needChartCalculation = true;
                    autoRepaint();
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid valueLabelStyle: " + mode);
        }
    }

    /**
      Returns value label style. Possible values are INSIDE, OUTSIDE, FLOATING,
      BELOW_AND_FLOATING and POINTING.
    **/
    public int getValueLabelStyle()
    {
        return valueLabelStyle;
    }

    /**
     *  Forces rendering the specific floating label to be visible.
     */
    public void displayFloatingLabel(int series, int index)
    {
        // The floating label indices are set directly on the renderer, and only a repaint is
        // requested.
        renderer.sampleIndex = index;
        renderer.seriesIndex = series;
        repaint();
    }

// ---------- 3D related methods --------

    /**
     * Sets the 3D depth of the whole chart in pixels.  Values from -1 up to
     * (but not including) Short.MAX_VALUE are accepted, others are ignored.
     * @param depth The depth of the extrusion of the 2D clip picture in pixels.
     */
    public void set3DDepth(int depth)
    {
        // Depth -1 is stored but leaves the 3D offset vector as it was. Values outside the range
        // -1 to Short.MAX_VALUE - 1 are ignored without error.
        if(depth >= -1 && depth < Short.MAX_VALUE)
        {
            depth3d = depth;

            if(depth3d >= 0)
            {
                // Update the 3D dimension vector:
                depth3dPoint.x = depth3d;
                depth3dPoint.y = -depth3d;
            }
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;
            autoRepaint();
        }
    }

    /**
      Returns the current 3D depth of the chart.
    **/
    public int get3DDepth()
    {
        return depth3d;
    }

//---------------------------- Setters and getters for sample properties ----------------------------

    /**
      Sets the sample colors. If you set colors to null, then a copy of the default color
      array is used.
    **/
    public void setSampleColors(Color[] colors)
    {
        if(colors != null)
        {
            // The caller's array is kept as is, so later setSampleColor calls write into it.
            sampleColors = colors;
        }
        else
        {
            // The defaults are copied, so changing a single sample color never alters
            // DEFAULT_SAMPLE_COLORS.
            sampleColors = new Color[DEFAULT_SAMPLE_COLORS.length];
            System.arraycopy(DEFAULT_SAMPLE_COLORS, 0, sampleColors, 0, sampleColors.length);
        }
        needRender = true;
        autoRepaint();
    }

    /**
      Returns the current sample colors. If you want to use specific sample color,
      use getSampleColor().
    **/
    public Color[] getSampleColors()
    {
        return sampleColors;
    }

    /**
      Sets the color of single sample.
    **/
    public void setSampleColor(int index, Color color)
    {
        if(index < 0)
            throw new IllegalArgumentException("Negative index");
        // Index wraps modulo the color array length, so index 10 with 8 colors sets color 2 and
        // affects every sample that maps there.
        sampleColors[index % sampleColors.length] = color;
        needRender = true;
        autoRepaint();
    }

    /**
      Returns the color of a single sample, falling back to the default sample colors.
    **/
    public Color getSampleColor(int index)
    {
        // The default is taken before any lookup, so a null or empty custom array still yields a
        // color. Index wraps modulo the array length, and a negative index throws
        // ArrayIndexOutOfBoundsException.
        Color ret = DEFAULT_SAMPLE_COLORS[index % DEFAULT_SAMPLE_COLORS.length];
        if(sampleColors != null && sampleColors.length > 0)
        {
            ret = sampleColors[index % sampleColors.length];
            // A null slot falls back to a default color, using a modulus no larger than either
            // array. Example: with 3 custom colors, index 4 with a null slot uses default color 4
            // % 3 = 1.
            if(ret == null)
                 ret = DEFAULT_SAMPLE_COLORS[index % Math.min(sampleColors.length, DEFAULT_SAMPLE_COLORS.length)];
        }
        return ret;
    }

    /**
     * Sets the second set of sample colors.
     * @param rgba The 2nd set of sample colors to use (if null an empty array is used).
     */
    public void setSampleColors2(Color[] rgba)
    {
        if(rgba != null)
        {
            sampleColors2 = rgba;
        }
        else
        {
            // The null default is an all-null array, so getSampleColor2 falls back to
            // getSampleColor for every index.
            sampleColors2 = new Color[DEFAULT_SAMPLE_COLORS.length];
        }
        needRender = true;
        autoRepaint();
    }

    /** Returns the current 2nd set of sample colors. */
    public Color[] getSampleColors2()
    {
        return sampleColors2;
    }

    /** Sets the second color for the nth sample. */
    public void setSampleColor2(int index, Color rgba)
    {
        if(index < 0)
            throw new IllegalArgumentException("Negative index");
        sampleColors2[index % sampleColors2.length] = rgba;
        needRender = true;
        autoRepaint();
    }

    /** Gets the second color for the nth sample, or the sample color if none is set. */
    public Color getSampleColor2(int index)
    {
        // A null slot, or an empty or null array, falls back to the first color set for that
        // index.
        Color ret = null;
        if(sampleColors2 != null && sampleColors2.length > 0)
            ret = sampleColors2[index % sampleColors2.length];
        if(ret == null)
            ret = getSampleColor(index);
        return ret;
    }

    /** Sets the selection of the mth sample of the nth series on/off.	*/
    public void setSelection(int series, int sampleIdx, boolean state)
    {
        setSelection(series, sampleIdx, state, false, true);
    }

    /** Sets the selection of the mth sample on/off.	*/
    public void setSelection(int series, int sampleIdx, boolean state, boolean toggleSelection)
    {
        setSelection(series, sampleIdx, state, false, toggleSelection);
    }

    /**
     * @param state True to mark the item/sample as selected.
     * @param exclusiveSelection Passed on to the chart data selection.
     * @param toggleSelection If true, the selection alteration causes an
     *        ItemEvent to be fired.
     */
    public void setSelection(int series, int sampleIdx, boolean state, boolean exclusiveSelection, boolean toggleSelection)
    {
        // The selection is applied to this chart's data and to every Chart overlay with the same
        // indices, before any events are fired.
        chartData.applySelection(series, sampleIdx, state, exclusiveSelection);
        if(overlayCharts != null)
        {
            final int overlayCount = overlayCharts.size();
            for(int a = 0; a < overlayCount; a++)
            {
                Object ob = overlayCharts.elementAt(a);
                if(ob instanceof Chart)
                {
                    Chart overlay = (Chart)ob;
                    if(overlay != null)
                        overlay.chartData.applySelection(series, sampleIdx, state, exclusiveSelection);
                }
            }
        }
        // Selecting anything clears the last-selected markers and every legend selection flag.
        // Only the entry touched below is then set again.
        lastSelectedSample = lastSelectedSeries = -1;
        for(int i = 0; i < legendSelection.length; i++)
            legendSelection[i] = false;

        // Series -1 with sample -1 clears the selection. DESELECTED fires only if something was
        // selected and toggleSelection is true.
        if(sampleIdx == -1 && series == -1)
        {
            if(selectedChartSample != null)
            {
                if(toggleSelection)
                    fireItemEvent(this, ItemEvent.DESELECTED, selectedChartSample);
                selectedChartSample = null;
            }
        }
        else if(sampleIdx == -1 && series >= 0)
        {    // a whole series was selected
            // A whole-series selection is reported as a new ChartSample with index -1. Its label
            // is the custom legend label if one exists, otherwise the series label.
            final ChartSample cs = new ChartSample(sampleIdx);
            cs.setSeries(series);
            String[] labels = this.legend.getLegendLabels();
            if(labels != null && series < labels.length && labels[series] != null)
                cs.setLabel(labels[series]);
            else if(series >= 0 && series < getSeriesCount())
                cs.setLabel(getSeriesLabel(series));

            if(state)
            {
                lastSelectedSeries = series;
                // DESELECTED for the previous item fires only when the series changes. Reselecting
                // the same series fires SELECTED alone.
                if(selectedChartSample == null || cs.getSeries() != selectedChartSample.getSeries())
                {
                    if(toggleSelection && selectedChartSample != null)
                        fireItemEvent(this, ItemEvent.DESELECTED, selectedChartSample);
                }
                if(toggleSelection)
                    fireItemEvent(this, ItemEvent.SELECTED, cs);
                selectedChartSample = cs;
            }
            else
            {
                if(toggleSelection)
                    fireItemEvent(this, ItemEvent.DESELECTED, cs);
                // cs was created just above, so this identity test only matches if the same object
                // is already stored.
                if(cs == selectedChartSample)
                    selectedChartSample = null;
            }
        }
        else if(sampleIdx >= 0 && series >= 0)
        {
            ChartSample cs = null;
            Chart containingChart = null;
            // The sample is looked up in this chart first. If it is not found, overlay charts are
            // searched from last to first, and the first overlay that has it is selected without
            // firing events and becomes the event source.
            if(series < getSeriesCount() && sampleIdx < getSampleCount())
            {
                cs = getSample(series, sampleIdx);
                containingChart = this;
            }

            if(cs == null && overlayCharts != null)
            {
                for(int ols = overlayCharts.size() - 1; cs == null && ols >= 0; ols--)
                {    // Search overlay charts from last to first
                    Object ob = overlayCharts.elementAt(ols);
                    if(ob instanceof Chart)
                    {
                        Chart overlay = (Chart)ob;
                        if(overlay == null)
                            continue;
                        try
                        {
                            cs = overlay.getSample(series, sampleIdx);
                            if(cs != null)
                            {
                                overlay.setSelection(series, sampleIdx, state, exclusiveSelection, false);
                                containingChart = overlay;
                            }
                        }
                        catch(IllegalArgumentException nosample)
                        {
                        }
                    }
                }
            }
            if(state)
            {
                lastSelectedSample = sampleIdx;
                lastSelectedSeries = series;

                // If a different sample was selected, DESELECTED for it fires before SELECTED for
                // the new one.
                if(toggleSelection && selectedChartSample != null && cs != selectedChartSample)
                    fireItemEvent(this, ItemEvent.DESELECTED, selectedChartSample);

                if(toggleSelection)
                    fireItemEvent(containingChart, ItemEvent.SELECTED, cs);
                selectedChartSample = cs;
            }
            else
            {
                if(toggleSelection)
                    fireItemEvent(this, ItemEvent.DESELECTED, cs);
                if(cs == selectedChartSample)
                    selectedChartSample = null;
            }
        }
        // The legend entry touched follows the legend's indexing: by series when there are several
        // series or series legend mode is on, otherwise by sample.
        if(getSeriesCount() > 1 || multiSeriesOn)
        {
            if(series >= 0 && series < legendSelection.length)
                legendSelection[series] = state;
        }
        else
        {
            if(sampleIdx >= 0 && sampleIdx < legendSelection.length)
                legendSelection[sampleIdx] = state;
        }
        // Whole-series and clear operations are also passed on to every Chart overlay, with
        // events. Per-sample selections reach overlays only through the search above.
        if(sampleIdx == -1)
        {
            for(int ols = 0; ols < overlayCharts.size(); ols++)
            {
                Object ob = overlayCharts.elementAt(ols);
                if(ob instanceof Chart)
                {
                    Chart overlay = (Chart)ob;
                    if(overlay == null)
                        continue;
                    overlay.setSelection(series, sampleIdx, state, exclusiveSelection, toggleSelection);
                }
            }
        }
        needRender = true;
        autoRepaint();
    }

    /** Returns true if the given sample is selected.  */
    public boolean isSelected(int series, int sampleIndex)
        {return chartData.isSelected(series, sampleIndex);}

    /** Returns an array of selected chart samples / objects.  The
        type of the return value is Object[].  The return value is null, if
        no samples are selected. */
    public Object[] getSelectedObjects()
    {
        // Two passes are made: one counts selected items to size the array exactly, one fills it.
        // Returns null rather than an empty array when nothing is selected.
        int seriesCount = getSeriesCount();
        int sampleCount = getSampleCount();
        int selectedObjectCount = 0;
        for(int i = 0; i < seriesCount; ++i)
            for(int j = 0; j < sampleCount; ++j)
                if(isSelected(i, j))
                    ++selectedObjectCount;

        if(selectedObjectCount > 0)
        {
            Object[] objectArray = new Object[selectedObjectCount];
            int k = 0;
            for(int i = 0; i < seriesCount; ++i)
                for(int j = 0; j < sampleCount; ++j)
                    if(isSelected(i, j) && k < objectArray.length)
                    {
                        objectArray[k] = getSample(i, j);
                        ++k;
                    }
            return objectArray;
        }

        return null;
    }

    /** Returns the index of the sample that was last selected. */
    public int getLastSelectedSample()
        {return lastSelectedSample;}

    /** Returns the index of the series that was last selected. */
    public int getLastSelectedSeries()
        {return lastSelectedSeries;}

    /**
     * Sets the number formatter to be used with the given range.
     * @param rangeIndex the index of the range to apply the format to, >= 0.
     * @param formatter the NumberFormat instance to use.
     */
    public void setRangeFormatter(int rangeIndex, java.text.NumberFormat formatter)
    {
        grid.setRangeFormatter(rangeIndex, formatter);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the number formatter used for the given range, if any.
     * @param rangeIndex the index of the range for which the format is requested.
     */
    public java.text.NumberFormat getRangeFormatter(int rangeIndex)
    {
        return grid.getRangeFormatter(rangeIndex);
    }


    /**
     * Sets the number formatter to be used with this series.
     * if the seriesIndex does not exist, does not set anything.
     * @param seriesIndex the index of the series to apply the format, >= 0.
     * @param formatter the NumberFormat instance to use.
     */
    public void setSeriesFormatter(int seriesIndex, NumberFormat formatter)
    {
        if(seriesIndex >= 0 && seriesIndex < getSeriesCount())
        {
            seriesFormatters[seriesIndex] = formatter;
            needRender = true;
            autoRepaint();
        }
    }

    /**
     * Returns the number formatter used for the given series, if any.
     * @param seriesIndex the index of the series for which the format is asked
     * @return the formatter or null if no formatter has been set.
     */
    public NumberFormat getSeriesFormatter(int seriesIndex)
    {
        if(seriesIndex >= 0 && seriesIndex < getSeriesCount())
            return seriesFormatters[seriesIndex];
        return null;
    }

    /**
     * Converts given double value to string using the Format you have set to this
     * series, with the series' sample decimal count. If no Format has been set,
     * formatNumber is used.
     */
     public String formatSeriesNumber(int seriesIndex, double value)
     {
        NumberFormat formatter = getSeriesFormatter(seriesIndex);
        final int decs = getSampleDecimalCount(seriesIndex);
        String res;
        if(formatter != null)
        {
            // The shared formatter is changed in place: its fraction digits are forced to the
            // series decimal count on every call.
            formatter.setMaximumFractionDigits(decs);
            formatter.setMinimumFractionDigits(decs);
            StringBuffer sb = formatter.format(value, new StringBuffer(), new FieldPosition(0));
            res = sb != null ? sb.toString() : null;
        }
        else
            res = formatNumber(value, decs);
        return res;
     }

    /**
     * Formats given single number value to string and returns it.
     * <p>This method first asks the formatter set by setRangeFormatter. If no formatter
     * has been set for the given Range, the number is formatted with the decimal count
     * of this range.
     * @param rangeIndex the index of the range to use for deducting the format.
     */
    public String formatRangeNumber(int rangeIndex, double value)
    {
        String res = grid.formatRangeNumber(rangeIndex, value);
        if(res != null)
            return res;

        // If zero value, don't use decimals:
        return formatNumber(value, value != 0.0 ? getRangeDecimalCount(rangeIndex) : 0);
    }

    public void setGridAdjustmentOn(int side, boolean state)
    {
        grid.setGridAdjustmentOn(side, state);
    }

    public boolean isGridAdjustmentOn(int side)
    {
        return grid.isGridAdjustmentOn(side);
    }

// --------------- Item Listener methods -------------------

    /**
      Adds the specified item listener to receive item events from this chart.
      @param    listener    the new item listener.
    **/
    public void addItemListener(ItemListener listener)
    {
        // Null listeners are ignored. Adding the same listener twice notifies it twice.
        if(listener != null)
            itemListeners.addElement(listener);
    }

    /**
      Removes the specified item listener so that the component no longer receives item
      events from this chart.
      @param    listener    the item listener to be removed.
    **/
    public void removeItemListener(ItemListener listener)
    {
        if(listener != null && itemListeners != null)
            itemListeners.removeElement(listener);
    }

// --------------- Static data set use methods -------------------------

    /**
     * Returns the given string split using given delimiter string (a comma
     * by default).  The method also trims preceeding and trailing white space
     * characters from the string values it returns, keeping line breaks.
     */
    public static String[] getStringValues(String param, String delimiter)
    {
        // Splits param on delimiter, trims each value with trimEdges and keeps empty values.
        // Example: "a, b" gives ["a", "b"]. ",a" gives ["", "a"]. "a,b," gives ["a", "b", ""]. A
        // null param gives an empty array, and a param without the delimiter gives one untrimmed
        // value.
        String[] vals;
        if(delimiter == null)
            delimiter = ",";
        if(param == null)
            vals = new String[0];
        else if(param.indexOf(delimiter) == -1)
            vals = new String[] { param };
        else
        {
            int len = param.length();
            int dlen = delimiter.length();
            int count = 1, idx = 0;
            // The first pass only counts values. A delimiter at the very end counts one extra,
            // empty value and ends the scan.
            while(idx >= 0)
            {
                idx = param.indexOf(delimiter, idx);
                if(idx == -1 || idx == len - dlen)
                {
                    if(idx == len - dlen)
                    {
                        idx = -1;
                        count++;
                    }
                    continue;
                }
                idx += dlen;
                count++;
            }
            vals = new String[count];

            int last = 0;
            for(int k = 0; k < vals.length; k++)
            {
                boolean found = false;
                // A delimiter right at the current position means an empty value. The search for
                // the next delimiter starts at last + 1, so a value never begins with the
                // delimiter.
                if(last < len && param.charAt(last) == delimiter.charAt(0))
                {
                    found = true;
                    for(int a = 1; a < dlen; a++)
                    {
                        if(param.charAt(last + a) != delimiter.charAt(a))
                            found = false;
                    }
                }
                if(found)
                {
                    vals[k] = "";
                    last += dlen;
                }
                else
                {
                    idx = param.indexOf(delimiter, last + 1);
                    String value;
                    // indexOf from last + 1 cannot return 0, so idx > 0 means another delimiter
                    // follows. Otherwise the rest of the string is the value.
                    if(idx > 0)
                        value = param.substring(last, idx);
                    else
                        value = param.substring(last);

                    // trim spaces from the value
                    vals[k] = trimEdges(value);
                    // When no delimiter follows, idx is -1 and last becomes dlen - 1. This only
                    // matters if another iteration runs, and with the count from the first pass
                    // that is the trailing empty value, which substring(last) yields as "" when
                    // last equals the length.
                    last = idx + dlen;
                }
            }
        }
        return vals;
    }

    /**
      Trims whitespace from edges of a string.  If the string contains \n, line breaks
      at the edges are kept.
    **/
    static String trimEdges(String s)
    {
        // Without a line break this is plain String.trim. Otherwise only whitespace other than
        // '\n' is removed, so "  x\n " becomes "x\n" and "\n a" stays unchanged.
        if(s == null)
            return null;
        else if(s.indexOf("\n") == -1)
            return s.trim();

        int start;
        int len = s.length();
        // Both loops stop at the first '\n' or non-whitespace character. The second loop also
        // stops once len meets start, so an all-blank string becomes "".
        for(start = 0; start < len && s.charAt(start) <= ' ' && s.charAt(start) != '\n'; ++start)
            {};
        for(; start < len && s.charAt(len - 1) <= ' ' && s.charAt(len - 1) != '\n'; --len)
            {};
        if(start > 0 || len < s.length())
            return s.substring(start, len);
        else
            return s;
    }

    /**
     * Returns the angled label cache of the renderer.
     */
    public static Hashtable getAngledLabelCache()
        {return Renderer.getAngledLabelCache();}

    /* Computes a string hash code with multiplier 37. */
    public static int hashCode(String s)
    {
        // This is a 37-based polynomial hash over the characters, wrapping on int overflow.
        // Example: "ab" gives 97 * 37 + 98 = 3687, and "" gives 0. A null s throws
        // NullPointerException.
        int h = 0;
        int off = 0;
        final int len = s.length();
        char[] val = new char[len];
        s.getChars(0, len , val, 0);

        for(int i = len; i > 0; i--)
            h = h * 37 + val[off++];
        return h;
    }

    /**
     * This method constructs a label to be displayed according to the current
     * chart settings and data.  Returns null if the sample is missing or has
     * no value.
     * @param series  current rendering series (starts 0)
     * @param index   current sample index (starts 0)
     * @param showSuffix true enables the series label
     * @param style the label style to construct the label for
     */
    protected String constructLabel(int series, int index, boolean showSuffix, int style)
        {return buildLabel(series, index, style, showSuffix, null);}

    /**
      This method constructs a label to be displayed according to the current
      chart settings and data.  If sufLabel is null, this method is equivalent to the
      other 4 parameter constructLabel().
    **/
    protected String constructLabel(int series, int index, int style, boolean showSuffix, String sufLabel)
    {
        // A null sufLabel goes through the four-argument overload, which in turn builds with a
        // null suffix.
        if(sufLabel != null)
            return buildLabel(series, index, style, showSuffix, sufLabel);
        else
            return constructLabel(series, index, showSuffix, style);
    }

    /**
     * This method builds a label to be displayed according to the current
     * chart settings and data.  Returns null if the sample is missing or has
     * no value, and an empty string if the indices are out of bounds.
     * @param series  current rendering series (starts 0)
     * @param index   current sample index (starts 0)
     * @param style   the label style to build the label for
     * @param showSuffix   true enables the series label
     * @param sufLabel   extra label appended at the end, or null
     */
    private String buildLabel(int series, int index, int style, boolean showSuffix, String sufLabel)
    {
        String result;

        // The null and no-value check runs before the bounds check. getSample on out-of-range
        // indices therefore decides what happens before "" can be returned.
        if(getSample(series, index) == null || !getSample(series, index).hasValue())
        {
            // No label for a null sample or a sample without value
            result = null;
        }
        else if(series < 0 || series >= getSeriesCount() || index < 0 || index >= getSampleCount())
        {
            result = "";
        }
        else
        {
            // should we display series label?
            boolean isSeriesLabel = (showSuffix
                     && seriesLabelsOn
                     && seriesLabelStyle == style);

            // BELOW_AND_FLOATING sample labels are treated as FLOATING when matching the requested
            // style.
            int sampleStyle = (sampleLabelStyle == BELOW_AND_FLOATING)
                 ? FLOATING : sampleLabelStyle;

            // should we display sample label?
            boolean isSampleLabel = ((chartType.equals("bar") && barLabelsOn && style == FLOATING) || sampleLabelsOn) && (sampleStyle == style);
            // should we display value label?
            boolean isValueLabel = isValueLabelsOn(series) && valueLabelStyle == style;

            // Floating labels use a spaced separator, other styles a bare colon.
            final String stringSeparator = style == FLOATING ? " : " : ":";

            String s = "";

            if(isSeriesLabel)
            {
                String label = getSeriesLabel(series);
                if(label != null)
                {
                    s += label;
                    // A label ending in a line break already separates itself from the next part,
                    // so no separator is added.
                    if(!label.endsWith("\n"))
                    {
                        if(isSampleLabel && getSampleLabel(index) != null)
                            s += stringSeparator;
                    }
                }
            }
            if(isSampleLabel && getSampleLabel(index) != null)
                s += getSampleLabel(index);

            // VALUE LABEL AND SAMPLE LABEL
            //  OR VALUE LABEL ONLY:
            if(isValueLabel)
            {
                // A series-specific prefix or postfix, with the series index appended to the key,
                // takes precedence over the general one.
                String labelPrefix = getLabel("valueLabelPrefix_" + series);
                if(labelPrefix == null) labelPrefix = getLabel("valueLabelPrefix");
                String labelPostfix = getLabel("valueLabelPostfix_" + series);
                if(labelPostfix == null) labelPostfix = getLabel("valueLabelPostfix");
                if(s.length() > 0)
                {
                    final String valueText = formatSeriesNumber(series, getSampleValue(series, index));
                    final String prefixedValue = labelPrefix != null
                            ? labelPrefix + valueText
                            : valueText;
                    final String valueLabel = (labelPostfix != null
                            ? prefixedValue + labelPostfix
                            : prefixedValue);
                    // A separator is placed between text and value only when neither side supplies
                    // a line break at the join.
                    if(!s.endsWith("\n")
                            && !valueLabel.startsWith("\n"))
                    {
                        s = s + stringSeparator + valueLabel;
                    }
                    else
                    {
                        s += valueLabel;
                    }
                }
                else
                {
                    final String valueText = formatSeriesNumber(series, getSampleValue(series, index));
                    final String prefixedValue = labelPrefix != null
                            ? labelPrefix + valueText
                            : valueText;
                    s = (labelPostfix != null
                            ? prefixedValue + labelPostfix
                            : prefixedValue);
                }
            }

            // add suffix label:
            if(sufLabel != null)
            {
                // The suffix is joined with " : " unless the label is empty or ends in a line
                // break.
                if(!s.equals("")
                        && !s.endsWith("\n"))
                {
                    s = s + " : ";
                }
                s += sufLabel;
            }

            result = s;
        }

        return result;
    }

    // -------------------------------------------------------------------------
    // -------------------------- RENDERER -------------------------------------
    // -------------------------------------------------------------------------

    protected void processEvent(AWTEvent e)
    {
        if(e == null)
            return;

        // The 3D offset vector is refreshed from depth3d on every event, so hit testing uses the
        // current depth.
        if(depth3d > -1)
        {
            depth3dPoint.x = depth3d;
            depth3dPoint.y = -depth3d;
        }
        int mouseX = 0,
            mouseY = 0;
        if(e instanceof MouseEvent)
        {
            mouseX = ((MouseEvent)e).getX();
            mouseY = ((MouseEvent)e).getY();
        }
        final Dimension vsize = getSize();

        // Mouse events go to the grid scrollers, grid adjust, legend scrollers, zoom and custom
        // labels before selection handling. Each of these may set new_cursor.
        if(e instanceof MouseEvent)
        {
            old_cursor = new_cursor;
            new_cursor = Renderer.DEFAULT_CURSOR;

            // First let the grid renderer handle the event
            if(gridRenderer != null)
            {
                gridRenderer.handleSampleScrollerEvent(grid, e);
                gridRenderer.handleGridAdjustEvent(grid, e);
            }
            if(legendRenderer != null)
                legendRenderer.handleLegendScrollers(e);
            // Range zoom is skipped while a label is being dragged.
            if(isZoomOn() && dragged_label == null)
                gridRenderer.handleRangeZoomEvent(grid, e);

            handleCustomLabels(e);
        }

        if(this.renderer == null)
            return;

        // Hit testing runs for every event. For non-mouse events the point is (0, 0).
        final ChartSample sampleAtPoint = checkSelection(new Point(mouseX, mouseY));

        // Repaint only when the hovered sample changes
        switch(e.getID())
        {
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED:
                // Repaints happen only when the hovered item changes. Moving within the same whole
                // series (index -1) does not repaint.
                if(sampleAtPoint != this.hoverSample)
                {
                    if(sampleAtPoint != null
                            && this.hoverSample != null
                            && sampleAtPoint.getIndex() == -1)
                    {
                        // a whole series is hovered: repaint only if the series changed
                        if(sampleAtPoint.getSeries() != hoverSample.getSeries())
                            repaint();
                    }
                    else
                        repaint();
                    this.hoverSample = sampleAtPoint;
                }
                break;
        }

        System.currentTimeMillis();
        switch(e.getID())
        {
            case ComponentEvent.COMPONENT_RESIZED:
                // A resize marks every visible overlay and this chart for full recalculation.
                // Resizes of other sources stop here, after the flags are set.
                for(int i = 0; i < overlayCharts.size(); ++i)
                {
                    GenericChart overlay = (GenericChart)overlayCharts.elementAt(i);
                    if(overlay != null && isOverlayChartOn(i))
                        overlay.needChartCalculation = true;
                }
                needRender = true;
                needGraphBounds = true;
                needChartCalculation = true;

                final Object src = e.getSource();
                if(src != this)
                    break;
                final Graphics g = getGraphics();
                // The first resize with a real size paints synchronously. The flags are then set
                // again, so the next paint does the full work anyway.
                if(!initialPaintDone
                    && g != null
                    && vsize.width > 0
                    && vsize.height > 0)
                {
                    paint(g);
                    initialPaintDone = true;
                    needRender = true;                // first paint must always happen again
                    needGraphBounds = true;
                    needChartCalculation = true;
                }
                else
                {
                    if(g != null
                            && vsize.width > 0
                            && vsize.height > 0)
                    {
                        repaint();
                    }
                }
                if(g != null)
                    g.dispose();
                break;

            case MouseEvent.MOUSE_RELEASED:
                // A release acts only when a click is armed and the graph bounds are known.
                // Non-Chart overlays are hit-tested first, and a hit there selects in that
                // overlay, clears this chart's selection and ends handling.
                if(clickArmed && gridRenderer.getGraphBounds() != null)
                {
                    for(int c = 0; c < overlayCharts.size(); c++)
                    {
                        GenericChart other = (GenericChart)overlayCharts.elementAt(c);
                        // Overlay renderers are assumed to share indices with overlayCharts.
                        ChartRenderer overlayRenderer = (ChartRenderer)renderer.overlayRenderers.elementAt(c);
                        if(overlayRenderer == null || !isOverlayChartOn(c) || other instanceof Chart)
                            continue;
                        ChartSample s = overlayRenderer.checkSelection(new Point(mouseX, mouseY));
                        if(s != null)
                        {
                            int ser = s.getSeries();
                            if(ser > -1)
                            {
                                other.setSelection(ser, s.getIndex(), true, true, true);
                                setSelection(-1, -1, false, true, true);
                                repaint();
                                clickArmed = true;
                                dragged_label = null;
                                return;
                            }
                        }
                        else
                        {
                            // A miss in a non-Chart overlay clears that overlay's selection before
                            // this chart is checked.
                            other.setSelection(-1, -1, false, true, true);
                            repaint();
                        }
                    }
                    final ChartSample clicked = checkSelection(new Point(mouseX, mouseY));
                    if(clicked != null)
                    {
                        int series = clicked.getSeries();
                        if(series >= -1)
                        {
                            try
                            {
                                // A series of -1 is treated as series 0. An
                                // IllegalArgumentException from the selection is ignored.
                                setSelection(Math.max(series, 0), clicked.getIndex(), true, true, true);
                                repaint();
                            }
                            catch(IllegalArgumentException iae)
                            {
                            }
                        }
                    }
                    else if(selectedChartSample != null)
                    {
                        setSelection(-1, -1, false, true, true);
                        repaint();
                    }
                }
                clickArmed = true;
                dragged_label = null;
                break;
            case MouseEvent.MOUSE_EXITED:
                // Clear floating label markers when the mouse exits the chart
                renderer.sampleIndex = -1;
                renderer.seriesIndex = -1;
                repaint();
                break;
        }
        // The cursor is changed only when a handler picked a different one, which avoids redundant
        // setCursor calls.
        if(new_cursor != old_cursor)
            setCursor(new_cursor);

        super.processEvent(e);
    }

    // Notifies the item listeners of a selection change
    void fireItemEvent(Chart src, int state, Object item)
    {
        if(itemListeners != null)
        {
            // Listeners are called synchronously in the order they were added.
            ItemEvent event = new ItemEvent(src, ItemEvent.ITEM_STATE_CHANGED,
                item, state);
            Enumeration e = itemListeners.elements();
            while(e.hasMoreElements())
            {
                ItemListener listener = (ItemListener)e.nextElement();
                listener.itemStateChanged(event);
            }
        }
    }

//--------------------- Renderer interface -----------------------

    protected void calculateChartData(Rectangle graphBounds, Rectangle dataBounds)
        {renderer.calculateChartData(graphBounds, dataBounds);}

    protected void renderData(Graphics g, Rectangle graphBounds, Rectangle dataBounds)
        {renderer.renderData(g, graphBounds, dataBounds);}

    /**
     * The argument is not used. The bounds come from the grid.
     */
    public Rectangle getDataBounds(Rectangle graphBounds)
        {return gridRenderer.getDataBounds(grid);}

    protected ChartSample checkSelection(Point p)
        {return renderer.checkSelection(p);}

    protected void paintGrid(Graphics g, Rectangle graphBounds)
        {gridRenderer.paintGrid(g, grid, graphBounds);}

    protected Dimension getLabelSize(String label, FontMetrics currentFM)
        {return renderer.getLabelSize(label, currentFM);}

    protected void paintLegendElement(Graphics g, int x, int y, int size, String label, FontMetrics fm)
        {legendRenderer.paintLegendElement(g, legend, x, y, size, label, fm);}

    public static void main(String[] args)
    {
        System.out.println("EasyCharts " + GenericChart.getVersion());
        System.out.println("Copyright 1998-2006, Example Vendor, Inc.");
    }
}
