package com.bridalix.chart;

import java.io.Serializable;

/**
  The data model of a chart: series x samples of ChartSample, sample and series labels,
  selection and the time of the last change.  One instance can be shared by several charts.
**/
public class ChartData implements Serializable
{
    private ChartSample[][] samples;   // [series][sample], never null inside the count
    private String[] sampleLabels;     // one per sample, null entries when unset
    private String[] seriesLabels;     // one per series, null entries when unset
    private boolean[] seriesSelection; // whole-series selection (sample index -1)
    private int sampleCount;
    private long changeTime;

    /**
      Creates chart data with the given number of series and samples.  All samples start
      without a value.
    **/
    public ChartData(int seriesCount, int sampleCount)
    {
        // Start from empty arrays so setSampleCount only sizes the labels and records the count;
        // setSeriesCount then builds every series at that full length.
        samples = new ChartSample[0][];
        seriesLabels = new String[0];
        seriesSelection = new boolean[0];
        sampleLabels = new String[0];
        setSampleCount(sampleCount);
        setSeriesCount(seriesCount);
    }

    /** Marks the data as changed now. **/
    private void changed()
    {
        // Millisecond clock: two changes in the same millisecond share one time.
        changeTime = System.currentTimeMillis();
    }

    /** Returns true if the data changed after <code>time</code>. **/
    public boolean hasChangedSince(long time)
    {
        // Strictly after: a change at 1000 gives false for time 1000 and true for 999.
        return changeTime > time;
    }

    /** Throws IllegalArgumentException if the series index is invalid. **/
    private void checkSeries(int series)
    {
        if(series < 0 || series >= samples.length)
            throw new IllegalArgumentException("Invalid series index: " + series);
    }

    /** Throws IllegalArgumentException if the series or sample index is invalid. **/
    private void checkIndex(int series, int sample)
    {
        checkSeries(series);
        if(sample < 0 || sample >= sampleCount)
            throw new IllegalArgumentException("Invalid sample index: " + sample);
    }

    /** Returns a new sample without value for the given place. **/
    private static ChartSample newSample(int series, int sample)
    {
        ChartSample cs = new ChartSample(sample);
        cs.setSeries(series);
        return cs;
    }

//--------------------------------- Counts ------------------------------------

    /**
      Sets the number of series.  Existing series are kept; new ones have no values.
    **/
    public void setSeriesCount(int seriesCount)
    {
        // A negative count throws NegativeArraySizeException. Kept series are the same arrays, not
        // copies.
        ChartSample[][] ns = new ChartSample[seriesCount][];
        int len = Math.min(seriesCount, samples.length);
        System.arraycopy(samples, 0, ns, 0, len);
        // New series are filled up to the current sample count, so every series has the same
        // length.
        for(int s = len; s < seriesCount; s++)
        {
            ns[s] = new ChartSample[sampleCount];
            for(int i = 0; i < sampleCount; i++)
                ns[s][i] = newSample(s, i);
        }
        samples = ns;
        String[] nl = new String[seriesCount];
        System.arraycopy(seriesLabels, 0, nl, 0, Math.min(seriesCount, seriesLabels.length));
        seriesLabels = nl;
        boolean[] nb = new boolean[seriesCount];
        System.arraycopy(seriesSelection, 0, nb, 0, Math.min(seriesCount, seriesSelection.length));
        seriesSelection = nb;
        changed();
    }

    /** Returns the number of series. **/
    public int getSeriesCount()
    {
        return samples.length;
    }

    /**
      Sets the number of samples in every series.  Existing samples and labels are kept up to
      the new count; new samples have no value.
    **/
    public void setSampleCount(int sampleCount)
    {
        // Kept samples stay the same objects: growing 4 to 6 keeps samples 0-3 and adds 4 and 5
        // without value.
        for(int s = 0; s < samples.length; s++)
        {
            ChartSample[] ns = new ChartSample[sampleCount];
            int len = Math.min(sampleCount, samples[s].length);
            System.arraycopy(samples[s], 0, ns, 0, len);
            for(int i = len; i < sampleCount; i++)
                ns[i] = newSample(s, i);
            samples[s] = ns;
        }
        String[] nl = new String[sampleCount];
        System.arraycopy(sampleLabels, 0, nl, 0, Math.min(sampleCount, sampleLabels.length));
        sampleLabels = nl;
        // The count is stored only after every series is resized; checkIndex and setSeriesCount
        // read it.
        this.sampleCount = sampleCount;
        changed();
    }

    /** Returns the number of samples. **/
    public int getSampleCount()
    {
        return sampleCount;
    }

//--------------------------------- Samples ------------------------------------

    /**
      Sets the samples of a series.  The array is copied up to the sample count; missing
      samples, and all of them for null, get no value.
    **/
    public void setSamples(int series, ChartSample[] newSamples)
    {
        checkSeries(series);
        for(int i = 0; i < sampleCount; i++)
        {
            // Entries are put in place by setSampleAt, which changes their series and index; null
            // entries are stored as null.
            if(newSamples != null && i < newSamples.length)
                setSampleAt(series, i, newSamples[i]);
            else
                samples[series][i] = newSample(series, i);
        }
        changed();
    }

