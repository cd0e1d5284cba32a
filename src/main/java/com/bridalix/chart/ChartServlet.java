package com.bridalix.chart;

import com.bridalix.chart.ext.GaugeChart;
import com.bridalix.chart.ext.PlotterChart;
import com.bridalix.chart.jpeg.JpegEncoder;
import com.bridalix.image.PngEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *  This servlet generates charts. A chart can be displayed as a regular PNG or
 *  JPEG image or as an HTML image map.<p>
 *
 *  The chart parameters are read from the data file given by the "data"
 *  parameter (or from a "data" request/session attribute) and from the request
 *  parameters. The "output" parameter selects between "image" and "html".
 */
public class ChartServlet extends GenericServlet {
    // -----------------------------------------------------------------------------------------------------------------------------------------------
    // CLASS VARIABLES
    // -----------------------------------------------------------------------------------------------------------------------------------------------
    protected Chart chart;
    protected PlotterChart plotterChart;
    protected GaugeChart gaugeChart;
    protected ChartDataLoader dataLoader;
    /**
     * The lowercased chart type of the current request; it defaults to "bar".
     */
    protected String type;
    protected PngEncoder pngEncoder;
    /**
     * The lowercased output format of the current request, or null. "jpeg" or "jpg" selects JPEG;
     * anything else selects PNG.
     */
    protected String format;
    /**
     * The JPEG quality in the range 0..100; it is reset to 75 for each request.
     */
    protected int jpegQuality;
    // The hasthtable containing keys and values for chart elements with URLs.
    protected Hashtable urlList;
    // The hashtable containing the targets corresponding to all the hrefs in url_list hash
    protected Hashtable urlTargetList;
    // The hashtable containing values for overlay image keys.
    protected Hashtable imageList;
    // The javascript code used to implement the floating labels with HTML charts.
    private static final String floatingLabelScript = "<div id='floatingLabel'\n" +
                    "style='position:absolute;left:0;top:0;width:auto;border:1px solid\n" +
                    "black;background-color:rgb(255,255,231);font-family:helvetica,verdana;font-size:8pt;visibility:hidden'>\n" +
                    "</div>\n\n" +
                    "<script language=\"JavaScript\">\n" +
                    "<!--\n" +
                    "function displayLabel(event, txt) {\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.left=event.clientX+document.body.scrollLeft\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.top=event.clientY+document.body.scrollTop-18\n" +
                    "\tdocument.getElementById(\"floatingLabel\").innerHTML=txt;\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.visibility='visible';\n" +
                    "}\n\n" +
                    "function hideLabel() {\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.visibility='hidden';\n" +
                    "} \n" +
                    "//-->\n" +
                    "</script>\n";
    // used to decode the InputStream
    protected String encoding;

    // -----------------------------------------------------------------------------------------------------------------------------------------------
    // INIT METHOD
    // -----------------------------------------------------------------------------------------------------------------------------------------------

    /**  Called by the servlet engine. Init the servlet. */
    public void init(ServletConfig config) {
        try {
            super.init(config);
        } catch (ServletException se) {
        }
        // One encoder serves every request; its color type is set again for each request in
        // generateChartImage.
        pngEncoder = new PngEncoder();
    }

