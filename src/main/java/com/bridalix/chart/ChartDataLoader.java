/*
 * Turns string name/value parameters into calls on a Chart, and on a LineChart, BarChart or
 * PieChart view of it chosen by the chart type. setChartType has to come before setChart so
 * setChart can keep the typed reference. setChart has to come before setParameter, which throws
 * IllegalStateException while no chart is set. setParameters applies a whole Hashtable in a fixed
 * order: overlays first, then series and sample counts, then the label delimiter, then everything
 * else, and range parameters last. setParameter is a case-insensitive dispatch on the lower-cased
 * name; overlay names create nested loaders or forward to them, and static helpers parse colours,
 * fonts, number lists and escapes.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A ChartDataLoader sets the options for a Chart from Hashtable parameters.
 *
 * @see ChartApplet
 * @see Hashtable
 */
public class ChartDataLoader {
  
  /**
   * Names that setParameters withholds from its general loop and applies last. Each one,
   * rangeadjusteron included, is looked up both bare and with the suffixes _1 to _24.
   */
  private String[] rangeParamNames = {
          "rangestep",
          "range",
          "lowerrange",
          "rangeadjusteron", //special case: not number suffixed
          "currentrange",
          "currentlowerrange"
  };

  // Members
  protected Chart theChart;
  /**
   * Compared in setParameter against "line", "pie", "bar", "time_line", "spline" and "plotter". It
   * must be non-null before serieslabelstyle, samplelabelstyle or any name that reaches the
   * type-specific branches is set, because those branches call chartType.equals directly.
   */
  protected String chartType;
  /**
   * Set by setChart when the type is "line", or assigned directly when this loader is created as
   * an overlay. The line branch of setParameter and the sample highlight images in setImage go
   * through it.
   */
  protected LineChart lineChart;
  /**
   * Set by setChart for "bar", or assigned directly for an overlay loader. The bar branch of
   * setParameter needs it to be non-null.
   */
  protected BarChart barChart;
  
  /**
   * Set by setChart for "pie", or assigned directly for an overlay loader. The pie branch of
   * setParameter needs it to be non-null.
   */
  protected PieChart pieChart;
  /**
   * Separator for label lists, target value lines, custom labels and line areas. It is handed to
   * StringTokenizer, so each character in it acts as a separator on its own. A blank value resets
   * it to a comma.
   */
  protected String labelDelimiter = ",";
  /**
   * Set to true if the sample count has been set.
   * This allows us to have things that work no matter what order the samplecount and seriesValues parameters are in.
   **/
  private boolean sampleCountSet;


  /**
   * Names of the custom label_N labels currently on the chart. When the same name is set again,
   * the old label is cleared on the chart before the new one is parsed.
   */
  protected Hashtable labels;
  /**
   * Maps a custom label key such as "label_3" to its URL, so that setting a new URL first clears
   * the old one on the chart. reset empties it.
   */
  protected Hashtable labelURLs;
  /**
   * Maps a label key to its URL target. Both init and reset seed it with a "urltarget" entry of
   * "_self".
   */
  protected Hashtable labelURLTargets;
  /**
   * Maps a targetvalueline parameter name to the label last drawn for it. A later value for the
   * same name then removes that line before adding the new one.
   */
  protected Hashtable targets;
  
  /**
   * Map of overlay names to key=String, value = ChartDataLoader
   **/
  Hashtable overlayLoaders;

  // Range steps by range index, -1 if not set
  private double [] rangeSteps;


  /**
   * Constructor
   */
  public ChartDataLoader() {
    // Allocates every map and the range step table, so no field used by setParameter is null after
    // construction.
    init();
  }


  /**
   * Add different chart listeners. The base class does not add any listeners.
   */
  public void addChartItemListener(ChartApplet applet) {
    // Do nothing....
  }
  
  /**
   * Unlike reset, init replaces every map and all 25 range step slots, which discards custom
   * labels, target lines and overlays. labelDelimiter and sampleCountSet are left untouched.
   */
  public void init() {
    rangeSteps = new double[25];
    // -1 marks a range with no step. The range and lowerrange branches test this slot to choose
    // between setRelativeRange with the stored step and applyRelativeRange.
    for (int i = 0; i < 25; i++) rangeSteps[i] = -1;
    targets = new Hashtable();
    labels = new Hashtable();
    labelURLs = new Hashtable();
    labelURLTargets = new Hashtable();
    labelURLTargets.put("urltarget", "_self");
    overlayLoaders = new Hashtable();
  }
  
  /**
   * Clears only URL data and overlays. Custom labels, target lines, range steps, the label
   * delimiter and sampleCountSet all survive a reset.
   */
  public void reset() {
    labelURLs.clear();
    labelURLTargets.clear();
    // Restores the default target entry that clear has just removed.
    labelURLTargets.put("urltarget", "_self");
    overlayLoaders.clear();
  }


  /**
   * Sets whether the chart being loaded is a BarChart, LineChart, or PieChart
   * before setChart is called. Otherwise the base class will not be able to
   * set specific type's parameters.
   **/
  public void setChartType(String chartType) {
    this.chartType = chartType;
  }

  /**
   * Return whether the chart being loaded is a BarChart, LineChart, or PieChart.
   *
   * @return the type of chart
   **/
  public String getChartType() {
    return chartType;
  }


  /**
   * Set the chart to load data into.
   *
   * @param chart The new chart value
   * @return The newly set chart
   **/
  public Component setChart(Component chart) {
    // The argument must be a Chart or null, since the cast throws ClassCastException otherwise. A
    // null argument leaves theChart null, and setParameter then refuses every call.
    theChart = (Chart)chart;

    // Keep a typed reference for the chart type
    if (chartType != null && chartType.equals("line")) {
      lineChart = (LineChart)chart;
    } else if (chartType != null && chartType.equals("pie")) {
      pieChart = (PieChart)chart;
    } else if (chartType != null && chartType.equals("bar")) {
      barChart = (BarChart)chart;
    }

    // In this class the argument comes back unchanged. The overlay code relies on the return value
    // to obtain the chart a loader was given.
    return chart;
  }

  /**
   * Get the chart.
   *
   * @return the Chart
   **/
  public Chart getChart() {
    return theChart;
  }
  
  /**
   * Create a chart to overlay the main Chart.
   * Overridden in subclasses to support other chart types.
   */
  protected GenericChart createExtChart(String type) {
    // Returns null for every type in this class.
    return null;
  }

  /**
   * Get the overlay ChartDataLoader for the given overlay name.
   */
  public ChartDataLoader getOverlayDataLoader(String overlayName) {
    // Overlay loaders are stored under the lower-cased parameter name, for example "overlay1", and
    // Hashtable lookup is case-sensitive, so the caller must pass that lower-case form.
    return (ChartDataLoader)overlayLoaders.get(overlayName);
  }


