/*
 * Draws an AWT gauge chart: a full or partial dial with layered borders, tick marks, numeric range
 * labels, colored value sectors, triangular needle pointers and an optional title. Setters keep
 * settings in fields and in per-index arrays that grow on demand, and most of them call
 * autoRepaint. paint calls render, which chooses the target Graphics (an offscreen image, an
 * external Graphics or the caller's), fills the background and runs drawGauge. drawGauge works out
 * the plot area, center and radius and caches them in fields. It then draws borders, ticks,
 * sectors and face, pointers and title in that order, and each later step reads the center,
 * radius, borderWidthTotal and clipShape left by the earlier ones.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartElement;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Gauge Chart
 */
public class GaugeChart extends Component
{
	// constants
	public static final int GRADIENT_PAINT_HORIZONTAL = 0;
	public static final int GRADIENT_PAINT_VERTICAL = 1;
	public static final int GRADIENT_PAINT_DIAGONAL1 = 2;
	public static final int GRADIENT_PAINT_DIAGONAL2 = 3;

	public static final int POINTER_STYLE_LINE = 0;
	public static final int POINTER_STYLE_TRIANGLE = 1;
	public static final int POINTER_STYLE_ARROW = 2;

	public static final int RANGE_LABEL_INSIDE = 0;
	public static final int RANGE_LABEL_OUTSIDE = 1;

	/**
	 * Angles are degrees where 0 is 6 o'clock and larger values turn clockwise; drawing converts
	 * them with 270 - angle into AWT arc angles, which run counterclockwise from 3 o'clock. For
	 * example a start of 90 lands at AWT 180, which is 9 o'clock. A span more than 180 degrees
	 * wide is drawn with a full circular face.
	 */
	private int startAngle = 0, endAngle = 360;
	/**
	 * range is the value shown at endAngle and lowerRange the value at startAngle; valueToAngle
	 * divides by their difference.
	 */
	private double range = 100, lowerRange = 0;
	private boolean rangeLabelsOn = false;
	private Color rangeColor, rangeLabelColor;
	private Color rangeHighlight; // default to no highlight
	/**
	 * One [start, end] pair of values per sector, turned into angles only at draw time; rows
	 * created by growing the array hold NaN.
	 */
	private double[][] sectorHighlights;
	private Color[] sectorColors;
	private int[] borderWidths;
	private Color[] borderColors;
	/**
	 * A NaN entry marks a pointer that drawPointers skips, which lets removePointer keep the other
	 * indexes stable.
	 */
	private double[] pointerValues;
	private Color[] pointerColors;
	private int[] pointerStyles;
	private Vector itemListeners;
	private Dimension preferredSize;
	private int rangeLabelStyle;
	private Hashtable fonts;
	private String title;
	private boolean titleOn;
	private Hashtable labels;
	/**
	 * Holds a single entry and is never resized, so every axis argument resolves to index 0 in the
	 * getter.
	 */
	private int[] rangeDecimalCounts;
	private NumberFormat numberFormat;

	// colors
	private Color chartBackground, chartForeground, chartBackground2;
	private Color background2; // for gradient

	// bookkeeping stuff
	private boolean repaintEnabled = true; 

	private ChartElement chartElement;
	private Frame frame; // used to create images when this component has none

	// cached paint
	private java.awt.Point center = new java.awt.Point();
	private int radius;
	/**
	 * The dial clip saved for spans of 180 degrees or less; helpers that open the clip restore
	 * this one when done.
	 */
	private Shape clipShape;
	/**
	 * Sum of the positive border widths, recomputed by drawBorderAndFace; ticks, sectors and
	 * pointers are inset by it.
	 */
	private int borderWidthTotal;
	private Rectangle plotArea;

	// for double buffering in paint(Graphics)
	private java.awt.Image offscreenImage;

	// to write directly to an external Graphics
	private java.awt.Graphics externalGraphics;
	private boolean externalGraphicsOn;

	// to create a java.awt.image.BufferedImage through reflection
	private Class bufferedImageClass;
	/**
	 * Filled in once by createImage through reflection; reflectionInitialized stops the lookup
	 * from repeating on later calls.
	 */
	private Constructor bufferedImageConstructor;
	private boolean reflectionInitialized;
	private int intRgbType;

	/**
	 * Defaults are one red pointer at 50, no borders or sectors, values 0 to 100 over a full
	 * circle, a 300x200 size, an 11-point plain font and a 14-point bold "titleFont". enableEvents
	 * lets processEvent receive mouse presses without any registered listener.
	 */
	public GaugeChart()
	{
		// init defaults
		rangeDecimalCounts = new int[1];
		rangeDecimalCounts[0] = 0;

		sectorHighlights = new double[0][2];
		sectorColors = new Color[0];

		chartBackground = Color.white;
		chartForeground = Color.black;

		borderWidths = new int[0];
		borderColors = new Color[0];
		pointerValues = new double[1];
		pointerColors = new Color[1];
		pointerStyles = new int[0];
		pointerValues[0] = 50;
		pointerColors[0] = Color.red;

		fonts = new Hashtable();
		labels = new Hashtable();
		itemListeners = new Vector();
		preferredSize = new Dimension(300, 200);
		numberFormat = NumberFormat.getInstance();

		setBackground(Color.white);
		setForeground(Color.black);
		setFont(new Font("Arial", Font.PLAIN, 11));
		setFont("titleFont", new Font("Arial", Font.BOLD, 14));

		setSize(300, 200);
		borderWidthTotal = 0;

		// register for event handling
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		// If building the ChartElement throws anything, the constructor fails with an
		// IllegalAccessError, so no instance exists without one.
		try {
			chartElement = new ChartElement();
			chartElement.version = getVersion();
		}
		catch (Throwable ignored) { throw(new IllegalAccessError("No valid license")); }
	}

	//
	// general styles
	//

	public void setTitle(String title)
	{
		this.title = title;
		autoRepaint();
	}

	public String getTitle() { return title; }

	public void setTitleOn(boolean titleOn)
	{
		// Repaints only when the flag actually changes.
		if (titleOn != this.titleOn)
		{
			this.titleOn = titleOn;
			autoRepaint();
		}
	}

	public boolean isTitleOn() { return titleOn; }

	/**
	*  Sets the angle at which the range starts.
	*/
	public void setStartAngle(int newAngle)
	{
		// Unlike most setters, the angle and range setters do not call autoRepaint; the change
		// shows on the next repaint.
		startAngle = newAngle;
	}

