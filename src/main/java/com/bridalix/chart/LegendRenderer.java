package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Lays the legend out as a grid of rows and columns and sizes it. It shrinks the graph bounds to
 * make room, paints the visible part with clipping, and drives the scrollbars from mouse events.
 * The position value selects Legend.LEFT, TOP, BOTTOM, or RIGHT (RIGHT and anything else).
 */
public class LegendRenderer extends Renderer{

  Rectangle legendBounds;
  // The bounds of the entire legend.
    
  Rectangle visibleArea;
  // The visible area of the legend.
  
  Rectangle verticalScroller;
  // The vertical scroller that will be visible if the vertical scrollbar is needed.
  
  Rectangle horizontalScroller;
  // The horizontal scroller that will be visible if the horizontal scrollbar is needed.
  
  Rectangle[] elementBounds;
  // The bounds of the legend elements.
  
  double verticalScrollRatio;
  // A ratio (between 0 and 1) that indicates the percentage of the maximum vertical
  // scroll offset. 0 means the very top, 1 means the bottom.
  // A ratio between that can be used to position the vertical scrollbar slider.
  
  double horizontalScrollRatio;
  // A ratio (between 0 and 1) that indicates the percentage of the maximum horizontal
  // scroll offset. 0 means the very left, 1 means the right.
  // A ratio between that can be used to position the horizontal scrollbar slider.
  
  private boolean draggingVerticalScroller;
  // A flag that gets true when the vertical scroller is being dragged. It gets set to
  // false when the mouse button is released.
  
  private boolean draggingHorizontalScroller;
  // A flag that gets true when the horizontal scroller is being dragged. It gets set to
  // false when the mouse button is released.
  
  boolean verticalScrollNeeded;
  // A flag that indicates whether a vertical scrollbar is needed or not.
  
  boolean horizontalScrollNeeded;
  // A flag that indicates whether a horizontal scrollbar is needed or not.
  
  private boolean upArrowPressed;
  // A flag that gets true while the up arrow in the vertical scrollbar is pressed.
  
  private boolean downArrowPressed;
  // A flag that gets true while the down arrow in the vertical scrollbar is pressed.
  
  private boolean leftArrowPressed;
  // A flag that gets true while the left arrow in the horizontal scrollbar is pressed.
  
  private boolean rightArrowPressed;
  // A flag that gets true while the right arrow in the horizontal scrollbar is pressed.
  
  int[] rowHeights;
  // The row heights of the legend.
  
  int[] columnWidths;
  // The column widths of the legend.  
  
  int dragStart;
  // The mouse coordinate at the last position of the scrollbar drag.
  
  /**
   * Creates a legend renderer for the chart.
   */
  public LegendRenderer(GenericChart chart){
    super(chart);
    this.chart = chart;
    legendBounds = new Rectangle();
    visibleArea = new Rectangle();
    verticalScroller = new Rectangle();
    horizontalScroller = new Rectangle(); 
  }
  
