/*
 * Hosts one chart component inside an applet and configures it from parameters. Applet tags, or
 * for an overlay the parent applet's tags under a name prefix, are read first, and name=value
 * lines from an optional data URL fill any names the tags lack. loadParameters gathers these into
 * a table keyed mostly by lower-case names. The whole table goes to the ChartDataLoader, while
 * setParameters sends only the names that need applet-level handling through setParameter: chart
 * switching, sizes, URLs, images, overlays and data intervals. Item selections and clicks on the
 * chart open URLs or call JavaScript through keys such as url_series_sample. start launches a
 * periodic repaint thread and an optional data-reload thread; stop ends both.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 
 * A generic applet used by the chart applets of different chart types.
 * 
 * @see ChartDataLoader
 * @see Chart
 * @see ChartSample
 */
public class ChartApplet extends Applet implements ItemListener, MouseListener,
		MouseMotionListener {
	/**
	 * Names read for every chart type. loadParameters lower-cases each one before looking it up
	 * and before storing it, so the resulting table uses lower-case keys for these names.
	 */
	private static final String[] chartParameterNames = {"seriesCount",
			"sampleValues", "chartTitle", "sampleColors",
			"legendColors",  "valueLabelsOn",
			"valueLabelAngle", "valueLabelPrefix", "valueLabelPostfix",
			"valueLabelStyle", "valueLabelFont", "valueLabelColors",
			"legendOn", "labelDelimiter", "sampleLabels",
			"sampleLabelColors", "sampleLabelsOn", "sampleLabelStyle",
			"sampleLabelFont", "seriesLabels", "seriesLabelsOn",
			"seriesLabelStyle", "seriesLabelColors", "seriesLabelFont",
			"legendPosition", "legendColumns", "legendReverseOn",
			"automaticRefreshTime", "background", "foreground", "gridImage",
			"chartForeground", "chartBackground",
			"alternateChartBackground", "titleFont", "font", "legendFont",
			"3dModeOn", "3dDepth", "gridOutline3dOn", "legendLabels",
			"graphInsets", "overlayInsets", "gridAdjustmentOn",
			"valueLinesOn", "maxValueLineCount", "sampleAxisRange",
			"defaultGridLinesOn", "gridLines", "gridLinesColor",
			"defaultGridLinesColor", "gridLineColors", "valueLinesColor",
			"rangeLabelFont", "sampleAxisLabel", "sampleAxisLabelFont",
			"rangeAxisLabelFont", "visibleSamples", "sampleAxisLabelAngle",
			"barLabelAngle", "sampleLabelAngle", "rangeAdjusterPosition",
			"sampleDecimalCount", "printAsBitmap", "floatingLabelFont",
			"floatingOnLegendOff", "urlTarget", "exportURL", "label",
			"sampleScrollerOn", "zoomOn", "sampleLabelSelectionColor",
			"targetLabelsPosition", "singleClickUrlOn","thousandsDelimeter","thousandsDelimiter",
			"locale", "data", "dataInterval", "displayVersion", "format", 
			"antialias"};  
	/**
	 * Read only when chartType is "bar".
	 */
	private static final String[] barParameterNames = {"barLabels",
			"barLabelsOn", "barLabelStyle", "barLabelFont", "barLabelColors",
			"autoLabelSpacingOn", "multiColorOn", "multiSeriesOn",
			"barOutlineOff", "barOutlineColor", "barAlignment", "barType",
			"barShape", "barWidth"};

	/**
	 * Read for "line", "time_line" and "spline" charts.
	 */
	private static final String[] lineParameterNames = {"sampleDecimalCount", "autoLabelSpacingOn",
			"seriesLineOff", "connectedLinesOn", "lineWidth", "lineStroke",
			"lineStyle", "line3dLayout", "line3dDepth", "stackedOn",
			"outlineOff", "sampleHighlightOn", "sampleHighlightStyle",
			"sampleHighlightSize"};

	/**
	 * Read only for pie charts, together with the per-slice detached and label colour names
	 * handled separately in loadParameters.
	 */
	private static final String[] pieParameterNames = {"angle", "depth",
			"percentLabelsOn", "percentLabelStyle", "pieLabelsOn",
			"percentDecimalCount", "sliceSeperatorOn", "sliceSeperatorColor",
			"selectionStyle", "pieLabelFont", "insideLabelFont",
			"outsideLabelFont", "pointingLabelFont", "detachedDistance", 
			"pieRotationOn"};

	/**
	 * Read for "time_line" charts in addition to the line names.
	 */
	private static final String[] timeParameterNames = {"timeFormatInputLocale",
			"timeFormatInput", "timeFormatOut", "lowerTime", "upperTime",
			"timeScale", "autoTimeLabelsOn", "timeLabels"};
	
	/**
	 * Read only for plotter charts. Some names here also appear in chartParameterNames; both
	 * lookups store the same value under the same lower-cased key.
	 */
	private static final String[] plotterParameterNames = {"plots",
		"XUpperRange", "YUpperRange", 
		"XLowerRange", "YLowerRange",
		"XRangeInterval", "YRangeInterval", 
		"XRangeDecimalCount", "YRangeDecimalCount", 
		
		"XAxisOn", "YAxisOn", 
		"XAxisColor", "YAxisColor",
		
		"rangeOn", "rangeColor",
		"rangeAdjusterOn_right", "rangeAdjusterOn_bottom", 
		
		"rangeAxisLabel_right", "rangeAxisLabel_left", 
		"rangeAxisLabel_top", "rangeAxisLabel_bottom", 
		
		"rangeAxisLabelAngle_right", "rangeAxisLabelAngle_left", 
		"rangeAxisLabelAngle_top", "rangeAxisLabelAngle_bottom", 
		
		"XRangeLabels", "XRangeLabelAngle", "XRangeLabelFont",
		
		"XValueLinesOn", "YValueLinesOn", "XValueLinesColor", "YValueLinesColor", 
		"XMaxValueLineCount", "YMaxValueLineCount",
		
		"seriesOn", "plotSize", "plotStyle", "plotLabels", "autoLabelSpacingOn",
		"lineWidth", "connectedLinesOn", 
		
		"legendOn", "legendLabels", "legendColors", "legendPosition", "legendColumns",
		
		"seriesColors", 
		"XValueLabelsOn", "YValueLabelsOn",
		"valueLabelStyle", "seriesLabels", "seriesLabelsOn", 
		
		"sereisLabelStyle", 
		"seriesLabelColors",
		
		"XValueLabelPrefix", "XValueLabelPostfix",
		"YValueLabelPrefix", "YValueLabelPostfix",
		
		"XValueDecimalCount", "YValueDecimalCount",
		
		"floatingOnLegendOff",
		
		"chartTitle", "titleFont",
		"gridImage", "plotImage",
		"graphInsets", "gridAdjustmentOn",
		"locale",
		"thousandsDelimiter",
		"rangelabelfont",
		"plotlabelangle",
		"plotlabelson",
		"plotlabelstyle",
		"plotlabelfont",
		"plotsortingon",
		"antialias"
	};
	
	/**
	 * Read only for gauge charts.
	 */
	private static final String[] gaugeParameterNames = {
		"startAngle", "endAngle", "range", "lowerRange", 
		"rangeColor", "rangeLabelsOn", "rangeLabelStyle",
		"rangeLabelFont", "rangeLabelColor",
		"background", "foreground",
		"chartBackground", "chartForeground",
		"rangeHighlight",
		"chartTitle",
		"rangeLabelPrefix", "rangeLabelPostfix" };
	
	/**
	 * Gauge pointer names are already lower case and are looked up both bare and with the suffixes
	 * _0 to _24.
	 */
	private static final String[] gaugePointerParameterNames = {
		"pointer", "pointercolor", "pointerstyle",
		"sectorhighlight", "sectorcolor", "border",
		"bordercolor", "rangedecimalcount"
	};
	
	/**
	 * setParameters forwards to setParameter only the keys that start with one of these prefixes.
	 * Any other key reaches the chart only through dataLoader.setParameters. Because matching is
	 * by prefix, "url" also covers "url_3", "url_x_2" and "url_default", and "legendimage_" covers
	 * every numbered legend image.
	 */
	private static final String[] directParameterNames = {
				"exporturl",
				"automaticrefreshtime",
				"urltarget",
				"url", "singleclickurlon",
				"legendimage_", "plotimage", "gridimage",
				"samplehighlightimage", "data", "datainterval"};

	/**
	 * loadParameters appends a series index from 0 up to seriesCountRead - 1 to each name, giving
	 * keys such as "samplevalues_2".
	 */
	private static final String[] indexedParameterNames = {"sampleValues_",
			"valueLabelPrefix_", "valueLabelPostfix_",
			"seriesRange_", "valueLabelsOn_", "sampleDecimalCount_"};
	
	/**
	 * Each name is read bare and with the suffixes _1 to _25.
	 */
	private static final String[] rangeParameterNames = {"rangeon", "rangecolor", 
			"rangeposition", "rangedecimalcount", "rangelabelsoff",
			"rangelabelprefix", "rangelabelpostfix",
			"rangeaxislabel", "rangeaxislabelangle",
			"rangeadjusted", "rangestep", "range", "lowerrange",
			"rangeinterval", "currentrange", "currentlowerrange",
			"rangeadjusteron" };

	/**
	 * Number of samples found by loadParameters. An explicit sampleCount sets it; otherwise it is
	 * the length of the longest sampleValues or plots list. It bounds the per-sample URL,
	 * highlight-image and detached-slice loops.
	 */
	protected int sampleCountRead;

	/**
	 * Value of the seriesCount parameter, or 1 when it is absent or not a number. It bounds the
	 * per-series loops, and click handling uses it to choose between series and sample fallback
	 * keys.
	 */
	protected int seriesCountRead;

	/**
	 * Kept equal to theChart after every chart change.
	 */
	public Chart chart;

	public BarChart barChart;

	public LineChart lineChart;

	public PieChart pieChart;

	/**
	 * Reference to the chart used by this applet
	 */
	public Chart theChart;
	
	/**
	 * Set only by chartClass_plotter in init or by a switch to the "plotter" type. It receives no
	 * item listener here; the data loader reports its items instead.
	 */
	public GenericChart plotterChart;
	
	/**
	 * Any Component, loaded by name when the chart type becomes "gauge".
	 */
	public Component gaugeChart;
	
	/**
	 * Current chart type name. init briefly sets it to null so that the following
	 * setParameter("chart") always runs the switch.
	 */
	String chartType;

	/**
	 * Delimiter used when parsing strings into array parameters. Defaults to
	 * using "," as delimiter.
	 */
	protected String labelDelimiter = ",";

	/**
	 * Set for overlay applets. getParameter, getDocumentBase and getAppletContext then answer from
	 * this applet.
	 */
	private Applet parentApplet;

	/**
	 * Maps an overlay name such as "overlay" or "overlay2" to the child ChartApplet that draws it.
	 */
	private Hashtable overlayApplets;

	/**
	 * Address from the data parameter. init reads it once, and the data thread reloads it every
	 * dataIntervalSeconds.
	 */
	private String dataUrl;
	
	/**
	 * First field of dataInterval. When it is 0, start creates no data thread.
	 */
	private int dataIntervalSeconds; 
	
	/**
	 * True when the second field of dataInterval is "reset". Each reload then rebuilds all
	 * parameters from the page instead of applying only the data file's changes.
	 */
	private boolean resetOnInterval;
	
	/**
	 * The data thread keeps running only while this field still refers to it, so stop ends the
	 * thread by clearing the field.
	 */
	private Thread dataThread;

	/**
	 * Works like dataThread, for the periodic repaint loop.
	 */
	private Thread refreshThread;
	
	private final static int REFRESH_THREAD = 0;
	
	private final static int DATA_THREAD = 1;

	/**
	 * Shown by mouseMoved over the graph when a default URL or a label URL applies.
	 */
	private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

	private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);


	/**
	 * For overlays, a prefix such as "overlay1_" that getParameter puts before every name it looks
	 * up.
	 */
	private String parameterPrefix;

	/**
	 * Receives every loaded parameter and owns the chart's data, images, label URLs and label
	 * targets.
	 */
	public ChartDataLoader dataLoader;
	
	/**
	 * Has 25 entries, and reset sets each of them to -1.
	 */
	private double[] rangeValues;
	
	/**
	 * Repaint period in milliseconds. It starts at 3600000, one hour, and setParameter never sets
	 * it below 100.
	 */
	private int refreshInterval;
	
	/**
	 * Maps keys such as "url", "url_2", "url_1_4" or "url_default" to a URL object. A javascript:
	 * value, and any url_default value, is stored as the raw String.
	 */
	private Hashtable urls;

	/**
	 * Maps urltarget keys to browser target names. The bare "urltarget" key is always present and
	 * defaults to "_self".
	 */
	private Hashtable urlTargets;
	
	/**
	 * Name=value pairs read from the data URL during init, with lower-case names. getParameter
	 * falls back to them when the page has no tag with that name.
	 */
	private Hashtable urlParameters;
	
	/**
	 * Set of time labels (the part before "|" in each timeplots_N entry). loadParameters uses it
	 * to build url_<time> keys.
	 */
	protected Hashtable timePlots;

	/**
	 * When true, a single selection opens the item's URL; otherwise the same item must be selected
	 * twice within CLICK_DELAY_MS.
	 */
	private boolean singleClickUrlOn;
	
	/**
	 * Together with lastSeriesIndex and lastItemTime, this records the previous selection so that
	 * itemStateChanged can detect a repeated selection.
	 */
	private int lastSampleIndex;
	
	private int lastSeriesIndex;
	
	private long lastItemTime;
	
	/**
	 * Time of the previous mouseClicked, used to detect a second click for url_default.
	 */
	private long lastClickTime;
	
	private boolean doubleBufferingOff;
	
	/**
	 * Two selections of the same item, or two clicks for the default URL, count as a double click
	 * when they are less than 350 ms apart.
	 */
	private final static int CLICK_DELAY_MS = 350;
	
	/**
	 * Each NonFlickerPanel wraps one chart unless double buffering is off. Visibility is then
	 * switched on the panel rather than on the chart.
	 */
	private NonFlickerPanel barPanel;
	
	private NonFlickerPanel linePanel;
	
	private NonFlickerPanel piePanel;
	
	/**
	 * Set when sampleCount parses, so that loadParameters stops inferring the sample count from
	 * value lists.
	 */
	private boolean sampleCountSet;
	
	/**
	 * Set by itemStateChanged when it opens a URL or calls JavaScript, so that mouseClicked skips
	 * url_default for the same click. mouseClicked clears it at its end.
	 */
	private boolean urlOpened;
	
	/**
	 * The table built by init. mouseClicked later reuses it to pass every parameter to the export
	 * URL.
	 */
	private Hashtable allParameters;
	
	/**
	 * With no argument, the applet starts as a bar chart.
	 */
	public ChartApplet() {
		this("bar");
	}

	/**
	 * Creates the built-in bar, line and pie charts, subscribes this applet to their item, mouse
	 * and mouse-motion events, and attaches them to a new ChartDataLoader. init can still replace
	 * charts and switch the type afterwards.
	 */
	public ChartApplet(String chartType) {
		this.chartType = chartType;
		this.rangeValues = new double[25];
		this.urls = new Hashtable();
		this.urlTargets = new Hashtable();
		this.urlTargets.put("urltarget", "_self");
		this.urlParameters = new Hashtable();
		this.overlayApplets = new Hashtable();
		this.timePlots = new Hashtable();
		this.refreshInterval = 3600000;
		this.lastSampleIndex = -1;
		this.lastSeriesIndex = -1;

		barChart = new BarChart();
		lineChart = new LineChart();
		pieChart = new PieChart();
		this.barChart.addItemListener(this);
		this.lineChart.addItemListener(this);
		this.pieChart.addItemListener(this);
		this.barChart.addMouseListener(this);
		this.lineChart.addMouseListener(this);
		this.pieChart.addMouseListener(this);
		this.barChart.addMouseMotionListener(this);
		this.lineChart.addMouseMotionListener(this);
		this.pieChart.addMouseMotionListener(this);
		
		// Any type other than "line" or "pie", including the extension types, starts from the bar
		// chart until setParameter("chart") switches it.
		this.theChart = barChart;
		if (this.chartType.equals("line"))
			this.theChart = lineChart;
		else if (this.chartType.equals("pie"))
			this.theChart = pieChart;
		else if (this.chartType.equals("time_line") || this.chartType.equals("spline") || this.chartType.equals("plotter")
				 || this.chartType.equals("gauge")) {
			this.dataLoader = ChartApplet.createExtDataLoader();
		}
		this.chart = theChart;

		// Gives the bar chart's ChartData to the line and pie charts, so that switching the type
		// shows the same data.
		ChartData cd = this.barChart.getChartData();
		if (cd != null) {
			this.lineChart.setChartData(cd);
			this.pieChart.setChartData(cd);
		}

		// The loader keeps references to all three built-in charts so that it can configure
		// whichever one is active.
		this.dataLoader = new ChartDataLoader();
		this.dataLoader.setChartType(chartType);
		this.dataLoader.barChart = this.barChart;
		this.dataLoader.lineChart = this.lineChart;
		this.dataLoader.pieChart = this.pieChart;

		// setChart returns the chart the loader will drive, which becomes theChart and chart.
		this.theChart = (Chart) this.dataLoader.setChart(this.theChart);
		this.chart = this.theChart;
		// With no layout manager, doLayout alone sizes the visible chart to the applet.
		setLayout(null);
	}

	/**
	 * Returns URL, target, overlay, time-plot and selection state to its defaults and resets the
	 * three charts and the loader. init calls it before loading parameters, and the data thread
	 * calls it when resetOnInterval is set.
	 */
	public void reset() {
		this.urls.clear();
		this.urlTargets.clear();
		// After clear, the bare target key must be restored, because click handling falls back to
		// it.
		this.urlTargets.put("urltarget", "_self");
		this.urlParameters.clear();
		this.timePlots.clear();
		this.lastSampleIndex = -1;
		this.lastSeriesIndex = -1;
		this.overlayApplets.clear();
		this.sampleCountSet = false;
		// Marks all 25 range values as unset.
		for (int i = 0; i < 25; i++) {
			this.rangeValues[i] = -1;
		}
		this.labelDelimiter = ",";
		this.singleClickUrlOn = false;
		this.barChart.reset();
		this.lineChart.reset();
		this.pieChart.reset();
		this.dataLoader.reset();
	}
	
	/**
	 * Builds a chart of the class named by className when that class extends the base class for
	 * chartType. For example, createChart("line", "x.MyLine") returns a new MyLine; if MyLine is
	 * not a LineChart, the cast throws, the error is printed and the built-in lineChart is
	 * returned. newInstance needs an accessible no-argument constructor.
	 */
	protected Chart createChart(String chartType, String className) {
		// A null or empty className with a known type returns the built-in chart at once.
		if (className == null || className.equals("")) {
			System.out.println("invalid chartClass parameter");
			if (chartType.equals("bar"))
				return this.barChart;
			else if (chartType.equals("line"))
				return this.lineChart;
			else if (chartType.equals("pie"))
				return this.pieChart;
		}
		// The cast inside each branch is what detects a class of the wrong kind.
		try {
			Class cl = Class.forName(className);
			if (chartType.equals("bar"))
				return (BarChart) cl.newInstance();
			else if (chartType.equals("line"))
				return (LineChart) cl.newInstance();
			else if (chartType.equals("pie"))
				return (PieChart) cl.newInstance();
		} catch (java.lang.ClassNotFoundException e) {
			System.out.println("Class not found: " + className);
		} catch (InstantiationException e) {
			System.out
					.println("Could not create an instance of the class: "
							+ className);
		} catch (java.lang.IllegalAccessException e) {
			System.out
					.println("Illegal access, could not create an instance of class: "
							+ className);
		} catch (ClassCastException e) {
			// Builds the expected base class name, used only in the message.
			String baseClassName = "com.bridalix.chart.BarChart";
			if (chartType.equals("line"))
				baseClassName = "com.bridalix.chart.LineChart";
			else if (chartType.equals("pie"))
				baseClassName = "com.bridalix.chart.PieChart";
			System.out
					.println("The class "
							+ className
							+ ", does not extend from "
							+ baseClassName
							+ " and therefore could not be used as a "
							+ chartType + " chart");
		}
		// Every failure path ends here and falls back to the built-in chart for the type.
		if (chartType.equals("line"))
			return this.lineChart;
		else if (chartType.equals("pie"))
			return this.pieChart;
		return this.barChart;
	}

	/**
	 * Like createChart for the plotter type. Every failure returns the current plotterChart, which
	 * may still be null.
	 */
	private GenericChart createPlotterChart(String className) {
		if (className == null || className.equals("")) {
			System.out.println("invalid chartClass parameter");
			// Empty or missing names keep the current plotter chart.
			return this.plotterChart;
		}
		try {
			Class cl = Class.forName(className);
			return (GenericChart) cl.newInstance();
		} catch (java.lang.ClassNotFoundException e) {
			System.out.println("Class not found: " + className);
		} catch (InstantiationException e) {
			System.out
					.println("Could not create an instance of the class: "
							+ className);
		} catch (java.lang.IllegalAccessException e) {
			System.out
					.println("Illegal access, could not create an instance of class: "
							+ className);
		} catch (ClassCastException e) {
			System.out
					.println("The class "
							+ className
							+ ", does not extend from com.bridalix.chart.ext.PlotterChart and therefore could not be used as a plotter chart");
		}
		return this.plotterChart;
	}

	/**
	 * Loads ChartDataLoaderExt by name and returns a new instance, or null when the class is
	 * missing, cannot be created or is not a ChartDataLoader. setParameter also calls it just to
	 * test whether the extension types are available.
	 */
	static ChartDataLoader createExtDataLoader() {
		ChartDataLoader dataLoader = null;
		try {
			Class cl = Class.forName("com.bridalix.chart.ext.ChartDataLoaderExt");
			if (cl != null) {
				Object obj = cl.newInstance();
				if (obj instanceof ChartDataLoader) {
					dataLoader = (ChartDataLoader)obj;
				}
				else {
					System.out.println("Could not create class com.bridalix.chart.ext.ChartDataLoaderExt");
				}
			}
		} 
		catch (ClassNotFoundException e) {
			System.out.println("com.bridalix.chart.ext.ChartDataLoaderExt class not found.");
		}
		catch (InstantiationException e) {
			System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
			System.out.println(e.getMessage());
		}
		catch (IllegalAccessException e) {
			System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
			System.out.println(e.getMessage());
		}
		catch (Throwable e) {
			// Catching Throwable also covers linkage errors thrown while the extension class
			// loads.
			System.out.println("Could not create com.bridalix.chart.ext.ChartDataLoaderExt, we keep running anyway");
			System.out.println(e.getMessage());
		}
		return dataLoader;
	}
	
	/**
	 * Chooses the chart classes, puts the charts into the component tree, switches to the
	 * requested type, then loads parameters. Order: reset, then the data file, overlays, the page
	 * parameters, the loader, and finally the direct parameters through setParameters.
	 */
	public void init() {
		String chartName = getParameter("chart");
		if (chartName == null)
			chartName = this.chartType;
		
		/*
		 * load classes here to enable subclasses from the extension package
		 */
		String chartClass = getParameter("chartClass");
		// chartClass replaces only the chart named by the chart parameter (or the constructor
		// type); the type-specific chartClass_bar, chartClass_line and chartClass_pie below are
		// applied after it and can override it.
		if (chartClass != null) {
			if (chartName.equals("bar"))
				this.barChart = (BarChart)createChart("bar", chartClass);
			else if (chartName.equals("line"))
				this.lineChart = (LineChart)createChart("line", chartClass);
			else if (chartName.equals("pie"))
				this.pieChart = (PieChart)createChart("pie", chartClass);
		}
		
		String chartClass_bar = getParameter("chartClass_bar");
		if (chartClass_bar != null)
			this.barChart = (BarChart)createChart("bar", chartClass_bar);

		String chartClass_line = getParameter("chartClass_line");
		if (chartClass_line != null)
			this.lineChart = (LineChart)createChart("line", chartClass_line);

		String chartClass_pie = getParameter("chartClass_pie");
		if (chartClass_pie != null)
			this.pieChart = (PieChart)createChart("pie", chartClass_pie);
		
		
		/*
		 * plotter chart
		 */
		String chartClass_plotter = getParameter("chartClass_plotter");
		// A plotter class is created only here or on a switch to "plotter". This path registers
		// the mouse listener only.
		if (chartClass_plotter != null) {
			this.plotterChart = createPlotterChart(chartClass_plotter);
			if (this.plotterChart != null)
				this.plotterChart.addMouseListener(this);
		}
		
		// The active chart again follows the constructor's type, because the charts may have been
		// replaced above.
		this.theChart = this.barChart;
		if (this.chartType.equals("line"))
			this.theChart = this.lineChart;
		else if (this.chartType.equals("pie"))
			this.theChart = this.pieChart;

		this.chart = theChart;
		// Gives the bar chart's data to the line and pie charts again, since any of the three may
		// be a new instance.
		ChartData cd = this.barChart.getChartData();
		if (cd != null) {
			this.lineChart.setChartData(cd);
			this.pieChart.setChartData(cd);
		}
		
		// Only the exact value "true" turns double buffering off.
		String doubleBufferingParam = getParameter("doubleBufferingOff");
		if (doubleBufferingParam != null && doubleBufferingParam.equals("true"))
			this.doubleBufferingOff = true;
		// All three charts join the component tree; only the active one, or its panel, is shown,
		// and a type switch just changes visibility.
		if (this.doubleBufferingOff) {
			add(barChart);
			add(lineChart);
			add(pieChart);
			barChart.setVisible(false);
			lineChart.setVisible(false);
			pieChart.setVisible(false);
			this.theChart.setVisible(true);
		} 
		else {
	        // Each chart gets its own panel so that visibility can be switched per panel.
	        this.barPanel = new NonFlickerPanel(null);
	        this.linePanel = new NonFlickerPanel(null);
	        this.piePanel = new NonFlickerPanel(null);
	        this.barPanel.add(barChart);
	        this.linePanel.add(lineChart);
	        this.piePanel.add(pieChart);
	        add(barPanel);
	        add(linePanel);
	        add(piePanel);
	        barChart.getParent().setVisible(false);
	        lineChart.getParent().setVisible(false);
	        pieChart.getParent().setVisible(false);
	        this.theChart.getParent().setVisible(true);
		}
		
		// Without a chart parameter, chartType is set to null so that setParameter sees a changed
		// value and runs the switch for the constructor's type. For "time_line", for example, that
		// switch also installs the extension loader and its line chart.
		chartName = getParameter("chart");
		if (chartName == null) {
			chartName = this.chartType;
			this.chartType = null;
		}
		setParameter("chart", chartName);
		// Automatic repaint stays off while the many parameters are applied; one repaint follows
		// at the end.
		this.theChart.setAutomaticRepaintOn(false);
		reset();
		// The data file is read into urlParameters before any parameter lookup, so that
		// getParameter can fall back to its entries.
		String dataUrlParam  = getParameter("data"); 
		if (dataUrlParam != null)
			loadURLParameters(dataUrlParam, this.urlParameters);
		// Overlay children must exist before the main parameters reach the loader.
		loadOverlayParameters();
		this.allParameters = new Hashtable();
		// If the data file has its own "data" entry, it replaces the page's data parameter after
		// loadParameters has stored the page value.
		String oldDataUrl = (String)this.urlParameters.get("data");
		loadParameters(this.allParameters);
		if (oldDataUrl != null)
			this.allParameters.put("data", oldDataUrl);
		// The loader receives the whole table first; setParameters then handles only the direct
		// names such as URLs and images.
		this.dataLoader.setParameters(this.allParameters);
		setParameters(this.allParameters);
		this.theChart.setAutomaticRepaintOn(true);
		this.theChart.repaint();
	}

	/**
	 * Creates and configures the overlay applets named "overlay", "overlay0", then "overlay1",
	 * "overlay2" and so on. Numbering from 1 stops at the first missing index, so overlay1 and
	 * overlay3 without overlay2 load only overlay1.
	 */
	public void loadOverlayParameters() {
		/* overlay parameters */

		if (getParameter("overlay") != null) {
			setParameter("overlay", getParameter("overlay"));

			// No child exists when setParameter rejected the overlay type. Otherwise the child
			// reads its prefixed parameters, and the loader of the same name receives them.
			ChartApplet app = (ChartApplet) this.overlayApplets.get("overlay");
			if (app != null) {
				Hashtable allParameters = new Hashtable();
				app.loadParameters(allParameters);
				this.dataLoader.getOverlayDataLoader("overlay").setParameters(
						allParameters);
				app.setParameters(allParameters);
			}
		}
		// "overlay0" is checked separately because the numbered loop below starts at 1.
		if (getParameter("overlay0") != null) {
			setParameter("overlay0", getParameter("overlay0"));
			ChartApplet app = (ChartApplet) this.overlayApplets.get("overlay0");
			if (app != null) {
				Hashtable allParameters = new Hashtable();
				app.loadParameters(allParameters);
				this.dataLoader.getOverlayDataLoader("overlay0").setParameters(
						allParameters);
				app.setParameters(allParameters);
			}
		}
		// Loop bound: it stops at the first "overlayN" that getParameter cannot find.
		for (int i = 1; getParameter("overlay" + i) != null; i++) {
			setParameter("overlay" + i, getParameter("overlay" + i));
			ChartApplet app = (ChartApplet) this.overlayApplets.get("overlay"
					+ i);
			if (app != null) {
				Hashtable allParameters = new Hashtable();
				app.loadParameters(allParameters);
				this.dataLoader.getOverlayDataLoader("overlay" + i)
						.setParameters(allParameters);
				app.setParameters(allParameters);
			}
		}
	}
	
	/**
	 * Collects parameters into allParameters under mostly lower-case keys. A few indexed names,
	 * such as seriesLabelFont_N and the plotter's per-series names, keep their mixed case. It also
	 * sets sampleCountRead and seriesCountRead, which bound the indexed loops further down, so
	 * those counts must be found first.
	 */
	public void loadParameters(Hashtable allParameters) {
		
		if (allParameters == null)
			return;
		
		// Counts start again at every call, because the data thread reuses this method.
		this.sampleCountRead = 0;
		// An explicit sampleCount wins. A value that is not a number is reported and
		// sampleCountRead stays 0, unless the value lists below raise it.
		if (getParameter("sampleCount") != null) {
			String sampleCountParam = getParameter("sampleCount");
			try {
				this.sampleCountRead = Integer.parseInt(sampleCountParam);
				this.sampleCountSet = true;
				allParameters.put("samplecount", sampleCountParam);
			} catch (NumberFormatException e) {
				System.out.println("Invalid sampleCount: " + sampleCountParam);
			}
		}
		
		for (int i = 0; i < ChartApplet.chartParameterNames.length; i++) {
			String param = ChartApplet.chartParameterNames[i].toLowerCase();
			String value = getParameter(param);
			// Skips missing or blank values, but keeps a value that is exactly one tab, whose
			// trimmed length is 0. This lets labelDelimiter be a tab.
			if ((value == null || value.trim().length() <= 0)
					&& (value == null || !value.equals("\t")))
				continue;
			allParameters.put(param, value);
			try {
				// Without sampleCount, the sample count is the length of the sampleValues list.
				// For example, "1,2,3,4" gives 4. A list that does not parse is ignored.
				if (!this.sampleCountSet)
					if (param.equalsIgnoreCase("sampleValues")) {
						Double[] values = ChartApplet.getDoubleValues(value);
						this.sampleCountRead = Math.max(
								(values == null) ? 0 : values.length,
								this.sampleCountRead);
					}
			} 
			catch (NumberFormatException e) { }
		}
		
		// Read from the table just built, so a value from the data file counts as well. An invalid
		// number keeps the default of 1.
		this.seriesCountRead = 1;
		if (allParameters.containsKey("seriescount")) {
			try {
				this.seriesCountRead = Integer.parseInt((String) allParameters
						.get("seriescount"));
			} catch (NumberFormatException e) { }
		}

		// With seriesCount 3, this reads sampleValues_0 to sampleValues_2 and the other indexed
		// names, and the sample count becomes the length of the longest of these lists.
		for (int j = 0; j < ChartApplet.indexedParameterNames.length; j++)
			for (int i = 0; i < this.seriesCountRead; i++) {
				String param = ChartApplet.indexedParameterNames[j] + i;
				param = param.toLowerCase();
				String value = getParameter(param);

				if (value == null || value.trim().length() <= 0)
					continue;
				allParameters.put(param, value);

				if (this.sampleCountSet)
					continue;
				if (param.startsWith("samplevalues")) {
					Double[] values = ChartApplet.getDoubleValues(value);
					this.sampleCountRead = Math
							.max((values == null) ? 0
									: values.length, this.sampleCountRead);
				}
			}
		
		
		// Target value lines are read from index 0 until the first missing or empty one.
		int targetLineIndex = 0;
		String targetLineParam = getParameter("targetvalueline_" + targetLineIndex); 
		while (targetLineParam != null && targetLineParam.length() > 0) {
			allParameters.put("targetvalueline_" + targetLineIndex, targetLineParam);
			targetLineIndex++;
			targetLineParam = getParameter("targetvalueline_" + targetLineIndex);		
		}
		
		// Legend images 0 to 99 are all checked, so gaps in the numbering are allowed.
		for (int i = 0; i < 100; i++) {
			String key = "legendimage_" + i;
			if (getParameter(key) != null)
				allParameters.put(key, getParameter(key));
		}

		// Reads label_N with its URL, target, angle, colour and font from index 0 until the first
		// missing or empty label. A target is stored only together with a URL.
		int labelIndex = 0;
		String labelParam = getParameter("label_" + labelIndex);
		String urlParam = getParameter("labelURL_" + labelIndex);
		String urltargetParam = getParameter("labelURLTarget_" + labelIndex);
		String angleParam = getParameter("labelAngle_" + labelIndex);
		String colorParam = getParameter("labelColor_" + labelIndex);
		String fontParam = getParameter("labelFont_" + labelIndex);
		while (labelParam != null && labelParam.length() > 0) {
			allParameters.put("label_" + labelIndex, labelParam);
			if (urlParam != null && urlParam.length() > 0) {
				allParameters.put("labelurl_" + labelIndex, urlParam);
				if (urltargetParam != null && urltargetParam.length() > 0)
					allParameters
							.put("labelurltarget_" + labelIndex, urltargetParam);
			}
			if (angleParam != null && angleParam.length() > 0)
				allParameters.put("labelangle_" + labelIndex, angleParam);
			if (colorParam != null && colorParam.length() > 0)
				allParameters.put("labelcolor_" + labelIndex, colorParam);
			if (fontParam != null && fontParam.length() > 0)
				allParameters.put("labelfont_" + labelIndex, fontParam);
			labelIndex++;
			labelParam = getParameter("label_" + labelIndex);
			urlParam = getParameter("labelURL_" + labelIndex);
			urltargetParam = getParameter("labelURLTarget_" + labelIndex);
			angleParam = getParameter("labelAngle_" + labelIndex);
			colorParam = getParameter("labelColor_" + labelIndex);
			fontParam = getParameter("labelFont_" + labelIndex);
		}
		
		// One label font per series, stored under its mixed-case name.
		for (int i = 0; i < this.seriesCountRead; i++) {
			String key = "seriesLabelFont_" + i;
			if (getParameter(key) != null)
				allParameters.put(key, getParameter(key));
		}
		
		/* bar chart */

		if (this.chartType.equals("bar")) {
			// Bar-only names.
			if (allParameters != null)
				for (int i = 0; i < ChartApplet.barParameterNames.length; i++) {
					String param = ChartApplet.barParameterNames[i].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0)
						allParameters.put(param, value);
				}
		}

		/* line chart */

		boolean isLineChart = (this.chartType.equals("line")
				|| this.chartType.equals("time_line") || this.chartType
				.equals("spline"));
		// Line, time_line and spline charts share these names and the highlight images.
		if (isLineChart) {
			if (allParameters != null)
				for (int i = 0; i < ChartApplet.lineParameterNames.length; i++) {
					String param = ChartApplet.lineParameterNames[i].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0)
						allParameters.put(param, value);
				}

			// Highlight images are read at three levels: global, per series as _i, and per sample
			// as _i_j.
			if (getParameter("sampleHighlightImage") != null)
				allParameters.put("samplehighlightimage",
						getParameter("samplehighlightimage"));
			for (int i = 0; i < this.seriesCountRead; i++) {
				String key = "sampleHighlightImage_" + i;
				if (getParameter(key) != null) {
					allParameters.put(key.toLowerCase(), getParameter(key));
				}
			}
			// Covers every series and sample pair, for example 2 × 5 = 10 lookups for 2 series of
			// 5 samples.
			for (int i = 0; i < this.seriesCountRead; i++)
				for (int j = 0; j < this.sampleCountRead; j++) {
					String key = "sampleHighlightImage_" + i + "_" + j;
					if (getParameter(key) != null) {
						allParameters.put(key.toLowerCase(), getParameter(key));
					}
				}
			
			// Area parameters area_0 to area_24.
			for (int i = 0; i < 25; i++) {
				String key = "area_" + i;
				if (getParameter(key) != null)
					allParameters.put(key.toLowerCase(), getParameter(key));
			}

			/* time line chart */

			if (this.chartType.equals("time_line")) {
				// Time-line-only names.
				if (allParameters != null)
					for (int i = 0; i < ChartApplet.timeParameterNames.length; i++) {
						String param = ChartApplet.timeParameterNames[i].toLowerCase();
						String value = getParameter(param);
						if (value != null && value.trim().length() > 0)
							allParameters.put(param, value);
					}

				// Each timeplots_i value is a comma list whose entries are split at "|"; the first
				// part is the time label. "t1|5,t2|7" adds the labels t1 and t2, and a repeated
				// label is stored once.
				for (int i = 0; i < this.seriesCountRead; i++) {
					String param = "timeplots_" + i;
					String value = getParameter(param);
					if (value != null) {
						String[] plotValues = getStringValues(value, ",");
						for (int j = 0; j < plotValues.length; j++) {
							String[] plotParts = getStringValues(plotValues[j],
									"|");
							if (!this.timePlots.containsKey(plotParts[0]))
								this.timePlots.put(plotParts[0], plotParts[0]);
						}
						allParameters.put(param, value);
					}
				}

				// A URL and a target can be given per time label, as url_<time> and
				// urltarget_<time>.
				Enumeration e = this.timePlots.elements();
				while (e.hasMoreElements()) {
					String time = (String) e.nextElement();
					String key = "url_" + time;
					if (getParameter(key) != null)
						allParameters.put(key, getParameter(key));
					key = "urltarget_" + time;
					if (getParameter(key) != null)
						allParameters.put(key, getParameter(key));
				}

				// Per series and time label, as url_<series>_<time>, matching the keys that
				// createParameterKey builds for time_line charts.
				for (int i = 0; i < this.seriesCountRead; i++)
					for (e = this.timePlots.elements(); e.hasMoreElements();) {
						String time = (String) e.nextElement();
						String key = "url_" + i + "_" + time;
						if (getParameter(key) != null)
							allParameters.put(key, getParameter(key));
						key = "urltarget_" + i + "_" + time;
						if (getParameter(key) != null)
							allParameters.put(key, getParameter(key));
					}
			}
		}
		
		/* pie chart */

		if (this.chartType.equals("pie")) {
			// Pie-only names.
			if (allParameters != null)
				for (int i = 0; i < ChartApplet.pieParameterNames.length; i++) {
					String param = ChartApplet.pieParameterNames[i].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0)
						allParameters.put(param, value);
				}

			if (getParameter("detachedSlices") != null)
				allParameters.put("detachedslices", getParameter("detachedSlices"));

			// A single series has one set of per-slice values, read as _0 only. With more series,
			// one value per sample is read. For example, 3 series of 5 samples reads _0 to _4.
			int maxCount = (this.seriesCountRead == 1) ? 1 : this.sampleCountRead;
			for (int i = 0; i < maxCount; i++) {
				String key = "detachedslices_" + i;
				if (getParameter(key) != null) {
					allParameters.put(key, getParameter(key));
				}
			}

			// The presence check uses the mixed-case name, but the value is read under the
			// lower-case one.
			if (getParameter("insideLabelColor") != null)
				allParameters.put("insidelabelcolor", getParameter("insidelabelcolor"));
			for (int i = 0; i < maxCount; i++) {
				String key = "insidelabelcolor_" + i;
				if (getParameter(key) != null) {
					allParameters.put(key, getParameter(key));
				}
			}

			if (getParameter("outsideLabelColor") != null)
				allParameters.put("outsidelabelcolor", getParameter("outsidelabelcolor"));
			for (int i = 0; i < maxCount; i++) {
				String key = "outsidelabelcolor_" + i;
				if (getParameter(key) != null) {
					allParameters.put(key, getParameter(key));
				}
			}
			if (getParameter("pointingLabelColor") != null)
				allParameters.put("pointinglabelcolor", getParameter("pointinglabelcolor"));
			for (int i = 0; i < maxCount; i++) {
				String key = "pointinglabelcolor_" + i;
				if (getParameter(key) != null) {
					allParameters.put(key, getParameter(key));
				}
			}
		}
		
		/*
		 * plotter chart only parameters
		 */
		if (this.chartType.equals("plotter")) {
			// For plotters, the number of entries in the plots list counts as the sample count,
			// split by the current labelDelimiter.
			if (allParameters != null) {
				for (int i = 0; i < ChartApplet.plotterParameterNames.length; i++) {
					String param = ChartApplet.plotterParameterNames[i].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0) {
						allParameters.put(param, value);
						if (param.equalsIgnoreCase("plots")) {
							String[] arr = getStringValues(value, this.labelDelimiter);
							this.sampleCountRead = Math.max((arr != null) ? arr.length : 0,
									this.sampleCountRead);
						}
					}
				}
			}
			
			// Per-series plot data, sizes and labels. Each plots_i list can raise sampleCountRead
			// as well.
			for (int i = 0; i < this.seriesCountRead; i++) {
				String plotsKey = "plots_" + i;
				String value = getParameter(plotsKey);
				if (value != null) {
					allParameters.put(plotsKey, value);
					if (plotsKey.startsWith("plots_")) {
						String[] arr = getStringValues(value, this.labelDelimiter);
						this.sampleCountRead = Math.max((arr != null) ? arr.length : 0,
								this.sampleCountRead);
					}
				}
				String plotSizeKey = "plotSize_" + i;
				if (getParameter(plotSizeKey) != null)
					allParameters.put(plotSizeKey, getParameter(plotSizeKey));
	
				String plotLabelsKey = "plotLabels_" + i;
				if (getParameter(plotLabelsKey) != null)
					allParameters.put(plotLabelsKey, getParameter(plotLabelsKey));
			}
			
			for (int i = 0; i < this.seriesCountRead; i++) {
				String xPrefixKey = "XValueLabelPrefix_" + i;
				if (getParameter(xPrefixKey) != null)
					allParameters.put(xPrefixKey, getParameter(xPrefixKey));
	
				String xPostfixKey = "XValueLabelPostfix_" + i;
				if (getParameter(xPostfixKey) != null)
					allParameters.put(xPostfixKey, getParameter(xPostfixKey));
				
				String yPrefixKey = "YValueLabelPrefix_" + i;
				if (getParameter(yPrefixKey) != null)
					allParameters.put(yPrefixKey, getParameter(yPrefixKey));
				
				String yPostfixKey = "YValueLabelPostfix_" + i;
				if (getParameter(yPostfixKey) != null)
					allParameters.put(yPostfixKey, getParameter(yPostfixKey));
			}
			
			for (int i = 0; i < this.seriesCountRead; i++) {
				String xLabelsOnKey = "XValueLabelsOn_" + i;
				if (getParameter(xLabelsOnKey) != null)
					allParameters.put(xLabelsOnKey, getParameter(xLabelsOnKey));
	
				String yLabelsOnKey = "YValueLabelsOn_" + i;
				if (getParameter(yLabelsOnKey) != null)
					allParameters.put(yLabelsOnKey, getParameter(yLabelsOnKey));
			}
			
			for (int i = 0; i < this.seriesCountRead; i++) {
				String xDecimalCountKey = "XValueDecimalCount_" + i;
				if (getParameter(xDecimalCountKey) != null)
					allParameters.put(xDecimalCountKey, getParameter(xDecimalCountKey));
	
				String yDecimalCountKey = "YValueDecimalCount_" + i;
				if (getParameter(yDecimalCountKey) != null)
					allParameters.put(yDecimalCountKey, getParameter(yDecimalCountKey));
			}

			// Plotter legend images 0 to 99 and one plot image per series.
			for (int i = 0; i < 100; i++) {
				String key = "legendimage_" + i;
				String value = getParameter(key);
				if (value != null)
					allParameters.put(key, value);
			}
			for (int i = 0; i < this.seriesCountRead; i++) {
				String key = "plotimage_" + i;
				String value = getParameter(key);
				if (value != null)
					allParameters.put(key, value);
			}
		}
		
		/*
		 * gauge chart only parameters
		 */
		if (this.chartType.equals("gauge")) {
			// Gauge-only names.
			if (allParameters != null) {
				for (int i = 0; i < ChartApplet.gaugeParameterNames.length; i++) {
					String param = ChartApplet.gaugeParameterNames[i].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0) {
						allParameters.put(param, value);
					}
				}
			}
			if (allParameters != null) {
				// Each pointer name is read bare and as _0 to _24, one per pointer index.
				for (int i = 0; i < ChartApplet.gaugePointerParameterNames.length; i++) {
					String value = getParameter(ChartApplet.gaugePointerParameterNames[i]);
					if (value != null && value.trim().length() > 0) {
						allParameters.put(ChartApplet.gaugePointerParameterNames[i], value);
					}
					// Index loop for one pointer name.
					for (int j = 0; j < 25; j++) {
						String key = ChartApplet.gaugePointerParameterNames[i] + "_" + j;
						String indexedValue = getParameter(key);
						if (indexedValue != null && indexedValue.trim().length() > 0) {
							allParameters.put(key, indexedValue);
						}
					}
				}
			}
		}
		
		// URL names apply to every chart type.
		if (getParameter("url") != null)
			allParameters.put("url", getParameter("url"));
		if (getParameter("urltarget") != null)
			allParameters.put("urltarget", getParameter("urltarget"));
		// Indexed URLs are checked up to the larger of the two counts. With 2 series and 6
		// samples, url_0 to url_5 are read.
		int maxIndex = Math.max(this.seriesCountRead, this.sampleCountRead);

		for (int i = 0; i < maxIndex; i++) {
			String key = "url_" + i;
			if (getParameter(key) != null)
				allParameters.put(key, getParameter(key));

			key = "urltarget_" + i;
			if (getParameter(key) != null)
				allParameters.put(key, getParameter(key));

			key = "url_x_" + i;
			if (getParameter(key) != null)
				allParameters.put(key, getParameter(key));
		}
		// One URL and target per series and sample pair, as url_i_j.
		for (int i = 0; i < this.seriesCountRead; i++)
			for (int j = 0; j < this.sampleCountRead; j++) {
				String key = "url_" + i + "_" + j;
				if (getParameter(key) != null)
					allParameters.put(key, getParameter(key));
				key = "urltarget_" + i + "_" + j;
				if (getParameter(key) != null)
					allParameters.put(key, getParameter(key));
			}
		// The default URL is used for clicks on the graph that match no item.
		if (getParameter("url_default") != null)
			allParameters.put("url_default", getParameter("url_default"));
		if (getParameter("urltarget_default") != null)
			allParameters.put("urltarget_default",
					getParameter("urltarget_default"));

		// Each range name is read bare when i is 0 and as name_1 to name_25 afterwards.
		for (int j = 0; j < ChartApplet.rangeParameterNames.length; j++) {
			for (int i = 0; i <= 25; i++) {
				String key = ChartApplet.rangeParameterNames[j];
				if (i > 0) 
					key = key + "_" + i;
				if (getParameter(key) != null)
					allParameters.put(key, getParameter(key));
			}
		}
	}
	

	/**
	 * Reads name=value lines from a URL into params. Names are trimmed and lower-cased; values are
	 * trimmed. The split is at the first "=", so values may contain "=", and a later line
	 * overwrites an earlier one with the same name. A failed read is printed and leaves params
	 * with whatever was read before the failure.
	 */
	public void loadURLParameters(String urlString, Hashtable params) {
		if (urlString == null || urlString.trim().length() == 0)
			return;
		if (params == null)
			return;
		// A relative address is resolved against the document base.
		URL url = createURL(urlString);
		if (url != null) {
			InputStream stream = null;
			try {
				URLConnection connection = url.openConnection();
				// The charset is taken from the Content-Type header: "text/plain; charset=UTF-8"
				// gives "UTF-8". Without it the platform's default encoding is used.
				String contentType = connection.getContentType();
				String encoding = null;
				if (contentType != null) {
					int i = contentType.indexOf("charset=");
					if (i >= 0)
						encoding = contentType.substring(i + 8);
				}
				stream = connection.getInputStream();
				BufferedReader in;
				if (encoding != null)
					in = new BufferedReader(new InputStreamReader(stream, encoding));
				else
					in = new BufferedReader(new InputStreamReader(stream));
				String line;
				while ((line = in.readLine()) != null) {
					// Lines without "=", or starting with it, have no name and are skipped.
					int i = line.indexOf("=");
					if (i <= 0)
						continue;
					params.put(line.substring(0, i).trim().toLowerCase(), line
							.substring(i + 1).trim());
				}
				// Closing the reader also closes the stream; the second close and the one in
				// finally have no further effect.
				in.close();
				stream.close();
			} catch (FileNotFoundException e) {
				System.out.println("Could not find resource: "
						+ url.toExternalForm());
			} catch (IOException e) {
				System.out.println("Error reading from the URL resource: "
						+ url.toExternalForm());
			} catch (java.lang.SecurityException e) {
				System.out
						.println("Security exception reading from the URL resource: "
								+ url.toExternalForm());
				e.printStackTrace();
			} finally {
				// Also closed when the reading fails midway.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {}
				}
			}
		}
	}

	/**
	 * Passes each key whose name starts with a direct prefix to setParameter once. Mixed-case keys
	 * such as "XValueLabelPrefix_0" never match. Keys are visited in Hashtable order, so the order
	 * in which they are applied is unspecified.
	 */
	public void setParameters(Hashtable allParameters) {
		for (Enumeration e = allParameters.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = (String) allParameters.get(key);
			// The break keeps a key from being applied twice; for example, "urltarget_2" matches
			// "urltarget" before it reaches "url".
			for (int i = 0; i < ChartApplet.directParameterNames.length; i++) {
				if (key
						.startsWith(ChartApplet.directParameterNames[i])) {
					setParameter(key, value);
					break;
				}
			}
		}
	}
	
	/**
	 * Central handler for one parameter. "chart" switches the displayed chart; applet-level names
	 * (size, URLs, targets, images, overlays, data interval, export) are handled here; any other
	 * name goes to the loader. It requires theChart to be set for every name except "chart".
	 */
	public void setParameter(String name, String value) {
		if (name == null)
			return;
		
		// labelAngleCacheSize is read again on every call and passed to Renderer, whichever
		// parameter is being set.
		if (getParameter("labelAngleCacheSize") != null) {
			String cacheSizeParam = getParameter("labelAngleCacheSize");
			if (cacheSizeParam != null && cacheSizeParam.trim().length() > 0) {
				try {
					Renderer.setLabelAngleCacheSize(Integer.parseInt(cacheSizeParam));
				} catch (NumberFormatException e) {
					System.out.println("Invalid labelAngleCacheSize: " + cacheSizeParam);
				}
			}
		}
		
		// Only the name is lower-cased; values keep their case unless a branch changes it.
		name = name.toLowerCase();
		
		// The comparison runs before trimming and lower-casing. "Bar" while "bar" is active passes
		// this test, but then finds newChart equal to theChart and changes nothing.
		if (name.equals("chart")) {
			if (value != null && !value.equals(this.chartType)
					&& value.trim().length() > 0) {
				value = value.trim().toLowerCase();
				// Without the extension's data loader its chart types cannot be shown, and the
				// current chart stays.
				if ((value.equals("time_line") || value.equals("spline") || value.equals("plotter")
						|| value.equals("gauge")) && ChartApplet.createExtDataLoader() == null)
					return;
				Chart newChart = null;
				// Set before the branches. The bar, pie, plotter and gauge branches and the final
				// swap assign it again.
				this.chartType = value;
				if (value.equals("line") || value.equals("time_line")
						|| value.equals("spline")) {
					if ((value.equals("time_line") || value
							.equals("spline"))
							&& newChart != this.lineChart) {
						// time_line and spline replace the loader with the extension one, whose
						// setChart returns the line chart that replaces the current one. The old
						// chart's panel is hidden, and the new chart gets the listeners and takes
						// the line slot.
						this.dataLoader = ChartApplet.createExtDataLoader();
						this.dataLoader.setChartType(this.chartType);
						if (!this.doubleBufferingOff)
							this.theChart.getParent().setVisible(false);
						this.theChart = this.chart = (Chart) this.dataLoader.setChart(this.theChart);
						this.lineChart = (LineChart) this.theChart;
						this.lineChart.addItemListener(this);
						this.lineChart.addMouseListener(this);
						this.lineChart.addMouseMotionListener(this);
						if (this.doubleBufferingOff) {
							// With double buffering off, every child goes, including the bar and
							// pie charts, and only the new line chart is added back.
							this.removeAll();
							this.add(this.theChart);
							this.theChart.setVisible(true);
						}
						else {
							this.linePanel.removeAll();
							this.linePanel.add(this.theChart);
							this.linePanel.setVisible(true);
						}
					}
					// After the extension path, lineChart is already theChart, so the swap at the
					// end of the switch skips it.
					newChart = this.lineChart;
				} 
				else if (value.equals("bar")) {
					this.chartType = "bar";
					newChart = this.barChart;
				} 
				else if (value.equals("pie")) {
					this.chartType = "pie";
					newChart = this.pieChart;
				} 
				else if (value.equals("plotter")) {
					// The extension loader creates the plotter chart. It replaces every child, is
					// sized to the applet, and sends item events back to this applet as int[]
					// pairs.
					this.dataLoader = ChartApplet.createExtDataLoader();
					this.chartType = "plotter";
					this.plotterChart = this.dataLoader.createExtChart(this.chartType);
					this.dataLoader.setChartType(this.chartType);
					this.dataLoader.setChart(this.plotterChart);
					this.plotterChart.addMouseListener(this);
					// Every child is removed, so the built-in charts and panels are no longer
					// displayed.
					this.removeAll();
					if (this.doubleBufferingOff) {
						this.add(this.plotterChart);
						this.plotterChart.setSize(getSize().width, getSize().height);
					}
					else {
						NonFlickerPanel panel = new NonFlickerPanel(null);
						panel.add(this.plotterChart);
						this.add(panel);
						panel.setSize(getSize().width, getSize().height);
						this.plotterChart.setSize(getSize().width, getSize().height);
					}
					this.dataLoader.addChartItemListener(this);
				} 
				else if (value.equals("gauge")) {
					// The gauge class is loaded by name. On failure the message is printed and
					// gaugeChart keeps its previous value.
					this.dataLoader = ChartApplet.createExtDataLoader();
					try {
						Class cl = Class.forName("com.bridalix.chart.ext.GaugeChart");
						if (cl != null) {
							Object obj = cl.newInstance();
							if (obj instanceof Component) {
								this.gaugeChart = (Component)obj;
							}
							else {
								System.out.println("Could not create class com.bridalix.chart.ext.GaugeChart");
							}
						}
					} 
					catch (ClassNotFoundException e) {
						System.out.println("com.bridalix.chart.ext.GaugeChart class not found.");
					}
					catch (InstantiationException e) {
						System.out.println("Could not instantiate com.bridalix.chart.ext.GaugeChart.");
						System.out.println(e.getMessage());
					}
					catch (IllegalAccessException e) {
						System.out.println("Could not instantiate com.bridalix.chart.ext.GaugeChart.");
						System.out.println(e.getMessage());
					}
					catch (Throwable e) {
						System.out.println("Could not create com.bridalix.chart.ext.GaugeChart, we keep running anyway");
						System.out.println(e.getMessage());
					}
					// The gauge replaces every child the same way as the plotter.
					this.chartType = "gauge";
					this.dataLoader.setChartType(this.chartType);
					this.dataLoader.setChart(this.gaugeChart);
					this.removeAll();
					if (this.doubleBufferingOff) {
						this.add(this.gaugeChart);
						this.gaugeChart.setSize(getSize().width, getSize().height);
					}
					else {
						NonFlickerPanel panel = new NonFlickerPanel(null);
						panel.add(this.gaugeChart);
						this.add(panel);
						panel.setSize(getSize().width, getSize().height);
						this.gaugeChart.setSize(getSize().width, getSize().height);
					}
					this.dataLoader.addChartItemListener(this);
				} 
				else {
					System.out.println("invalid " + name + " " + value);
				}
				// Built-in types switch only visibility: on the panel when the chart is wrapped,
				// otherwise on the chart itself.
				if (newChart != null && newChart != this.theChart) {
					if (newChart.getParent() instanceof NonFlickerPanel) {
						newChart.getParent().setVisible(true);
						this.theChart.getParent().setVisible(false);
					}
					else {
						newChart.setVisible(true);
						this.theChart.setVisible(false);
					}
					this.chartType = value;
					this.theChart = newChart;
					this.chart = this.theChart;
					// The loader must target the new chart before any further parameter arrives;
					// doLayout then sizes it to the applet.
					this.dataLoader.setChartType(this.chartType);
					this.dataLoader.setChart(this.theChart);
					doLayout();
				}
			}
		} else {
			
			// Every branch below acts on theChart or on the loader that drives it.
			if (this.theChart == null)
				throw new IllegalStateException("theChart has not been set");
			
			
			// Changes the width and keeps the chart's current height. width=400 on a 300×200 chart
			// makes both the applet and the chart 400×200.
			if (name.equals("width")) {
				if (value != null && value.trim().length() > 0) {
					try {
						int w = Integer.parseInt(value.trim());
						setSize(w, this.theChart.getSize().height);
						this.theChart.setSize(w, this.theChart.getSize().height);
					} 
					catch (NumberFormatException e) {
						System.out.println("Invalid width: " + value);
					}
				}
			} 
			else if (name.equals("height")) {
				if (value != null && value.trim().length() > 0) {
					try {
						int h = Integer.parseInt(value.trim());
						setSize(this.theChart.getSize().width, h);
						this.theChart.setSize(this.theChart.getSize().width, h);
					} 
					catch (NumberFormatException e) {
						System.out.println("Invalid height: " + value);
					}
				}
			} 
			else if (name.equals("automaticrefreshtime")) {
				// Milliseconds with a floor of 100: "50" gives 100. A blank or invalid value
				// returns to 3600000. The running repaint thread picks up the new value at its
				// next sleep.
				try {
					if (value != null && value.trim().length() > 0) 
						this.refreshInterval = Math.max(100, Integer.parseInt(value));
					else
						this.refreshInterval = 3600000;
				} 
				catch (NumberFormatException e) {
					System.out
							.println("Invalid automaticRefreshTime: " + value);
					this.refreshInterval = 3600000;
				}
			} 
			else if (name.startsWith("urltarget")) {
				// Checked before the "url" branch, because "urltarget" also starts with "url". A
				// blank bare urltarget goes back to "_self"; a blank indexed target is removed so
				// that lookups fall back.
				if (value != null && value.trim().length() > 0) {
					this.urlTargets.put(name, value);
				} 
				else if (name.equals("urltarget"))
					this.urlTargets.put(name, "_self");
				else
					this.urlTargets.remove(name);
			} else if (name.startsWith("url")) {
				// javascript: values and url_default stay Strings, because mouseClicked reads
				// url_default as a String. Other values become URL objects and are dropped when no
				// URL can be built; a blank value removes the key.
				if (value != null
						&& value.trim().length() > 0
						&& (value.trim().toLowerCase()
								.startsWith("javascript:") || name
								.trim().toLowerCase().equals("url_default"))) {
					this.urls.put(name, value);
				} 
				else if (value != null && value.trim().length() > 0) {
					URL url = createURL(value);
					if (url != null)
						this.urls.put(name, url);
				} else
					this.urls.remove(name);
			} else if (name.equals("singleclickurlon")) {
				// Only "true", ignoring case and surrounding spaces, turns single-click URLs on.
				this.singleClickUrlOn = value != null
						&& value.trim().equalsIgnoreCase("true");
			} else if (name.startsWith("legendimage_")
					|| name.startsWith("plotimage")) {
				// A NullPointerException from getDocumentBase or getImage, as when no applet stub
				// is set, leaves the image null, and the loader still receives the null.
				try {
					if (value != null && value.trim().length() > 0) {
						Image image = null;
						try {
							image = getImage(getDocumentBase(), value);
						} catch (NullPointerException e) {}
						this.dataLoader.setImage(name, image);
					}
				} catch (SecurityException e) {
					System.out
							.println("Security exception, could not load image: "
									+ value);
				}
			}  
			else if (name.equals("gridimage")) {
				// Same handling as the legend and plot images, under the fixed key "gridimage".
				try {
					if (value != null && value.trim().length() > 0) {
						Image image = null;
						try {
							image = getImage(getDocumentBase(), value);
						} catch (NullPointerException e) {}
						this.dataLoader.setImage("gridimage", image);
					}
				} catch (SecurityException e) {
					System.out
							.println("Security exception, could not load image: "
									+ value);
				}
			} else if (name.startsWith("overlay")) {
				// A name without "_" creates a child applet the first time it is seen, and only
				// for a supported type. The child gets this applet as parent and the prefix name +
				// "_", so overlay1 reads "overlay1_sampleValues". Names containing "_" are passed
				// only to the loader. The loader receives the trimmed lower-case value in every
				// case.
				if (name.indexOf("_") == -1
						&& !this.overlayApplets.containsKey(name)) {
					if (value != null) {
						value = value.trim().toLowerCase();
						ChartApplet applet = null;
						if (value != null) {
							if (value.equals("bar") || value.equals("line")
									|| value.equals("spline")
									|| value.equals("time_line")
									|| value.equals("pie")
									|| value.equals("plotter"))
								applet = new ChartApplet(value);
							else
								System.out.println("Invalid overlay: " + name
										+ " " + value);
						}
						if (applet != null) {
							applet.setParentApplet(this);
							applet.setParameterPrefix(name + "_");
							this.overlayApplets.put(name, applet);
						}
					} else
						this.overlayApplets.remove(name);
				}
				this.dataLoader.setParameter(name,
						value);
			} 
			else if (name.startsWith("samplehighlightimage")) {
				// Image keys are kept only when the image loads. The key itself encodes the
				// highlight level, as parsed below.
				if (value != null && value.trim().length() > 0) {
					Image image = null;
					try {
						image = getImage(getDocumentBase(), value);
					} catch (NullPointerException e) {}
					if (image != null) {
						this.theChart.addImage(name, image);
						try {
							// 21 is the length of "samplehighlightimage_".
							// "samplehighlightimage_2" sets series 2 for all samples,
							// "samplehighlightimage_2_5" sets series 2, sample 5, and the bare
							// name uses -1, -1 for all.
							if (name.equals("samplehighlightimage"))
								this.lineChart.setSampleHighlightImage(-1, -1,
										name);
							else if (name.indexOf('_', 21) == -1) {
								int seriesIndex = Integer.parseInt(name.substring(21));
								this.lineChart.setSampleHighlightImage(seriesIndex, -1, name);
							} 
							else {
								int seriesIndex = Integer
										.parseInt(name.substring(21,
												name.indexOf('_', 21)));
								int sampleIndex = Integer.parseInt(name
										.substring(name.indexOf('_', 21) + 1));
								this.lineChart.setSampleHighlightImage(seriesIndex,
										sampleIndex, name);
							}
						} catch (NumberFormatException e) {
							System.out
									.println("Invalid index in insideLableColor_N parameter: "
											+ name);
						}
					}
				}
			} 
			
			/* data- and init -parameter */
			else if (name.equalsIgnoreCase("data")) {
				// Only stored here. init reads the URL itself, and the data thread reloads it.
				this.dataUrl = value;
			}
			else if (name.equalsIgnoreCase("dataInterval")) {
				if (value != null && value.trim().length() > 0) {
					try {
						// Format is seconds[,reset]: "30,reset" reloads every 30 s with a full
						// reset. A thread starts only in start(), so a later change of the
						// interval from 0 needs start to run again.
						StringTokenizer st = new StringTokenizer(value, ",");
						if (st.hasMoreTokens())
							this.dataIntervalSeconds = Integer.parseInt(st.nextToken().trim());
						if (st.hasMoreTokens())
							this.resetOnInterval = st.nextToken().trim().equalsIgnoreCase("reset");
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid " + name + " " + value);
					}
				}
			}
			else if (name.equalsIgnoreCase("exportURL")) {
				// Places the "export" label 40 px from the right edge and 2 px from the bottom.
				// mouseClicked then opens its URL in "export_window" with every parameter
				// attached. The value must not be null.
				this.theChart.setLabel("export", "export", getSize().width - 40, getSize().height - 2);
				this.theChart.setLabelURL("export", value.trim());
				this.dataLoader.labelURLs.put("export", value.trim());
				this.dataLoader.labelURLTargets.put("export", "export_window");
			}
			else {
				// Everything not handled above is chart configuration for the loader.
				this.dataLoader.setParameter(name, value);
			}
		}
	}

	/**
	 * Delegates to the loader's static colour parser.
	 */
	public static Color createColor(String value) {
		return ChartDataLoader.createColor(value);
	}

	public Font createFont(String name, String style, int size, int index) {
		return this.dataLoader.createFont(name, style, size, index);
	}

	/**
	 * A self reference becomes null, because getParameter, getDocumentBase and getAppletContext
	 * would otherwise call back into this applet without end.
	 */
	public void setParentApplet(Applet a) {
		if (a == this)
			a = null;
		this.parentApplet = a;
	}

	/**
	 * Overlays open documents through the parent's context.
	 */
	public AppletContext getAppletContext() {
		if (this.parentApplet != null)
			return this.parentApplet.getAppletContext();
		return super.getAppletContext();
	}

	/**
	 * Overlays resolve relative image and URL addresses against the parent's page.
	 */
	public URL getDocumentBase() {
		if (this.parentApplet != null)
			return this.parentApplet.getDocumentBase();
		return super.getDocumentBase();
	}

	/**
	 * Calls a javascript function. Extracts the function name and its arguments
	 * from the argument string and calls the javascript function with the
	 * function name and its arguments.
	 * 
	 * @param url
	 *            the function call description string in the form:
	 *            javascript:functionName(arg1, arg2, 'arg3','arg4', 'arg5');
	 * 
	 * @see netscape.javascript.JSObject#call(String, Object[])
	 */
	public void callJavaScript(String url) {

		// Strings that do not start with javascript: are ignored.
		if (url != null
				&& url.trim().toLowerCase().startsWith("javascript:")) {
			try {
				// JSObject is looked up by reflection, so the applet still loads where the class
				// is absent; the call then only prints an error.
				Class jsObjectClass = Class.forName("netscape.javascript.JSObject");
				Method getWindow = jsObjectClass.getMethod("getWindow", Class.forName("java.applet.Applet"));
				Object jsObject = getWindow.invoke(null, this);
				Method call = jsObjectClass.getMethod("call", "".getClass(), new Object[0].getClass());
				// Everything up to the first colon, the javascript: scheme, is dropped.
				url = url.substring(url.indexOf(":") + 1);
				String functionName;
				String params;
				// Without "(", the whole remainder is the function name and it is called with no
				// arguments.
				int index = url.indexOf("(");
				if (index >= 0) {
					functionName = url.substring(0, index);
					params = url.substring(index + 1);
				}
				else {
					functionName = url + "";
					params = "";
				}
				// arg1, arg2, 'arg3','arg4', 'arg5');
				if (params.length() > 0 && params.endsWith(");"))
					params = params.substring(0, params.length() - 2);
				else if (params.length() > 0 && params.endsWith(")"))
					params = params.substring(0, params.length() - 1);
				
				// arg1, arg2, 'arg3','arg4', 'arg5'
				StringTokenizer st = new StringTokenizer(params, ",");
				// The array is sized by comma-separated pieces, so a quoted argument containing
				// commas leaves trailing null entries. "f('a,b', 2)" gives the pieces "'a", "b'"
				// and " 2", and so args "a,b", " 2", null. Quotes are removed, while unquoted
				// arguments keep their spaces.
				Object[] args = new Object[st.countTokens()];
				int argsIndex = 0;
				String token = null;
				boolean quoted = false;
				// While a quote is open, pieces are joined back with commas, and the argument is
				// stored once the closing quote ends a piece.
				while (st.hasMoreTokens()) {
					if (quoted && token != null)
						token += "," + st.nextToken();
					else
						token = st.nextToken();
						
					if (token.trim().startsWith("'") && !quoted) {
						token = token.trim().substring(1);
						quoted = true;
					}
					if (token.endsWith("'")) {
						token = token.substring(0, token.length() - 1);
						quoted = false;
					}
					if (!quoted)
						args[argsIndex++] = token;
				}
				// The function is called on the browser window object with all arguments passed as
				// Strings.
				call.invoke(jsObject, functionName, args);
			} 
			catch (ClassNotFoundException e) {
				System.out.println("ERROR: javascript call failed, could not find required netscape.javascript.JSObject class");
			}
			catch (NoSuchMethodException e) {
				System.out.println("ERROR: javascript call failed, could not find JSObject.getWindow() method");
			}
			catch (SecurityException e) {
				System.out.println("ERROR. javascript call failed, security exception");
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				System.out.println("ERROR: javascript call failed");
				e.getTargetException().printStackTrace();
			}
			catch (Throwable t) {
				System.out.println("ERROR: javascript url's not supported by browser");
				t.printStackTrace();
			}
		}
	}

	/**
	 * Looks up a parameter by adding the overlay prefix, then asking the parent applet, or else
	 * the page and then the data file. For an overlay, the parent's lookup in turn falls back to
	 * the parent's data file entries.
	 */
	public String getParameter(String name) {
		String value = null;
		if (name != null) {
			// With prefix "overlay1_", "sampleValues" becomes "overlay1_sampleValues".
			if (this.parameterPrefix != null && this.parameterPrefix.length() > 0) {
				name = this.parameterPrefix + name;
			}

			if (this.parentApplet != null)
				value = this.parentApplet.getParameter(name);
			else {
				try {
					// Without an applet stub, super.getParameter throws NullPointerException; the
					// value then stays null and the data file can still supply it.
					value = super.getParameter(name);
				} catch (NullPointerException e) {}
				// The data file's names are lower-cased when it is read, and the page's are
				// found in any case.
				if (value == null && this.urlParameters != null) {
					value = (String)this.urlParameters.get(name.toLowerCase());
				}
			}
		}
		return value;
	}

	/**
	 * The prefix applies to every later lookup, so it is set right after the child applet is
	 * created.
	 */
	public void setParameterPrefix(String prefix) {
		this.parameterPrefix = prefix;
	}

	public String getParameterPrefix() {
		return this.parameterPrefix;
	}
	
	/**
	 * Also names the update threads, so theChart must be set before start runs.
	 */
	public String toString() {
		return this.theChart.toString();
	}

	protected static Double[] getDoubleValues(String str) {
		return ChartDataLoader.getDoubleValues(str);
	}

	/**
	 * Splits by the current labelDelimiter.
	 */
	protected String[] getStringValues(String str) {
		return getStringValues(str, this.labelDelimiter);
	}

	/**
	 * Returns a string array containing the delimited strings found. This method
	 * is usually called with a ',' delimiter (default) to get an array of values
	 * from a delimited parameter.
	 */
	protected static String[] getStringValues(String str, String delimiter) {
		return Chart.getStringValues(str, delimiter);
	}

	public String createArrayString(int[] values) {
		return this.dataLoader.createArrayString(values);
	}

	/**
	 * Returns an array of colors extracted from the comma delimited string of
	 * color value strings.
	 * 
	 * @param str
	 *            A comma delimited string
	 * @see #createColor(String)
	 */
	protected Color[] getColorValues(String str) {
		return this.dataLoader.getColorValues(str);
	}

	private URL createURL(String url) {
		if (url == null)
			return null;
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			// javascript: strings are not URLs, and callers keep them as Strings.
			if (!url.trim().toLowerCase().startsWith("javascript:")) {
				URL docBase = null;
				try {
					docBase = getDocumentBase();
				} catch (NullPointerException e2) {
					System.out.println("Not an applet, could not create url: " + url);
				}
				String base = "";
				if (docBase != null)
					base = docBase.toExternalForm();
				// Drops the page's query string before the base is used.
				int i = base.lastIndexOf("?");
				if (i > -1)
					base = base.substring(0, i);
				// An address starting with "/" keeps only the scheme and host of the base; other
				// addresses keep the base up to and including its last "/".
				if (url.startsWith("/")) {
					// keep only the protocol and host part
					int j = base.indexOf("//");
					if (j >= 0) {
						i = base.indexOf("/", j + 2);
						if (i >= 0)								
							base = base.substring(0, i);
					}
				}
				else if (!base.endsWith("/")) {
					// remove after last '/'
					i = base.lastIndexOf("/");
					base = base.substring(0, i + 1);
				}
				if (base.startsWith("file:/\\"))
					base = "file://" + base.substring(8);
				try {
					urlObj = new URL(base + url);
				} catch (MalformedURLException e3) {
					System.out.println("Invalid URL: "+ base + url);
				}
			}
		}
		return urlObj;
	}

	static String convertLineBreaks(String value) {
		return ChartDataLoader.convertLineBreaks(value);
	}

	public void print(Graphics g) {
		this.theChart.print(g);
	}
	
	/**
	 * Sizes the active plotter, gauge or built-in chart, and its wrapping panel if it has one, to
	 * the applet.
	 */
	public void doLayout() {
		if (this.chartType.equals("plotter")) {
			if (this.plotterChart != null) {
				if (this.plotterChart.getParent() instanceof NonFlickerPanel)
					this.plotterChart.getParent().setSize(getSize().width, getSize().height);
				this.plotterChart.setSize(getSize().width, getSize().height);
			}
		}
		else if (this.chartType.equals("gauge")) {
			if (this.gaugeChart != null) {
				if (this.gaugeChart.getParent() instanceof NonFlickerPanel)
					this.gaugeChart.getParent().setSize(getSize().width, getSize().height);
				this.gaugeChart.setSize(getSize().width, getSize().height);
			}
		}
		else if (this.theChart != null) {
			if (this.theChart.getParent() instanceof NonFlickerPanel)
				this.theChart.getParent().setSize(getSize().width, getSize().height);
			this.theChart.setSize(getSize().width, getSize().height);
		}
	}
	
	/**
	 * Starts the repaint thread and, when dataIntervalSeconds is positive, the data thread. This
	 * class never sets refreshInterval below 100, so a repaint thread always starts.
	 */
	public void start() {
		if (this.refreshInterval > 0) {
			this.refreshThread = new UpdateThread(this, REFRESH_THREAD, toString() + ".THREAD_REFRESH");
			this.refreshThread.start();
		}
		if (this.dataIntervalSeconds > 0) {
			this.dataThread = new UpdateThread(this, DATA_THREAD, toString() + ".THREAD_DATA_INTERVAL");
			this.dataThread.start();
		}
	}

	/**
	 * Each field is cleared before the interrupt. The threads compare the field with themselves
	 * after every sleep, so they stop even if the interrupt arrives outside a sleep.
	 */
	public void stop() {
		if (this.refreshThread != null) {
			Thread thread = this.refreshThread;
			this.refreshThread = null;
			thread.interrupt();
		}
		if (this.dataThread != null) {
			Thread thread = this.dataThread;
			this.dataThread = null;
			thread.interrupt();
		}
	}
	
	
	/**
	 * Calls release on each NonFlickerPanel that init created.
	 */
	public void destroy() {
		if (this.barPanel != null) 
			this.barPanel.release();
		if (this.linePanel != null)
			this.linePanel.release();
		if (this.piePanel != null)
			this.piePanel.release();
	}
	
	
	private void repaintChart() {
		this.theChart.repaint();
	}
	
	/**
	 * Opens the URL or JavaScript of a selected item. This happens on every selection when
	 * single-click mode is on, otherwise on a second selection of the same item within 350 ms.
	 * Plotter items arrive as int[]{series, sample}; other charts send a ChartSample.
	 */
	public void itemStateChanged(ItemEvent e) {
		int sampleIndex;
		int seriesIndex;
		
		if (this.chartType.equals("plotter")) {
			int[] item = (int[])e.getItem();
			if (item == null || item.length < 2)
				return;
			seriesIndex = item[0];
			sampleIndex = item[1];
		}
		else {
			ChartSample s = (ChartSample) e.getItem();
			if (s == null)
				return;
			sampleIndex = s.getIndex();
			seriesIndex = s.getSeries();
		}
		
		Component src = (Component) e.getSource();

		// Events with both indexes at -1, or a state other than SELECTED, leave the last-selection
		// record unchanged.
		if (e.getStateChange() == ItemEvent.SELECTED && src != null
				&& (seriesIndex != -1 || sampleIndex != -1)) {
			
			// Example: sample 3 selected at t and again at t + 200 ms counts as a double click; at
			// t + 400 ms it does not.
			long now = System.currentTimeMillis();
			boolean withinTimeLimit = (sampleIndex == this.lastSampleIndex
					&& seriesIndex == this.lastSeriesIndex && now - this.lastItemTime < ChartApplet.CLICK_DELAY_MS);

			if (this.singleClickUrlOn || withinTimeLimit) {
				ChartApplet app = this;
				// An event from an overlay's chart uses that overlay's URLs and targets. The
				// series count used for the fallback is still this applet's.
				if (!this.chartType.equals("plotter") && this.overlayApplets != null) {
					for (Enumeration e1 = this.overlayApplets.elements(); e1
							.hasMoreElements();) {
						ChartApplet overlayApp = (ChartApplet) e1.nextElement();
						if (overlayApp != null && overlayApp.theChart == src) {
							app = overlayApp;
							break;
						}
					}
				}
				// The result is a URL object for a page or a String for JavaScript, as stored by
				// setParameter.
				Object url = app.getClickTarget(this.seriesCountRead, seriesIndex, sampleIndex);
				if (url != null && url instanceof URL) {
					// Target lookup mirrors getClickTarget: first the exact series and sample key,
					// then the series key for multi-series charts or the sample key otherwise,
					// then the bare "urltarget".
					String key = createParameterKey("urltarget", seriesIndex, sampleIndex);
					String target = (String) app.urlTargets.get(key);
					if (target == null)
					{
						if (this.seriesCountRead > 1)
							key = createParameterKey("urltarget", seriesIndex, -1);
						else
							key = createParameterKey("urltarget", -1, sampleIndex);
							
						target = (String) app.urlTargets.get(key);
					}
					if (target == null)
						target = (String) app.urlTargets.get("urltarget");
					try {
						AppletContext ac = getAppletContext();
						if (ac != null) {
							ac.showDocument((URL) url, target);
							// Recorded so that the mouseClicked for the same click does not also
							// open url_default.
							this.urlOpened = true;
						}
					} catch (NullPointerException e2) {
						System.out
								.println("Not an applet, could not open url " + url);
					}
				} 
				else if (url != null && url instanceof String) {
					callJavaScript((String) url);
					this.urlOpened = true;
				}
			}
			// Recorded after every SELECTED event, including one that opened a URL.
			this.lastSampleIndex = sampleIndex;
			this.lastSeriesIndex = seriesIndex;
			this.lastItemTime = now;
		}
	}

	/**
	 * Shows a hand cursor where a click would open something: anywhere in the graph when
	 * url_default is set, otherwise over items with a click target or labels with a URL. Nothing
	 * happens when no URLs are set.
	 */
	public void mouseMoved(MouseEvent e) {
		if (this.urls == null || this.urls.size() == 0)
			return;
		Chart src = (Chart) e.getSource();
		Point p = new Point(e.getX(), e.getY());
		ChartSample s = src.checkSelection(p);
		int seriesCount = src.getSeriesCount();

		// The graph bounds are copied so that the 3D adjustment does not change the chart's own
		// rectangle.
		Rectangle r = new Rectangle(src.getGraphBounds());
		if (r == null)
			return;
		// In 3D mode the hit area reaches depth3dPoint.x further left and loses depth3dPoint.y of
		// height, following the offset depth drawing.
		if (src.is3DModeOn()) {
			r.x -= src.depth3dPoint.x;
			r.width += src.depth3dPoint.x;
			r.height -= src.depth3dPoint.y;
		}
		// With url_default, the hand cursor is set only while the chart's new_cursor is
		// Renderer.DEFAULT_CURSOR; pie charts accept the pointer anywhere.
		if (this.urls.get("url_default") != null && (r.contains(p) || this.chartType.equals("pie"))) {
			if (src.new_cursor == Renderer.DEFAULT_CURSOR)
				src.setCursor(ChartApplet.handCursor);
		}
		else if (r.contains(p) || this.chartType.equals("pie") || p.y == -1) {
			// Starts from the default cursor, and a sample with a target or a label with a URL
			// switches it to the hand.
			Cursor cursor = Renderer.DEFAULT_CURSOR;
			if (s != null
					&& getClickTarget(seriesCount, s.getSeries(), s
							.getIndex()) != null)
				cursor = Renderer.HAND_CURSOR;
			String labelName = src.getLabelAtPoint(p.x, p.y);
			if (labelName != null && src.labelUrls.get(labelName) != null)
				cursor = ChartApplet.handCursor;
			src.setCursor(cursor);
		}
		else {
			// Outside the graph, clearing new_cursor leaves the cursor to the chart.
			src.new_cursor = null;
		}
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Opens a label's URL, or url_default for a click on the graph area, either in the browser or
	 * as JavaScript. The "export" label also opens a sized window and sends every parameter along.
	 */
	public void mouseClicked(MouseEvent e) {

		int x = e.getX();
		int y = e.getY();

		GenericChart src = (GenericChart) e.getSource();
		Point p = new Point(x, y);
		Object url = null;
		// A label takes priority: its URL comes from the loader, and the default URL is not
		// considered.
		String labelName = src.getLabelAtPoint(x, y);
		if (labelName != null)
			url = this.dataLoader.labelURLs.get(labelName);
		else {
			// Non-short-circuit operators are used, so every operand is evaluated. A default URL
			// is followed on a second click within 350 ms, or on any click when single-click mode
			// is on. Either way, no item URL may have been opened by this click through
			// itemStateChanged.
			boolean multClickOn = !this.urlOpened & !this.singleClickUrlOn
					& System.currentTimeMillis() - this.lastClickTime < ChartApplet.CLICK_DELAY_MS;
			boolean singleClickOn = !this.urlOpened & this.singleClickUrlOn;
			boolean defaultUrlOn = multClickOn | singleClickOn;
			if (defaultUrlOn & (src.getGraphBounds().contains(p) || this.chartType.equals("pie")))
				url = (String) this.urls.get("url_default");
		}
		// Every URL reaching this point is a String: label URLs from the loader, or url_default as
		// setParameter stores it.
		if (url != null) {
			if (((String) url).trim().toLowerCase().startsWith("javascript:")) {
				callJavaScript((String) url);
			} 
			else {
				String urlStr = (String)url;
				// Export: for a 300×200 applet, a 320×220 "export_window" is opened first, then
				// the address gets "?width=300&height=200&…" with every parameter. The order
				// follows Hashtable enumeration, and a trailing "&" remains.
				if ("export".equals(labelName)) {
					int h = getSize().height + 20;
					int w = getSize().width + 20;
					callJavaScript("javascript:open('','export_window','height=" + h + ",width=" + w + "');");
					urlStr += "?";
					this.allParameters.put("width", getSize().width + "");
					this.allParameters.put("height", getSize().height + "");
					// The one-argument URLEncoder.encode uses the platform's default encoding.
					for (Enumeration e1 = this.allParameters.keys(); e1.hasMoreElements();) {
						String pKey = (String)e1.nextElement();
						String pValue = (String)this.allParameters.get(pKey);
						urlStr += pKey + "=" + URLEncoder.encode(pValue) + "&";
					}
				}
				url = createURL(urlStr);
				String target;
				// Label clicks use the label's own target, and default-URL clicks use
				// urltarget_default. Either falls back to the loader's "urltarget" entry.
				if (labelName != null)
					target = (String) this.dataLoader.labelURLTargets.get(labelName);
				else
					target = (String) this.urlTargets.get("urltarget_default");
				if (target == null)
					target = (String) this.dataLoader.labelURLTargets.get("urltarget");
				try {
					AppletContext ac = getAppletContext();
					if (ac != null)
						ac.showDocument((URL) url, target);
				} 
				catch (NullPointerException e2) {
					System.out.println("Not an applet, could not open url " + url);
				}
			}

		}
		// Runs for every click, so the next one starts with no URL opened and a fresh time.
		this.lastClickTime = System.currentTimeMillis();
		this.urlOpened = false;
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Finds the URL or JavaScript String for an item, in this order: the exact series and sample
	 * key; for a multi-series chart the series key, then the "x" sample key; otherwise the sample
	 * key; and finally the bare "url". For series 1, sample 3 of a 2-series chart, that is
	 * url_1_3, url_1, url_x_3, url.
	 */
	private Object getClickTarget(int seriesCount, int series, int sample) {
		if (this.urls == null)
			return null;
		Object url = this.urls.get(createParameterKey("url", series,
				sample));
		if (url == null) {
			String key;
			// Only one fallback key is looked up in the table; for multi-series charts the series
			// key wins when it exists.
			if (seriesCount > 1) {
				key = createParameterKey("url", series, -1);
				if (this.urls.get(key) == null)
					key = createParameterKey("url", -1, sample);
			}
			else {
				key = createParameterKey("url", -1, sample);
			}
			url = this.urls.get(key);
		}
		// The bare "url" applies to every item that has no specific entry.
		if (url == null)
			url = this.urls.get("url");
		return url;
	}

	/**
	 * Builds keys such as "url_1_3". A negative series on a multi-series chart adds "_x", so
	 * ("urltarget", -1, 4) on a 3-series chart gives "urltarget_x_4". A negative sample adds
	 * nothing, and for time_line charts the sample is replaced by its time label.
	 */
	private String createParameterKey(String key, int series, int sample) {
		String fullKey = key;
		if (series >= 0)
			fullKey += "_" + series;
		else if (theChart.getSeriesCount() > 1)
			fullKey += "_x";
		if (sample >= 0) {
			// The time label comes from a reflective call on lineChart, which must then be the
			// extension's time line chart.
			if (this.chartType.equals("time_line")) {
				String timeLabel = null;
				try {
					Class timeLineClass = Class.forName("com.bridalix.chart.ext.TimeLineChart");
					Method m = timeLineClass.getMethod("createTimeLabelBySample", new Class[]{int.class});
					timeLabel = (String) m.invoke(this.lineChart, new Object[]{new Integer(sample)});
				}
				catch (ClassNotFoundException e) {
					System.out.println(e);
				}
				catch (NoSuchMethodException e) {
					System.out.println(e);
				}
				catch (IllegalAccessException e) {
					System.out.println(e);
				}
				catch (InvocationTargetException e) {
					System.out.println(e);
				}
				// If the reflective call fails, timeLabel stays null and the key ends in "_null", so
				// no time-based URL will match.
				fullKey += "_" + timeLabel;
			} 
			else
				fullKey += "_" + sample;
		}
		return fullKey;
	}
	
	/**
	 * Background loop for either the periodic repaint or the data reload, chosen by kind. It reads
	 * the owner's fields directly and ends when the owner's matching thread field no longer refers
	 * to it or when it is interrupted.
	 */
	private static class UpdateThread extends Thread {
		int kind = -1;
		private final ChartApplet owner;
		
		public UpdateThread(ChartApplet owner, int kind, String name) {
			super(name);
			this.owner = owner;
			this.kind = kind;
		}
		
		/**
		 * Both loops end through InterruptedException from stop's interrupt or through the field
		 * check.
		 */
		public void run() {
			switch (this.kind) 
			{
			case REFRESH_THREAD:
				try {
					Thread thisThread = Thread.currentThread();
			
					// random start delay of up to one second
					Thread.sleep((int) (Math.random() * 1000));
					// The field is checked both before and after each sleep, so a stop during the
					// sleep prevents a final repaint.
					while (this.owner.refreshThread == thisThread) {
						Thread.sleep(this.owner.refreshInterval);
						if (this.owner.refreshThread == thisThread) {
							// Plotter and gauge charts are separate components from theChart, so
							// each is repainted directly.
							if (this.owner.chartType.equals("plotter") || this.owner.chartType.equals("gauge")) {
								if (this.owner.chartType.equals("plotter") && this.owner.plotterChart != null)
									this.owner.plotterChart.repaint();
								else if (this.owner.chartType.equals("gauge") && this.owner.gaugeChart != null)
									this.owner.gaugeChart.repaint();
							}
							else {
								this.owner.theChart.repaint();
							}
						}
					}
				} 
				catch (InterruptedException e) { }
				break;
				
			// Sleeps dataIntervalSeconds × 1000 ms between reloads; 30 means every 30000 ms. A
			// value set to 0 ends the loop at its next check.
			case DATA_THREAD: {
					try {
						Thread thisThread = Thread.currentThread();
						while (this.owner.dataIntervalSeconds > 0 && this.owner.dataThread == thisThread) {
							Thread.sleep(this.owner.dataIntervalSeconds * 1000);
							if (this.owner.dataThread == thisThread) {
								// The reload runs on the event thread, which paints the chart and
								// handles its events, so they never see it half rebuilt.
								EventQueue.invokeAndWait(() -> {
								if (!this.owner.chartType.equals("plotter")) {
									// Repaint stays off during the reload, and the chart's size is
									// saved here and set back afterwards.
									this.owner.theChart.setAutomaticRepaintOn(false);
									Dimension size = this.owner.theChart.getSize();
									Hashtable newParams = new Hashtable(); 
									// With reset, urlParameters is emptied as well, so
									// loadParameters sees only the page's tags, and the freshly
									// read file then overwrites matching keys. Without reset, only
									// the names present in the data file are applied again.
									if (this.owner.resetOnInterval) {
										this.owner.reset();
										this.owner.loadOverlayParameters();
										this.owner.loadParameters(newParams);
									}
									// The file is read straight into newParams; nothing is stored
									// in urlParameters.
									this.owner.loadURLParameters(this.owner.dataUrl, newParams);
									this.owner.dataLoader.setParameters(newParams);
									this.owner.setParameters(newParams);
									this.owner.theChart.setSize(size);
									this.owner.theChart.setAutomaticRepaintOn(true);
									this.owner.theChart.repaint();
								}
								else {
									// Same reload for the plotter chart, which has no
									// automatic-repaint switch.
									Dimension size = this.owner.plotterChart.getSize();
									Hashtable newParams = new Hashtable(); 
									if (this.owner.resetOnInterval) {
										this.owner.reset();
										this.owner.loadOverlayParameters();
										this.owner.loadParameters(newParams);
									}
									this.owner.loadURLParameters(this.owner.dataUrl, newParams);
									this.owner.dataLoader.setParameters(newParams);
									this.owner.setParameters(newParams);
									this.owner.plotterChart.setSize(size);
									this.owner.plotterChart.repaint();
								}
								});
							}
						}
					} 
					catch (InterruptedException e) { }
					catch (InvocationTargetException e) {
						// The catch is outside the loop, so an exception thrown by the reload ends
						// this thread after its stack trace is printed.
						e.getTargetException().printStackTrace();
					}
				}
				break;
			}
		}
	}
}
