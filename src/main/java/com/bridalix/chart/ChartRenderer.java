package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/** Base class for chart renderers
  */
public abstract class ChartRenderer extends Renderer
{
	/**
	 * Orientation codes for renderer layout; HORIZONTAL and VERTICAL share their values with
	 * INSIDE and OUTSIDE, so the meaning depends on the parameter that receives them.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Label placement codes; FLOATING is passed to constructLabel for mouse-over labels and BELOW
	 * is used by paintTitle.
	 */
	public static final int INSIDE = 0;
	public static final int OUTSIDE = 1;
	public static final int BELOW = 2;
	public static final int FLOATING = 3;
	public static final int BELOW_AND_FLOATING = 4;
	public static final int POINTING = 5;

	protected Legend legend;
	protected LegendRenderer legendRenderer;
	protected GridRenderer gridRenderer;
	protected Vector        overlayRenderers;
	/**
	 * Set by addOverlayRenderer and setOverlayRenderer on the overlay being attached; stays null
	 * on a top-level renderer.
	 */
	protected ChartRenderer parentRenderer; // Can point to null

	Graphics externalGraphics;
	boolean externalGraphicsOn;

	/**
	 * Back buffer for double buffering; replaced in render only when missing or smaller than the
	 * chart, so it can be larger than the current chart size.
	 */
	Image bufferImage;
	Hashtable labelCache;
	protected long lastCalculationTime;

	/**
	 * Selected series and sample, -1 meaning none; both -1 together means nothing is selected and
	 * paintFloatingLabels draws nothing for this renderer.
	 */
	int sampleIndex, seriesIndex;
	Point lastPoint;

	protected boolean display3dOn;
	protected Point depth3dPoint;

	static final float EXPANSION_FACTOR = 1.25f;
	static final float CONTRACTION_FACTOR = 0.75f;

	public ChartRenderer ()
	{
	}

	/**
	 * Needs a non-null chart; the default constructor leaves every collection null, and reset,
	 * render and the overlay methods would then throw.
	 */
	public ChartRenderer (GenericChart chart)
	{
		super(chart);
		this.chart = chart;
		labelCache = new Hashtable();
		lastPoint = new Point();

		depth3dPoint = new Point();

		overlayRenderers = new Vector();
		sampleIndex = -1;
		seriesIndex = -1;
 	}

	public void reset ()
	{
		overlayRenderers.removeAllElements ();
	  	externalGraphicsOn = false;
		sampleIndex = -1;
		seriesIndex = -1;
  	}

	/**
	 * Returns the overlay's index, which is the last index because it was just appended; a null
	 * overlay is ignored and 0 is returned, the same value as a real first overlay.
	 */
	public int addOverlayRenderer (ChartRenderer overlayRenderer)
	{
		if (overlayRenderer != null) {
			overlayRenderer.parentRenderer = this;
	  		overlayRenderers.addElement (overlayRenderer);
			return overlayRenderers.lastIndexOf (overlayRenderer);
 		}

		return 0;
	}

	/* If overlay chart already exists, replace it with this one. Otherwise
	   add a new one.
	  */
	public void setOverlayRenderer (int index, ChartRenderer overlayRenderer)
	{
		if (overlayRenderer != null) {
			overlayRenderer.parentRenderer = this;
			int size = overlayRenderers.size ();
			if (index >= 0 && index <= size) {
				if (index == size) {
					overlayRenderers.addElement (overlayRenderer);
				}
				else {
					overlayRenderers.setElementAt (overlayRenderer, index);
				}
			}
			else {
				throw new IllegalArgumentException ("Invalid index for overlay chart: " + index);
			}
		}
	}

	public ChartRenderer getOverlayRenderer (int index)
	{
		if (index >= 0 && index < overlayRenderers.size ()) {
			return (ChartRenderer)overlayRenderers.elementAt (index);
		}
		return null;
	}

	public void setExternalGraphics (Graphics g, Image backingImage)
	{
		externalGraphicsOn = true;
		bufferImage = backingImage;
		externalGraphics = g;
	}