  /**
   * Updates legendBounds, rowHeights and columnWidths, and shrinks graphBounds in place. Painting
   * and scroll handling rely on the arrays set here. When the legend is off, nothing changes and
   * older arrays remain.
   */
  public void calculateGraphBounds(Legend legend, Rectangle graphBounds){
    
    if(!legend.isLegendOn())
      return;
    
    int seriesCount = getSeriesCount();
    boolean multiSeriesOn = chart.isMultiSeriesOn();
    int legendPosition = legend.getLegendPosition();
    
    // The number of elements that will be painted on the legend.
    String[] legendLabels = chart.getLegendLabels();
    int elementCount = 0;
    for(int i = 0; i < Math.max(seriesCount, legendLabels.length); i++){
      // A single series with multi-series off counts only non-empty labels. Otherwise an element
      // counts if its series has data or its label is non-empty.
      if(seriesCount <= 1 && !multiSeriesOn){
        elementCount += (legendLabels[i] != null && !legendLabels[i].equals("")) ? 1 : 0;
      }
      else{
        elementCount += (chart.isSeriesEmpty(i) && (i >= legendLabels.length ||
            legendLabels[i] == null || legendLabels[i].equals("")))
            ? 0 : 1;
      }
    }
    
    // Determine the number of columns and rows in which the legend elements will be laid out.
    int columns = legend.getLegendColumns();
    int rows = 0;
    int orphans = 0;
    // Zero columns means automatic layout: left and right legends stack in one column, top and
    // bottom in one row. The minimum of 1 keeps the row and column arrays non-empty.
    if(columns == 0){
      if(legendPosition == Legend.RIGHT || legendPosition == Legend.LEFT){
        columns = 1;
        rows = Math.max(elementCount, 1);
      }
      else{
        columns = Math.max(elementCount, 1);
        rows = 1;
      }
    }
    else{
      // Worked example: 7 elements in 3 columns gives rows = 2, orphans = 1, then rows = 3. The
      // column loop below then fills columns of 3, 2 and 2 elements. With 6 elements, orphans is 0
      // and every column holds 2.
      rows = elementCount / columns;
      orphans = elementCount % columns;
      if(orphans > 0){
        rows++;
      }
    }
    
    // Calculate the width of the columns and the height of the rows.
    FontMetrics fm = getFontMetrics(getFont("legendFont"));
    legendBounds.width = 0;
    legendBounds.height = 0;
    rowHeights = new int[rows];
    columnWidths = new int[columns];
    
    // Our master loop, scanning lengths and initializing calculated fields.
    int ri = 0, ci = 0;
    int size = Math.max(seriesCount, legendLabels.length);
    // With reverse on, elements are visited from the highest index down. Sizing and painting must
    // visit them in the same order.
    for(int n = 0; n < size; n++){
      int i = n;
      if(legend.isLegendReverseOn()){
        i = size - n - 1;
      }
      boolean paint = false;
      if(seriesCount <= 1 && !multiSeriesOn){
        if(legendLabels[i] != null && !legendLabels[i].equals("")){
          paint = true;
        }
      }
      else{
        if(!chart.isSeriesEmpty(i) || (i < legendLabels.length
            && legendLabels[i] != null && !legendLabels[i].equals(""))){
          paint = true;
        }
      }
      if(paint){
        // Start the next column once the current one is full. Columns past the
        // 'orphans' count hold one element less. Stop after the last column.
        if(ri == rows || (ri == rows - 1 && ci >= orphans && orphans > 0)){
          ri = 0;
          if(ci >= columns - 1){
            break;
          }
          else{
            ci++;
          }
        }
        // Element size: the image, or a 6x6 box when there is none, plus 6 px vertically, and text
        // width plus 12 px horizontally. Height is at least text height + 2 and at least 13.
        // Example: a 6x6 box with 40x14 text gives 58 x 16.
        // A series past the label array has no label.
        Dimension textSize = getLabelSize(i < legendLabels.length ? legendLabels[i] : null, fm);
        Dimension imageSize = getImageSize(legend.getLegendImage(i));
        imageSize.height = imageSize.height > 0 ? imageSize.height : 6;
        imageSize.width = imageSize.width > 0 ? imageSize.width : 6;
        int elementHeight = imageSize.height + 6;
        int elementWidth = imageSize.width + textSize.width + 12;
        elementHeight = Math.max(elementHeight, textSize.height + 2);
        elementHeight = Math.max(elementHeight, 13);
        // Each column takes its widest element. Row heights are shared across columns by row
        // index, so each row takes the tallest element in that row of any column.
        columnWidths[ci] = Math.max(columnWidths[ci], elementWidth);
        rowHeights[ri] = Math.max(rowHeights[ri], elementHeight);
        ri++;
      }
    }
    
    // Sum the total width and height for the legend.
    for(int i = 0; i < columns && i < columnWidths.length; i++){
      legendBounds.width += columnWidths[i];
    }
    for(int i = 0; i < rows && i < rowHeights.length; i++){
      legendBounds.height += rowHeights[i];
    }
    
    // Set the location of the legend and resize the graphBounds
    Dimension chartSize = chart.getSize();
    switch(legendPosition){
    default:{
      legendBounds.x = chartSize.width - legendBounds.width - 1;
      legendBounds.y = (chartSize.height / 2) - (legendBounds.height / 2);
      graphBounds.width -= legendBounds.width + 5;
      // With y centred, this test is true when the legend is taller than the chart height minus
      // 24. Example: for a 300 px chart, room for a scrollbar is reserved once the legend exceeds
      // 276 px.
      if(legendBounds.height > chartSize.height - legendBounds.y - 12){
        // We are too long to fit the visible chart, so leave some space for a scrollbar.
        legendBounds.x -= 12 - 3;
        graphBounds.width -= 12 - 3;
      }
      // The clamp comes after the overflow test, so the test still uses the centred y, which may
      // be negative.
      legendBounds.y = Math.max(legendBounds.y, 10);
      break;
    }
    case Legend.LEFT:{
      legendBounds.x = 6;
      legendBounds.y = (chartSize.height / 2) - (legendBounds.height / 2);
      graphBounds.x += legendBounds.width + 10;
      graphBounds.width -= legendBounds.width + 10;
      if(legendBounds.height > chartSize.height - legendBounds.y - 12){
        // We are too long to fit the visible chart, so leave some space for a scrollbar.
        graphBounds.x += 12 - 3;
        graphBounds.width -= 12 - 3;
      }
      legendBounds.y = Math.max(legendBounds.y, 10);
      break;
    }
    case Legend.BOTTOM:{
      legendBounds.x = (chartSize.width / 2) - (legendBounds.width / 2);
      legendBounds.y = chartSize.height - legendBounds.height - 5;
      graphBounds.height -= legendBounds.height + 2;
      // With x centred, this is true when the legend is wider than the chart width minus 20.
      // Example: for a 400 px chart, it is true beyond 380 px.
      if(legendBounds.width > chartSize.width - legendBounds.x - 10){
        // We are too long to fit the visible chart, so leave some space for a scrollbar.
        legendBounds.y -= 12;
        graphBounds.height -= 12;
      }
      legendBounds.x = Math.max(legendBounds.x, 10);
      break;
    }
    case Legend.TOP:{
      legendBounds.x = (chartSize.width / 2) - (legendBounds.width / 2);
      legendBounds.y = 6;
      if(chart.isTitleOn()){
        // Also check for the title bounds so the legend doesn't overlap the title.
        Dimension titleSize = getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont")));
        // The legend sits 7 px below the title so the two do not overlap.
        legendBounds.y = (titleSize != null ? titleSize.height + 7 : 7);
      }
      // The graph is pushed down by the legend height plus the font descent.
      graphBounds.y += legendBounds.height + fm.getDescent();
      graphBounds.height -= legendBounds.height + fm.getDescent();
      if(legendBounds.width > chartSize.width - legendBounds.x - 10){
        // We are too long to fit the visible chart, so leave some space for a scrollbar.
        graphBounds.y += 12;
        graphBounds.height -= 12;
      }
      legendBounds.x = Math.max(legendBounds.x, 10);
      break;
    }
    }
  }
  
