/*
 * Draws chart labels and boxes for a GenericChart, fetching series, label, font and image data
 * from it, and supplies colour helpers and shared cursors. Horizontal labels are drawn directly
 * with drawString; labels at other angles go through drawCachedLabel, which renders the text into
 * an image and rotates it. That path uses reflective Graphics2D and BufferedImage calls, unless
 * java.version starts with "1.1", in which case it rotates a grabbed pixel array by hand. Rotated
 * images are kept in a static Hashtable whose keys are also queued in a static ring buffer, so the
 * oldest image is flushed and dropped once the buffer is full. Both structures are shared by every
 * Renderer, and drawCachedLabel clears both when their counts disagree.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class Renderer implements Serializable
{
	// Some common cursors used by chart UI
	//
	public static Cursor RESIZE_CURSOR;
	/**
	 * Like the other cursor fields, this is static and is reassigned by every
	 * Renderer(GenericChart) construction; all of them stay null until the first such
	 * construction.
	 */
	public static Cursor RESIZE_HOR_CURSOR;
	public static Cursor GRID_CURSOR_HORZ;
	public static Cursor GRID_CURSOR_VERT;
	public static Cursor HAND_CURSOR;
	public static Cursor DEFAULT_CURSOR;


	/**
	*	Time interval (in milliseconds) used to distinguish between
	*	single and double clicks.
	*/
	protected static final int DOUBLE_CLICK_TIME = 350;

    /**
     * Off-screen image reused by the Java 1.1 label path; it is replaced only when a label needs
     * more width or height than it has, so it only grows.
     */
    private Image labelBuffer;

    // Used to compute the contrast with foreground angle label color
    private Image contrastProbe;

    // Keep a cache of some rotated labels (using a FIFO queue):
    static Hashtable angledLabelCache = new Hashtable();
    /**
     * Ring buffer of {key, image} pairs in insertion order, 900 slots by default; null means the
     * angled label cache is disabled. It also serves as the lock for cache updates.
     */
    private static Object fifoQueue[] = new Object[900];
    /**
     * Number of pairs held in fifoQueue; drawCachedLabel compares it with angledLabelCache.size()
     * to detect a clear made elsewhere.
     */
    private static int fifoCount;
    /**
     * fifoHead is the slot before the oldest entry and fifoTail the slot of the newest, both
     * advancing with wrap-around; equal indices mean empty when that slot is null and full
     * otherwise.
     */
    private static int fifoHead;
    private static int fifoTail;

    /**
     * True unless java.version starts with "1.1"; it stays false when the no-argument constructor
     * is used, which makes clearBackground do nothing.
     */
    boolean java2Available;


	// ===========================================================
	//	Renderer part of the API:
	// ===========================================================

	protected GenericChart chart;


	/**
	 * Leaves chart null, so any method that reads the chart needs the other constructor.
	 */
	public Renderer () { super(); }


	public Renderer (GenericChart chart)
	{
		super();
		this.chart = chart;

		RESIZE_CURSOR = new Cursor(Cursor.N_RESIZE_CURSOR);
		RESIZE_HOR_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);
		HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
		DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
		GRID_CURSOR_VERT = new Cursor(Cursor.N_RESIZE_CURSOR);
		GRID_CURSOR_HORZ = new Cursor(Cursor.E_RESIZE_CURSOR);

		java2Available = !System.getProperty("java.version").startsWith("1.1");
	}


	protected int getSeriesCount() { return chart.getSeriesCount(); }

	protected int getSampleCount() { return chart.getSampleCount(); }

	protected String getLabel(String id) { return chart.getLabel(id); }

	protected int getLabelAngle(String id) { return chart.getLabelAngle(id); }

	protected Font getFont(String fontName) { return chart.getFont(fontName); }

	protected FontMetrics getFontMetrics(Font font) { return chart.getFontMetrics(font); }

	protected Dimension getImageSize(String id)
	{
		// Returns 0x0 when id is null or the chart has no image for it; a size not yet known is
		// passed through as Image.getWidth/getHeight report it, which is -1.
		Dimension size = new Dimension(0,0);
		if (id != null)
		{
			Image image = chart.getImage(id);
			if (image != null)
			{
				size.width = image.getWidth(chart);
				size.height = image.getHeight(chart);
			}
		}
		return size;
	}


	protected static Color getDarker(Color c)
	{
		if (c==null) return null;

		// Scales each RGB channel by 0.7 and truncates, keeping alpha; for example a red of 200
		// becomes 140.
		return new Color ((int)(c.getRed()*.7), (int)(c.getGreen()*.7), (int)(c.getBlue()*.7), c.getAlpha());
	}


	// Rough inverse of getDarker
	protected static Color getBrighter(Color c)
	{
		if (c==null) return null;

		int r,g,b,a;

		r = c.getRed();
		g = c.getGreen();
		b = c.getBlue();
		a = c.getAlpha();
		// Divides by 0.7 and caps at 255, but lifts a zero channel to 64 so black still brightens;
		// 100 gives 142, and getDarker(142) gives 99, so the round trip is not exact.
		r = r==0? 64 : Math.min((int)(r/.7),255);
		g = g==0? 64 : Math.min((int)(g/.7),255);
		b = b==0? 64 : Math.min((int)(b/.7),255);

		return new Color(r,g,b,a);
	}


	/**
	 * Clears the background to transparent. This is only possible
	 * on Java2 systems.
	 *
	 * @param g The enclosing graphics context.
	 * @param size The size of the area to clear.
	 */
	protected void clearBackground(Graphics g, Dimension size)
	{
		// On Java 1.1 nothing is cleared and the area keeps its current pixels.
		if (!java2Available) return;

		// A code snippet that do what ->
		// fillRect(0,0,size.width, size.height) with Clear alpha-composite:
		Rectangle rect = new Rectangle(0,0,size.width,size.height);

		// Graphics2D and AlphaComposite are reached by reflection, so this class refers to them
		// only by name; the old composite is saved first and restored after the fill so later
		// drawing is unaffected.
		try
		{
			Class c = Class.forName("java.awt.Graphics2D");
			Method method;
			Object oldComp, clearComp;

			method = c.getMethod("getComposite", (Class [])null);
			oldComp = method.invoke(g, (Object [])null);

			clearComp = Class.forName("java.awt.AlphaComposite").getField("Clear").get(null);
			method = c.getMethod("setComposite", new Class[] { Class.forName("java.awt.Composite") });
			method.invoke(g, new Object[] { clearComp });
			method = c.getMethod("fill", new Class[] { Class.forName("java.awt.Shape") });
			method.invoke(g, new Object[] { rect });
			method = c.getMethod("setComposite", new Class[] { Class.forName("java.awt.Composite") });
			method.invoke(g, new Object[] { oldComp });
		}
		catch (ClassNotFoundException cnfe) { }
		catch (NoSuchFieldException nsfe) { }
		catch (InvocationTargetException ive) { }
		catch (IllegalAccessException iae) { }
		catch (NoSuchMethodException nme) { }
	}


	/**
	 * Angle 0 draws each newline-separated line at baseline y, advancing by the max ascent plus
	 * one. Alignment -1 keeps x, 1 right-aligns within size.width, and any other value centres; a
	 * width of 100 and a 40-pixel line give x+30. Bold is imitated by a line one pixel under the
	 * baseline. Other angles go to drawCachedLabel only when size is non-zero, and a null label
	 * draws nothing.
	 */
	protected void paintLabel(Graphics g, String label, int x, int y, Dimension size, int alignment, int angle, boolean bold)
	{
		FontMetrics fm = g.getFontMetrics();

		// No rotation, do the paint directly:
		if (label!=null && angle==0)
		{
			String lines[] = Chart.getStringValues(label, "\n");
			for (int i=0; lines!=null && i<lines.length; i++)
			{
				if (lines[i] != null && !lines[i].equals("\n"))
				{
					int xx, yy;

					xx = x;
					yy = y;

					if (alignment != -1)
					{
						if (alignment == 1)
							xx = x + size.width - fm.stringWidth(lines[i]);
						else
							xx = x + (size.width /2) - (fm.stringWidth(lines[i]) /2);
					}

					g.drawString(lines[i], xx, yy);
					if (bold) g.drawLine(xx, yy+1, xx+fm.stringWidth(lines[i])-2, yy+1);
				}

				// The baseline advances even for lines that were skipped, so they still take up a
				// row.
				y += fm.getMaxAscent()+1;
			}
		}

		// Rotated label:
		else if (label!=null && size.width!=0 && size.height!=0)
			drawCachedLabel(g, label, x, y, size, alignment, angle, bold);
	}


	/**
	 * Renders the label once into an image rotated by angle, caches it, and draws it with its
	 * top-left corner at (x,y).
	 */
	void drawCachedLabel(Graphics g, String label, int x, int y, Dimension size, int alignment, int angle, boolean bold)
	{
		// Cache were cleared, then sync. is lost:
		if (fifoCount != angledLabelCache.size()) fifo_clear();

		FontMetrics fm = g.getFontMetrics();
 		Image image = null;
		Long hashCode = null;

    	// Try to find first in the label cache (but not on servlet mode):
    	if (fifoQueue!=null && !chart.isServletModeOn())
		{
			// The key sums hashCode(label), the angle and the font and colour hash codes in int
			// arithmetic, so a label drawn with another font or colour is cached separately. In
			// servlet mode, or with the cache disabled, the key stays null, so the image is
			// rebuilt on each call and never stored.
			hashCode = new Long(Renderer.hashCode(label)+angle+g.getFont().hashCode()+g.getColor().hashCode());
        	image = (Image)angledLabelCache.get(hashCode);
		}

    	// Not found from cache: build the buffer.
    	if (image == null)
		{
			// This path draws into labelBuffer, turns the background transparent and rotates the
			// pixel array itself; other versions take the reflective Graphics2D path below.
			boolean useofflineBuffering = System.getProperty("java.version").startsWith("1.1");
			if (useofflineBuffering)
			{
				// The buffer is reallocated only if it is too small. If creation fails, the label
				// cache is emptied to free memory and creation is retried, then
				// createImage_oldstyle is tried; if all fail, no image is drawn.
				if (labelBuffer == null || size.width>labelBuffer.getWidth(chart) || size.height>labelBuffer.getHeight(chart))
				{
					if (labelBuffer != null)
					{
						labelBuffer.flush();
						labelBuffer = null;
						System.gc();
					}
					try { labelBuffer = chart.createImage(size.width, size.height); }
					catch (Throwable tr)
					{
						fifo_clear();
						try { labelBuffer = chart.createImage(size.width, size.height); }
						catch (Throwable tr2)
						{
							try { labelBuffer = chart.createImage_oldstyle(size.width, size.height); }
							catch (Throwable tr3) {}
						}
					}
				}

				if (labelBuffer != null)
				{
					Graphics bg;
					Color colors[] = new Color[2];
					colors[1] = g.getColor();

					// Agree with contrasting colors
					int contrastPixel[] = new int[2];
					// colors[0] becomes a background that differs from the text colour, and
					// contrastPixel[0] its pixel value as grabbed, which identifies background
					// pixels below.
					pickContrastColor(colors, contrastPixel);

					bg = labelBuffer.getGraphics();

					bg.setColor(colors[0]);
					bg.fillRect(0, 0, size.width, size.height);
					bg.setColor(colors[1]);
					bg.setFont(g.getFont());

					// Drawn centred (alignment 0) at angle 0 with its baseline just under the top,
					// so the recursive call takes the direct path.
					paintLabel(bg, label, 0, fm.getMaxAscent() - fm.getDescent() + 2, size, 0, 0, bold);

					// Build an int buffer out of the image (and "hack" the alpha):
					bg.dispose();
					int buf[] = new int[size.width*size.height];
					PixelGrabber pg = new PixelGrabber(labelBuffer, 0, 0, size.width, size.height, buf, 0, size.width);
					pg.startGrabbing();
					pg.getPixels();

					// Background pixels keep their RGB but get alpha 0, so only the text is opaque
					// when drawn.
					for (int i=0; i<buf.length; i++)
						if (buf[i] == contrastPixel[0]) buf[i] = (contrastPixel[0] & 0x00FFFFFF);

					Dimension rotatedSize = new Dimension(size.width,size.height);
					// rotatePixels writes the dimensions of the returned array into rotatedSize,
					// which the MemoryImageSource needs.
					int rotatedBuffer[] = rotatePixels(buf, angle, rotatedSize, contrastPixel[0]);

					try
					{
						image = chart.createImage(new MemoryImageSource(rotatedSize.width,
							rotatedSize.height, rotatedBuffer, 0, rotatedSize.width));
					}
					catch (Throwable tr) {}
        		}
			}
			else
			{
				int dx, dy;
				Float angleRad, halfWidth, halfHeight;
				Dimension angledSize;

				// Extra room for vertical labels:
				if (angle==90) // vertical,
					size.width += 2;

				// For 90 degrees the width was widened first, which also changes the caller's
				// Dimension. angledSize is the bounding box of the turned label: 100x20 at 45
				// degrees gives 85x85. dx and dy then centre the unrotated label in it, here dx=-7
				// and dy=32, and the transform turns it about the box centre.
				angledSize = getAngledLabelSize(size, angle);
				angleRad = new Float(angle/180.0*Math.PI);
				halfWidth = new Float(angledSize.width/2.0);
				halfHeight = new Float(angledSize.height/2.0);
				dy = (angledSize.height-size.height)/2;
				dx = (angledSize.width-size.width)/2;
				try
				{
					// If any lookup or call fails, the exception is swallowed; image stays null,
					// or stays a partly drawn image if the failure came after it was built.
					Class c = Class.forName("java.awt.image.BufferedImage");
					Constructor constr = c.getConstructor(new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE } );
					int bufType = c.getField("TYPE_INT_ARGB").getInt(null);

					image = (Image)constr.newInstance(new Object[]
						{ new Integer(angledSize.width), new Integer(angledSize.height), new Integer(bufType) });

					c = Class.forName("java.awt.geom.AffineTransform");
					Object rot =  c.newInstance();
					Method method = c.getMethod("setToRotation", new Class[] { Double.TYPE, Double.TYPE, Double.TYPE });
					method.invoke(rot, new Object[] { angleRad, halfWidth, halfHeight });

					Graphics bg = image.getGraphics();
					Class g2dClass;
					g2dClass = Class.forName("java.awt.Graphics2D");
					method = g2dClass.getMethod("setTransform", new Class[] { Class.forName("java.awt.geom.AffineTransform") });
					method.invoke(bg, new Object[] { rot });

					// Enable anti-aliasing if set on chart:
					if (chart.isAntialiasingOn())
					{
 						c = Class.forName("java.awt.RenderingHints");
						Class hintsKeyClass = Class.forName("java.awt.RenderingHints$Key");
						Class objectClass = Class.forName("java.lang.Object");
						method = g2dClass.getMethod("setRenderingHint", new Class[] { hintsKeyClass, objectClass });
						Field aaField = c.getField("KEY_ANTIALIASING"), aaOnField = c.getField("VALUE_ANTIALIAS_ON");
						method.invoke(bg, new Object[] { aaField.get(null), aaOnField.get(null) });
					}

					bg.setColor(g.getColor());
					bg.setFont(g.getFont());
					// Left-aligned (-1) at offset (dx, dy), so the label sits in the centre of the
					// canvas before the rotation set above applies.
					paintLabel(bg, label, dx, dy+fm.getAscent()-fm.getDescent()+2, size, -1, 0, bold);
					bg.dispose();
				}
				catch (ClassNotFoundException e) {}		// java2 not available
				catch (NoSuchMethodException e) {}
				catch (NoSuchFieldException e) {}
				catch (InstantiationException e) {}
				catch (IllegalAccessException e) {}
				catch (InvocationTargetException e) {}
			}

			// Set into the label cache:
			if (fifoQueue!=null && !chart.isServletModeOn() && hashCode!=null && image!=null)
			{
 				// Insertion and eviction run under the fifoQueue lock because the queue and map
 				// are static and shared by every Renderer.
 				synchronized (fifoQueue)
 				{
 					// Cache full?
 					if (Renderer.fifoCount >= fifoQueue.length)
					{
   	  					// When the queue is full, the oldest pair is dequeued, its key removed
   	  					// from the map and its image flushed before the new pair goes in, which
   	  					// keeps queue and map the same size.
   	  					Object o[] = fifo_remove();
   	  					if (o != null)
   	  					{
   		  					angledLabelCache.remove(o[0]);
   		  					((Image)o[1]).flush();
   		  				}
   		      		}

					angledLabelCache.put(hashCode, image);
					Renderer.fifo_add(new Object[] { hashCode, image });
      			}
			}
		}

		// "More" on top at 180deg:
		if (angle == 180) y -= fm.getAscent()-2;

		// Finally, draw the label into the actual graphics (g):
		if (image != null) g.drawImage(image, x, y, null);
	}


	/**
	 * Sets colors[0] to a background for text colour colors[1], and fills contrastPixels with both
	 * colours as actually rendered into a 2x1 probe image. White is tried first, black if the text
	 * is white, and a fixed third colour if the probe shows the two pixels as equal. If no probe
	 * image exists, contrastPixels is left as passed in.
	 */
	private void pickContrastColor(Color colors[], int contrastPixels[])
	{
		colors[0] = Color.white;
		if (colors[0].equals(colors[1])) colors[0] = Color.black;

		if (contrastProbe == null)
		{
			try { contrastProbe=chart.createImage(2,1); }
			catch (Throwable tr) { contrastProbe=chart.createImage_oldstyle(2,1); }
		}
		if (contrastProbe != null)
		{
			Graphics probeGraphics = contrastProbe.getGraphics();
			probeGraphics.setColor(colors[0]);
			probeGraphics.drawLine(0,0,0,0);
			probeGraphics.setColor(colors[1]);
			probeGraphics.drawLine(1,0,1,0);
			PixelGrabber pixelGrabber = new PixelGrabber(contrastProbe, 0, 0, 2, 1, contrastPixels, 0, 2);
			pixelGrabber.startGrabbing();
			pixelGrabber.getPixels();

			// Contrast failed, pick another background color and grab its pixel:
			if (contrastPixels[0] == contrastPixels[1])
			{
				colors[0] = new Color(0x007fffff);
				probeGraphics.setColor(colors[0]);
				probeGraphics.drawLine(0,0,0,0);
				pixelGrabber = new PixelGrabber(contrastProbe, 0, 0, 2, 1, contrastPixels, 0, 2);
				pixelGrabber.startGrabbing();
				pixelGrabber.getPixels();
			}
			probeGraphics.dispose();
		}
	}


	/**
	 * Returns buf turned by angle degrees and writes the new width and height into size. Multiples
	 * of 90 are exact index remaps; other angles use nearest-neighbour inverse mapping into a
	 * larger box, filling uncovered pixels with the transparent background value.
	 */
	private int[] rotatePixels(int buf[], int angle, Dimension size, int contrastPixel)
	{
		if (angle % 360 == 0)
			return buf;

		// When rotation is 90 or 270 -> buffer size is unchanged
        // so abort the trig stuff:
		else if (angle % 360 == 90)
		{
			// Destination row x, column y takes source row height-1-y, column x. With a 3x2
			// source, the bottom-left pixel becomes the top-left, and the new image is 2 wide and
			// 3 high.
			int rotatedBuffer[] = new int[buf.length];

			// Bottom most row becomes left most column (and so on)
            for (int y=0; y<size.height; y++)
            	for (int x=0; x<size.width; x++)
            		rotatedBuffer[x*size.height+y] = buf[(size.width*size.height)-size.width-y*size.width+x];

			int t=size.width; size.width = size.height; size.height=t;
            return rotatedBuffer;
		}

		else if (angle % 360 == 180)
		{
			// Each pixel moves to the mirrored index, which reverses the array; size is unchanged.
			int rotatedBuffer[] = new int[buf.length];
			for (int x=0; x<size.width; x++)
            	for (int y=0; y<size.height; y++)
					rotatedBuffer[y*size.width+x] = buf[(size.width*size.height)-1-(y*size.width)-x];

            return rotatedBuffer;
		}

		else if (angle % 360 == 270)
		{
			// Destination row x, column y takes source row y, column width-1-x, so the rightmost
			// column becomes the top row.
			int rotatedBuffer[] = new int[buf.length];
			for (int y=0; y<size.height; y++)
            	for (int x=0; x<size.width; x++)
            		rotatedBuffer[x*size.height+y] = buf[y*size.width+size.width-x-1];

            int t=size.width; size.width = size.height; size.height=t;
            return rotatedBuffer;
		}

		// With these cos and sin values, rotatePointInverse (used for the bounds) and rotatePoint
		// (used for sampling) turn in opposite directions, so each destination pixel is mapped
		// back to its source position.
		int angleOrig = -angle; // Flip the angle
		double sinAng = Math.sin(angleOrig * (Math.PI / 180));
		double cosAng = Math.cos(angleOrig * (Math.PI / 180));
		int rotatedBuffer[];

		double point[] = new double[2];
		Rectangle rotatedBounds = new Rectangle(size);
		computeRotatedBounds(cosAng, sinAng, rotatedBounds, point);
		// The bounds can start at negative coordinates; ox and oy shift destination pixel (0,0) to
		// the box's corner.
		int ox = -rotatedBounds.x;
		int oy = -rotatedBounds.y;

		// This is a new image, so allocate a new buffer.
		rotatedBuffer = new int[rotatedBounds.width * rotatedBounds.height];
		int rotatedScan[] = new int[rotatedBounds.width];

		// For each row, the source positions of the row's two ends are computed once and stepped
		// linearly across the columns, which matches rotating each pixel because rotation is
		// linear.
		for (int row = 0, xcoord, ycoord; row < rotatedBounds.height; row++)
		{
			rotatePoint(cosAng, sinAng, 0-ox, row-oy, point);
			double srcX = point[0];
			double srcY = point[1];

			rotatePoint(cosAng, sinAng, rotatedBounds.width-ox, row-oy, point);
			double dstX = point[0];
			double dstY = point[1];

			double dx = (dstX-srcX)/rotatedBounds.width;
			double dy = (dstY-srcY)/rotatedBounds.width;

			for (int col = 0; col < rotatedBounds.width; col++)
			{
				// Get closest point and grab that raster sample:
				xcoord = (int)Math.round(srcX);
				ycoord = (int)Math.round(srcY);
				// Samples that fall outside the source become the background colour with alpha 0.
				if (xcoord<0 || ycoord<0 || xcoord>=size.width || ycoord>=size.height)
					rotatedScan[col] = (contrastPixel & 0x00FFFFFF);
				else
					rotatedScan[col] = buf[ycoord*size.width+xcoord];

				srcX += dx;
				srcY += dy;
			}

			System.arraycopy(rotatedScan, 0, rotatedBuffer, row*rotatedBounds.width, rotatedScan.length);
		}

		size.width = rotatedBounds.width;
		size.height = rotatedBounds.height;
		return rotatedBuffer;
	}


	/**
	 *  Rotates a single point inversely, using the given cos (m00) and sin (m10).
	 *
	 *	@param  inX		The x coordinate of the source point.
	 * 	@param  inY		The y coordinate of the source point.
	 * 	@param  out		An array to hold the transformed result, as (x,y).
	 */
	private void rotatePointInverse(double m00, double m10, double inX, double inY, double[] out)
	{
		out[0] = m00 * inX + m10 * inY;
		out[1] = m00 * inY - m10 * inX;
	}


	/**
	 * Applies the rotation whose cos is m00 and sin is m10; rotatePointInverse with the same
	 * values turns the other way.
	 */
	private void rotatePoint(double m00, double m10, double inX, double inY, double[] out)
	{
		out[0] = m00 * inX - m10 * inY;
		out[1] = m00 * inY + m10 * inX;
	}


	/**
	 * Replaces inBounds by the integer box enclosing its four corners after rotatePointInverse,
	 * flooring the minimum and taking the ceiling of the maximum plus one; x extremes of -2.3 and
	 * 7.1 give x=-3 and width 12. point is scratch space.
	 */
	private void computeRotatedBounds(double m00, double m10, Rectangle inBounds, double[] point)
	{
		double x0 = Double.POSITIVE_INFINITY;
		double y0 = Double.POSITIVE_INFINITY;
		double x1 = Double.NEGATIVE_INFINITY;
		double y1 = Double.NEGATIVE_INFINITY;

		for (int i = 0; i <= 1; i++)
			for (int j = 0; j <= 1; j++)
			{
				rotatePointInverse(m00, m10, inBounds.x + j * inBounds.width, inBounds.y + i * inBounds.height, point);

				x0 = Math.min(x0, point[0]);
				y0 = Math.min(y0, point[1]);
				x1 = Math.max(x1, point[0]);
				y1 = Math.max(y1, point[1]);
			}

		inBounds.x = (int)Math.floor(x0);
		inBounds.y = (int)Math.floor(y0);
		inBounds.width = (int)Math.ceil(x1) - inBounds.x + 1;
		inBounds.height = (int)Math.ceil(y1) - inBounds.y + 1;
	}


	/**
	 * Fills the box and draws a one-pixel bevel: solid puts the darker colour on top and left and
	 * white on bottom and right, otherwise the reverse. The bottom and right lines sit at y+h and
	 * x+w, one pixel outside the filled area.
	 */
	protected void paintBox(Graphics g, Color c, int x, int y, int w, int h, boolean solid)
	{
		g.setColor(c);
		g.fillRect(x,y,w,h);
		g.setColor(solid? c.darker() : Color.white);
		g.drawLine(x,y,x+w,y);
		g.drawLine(x,y+1,x,y+h);
		g.setColor(solid? Color.white : c.darker());
		g.drawLine(x+1,y+h,x+w,y+h);
		g.drawLine(x+w,y+1,x+w,y+h);
	}


	// Label sizes are cached in the chart (except in servlet mode):
	protected Dimension getLabelSize(String label, FontMetrics fm)
	{
		// A null label or null metrics give 0x0, which is not cached.
		if (label==null || fm==null) return new Dimension(0,0);

		// The key combines the String hash of the label and the font hash. The cached Dimension
		// instance itself is returned, so a caller that changes it changes the cached entry.
		Long hashCode = new Long(label.hashCode()+fm.getFont().hashCode());
		Dimension s = (Dimension)chart.labelSizeCache.get(hashCode);
		if (s == null)
		{
			s = new Dimension(0,0);
			// One line: text width plus 2 and max ascent plus 2. Several lines: max ascent plus 1
			// per line plus 1, and the widest line plus 2; 3 lines at ascent 10 give height 34.
			if (label.indexOf("\n") == -1)
			{
				// Don't leave out trailing margin:
				s.width = fm.stringWidth(label)+2;
				s.height = fm.getMaxAscent()+2;
			}
			else
			{
				String lines[] = Chart.getStringValues(label, "\n");
				for (int i=0; lines!=null && i<lines.length; i++)
				{
					s.height += fm.getMaxAscent()+1;
					if (lines[i] != null)
						s.width = Math.max(s.width, fm.stringWidth(lines[i])+2);
				}

				s.height++;
			}
			s.height = Math.max(s.height, fm.getMaxAscent());

			if (!chart.isServletModeOn()) chart.labelSizeCache.put(hashCode, s);
		}

		return (s!=null? s : new Dimension(0,0));
	}


	/**
	 * At 90 and 270 degrees the sides swap. Other angles strictly between 0 and 360 give the
	 * rounded bounding box, so 100x20 at 45 degrees gives 85x85; any other angle returns the same
	 * Dimension object.
	 */
	protected Dimension getAngledLabelSize(Dimension size, int angle)
	{
		// Special case -> buffer can be swapped:
		if (angle==90 || angle==270)
			return new Dimension(size.height, size.width);

		else if (angle>0 && angle<360)
		{
			double sinAng = Math.sin(angle * (Math.PI / 180));
			double cosAng = Math.cos(angle * (Math.PI / 180));
			int width = (int) (Math.abs(size.width * cosAng) + Math.abs(size.height * sinAng) + 0.5);
			int height = (int) (Math.abs(size.width * sinAng) + Math.abs(size.height * cosAng) + 0.5);
			return new Dimension(width,height);
		}

		else
			return size;
	}


	/**
	 * A positive size replaces the queue with an empty one of that length, while zero or less
	 * disables caching by nulling the queue. Either way the counters reset and the map is cleared.
	 */
	public static void setLabelAngleCacheSize(int size)
	{
		if (fifoQueue!=null)
			synchronized (fifoQueue)
			{
				if (size>0)
				{
					fifoQueue = new Object[size];
					fifoCount=0; fifoHead=0; fifoTail=0; angledLabelCache.clear();
				}
				else
				{
					fifoQueue = null;
					fifoCount=0; fifoHead=0; fifoTail=0; angledLabelCache.clear();
				}
			}
    	else if (size>0)
		{
			fifoQueue = new Object[size];
			fifoCount=0; fifoHead=0; fifoTail=0; angledLabelCache.clear();
    	}
		else
			angledLabelCache.clear();
	}


	/**
	 * Returns the live map; drawCachedLabel detects a clear made through this reference and then
	 * empties the queue.
	 */
	public static Hashtable getAngledLabelCache() { return angledLabelCache; }


	// ===========================================================
	//	Helpers:
	// ===========================================================

    public static void fifo_add(Object o[])
    {
    	// Only {key, image} pairs are accepted, and a full queue silently drops the pair.
    	// fifoQueue must be non-null; drawCachedLabel calls this under the fifoQueue lock.
    	if (o==null || o.length!=2) return;
    	if (Renderer.fifoHead==Renderer.fifoTail
			&& Renderer.fifoQueue[Renderer.fifoTail]!=null) return;

    	// The tail advances before storing, so from an empty queue at index 0 the first pair goes
    	// into slot 1 and slot 0 is filled last. The queue is full when head and tail meet on a
    	// non-null slot.
    	Renderer.fifoTail++;
    	if(Renderer.fifoTail >= Renderer.fifoQueue.length) Renderer.fifoTail = 0;
    	Renderer.fifoQueue[Renderer.fifoTail] = o;
    	Renderer.fifoCount++;
    }


    public static Object[] fifo_remove()
    {
		// The queue is empty when head equals tail and that slot is null; otherwise head advances,
		// and the slot it lands on holds the oldest pair, which is cleared and returned.
		if (Renderer.fifoHead == Renderer.fifoTail
			&& Renderer.fifoQueue[Renderer.fifoTail]==null) return null;

		Renderer.fifoHead++;
		if(Renderer.fifoHead >= Renderer.fifoQueue.length) Renderer.fifoHead = 0;

		Object o[] = (Object [])Renderer.fifoQueue[Renderer.fifoHead];
		Renderer.fifoQueue[Renderer.fifoHead]=null;
		Renderer.fifoCount--;

		return o;
    }


	public static void fifo_clear()
	{
		// A disabled cache has no queue and holds no images.
		if (Renderer.fifoQueue == null) return;

		// Flushes every queued image, empties all slots, resets the indices and clears the map,
		// then requests garbage collection.
		synchronized (Renderer.fifoQueue)
		{
	    	// Flush all real/heavy images:
       		for (int i=0; Renderer.fifoQueue!=null && i<Renderer.fifoQueue.length; i++)
       		{
				Object o[] = (Object [])Renderer.fifoQueue[i];
				if (o!=null && o[1]!=null)
					((Image)o[1]).flush();

				Renderer.fifoQueue[i]=null;
			}

 			Renderer.fifoCount = 0;
 			Renderer.fifoHead = 0;
 			Renderer.fifoTail = 0;

 			Renderer.angledLabelCache.clear();

			// Run GC immediately to free some heap:
			System.gc();
    	}
	}


	/**
	 * Returns the live array, or null when the cache is disabled.
	 */
	public static Object[] getfifo_queue() { return Renderer.fifoQueue; }


	public static int getfifo_count() { return Renderer.fifoCount; }


	/**
	 * Computes h = h*37 + c over the characters, with int overflow wrapping; "ab" gives 97*37+98 =
	 * 3687. The result differs from String.hashCode, which uses 31.
	 */
	public static int hashCode(String str)
	{
  		int h = 0;
  		int off = 0;
  		int len = str.length();
  		char val[] = new char[len];

  		str.getChars(0, len, val, 0);

  		for (int i = len; i > 0; i--)
			h = h * 37 + val[off++];

  		return h;
	}

}
