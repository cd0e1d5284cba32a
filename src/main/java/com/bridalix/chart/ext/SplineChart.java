/*
 * Line chart whose renderer is replaced by a spline renderer once the base constructor has run;
 * the shorter constructors fill in default arguments.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.LineChart;

public class SplineChart extends LineChart 
{
  public SplineChart() 
  {
    // Defaults are one series, five samples and a range of 100.
    this(1, 5, 100.0);
  }
  
  public SplineChart(int seriesCount, int sampleCount, double range) 
  {
    this(seriesCount, sampleCount, range, 0);
  }
  
  public SplineChart(int seriesCount, int sampleCount, double range, double rangeLow) 
  {
    super(seriesCount, sampleCount, range, rangeLow);
    
    // Replace line renderer with a spline renderer
    renderer = new SplineChartRenderer(this);
  }
  
}