  /**
   * Derives visibleArea from legendBounds and the current graph bounds, and sets both scroll
   * flags. A scrollbar takes 9 px, so needing one direction can force the other. Top and bottom
   * test the vertical need first; left and right test the horizontal need first.
   */
  private void computeVisibleArea(Legend legend){
    
    visibleArea = new Rectangle(legendBounds);
    Dimension chartSize = chart.getSize();
    Rectangle graphBounds = chart.getTotalGraphBounds();
    
    // Compute the visible area and enable scrollbars if necessary.
    switch(legend.getLegendPosition()){
    case Legend.TOP:{
      visibleArea.width = chartSize.width - legendBounds.x - 9;
      // Top: height is limited to the space above the graph, minus the title height when
      // insets.top is not -1 and the title is on.
      visibleArea.height = graphBounds.y - 13;
      if(chart.getGraphInsets().top != -1 && chart.isTitleOn()){
        visibleArea.height -= getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont"))).height;
      }
      if(legendBounds.height > visibleArea.height){
        // There is a visible scrollbar, make room for it.
        visibleArea.width = Math.min(legendBounds.width, visibleArea.width - 9);
      }
      if(legendBounds.width > visibleArea.width){
        // there is a horizontal scrollbar now, make room for that.
        visibleArea.height = Math.min(legendBounds.height, visibleArea.height - 9);
      }
      break;
    }
    case Legend.BOTTOM:{
      // This mutates legendBounds.y while painting, keeping the legend at least 6 px below the
      // graph as the graph bounds stand now.
      legendBounds.y = Math.max(legendBounds.y, graphBounds.y + graphBounds.height + 6);
      visibleArea.y = legendBounds.y;
      visibleArea.width = chartSize.width - legendBounds.x - 9;
      visibleArea.height = chartSize.height - visibleArea.y - 4;
      if(legendBounds.height > visibleArea.height){
        // There is a visible scrollbar, make room for it.
        visibleArea.width = Math.min(legendBounds.width, visibleArea.width - 9);
      }
      if(legendBounds.width > visibleArea.width){
        // there is a horizontal scrollbar now, make room for that.
        visibleArea.height = Math.min(legendBounds.height, visibleArea.height - 9);
      }
      break;
    }
    case Legend.LEFT:{
      // Left: width is the space left of the graph minus 15.
      visibleArea.width = graphBounds.x - 15;
      visibleArea.x = legendBounds.x;
      visibleArea.y = legendBounds.y;
      visibleArea.height = chartSize.height - legendBounds.y - 12;
      if(legendBounds.width > visibleArea.width){
        // There is a visible horizontal scrollbar, make room for it.
        visibleArea.height = Math.min(legendBounds.height, visibleArea.height - 9);
      }
      if(legendBounds.height > visibleArea.height){
        visibleArea.width = Math.min(legendBounds.width, visibleArea.width - 9);
        // The vertical bar of a left legend is drawn left of the elements, so the elements move
        // right by 9.
        visibleArea.x += 9;
      }
      break;
    }
    default:{
      // Right: starts 15 px right of the graph, but never left of legendBounds.x.
      visibleArea.x = graphBounds.x + graphBounds.width + 15;
      visibleArea.x = Math.max(legendBounds.x, visibleArea.x);
      visibleArea.y = legendBounds.y;
      visibleArea.width = chartSize.width - visibleArea.x;
      visibleArea.height = chartSize.height - legendBounds.y - 12;
      if(legendBounds.width > visibleArea.width){
        // There is a visible horizontal scrollbar, make room for it.
        visibleArea.height = Math.min(legendBounds.height, visibleArea.height - 9);
      }
      if(legendBounds.height > visibleArea.height){
        visibleArea.width = Math.min(legendBounds.width, visibleArea.width - 9);
      }
      break;
    }
    }
    
    // Recomputed on every paint; paintScrollers and handleLegendScrollers read these flags.
    horizontalScrollNeeded = legendBounds.width > visibleArea.width;
    verticalScrollNeeded = legendBounds.height > visibleArea.height;
  }
  