	public int getStartAngle() { return startAngle; }
	/**
	*  Sets the angle at which the range ends.
	*/
	public void setEndAngle(int angle) 
	{ 
		endAngle = angle; 
	}
	public int getEndAngle() { return endAngle; }

	//
	// the range
	//

	/**
	*  Sets whether labels showing the range numbers should be drawn.
	*/
	public void setRangeLabelsOn(int axis, boolean on)
	{
		// The axis argument is not read; one flag covers all range labels.
		rangeLabelsOn = on;
	}

	public boolean isRangeLabelsOn(int axis) { return rangeLabelsOn; }

	public void setRange(double range) { this.range = range; }
	public double getRange() { return range; }
	
	public void setLowerRange(double lowerRange) { this.lowerRange = lowerRange; }
	public double getLowerRange() { return lowerRange; }
	
	public void setRangeLabelStyle(int rangeLabelStyle) { this.rangeLabelStyle = rangeLabelStyle; }
	public int getRangeLabelStyle() { return rangeLabelStyle; }

	public void setRangeDecimalCount(int axis, int decimals)
	{
		// Negative axes map to index 0 and axes past the array are ignored, so with the
		// single-entry array only index 0 is ever set.
		axis = Math.max(0, axis);

		if (axis < rangeDecimalCounts.length) rangeDecimalCounts[axis] = decimals;
	}

	public int getRangeDecimalCount(int axis)
	{
		// Clamps the axis into the array, so axis 5 reads index 0 with the single-entry array.
		axis = Math.max(0, Math.min(rangeDecimalCounts.length - 1, axis));

		return rangeDecimalCounts[axis];
	}

	public String formatRangeNumber(int axis, double d)
	{
		NumberFormat f = numberFormat;
		// Zero is always shown without decimals; other values use the axis count. With a count of
		// 2, 3.5 becomes "3.50" while 0 becomes "0", with separators from the default locale.
		int decimals = (d != 0.0) ? getRangeDecimalCount(axis) : 0;

		if (f != null)
		{
			// The shared NumberFormat is reconfigured on every call, so digits set by a previous
			// call never carry over.
			f.setMaximumFractionDigits(decimals);
			f.setMinimumFractionDigits(decimals);

			StringBuffer b = f.format(d, new StringBuffer(), new java.text.FieldPosition(java.text.NumberFormat.FRACTION_FIELD));

			if (b != null) return b.toString();
		}

		// Reached only when numberFormat is null; callers then get null text.
		return null;
	}

	public void setRangeHighlight(Color rangeHighlight) 
	{ 
		this.rangeHighlight = rangeHighlight; 
		autoRepaint();
	}

	public Color getRangeHighlight() { return rangeHighlight; }

	public void setRangeColor(int axis, Color color) { rangeColor = color; }
	public Color getRangeColor(int axis) { return rangeColor; }

	public void setRangeLabelColor(int axis, Color color) { rangeLabelColor = color; }
	public Color getRangeLabelColor(int axis) { return rangeLabelColor; }

	//
	// the pointers
	//

	public void setPointer(int pos, double value)
	{
		if (pos < 0) return;

		// Growing keeps the old values and fills the new slots before pos with NaN. For example,
		// with [50], setPointer(3, 20) gives [50, NaN, NaN, 20].
		if (pos >= pointerValues.length)
		{
			double[] newValues = new double[pos + 1];

			System.arraycopy(pointerValues, 0, newValues, 0, pointerValues.length);

			for (int i = pointerValues.length; i < newValues.length - 1; i++)
				newValues[i] = Double.NaN;

			pointerValues = newValues;
		}

		pointerValues[pos] = value;

		autoRepaint();
	}

	public double getPointer(int pos) 
	{ 
		try { return pointerValues[pos]; }
		catch (IndexOutOfBoundsException e) { throw(new IllegalArgumentException("Invalid pointer index: " + pos)); }
	}

	public void removePointer(int pos)
	{
		// Marks the slot NaN instead of shrinking the array, so later indexes keep their meaning;
		// an index outside the array throws IllegalArgumentException.
		try { pointerValues[pos] = Double.NaN; }
		catch (IndexOutOfBoundsException e) { throw(new IllegalArgumentException("Invalid pointer index: " + pos)); }

		autoRepaint();
	}

	public void setPointerColor(int pos, Color color) 
	{
		// Slots added by growing stay null, and getPointerColor returns such a null as it is; only
		// an index outside the array falls back to the chart foreground.
		if (pos >= pointerColors.length)
		{
			Color[] newColors = new Color[pos + 1];

			System.arraycopy(pointerColors, 0, newColors, 0, pointerColors.length);

			pointerColors = newColors;
		}

		pointerColors[pos] = color;

		autoRepaint();
	}

	public Color getPointerColor(int pos) 
	{ 
		if (pos >= 0 && pos < pointerColors.length)
			return pointerColors[pos];
		else return getChartForeground();
	}

	public void setPointerStyle(int pos, int style)
	{
		if (pos < 0) return;

		// Grows like setPointer, but new slots get POINTER_STYLE_LINE.
		if (pos >= pointerStyles.length)
		{
			int[] newStyles = new int[pos + 1];

			System.arraycopy(pointerStyles, 0, newStyles, 0, pointerStyles.length);

			for (int i = pointerStyles.length; i < newStyles.length - 1; i++)
				newStyles[i] = POINTER_STYLE_LINE;

			pointerStyles = newStyles;
		}

		pointerStyles[pos] = style;

		autoRepaint();
	}

	public double getPointerStyle(int pos) 
	{ 
		try { return pointerStyles[pos]; }
		catch (IndexOutOfBoundsException e) { throw(new IllegalArgumentException("Invalid pointer index: " + pos)); }
	}

	//
	// the sector highlights
	//

	public void setSectorHighlight(int pos, double start, double end)
	{
		if (pos < 0) return;

		// Grown rows are set to NaN pairs; the row at pos is then overwritten with start and end.
		if (pos >= sectorHighlights.length)
		{
			double[][] newValues = new double[pos + 1][2];

			System.arraycopy(sectorHighlights, 0, newValues, 0, sectorHighlights.length);

			for (int i = sectorHighlights.length; i < newValues.length - 1; i++)
			{
				newValues[i][0] = Double.NaN;
				newValues[i][1] = Double.NaN;
			}

			sectorHighlights = newValues;
		}

		sectorHighlights[pos][0] = start;
		sectorHighlights[pos][1] = end;

		autoRepaint();
	}

