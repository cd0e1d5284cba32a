package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
  The lightweight AWT component that every chart type extends.  It holds what all charts
  share: the renderers, grid and legend, overlay charts, named fonts, images and labels, colors,
  title, 3D settings and the render flags.  Painting is handed over to the chart's renderer.
**/
@SuppressWarnings("unchecked")
public abstract class GenericChart extends Component
{
    public final static Color[] DEFAULT_SAMPLE_COLORS = {
        new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900), new Color(0x109618),
        new Color(0x990099), new Color(0x0099c6), new Color(0xdd4477), new Color(0x66aa00),
        new Color(0xb82e2e), new Color(0x316395), new Color(0x994499), new Color(0x22aa99)
    };

    public String chartType = "";
    public ChartRenderer renderer;
    protected Grid grid;
    protected GridRenderer gridRenderer;
    protected Legend legend;
    protected LegendRenderer legendRenderer;
    public Vector overlayCharts;

    // Render state: set by setters and events, cleared by the renderers.
    public boolean needRender, needChartCalculation, needGraphBounds, chartCalculated;
    protected boolean clickArmed;
    protected String dragged_label;
    private Point dragOffset;
    public Cursor new_cursor, old_cursor;
    protected boolean[] legendSelection;
    protected boolean multiSeriesOn;

    protected int depth3d;
    public Point depth3dPoint;
    private boolean display3dOn, gridOutline3DOn;
    public boolean displayVersionOn;

    // Named resources. Font, label and angle keys are case insensitive.
    private Hashtable fonts, images, labelColors, labelAngles;
    Hashtable labelSizeCache;
    String backgroundImage;

    // Free labels: texts, positions, pointers and URLs by label key. Positions set as doubles
    // are fractions of the chart size and are listed in labelRelative.
    public String[] labelKeys;
    public Hashtable labelTexts, labelXs, labelYs, labelSeries, labelSamples, labelUrls;
    private Hashtable labelRelative;

    private Color chartBackground, chartBackground2, alternateChartBackground, chartForeground;
    private Color background2;
    private String title;
    private boolean titleOn;
    private double[] overlayInsets;
    private Rectangle graphBounds;
    private Dimension graphBoundsSize;    // the size graphBounds was computed for

    private boolean automaticRepaintOn, antialiasingOn, servletModeOn, zoomOn,
                    floatingOnLegendOn, autoLabelSpacingOn, printAsBitmap;
    private String thousandsDelimiter;

    public GenericChart()
    {
        overlayCharts = new Vector();
        legend = new Legend();
        legendRenderer = new LegendRenderer(this);
        grid = new Grid(this);
        fonts = new Hashtable();
        images = new Hashtable();
        labelColors = new Hashtable();
        labelAngles = new Hashtable();
        labelSizeCache = new Hashtable();
        labelKeys = new String[0];
        labelTexts = new Hashtable();
        labelXs = new Hashtable();
        labelYs = new Hashtable();
        labelSeries = new Hashtable();
        labelSamples = new Hashtable();
        labelUrls = new Hashtable();
        labelRelative = new Hashtable();
        legendSelection = new boolean[0];
        depth3d = -1;
        depth3dPoint = new Point();
        overlayInsets = new double[4];
        chartBackground = Color.white;
        chartForeground = Color.black;
        clickArmed = true;
        floatingOnLegendOn = true;
        automaticRepaintOn = true;
        antialiasingOn = true;
        // All flags start set so the first paint calculates bounds and data.
        needRender = needChartCalculation = needGraphBounds = true;

        setBackground(Color.white);
        setForeground(Color.black);
        setFont(new Font("Arial", Font.PLAIN, 11));
        // This runs autoRepaint before a subclass has set renderer; paint returns early while
        // renderer is null.
        setFont("titleFont", new Font("Arial", Font.BOLD, 14));
        setSize(300, 200);
        // Mouse and component events reach processEvent even without registered listeners.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
    }

    /**
      Resets the shared chart settings: overlays, free labels, title and legend.
    **/
    public void reset()
    {
        overlayCharts.removeAllElements();
        // Colors, fonts, images, label colors and label angles are not reset.
        if(renderer != null)
            renderer.reset();
        grid.reset();
        labelKeys = new String[0];
        labelTexts.clear();
        labelXs.clear();
        labelYs.clear();
        labelSeries.clear();
        labelSamples.clear();
        labelUrls.clear();
        labelRelative.clear();
        labelSizeCache.clear();
        title = null;
        titleOn = false;
        legend.setLegendOn(false);
        legend.setLegendLabels(null);
        legend.setLegendColors(null);
        needRender = needChartCalculation = needGraphBounds = true;
        autoRepaint();
    }

    public static String getVersion()
        {return "4.0beta";}

