/*
 * Integration tests that run ChartServlet inside an embedded Jetty bound to localhost, next to a
 * DefaultServlet serving a temporary web-app directory and a servlet that counts requests for one
 * image path. Each test calls get, which requests /chart with a query, asserts status 200, and
 * leaves the content type and body in fields for image() or string checks. A non-null referer
 * field is sent as the Referer header. JUnit creates a new instance per test method, so referer is
 * null at the start of every test while the static server stays shared.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** ChartServlet served by a real Jetty on a free loopback port. */
public class ChartServletTest
{
    static Server server;
    static String base;
    static String root;
    static File webapp;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new Server();
        // No port is set, so Jetty takes a free port when started, and getLocalPort reads it
        // afterwards.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        // Tests write data files into this directory so that DefaultServlet serves them as web-app
        // resources.
        webapp = Files.createTempDirectory("webapp").toFile();
        webapp.deleteOnExit();
        context.setResourceBase(webapp.getPath());
        context.addServlet(ChartServlet.class, "/chart");
        context.addServlet(DefaultServlet.class, "/");
        // This exact path is more specific than the "/" mapping, so requests for it reach the
        // counter instead of the file server.
        context.addServlet(ImageCounter.class, "/counted.png");
        server.setHandler(context);
        server.start();
        // The port is only known after start, so root and base are built last.
        root = "http://localhost:" + connector.getLocalPort() + "/";
        base = root + "chart?";
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    /**
     * The counter is incremented on a Jetty request thread and read on the test thread, hence
     * volatile.
     */
    static volatile int imageRequests;

    public static class ImageCounter extends HttpServlet
    {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException
        {
            imageRequests++;
            // The request is counted and then answered with 404, so no image is ever delivered.
            resp.sendError(404);
        }
    }

    String type;
    byte[] body;
    String referer;