	public double[] getSectorHighlight(int pos) 
	{ 
		// Returns the stored row itself, so writing into the returned array changes the sector
		// without a repaint.
		try { return sectorHighlights[pos]; }
		catch (IndexOutOfBoundsException e) { throw(new IllegalArgumentException("Invalid pointer index: " + pos)); }
	}

	public void setSectorColor(int pos, Color color) 
	{
		// Grown slots stay null; getSectorColor gives orange only for an index outside the array.
		if (pos >= sectorColors.length)
		{
			Color newColors[] = new Color[pos + 1];

			System.arraycopy(sectorColors, 0, newColors, 0, sectorColors.length);

			sectorColors = newColors;
		}

		sectorColors[pos] = color;

		autoRepaint();
	}

	public Color getSectorColor(int pos)
	{
		if (pos >= 0 && pos < sectorColors.length)
			return sectorColors[pos];
		else return Color.orange;
	}

	//
	// the borders
	//

	public void setBorder(int pos, int width)
	{
		if (pos < 0) return;

		// Index 0 is the outermost ring, and each later positive width is drawn inside the ones
		// before it. Grown slots have width 0, which drawBorderAndFace skips.
		if (pos >= borderWidths.length)
		{
			int[] newWidths = new int[pos + 1];

			System.arraycopy(borderWidths, 0, newWidths, 0, borderWidths.length);

			for (int i = borderWidths.length; i < newWidths.length - 1; i++)
				newWidths[i] = 0;

			borderWidths = newWidths;
		}

		borderWidths[pos] = width;

		autoRepaint();
	}

	public void removeBorder(int pos)
	{
		// A zero width drops the ring from drawing while the other indexes stay where they are.
		try { borderWidths[pos] = 0; }
		catch (IndexOutOfBoundsException e) { throw(new IllegalArgumentException("Invalid border index: " + pos)); }

		autoRepaint();
	}

	public int getBorderWidth(int pos) 
	{ 
		try { return borderWidths[pos]; }
		catch (IndexOutOfBoundsException e) { throw(new IllegalArgumentException("Invalid border index: " + pos)); }
	}

	public void setBorderColor(int pos, Color color) 
	{
		if (pos >= borderColors.length)
		{
			Color[] newColors = new Color[pos + 1];

			System.arraycopy(borderColors, 0, newColors, 0, borderColors.length);

			borderColors = newColors;
		}

		borderColors[pos] = color;

		autoRepaint();
	}

	public Color getBorderColor(int pos) 
	{ 
		// An index outside the array falls back to the chart foreground; a null slot from growing
		// is returned as null.
		if (pos >= 0 && pos < borderColors.length)
			return borderColors[pos];
		else return getChartForeground();
	}

	//
	// the colors
	//

	/**
	* Set the background color of the charting panel. This method overrides the default implementation in Component and repaints this component if repainting is turned on.
	*/
	public void setBackground(Color newColor) { super.setBackground(newColor); autoRepaint(); }

	public void setForeground(Color newColor) { super.setForeground(newColor); autoRepaint(); }

	public void setBackground2(Color newColor) { background2 = newColor; autoRepaint(); }
	public Color getBackground2() { return background2; }

	public void setChartBackground(Color newColor) { chartBackground = newColor; autoRepaint(); }
	public Color getChartBackground() { return chartBackground; }

	public void setChartBackground2(Color newColor) { chartBackground2 = newColor; autoRepaint(); }
	public Color getChartBackground2() { return chartBackground2; }

	public void setChartForeground(Color newColor) { chartForeground = newColor; autoRepaint(); }
	public Color getChartForeground() { return chartForeground; }

	//
	// the labels
	//

	public void setLabel(String label, String content)
	{
		// Keys are stored lower-cased and trimmed, so "rangeLabelPrefix" and "RANGELABELPREFIX"
		// name the same entry; null or empty content removes the key.
		if (label != null && label.length() > 0)
		{
			label = label.toLowerCase().trim();

			if (content != null && content.length() > 0)
				labels.put(label, content);
			else labels.remove(label);

			autoRepaint();
		}
	}

	public String getLabel(String label)
	{
		String result = null;

		if (label != null)
		{
			label = label.toLowerCase().trim();

			result = (String)labels.get(label);
		}

		return result;
	}

	//
	// fonts
	//

	public void setFont(String name, Font font)
	{
		// Names are stored trimmed and lower-cased; a null font removes the name, so getFont falls
		// back to the component font.
		if (name == null || name.trim().length() < 1) return;

		name = name.trim().toLowerCase();

		if (font != null)
			fonts.put(name, font);
		else fonts.remove(name);
	}

	public Font getFont(String name)
	{
		Font result;

		// A null or unknown name gives the component font, so "rangeLabelFont" uses it unless one
		// is set.
		if (name == null)
			result = getFont();
		else
		{
			result = (Font)fonts.get(name.trim().toLowerCase());

			if (result == null)
				result = getFont();
		}

		return result;
	}

	/**
	* Sets an external Graphics and Image for the chart to render into.
	* 
	* <p>To set this Graphics back to default, call removeExternalGraphics().
	*/
	public void setExternalGraphics(Graphics g, java.awt.Image image)
	{
		// While on, render draws into g when both g and image are non-null, then copies the
		// offscreen image onto the component.
		externalGraphicsOn = true;
		offscreenImage = image;
		externalGraphics = g;

		autoRepaint();
	}

	public void removeExternalGraphics()
	{
		// Only the flag and image are cleared; render creates a new buffer on the next draw.
		externalGraphicsOn = false;
		offscreenImage = null;

		autoRepaint();
	}

	//
	// listeners
	//

	public void addItemListener(ItemListener l)
	{
		if (l != null) itemListeners.addElement(l);
	}

	public void removeItemListener(ItemListener l)
	{
		if (l != null && itemListeners != null) itemListeners.removeElement(l);
	}

	//
	// runtime characteristics
	//

	/**
	* Sets the preferred size for the charting panel. If the charting panel is in another Container with a layout manager, this may or may not be observed.
	*/
	public void setPreferredSize(int width, int height)
	{
		// Changes the stored Dimension in place; getPreferredSize hands out a copy so callers
		// cannot alter it.
		preferredSize.width = width;
		preferredSize.height = height;
	}