	public void removeExternalGraphics ()
	{
		externalGraphicsOn = false;
	}

	/**
	 * Uses reflection so the class still loads where Graphics2D or RenderingHints are absent; any
	 * lookup or invocation failure just leaves antialiasing off.
	 */
	void enableAntialiasing (Graphics g)
	{
		try {
			// Set the antialiasing hint through reflection; failures are ignored
			Class g2dClass = Class.forName ("java.awt.Graphics2D");
			Class hintsClass = Class.forName ("java.awt.RenderingHints");
			Class hintsKeyClass = Class.forName ("java.awt.RenderingHints$Key");
			Class objectClass = Class.forName ("java.lang.Object");

			Method method = g2dClass.getMethod ("setRenderingHint", new Class [] { hintsKeyClass, objectClass });
			Field fAA = hintsClass.getField ("KEY_ANTIALIASING");
			Field fAAOn = hintsClass.getField ("VALUE_ANTIALIAS_ON");

			method.invoke (g, new Object [] { fAA.get (null), fAAOn.get (null) });
		}
		catch (ClassNotFoundException e) {
		}
	    catch (NoSuchMethodException e) {
		}
		catch (NoSuchFieldException e) {
		}
		catch (IllegalAccessException e) {
		}
		catch (InvocationTargetException e) {
		}
	}

	/**
	 * Clears the stored selection, then asks overlays from last to first and keeps the first
	 * non-null hit; this base version only finds samples through overlays and returns null when
	 * there are no samples or series.
	 */
	protected ChartSample checkSelection (Point p)
	{
		int s = chart.getSeriesCount ();
		if (chart.getSampleCount () > 0 && s > 0) {
			ChartSample sample;
			ChartRenderer overlayRenderer;
			sampleIndex = -1;
			seriesIndex = -1;
			sample = null;
			if (overlayRenderers != null) {
				for (int i = overlayRenderers.size () - 1; i >= 0; i--) {
					overlayRenderer = (ChartRenderer)overlayRenderers.elementAt (i);
					if (overlayRenderer != null && sample == null) {
						sample = overlayRenderer.checkSelection (p);
					}
				}
			}
			return sample;
		}
		else {
			return null;
		}
	}

	protected abstract void calculateGraphBounds (Rectangle chartBounds);

	protected abstract Point getSampleCenter (int series, int sample);

	protected abstract void checkDataIntegrity ();

	/** Calculates the chart data for the given graph and data bounds.
	  */
	protected abstract void calculateChartData (Rectangle graphBounds, Rectangle dataBounds);

	/** Renders the chart data.
	 */
	protected abstract void renderData (Graphics g, Rectangle graphBounds, Rectangle dataBounds);

	protected void paintGrid (Graphics g, Grid grid, Rectangle b)
	{
	}

	void paintBelowLabels (Graphics g, Rectangle b)
	{
	}

	protected Rectangle getLineChartBounds (Rectangle graphBounds)
	{
		return graphBounds;
	}

