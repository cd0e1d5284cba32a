/*
 * Feeds name=value parameters through ChartDataLoader into bar, line and pie charts, then paints
 * them and checks geometry and pixels. load builds a Hashtable with lower-cased keys, picks the
 * chart class from the type, and sets the type and the chart on the loader before handing over the
 * parameters. The tests cover bar heights and colours, line sample points, axis label placement,
 * pie slice areas, labels and mouse rotation, overlays drawn on the base chart's scale, a number
 * that can't be parsed, graph insets, free labels, and an empty flag value.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.junit.Test;

public class ChartDataLoaderTest
{
    /** Loads name=value parameters into a new chart of the type, as the applet and servlet do. */
    static Chart load(String type, String... params)
    {
        // A raw Hashtable is used, matching what setParameters takes here. Keys are lower-cased,
        // and the value is everything after the first '='.
        Hashtable table = new Hashtable();
        for(String p : params)
            table.put(p.substring(0, p.indexOf('=')).toLowerCase(), p.substring(p.indexOf('=') + 1));
        ChartDataLoader loader = new ChartDataLoader();
        loader.setChartType(type);
        // Any type other than bar or line gives a PieChart.
        Chart chart = type.equals("bar") ? new BarChart() : type.equals("line") ? new LineChart() : new PieChart();
        loader.setChart(chart);
        loader.setParameters(table);
        return chart;
    }

    /**
     * Series 0 ends at 100, and range=100 fixes the top of the scale, so each bar's height is its
     * value divided by 100, relative to that last bar.
     */
    static final String[] PAGE = {"seriesCount=2", "sampleValues_0=10,40,70,100", "sampleValues_1=90,60,30,20",
        "sampleLabels=Q1,Q2,Q3,Q4", "seriesLabels=North,South", "chartTitle=Sales", "legendOn=true",
        "valueLabelsOn=true", "range=100"};

    @Test
    public void barChartFromParameters()
    {
        BarChart chart = (BarChart)load("bar", PAGE);
        BufferedImage img = BarChartTest.paint(chart, 400, 300);
        assertEquals("Sales", chart.getTitle());
        // Bar (0, 3) holds 100. Series 1's bars of 90, 60, 30 and 20 must be 0.9, 0.6, 0.3 and 0.2
        // of its height.
        Rectangle top = chart.getBarBounds(0, 3);
        for(int i = 0; i < 4; i++)
            assertEquals(chart.getSampleValue(1, i) / 100.0, chart.getBarBounds(1, i).height / (double)top.height, 0.02);
        // The pixel 3 right of and 30 below the top-left corner of series 1's first bar, value 90,
        // must be the series colour.
        assertEquals(chart.getSampleColor(1).getRGB(), img.getRGB(chart.getBarBounds(1, 0).x + 3, chart.getBarBounds(1, 0).y + 30));
    }

    @Test
    public void lineChartFromParameters()
    {
        String[] page = java.util.Arrays.copyOf(PAGE, PAGE.length + 1);
        // antialias=false is appended to a copy of PAGE so that the midpoint pixel of the line can
        // be compared with the exact series colour.
        page[PAGE.length] = "antialias=false";
        LineChart chart = (LineChart)load("line", page);
        BufferedImage img = BarChartTest.paint(chart, 400, 300);
        Rectangle graph = chart.getGraphBounds();
        for(int i = 0; i < 4; i++)
        {
            // Each point's y must be the graph bottom minus value / 100 of the graph height,
            // within 2 pixels. For example, 40 on a 200-pixel graph lands 80 pixels above the
            // bottom.
            Point p = chart.getSamplePoint(0, i);
            assertEquals(graph.y + graph.height - chart.getSampleValue(0, i) / 100.0 * graph.height, p.y, 2);
        }
        // The pixel halfway between samples 1 and 2 lies on the segment joining them.
        Point a = chart.getSamplePoint(0, 1), b = chart.getSamplePoint(0, 2);
        assertEquals(chart.getSampleColor(0).getRGB(), img.getRGB((a.x + b.x) / 2, (a.y + b.y) / 2));
    }

    @Test
    public void sampleAxisLabelGoesBelowTheSampleLabels()
    {
        LineChart chart = (LineChart)load("line", "sampleValues=10,40,70,100", "sampleLabels=Q1,Q2,Q3,Q4",
            "sampleLabelsOn=true", "sampleLabelStyle=below", "sampleAxisLabel=Quarter");
        BufferedImage img = BarChartTest.paint(chart, 400, 300);
        Rectangle graph = chart.getGraphBounds();
        // Rows below the graph are scanned. An 8-pixel strip at the graph's left edge keeps the
        // lowest row with black, and a 30-pixel strip at the centre keeps the highest. The centre
        // strip's first black row must come below the last black row of the left strip.
        int below = graph.y + graph.height + 4;
        int labelsBottom = 0, axisLabelTop = 300;
        for(int y = below; y < 300; y++)
        {
            if(BarChartTest.count(img, new Rectangle(graph.x, y, 8, 1), java.awt.Color.black) > 0)
                labelsBottom = y;
            if(BarChartTest.count(img, new Rectangle(graph.x + graph.width / 2 - 15, y, 30, 1), java.awt.Color.black) > 0)
                axisLabelTop = Math.min(axisLabelTop, y);
        }
        assertTrue(labelsBottom > below);
        assertTrue(axisLabelTop + " > " + labelsBottom, axisLabelTop > labelsBottom);
    }

    @Test
    public void pieSlicesInProportion()
    {
        PieChart chart = (PieChart)load("pie", "sampleValues=10,20,30,40", "legendOn=true");
        BarChartTest.paint(chart, 400, 300);
        // Slice i holds 10 × (i + 1), so its area must be i + 1 times the first slice's, within
        // 0.05.
        double first = area(chart.getSlicePolygon(0, 0));
        for(int i = 1; i < 4; i++)
            assertEquals(i + 1, area(chart.getSlicePolygon(0, i)) / first, 0.05);
    }

    @Test
    public void pieLabelsOfSeveralSeries()
    {
        // outside labels while a sample of the first series has no value
        PieChart chart = (PieChart)load("pie", "seriesCount=2", "sampleValues_0=10,,30", "sampleValues_1=20,40,60",
            "valueLabelsOn=true", "valueLabelStyle=outside");
        // The first chart is only painted; it passes if that raises no exception.
        BarChartTest.paint(chart, 400, 300);
        // pointing labels of several series that have one sample each
        chart = (PieChart)load("pie", "seriesCount=3", "sampleValues_0=10", "sampleValues_1=20", "sampleValues_2=30",
            "valueLabelsOn=true", "valueLabelStyle=pointing");
        Rectangle left = new Rectangle(0, 0, 150, 300);
        // The pointing labels must put more than 10 black pixels into the left 150 pixels.
        assertTrue(BarChartTest.count(BarChartTest.paint(chart, 400, 300), left, java.awt.Color.black) > 10);
    }

    static void mouse(PieChart chart, int id, Point p)
    {
        // The event goes straight to the chart's processEvent, with a click count of 1 and no
        // modifiers.
        chart.processEvent(new java.awt.event.MouseEvent(chart, id, 0, 0, p.x, p.y, 1, false));
    }

    @Test
    public void pieRotationByTheMouse()
    {
        // a press on a legend entry, then a drag, rotates no pie
        PieChart chart = (PieChart)load("pie", "seriesCount=2", "sampleValues_0=10,20,30", "sampleValues_1=30,20,10",
            "seriesLabels=North,South", "legendOn=true", "pieRotationOn=true");
        BarChartTest.paint(chart, 400, 300);
        // The entry bounds are read from the legend renderer after painting. The press lands 4
        // pixels inside the first entry, and the drag moves 36 pixels straight down.
        Rectangle entry = chart.legendRenderer.elementBounds[0];
        mouse(chart, java.awt.event.MouseEvent.MOUSE_PRESSED, new Point(entry.x + 4, entry.y + 4));
        mouse(chart, java.awt.event.MouseEvent.MOUSE_DRAGGED, new Point(entry.x + 4, entry.y + 40));

        // a selected detached slice is still hit after the pie was turned by a quarter
        chart = (PieChart)load("pie", "sampleValues=10,20,30,40", "pieRotationOn=true");
        BarChartTest.paint(chart, 400, 300);
        Polygon slice = chart.getSlicePolygon(0, 3);
        // The polygon's first vertex is used as the turning point. The press 30 pixels to its
        // right, then a drag to 30 pixels above it, turns the pie.
        Point center = new Point(slice.xpoints[0], slice.ypoints[0]);
        mouse(chart, java.awt.event.MouseEvent.MOUSE_PRESSED, new Point(center.x + 30, center.y));
        mouse(chart, java.awt.event.MouseEvent.MOUSE_DRAGGED, new Point(center.x, center.y - 30));
        chart.setSelectionStyle(PieChartRenderer.SELECTION_STYLE_DETACHED);
        chart.setSelection(0, 3, true);
        BarChartTest.paint(chart, 400, 300);
        // The sample centre reported after the repaint must fall on sample 3 when checked.
        Point inside = chart.renderer.getSampleCenter(0, 3);
        assertEquals(3, chart.checkSelection(inside).getIndex());
    }

    /**
     * Uses the shoelace formula, half the absolute sum of the cross products of consecutive
     * vertices. The index j wraps the last vertex back to the first.
     */
    static double area(Polygon p)
    {
        double s = 0;
        for(int k = 0; k < p.npoints; k++)
        {
            int j = (k + 1) % p.npoints;
            s += p.xpoints[k] * p.ypoints[j] - p.xpoints[j] * p.ypoints[k];
        }
        return Math.abs(s / 2);
    }

    @Test
    public void overlayLineIsDrawnOverTheBars()
    {
        Hashtable table = new Hashtable();
        table.put("samplevalues", "10,40,70,100");
        table.put("overlay", "line");
        ChartDataLoader loader = new ChartDataLoader();
        loader.setChartType("bar");
        BarChart chart = new BarChart();
        loader.setChart(chart);
        loader.setParameters(table);
        Hashtable overlay = new Hashtable();
        overlay.put("samplevalues", "5,40,20,30");
        overlay.put("samplecolors", "#00ff00");
        // The overlay's parameters go through the loader returned for the overlay prefix, after
        // the base parameters have declared overlay=line.
        loader.getOverlayDataLoader("overlay").setParameters(overlay);
        BufferedImage img = BarChartTest.paint(chart, 300, 200);

        LineChart line = (LineChart)chart.getOverlayChart(0);
        // The overlay values are 40 at sample 1 and 20 at sample 2, so sample 1 must lie higher,
        // with the smaller y.
        Point high = line.getSamplePoint(0, 1), low = line.getSamplePoint(0, 2);
        assertTrue(high.y < low.y);
        Rectangle bar = chart.getBarBounds(0, 1);
        assertTrue(high.x > bar.x && high.x < bar.x + bar.width);
        // Overlay sample 1 and bar 1 both hold 40, so the line's point must match the bar's top
        // within 1 pixel.
        assertEquals("on the bars' scale", bar.y, high.y, 1);
        chart.setRange(0, 50);
        BarChartTest.paint(chart, 300, 200);
        // After the range becomes 0 to 50 and the chart is repainted, the point must still track
        // the bar's new top.
        assertEquals("the line follows the range", chart.getBarBounds(0, 1).y, line.getSamplePoint(0, 1).y, 1);
        // img is the first paint, made at the original range. More than 50 pixels of the overlay's
        // green must fall inside the graph.
        assertTrue(BarChartTest.count(img, chart.getGraphBounds(), java.awt.Color.green) > 50);
    }

    @Test
    public void valueThatIsNotANumberLeavesItsSampleEmpty()
    {
        Chart chart = load("bar", "sampleValues_0=10,abc,30");
        // abc can't be parsed: the sample count stays 3, sample 1 has no value, and sample 2 still
        // reads 30.
        assertEquals(3, chart.getSampleCount());
        assertFalse(chart.getSample(0, 1).hasValue());
        assertEquals(30, chart.getSampleValue(0, 2), 0);
    }

    @Test
    public void graphInsetsAreTopRightBottomLeft()
    {
        // Insets are given as top, right, bottom, left. On a 400 by 300 chart, 20, 30, 40, 50 give
        // x 50, y 20, a right edge at 370 and a bottom at 260.
        Chart chart = load("bar", "sampleValues=1,2", "graphInsets=20,30,40,50");
        BarChartTest.paint(chart, 400, 300);
        Rectangle graph = chart.getGraphBounds();
        assertEquals(50, graph.x);
        assertEquals(20, graph.y);
        assertEquals(400 - 30, graph.x + graph.width, 1);
        assertEquals(300 - 40, graph.y + graph.height, 1);
    }

    @Test
    public void freeLabelsAtPixelAndRelativePositions()
    {
        // label_1 gives the pixel position 10, 50, and label_2 gives 0.5, 0.5, which on a 400 by
        // 300 chart must mean 200, 150. Both positions are the label's bottom-left corner.
        Chart chart = load("bar", "sampleValues=1,2", "label_1=Pixel,10,50", "label_2=Half,0.5,0.5", "labelURL_2=http://localhost/x");
        // The size is set without painting, so the label bounds must already be available.
        chart.setSize(400, 300);
        Rectangle pixel = chart.getLabelBounds("label_1"), half = chart.getLabelBounds("label_2");
        assertEquals(new Point(10, 50), new Point(pixel.x, pixel.y + pixel.height));
        assertEquals(new Point(200, 150), new Point(half.x, half.y + half.height));
        assertEquals("label_2", chart.getLabelAtPoint(half.x + 2, half.y + 2));
        assertEquals("http://localhost/x", chart.labelUrls.get("label_2"));
        // A point at 390, 10, away from both labels, must find no label.
        assertNull(chart.getLabelAtPoint(390, 10));
    }

    @Test
    public void emptyOutlineOffLeavesTheOutlineOn()
    {
        // An empty outlineOff value must leave series 0 outlined, and loading must still go on to
        // set the title.
        LineChart chart = (LineChart)load("line", "sampleValues=1,2", "outlineOff=", "chartTitle=Loaded");
        assertTrue(chart.isOutlineOn(0));
        assertEquals("Loaded", chart.getTitle());
    }
}