	public Dimension getPreferredSize() { return new Dimension(preferredSize); }

	/**
	 * A fixed minimum, independent of fonts or settings.
	 */
	public Dimension getMinimumSize() { return new Dimension(100, 70); }

	//
	// repainting
	//

	/**
	* Called upon to repaint the chart, if repainting is turned on.
	*/
	public void autoRepaint() { if (repaintEnabled) repaint(); }

	/**
	 * Goes straight to paint without clearing first, since render fills the whole area itself.
	 */
	public final void update(Graphics g) { paint(g); }

	public final void paint(Graphics g)
	{
		if (g == null) return;

		Dimension d = this.getSize();

		// Nothing is drawn unless the ChartElement exists; it is painted last, over the chart.
		if (chartElement != null)
		{
			render(g);

			chartElement.paint(g, d);
		}
	}

	/**
	* Renders the chart with an intermediate offscreen Image to paint into.
	**/
	public void render(Graphics g) { render(g, true); }

	public final void render(Graphics g, boolean useBuffer)
	{
		// The offscreen image is rebuilt only when it is missing or smaller than the component; a
		// shrink reuses the larger image, and a failed creation keeps the old value.
		Dimension d = this.getSize();

		// double-buffering for the offscreen rendering
		if (useBuffer && (offscreenImage == null || offscreenImage.getWidth(this) < d.width || offscreenImage.getHeight(this) < d.height))
		{
			// recreate a bigger image if necessary
			try { offscreenImage = createImage(Math.max(1, d.width), Math.max(1, d.height)); }
			catch (Throwable t) { }
		}

		// Target choice: the offscreen image's Graphics when buffering without external graphics,
		// the external Graphics when it and the image are both set, otherwise g itself.
		Graphics g2 = g;

		// if double-buffered, draw into the offscreen buffer instead
		if (offscreenImage != null && useBuffer && !externalGraphicsOn)
			g2 = offscreenImage.getGraphics();
		else if (externalGraphicsOn)
		{
			if 
			(
				externalGraphics != null 
				&& offscreenImage != null
			)
				g2 = externalGraphics;
		}

		// try to turn on anti-aliasing with Java2D if present
		enableAntialiasing(g2);

		// When background2 is set, the background is a vertical gradient from getBackground at the
		// top to background2 at the bottom. The fill below casts to Graphics2D, so the target must
		// be one.
		if (getBackground2() != null)
		{
			GradientPaint gp = new GradientPaint(0, 0, getBackground(), 0, d.height, getBackground2());

			((Graphics2D)g2).setPaint(gp);
		}
		else g2.setColor(getBackground());

		((Graphics2D)g2).fill(new Rectangle2D.Double(0, 0, d.width, d.height)); // fill background

		drawGauge(g2);

		// render any special offscreen Image
		if (offscreenImage != null && g2 != null)
		{
			// The subclass hook runs only when an image exists; the Graphics is then disposed only
			// if render obtained it from that image.
			renderOffScreen(g2);

			if (!externalGraphicsOn && g2 != g)
			{
				// remember to dispose of the extra Graphics
				g2.dispose();
			}
		}

		// draw what we got, if using double-buffering
		if (useBuffer || externalGraphicsOn)
		{
			// In external mode the current offscreen image is copied to g even when useBuffer is
			// false.
			if (offscreenImage != null)
			{
				g.drawImage(offscreenImage, 0, 0, this);
			}
		}
	}

	/**
	* Subclasses may override this method to render content on any offscreen Image. By default does nothing.
	*/
	protected void renderOffScreen(Graphics g) { }