    /**
     *  This method performs the servlet's actual work. This is where the input
     *  parameters are loaded and the chart image is generated. The method is
     *  synchronized since the per-request state is kept in fields.
     *
     * @param  req                   The servlet request.
     * @param  resp                  The servlet response.
     * @exception  ServletException
     * @exception  IOException
     */
    public synchronized void service(ServletRequest req, ServletResponse resp)
                    throws ServletException, IOException {
        // The hashtable containing the parameters.
        Hashtable params = new Hashtable();
        urlList = new Hashtable();
        urlTargetList = new Hashtable();
        imageList = new Hashtable();
        // URL of the data file
        String dataURL = req.getParameter("data");
        String exceptionMessage = null;
        // Used both to decode the data file and to URL-encode the parameters of the image URL.
        encoding = req.getCharacterEncoding();
        InputStream inStream = null;
        // input stream based input takes precedence over the data URL
        Object stream = req.getAttribute("data");
        if (stream == null && req instanceof HttpServletRequest) {
            HttpSession session = ((HttpServletRequest)req).getSession(false);
            if (session != null) {
                stream = session.getAttribute("data");
            }
        }
        if (stream != null) {
            if (stream instanceof InputStream) {
                inStream = (InputStream)stream;
            } else if (stream instanceof byte[]) {
                inStream = new ByteArrayInputStream((byte[])stream);
            }
        }
        if (inStream != null) {
            try {
                loadInputParameters(inStream, params, urlList, urlTargetList, imageList);
            } catch (IOException exc) {
                System.out.println(exc.getMessage());
                exceptionMessage = "ERROR:\nCould not read data from input stream." + "\n" + exc.toString();
            } catch (SecurityException exc) {
                System.out.println(exc.getMessage());
                exceptionMessage = "SECURITY ERROR:\nCould not read data from input stream." + "\n" + exc.toString();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                exceptionMessage = e.toString();
            }
        } else {
            // Load parameters from URL (if defined)
            String data = convertURL(dataURL, req, req.getParameter("dataParamSeparator"), req.getParameter("dataEqualsSign"));
            if (data != null && data.trim().length() > 0) {
                try {
                    loadURLParameters(getContextResource(data, req).toString(), params, urlList, urlTargetList, imageList);
                } catch (MalformedURLException exc) {
                    exceptionMessage = "INVALID URL:\n" + data;
                    exceptionMessage += "\n" + exc.toString();
                } catch (IOException exc) {
                    System.out.println(exc.getMessage());
                    exceptionMessage = "ERROR:\nCould not read data from\n" + data;
                    exceptionMessage += "\n" + exc.toString();
                } catch (SecurityException exc) {
                    System.out.println(exc.getMessage());
                    exceptionMessage = "SECURITY ERROR:\nCould not read data from\n" + data;
                    exceptionMessage += "\n" + exc.toString();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    exceptionMessage = e.toString();
                }
            }
        }
        // Load parameters passed to servlet. Note that these overwrite the parameters passed through the control file.
        Enumeration paramNames = req.getParameterNames();
        String paramName;
        String paramValue;
        while (paramNames.hasMoreElements()) {
            paramName = (String)paramNames.nextElement();
            paramValue = req.getParameter(paramName);
            if (paramValue != null) {
                paramName = paramName.trim().toLowerCase();
                // Take the special case url_ params out and add them to urlList hash. If we encounter a label URL parameter then we also add it
                // to the regular params list, because we would otherwise not pick up the first label.
                if (paramName.startsWith("urltarget_") || paramName.startsWith("labelurltarget_") || (paramName.startsWith("overlay") && paramName.indexOf("urltarget_") != -1)) {
                    if (paramName.startsWith("overlay_")) {
                        paramName = "overlay0_" + paramName.substring(8);
                    }
                    urlTargetList.put(paramName, paramValue);
                } else if (paramName.startsWith("url_") || (paramName.startsWith("overlay") && paramName.indexOf("url_") != -1)) {
                    // separate overlay from url keys. If an overlay parameter is encountered, prepend its index with 0_ so we get a socond index before the ending
                    // underscore. This will force all overlay url parameters to have two indices before the last underscore, same as the "regular" url
                    // parameters.
                    if (paramName.startsWith("overlay_")) {
                        paramName = "overlay0_" + paramName.substring(8);
                    }
                    urlList.put(paramName, paramValue);
                } else if (paramName.startsWith("legendimage") || paramName.startsWith("samplehighlightimage") || paramName.equals("gridimage")) {
                    imageList.put(paramName, paramValue);
                } else if (paramName.startsWith("labelurl_")) {
                    urlList.put(paramName, paramValue);
                    params.put(paramName.toLowerCase(), paramValue);
                } else {
                    params.put(paramName.toLowerCase(), paramValue);
                }
            }
        }
        // Generate the chart image (or image map)
        generateChartImage(req, resp, params, exceptionMessage);
    }

    /**
     *  Loads all the parameters found as name=value pairs in the specified URL.
     *
     * @param  url           The URL to the data
     * @param  params        Hashtable to store the parameters in
     * @param  urls          Hashtable to store URL parameters in
     * @param  urlTargets    Hashtable to store URL targets in
     * @param  images        Hashtable to store image parameters in
     * @exception  Exception
     */
    protected void loadURLParameters(String url, Hashtable params, Hashtable urls, Hashtable urlTargets, Hashtable images)
                    throws Exception {
        if (url == null || url.trim().length() == 0 || params == null) {
            return;
        }
        // create URL instance
        URL fileURL = null;
        try {
            fileURL = new URL(url);
        } catch (MalformedURLException exc) {
            System.out.println(exc);
            throw exc;
        }
        // check
        if (fileURL != null) {
            // obtain an input stream from URL connection
            InputStream inStream = fileURL.openStream();
            try {
                loadInputParameters(inStream, params, urls, urlTargets, images);
            } finally {
                inStream.close();
            }
        }
    }

    /**
     *  Loads all the parameters found as name=value pairs in an input stream.
     *
     * @param  inStream      InputStream
     * @param  params        Hashtable to store the parameters in
     * @param  urls          Hashtable to store URL parameters in
     * @param  urlTargets    Hashtable to store URL targets in
     * @param  images        Hashtable to store image parameters in
     * @exception  Exception
     */
    protected void loadInputParameters(InputStream inStream, Hashtable params, Hashtable urls, Hashtable urlTargets, Hashtable images)
                    throws Exception {
        if (inStream == null || params == null) {
            return;
        }
        BufferedReader reader;
        // Without a request encoding, the platform default charset decodes the data.
        if (encoding != null) {
            reader = new BufferedReader(new InputStreamReader(inStream, encoding));
        } else {
            reader = new BufferedReader(new InputStreamReader(inStream));
        }
        String line;
        while ((line = reader.readLine()) != null) {
            // The equal sign separates parameter name and value.
            int equal = line.indexOf("=");
            // Lines without "=", or that start with it, are skipped. Only the first "=" separates
            // name and value, so "url_0=a.jsp?x=1" keeps "a.jsp?x=1" as its value.
            if (equal > 0) {
                // name is everything before the equal sign. Value is everything after.
                String name = line.substring(0, equal).trim().toLowerCase();
                String value = line.substring(equal + 1).trim();
                // Take the special case url_ params out and add them to urls hash. If we encounter a label URL parameter then we also add it to the
                // regular params list, because we would otherwise not pick up the first label.
                if (name.startsWith("urltarget_") || name.startsWith("labelurltarget_") || (name.startsWith("overlay") && name.indexOf("urltarget_") != -1)) {
                    if (name.startsWith("overlay_")) {
                        name = "overlay0_" + name.substring(8);
                    }
                    urlTargets.put(name.toLowerCase(), value);
                } else if (name.startsWith("url_") || (name.startsWith("overlay") && name.indexOf("url_") != -1)) {
                    // separate overlay from url keys. If an overlay parameter is encountered, prepend its index with 0_ so we get a socond index before the ending
                    // underscore. This will force all overlay url parameters to have two indices before the last underscore, same as the "regular" url
                    // parameters.
                    if (name.startsWith("overlay_")) {
                        name = "overlay0_" + name.substring(8);
                    }
                    urls.put(name.toLowerCase(), value);
                } else if (name.startsWith("legendimage_") || name.startsWith("samplehighlightimage_") || name.startsWith("gridimage")) {
                    images.put(name, value);
                } else if (name.startsWith("labelurl_")) {
                    urls.put(name, value);
                    params.put(name.toLowerCase(), value);
                } else {
                    params.put(name.toLowerCase(), value);
                }
            }
        }
        // Closing the reader also closes the given stream.
        reader.close();
    }

