/*
 * Runs ChartApplet through a stub whose parameters come from name=value strings and whose applet
 * context, a dynamic proxy, records each document shown. Data files are written into a temporary
 * folder next to a page location that serves as the document base, so relative names resolve
 * there. The tests cover page and overlay parameters, periodic data reloads, click URLs, pie label
 * colours from a data file, and fallbacks when a chart class or a package cannot be loaded.
 * loadApart defines the applet's package anew in its own class loader, so it can hide the
 * extension package or pick up a JSObject class compiled while the test runs.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Test;

/** ChartApplet as a page starts it: parameters through an AppletStub, then init() and start(). */
public class ChartAppletTest
{
    /**
     * The list of shown documents is discarded, so this helper suits tests that don't check URLs.
     * start() follows init() and doLayout(), in the order a page uses, and callers call stop()
     * when they are done.
     */
    static ChartApplet start(File page, String... params) throws Exception
    {
        ChartApplet applet = init(new ChartApplet(), host(page, new ArrayList<String>(), params));
        applet.start();
        return applet;
    }

    /**
     * Only a new temporary directory is created; page.html itself is never written. Its location
     * serves as the document base, so relative data names resolve inside that directory.
     */
    static File folder() throws Exception
    {
        File dir = Files.createTempDirectory("page").toFile();
        dir.deleteOnExit();
        return new File(dir, "page.html");
    }

