package com.bridalix.chart;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** ChartApplet as a page starts it: parameters through an AppletStub, then init() and start(). */
public class ChartAppletTest
{
    static ChartApplet start(File page, String... params) throws Exception
    {
        Map<String, String> table = new HashMap<String, String>();
        for(String p : params)
            table.put(p.substring(0, p.indexOf('=')).toLowerCase(), p.substring(p.indexOf('=') + 1));
        URL base = page.toURI().toURL();
        ChartApplet applet = new ChartApplet();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() {return true;}
            public URL getDocumentBase() {return base;}
            public URL getCodeBase() {return base;}
            public String getParameter(String name) {return table.get(name.toLowerCase());}
            public AppletContext getAppletContext() {return null;}
            public void appletResize(int width, int height) {}
        });
        applet.setSize(400, 300);
        applet.init();
        applet.start();
        applet.doLayout();
        return applet;
    }

    static File folder() throws Exception
    {
        File dir = Files.createTempDirectory("page").toFile();
        dir.deleteOnExit();
        return new File(dir, "page.html");
    }

    static void write(File page, String name, String text) throws Exception
    {
        Files.write(new File(page.getParentFile(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pageParametersPaintTheChart() throws Exception
    {
        ChartApplet applet = start(folder(), "chart=bar", "sampleValues_0=20,60,100", "chartTitle=Page");
        BarChart chart = (BarChart)applet.theChart;
        BarChartTest.paint(chart, 400, 300);
        assertEquals("Page", chart.getTitle());
        Rectangle top = chart.getBarBounds(0, 2);
        assertEquals(0.2, chart.getBarBounds(0, 0).height / (double)top.height, 0.02);
        assertEquals(0.6, chart.getBarBounds(0, 1).height / (double)top.height, 0.02);
        applet.stop();
    }

    @Test
    public void overlayParametersAreReadWithTheOverlayPrefix() throws Exception
    {
        ChartApplet applet = start(folder(), "chart=bar", "sampleValues_0=20,60,100", "overlay=line", "overlay_sampleValues_0=5,6,7");
        LineChart line = (LineChart)applet.theChart.getOverlayChart(0);
        assertArrayEquals(new double[] {5, 6, 7}, line.getSampleValues(0), 0);
        assertArrayEquals(new double[] {20, 60, 100}, applet.theChart.getSampleValues(0), 0);
        applet.stop();
    }

    @Test
    public void dataIsReadAgainEveryInterval() throws Exception
    {
        File page = folder();
        write(page, "data.txt", "sampleValues_0=1,2,3\nvalueLabelsOn=true\n");
        ChartApplet keep = start(page, "chart=bar", "data=data.txt", "dataInterval=1");
        ChartApplet reset = start(page, "chart=bar", "data=data.txt", "dataInterval=1,reset");
        assertTrue(keep.theChart.isValueLabelsOn() && reset.theChart.isValueLabelsOn());
        write(page, "data.txt", "sampleValues_0=4,5,6\n");
        Thread.sleep(2600);
        keep.stop();
        reset.stop();
        assertArrayEquals(new double[] {4, 5, 6}, keep.theChart.getSampleValues(0), 0);
        assertArrayEquals(new double[] {4, 5, 6}, reset.theChart.getSampleValues(0), 0);
        assertTrue("kept without reset", keep.theChart.isValueLabelsOn());
        assertFalse("cleared by reset", reset.theChart.isValueLabelsOn());
    }
}