	/* Adjusts the graph and data bounds used by an overlay renderer
	 */
	protected void calculateOverlayBounds (ChartRenderer overlayRenderer, int overlayNumber, Rectangle graphBounds, Rectangle dataBounds)
	{
		boolean baseLineAdjust;
		double insetsLeft, insetsRight, insetsBelow, insetsAbove;

		// In 3D mode the overlay is first moved back by the full depth, then moved forward again
		// by its share in the baseLineAdjust step.
		if (display3dOn) {
			graphBounds.x -= depth3dPoint.x;
			graphBounds.y -= depth3dPoint.y;
			dataBounds.x -= depth3dPoint.x;
			dataBounds.y -= depth3dPoint.y;
		}
		if (overlayRenderer instanceof LineChartRenderer) {
			// Line charts use their own data bounds
			dataBounds = getLineChartBounds (dataBounds);
		}
		baseLineAdjust = false;
		if (overlayRenderer instanceof LineChartRenderer) {
			baseLineAdjust = true;
		}
		else if (overlayRenderer instanceof BarChartRenderer) {
			int barType = ((BarChart)overlayRenderer.chart).getBarType ();
			// Bar type 2 gets no depth shift; every other bar type and every line overlay is
			// shifted.
			if (barType != 2) {
				baseLineAdjust = true;
			}
		}
		if (baseLineAdjust) {
			// Shift the overlay's bounds along the 3D depth according to its position
			// among the overlays.
			double sx = depth3dPoint.x * ((float)(overlayRenderers.size ()
							- overlayNumber - (overlayRenderer.chart.is3DModeOn () ? 0.0 : 0.5))
							/ chart.getSeriesCount ());
			double sy = depth3dPoint.y * ((float)(overlayRenderers.size ()
							- overlayNumber - (overlayRenderer.chart.is3DModeOn () ? 0.0 : 0.5))
							/ chart.getSeriesCount ());
			graphBounds.x += (int)Math.round (sx);
			graphBounds.y += (int)Math.round (sy);
			dataBounds.x += (int)Math.round (sx);
			dataBounds.y += (int)Math.round (sy);
		}
		// Overlay insets are fractions of the data bounds, in the order left, right, below, above;
		// for example 0.1 of a 200-pixel width moves x right by 20.
		insetsLeft = dataBounds.width * overlayRenderer.chart.getOverlayInsets (0);
		insetsRight = dataBounds.width * overlayRenderer.chart.getOverlayInsets (1);
		insetsBelow = dataBounds.height * overlayRenderer.chart.getOverlayInsets (2);
		insetsAbove = dataBounds.height * overlayRenderer.chart.getOverlayInsets (3);
		dataBounds.x += Math.round (insetsLeft);
		dataBounds.y += Math.round (insetsBelow);
		dataBounds.width -= Math.round (insetsLeft + insetsRight);
		dataBounds.height -= Math.round (insetsBelow + insetsAbove);
		// With VERTICAL grid alignment only the vertical extent follows the inset data bounds; otherwise
		// only the horizontal extent does.
		if (chart.getGrid ().getGridAlignment () == VERTICAL) {
			graphBounds.y = dataBounds.y;
			graphBounds.height = dataBounds.height;
		}
		else {
			graphBounds.x = dataBounds.x;
			graphBounds.width = dataBounds.width;
		}
	}

	protected abstract void render (Graphics graphics);

