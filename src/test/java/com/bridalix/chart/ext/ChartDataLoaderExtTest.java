/*
 * Tests of ChartDataLoaderExt and the ext chart types it builds. load turns name=value strings
 * into a Hashtable with lower-cased keys, sets the chart type, lets the loader adopt or create the
 * chart, applies the parameters, then sizes the chart to 400x300 and paints it into an RGB image.
 * Each test then checks the chart's own state, such as samples, points and bounds, against pixels
 * found with centroid. centroid returns the mean x, the mean y and the count of pixels that
 * exactly match a color inside a rectangle.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.junit.Test;

import com.bridalix.chart.LineChart;

public class ChartDataLoaderExtTest
{
    /**
     * Holds the component the last load returned, so tests can cast it to the concrete chart type.
     */
    Component chart;

    /** Loads the parameters through ChartDataLoaderExt, as the applet does for ext chart types. */
    BufferedImage load(String type, String... params)
    {
        // The gauge type is given a ready-made GaugeChart; for every other type null is passed so
        // the loader creates the chart.
        return load(type.equals("gauge") ? new GaugeChart() : null, type, params);
    }

    /** Loads the parameters into the given chart, or into one the loader creates when it is null. */
    BufferedImage load(Component given, String type, String... params)
    {
        Hashtable table = new Hashtable();
        for(String p : params)
            table.put(p.substring(0, p.indexOf('=')).toLowerCase(), p.substring(p.indexOf('=') + 1));
        ChartDataLoaderExt loader = new ChartDataLoaderExt();
        loader.setChartType(type);
        chart = loader.setChart(given);
        loader.setParameters(table);
        // The size is set before painting so the chart lays itself out for the 400x300 image.
        chart.setSize(400, 300);
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        chart.paint(g);
        g.dispose();
        return img;
    }

    static double[] centroid(BufferedImage img, Rectangle area, Color color)
    {
        double x = 0, y = 0, n = 0;
        for(int i = area.x; i < area.x + area.width; i++)
            for(int j = area.y; j < area.y + area.height; j++)
                if(img.getRGB(i, j) == color.getRGB())
                {
                    x += i;
                    y += j;
                    n++;
                }
        // When no pixel matches, n is 0 and both means are NaN, so callers that may find nothing
        // check only the count at index 2.
        return new double[] {x / n, y / n, n};
    }

    @Test
    public void timeLinePlacesSamplesByTheirTimes()
    {
        // The two hours from 10:00 to 12:00 at a 1800 scale yield five slots: 10:00→0, 10:30→1,
        // 11:30→3, 12:00→4. The 11:00 slot stays NaN with a null label, and the unparsable xx plot
        // adds nothing.
        BufferedImage img = load("time_line", "timeFormatInput=HH:mm", "timeFormatOut=HH:mm", "lowerTime=10:00",
            "upperTime=12:00", "timeScale=1800", "timePlots=10:00|10,10:30|40,11:30|25,12:00|60,xx|5",
            "autoTimeLabelsOn=true", "sampleLabelStyle=below", "antialias=false");
        LineChart line = (LineChart)chart;
        assertEquals(5, line.getSampleCount());
        assertArrayEquals(new double[] {10, 40, Double.NaN, 25, 60}, line.getSampleValues(0), 0);
        assertArrayEquals(new String[] {"10:00", "10:30", null, "11:30", "12:00"}, line.getSampleLabels());
        Point a = line.getSamplePoint(0, 1), b = line.getSamplePoint(0, 3);
        // The midpoint between samples 1 and 3 lies over the empty slot. Finding the series color
        // there shows the line is drawn across the gap.
        assertEquals(line.getSampleColor(0).getRGB(), img.getRGB((a.x + b.x) / 2, (a.y + b.y) / 2));
    }

    @Test
    public void millisecondTimesAreLabelledAsTheyAreRead()
    {
        load("time_line", "lowerTime=0", "upperTime=10000", "timeScale=1", "timePlots=0|10,3000|40");
        TimeLineChart line = (TimeLineChart)chart;
        // Without a time format, sample 3 maps to 3000 ms, is labelled "3000", and parsing that
        // label gives 3000 back.
        assertEquals("3000", line.createTimeLabelBySample(3));
        assertEquals(3000, line.parseTime(line.createTimeLabelBySample(3)));
    }

    @Test
    public void invalidTimeInputPatternKeepsTheLastOne()
    {
        // HH:qq is not a valid pattern, so the previous input format "ms" stays and 3000 still
        // lands at sample 3 with value 40.
        load("time_line", "timeFormatInput=HH:qq", "lowerTime=0", "upperTime=10000", "timeScale=1", "timePlots=0|10,3000|40");
        TimeLineChart line = (TimeLineChart)chart;
        assertEquals("ms", line.getTimeFormatInput());
        assertEquals(40, line.getSampleValues(0)[3], 0);
    }

    @Test
    public void splineRunsThroughItsSamples()
    {
        BufferedImage img = load("spline", "sampleValues=10,50,30,80,40", "antialias=false");
        LineChart spline = (LineChart)chart;
        int rgb = spline.getSampleColor(0).getRGB();
        for(int i = 1; i < 4; i++)
        {
            Point p = spline.getSamplePoint(0, i);
            // A 5x5 box around each interior sample point must contain the series color.
            assertTrue("sample " + i, centroid(img, new Rectangle(p.x - 2, p.y - 2, 5, 5), spline.getSampleColor(0))[2] > 0);
        }
        Point a = spline.getSamplePoint(0, 1), b = spline.getSamplePoint(0, 2);
        // The midpoint of the straight chord between samples 1 and 2 is off the curve, so the line
        // there bends.
        assertNotEquals("curved, not straight", rgb, img.getRGB((a.x + b.x) / 2, (a.y + b.y) / 2));
    }

    @Test
    public void plotterDrawsPlotsAtTheirCoordinates()
    {
        // The x range of -30 to 70 and y range of -20 to 80 each span 100 units. For example, plot
        // -20|10 sits 10% across the graph and 30% up from its bottom.
        BufferedImage img = load("plotter", "plots_0=-20|10|6,10|40|6,50|-10|6", "XLowerRange=-30", "XUpperRange=70",
            "YLowerRange=-20", "YUpperRange=80", "plotStyle=circle_filled", "antialias=false");
        PlotterChart plotter = (PlotterChart)chart;
        Rectangle graph = plotter.getGraphBounds();
        double[][] plots = plotter.getPlots(0);
        for(int i = 0; i < plots.length; i++)
        {
            Point p = plotter.getSamplePoint(0, i);
            // The expected pixel follows the linear mapping from range to graph bounds, within 2
            // pixels for rounding.
            assertEquals(graph.x + (plots[i][0] + 30) / 100 * graph.width, p.x, 2);
            assertEquals(graph.y + graph.height - (plots[i][1] + 20) / 100 * graph.height, p.y, 2);
            assertEquals(plotter.getSeriesColor(0).getRGB(), img.getRGB(p.x, p.y));
        }
    }

    @Test
    public void plotOutsideTheRangeIsNotDrawn()
    {
        // x 200 is beyond XUpperRange 80, so the plot must not show right of the graph while the
        // in-range plot does show inside.
        BufferedImage img = load("plotter", "plots_0=10|10|8,200|10|8", "XUpperRange=80", "YUpperRange=80", "plotStyle=square_filled", "antialias=false");
        PlotterChart plotter = (PlotterChart)chart;
        Rectangle graph = plotter.getGraphBounds();
        Rectangle outside = new Rectangle(graph.x + graph.width + 2, 0, 400 - graph.x - graph.width - 2, 300);
        assertEquals(0, centroid(img, outside, plotter.getSeriesColor(0))[2], 0);
        assertTrue(centroid(img, graph, plotter.getSeriesColor(0))[2] > 0);
    }

    @Test
    public void hiddenPlotDoesNotLiftTheClip()
    {
        // Series 0's plot has -1 as its third field, and series 1 draws a connected line to the
        // out-of-range x 200. That line must still be clipped to the graph after series 0 is
        // handled.
        BufferedImage img = load("plotter", "seriesCount=2", "plots_0=10|10|-1", "plots_1=10|10|8,200|70|8", "XUpperRange=80",
            "YUpperRange=80", "connectedLinesOn=true", "plotStyle=square_filled", "antialias=false");
        PlotterChart plotter = (PlotterChart)chart;
        Rectangle graph = plotter.getGraphBounds();
        Rectangle outside = new Rectangle(graph.x + graph.width + 2, 0, 400 - graph.x - graph.width - 2, 300);
        assertTrue(centroid(img, graph, plotter.getSeriesColor(1))[2] > 0);
        assertEquals(0, centroid(img, outside, plotter.getSeriesColor(1))[2], 0);
    }

    @Test
    public void plotLabelsBelowWithASeriesWithoutLabels()
    {
        // Series 0 reports null plot labels while series 1 has A and B. The test only requires
        // that layout with labels below still ends with a positive graph height.
        PlotterChart given = new PlotterChart()
        {
            public String[] getPlotLabels(int series)
            {
                return series == 0 ? null : super.getPlotLabels(series);
            }
        };
        load(given, "plotter", "seriesCount=2", "plots_0=10|10|6,20|30|6", "plots_1=40|10|6|A,60|30|6|B", "plotLabelsOn=true",
            "plotLabelStyle=below", "XUpperRange=80", "YUpperRange=80", "antialias=false");
        assertTrue(given.getGraphBounds().height > 0);
    }

    @Test
    public void gaugePointsAtItsValue()
    {
        // Counting red pixels over the whole image locates the pointer. Against the 200-pixel
        // centre of the 400-wide image, 25 of 100 must average left of 190 and 75 right of 210.
        double[] low = centroid(load("gauge", "pointer=25,#ff0000", "range=100"), new Rectangle(0, 0, 400, 300), Color.red);
        double[] high = centroid(load("gauge", "pointer=75,#ff0000", "range=100"), new Rectangle(0, 0, 400, 300), Color.red);
        assertTrue(low[2] > 20 && high[2] > 20);
        assertTrue("25 points left", low[0] < 190);
        assertTrue("75 points right", high[0] > 210);
    }

    @Test
    public void gaugeRepaintsAfterASetter()
    {
        final int[] repaints = {0};
        GaugeChart gauge = new GaugeChart()
        {
            public void repaint()
            {
                repaints[0]++;
            }
        };
        // The counter is reset after construction so only the two setter calls are counted; each
        // must request exactly one repaint.
        repaints[0] = 0;
        gauge.setTitle("Speed");
        gauge.setPointer(0, 75);
        assertEquals(2, repaints[0]);
    }

    @Test
    public void gaugeTitleIsDrawnInBlackByDefault()
    {
        // Compares black pixels in the top 22-pixel band with and without a title. A title adds
        // more than 20, showing it is drawn in black with no color given.
        Rectangle top = new Rectangle(0, 0, 400, 22);
        double[] with = centroid(load("gauge", "title=Speed", "range=100"), top, Color.black);
        double[] without = centroid(load("gauge", "range=100"), top, Color.black);
        assertTrue(with[2] > without[2] + 20);
    }
}
