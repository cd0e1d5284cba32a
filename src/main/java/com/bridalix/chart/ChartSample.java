package com.bridalix.chart;

import java.awt.Color;
import java.io.Serializable;

/** A single sample of a chart series: its value, label, key and
  * selection state.
  */
public class ChartSample implements Serializable
{

/** The value of the sample. May be null. */
	protected Double value;

	/* The string value of the point */
	protected String label;

	/* Label color set for this sample. */
	Color labelColor;

	/**
	 * Currently unused.
	 */
	private static final Color DEFAULT_LABEL_COLOR = Color.black;

	private int series; // Point series
   private int index; // Point index

	Object key;

	private boolean selected;

	/** Creates a new ChartSample for a sample with the specified index
	  * in the list of samples.
	  * @param index The index for this sample in the list of samples
	  */
	public ChartSample (int index)
	{
		super ();
  		this.index = index;
	}

  	/** Creates a new ChartSample for a sample with the specified index
	  * in the list of samples.
	  * @param value The value of this sample.
	  * @param index The index for this sample in the list of data.
	  */
	public ChartSample (int index, double value)
	{
		super ();
		this.index = index;
		// The value is boxed, so null can mean no value; the one-argument constructor leaves it
		// null.
		this.value = new Double (value);
	}

  	/** Creates a new ChartSample for a sample with the specified index
	  * in the list of samples.
	  * @param index The index for this sample in the list of samples
	  * @param value The value of this sample
	  */
	public ChartSample (int index, double value, String label, Object key)
	{
		super ();
		this.index = index;
		this.value = new Double (value);
		this.label = label;
		this.key = key;
	}

   /** Sets the value, label, and key for this sample.
     */
  	public void set (double value, String label, Object key)
	{
		this.value = new Double (value);
		this.label = label;
		this.key = key;
	}

	/** Sets the value for this sample. Notice that this won't affect the
	  * label or key.
	  */
	public void setValue (double value)
	{
		this.value = new Double (value);
	}

	/** Returns the value for this value set.
	  */
	public long getValue ()
	{
		if (value != null) {
			return value.longValue ();
		}
		else {
			return 0;
		}
	}

	/** Returns the value for this value set.
	  */
	public double getFloatValue ()
	{
		if (value != null) {
			return value.doubleValue ();
		}
		else {
			return Double.NaN;
		}
	}


	/** Returns true if the sample has a value that is neither null nor NaN.
	  */
 	public boolean hasValue ()
	{
		return value != null && !value.isNaN ();
	}

	/** Clears the value for this sample.
	  */
 	public void clearValue ()
	{
		value = null;
	}

	// Sets the label for the sample.
	public void setLabel (String label)
	{
		this.label = label;
	}

 	// Returns the label for this sample.
	public String getLabel ()
	{
		return label;
	}

	/** Sets the label color for this sample.
	  */
  	public void setLabelColor (Color color)
	{
		this.labelColor = color;
	}

	public void setIndex (int index)
	{
   	this.index = index;
	}

	/** Returns the index of the sample.
      */
	public int getIndex ()
	{
		return index;
	}

	public void setSeries (int series)
	{
		this.series = series;
	}

	/** Returns the series of the object in question.
	  */
	public int getSeries ()
	{
		return series;
	}

	/** Returns the key object for the sample.
	  */
	public Object getKey ()
	{
		return key;
	}

	/** Sets the selection state for this sample.
	  * @return      The new sate of the selection.
	  * @param selected If true select, otherwise deselect the target.
	  */
	public boolean setSelection (boolean selected)
	{
		this.selected = selected;
		return this.selected;
	}

	/** Returns true if the sample is selected.
	  */
	public boolean isSelected ()
	{
		return selected;
	}

	/** Toggles the selection state, ie. if the option has been selected
      * it will be deselected and vice versa.
	  * @return The new state of the selection.
	  */
	public boolean toggleSelection ()
	{
		selected = !selected;
		return selected;
	}

	/**
	 * A missing label prints "null", and a missing value prints as " null 0".
	 */
	public String toString ()
	{
		if (label != null && value != null) {
			return series + ":" + index + " " + label + " " + value.doubleValue ();
		}
		else if (value != null) {
			return series + ":" + index + " " + "null" + " " + value.doubleValue ();
		}
		else if (label != null) {
			return series + ":" + index + " " + label;
		}
		else {
			return series + ":" + index + " " + "null 0";
		}
	}
}