  /**
   * Paints the legend.
   */
  protected void paintLegend(Graphics g, Legend legend, Rectangle bounds, String[] dynLabels){
    
    if(g == null || bounds == null || dynLabels == null){
      return;
    }
    
    computeVisibleArea(legend);
    
    // The clip keeps elements scrolled out of view from drawing over the chart. paintLegendElement
    // restores exactly this clip.
    g.setClip(visibleArea.x, visibleArea.y, visibleArea.width - 2, visibleArea.height + 1);
    
    int legendPosition = legend.getLegendPosition();
    
    // Allocate the bounds of the legend elements, one for each label or series.
    if(elementBounds == null || elementBounds.length != Math.max(getSeriesCount(), dynLabels.length)){
      elementBounds = new Rectangle[Math.max(getSeriesCount(), dynLabels.length)];
      for(int i = 0; i < elementBounds.length; i++){
        elementBounds[i] = new Rectangle();
      }
    }
    
    // The number of elements that will be painted on the legend.
    FontMetrics fm = getFontMetrics(getFont("legendFont"));
    String[] labels = dynLabels;
    int elementCount = 0;
    for(int i = 0; i < Math.max(getSeriesCount(), labels.length); i++){
      if(getSeriesCount() <= 1 && !chart.multiSeriesOn){
        elementCount += (labels[i] != null && !labels[i].equals("")) ? 1 : 0;
      }
      else{
        elementCount += (chart.isSeriesEmpty(i) && (i >= labels.length ||
            labels[i] == null || labels[i].equals("")))
            ? 0 : 1;
      }
    }
    
    // Determine the number of columns and rows in which the legend elements will be laid out.
    int columns = legend.getLegendColumns();
    int rows = 0;
    int orphans = 0;
    if(columns == 0){
      if(legendPosition == Legend.RIGHT || legendPosition == Legend.LEFT){
        columns = 1;
        // Unlike calculateGraphBounds, there is no minimum of 1 here. With no elements, rows or
        // columns is 0 and nothing is painted.
        rows = elementCount;
      }
      else{
        columns = elementCount;
        rows = 1;
      }
    }
    else{
      // 'orphans' is the number of columns that hold a full 'rows' elements;
      // the remaining columns hold one element less.
      rows = elementCount / columns;
      orphans = elementCount % columns;
      if(orphans > 0){
        rows++;
      }
    }
    
    // Ok, the horizontalScrollRatio and verticalScrollRatio values now range between 0 and 1.
    // Calculate the current origin positions.
    g.setFont(getFont("legendFont"));
    int x = visibleArea.x;
    // Scrolling moves the origin against the ratio. Example: legend 400 high, visible 250, ratio
    // 0.4, so y moves up by 60.
    int y = legendBounds.y + 1;
    if(legendBounds.width > visibleArea.width){
      x -= (int)(horizontalScrollRatio * (legendBounds.width - visibleArea.width));
    }
    if(legendBounds.height > visibleArea.height){
      y -= (int)(verticalScrollRatio * (legendBounds.height - visibleArea.height));
    }
    
    // Our master loop, scanning lengths and initializing calculated fields.
    int ri = 0, ci = 0;
    int size = Math.max(getSeriesCount(), labels.length);
    for(int n = 0; n < size; n++){
      int i = n;
      if(legend.isLegendReverseOn()){
        i = size - n - 1;
      }
      boolean paint = false;
      if(getSeriesCount() <= 1 && !chart.multiSeriesOn){
        if(labels[i] != null && !labels[i].equals("")){
          paint = true;
        }
      }
      else{
        if(!chart.isSeriesEmpty(i) || (i < labels.length
            && labels[i] != null && !labels[i].equals(""))){
          paint = true;
        }
      }
      if(paint){
        // Start the next column once the current one is full. Columns past the
        // 'orphans' count hold one element less. Stop after the last column.
        if(ri == rows || (ri == rows - 1 && ci >= orphans && orphans > 0)){
          ri = 0;
          if(columnWidths != null && ci < columnWidths.length){
            // Column advance uses the widths measured in calculateGraphBounds. That pass must have
            // run with the same labels and order, or the columns no longer line up.
            x += columnWidths[ci];
          }
          y = legendBounds.y + 1;
          if(legendBounds.height > visibleArea.height){
            y -= (int)(verticalScrollRatio * (legendBounds.height - visibleArea.height));
          }
          if(ci >= columns - 1){
            break;
          }
          else{
            ci++;
          }
        }
        paintLegendElement(g, legend, i, x, y, i < labels.length ? labels[i] : null, fm);
        if(rowHeights != null){
          // ri is below rows here, because the wrap test above resets it first.
          y += rowHeights[ri];
        }
        ri++;
      }
    }
    
    // Widens the clip again so the scrollbars, which lie outside visibleArea, can be drawn.
    g.setClip(0, 0, 10000, 10000);
    
    paintScrollers(g, legend);
  }
  