    /** Returns the samples of a series, one per sample. **/
    public ChartSample[] getSamples(int series)
    {
        checkSeries(series);
        // Returns the stored array itself; writes to it do not call changed().
        return samples[series];
    }

    /** Sets a single sample; its series and index are set to its new place. **/
    public void setSample(int series, int sample, ChartSample cs)
    {
        checkIndex(series, sample);
        setSampleAt(series, sample, cs);
        changed();
    }

    private void setSampleAt(int series, int sample, ChartSample cs)
    {
        if(cs != null)
        {
            cs.setSeries(series);
            cs.setIndex(sample);
        }
        samples[series][sample] = cs;
    }

    /** Returns a single sample.  Throws IllegalArgumentException for an invalid index. **/
    public ChartSample getSample(int series, int sample)
    {
        checkIndex(series, sample);
        return samples[series][sample];
    }

    /** Returns the first sample whose key equals <code>key</code>, or null. **/
    public ChartSample getSample(Object key)
    {
        for(int s = 0; s < samples.length; s++)
            for(int i = 0; i < sampleCount; i++)
            {
                ChartSample cs = samples[s][i];
                if(cs != null && cs.key != null && cs.key.equals(key))
                    return cs;
            }
        return null;
    }

    /**
      Sets the values of a series.  Samples past the end of the array, and all of them for
      null, are cleared.
    **/
    public void setSampleValues(int series, double[] values)
    {
        checkSeries(series);
        for(int i = 0; i < sampleCount; i++)
        {
            // A null left by setSamples or setSample is replaced before the value is set.
            if(samples[series][i] == null)
                samples[series][i] = newSample(series, i);
            // With count 4, six values drop the last two; two values clear samples 2 and 3.
            if(values != null && i < values.length)
                samples[series][i].setValue(values[i]);
            else
                samples[series][i].clearValue();
        }
        changed();
    }

    /** Returns the values of a series, one per sample, NaN for a sample without value. **/
    public double[] getSampleValues(int series)
    {
        ChartSample[] ss = getSamples(series);
        double[] values = new double[sampleCount];
        for(int i = 0; i < sampleCount; i++)
            values[i] = ss[i] != null ? ss[i].getFloatValue() : Double.NaN;
        return values;
    }

    /** Sets a single sample value. **/
    public void setSampleValue(int series, int sample, double value)
    {
        checkIndex(series, sample);
        if(samples[series][sample] == null)
            samples[series][sample] = newSample(series, sample);
        samples[series][sample].setValue(value);
        changed();
    }

    /** Returns a single sample value, NaN if the sample has no value. **/
    public double getSampleValue(int series, int sample)
    {
        ChartSample cs = getSample(series, sample);
        return cs != null ? cs.getFloatValue() : Double.NaN;
    }

    /**
      Returns the index after the last sample of the series that has a value.  If that is past
      the sample count, the count is grown when implicitResize is true; otherwise -1 is returned.
    **/
    private int nextFreeIndex(int series, boolean implicitResize)
    {
        ChartSample[] ss = getSamples(series);
        int idx = sampleCount;
        // Gaps before the last sample with a value are not filled: with count 5 and values at 0, 1
        // and 3 the result is 4; an empty series gives 0.
        while(idx > 0 && (ss[idx - 1] == null || !ss[idx - 1].hasValue()))
            idx--;
        if(idx >= sampleCount)
        {
            if(!implicitResize)
                return -1;
            // Only reached when every sample has a value, so idx equals the count and the count
            // grows by one.
            setSampleCount(idx + 1);
        }
        return idx;
    }

    /**
      Appends a sample after the last sample with a value in the series.
      @return The index assigned to the sample, or -1 if it did not fit and implicitResize is false.
    **/
    public int appendSample(int series, ChartSample sample, boolean implicitResize)
    {
        int idx = nextFreeIndex(series, implicitResize);
        if(idx >= 0)
        {
            setSampleAt(series, idx, sample);
            changed();
        }
        return idx;
    }

    /**
      Appends a value after the last sample with a value in the series.
      @return The index assigned to the value, or -1 if it did not fit and implicitResize is false.
    **/
    public int appendSampleValue(int series, double value, boolean implicitResize)
    {
        int idx = nextFreeIndex(series, implicitResize);
        // setSampleValue records the change itself.
        if(idx >= 0)
            setSampleValue(series, idx, value);
        return idx;
    }

    /**
      Returns the highest value of the series.  Samples without value are ignored; a series
      without values gives 0.
    **/
    public double getMaxValue(int series)
    {
        ChartSample[] ss = getSamples(series);
        // The infinity sentinels mean no value was seen; they are turned into 0 on return.
        double max = Double.NEGATIVE_INFINITY;
        for(int i = 0; i < sampleCount; i++)
            if(ss[i] != null && ss[i].hasValue())
                max = Math.max(max, ss[i].getFloatValue());
        return max == Double.NEGATIVE_INFINITY ? 0 : max;
    }