    /**
     *  This method generates the chart. The method either writes the encoded
     *  chart image (PNG or JPEG) or the HTML image map referring to it.
     *
     * @param  req                   The current servlet request.
     * @param  resp                  The current servlet response.
     * @param  params                The chart parameters.
     * @param  exceptionMessage      Carries a message derived from an exception that occurred while loading data.
     * @exception  IOException
     */
    protected void generateChartImage(ServletRequest req, ServletResponse resp, Hashtable params, String exceptionMessage)
                    throws IOException {
        // Default to bar chart
        type = "bar";
        chart = new BarChart();
        dataLoader = new ChartDataLoader();
        // The "chart" parameter defines the chart type.
        if (req.getParameter("chart") != null) {
            params.put("chart", req.getParameter("chart").trim());
        }
        // check value
        if (params.containsKey("chart")) {
            // First we need to figure out what type of chart we're about to create.
            type = ((String)params.get("chart")).trim().toLowerCase();
            // Set the default chart type according to the chart parameter.
            if (type != null && type.equals("line")) {
                chart = new LineChart();
            } else if (type != null && type.equals("pie")) {
                chart = new PieChart();
            } else if (type != null && type.equals("bar")) {
                chart = new BarChart();
            } else if (type != null && (type.equals("time_line") || type.equals("spline") || type.equals("plotter") || type.equals("gauge"))) {
                // The extended data loader is loaded by name if it is on the class path. Otherwise the regular ChartDataLoader is kept.
                try {
                    // Instantiate the extended version (class ChartDataLoaderExt) of the data loader.
                    Class extClass = Class.forName("com.bridalix.chart.ext.ChartDataLoaderExt");
                    if (extClass != null) {
                        Object ext = extClass.newInstance();
                        if (ext instanceof ChartDataLoader) {
                            dataLoader = (ChartDataLoader)ext;
                        } else {
                            System.out.println("Could not create class com.bridalix.chart.ext.ChartDataLoader");
                        }
                    }
                } catch (ClassNotFoundException exc) {
                    System.out.println("com.bridalix.chart.ext.ChartDataLoader class not found.");
                } catch (InstantiationException exc) {
                    System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoader.");
                    System.out.println(exc.getMessage());
                } catch (IllegalAccessException exc) {
                    System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoader.");
                    System.out.println(exc.getMessage());
                } catch (Throwable e) {
                    System.out.println("Could not create com.bridalix.chart.ext.ChartDataLoader, we keep running anyway");
                    System.out.println(e.getMessage());
                }
                dataLoader.setChartType(type);
                if (type.equals("time_line") || type.equals("spline")) {
                    // For these types the loader returns the chart to paint. A null result falls
                    // back to a LineChart.
                    chart = (Chart)dataLoader.setChart(chart);
                    if (chart == null) {
                        chart = new LineChart();
                    }
                } else if (type.equals("plotter")) {
                    plotterChart = new PlotterChart();
                    dataLoader.setChart(plotterChart);
                } else if (type.equals("gauge")) {
                    gaugeChart = new GaugeChart();
                    dataLoader.setChart(gaugeChart);
                }
            }
        }
        // Tell the chart we're in servlet mode.
        chart.setServletModeOn(true);
        // Attach the chart to the data loader (if this hasn't already been done):
        if (!type.equals("time_line") && !type.equals("spline") && !type.equals("plotter") && !type.equals("gauge")) {
            dataLoader.setChartType(type);
            dataLoader.setChart(chart);
        }
        // The parameters "data" and "chart" have been used and should now no longer be present.
        params.remove("data");
        params.remove("chart");
        params.remove("dataparamseparator");
        // The "antialias" parameter determines if antialiasing should be turned on or off.
        boolean antialias = true;
        if (params.containsKey("antialias")) {
            // check value
            antialias = ((String)params.get("antialias")).trim().equalsIgnoreCase("true");
        }
        // The "format" parameter determines the output file format.
        if (params.containsKey("format")) {
            // store
            format = ((String)params.get("format")).trim().toLowerCase();
            params.remove("format");
        } else {
            format = null;
        }
        // The "output" parameter determines whether the output is a chart image or a HTML image map.
        String output = null;
        if (params.containsKey("output")) {
            // check
            output = ((String)params.get("output")).trim().toLowerCase();
            if (!output.equals("html") && !output.equals("image")) {
                output = null;
            }
            params.remove("output");
        }
        // The "jpegquality" parameter determines the JPEG image quality. Set to default 75 if nothing is passed.
        jpegQuality = 75;
        if (params.containsKey("jpegquality")) {
            try {
                jpegQuality = Integer.parseInt((String)params.get("jpegquality"));
                if (jpegQuality > 100 || jpegQuality < 0) {
                    jpegQuality = 75;
                }
            } catch (NumberFormatException exc) {
                System.out.println("Invalid jpeg quality value");
            }
            params.remove("jpegquality");
        }
        // Without antialiasing a palette PNG is written unless "png24" is requested; otherwise a true color PNG.
        if (!antialias && (format == null || !format.equals("png24"))) {
            pngEncoder.setColorType(3);
        } else {
            pngEncoder.setColorType(2);
        }
        // These overlay image keys has already been loaded into the imageList. Set the images in the data loaded to configure them properly.
        Enumeration overlayImageKeys = imageList.keys();
        while (overlayImageKeys.hasMoreElements()) {
            String key = (String)overlayImageKeys.nextElement();
            String overlayImageURLString = (String)imageList.get(key);
            // Overlay image URLs go through the same conversion and the same context check as the
            // data URL. A rejected or missing file is logged, and that image is skipped.
            overlayImageURLString = convertURL(overlayImageURLString, req, null, null);
            if (overlayImageURLString != null) {
                // create URL instance
                URL overlayImageURL = null;
                try {
                    overlayImageURL = getContextResource(overlayImageURLString, req);
                } catch (IOException | SecurityException exc) {
                    System.out.println(exc);
                }
                // check
                if (overlayImageURL != null) {
                    Image image = Toolkit.getDefaultToolkit().getImage(overlayImageURL);
                    dataLoader.setImage(key, image);
                }
            }
        }
        // set the parameters in the data loader
        dataLoader.setParameters(params);
        Dimension dim = chart.getSize();
        Image image;
        if (type.equals("plotter") && plotterChart != null) {
            dim = plotterChart.getSize();
            image = getImage(plotterChart, dim.width, dim.height, antialias);
        } else if (type.equals("gauge") & gaugeChart != null) {
            dim = gaugeChart.getSize();
            image = getImage(gaugeChart, dim.width, dim.height, antialias);
        } else {
            image = getImage(chart, dim.width, dim.height, antialias);
        }
        // If applicable show the error message in the image
        if (exceptionMessage != null) {
            Graphics igr = image.getGraphics();
            igr.setColor(chart.getForeground());
            igr.setFont(chart.getFont());
            // The first line is drawn one font height down, so that it does not start above the
            // image's top edge.
            int y = igr.getFontMetrics().getHeight();
            paintLabel(igr, exceptionMessage, 5, y);
        }
        // A flag that identifies whether we should generate the ImageMap or the image.
        boolean imageMapRequested = (output != null && output.equals("html"));
        // Without an output parameter the image map is also generated if there are URLs or floating labels.
        imageMapRequested = imageMapRequested | (output == null && (urlList.size() > 0 || hasFloatingLabels()));
        if (imageMapRequested) {
            generateImagemap(type, req, resp);
            image.flush();
            image = null;
        } else {
            // Get the output stream from the servlet.
            OutputStream outs = resp.getOutputStream();
            try {
                // encode and generate chart image
                encodeChartImage(image, dim.width, dim.height, outs, resp);
            } catch (SocketException se) {
                System.out.println("An exception occured:" + se);
            } finally {
                image.flush();
                outs.flush();
                outs.close();
            }
        }
    }