  protected void paintLegendElement(Graphics g, Legend legend, int lindex, int x, int y, String label, FontMetrics fm){
    
    // The side of the default colour box and the fallback image size, in pixels.
    int boxSize = 6;
    String legendImage = legend.getLegendImage(lindex);
    Dimension imageSize = getImageSize(legendImage);
    imageSize.height = imageSize.height > 0 ? imageSize.height : boxSize;
    imageSize.width = imageSize.width > 0 ? imageSize.width : boxSize;
    int imageY = y + 3;
    
    // Sizes are read a second time because imageSize was overwritten with the 6 px fallback above.
    // Only the real size tells whether an image exists to draw.
    Dimension actualImageSize = getImageSize(legendImage);
    if((legendImage != null) && (actualImageSize.height > 0) && (actualImageSize.width > 0)){
      // Legend was specified and the image wasn't empty.
      Image image = chart.getImage(legendImage);
      if(image != null){
        g.drawImage(image, x, imageY, chart);
      }
    }
    else{
      // Sample highlights apply only to indices that are real series; other labels get a plain
      // colour box.
      if((lindex < chart.getSeriesCount()) && chart.isSampleHighlightOn(lindex)){
        chart.renderer.paintSampleHighlight(g, lindex, -1, x + 3, y + 6, chart.getLegendColor(lindex));
      }
      else{
        Color legendColor = chart.getLegendColor(lindex);
        if(legendColor != null){
          g.setColor(legendColor);
        }
        g.fillRect(x, imageY, boxSize, boxSize);
        g.setColor(Color.black);
        g.drawRect(x, imageY, boxSize, boxSize);
      }
    }
    g.setColor(chart.getForeground());
    Color labelColor = legend.getLabelColor(lindex);
    if(labelColor != null){
      g.setColor(labelColor);
    }
    Dimension textSize = getLabelSize(label, fm);
    int height = imageSize.height > 0 ? imageSize.height : boxSize;
    // The baseline sits max ascent + 3 below y. It is raised by descent + 1 when the image is
    // shorter than ascent minus descent, so text lines up with small boxes.
    int yoffset = y + fm.getMaxAscent() + 3
        - (height < fm.getMaxAscent() - fm.getDescent() ? fm.getDescent() + 1 : 0);
    int xoffset = x + imageSize.width + 6;
    paintLabel(g, label, xoffset, yoffset, textSize, -1, 0, false);
    
    // Store the bounds of the element for hit detection.
    Rectangle bounds = elementBounds[lindex];
    bounds.x = (x - 3);
    bounds.y = (height < (fm.getMaxAscent() - fm.getDescent()) ? imageY - 4 : imageY - 3);
    bounds.width = (textSize.width + xoffset - x + 6);
    bounds.height = (Math.max(imageSize.height + 5, textSize.height + 2));
    bounds.height = Math.max(bounds.height, boxSize + 6);
    if((lindex >= 0) && (lindex < chart.legendSelection.length) && (chart.legendSelection[lindex])){
      // paint a highlight box
      g.setClip(visibleArea.x - 3, visibleArea.y, visibleArea.width + 1, visibleArea.height + 3);
      g.setColor(chart.getForeground());
      g.drawRect(bounds.x,
          bounds.y,
          bounds.width,
          bounds.height);
      g.setClip(visibleArea.x, visibleArea.y, visibleArea.width - 2, visibleArea.height + 1);
    }
  }
  
