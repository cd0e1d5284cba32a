/*
 * Holds the axis configuration of one chart and turns values into pixel positions. Each range
 * (value set) has an entry in a family of parallel arrays: its full bounds, the visible window
 * inside them, interval, side, colour, decimal count, adjuster state and formatter.
 * ensureRangeCapacity grows all of these arrays together, so every per-range setter goes through
 * it first. The relative-range methods ask the chart for its highest and lowest values and, for
 * range 0, also take target line values into account. Target lines live in five Hashtables that
 * share the same id keys, and valueToPixel maps a value onto the bounds using the current window.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Per-range settings live in parallel arrays of equal length, indexed by range. Sample-axis grid
 * lines use their own arrays, and unset grid line slots hold Integer.MIN_VALUE.
 */
public class Grid implements Serializable {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static final int TARGET_LINE_NO_LABEL = 0;
	public static final int TARGET_LINE_ID_LABEL = 1;
	public static final int TARGET_LINE_VALUE_LABEL = 2;
	public static final int TARGET_LINE_ID_AND_VALUE_LABEL = 3;

	GenericChart chart;
	boolean[] rangeOn;
	double[] ranges;
	double[] lowerRanges;
	double[] currentRanges;
	double[] currentLowerRanges;
	double[] rangeIntervals;
	int[] rangePositions;
	Color[] rangeColors;
	boolean[] rangeLabelsOn;
	
	// value lines settings
	double sampleMin;
	double sampleMax;
	boolean valueLinesOn;
	Color valueLinesColor;
	int maxValueLineCount;
	/**
	 * setGridLine and setGridLineColor reject indexes at or above this bound.
	 */
	int maxGridLineIndex; // upper bound for grid line indexes
	
	// grid lines settings
	double[] gridLines;
	double[] defaultGridLines;
	Color defaultGridLinesColor;
	Color[] gridLineColors;
	
	// range settings
	int[] rangeDecimalCounts;	
	int gridAlignment; // horizontal or vertical 
	boolean rightToLeftScrolling;
	/**
	 * Four independent flags; indexes outside 0..3 are ignored by the setter and read as false.
	 */
	private boolean[] gridAdjustmentOn;

	Insets graphInsets;
	
	/**
	 * All five target line tables are filled and emptied together by setTargetValueLine, so an id
	 * is present in every one of them or in none.
	 */
	Hashtable targetLineLabels; // key = id
	Hashtable targetLineValues; // key = id
	Hashtable targetLineColors; // key = id	
	Hashtable targetLineLabelTypes; // key = id
	Hashtable targetLineRangeIndexes; // key = id
	int targetLabelsPosition;

	private NumberFormat[] rangeFormatters;

	boolean[] rangeAdjusterOn;
	int rangeAdjusterPosition;
	int[] rangeAdjusted;

	boolean sampleScrollerOn;
	
	/**
	 * Starts with a single range: on, labelled, 0..100, with no adjuster, and with grid lines and
	 * target lines empty.
	 */
	public Grid(GenericChart chart) {
		this.chart = chart;
		this.targetLineLabels = new Hashtable();
		this.targetLineValues = new Hashtable();
		this.targetLineColors = new Hashtable();
		this.targetLineLabelTypes = new Hashtable();
		this.targetLineRangeIndexes = new Hashtable();
		this.targetLabelsPosition = -1;
		this.rangeOn = new boolean[1];
		this.rangeIntervals = new double[1];
		this.rangePositions = new int[1];
		this.ranges= new double[1];		
		this.lowerRanges = new double[1];
		this.currentRanges= new double[1];		
		this.currentLowerRanges = new double[1];
		this.rangeDecimalCounts = new int[1];
		this.rangeColors = new Color[1];
		this.rangeLabelsOn = new boolean[1];
		this.rangeAdjusterOn = new boolean[1];
		this.rangeAdjusted = new int[1];
		this.gridAdjustmentOn = new boolean[4];
		this.gridAlignment = VERTICAL;
		this.maxValueLineCount = Integer.MAX_VALUE;
		this.maxGridLineIndex = 10000;
		this.sampleMin = 0;
		this.sampleMax = 100;
		this.valueLinesOn = false;
		this.valueLinesColor = Color.lightGray;
		this.rangeOn[0] = true;
		this.rangeDecimalCounts[0] = 0;
		this.rangeLabelsOn[0] = true;
		this.rangeAdjusterOn[0] = false;
		this.sampleScrollerOn = false;
		this.ranges[0] = 100;
		this.lowerRanges[0] = 0;
		this.currentRanges[0] = 100;
		this.currentLowerRanges[0] = 0;
		this.rangeAdjusterPosition = VERTICAL;
		this.rangePositions[0] = HORIZONTAL;
		this.rangeAdjusted[0] = 0;		
		this.gridLines = null;
		this.defaultGridLines = null;
		this.defaultGridLinesColor = Color.lightGray;
		this.gridLineColors = null;
		this.sampleMin = 0;
		this.sampleMax = 100;		
		// Uses the same -1 insets that getGraphInsets returns when the field is null.
		this.graphInsets = new Insets(-1, -1, -1, -1);
		this.rangeFormatters = new NumberFormat[1];
	}
	