	private void drawGauge(Graphics g)
	{
		Dimension d = this.getSize();

		// A 10-pixel margin on every side; the title and outside range labels shrink it further
		// below.
		plotArea = new Rectangle(10, 10, d.width - 20, d.height - 20);

		//
		// get main title dimensions
		//

		if (titleOn && title != null)
		{
			FontMetrics titleFM = getFontMetrics(getFont("titleFont"));

			// Title space is its font's max ascent plus 10 pixels.
			plotArea.y += titleFM.getMaxAscent() + 10;
			plotArea.height -= titleFM.getMaxAscent() + 10;
		}

		FontMetrics rangeLabelFM = getFontMetrics(getFont("rangeLabelFont"));

		if (rangeLabelStyle == RANGE_LABEL_OUTSIDE)
		{
			String rangeLabelPrefix = getLabel("rangeLabelPrefix");
			String rangeLabelPostfix = getLabel("rangeLabelPostfix");

			String upperText = formatRangeNumber(0, getRange());
			String lowerText = formatRangeNumber(0, getLowerRange());

			if (rangeLabelPrefix != null)
			{
				upperText = (upperText != null) ? rangeLabelPrefix + upperText : upperText;
				lowerText = (lowerText != null) ? rangeLabelPrefix + lowerText : lowerText;
			}
			if (rangeLabelPostfix != null)
			{
				upperText = upperText + ((upperText != null) ? rangeLabelPostfix : "");
				lowerText = lowerText + ((lowerText != null) ? rangeLabelPostfix : "");
			}

			// For outside labels, the plot area loses the wider of the two end labels, less 5
			// pixels, on each side, and one label ascent at top and bottom.
			int ww = Math.max(rangeLabelFM.stringWidth(upperText), rangeLabelFM.stringWidth(lowerText));
			int hh = rangeLabelFM.getMaxAscent();

			plotArea.x += ww - 5;
			plotArea.y += hh;

			plotArea.width -= (ww - 5) * 2;
			plotArea.height -= hh * 2;
		}

		// basic math: determine the maximum diameter of the clock
		double startAngleAdjusted = ((270 - (startAngle - 3)) * (Math.PI / 180));
		double endAngleAdjusted = ((270 - (endAngle + 3)) * (Math.PI / 180));

		// Both ends are widened by 3 degrees and turned into radians in the AWT direction; the
		// larger and smaller sines and cosines of the two ends start a unit-circle bounding box of
		// the arc.
		double posSin = Math.max(Math.sin(startAngleAdjusted), Math.sin(endAngleAdjusted));
		double posCos = Math.max(Math.cos(startAngleAdjusted), Math.cos(endAngleAdjusted));
		double negSin = Math.min(Math.sin(startAngleAdjusted), Math.sin(endAngleAdjusted));
		double negCos = Math.min(Math.cos(startAngleAdjusted), Math.cos(endAngleAdjusted));

		// include the axis directions that lie within the angle span
		for (int i = -4; i<8; i++)
		{
			// Multiples of 90 degrees from -360 to 630 that fall strictly between the two ends are
			// extreme points of the arc and widen the box.
			double ang = i*Math.PI/2.0d;
			if (ang < startAngleAdjusted && ang > endAngleAdjusted)
			{
				posCos = Math.max(posCos, Math.cos(ang));
				posSin = Math.max(posSin, Math.sin(ang));
				negCos = Math.min(negCos, Math.cos(ang));
				negSin = Math.min(negSin, Math.sin(ang));
			}
		}

		// align center
		posCos = Math.max(posCos, 0);
		// Clamping to zero keeps the center inside the box, so the hub and needles always fit.
		posSin = Math.max(posSin, 0);
		negCos = Math.min(negCos, 0);
		negSin = Math.min(negSin, 0);

		// The diameter used for wide spans is the smaller plot side.
		int diameter = Math.min(plotArea.width, plotArea.height) - 0;

		// resize to align center to plotarea center
		if (Math.abs(startAngle - endAngle) <= 180)
		{
			// Worked example: start 90 and end 270 on a 280x180 plot give posCos 1, negCos -1,
			// posSin 1 and negSin about -0.052. wantRatio, about 0.526, is below haveRatio 0.643,
			// so the width decides: diameter is 2*280/2 = 280, radius 140 and yScale 147.
			double wantRatio = (posSin - negSin)/(posCos - negCos); // desired ratio: > 0
			double haveRatio = ((double) plotArea.height)/plotArea.width; // current ratio
			double xScale = plotArea.width;
			double yScale = plotArea.height;

			if (haveRatio < wantRatio)
			{
				// height too big
				diameter = (int) (2*plotArea.height/(posSin - negSin)); // pixels
				xScale = (int) (plotArea.height/wantRatio);
			}
			else
			{
				// width too big
				diameter = (int) (2*plotArea.width/(posCos - negCos));
				yScale = (int) (plotArea.width*wantRatio);
			}

			radius = diameter/2;

			// get outside border of plot area
			double xBorder = (posCos*radius - negCos*radius)/2;
			double yBorder = (posSin*radius - negSin*radius)/2;

			// xBorder and yBorder are half the box size in pixels, and xStart and yStart center
			// the box in the plot area; the example gives 10 and about 26.3.
			double xStart = (plotArea.x + plotArea.width/2) - xBorder;
			double yStart = (plotArea.y + plotArea.height/2) - yBorder;

			// Places the center inside the box by the share of the box on the negative-cosine and
			// positive-sine sides; the example gives x = 10 + 280*0.5 = 150 and y about 26.3 +
			// 147/1.052 = 166.
			center.x = (int) ( + xStart + xScale*negCos/(negCos-posCos));
			center.y = (int) ( + yStart + yScale*posSin/(posSin-negSin));
		}
		else
		{
			// just default
			center.x = plotArea.x + plotArea.width/2;
			center.y = plotArea.y + plotArea.height/2;

			// Spans over 180 degrees get a full circle centered in the plot area; a 280x180 plot
			// gives center (150, 100) and radius 90.
			radius = diameter/2;
		}

		if (Math.abs(startAngle - endAngle) <= 180)
		{
			// Clips to the arc's bounding box plus a 10-pixel margin and saves it in clipShape;
			// for wider spans clipShape keeps its earlier value.
			int lx = center.x + ((int)(radius*negCos)) - 10;
			int by = center.y - ((int)(radius*posSin)) - 10;

			g.setClip
			(
				lx, 
				by, 
				(center.x + (int)(radius*posCos)) - lx + 10, 
				center.y - ((int)(radius*negSin)) - by + 10
			);

			clipShape = g.getClip();
		}

		int xx = center.x - radius;
		int yy = center.y - radius;

		// Order matters: each step paints over the one before, and drawBorderAndFace must run
		// first because it sets borderWidthTotal for the rest.
		drawBorderAndFace(g, xx, yy, diameter);
		drawRangeTicks(g, xx, yy, diameter);
		drawSectorsAndFace(g, xx, yy, diameter);
		drawPointers(g, diameter);
		drawTitle(g, d);

		// Leaves the Graphics with a wide-open clip for renderOffScreen.
		g.setClip(0, 0, 10000, 10000);
	}

	void drawTitle(Graphics g, Dimension d)
	{
		// The title lies outside the dial clip, so the clip is opened first; the text is centered
		// horizontally with its baseline at max ascent plus 5.
		g.setClip(0, 0, 10000, 10000);

		if (titleOn && title != null)
		{
			Font bigFont = getFont("titleFont");
			FontMetrics titleFM = getFontMetrics(bigFont);
			int xx = getSize().width/2 - titleFM.stringWidth(title)/2;
			int yy = titleFM.getMaxAscent() + 5;

			g.setColor(getForeground());
			g.setFont(bigFont);
			g.drawString(title, xx, yy);
		}
	}

	private void drawBorderAndFace(Graphics g, int xx, int yy, int diameter)
	{
		// Reset on each draw, then increased by each positive width as the rings are laid inward.
		borderWidthTotal = 0;

		int arcStart = 270 - startAngle;
		int arcEnd = 270 - endAngle;

		for (int i = 0; i < borderWidths.length; i++)
		{
			if (borderWidths[i] > 0)
			{
				int innerDiameter = diameter - borderWidthTotal*2;

				g.setColor(getBorderColor(i));

				// For narrow spans each ring is a wedge widened 3 degrees past both ends; arcStart
				// > arcEnd means the span runs clockwise, so the extent is negative. Wider spans
				// get full circles.
				if (Math.abs(startAngle - endAngle) <= 180)
				{
					if (arcStart > arcEnd)
						g.fillArc(xx + borderWidthTotal, yy + borderWidthTotal, innerDiameter, innerDiameter, arcStart + 3, arcEnd - arcStart - 6);
					else g.fillArc(xx + borderWidthTotal, yy + borderWidthTotal, innerDiameter, innerDiameter, arcStart - 3, arcEnd - arcStart + 6);
				}
				else g.fillArc(xx + borderWidthTotal, yy + borderWidthTotal, innerDiameter, innerDiameter, 0, 360);

				borderWidthTotal += borderWidths[i];
			}
		}

		Color c1 = getChartBackground();
		Color c2 = getChartBackground2();

		g.setColor(c1);

		if (c2 != null)
		{
			// The gradient runs from chartBackground2 at the top inside the borders to
			// chartBackground at the bottom.
			GradientPaint gp = new GradientPaint(0, yy + borderWidthTotal, c2, 0, yy + diameter - borderWidthTotal, c1);

			((Graphics2D)g).setPaint(gp);
		}
		else g.setColor(getChartBackground());

		// Only wide spans get their face filled here; for narrow spans drawSectorsAndFace paints
		// it.
		if (Math.abs(startAngle - endAngle) > 180)
			g.fillArc(xx + borderWidthTotal, yy + borderWidthTotal, diameter- borderWidthTotal*2, diameter- borderWidthTotal*2, 0, 360);
	}