    /**
     *  This method encodes a Java Image object to either PNG or JPEG. If the
     *  format is "jpeg" or "jpg", the image will be encoded to JPEG;
     *  otherwise image will be encoded to PNG.
     *
     * @param  image            The image to be encoded
     * @param  imageWidth       Width of the image
     * @param  imageHeight      Height of the image
     * @param  os               The output stream for the encoded data
     * @param  resp             The chart response
     * @exception  IOException
     */
    protected void encodeChartImage(Image image, int imageWidth, int imageHeight, OutputStream os, ServletResponse resp)
                    throws IOException {
        if (image == null || os == null) {
            // data non valid, exit
            return;
        }
        // encoding
        if (format != null && (format.equalsIgnoreCase("jpeg") || format.equalsIgnoreCase("jpg"))) {
            // set content type
            if (resp != null) {
                resp.setContentType("image/jpeg");
            }
            // Create a new JpegEncoder
            JpegEncoder je = new JpegEncoder(image, jpegQuality, os);
            // Compress and convert the image to a byte stream
            je.Compress();
        } else {
            // set content type (defaults to PNG)
            if (resp != null) {
                resp.setContentType("image/png");
            }
            pngEncoder.encode(image, os);
        }
        // The stream is flushed and closed here, whichever format was written.
        os.flush();
        os.close();
    }