	/** Main rendering method. Draws chart to a buffered image and then
	  * that image to the graphics context of the caller. This method
	  * also paints the parts of the chart that are not drawn on the
	  * buffered image, e.g. floating labels.
	  */
	protected void render (Graphics graphics, boolean doubleBuffered)
	{
		final Dimension size = chart.getSize ();
		final Rectangle graphBounds = chart.getGraphBounds ();
		final Rectangle dataBounds = gridRenderer.getDataBounds (chart.getGrid ());

		Rectangle overlayGraphBounds, overlayDataBounds;

		Graphics graphics2;
		int i;

		// Calculate bounds for the top renderer
		calculateChartData (graphBounds, dataBounds);
		lastCalculationTime = System.currentTimeMillis ();

		/* Calculate bounds for each overlay chart.
		 */
		for (i = 0; i < overlayRenderers.size (); i++) {
			ChartRenderer overlayRenderer = (ChartRenderer)overlayRenderers.elementAt (i);
			if (overlayRenderer != null) {
				overlayGraphBounds = new Rectangle (graphBounds);
				overlayDataBounds = new Rectangle (dataBounds);
				calculateOverlayBounds (overlayRenderer, i, overlayGraphBounds, overlayDataBounds);
				overlayRenderer.calculateChartData (overlayGraphBounds, overlayDataBounds);
			}
		}
 
		// A new buffer also forces a full repaint, because its contents are empty.
		if (doubleBuffered &&
			(bufferImage == null || bufferImage.getWidth (chart) < size.width ||
			 bufferImage.getHeight (chart) < size.height)) {
			try {
				bufferImage = chart.createImage (Math.max (1, size.width), Math.max (1, size.height));
			}
			catch (Throwable e) { // Image creation can fail, e.g. when out of memory
				// A failed allocation keeps the old buffer, which may be null or too small; the
				// null case falls back to painting directly on graphics.
				Renderer.fifo_clear ()  ;
			}
			chart.needRender = true;
		}
		if (chart.isAntialiasingOn ()) {
			enableAntialiasing (graphics);
		}
		// With a valid buffer and no pending render, the whole paint is skipped and the previous
		// buffer contents are drawn again.
		if (!doubleBuffered || chart.needRender || bufferImage == null) {
			// Paint to the buffer image or external graphics if available, else to the given graphics.
			graphics2 = graphics;
			if (bufferImage != null && doubleBuffered && !externalGraphicsOn) {
				graphics2 = bufferImage.getGraphics ();
			}
			else if (externalGraphicsOn && externalGraphics != null && bufferImage != null) {
				graphics2 = externalGraphics;
			}
			if (chart.isAntialiasingOn ()) {
				enableAntialiasing (graphics2);
			}

			synchronized (this) {
				// Background
				if (chart.getBackground ().getAlpha () < 255) {
					// Translucent background: clear before painting it.
					clearBackground (graphics2, size);
				}
				// The cast to Graphics2D here and in the fill below assumes a Java 2D context,
				// unlike the reflective antialiasing setup.
				if (chart.getBackground2 () != null) {
					GradientPaint gp = new GradientPaint (0, 0, chart.getBackground (), 0, size.height, chart.getBackground2 ());
					((Graphics2D)graphics2).setPaint (gp);
				}
				else {
					graphics2.setColor (chart.getBackground ());
				}
				((Graphics2D)graphics2).fill (new Rectangle2D.Double (0, 0, size.width, size.height));

				paintGrid (graphics2, chart.getGrid (), graphBounds);
				paintTitle (graphics2, size);

				if (chart.isLegendOn ()) {
					legendRenderer.paintLegend (graphics2, legend, graphBounds, chart.getLegendLabels ());
				}

				renderData (graphics2, graphBounds, dataBounds);
			}
		
			// Overlays are painted in list order, so later overlays cover earlier ones; overlays
			// switched off with isOverlayChartOn still had their data calculated above.
			for (i = 0; i < overlayRenderers.size (); i++) {
				ChartRenderer overlay = (ChartRenderer)overlayRenderers.elementAt (i);
				if (overlay != null && chart.isOverlayChartOn (i)) {
					overlayGraphBounds = new Rectangle (graphBounds);
					overlayDataBounds = new Rectangle (dataBounds);
					calculateOverlayBounds (overlay, i, overlayGraphBounds, overlayDataBounds);
					overlay.renderData (graphics2, overlayGraphBounds, overlayDataBounds);
				}
			}

			if (chart.isGridOutline3DOn ()) {
				graphics2.setColor (Renderer.getBrighter (chart.getChartForeground ()));
				graphics2.drawLine (graphBounds.x - depth3dPoint.x, graphBounds.y - depth3dPoint.y, graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y - depth3dPoint.y);
				graphics2.drawLine (graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y - depth3dPoint.y, graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y + graphBounds.height - depth3dPoint.y);
				graphics2.drawLine (graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y - depth3dPoint.y, graphBounds.x + graphBounds.width, graphBounds.y);
			}

			// Only a graphics this method obtained from the buffer is disposed; the caller's and
			// the external graphics are left to their owners.
			if (!externalGraphicsOn && graphics2 != graphics) {
				// A back buffer was used: dispose a graphics we have created for it.
				graphics2.dispose ();
			}
			// needRender stays true when data changed during this pass, so the next call repaints
			// instead of showing stale data.
			if (!chart.hasDataChangedSince (lastCalculationTime)) {
				// Do not force rendering next time unless the data changes.
				chart.needRender = false;
			}
		}
		// Off-screen parts go onto the buffer or external graphics after the main paint, so they
		// appear in the image copied to the screen below.
		if (bufferImage != null) {
			// Let the chart paint its off-screen parts onto the buffer (or external graphics).
			graphics2 = bufferImage.getGraphics ();
			if (externalGraphicsOn && externalGraphics != null) {
				graphics2.dispose ();
				graphics2 = externalGraphics;
			}
			if (graphics2 != null) {
				chart.renderOffScreen (graphics2);
				if (!externalGraphicsOn && graphics2 != graphics) {
					graphics2.dispose ();
				}
			}
		}
		if ((doubleBuffered || externalGraphicsOn) && bufferImage != null)  {
			// Render back buffer to screen
			graphics.drawImage (bufferImage, 0, 0, chart);
		}

		// Zoom controls and labels are painted straight on graphics after the buffer copy, so they
		// are never stored in the buffer.
		if (chart.isZoomOn ()) {	
			gridRenderer.paintZoomOutButton (graphics, chart.getGrid (), graphBounds);
			gridRenderer.paintMouseBox (graphics);
		}
		// These are drawn directly on the given graphics context, not on the buffer.
		paintFloatingLabels (graphics, graphBounds);
		paintLabels (graphics, graphBounds);
	}