	private void drawRangeTicks(Graphics g, int xx, int yy, int diameter)
	{
		String rangeLabelPrefix = getLabel("rangeLabelPrefix");
		String rangeLabelPostfix = getLabel("rangeLabelPostfix");

		Font rangeLabelFont = getFont("rangeLabelFont");
		FontMetrics rangeLabelFM = getFontMetrics(rangeLabelFont);

		g.setFont(rangeLabelFont);

		// Ticks sit 7 pixels inside the innermost border.
		int xDiff = borderWidthTotal + 7;
		int arcStart = 270 - startAngle;
		int arcEnd = 270 - endAngle;

		if (rangeHighlight != null)
		{
			// The highlight forms a 16-pixel band. It fills the widened wedge, blanks the inside
			// with the component background, then repaints the inner wedge with the chart
			// background, so only the outer band keeps the color.
			int innerDiameter = diameter- borderWidthTotal*2;

			g.setClip(0, 0, 10000, 10000);
			g.setColor(rangeHighlight);
			if (arcStart > arcEnd)
				g.fillArc(xx + borderWidthTotal, yy + borderWidthTotal, innerDiameter, innerDiameter, arcStart + 3, arcEnd - arcStart - 6);
			else g.fillArc(xx + borderWidthTotal, yy + borderWidthTotal, innerDiameter, innerDiameter, arcStart - 3, arcEnd - arcStart + 6);

			g.setColor(getBackground());

			g.fillArc(xx + borderWidthTotal + 16, yy + borderWidthTotal + 16, innerDiameter - 32, innerDiameter - 32, 0, 360);
			g.setColor(getChartBackground());
			if (Math.abs(startAngle - endAngle) <= 180)
			{
				if (arcStart > arcEnd)
					g.fillArc(xx + borderWidthTotal + 16, yy + borderWidthTotal + 16, innerDiameter - 32, innerDiameter - 32, arcStart, arcEnd - arcStart);
				else g.fillArc(xx + borderWidthTotal + 16, yy + borderWidthTotal + 16, innerDiameter - 32, innerDiameter - 32, arcStart, arcEnd - arcStart);
			}
			else g.fillArc(xx + borderWidthTotal + 15, yy + borderWidthTotal + 15, innerDiameter - 30, innerDiameter - 30, 0, 360);
		}

		double labelValue = lowerRange;
		double angleStep = 0; 
		
		// The span is split into 20 steps, giving 21 ticks. Even ticks are big and labeled, so
		// labels advance by a tenth of the range: 0 to 100 over 270 degrees gives 13.5-degree
		// steps and labels 0, 10, ... 100.
		angleStep = Math.abs(startAngle - endAngle)/20.0;

		double angle = arcStart;
		// Walks from arcStart towards arcEnd in whichever direction they run; a start equal to end
		// angle never advances and does not end.
		for (int i = 0; (arcStart > arcEnd && angle >= arcEnd) || (arcStart < arcEnd && angle <= arcEnd); 
			angle= (arcStart > arcEnd ? angle - angleStep : angle + angleStep), i++)
		{
			int tickWidth = 3;

			Color c = getRangeColor(0);

			if (c == null) c = getChartForeground();

			// The tick lies on a circle of radius minus xDiff, with screen y inverted against the
			// math sine.
			double radians = angle*(Math.PI/180);
			int xPos = center.x + ((int)((radius-xDiff)*Math.cos(radians))) - 1;
			int yPos = center.y - ((int)((radius-xDiff)*Math.sin(radians)));

			if (i % 2 == 0)
				tickWidth = 7; // the big ticks

			g.setColor(c);
			g.fillArc(xPos - tickWidth/2, yPos - tickWidth/2, tickWidth, tickWidth, 0, 360);	

			// print out range labels
			if ((i % 2) == 0)
			{
				String numText = formatRangeNumber(0, labelValue);

				if (numText != null && rangeLabelPrefix != null) numText = rangeLabelPrefix + numText;
				if (numText != null && rangeLabelPostfix != null) numText = numText + rangeLabelPostfix;

				int stringWidth = rangeLabelFM.stringWidth(numText);
				// An approximate text height, used to center labels vertically.
				int stringHeight = rangeLabelFM.getAscent() - rangeLabelFM.getDescent() - 1;
				xPos = center.x + ((int)((radius-(xDiff+15))*Math.cos(radians))) - 1;
				yPos = center.y - ((int)((radius-(xDiff+15))*Math.sin(radians)));

				// Normalized into 0..360 so the octant tests can tell where the label sits around
				// the dial.
				double labelAngle = (angle + 360)%360;

				// Inside labels sit 15 pixels further in and shift away from the rim by octant; at
				// 12 o'clock, for example, they move down and are centered.
				if (rangeLabelStyle == RANGE_LABEL_INSIDE)
				{
					// reposition according to angle location
					if (labelAngle > 247.5 && labelAngle <= 292.5) xPos -= stringWidth/2; // 6 o'clock
					else if (labelAngle > 157.5 && labelAngle <= 202.5) yPos += stringHeight/2; // 9 o'clock
					else if (labelAngle > 112.5 && labelAngle <= 157.5) yPos += stringHeight;
					else if (labelAngle > 67.5 && labelAngle <= 112.5) 
					{
						yPos += stringHeight;
						xPos -= stringWidth/2;
					} 
					else if (labelAngle > 22.5 && labelAngle <= 67.5)
					{
						xPos -= stringWidth;
						yPos += stringHeight;
					}
					else if ((labelAngle > -22.5 && labelAngle <= 22.5) || (labelAngle > 337.5 && labelAngle <= 382.5))
					{
						xPos -= stringWidth;
						yPos += stringHeight/2;
					}
					else if ((labelAngle > -67.5 && labelAngle <= -22.5) || (labelAngle > 292.5 && labelAngle <= 337.5)) 
						xPos -= stringWidth;
					else if (labelAngle > -112.5 && labelAngle <= -67.5) xPos -= stringWidth/2;
				}
				else if (rangeLabelStyle == RANGE_LABEL_OUTSIDE)
				{
					// Outside labels sit 5 pixels beyond the rim and shift outward by octant; on
					// the left side, for example, the text ends at the anchor point.
					xPos = center.x + ((int)((radius+5)*Math.cos(radians))) - 1;
					yPos = center.y - ((int)((radius+5)*Math.sin(radians))) + stringHeight/2;

					if (labelAngle > 247.5 && labelAngle <= 292.5) 
					{
						xPos -= stringWidth/2; 
						yPos += stringHeight/2; // 6 o'clock
					}
					else if (labelAngle > 202.5 && labelAngle <= 247.5) xPos -= stringWidth; // 7:30
					else if (labelAngle > 157.5 && labelAngle <= 202.5) xPos -= stringWidth; // 9 o'clock
					else if (labelAngle > 112.5 && labelAngle <= 157.5) xPos -= stringWidth;
					else if (labelAngle > 67.5 && labelAngle <= 112.5) 
					{
						xPos -= stringWidth/2;
						yPos -= stringHeight/2;
					} 
					else if (labelAngle > -112.5 && labelAngle <= -67.5) // 6 o'clock
					{
						xPos -= stringWidth/2;
						yPos += stringHeight/2;
					}
				}

				// On a full 360-degree dial the first and last labels fall on the same spot, so
				// the first is skipped.
				if (rangeLabelsOn && (!(Math.abs(arcEnd-arcStart) == 360 && angle == arcStart)))
				{
					if (getRangeLabelColor(0) != null) g.setColor(getRangeLabelColor(0));

					g.drawString(numText, xPos, yPos);
				}

				// Advances even when labels are off, so values stay in step with the big ticks.
				labelValue += (range-lowerRange)/10.;
			}
		}

		// Restores the dial clip after the highlight opened it.
		g.setClip(clipShape);
	}