    /**
     *  This method returns a Java Image object based on the specified Component
     *  and the width/height parameters.
     *
     * @param  comp          The chart component.
     * @param  width         desired image width
     * @param  height        desired image height
     * @param  antialias     Antialias switch for the image, e.g. for chart image
     *      lines.
     * @return               the extracted image.
     */
    protected Image getImage(Component comp, int width, int height, boolean antialias) {
        // The size is clamped to at least 1, because a BufferedImage cannot have a zero or
        // negative width or height.
        width = Math.max(1, width);
        height = Math.max(1, height);
        Image image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        if (comp != null) {
            // The component is sized to the image before painting, so it lays out for the image's
            // size.
            comp.setSize(width, height);
            if (antialias) {
                Graphics2D igr = (Graphics2D)image.getGraphics();
                // antialiasing
                igr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (type.equals("plotter") && plotterChart != null) {
                    plotterChart.setExternalGraphics(igr, image);
                } else if (type.equals("gauge") && gaugeChart != null) {
                    gaugeChart.setExternalGraphics(igr, image);
                } else {
                    ((Chart)comp).setExternalGraphics(igr, image);
                }
                comp.paint(igr);
            } else {
                Graphics ig = image.getGraphics();
                if (ig != null) {
                    comp.paint(ig);
                }
            }
        }
        return image;
    }

    /**
     *  This method generates an image map for the chart. The URLs specified in
     *  the url_&lt;n&gt; parameters are added to the image map. This method
     *  does not generate a full HTML document; it only writes the image map
     *  and an image tag with a src attribute pointing to the actual chart
     *  image and a usemap attribute pointing to the image map.
     *
     * @param  type          The chart type.
     * @param  req           The servlet request.
     * @param  resp          The servlet response.
     * @exception  IOException
     */
    public void generateImagemap(String type, ServletRequest req, ServletResponse resp)
                    throws IOException {
        PrintWriter stdout = resp.getWriter();
        if (hasFloatingLabels()) {
            stdout.println(floatingLabelScript);
        }
        // This id identifies the image map.
        StringBuffer id = new StringBuffer(type);
        // The map name is the chart type followed by ten random digits, for example
        // "bar4829103756". The same id is used in the map name and in the image's usemap.
        for (int i = 0; i < 10; i++) {
            id.append((int)(Math.random() * 10.0));
        }
        // Start the image map definition.
        stdout.println("<map name=\"" + escapeHtml(id.toString()) + "\">");
        String key;
        String labelKey;
        String target;
        Enumeration urlKeys = urlList.keys();
        while (urlKeys.hasMoreElements()) {
            key = (String)urlKeys.nextElement();
            String url = ((String)urlList.get(key)).trim();
            if (urlList != null && urlList.size() > 0 && key.startsWith("labelurl_")) {
                StringBuffer area = new StringBuffer("<area shape=");
                // For example, "labelurl_3" gives label key "label_3" and target key
                // "labelurltarget_3".
                String labelIndex = key.substring(9);
                labelKey = "label_" + labelIndex;
                target = (String)urlTargetList.get("labelurltarget_" + labelIndex);
                Rectangle rect = (type.equals("plotter") ? plotterChart : chart).getLabelBounds(labelKey);
                area.append("rect coords=" + rect.x + "," + rect.y + "," + (rect.x + rect.width) + "," + (rect.y + rect.height));
                area.append(" href=\"" + escapeHtml(url) + "\"");
                if (target != null) {
                    area.append(" target=\"" + escapeHtml(target) + "\"");
                }
                area.append(">");
                stdout.println(area.toString());
            }
        }
        // Loop through the overlay series
        for (int i = 0; i < chart.overlayCharts.size(); i++) {
            GenericChart overlayChart = chart.getOverlayChart(i);
            String overlayPrefix = "overlay" + i + "_";
            // Start the <area> declaration
            String areaBuf = buildSampleAreas(overlayChart, overlayChart.chartType, overlayPrefix);
            if (areaBuf != null) {
                stdout.println(areaBuf);
            }
        }
        // Loop through the main series
        String areaBuf;
        // Start the <area> declaration
        if (!type.equals("plotter")) {
            areaBuf = buildSampleAreas(chart, type, "");
        } else {
            areaBuf = buildSampleAreas(plotterChart, type, "");
        }
        if (areaBuf != null) {
            stdout.println(areaBuf);
        }
        // Browsers use the first area that contains the point, so this catch-all must come after
        // every other area.
        stdout.println("<area shape=default nohref>");
        // Finish the image map definition.
        stdout.println("</map>");
        // Get the URI for the current script.
        String uri = (String)req.getAttribute("javax.servlet.include.request_uri");
        if (uri == null) {
            uri = ((HttpServletRequest)req).getRequestURI();
        }
        // Generate the actual chart image. Start with the URI.
        StringBuffer urlStr = new StringBuffer(uri);
        urlStr.append("?");
        // Then append all the servlet parameters again, except those that are no longer needed. echo the rest.
        Enumeration requestParamNames = req.getParameterNames();
        while (requestParamNames.hasMoreElements()) {
            String curParamName = (String)requestParamNames.nextElement();
            String curParamValue = req.getParameter(curParamName);
            String lowerParamName = curParamName.toLowerCase();
            // filter the params used only to image map generation
            if (lowerParamName.startsWith("url_") || lowerParamName.startsWith("urltarget_") || lowerParamName.equals("output")) {
                continue;
            }
            // The request's character encoding is used when it is known; otherwise UTF-8 is used.
            if (encoding != null) {
                // append encoded url parameters
                urlStr.append(URLEncoder.encode(lowerParamName, encoding)).append("=").append(URLEncoder.encode(curParamValue, encoding)).append("&");
            } else {
                // append encoded url parameters
                urlStr.append(URLEncoder.encode(lowerParamName, "UTF-8")).append("=").append(URLEncoder.encode(curParamValue, "UTF-8")).append("&");
            }
        }
        urlStr.append("output=image");
        // Now add the image tags.
        StringBuffer sb = new StringBuffer("<img SRC=\"");
        sb.append(escapeHtml(urlStr.toString()));
        sb.append("\" border=0 usemap=\"#" + escapeHtml(id.toString()) + "\">");
        // Print out the image tags.
        stdout.println(sb.toString());
        stdout.flush();
    }