    /**
      Returns the lowest value of the series.  Samples without value are ignored; a series
      without values gives 0.
    **/
    public double getMinValue(int series)
    {
        ChartSample[] ss = getSamples(series);
        double min = Double.POSITIVE_INFINITY;
        for(int i = 0; i < sampleCount; i++)
            if(ss[i] != null && ss[i].hasValue())
                min = Math.min(min, ss[i].getFloatValue());
        return min == Double.POSITIVE_INFINITY ? 0 : min;
    }

//--------------------------------- Labels ------------------------------------

    /** Sets the sample labels, copied up to the sample count.  Null clears them. **/
    public void setSampleLabels(String[] labels)
    {
        // A new array every time, so the caller's array is never kept.
        sampleLabels = new String[sampleCount];
        if(labels != null)
            System.arraycopy(labels, 0, sampleLabels, 0, Math.min(sampleCount, labels.length));
        changed();
    }

    /** Returns the sample labels, one per sample, null entries when unset. **/
    public String[] getSampleLabels()
    {
        // Returns the stored array itself; writes to it do not call changed().
        return sampleLabels;
    }

    /** Sets a sample label.  Throws IllegalArgumentException for an invalid index. **/
    public void setSampleLabel(int sample, String label)
    {
        if(sample < 0 || sample >= sampleCount)
            throw new IllegalArgumentException("Invalid sample index: " + sample);
        sampleLabels[sample] = label;
        changed();
    }

    /** Returns a sample label, or null if none is set or the index is invalid. **/
    public String getSampleLabel(int sample)
    {
        return sample >= 0 && sample < sampleLabels.length ? sampleLabels[sample] : null;
    }

    /**
      Appends a label after the last sample label that is set.
      @return The index assigned to the label, or -1 if it did not fit and implicitResize is false.
    **/
    public int appendSampleLabel(String label, boolean implicitResize)
    {
        int idx = sampleCount;
        // Same scan as nextFreeIndex, on labels: labels set at 0 and 2 of 4 give index 3.
        while(idx > 0 && sampleLabels[idx - 1] == null)
            idx--;
        if(idx >= sampleCount)
        {
            if(!implicitResize)
                return -1;
            setSampleCount(idx + 1);
        }
        // After a resize the label array already holds idx, so this cannot throw.
        setSampleLabel(idx, label);
        return idx;
    }

    /** Sets the series labels, copied up to the series count.  Null clears them. **/
    public void setSeriesLabels(String[] labels)
    {
        // Sized by the series count, which is the length of the sample array.
        seriesLabels = new String[samples.length];
        if(labels != null)
            System.arraycopy(labels, 0, seriesLabels, 0, Math.min(samples.length, labels.length));
        changed();
    }

    /** Returns the series labels, one per series, null entries when unset. **/
    public String[] getSeriesLabels()
    {
        return seriesLabels;
    }

    /** Sets a series label.  Throws IllegalArgumentException for an invalid index. **/
    public void setSeriesLabel(int series, String label)
    {
        checkSeries(series);
        seriesLabels[series] = label;
        changed();
    }

    /** Returns a series label, or null if none is set or the index is invalid. **/
    public String getSeriesLabel(int series)
    {
        return series >= 0 && series < seriesLabels.length ? seriesLabels[series] : null;
    }

//--------------------------------- Selection ------------------------------------

    /**
      Selects or deselects a sample, or a whole series with sample -1.  Series -1 with sample
      -1 clears the selection.  With exclusive, everything else is deselected first.  Invalid
      indices select nothing.
    **/
    public void applySelection(int series, int sample, boolean state, boolean exclusive)
    {
        // Clearing runs first, so an exclusive call leaves only the new selection.
        if(exclusive || (series == -1 && sample == -1))
        {
            for(int s = 0; s < samples.length; s++)
            {
                seriesSelection[s] = false;
                for(int i = 0; i < sampleCount; i++)
                    if(samples[s][i] != null)
                        samples[s][i].setSelection(false);
            }
        }
        // Series -1 with a sample index, or any invalid index, selects nothing, but an exclusive
        // call has already cleared everything.
        if(series >= 0 && series < samples.length)
        {
            if(sample == -1)
                seriesSelection[series] = state;
            else if(sample >= 0 && sample < sampleCount && samples[series][sample] != null)
                samples[series][sample].setSelection(state);
        }
        // Recorded as a change even when nothing was selected.
        changed();
    }

    /**
      Returns true if the sample is selected, or with sample -1 if the whole series is.
      Invalid indices give false.
    **/
    public boolean isSelected(int series, int sample)
    {
        if(series < 0 || series >= samples.length)
            return false;
        if(sample == -1)
            return seriesSelection[series];
        // A null sample counts as not selected.
        return sample >= 0 && sample < sampleCount && samples[series][sample] != null
            && samples[series][sample].isSelected();
    }
}