	/** Paints chart title on a graphics context.
	  */
	void paintTitle (Graphics g, Dimension size)
	{
		String title = chart.getTitle ();
		if (chart.isTitleOn () && title != null) {
			Font f = getFont ("titleFont");
			FontMetrics fm = getFontMetrics (f);
			Dimension d = getLabelSize (title, fm);
			int x = size.width / 2 - d.width / 2;
			int y = fm.getMaxAscent () + 2;
			g.setColor (chart.getForeground ());
			g.setFont (f);
			// x centers the title width; y puts the first baseline one max ascent plus 2 pixels
			// below the top.
			paintLabel (g, title, x, y, d, BELOW, 0, false);
		}
	}


	/**
	 * A label is drawn only when both its x and y are present; a label with series and sample
	 * indices is skipped entirely when getSampleCenter returns null.
	 */
	void paintLabels (Graphics g, Rectangle graphBounds)
	{
		int i;
		Rectangle labelBounds;
		Dimension s;
		int posX, posY, width, height;
		final Color foreCol = chart.getForeground ();

		for (i = 0; i < chart.labelKeys.length; i++) {
			String key = chart.labelKeys[i];
			String message = (String)chart.labelTexts.get (key);
			Double xObj = (Double)chart.labelXs.get (key);
			Double yObj = (Double)chart.labelYs.get (key);
			Integer seriesIndexObj = (Integer)chart.labelSeries.get (key);
			Integer sampleIndexObj = (Integer)chart.labelSamples.get (key);
			String url = (String)chart.labelUrls.get (key);

			int orientation;
			Font f;
			FontMetrics fm;
			Point xyPointer = null;

			orientation = getLabelAngle (key);
			f = getFont (key);
			if (f == null) {
				f = getFont ("font");
			}
			fm = getFontMetrics (f);
			g.setFont (f);
			if (key != null && xObj != null && yObj != null) {
				s = getLabelSize (message, fm);
				labelBounds = chart.getLabelBounds (key);
				width = labelBounds.width;
				height = labelBounds.height;
				posX = labelBounds.x + 2;
				posY = labelBounds.y + 1;
				// Angles that are multiples of 180 get a baseline offset; other rotations use the
				// box corner as is.
				if ((orientation % 180) == 0) {
					// No rotation, adjust for font baseline.
					posY += fm.getAscent ();
				}

				if (seriesIndexObj != null && sampleIndexObj != null) {
					// Label has a pointer
					Polygon pointer;
					Rectangle r = new Rectangle (labelBounds.x, labelBounds.y, width, height);
					xyPointer = getSampleCenter (seriesIndexObj.intValue (), sampleIndexObj.intValue ());
					if (xyPointer != null) {
						// Sample was visible and pointer location was not null
						pointer = new Polygon ();
						if (!r.contains (xyPointer)) {
							// A pointer is built only if the sample lies outside the label box
							if (r.y + r.height < xyPointer.y &&
								 r.x - xyPointer.x < xyPointer.y - (r.y + r.height) &&
								 xyPointer.x - (r.x + r.width) < xyPointer.y - (r.y + r.height)) {
								pointer.addPoint (r.x + (int)(r.width * 0.4), r.y + r.height);
								pointer.addPoint (r.x + (int)(r.width * 0.6), r.y + r.height);
								pointer.addPoint (xyPointer.x, xyPointer.y);
							}
							else if (r.y > xyPointer.y &&
										r.x - xyPointer.x < r.y - xyPointer.y &&
										xyPointer.x - (r.x + r.width) < r.y - xyPointer.y) {
								pointer.addPoint (r.x + (int)(r.width * 0.4), r.y);
								pointer.addPoint (r.x + (int)(r.width * 0.6), r.y);
								pointer.addPoint (xyPointer.x, xyPointer.y);
							}
							else if (r.x > xyPointer.x) {
								pointer.addPoint (r.x, r.y + (int)(r.height * 0.4));
								pointer.addPoint (r.x, r.y + (int)(r.height * 0.6));
								pointer.addPoint (xyPointer.x, xyPointer.y);
							}
							else if (r.x + r.width < xyPointer.x) {
								pointer.addPoint (r.x + r.width, r.y + (int)(r.height * 0.4));
								pointer.addPoint (r.x + r.width, r.y + (int)(r.height * 0.6));
								pointer.addPoint (xyPointer.x, xyPointer.y);
							}
						}
						// Draw a filled rectangle for the label
						g.setColor (new Color (255, 255, 231));
						g.fillRect (r.x, r.y, r.width, r.height);

						// Draw the border of the label
						g.setColor (foreCol);
						g.drawRect (r.x, r.y, r.width, r.height);
						// A sample inside the box, or one matching no branch, leaves the polygon
						// with fewer than 3 points, so no pointer is drawn.
						if (pointer.npoints == 3) {
							// Draw only for labels that actually have a pointer
							// Draw bottom edge of label filled pointer
							g.setColor (new Color (255, 255, 231));
							g.fillPolygon (pointer);

							// Don't draw pointer top line since we already have a box border in its place
							g.drawLine (pointer.xpoints[0], pointer.ypoints[0],
											pointer.xpoints[1], pointer.ypoints[1]);
							// Draw pointer sides
							g.setColor (foreCol);
							g.drawLine (pointer.xpoints[0], pointer.ypoints[0],
											pointer.xpoints[2], pointer.ypoints[2]);
							g.drawLine (pointer.xpoints[1], pointer.ypoints[1],
											pointer.xpoints[2], pointer.ypoints[2]);
						}
						if (url != null && url.length () > 0) {
							g.setColor (Color.blue);
						}
						else {
							g.setColor (chart.getLabelColor (key));
						}
						paintLabel (g, message, posX, posY, s, 0, orientation, url != null && url.length () > 0);
					}
				}
				else {
					if (url != null && url.length () > 0) {
						g.setColor (Color.blue);
					}
					else {
						g.setColor (chart.getLabelColor (key));
					}
					paintLabel (g, message, posX, posY, s, 0, orientation, url != null && url.length () > 0);
				}
			}
		}
	}