    /**
     *  Builds the &lt;area&gt; tags for all samples of the given chart, or
     *  returns null if a sample has no shape.
     */
    private String buildSampleAreas(GenericChart sc, String type, String prefix) {
        // Loop through the main series
        int numSeries = sc.getSeriesCount();
        int numSamples = sc.getSampleCount();
        Point point;
        String key;
        String target;
        Object url;
        StringBuffer areaBuf = new StringBuffer();
        for (int i = 0; i < numSeries; i++) {
            if (sc instanceof PlotterChart) {
                // Plotter series can differ in length, so the sample count is taken per series.
                numSamples = ((PlotterChart)sc).getSampleCount(i);
            }
            for (int j = 0; j < numSamples; j++) {
                areaBuf.append("<area shape=");
                // Figure out the shape and coordinates of the sample
                if (type.equals("line") || type.equals("time_line") || type.equals("spline")) {
                    point = ((LineChart)sc).getSamplePoint(i, j);
                    if (point == null) {
                        // A single sample without geometry discards every area already built for
                        // this chart, and no areas are written for it at all.
                        return null;
                    }
                    areaBuf.append("circle coords=" + point.x + "," + point.y + "," + 4);
                } else if (type.equals("pie")) {
                    int pointIndex;
                    Polygon poly = ((PieChart)sc).getSlicePolygon(i, j);
                    areaBuf.append("poly coords=");
                    if (poly == null) {
                        return null;
                    }
                    for (pointIndex = 0; pointIndex < poly.npoints; pointIndex++) {
                        // Each point is followed by a comma, so the coordinate list ends with one.
                        areaBuf.append(poly.xpoints[pointIndex] + "," + poly.ypoints[pointIndex] + ",");
                    }
                } else if (type.equals("bar")) {
                    Rectangle rect = ((BarChart)sc).getBarBounds(i, j);
                    if (rect == null) {
                        return null;
                    }
                    areaBuf.append("rect coords=" + rect.x + "," + rect.y + "," + (rect.x + rect.width) + "," + (rect.y + rect.height));
                } else if (type.equals("plotter")) {
                    point = ((PlotterChart)sc).getSamplePoint(i, j);
                    int plotSize = ((PlotterChart)sc).getPlotSize(i, j);
                    if (point == null) {
                        return null;
                    }
                    // The circle radius is half the plot size, but never less than 1. For example,
                    // a size of 7 gives 3, and a size of 1 gives 1.
                    plotSize = Math.max(plotSize / 2, 1);
                    areaBuf.append("circle coords=" + point.x + "," + point.y + "," + plotSize);
                } else {
                    return null;
                }
                // Figure out the URL of the sample
                url = findSampleUrl(numSeries, i, j, prefix + "url");
                if (url != null) {
                    areaBuf.append(" href=\"" + escapeHtml((String)url) + "\"");
                } else {
                    areaBuf.append(" nohref");
                }
                // Figure out the target window of the URL
                if (numSeries > 1) {
                    key = makeIndexedKey(prefix + "urltarget", i, -1);
                } else {
                    key = makeIndexedKey(prefix + "urltarget", -1, j);
                }
                target = (String)urlTargetList.get(key);
                if (target != null) {
                    areaBuf.append(" target=\"" + escapeHtml(target) + "\"");
                }
                // Construct a tooltip string
                String toolTip;
                if (sc instanceof PlotterChart) {
                    toolTip = sc.constructLabel(i, j, 4, true, null);
                } else {
                    toolTip = sc.constructLabel(i, j, Chart.FLOATING, true, null);
                }
                // The tool tip becomes the floating label's HTML, so its text is escaped before its line breaks become <br>.
                toolTip = convertLineBreaks(escapeHtml(toolTip));
                // The floating label is only attached to areas that have a tool tip.
                if (toolTip != null && !toolTip.equals("")) {
                  areaBuf.append(" onMouseOver=\"displayLabel(event, '" + escapeHtml(escapeScript(toolTip)) + "')\" onMouseOut=\"hideLabel()\"");
                }
                areaBuf.append(">\n");
            }
        }
        return areaBuf.toString();
    }