	private void drawSectorsAndFace(Graphics g, int xx, int yy, int diameter)
	{
		//
		// draw sector highlights
		//

		int xDiff = borderWidthTotal + 17;

		// Inside labels push sectors inward by the wider end label plus 5. The width is measured
		// with Java's default double text, such as "100.0", not the formatted label.
		if (rangeLabelsOn && rangeLabelStyle == RANGE_LABEL_INSIDE)
		{
			String rangeLabelPrefix = getLabel("rangeLabelPrefix");
			String rangeLabelPostfix = getLabel("rangeLabelPostfix");

			if (rangeLabelPrefix == null) rangeLabelPrefix = "";
			if (rangeLabelPostfix == null) rangeLabelPostfix = "";

			FontMetrics rangeLabelFM = getFontMetrics(getFont("rangeLabelFont"));

			int ww = Math.max
			(
				rangeLabelFM.stringWidth(rangeLabelPrefix + lowerRange + rangeLabelPostfix), 
				rangeLabelFM.stringWidth(rangeLabelPrefix + range + rangeLabelPostfix)
			);

			xDiff += ww + 5;
		}

		g.setClip(0, 0, 10000, 10000);

		for (int i = 0; i < sectorHighlights.length; i++)
		{
			double[] sectorValues = sectorHighlights[i];

			// Sector values map through valueToAngle, so a sector from 80 to 100 on a 0..100 dial
			// covers the last fifth of the span; fillArc draws a wedge from the center that the
			// face later covers.
			int startAng = valueToAngle(sectorValues[0]);
			int endAng = valueToAngle(sectorValues[1]);
			int spread = endAng - startAng;

			g.setColor(getSectorColor(i));
			g.fillArc(xx + xDiff, yy + xDiff, diameter - xDiff*2, diameter- xDiff*2, startAng, spread);
		}
	
		//
		// paint the face
		//

		xDiff += 16;

		// The face is inset 16 more pixels than the sectors, leaving a 16-pixel band where they
		// show.
		int arcStart = 270 - startAngle;
		int arcEnd = 270 - endAngle;

		// A full circle in the component background comes first, then the span wedge, 1 pixel
		// larger, in the chart background, so only the span area reads as face.
		g.setColor(getBackground());

		g.fillArc(xx + xDiff, yy + xDiff, diameter - xDiff*2, diameter- xDiff*2, 0, 360);

		g.setColor(getChartBackground());

		if (Math.abs(startAngle - endAngle) <= 180)
		{
			if (arcStart > arcEnd)
				g.fillArc(xx + xDiff - 1, yy + xDiff - 1, diameter- xDiff*2 + 2, diameter- xDiff*2 + 2, arcStart, arcEnd - arcStart);
			else g.fillArc(xx + xDiff - 1, yy + xDiff - 1, diameter- xDiff*2 + 2, diameter- xDiff*2 + 2, arcStart, arcEnd - arcStart);
		}
		else g.fillArc(xx + xDiff - 1, yy + xDiff - 1, diameter- xDiff*2 + 2, diameter- xDiff*2 + 2, 0, 360);

		g.setClip(clipShape);
	}

	private void drawPointers(Graphics g, int diameter)
	{
		g.setClip(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);

		// Hub and needle sizes scale with the diameter; a 280-pixel dial with no borders gives an
		// 11-pixel ovalDiameter and 125-pixel needles.
		int ovalDiameter = diameter/25;
		int pointerLength = (diameter-borderWidthTotal)/2 - 15;

		for (int i = 0; i < pointerValues.length; i++)
		{
			double value = pointerValues[i];

			if (!new Double(value).isNaN())
			{
				double angleMath = valueToAngle(value)*(Math.PI/180);
				// The base corners lie ovalDiameter/3 either side of the center, perpendicular to
				// the needle, and the tip lies pointerLength along it.
				int x1 = (int) (center.x + Math.sin(angleMath) * ovalDiameter/3);
				int y1 = (int) (center.y + Math.cos(angleMath) * ovalDiameter/3);
				int x2 = (int) (center.x - Math.sin(angleMath) * ovalDiameter/3);
				int y2 = (int) (center.y - Math.cos(angleMath) * ovalDiameter/3);
				int x3 = center.x + (int) (pointerLength*Math.cos(angleMath));
				int y3 = center.y - (int) (pointerLength*Math.sin(angleMath));
				int[] xs = new int[] {x1, x2, x3};
				int[] ys = new int[] {y1, y2, y3};
				Polygon poly = new Polygon(xs, ys, 3);

				poly.ypoints[0]++;
				poly.ypoints[2]++;
				poly.xpoints[0]++;
				poly.xpoints[2]++;
				g.setColor(Color.gray.darker());
				poly.ypoints[0]--;
				poly.ypoints[2]--;
				poly.xpoints[0]--;
				poly.xpoints[2]--;
				g.setColor(getPointerColor(i));
				// draw the pointer triangle
				g.fillPolygon(poly);
			}
		}

		// The light gray hub, radius ovalDiameter - 1, is drawn after every needle so it covers
		// their bases.
		ovalDiameter--;
		g.setColor(Color.lightGray);
		g.fillArc(center.x - ovalDiameter, center.y - ovalDiameter, ovalDiameter*2, ovalDiameter*2, 0, 360);

		g.setClip(clipShape);
	}

