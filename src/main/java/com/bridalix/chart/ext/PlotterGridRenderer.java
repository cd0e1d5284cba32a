/*
 * Supplies the grid renderer's bounds and paints its selection box and zoom-out button by passing
 * each call on to the PlotterChart's chart renderer.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.Grid;
import com.bridalix.chart.GridRenderer;

import java.awt.Graphics;
import java.awt.Rectangle;

public class PlotterGridRenderer extends GridRenderer
{
  PlotterChart chart;

  public PlotterGridRenderer(PlotterChart chart)
  {
    this.chart = chart;
  }

  protected Rectangle getTotalGraphBounds() 
  {
    // Unlike the other bounds, the total area comes from the chart itself, not from its renderer.
    return chart.getGraphBounds();
  }

  protected Rectangle getGraphBounds() 
  {
    return chart.getChartRenderer().getPlotAreaBounds();
  }

  protected Rectangle getDataBounds(Grid grid) 
  {
    return chart.getChartRenderer().getDataBounds(grid);
  }

  protected void paintMouseBox(Graphics g) 
  {
    chart.getChartRenderer().paintSelection(g);
  }

  protected void paintZoomOutButton(Graphics g, Grid grid, Rectangle zoomOutRect) 
  {
    // The grid argument is unused; only the rectangle is passed on.
    chart.getChartRenderer().paintZoomBox(g, zoomOutRect);
  }
}
