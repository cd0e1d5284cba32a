package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * An element of a chart, with visibility, text and position values.
 */
public class ChartElement implements Serializable
{
	/**
	 * Fixed so serialized instances stay compatible while this field set is unchanged.
	 */
	public static final long serialVersionUID = -694187893287951439L;
	
	public boolean visible;
	public String text;
	public String version;
	
	/**
	 * Position and width are package-private and set by the chart code, not through this class.
	 */
	int x,y,width;

	public ChartElement()
	{
		super();
	}


	// Paints nothing.
	public final void paint(Graphics g, Dimension size)
	{
	}
}