  private void paintScrollers(Graphics g, Legend legend){
    
    // Paint the Scrollbars and scrollers if needed.
    if(verticalScrollNeeded && visibleArea.height > 25){
      int y = visibleArea.y;
      int x = visibleArea.x + visibleArea.width - 2;
      // A left legend draws its vertical bar to the left of the visible area, in the 9 px reserved
      // in computeVisibleArea.
      if(legend.getLegendPosition() == Legend.LEFT){
        x = visibleArea.x - 13;
      }
      
      // Paint the scrollbar divider.
      g.setColor(chart.getBackground().darker());
      g.drawLine(x + 4, y, x + 4, y + visibleArea.height);
      g.setColor(chart.getBackground().brighter());
      g.drawLine(x + 5, y, x + 5, y + visibleArea.height);
      
      // Paint the upArrow.
      paintBox(g, Color.lightGray, x, y, 8, 8, upArrowPressed);
      y += (upArrowPressed ? 1 : 0);
      g.setColor(Color.black);
      g.drawLine(x + 4, y + 3, x + 4, y + 3);
      g.drawLine(x + 3, y + 4, x + 5, y + 4);
      g.drawLine(x + 2, y + 5, x + 6, y + 5);
      
      // Paint the downArrow.
      y = visibleArea.y + visibleArea.height - 8;
      paintBox(g, Color.lightGray, x, y, 8, 8, downArrowPressed);
      y += (downArrowPressed ? 1 : 0);
      g.setColor(Color.black);
      g.drawLine(x + 4, y + 5, x + 4, y + 5);
      g.drawLine(x + 3, y + 4, x + 5, y + 4);
      g.drawLine(x + 2, y + 3, x + 6, y + 3);
      
      // Ok, paint the slider.
      int scrollerHeight = visibleArea.height - 18; // 18 is the combined value of the two arrows and the padding.
      // Slider length is proportional to the visible share of the legend, with a minimum of 8.
      // Example: visible 200, legend 500, track 182 gives a slider of 200*182/500 = 72. That
      // leaves 110 px of travel, so ratio 0.5 places it 55 px down.
      int sliderHeight = Math.max(visibleArea.height * (scrollerHeight) / legendBounds.height, 8);
      int xoffset = x;
      int yoffset = visibleArea.y + 9; // +9 for the up arrow and padding.
      // Now adjust the yoffset according to the scroll ratio.
      yoffset += (int)(verticalScrollRatio * (scrollerHeight - sliderHeight));
      
      // Paint the actual slider.
      paintBox(g, Color.lightGray, xoffset, yoffset, 8, sliderHeight, false);
      
      // Now set the verticalScroller bounds for hit detection.
      verticalScroller.x = xoffset;
      verticalScroller.y = yoffset;
      verticalScroller.height = sliderHeight;
      verticalScroller.width = 8;
    }
    
    if(horizontalScrollNeeded && visibleArea.width > 26){
      int x = visibleArea.x - 1;
      int y = visibleArea.y + visibleArea.height + 1;
      
      // Paint the scrollbar divider.
      g.setColor(chart.getBackground().darker());
      g.drawLine(x, y + 4, x + visibleArea.width - 2, y + 4);
      g.setColor(chart.getBackground().brighter());
      g.drawLine(x, y + 5, x + visibleArea.width - 2, y + 5);
      
      // Paint the leftArrow.
      paintBox(g, Color.lightGray, x, y, 8, 8, leftArrowPressed);
      x += (leftArrowPressed ? 1 : 0);
      g.setColor(Color.black);
      g.drawLine(x + 3, y + 4, x + 3, y + 4);
      g.drawLine(x + 4, y + 3, x + 4, y + 5);
      g.drawLine(x + 5, y + 2, x + 5, y + 6);
      
      // Paint the rightArrow.
      x = visibleArea.x + visibleArea.width - 8 - 2;
      paintBox(g, Color.lightGray, x, y, 8, 8, rightArrowPressed);
      x += (rightArrowPressed ? 1 : 0);
      g.setColor(Color.black);
      g.drawLine(x + 5, y + 4, x + 5, y + 4);
      g.drawLine(x + 4, y + 3, x + 4, y + 5);
      g.drawLine(x + 3, y + 2, x + 3, y + 6);
      
      // Ok, paint the slider.
      int scrollerWidth = visibleArea.width - 19; // 19 is the combined value of the two arrows and the padding.
      int sliderWidth = Math.max(visibleArea.width * (scrollerWidth) / legendBounds.width, 8);
      int xoffset = visibleArea.x + 8; // +8 for the left arrow and padding.
      int yoffset = y;
      // Now adjust the xoffset according to the scroll ratio.
      xoffset += (int)(horizontalScrollRatio * (scrollerWidth - sliderWidth));
      
      // Paint the actual slider.
      paintBox(g, Color.lightGray, xoffset, yoffset, sliderWidth, 8, false);
      
      // Now set the horizontalScroller bounds for hit detection.
      horizontalScroller.x = xoffset;
      horizontalScroller.y = yoffset;
      horizontalScroller.height = 8;
      horizontalScroller.width = sliderWidth;
    }
  }
  