    static void write(File page, String name, String text) throws Exception
    {
        // The file goes in the page's directory, where the document base points, as UTF-8; an
        // existing file of that name is overwritten.
        Files.write(new File(page.getParentFile(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pageParametersPaintTheChart() throws Exception
    {
        ChartApplet applet = start(folder(), "chart=bar", "sampleValues_0=20,60,100", "chartTitle=Page");
        BarChart chart = (BarChart)applet.theChart;
        BarChartTest.paint(chart, 400, 300);
        assertEquals("Page", chart.getTitle());
        // The values 20, 60 and 100 make the third bar the reference, so the first two bars must
        // be 0.2 and 0.6 of its height, within 0.02.
        Rectangle top = chart.getBarBounds(0, 2);
        assertEquals(0.2, chart.getBarBounds(0, 0).height / (double)top.height, 0.02);
        assertEquals(0.6, chart.getBarBounds(0, 1).height / (double)top.height, 0.02);
        applet.stop();
    }

    @Test
    public void overlayParametersAreReadWithTheOverlayPrefix() throws Exception
    {
        // Parameters with the overlay_ prefix must feed the overlay line chart and leave the base
        // chart's series 0 untouched.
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
        // keep and reset read the same file with the same interval; reset adds the ",reset"
        // option.
        ChartApplet keep = start(page, "chart=bar", "data=data.txt", "dataInterval=1");
        ChartApplet reset = start(page, "chart=bar", "data=data.txt", "dataInterval=1,reset");
        write(page, "series1.txt", "sampleValues_1=1,2,3\n");
        // twoSeries takes series 0 from the page and series 1 from the file.
        ChartApplet twoSeries = start(page, "chart=bar", "data=series1.txt", "dataInterval=1", "seriesCount=2", "sampleValues_0=7,8,9");
        // The first load happens before any file changes, so valueLabelsOn=true from data.txt is
        // already in effect for both applets.
        assertTrue(keep.theChart.isValueLabelsOn() && reset.theChart.isValueLabelsOn());
        // The files are rewritten without valueLabelsOn. The 2600 ms sleep lets the reloads pick
        // up the new contents before the applets are stopped.
        write(page, "data.txt", "sampleValues_0=4,5,6\n");
        write(page, "series1.txt", "sampleValues_1=4,5,6\n");
        Thread.sleep(2600);
        keep.stop();
        reset.stop();
        twoSeries.stop();
        assertArrayEquals(new double[] {4, 5, 6}, keep.theChart.getSampleValues(0), 0);
        // series1.txt only names series 1, so series 0 must keep the page's 7, 8 and 9.
        assertArrayEquals("the page's series kept", new double[] {7, 8, 9}, twoSeries.theChart.getSampleValues(0), 0);
        assertArrayEquals(new double[] {4, 5, 6}, twoSeries.theChart.getSampleValues(1), 0);
        assertArrayEquals(new double[] {4, 5, 6}, reset.theChart.getSampleValues(0), 0);
        // The new data.txt no longer mentions valueLabelsOn. Without reset the earlier true must
        // stay; with reset it must be cleared.
        assertTrue("kept without reset", keep.theChart.isValueLabelsOn());
        assertFalse("cleared by reset", reset.theChart.isValueLabelsOn());
    }

    /** An applet stub for the parameters whose applet context records the file name of each document shown. */
    static AppletStub host(File page, List<String> shown, String... params) throws Exception
    {
        // Keys are lower-cased here and again in getParameter, so a parameter matches whatever its
        // case. The value is everything after the first '=', so a value may itself contain '='.
        Map<String, String> table = new HashMap<String, String>();
        for(String p : params)
            table.put(p.substring(0, p.indexOf('=')).toLowerCase(), p.substring(p.indexOf('=') + 1));
        URL base = page.toURI().toURL();
        // Only showDocument is recorded, as the last part of the URL's path, for example
        // item.html. Every call on the context returns null.
        AppletContext context = (AppletContext)Proxy.newProxyInstance(ChartAppletTest.class.getClassLoader(),
            new Class[] {AppletContext.class}, (proxy, method, args) -> {
                if(method.getName().equals("showDocument"))
                    shown.add(new File(((URL)args[0]).getPath()).getName());
                return null;
            });
        return new AppletStub()
        {
            public boolean isActive() {return true;}
            // The document base and the code base are both the page URL.
            public URL getDocumentBase() {return base;}
            public URL getCodeBase() {return base;}
            public String getParameter(String name) {return table.get(name.toLowerCase());}
            public AppletContext getAppletContext() {return context;}
            public void appletResize(int width, int height) {}
        };
    }

    /**
     * The stub is set before init(), so parameters can be read during init(), and the size is
     * fixed at 400 by 300. The generic type hands back the caller's own type, including an Applet
     * whose class came from another loader.
     */
    static <A extends Applet> A init(A applet, AppletStub stub)
    {
        applet.setStub(stub);
        applet.setSize(400, 300);
        applet.init();
        applet.doLayout();
        return applet;
    }

    /** A click as the chart reports it: the item selection on release, then the click itself. */
    static void click(ChartApplet applet, int series, int sample)
    {
        Chart chart = applet.theChart;
        // Painting first gives the chart graph bounds to aim at. A negative series skips the item
        // event, so only the plain click reaches the applet.
        BarChartTest.paint(chart, 400, 300);
        Rectangle graph = chart.getGraphBounds();
        if(series >= 0)
            applet.itemStateChanged(new ItemEvent(chart, ItemEvent.ITEM_STATE_CHANGED, chart.getSample(series, sample), ItemEvent.SELECTED));
        // The click lands 2 pixels inside the graph's top-left corner with a click count of 1.
        applet.mouseClicked(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, graph.x + 2, graph.y + 2, 1, false));
    }

    @Test
    public void defaultUrlOpensAgainAfterAnItemUrl() throws Exception
    {
        List<String> shown = new ArrayList<String>();
        ChartApplet applet = init(new ChartApplet(), host(folder(), shown, "chart=bar", "sampleValues=10,20,30",
            "singleClickUrlOn=true", "url_0_1=item.html", "url_default=default.html"));
        click(applet, 0, 1);
        click(applet, -1, -1);
        // The item URL must open for the selected bar, then the default URL for the click without
        // an item, in that order.
        assertEquals(Arrays.asList("item.html", "default.html"), shown);
    }

    @Test
    public void javascriptItemUrlIsNotFollowedByTheDefaultUrl() throws Exception
    {
        List<String> shown = new ArrayList<String>();
        ChartApplet applet = init(new ChartApplet(), host(folder(), shown, "chart=bar", "sampleValues=10,20,30",
            "singleClickUrlOn=true", "url_0_1=javascript:showDetail(1)", "url_default=default.html"));
        click(applet, 0, 1);
        // Nothing may be recorded: the javascript: item URL never reaches showDocument, and the
        // default URL must not open after it either.
        assertEquals(Arrays.asList(), shown);
    }

    @Test
    public void genericUrlOfAMultiSeriesChart() throws Exception
    {
        List<String> shown = new ArrayList<String>();
        ChartApplet applet = init(new ChartApplet(), host(folder(), shown, "chart=bar", "seriesCount=2",
            "sampleValues_0=10,20", "sampleValues_1=30,40", "singleClickUrlOn=true", "url=all.html"));
        // Only the generic url parameter is given, so the click on series 1, sample 0 must open
        // it.
        click(applet, 1, 0);
        assertEquals(Arrays.asList("all.html"), shown);
    }

    @Test
    public void pieLabelColorsFromTheDataFile() throws Exception
    {
        File page = folder();
        write(page, "data.txt", "insideLabelColor=#ff0000\noutsideLabelColor=#00ff00\n");
        ChartApplet applet = start(page, "chart=pie", "sampleValues=10,20,30", "data=data.txt");
        // The colours come only from data.txt, read during init and start, and must reach the pie
        // chart's label colours.
        assertEquals(Color.red, applet.pieChart.getInsideLabelColor(-1));
        assertEquals(Color.green, applet.pieChart.getOutsideLabelColor(-1));
        applet.stop();
    }

    @Test
    public void plotterClassThatCannotBeFoundLeavesTheBuiltInPlotter() throws Exception
    {
        // The plotter class named on the page can't be loaded, so the built-in PlotterChart must
        // be the chart in use.
        ChartApplet applet = start(folder(), "chart=plotter", "chartClass_plotter=no.such.Plotter", "plots=1|2,3|4");
        assertTrue(applet.plotterChart instanceof com.bridalix.chart.ext.PlotterChart);
        applet.stop();
    }

    /**
     * A ChartApplet loaded anew, with its package, from the folders and the build's classes; classes
     * whose names start with hidden (if not null) are missing, as when the extension is left out.
     */
    static Applet loadApart(String hidden, File... folders) throws Exception
    {
        List<URL> urls = new ArrayList<URL>();
        for(File f : folders)
            urls.add(f.toURI().toURL());
        // The build's own classes are added after the given folders, so a class found in a folder,
        // such as the compiled JSObject, is taken before anything else.
        urls.add(ChartApplet.class.getProtectionDomain().getCodeSource().getLocation());
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ChartAppletTest.class.getClassLoader())
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // Hidden names fail before any lookup, including the parent's, just as if the
                // classes were absent.
                if(hidden != null && name.startsWith(hidden))
                    throw new ClassNotFoundException(name);
                // Only com.bridalix. and netscape. classes are defined by this loader, giving
                // ChartApplet and its package new Class objects. Everything else comes from the
                // parent, so java.applet types are shared with the test.
                if(!name.startsWith("com.bridalix.") && !name.startsWith("netscape."))
                    return super.loadClass(name, resolve);
                // Under the class-loading lock, findLoadedClass returns a class this loader has
                // already defined, so no name is defined twice.
                synchronized(getClassLoadingLock(name))
                {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
        // The instance can only be used as an Applet, since its ChartApplet class is not the
        // test's ChartApplet.
        return (Applet)loader.loadClass("com.bridalix.chart.ChartApplet").getDeclaredConstructor().newInstance();
    }

    @Test
    public void extensionChartWithoutTheExtensionKeepsTheBarChart() throws Exception
    {
        Applet applet = init(loadApart("com.bridalix.chart.ext."), host(folder(), new ArrayList<String>(),
            "chart=time_line", "sampleValues=1,2,3"));
        // The field and the method are reached by reflection because the chart's class comes from
        // the separate loader. With the ext. package hidden, time_line must give way to a BarChart
        // that still holds all 3 samples.
        Object chart = applet.getClass().getField("theChart").get(applet);
        assertEquals("com.bridalix.chart.BarChart", chart.getClass().getName());
        assertEquals(3, chart.getClass().getMethod("getSampleCount").invoke(chart));
    }

    @Test
    public void javascriptArgumentsAfterACommaAndASpace() throws Exception
    {
        // The page's window object is the README's stand-in, which prints each call.
        File classes = Files.createTempDirectory("js").toFile();
        // The JSObject source is compiled, with a path relative to the working directory, into a
        // temporary folder. Only java.desktop is visible as a module, and a return value of 0
        // means the compilation succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--limit-modules", "java.desktop",
            "-d", classes.getPath(), "stubs/netscape/javascript/JSObject.java"));
        Applet applet = loadApart(null, classes);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The PrintStream flushes automatically, so everything printed during the call is in the
        // buffer before System.out is restored.
        System.setOut(new PrintStream(printed, true));
        try
        {
            // The call must split the arguments at ", " and drop the quotes, so showDetail
            // receives Feb and Mar.
            applet.getClass().getMethod("callJavaScript", String.class).invoke(applet, "javascript:showDetail('Feb', 'Mar')");
        }
        finally
        {
            System.setOut(out);
        }
        assertEquals("javascript showDetail [Feb, Mar]", printed.toString().trim());
    }
}