    /**
     *  Replaces the parameter separator and equal sign characters with "&amp;"
     *  and "=" to comply with the standard delimiters for data that is
     *  composed of name value pairs after a ? in a URL. This is used for
     *  example to convert passed URLs to load data or image URLs. Relative
     *  URLs are completed with the path of the referer.
     *
     * @param  value             The value to convert.
     * @param  req               Request object to get the referer from, if it
     *      is in fact a relative URL (one that does not start with "http").
     * @param  paramSeparator    The character that is replaced by "&amp;".
     *      Defaults to "\u00A4"
     * @param  equalSign         The character that is replaced by "=".
     *      Defaults to "*"
     * @return                   The converted URL.
     */
    protected String convertURL(String value, ServletRequest req, String paramSeparator, String equalSign) {
        if (value == null) {
            return null;
        }
        // A delimiter must be exactly one character long; anything else falls back to the default.
        if (paramSeparator == null || paramSeparator.length() != 1) {
            paramSeparator = "¤"; // if null or not valid, default to "¤"
        }
        if (equalSign == null || equalSign.length() != 1) {
            equalSign = "*"; // if null or not valid, default to "*"
        }
        int len = value.length();
        StringBuffer sb = new StringBuffer(len);
        char[] values = value.toCharArray();
        // Only the first character of each delimiter is compared. For example, "d.txt?a*1¤b*2"
        // becomes "d.txt?a=1&b=2".
        for (int i = 0; i < len; i++) {
            // the separator and equal sign characters should show up as "&" and "="
            if (values[i] == paramSeparator.charAt(0)) {
                sb.append('&'); //  proper param separator
            } else {
                if (values[i] == equalSign.charAt(0)) {
                    sb.append('='); //  proper equal sign
                } else {
                    sb.append(values[i]); //  keep all other characters intact
                }
            }
        }
        String valueOut = sb.toString();
        // Complete URL if needed
        if (!valueOut.startsWith("http")) {
            String referer = ((HttpServletRequest)req).getHeader("referer");
            if (referer != null) {
                valueOut = referer.substring(0, referer.lastIndexOf('/') + 1) + valueOut;
            }
        }
        return valueOut;
    }

    /**
     *  Returns the URL of the file within this web application that the given
     *  URL names. Only http and https URLs of this server (the request's host
     *  and port) whose path lies within the web application are accepted, so
     *  that the servlet reads no other host, scheme or file.
     *
     * @param  url                    The URL, as completed by convertURL.
     * @param  req                    The current request.
     * @return                        The URL of the file within the web application.
     * @exception  IOException        If the URL is malformed or the web application has no such file.
     * @exception  SecurityException  If the URL names another scheme, host or port, or a path outside the web application.
     */
    protected URL getContextResource(String url, ServletRequest req) throws IOException {
        URL fileURL = new URL(url);
        String contextPath = ((HttpServletRequest)req).getContextPath();
        String path;
        try {
            // The path is normalized before any check, so dot segments cannot lead out of the web
            // application. For example, "/app/img/../../etc/x" becomes "/etc/x" and fails the
            // context test below. A leading ".." cannot be resolved and stays in place: "/../x"
            // remains "/../x".
            path = new URI(null, null, fileURL.getPath(), null).normalize().getPath();
        } catch (URISyntaxException exc) {
            throw new MalformedURLException(exc.getMessage());
        }
        int port = fileURL.getPort() != -1 ? fileURL.getPort() : fileURL.getDefaultPort();
        // Scheme, host, port and path must all name this server and this web application. With the
        // root context the context path is "", so the prefix test accepts any path starting with
        // "/"; the "/../" test is what rejects a path that still climbs above the root after
        // normalizing.
        if (!(fileURL.getProtocol().equals("http") || fileURL.getProtocol().equals("https")) || !fileURL.getHost().equalsIgnoreCase(req.getServerName())
                        || port != req.getServerPort() || !path.startsWith(contextPath + "/") || path.startsWith("/../")) {
            throw new SecurityException("Not a file of this web application: " + url);
        }
        // The context path is cut off, because the servlet context resolves paths relative to the
        // web application. For example, "/app/data/a.txt" with context "/app" is looked up as
        // "/data/a.txt".
        URL resource = getServletContext().getResource(path.substring(contextPath.length()));
        if (resource == null) {
            throw new FileNotFoundException(url);
        }
        return resource;
    }

    /**
     * Looks up a sample URL from the most specific key to the least specific. For prefix "url",
     * series 1 and sample 2, with two series it tries "url_1_2", then "url_1", then "url". With
     * one series it tries "url_0_2", then "url_2", then "url".
     */
    private Object findSampleUrl(int numSeries, int series, int sample, String prefix) {
        // If there are no URLs then return null.
        if (urlList == null) {
            return null;
        }
        // First try the specific sample URL.
        String key = makeIndexedKey(prefix, series, sample);
        Object url = urlList.get(key);
        // If that's not found, try the series URL.
        if (url == null) {
            if (numSeries > 1) {
                key = makeIndexedKey(prefix, series, -1);
            } else {
                key = makeIndexedKey(prefix, -1, sample);
            }
            url = urlList.get(key);
        }
        // Last chance: just the URL with no sample/series index.
        if (url == null) {
            key = makeIndexedKey(prefix, -1, -1);
            url = urlList.get(key);
        }
        // Return the URL (or null if it wasn't found).
        return url;
    }

