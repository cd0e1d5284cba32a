/*
 * Checks BarChart by painting it into an RGB image and reading back pixels together with the
 * bounds the chart reports after that paint. paint sizes the chart to the image before drawing,
 * and count tallies exact-colour pixels in a rectangle clipped to the image. The tests compare bar
 * heights with the tallest bar, probe bar centres for series colours, and look for legend, title
 * and label pixels in regions placed relative to the graph bounds. They also repaint after changes
 * of size, series count, values or labels. Some tests pass as long as painting completes without
 * an exception.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BarChartTest
{
    /**
     * The chart is sized to the image before it paints, so the bounds it reports afterwards can be
     * checked against pixels of this image; the Graphics is disposed once painting ends.
     */
    static BufferedImage paint(GenericChart chart, int width, int height)
    {
        chart.setSize(width, height);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        chart.paint(g);
        g.dispose();
        return img;
    }

    /**
     * Both axes are clipped to the image, so callers may pass areas that run past the edge, such
     * as Rectangle(x, 0, 400, 300) on a 400 by 300 image. Only pixels whose RGB equals the colour
     * exactly are counted, so blended edge pixels add nothing.
     */
    static int count(BufferedImage img, Rectangle area, Color color)
    {
        int n = 0;
        for(int x = Math.max(0, area.x); x < Math.min(img.getWidth(), area.x + area.width); x++)
            for(int y = Math.max(0, area.y); y < Math.min(img.getHeight(), area.y + area.height); y++)
                if(img.getRGB(x, y) == color.getRGB())
                    n++;
        return n;
    }

    @Test
    public void paintsBarsLegendAndTitle()
    {
        BarChart chart = new BarChart();
        chart.setSeriesCount(2);
        chart.setSampleCount(3);
        chart.setSampleValues(0, new double[] {20, 50, 80});
        chart.setSampleValues(1, new double[] {40, 10, 100});
        chart.setSampleLabels(new String[] {"Q1", "Q2", "Q3"});
        chart.setSeriesLabels(new String[] {"North", "South"});
        chart.setLegendOn(true);
        chart.setTitle("Sales");
        chart.setTitleOn(true);
        BufferedImage img = paint(chart, 400, 300);

        // Series 1 sample 2 holds 100, the largest value, so its height is the reference. A bar of
        // 20 must then be 0.2 of that height, and one of 50 must be 0.5, each within 0.02.
        Rectangle full = chart.getBarBounds(1, 2);
        for(int series = 0; series < 2; series++)
            for(int sample = 0; sample < 3; sample++)
            {
                Rectangle bar = chart.getBarBounds(series, sample);
                assertEquals(chart.getSampleValue(series, sample) / 100.0, bar.height / (double)full.height, 0.02);
                // The centre pixel of every bar must carry exactly its series colour.
                assertEquals(chart.getSampleColor(series).getRGB(), img.getRGB(bar.x + bar.width / 2, bar.y + bar.height / 2));
            }
        Rectangle graph = chart.getGraphBounds();
        // Everything right of the graph is searched; count clips the oversized rectangle to the
        // image. More than 4 pixels of a series colour there is taken as that series' legend box.
        Rectangle right = new Rectangle(graph.x + graph.width + 1, 0, 400, 300);
        assertTrue("legend boxes", count(img, right, chart.getSampleColor(0)) > 4 && count(img, right, chart.getSampleColor(1)) > 4);
        // The title is looked for in a 100-pixel strip around the horizontal middle, above the
        // graph's top edge, as more than 20 black pixels.
        assertTrue("title", count(img, new Rectangle(150, 0, 100, graph.y), Color.black) > 20);
    }

    @Test
    public void legendOfMoreSeriesThanLegendLabels()
    {
        BarChart chart = new BarChart();
        chart.setSeriesCount(3);
        chart.setSampleCount(2);
        for(int series = 0; series < 3; series++)
            chart.setSampleValues(series, new double[] {20 + series, 50});
        // There are three series but only two legend labels, and the legend is reversed. A box is
        // still required for every series, including the third.
        chart.setLegendLabels(new String[] {"North", "South"});
        chart.setLegendOn(true);
        chart.setLegendReverseOn(true);
        BufferedImage img = paint(chart, 400, 300);
        Rectangle graph = chart.getGraphBounds();
        Rectangle right = new Rectangle(graph.x + graph.width + 1, 0, 400, 300);
        for(int series = 0; series < 3; series++)
            assertTrue("legend box " + series, count(img, right, chart.getSampleColor(series)) > 4);
    }

    @Test
    public void rotatedLabelsWithTheLabelCacheTurnedOff()
    {
        BarChart chart = new BarChart();
        chart.setSampleValues(0, new double[] {10, 20, 30});
        chart.setSampleLabels(new String[] {"one", "two", "three"});
        chart.setSampleLabelsOn(true);
        chart.setValueLabelsOn(true);
        chart.setLabelAngle("sampleLabelAngle", 45);
        chart.setLabelAngle("valueLabelAngle", 90);
        // The first paint uses the default cache size. The test asserts nothing and passes if
        // painting and changing values with rotated labels raise no exception.
        paint(chart, 300, 200);
        try
        {
            Renderer.setLabelAngleCacheSize(0);
            paint(chart, 400, 300);
            chart.setSampleValues(0, new double[] {30, 20, 10});
        }
        finally
        {
            // The cache size is set through a static method on Renderer, so it is put back in
            // finally to keep the zero size from reaching other tests.
            Renderer.setLabelAngleCacheSize(900);
        }
    }

    @Test
    public void valueLinesCrossTheGraphBetweenTheRangeEnds()
    {
        BarChart chart = new BarChart();
        chart.setSampleValues(0, new double[] {10, 20, 30, 20, 10});
        chart.setRange(0, 100);
        chart.setValueLinesOn(true);
        chart.setValueLinesColor(Color.magenta);
        BufferedImage img = paint(chart, 400, 300);
        Rectangle graph = chart.getGraphBounds();
        // With the range 0 to 100, a value line at 50 crosses the vertical middle of the graph. In
        // a 3-pixel band around that row, more than half the graph width must be magenta.
        int middle = graph.y + graph.height / 2;
        assertTrue(count(img, new Rectangle(graph.x, middle - 1, graph.width, 3), Color.magenta) > graph.width / 2);
    }

    @Test
    public void barLabelsReplaceSampleLabelsBelowTheBars()
    {
        BarChart chart = new BarChart();
        chart.setSampleValues(0, new double[] {10, 20, 30, 40, 50});
        chart.setBarLabels(new String[] {"one", "two", "three", "four", "five"});
        chart.setBarLabelsOn(true);
        BufferedImage img = paint(chart, 300, 200);
        Rectangle graph = chart.getGraphBounds();
        // Black is sought in the strip from 2 pixels below the graph to the image bottom. After
        // bar labels are switched off, the same strip must hold no black at all.
        assertTrue(count(img, new Rectangle(graph.x, graph.y + graph.height + 2, graph.width, 200), Color.black) > 10);

        chart.setBarLabelsOn(false);
        img = paint(chart, 300, 200);
        graph = chart.getGraphBounds();
        assertEquals(0, count(img, new Rectangle(graph.x, graph.y + graph.height + 2, graph.width, 200), Color.black));
    }

    @Test
    public void barsFollowANewSize()
    {
        BarChart chart = new BarChart();
        chart.setSampleValues(0, new double[] {10, 20, 30, 40, 50});
        paint(chart, 300, 200);
        paint(chart, 600, 400);
        // These bounds come from the second paint, at 600 by 400. The last bar's bottom must sit
        // on the graph bottom within 1 pixel, and its x must lie beyond 300, the first canvas's
        // width.
        Rectangle graph = chart.getGraphBounds(), bar = chart.getBarBounds(0, 4);
        assertEquals(graph.y + graph.height, bar.y + bar.height, 1);
        assertTrue(bar.x > 300);
    }

    @Test
    public void stackedBarsSitOnTopOfEachOther()
    {
        BarChart chart = new BarChart();
        chart.setSeriesCount(2);
        chart.setSampleValues(0, new double[] {20, 20, 20, 20, 20});
        chart.setSampleValues(1, new double[] {30, 30, 30, 30, 30});
        chart.setBarType(1);
        paint(chart, 300, 200);
        // With bar type 1, both series' first bars must share an x. The upper bar's bottom must
        // meet the lower bar's top within 1 pixel.
        Rectangle lower = chart.getBarBounds(0, 0), upper = chart.getBarBounds(1, 0);
        assertEquals(lower.x, upper.x);
        assertEquals(lower.y, upper.y + upper.height, 1);
    }

    @Test
    public void versionPrintsFromTheCommandLine()
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.out;
        // System.out is swapped to capture what Chart.main prints. The finally restores it even if
        // main throws.
        System.setOut(new java.io.PrintStream(out));
        try
        {
            Chart.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        assertTrue(out.toString().contains(GenericChart.getVersion()));
    }

    @Test
    public void chartWithNoSeriesIsPaintedAgain()
    {
        BarChart chart = new BarChart();
        chart.setSampleValues(0, new double[] {10, 20, 30});
        // Series 0 has values, then the series count drops to 0. Painting before and after a
        // change of sample count must not throw.
        chart.setSeriesCount(0);
        paint(chart, 300, 200);
        chart.setSampleCount(4);
        paint(chart, 300, 200);
    }

    @Test
    public void labelPointingAtACutBarLeavesTheBarWhole()
    {
        BarChart chart = new BarChart();
        chart.setSampleValues(0, new double[] {10, 100, 30});
        chart.setRange(0, 50);
        paint(chart, 300, 200);
        // With the range 0 to 50, the value 100 puts the bar's top above the graph's top edge. A
        // copy is kept, so the comparison uses the values from this paint even if the chart later
        // changes the object it returned.
        Rectangle bar = new Rectangle(chart.getBarBounds(0, 1));
        assertTrue(bar.y < chart.getGraphBounds().y);
        chart.setLabel("note", "Peak", 10, 10, 1, 0);
        paint(chart, 300, 200);
        // Adding a free label and repainting must leave the cut bar's bounds exactly as they were.
        assertEquals(bar, chart.getBarBounds(0, 1));
    }
}