	/** Paints the floating sample labels, giving the overlay charts precedence.
	  */
	protected boolean paintFloatingLabels (Graphics g, Rectangle graphBounds)
	{
		int i;
		Rectangle overlayBounds;
		boolean handled;

		// If this is a composite chart, we must cycle through all the overlays and print the floating
		// labels for them first. If any overlay has a floating label under the mouse cursor then we will
		// print it and return. No labels from the topmost renderer will be printed
		handled = false;
		overlayBounds = new Rectangle ();
		overlayBounds.x = graphBounds.x;
		overlayBounds.width = graphBounds.width;
		overlayBounds.y = graphBounds.y;
		overlayBounds.height = graphBounds.height;
		if (display3dOn) {
			overlayBounds.x -= depth3dPoint.x;
			overlayBounds.width += depth3dPoint.x;
			overlayBounds.height -= depth3dPoint.y;
		}
		// Overlays are tried last to first and the first one that paints ends the search, so at
		// most one renderer draws floating labels per paint.
		for (i = overlayRenderers.size () - 1; i >= 0; i--) {
			ChartRenderer overlay = (ChartRenderer)overlayRenderers.elementAt (i);
			if (overlay != null && chart.isOverlayChartOn (i)) {
				if (overlay.paintFloatingLabels (g, overlayBounds)) {
					handled = true;
					break;
				}
			}
		}
		if (handled) {
			return true;
		}

		if (seriesIndex > -1 || sampleIndex > -1) {
			/* A sample or series is selected */
			int sampleCount;

			/* Print the label */
			if (isAnyFloatingLabelsOn (seriesIndex)) {
				Font f = getFont ("floatingLabelFont");
				FontMetrics fm = getFontMetrics (f);
				g.setFont (f);

				if (seriesIndex >= 0 && sampleIndex >= 0) {
					/* The mouse pointer is over a point in the graph */
					String key;

					// The selected sample index can be out of range after the data shrinks;
					// nothing is drawn then.
					if (sampleIndex >= chart.getSampleCount ()) {
						return false;
					}
					key = chart.constructLabel (seriesIndex, sampleIndex, FLOATING, true, null);
					paintFloatingLabel (g, key, graphBounds, sampleIndex, seriesIndex, f, fm);
					return true;
				}
				else if (chart.isFloatingOnLegendOn () && sampleIndex == -1) {
					/* The mouse pointer is over the legend (outside the graph) */
					String key;

					sampleCount= chart.getSampleCount ();
					for (i = 0; i < sampleCount; i++) {
						key = chart.constructLabel (seriesIndex, i, FLOATING, false, null);
						paintFloatingLabel (g, key, graphBounds, i, seriesIndex, f, fm);
					}
				}
				else if (chart.isFloatingOnLegendOn () && seriesIndex == -1) {
					/* The mouse pointer is over the legend (outside the graph) */
					String key;

					key = chart.constructLabel (0, sampleIndex, FLOATING, true, null);
					paintFloatingLabel (g, key, graphBounds, sampleIndex, 0, f, fm);
				}
			}
		}
		return false;
	}