//--------------------------------- Data interface ------------------------------------

    public abstract int getSeriesCount();

    public abstract int getSampleCount();

    public abstract String[] getLegendLabels();

    public abstract Color getLegendColor(int index);

    public abstract boolean isSeriesEmpty(int series);

    public abstract boolean hasDataChangedSince(long changeTime);

    public abstract void setSelection(int series, int sampleIdx, boolean state, boolean exclusiveSelection, boolean toggleSelection);

    protected abstract double getHighestValue(int range);

    protected abstract double getLowestValue(int range);

    protected abstract String constructLabel(int series, int index, int style, boolean showSuffix, String sufLabel);

    /** Returns true if sample highlights are shown for the series; none by default. */
    public boolean isSampleHighlightOn(int series)
        {return false;}

    public boolean isMultiSeriesOn()
        {return multiSeriesOn;}

//--------------------------------- Painting ------------------------------------

    /**
      Turns the automatic repaint after each setter on or off.
    **/
    public void setAutomaticRepaintOn(boolean state)
    {
        automaticRepaintOn = state;
        // Turning it on repaints changes made while it was off.
        autoRepaint();
    }

    /** Repaints the chart if automatic repaint is on. */
    public void autoRepaint()
    {
        // Set even with automatic repaint off, so the next paint still renders the change.
        needRender = true;
        if(automaticRepaintOn)
            repaint();
    }

    /**
     * Paints directly, without first clearing the background, which avoids flicker.
     */
    public void update(Graphics g)
        {paint(g);}

    public void paint(Graphics g)
    {
        // Subclasses set renderer after this class's constructor, so early paints are skipped.
        if(g == null || renderer == null)
            return;
        // Overlays are calculated against this chart's bounds and ranges, so they follow its changes.
        if(needChartCalculation)
            setNeedChartCalculation(true);
        renderer.render(g);
    }

    /** Prints the chart through an image when print as bitmap is on. */
    public void print(Graphics g)
    {
        if(!printAsBitmap)
        {
            super.print(g);
            return;
        }
        Dimension d = getSize();
        // createImage below returns a BufferedImage of at least 1 x 1, so this works without a
        // peer and at size 0.
        Image img = createImage(d.width, d.height);
        paint(img.getGraphics());
        g.drawImage(img, 0, 0, this);
    }

    /** Paints the parts drawn on top of the rendered chart: the version when it is on. */
    protected void renderOffScreen(Graphics g)
    {
        if(displayVersionOn)
        {
            g.setColor(getForeground());
            g.setFont(getFont());
            // Drawn at the lower left, its baseline 3 pixels above the bottom edge.
            g.drawString(getVersion(), 2, getSize().height - 3);
        }
    }

    /** Returns a Java 2 image to paint into; it works without a peer too. */
    public Image createImage(int width, int height)
        {return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);}

    /** Returns an image created by the AWT component itself. */
    public Image createImage_oldstyle(int width, int height)
        {return super.createImage(width, height);}

    /** Makes the renderer paint into the given graphics and backing image. */
    public void setExternalGraphics(Graphics2D g, Image image)
    {
        renderer.setExternalGraphics(g, image);
        autoRepaint();
    }

    public void setServletModeOn(boolean state)
        {servletModeOn = state;}

    public boolean isServletModeOn()
        {return servletModeOn;}

    public void setAntialiasingOn(boolean state)
    {
        antialiasingOn = state;
        autoRepaint();
    }

    public boolean isAntialiasingOn()
        {return antialiasingOn;}

    public void setPrintAsBitmap(boolean state)
        {printAsBitmap = state;}

    public void setNeedChartCalculation(boolean state)
    {
        needChartCalculation = state;
        // Only direct overlays are flagged; null entries are skipped.
        for(int i = 0; i < overlayCharts.size(); i++)
        {
            GenericChart oc = (GenericChart)overlayCharts.elementAt(i);
            if(oc != null)
                oc.needChartCalculation = state;
        }
    }

    /** Clears the cache of rotated labels. */
    public void clearAngledLabelCache()
        {Renderer.fifo_clear();}