	/**
	 * Restores defaults only for range 0 and the scalar settings. The array lengths, entries of
	 * any further ranges, range intervals, colours, formatters, scrolling direction and grid
	 * adjustment flags keep their values.
	 */
	public void reset() {
		this.gridAlignment = VERTICAL;
		this.maxValueLineCount = Integer.MAX_VALUE;
		this.maxGridLineIndex = 10000;
		this.sampleMin = 0;
		this.sampleMax = 100;
		this.valueLinesOn = false;
		this.valueLinesColor = Color.lightGray;
		this.rangeOn[0] = true;
		this.rangeDecimalCounts[0] = 0;
		this.rangeLabelsOn[0] = true;
		targetLineLabels.clear();
		targetLineValues.clear();
		targetLineColors.clear();	
		targetLineLabelTypes.clear();
		targetLineRangeIndexes.clear();
		this.targetLabelsPosition = -1;
		this.rangeAdjusterOn[0] = false;
		this.sampleScrollerOn = false;
		this.ranges[0] = 100;
		this.lowerRanges[0] = 0;
		this.currentRanges[0] = 100;
		this.currentLowerRanges[0] = 0;
		this.rangeAdjusterPosition = VERTICAL;
		this.rangePositions[0] = HORIZONTAL;
		this.rangeAdjusted[0] = 0;		
		this.gridLines = null;
		this.defaultGridLines = null;
		this.defaultGridLinesColor = Color.lightGray;
		this.gridLineColors = null;
		this.sampleMin = 0;
		this.sampleMax = 100;		
		this.graphInsets = new Insets(-1, -1, -1, -1);
	}
	
	public int getRangeCount() {
		// All per-range arrays grow together, so the length of any one of them is the range count.
		return this.rangeOn.length;
	}
	