  /**
   * Gets whether a legend element is selected or not.
   * @param mouseLoc the mouseLocation.
   * @param legend the Legend.
   * @return the selected legend element or -1 if no legend element is selected.
   */
  public int getSelectedElement(Point mouseLoc, Legend legend){
    
    // Check if any 'hot' components were clicked.
    if(elementBounds == null || !legend.isLegendOn()){
      return -1;
    }
    // Only points inside the visible area hit, so elements scrolled out of view cannot be
    // selected. On overlap, the lowest index wins.
    if(visibleArea.contains(mouseLoc)){
      for(int i = 0; i < elementBounds.length; i++){
        if(elementBounds[i] != null && elementBounds[i].contains(mouseLoc)){
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Expects a MouseEvent. Hit areas come from the scroller bounds and visibleArea of the last
   * paint, and the arrows share the slider's x or y band.
   */
  public void handleLegendScrollers(AWTEvent e){
    
    if(!verticalScrollNeeded & !horizontalScrollNeeded){
      return;
    }
    
    int mouseX = ((MouseEvent)e).getX();
    int mouseY = ((MouseEvent)e).getY();
    
    // Determine if any of the 'hot areas' are clicked.
    
    // first split up verticalScroller into three areas.
    boolean overVerticalSlider =
        (mouseX >= verticalScroller.x && mouseX <= verticalScroller.x + verticalScroller.width &&
        mouseY >= verticalScroller.y && mouseY <= verticalScroller.y + verticalScroller.height);
    boolean overUpArrow =
        (mouseX >= verticalScroller.x && mouseX <= verticalScroller.x + verticalScroller.width) &
        (mouseY >= visibleArea.y && mouseY <= visibleArea.y + 8);
    boolean overDownArrow =
        (mouseX >= verticalScroller.x && mouseX <= verticalScroller.x + verticalScroller.width) &
        (mouseY <= visibleArea.y + visibleArea.height && mouseY >= visibleArea.y + visibleArea.height - 8);
    
    // do the same for the horizontalScroller.
    boolean overHorizontalSlider =
        (mouseY >= horizontalScroller.y && mouseY <= horizontalScroller.y + horizontalScroller.height &&
        mouseX >= horizontalScroller.x && mouseX <= horizontalScroller.x + horizontalScroller.width);
    boolean overLeftArrow =
        (mouseY >= horizontalScroller.y && mouseY <= horizontalScroller.y + horizontalScroller.height) &
        (mouseX >= visibleArea.x && mouseX <= visibleArea.x + 8);
    boolean overRightArrow =
        (mouseY >= horizontalScroller.y && mouseY <= horizontalScroller.y + horizontalScroller.height) &
        (mouseX <= visibleArea.x + visibleArea.width && mouseX >= visibleArea.x + visibleArea.width - 8);
    
    // Set the mouse cursor image according to the position of the mouse.
    if(overVerticalSlider | overHorizontalSlider){
      // The hand cursor is set whenever the pointer is over a slider, whatever the event type.
      chart.new_cursor = HAND_CURSOR;
    }
    switch(e.getID()){
    case MouseEvent.MOUSE_PRESSED:{
      upArrowPressed = overUpArrow;
      downArrowPressed = overDownArrow;
      leftArrowPressed = overLeftArrow;
      rightArrowPressed = overRightArrow;
      if(overVerticalSlider | overHorizontalSlider | overUpArrow | overDownArrow | overLeftArrow | overRightArrow){
        chart.clickArmed = false;
      }
      if(overVerticalSlider){
        draggingVerticalScroller = true;
        dragStart = mouseY;
      }
      else if(overHorizontalSlider){
        draggingHorizontalScroller = true;
        dragStart = mouseX;
      }
      else if(overUpArrow){
        // Get the current offset measured from the bottom of the legend.
        long currentOffset = Math.round((1 - verticalScrollRatio) * (legendBounds.height - visibleArea.height));
        // Now move the offset to the next row boundary counted from the bottom.
        int rowStart = 0;
        // If no boundary exceeds the offset, currentOffset is left as it was.
        for(int i = rowHeights.length - 1; i >= 0; i--){
          rowStart += rowHeights[i];
          if(rowStart > currentOffset){
            currentOffset = rowStart;
            break;
          }
        }
        // Now calculate the new ratio from the new offset.
        verticalScrollRatio = 1 - (currentOffset * 1.0) / (legendBounds.height - visibleArea.height);
        verticalScrollRatio = Math.max(verticalScrollRatio, 0);
      }
      else if(overDownArrow){
        // Get the current offset measured from the top of the legend.
        long currentOffset = Math.round(verticalScrollRatio * (legendBounds.height - visibleArea.height));
        // Now move the offset to the next row boundary.
        int rowStart = 0;
        for(int i = 0; i < rowHeights.length; i++){
          rowStart += rowHeights[i];
          if(rowStart > currentOffset){
            currentOffset = rowStart;
            break;
          }
        }
        // Now calculate the new ratio from the new offset.
        verticalScrollRatio = (currentOffset * 1.0) / (legendBounds.height - visibleArea.height);
        verticalScrollRatio = Math.min(verticalScrollRatio, 1);
      }
      else if(overLeftArrow){
        // Get the current offset measured from the right of the legend.
        long currentOffset = Math.round((1 - horizontalScrollRatio) * (legendBounds.width - visibleArea.width));
        // Now move the offset to the next column boundary counted from the right.
        int colStart = 0;
        for(int i = columnWidths.length - 1; i >= 0; i--){
          colStart += columnWidths[i];
          if(colStart > currentOffset){
            currentOffset = colStart;
            break;
          }
        }
        // Now calculate the new ratio from the new offset.
        horizontalScrollRatio = 1 - (currentOffset * 1.0) / (legendBounds.width - visibleArea.width);
        horizontalScrollRatio = Math.max(horizontalScrollRatio, 0);
      }
      else if(overRightArrow){
        // Get the current offset measured from the left of the legend.
        long currentOffset = Math.round(horizontalScrollRatio * (legendBounds.width - visibleArea.width));
        // Now move the offset to the next column boundary.
        int colStart = 0;
        for(int i = 0; i < columnWidths.length; i++){
          colStart += columnWidths[i];
          if(colStart > currentOffset){
            currentOffset = colStart;
            break;
          }
        }
        // Now calculate the new ratio from the new offset.
        horizontalScrollRatio = (currentOffset * 1.0) / (legendBounds.width - visibleArea.width);
        horizontalScrollRatio = Math.min(horizontalScrollRatio, 1);
      }
      
      // Now repaint the canvas so we can actually see the offset changed.
      chart.needRender = true;
      chart.repaint();
      break;
    }
    case MouseEvent.MOUSE_RELEASED:{
      // Release ends any drag and clears all arrow pressed states.
      upArrowPressed = false;
      downArrowPressed = false;
      leftArrowPressed = false;
      rightArrowPressed = false;
      draggingVerticalScroller = false;
      draggingHorizontalScroller = false;
      
      chart.needRender = true;
      chart.repaint();
      break;
    }
    case MouseEvent.MOUSE_DRAGGED:{
      if(draggingVerticalScroller){
        chart.new_cursor = HAND_CURSOR;
        // First get the range of possible values for the slider start along the y axis.
        int scrollerHeight = visibleArea.height - 18; // 18 = 2 times 9 below and above the scroller;
        int sliderHeight = Math.max(visibleArea.height * (scrollerHeight) / legendBounds.height, 8);
        // Now calculate the mousedrag offset y.
        double mouseOffset = (mouseY - dragStart) * 1.0 / (scrollerHeight - sliderHeight);
        // Now set the new ratio according to the mouse offset.
        verticalScrollRatio = Math.min(Math.max(verticalScrollRatio + mouseOffset, 0), 1);
        // Now reset the dragstart at this spot so if mouse ordinates don't change at subsequent
        // calls to mouseDragged(), no scrollratio will be added.
        dragStart = mouseY;
      }
      else if(draggingHorizontalScroller){
        chart.new_cursor = HAND_CURSOR;
        // First get the range of possible values for the slider start along the x axis.
        int scrollerWidth = visibleArea.width - 19; // 19 as painted, for the two arrows and the padding;
        int sliderWidth = Math.max(visibleArea.width * (scrollerWidth) / legendBounds.width, 8);
        // Now calculate the mousedrag offset x.
        double mouseOffset = (mouseX - dragStart) * 1.0 / (scrollerWidth - sliderWidth);
        // Now set the new ratio according to the mouse offset.
        horizontalScrollRatio = Math.min(Math.max(horizontalScrollRatio + mouseOffset, 0), 1);
        // Now reset the dragstart at this spot so if mouse ordinates don't change at subsequent
        // calls to mouseDragged(), no scrollratio will be added.
        dragStart = mouseX;
      }
      
      chart.needRender = true;
      chart.repaint();
      break;
    }
    default:{
    }
    }
  }
  
}