//--------------------------------- Bounds ------------------------------------

    /**
      Returns the bounds of the graph area, computed by the renderer inside 10 pixel margins
      when the chart or its size has changed.
    **/
    public Rectangle getGraphBounds()
    {
        Dimension d = getSize();
        // Recomputed when flagged, or when the component was resized since the last computation.
        if(needGraphBounds || !d.equals(graphBoundsSize))
        {
            // 600 x 400 gives (10, 10, 580, 380) before the renderer adjusts it.
            Rectangle r = new Rectangle(10, 10, d.width - 20, d.height - 20);
            renderer.calculateGraphBounds(r);
            graphBounds = r;
            graphBoundsSize = d;
            needGraphBounds = false;
            // New bounds move the data, so this chart and its overlays recalculate; setters that
            // change only the layout can set needGraphBounds alone.
            setNeedChartCalculation(true);
        }
        return graphBounds;
    }

    /** Returns the graph bounds with the axes, scroller and axis label around them. */
    public Rectangle getTotalGraphBounds()
    {
        // Called for its side effect: the grid renderer's totals depend on current graph bounds.
        getGraphBounds();
        return gridRenderer.getTotalGraphBounds();
    }

    /**
      Sets the fixed graph insets in pixels; -1 lets the chart place that side itself.
    **/
    public void setGraphInsets(int top, int right, int bottom, int left)
    {
        grid.setGraphInsets(top, left, bottom, right);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public Insets getGraphInsets()
        {return grid.getGraphInsets();}

    public Grid getGrid()
        {return grid;}

//--------------------------------- Overlay charts ------------------------------------

    /** Adds an overlay chart drawn over this chart's graph area. */
    public void addOverlayChart(GenericChart chart)
    {
        if(chart == null)
            return;
        // There is no duplicate check; adding a chart twice lists it twice.
        overlayCharts.addElement(chart);
        // Non-pie charts take this chart's grid object, so both draw against one grid.
        if(chart instanceof Chart && !(chart instanceof PieChart))
            chart.grid = grid;
        renderer.addOverlayRenderer(chart.renderer);
        setNeedChartCalculation(true);
        needGraphBounds = true;
        autoRepaint();
    }

    public GenericChart getOverlayChart(int index)
    {
        if(index >= 0 && index < overlayCharts.size())
            return (GenericChart)overlayCharts.elementAt(index);
        return null;
    }

    public boolean isOverlayChartOn(int index)
        {return getOverlayChart(index) != null;}

    /**
      Sets the overlay insets as fractions of the data bounds of the chart this one overlays.
    **/
    public void setOverlayInsets(double top, double right, double bottom, double left)
    {
        // Stored in getter order, not argument order: (0.1, 0.2, 0.3, 0.4) gives [0.4, 0.2, 0.3,
        // 0.1]. A side outside 0..3 makes getOverlayInsets throw ArrayIndexOutOfBoundsException.
        overlayInsets[0] = left;
        overlayInsets[1] = right;
        overlayInsets[2] = bottom;
        overlayInsets[3] = top;
        needChartCalculation = true;
        autoRepaint();
    }

    /** Returns an overlay inset: 0 left, 1 right, 2 below, 3 above. */
    public double getOverlayInsets(int side)
        {return overlayInsets[side];}

//--------------------------------- Colors and title ------------------------------------

    public void setBackground2(Color color)
    {
        background2 = color;
        autoRepaint();
    }

    public Color getBackground2()
        {return background2;}

    public void setChartBackground(Color color)
    {
        chartBackground = color;
        autoRepaint();
    }

    public Color getChartBackground()
        {return chartBackground;}

    public void setChartBackground2(Color color)
    {
        chartBackground2 = color;
        autoRepaint();
    }

    public Color getChartBackground2()
        {return chartBackground2;}

    public void setAlternateChartBackground(Color color)
    {
        alternateChartBackground = color;
        autoRepaint();
    }

    public Color getAlternateChartBackground()
        {return alternateChartBackground;}

    public void setChartForeground(Color color)
    {
        chartForeground = color;
        autoRepaint();
    }

    public Color getChartForeground()
        {return chartForeground;}

    /** Sets the name of the image painted in the graph area, or null for none. */
    public void setGridImage(String name)
    {
        backgroundImage = name;
        autoRepaint();
    }

    public String getGridImage()
        {return backgroundImage;}

    public void setTitle(String title)
    {
        this.title = title;
        needGraphBounds = true;
        autoRepaint();
    }

    public String getTitle()
        {return title;}

    public void setTitleOn(boolean state)
    {
        titleOn = state;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public boolean isTitleOn()
        {return titleOn;}

//--------------------------------- 3D and behaviour ------------------------------------

    public void set3DModeOn(boolean state)
    {
        display3dOn = state;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public boolean is3DModeOn()
        {return display3dOn;}

    public void setGridOutline3DOn(boolean state)
    {
        gridOutline3DOn = state;
        autoRepaint();
    }

    public boolean isGridOutline3DOn()
        {return gridOutline3DOn;}

    public void setZoomOn(boolean state)
    {
        zoomOn = state;
        autoRepaint();
    }

    public boolean isZoomOn()
        {return zoomOn;}

    public void setFloatingOnLegendOn(boolean state)
        {floatingOnLegendOn = state;}

    public boolean isFloatingOnLegendOn()
        {return floatingOnLegendOn;}

    public void setAutoLabelSpacingOn(boolean state)
    {
        autoLabelSpacingOn = state;
        needChartCalculation = true;
        autoRepaint();
    }

    public boolean isAutoLabelSpacingOn()
        {return autoLabelSpacingOn;}

//--------------------------------- Legend ------------------------------------

    public void setLegendOn(boolean state)
    {
        legend.setLegendOn(state);
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public boolean isLegendOn()
        {return legend.isLegendOn();}

    public void setLegendPosition(int position)
    {
        legend.setLegendPosition(position);
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public void setLegendColumns(int columns)
    {
        legend.setLegendColumns(columns);
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public void setLegendReverseOn(boolean state)
    {
        legend.setLegendReverseOn(state);
        autoRepaint();
    }

    public void setLegendLabels(String[] labels)
    {
        legend.setLegendLabels(labels);
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    public void setLegendColors(Color[] colors)
    {
        legend.setLegendColors(colors);
        autoRepaint();
    }

    /** Sets the name of the image shown for a legend entry, or null for the color box. */
    public void setLegendImage(int index, String name)
    {
        legend.setLegendImage(index, name);
        needGraphBounds = true;
        autoRepaint();
    }

    public String getLegendImage(int index)
        {return legend.getLegendImage(index);}

    /** Sets a color in a per-index color array, growing the array to hold the index. */
    static Color[] setColorAt(Color[] colors, int index, Color color)
    {
        if(index >= colors.length)
        {
            Color[] c = new Color[index + 1];
            System.arraycopy(colors, 0, c, 0, colors.length);
            colors = c;
        }
        colors[index] = color;
        return colors;
    }

//--------------------------------- Fonts and images ------------------------------------

    /** Sets a named font; a null font removes it. */
    public void setFont(String name, Font font)
    {
        if(name == null || name.trim().length() == 0)
            return;
        // Names are trimmed and lower-cased, so " TitleFont" and "titlefont" name the same font.
        name = name.trim().toLowerCase();
        if(font != null)
            fonts.put(name, font);
        else
            fonts.remove(name);
        // Cached label sizes may have been measured with the replaced font.
        labelSizeCache.clear();
        needGraphBounds = true;
        autoRepaint();
    }

    /** Returns a named font, or the chart font when the name has none. */
    public Font getFont(String name)
    {
        Font f = name != null ? (Font)fonts.get(name.trim().toLowerCase()) : null;
        return f != null ? f : getFont();
    }

    /** Registers an image under the name that the chart settings use. */
    public void addImage(String name, Image image)
    {
        // Image names are kept as given, so unlike fonts and labels they are case sensitive.
        if(name != null && image != null)
            images.put(name, image);
        autoRepaint();
    }

    public Image getImage(String name)
        {return name != null ? (Image)images.get(name) : null;}

//--------------------------------- Labels ------------------------------------

    private static String key(String id)
        {return id.trim().toLowerCase();}

    /** Sets a label text; a null or empty text removes the label. */
    public void setLabel(String id, String text)
    {
        if(id == null || id.trim().length() == 0)
            return;
        String k = key(id);
        if(text != null && text.length() > 0)
            labelTexts.put(k, text);
        else
        {
            // Removal clears text, position, pointer and relative flag; URL, color and angle stay
            // under the key.
            labelTexts.remove(k);
            labelXs.remove(k);
            labelYs.remove(k);
            labelSeries.remove(k);
            labelSamples.remove(k);
            labelRelative.remove(k);
        }
        // Keys are rebuilt in Hashtable order, which is unspecified; getLabelAtPoint treats later
        // keys as on top.
        String[] keys = new String[labelTexts.size()];
        int i = 0;
        for(Enumeration e = labelTexts.keys(); e.hasMoreElements(); )
            keys[i++] = (String)e.nextElement();
        labelKeys = keys;
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    public String getLabel(String id)
        {return id != null ? (String)labelTexts.get(key(id)) : null;}

    /** Sets a free label at a pixel position. */
    public void setLabel(String id, String text, int x, int y)
    {
        setLabel(id, text);
        // Only for a label that still exists, since an empty text removed it above.
        if(text != null && text.length() > 0)
            setLabelPosition(id, x, y);
    }

    /** Sets a free label at a position given as fractions of the chart size. */
    public void setLabel(String id, String text, double x, double y)
    {
        setLabel(id, text);
        if(text != null && text.length() > 0)
            setLabelPosition(id, x, y);
    }

    /** Sets a free label at a pixel position, with a pointer to the given sample. */
    public void setLabel(String id, String text, int x, int y, int sample, int series)
    {
        setLabel(id, text, x, y);
        // The arguments give sample before series; setLabelPointer takes them the other way round.
        setLabelPointer(id, text, series, sample);
    }

    /** Sets a free label at a relative position, with a pointer to the given sample. */
    public void setLabel(String id, String text, double x, double y, int sample, int series)
    {
        setLabel(id, text, x, y);
        setLabelPointer(id, text, series, sample);
    }

    private void setLabelPointer(String id, String text, int series, int sample)
    {
        if(text != null && text.length() > 0)
        {
            labelSeries.put(key(id), new Integer(series));
            labelSamples.put(key(id), new Integer(sample));
        }
    }

    public void setLabelPosition(String id, int x, int y)
    {
        labelXs.put(key(id), new Double(x));
        labelYs.put(key(id), new Double(y));
        // Pixel positions drop the relative flag, so a dragged label stays in pixels. A null id
        // throws NullPointerException in key().
        labelRelative.remove(key(id));
        autoRepaint();
    }

    public void setLabelPosition(String id, double x, double y)
    {
        labelXs.put(key(id), new Double(x));
        labelYs.put(key(id), new Double(y));
        // Fractions of the chart size: (0.5, 0.25) on 600 x 400 is (300, 100).
        labelRelative.put(key(id), Boolean.TRUE);
        autoRepaint();
    }

    /** Sets the URL opened from a label; null removes it. */
    public void setLabelURL(String id, String url)
    {
        if(url != null)
            labelUrls.put(key(id), url);
        else
            labelUrls.remove(key(id));
        autoRepaint();
    }

    public void setLabelColor(String id, Color color)
    {
        if(color != null)
            labelColors.put(key(id), color);
        else
            labelColors.remove(key(id));
        autoRepaint();
    }

    /** Returns the label color, or the foreground color when none is set. */
    public Color getLabelColor(String id)
    {
        Color c = id != null ? (Color)labelColors.get(key(id)) : null;
        return c != null ? c : getForeground();
    }

    public void setLabelAngle(String id, int angle)
    {
        labelAngles.put(key(id), new Integer(angle));
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /** Returns the angle of a label in degrees, 0 when none is set. */
    public int getLabelAngle(String id)
    {
        Integer a = id != null ? (Integer)labelAngles.get(key(id)) : null;
        return a != null ? a.intValue() : 0;
    }

    /**
      Returns the bounds of a free label: its position is the lower left corner of the text.
      A label without text or position has empty bounds.
    **/
    public Rectangle getLabelBounds(String id)
    {
        String k = key(id);
        String text = (String)labelTexts.get(k);
        Double x = (Double)labelXs.get(k);
        Double y = (Double)labelYs.get(k);
        if(text == null || x == null || y == null || renderer == null)
            return new Rectangle();
        Dimension size = getSize();
        double px = x.doubleValue(), py = y.doubleValue();
        if(labelRelative.get(k) != null)
        {
            px *= size.width;
            py *= size.height;
        }
        // The font is looked up under the label key, falling back to the chart font.
        Dimension d = renderer.getAngledLabelSize(renderer.getLabelSize(text, getFontMetrics(getFont(k))), getLabelAngle(k));
        // The position is the lower left corner: a 40 x 12 label at (100, 50) gives (100, 38, 40,
        // 12).
        return new Rectangle((int)Math.round(px), (int)Math.round(py) - d.height, d.width, d.height);
    }

    /** Returns the key of the topmost free label at the point, or null. */
    public String getLabelAtPoint(int x, int y)
    {
        // Searched from the end, so the last key listed wins where labels overlap.
        for(int i = labelKeys.length - 1; i >= 0; i--)
        {
            if(getLabelBounds(labelKeys[i]).contains(x, y))
                return labelKeys[i];
        }
        return null;
    }

    /**
      Lets the mouse drag free labels, and shows the hand cursor over labels with a URL.
      A drag disarms the click, so releasing a label does not select a sample.
    **/
    protected void handleCustomLabels(AWTEvent e)
    {
        // Only mouse events may be passed in.
        MouseEvent me = (MouseEvent)e;
        switch(e.getID())
        {
            case MouseEvent.MOUSE_PRESSED:
                dragged_label = getLabelAtPoint(me.getX(), me.getY());
                if(dragged_label != null)
                {
                    Rectangle r = getLabelBounds(dragged_label);
                    // Offset of the press from the label's lower left corner: bounds (100, 38, 40,
                    // 12) pressed at (110, 45) give (10, -5).
                    dragOffset = new Point(me.getX() - r.x, me.getY() - r.y - r.height);
                }
                break;
            case MouseEvent.MOUSE_DRAGGED:
                if(dragged_label != null)
                {
                    // Keeps the grab point under the mouse: dragging to (200, 100) with offset
                    // (10, -5) puts the label at (190, 105).
                    setLabelPosition(dragged_label, me.getX() - dragOffset.x, me.getY() - dragOffset.y);
                    // Disarmed so the release that ends the drag is not taken as a click.
                    clickArmed = false;
                    new_cursor = Renderer.HAND_CURSOR;
                }
                break;
            case MouseEvent.MOUSE_MOVED:
                String k = getLabelAtPoint(me.getX(), me.getY());
                if(k != null && labelUrls.get(k) != null)
                    new_cursor = Renderer.HAND_CURSOR;
                break;
        }
    }

//--------------------------------- Number formatting ------------------------------------

    /** Sets the thousands delimiter of formatted numbers; null uses the locale's own. */
    public void setThousandsDelimiter(String delimiter)
    {
        thousandsDelimiter = delimiter;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
      Formats a number with the given count of decimals in the chart's locale; -1 ("auto") shows
      the decimals the value has, up to 4. An empty thousands delimiter turns grouping off.
    **/
    public String formatNumber(double value, int decimals)
    {
        Locale locale;
        try
        {
            locale = getLocale();
        }
        catch(IllegalComponentStateException noLocale)
        {
            // getLocale throws while the component has no locale of its own and no parent to
            // inherit one from.
            locale = Locale.getDefault();
        }
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setMinimumFractionDigits(Math.max(0, decimals));
        // -1 gives 0 to 4 decimals, 2 gives exactly 2: 1234.5 formats as 1,234.5 and 1,234.50 in
        // an English locale.
        nf.setMaximumFractionDigits(decimals < 0 ? 4 : decimals);
        // Not every NumberFormat is a DecimalFormat; others keep the locale's grouping.
        if(thousandsDelimiter != null && nf instanceof DecimalFormat)
        {
            if(thousandsDelimiter.length() == 0)
                nf.setGroupingUsed(false);
            else
            {
                DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols();
                // Only the first character is used. getDecimalFormatSymbols returns a copy, so the
                // changed symbols must be set back.
                dfs.setGroupingSeparator(thousandsDelimiter.charAt(0));
                ((DecimalFormat)nf).setDecimalFormatSymbols(dfs);
            }
        }
        return nf.format(value);
    }
}