	/**
	 * Set range for chart. (Sets the max value of the range axis.)
	 */
	public void setRange(int valueSetIndex, double range) {
		// Negative indexes fall back to range 0, and a larger index adds ranges with default
		// settings.
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.rangeOn.length, valueSetIndex + 1);		
		this.ranges[valueSetIndex] = range;
		// The visible top is pulled down so it never exceeds the new maximum. For example, with
		// the adjuster on, a current value of 80 becomes 50 when the range is set to 50 but stays
		// 80 when the range is set to 200.
		this.currentRanges[valueSetIndex] = Math.min(this.currentRanges[valueSetIndex], range);
		// Without an adjuster the visible window always follows the full range.
		if(!this.rangeAdjusterOn[valueSetIndex])
			this.currentRanges[valueSetIndex] = range;
	}
	
	public double getRange(int valueSetIndex) {
		// The index is clamped into the array, so an index past the end reads the last range.
		valueSetIndex = Math.min(this.ranges.length - 1, Math.max(0, valueSetIndex));
		return this.ranges[valueSetIndex];
	}
		
	public void setRelativeRange(double factor) {
		applyRelativeRange(0, factor);
	}
	
	/**
	 * The new maximum is the largest value times |factor|. For example, a highest value of 80 and
	 * a factor of 1.2 give 96. If all values are zero the maximum is 100, and if the largest value
	 * is negative, or zero while the lowest is not, it becomes 0.
	 */
	void applyRelativeRange(int valueSetIndex, double factor) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.ranges.length, valueSetIndex + 1);
		double maxValue = chart.getHighestValue(valueSetIndex);
		double minValue = chart.getLowestValue(valueSetIndex);
		// Target lines are drawn against range 0, so their values must fit inside it.
		if(valueSetIndex == 0) {
			Enumeration values = this.targetLineValues.elements();
			while(values.hasMoreElements()) {
				// The cast relies on setTargetValueLine storing only Double values.
				maxValue = Math.max(((Double)values.nextElement()).doubleValue(), maxValue);
			}
		}
		if(maxValue > 0)
			setRange(valueSetIndex, maxValue * Math.abs(factor));
		else if((maxValue == 0) && (minValue == 0))
			setRange(valueSetIndex, 100);
		else
			setRange(valueSetIndex, 0);
	}

	public void setRelativeRange(double factor, double truncateTo) {
		setRelativeRange(0, factor, truncateTo);
	}
	
	/**
	 * Like applyRelativeRange, but rounds the scaled maximum up to a multiple of truncateTo.
	 */
	public void setRelativeRange(int valueSetIndex, double factor, double truncateTo) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.ranges.length, valueSetIndex + 1);
		double maxValue = chart.getHighestValue(valueSetIndex);
		double minValue = chart.getLowestValue(valueSetIndex);
		if(valueSetIndex == 0) {
			Enumeration values = this.targetLineValues.elements();
			while(values.hasMoreElements()) {
				maxValue = Math.max(((Double)values.nextElement()).doubleValue(), maxValue);
			}
		}
		if(maxValue > 0) {
			truncateTo = Math.abs(truncateTo);
			double res = maxValue * Math.abs(factor);
			// For a whole-number step the result is rounded up with modulo. For example, res 96
			// with step 25 gives 96 - 21 + 25 = 100, while res 75 stays 75.
			if((truncateTo % 1) == 0) {
				if((res % truncateTo) == 0)
					setRange(valueSetIndex, res);
				else 
					setRange(valueSetIndex, (res - (res % truncateTo) + truncateTo));
			} else {
				// For a fractional step the value climbs from zero in steps until it reaches res.
				// For example, res 1.2 with step 0.5 goes 0, 0.5, 1.0, 1.5 and gives 1.5.
				double tmp = 0;
				while(tmp < res)
					tmp += truncateTo;
				setRange(valueSetIndex, tmp);				
			}
		} else if((maxValue == 0) && (minValue == 0))
			setRange(valueSetIndex, 100);
		else
			setRange(valueSetIndex, 0);
	}
	
	
	// Sets the minimum value of the range axis.
	public void setLowerRange(int valueSetIndex, double lowestRange) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.lowerRanges.length, valueSetIndex + 1);		
		this.lowerRanges[valueSetIndex] = lowestRange;
		// The visible bottom is pushed up so it never falls below the new minimum, and without an
		// adjuster it simply follows it.
		this.currentLowerRanges[valueSetIndex] = Math.max(this.currentLowerRanges[valueSetIndex], lowestRange);		
		if(!this.rangeAdjusterOn[valueSetIndex])
			this.currentLowerRanges[valueSetIndex] = lowestRange;
	}

	public double getLowerRange(int valueSetIndex) {
		valueSetIndex = Math.min(this.lowerRanges.length - 1, Math.max(0, valueSetIndex));
		return this.lowerRanges[valueSetIndex];
	}
	
	public void setLowerRelativeRange(double factor) {
		applyRelativeLowerRange(0, factor);
	}
	
	/**
	 * A negative lowest value is scaled by |factor|, so -40 with factor 1.5 gives -60. A lowest
	 * value of zero or more gives 0.
	 */
	void applyRelativeLowerRange(int valueSetIndex, double factor) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.lowerRanges.length, valueSetIndex + 1);
		double minValue = chart.getLowestValue(valueSetIndex);
		if(valueSetIndex == 0) {
			Enumeration values = this.targetLineValues.elements();
			while(values.hasMoreElements()) {
				minValue = Math.min(((Double)values.nextElement()).doubleValue(), minValue);
			}
		}
		if(minValue < 0) 
			setLowerRange(valueSetIndex, minValue * Math.abs(factor));
		else
			setLowerRange(valueSetIndex, 0);
	}

	public void setLowerRelativeRange(double factor, double truncateTo) {
		setLowerRelativeRange(0, factor, truncateTo);
	}

	public void setLowerRelativeRange(int valueSetIndex, double factor, double truncateTo) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.lowerRanges.length, valueSetIndex + 1);
		double minValue = chart.getLowestValue(valueSetIndex);
		if(valueSetIndex == 0) {
			Enumeration values = this.targetLineValues.elements();
			while(values.hasMoreElements()) {
				minValue = Math.min(((Double)values.nextElement()).doubleValue(), minValue);
			}
		}
		// Rounds the scaled minimum down, away from zero, to a multiple of truncateTo.
		if(minValue < 0) {
			truncateTo = Math.abs(truncateTo);
			double res = minValue * Math.abs(factor);
			// Java's % keeps the dividend's sign. For example, res -37 with step 10 gives -37 % 10
			// = -7 and -37 + 7 - 10 = -40.
			if((truncateTo % 1) == 0) {
				if((res % truncateTo) == 0)
					setLowerRange(valueSetIndex, res);
				else 
					setLowerRange(valueSetIndex, (res - (res % truncateTo) - truncateTo));
			} else {
				// Steps down from zero until tmp is at or below res. For example, res -1.2 with
				// step 0.5 gives -1.5.
				double tmp = 0;
				while(tmp > res)
					tmp -= truncateTo;
				setLowerRange(valueSetIndex, tmp);				
			}
		}
		else
			setLowerRange(valueSetIndex, 0);
	}
	
	/**
	 * valueSetIndex must not be negative, because it is not clamped here.
	 */
	public void setCurrentRange(int valueSetIndex, double currentRange) {
		ensureRangeCapacity(this.currentRanges.length, valueSetIndex + 1);
		double tmpCurrentRange = 0;
		// For a normal axis the value is clamped into [current lower, range]. For example, with
		// range 100 and current lower 20, a request of 150 gives 100 and a request of 10 gives 20.
		// When the bounds are inverted the clamp runs the other way.
		if(this.ranges[valueSetIndex] > this.lowerRanges[valueSetIndex]) {
			tmpCurrentRange = Math.min(this.ranges[valueSetIndex], currentRange);
			tmpCurrentRange = Math.max(this.currentLowerRanges[valueSetIndex], tmpCurrentRange);
		} else {
			tmpCurrentRange = Math.max(this.ranges[valueSetIndex], currentRange);
			tmpCurrentRange = Math.min(this.currentLowerRanges[valueSetIndex], tmpCurrentRange);
		}
		this.currentRanges[valueSetIndex] = tmpCurrentRange;
	}
	
	public double getCurrentRange(int valueSetIndex) {
		valueSetIndex = Math.min(this.currentRanges.length - 1, Math.max(0, valueSetIndex));
		return this.currentRanges[valueSetIndex];
	}
	
	public void setCurrentLowerRange(int valueSetIndex, double currentLowerRange) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.currentLowerRanges.length, valueSetIndex + 1);
		double tmpCurrentLowerRange = 0;
		// Mirrors setCurrentRange: the value is clamped into [lower range, current range], or the
		// reverse when the bounds are inverted.
		if(this.ranges[valueSetIndex] > this.lowerRanges[valueSetIndex]) {
			tmpCurrentLowerRange = Math.max(this.lowerRanges[valueSetIndex], currentLowerRange);
			tmpCurrentLowerRange = Math.min(this.currentRanges[valueSetIndex], tmpCurrentLowerRange);
		} else {
			tmpCurrentLowerRange = Math.min(this.lowerRanges[valueSetIndex], currentLowerRange);
			tmpCurrentLowerRange = Math.max(this.currentRanges[valueSetIndex], tmpCurrentLowerRange);
		}
		this.currentLowerRanges[valueSetIndex] = tmpCurrentLowerRange;
	}
	
	public double getCurrentLowerRange(int valueSetIndex) {
		valueSetIndex = Math.min(this.currentLowerRanges.length -1, Math.max(0, valueSetIndex));
		return this.currentLowerRanges[valueSetIndex];
	}
	
	/**
	 * valueSetIndex must not be negative, because it is not clamped here.
	 */
	public void setRangeInterval(int valueSetIndex, double range) {		
		ensureRangeCapacity(this.rangeIntervals.length, valueSetIndex + 1);
		this.rangeIntervals[valueSetIndex] = range;
	}

	public double getRangeInterval(int valueSetIndex) {
		valueSetIndex = Math.min(this.rangeIntervals.length - 1, Math.max(0, valueSetIndex));
		return this.rangeIntervals[valueSetIndex];
	}
	public void setRangeOn(int valueSetIndex, boolean on) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.rangeOn.length, valueSetIndex + 1);		
		this.rangeOn[valueSetIndex] = on;
  }
  
	public boolean isRangeOn(int valueSetIndex) {
		// Indexes past the end report the range as off instead of growing the arrays.
		if(valueSetIndex < this.rangeOn.length) {
			valueSetIndex = Math.max(0, valueSetIndex);
			return this.rangeOn[valueSetIndex];
		} else {
			return false;
		}
  }
  
	public void setRangePosition(int valueSetIndex, int position) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.rangePositions.length, valueSetIndex + 1);		
		// Any value is forced to HORIZONTAL (0) or VERTICAL (1).
		position = Math.min(Grid.VERTICAL, Math.max(Grid.HORIZONTAL, position));
		this.rangePositions[valueSetIndex] = position;
  }
  
	public int getRangePosition(int valueSetIndex) {
		valueSetIndex = Math.min(this.rangePositions.length - 1, Math.max(0, valueSetIndex));
		return this.rangePositions[valueSetIndex];
  }  
  
	public void setRangeColor(int valueSetIndex, Color color) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.rangeColors.length, valueSetIndex + 1);		
		this.rangeColors[valueSetIndex] = color;
  }
  
	public Color getRangeColor(int valueSetIndex) {
		valueSetIndex = Math.min(this.rangeColors.length - 1, Math.max(0, valueSetIndex));
		// Without its own colour, a range is drawn in the chart foreground.
		return (this.rangeColors[valueSetIndex] != null ? this.rangeColors[valueSetIndex] : chart.getChartForeground());
  }

	public void setRangeDecimalCount(int valueSetIndex, int decimals) {
		valueSetIndex = Math.max(0, valueSetIndex);
		ensureRangeCapacity(this.rangeDecimalCounts.length, valueSetIndex + 1);		
		this.rangeDecimalCounts[valueSetIndex] = decimals;
  }
  
	public int getRangeDecimalCount(int valueSetIndex) {
		// A stored count of -1 asks for the count to be derived from the bounds.
		valueSetIndex = Math.max(0, Math.min(this.rangeDecimalCounts.length - 1, valueSetIndex));
		int decimals = this.rangeDecimalCounts[valueSetIndex];
		if(decimals == -1) {
			// Counts the characters after the last '.' in the text of the bound. A lone "0", as in
			// "100.0", counts as zero decimals.
			String sMax = ("" + getRange(valueSetIndex));
			int maxDecimals = sMax.length() - (sMax.lastIndexOf(".") + 1);	
			if((maxDecimals == 1) && (sMax.charAt(sMax.lastIndexOf(".") + 1) == '0'))
				maxDecimals = 0;		
			String sMin = ("" + getLowerRange(valueSetIndex));
			int minDecimals = sMin.length() - (sMin.lastIndexOf(".") + 1);	
			if((minDecimals == 1) && (sMin.charAt(sMin.lastIndexOf(".") + 1) == '0'))
				minDecimals = 0;		
			decimals = Math.max(maxDecimals, minDecimals);
			// For a narrow span one more decimal is added. For example, bounds 2.0 and 0.0 give 0
			// decimals and a span of 2 ≤ 2, so the result is 1. Bounds 1.5 and 0.0 give 1 decimal
			// and a span of 15 > 2, so it stays 1.
			if(2 >= Math.abs((getRange(valueSetIndex) - getLowerRange(valueSetIndex)) * Math.pow(10, decimals)))
				decimals += 1;
		} 
		return decimals;
  }
  
	public void setValueLinesOn(boolean on) {
		if(on != this.valueLinesOn) {
			this.valueLinesOn = on;
		}
	}

	public boolean isValueLinesOn() {
		return this.valueLinesOn;
	}

	/**
	 * A negative count means no limit and is stored as Integer.MAX_VALUE.
	 */
	public void setMaxValueLineCount(int count) {
		if(count != maxValueLineCount) {
			if(count > -1)
				this.maxValueLineCount = count;
			else
				this.maxValueLineCount = Integer.MAX_VALUE;
		}
  }
  
	public int getMaxValueLineCount() {
		// Reports the no-limit state as -1, the same value the setter accepts for it.
		if(this.maxValueLineCount != Integer.MAX_VALUE)
			return this.maxValueLineCount;
		else
			return -1;
  }

	public void setDefaultGridLinesOn(boolean on) {
		setDefaultGridLinesOn(on, -1, -1);
	}
	
	/**
	 * A null array means default grid lines are off. With a positive interval and no positive
	 * start, the first line is placed one interval in.
	 */
	public void setDefaultGridLinesOn(boolean on, double start, double interval) {
		this.defaultGridLines = null;
		if(on) {
			if((start <= 0) && (interval > 0))
				start = interval;
			// Without an interval, lines are spread evenly between sampleMin and sampleMax. The
			// line count depends on the chart type: sample count - 1 for "bar", sample count - 2
			// for "line" and none for any other type.
			if(interval <= 0) {			
				int sampleCount = chart.getSampleCount();
				int valLineCount = 0;
				if(chart.chartType.equals("bar"))
					valLineCount = sampleCount - 1;
				else if(chart.chartType.equals("line"))
					valLineCount = sampleCount - 2;
				if(valLineCount > 0) {					
					// For example, 0..100 in a bar chart with 5 samples gives 4 lines at a step of
					// 20: 20, 40, 60 and 80.
					double inc = (sampleMax - sampleMin) / (valLineCount + 1);
					defaultGridLines = new double[valLineCount];
					for(int i = 0; i < defaultGridLines.length; i++) {
						defaultGridLines[i] = sampleMin + inc * (i + 1);
					}
				}
			} else {
				// For example, start 10, interval 25 and sampleMax 100 give ceil(90/25) = 4 lines:
				// 10, 35, 60 and 85. A start above sampleMax makes the count negative.
				int valLineCount = (int)Math.ceil((sampleMax - start) / interval);
				defaultGridLines = new double[valLineCount];
				for(int i = 0; i < defaultGridLines.length; i++) {
					defaultGridLines[i] = start + interval * i;
				}
			}
		}
	}

	public boolean isDefaultGridLinesOn() {
		return (this.defaultGridLines != null);
	}
	
	public void setGridLines(double values[]) {
		this.gridLines = values;	
	}	
		
	public double[] getGridLines() {
		return this.gridLines;
	}	
	
	public void setGridLine(int index, double value) {
		// Only indexes in 0..maxGridLineIndex-1 are accepted; any other index throws.
		if((index < this.maxGridLineIndex) && (index >= 0)) {
			if(this.gridLines == null) {
				this.gridLines = new double[index + 1];
				// Unset grid lines are marked with Integer.MIN_VALUE.
				for(int i = 0; i < this.gridLines.length; i++) {
					this.gridLines[i] = Integer.MIN_VALUE;
				}				
			}
			if(index >= this.gridLines.length) {
				double[] tmp = new double[index + 1];
				System.arraycopy(this.gridLines, 0, tmp, 0, this.gridLines.length);
				// New slots are marked unset except the last one, which is assigned right after.
				for(int i = this.gridLines.length; i < tmp.length - 1; i++) {
					tmp[i] = Integer.MIN_VALUE;
				}				
				this.gridLines = tmp;
			}
			this.gridLines[index] = value;
		} else {
			throw new IllegalArgumentException("Illegal vertical grid line index: " + index);
		}
	}
	
	public double getGridLine(int index) {
		// Indexes past the end report the unset marker Integer.MIN_VALUE.
		if(gridLines != null && index < this.gridLines.length) {
			return this.gridLines[index];
		} else {
			return Integer.MIN_VALUE;
		}
	}
	
	public void setSampleAxisRange(double min, double max) {
		// The sample axis must have a positive width, and an empty or inverted span throws.
		if(min >= max) {
			throw new IllegalArgumentException("Min is more or equal than max: " + min + ", " + max);
		} else {
			sampleMin = min;
			sampleMax = max;
		}
	}
	
	public void setDefaultGridLinesColor(Color color) {
		this.defaultGridLinesColor = color;
		if(this.defaultGridLinesColor == null)
			this.defaultGridLinesColor = Color.lightGray;
	}
	
	public void setGridLinesColor(Color color) {
		// Gives each existing grid line the same colour. When no grid lines are set, nothing
		// changes.
		if(this.gridLines != null) {
			Color[] tmp = new Color[this.gridLines.length];
			for(int i = 0; i < this.gridLines.length; i++) {
				tmp[i] = color;
			}
			this.setGridLineColors(tmp);
		}
	}
	
	public void setGridLineColors(Color[] colors) {
		this.gridLineColors = colors;
	}
	
	public Color[] getGridLineColors() {
		return this.gridLineColors;
	}
	
	public void setGridLineColor(int index, Color color) {		
		if((index < this.maxGridLineIndex) && (index >= 0)) {
			if(this.gridLineColors == null) {
				this.gridLineColors = new Color[index + 1];
			}
			// New slots are left null.
			if(index >= this.gridLineColors.length) {
				Color[] tmp = new Color[index + 1];
				System.arraycopy(this.gridLineColors, 0, tmp, 0, this.gridLineColors.length);
				this.gridLineColors = tmp;
			}
			this.gridLineColors[index] = color;
		} else {
			throw new IllegalArgumentException("Illegal vertical grid line index: " + index);
		}
	}
	
	public Color getGridLineColor(int index) {
		// Past the end of the array the value line colour is used, but a null slot inside the
		// array is returned as null.
		if(this.gridLineColors != null && index < this.gridLineColors.length) {
			return this.gridLineColors[index];
		} else {
			return this.getValueLinesColor();
		}
	}
	
	public void setValueLinesColor(Color color) {
		this.valueLinesColor = color;
		if(this.valueLinesColor == null)
			this.valueLinesColor = Color.lightGray;
  }

	public Color getValueLinesColor() {
		return this.valueLinesColor;
  }
  
  	
	public void setRangeLabelsOn(int valueSetIndex, boolean on) {
		// Any negative index is turned into -1, which sets every existing range without growing
		// the arrays.
		valueSetIndex = Math.max(-1, valueSetIndex);
		if(valueSetIndex == -1) {
			for(int i = 0; i < this.rangeLabelsOn.length; i++)
				this.rangeLabelsOn[i] = on;
		} else {
			ensureRangeCapacity(this.rangeLabelsOn.length, valueSetIndex + 1);		
			this.rangeLabelsOn[valueSetIndex] = on;
		}
  }
  
	public boolean isRangeLabelsOn(int valueSetIndex) {
		valueSetIndex = Math.min(this.rangeLabelsOn.length - 1, Math.max(0, valueSetIndex));
		return this.rangeLabelsOn[valueSetIndex];
  }

	public void setTargetValueLine(String id, double value, Color color, int labelType, int rangeIndex) {
		// A null colour removes the line with this id. Otherwise the line is added or overwritten,
		// and its label is the id itself.
		if(color == null) {
			targetLineLabels.remove(id);
			targetLineValues.remove(id);
			targetLineColors.remove(id);	
			targetLineLabelTypes.remove(id);
			targetLineRangeIndexes.remove(id);
		} else {
			targetLineLabels.put(id, id);
			targetLineValues.put(id, new Double(value));
			targetLineColors.put(id, color);
			targetLineLabelTypes.put(id, new Integer(labelType));
			targetLineRangeIndexes.put(id, new Integer(rangeIndex));
		}
	}
	
	/**
	 * The key must exist in the target tables. The value is formatted through range 0 and wrapped
	 * in the chart's optional prefix and postfix labels.
	 */
	String formatTargetLabel(String key) {
		String targetLabel = "";
		int labelType = ((Integer)targetLineLabelTypes.get(key)).intValue();
		int rangeIndex = ((Integer)targetLineRangeIndexes.get(key)).intValue();
		double value = ((Double)targetLineValues.get(key)).doubleValue();
		String valueLabel = ((Chart)chart).formatRangeNumber(0, value);
		String rangeLabelPrefix = chart.getLabel("rangeLabelPrefix");
		String rangeLabelPostfix = chart.getLabel("rangeLabelPostfix");
		if(rangeLabelPrefix != null) {
			valueLabel = rangeLabelPrefix + valueLabel;
		}
		if(rangeLabelPostfix != null) {
			valueLabel = valueLabel + rangeLabelPostfix;
		}
		switch(labelType) {
			case TARGET_LINE_VALUE_LABEL:
				targetLabel = valueLabel;
				break;
			case TARGET_LINE_NO_LABEL:
				targetLabel = "";
				break;
			case TARGET_LINE_ID_LABEL:
				targetLabel = key;
				break;
			case TARGET_LINE_ID_AND_VALUE_LABEL:
				// The order follows the range's side. For example, id "Goal" with value "50" gives
				// "Goal 50" for a horizontal range and "50 Goal" for a vertical one. An unknown
				// label type leaves the label empty.
				if(rangePositions[rangeIndex] == HORIZONTAL)
					targetLabel = key + " " + valueLabel;
				else
					targetLabel = valueLabel + " " + key;
				break;
		}
		return targetLabel;
	}
	
	public double getTargetValueLine(String id) {
		// An unknown id reads as 0, which looks the same as a line stored at 0.
		if(targetLineValues.get(id) != null)
			return ((Double)targetLineValues.get(id)).doubleValue();
		else
			return 0;
  }
	
	/*
	* position can be Grid.HORIZONTAL, Grid.VERTICAL or
	* -1 for hide
	*/
	public void setTargetLabelsPosition(int position) {
		this.targetLabelsPosition = Math.min(Grid.VERTICAL, Math.max(-1, position));
	}
	
	public int getTargetLabelsPosition() {
		return this.targetLabelsPosition;
	}
	
	public void setRangeAdjusterOn(int rangeIndex, boolean on) {
		// The index is clamped into the existing arrays, so this method never adds ranges.
		rangeIndex = Math.min(this.rangeAdjusterOn.length - 1, Math.max(0, rangeIndex));
		this.rangeAdjusterOn[rangeIndex] = on;
		// Turning the adjuster off resets the visible window to the full bounds. The window reset
		// is that of the range this adjuster drives, or of every range when it drives -1.
		if(!on) {
			int adjustedIndex = this.rangeAdjusted[rangeIndex];
			if(adjustedIndex == -1) {
				for(int i = 0; i < this.rangeOn.length; i++) {
					setCurrentRange(i, getRange(i));
					setCurrentLowerRange(i, getLowerRange(i));
				}
			} else {
				setCurrentRange(adjustedIndex, getRange(adjustedIndex));
				setCurrentLowerRange(adjustedIndex, getLowerRange(adjustedIndex));
			}
		}
	}
	
	public boolean isRangeAdjusterOn(int rangeIndex) {
		rangeIndex = Math.min(this.rangeAdjusterOn.length - 1, Math.max(0, rangeIndex));
		return this.rangeAdjusterOn[rangeIndex];
	}
	
	/**
	 * For charts with at most two ranges, this position is also
	 * used for the first range axis.
	 * 
	 * @param position One of Grid.HORIZONTAL or Grid.VERTICAL.
	 */
	public void setRangeAdjusterPosition(int position) {
		this.rangeAdjusterPosition = Math.min(Grid.VERTICAL, Math.max(Grid.HORIZONTAL, position));
	}
	
	public int getRangeAdjusterPosition() {
		return this.rangeAdjusterPosition;
	}
	
	int getEffectiveRangePosition(int rangeIndex) {
		// With at most two ranges, range 0 uses the adjuster's side. Any other range, or any range
		// in a chart with more than two, uses its own stored position.
		if(this.rangeOn.length > 2 || rangeIndex != 0) {
			return this.rangePositions[rangeIndex];
		} else {
			return this.rangeAdjusterPosition;
		}
	}
	
	/**
	 * The adjusted target is clamped to -1..count-1, where -1 means all ranges. New ranges start
	 * by adjusting themselves (see ensureRangeCapacity).
	 */
	public void setRangeAdjusted(int rangeIndex, int rangeAdjusted) {
		rangeIndex = Math.min(this.rangeAdjusterOn.length - 1, Math.max(-1, rangeIndex));
		rangeAdjusted = Math.min(this.rangeAdjusterOn.length - 1, Math.max(-1, rangeAdjusted));
		this.rangeAdjusted[rangeIndex] = rangeAdjusted;
	}
	
	public int getRangeAdjusted(int rangeIndex) {
		rangeIndex = Math.min(this.rangeAdjusterOn.length - 1, Math.max(0, rangeIndex));
		return this.rangeAdjusted[rangeIndex];
	}
	
	public void setSampleScrollerOn(boolean on) {
		if(on != this.sampleScrollerOn) {
			this.sampleScrollerOn = on;
		}
	}

	public boolean isSampleScrollerOn() {
		return this.sampleScrollerOn;
	}
	
	public void setRightToLeftScrollingOn(boolean on) {
		this.rightToLeftScrolling = on;
	}

	public boolean isRightToLeftScrollingOn() {
		return this.rightToLeftScrolling;
	}	
	
	public void setGridAlignment(int alignment) {
		// Other values throw, but only when they differ from the current alignment.
		if(alignment != this.gridAlignment) {
			if((alignment == HORIZONTAL) || (alignment == VERTICAL))
				this.gridAlignment = alignment;
			else
				throw new IllegalArgumentException("Alignment must be HORIZONTAL or VERTICAL");
		}
	}

	public int getGridAlignment() {
		return this.gridAlignment;
	}
				
	/**
	 * Updates the shared Insets object in place. getGraphInsets hands out that same object, so
	 * changes made by a caller also reach the grid.
	 */
	public void setGraphInsets(int top, int left, int bottom, int right) {
		this.graphInsets.top = top;
		this.graphInsets.left = left;
		this.graphInsets.bottom = bottom;
		this.graphInsets.right = right;
	}

	public Insets getGraphInsets() {
		if(this.graphInsets != null)
			return this.graphInsets; 
		else
			return new Insets(-1, -1, -1, -1);
	}
	
	public void setGridAdjustmentOn(int adjustmentIndex, boolean on) {
		if(adjustmentIndex >= 0 && adjustmentIndex < this.gridAdjustmentOn.length) {
			this.gridAdjustmentOn[adjustmentIndex] = on;
		}
 	}
 	
	public boolean isGridAdjustmentOn(int adjustmentIndex) {
		if(adjustmentIndex >= 0 && adjustmentIndex < this.gridAdjustmentOn.length) {
			return this.gridAdjustmentOn[adjustmentIndex];
		} else {
			return false;
		}
 	}
		
	public void setRangeFormatter(int rangeIndex, NumberFormat formatter) {
		// Grows the arrays like the other setters, but a negative index is not clamped.
		ensureRangeCapacity(this.rangeOn.length, rangeIndex + 1);
		this.rangeFormatters[rangeIndex] = formatter;
	}
	
	public NumberFormat getRangeFormatter(int rangeIndex) {
		if(rangeIndex >= 0 && rangeIndex < this.rangeFormatters.length) {
			return this.rangeFormatters[rangeIndex];
		} else {
			return null;
		}
	}
	
	/**
	 * Zero is always shown without decimals. Otherwise the range's decimal count is written into
	 * the formatter itself before formatting, and without a formatter the result is null.
	 */
	public String formatRangeNumber(int rangeIndex, double number) {
		NumberFormat formatter = getRangeFormatter(rangeIndex);
		int decimalCount = 0;
		if(number != 0)
			decimalCount = getRangeDecimalCount(rangeIndex);
		if(formatter != null) {
			formatter.setMaximumFractionDigits(decimalCount);
			formatter.setMinimumFractionDigits(decimalCount);
			StringBuffer stringBuffer = formatter.format(number, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));
			if(stringBuffer != null) {
				return stringBuffer.toString();
			}
		}
		return null;
	}

	/**
	 * current is the length of one per-range array. Because all of them share that length, one
	 * check covers every array.
	 */
	private void ensureRangeCapacity(int current, int newSize) {			
		if(newSize > current) {
			// New ranges start off, so a range added implicitly, for example by setRange, stays
			// hidden until setRangeOn is called.
			boolean[] newRangeOn = new boolean[newSize];
			System.arraycopy(this.rangeOn, 0, newRangeOn, 0, this.rangeOn.length);
			this.rangeOn = newRangeOn;
			
			int[] newRangePositions = new int[newSize];
			System.arraycopy(this.rangePositions, 0, newRangePositions, 0, this.rangePositions.length);
			this.rangePositions = newRangePositions;
			// When a second range is added it goes on the vertical side, and further new ranges
			// default to HORIZONTAL. Here newSize > 1, so slot 1 exists.
			if(current == 1)
				this.rangePositions[1] = VERTICAL;

			double[] newRanges = new double[newSize];
			System.arraycopy(this.ranges, 0, newRanges, 0, this.ranges.length);
			// New ranges default to 0..100, both as bounds and as visible window.
			for(int i = this.ranges.length; i < newRanges.length; i++)
				newRanges[i] = 100; 
			this.ranges = newRanges;
			
			double[] newLowerRanges = new double[newSize];
			System.arraycopy(this.lowerRanges, 0, newLowerRanges, 0, this.lowerRanges.length);
			this.lowerRanges = newLowerRanges;

			double[] newCurrentRanges = new double[newSize];
			System.arraycopy(this.currentRanges, 0, newCurrentRanges, 0, this.currentRanges.length);
			for(int i = this.currentRanges.length; i < newCurrentRanges.length; i++)
				newCurrentRanges[i] = 100; 
			this.currentRanges = newCurrentRanges;
			
			double[] newCurrentLowerRanges = new double[newSize];
			System.arraycopy(this.currentLowerRanges, 0, newCurrentLowerRanges, 0, this.currentLowerRanges.length);
			this.currentLowerRanges = newCurrentLowerRanges;
			
			double[] newRangeIntervals = new double[newSize];
			System.arraycopy(this.rangeIntervals, 0, newRangeIntervals, 0, this.rangeIntervals.length);
			this.rangeIntervals = newRangeIntervals;
			
			int[] newRangeDecimalCounts = new int[newSize];
			System.arraycopy(this.rangeDecimalCounts, 0, newRangeDecimalCounts, 0, this.rangeDecimalCounts.length);
			this.rangeDecimalCounts = newRangeDecimalCounts;
			
			boolean[] newRangeAdjusterOn = new boolean[newSize];
			System.arraycopy(this.rangeAdjusterOn, 0, newRangeAdjusterOn, 0, this.rangeAdjusterOn.length);
			this.rangeAdjusterOn = newRangeAdjusterOn;

			int[] newRangeAdjusted = new int[newSize];
			System.arraycopy(this.rangeAdjusted, 0, newRangeAdjusted, 0, this.rangeAdjusted.length);
			// Each new range adjusts itself by default.
			for(int i = this.rangeAdjusted.length; i < newRangeAdjusted.length; i++)
				newRangeAdjusted[i] = i;
			this.rangeAdjusted = newRangeAdjusted;
			
			Color[] newRangeColors = new Color[newSize];
			System.arraycopy(this.rangeColors, 0, newRangeColors, 0, this.rangeColors.length);
			this.rangeColors = newRangeColors;
			
			boolean[] newRangeLabelsOn = new boolean[newSize];
			System.arraycopy(this.rangeLabelsOn, 0, newRangeLabelsOn, 0, this.rangeLabelsOn.length);
			// New ranges show labels, and their colours and formatters start null.
			for(int i = this.rangeLabelsOn.length; i < newRangeLabelsOn.length; i++)
				newRangeLabelsOn[i] = true; 
			this.rangeLabelsOn = newRangeLabelsOn;
			
			NumberFormat[] newRangeFormatters = new NumberFormat[newSize];
			System.arraycopy(this.rangeFormatters, 0, newRangeFormatters, 0, this.rangeFormatters.length);
			this.rangeFormatters = newRangeFormatters;
		}		
	}
	
	/**
	 * Finds the pixel for value 0 (origo) from the visible window, then offsets by v relative to
	 * the window span. Casts to int truncate the results.
	 */
	int valueToPixel(int valueSetIndex, double v, Rectangle chartAreaBounds) {
		valueSetIndex = Math.min(this.ranges.length - 1, Math.max(0, valueSetIndex));
		int origo = 0;
		if(gridAlignment == VERTICAL) {
			// For example, with y 10, height 200 and a window of 0..100, origo is 210. With a
			// window of -50..50 it is 110 instead.
			if(currentRanges[valueSetIndex] - currentLowerRanges[valueSetIndex] != 0)
				origo = (int)(chartAreaBounds.height * (currentRanges[valueSetIndex] / (currentRanges[valueSetIndex] - currentLowerRanges[valueSetIndex])));
			origo += chartAreaBounds.y;
		} else {
			if(currentRanges[valueSetIndex] - currentLowerRanges[valueSetIndex] != 0)
				origo = (int)(chartAreaBounds.width * (currentRanges[valueSetIndex] / (currentRanges[valueSetIndex] - currentLowerRanges[valueSetIndex])));
			// Horizontally the origin is counted from the right edge. For example, x 0, width 300
			// and a window of 0..100 put origo at 0.
			origo = chartAreaBounds.x + chartAreaBounds.width - origo;
		}
		int pixel = 0;
		// A zero span would divide by zero, so every value then maps to pixel 0.
		if(currentRanges[valueSetIndex] - currentLowerRanges[valueSetIndex] != 0) {
			// Vertical pixels go up the screen as values grow: 0..100, height 200, y 10 and v 50
			// give 210 - 100 = 110. Horizontally, 0..100, width 300 and v 50 give 150.
			if(gridAlignment == VERTICAL)
				pixel = (int)(origo - chartAreaBounds.height * (v / (currentRanges[valueSetIndex] - currentLowerRanges[valueSetIndex])));
			else
				pixel = (int)(origo + chartAreaBounds.width * (v / (currentRanges[valueSetIndex] - currentLowerRanges[valueSetIndex])));
		}
		return pixel;
	}
}