    /**
     * Negative indices are left out of the key. For example, ("url", -1, 3) gives "url_3", and
     * ("url", -1, -1) gives "url".
     */
    private String makeIndexedKey(String base, int series, int sample) {
        String key = base;
        if (series >= 0) {
            key = key + "_" + series;
        }
        if (sample >= 0) {
            key = key + "_" + sample;
        }
        return key;
    }

    /**
     *  Converts all occurances of the line break char "\n", except a trailing
     *  one, to HTML break code "<br>".
     *
     * @param  value    a string that may contain line break chars
     * @return          the converted String
     */
    protected static String convertLineBreaks(String value) {
        if (value == null) {
            return null;
        }
        char[] src = value.toCharArray();
        // Each input character produces at most four output characters, so four times the length
        // always fits. A trailing "\n" is kept, so "a\nb\n" becomes "a<br>b\n".
        char[] dst = new char[src.length * 4]; // enough room
        int i = 0;
        int j = 0;
        // iterate over all characters from and append to destination array
        while (i < src.length) {
            // Replace \n with <br>
            if (i < src.length - 1 && src[i] == '\n') {
                dst[j++] = '<';
                dst[j++] = 'b';
                dst[j++] = 'r';
                dst[j++] = '>';
            } else {
                dst[j++] = src[i];
            }
            i++;
        }
        // create new String from output array, and return
        return new String(dst, 0, j);
    }

    /**
     *  Escapes the characters that have a meaning in HTML, so that the value
     *  can be written as HTML text or as a quoted attribute value.
     *
     * @param  value    the string to escape
     * @return          the escaped String
     */
    protected static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Characters are mapped one at a time, so entities produced within one call are never
        // escaped again. The apostrophe is escaped as well, so the result also fits single-quoted
        // attributes.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c == '\'') {
                sb.append("&#39;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *  Escapes a value for a quoted JavaScript string.
     *
     * @param  value    the string to escape
     * @return          the escaped String
     */
    protected static String escapeScript(String value) {
        // Unlike escapeHtml, this method needs a non-null value. Line breaks are escaped because a
        // literal one would end the script string.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *  Paints an annotation line by line on a white background.
     *
     *  @param  g     The graphics into which to paint the label.
     *  @param  anno  The annotation to paint.
     *  @param  x     x coordinate for the lower left corner of the text line.
     *  @param  y     y coordinate for the lower left corner of the text line.
     */
    protected void paintLabel(Graphics g, String anno, int x, int y) {
        if (anno != null) {
            FontMetrics fm = g.getFontMetrics();
            // StringTokenizer skips empty lines, so "a\n\nb" draws two lines, not three. Each line
            // sits on a white box and advances the baseline by the maximum ascent plus 1.
            StringTokenizer st = new StringTokenizer(anno, "\n");
            while (st.hasMoreElements()) {
                String s = (String)st.nextElement();
                if (s != null && s.length() > 0) {
                    Color fg = g.getColor();
                    g.setColor(Color.white);
                    g.fillRect(x, y - (fm.getMaxAscent() - 1), fm.stringWidth(s), fm.getMaxAscent() + 1);
                    g.setColor(fg);
                    g.drawString(s, x, y);
                }
                y += fm.getMaxAscent() + 1;
            }
        }
    }

    /**
     *  Paints an error message line by line in red on a white background.
     *
     *  @param  g     The graphics into which to paint the label.
     *  @param  message  The error message to paint.
     */
    protected void paintError(Graphics g, String message) {
        if (g != null && message != null) {
            FontMetrics fm = g.getFontMetrics();
            int x = 5;
            int y = fm.getHeight();
            // The text always starts at x 5, one font height down, and the graphics is left with
            // red as its color.
            StringTokenizer st = new StringTokenizer(message, "\n");
            while (st.hasMoreElements()) {
                String s = (String)st.nextElement();
                if (s != null && s.length() > 0) {
                    g.setColor(Color.white);
                    g.fillRect(x, y - (fm.getMaxAscent() - 1), fm.stringWidth(s), fm.getMaxAscent() + 1);
                    g.setColor(Color.red);
                    g.drawString(s, x, y);
                }
                y += fm.getMaxAscent() + 1;
            }
        }
    }

    /**
     * Determines if floating labels are turned on for any series of the chart
     * or its overlay charts.
     *
     * @return boolean
     */
    private boolean hasFloatingLabels() {
        // Expects type and chart to be set for the current request. A plotter reads its main
        // series from plotterChart, while overlays are always read from chart.
        boolean result = false;
        if (!type.equals("plotter")) {
            for (int i = 0; i < chart.getSeriesCount(); i++) {
                result |= chart.renderer.isAnyFloatingLabelsOn(i);
            }
        } else {
            for (int i = 0; i < plotterChart.getSeriesCount(); i++) {
                result |= plotterChart.renderer.isAnyFloatingLabelsOn(i);
            }
        }
        // Loop through the overlay series
        for (int i = 0; i < chart.overlayCharts.size(); i++) {
            GenericChart overlayChart = chart.getOverlayChart(i);
            for (int j = 0; j < overlayChart.getSeriesCount(); j++) {
                result |= overlayChart.renderer.isAnyFloatingLabelsOn(j);
            }
        }
        return result;
    }
}