    void get(String query) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection)new URL(base + query).openConnection();
        if(referer != null)
            c.setRequestProperty("Referer", referer);
        // A non-200 answer fails the test here, before type and body are overwritten.
        assertEquals(200, c.getResponseCode());
        type = c.getContentType();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try(InputStream in = c.getInputStream())
        {
            in.transferTo(out);
        }
        body = out.toByteArray();
    }

    BufferedImage image() throws Exception
    {
        return ImageIO.read(new java.io.ByteArrayInputStream(body));
    }

    /**
     * One series of four values with four labels, used as the baseline bar chart.
     */
    static final String BAR = "chart=bar&sampleValues_0=10,40,70,100&sampleLabels=A,B,C,D";

    @Test
    public void barChartAsPng() throws Exception
    {
        get(BAR);
        assertEquals("image/png", type);
        BufferedImage img = image();
        assertEquals(300, img.getWidth());
        assertEquals(200, img.getHeight());
        // Row 180 lies near the bottom of the default 300x200 image. Counting pixels in the first
        // default sample color there checks that bars were drawn down to the baseline.
        int bars = 0;
        for(int x = 0; x < 300; x++)
            if(img.getRGB(x, 180) == GenericChart.DEFAULT_SAMPLE_COLORS[0].getRGB())
                bars++;
        assertTrue(bars > 20);

        get(BAR + "&antialias=false");
        // Without antialiasing the PNG comes back with an indexed palette, while format=png24
        // forces a true-color PNG.
        assertTrue(image().getColorModel() instanceof IndexColorModel);
        get(BAR + "&antialias=false&format=png24");
        assertFalse(image().getColorModel() instanceof IndexColorModel);
    }

    @Test
    public void jpegWithQuality() throws Exception
    {
        get(BAR + "&format=jpeg&jpegQuality=75");
        assertEquals("image/jpeg", type);
        assertEquals(300, image().getWidth());
        byte[] q75 = body;
        get(BAR + "&format=jpeg&jpegQuality=30");
        // A lower quality gives a smaller JPEG for the same chart.
        assertTrue(body.length < q75.length);
        get(BAR + "&format=jpeg&jpegQuality=500");
        // Quality 500 produces byte-identical output to 75, so an out-of-range quality falls back
        // to 75.
        assertArrayEquals("out of range is 75", q75, body);
    }

    @Test
    public void imageMapWithLinksLabelsAndFloatingLabels() throws Exception
    {
        get(BAR + "&url_0_1=http://localhost/b&label_1=Note,20,30&labelURL_1=http://localhost/note&urlTarget_1=_top&labelURLTarget_1=_blank&valueLabelStyle=floating&valueLabelsOn=true");
        String html = new String(body, StandardCharsets.UTF_8);
        assertTrue(html.contains("<map"));
        // Splitting on the area prefix and subtracting one counts occurrences: four bar areas plus
        // one label area.
        assertEquals("four bars and the label", 5, html.split("<area shape=rect").length - 1);
        // The bar link's target is followed by a space while the label link's target closes the
        // tag, which tells the two areas apart.
        assertTrue(html.contains("href=\"http://localhost/b\" target=\"_top\" "));
        assertTrue(html.contains("href=\"http://localhost/note\" target=\"_blank\">"));
        assertTrue(html.contains("function displayLabel"));
        assertTrue(html.contains("displayLabel(event, '70')"));
        // The map page's img tag points back at /chart with output=image, so the browser fetches
        // the picture separately.
        assertTrue(html.matches("(?s).*<img SRC=[^>]*/chart\\?[^>]*output=image.*"));
    }

    @Test
    public void imageMapValuesAreQuotedAndEscaped() throws Exception
    {
        get(BAR + "&url_0_1=http://localhost/b?x=1%26y=2&urlTarget_1=_top&label_1=Note,20,30&labelURL_1=http://localhost/n?x=1%26y=2&labelURLTarget_1=_blank&a%3Cb=1&output=html");
        String html = new String(body, StandardCharsets.UTF_8);
        assertTrue(html.contains(" href=\"http://localhost/b?x=1&amp;y=2\" target=\"_top\">"));
        assertTrue(html.contains(" href=\"http://localhost/n?x=1&amp;y=2\" target=\"_blank\">"));
        assertTrue("a parameter name", html.contains("&amp;a%3Cb=1&amp;"));
        get("chart=a%3Cb&output=html");
        html = new String(body, StandardCharsets.UTF_8);
        assertTrue("an unknown chart type", html.contains("<map name=\"a&lt;b") && html.contains("usemap=\"#a&lt;b"));
    }

    @Test
    public void floatingLabelsAreEscapedForTheScript() throws Exception
    {
        get("chart=bar&sampleValues_0=10,40&sampleLabels=Bob's,A%3CB&sampleLabelStyle=floating&sampleLabelsOn=true");
        String html = new String(body, StandardCharsets.UTF_8);
        assertTrue(html.contains("displayLabel(event, 'Bob&amp;#39;s')"));
        assertTrue(html.contains("displayLabel(event, 'A&amp;lt;B')"));
    }

    @Test
    public void imageMapsOfTheExtChartTypes() throws Exception
    {
        // time_line and spline maps use circle areas, and no area may be emitted with an empty
        // shape.
        for(String q : new String[] {"chart=time_line&timePlots=0|1,1000|3", "chart=spline&sampleValues_0=1,3,2"})
        {
            get(q + "&output=html");
            String html = new String(body, StandardCharsets.UTF_8);
            assertTrue(q, html.contains("<area shape=circle coords="));
            assertFalse(q, html.contains("<area shape= "));
        }
        get("chart=gauge&pointer=40&output=html");
        assertFalse(new String(body, StandardCharsets.UTF_8).contains("<area shape= "));
        get("chart=plotter&plots_0=1|2,3|4&label_1=Note,20,30&labelURL_1=n.html&output=html");
        assertTrue("a plotter's label link", new String(body, StandardCharsets.UTF_8).matches("(?s).*<area shape=rect coords=20,\\d+,[1-9]\\d*,\\d+ href=\"n.html\">.*"));
    }

    @Test
    public void parametersFromADataFileAreOverriddenByTheRequest() throws Exception
    {
        // The file is created inside the web-app directory so DefaultServlet serves it at root
        // plus its name.
        File data = File.createTempFile("chart", ".txt", webapp);
        data.deleteOnExit();
        Files.write(data.toPath(), "chart=line\nsampleValues_0=5,6,7\nwidth=250\nheight=150\n".getBytes(StandardCharsets.UTF_8));
        get("data=" + root + data.getName() + "&width=320");
        assertEquals("image/png", type);
        assertEquals(320, image().getWidth());
        assertEquals(150, image().getHeight());
        referer = root + "page.html";
        get("data=" + data.getName() + "&width=320");
        assertEquals(320, image().getWidth());
        assertEquals(150, image().getHeight());
    }

    @Test
    public void dataFromOutsideTheWebApplicationIsNotRead() throws Exception
    {
        // This temp file lies outside the web-app directory; its height=150 must not be applied,
        // so the default 200 stays.
        File data = File.createTempFile("chart", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), "height=150\n".getBytes(StandardCharsets.UTF_8));
        get("data=" + data.toURI());
        assertEquals(200, image().getHeight());
        File served = new File(webapp, data.getName());
        served.deleteOnExit();
        Files.copy(data.toPath(), served.toPath());
        referer = root.replace("localhost", "127.0.0.1") + "page.html";
        get("data=" + data.getName());
        assertEquals("a page of another host", 200, image().getHeight());
    }

    @Test
    public void unreadableDataUrlDrawsItsError() throws Exception
    {
        get("data=file:/does/not/exist.txt&width=300&height=200");
        assertEquals("image/png", type);
        BufferedImage img = image();
        int dark = 0;
        // Pure black pixels in the top-left 150x40 area are taken as the drawn error message; more
        // than 30 counts as text.
        for(int x = 0; x < 150; x++)
            for(int y = 0; y < 40; y++)
                if(img.getRGB(x, y) == 0xff000000)
                    dark++;
        assertTrue("error text", dark > 30);
    }

    @Test
    public void imagesFromOutsideTheWebApplicationAreNotFetched() throws Exception
    {
        get("chart=line&sampleValues_0=1,3,2&legendOn=true&sampleHighlightOn=true&legendImage_0=" + root.replace("localhost", "127.0.0.1") + "counted.png");
        // Polls for up to about a second so that a fetch running on another thread would have time
        // to be counted before the zero is asserted.
        for(int i = 0; i < 10 && imageRequests == 0; i++)
            Thread.sleep(100);
        assertEquals(0, imageRequests);
    }

    @Test
    public void everyChartType() throws Exception
    {
        // One minimal query per chart type, each of which must render a PNG at the requested 200
        // width.
        String[] queries = {"chart=line&sampleValues_0=1,3,2", "chart=pie&sampleValues_0=1,3,2",
            "chart=time_line&timePlots=0|1,1000|3", "chart=spline&sampleValues_0=1,3,2",
            "chart=plotter&plots_0=1|2,3|4", "chart=gauge&pointer=40"};
        for(String q : queries)
        {
            get(q + "&width=200&height=150");
            assertEquals(q, "image/png", type);
            assertEquals(q, 200, image().getWidth());
        }
    }
}