	protected abstract void paintFloatingLabel (Graphics g, String key, Rectangle drawBounds, int sampleIndex, int seriesIndex, Font font, FontMetrics fm);


	/** Paints a rectangular box for floating sample values. If the box does not
	  * fit on screen it will be adjusted so that it does.
	  */
	void paintFloatingLabelBox (Graphics g, String label, int x, int y, Dimension labelSize, Color color, FontMetrics fm)
	{
		Dimension size;
		final int PADDING = 3;

		size = chart.getSize ();
		// Clamps the box to the chart with a 3-pixel margin; on a chart narrower than the label
		// the upper bound wins and x can be negative.
		x = Math.min (Math.max (x, PADDING), size.width - labelSize.width - PADDING);
		y = Math.min (Math.max (y, fm.getAscent ()), size.height - labelSize.height + fm.getAscent () - 1);
		// The box top is y - lineHeight + 2*descent, slightly offset from the text.
		final int lineHeight = fm.getHeight ();
		final int descent = fm.getDescent ();
		g.setColor (new Color (255, 255, 231));
		g.fillRect (x - 2, y - lineHeight + 2 * descent - 2, labelSize.width + 5, labelSize.height);
		g.setColor (color);
		g.drawRect (x - 3, y - lineHeight + 2 * descent - 3,
						labelSize.width + 5, labelSize.height + 1);
		g.setColor (Color.black);
		paintLabel (g, label, x, y, labelSize, 0, 0, false);
	}

	/** Does nothing by default.
	  */
	protected void paintSampleHighlight (Graphics g, int line, int sample, int x, int y, Color color)
	{
	}

	protected boolean isAnyFloatingLabelsOn (int seriesId)
	{
		return false;
	}

	protected boolean isAnyBelowLabelsOn ()
	{
		return false;
	}
}