  /**
   * Sets the parameter for the chart.
   *
   * @param params The new parameters
   **/
  public void setParameters(Hashtable params) {
    // A null table changes nothing. Otherwise params is modified: range entries are taken out and
    // only the applied ones are put back, and labeldelimiter is removed for good.
    if (params == null) return;

    // *** Examine and set sampleCount and seriesCount
    // These need to be cached *before* any data parameters
    // (samples and values) are set.
    // Otherwise, we might get messed up if the parameters
    // are supplied in the order:
    // sampleCount=2 values=2,4,5,7 seriesCount=2 values2=3,6,8

    if (params.get("chart") != null) {
      // These early lookups use lower-case keys, so they only match tables whose keys are already
      // lower case. setParameter lower-cases the names it receives later.
      setParameter("chart", (String)params.get("chart"));
    }

    // Overlays are created before the general loop runs, so that any overlayN_xxx parameter met
    // there finds its loader already registered.
    if (params.get("overlay") != null) {
      setParameter("overlay", (String)params.get("overlay"));
    }
    
    if (params.get("overlay_seriescount") != null) {
      // setParameter splits this name at the underscore: "overlay" selects the loader and
      // "seriescount" is forwarded to it.
      setParameter("overlay_seriesCount", (String)params.get("overlay_seriescount"));
    }
    
    if (params.get("overlay0") != null) {
      setParameter("overlay0", (String)params.get("overlay0"));
    }
    
    if (params.get("overlay0_seriescount") != null) {
      setParameter("overlay0_seriesCount", (String)params.get("overlay0_seriescount"));
    }

    // Numbered overlays are scanned from 1 upward and the scan stops at the first gap. With
    // overlay1 and overlay3 but no overlay2, overlay3 is only created later by the general loop.
    int overlayIndex = 1;
    while (params.get("overlay" + overlayIndex) != null) {
      setParameter("overlay" + overlayIndex, (String)params.get("overlay" + overlayIndex));
      if (params.get("overlay" + overlayIndex + "_seriescount") != null) {
        // Passing an overlay name again in the general loop is harmless, because setParameter
        // ignores an overlay name that is already registered.
        setParameter("overlay" + overlayIndex + "_seriescount", (String)params.get("overlay" + overlayIndex + "_seriescount"));
      }
      overlayIndex++;
    }


    // The chart's own count, unless a seriescount is given, so that a reload of a data file
    // without one still scans every series of the chart.
    int seriesCount = theChart.getSeriesCount();

    // The count is read back after setting it, because setParameter raises values below 1 to 1 and
    // keeps the old count when the text is not a number.
    if (params.containsKey("seriescount")) {
      setParameter("seriesCount", (String)params.get("seriescount"));
      seriesCount = theChart.getSeriesCount();
    }

    // Applied early because an alternatechartbackground of "brighter" or "darker" is derived from
    // whatever chart background is current at that moment.
    if (params.containsKey("chartbackground")) {
      setParameter("chartBackground", (String)params.get("chartbackground"));
    }
    // Grid lines and the detach distance go first too: gridLinesColor colours the lines that
    // exist, and detachedSlices takes the distance current at that moment.
    if (params.containsKey("gridlines")) {
      setParameter("gridLines", (String)params.get("gridlines"));
    }
    if (params.containsKey("detacheddistance")) {
      setParameter("detachedDistance", (String)params.get("detacheddistance"));
    }

    // An explicit samplecount wins. Without one, the count is the length of the longest sample
    // value list, and never less than 1. For example, with two series, samplevalues_0="1,2,3" and
    // samplevalues_1="4,5" give 3.
    int sampleCount = 1;

    if (params.get("samplecount") != null) {
      try {
        // The text is not trimmed, so " 4" fails, prints a message and leaves the count at 1.
        sampleCount = Integer.parseInt((String)params.get("samplecount"));
      } catch (Exception e) {
        System.out.println("Invalid sampleCount " + params.get("samplecount"));
      }
    } else if ((seriesCount == 1) && (params.get("samplevalues") != null)) {
      Double[] sampleValues = getDoubleValues((String)params.get("samplevalues"));
      // A null list from getDoubleValues counts as length 0, so the floor of 1 still applies.
      sampleCount = Math.max((sampleValues != null ? sampleValues.length : 0), sampleCount);
    } else {
      for (int series = 0; series < seriesCount; series++) {
        if (params.get("samplevalues_" + series) != null) {
          Double[] sampleValues = getDoubleValues((String)params.get("samplevalues_" + series));
          sampleCount = Math.max((sampleValues != null ? sampleValues.length : 0), sampleCount);
        }
      }
    }

    // Set directly rather than through setParameter, so sampleCountSet is not touched here. The
    // samplecount entry still in params sets that flag when the general loop reaches it.
    theChart.setSampleCount(sampleCount);
    // *** <end>

    // *** NOTE: The following range parameters are stored so they may be set last,
    //   after sample & series count in particular are set
    String sampleCountParamValue = (String)params.get("samplecount");
    String seriesCountParamValue = (String)params.get("seriescount");

    // Holds the withheld range entries until the second pass.
    Hashtable rangeParams = new Hashtable();

    // Every range parameter, bare and with suffixes _1 to _24, is moved out of params into
    // rangeParams so the general loop below never sees it. They are applied only after sample count,
    // series count and the rangeOn flags are in place.
    for (int j = 0; j < rangeParamNames.length; j++) {
      // i = 0 stands for the bare name and 1 to 24 for the suffixes, so each of the six names is
      // probed 25 times.
      for (int i = 0; i < 25; i++) {
        
        String s = rangeParamNames[j];
        
        if (i > 0) {
          s = rangeParamNames[j] + "_" + i;
        }
        
        if (params.containsKey(s)) {
          // Removing the entry keeps the general loop from applying it before the counts and
          // rangeOn flags are final.
          rangeParams.put(s, params.remove(s));
        }
      }
    }


    // The label delimiter must be set before any label parameters
    if (params.get("labeldelimiter") != null) {
      // Applied first, because serieslabels, samplelabels, legendlabels and others split their
      // values with labelDelimiter. It is then removed so the general loop does not apply it
      // again.
      setParameter("labelDelimiter", (String)params.get("labeldelimiter"));
      params.remove("labeldelimiter");
    }

    // Hashtable does not enumerate in insertion order. Parameters handled here must therefore not
    // depend on one another, apart from the orderings arranged above.
    for (Enumeration e = params.keys(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      String value = (String)params.get(name);
      setParameter(name, value);
    }

    // The second pass keeps the order of rangeParamNames. For each range, rangestep is applied
    // before range and lowerrange, which read the stored step when their own value is blank.
    for (int j = 0; j < rangeParamNames.length; j++) {
      for (int i = 0; i < 25; i++) {
        
        String s = rangeParamNames[j];
        
        if (i>0) {
          s = s + "_" + i;
        }
        
        String v = (String)rangeParams.get(s);
        
        // only apply range parameters for visible ranges
        if (theChart.isRangeOn(i - 1) && ((i != 1) || (v != null))) {
          setParameter(s, v);
          if (v != null) {
            // Only applied values go back into params. Withheld entries for ranges that are
            // switched off are not restored.
            params.put(s, v);
          }
        }
      }
    }


    // The saved counts are written back so params ends holding them.
    if (sampleCountParamValue != null) {
      params.put("samplecount", sampleCountParamValue);
    }

    if (seriesCountParamValue != null) {
      params.put("seriescount", seriesCountParamValue);
    }
    
  }


  /**
   * Sets a parameter for the chart.
   *
   * @param name The new Parameter
   * @param value The new Parameter value
   **/
  public void setParameter(String name, String value) {
    // A null name is ignored. In most branches below, a null or blank value resets the setting to
    // its default.
    if (name == null) {
      return;
    }

    // Every comparison below uses a lower-case literal or equalsIgnoreCase, so parameter names are
    // case-insensitive.
    String nameLC = name.toLowerCase();
    // Scratch variables shared by the custom label and label position branches.
    int underscore, intX, intY, pointerSeries, pointerSample;
    double doubleX, doubleY;
    Color [] colorOptions;

    // Checked after the null-name test, so a null name returns quietly even while no chart is set.
    if (theChart == null) {
      throw new IllegalStateException("theChart has not been set");
    }
    
    // This test must come before the startsWith("overlay") branch, which would otherwise take
    // overlayinsets as an overlay name. Missing entries default to 0, so "5,10" gives top 5, right
    // 10, bottom 0 and left 0.
    if (nameLC.equals("overlayinsets")) {
      if ((value != null) && (value.trim().length() > 0)) {
        Double[] inset = getDoubleValues(value);
        if (inset != null) {
          double top = 0, right = 0, bottom = 0, left = 0;
          try {
            if (inset.length > 0) top = inset[0];
            if (inset.length > 1) right = inset[1];
            if (inset.length > 2) bottom = inset[2];
            if (inset.length > 3) left = inset[3];
            theChart.setOverlayInsets(top, right, bottom, left);
          } catch (NumberFormatException e) {
            System.out.println("Invalid overlayInsets: " + value);
          }
        }
      } else {
        theChart.setOverlayInsets(0, 0, 0, 0);
      }
    } else if (nameLC.startsWith("overlay")) {
      // A name with an underscore is forwarded: "overlay1_seriescount" goes to the loader under
      // "overlay1" as "seriescount". If no loader is registered under that key, the parameter is
      // dropped without a message.
      underscore = nameLC.indexOf("_");
      if (underscore > -1) {
        String key = nameLC.substring(0, underscore).toLowerCase();
        ChartDataLoader overlayLoader = (ChartDataLoader)overlayLoaders.get(key);
        if (overlayLoader != null) {
          overlayLoader.setParameter(nameLC.substring(underscore + 1), value);
        }
      } else {
        // An overlay name that is already registered is left as it is, so setting it again cannot
        // change the overlay's type.
        if (!overlayLoaders.containsKey(nameLC)) {
          //add
          if (value != null) {
            ChartDataLoader overlayLoader = null;
            GenericChart overlayChart = null;
            // The type is lower-cased, so "Bar" and "bar" are both accepted.
            String type = value.toLowerCase();
            
            if (type != null && 
               (type.equals("bar") ||
                type.equals("line") ||
                type.equals("pie") ||
                type.equals("time_line") ||
                type.equals("spline") ||
                type.equals("plotter"))) {
            
              // New line, bar and pie chart objects are built for every accepted type. All three
              // end up in the overlay loader's typed fields, which lets its type-specific branches
              // find a non-null view.
              LineChart lc = new LineChart();
              BarChart bc = new BarChart();
              PieChart pc = new PieChart();
              
              if (type.equals("spline") || type.equals("time_line")) {
                // createExtDataLoader may return null, and then a plain ChartDataLoader is used in
                // its place.
                overlayLoader = ChartApplet.createExtDataLoader();
                if (overlayLoader == null) {
                  overlayLoader = new ChartDataLoader();
                }
                overlayLoader.setChartType(type);
                // Whatever setChart returns is cast to GenericChart and then to LineChart, so a
                // loader used for spline or time_line must return a chart compatible with both.
                overlayChart = (GenericChart)overlayLoader.setChart(null);
                lc = (LineChart)overlayChart;
              } else if (type.equals("plotter")) {
                overlayLoader = ChartApplet.createExtDataLoader();
                if (overlayLoader == null) {
                  overlayLoader = new ChartDataLoader();
                }
                overlayLoader.setChartType(type);
                overlayChart = (GenericChart)overlayLoader.setChart(null);
              } else {
                if (type.equals("line")) {
                  overlayChart = lc;
                } else if (type.equals("bar")) {
                  overlayChart = bc;
                } else if (type.equals("pie")) {
                  overlayChart = pc;
                }
              }
              
              // For the three basic types a plain loader is built after the chart has been chosen.
              // setChartType is called before setChart so the matching typed reference is kept.
              if (type.equals("bar") || 
                  type.equals("line") || 
                  type.equals("pie")) {
                overlayLoader = new ChartDataLoader();
                overlayLoader.setChartType(type);
                overlayLoader.setChart(overlayChart);
              }
              
              overlayLoader.lineChart = lc;
              overlayLoader.barChart = bc;
              overlayLoader.pieChart = pc;
            } else {
              // An unknown type prints a message and registers nothing.
              System.out.println("Invalid overlay: " + nameLC + " " + type);
            }
            
            if (overlayLoader != null) {
              // The loader is stored under the lower-cased name that getOverlayDataLoader and the
              // forwarding branch look up, and its chart is handed to the main chart.
              overlayLoaders.put(nameLC, overlayLoader);
              theChart.addOverlayChart(overlayChart);
            }
          } else {
            //remove
            overlayLoaders.remove(nameLC);
          }
        }
      }
    } else if (nameLC.equals("width")) {
      // Only the width changes and the current height is kept. A blank value is ignored rather
      // than reset.
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          int width = Integer.parseInt(value.trim());
          theChart.setSize(width, theChart.getSize().height);
        } catch (NumberFormatException e) {
          System.out.println("Invalid width: " + value);
        }
      }
    } else if (nameLC.equals("height")) {
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          int height = Integer.parseInt(value.trim());
          theChart.setSize(theChart.getSize().width, height);
        } catch (NumberFormatException e) {
          System.out.println("Invalid height: " + value);
        }
      }
    } else if (nameLC.startsWith("samplevalues")) {
      // The outer catch covers a bad series suffix such as "samplevalues_x", which prints a
      // message and changes nothing.
      try { //handle NumberFormatException here
        int which = 0;

        if (nameLC.startsWith("samplevalues_")) {
          // 13 is the length of "samplevalues_", so "samplevalues_2" selects series 2 and the bare
          // name selects series 0.
          which = Integer.parseInt(nameLC.substring(13));
        }

        if ((value != null) && (value.trim().length() > 0)) {
          Double[] sampleValues = getDoubleValues(value);

          // A series index below 0 or at or above the series count is ignored without a message.
          if ((sampleValues != null) && 
            (which >= 0) && (which < theChart.getSeriesCount())) {
            int sampleCount = theChart.getSampleCount();
            // The sample count grows to fit a longer list only while no samplecount parameter has
            // gone through setParameter. With a count of 3, "1,2,3,4,5" raises it to 5 before
            // samplecount is set, and after that the last two values are dropped. Nothing in this
            // class sets the flag back to false.
            if ((!sampleCountSet) && (sampleValues.length > sampleCount)) {
              theChart.setSampleCount(sampleValues.length);
              sampleCount = sampleValues.length;
            }
            // Positions past the end of the list, or whose entry did not parse, are cleared rather
            // than left as they were. With a count of 4, "1,x,3" sets samples 0 and 2 and clears
            // samples 1 and 3.
            for (int i = 0; i < sampleCount; i++) {
              if ((i < sampleValues.length) && (sampleValues[i] != null)) {
                theChart.setSampleValue(which, i, sampleValues[i].doubleValue());
              } else {
                ChartSample sample = theChart.getSample(which, i);
                if (sample != null) {
                  sample.clearValue();
                }
              }
            }
          }
        } else if ((which >= 0) && (which < theChart.getSeriesCount())) {
          // A blank value clears the whole series.
          theChart.setSampleValues(which, null);
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid " +
                             nameLC + " " + value);
      }

    } else if (nameLC.equals("samplecount")) {
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          // Negative counts become 0. Setting the flag turns off the automatic growth in the
          // samplevalues branch.
          theChart.setSampleCount(Math.max(0, Integer.parseInt(value.trim())));
          sampleCountSet = true;
        } catch (NumberFormatException e) {
          System.out.println("Invalid sampleCount: " + value);
        }
      }
    } else if (nameLC.equals("samplecolors")) {
      // Entries are separated by commas and each holds "colour1|colour2". Because the comma splits
      // entries, a colour here must be a name or a #hex value, not an r,g,b triple. The entry
      // position is the sample index.
      int i = 0;
      for (StringTokenizer st = new StringTokenizer(value, ",");
      st.hasMoreTokens();) {
        String entry = st.nextToken();
        StringTokenizer colorTokens = new StringTokenizer(entry, "|");

        // First Colour
        if (colorTokens.hasMoreTokens()) {
          String s = ((String)colorTokens.nextElement()).trim();
          Color c = createColor(s);

          if (c != null) {
            // An unrecognised colour passes null, which clears that sample's colour.
            theChart.setSampleColor(i, c);
          } else {
            theChart.setSampleColor(i, null);
          }
        }

        // Second Colour
        if (colorTokens.hasMoreTokens()) {
          String s = ((String)colorTokens.nextElement()).trim();
          Color c = createColor(s);
          if (c != null) {
            theChart.setSampleColor2(i, c);
          } else {
            theChart.setSampleColor2(i, null);
          }
        }
        i++;
      }
    } else if (nameLC.equals("legendcolors")) {
      if ((value != null) && (value.trim().length() > 0)) {
        // getColorValues also splits on commas, so this list takes names and #hex colours only.
        Color [] c = getColorValues(value);
        theChart.setLegendColors(c);
      } else {
        theChart.setLegendColors(null);
      }
    }  else if (nameLC.equals("seriescount")) {
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          // Values below 1 are raised to 1, so "0" gives one series. A blank value also gives 1.
          theChart.setSeriesCount(Math.max(1, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
          System.out.println("Invalid seriesCount: " + value);
        }
      } else {
        theChart.setSeriesCount(1);
      }
    }  else if (nameLC.startsWith("seriesrange_")) {
      try { //handle NumberFormatException here
        // 12 is the length of "seriesrange_", so the suffix is the series index, which must be
        // below the series count.
        int index = Integer.parseInt(nameLC.substring(12));
        if ((index >= 0) && (index < theChart.getSeriesCount())) {
          if ((value != null) && (value.length() > 0)) {
            try {
              // The value is a 1-based range number turned into a 0-based index and floored at 0:
              // "2" gives index 1, and "0" gives index 0.
              int rangeIndex = Math.max(Integer.parseInt(value.trim()) - 1, 0);
              theChart.setSeriesRange(index, rangeIndex);
            } catch (NumberFormatException e) {
              System.out.println("Invalid range index: " + nameLC + " " + value);
            }
          } else {
            theChart.setSeriesRange(index, 0);
          }
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid series index: " + nameLC + " " + value);
      }
    }
    else if (nameLC.startsWith("rangestep")) {
      // A suffix _N maps to index N-1 and the bare name to index 0. A suffix that does not parse
      // prints a message and falls back to index 0.
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("rangestep")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          rangeSteps[rangeIndex] = new Double(value.trim()).doubleValue();
          // A negative step is stored as its absolute value. The range and lowerrange branches
          // reuse the stored step when their own value is blank.
          rangeSteps[rangeIndex] = Math.abs(rangeSteps[rangeIndex]);

          // A step sets both the upper and the lower relative range of the same index.
          theChart.setRelativeRange(rangeIndex, 1.0, rangeSteps[rangeIndex]);
          theChart.setLowerRelativeRange(rangeIndex, 
            1.0, rangeSteps[rangeIndex]);
        } else {
          // A blank value clears the step back to -1 and applies the plain relative range to both
          // bounds.
          rangeSteps[rangeIndex] = -1;
          theChart.applyRelativeRange(rangeIndex, 1.0);
          theChart.applyLowerRelativeRange(rangeIndex, 1.0);
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid rangeStep: " + value);
        // A bad number is treated like a blank value, after printing a message.
        rangeSteps[rangeIndex] = -1;
        theChart.applyRelativeRange(rangeIndex, 1.0);
        theChart.applyLowerRelativeRange(rangeIndex, 1.0);
      }
    } else if (nameLC.equals("range") || nameLC.startsWith("range_")) {
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("range")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          double range = new Double(value.trim()).doubleValue();
          // A blank value falls back to the stored step if one is set. For example, after
          // rangestep=10 a blank range gives setRelativeRange(0, 1.0, 10); with no step it gives
          // applyRelativeRange.
          theChart.setRange(rangeIndex, range);
        } else {
          if (rangeSteps[rangeIndex] > -1.0) {
            theChart.setRelativeRange(rangeIndex, 
              1.0, rangeSteps[rangeIndex]);
          } else {
            theChart.applyRelativeRange(rangeIndex, 1.0);
          }
        }

      } catch (NumberFormatException e) {
        System.out.println("Invalid range: " + value);
        // A bad number follows the same fallback as a blank value, after printing a message.
        if (rangeSteps[rangeIndex] != -1) {
          theChart.setRelativeRange(rangeIndex, 
            1.0, rangeSteps[rangeIndex]);
        } else {
          theChart.applyRelativeRange(rangeIndex, 1.0);
        }
      }
    } else if (nameLC.startsWith("lowerrange")) {
      // Mirrors the range branch for the lower bound, with the same suffix rule and the same
      // fallback to the stored step.
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("lowerrange")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          double lower = new Double(value.trim()).doubleValue();
          theChart.setLowerRange(rangeIndex, lower);
        } else {
          if (rangeSteps[rangeIndex] != -1) {
            theChart.setLowerRelativeRange(rangeIndex, 
              1.0, rangeSteps[rangeIndex]);
          } else {
            theChart.applyLowerRelativeRange(rangeIndex, 1.0);
          }
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid lowerRange: " + value);
        if (rangeSteps[rangeIndex] > -1.0) {
          theChart.setLowerRelativeRange(rangeIndex, 
            1.0, rangeSteps[rangeIndex]);
        } else {
          theChart.applyLowerRelativeRange(rangeIndex, 1.0);
        }
      }
    } else if (nameLC.equals("currentrange") || 
      nameLC.startsWith("currentrange_")) {
      // Unlike range, a blank value here changes nothing, and a bad number only prints a message.
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("currentrange")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          double currentRange = new Double(value.trim()).doubleValue();
          theChart.setCurrentRange(rangeIndex, currentRange);
        }

      } catch (NumberFormatException e) {
        System.out.println("Invalid range index: " + value);
      }
    } else if (nameLC.equals("currentlowerrange") || 
      nameLC.startsWith("currentlowerrange_")) {
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("currentlowerrange")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          double currentLowerRange = new Double(value.trim()).doubleValue();

          theChart.setCurrentLowerRange(rangeIndex, currentLowerRange);
        }

      } catch (NumberFormatException e) {
        System.out.println("Invalid range index: " + value);
      }
    } else if (nameLC.startsWith("rangeinterval")) {
      // The interval is set only for a non-blank number. A blank value is ignored, and a bad one
      // prints a message.
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("rangeinterval")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          double interval = new Double(value.trim()).doubleValue();
          theChart.setRangeInterval(rangeIndex, interval);
        } catch (NumberFormatException e) {
          System.out.println("Invalid rangeInterval: " + value);
        }
      }
    } else if (nameLC.startsWith("rangeon")) {
      // Only "true" (trimmed, any case) turns the range on, any other non-blank value turns it
      // off, and a blank value is ignored. rangeon is not withheld, so it is applied before the
      // range pass in setParameters checks isRangeOn.
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("rangeon")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      if ((value != null) && (value.trim().length() > 0)) {
        theChart.setRangeOn(rangeIndex, 
          value.trim().equalsIgnoreCase("true"));
      }
    } else if (nameLC.startsWith("rangecolor")) {
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("rangecolor")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      if ((value != null) && (value.trim().length() > 0)) {
        // The value is passed to createColor untrimmed, so a colour name with spaces around it is
        // not recognised.
        theChart.setRangeColor(rangeIndex, createColor(value));
      }
    } else if (nameLC.startsWith("rangeposition")) {
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("rangeposition")) {
        try {
          rangeIndex = Integer.parseInt(nameLC.substring(nameLC.indexOf("_") + 1)) -1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      if ((value != null) && (value.trim().length() > 0)) {
        value = value.trim().toLowerCase();
        // "right" or "top" gives position 1, and any other non-blank word gives 0.
        if (value.equals("right") || value.equals("top")) {
          theChart.setRangePosition(rangeIndex, 1);
        } else {
          theChart.setRangePosition(rangeIndex, 0);
        }
      }
    } else if (nameLC.startsWith("rangeadjusteron")) {
      // A null value is ignored. A blank value or anything other than "true" switches the adjuster
      // off.
      if(value != null) {
        int rangeIndex = 0;
        if (!nameLC.equalsIgnoreCase("rangeadjusteron")) {
          try {
            rangeIndex = Integer.parseInt(nameLC.substring(nameLC.indexOf("_") + 1)) -1;
          } catch (NumberFormatException e) {
            System.out.println("Invalid range index: " + nameLC);
          }
        }
        
        theChart.setRangeAdjusterOn(rangeIndex, 
                                    value != null &&
                                    value.trim().equalsIgnoreCase("true"));
      }
    } else if (nameLC.equals("rangeadjusterposition")) {
      // The length test is done before trimming, so a value of spaces passes it, becomes empty and
      // selects position 0.
      if(value != null && value.length() > 0) {
        value = value.trim().toLowerCase();
        if (value.equals("right") || value.equals("top")) {
          theChart.setRangeAdjusterPosition(1);
        } else {
          theChart.setRangeAdjusterPosition(0);
        }
      }
      
    } else if (nameLC.equalsIgnoreCase("rangeAdjusterPosition_2")) {
      System.out.println("rangeAdjusterPosition_2 is deprecated");

    } else if (nameLC.equals("rangeadjusted") || nameLC.startsWith("rangeadjusted_")) {
      // The value is parsed untrimmed, so anything not exactly an integer, " 2" included, stores
      // -1.
      int rangeIndex = 0;
      if (!nameLC.equals("rangeadjusted")) {
        try {
          rangeIndex = Integer.parseInt(nameLC.substring(nameLC.indexOf("_") + 1)) -1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      if ((value != null) && (value.length() > 0)) {
        try {
          theChart.setRangeAdjusted(rangeIndex, Integer.parseInt(value));
        } catch (NumberFormatException e) {
          theChart.setRangeAdjusted(rangeIndex, -1);
        }
      }
    } else if (nameLC.startsWith("rangedecimalcount")) {
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("rangedecimalcount")) {
        try {
          rangeIndex = Integer.parseInt(nameLC.substring(nameLC.indexOf("_") + 1)) -1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      // "auto" stores -1. A blank value stores 0, and a bad number stores 0 after printing a
      // message.
      if (value != null && value.equalsIgnoreCase("auto")) {
        theChart.setRangeDecimalCount(rangeIndex, -1);
      } else {
        try {
          if ((value != null) && (value.trim().length() > 0)) {
            theChart.setRangeDecimalCount(rangeIndex, Integer.parseInt(value.trim()));
          } else {
            theChart.setRangeDecimalCount(rangeIndex, 0);
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid " + nameLC + ": " + value);
          theChart.setRangeDecimalCount(rangeIndex, 0);
        }
      }
    }


    /***** Labels *****/
    else if (nameLC.equals("labeldelimiter")) {
      // A non-blank value or a tab is accepted
      if (((value != null) && (value.trim().length() > 0)) ||
          ("\t".equals(value))) {
        // The tab test is needed because trim strips a lone tab down to nothing, which would
        // otherwise reset the delimiter to a comma. The value is stored untrimmed.
        labelDelimiter = value;
      } else {
        labelDelimiter = ",";
      }
    } else if (nameLC.equals("serieslabels")) {
      // \n escapes become line breaks before the text is split on the current labelDelimiter.
      theChart.setSeriesLabels(getStringValues(convertLineBreaks(value), labelDelimiter));
    } else if (nameLC.equals("serieslabelcolors")) {
      Color [] c = getColorValues(value);
      // Every series gets either a colour or null. Colours beyond the series count are ignored.
      int seriesCount = theChart.getSeriesCount();
      for (int i = 0; i < seriesCount; i++) {
        if ((c != null) && (i < c.length)) {
          theChart.setSeriesLabelColor(i, c[i]);
        } else {
          theChart.setSeriesLabelColor(i, null);
        }
      }
    } else if (nameLC.equals("serieslabelson")) {
      // Only the exact word "true", in any case, turns series labels on, and everything else
      // including null turns them off.
      theChart.setSeriesLabelsOn(value != null && value.equalsIgnoreCase("true"));
    } else if (nameLC.equals("serieslabelstyle")) {
      // The default is set before parsing: FLOATING for pie and OUTSIDE for the others,
      // and an unknown word keeps it. chartType must be non-null here.
      theChart.setSeriesLabelStyle(Chart.FLOATING);
      if (!chartType.equals("pie")) {
        theChart.setSeriesLabelStyle(Chart.OUTSIDE);
      }

      if (value != null && value.trim().length() > 0) {
        // Inside
        if (value.trim().equalsIgnoreCase("inside")) {
          theChart.setSeriesLabelStyle(Chart.INSIDE);
        } // Floating
        else if (value.trim().equalsIgnoreCase("floating")) {
          theChart.setSeriesLabelStyle(Chart.FLOATING);
        } // Outside
        else if (value.trim().equalsIgnoreCase("outside")) {
          theChart.setSeriesLabelStyle(Chart.OUTSIDE);
        } // Pointing
        else if (value.trim().equalsIgnoreCase("pointing")) {
          theChart.setSeriesLabelStyle(Chart.POINTING);
        }
      }
    } else if (nameLC.startsWith("serieslabelfont")) {
      if ((value != null) && (value.trim().length() > 0)) {
        // The font is stored under the full lower-cased name, so suffixed variants are kept apart.
        // A blank value sets Arial plain 11.
        theChart.setFont(nameLC, createFont(value, "Arial", Font.PLAIN, 11));
      } else {
        theChart.setFont(nameLC, new Font("Arial", Font.PLAIN, 11));
      }
    } else if (nameLC.equals("samplelabels")) {
      theChart.setSampleLabels(getStringValues(convertLineBreaks(value), labelDelimiter));
    } else if (nameLC.equals("samplelabelson")) {
      theChart.setSampleLabelsOn(value != null && value.equalsIgnoreCase("true"));
    } else if (nameLC.equals("samplelabelcolors")) {
      Color [] c = getColorValues(value);
      // Unlike the series colours, this loop runs to the larger of the list length and the sample
      // count. Three colours with five samples set three colours and two nulls.
      int sampleCount = Math.max((c != null ? c.length : 0),
        theChart.getSampleCount());
      for (int i = 0; i < sampleCount; i++) {
        if ((c != null) && (i < c.length)) {
          theChart.setSampleLabelColor(i, c[i]);
        } else {
          theChart.setSampleLabelColor(i, null);
        }
      }
    } else if (nameLC.equals("samplelabelstyle")) {
      // The default is BELOW, or INSIDE for pie. An unrecognised word keeps that default.
      theChart.setSampleLabelStyle(Chart.BELOW);
      if (chartType.equals("pie")) {
        theChart.setSampleLabelStyle(Chart.INSIDE);
      }

      // Outside
      if (value != null && value.trim().equalsIgnoreCase("outside")) {
        theChart.setSampleLabelStyle(Chart.OUTSIDE);
      } // Pointing
      else if (value != null && value.trim().equalsIgnoreCase("pointing")) {
        theChart.setSampleLabelStyle(Chart.POINTING);
      } // Inside
      else if (value != null && value.trim().equalsIgnoreCase("inside")) {
        theChart.setSampleLabelStyle(Chart.INSIDE);
      } // Floating
      else if (value != null && value.trim().equalsIgnoreCase("floating")) {
        theChart.setSampleLabelStyle(Chart.FLOATING);
        // Below and Floating
      } else if (value != null && 
        value.trim().equalsIgnoreCase("below_and_floating")) {
        theChart.setSampleLabelStyle(Chart.BELOW_AND_FLOATING);
      }
    } else if (nameLC.equals("samplelabelselectioncolor")) {
      // The colour is cleared first, so a blank value or an unrecognised colour leaves it null.
      theChart.setSampleLabelSelectionColor(null);
      if ((value != null) && (value.trim().length() > 0)) {
        Color c = createColor(value);
        if (c != null) {
          theChart.setSampleLabelSelectionColor(c);
        }
      }
    } else if (nameLC.equals("legendlabels")) {
        // Cleared first. A single keyword "samplelabels" or "serieslabels" takes the chart's
        // sample or series labels as they are at this call, and any other single word becomes a
        // one-entry legend.
        theChart.setLegendLabels(null);
        if ((value != null) && (value.trim().length() > 0)) {
          String labels[] = getStringValues(convertLineBreaks(value), labelDelimiter);
          // Two or more entries are used as the legend labels directly.
          if (labels.length > 1) {
            theChart.setLegendLabels(labels);
          } else if (labels.length == 1 && labels[0] != null) {
            if (labels[0].trim().equalsIgnoreCase("samplelabels")) {
              theChart.setLegendLabels(theChart.getSampleLabels());
            } else if (labels[0].trim().equalsIgnoreCase("serieslabels")) {
              theChart.setLegendLabels(theChart.getSeriesLabels());
            } else {
              theChart.setLegendLabels(labels);
            }
          }
        }
    } else if (nameLC.startsWith("valuelabelson")) {
      // The bare name applies to every series through index -1. A suffixed name applies to one
      // series, and out-of-range indexes are ignored.
      if(nameLC.equals("valuelabelson")) {
        theChart.setValueLabelsOn(-1, 
                                  value != null &&
                                  value.trim().equalsIgnoreCase("true"));
      } else if(nameLC.startsWith("valuelabelson_")) {
        try {
          int index = Integer.parseInt(nameLC.substring(14));
          if ((index >= 0) && (index < theChart.getSeriesCount())) {
            theChart.setValueLabelsOn(index, 
                                      value != null && 
                                      value.trim().equalsIgnoreCase("true"));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid " + nameLC + " " + value);
        }
      }
      
    } else if (nameLC.startsWith("rangeaxislabelangle") ||
      nameLC.equals("sampleaxislabelangle") || 
      nameLC.equals("valuelabelangle") || 
      nameLC.equals("samplelabelangle") || 
      nameLC.equals("barlabelangle")) {
      try {
        if ((value != null) && (value.trim().length() > 0)) {
          // The value is parsed untrimmed. A bad number prints a message and leaves the angle as
          // it was, while a blank value sets 0.
          theChart.setLabelAngle(nameLC, Integer.parseInt(value));
        } else {
          theChart.setLabelAngle(nameLC, 0);
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid " + nameLC + ": " + value);
      }
    } else if (nameLC.equals("valuelabelcolors")) {
      // As with series label colours, every series gets a colour or null and extra colours are
      // ignored.
      Color [] c = getColorValues(value);
      int seriesCount = theChart.getSeriesCount();
      for (int i = 0; i < seriesCount; i++) {
        if ((c != null) && (i < c.length)) {
          theChart.setValueLabelColor(i, c[i]);
        } else {
          theChart.setValueLabelColor(i, null);
        }
      }
    } else if (nameLC.equals("valuelabelstyle")) {
      // INSIDE is the default, and it is kept for an unknown word.
      theChart.setValueLabelStyle(Chart.INSIDE);

      // Outside
      if ((value != null) &&
          value.trim().equalsIgnoreCase("outside")) {
        theChart.setValueLabelStyle(Chart.OUTSIDE);
      }

      // Pointing
      else if ((value != null) &&
               value.trim().equalsIgnoreCase("pointing")) {
        theChart.setValueLabelStyle(Chart.POINTING);
      }

      // Floating
      else if ((value != null) &&
               value.trim().equalsIgnoreCase("floating")) {
        theChart.setValueLabelStyle(Chart.FLOATING);
      }
    } else if (nameLC.startsWith("valuelabelprefix") ||
               nameLC.startsWith("valuelabelpostfix")) {
      // Stored under the full name, so suffixed prefix and postfix variants are kept apart. \n
      // escapes become line breaks.
      theChart.setLabel(nameLC, convertLineBreaks(value));
    } else if (nameLC.startsWith("sampledecimalcount")) {
      try {
        if (nameLC.equals("sampledecimalcount")) {
          if ((value != null) && (value.trim().length() > 0)) {
            // "auto" is compared untrimmed, while numbers are trimmed before parsing.
            if (value.equalsIgnoreCase("auto")) {
              // Here -1 as the series index means every series, and -1 as the count means
              // automatic.
              theChart.setSampleDecimalCount( -1, -1); // For all series
            } else {
              theChart.setSampleDecimalCount( -1, Integer.parseInt(value.trim())); // For all series
            }
          } else {
            theChart.setSampleDecimalCount( -1, 0);
          }
        } else if (nameLC.startsWith("sampledecimalcount_")) {
          // 19 is the length of "sampledecimalcount_". The index must be below the series count or
          // the value is ignored.
          int index = Integer.parseInt(nameLC.substring(19));
          if ((index >= 0) && (index < theChart.getSeriesCount())) {
            if ((value != null) && (value.trim().length() > 0)) {
              if (value.equalsIgnoreCase("auto")) {
                theChart.setSampleDecimalCount(index, -1); // For this series only
              } else {
                theChart.setSampleDecimalCount(index,
                                             Integer.parseInt(value.trim())); // For this series only
              }
            } else {
              theChart.setSampleDecimalCount(index, 0);
            }
          }
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid " + nameLC + " " + value);
      }
    } else if (nameLC.equalsIgnoreCase("thousandsDelimiter") ||
               nameLC.equalsIgnoreCase("thousandsDelimeter")) {
      // Both spellings reach the same setter, and the second one also prints a notice.
      theChart.setThousandsDelimiter(value);
      if (nameLC.equalsIgnoreCase("thousandsDelimeter")) {
        System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
      }
    } else if (nameLC.equalsIgnoreCase("locale")) {
      if (value != null && value.length() > 0) {
        // Tokens are split on commas and spaces. A single token serves as both language and
        // country, so "fr" gives Locale("FR", "FR"). A country of "eu" becomes a "EURO" variant
        // with the language repeated as the country: "de,eu" gives Locale("DE", "DE", "EURO").
        StringTokenizer tokens = new StringTokenizer(value, ", ");
        String language = tokens.nextToken();
        String country = language;
        if (tokens.hasMoreElements()) {
          country = tokens.nextToken();
        }
        if (theChart != null) {
          if (country.equalsIgnoreCase("eu")) {
            theChart.setLocale(new Locale(language.toUpperCase(), language.toUpperCase(), "EURO"));
          } else {
            theChart.setLocale(new Locale(language.toUpperCase(), country.toUpperCase()));
          }
        }
      } else {
        if (theChart != null) {
          theChart.setLocale(null);
        }
      }
    }


    /***** Chart Properties *****/
    else if (nameLC.equals("charttitle") || nameLC.equals("title")) {
      // The title is on whenever the raw value is non-empty, so a title made only of spaces still
      // counts as on.
      theChart.setTitle(convertLineBreaks(value));
      theChart.setTitleOn(value != null && value.length() > 0);
    } else if (nameLC.equals("legendon")) {
      theChart.setLegendOn(value != null && value.trim().equalsIgnoreCase("true"));
    } else if (nameLC.equals("legendposition")) {
      // Set before parsing so an unknown position falls back to right. The value is lower-cased
      // but not trimmed.
      theChart.setLegendPosition(Chart.RIGHT); //default: right
      if ((value != null) && (value.trim().length() > 0)) {
        value = value.toLowerCase();
        if (value.equals("right")) {
          theChart.setLegendPosition(Chart.RIGHT);
        } else if (value.equals("top")) {
          theChart.setLegendPosition(Chart.TOP);
        } else if (value.equals("bottom")) {
          theChart.setLegendPosition(Chart.BOTTOM);
        } else if (value.equals("left")) {
          theChart.setLegendPosition(Chart.LEFT);
        } else {
          System.out.println("Invalid legendPosition: " + value);
        }
      }
    } else if (nameLC.equals("legendcolumns")) {
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          int legendColumns = Integer.parseInt(value.trim());
          // A bad number prints a message and keeps the previous column count. A blank value is
          // ignored.
          theChart.setLegendColumns(legendColumns);
        } catch (NumberFormatException e) {
          System.out.println("Invalid legendColumns: " + value);
        }
      }
    }
    else if (nameLC.equals("legendreverseon")) {
      theChart.setLegendReverseOn(value != null && 
                                  value.equalsIgnoreCase("true"));
    } else if (nameLC.equals("3dmodeon")) {
      theChart.set3DModeOn(value != null && value.equalsIgnoreCase("true"));
    } else if (nameLC.equals("3ddepth")) {
      // The depth is reset to -1 first, so a blank or bad value leaves the default depth in place.
      theChart.set3DDepth( -1); // Reset to default depth
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          int depth = Integer.parseInt(value.trim());
          theChart.set3DDepth(depth);
        } catch (NumberFormatException e) {
          System.out.println("Invalid 3DDepth: " + value);
        }
      }
    } else if (nameLC.equals("gridoutline3don")) {
      theChart.setGridOutline3DOn(value != null && value.equalsIgnoreCase("true"));
    
      /***** Colors, Fonts and Images ****/
    } else if (nameLC.equals("foreground")) {
      if ((value != null) && (value.trim().length() > 0)) {
        Color c = createColor(value);
        if (c != null) {
          // An unrecognised colour falls back to black, as does a blank value.
          theChart.setForeground(c);
        } else {
          theChart.setForeground(Color.black);
        }
      } else {
        theChart.setForeground(Color.black);
      }
    } else if (nameLC.equals("background")) {
      if ((value != null) && (value.trim().length() > 0)) {
        // The value is "colour1[,colour2]", so r,g,b triples cannot be used here. An unrecognised
        // first colour falls back to a fixed RGB value. When there is no second entry, background2
        // is left as it was; only a blank value resets both.
        StringTokenizer st = new StringTokenizer(value.trim(), ",");
        if (st.hasMoreTokens()) {
          String s = (String)st.nextElement();
          Color c = createColor(s);
          if (c != null) {
            theChart.setBackground(c);
          } else {
            theChart.setBackground(new Color(231, 221, 231));
          }
        }
        if (st.hasMoreTokens()) {
          String s = (String)st.nextElement();
          Color c = createColor(s);
          if (c != null) {
            theChart.setBackground2(c);
          } else {
            theChart.setBackground2(null);
          }
        }
      } else {
        theChart.setBackground(new Color(231, 221, 231));
        theChart.setBackground2(null);
      }
    } else if (nameLC.equals("chartforeground")) {
      if ((value != null) && (value.trim().length() > 0)) {
        Color c = createColor(value);
        if (c != null) {
          theChart.setChartForeground(c);
        } else {
          theChart.setChartForeground(Color.black);
        }
      } else {
        theChart.setChartForeground(Color.black);
      }
    } else if (nameLC.equals("chartbackground")) {
      // Same layout as background, falling back to white and resetting the second colour only when
      // the value is blank.
      if ((value != null) && (value.trim().length() > 0)) {
        StringTokenizer st = new StringTokenizer(value.trim(), ",");
        if (st.hasMoreTokens()) {
          String s = (String)st.nextElement();
          Color c = createColor(s);
          if (c != null) {
            theChart.setChartBackground(c);
          } else {
            theChart.setChartBackground(Color.white);
          }
        }
        if (st.hasMoreTokens()) {
          String s = (String)st.nextElement();
          Color c = createColor(s);
          if (c != null) {
            theChart.setChartBackground2(c);
          } else {
            theChart.setChartBackground2(null);
          }
        }
      } else {
        theChart.setChartBackground(Color.white);
        theChart.setChartBackground2(null);
      }
    // accepts a color, or brighter/darker relative to the chart background
    } else if (nameLC.equals("alternatechartbackground")) {
      // "brighter" and "darker" are derived from the chart background at this moment. Any other
      // value is parsed whole, so unlike background an r,g,b triple works here.
      StringTokenizer st = new StringTokenizer(value.trim(), ",");
      if (st.hasMoreTokens()) {
        String s = (String)st.nextElement();
        if (s.trim().equals("brighter")) {
          Color c = Renderer.getBrighter(theChart.getChartBackground());
          theChart.setAlternateChartBackground(c);
        } else if (s.trim().equals("darker")) {
          Color c = Renderer.getDarker(theChart.getChartBackground());
          theChart.setAlternateChartBackground(c);
        } else {
          Color c = createColor(value.trim());
          theChart.setAlternateChartBackground(c);
        }
      }
    } else if (nameLC.equals("titlefont")) {
      if ((value != null) && (value.trim().length() > 0)) {
        // A blank value sets Dialog bold 14.
        theChart.setFont("titleFont", createFont(value, "Dialog", Font.BOLD, 14));
      } else {
        theChart.setFont("titleFont", new Font("Dialog", Font.BOLD, 14));
      }
    } else if (nameLC.equals("font")) {
      if ((value != null) && (value.trim().length() > 0)) {
        // The bare font name sets the chart's own font. A blank value sets Arial plain 11.
        theChart.setFont(createFont(value, "Arial", Font.PLAIN, 11));
      } else {
        theChart.setFont(new Font("Arial", Font.PLAIN, 11));
      }
    } else if (nameLC.endsWith("font")) {
      if ((value != null) && (value.trim().length() > 0)) {
        // Catches any remaining name ending in "font", stored under that name. serieslabelfont and
        // titlefont are matched earlier. A blank value stores null.
        theChart.setFont(nameLC, createFont(value, "Arial", Font.PLAIN, 11));
      } else {
        theChart.setFont(nameLC, null);
      }
    } else if (nameLC.equals("graphinsets")) {
      if ((value != null) && (value.trim().length() > 0)) {
        StringTokenizer st = new StringTokenizer(value.trim(), ",");

        // Missing entries stay -1, so "10,20" gives (10, 20, -1, -1). One bad entry prints a
        // message and none of the four is applied.
        int top = -1, right = -1, bottom = -1, left = -1;
        try {
          if (st.hasMoreTokens()) {
            top = Integer.parseInt(((String)st.nextElement()).trim());
          }

          if (st.hasMoreTokens()) {
            right = Integer.parseInt(((String)st.nextElement()).trim());
          }

          if (st.hasMoreTokens()) {
            bottom = Integer.parseInt(((String)st.nextElement()).trim());
          }

          if (st.hasMoreTokens()) {
            left = Integer.parseInt(((String)st.nextElement()).trim());
          }

          theChart.setGraphInsets(top, right, bottom, left);
        } catch (NumberFormatException e) {
          System.out.println("Invalid graphinsets: " + value);
        }
      } else {
        theChart.setGraphInsets( -1, -1, -1, -1);
      }
    } else if (nameLC.equals("gridadjustmenton")) {
      // All four sides are cleared first. "true" then turns on every side, and a list such as
      // "top,left" turns on only the sides it names.
      theChart.setGridAdjustmentOn(Chart.TOP, false);
      theChart.setGridAdjustmentOn(Chart.RIGHT, false);
      theChart.setGridAdjustmentOn(Chart.BOTTOM, false);
      theChart.setGridAdjustmentOn(Chart.LEFT, false);

      if ((value != null) && (value.trim().length() > 0)) {
        if (value.trim().equalsIgnoreCase("true")) {
          theChart.setGridAdjustmentOn(Chart.TOP, true);
          theChart.setGridAdjustmentOn(Chart.RIGHT, true);
          theChart.setGridAdjustmentOn(Chart.BOTTOM, true);
          theChart.setGridAdjustmentOn(Chart.LEFT, true);
        } else {
          StringTokenizer tok = new StringTokenizer(value, ",");
          while (tok.hasMoreTokens()) {
            String adjusted = tok.nextToken().trim();
            if (adjusted.equalsIgnoreCase("top")) {
              theChart.setGridAdjustmentOn(Chart.TOP, true);
              continue;
            }

            if (adjusted.equalsIgnoreCase("right")) {
              theChart.setGridAdjustmentOn(Chart.RIGHT, true);
              continue;
            }

            if (adjusted.equalsIgnoreCase("bottom")) {
              theChart.setGridAdjustmentOn(Chart.BOTTOM, true);
              continue;
            }

            if (adjusted.equalsIgnoreCase("left")) {
              theChart.setGridAdjustmentOn(Chart.LEFT, true);
            }
          }
        }
      }
    } else if (nameLC.equals("valuelineson")) {
      theChart.setValueLinesOn(value != null && value.trim().equalsIgnoreCase("true"));
    } else if (nameLC.equals("maxvaluelinecount")) {
      if ((value != null) && (value.trim().length() > 0)) {
        try {
          // A bad number prints a message and stores -1, as a blank value does.
          theChart.setMaxValueLineCount(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
          System.out.println("Invalid maxValueLineCount: " + value);
          theChart.setMaxValueLineCount(-1);
        }
      } else {
        theChart.setMaxValueLineCount(-1);
      }
    } else if (nameLC.equals("defaultgridlineson")) {
      if (value != null) {
        // Takes "true", or "true,start,gap" with numbers. "true,0,25" turns the lines on starting
        // at 0 with gap 25, and a two-entry value uses only the flag.
        String [] v = getStringValues(value, ",");
        if (v.length < 3) {
          theChart.setDefaultGridLinesOn(v[0].trim().equalsIgnoreCase("true"));
        } else if (v.length >= 3) {
          double startValue = Double.valueOf(v[1]).doubleValue();
          double gap = Double.valueOf(v[2]).doubleValue();
          theChart.setDefaultGridLinesOn(v[0].trim().equalsIgnoreCase("true"), startValue, gap);
        }
      }
    } else if (nameLC.equals("defaultgridlinescolor")) {
      // Cleared first. Only the first colour in the list is used.
      theChart.setDefaultGridLinesColor(null);
      if ((value != null) && (value.trim().length() > 0)) {
        colorOptions = getColorValues(value);
        if ((colorOptions != null) && (colorOptions.length > 0) &&
            (colorOptions[0] != null)) {
          theChart.setDefaultGridLinesColor(colorOptions[0]);
        }
      }
    } else if (nameLC.equals("gridlines")) {
      // Cleared first, then rebuilt. Entries that do not parse stay 0.0 in the new array, so
      // "10,x,30" gives {10, 0, 30}.
      theChart.setGridLines(null);
      if (value != null) {
        Double [] gridLines = getDoubleValues(value);
        if ((gridLines != null)) {
          double [] gLines = new double[gridLines.length];
          for (int i = 0; i < gridLines.length; i++) {
            if (gridLines[i] != null) {
              gLines[i] = gridLines[i].doubleValue();
            }
          }
          theChart.setGridLines(gLines);
        }
      }
    } else if (nameLC.equals("gridlinescolor")) {
      theChart.setGridLinesColor(null);
      if ((value != null) && (value.trim().length() > 0)) {
        colorOptions = getColorValues(value);
        if ((colorOptions != null) && (colorOptions.length > 0) &&
            (colorOptions[0] != null)) {
          theChart.setGridLinesColor(colorOptions[0]);
        }
      }
    } else if (nameLC.equals("gridlinecolors")) {
      if ((value != null) && (value.trim().length() > 0)) {
        colorOptions = getColorValues(value);
        // The whole list is passed, with null for entries that are not recognised.
        theChart.setGridLineColors(colorOptions);
      } else {
        theChart.setGridLineColors(null);
      }
    } else if (nameLC.equals("valuelinescolor")) {
      if ((value != null) && (value.trim().length() > 0)) {
        Color c = createColor(value);
        if (c != null) {
          theChart.setValueLinesColor(c);
        } else {
          // Light gray is used for a blank value or an unrecognised colour.
          theChart.setValueLinesColor(Color.lightGray);
        }
      } else {
        theChart.setValueLinesColor(Color.lightGray);
      }

    /***** Axes *****/
    } else if (nameLC.startsWith("rangelabelsoff")) {
      int rangeIndex = 0;
      if (!nameLC.equalsIgnoreCase("rangelabelsoff")) {
        try {
          rangeIndex = Integer.parseInt(
            nameLC.substring(nameLC.indexOf("_") + 1)) - 1;
        } catch (NumberFormatException e) {
          System.out.println("Invalid range index: " + nameLC);
        }
      }
      if ((value != null) && (value.trim().length() > 0)) {
        // The flag is inverted: "true" turns the labels off, and any other non-blank value turns
        // them on.
        theChart.setRangeLabelsOn(rangeIndex, 
          !value.trim().equalsIgnoreCase("true"));
      }
    } else if (nameLC.equals("sampleaxislabel") ||
               nameLC.equals("rangeaxislabel") ||
               nameLC.startsWith("rangeaxislabel_")) {
      // Axis titles are stored under their full name, with \n escapes turned into line breaks.
      theChart.setLabel(nameLC, convertLineBreaks(value));
    } else if (nameLC.startsWith("rangelabelprefix") ||
               nameLC.startsWith("rangelabelpostfix")) {
      theChart.setLabel(nameLC, convertLineBreaks(value));
    } else if (nameLC.equals("samplescrolleron")) {
      theChart.setSampleScrollerOn(value != null && value.trim().equalsIgnoreCase("true"));
    } else if (nameLC.equals("zoomon")) {
      theChart.setZoomOn(value != null && value.trim().equalsIgnoreCase("true"));
    } else if (nameLC.equals("sampleaxisrange")) {
      // Defaults to 0 to 100. "5,50" gives 5 to 50, an entry that does not parse falls back to 0
      // or 100, and fewer than two entries keep the default.
      theChart.setSampleAxisRange(0, 100);
      if ((value != null) && (value.trim().length() > 0)) {
        Double [] sampleAxisRange = getDoubleValues(value);
        if (sampleAxisRange.length >= 2) {
          theChart.setSampleAxisRange(sampleAxisRange[0] != null ?
            sampleAxisRange[0].doubleValue() : 0,
          sampleAxisRange[1] != null ? sampleAxisRange[1].doubleValue() :
          100);
        }
      }

    } else if (nameLC.equals("visiblesamples")) {
      if ((value != null) && (value.length() > 0)) {
        // Parses "start,end" with end defaulting to -1. A bad entry keeps what was parsed before
        // it, so "3,x" gives (3, -1).
        int start = 0;
        int end = -1;
        StringTokenizer st = new StringTokenizer(value, ",");

        try {
          if (st.hasMoreTokens()) {
            start = Integer.parseInt(((String)st.nextElement()).trim());
          }

          if (st.hasMoreTokens()) {
            end = Integer.parseInt(((String)st.nextElement()).trim());
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid visibleSamples: " + value);
        }

        theChart.setVisibleSamples(start, end);
      } else {
        theChart.setVisibleSamples(0, -1);
      }
    } else if (nameLC.startsWith("printasbitmap")) {
      theChart.setPrintAsBitmap(value != null && value.trim().equalsIgnoreCase("true"));
    } else if (nameLC.equals("floatingonlegendoff")) {
      // The flag is inverted: "true" turns floating off.
      theChart.setFloatingOnLegendOn(!(value != null && value.trim().equalsIgnoreCase("true")));
    } else if (nameLC.startsWith("targetvalueline")) {
      // The line previously drawn for this same parameter is removed by its label before the new
      // value is parsed.
      if (targets.containsKey(nameLC)) {
        String label = (String)targets.remove(nameLC);
        theChart.setTargetValueLine(label, 0, null, 0);
      }
      if (value != null && value.length() > 0) {
        // Fields are label, value, colour, mode and range index, split by labelDelimiter. With a
        // comma delimiter, "Goal,75,red,value,1" draws "Goal" at 75 in red, showing only the
        // value, on range 1.
        StringTokenizer tok = new StringTokenizer(value, labelDelimiter);
        String label = null;
        if (tok.hasMoreElements()) {
          label = convertLineBreaks((String)(tok.nextElement()));
        }
        double targetValue = 0;
        if (tok.hasMoreElements()) {
          try {
            String s = (String)(tok.nextElement());
            targetValue = new Double(s.trim()).doubleValue();
          } catch (NumberFormatException e) {
            System.out.println("Invalid targetValueLine value: " + value);
          }
        }
        Color targetColor = theChart.getValueLinesColor();
        if (tok.hasMoreElements()) {
          String s = (String)(tok.nextElement());
          // An unrecognised colour falls back to the current value line colour.
          targetColor = createColor(s.trim());
          if (targetColor == null) {
            targetColor = theChart.getValueLinesColor();
          }
        }
        int targetLabelMode = Chart.TARGET_LINE_ID_AND_VALUE_LABEL;
        if (tok.hasMoreElements()) {
          String s = (String)(tok.nextElement());
          s = s.trim();
          if (s.equals("label")) {
            targetLabelMode = Chart.TARGET_LINE_ID_LABEL;
          } else if (s.equals("value")) {
            targetLabelMode = Chart.TARGET_LINE_VALUE_LABEL;
          } else {
            targetLabelMode = Chart.TARGET_LINE_ID_AND_VALUE_LABEL;
          }
        }
        int rangeIndex = 0;
        if (tok.hasMoreElements()) {
          try {
            String s = (String)(tok.nextElement());
            // The range index is used as given, not reduced by one as the range_N names are.
            rangeIndex = new Integer(s.trim()).intValue();
          } catch (NumberFormatException e) {
            System.out.println("Invalid targetValueLine range: " + value);
          }
        }
        if (label != null) {
          // The label is remembered so the next value for this name can remove the line. A missing
          // label draws nothing.
          targets.put(nameLC, label);
          theChart.setTargetValueLine(label, targetValue, targetColor, targetLabelMode, rangeIndex);
        }
      }
    } else if (nameLC.equals("targetlabelsposition")) {
      if ((value != null) && (value.trim().length() > 0)) {
        value = value.toLowerCase();
        if (value.equals("right") || value.equals("top")) {
          theChart.setTargetLabelsPosition(1);
        } else if (value.equals("left") || value.equals("bottom")) {
          theChart.setTargetLabelsPosition(0);
        } else {
          theChart.setTargetLabelsPosition( -1);
        }
      }
    } else if (nameLC.startsWith("label_")) {
      // Any earlier label under this name is cleared first. The value is
      // "text,x,y[,series,sample]" split by labelDelimiter.
      if (labels.containsKey(nameLC)) {
        labels.remove(nameLC);
        theChart.setLabel(nameLC, null, 0, 0);
      }
      if (value != null && value.length() > 0) {
        StringTokenizer tok = new StringTokenizer(value, labelDelimiter);
        String label = null;
        if (tok.hasMoreElements()) {
          label = convertLineBreaks((String)(tok.nextElement()));
        }
        intX = -1;
        doubleX = -1;
        if (tok.hasMoreElements()) {
          try {
            String s = (String)(tok.nextElement());
            // A coordinate containing '.' is read as a double, and any other as an int.
            if (s.indexOf('.') == -1) {
              intX = new Integer(s.trim()).intValue();
            } else {
              doubleX = new Double(s.trim()).doubleValue();
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid " + nameLC + " value: " + value);
          }
        }
        intY = -1;
        doubleY = -1;
        if (tok.hasMoreElements()) {
          try {
            String s = (String)(tok.nextElement());
            if (s.indexOf('.') == -1) {
              intY = new Integer(s.trim()).intValue();
            } else {
              doubleY = new Double(s.trim()).doubleValue();
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid " + nameLC + " value: " + value);
          }
        }
        pointerSeries = -1;
        if (tok.hasMoreElements()) {
          try {
            String s = (String)(tok.nextElement());
            pointerSeries = new Integer(s.trim()).intValue();
          } catch (NumberFormatException e) {
            System.out.println("Invalid " + nameLC + " value: " + value);
          }
        }
        pointerSample = -1;
        if (tok.hasMoreElements()) {
          try {
            String s = (String)(tok.nextElement());
            pointerSample = new Integer(s.trim()).intValue();
          } catch (NumberFormatException e) {
            System.out.println("Invalid " + nameLC + " value: " + value);
          }
        }
        if (label != null) {
          // The name is recorded so that a later value for it clears the current label first.
          labels.put(nameLC, nameLC);
          // Both pointer fields must be 0 or more for the longer form. They are passed in the order
          // pointerSample, pointerSeries.
          if (pointerSeries > -1 && pointerSample > -1) {
            // Both coordinates must be of the same kind. "Peak,120,40" places the label at int
            // (120, 40), and "Peak,0.5,0.25" at double (0.5, 0.25). "Peak,0.5,40" fills neither
            // pair, so only a message is printed. A coordinate of -1 cannot be told from a missing
            // one.
            if (intX != -1 && intY != -1) {
              theChart.setLabel(nameLC, label, intX, intY, pointerSample, pointerSeries);
            } else if (doubleX != -1 && doubleY != -1) {
              theChart.setLabel(nameLC, label, doubleX, doubleY, pointerSample, pointerSeries);
            } else {
              System.out.println("Invalid " + nameLC + " value: " + value);
            }
          } else {
            if (intX != -1 && intY != -1) {
              theChart.setLabel(nameLC, label, intX, intY);
            } else if (doubleX != -1 && doubleY != -1) {
              theChart.setLabel(nameLC, label, doubleX, doubleY);
            } else {
              System.out.println("Invalid " + nameLC + " value: " + value);
            }
          }
        }
      }
    } else if (nameLC.startsWith("labelposition_")) {
      if (value != null && value.length() > 0) {
        // The substring keeps the underscore, so "labelposition_3" addresses "label_3". The
        // coordinates follow the same int or double rule as label_N.
        String s = "label" + nameLC.substring(nameLC.indexOf("_"));
        StringTokenizer tok = new StringTokenizer(value, labelDelimiter);
        intX = -1;
        doubleX = -1;
        if (tok.hasMoreElements()) {
          try {
            String t = (String)tok.nextElement();
            if (t.indexOf('.') == -1) {
              intX = new Integer(t.trim()).intValue();
            } else {
              doubleX = new Double(t.trim()).doubleValue();
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid " + nameLC + " value: " + value);
          }
        }
        intY = -1;
        doubleY = -1;
        if (tok.hasMoreElements()) {
          try {
            String t = (String)tok.nextElement();
            if (t.indexOf('.') == -1) {
              intY = new Integer(t.trim()).intValue();
            } else {
              doubleY = new Double(t.trim()).doubleValue();
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid " + nameLC + " value: " + value);
          }
        }
        if (intX != -1 && intY != -1) {
          theChart.setLabelPosition(s, intX, intY);
        } else if (doubleX != -1 && doubleY != -1) {
          theChart.setLabelPosition(s, doubleX, doubleY);
        } else {
          System.out.println("Invalid " + nameLC + " value: " + value);
        }
      }
    } else if (nameLC.startsWith("labelurl_")) {
      // Maps "labelurl_3" to "label_3". Any old URL is cleared first, and a blank value leaves the
      // label without one.
      String s = "label" + nameLC.substring(nameLC.indexOf("_"));
      if (labelURLs.containsKey(s)) {
        labelURLs.remove(s);
        theChart.setLabelURL(s, null);
      }
      if (value != null && value.length() > 0) {
        labelURLs.put(s, value);
        theChart.setLabelURL(s, value);
      }
    } else if (nameLC.startsWith("labelurltarget_")) {
      // Stores the target under the label key, and a blank value removes it.
      String s = "label" + nameLC.substring(nameLC.indexOf("_"));
      if ((value != null) && (value.trim().length() > 0)) {
        labelURLTargets.put(s, value);
      } else if (nameLC.equals("labelurltarget")) {
        labelURLTargets.put("urltarget", "_self");
      } else {
        labelURLTargets.remove(s);
      }
    } else if (nameLC.startsWith("labelangle_")) {
      String s = "label" + nameLC.substring(nameLC.indexOf("_"));
      try {
        // The value must be a number. A bad one prints a message and leaves the angle unchanged.
        int angle = Integer.parseInt(value.trim());
        theChart.setLabelAngle(s, angle);
      } catch (NumberFormatException e) {
        System.out.println("Invalid custom label angle: " + value);
      }
    } else if (nameLC.startsWith("labelfont_")) {
      String s = "label" + nameLC.substring(nameLC.indexOf("_"));
      if ((value != null) && (value.trim().length() > 0)) {
        // A blank value sets Dialog plain 11.
        theChart.setFont(s, createFont(value, "Dialog", Font.PLAIN, 11));
      } else {
        theChart.setFont(s, new Font("Dialog", Font.PLAIN, 11));
      }
    } else if (nameLC.startsWith("labelcolor_")) {
      String s = "label" + nameLC.substring(nameLC.indexOf("_"));
      // An unrecognised or blank colour is passed as null.
      Color c = createColor(value);
      theChart.setLabelColor(s, c);
    } else if (nameLC.equalsIgnoreCase("displayVersion")) {
      if (theChart != null) {
        // The chart field is written directly, with no setter.
        theChart.displayVersionOn = value != null &&
                                    value.trim().equalsIgnoreCase("true");
      }
    } else if (nameLC.equalsIgnoreCase("antialias")) {
      theChart.setAntialiasingOn(value != null &&
        value.trim().equalsIgnoreCase("true"));
      
      /**** Parameters that are handled elsewhere and ignored here ****/
    } else if (nameLC.equals("data") || 
               nameLC.equals("datainterval") ||
               nameLC.startsWith("urltarget") ||
               nameLC.startsWith("url") ||
               nameLC.startsWith("exporturl") ||
               nameLC.startsWith("format") ||
               nameLC.equals("singleclickurlon") ||
              nameLC.equals("gridimage") ||
               nameLC.startsWith("legendimage_") ||
               nameLC.startsWith("samplehighlightimage")) {
      
      
      /******* Properties specific to BarChart *****/
    } else if (chartType.equals("bar") && barChart != null) {
      // Only names not matched above get this far. When the type is bar with a BarChart kept, an
      // unknown name prints a message. A type with no matching branch, such as "plotter", ignores
      // unknown names without one.
      if (nameLC.equals("barlabels")) {
        if (value != null && value.length() > 0) {
          // Split by labelDelimiter after converting \n escapes. A blank value clears the bar
          // labels.
          String [] labels = getStringValues(convertLineBreaks(value), labelDelimiter);
          barChart.setBarLabels(labels);
        } else {
          barChart.setBarLabels(null);
        }
      } else if (nameLC.equals("barlabelson")) {
        barChart.setBarLabelsOn(value != null && value.equalsIgnoreCase("true"));
      } else if (nameLC.equals("barlabelstyle")) {
        // Sets the sample label style on the bar chart, defaulting to BELOW for any other word.
        System.out.println(nameLC + " is deprecated, use sampleLabelStyle");
        if (value != null && value.trim().equalsIgnoreCase("floating")) {
          barChart.setSampleLabelStyle(Chart.FLOATING);
        } else if (value != null && value.trim().equalsIgnoreCase("below_and_floating")) {
          barChart.setSampleLabelStyle(Chart.BELOW_AND_FLOATING);
        } else {
          barChart.setSampleLabelStyle(Chart.BELOW);
        }
      // BarLabel colors
      } else if (nameLC.equals("barlabelcolors")) {
        Color [] c = getColorValues(value);
        // Bounded by the sample count, so extra colours are ignored and missing ones become null.
        int sampleCount = barChart.getSampleCount();
        for (int i = 0; i < sampleCount; i++) {
          if ((c != null) && (i < c.length)) {
            barChart.setBarLabelColor(i, c[i]);
          } else {
            barChart.setBarLabelColor(i, null);
          }
        }
      } 
      else if (nameLC.equals("autolabelspacingon")) {
        barChart.setAutoLabelSpacingOn(value != null && value.trim().equalsIgnoreCase("true"));
      } else if (nameLC.equals("multicoloron")) {
        barChart.setMultiColorOn(value != null && value.trim().equalsIgnoreCase("true"));
      } else if (nameLC.equals("multiserieson")) {
        // DEFAULTS TO FALSE
        barChart.setMultiSeriesOn(value != null && value.trim().equalsIgnoreCase("true"));
      } else if (nameLC.equals("baroutlineoff")) {
        // The flag is inverted: "true" turns the bar outline off.
        barChart.setBarOutlineOn(!(value != null && value.trim().equalsIgnoreCase("true")));
      } else if (nameLC.startsWith("baroutlinecolor")) {
        // Cleared first. An unrecognised colour leaves the outline colour null.
        barChart.setBarOutlineColor(null);
        if (value != null) {
          Color color = createColor(value);
          barChart.setBarOutlineColor(color);
        }
      } else if (nameLC.equals("baralignment")) {
        if (value != null && value.trim().equalsIgnoreCase("horizontal")) {
          barChart.setBarAlignment(Chart.HORIZONTAL);
        } else {
          barChart.setBarAlignment(Chart.VERTICAL);
        }
      } else if (nameLC.equals("bartype")) {
        // "stacked" gives 1, "behind" gives 2, and any other word gives 0. A null value leaves the
        // type unchanged.
        if (value != null) {
          if (value.trim().equalsIgnoreCase("stacked")) {
            barChart.setBarType(1);
          } else if (value != null && value.trim().equalsIgnoreCase("behind")) {
            barChart.setBarType(2);
          } else {
            barChart.setBarType(0);
          }
        }
      } else if (nameLC.equals("barshape")) {
        if (value != null) {
          // "cylinder" gives 1 and any other word 0. A null value leaves the shape unchanged.
          if (value.trim().equalsIgnoreCase("cylinder")) {
            barChart.setBarShape(1);
          } else {
            barChart.setBarShape(0);
          }
        }
      } else if (nameLC.equals("barwidth")) {
        try {
          // A blank or bad value sets 0.4.
          if ((value != null) && (value.trim().length() > 0)) {
            barChart.setBarWidth(new Double(value.trim()).doubleValue());
          } else {
            barChart.setBarWidth(0.4);
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid barWidth: " + value);
          barChart.setBarWidth(0.4);
        }
      } else {
        System.out.println("Invalid parameter name: " + nameLC);
      }


      /******* Properties specific to LineChart & TimeLineChart *******/
    } else if ((chartType.equals("line") || 
                chartType.equals("time_line") || 
                chartType.equals("spline")) && lineChart != null) {
      // Shared by the line, time_line and spline types, and needs lineChart to be non-null.
      if (nameLC.equals("autolabelspacingon")) {
        lineChart.setAutoLabelSpacingOn(value != null && value.equalsIgnoreCase("true"));
      } else if (nameLC.startsWith("area")) {
        // Both "area" (index 0) and "area_N" take "low,high,startColor,endColor", split by
        // labelDelimiter. "2,5,red,blue" gives setArea(0, 2, 5) with red and blue. Without an end
        // colour the second colour copies the start colour. A bound that does not parse stays -1.
        if (value != null && value.length() > 0) {
          int i = 0;
          if (nameLC.startsWith("area_")) {
            i = Integer.parseInt(nameLC.substring(5));
          }
          StringTokenizer tok = new StringTokenizer(value, labelDelimiter);
          int low = -1;
          if (tok.hasMoreElements()) {
            try {
              String s = convertLineBreaks((String)(tok.nextElement()));
              low = new Integer(s.trim()).intValue();
            } catch (NumberFormatException e) {
              System.out.println("Invalid area: " + value);
            }
          }
          int high = -1;
          if (tok.hasMoreElements()) {
            try {
              String s = convertLineBreaks((String)(tok.nextElement()));
              high = new Integer(s.trim()).intValue();
            } catch (NumberFormatException e) {
              System.out.println("Invalid area: " + value);
            }
          }
          Color startColor = null;
          if (tok.hasMoreElements()) {
            startColor = createColor(((String)(tok.nextElement())).trim());
          }
          Color endColor = null;
          if (tok.hasMoreElements()) {
            endColor = createColor(((String)(tok.nextElement())).trim());
          }
          lineChart.setArea(i, low, high);
          if (startColor != null) {
            lineChart.setAreaColor(i, startColor);
          }
          if (endColor != null) {
            lineChart.setAreaColor2(i, endColor);
          } else {
            lineChart.setAreaColor2(i, startColor);
          }
        }
      } else if (nameLC.equals("serieslineoff")) {
        // "true" turns every series line off. A list of series indexes turns all lines on and then
        // those listed off, so "0,2" hides series 0 and 2. A blank value turns all on. Indexes are
        // truncated to int and out-of-range ones are skipped.
        if (value != null && value.trim().equalsIgnoreCase("true")) {
          lineChart.setSeriesLineOn(false);
        } else if (value != null && value.trim().length() > 0) {
          lineChart.setSeriesLineOn(true);
          Double [] lines = getDoubleValues(value);
          int seriesCount = lineChart.getSeriesCount();
          for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null &&
                lines[i].intValue() >= 0 && 
                lines[i].intValue() < seriesCount) {
              lineChart.setSeriesLineOn(lines[i].intValue(), false);
            }
          }
        } else {
          lineChart.setSeriesLineOn(true);
        }
      } else if (nameLC.equals("connectedlineson")) {
        // Every series is turned off first. "true" turns all on, and a list of indexes turns on
        // just those.
        lineChart.setConnectedLinesOn(-1, false);
        if (value != null && value.trim().equalsIgnoreCase("true")) {
          lineChart.setConnectedLinesOn(-1, true);
        } else if (value != null && value.trim().length() > 0) {
          Double [] lines = getDoubleValues(value);
          int seriesCount = lineChart.getSeriesCount();
          for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null &&
                lines[i].intValue() >= 0 && 
                lines[i].intValue() < seriesCount) {
              lineChart.setConnectedLinesOn(lines[i].intValue(), true);
            }
          }
        }
      } else if (nameLC.equals("linewidth")) {
        if ((value != null) && (value.trim().length() > 0)) {
          Double [] lineWidths = getDoubleValues(value);
          // A single value with more than one series applies to all series through -1. Otherwise
          // the entries apply by position. Widths are truncated, so "2.7" becomes 2, and a blank
          // value sets 2 for all series.
          if (lineWidths.length == 1 && 
            lineChart.getSeriesCount() > 1 && 
            (lineWidths[0] != null)) {
            lineChart.setLineWidth(-1, lineWidths[0].intValue());

          } else {
            for (int i = 0; i < lineWidths.length; i++) {
              if (lineWidths[i] != null) {
                lineChart.setLineWidth(i, lineWidths[i].intValue());
              }
            }
          }
        } else {
          lineChart.setLineWidth( -1, 2);
        }
      } else if (nameLC.equals("linestyle")) {
        if (value != null) {
          // "tube" gives style 1 and anything else 0. One entry with several series applies to all
          // through -1, and returning early ends setParameter with nothing changed.
          String [] styles = getStringValues(value, ",");
          if ((styles == null) || (styles.length == 0)) {
            return;
          }
          // Allow for -1 i.e. all series for line width, style, etc.
          // style 1 = tube, 0 = basic
          if (styles.length == 1 && 
            lineChart.getSeriesCount() > 1 &&
            (styles[0] != null)) {
            if (styles[0].trim().equalsIgnoreCase("tube")) {
              lineChart.setLineStyle(-1, 1);
            } else { //assume basic
              lineChart.setLineStyle(-1, 0);
            }
          } else {
            for (int i = 0; i < styles.length; i++) {
              if ((styles[i] != null) && 
                (styles[i].trim().equalsIgnoreCase("tube"))) {
                lineChart.setLineStyle(i, 1);
              } else { //assume basic
                lineChart.setLineStyle(i, 0);
              }
            }
          }
        }
      } else if (nameLC.equals("line3ddepth")) {
        if ((value != null) && (value.trim().length() > 0)) {
          Double [] lineDepths = getDoubleValues(value);
          // Same single-value-or-list rule as linewidth, but kept as doubles. A blank value sets
          // 1.0 for all series.
          if (lineDepths.length == 1 && 
            lineChart.getSeriesCount() > 1 && 
            (lineDepths[0] != null)) {
            lineChart.setLine3DDepth(-1, lineDepths[0].doubleValue());

          } else {
            for (int i = 0; i < lineDepths.length; i++) {
              if (lineDepths[i] != null) {
                lineChart.setLine3DDepth(i, lineDepths[i].doubleValue());
              }
            }
          }
        } else {
          lineChart.setLine3DDepth( -1, 1.0);
        }
      } else if (nameLC.equals("outlineoff")) {
        boolean [] on = getBooleanValues(value);
        int seriesCount = lineChart.getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
          // The list repeats over the series: "true,false" with three series turns the outline off
          // for series 0 and 2. An empty list leaves the outline on.
          lineChart.setOutlineOn(i, (on == null) || (on.length == 0) || !on[i % on.length]);
        }
      } else if (nameLC.equals("linestroke")) {
        if ((value != null) && (value.trim().length() > 0)) {
          // Series are separated by commas, and each holds integer parts separated by "|". "4|2,1"
          // gives series 0 {4, 2} and series 1 {1}. A part that does not parse stays 0.
          String [] s = getStringValues(value, ",");
          if ((s == null) || (s.length == 0)) {
            return;
          }
          for (int i = 0; i < s.length; i++) {
            String [] strokeParts = getStringValues(s[i], "|");
            float [] stroke = new float[strokeParts.length];
            for (int j = 0; j < strokeParts.length; j++) {
              try {
                if (strokeParts[j] != null) {
                  stroke[j] = Integer.parseInt(strokeParts[j].trim());
                }
              } catch (NumberFormatException e) {
                System.out.println("Invalid stroke: " + strokeParts[j]);
              }
            }
            lineChart.setLineStroke(i, stroke);
          }
        }
      }
      else if (nameLC.equals("line3dlayout")) {
        if (value != null) {
          // "behind" gives layout 0, and any other non-null value gives 1.
          if (value != null && value.trim().equalsIgnoreCase("behind")) {
            lineChart.setLine3DLayout(0);
          } else {
            lineChart.setLine3DLayout(1);
          }
        }
      } else if (nameLC.equals("stackedon")) {
        lineChart.setStackedOn(value != null && value.equalsIgnoreCase("true"));
      } else if (nameLC.equals("samplehighlighton")) {
        // The list repeats across the series, as in outlineoff. A null value turns highlighting
        // off for every series.
        boolean [] on = getBooleanValues(value);
        int seriesCount = lineChart.getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
          if ((on != null) && (on.length > 0)) {
            lineChart.setSampleHighlightOn(i, on[i % on.length]);
          } else {
            lineChart.setSampleHighlightOn(i, false);
          }
        }
      } else if (nameLC.equals("samplehighlightstyle")) {
        // Styles repeat across the series and each series keeps its current size.
        // "square,diamond_filled" with three series gives styles 3, 8 and 3.
        int [] styles = getStyleValues(value);
        int seriesCount = lineChart.getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
          int size = lineChart.getSampleHighlightSize(i);
          int style = 0; // circle
          if ((styles != null) && (styles.length > 0)) {
            style = styles[i % styles.length];
          }
          lineChart.setSampleHighlightStyle(i, style, size);
        }
      } else if (nameLC.equals("samplehighlightsize")) {
        // Sizes repeat across the series and each series keeps its style. An unparsed entry gives
        // 6, so "8,x" with three series gives 8, 6 and 8.
        int seriesCount = lineChart.getSeriesCount();
        Double [] sizes = getDoubleValues(value);
        for (int i = 0; i < seriesCount; i++) {
          int style = lineChart.getSampleHighlightStyle(i);
          int size = 6;
          if (sizes != null && sizes.length > 0 && sizes[i % sizes.length] != null)
          {
            size = sizes[i % sizes.length].intValue();
          }
          lineChart.setSampleHighlightStyle(i, style, size);
        }
      } else {
        System.out.println("Invalid parameter name: " + nameLC);
      }


      /*** pie chart specific properties ***/
    } else if (chartType.equals("pie") && pieChart != null) {
      if (nameLC.equals("angle")) {
        if ((value != null) && (value.trim().length() > 0)) {
          try {
            // The angle is clamped to 10 through 80, so "5" gives 10 and "90" gives 80. A blank or
            // bad value sets 20. The value is parsed untrimmed.
            int angle = Math.min(80, Math.max(10, Integer.parseInt(value)));
            pieChart.setAngle(angle);
          } catch (NumberFormatException e) {
            System.out.println("Invalid angle: " + value);
            pieChart.setAngle(20);
          }
        } else {
          pieChart.setAngle(20);
        }
      } else if (nameLC.equals("depth")) {
        if ((value != null) && (value.trim().length() > 0)) {
          try {
            // The depth is clamped to 0 through 1, so "1.5" gives 1.0. A blank or bad value sets
            // 0.4.
            double pieDepth = Math.min(1.0, Math.max(0, new Float(value).floatValue()));
            pieChart.setDepth((float)pieDepth);
          } catch (NumberFormatException e) {
            System.out.println("Invalid depth: " + value);
            pieChart.setDepth(0.4f);
          }
        } else {
          pieChart.setDepth(0.4f);
        }
      } else if (nameLC.equals("percentlabelson")) {
        pieChart.setPercentLabelsOn(value != null &&
                                    value.equalsIgnoreCase("true"));
      } else if (nameLC.equals("percentlabelstyle")) {
        // The default FLOATING is kept for an unknown word.
        pieChart.setPercentLabelStyle(Chart.FLOATING);

        if ((value != null) && (value.trim().length() > 0)) {
          // Inside
          if (value.trim().equalsIgnoreCase("inside")) {
            pieChart.setPercentLabelStyle(Chart.INSIDE);
          } // Outside
          else if (value.trim().equalsIgnoreCase("outside")) {
            pieChart.setPercentLabelStyle(Chart.OUTSIDE);
          } // Pointing
          else if (value.trim().equalsIgnoreCase("pointing")) {
            pieChart.setPercentLabelStyle(Chart.POINTING);
          }
        }
      } else if (nameLC.equals("pielabelson")) {
        pieChart.setPieLabelsOn(value != null && value.equalsIgnoreCase("true"));
      } else if (nameLC.startsWith("insidelabelcolor")) {
        // The bare name passes -1 and "insidelabelcolor_2" passes 2. Only the first colour of the
        // value is used.
        int index = -1;
        try {
          if (nameLC.length() > 17) {
            index = Integer.parseInt(nameLC.substring(17));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid index in insideLabelColor_N parameter: " + nameLC);
        }
        Color c = getColorValues(value)[0];
        pieChart.setInsideLabelColor(index, c);
      } else if (nameLC.startsWith("outsidelabelcolor")) {
        // Same layout as insidelabelcolor, with a suffix starting after "outsidelabelcolor_".
        int index = -1;
        try {
          if (nameLC.length() > 18) {
            index = Integer.parseInt(nameLC.substring(18));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid index in outsideLabelColor_N parameter: " + nameLC);
        }
        Color c = getColorValues(value)[0];
        pieChart.setOutsideLabelColor(index, c);
      } else if (nameLC.startsWith("pointinglabelcolor")) {
        int index = -1;
        try {
          if (nameLC.length() > 18) {
            index = Integer.parseInt(nameLC.substring(19));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid index in pointingLabelColor_N parameter: " + nameLC);
        }
        Color c = getColorValues(value)[0];
        pieChart.setPointingLabelColor(index, c);
      } else if (nameLC.equals("percentdecimalcount")) {
        if ((value != null) && (value.trim().length() > 0)) {
          try {
            pieChart.setPercentDecimalCount(Integer.parseInt(value));
          } catch (NumberFormatException e) {
            System.out.println("Invalid percentDecimalCount: " + value);
            pieChart.setPercentDecimalCount(0);
          }
        } else {
          pieChart.setPercentDecimalCount(0);
        }
      } else if (nameLC.equals("sliceseperatoron")) {
        pieChart.setSliceSeperatorOn(value != null && value.equalsIgnoreCase("true"));
      } else if (nameLC.equals("sliceseperatorcolor")) {
        if ((value != null) && (value.length() > 0)) {
          pieChart.setSliceSeperatorColor(createColor(value));
        } else {
          pieChart.setSliceSeperatorColor(null);
        }
      } else if (nameLC.equals("selectionstyle")) {
        // Triangle is the default. Only the exact lower-case words "circle" and "detached" change
        // it.
        int style = PieChartRenderer.SELECTION_STYLE_TRIANGLE;
        
        if(value != null) {
          if(value.equals("circle")) {
            style = PieChartRenderer.SELECTION_STYLE_CIRCLE;
          } else if(value.equals("detached")) {
            style = PieChartRenderer.SELECTION_STYLE_DETACHED;
          }
        }
        
        pieChart.setSelectionStyle(style);
      } else if (nameLC.equals("detacheddistance")) {
        // The distance is reset to 0.1 first, so a bad value keeps 0.1, and negative values become
        // 0. detachedslices reads the distance at the moment it runs, which is why setParameters
        // applies detacheddistance early.
        pieChart.setDetachedDistance(0.1);
        if ((value != null) && (value.length() > 0)) {
          try {
            double dist = new Double(value).doubleValue();
            pieChart.setDetachedDistance(Math.max(0, dist));
          } catch (NumberFormatException e) {
            System.out.println("Invalid detachDistance: " + value);
          }
        }
      } else if (nameLC.startsWith("detachedslices")) {
        // With one series, the value lists sample indexes: "1,3" detaches samples 1 and 3 by the
        // current distance and resets the rest to 0, whatever the suffix. With several series, the
        // suffix picks a sample and the value lists series. With three series,
        // detachedslices_2="0,2" detaches series 0 and 2 at sample 2.
        int index = nameLC.equals("detachedslices") ? 0 : -1;
        try {
          if (nameLC.length() > 15) {
            index = Integer.parseInt(nameLC.substring(15));
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid index in detachedSlices_N parameter: " + nameLC);
        }
        Double [] slices = getDoubleValues(value);
        int seriesCount = pieChart.getSeriesCount();
        int sampleCount = pieChart.getSampleCount();
        if(seriesCount == 1) {
          for(int i = 0; i < sampleCount; i++) {
            pieChart.setDetachedSlice(0, i, 0.0);
          }
          if (slices != null) {
            double distance = pieChart.getDetachedDistance();
            for(int i = 0; slices != null && i < slices.length; i++) {
              if (slices[i] == null) {
                continue;
              }
              int slice = slices[i].intValue();
              if(slice < sampleCount) { 
                pieChart.setDetachedSlice(0, slice, distance);
              }
            }
          }
        } else {
          if (index < sampleCount) {
            for (int i = 0; i < seriesCount; i++) {
              pieChart.setDetachedSlice(i, index, 0.0);
            }
            if(slices != null) {
              double distance = pieChart.getDetachedDistance();
              for(int i = 0; slices != null && i < slices.length; i++) {
                if (slices[i] == null) {
                  continue;
                }
                int slice = slices[i].intValue();
                if(slice < seriesCount) { 
                  pieChart.setDetachedSlice(slice, index, distance);
                }
              }
            }
          }
        }
      } else if (nameLC.equals("pierotationon")) {
        pieChart.setPieRotationOn(value != null && value.equalsIgnoreCase("true"));
      }
    }
  } //end set params



  /**
   * Sets the image resource.
   *
   * @param name image name
   * @param img The new image value
   */
  protected void setImage(String name, Image img) {
    // A non-null image is registered under its name before the specific handling. A null image is
    // not registered, but it still clears the setting below.
    if (img != null) {
      theChart.addImage(name, img);
    }

    int intIndex;

    // The grid image is referenced through the fixed key "gridimage".
    if (name.equalsIgnoreCase("gridimage")) {
      if (img != null) {
        theChart.setGridImage("gridimage");
      } else {
        theChart.setGridImage(null);
      }
    } else if (name.startsWith("legendimage_")) {
      try {
        // The suffix of "legendimage_N" is the legend index. A null image clears that legend
        // entry.
        intIndex = Integer.parseInt(name.substring(name.indexOf("_") + 1));
        if (img != null) {
          theChart.setLegendImage(intIndex, name);
        } else {
          theChart.setLegendImage(intIndex, null);
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid legend index: " + name);
      }
    } else if (name.startsWith("samplehighlightimage")) {
      try {
        // The bare name applies to every series and sample (-1, -1). "_S" applies to series S, and
        // "_S_T" to series S at sample T, so "samplehighlightimage_1_4" gives (1, 4). lineChart
        // must be set, and names are compared case-sensitively here.
        if (name.equals("samplehighlightimage")) {
          lineChart.setSampleHighlightImage( -1, -1, name);
        } else {
          if (name.indexOf('_', 21) == -1) {
            intIndex = Integer.parseInt(name.substring(21));
            lineChart.setSampleHighlightImage(intIndex, -1, name);
          } else {
            int seriesIndex = Integer.parseInt(
              name.substring(21, name.indexOf('_', 21)));
            int sampleIndex = Integer.parseInt(
              name.substring(name.indexOf('_', 21) + 1));
            lineChart.setSampleHighlightImage(seriesIndex, sampleIndex, name);
          }
        }
      } catch (NumberFormatException e) {
        System.out.println("Invalid index in insideLableColor_N parameter: " +
                           name);
      }
    }
  }


  /***************
   * Utility methods
   ***************/
  protected boolean[] getBooleanValues(String s) {
    // Returns null for null input. Each token is true only when it reads "true", and
    // StringTokenizer skips empty tokens, so "true,,false" gives {true, false}.
    boolean[] v = null;
    if (s != null) {
      StringTokenizer st = new StringTokenizer(s, ",");
      v = new boolean[st.countTokens()];
      for (int i = 0; i < v.length; i++) {
        v[i] = st.nextToken().trim().equalsIgnoreCase("true");
      }
    }
    return v;
  }
  
  /**
   * Maps the nine shape names to 0 through 8 in the order listed. An unknown name becomes 0 and
   * prints a message, and null input returns null.
   */
  protected int[] getStyleValues(String s) {
    int[] v = null;
    if (s != null) {
      StringTokenizer st = new StringTokenizer(s, ",");
      v = new int[st.countTokens()];
      for (int i = 0; i < v.length; i++) {
        String style = st.nextToken().trim().toLowerCase();
        if (style.equals("circle")) {
          v[i] = 0;
        } else if (style.equals("circle_opaque")) {
          v[i] = 1;
        } else if (style.equals("circle_filled")) {
          v[i] = 2;
        } else if (style.equals("square")) {
          v[i] = 3;
        } else if (style.equals("square_opaque")) {
          v[i] = 4;
        } else if (style.equals("square_filled")) {
          v[i] = 5;
        } else if (style.equals("diamond")) {
          v[i] = 6;
        } else if (style.equals("diamond_opaque")) {
          v[i] = 7;
        } else if (style.equals("diamond_filled")) {
          v[i] = 8;
        } else {
          v[i] = 0;
          System.out.println("Invalid sampleHighlightStyle: " + style);
        }
      }
    }
    return v;
  }

  protected String[] getStringValues(String s) {
    // Splits on whatever labelDelimiter holds at the time of the call.
    return getStringValues(s, labelDelimiter);
  }
  
  protected String[] getStringValues(String s, String delim) {
    return Chart.getStringValues(s, delim);
  }

  protected Color[] getColorValues(String s) {
    Color[] v = null;
    // Split on commas only, so each entry is a colour name or a #hex value. Null entries stay null
    // and unrecognised ones come back as null from createColor.
    String [] entries = Chart.getStringValues(s, ",");
    if (entries != null) {
      v = new Color[entries.length];
      for (int i = 0; i < v.length; i++) {
        if (entries[i] != null) {
          v[i] = createColor(entries[i].trim());
        }
      }
    }
    return v;
  }

  static int parseFontStyle(String value) {
    int fontStyle;
    // Case and surrounding spaces are ignored, and any unknown word gives PLAIN.
    String s = value.toLowerCase().trim();
    if (s.equals("bold")) {
      fontStyle = Font.BOLD;
    } else if (s.equals("italic")) {
      fontStyle = Font.ITALIC;
    } else if (s.equals("bolditalic") ||
               s.equals("italicbold")) {
      fontStyle = Font.BOLD | Font.ITALIC;
    } else {
      fontStyle = Font.PLAIN;
    }

    return fontStyle;
  }


  /**
   * Creates a font from a specification consisting of a font family,
   * style, and size. If the specification is missing anything it will
   * default to the given family, style and size.
   */
  public Font createFont(String s,
                         String defaultFontFamily,
                         int defaultFontStyle,
                         int defaultFontSize) {
    // The value is "family,style,size", for example "Serif,bold,16", and missing parts take the
    // defaults. A size that does not parse gives 12, not the default size. Only the default size
    // is floored at 0, and the family token is used untrimmed.
    StringTokenizer tok = new StringTokenizer(s, ",");
    String fontFamily = defaultFontFamily;
    int fontStyle = defaultFontStyle;
    int fontSize = defaultFontSize;
    fontSize = Math.max(0, fontSize);

    if (tok.hasMoreTokens()) {
      fontFamily = tok.nextToken();
    }

    if (tok.hasMoreTokens()) {
      fontStyle = parseFontStyle(tok.nextToken());
    }

    if (tok.hasMoreTokens()) {
      try {
        fontSize = Integer.parseInt(tok.nextToken().trim());
      } catch (NumberFormatException e) {
        fontSize = 12;
      }
    }

    return new Font(fontFamily, fontStyle, fontSize);
  }

  /**
   * Creates a Color from a String.
   *
   * @param ss The color description sting specified either as a name:
   *   'blue', 'pink' etc, or an RGB value: 255, 0, 0 or as a hex value
   *   '#ff0000' for red.
   * @return the created color, or null if invalid color description.
   */
  public static Color createColor(String ss) {
    Color c = null;
    String s;

    if ((ss == null) || (ss.length() == 0)) {
      return null;
    }

    // The alpha channel is only read when java.version does not start with "1.1".
    boolean is11 = System.getProperty("java.version").startsWith("1.1");

    // *** Color as RGB value
    if (ss.indexOf(",") >= 0) {
      // Splits on commas and spaces, so "255, 0, 0" and "255,0,0,128" both parse, the fourth
      // number being alpha. Fewer than three numbers or a non-number is caught, prints a message
      // and returns null.
      StringTokenizer st = new StringTokenizer(ss, ", ");
      try {
        int r = Integer.parseInt(st.nextToken());
        int g = Integer.parseInt(st.nextToken());
        int b = Integer.parseInt(st.nextToken());
        if (!is11 && (st.hasMoreTokens())) {
            c = new Color(r, g, b, Integer.parseInt(st.nextToken()));
        } else {
          c = new Color(r, g, b);
        }
      } catch (Exception e) {
        System.out.println("Invalid RGB color: " + ss);
      }
    }

    // *** Color as HEX value
    else if (ss.startsWith("#")) {
      try {
        // Expects "#RRGGBB", or "#RRGGBBAA" with alpha, so "#ff000080" has alpha 128. A shorter or
        // non-hex string is caught, prints a message and returns null.
        int r = Integer.parseInt(ss.substring(1, 3), 16);
        int g = Integer.parseInt(ss.substring(3, 5), 16);
        int b = Integer.parseInt(ss.substring(5, 7), 16);
        if (is11 || (ss.length() < 9)) {
          c = new Color(r, g, b);
        } else {
          int alpha = Integer.parseInt(ss.substring(7, 9), 16);
          c = new Color(r, g, b, alpha);
        }
      } catch (Exception e) {
        System.out.println("Invalid hex color: " + ss);
      }
    }

    // *** Color as color name
    else {
      // Names are matched in any case but not trimmed. "x" returns null without a message, and
      // every other unknown name prints one.
      s = ss.toLowerCase();
      if (s.equals("black")) {
        c = Color.black;
      } else if (s.equals("blue")) {
        c = Color.blue;
      } else if (s.equals("cyan")) {
        c = Color.cyan;
      } else if (s.equals("darkgray")) {
        c = Color.darkGray;
      } else if (s.equals("gray")) {
        c = Color.gray;
      } else if (s.equals("green")) {
        c = Color.green;
      } else if (s.equals("lightgray")) {
        c = Color.lightGray;
      } else if (s.equals("magenta")) {
        c = Color.magenta;
      } else if (s.equals("orange")) {
        c = Color.orange;
      } else if (s.equals("pink")) {
        c = Color.pink;
      } else if (s.equals("red")) {
        c = Color.red;
      } else if (s.equals("white")) {
        c = Color.white;
      } else if (s.equals("yellow")) {
        c = Color.yellow;
      } else if (!s.equals("x")) {
        c = null;
        System.out.println("Invalid color name: " + s);
      }
    }

    return c;
  }


  /**
   * Rebuilds and returns a data array as a comma separated string values.
   */
  public String createArrayString(int[] data) {
    // Returns "" for null or empty input, and {1, 2, 3} gives "1,2,3".
    if (data == null) return "";

    StringBuffer sb = new StringBuffer(100);

    for (int i = 0; i < data.length; i++) {
      sb.append(data[i]);

      if (i < (data.length - 1)) {
        sb.append(',');
      }
    }

    return sb.toString();
  }



  /**
   * Replaces occurrences of "\n" in the specified string with a newline
   * character.
   *
   * @param s the string with "\n" occurrences.
   * @return the string in which "\n" occurrences are replaced with
   * newlines.
   */
  protected static String convertLineBreaks(String s) {
    if (s == null) {
      return null;
    }
    char[] c = s.toCharArray();
    // Each escape takes fewer characters out than it reads in, so the output never outgrows an
    // array of the input length. csIndex counts the characters written.
    char[] cs = new char[c.length];
    int csIndex = 0;

    for (int i = 0; i < c.length; i++) {
      // The two characters backslash and 'n' become one newline, so "Line1\nLine2" splits into two
      // lines.
      if ((i < c.length - 1) && (c[i] == '\\') && (c[i + 1] == 'n')) {
        cs[csIndex++] = '\n';
        i++;
      } 
      // convert backslash u style escapes
      else if ((i < c.length - 5) && (c[i] == '\\') && (c[i + 1] == 'u')) {
        try {
          cs[csIndex++] = (char) Integer.parseInt(
            s.substring(i + 2, i + 6), 16);
          i += 5;
        } catch (NumberFormatException ex) {
          cs[csIndex++] = c[i]; // unchanged
        }
      } else {
        cs[csIndex++] = c[i];
      }
    }
    return new String(cs, 0, csIndex);
  }



  /**
   * Parse Double values from a comma separated string.
   */
  protected static Double [] getDoubleValues(String s) {
    Double [] v = null;
    // Splits on commas, and an entry that does not parse is left null, so "1.5,x,3" gives {1.5,
    // null, 3.0}. Callers check both a null array and null entries.
    String entries[] = Chart.getStringValues(s, ",");
    if (entries != null) {
      v = new Double[entries.length];
      for (int i = 0; i < entries.length; i++) {
        if (entries[i] != null) {
          try {
            v[i] = new Double(entries[i]);
          } catch (NumberFormatException e) {
          }
        }
      }
    }
    return v;
  }
}
