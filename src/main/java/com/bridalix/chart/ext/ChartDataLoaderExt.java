/*
 * Turns string-valued chart parameters into setter calls on four kinds of chart, chosen by the
 * inherited chartType: time_line, spline, plotter and gauge. setChart creates or adopts the chart
 * component and stores it in theChart and lineChart, or in the plotterChart or gaugeChart field.
 * setParameters then feeds a table of lower-case names through setParameter, forcing the order of
 * a few keys. setParameter matches each name against exact constants and prefixes, parses the
 * value and calls the matching setter. setImage and addChartItemListener act on the same stored
 * chart, so setChart must run before them for the plotter and gauge types; unmatched time_line
 * names, all spline names and images for non-plotter types go to ChartDataLoader.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartDataLoader;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.Legend;
import com.bridalix.chart.LineChart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class ChartDataLoaderExt extends ChartDataLoader {

    /**
     * Plotter keys that setParameters takes out of the table and applies only after every other
     * plotter key has been applied.
     */
    private String[] passThroughKeys = {
        "xrangestep", 
        "yrangestep", 
        "rangeadjusteron_right", 
        "rangeadjusteron_bottom"
    };

    /**
     * Set by setChart when chartType is plotter or gauge; for those two types setChart leaves the
     * inherited theChart untouched and the chart lives only in these fields.
     */
    protected PlotterChart plotterChart;
    protected GaugeChart gaugeChart;
    
    /**
     * Returns the component to show. For time_line and spline a new chart is built and stored in
     * both theChart and lineChart, and alreadySet is ignored. For plotter a passed-in component is
     * reused, otherwise a new one is made. For gauge alreadySet is only cast and stored, so a null
     * argument leaves gaugeChart null and later gauge calls to setParameter return at once. Any
     * other type returns theChart as it stands.
     */
    public Component setChart(Component alreadySet) {
        if (chartType.equals("time_line")) {
            theChart = lineChart = new TimeLineChart();

        } else if (chartType.equals("spline")) {
            theChart = lineChart = new SplineChart();

        } else if (chartType.equals("plotter")) {
        	// The cast needs alreadySet to be a PlotterChart; a component of any other class
        	// throws ClassCastException here.
        	if (alreadySet != null) {
        		this.plotterChart = (PlotterChart) alreadySet;
        	} else {
        		this.plotterChart = new PlotterChart();
        	}
            return this.plotterChart;
        
        } else if (chartType.equals("gauge")) {
            this.gaugeChart = (GaugeChart) alreadySet;
            return this.gaugeChart;
        }

        return theChart;
    }
    
    /**
     * Builds a chart for a type name handled only in this subclass; plotter is the only name
     * recognised, and every other name gives null.
     */
    protected GenericChart createExtChart(String typeStr) {
        if (typeStr.equals("plotter")) {
            return new PlotterChart();
        }

        return null;
    }

    /**
     * Registers the applet for item events on the plotter or gauge chart; other types register
     * nothing here. The field is dereferenced without a null check, so setChart must have stored
     * the chart first.
     */
    public void addChartItemListener(ChartApplet applet) {
        if (chartType.equals("plotter")) {
            plotterChart.addItemListener(applet);
        }
        else if (chartType.equals("gauge")) {
            gaugeChart.addItemListener(applet);
        }
    }
    
    /**
     * Applies a table whose keys are lower-case parameter names and whose values are strings.
     * Hashtable enumeration order is not fixed, so keys that must come first or last are applied
     * explicitly. A null table does nothing, and a chartType matching none of the four names falls
     * through every branch.
     */
    public void setParameters(Hashtable pHashtable) {

        if (pHashtable != null) {
            if (chartType.equals("time_line")) {
                // Set time related properties first
                setParameter("timeFormatInputLocale", (String) pHashtable.get("timeformatinputlocale"));
                // Each time key is removed after use so super.setParameters below does not see it
                // again. A missing key passes null, which setParameter ignores for most of these
                // names but which turns autoTimeLabelsOn off.
                pHashtable.remove("timeformatinputlocale");
                
                setParameter("timeFormatInput", (String) pHashtable.get("timeformatinput"));
                pHashtable.remove("timeformatinput");
                
                setParameter("timeFormatOut", (String) pHashtable.get("timeformatout"));
                pHashtable.remove("timeformatout");
                
                setParameter("lowerTime", (String) pHashtable.get("lowertime"));
                pHashtable.remove("lowertime");
                
                setParameter("upperTime", (String) pHashtable.get("uppertime"));
                pHashtable.remove("uppertime");
                
                setParameter("timeScale", (String) pHashtable.get("timescale"));
                pHashtable.remove("timescale");
    
                setParameter("autoTimeLabelsOn", (String) pHashtable.get("autotimelabelson"));
                pHashtable.remove("autotimelabelson");
                
                // The chart's current sample count is written into the table as a string, e.g. 12
                // becomes "12", replacing any samplecount the caller supplied, so the base loader
                // receives it with the other keys.
                pHashtable.put("samplecount", theChart.getSampleCount() + "");
    
                // The time settings above are in place before the base loader sees the remaining
                // keys.
                super.setParameters(pHashtable);
                
                // Applied after the base loader; unlike the time keys this one stays in the table,
                // so super.setParameters also received it. Connected lines are then switched on
                // with index -1, the index this class passes elsewhere when one setting covers
                // every series.
                setParameter("defaultGridLinesOn", (String) pHashtable.get("defaultgridlineson"));
                
                ((LineChart)theChart).setConnectedLinesOn(-1, true);
                
            } else if (chartType.equals("plotter")) {
                // The pass-through keys move into a side table so the general loop below skips
                // them and they can be applied after everything else.
                Hashtable passThroughHT = new Hashtable();
                for (int i=0; i<passThroughKeys.length; i++) {
                    String key = passThroughKeys[i];
                    if (pHashtable.containsKey(key)) {
                        Object value = pHashtable.remove(key);
                        passThroughHT.put(key, value);
                    }
                }
                
                // seriescount goes first because serieson, plotstyle, serieslabelcolors and the
                // per-series index checks read getSeriesCount. The key is not removed, so the loop
                // below applies it a second time.
                String key = "seriescount";
                if (pHashtable.containsKey(key)) {
                    setParameter("seriesCount", (String)pHashtable.get(key));
                }
                
                // plotsortingon is likewise applied before the loop and then again inside it.
                key = "plotsortingon";
                if (pHashtable.containsKey(key)) {
                    setParameter("plotSortingOn", (String)pHashtable.get(key));
                }
                
                // Every remaining key, in unspecified Hashtable order; the casts need string keys
                // and values.
                Enumeration params = pHashtable.keys();
                while (params.hasMoreElements()) {
                    key = (String) params.nextElement();
                    setParameter(key, (String)pHashtable.get(key));
                }
                
                // now passThroughKeys
                Enumeration passThroughParams = passThroughHT.keys();
                while (passThroughParams.hasMoreElements()) {
                    key = (String) passThroughParams.nextElement();
                    setParameter(key, (String)passThroughHT.get(key));
                }
                
            } else if (chartType.equals("spline")) {

                // Spline needs no local handling, so the whole table goes to the base loader.
                super.setParameters(pHashtable);
                
            } else if (chartType.equals("gauge")) {
                // Gauge keys are applied in the table's own order; when both pointer_N with a
                // color and pointercolor_N are given, whichever comes later sets the color.
                Enumeration params = pHashtable.keys();
                while (params.hasMoreElements()) {
                    String key = (String) params.nextElement();
                    setParameter(key, (String)pHashtable.get(key));
                }
            }
        }
    }


    /**
     * Maps one parameter onto the chart for the current type. Returns at once for a null name or
     * while the chart for that type is still null. The name is lower-cased first, so camel-case
     * constants compared with equalsIgnoreCase and lower-case ones compared with equals both match
     * input of any case; values keep their case. Branches are tried top to bottom, and several
     * exact names sit above a prefix test that would also match them.
     */
    public void setParameter(String pName, String pValue) { 
    	if (pName == null || (chartType.equals("time_line") && theChart == null) || (chartType.equals("spline") && theChart == null) 
    			|| (chartType.equals("plotter") && plotterChart == null) || (chartType.equals("gauge") && gaugeChart == null))
    		return;

        String name = pName.toLowerCase();

        // lineChart is tested as well, although the time setters below cast theChart; setChart
        // assigns the same TimeLineChart to both.
        if (chartType.equals("time_line") && lineChart != null) {

            // A null or blank value leaves the input time format as it was.
            if (name.equalsIgnoreCase("timeFormatInput")) {
                if (pValue != null && pValue.trim().length() > 0)
                    ((TimeLineChart)theChart).setTimeFormatInput(pValue);

            } else if (name.equalsIgnoreCase("timeFormatInputLocale")) {
                    // Unlike the other time keys, this value is not trimmed before the length
                    // check, so a string of spaces is passed on.
                    if (pValue != null && pValue.length() > 0) {
                        ((TimeLineChart)theChart).setTimeFormatInputLocale(pValue);
                    }
            
            } else if (name.equalsIgnoreCase("timeFormatOut")) {
                if (pValue != null && pValue.trim().length() > 0)
                    ((TimeLineChart)theChart).setTimeFormatOut(pValue);

            } else if (name.equalsIgnoreCase("lowerTime")) {
                if (pValue != null && pValue.trim().length() > 0)
                    ((TimeLineChart)theChart).setLowerTime(pValue);

            } else if (name.equalsIgnoreCase("upperTime")) {
                if (pValue != null && pValue.trim().length() > 0)
                    ((TimeLineChart)theChart).setUpperTime(pValue);

            } else if (name.equalsIgnoreCase("timeScale")) {
                // Parsed as a double, e.g. "0.5" gives 0.5; text that does not parse is printed
                // and the scale stays unchanged.
                if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        double scale = Double.valueOf(pValue).doubleValue();
                        ((TimeLineChart)theChart).setTimeScale(scale);

                    } catch (NumberFormatException e) {
                        System.out.println("Invalid timeScale: " + pValue);
                    }
                }
            } else if (name.equalsIgnoreCase("autoTimeLabelsOn")) {
                // Anything other than "true" (case and surrounding spaces ignored), including a
                // missing value, switches automatic time labels off.
                boolean switchOn = false;
                if (pValue != null && pValue.trim().length() > 0)
                    switchOn = pValue.trim().equalsIgnoreCase("true");

                ((TimeLineChart)theChart).setAutoTimeLabelsOn(switchOn);

            } else if (name.startsWith("timeplots")) {
                // The value needs a "|" after its first character; a value without one, or
                // starting with it, changes no series.
                if (pValue != null && pValue.indexOf("|") > 0) {
                    int seriesIndex = -1;

                    // Bare timeplots means series 0; a suffixed name skips one separator
                    // character, so timeplots_2 yields substring "2" and index 2.
                    if (name.equals("timeplots")) {
                        seriesIndex = 0;

                    } else {
                    	String indexStr = null;
                        try {
                            // A non-numeric suffix is printed and seriesIndex stays -1, which is
                            // still passed to setTimePlots below.
                            indexStr = name.substring(10);
                            seriesIndex = Integer.parseInt(indexStr);

                        } catch (NumberFormatException e) {
                            System.out.println("Invalid timePlot series index: " + name);
                        }
                    }

                    // Entries are split on commas only, and each entry goes to setTimePlots with
                    // its "|" separated fields intact.
                    String[] timePlots = getStringValues(pValue, ",");
                    ((TimeLineChart)theChart).setTimePlots(seriesIndex, timePlots);
                }

            } else if (name.equalsIgnoreCase("timeLabels")) {
                // A null value is ignored, while an empty string is still split and passed on.
                if (pValue != null) {
                    String[] timeLabels = getStringValues(pValue, ",");
                    ((TimeLineChart)theChart).setTimeLabels(timeLabels);
                }
                
            } else if (name.equalsIgnoreCase("defaultGridLinesOn")) {
                boolean defGridLinesOn = false;
                // Only the start of the trimmed value is tested, so both "true" and "trueX" switch
                // default grid lines on; null turns them off.
                if (pValue != null && pValue.trim().startsWith("true"))
                    defGridLinesOn = true;

                ((TimeLineChart)theChart).setDefaultGridLinesOn(defGridLinesOn);
            } else {
                // Any other time_line name goes to the base loader already lower-cased.
                super.setParameter(name, pValue);
            }




        } else if (chartType.equals("plotter") && plotterChart != null) {
            // Changes one dimension and keeps the other from the chart's current size; a blank
            // value is ignored.
            if (name.equals("width")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        int width = Integer.parseInt(pValue.trim());
                        plotterChart.setSize(width, plotterChart.getSize().height);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid width: " + pValue);
                    }
                }
                
            } else if (name.equals("height")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        int height = Integer.parseInt(pValue.trim());
                        plotterChart.setSize(plotterChart.getSize().width, height);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid height: " + pValue);
                    }
                }

            } else if (name.equals("seriescount")) {
                // The count is raised to at least 1, so "0" or "-3" give 1. A blank value also
                // gives 1, while non-numeric text is printed and leaves the count unchanged.
                if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        int seriesCount = Integer.parseInt(pValue.trim());
                        plotterChart.setSeriesCount(Math.max(1, seriesCount));
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid seriesCount: " + pValue);
                    }
                }
                else {
                    plotterChart.setSeriesCount(1);
                }
        
            } else if (name.equals("serieson")) {
                // Values repeat across series by index modulo their count: with 3 series,
                // "true,false" sets them on, off, on. With no values every series is switched on.
                boolean[] isOn = getBooleanValues(pValue);
                int numSeries = plotterChart.getSeriesCount();
                for (int j=0; j<numSeries; j++) {
                    boolean on = true;
                    if (isOn != null && isOn.length > 0) {
                        on = isOn[j%isOn.length];
                    }
                    plotterChart.setSeriesOn(j, on);
                }
        
            } else if (name.equals("plotlabelson")) {
                // Only the exact text "true", case ignored but not trimmed, turns plot labels on.
                plotterChart.setPlotLabelsOn((pValue!=null && pValue.equalsIgnoreCase("true")));
                
            } else if (name.equals("plotlabelstyle")) {
                // Style 3 is set first, so a missing or unrecognised value falls back to it;
                // "floating" gives 4 and "below_and_floating" gives 5.
                plotterChart.setPlotLabelStyle(3);
                if (pValue != null && pValue.trim().equalsIgnoreCase("floating")) {
                    plotterChart.setPlotLabelStyle(4);

                } else if (pValue != null && pValue.trim().equalsIgnoreCase("below_and_floating")) {
                    plotterChart.setPlotLabelStyle(5);
                }

            } else if (name.equals("plotlabelangle")) {
            	// set custom label angle
                
        		try {
                    // The angle is stored under the parameter name. The value is parsed without
                    // trimming, so " 45" is printed as invalid; a blank value stores 0.
                    if (pValue != null && pValue.trim().length() > 0) {
                        int value = Integer.parseInt(pValue);
                		plotterChart.setLabelAngle(name, value);

                    } else {
                    	plotterChart.setLabelAngle(name, 0);
            		}
                } catch (NumberFormatException e) {
                    System.out.println("Invalid " + name + ": " + pValue);
            	}
                 
            } else if (name.startsWith("plotlabels")) {
                // plotlabelson and plotlabelstyle also begin with plotlabels, so they are matched
                // above this prefix branch. Bare plotlabels is series 0, plotlabels_3 reads 3 from
                // substring(11), and a bad suffix is printed and leaves -1.
                int serieIndex = -1;
                if (name.equalsIgnoreCase("plotlabels")) {
                    serieIndex = 0;

                } else {
                	String indexStr = null;
                    try {
                        indexStr = name.substring(11);
                        serieIndex = Integer.parseInt(indexStr);

                    } catch (NumberFormatException e) {
                        System.out.println("Invalid plots series index: " + name);
                    }
                }

                if (pValue != null) {
                    String[] plotLabels = getStringValues(pValue, ",");
                    // A null split result ends the call with the labels unchanged.
                    if (plotLabels == null)
                        return;

                    plotterChart.setPlotLabels(serieIndex, plotLabels);
                }
                
            } else if (name.equals("autolabelspacingon")) {
                plotterChart.setAutoLabelSpacingOn((pValue!=null && pValue.trim().equalsIgnoreCase("true")));

            } else if (name.equals("plotstyle")) {
            	// Styles repeat across series by index modulo their count, and every series gets
            	// style 0 when no values are given; e.g. 4 series with "1,2" get 1, 2, 1, 2.
            	int[] plotStyles = getStyleValues(pValue);
            	int numSeries = plotterChart.getSeriesCount();
            	for (int j=0; j<numSeries; j++) {
            		int plotStyle = 0;
            		if (plotStyles != null && plotStyles.length > 0) {
            			plotStyle = plotStyles[j%plotStyles.length];
            		}
            		plotterChart.setPlotStyle(j, plotStyle);
            	}
            	
            } else if (name.startsWith("plotsize")) {
            	// Bare plotsize uses index -1; plotsize_2 reads 2 after the nine-character prefix,
            	// and a non-numeric suffix is printed and keeps -1.
            	int index = -1;
            	if (name.startsWith("plotsize_")) {
            		String idx = name.substring(9);
            		if (idx != null) {
                		try {
                			index = Integer.parseInt(idx);
                		} catch (NumberFormatException e) {
                			System.out.println("Invalid plotSize serie: " + name);
                		}
            		}
            	}
            	if (index >= -1) {
                	String[] sPlotSizes = getStringValues(pValue, ",");
                	// One value sets a single size for the index; a list sets one size per entry.
                	if (sPlotSizes.length == 1) {
                		try {
                			int size = Integer.parseInt(sPlotSizes[0]);
                			plotterChart.setPlotSize(index, size);
                		} catch (NumberFormatException e) {
                			System.out.println("Invalid timePlot series index: " + name);
                		}
                	} else if (sPlotSizes.length > 1) {
                		int[] plotSizes = new int[sPlotSizes.length];
                		// A bad entry stops the parse, but the array is still applied, so "4,x,6"
                		// gives sizes 4, 0, 0.
                		try {
                			for (int j=0; j<plotSizes.length; j++) {
                				plotSizes[j] = Integer.parseInt(sPlotSizes[j]);
                			}
                		} catch (NumberFormatException e) {
                			System.out.println("Invalid plotSize : " + name + " " + pValue);
                		}
                		plotterChart.setPlotSize(index, plotSizes);
                	}
            	}

            } else if (name.equalsIgnoreCase("plotSortingOn")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    boolean[] sortingOn = getBooleanValues(pValue);
                    // One value with more than one series applies to all through index -1;
                    // otherwise each value goes to its own position, so "true,false" sets series 0
                    // and 1. A blank value turns sorting off for all series.
                    if (sortingOn.length == 1 && plotterChart.getSeriesCount() > 1) {
                        plotterChart.setPlotSortingOn(-1, sortingOn[0]);
                        
                    } else {
                        for (int i=0; i<sortingOn.length; i++) {
                            plotterChart.setPlotSortingOn(i, sortingOn[i]);
                        }
                    }
                } else {
                    plotterChart.setPlotSortingOn(-1, false);
                }

            } else if (name.startsWith("plots")) {
                // plotsize, plotsortingon and plotstyle also begin with plots, which is why they
                // are matched above. Bare plots is series 0, plots_1 reads 1 from substring(6),
                // and a bad suffix is printed and keeps -1.
                int serieIndex = -1;
                if (name.equalsIgnoreCase("plots")) {
                    serieIndex = 0;

                } else {
                    try {
                    	String indexStr = name.substring(6);
                    	serieIndex = Integer.parseInt(indexStr);

                    } catch (NumberFormatException e) {
                        System.out.println("Invalid plots series index: " + name);
                    }
                }

                // Each comma entry is x|y|size|label: "1.5|2|4|A,3|5" gives points (1.5,2) and
                // (3,5), sizes 4 and 0, labels "A" and null. Without a "|" after the first
                // character the series is cleared instead.
                if (pValue != null && pValue.indexOf("|") > 0) {
                    String[] entries = getStringValues(pValue, ",");

                    if (entries == null)
                        return;

                    // Points, sizes and labels share one index per entry; slots not filled stay
                    // 0.0, 0 or null.
                    double[][] plots = new double[entries.length][2];
                	int[] plotSizes = new int[entries.length];
                    String[] plotLabels = new String[entries.length];
                    boolean labelsNull = true;

                    for (int j=0; j<plots.length; j++) {
                        String[] fields = getStringValues(entries[j], "|");

                        // Both coordinates share one try block, so "a|5" fails on x and leaves
                        // that point at (0.0, 0.0).
                        try {
                            if (fields.length>0 && fields[0] != null)
                                plots[j][0] = Double.valueOf(fields[0].trim()).doubleValue();

                            if (fields.length>1 && fields[1] != null)
                                plots[j][1] = Double.valueOf(fields[1].trim()).doubleValue();

                        } catch (NumberFormatException e) {
                            System.out.println("Invalid plot: " + entries[j]);
                        }

                    	// A size that does not parse is left at 0 without a message.
                    	if (fields.length>2 && fields[2] != null) {
                    		try {
                    			plotSizes[j] = Integer.parseInt(fields[2].trim());
                            } catch (NumberFormatException e) {
                            }
                    	}

                        // labelsNull stays true until some entry carries a non-empty label after
                        // line-break conversion.
                        if (fields.length>3 && fields[3] != null) {
                            plotLabels[j] = new String(convertLineBreaks(fields[3]));
                            if (plotLabels[j] != null && !plotLabels[j].equals("")) {
                                labelsNull = false;
                            }
                        }
                    }

                    // Labels are replaced only when at least one is non-empty, so data without
                    // labels keeps labels set earlier.
                    if (!labelsNull) {
                        plotterChart.setPlotLabels(serieIndex, plotLabels);
                    }
                    
                    plotterChart.setPlots(serieIndex, plots, plotSizes);
                    
                } else if (serieIndex >= 0 && serieIndex < plotterChart.getSeriesCount()) {
                    // Clearing needs an index inside the series count, so a bad suffix, which
                    // leaves -1, or an index past the end changes nothing.
                    plotterChart.setPlotLabels(serieIndex, new String[0]);
                    plotterChart.setPlots(serieIndex, new double[0][0], new int[0]);
                }
        
            } else if (name.equals("linewidth")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    // Widths are truncated to int, so 2.7 becomes 2. One value with more than one
                    // series applies to all via -1; a blank value sets width 1 for all.
                    Double[] values = getDoubleValues(pValue);
                    if (values.length == 1 && plotterChart.getSeriesCount() > 1) {
                        plotterChart.setLineWidth(-1, values[0].intValue());
                        
                    } else {
                        for (int i=0; i<values.length; i++) {
                            plotterChart.setLineWidth(i, values[i].intValue());
                        }
                    }
                } else {
                    plotterChart.setLineWidth(-1, 1);
                }
        
            } else if (name.equals("connectedlineson")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    // Same shape as linewidth: one value for many series goes to all, a list goes
                    // by position, and a blank value switches connected lines off everywhere.
                    boolean[] switchOns = getBooleanValues(pValue);
                    if (switchOns.length == 1 && plotterChart.getSeriesCount() > 1) {
                        plotterChart.setConnectedLinesOn(-1, switchOns[0]);
                        
                    } else {
                        for (int i=0; i<switchOns.length; i++) {
                            plotterChart.setConnectedLinesOn(i, switchOns[i]);
                        }
                    }
                } else {
                    plotterChart.setConnectedLinesOn(-1, false);
                }

            } else if (name.equals("xaxison")) {
                // A null value leaves the axis as it was; any other text except "true" turns it
                // off.
                boolean xAxisOn = false;
                if (pValue != null) {
                    xAxisOn = pValue.trim().equalsIgnoreCase("true");
                    plotterChart.setXAxisOn(xAxisOn);
                }

            } else if (name.equals("yaxison")) {
                boolean yAxisOn = false;
                if (pValue != null) {
                    yAxisOn = pValue.trim().equalsIgnoreCase("true");
                    plotterChart.setYAxisOn(yAxisOn);
                }
                
            } else if (name.equals("xaxiscolor")) {
            	// The result of createColor is passed on without a null check.
            	if (pValue != null) {
            		plotterChart.setXAxisColor(createColor(pValue));
            	}
            	
            } else if (name.equals("yaxiscolor")) {
            	if (pValue != null) {
            		plotterChart.setYAxisColor(createColor(pValue));
            	}
            	
            } else if (name.equals("xupperrange")) {
                // Range bounds are parsed as Double after trimming; a blank value leaves the bound
                // unchanged and unparsable text is printed.
                try {
                    if (pValue != null && pValue.trim().length() > 0) {
                        Double value = new Double(pValue.trim());
                        plotterChart.setXUpperRange(value);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid range: " + pValue);
                }

            } else if (name.equals("xlowerrange")) {
                try {
                    if (pValue != null && pValue.trim().length() > 0) {
                        Double value = new Double(pValue.trim());
                        plotterChart.setXLowerRange(value);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid range: " + pValue);
                }

            } else if (name.equals("yupperrange")) {
                try {
                    if (pValue != null && pValue.trim().length() > 0) {
                        Double value = new Double(pValue.trim());
                        plotterChart.setYUpperRange(value);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid range: " + pValue);
                }

            } else if (name.equals("ylowerrange")) {
                try {
                    if (pValue != null && pValue.trim().length() > 0) {
                        Double value = new Double(pValue.trim());
                        plotterChart.setYLowerRange(value);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid range: " + pValue);
                }

            } else if (name.equals("xrangeinterval")) {
                // Intervals follow the same parse rules as the range bounds above.
                try {
                    if (pValue != null && pValue.trim().length() > 0) {
                        Double value = new Double(pValue.trim());
                        plotterChart.setXRangeInterval(value);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid XRangeInterval: " + pValue);
                }
                
            } else if (name.equals("yrangeinterval")) {
                try {
                    if (pValue != null && pValue.trim().length() > 0) {
                        Double value = new Double(pValue.trim());
                        plotterChart.setYRangeInterval(value);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid YRangeInterval: " + pValue);
                }

            } else if (name.equals("xrangedecimalcount")) {
                // The text "auto" selects -1 decimals; any other value is parsed as an integer
                // count.
                if (pValue.equalsIgnoreCase("auto")) {
                    plotterChart.setXRangeDecimalCount(-1);
                    
                } else {
                    try {
                        if (pValue != null && pValue.trim().length() > 0) {
                            int decimalCount = Integer.parseInt(pValue.trim());
                            plotterChart.setXRangeDecimalCount(decimalCount);
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + ": " + pValue);
                    }
                }

            } else if (name.equals("yrangedecimalcount")) {
                if (pValue.equalsIgnoreCase("auto")) {
                    plotterChart.setYRangeDecimalCount(-1);
                    
                } else {
                    try {
                        if (pValue != null && pValue.trim().length() > 0) {
                            int decimalCount = Integer.parseInt(pValue.trim());
                            plotterChart.setYRangeDecimalCount(decimalCount);
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + ": " + pValue);
                    }
                }

            } else if (name.equals("rangeon")) {

                // by default all off
                plotterChart.setRangeOn(PlotterChartRenderer.TOP, false);
                plotterChart.setRangeOn(PlotterChartRenderer.LEFT, false);
                plotterChart.setRangeOn(PlotterChartRenderer.BOTTOM, false);
                plotterChart.setRangeOn(PlotterChartRenderer.RIGHT, false);

                // Listed sides are enabled after all four were switched off, e.g. "left, bottom"
                // enables exactly those two. Tokens are trimmed but compared with case, so "Left"
                // is ignored.
                if (pValue != null && pValue.trim().length() > 0) {

                    StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                    while (st.hasMoreTokens()) {
                        String thisSide = st.nextToken().trim();

                        if (thisSide.equals("top")) {
                            plotterChart.setRangeOn(PlotterChartRenderer.TOP, true);

                        } else if (thisSide.equals("left")) {
                            plotterChart.setRangeOn(PlotterChartRenderer.LEFT, true);

                        } else if (thisSide.equals("bottom")) {
                            plotterChart.setRangeOn(PlotterChartRenderer.BOTTOM, true);

                        } else if (thisSide.equals("right")) {
                            plotterChart.setRangeOn(PlotterChartRenderer.RIGHT, true);
                        }
                    }
                }

            } else if (name.equals("rangecolor")) {

                // Colors are positional in the order top, left, bottom, right; "c1,c2" colors only
                // top and left and leaves the other sides as they were.
                if (pValue != null && pValue.trim().length() > 0) {

                    StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                    if (st.hasMoreTokens()) {
                        Color color = createColor(((String) st.nextElement()).trim());
                        plotterChart.setRangeColor(PlotterChartRenderer.TOP, color);
                    }

                    if (st.hasMoreTokens()) {
                        Color color = createColor(((String) st.nextElement()).trim());
                        plotterChart.setRangeColor(PlotterChartRenderer.LEFT, color);
                    }

                    if (st.hasMoreTokens()) {
                        Color color = createColor(((String) st.nextElement()).trim());
                        plotterChart.setRangeColor(PlotterChartRenderer.BOTTOM, color);
                    }

                    if (st.hasMoreTokens()) {
                        Color color = createColor(((String) st.nextElement()).trim());
                        plotterChart.setRangeColor(PlotterChartRenderer.RIGHT, color);
                    }
                }

            } else if (name.startsWith("rangeaxislabel_")) {
                // The text is stored under the full parameter name, so each rangeaxislabel_ suffix
                // keeps its own entry.
                plotterChart.setLabel(name, convertLineBreaks(pValue));


            } else if (name.startsWith("rangeaxislabelangle_")) {
            	// set custom label angle
                
        		try {
                    // Same parsing as plotlabelangle: untrimmed integer, blank means 0, stored
                    // under the parameter name.
                    if (pValue != null && pValue.trim().length() > 0) {
                        int value = Integer.parseInt(pValue);
                		plotterChart.setLabelAngle(name, value);
    
                    } else {
                    	plotterChart.setLabelAngle(name, 0);
            		}
                } catch (NumberFormatException e) {
                    System.out.println("Invalid " + name + ": " + pValue);
            	}
                 
                
            } else if (name.equals("xvaluelineson")) {
                // A null value leaves the value lines unchanged; anything but "true" turns them
                // off.
                if (pValue != null) {
                    boolean valLineOn = pValue.trim().equalsIgnoreCase("true");
                    plotterChart.setXValueLinesOn(valLineOn);
                }

            } else if (name.equals("yvaluelineson")) {
                if (pValue != null) {
                    boolean valLineOn = pValue.trim().equalsIgnoreCase("true");
                    plotterChart.setYValueLinesOn(valLineOn);
                }

            } else if (name.equals("xvaluelinescolor")) {
                if (pValue != null) {
                    plotterChart.setXValueLinesColor(createColor(pValue));
                }

            } else if (name.equals("yvaluelinescolor")) {
                if (pValue != null) {
                    plotterChart.setYValueLinesColor(createColor(pValue));
                }

            } else if (name.equals("gridlines")) {

                // Grid lines are cleared first, so a missing value or a null split leaves none;
                // null entries in the list become 0.0.
                plotterChart.setGridLines(null);

                if (pValue != null) {
                    Double[] gridlines = getDoubleValues(pValue);
                    if (gridlines != null) {
                        double[] gridLines = new double[gridlines.length];
                        for (int i=0; i<gridlines.length; i++) {
                            if (gridlines[i] != null) {
                                gridLines[i] = gridlines[i].doubleValue();
                            }
                        }
                        plotterChart.setGridLines(gridLines);
                    }
                }

            } else if (name.equals("gridlinescolor")) {

                // The color is cleared first and only the first color of the list is used, so an
                // unusable value leaves none.
                plotterChart.setGridLinesColor(null);

                if (pValue != null && pValue.trim().length()>0) {
                    Color[] colors = getColorValues(pValue);
                    if (colors != null && colors.length > 0 && colors[0] != null) {
                        plotterChart.setGridLinesColor(colors[0]);
                    }
                }

            } else if (name.equals("gridlinecolors")) {
                // The whole color list is passed on; blank input clears it.
                if (pValue != null && pValue.trim().length()>0) {
                    Color[] colors = getColorValues(pValue);
                    plotterChart.setGridLineColors(colors);
                    
                } else {
                    plotterChart.setGridLineColors(null);
                }

            } else if (name.equals("xmaxvaluelinecount")) {
                if (pValue != null) {
                    plotterChart.setXMaxValueLineCount(Integer.parseInt(pValue.trim()));
                }

            } else if (name.equals("ymaxvaluelinecount")) {
                if (pValue != null) {
                    plotterChart.setYMaxValueLineCount(Integer.parseInt(pValue.trim()));
                }

            } else if (name.equals("xrangelabels")) {

                // Each entry is x|label|color|lineOn, e.g. "10|Ten|c|true" labels x value 10,
                // colors it and turns its line on. Entries with fewer than two fields are skipped,
                // and an x that does not parse skips the entry with a message.
                String[] entries = getStringValues(pValue, ",");

                for (int j=0; j<entries.length; j++) {
                    String[] fields = getStringValues(entries[j], "|");
                    
                    if (fields.length > 1) {
                        try { 
                            double xValue = Double.valueOf(fields[0]).doubleValue();

                            // set label
                            if (fields.length > 1 && fields[1] != null) {
                                plotterChart.setXRangeLabel(xValue, convertLineBreaks(fields[1]));
                            }

                            // set colors
                            if (fields.length > 2 && fields[2] != null) {
                                plotterChart.setXRangeLabelColor(xValue, createColor(fields[2]));
                            }

                            // set lines on
                            if (fields.length > 3 && fields[3] != null) {
                                plotterChart.setXRangeLabelLineOn(xValue, fields[3].trim().equalsIgnoreCase("true"));
                            }

                        } catch (NumberFormatException e) {
                            System.out.println("Invalid XRangeLabels value: " + entries[j]);
                        }
                    }
                }
				            	
            } else if (name.equals("xrangelabelangle")) {
                // set angle
                
        		try {
                    // Same angle rules as plotlabelangle, stored under the key xrangelabelangle.
                    if (pValue != null && pValue.trim().length() > 0) {
				    	int value = Integer.parseInt(pValue);
					    plotterChart.setLabelAngle(name, value);
	
				    } else {
				    	plotterChart.setLabelAngle(name, 0);
                    }

				} catch (NumberFormatException e) {
					System.out.println("Invalid XRangeLabelAngle: " + pValue);
                }

			} else if (name.startsWith("targetvalueline")) {
                // targets maps each target-line parameter name to its label; a line already set
                // under this name is reset with value 0.0 and a null color, and its entry removed,
                // before the new value is read.
                if (targets.containsKey(name)) {
                    String label = (String)targets.remove(name);
                    plotterChart.setTargetValueLine(label, 0.0, null, 0);
                }
                if (pValue != null && pValue.length()>0) {				
                    // Fields are label, value, color and label type, split on the inherited
                    // labelDelimiter; a type field of "value" selects TARGET_LINE_VALUE_LABEL.
                    StringTokenizer st = new StringTokenizer(pValue, labelDelimiter);

                    // get label String
                    String label = null;
                    if (st.hasMoreElements())
                        label = convertLineBreaks((String) st.nextElement());

                    // get target value
                    double targetValue = 0.0;
                    if (st.hasMoreElements()) {
                        String value = "";
                        try { 
                            value = (String) st.nextElement();
                            // A value that does not parse is printed and the line is placed at
                            // 0.0.
                            targetValue = (new Double(value.trim())).doubleValue();
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid targetValueLine value: " + pValue);
                        }
                    }
					
                    // get color
                    Color lineColor = plotterChart.getYValueLinesColor();

                    // The color falls back to the y value line color when the field is missing or
                    // createColor gives null.
                    if (st.hasMoreElements()) {
                        lineColor = createColor(((String) st.nextElement()).trim());

                        if (lineColor == null) {
                            lineColor = plotterChart.getYValueLinesColor();
                        }
                    }

                    // Anything other than "label" or "value", or no type at all, shows both the
                    // label and the value.
                    int labelType = Chart.TARGET_LINE_ID_AND_VALUE_LABEL;
                    // get label type
                    if (st.hasMoreElements()) {
                        String value = "";
                        value = ((String) st.nextElement()).trim();
                        if (value.equals("label")) {
                            labelType = Chart.TARGET_LINE_ID_LABEL;
                        } else if (value.equals("value")) {
                            labelType = Chart.TARGET_LINE_VALUE_LABEL;
                        } else {
                            labelType = Chart.TARGET_LINE_ID_AND_VALUE_LABEL;
                        }
                    }

                    // Without a label nothing is set or recorded, even when a value was given.
                    if (label != null) {
            		    targets.put(name, label);
            		    plotterChart.setTargetValueLine(label, targetValue, lineColor, labelType);
                    }
                }
			} else if (name.equals("targetlabelsposition")) {
                // The value is lower-cased but not trimmed; right or top give 1, left or bottom
                // give 0, and other text is printed and changes nothing.
                if (pValue != null && pValue.trim().length() > 0) { 
                    String value = pValue.toLowerCase();

                    if (value.equals("right") || value.equals("top")) {
                    	plotterChart.setTargetLabelsPosition(1);

                    } else if (value.equals("left") || value.equals("bottom")) {
                    	plotterChart.setTargetLabelsPosition(0);

                    } else {
                        System.out.println("Invalid targetLabelsPosition: " + value);
                    }
        		}

            } else if (name.equals("foreground")) {
                // Blank input, or text createColor cannot turn into a color, resets the foreground
                // to black.
                if (pValue != null && pValue.trim().length() > 0) {
                    Color foreground = createColor(pValue);
                    if (foreground != null) {
                        plotterChart.setForeground(foreground);

                    } else {
                        plotterChart.setForeground(Color.black);
                    }

                } else {
                    plotterChart.setForeground(Color.black);
                }

            } else if (name.equals("background")) {
                // Up to two comma-separated colors: the first sets the background, falling back to
                // RGB 231, 221, 231; the second sets background2, or null when it gives no color.
                // A single color leaves background2 untouched, while blank input restores the
                // fallback and clears background2.
                if (pValue != null && pValue.trim().length() > 0) {

                    StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                    if (st.hasMoreTokens()) {
                        Color background = createColor((String) st.nextElement());

                        if (background != null) {
                            plotterChart.setBackground(background);

                        } else {
                            plotterChart.setBackground(new Color(231, 221, 231));
                        }
                    }

                    if (st.hasMoreTokens()) {
                        Color background2 = createColor((String) st.nextElement());

                        if (background2 != null) {
                            plotterChart.setBackground2(background2);

                        } else {
                            plotterChart.setBackground2(null);
                        }
                    }

                } else {
                    plotterChart.setBackground(new Color(231, 221, 231));
                    plotterChart.setBackground2(null);
                }

            } else if (name.equals("chartforeground")) {
                // Blank or unusable input falls back to RGB 96, 96, 96.
                if (pValue != null && pValue.trim().length() > 0) {
                    Color chartForeground = createColor(pValue);
                    if (chartForeground != null) {
                        plotterChart.setChartForeground(chartForeground);
                        
                    } else {
                        plotterChart.setChartForeground(new Color(96, 96, 96));
                    }

                } else {
                    plotterChart.setChartForeground(new Color(96, 96, 96));
                }

            } else if (name.equals("chartbackground")) {
                // Same two-color rule as background, with white as the fallback for the first
                // color.
                if (pValue != null && pValue.trim().length() > 0) {
                    StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                    if (st.hasMoreTokens()) {
                        Color chartBackground = createColor((String) st.nextElement());

                        if (chartBackground != null) {
                            plotterChart.setChartBackground(chartBackground);

                        } else {
                            plotterChart.setChartBackground(Color.white);
                        }
                    }

                    if (st.hasMoreTokens()) {
                        Color chartBackground2 = createColor((String) st.nextElement());
                        
                        if (chartBackground2 != null) {
                            plotterChart.setChartBackground2(chartBackground2);

                        } else {
                            plotterChart.setChartBackground2(null);
                        }
                    }

                } else {
                    plotterChart.setChartBackground(Color.white);
                    plotterChart.setChartBackground2(null);
                }

            } else if (name.equals("rangeadjusteron_right")) {
                // These keys reach here last when set through setParameters; blank input leaves
                // the adjuster unchanged, and any text other than "true" switches it off.
                boolean switchOn = false;

                if (pValue != null && pValue.trim().length() > 0) {
                    switchOn = pValue.trim().equalsIgnoreCase("true");
                    plotterChart.setRangeAdjusterOn(PlotterChartRenderer.RIGHT, switchOn);
                }
                
			} else if (name.equals("rangeadjusteron_bottom")) {
                boolean switchOn = false;

                if (pValue != null && pValue.trim().length() > 0) {
                    switchOn = pValue.trim().equalsIgnoreCase("true");
                    plotterChart.setRangeAdjusterOn(PlotterChartRenderer.BOTTOM, switchOn);
                }

            } else if (name.equals("zoomon")) {
                plotterChart.setZoomOn(pValue!=null && pValue.trim().equalsIgnoreCase("true"));
            
            } else if (name.equals("legendon")) {
                plotterChart.setLegendOn(pValue!=null && pValue.trim().equalsIgnoreCase("true"));

            } else if (name.equals("legendposition")) {
                // RIGHT is set first, so blank or unrecognised text leaves the legend on the
                // right; the value is lower-cased but not trimmed.
                plotterChart.setLegendPosition(Legend.RIGHT);

                if (pValue != null && pValue.trim().length() > 0) {
                    String position = pValue.toLowerCase();
                    
                    if (position.equals("right")) {
                        plotterChart.setLegendPosition(Legend.RIGHT);
                    } else if (position.equals("top")) {
                        plotterChart.setLegendPosition(Legend.TOP);
                    } else if (position.equals("bottom")) {
                        plotterChart.setLegendPosition(Legend.BOTTOM);
                    } else if (position.equals("left")) {
                        plotterChart.setLegendPosition(Legend.LEFT);
                    } else {
                        System.out.println("Invalid legendPosition: " + position);
                    }
                }
   
            } else if (name.equals("legendcolumns")) {
                // A count that does not parse is printed and leaves the column count unchanged.
                if (pValue != null && pValue.trim().length()>0) {
                    try {
                        int columnCount = Integer.parseInt(pValue.trim());
                        plotterChart.setLegendColumns(columnCount);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid legendColumns: " + pValue);
                    }
                }

            } else if (name.equals("legendlabels")) {

                // Labels are cleared first and then split on labelDelimiter after line breaks are
                // converted. A single entry equal to serieslabels copies the series labels the
                // chart holds at that moment.
                plotterChart.setLegendLabels(null);

                if (pValue != null && pValue.trim().length() > 0) {
                    String[] labels = getStringValues(convertLineBreaks(pValue), labelDelimiter);

                    if (labels.length > 1) { 
                        plotterChart.setLegendLabels(labels);

                    } else if (labels.length == 1 && labels[0] != null) {
                        if (labels[0].trim().equalsIgnoreCase("serieslabels")) {
                            plotterChart.setLegendLabels(plotterChart.getSeriesLabels());

                        } else {
                            plotterChart.setLegendLabels(labels);
                        }
                    }
                }

            } else if (name.equals("seriescolors")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    Color[] colors = getColorValues(pValue);
                    plotterChart.setSeriesColors(colors);
                    
                } else {
                    // Blank input clears the series colors.
                    plotterChart.setSeriesColors(null);
                }
                
            } else if (name.equals("legendcolors")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    Color[] legendColors = getColorValues(pValue);
                    plotterChart.setLegendColors(legendColors);
                    
                } else {
                    plotterChart.setLegendColors(null);
                }

            } else if (name.startsWith("xvaluelabelson")) {
                // The bare name applies to every series via -1; a suffixed name sets one series
                // and is ignored when its index lies outside the current series count.
                if (name.equals("xvaluelabelson")) {
                    plotterChart.setXValueLabelsOn(-1, (pValue!=null && pValue.trim().equalsIgnoreCase("true")));

                } else if (name.startsWith("xvaluelabelson_")) {
                    try {
                        int index = Integer.parseInt(name.substring(15));
                        
                        if (index >= 0 && index < plotterChart.getSeriesCount()) {
                            plotterChart.setXValueLabelsOn(index, (pValue!=null && pValue.trim().equalsIgnoreCase("true")));
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + " " + pValue);
                    }
                }

            } else if (name.startsWith("yvaluelabelson")) {
                // Same rules as xvaluelabelson, for the y values.
                if (name.equals("yvaluelabelson")) {
                    plotterChart.setYValueLabelsOn(-1, (pValue!=null && pValue.trim().equalsIgnoreCase("true")));

                } else if (name.startsWith("yvaluelabelson_")) {
                    try {
                        int index = Integer.parseInt(name.substring(15));
                        
                        if (index >= 0 && index < plotterChart.getSeriesCount()) {
                            plotterChart.setYValueLabelsOn(index, (pValue!=null && pValue.trim().equalsIgnoreCase("true")));
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + " " + pValue);
                    }
                }
                
            } else if (name.startsWith("xvaluelabelprefix")) {
                // Prefix and postfix texts are stored under the full parameter name, so each
                // suffixed variant keeps its own entry.
                plotterChart.setLabel(name, convertLineBreaks(pValue));

            } else if (name.startsWith("xvaluelabelpostfix")) {
                plotterChart.setLabel(name, convertLineBreaks(pValue));

            } else if (name.startsWith("yvaluelabelprefix")) {
                plotterChart.setLabel(name, convertLineBreaks(pValue));

            } else if (name.startsWith("yvaluelabelpostfix")) {
                plotterChart.setLabel(name, convertLineBreaks(pValue));

            } else if (name.startsWith("xvaluedecimalcount")) {
                // Blank means 0 decimals, "auto" means -1, anything else must be an integer. The
                // bare name covers every series via -1; xvaluedecimalcount_1 with "auto" sets
                // series 1 to -1. A bad number in the name or value is printed.
                try {
                    if (name.equals("xvaluedecimalcount")) {
                        if (pValue != null && pValue.trim().length()>0) {
                            if (pValue.equalsIgnoreCase("auto")) {
                                plotterChart.setXValueDecimalCount(-1, -1);
                        
                            } else {
                                int count = Integer.parseInt(pValue.trim());
                                plotterChart.setXValueDecimalCount(-1, count);
                            }
                        } else {
                            plotterChart.setXValueDecimalCount(-1, 0);
                        }

                    } else if (name.startsWith("xvaluedecimalcount_")) {
                        int serieIndex = Integer.parseInt(name.substring(19));

                        if (serieIndex >= 0 && serieIndex < plotterChart.getSeriesCount()) {
                            if (pValue != null && pValue.trim().length()>0) {
                                if (pValue.equalsIgnoreCase("auto")) {
                                    plotterChart.setXValueDecimalCount(serieIndex, -1);

                                } else {
                                    int count = Integer.parseInt(pValue.trim());
                                    plotterChart.setXValueDecimalCount(serieIndex, count);
                                }
                            } else {
                                plotterChart.setXValueDecimalCount(serieIndex, 0);
                            }
                        }

                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid " + name + " " + pValue);
                }

            } else if (name.startsWith("yvaluedecimalcount")) {
                // Same rules as xvaluedecimalcount, for the y values.
                try {
                    if (name.equals("yvaluedecimalcount")) {
                        if (pValue != null && pValue.trim().length()>0) {
                            if (pValue.equalsIgnoreCase("auto")) {
                                plotterChart.setYValueDecimalCount(-1, -1);
                        
                            } else {
                                int count = Integer.parseInt(pValue.trim());
                                plotterChart.setYValueDecimalCount(-1, count);
                            }
                        } else {
                            plotterChart.setYValueDecimalCount(-1, 0);
                        }

                    } else if (name.startsWith("yvaluedecimalcount_")) {
                        int serieIndex = Integer.parseInt(name.substring(19));

                        if (serieIndex >= 0 && serieIndex < plotterChart.getSeriesCount()) {
                            if (pValue != null && pValue.trim().length()>0) {
                                if (pValue.equalsIgnoreCase("auto")) {
                                    plotterChart.setYValueDecimalCount(serieIndex, -1);
                        
                                } else {
                                    int count = Integer.parseInt(pValue.trim());
                                    plotterChart.setYValueDecimalCount(serieIndex, count);
                                }
                            } else {
                                plotterChart.setYValueDecimalCount(serieIndex, 0);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid " + name + " " + pValue);
                }

            } else if (name.equals("valuelabelstyle")) {
                // Style 0 is set first; "over" gives 1, "under" 2, "floating" 4, and other text
                // keeps 0.
                plotterChart.setValueLabelStyle(0);

                if (pValue != null && pValue.trim().length()>0) {
                    if (pValue.trim().equalsIgnoreCase("over")) {
                        plotterChart.setValueLabelStyle(1);

                    } else if (pValue.trim().equalsIgnoreCase("under")) {
                        plotterChart.setValueLabelStyle(2);

                    } else if (pValue.trim().equalsIgnoreCase("floating")) {
                        plotterChart.setValueLabelStyle(4);
                    }
                }

            } else if (name.equals("serieslabels")) {
                // The value is split on commas after line-break conversion and the result is
                // passed on unchecked.
                plotterChart.setSeriesLabels(getStringValues(convertLineBreaks(pValue), ","));

            } else if (name.equals("serieslabelson")) {
                plotterChart.setSeriesLabelsOn((pValue!=null && pValue.trim().equalsIgnoreCase("true")));

            } else if (name.equals("serieslabelstyle")) {
                plotterChart.setSeriesLabelStyle(0);

                if (pValue != null && pValue.trim().length()>0) {
                    if (pValue.trim().equalsIgnoreCase("over")) {
                        plotterChart.setSeriesLabelStyle(1);

                    } else if (pValue.trim().equalsIgnoreCase("under")) {
                        plotterChart.setSeriesLabelStyle(2);

                    } else if (pValue.trim().equalsIgnoreCase("floating")) {
                        plotterChart.setSeriesLabelStyle(4);
                    }
                }
                
            } else if (name.equals("serieslabelcolors")) {
                // Colors go to series by position; series past the end of the list, or every
                // series when the list is null, get null.
                Color[] colors = getColorValues(pValue);
                int numSeries = plotterChart.getSeriesCount();

                for (int i=0; i<numSeries; i++) {
                    if (colors != null && i<colors.length) {
                        plotterChart.setSeriesLabelColor(i, colors[i]);

                    } else {
                        plotterChart.setSeriesLabelColor(i, null);
                    }
                }
            
            } else if (name.startsWith("serieslabelfont")) {
                // Each name beginning serieslabelfont keeps its own font entry with an Arial plain
                // 11 fallback, instead of the null that the general font-suffix branch below
                // stores for blank input.
                if (pValue != null && pValue.trim().length()>0) {
                    plotterChart.setFont(name, createFont(pValue, "Arial", Font.PLAIN, 11));
                    
                } else {
                    plotterChart.setFont(name, new Font("Arial", Font.PLAIN, 11));
                }

                
            } else if (name.equals("floatingonlegendoff")) {
                // The stored flag is the inverse of the value: "true" sets it false, and any other
                // value, including null, sets it true.
                plotterChart.setFloatingOnLegendOn((pValue!=null && pValue.trim().equalsIgnoreCase("true"))==false);
                
            } else if (name.equals("charttitle") || name.equals("title")) {
                // The title is shown only when the raw value is non-empty.
                plotterChart.setTitle(convertLineBreaks(pValue));
                plotterChart.setTitleOn(pValue != null && pValue.length()>0);
       
            } else if (name.equals("titlefont")) {
                // Stored under the key titleFont with a Dialog bold 14 fallback; matched here
                // before the general font-suffix branch below.
                if (pValue != null && pValue.trim().length()>0) {
                    plotterChart.setFont("titleFont", createFont(pValue, "Dialog", Font.BOLD, 14));
                    
                } else {
                    plotterChart.setFont("titleFont", new Font("Dialog", Font.BOLD, 14));
                }

            } else if (name.equals("font")) {
                // Sets the component's own font, falling back to Arial plain 11.
                if (pValue != null && pValue.trim().length()>0) {
                    plotterChart.setFont(createFont(pValue, "Arial", Font.PLAIN, 11));
                    
                } else {
                    plotterChart.setFont(new Font("Arial", Font.PLAIN, 11));
                }

            } else if (name.endsWith("font")) {
                // Other names ending in font keep a font under their own name; blank input stores
                // null.
                if (pValue != null && pValue.trim().length()>0) {
                    plotterChart.setFont(name, createFont(pValue, "Arial", Font.PLAIN, 11));
                    
                } else {
                    plotterChart.setFont(name, null);
                }

            } else if (name.equals("graphinsets")) {
                // Insets are top, right, bottom, left; missing trailing values stay -1, so "5,10"
                // gives 5, 10, -1, -1. A bad number skips the whole setting, and blank input
                // passes four -1 values.
                if (pValue != null && pValue.trim().length()>0) {
                    StringTokenizer st = new StringTokenizer(pValue.trim(), ",");
                    int top=-1;
                    int right=-1;
                    int bottom=-1;
                    int left=-1;
                    
                    try {
                        if (st.hasMoreTokens())
                            top = Integer.parseInt(((String) st.nextElement()).trim());
                            
                        if (st.hasMoreTokens())
                            right = Integer.parseInt(((String) st.nextElement()).trim());
                            
                        if (st.hasMoreTokens())
                            bottom = Integer.parseInt(((String) st.nextElement()).trim());

                        if (st.hasMoreTokens())
                            left = Integer.parseInt(((String) st.nextElement()).trim());

                        plotterChart.setGraphInsets(top, right, bottom, left);
       
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid graphinsets: " + pValue);
                    }
                    
                } else {
                    plotterChart.setGraphInsets(-1,-1,-1,-1);
                }

            } else if (name.equals("gridadjustmenton")) {

                // default all off
                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.TOP, false);
                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.RIGHT, false);
                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.BOTTOM, false);
                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.LEFT, false);
                // "true" enables every side; otherwise the listed sides, compared without regard
                // to case, are enabled after all four were switched off above.
                if (pValue != null && pValue.trim().length()>0) {

                    if (pValue.trim().equalsIgnoreCase("true")) {
                        plotterChart.setGridAdjustmentOn(PlotterChartRenderer.TOP, true);
                        plotterChart.setGridAdjustmentOn(PlotterChartRenderer.RIGHT, true);
                        plotterChart.setGridAdjustmentOn(PlotterChartRenderer.BOTTOM, true);
                        plotterChart.setGridAdjustmentOn(PlotterChartRenderer.LEFT, true);

                    } else {

                        StringTokenizer tokens = new StringTokenizer(pValue, ",");

                        while (tokens.hasMoreTokens()) {
                            String side = tokens.nextToken().trim();
                            
                            if (side.equalsIgnoreCase("top")) {
                                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.TOP, true);

                            } else if (side.equalsIgnoreCase("right")) {
                                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.RIGHT, true);

                            } else if (side.equalsIgnoreCase("bottom")) {
                                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.BOTTOM, true);

                            } else if (side.equalsIgnoreCase("left")) {
                                plotterChart.setGridAdjustmentOn(PlotterChartRenderer.LEFT, true);
                            }
                        }
                    }
                }
            
			} else if (name.equalsIgnoreCase("locale")) {
				if (pValue != null && pValue.length() > 0) {
					// Language then country, split on commas or spaces: "en,us" gives Locale("EN",
					// "US"), a lone "de" is used as both language and country, and country "eu"
					// gives variant EURO with the language repeated as country. Blank input passes
					// null.
					StringTokenizer tokens = new StringTokenizer(pValue, ", ");

					String country, language = tokens.nextToken();
					country = language;

					if (tokens.hasMoreElements()) {
						country = tokens.nextToken();
					}

					if (plotterChart != null) {
						if (country.equalsIgnoreCase("eu")) {
							plotterChart.setLocale(new Locale(language.toUpperCase(), language.toUpperCase(), "EURO"));
						} else {
							plotterChart.setLocale(new Locale(language.toUpperCase(), country.toUpperCase()));
						}
					}
        	
				} else if (plotterChart != null) {
					plotterChart.setLocale(null);
				}

            } else if (name.equalsIgnoreCase("thousandsDelimiter") || name.equalsIgnoreCase("thousandsDelimeter")) {
                // Both spellings set the same delimiter; the misspelled one also prints a notice.
                plotterChart.setThousandsDelimiter(pValue);
                if(name.equalsIgnoreCase("thousandsDelimeter")) {
                	System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
                }
                
        	} else if (name.startsWith("url")) {
                
                // The URL is stored or removed under the full parameter name.
                if (pValue != null && pValue.trim().length() > 0) {
                    plotterChart.setURL(name, pValue);
                    
                } else {
                    plotterChart.removeURL(name);
                }

        	} else if (name.startsWith("label_")) {
                
                // labels records which label_ names were set, and an existing one is cleared
                // before the new value is parsed.
                if (labels.containsKey(name)) {
                    plotterChart.setLabel(name, null, 0, 0);
                }
                if (pValue != null && pValue.length()>0) {				
                    // Fields are text, x, y, width and height, split on labelDelimiter. A
                    // coordinate without a dot is an int, otherwise a double, so "10" is int 10
                    // and "2.5" is double 2.5; -1 marks a field that was not given.
                    StringTokenizer st = new StringTokenizer(pValue, labelDelimiter);

                    // get label String
                    String label = null;
                    if (st.hasMoreElements())
                        label = convertLineBreaks((String) st.nextElement());

                    // get x coordinate
                    int x = -1;
                    double dX = -1.0;
                    if (st.hasMoreElements()) {
                        String value = "";
                        try { 
                            value = (String) st.nextElement();
                            if (value.indexOf('.') == -1) {
                                x = (new Integer(value.trim())).intValue();

                            } else {
                                dX = (new Double(value.trim())).doubleValue();
                            }
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid " + name + " value: " + pValue);
                        }
                    }

                    // get y coordinate
                    int y = -1;
                    double dY = -1.0;
                    if (st.hasMoreElements()) {
                        String value = "";
                        try { 
                            value = (String) st.nextElement();
                            if (value.indexOf('.') == -1) {
                                y = (new Integer(value.trim())).intValue();

                            } else {
                                dY = (new Double(value.trim())).doubleValue();
                            }
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid " + name + " value: " + pValue);
                        }
                    }


                    // get width
                    int width = -1;
                    if (st.hasMoreElements()) {
                        String value = "";
                        try { 
                            value = (String) st.nextElement();
                            width = (new Integer(value.trim())).intValue();
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid " + name + " value: " + pValue);
                        }
                    }
                    // get height
                    int height = -1;
                    if (st.hasMoreElements()) {
                        String value = "";
                        try { 
                            value = (String) st.nextElement();
                            height = (new Integer(value.trim())).intValue();
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid " + name + " value: " + pValue);
                        }
                    }

                    // The int form needs both x and y as ints, the double form both as doubles, so
                    // a mix such as x "10" with y "2.5" is printed as invalid. Width and height
                    // are used only when both were given, and are passed height first.
                    if (label != null) {
                        // Recorded before the coordinates are checked, so the next call for this
                        // name clears the label.
                        labels.put(name, name);
                        if (width > -1 && height > -1) {
                            if (x != -1 && y != -1) {
                                plotterChart.setLabel(name, label, x, y, height, width);
                                
                            } else if (dX != -1.0 && dY != -1.0) {
                                plotterChart.setLabel(name, label, dX, dY, height, width);
                                
                            } else {
                                System.out.println("Invalid " + name + " value: " + pValue);
                            }

                        } else {
                            if (x != -1 && y != -1) {
                                plotterChart.setLabel(name, label, x, y);
                                
                            } else if (dX != -1.0 && dY != -1.0) {
                                plotterChart.setLabel(name, label, dX, dY);
                                
                            } else {
                                System.out.println("Invalid " + name + " value: " + pValue);
                            }
                        }
                    }
                }

            } else if (name.startsWith("labelposition_")) {
                if (pValue != null && pValue.length()>0) {
                    // The id keeps the underscore suffix: labelposition_3 becomes label_3, the
                    // same key label_3 uses.
                    String id = "label" + name.substring(name.indexOf("_"));
                    StringTokenizer st = new StringTokenizer(pValue, labelDelimiter);
                    
                    // get x
                    int x = -1;
                    double dX = -1.0;
                    if (st.hasMoreElements()) {
                        String p = null;
                        try {
                            p = (String) st.nextElement();
                            if (p.indexOf('.') == -1) {
                                x = (new Integer(p.trim())).intValue();
                                
                            } else {
                                dX = (new Double(p.trim())).doubleValue();
                            }
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid " + name + " value: " + pValue);
                        }
                    }

                    // get y
                    int y = -1;
                    double dY = -1.0;
                    if (st.hasMoreElements()) {
                        String p = null;
                        try {
                            p = (String) st.nextElement();
                            if (p.indexOf('.') == -1) {
                                y = (new Integer(p.trim())).intValue();
                                
                            } else {
                                dY = (new Double(p.trim())).doubleValue();
                            }
                            
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid " + name + " value: " + pValue);
                        }
                    }

                    // The int or double choice follows the same rule as label_; only x and y are
                    // read.
                    if (x != -1 && y != -1) {
                        plotterChart.setLabelPosition(id, x, y);
                        
                    } else if (dX != -1 && dY != -1) {
                        plotterChart.setLabelPosition(id, dX, dY);
                        
                    } else {
                        System.out.println("Invalid " + name + " value: " + pValue);
                    }
                }

            } else if (name.startsWith("labelurl_")) {
                // labelURLs tracks which ids have a URL, so an earlier one is removed before the
                // new one, or none, is set.
                String id = "label" + name.substring(name.indexOf("_"));	
                if (labelURLs.containsKey(id)) {
                    labelURLs.remove(id);
                    plotterChart.setLabelURL(id, null);
                }
                if (pValue != null && pValue.length()>0) {
                    labelURLs.put(id, pValue);
                    plotterChart.setLabelURL(id, pValue);
                }
                
            } else if (name.startsWith("labelurltarget_")) {
                // Targets are stored only in the inherited labelURLTargets table, not on the
                // chart; a blank value removes the entry.
                String id = "label" + name.substring(name.indexOf("_"));	
                if (pValue != null && pValue.trim().length()>0) { 
                    labelURLTargets.put(id, pValue);

                } else if (name.equals("labelurltarget")) {
                    labelURLTargets.put("urltarget", "_self");

                } else { 
                    labelURLTargets.remove(id);
                }
            
			} else if (name.startsWith("labelangle_")) {         	
				
				// The id is built as for labelposition_, and the trimmed value is parsed as an
				// integer angle.
				String id = "label" + name.substring(name.indexOf("_"));
            	
            	// set custom label angle
            	 try {
                   int value = Integer.parseInt(pValue.trim());
				   plotterChart.setLabelAngle(id, value);
				} catch (NumberFormatException e) {
					System.out.println("Invalid custom label angle: " + pValue);
            	}
				
            } else if (name.startsWith("labelfont_")) {
                // The fallback is Dialog plain 11, not the Arial used by the other font branches.
                String id = "label" + name.substring(name.indexOf("_"));

                if (pValue != null && pValue.trim().length()>0) {
                    plotterChart.setFont(id, createFont(pValue, "Dialog", Font.PLAIN, 11));
                    
                } else { 
                    plotterChart.setFont(id, new Font("Dialog", Font.PLAIN, 11));
                }
                
            } else if (name.startsWith("labelcolor_")) {
                String id = "label" + name.substring(name.indexOf("_"));

                plotterChart.setLabelColor(id, createColor(pValue));

            } else if (name.equalsIgnoreCase("antialias")) {
            	plotterChart.setAntialiasingOn((pValue != null && pValue.trim().equalsIgnoreCase("true")));

        	} else if (name.startsWith("overlay")) {
            	// Overlay parameters are refused for the plotter with a message and change
            	// nothing.
            	System.out.println("Overlays are not allowed for the PlotterChart");
            }




        } else if (chartType.equals("gauge") && gaugeChart != null) {
            // A name containing "_" takes its index from the text after the first one, e.g.
            // pointer_2 gives 2; names without it, or with a non-numeric suffix, use index 0. Only
            // some branches below read it.
            int index = 0;
            if (name.indexOf("_") != -1) {
                try {
                    index = Integer.parseInt(name.substring(name.indexOf("_")+1));
                    
                } catch (NumberFormatException e) {
                    System.out.println("Invalid index: " + name);
                }
            }
            
            // Changes one dimension and keeps the other from the gauge's current size; a blank
            // value is ignored.
            if (name.equals("width")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        int width = Integer.parseInt(pValue.trim());
                        gaugeChart.setSize(width, gaugeChart.getSize().height);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid width: " + pValue);
                    }
                }
                
        	} else if (name.equals("height")) {
            	if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        int height = Integer.parseInt(pValue.trim());
						gaugeChart.setSize(gaugeChart.getSize().width, height);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid height: " + pValue);
                    }
                }

            } else if (name.equals("startangle")) {
            	// Angles must be integers; bad text is printed and leaves the angle unchanged.
            	if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        int startAngle = Integer.parseInt(pValue.trim());
						gaugeChart.setStartAngle(startAngle);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid start angle: " + pValue);
                    }
                }

            } else if (name.equals("endangle")) {
            	if (pValue != null && pValue.trim().length() > 0) {
                    try {
                        int endAngle = Integer.parseInt(pValue.trim());
						gaugeChart.setEndAngle(endAngle);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid end angle: " + pValue);
                    }
                }

			} else if (name.equals("charttitle") || name.equals("title")) {
                // The title is shown only when the raw value is non-empty.
                gaugeChart.setTitle(convertLineBreaks(pValue));
                gaugeChart.setTitleOn(pValue != null && pValue.length()>0);

            } else if (name.equals("font")) {
                if (pValue != null && pValue.trim().length()>0) {
                    gaugeChart.setFont(createFont(pValue, "Arial", Font.PLAIN, 11));
                } else {
                    gaugeChart.setFont(new Font("Arial", Font.PLAIN, 11));
                }

            } else if (name.endsWith("font")) {
                if (pValue != null && pValue.trim().length()>0) {
                    gaugeChart.setFont(name, createFont(pValue, "Arial", Font.PLAIN, 11));
                    
                } else {
                    gaugeChart.setFont(name, null);
                }

            } else if (name.startsWith("rangelabelprefix")) {
                // Prefix and postfix texts are stored under the full parameter name.
                gaugeChart.setLabel(name, convertLineBreaks(pValue));
                
            } else if (name.startsWith("rangelabelpostfix")) {
                gaugeChart.setLabel(name, convertLineBreaks(pValue));

            } else if (name.equals("rangehighlight")) {
                if (pValue != null && pValue.trim().length() > 0) { 
                    Color color = createColor(pValue);
                    gaugeChart.setRangeHighlight(color);
                }

            } else if (name.startsWith("rangelabelson")) {
                // The bare name sets index 0; a suffixed name is parsed as a series index, and a
                // bad one is printed.
                if (name.equals("rangelabelson")) {
                    gaugeChart.setRangeLabelsOn(0, (pValue!=null && pValue.trim().equalsIgnoreCase("true")));
                } else if (name.startsWith("rangelabelson_")) {
                    try {
                        int serieIndex = Integer.parseInt(name.substring(14));
                        gaugeChart.setRangeLabelsOn(serieIndex, (pValue!=null && pValue.trim().equalsIgnoreCase("true")));

                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + " " + pValue);
                    }
                }
                
            } else if (name.startsWith("rangelabelcolor")) {
                // The color is built before the name is checked; bare rangelabelcolor means index
                // 0.
                Color color = createColor(pValue);

                if (name.equals("rangelabelcolor")) {
                    gaugeChart.setRangeLabelColor(0, color);

                } else if (name.startsWith("rangelabelcolor_")) {
                	try {
	                	int serieIndex = Integer.parseInt(name.substring(16));
                        gaugeChart.setRangeLabelColor(serieIndex, color);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + " " + pValue);
                    }
                }

            } else if (name.startsWith("rangelabelstyle")) {
                // Only "inside" and "outside" are recognised; other text leaves the style as it
                // was, and any name suffix is not used.
                if (pValue != null && pValue.trim().length()>0) {
                    if (pValue.trim().equalsIgnoreCase("inside")) {
                        gaugeChart.setRangeLabelStyle(GaugeChart.RANGE_LABEL_INSIDE);
                       
                   } else if (pValue.trim().equalsIgnoreCase("outside")) {
                        gaugeChart.setRangeLabelStyle(GaugeChart.RANGE_LABEL_OUTSIDE);
                    }
                }

            } else if (name.startsWith("rangecolor")) {
                // Every range-prefixed name above and here is tested before the general range
                // branch below, which would otherwise catch it.
                Color color = createColor(pValue);

                if (name.equals("rangecolor")) {
                    gaugeChart.setRangeColor(0, color);

            	} else if (name.startsWith("rangecolor_")) {
	                try {
	                	int serieIndex = Integer.parseInt(name.substring(11));
                        gaugeChart.setRangeColor(serieIndex, color);

                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + " " + pValue);
                    }
                }

            } else if (name.startsWith("rangedecimalcount")) {
                // "auto" gives -1, blank or unparsable text gives 0, otherwise the integer, for
                // the index taken from the name.
                if (pValue.equalsIgnoreCase("auto")) {
                    gaugeChart.setRangeDecimalCount(index, -1);
                    
                } else {
                    try {
                        if (pValue != null && pValue.trim().length() > 0) {
                            int decimalCount = Integer.parseInt(pValue.trim());
                            gaugeChart.setRangeDecimalCount(index, decimalCount);

                        } else {
                            gaugeChart.setRangeDecimalCount(index, 0);
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + ": " + pValue);
                        gaugeChart.setRangeDecimalCount(index, 0);
                    }
                }
             
            } else if (name.startsWith("lowerrange")) {
                // The trimmed value is parsed as a Double; bad text is printed and leaves the
                // lower bound unchanged.
                try {
                    Double value = new Double(pValue.trim());
                    gaugeChart.setLowerRange(value);
                    
                } catch (NumberFormatException e) {
                    System.out.println("Invalid lower range: " + pValue);
                }

            } else if (name.startsWith("range")) {
                // Catches range and any other range-prefixed name not matched above, all setting
                // one range value whatever their suffix.
                try {
                    Double value = new Double(pValue.trim());
                    gaugeChart.setRange(value);
                    
                } catch (NumberFormatException e) {
                    System.out.println("Invalid range: " + pValue);
                }

            } else if (name.startsWith("pointercolor")) {
                // pointercolor and bordercolor are matched above the pointer and border branches,
                // whose shorter prefixes would also catch them.
                gaugeChart.setPointerColor(index, createColor(pValue.trim()));

            } else if (name.startsWith("sectorcolor")) {
                gaugeChart.setSectorColor(index, createColor(pValue.trim()));

            } else if (name.startsWith("bordercolor")) {
                gaugeChart.setBorderColor(index, createColor(pValue.trim()));

            } else if (name.startsWith("pointer")) {
                // Value then optional color, e.g. "42.5,c" sets the pointer at the index to 42.5
                // and colors it; a bad number skips the value but a color is still read.
                StringTokenizer st = new StringTokenizer(pValue.trim(), ",");
                
                if (st.hasMoreTokens()) {
                    try {
                        double val = (new Double(st.nextToken().trim())).doubleValue();
                        gaugeChart.setPointer(index, val);
                        
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid pointer value: " + pValue);
                    }
                }

                if (st.hasMoreTokens()) {
					Color color = createColor(((String) st.nextElement()).trim());
					gaugeChart.setPointerColor(index, color);
				}

            } else if (name.startsWith("sectorhighlight")) {
                // Start angle, stop angle, then an optional color; the highlight is set only when
                // both angles parse, e.g. "30,90" spans 30 to 90.
                StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                if (st.hasMoreTokens()) {
                    try {
                        double startAngle = (new Double(st.nextToken().trim())).doubleValue();
                        if (st.hasMoreTokens()) {
                            double stopAngle = (new Double(st.nextToken().trim())).doubleValue();
                            gaugeChart.setSectorHighlight(index, startAngle, stopAngle);
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid angles: " + pValue);
                    }
                }

                if (st.hasMoreTokens()) {
					Color color = createColor(((String) st.nextElement()).trim());
					gaugeChart.setSectorColor(index, color);
				}

            } else if (name.startsWith("border")) {
                // An integer width, then an optional color, for the border at the index.
                StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                if (st.hasMoreTokens()) {
                    try {
                        int width = (new Integer(st.nextToken().trim())).intValue();
						gaugeChart.setBorder(index, width);
						
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid pointer value: " + pValue);
                    }
                }

                if (st.hasMoreTokens()) {
					Color color = createColor(((String) st.nextElement()).trim());
					gaugeChart.setBorderColor(index, color);
				}

            } else if (name.equals("foreground")) {
                // Blank or unusable input resets the gauge foreground to black.
                if (pValue != null && pValue.trim().length() > 0) {
                    Color foreground = createColor(pValue);
                    if (foreground != null) {
                        gaugeChart.setForeground(foreground);

                    } else {
                        gaugeChart.setForeground(Color.black);
                    }

                } else {
                    gaugeChart.setForeground(Color.black);
                }

            } else if (name.equals("background")) {
                // Same two-color rule and fallbacks as the plotter background.
                if (pValue != null && pValue.trim().length() > 0) {
                    StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                    if (st.hasMoreTokens()) {
                        Color background = createColor((String) st.nextElement());
                        
                        if (background != null) {
                            gaugeChart.setBackground(background);
                        
                        } else {
                            gaugeChart.setBackground(new Color(231, 221, 231));
                        }
                    }
                    
                    if (st.hasMoreTokens()) {
                        Color background2 = createColor((String) st.nextElement());
                        
                        if (background2 != null) {
                            gaugeChart.setBackground2(background2);

                        } else {
                            gaugeChart.setBackground2(null);
                        }
                    }

                } else {
                    gaugeChart.setBackground(new Color(231, 221, 231));
                    gaugeChart.setBackground2(null);
                }

            } else if (name.equals("chartforeground")) {
                // Unlike the plotter, the gauge falls back to black here.
                if (pValue != null && pValue.trim().length() > 0) {
                    Color chartForeground = createColor(pValue);
                    if (chartForeground != null) {
                        gaugeChart.setChartForeground(chartForeground);

                    } else {
                        gaugeChart.setChartForeground(Color.black);
                    }

                } else {
                    gaugeChart.setChartForeground(Color.black);
                }

            } else if (name.equals("chartbackground")) {
                if (pValue != null && pValue.trim().length() > 0) {
                    StringTokenizer st = new StringTokenizer(pValue.trim(), ",");

                    if (st.hasMoreTokens()) {
                        Color chartBackground = createColor((String) st.nextElement());

                        if (chartBackground != null) {
                            gaugeChart.setChartBackground(chartBackground);
                            
                        } else {
                            gaugeChart.setChartBackground(Color.white);
                        }
                    }

                    if (st.hasMoreTokens()) {
                        Color chartBackground2 = createColor((String) st.nextElement());

                        if (chartBackground2 != null) {
                            gaugeChart.setChartBackground2(chartBackground2);

                        } else {
                            gaugeChart.setChartBackground2(null);
                        }
                    }

                } else {
                    gaugeChart.setChartBackground(Color.white);
                    gaugeChart.setChartBackground2(null);
                }
            }
            
        } else if (chartType.equals("spline") && theChart != null) {
            // Every spline parameter goes to the base loader with the lower-cased name.
            super.setParameter(name, pValue);
        }
    }
    
    /**
     * For the plotter, a non-null image is added under its parameter name and then linked by that
     * name to the grid, a legend entry or plot points; other types use the base loader. A null
     * image is not added, but it still clears the grid link, a legend link or a per-series plot
     * link.
     */
    protected void setImage(String name, Image image) {
        if (chartType.equals("plotter")) {
            if (image != null) {
                plotterChart.addImage(name, image);
            }

            // The grid is linked through the fixed key gridimage, while the name test ignores
            // case.
            if (name.equalsIgnoreCase("gridimage")) {

                if (image != null) {
                    plotterChart.setGridImage("gridimage");
                    
                } else {
                    plotterChart.setGridImage(null);
                }

            } else if (name.startsWith("legendimage_")) {
                try {
                    // legendimage_2 reads index 2 and links the image stored under the full name;
                    // a bad suffix is printed.
                    int index = Integer.parseInt(name.substring(name.indexOf("_")+1));

                    if (image != null) {
                        plotterChart.setLegendImage(index, name);

                    } else {
                        plotterChart.setLegendImage(index, null);
                    }
                } catch (NumberFormatException e) { System.out.println("Invalid legend index: " + name); }
                
            } else if (name.equals("plotimage")) {
                // Bare plotimage applies to every series via -1 and only when an image is present;
                // a null image leaves the links as they were.
                if (image != null) {
                    plotterChart.setPlotImage(-1, name);
                }

            } else if (name.startsWith("plotimage_")) {
                try {
                    // plotimage_1 reads series 1 and links or clears that series' image by name.
                    int index = Integer.parseInt(name.substring(name.indexOf("_")+1));

                    if (image != null) {
                        plotterChart.setPlotImage(index, name);

                    } else {
                        plotterChart.setPlotImage(index, null);
                    }
                } catch (NumberFormatException e) { System.out.println("Invalid series index: " + name); }
                
            }

        } else {
            super.setImage(name, image);
        }
    }
}
