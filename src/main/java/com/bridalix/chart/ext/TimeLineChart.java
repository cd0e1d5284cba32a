package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.LineChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class TimeLineChart extends LineChart
{
  private SimpleDateFormat inputFormat;
  private SimpleDateFormat outputFormat;

  /**
   * The pattern "ms" is special: parseTime reads such input as a plain count of milliseconds.
   */
  private String timeFormatInput = "ms";

  private long lowerTime = 0;
  private long upperTime = 0;
  private double timeScale = 1.0;

  private boolean autoTimeLabelsOn;

  private String[] timeLabels;

  /**
   * Sample positions recorded for later grid lines; the buffer grows with 1000 slots of headroom.
   */
  private double[] sampleIndexes = new double[1000];

  private int sampleIndexCount;

  public TimeLineChart() 
  {
    super();
    outputFormat = new SimpleDateFormat();
    // Component.getLocale throws when the chart has no locale and no parent yet, so fall back to
    // the default locale.
    try { inputFormat = new SimpleDateFormat(timeFormatInput, getLocale()); }
    catch (java.awt.IllegalComponentStateException e) { inputFormat = new SimpleDateFormat(timeFormatInput); }
    inputFormat.setLenient(false); // Must not be lenient, or we cannot test if input is valid
    setSampleLabelsOn(true);
    setConnectedLinesOn(-1, true);
  }

  /**
  * Resets the time series to its default values.
  */
  public void reset()
  {
    timeScale = 1.0;
    timeFormatInput = "ms";

    super.reset();

    // Rebuilt from the default pattern, so any input pattern or input locale set earlier is
    // dropped.
    try { inputFormat = new SimpleDateFormat(timeFormatInput, getLocale()); }
    catch (java.awt.IllegalComponentStateException e) { inputFormat = new SimpleDateFormat(timeFormatInput); }
    inputFormat.setLenient(false); // Must not be lenient, or we cannot test if input is valid
    setSampleLabelsOn(true);
    setConnectedLinesOn(-1, true);
  }

  /**
   * Sets the input time format of the time series.
   * @param format format
   */
  public void setTimeFormatInput(String format)
  {
    if (format != null && format.trim().length() > 0)
    {
      // If applyPattern rejects the pattern, timeFormatInput keeps the last accepted pattern and
      // the failure is only printed.
      try { inputFormat.applyPattern(format); timeFormatInput = format; }
      catch (IllegalArgumentException e) { System.out.println("Invalid pattern " + format); }
    }
    else
    {
      // No changes, just in case there is an illegal pattern
      inputFormat.applyPattern(timeFormatInput);
    }
  }

  public String getTimeFormatInput() { return timeFormatInput; }

  /**
   * Sets the locale used by the input time format of the time series.
   * If locale is not set, the chart's locale will be used.
   * @param s Locale specification potentially with language and country like 
   * this: EN US. Locale is set to english and United States.
   */
  public void setTimeFormatInputLocale(String s)
  {
    Locale locale = null;

    if (s != null && s.length() > 0)
    {
      // Comma or space separates the parts; a single token such as "EN" is used for both language
      // and country.
      StringTokenizer st = new StringTokenizer(s, ", ");
      if (st.hasMoreTokens())
      {
        String language = st.nextToken();
        String country = language;
        if (st.hasMoreElements())
        {
          country = st.nextToken();
        }
        // Locale stores the language in lower case and the country in upper case, whatever the
        // case given here.
        locale = new Locale(language.toUpperCase(), country.toUpperCase());
      }
    }

    if (locale != null)
    {
      inputFormat = new SimpleDateFormat(timeFormatInput, locale);
    }
    else
    {
      try { inputFormat = new SimpleDateFormat(timeFormatInput, getLocale()); }
      catch (java.awt.IllegalComponentStateException e) { inputFormat = new SimpleDateFormat(timeFormatInput); }
    }
    inputFormat.setLenient(false); // Must not be lenient, or we cannot test if input is valid
  }

  /**
   * Sets the output format of labels rendered in the chart.
   * @param format time format
   */
  public void setTimeFormatOut(String format)
  {
    if (format != null && format.trim().length() > 0)
    {
      // A rejected pattern keeps the last accepted one; the failure is only printed.
      try { outputFormat.applyPattern(format); }
      catch (IllegalArgumentException e) { System.out.println("Invalid pattern " + format); }
    }
    else
    {
      // With no output pattern given, labels are printed in the input pattern.
      outputFormat.applyPattern(timeFormatInput);
    }

    // A trial format of the current time; a failure is only printed, not thrown.
    try { outputFormat.format(new Date()); }
    catch (IllegalArgumentException e) { System.out.println("Invalid pattern " + format); }
  }

  public String getTimeFormatOut()
  {
    return outputFormat.toPattern();
  }

  /**
  * Sets the time that this series should start at.
  * Time plots before this time are ignored.
  * @param time time.
  */
  public void setLowerTime(String time)
  {
    if (time != null && time.trim().length() > 0)
    {
      // parseTime returns 0 for unparsable input, so a bad string sets the lower time to 0.
      lowerTime = parseTime(time);
    }

    // Update upper time to never be lower than lower time
    upperTime = Math.max(lowerTime, upperTime);
  }

  public String getLowerTime() { return outputFormat.format(new Date(lowerTime)); }

  /**
  * Sets the time that this series should end at.
  * Time plots after this time are ignored.
  * @param time time.
  */
  public void setUpperTime(String time)
  {
    if (time != null && time.trim().length() > 0)
    {
      upperTime = parseTime(time);
    }

    // Update lower time to never be higher than upper time
    lowerTime = Math.min(lowerTime, upperTime);
  }

  public String getUpperTime() { return outputFormat.format(new Date(upperTime)); }

  /**
   * Sets the time scale factor.
   *
   * @param scale scale factor
   */
  public void setTimeScale(double scale)
  {
    timeScale = scale;
    // One sample per timeScale seconds of the time window, e.g. lower 0, upper 60000 ms, scale 1
    // gives 60 steps, 61 samples and axis 0 to 60. Set the time window first.
    int sampleCount = (int)Math.round((upperTime-lowerTime)/(timeScale*1000.0));
    super.setSampleCount(sampleCount + 1);
    super.setSampleAxisRange(0.0, sampleCount);
  }

  public double getTimeScale() { return timeScale; }

  public boolean isAutoTimeLabelsOn() { return autoTimeLabelsOn; }

  /**
  * Sets whether to automatically add labels for loaded plot with time information.
  * @param set true to enable auto creation of labels based on plotted data
  */
  public void setAutoTimeLabelsOn(boolean set)
  {
    autoTimeLabelsOn = set;
  }

  /**
  * Set a series of time plots using pipe sign as the sub string separator.
   * Each entry holds a time and a value, for example "1000|1".
   * @param series data series index
   * @param timePlots time plots
  */
  public void setTimePlots(int series, String[] timePlots)
  {
    if (series < 0 || timePlots == null || timePlots.length == 0) return;

    // Grow the buffer of recorded sample positions
    if (sampleIndexes.length < sampleIndexCount + timePlots.length)
    {
      double[] tmp = new double[sampleIndexCount + timePlots.length + 1000];
      System.arraycopy(sampleIndexes, 0, tmp, 0, sampleIndexes.length);
      sampleIndexes = tmp;
    }

    // A new array discards labels stored by earlier calls.
    if (timeLabels == null || timeLabels.length < getSampleCount())
    {
      timeLabels = new String[getSampleCount()];
    }

    for (int i = 0; i < timePlots.length; i++)
    {
      if (timePlots[i] == null) continue;
      
      String[] values = Chart.getStringValues(timePlots[i],  "|");

      // With no time part, this sentinel lies below any lower time set through parseTime, so the
      // plot is skipped.
      long plotTime = Long.MIN_VALUE;
      if (values != null && values.length >= 1)
        plotTime = parseTime(values[0]);

      double plotValue = Double.NaN;
      if (values != null && values.length >= 2)
      {
        try { plotValue = Double.valueOf(values[1]).doubleValue(); }
        catch(NumberFormatException e) { System.out.println("Invalid plot: " + timePlots[i]); }
      }

      if (plotTime < lowerTime || plotTime > upperTime) continue;

      // E.g. lower 10000 ms, scale 2, plot at 16000 ms gives (16000-10000)/2000 = sample 3.
      int sampleIndex = (int)Math.round((plotTime-lowerTime)/(timeScale*1000.0));

      try
      {
        setSampleValue(series, sampleIndex, plotValue);

        // Store the formatted time label so that it can be used in
        // value label construction, also when sample labels are not set.
        String timeLabel = outputFormat.format(new Date(plotTime));
        // Kept apart from sample labels so constructLabel can show times even when auto labels are
        // off.
        timeLabels[sampleIndex] = new String(timeLabel);
        if (autoTimeLabelsOn)
          setSampleLabel(sampleIndex, timeLabel);
      }
      catch (IllegalArgumentException e) {}

      // Positions are recorded only with auto labels on, and even for plots whose value was
      // rejected.
      if (autoTimeLabelsOn)
        sampleIndexes[sampleIndexCount++] = sampleIndex;
    }
  }

  /**
  * Sets sample labels at the given times and records their sample positions.
  * @param labels time labels
  */
  public void setTimeLabels(String[] labels)
  {
    if (labels == null || labels.length <= 0) return;

    // Grow the buffer of recorded sample positions
    if (labels != null && sampleIndexes.length < sampleIndexCount + labels.length)
    {
      double[] tmp = new double[sampleIndexCount + labels.length + 1000];
      System.arraycopy(sampleIndexes, 0, tmp, 0, sampleIndexes.length);
      sampleIndexes = tmp;
    }

    for (int i = 0; i < labels.length; i++)
    {
      if (labels[i] == null) continue;
      
      long plotTime = parseTime(labels[i]);
      if (plotTime < lowerTime || plotTime > upperTime) continue;
      int sampleIndex = (int)Math.round((plotTime-lowerTime)/(timeScale*1000.0));

      try { setSampleLabel(sampleIndex, outputFormat.format(new Date(plotTime))); }
      catch (IllegalArgumentException e) {}

      // Recorded even when setting the label failed.
      sampleIndexes[sampleIndexCount++] = sampleIndex;
    }
  }

  /**
  * Sets grid lines at the recorded sample positions, or clears all grid lines.
  * @param set true to set grid lines at the recorded sample positions
  */
  public void setDefaultGridLinesOn(boolean set)
  {
    if (set)
    {
      // Transfer recorded sample positions to grid lines
      for (int i = 0; i < sampleIndexes.length && i < sampleIndexCount; i++)
      {
        // Grid line i goes at the i-th recorded position; duplicates are not removed.
        setGridLine(i, sampleIndexes[i]);
      }
    }
    else
    {
      // Clear all grid lines
      setGridLines(null);
    }
  }

  // Internals
  
  long parseTime(String timeString)
  {
    // Null, empty or unparsable input yields 0, which cannot be told apart from the epoch itself.
    long plotTime = 0;

    String pattern = inputFormat.toPattern();

    // The "ms" check ignores case and surrounding spaces, but the time string itself is not
    // trimmed before parseLong.
    if (timeString != null && timeString.length() > 0 && 
      pattern != null && pattern.trim().equalsIgnoreCase("ms"))
    {
      try { plotTime = Long.parseLong(timeString); }
      catch(NumberFormatException e) { System.out.println("Invalid milliseconds time: " + timeString); }
    }
    else if (timeString != null && timeString.trim().length() > 0 && inputFormat != null)
    {
      try { 
        // Strict parsing, since lenient mode is switched off in the constructor and in reset.
        Date date = inputFormat.parse(timeString.trim());
        if (date != null)
          plotTime = date.getTime();
      }
      catch(ParseException e) { System.out.println("Invalid date and time pattern match: " + timeString + " " + inputFormat.toPattern()); }
    }

    return plotTime;
  }

  private void updateSampleLabels()
  {
    int sampleCount = getSampleCount();
    // Even spacing, e.g. lower 0, upper 10000, 5 samples gives labels 0, 2000, up to 8000; the
    // last label is one step short of upperTime.
    final double TICK_WIDTH = (double)(upperTime-lowerTime) / (double)sampleCount;
    double labelTime = lowerTime;
    for (int i = 0; i < sampleCount; i++)
    {
      setSampleLabel(i, formatTime(Math.round(labelTime)));
      labelTime += TICK_WIDTH;
    }
  }

  private String formatTime(long time)
  {
    String formattedTime = null;
    try { formattedTime = outputFormat.format(new Date(time)); }
    catch (IllegalArgumentException e) { formattedTime = new Date(time).toString(); }
    return formattedTime;
  }

  public String createTimeLabelBySample(int sampleIndex)
  {
    String formattedTime = null;
    // Inverse of the index formula, e.g. sample 3, scale 2, lower 10000 gives 16000; formatted
    // with the input pattern, or as the plain millisecond count that parseTime reads for "ms".
    long time = (long)(sampleIndex*timeScale*1000.0) + lowerTime;
    if (inputFormat.toPattern().trim().equalsIgnoreCase("ms"))
      return Long.toString(time);
    try { formattedTime = inputFormat.format(new Date(time)); }
    catch (IllegalArgumentException e) { formattedTime = new Date(time).toString(); }
    return formattedTime;
  }

  /**
   * Custom implementation of value label construction, including correct handling of a combination of time and value labels. 
   * @param seriesIndex series index
   * @param sampleIndex sample index
   * @param seriesName <code>true</code> to allow the series label in the label
   * @param position position of label
   * @return formatted value label
   */
  protected String constructLabel(int seriesIndex, int sampleIndex, boolean seriesName, int position) 
  {
    // Filter out invalid series and sample indexes
    if (seriesIndex < 0 || seriesIndex >= getSeriesCount() || sampleIndex < 0 || sampleIndex >= getSampleCount())
      return "";

    // See if the series label should be used

    boolean useSeriesLabel = seriesName && isSeriesLabelsOn() && getSeriesLabelStyle() == position;

    // BELOW_AND_FLOATING sample labels are treated as FLOATING
    int sampleLabelStyle = getSampleLabelStyle();
    if (getSampleLabelStyle() == BELOW_AND_FLOATING)
      sampleLabelStyle = FLOATING;

    boolean useSampleLabel = isSampleLabelsOn() && sampleLabelStyle == position;

    boolean useValueLabel = isValueLabelsOn(seriesIndex) && getValueLabelStyle() == position;

    // FLOATING gets a spaced delimiter, the others a bare colon.
    String seriesLabelDelimiter = (position == FLOATING ? " : " : ":");    

    // Formatted labels for each of the three types: series label, sample label and value label

    String theLabel = "";

    // TIME SERIES SPECIFIC CONTROL: make sure any empty series label does not affect other labels

    if (useSeriesLabel)
    {
      String seriesLabel = getSeriesLabel(seriesIndex);
      if (seriesLabel != null)
      {
        theLabel += seriesLabel;
        // If there is a line feed in the end we do not want pretty series label delimiters
        if (!seriesLabel.endsWith("\n") && useSampleLabel && timeLabels != null && sampleIndex < timeLabels.length && timeLabels[sampleIndex] != null)
          theLabel += seriesLabelDelimiter;
      }
    }

    // Uses the stored time label, not getSampleLabel, so the time shows even where no sample label
    // was set.
    if (useSampleLabel && timeLabels != null && sampleIndex < timeLabels.length && timeLabels[sampleIndex] != null)
      theLabel += timeLabels[sampleIndex];

    if (useValueLabel)
    {
      String prefix = getLabel("valueLabelPrefix_" + seriesIndex);
      if (prefix == null) 
        prefix = getLabel("valueLabelPrefix");
  
      String postfix = getLabel("valueLabelPostfix_" + seriesIndex);
      if (postfix == null) 
        postfix = getLabel("valueLabelPostfix");
  
      // TIME SERIES SPECIFIC CONTROL: make sure any empty series or sample label does not affect value label

      if (theLabel.length() > 0)
      {
        String formattedNumber = formatSeriesNumber(seriesIndex, getSampleValue(seriesIndex, sampleIndex));
        if (prefix != null)
          formattedNumber = prefix + formattedNumber;
        if (postfix != null)
          formattedNumber += postfix;
    
        // If there is a line feed in the end or start we do not want pretty series or sample label delimiters
        if (theLabel.endsWith("\n") || formattedNumber.startsWith("\n"))
          theLabel += formattedNumber;
        else
          theLabel += seriesLabelDelimiter + formattedNumber;
      }
      else
      {
        String formattedNumber = formatSeriesNumber(seriesIndex, getSampleValue(seriesIndex, sampleIndex));
        if (prefix != null)
          formattedNumber = prefix + formattedNumber;
        if (postfix != null)
          formattedNumber += postfix;
        theLabel = formattedNumber;
      }
    }

    return theLabel;
  }

}
