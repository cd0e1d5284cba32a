/*
 * Grid subclass that only hands its chart to the base Grid.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.GenericChart;
import com.bridalix.chart.Grid;

public class PlotterGrid extends Grid
{
  public PlotterGrid(GenericChart chart)
  {
    super(chart);
  }
}