	// converts a value to an arc angle in degrees
	private int valueToAngle(double value)
	{
		double result;

		// Maps the value linearly from lowerRange..range to startAngle..endAngle, then to AWT
		// degrees. With 0..100 over 45..315, value 50 gives 270 - 180 = 90, which is 12 o'clock.
		// Values outside the range land beyond the span, and range equal to lowerRange gives a
		// non-finite fraction.
		result = (value - lowerRange)/(range - lowerRange);
		return 270 - (int)((endAngle - startAngle)*result + startAngle);
	}

	//
	// image creation
	//

	/**
	* Create a Jvm1.2-compliant Image if possible, or at least a Jvm1.1 Image otherwise.
	* 
	* @param newWidth int width, raised to at least 1
	*/
	public Image createImage(int newWidth, int newHeight)
	{
		// lazily initialize buffered image class and cons to be returned
		if (System.getProperty("java.version").startsWith("1.1"))
			reflectionInitialized = true;
		else if (!reflectionInitialized)
		{
			// On first use outside a 1.1 runtime, looks up the BufferedImage(int, int, int)
			// constructor and TYPE_INT_RGB. A missing class or constructor leaves
			// bufferedImageClass null, so only the AWT path below is used.
			try
			{
				bufferedImageClass = Class.forName("java.awt.image.BufferedImage");
				Class[] params = { Integer.TYPE, Integer.TYPE, Integer.TYPE };
				bufferedImageConstructor = bufferedImageClass.getConstructor(params);
				Field rgbTypeField = bufferedImageClass.getField("TYPE_INT_RGB");
				intRgbType = rgbTypeField.getInt(null);
			}
			catch (ClassNotFoundException ex) { }
			catch (NoSuchMethodException ex)
			{
				bufferedImageClass = null;
			}
			catch (NoSuchFieldException ex) { }
			catch (IllegalAccessException ex) { }

			reflectionInitialized = true;
		}

		// Sizes below 1 are raised to 1.
		newWidth = Math.max(1, newWidth);
		newHeight = Math.max(1, newHeight);

		// our image
		java.awt.Image image = null;

		if (bufferedImageClass != null)
		{
			try
			{
				Object[] args = { new Integer(newWidth), new Integer(newHeight), new Integer(intRgbType) };
				image = (java.awt.Image) bufferedImageConstructor.newInstance(args);
			}
			catch (InstantiationException ex) { }
			catch (IllegalAccessException ex) { }
			catch (InvocationTargetException ex) { }
		}

		// Falls back to Component.createImage, which returns null while the component is not
		// displayable; a helper Frame is then given a peer just long enough to create the image.
		if (image == null)
		{
			// compatible across Jvm1.1 and Jvm1.2
			image = super.createImage(newWidth, newHeight);

			// fall back to a helper frame if this component cannot create an image
			if (image == null)
			{
				if (frame == null)
				{
					frame = new Frame();
				}
				frame.addNotify();

				image = frame.createImage(newWidth, newHeight);

				frame.removeNotify();
			}
		}

		return image;
	}

	/**
	* Turns on anti-aliasing, using Java2D through reflection so that it fails silently where unavailable.
	*/
	void enableAntialiasing(Graphics g)
	{
		// Every lookup is by name, so a runtime without Java2D throws a reflection exception that
		// is swallowed, and drawing goes on without anti-aliasing.
		try
		{
			{
				// set the rendering hint through reflection
				Class graphics2DClass = Class.forName("java.awt.Graphics2D");
				Class renderingHintsClass = Class.forName("java.awt.RenderingHints");
				Class renderingHintsKeyClass = Class.forName("java.awt.RenderingHints$Key");
				Class objectClass = Class.forName("java.lang.Object");
				Method setRenderingHintMethod = graphics2DClass.getMethod("setRenderingHint", new Class[] { renderingHintsKeyClass, objectClass });
				Field antialiasingField = renderingHintsClass.getField("KEY_ANTIALIASING");
				Field antialiasingOnField = renderingHintsClass.getField("VALUE_ANTIALIAS_ON");

				setRenderingHintMethod.invoke(g, new Object[] { antialiasingField.get(null), antialiasingOnField.get(null) });
			}
		}
		catch (ClassNotFoundException ex) { }
		catch (NoSuchMethodException ex) { }
		catch (NoSuchFieldException ex) { }
		catch (IllegalAccessException ex) { }
		catch (InvocationTargetException ex) { }
	}

	/**
	 * A constant that the constructor copies into the ChartElement.
	 */
	public static String getVersion() { return "4.0beta"; }

	// a press in the lower left corner shows the chart element, any press hides it again
	protected void processEvent(AWTEvent ev)
	{
		switch (ev.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				int x = 0, y = 0;
				// A press inside the bottom-left 10-pixel square shows the ChartElement, and while
				// it is shown any press hides it. Every press repaints, and the event still
				// reaches super.processEvent for listeners.
				if (ev instanceof MouseEvent)
				{
					x = ((MouseEvent)ev).getX();
					y = ((MouseEvent)ev).getY();
				}
				Dimension d = getSize();
				if (chartElement.visible) chartElement.visible = false;
				else if (x > 0 && x < 11 && y > d.height - 11 && y < d.height)
				{
					chartElement.visible = true;
				}
				repaint();
				break;
		}
		super.processEvent(ev);
	}

}
