/*
 * Unit tests of ChartData that build a fresh instance per test and check, through its getters, how
 * resizing, appending, index checks, selection and change tracking behave. The constructor's
 * arguments act as series count then sample count.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChartDataTest
{
    @Test
    public void countsKeepValuesAndLabels()
    {
        ChartData data = new ChartData(1, 3);
        // Series 0 is filled before any resize, so the later asserts show which of its values
        // survive growing and shrinking.
        data.setSampleValues(0, new double[] {1, 2, 3});
        data.setSampleLabels(new String[] {"a", "b", "c"});
        data.setSeriesCount(2);
        data.setSampleCount(4);
        // Growing from three to four samples keeps 1, 2, 3 and pads the new slot with NaN. The
        // delta of 0 is still met because assertArrayEquals treats NaN as equal to NaN.
        assertArrayEquals(new double[] {1, 2, 3, Double.NaN}, data.getSampleValues(0), 0);
        // The series added by setSeriesCount(2) starts with NaN, not zero.
        assertTrue(Double.isNaN(data.getSampleValues(1)[0]));
        assertEquals("c", data.getSampleLabel(2));
        assertEquals(4, data.getSampleLabels().length);
        // Shrinking to two samples cuts the tail, leaving {1, 2}.
        data.setSampleCount(2);
        assertArrayEquals(new double[] {1, 2}, data.getSampleValues(0), 0);
        assertEquals(2, data.getMaxValue(0), 0);
        // Series 1 holds only NaN, and its maximum comes back as 0 rather than NaN.
        assertEquals(0, data.getMaxValue(1), 0);
    }

    @Test
    public void appendGrowsOnlyWithImplicitResize()
    {
        ChartData data = new ChartData(1, 2);
        data.setSampleValues(0, new double[] {5, 6});
        // Series 0 is already full at two samples, so without implicit resize the append is
        // refused with -1 and the count stays 2. With it, the value lands at index 2 and the count
        // becomes 3.
        assertEquals(-1, data.appendSampleValue(0, 7, false));
        assertEquals(2, data.getSampleCount());
        assertEquals(2, data.appendSampleValue(0, 7, true));
        assertEquals(3, data.getSampleCount());
        assertEquals(7, data.getSampleValue(0, 2), 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidIndexIsRefused()
    {
        // Series index 1 is out of range for a one-series chart.
        new ChartData(1, 2).getSample(1, 0);
    }

    @Test
    public void selection()
    {
        ChartData data = new ChartData(2, 3);
        data.applySelection(0, 1, true, false);
        data.applySelection(1, 2, true, false);
        assertTrue(data.isSelected(0, 1) && data.isSelected(1, 2));
        // A true fourth argument clears the earlier selections of (0, 1) and (1, 2) before
        // selecting (1, 0).
        data.applySelection(1, 0, true, true);
        assertFalse(data.isSelected(0, 1) || data.isSelected(1, 2));
        assertTrue(data.isSelected(1, 0));
        // A sample index of -1 is stored and queried like any other selection entry.
        data.applySelection(1, -1, true, false);
        assertTrue(data.isSelected(1, -1));
        // Passing -1, -1 with false removes both remaining entries.
        data.applySelection(-1, -1, false, false);
        assertFalse(data.isSelected(1, 0) || data.isSelected(1, -1));
    }

    @Test
    public void changeTimeFollowsChanges() throws Exception
    {
        ChartData data = new ChartData(1, 2);
        long t = System.currentTimeMillis();
        // The sleep puts the later setSampleValue at a later millisecond than t. Without it, the
        // change could share t's millisecond and hasChangedSince(t) could stay false.
        Thread.sleep(5);
        assertFalse(data.hasChangedSince(t));
        data.setSampleValue(0, 0, 3);
        assertTrue(data.hasChangedSince(t));
    }
}
