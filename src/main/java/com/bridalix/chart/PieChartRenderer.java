package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * Renders one pie per series when there is a single series, otherwise one pie per sample whose
 * slices are the series values; angles are in degrees, counter-clockwise, starting at 90 and
 * decreasing as slices are added.
 */
public class PieChartRenderer extends ChartRenderer
{
	// style constant for displaying samples in the pie chart.
	public final static int SELECTION_STYLE_TRIANGLE = 0;
	public final static int SELECTION_STYLE_CIRCLE = 1;
	public final static int SELECTION_STYLE_DETACHED = 2;

	// degrees for starting slice angles
	private double startAngles[][];

	// degrees for ending slice angles
	private double endAngles[][];

	// the bounding rectangles surrounding each pie chart
	private Rectangle pieBounds[];

	// the rectangles surrounding each pie chart including the labels
	private Rectangle cellBounds[];

	private Point centers[];

	// the diameter of the pies
	private int diameters[];

	// rotation angle for each pie
	private double rotations[];

	// the angle from where the user started dragging
	private double dragAngle;

	// to keep track of the pie chart where the user is dragging
	private int draggedPieIndex;

	// the time the last dragging event occurred
	private long lastDragTime;

	// the horizontal space between the pie edge and the pointing labels
	private int labelGap;

	// the aspect ratio of the pie
	// so that we can use this value to calculate when displaying in 3D
	private double aspectRatio;

	// constants for the user drag phase
	private final static int PHASE_IDLE = 0;
	private final static int PHASE_ROTATING = 1;
	private final static int PHASE_SELECTING = 2;
	private final static int PHASE_DRAGGING = 3;

	PieChart chart;

	// Creates a new PieChartRenderer
	public PieChartRenderer(PieChart chart)
	{
		super(chart);

		this.chart = chart;

		legend = chart.legend;
		gridRenderer = chart.gridRenderer;
		legendRenderer = chart.legendRenderer;

		int seriesCount = this.chart.getSeriesCount();
		int sampleCount = this.chart.getSampleCount();

		startAngles = new double[seriesCount][sampleCount];
		endAngles = new double[seriesCount][sampleCount];
		pieBounds = new Rectangle[(seriesCount == 1) ? 1 : sampleCount];
		cellBounds = new Rectangle[(seriesCount == 1) ? 1 : sampleCount];
		centers = new Point[pieBounds.length];
		diameters = new int[pieBounds.length];
		for(int i = 0; i < pieBounds.length; i++)
		{
			pieBounds[i] = new Rectangle();
			cellBounds[i] = new Rectangle();
			centers[i] = new Point();
		}
		// One rotation per pie. checkDataIntegrity resizes it to the sample count while keeping
		// the existing values.
		rotations = new double[1];
	}

	// get the center point of the specified slice.
	// if a center cannot be determined or is outside the graphbounds
	// then null is returned.
	protected Point getSampleCenter(int j, int i)
	{
		Point point = new Point();
		int seriesCount = getSeriesCount();
		Point center = centers[(seriesCount > 1) ? i : 0];
		if(center == null)
			return null;
		double startAngle = startAngles[j][i];
		double endAngle = endAngles[j][i];
		double angle = -((startAngle + endAngle) / 2D);
		double displayPercent = 1.0;
		int diameter = diameters[(seriesCount == 1) ? 0 : i];
		double detachedOffset = 0.0D;
		// The start minus end value is the slice extent, and full circles are never moved.
		boolean detached = chart.isSelected(j, i) && startAngle - endAngle < 360D && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED;
		if(detached)
			detachedOffset = (double)diameter * chart.getDetachedDistance() / 2D;
		if(display3dOn)
			displayPercent = (double)(diameter - (int)Math.round((double)diameter * (chart.getAngle() / 90D))) / (double)diameter;
		double radians = angle * 0.017453292519943295D;
		// The floating point sits at 30% of the diameter from the center, plus the detach offset.
		point.x = center.x + (int)Math.round(Math.cos(radians) * (double)diameter * 0.3D + Math.cos(radians) * detachedOffset);
		point.y = center.y + (int)Math.round((Math.sin(radians) * (double)diameter * 0.3D + Math.sin(radians) * detachedOffset) * displayPercent);
		if(chart.getGraphBounds().contains(point))
			return point;
		else
			return null;
	}

	// method that returns the polygon that is a "tear drop" shape to indicate
	// which slice is selected.
	public Polygon getSlicePolygon(int i, int j)
	{
		Polygon polygon = new Polygon();
		int seriesCount = getSeriesCount();
		int pieIndex = 0;
		// With several series, i selects the slice and j the pie. With one series, i is not used.
		double startAngle = startAngles[0][j];
		double endAngle = endAngles[0][j];
		double detachedSlice;
		if(seriesCount == 1)
		{
			detachedSlice = chart.getDetachedSlice(0, j);
		}
		else
		{
			detachedSlice = chart.getDetachedSlice(i, j);
			pieIndex = j;
			startAngle = startAngles[i][pieIndex];
			endAngle = endAngles[i][pieIndex];
		}
		startAngle = -startAngle;
		endAngle = -endAngle;

		int diameter = diameters[pieIndex];
		Point point = new Point();
		point.x = centers[pieIndex].x;
		point.y = centers[pieIndex].y;

		double displayPercent = 1D;
		if(display3dOn)
			displayPercent = (double)(diameter -
				(int)Math.round((double)diameter * (chart.getAngle() / 90D))) / (double)diameter;

		double midRad = (startAngle + endAngle) * 0.017453292519943295D / 2D;

		polygon.addPoint(point.x + (int)Math.round((Math.cos(midRad) * (double)diameter * 0.5D) * detachedSlice),
			point.y + (int)Math.round((Math.sin(midRad) * (double)diameter * 0.5D) * detachedSlice * displayPercent));

		double startRad = startAngle * 0.017453292519943295D;
		polygon.addPoint(point.x + (int)Math.round((Math.cos(startRad) * (double)diameter * 0.5D) * (1.0D + detachedSlice)),
			point.y + (int)Math.round((Math.sin(startRad) * (double)diameter * 0.5D) * (1.0D + detachedSlice) * displayPercent));

		// The outer edge is sampled every 5 degrees between the start and end points.
		for(double curAngle = startAngle + 5D; curAngle < endAngle; curAngle += 5D)
		{
			double curRad = curAngle * 0.017453292519943295D;
			polygon.addPoint(point.x + (int)Math.round((Math.cos(curRad) * (double)diameter * 0.5D) * (1.0D + detachedSlice)),
				point.y + (int)Math.round((Math.sin(curRad) * (double)diameter * 0.5D) * (1.0D + detachedSlice) * displayPercent));
		}

		double endRad = endAngle * 0.017453292519943295D;
		polygon.addPoint(point.x + (int)Math.round((Math.cos(endRad) * (double)diameter * 0.5D) * (1.0D + detachedSlice)),
			point.y + (int)Math.round((Math.sin(endRad) * (double)diameter * 0.5D) * (1.0D + detachedSlice) * displayPercent));
		return polygon;
	}

	protected void calculateGraphBounds(Rectangle graphBounds)
	{
		Dimension size = chart.getSize();
		legendRenderer.calculateGraphBounds(legend, graphBounds);
		display3dOn = chart.is3DModeOn();
		if(chart.isTitleOn())
		{
			FontMetrics titleMetrics = getFontMetrics(getFont("titleFont"));
			Dimension titleSize = getLabelSize(chart.getTitle(), titleMetrics);
			graphBounds.y += titleSize.height;
			graphBounds.height -= titleSize.height;
		}
		Insets insets = chart.getGraphInsets();
		if(insets != null)
		{
			if(insets.top != -1)
			{
				int graphBottom = graphBounds.y + graphBounds.height;
				graphBounds.y = insets.top;
				graphBounds.height = graphBottom - graphBounds.y;
			}
			if(insets.left != -1)
			{
				int graphRight = graphBounds.x + graphBounds.width;
				graphBounds.x = insets.left;
				graphBounds.width = graphRight - graphBounds.x;
			}
			if(insets.bottom != -1)
				graphBounds.height = (size.height - insets.bottom) - graphBounds.y;
			if(insets.right != -1)
				graphBounds.width = (size.width - insets.right) - graphBounds.x;
		}
	}

	public void render(Graphics graphics)
	{
		render(graphics, !chart.isServletModeOn());
	}

	// If the series or sample counts change
	// re initialize the renderer so that all data is correct.
	protected void checkDataIntegrity()
	{
		int seriesCount = chart.getSeriesCount();
		int sampleCount = chart.getSampleCount();
		startAngles = new double[seriesCount][sampleCount];
		endAngles = new double[seriesCount][sampleCount];
		pieBounds = new Rectangle[(seriesCount == 1) ? 1 : sampleCount];
		cellBounds = new Rectangle[(seriesCount == 1) ? 1 : sampleCount];
		centers = new Point[pieBounds.length];
		diameters = new int[pieBounds.length];
		for(int i = 0; i < pieBounds.length; i++)
		{
			pieBounds[i] = new Rectangle();
			cellBounds[i] = new Rectangle();
			centers[i] = new Point();
		}
		// Existing rotations are copied and new entries start at 0.
		if(rotations != null && sampleCount != rotations.length)
		{
			double newRotations[] = new double[sampleCount];
			int length = Math.min(sampleCount, rotations.length);
			System.arraycopy(rotations, 0, newRotations, 0, length);
			rotations = newRotations;
		}
	}

	// the main method to render all the data and components
	// to the screen. all of the actual drawing of samples is
	// done in the paintPies(...) method.
	protected void renderData(Graphics graphics, Rectangle graphBounds,
		Rectangle samplesBounds)
	{
		paintPies(graphics, graphBounds);
		paintLabels(graphics);
	}

	protected void calculateChartData(Rectangle graphBounds, Rectangle samplesBounds)
	{
	}

	private void paintPies(Graphics graphics, Rectangle graphBounds)
	{
		Rectangle samplesBounds = new Rectangle(10, 10, chart.getSize().width -
			10 * 2, chart.getSize().height - 10 * 2);
		calculateGraphBounds(samplesBounds);

		int seriesCount = getSeriesCount();

		if(seriesCount == 1)
		{
			double[] data = chart.getSampleValues(0);
			layoutGrid(graphBounds, 1);
			drawPie(graphics, pieBounds[0], data, 0);
		}
		else
		{
			int sampleCount = getSampleCount();
			layoutGrid(graphBounds, sampleCount);

			for(int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++)
			{
				double data[] = new double[seriesCount];

				for(int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++)
					data[seriesIndex] = chart.getSampleValue(seriesIndex, sampleIndex);

				drawPie(graphics, pieBounds[sampleIndex], data, sampleIndex);
			}
		}
	}

	private void layoutGrid(Rectangle bounding, int numPieCharts)
	{
		// Tries every column and row count that holds all pies, and keeps the one with the largest
		// square cell. For example, 4 pies in 400x200 get 100-pixel cells from both 2x2
		// and 4x1, and 2x2 wins because it is found first.
		int bestColCount = numPieCharts;
		int bestRowCount = 1;
		int bestCellSize = 0;

		int colCount = 1;
		int rowCount = 1;

		for(colCount = 1; colCount <= numPieCharts; colCount++)
		{
			// iterate through all the different row possibilities
			for(rowCount = 1; rowCount <= numPieCharts; rowCount++)
			{
				// we need to at least be able to show all the pie charts.
				if(colCount * rowCount >= numPieCharts)
				{
					// get new cell size.
					int size = Math.min(bounding.width / colCount, bounding.height / rowCount);

					// if the new cell size is bigger than older ones
					// then remember the row column counts.
					if(size > bestCellSize)
					{
						bestCellSize = size;
						bestColCount = colCount;
						bestRowCount = rowCount;
					}
				}
			}
		}

		// calculate the cell height and width based on the best row and column counts
		// and apply it to the cell bounds for each cell.
		int sampleIndex = 0;
		for(int row = 0; row < bestRowCount; row++)
		{
			for(int col = 0; col < bestColCount; col++)
			{
				if(sampleIndex < numPieCharts)
				{
					Rectangle cell = cellBounds[sampleIndex];
					cell.width = bounding.width / bestColCount;
					cell.height = bounding.height / bestRowCount;
					cell.x = bounding.x + (cell.width * col);
					cell.y = bounding.y + (cell.height * row);

					// With several pies, each cell gets a 5 pixel margin on every side.
					if(numPieCharts > 1)
					{
						cell.width -= 10;
						cell.height -= 10;
						cell.x += 5;
						cell.y += 5;
					}

					// assign the bounding box for the pie chart to equal the cell's bounds
					// and then increase sample index.
					pieBounds[sampleIndex].setBounds(cellBounds[sampleIndex]);
					sampleIndex++;
				}
			}
		}
	}

	private void drawPie(Graphics graphics, Rectangle bounds, double valuesList[], int index)
	{
		if(bounds == null || bounds.width <= 0 || bounds.height <= 0)
			return;

		int valueLabelStyle = chart.getValueLabelStyle();
		int sampleLabelStyle = chart.getSampleLabelStyle();
		int seriesLabelStyle = chart.getSeriesLabelStyle();
		int percentLabelStyle = chart.getPercentLabelStyle();

		boolean valueLabelsOn = chart.isValueLabelsOn();
		boolean sampleLabelsOn = chart.isSampleLabelsOn();
		boolean seriesLabelsOn = chart.isSeriesLabelsOn();
		boolean percentLabelsOn = chart.isPercentLabelsOn();

		int outsideLabelStyle = (percentLabelsOn && (percentLabelStyle == OUTSIDE) ||
			sampleLabelsOn && (sampleLabelStyle == OUTSIDE) ||
			seriesLabelsOn && (seriesLabelStyle == OUTSIDE) ||
			(valueLabelsOn && (valueLabelStyle == OUTSIDE))) ? 1 : 0;

		int pointingLabelStyle = (percentLabelsOn && percentLabelStyle == POINTING ||
			sampleLabelsOn && sampleLabelStyle == POINTING ||
			seriesLabelsOn && seriesLabelStyle == POINTING ||
			(valueLabelsOn && valueLabelStyle == POINTING)) ? 1 : 0;

		int seriesCount = getSeriesCount();
		int sampleCount = getSampleCount();

		int labelWidth = 0;
		int labelHeight = 0;

		double detachedDistance = chart.getDetachedDistance();
		int selectionStyle = chart.getSelectionStyle();

		// Work out space left for the labels, if need be
		if(outsideLabelStyle != 0 || pointingLabelStyle != 0)
		{
			// work out the maximum label size
			FontMetrics fm = null;
			Font f = getFont("outsideLabelFont");
			if(pointingLabelStyle != 0)
				f = getFont("pointingLabelFont");
			fm = getFontMetrics(f);

			for(int s = 0; s < seriesCount; s++)
			{
				for(int i = 0; i < sampleCount; i++)
				{
					ChartSample cData = null;

					if(seriesCount == 1)
						cData = chart.getSample(0, i);
					else
						cData = chart.getSample(s, i);

					if(cData == null || cData.value == null || cData.value.isNaN())
						continue;
					String lb = chart.constructLabel(s, i, OUTSIDE, true, null);

					if(pointingLabelStyle != 0)
					 	lb = chart.constructLabel(s, i, POINTING, true, null);
					Dimension d = getLabelSize(lb, fm);
					labelWidth = Math.max(labelWidth, d.width);
					labelHeight = Math.max(labelHeight, d.height);
				}
			}

			// Space equal to the widest label is reserved on both sides. Vertical space is
			// reserved only for outside labels, since pointing labels are spread vertically by
			// arrangeLabels.
			bounds.x += labelWidth;
			bounds.width -= labelWidth * 2;
			if(outsideLabelStyle != 0 && pointingLabelStyle == 0)
			{
				bounds.y += labelHeight;
				bounds.height -= labelHeight * 2;
			}
		}

		// determine the maximum width and height of the ellipse
		int pieWidth = Math.min(bounds.width, bounds.height);
		int pieHeight = pieWidth;

		// determine the center coordinates in the bounding square
		int cx = bounds.x + bounds.width / 2;
		int cy = bounds.y + bounds.height / 2;

		// get the label font for the pie chart and
		// apply it to the graphics object.
		Font labelFont = getFont("pieLabelFont");
		if(labelFont == null)
			labelFont = this.chart.getFont();
		FontMetrics fm = getFontMetrics(labelFont);
		graphics.setFont(labelFont);

		// get the display 3D info from the chart
		double angle3d = chart.getAngle();
		double depth3d = chart.getDepth();

		// set the height and width of the pie
		if(display3dOn)
		{
			// calculate the apparent height depending on the depth angle
			int apparentHeight = pieHeight - (int)Math.round((double)pieWidth * (angle3d / 90D));

			// calculate the apparent y position depending on the depth angle
			// the formula is different because we move half of the thickness up and
			// down starting at the vertical middle.
			int apparentY = cy - (int)Math.round((double)pieWidth * depth3d * (angle3d / 90D)) / 2;

			// calculate render aspect ratio.
			double renderAspectRatio = (double)bounds.width / (double)pieWidth;

			// determine the apparent width and height using the aspect ratio.
			int apparentWidth = (int)Math.round((double)pieWidth * renderAspectRatio);
			int scaledHeight = (int)Math.round((double)apparentHeight * renderAspectRatio);

			// determine the shadow depth in the z axis
			int shadowHeight = (int)Math.round((double)apparentWidth * depth3d * (angle3d / 90D));

			// the height taking into account the thickness of the projected z axis shadow
			int totalHeight = scaledHeight + shadowHeight;

			// move the center up by half of the shadow size.
			cy = bounds.y + bounds.height / 2 - shadowHeight / 2;

			// if the top of the pie is above the bounding box
			// then reduce the size accordingly.
			if(cy - scaledHeight / 2 < bounds.y)
			{
				scaledHeight = (int)Math.round((double)bounds.height * ((double)scaledHeight / (double)totalHeight));
				int shadowSpace = bounds.height - scaledHeight;
				apparentWidth = (int)Math.round((double)scaledHeight * ((double)pieWidth / (double)apparentHeight));
				cy = bounds.y + bounds.height / 2 - shadowSpace / 2;
			}

			// set local variables with new adjusted width and height.
			pieHeight = scaledHeight;
			pieWidth = apparentWidth;
		}

		aspectRatio = (double)pieHeight / (double)pieWidth;

		if(outsideLabelStyle != 0 || pointingLabelStyle != 0)
		{
			if(display3dOn)
			{
				if(pointingLabelStyle == 0)
				{
					int initialShadowDepth = (int)Math.round((double)pieWidth * depth3d * (angle3d / 90D));
	
					// Shrinks the pie by 1/11 to leave room for the outside labels.
					pieWidth = pieWidth - (int)((double)pieWidth / 11D);
	
					pieHeight = (int)((double)pieWidth * aspectRatio);
	
					int shadowDepth = (int)Math.round((double)pieWidth * depth3d * (angle3d / 90D));
	
					// if the height plus the shadow is more than the
					// bounds.height then adjust height taking into account
					// the outside labels have to be accommodated.
					if(pieHeight + shadowDepth + pieWidth / 10 > bounds.height)
					{
						pieHeight = (bounds.height - shadowDepth) - pieWidth / 11;
						pieWidth = (int)((double)pieHeight / aspectRatio);
						shadowDepth = (int)Math.round((double)pieWidth * depth3d * (angle3d / 90D));
					}
	
					// This re-centers using the cell bounds, which pieBounds copied in
					// layoutGrid before bounds was inset for labels.
					cy = pieBounds[index].y + pieBounds[index].height / 2 - shadowDepth / 2;
				} // if we are 3D mode but using pointing labels
				// then adjust the width as appropriate.
				else
				{
					int idealWidth = (int)((double)pieWidth * 1.1D) + labelWidth * 2;

					// if the ideal width is wider than the label space reduce the width.
					if(cellBounds[index].width < idealWidth)
					{
						int maximumShorten = idealWidth - cellBounds[index].width;
						pieWidth -= Math.min(pieWidth / 11, maximumShorten);
						pieHeight = (int)((double)pieWidth * aspectRatio);
					}
				}
			} // we're not in 3D mode - reduce pie size to accommodate text.
			else
			{
				if(pointingLabelStyle == 0)
					pieWidth = pieWidth - pieWidth / 11;
				else
				{
					// 70 pixels is the most the pie gives up so that pointing-label lines have
					// room.
					int idealWidth = Math.min(pieWidth, pieHeight) + labelWidth * 2 + 70;
					if(cellBounds[index].width < idealWidth)
					{
						int maximumShorten = idealWidth - cellBounds[index].width;
						pieWidth -= Math.min(70, maximumShorten);
					}
				}
				pieHeight = pieWidth;
			}
			// labelGap is the horizontal space between the pie edge and the pointing labels, and
			// arrangeLabels and the line drawing reuse it.
			labelGap = (cellBounds[index].width - pieWidth) / 2 - labelWidth;
		}

		if(chart.isPieLabelsOn())
		{
			Font pieFont = getFont("pieLabelFont");
			Dimension pieLabelSize = getLabelSize(chart.getSampleLabel(index), getFontMetrics(pieFont));
			if(display3dOn)
			{
				// make sure that the label drawn below the pie chart
				// is within the bounding box.
				int apparentThickness = (int)Math.round((double)pieWidth * depth3d * (angle3d / 90D));
				int bottomOfLabel = (cy + pieHeight / 2) + (pieLabelSize.height - fm.getDescent()) +
					2 + apparentThickness;

				if(bottomOfLabel > bounds.y + bounds.height)
				{
					int heightAdjust = bottomOfLabel - (bounds.y + bounds.height);
					pieHeight -= heightAdjust;
					cy -= heightAdjust / 2;
				}
			}
			else
			{
				pieHeight -= pieLabelSize.height;
				pieWidth = pieHeight;
				cy -= pieLabelSize.height / 2;
			}
		}

		centers[index].x = cx;
		centers[index].y = cy;
		// The diameter is stored, not the radius, so half of it is used wherever an edge is
		// needed.
		diameters[index] = pieWidth;

		double total = 0.0D;

		// Only positive values count toward the total. A negative value still moves the running
		// sum, so its slice runs backwards; an all-zero or all-negative list gives a zero total
		// and NaN or infinite angles.
		for(int cs = 0; cs < valuesList.length; cs++)
			if(valuesList[cs] > 0.0D)
				total += valuesList[cs];

		double curValue = 0.0D;
		// Slices start at 90 degrees (twelve o'clock) and each slice's end angle is 90 minus its
		// share of 360, so angles run downward. With values 1 and 3 the first slice spans 90 to 0
		// and the second spans 0 to -270.
		double startAngle = 90D;
		int pieces = getSeriesCount();

		for(int k = 0; k < valuesList.length; k++)
		{
			// if this is a one series pie chart then it is a simple case.
			if(pieces == 1)
				startAngles[0][k] = startAngle + rotations[0];
			else
				startAngles[k][index] = startAngle + rotations[index];

			// A NaN value leaves startAngle unchanged, so that slice gets equal start and end
			// angles and draws with zero width.
			if(!Double.isNaN(valuesList[k]))
			{
				curValue += valuesList[k];
				startAngle = 90D - (curValue * 360D) / total;
			}

			if(pieces == 1)
				endAngles[0][k] = startAngle + rotations[0];
			else
				endAngles[k][index] = startAngle + rotations[index];
		}

		// In 3D mode the side walls are drawn back to front before the top faces: first the slice
		// at the back rim, then the back slices walking backward, then the front slices walking
		// forward, and finally the slice at the front rim. Later walls overdraw earlier ones.
		if(display3dOn)
		{
			int firstTopSlice = -1;
			int firstBottomSlice = -1;

			for(int currentSlice = 0; currentSlice < valuesList.length; currentSlice++)
			{
				// determine here the first starting and ending slices
				if(pieces == 1)
				{
					// The back rim is at -270 (or 90 after wrapping), and the slice that crosses
					// it is the first one whose wall is hidden at the back.
					if(startAngles[0][currentSlice] > -270D && endAngles[0][currentSlice] <= -270D)
						firstTopSlice = currentSlice;
					else if(startAngles[0][currentSlice] >= 90D && endAngles[0][currentSlice] <= 90D)
						firstTopSlice = currentSlice;

					// The front rim is at -90 (or -450 after a full rotation), and the slice that
					// crosses it is drawn last so its wall stays on top.
					if(startAngles[0][currentSlice] >= -90D && endAngles[0][currentSlice] < -90D)
						firstBottomSlice = currentSlice;
					else if(startAngles[0][currentSlice] > -450D && endAngles[0][currentSlice] <= -450D)
						firstBottomSlice = currentSlice;
				} // if we have a collection
				// of pie charts then we exchange the order.
				else
				{
					if(startAngles[currentSlice][index] > -270D && endAngles[currentSlice][index] <= -270D)
						firstTopSlice = currentSlice;
					else if(startAngles[currentSlice][index] >= 90D && endAngles[currentSlice][index] <= 90D)
						firstTopSlice = currentSlice;

					if(startAngles[currentSlice][index] > -90D && endAngles[currentSlice][index] <= -90D)
						firstBottomSlice = currentSlice;
					else if(startAngles[currentSlice][index] > -450D && endAngles[currentSlice][index] <= -450D)
						firstBottomSlice = currentSlice;
				}
			}

			// If no slice crosses both rims, for example with NaN angles from a zero total, the
			// whole pie is skipped, including its top faces and labels.
			if(firstTopSlice < 0 || firstBottomSlice < 0)
				return;

			// get the first starting angle
			double firstTopStart;
			double firstTopEnd;

			if(pieces == 1)
			{
				firstTopStart = startAngles[0][firstTopSlice];
				firstTopEnd = endAngles[0][firstTopSlice];
			}
			else
			{
				firstTopStart = startAngles[firstTopSlice][index];
				firstTopEnd = endAngles[firstTopSlice][index];
			}

			// draw the top values
			if(firstTopSlice != -1)
			{
				ChartSample cData = null;

				// use the logic to determine the sample or pie chart index.
				if(pieces == 1)
					cData = chart.getSample(0, firstTopSlice);
				else
					cData = chart.getSample(firstTopSlice, index);

				boolean isSelected = false;

				// determine whether the slice is selected.
				if(pieces == 1)
					isSelected = chart.isSelected(0, firstTopSlice);
				else
					isSelected = chart.isSelected(firstTopSlice, index);

				// determine the detached amount for this sample or piechart
				// depending on if the selection style is set to detached.
				double detachedSlice = 0.0D;
				if(isSelected && selectionStyle == SELECTION_STYLE_DETACHED)
					detachedSlice = detachedDistance;
				else if(pieces == 1)
					detachedSlice = chart.getDetachedSlice(0, firstTopSlice);
				else
					detachedSlice = chart.getDetachedSlice(firstTopSlice, index);

				if(cData != null)
					drawSlice(graphics, chart.getSampleColor(firstTopSlice), firstTopStart, firstTopStart - firstTopEnd, pieWidth,
						pieHeight, cx, cy, isSelected, detachedSlice, 1);
			}

			int topIndex = firstTopSlice - 1;
			if(topIndex == -1)
				topIndex = valuesList.length - 1;

			// get the first starting angle
			double topStart;
			double topEnd;

			if(pieces == 1)
			{
				topStart = startAngles[0][topIndex];
				topEnd = endAngles[0][topIndex];
			}
			else
			{
				topStart = startAngles[topIndex][index];
				topEnd = endAngles[topIndex][index];
			}

			// get all the top slices past the first one until the back
			while((topStart <= -90D && topStart > -270D &&
				topEnd <= -90D && topEnd > -270D) ||
				(topStart <= -450D && topStart > -630D &&
				topEnd <= -450D && topEnd > -630D))
			{
				ChartSample cData = null;

				// use the logic to determine the sample or pie chart index.
				if(pieces == 1)
					cData = chart.getSample(0, topIndex);
				else
					cData = chart.getSample(topIndex, index);

				boolean isSelected = false;

				// determine whether the slice is selected.
				if(pieces == 1)
					isSelected = chart.isSelected(0, topIndex);
				else
					isSelected = chart.isSelected(topIndex, index);

				// determine the detached amount for this sample or piechart
				// depending on if the selection style is set to detached.
				double detachedSlice = 0.0D;
				if(isSelected && selectionStyle == SELECTION_STYLE_DETACHED)
					detachedSlice = detachedDistance;
				else if(pieces == 1)
					detachedSlice = chart.getDetachedSlice(0, topIndex);
				else
					detachedSlice = chart.getDetachedSlice(topIndex, index);

				// only draw the slice if there is a chart sample.
				if(cData != null)
					drawSlice(graphics, chart.getSampleColor(topIndex), topStart,
						topStart - topEnd, pieWidth, pieHeight, cx, cy, isSelected, detachedSlice, 1);

				// move to next top slice prior to check of values.
				topIndex--;
				if(topIndex == -1)
					topIndex = valuesList.length - 1;

				// try and read the starting and ending angle from the top slice
				// before checking that we are still within the top angle range.
				if(pieces == 1)
				{
					topStart = startAngles[0][topIndex];
					topEnd = endAngles[0][topIndex];
				}
				else
				{
					topStart = startAngles[topIndex][index];
					topEnd = endAngles[topIndex][index];
				}
			}

			int bottomIndex = firstTopSlice + 1;
			if(bottomIndex == valuesList.length)
				bottomIndex = 0;

			// get the first bottom starting angle
			double bottomStart;
			double bottomEnd;

			if(pieces == 1)
			{
				bottomStart = startAngles[0][bottomIndex];
				bottomEnd = endAngles[0][bottomIndex];
			}
			else
			{
				bottomStart = startAngles[bottomIndex][index];
				bottomEnd = endAngles[bottomIndex][index];
			}

			// get all the bottom slices past the first one until the front
			while((bottomStart <= 90D && bottomStart >= -90D &&
				bottomEnd <= 90D && bottomEnd >= -90D) ||
				(bottomStart <= -270D && bottomStart >= -450D &&
				bottomEnd <= -270D && bottomEnd >= -450D))
			{
				ChartSample cData = null;

				// use the logic to determine the sample or pie chart index.
				if(pieces == 1)
					cData = chart.getSample(0, bottomIndex);
				else
					cData = chart.getSample(bottomIndex, index);

				boolean isSelected = false;

				// determine whether the slice is selected.
				if(pieces == 1)
					isSelected = chart.isSelected(0, bottomIndex);
				else
					isSelected = chart.isSelected(bottomIndex, index);

				// determine the detached amount for this sample or piechart
				// depending on if the selection style is set to detached.
				double detachedSlice = 0.0D;
				if(isSelected && selectionStyle == SELECTION_STYLE_DETACHED)
					detachedSlice = detachedDistance;
				else if(pieces == 1)
					detachedSlice = chart.getDetachedSlice(0, bottomIndex);
				else
					detachedSlice = chart.getDetachedSlice(bottomIndex, index);

				// only draw the slice if there is a chart sample.
				if(cData != null)
					drawSlice(graphics, chart.getSampleColor(bottomIndex), bottomStart, bottomStart - bottomEnd,
						pieWidth, pieHeight, cx, cy, isSelected, detachedSlice, 1);

				// move to next slice prior to check of values.
				bottomIndex++;

				if(bottomIndex == valuesList.length)
					bottomIndex = 0;

				// try and read the starting and ending angle from the next slice
				// before checking that we are still within the angle range.
				if(pieces == 1)
				{
					bottomStart = startAngles[0][bottomIndex];
					bottomEnd = endAngles[0][bottomIndex];
				}
				else
				{
					bottomStart = startAngles[bottomIndex][index];
					bottomEnd = endAngles[bottomIndex][index];
				}
			}

			// draw the bottom slice at the end to make sure
			// if it is the only slice at the bottom.
			// the starting slice is a special case.
			double firstBottomStart;
			double firstBottomEnd;

			if(pieces == 1)
			{
				firstBottomStart = startAngles[0][firstBottomSlice];
				firstBottomEnd = endAngles[0][firstBottomSlice];
			}
			else
			{
				firstBottomStart = startAngles[firstBottomSlice][index];
				firstBottomEnd = endAngles[firstBottomSlice][index];
			}

			if(firstBottomSlice != -1)
			{
				ChartSample cData = null;

				// use the logic to determine the sample or pie chart index.
				if(pieces == 1)
					cData = chart.getSample(0, firstBottomSlice);
				else
					cData = chart.getSample(firstBottomSlice, index);

				boolean isSelected = false;

				// determine whether the slice is selected.
				if(pieces == 1)
					isSelected = chart.isSelected(0, firstBottomSlice);
				else
					isSelected = chart.isSelected(firstBottomSlice, index);

				// determine the detached amount for this sample or piechart
				// depending on if the selection style is set to detached.
				double detachedSlice = 0.0D;
				if(isSelected && selectionStyle == SELECTION_STYLE_DETACHED)
					detachedSlice = detachedDistance;
				else if(pieces == 1)
					detachedSlice = chart.getDetachedSlice(0, firstBottomSlice);
				else
					detachedSlice = chart.getDetachedSlice(firstBottomSlice, index);

				if(cData != null)
				{
					// we have to check if the first slice at the top or rim are the same slices
					// if this is the case then we draw the whole thing, not just the bottom
					// first then the rest of the slices will be above the bottom
					// so the logic works.
					if(firstTopSlice == firstBottomSlice)
						drawSlice(graphics, chart.getSampleColor(firstBottomSlice), firstBottomStart, firstBottomStart - firstBottomEnd,
							pieWidth, pieHeight, cx, cy, isSelected, detachedSlice, 3);
					else
						drawSlice(graphics, chart.getSampleColor(firstBottomSlice), firstBottomStart, firstBottomStart - firstBottomEnd,
							pieWidth, pieHeight, cx, cy, isSelected, detachedSlice, 1);
				}
			}
		}

		// Top faces are drawn after all walls so that they cover the upper edges of the walls.
		for(int slice = 0; slice < valuesList.length; slice++)
		{
			double sliceEnd;
			double sliceStart;

			if(pieces == 1)
			{
				sliceStart = startAngles[0][slice];
				sliceEnd = endAngles[0][slice];
			}
			else
			{
				sliceStart = startAngles[slice][index];
				sliceEnd = endAngles[slice][index];
			}

			boolean isSelected = false;
			if(pieces == 1)
				isSelected = chart.isSelected(0, slice);
			else
				isSelected = chart.isSelected(slice, index);

			double detSliceDistance = 0.0D;
			if(isSelected && selectionStyle == SELECTION_STYLE_DETACHED)
				detSliceDistance = detachedDistance;
			else if(pieces == 1)
			{
				detSliceDistance = chart.getDetachedSlice(0, slice);
			} else
			{
				detSliceDistance = chart.getDetachedSlice(slice, index);
			}

			ChartSample cData = null;

			// if this is a one dimensional array adjust the way we read the sample
			if(pieces == 1)
				cData = chart.getSample(0, slice);
			else
				cData = chart.getSample(slice, index);

			// do not paint the slice if null
			if(cData == null)
				continue;

			drawSlice(graphics, chart.getSampleColor(slice), sliceStart,
				sliceStart - sliceEnd, pieWidth, pieHeight, cx, cy, isSelected, detSliceDistance, 2);
		}

		// draw the slice separator if necessary
		if(chart.isSliceSeperatorOn())
		{
			// the first pass only calculates the separator end points.
			for(int slice = 0; slice < valuesList.length; slice++)
			{
				double sliceStart;
				double sliceEnd;
				boolean isSelected = false;

				ChartSample cData = null;

				if(pieces == 1)
				{
					sliceStart = startAngles[0][slice];
					sliceEnd = endAngles[0][slice];
					isSelected = chart.isSelected(0, slice);
					cData = chart.getSample(0, slice);
				}
				else
				{
					sliceStart = startAngles[slice][index];
					sliceEnd = endAngles[slice][index];
					isSelected = chart.isSelected(slice, index);
					cData = chart.getSample(slice, index);
				}

				double detSliceDistance = 0.0D;
				if(isSelected && selectionStyle == SELECTION_STYLE_DETACHED)
					detSliceDistance = detachedDistance;
				else if(pieces == 1)
				{
					detSliceDistance = chart.getDetachedSlice(0, slice);
				} else
				{
					detSliceDistance = chart.getDetachedSlice(slice, index);
				}

				// continue to the next sample if there is no value to paint.
				if(cData == null || cData.value == null || cData.value.isNaN())
					continue;

				// do not paint the seperator if slice is detached.
				if(detSliceDistance != 0.0D)
					continue;

				// This first separator pass only computes points and draws nothing.
				double startRad = -Math.round(sliceStart) * 0.017453292519943295D;
				int x1 = cx + (int)Math.round(Math.cos(startRad) * (double)pieWidth * 0.5D);
				int y1 = cy + (int)Math.round(Math.sin(startRad) * (double)pieHeight * 0.5D);

				double endRad = -Math.round(sliceEnd) * 0.017453292519943295D;
				int x2 = cx + (int)Math.round(Math.cos(endRad) * (double)pieWidth * 0.5D);
				int y2 = cy + (int)Math.round(Math.sin(endRad) * (double)pieHeight * 0.5D);
			}

			// track whether last iteration was a selected or detached slice
			boolean lastWasSel = false;

			for(int slice = 0; slice < valuesList.length; slice++)
			{
				double sliceStart;
				double sliceEnd;
				boolean isSelected = false;

				ChartSample cData = null;

				if(pieces == 1)
				{
					sliceStart = startAngles[0][slice];
					sliceEnd = endAngles[0][slice];
					isSelected = chart.isSelected(0, slice);
					cData = chart.getSample(0, slice);
				}
				else
				{
					sliceStart = startAngles[slice][index];
					sliceEnd = endAngles[slice][index];
					isSelected = chart.isSelected(slice, index);
					cData = chart.getSample(slice, index);
				}

				double detSliceDistance = 0.0D;
				if(isSelected && selectionStyle == SELECTION_STYLE_DETACHED)
					detSliceDistance = detachedDistance;
				else if(pieces == 1)
				{
					detSliceDistance = chart.getDetachedSlice(0, slice);
				} else
				{
					detSliceDistance = chart.getDetachedSlice(slice, index);
				}

				// do not paint the slice seperator line
				// if the slice is detached, but let the next slice draw its start line.
				if(detSliceDistance != 0.0D)
				{
					lastWasSel = true;
					continue;
				}

				if(cData != null && cData.value != null && !cData.value.isNaN())
				{
					// set the color to the slice seperator color
					// if the user has set one otherwise use
					// a darker color of the slice.
					if(chart.getSliceSeperatorColor() != null)
						graphics.setColor(chart.getSliceSeperatorColor());
					else
						graphics.setColor(Renderer.getDarker(chart.getSampleColor(slice)));

					double startRad = -Math.round(sliceStart) * 0.017453292519943295D;
					int x1 = cx + (int)Math.round(Math.cos(startRad) * (double)pieWidth * 0.5D);
					int y1 = cy + (int)Math.round(Math.sin(startRad) * (double)pieHeight * 0.5D);

					double endRad = -Math.round(sliceEnd) * 0.017453292519943295D;
					int x2 = cx + (int)Math.round(Math.cos(endRad) * (double)pieWidth * 0.5D);
					int y2 = cy + (int)Math.round(Math.sin(endRad) * (double)pieHeight * 0.5D);

					// always draw the ending line so
					// if we have the last slice selected
					// we still have a slice seperator.
					if(lastWasSel)
						graphics.drawLine(cx, cy, x1, y1);

					// The end point is offset by one pixel in each direction.
					graphics.drawLine(cx, cy, x2 - 1, y2 - 1);
				}

				lastWasSel = isSelected;
			}
		}

		if(chart.isPieLabelsOn())
		{
			String pieLabel;

			if(pieces == 1)
				pieLabel = chart.getSeriesLabel(index);
			else
				pieLabel = chart.getSampleLabel(index);

			Font pieFont = getFont("pieLabelFont");
			if(pieLabel != null && pieLabel.trim().length() > 0)
			{
				Dimension pieLabelSize = getLabelSize(pieLabel, getFontMetrics(pieFont));
				int labelX = cx - pieLabelSize.width / 2;
				int labelY = (cy + pieHeight / 2) + (fm.getHeight() - fm.getDescent()) + 3;

				if(display3dOn)
					labelY += (int)Math.round(pieWidth * depth3d * (angle3d / 90D));

				Color c = chart.getSampleLabelColor(index);
				graphics.setColor((c != null) ? c : this.chart.getForeground());

				paintLabel(graphics, pieLabel, labelX, labelY, pieLabelSize, 0, 0, false);
			}
		}
	}

	// main method to draw the slice. this method also takes into account the 3D
	// display type easing the logic for paintPies.
	private void drawSlice(Graphics graphics, Color sampleColor, double startAngle, double extent,
		int width, int height, int cx, int cy, boolean isSelected, double percentDetach, int side)
	{
		// adjust the location of the center x and y depending on the percentage detach.
		int centerX = cx;
		int centerY = cy;

		// A slice with a full 360-degree extent is never moved out, since it has no middle
		// direction to move along.
		if(percentDetach > 0.0D && extent < 360D)
		{
			// The slice's middle direction in screen radians. Negating the angle is needed because
			// screen y points down.
			double angle = (-startAngle + extent / 2D) * 0.017453292519943295D;
			centerX += (int)Math.round(Math.cos(angle) * ((double)width * (percentDetach / 2D)));
			// The offset is half of percentDetach times the diameter. For example, a width of 200
			// and a detach of 0.2 move the center 20 pixels.
			centerY += (int)Math.round(Math.sin(angle) * ((double)height * (percentDetach / 2D)));
		}

		// calculate the starting and ending points
		double startRad = -Math.round(startAngle) * 0.017453292519943295D;
		double endRad = -Math.round(startAngle - extent) * 0.017453292519943295D;

		int x = centerX - width / 2;
		int y = centerY - height / 2;

		// The arc extent is computed from two separately rounded angles so that adjacent slices
		// share exact integer edges and leave no gaps. For example, 90.4 to 33.6 gives 90 and an
		// extent of 34 - 90 = -56.
		int startAngleInt = (int)Math.round(startAngle);
		// The extent is negative because slice angles decrease; a negative extent in Arc2D and
		// fillArc sweeps clockwise.
		int totalAngleInt = (int)Math.round(startAngle - extent) - (int)Math.round(startAngle);

		if(side == 1)
		{
			int thickness3D = (int)Math.round((double)width * chart.getDepth() *
				(chart.getAngle() / 90D));

			int radiusX = (width / 2) + 1;
			int radiusY = (height / 2) + 1;

			// create and set the gradient paint
			GradientPaint gradient = new GradientPaint(x, y, Renderer.getDarker(sampleColor),
				(float)(x + width * 1.5D), (float)(y + height * 1.5D), Renderer.getBrighter(sampleColor));
			((Graphics2D)graphics).setPaint(gradient);

			// This check is always true inside the side == 1 block.
			if(side == 1)
			{
				// calculate the points on the ellipse using the start and ending angles
				// to complete the slice.
				int sx1 = centerX + (int)Math.round(Math.cos(startRad) * (double)radiusX);
				int sy1 = centerY + (int)Math.round(Math.sin(startRad) * (double)radiusY);

				int sx2 = centerX + (int)Math.round(Math.cos(endRad) * (double)radiusX);
				int sy2 = centerY + (int)Math.round(Math.sin(endRad) * (double)radiusY);

				int[] px = new int[4];
				int py[] = new int[4];

				// Fills the flat face between the center and the start edge, extruded down by
				// thickness3D, when the start edge lies on the left half.
				if(sx1 < centerX)
				{
					px[0] = centerX;
					py[0] = centerY + thickness3D;
					px[1] = centerX;
					py[1] = centerY;
					px[2] = sx1;
					py[2] = sy1;
					px[3] = sx1;
					py[3] = sy1 + thickness3D;

					if(sy1 > centerY)
					{
						graphics.fillPolygon(px, py, 4);
					}

					graphics.fillPolygon(px, py, 4);
				}

				if(sx2 > centerX)
				{
					px[0] = centerX;
					py[0] = centerY + thickness3D;
					px[1] = centerX;
					py[1] = centerY;
					px[2] = sx2;
					py[2] = sy2;
					px[3] = sx2;
					py[3] = sy2 + thickness3D;

					graphics.fillPolygon(px, py, 4);
					graphics.fillPolygon(px, py, 4);
					graphics.fillPolygon(px, py, 4);
				}

				// draw the projected part of the slice
				graphics.fillArc(x, y + thickness3D, width, height, startAngleInt, totalAngleInt);
			}

			// draw the part of the slice that is NOT on the top rim
			// here we fill the slices.
			GradientPaint fillGradient = new GradientPaint(x, 0.0F, Renderer.getDarker(Renderer.getDarker(sampleColor)),
				(float)(x + width * 0.75D), 0.0F, Renderer.getBrighter(sampleColor), true);

			// here we draw the visible lines of the slices on all parts that should be visible.
			GradientPaint outlineGradient = new GradientPaint(x, 0.0F, Renderer.getDarker(Renderer.getDarker(sampleColor)),
				(float)(x + width * 0.75D), 0.0F, sampleColor, true);

			GeneralPath wallPath = new GeneralPath();

			// A wall that crosses the 0 or -360 line is split there. The outline of each part runs
			// along the top arc and back along the lower arc, so a single path would fold over
			// itself at the turn.
			if((startAngleInt > 0 && startAngleInt + totalAngleInt < 0) || (startAngleInt > -360 && startAngleInt + totalAngleInt < -360))
			{
				// Shifting by 360 brings a slice that wrapped past -360 into the same range the
				// split arcs expect.
				if(startAngleInt + totalAngleInt < -360)
					startAngleInt += 360;

				wallPath.append(new Arc2D.Float(x, y, width, height, startAngleInt, -startAngleInt, Arc2D.OPEN), false);
				wallPath.append(new Arc2D.Float(x, y + thickness3D, width, height, 0.0F, startAngleInt, Arc2D.OPEN), true);
				wallPath.closePath();
				((Graphics2D)graphics).setPaint(fillGradient);
				((Graphics2D)graphics).fill(wallPath);
				((Graphics2D)graphics).setPaint(outlineGradient);
				((Graphics2D)graphics).draw(wallPath);

				wallPath.reset();
				wallPath.append(new Arc2D.Float(x, y, width, height, 0.0F, startAngleInt + totalAngleInt, Arc2D.OPEN), false);
				wallPath.append(new Arc2D.Float(x, y + thickness3D, width, height, startAngleInt + totalAngleInt, -(startAngleInt + totalAngleInt), Arc2D.OPEN), true);
				wallPath.closePath();
				((Graphics2D)graphics).setPaint(fillGradient);
				((Graphics2D)graphics).fill(wallPath);
				((Graphics2D)graphics).setPaint(outlineGradient);
				((Graphics2D)graphics).draw(wallPath);
			} // handle the special case were it is stitched at the -180 line
			else if((startAngleInt > -180 && startAngleInt + totalAngleInt < -180) ||
				(startAngleInt > -540 && startAngleInt + totalAngleInt < -540))
			{
				if(startAngleInt > -540 && startAngleInt + totalAngleInt < -540)
					startAngleInt += 360;

				wallPath.append(new Arc2D.Float(x, y, width, height, startAngleInt, -180 - startAngleInt, Arc2D.OPEN), false);
				wallPath.append(new Arc2D.Float(x, y + thickness3D, width, height, -180F, 180 + startAngleInt, Arc2D.OPEN), true);
				wallPath.closePath();
				((Graphics2D)graphics).setPaint(fillGradient);
				((Graphics2D)graphics).fill(wallPath);
				((Graphics2D)graphics).setPaint(outlineGradient);
				((Graphics2D)graphics).draw(wallPath);

				// continue drawing the second part
				wallPath.append(new Arc2D.Float(x, y, width, height, -180F, startAngleInt + totalAngleInt + 180, Arc2D.OPEN), false);
				wallPath.append(new Arc2D.Float(x, y + thickness3D, width, height, startAngleInt + totalAngleInt, -(startAngleInt + totalAngleInt) - 180, Arc2D.OPEN), true);
				wallPath.closePath();
				((Graphics2D)graphics).setPaint(fillGradient);
				((Graphics2D)graphics).fill(wallPath);
				((Graphics2D)graphics).setPaint(outlineGradient);
				((Graphics2D)graphics).draw(wallPath);
			}
			else
			{
				wallPath.append(new Arc2D.Float(x, y, width, height, startAngleInt, totalAngleInt, Arc2D.OPEN), false);
				wallPath.append(new Arc2D.Float(x, y + thickness3D, width, height, startAngleInt + totalAngleInt, -totalAngleInt, Arc2D.OPEN), true);
				wallPath.closePath();
				((Graphics2D)graphics).setPaint(fillGradient);
				((Graphics2D)graphics).fill(wallPath);
				((Graphics2D)graphics).setPaint(outlineGradient);
				((Graphics2D)graphics).draw(wallPath);
			}
		}

		if(side == 2)
		{
			GradientPaint gradient = new GradientPaint(x, y, Renderer.getDarker(sampleColor),
				(float)x + (float)(width * 1.5D), (float)y + (float)(height * 1.5D), Renderer.getBrighter(sampleColor));

			Arc2D.Float arc = new Arc2D.Float(x, y, width, height, startAngleInt, totalAngleInt, Arc2D.PIE);
			((Graphics2D)graphics).setPaint(gradient);
			((Graphics2D)graphics).fill(arc);

			GradientPaint outlineGradient = new GradientPaint(x, y, Renderer.getDarker(Renderer.getDarker(sampleColor)),
				(float)x + (float)(width * 1.5D), (float)y + (float)(height * 1.5D), sampleColor);

			((Graphics2D)graphics).setPaint(outlineGradient);
			((Graphics2D)graphics).draw(arc);
		}
		// draw selection markers if necessary
		if(isSelected)
		{
			// The angles are negated back to positive screen-clockwise degrees before being passed
			// to the marker.
			drawSelectionMarker(graphics, sampleColor, (int)Math.round(-startAngle), (int)Math.round(-extent),
				width, height, centerX, centerY, chart.getSelectionStyle());
		}
	}

	private void drawSelectionMarker(Graphics graphics, Color color, double startAngle, double extent,
		int width, int height, int cx, int cy, int style)
	{
		if(style == SELECTION_STYLE_CIRCLE)
		{
			// The angles arrive negated, so start minus half the extent gives the mid angle. For
			// example, start -90 and extent -90 give -90 - (-45) = -45.
			double midAngle = (startAngle - extent / 2D) * 0.017453292519943295D;

			// determine the points for look of balloon marker.
			int centerX = cx + (int)Math.round(Math.cos(midAngle) * ((double)width * 0.40D));
			int centerY = cy + (int)Math.round(Math.sin(midAngle) * ((double)height * 0.40D));
			// The marker is at least 3 pixels wide so it stays visible on small pies.
			int markerWidth = Math.max(width / 16, 3);
			int markerHeight = Math.max(height / 16, 3);

			int markerOffsetWidth = markerWidth / 2;
			int markerOffsetHeight = markerHeight / 2;

			// draw the filled part of the ellipse
			graphics.setColor(Renderer.getDarker(color));
			graphics.fillOval(centerX - markerOffsetWidth, centerY - markerOffsetHeight, markerWidth, markerHeight);

			// draw the visible lines that show lighter over the color filled balloon.
			graphics.setColor(Renderer.getDarker(color));
			graphics.drawArc(centerX - markerOffsetWidth, centerY - markerOffsetHeight, markerWidth, markerHeight, 45, 180);
			graphics.setColor(Renderer.getDarker(Renderer.getDarker(color)));
			graphics.drawArc(centerX - markerOffsetWidth + 1, centerY - markerOffsetHeight + 1, markerWidth - 2, markerHeight - 2, 45, 180);
			graphics.setColor(color);
			graphics.drawArc(centerX - markerOffsetWidth + 1, centerY - markerOffsetHeight + 1, markerWidth - 2, markerHeight - 2, 45, -180);
			graphics.setColor(color.brighter());
			graphics.drawArc(centerX - markerOffsetWidth, centerY - markerOffsetHeight, markerWidth, markerHeight, 45, -180);
		}
		else if(style == SELECTION_STYLE_TRIANGLE)
		{
			// the marker is a smaller arc placed near the center of the pie.
			double midAngle = (startAngle - extent / 2D) * 0.017453292519943295D;

			// get shape of ellipse.
			int elw = (int)Math.round(width * 0.7D);
			int elh = (int)Math.round(height * 0.7D);

			// determine the center of the marker.
			int centerX = cx + (int)Math.round(Math.cos(midAngle) * ((double)width * 0.10D));
			int centerY = cy + (int)Math.round(Math.sin(midAngle) * ((double)height * 0.10D));

			int elx = centerX - (int)Math.round(elw / 2D);
			int ely = centerY - (int)Math.round(elh / 2D);

			// draw the filled part of the ellipse
			graphics.setColor(Renderer.getDarker(color));
			graphics.fillArc(elx, ely, elw + 1, elh + 1, (int)-Math.round(startAngle), (int)Math.round(extent));
		}
	}

	// paints a floating label in the middle of the slice.
	protected void paintFloatingLabel(Graphics graphics, String labelText, Rectangle bounds,
		int index, int colorIndex, Font font, FontMetrics fontMetrics)
	{
		int seriesCount = getSeriesCount();

		// calculate coords
		Point center = centers[(seriesCount > 1) ? index : 0];
		if(labelText == null || colorIndex < 0 ||
			colorIndex >= getSeriesCount() || index < 0 ||
			index >= getSampleCount() || fontMetrics == null || center == null)
			return;
		double startAngle = startAngles[colorIndex][index];
		double endAngle = endAngles[colorIndex][index];
		double angle = -((startAngle + endAngle) / 2D);
		double displayPercent = 1.0;
		int diameter = diameters[(seriesCount == 1) ? 0 : index];
		if(display3dOn)
			displayPercent = (double)(diameter -
				(int)Math.round((double)diameter * (chart.getAngle() / 90D))) / (double)diameter;
		double radians = angle * 0.017453292519943295D;
		int x = center.x + (int)Math.round(Math.cos(radians) * (double)diameter * 0.3D);
		int y = center.y + (int)Math.round((Math.sin(radians) * (double)diameter * 0.3D) * displayPercent);
		Dimension labelSize = getLabelSize(labelText, fontMetrics);
		paintFloatingLabelBox(graphics, labelText, x - labelSize.width / 2, y - (labelSize.height / 2 - fontMetrics.getAscent()), labelSize,
			Renderer.getDarker(chart.getSampleColor((getSeriesCount() == 1) ? index : colorIndex)), fontMetrics);
	}

	// paints the inside, outside and pointing labels of the pie charts.
	private void paintLabels(Graphics graphics)
	{
		if(graphics == null)
			return;

		int seriesCount = getSeriesCount();

		int valueLabelStyle = chart.getValueLabelStyle();
		int sampleLabelStyle = chart.getSampleLabelStyle();
		int seriesLabelStyle = chart.getSeriesLabelStyle();
		int percentLabelStyle = chart.getPercentLabelStyle();

		boolean valueLabelsOn = chart.isValueLabelsOn();
		boolean sampleLabelsOn = chart.isSampleLabelsOn();
		boolean seriesLabelsOn = chart.isSeriesLabelsOn();
		boolean percentLabelsOn = chart.isPercentLabelsOn();

		// if there are no labels other than floating labels, get out of here.
		if(!((percentLabelsOn && percentLabelStyle != FLOATING) |
			(valueLabelsOn && valueLabelStyle != FLOATING) |
			(sampleLabelsOn && sampleLabelStyle != FLOATING) |
			(seriesLabelsOn && seriesCount > 1 && seriesLabelStyle != FLOATING)))
			return;

		// determine the font and metrics
		Font font = getFont("insideLabelFont");
		FontMetrics fontMetrics = getFontMetrics(font);
		graphics.setFont(font);

		int len = getSampleCount();

		// do inside labels
		for(int s = 0; s < seriesCount; s++)
		{
			for(int i = 0; i < len; i++)
			{
				ChartSample cData = chart.getSample(s, i);

				// skip samples without a value.
				if(cData == null || cData.value == null || cData.value.isNaN())
					continue;

				String label = chart.constructLabel(s, i, INSIDE, true, null);
				drawInsideLabel(graphics, label, s, i, font, fontMetrics);
			}
		}

		// determine whether we have to do any outside labels.
		int outsideLabelStyle = (percentLabelsOn && (percentLabelStyle == OUTSIDE) ||
			sampleLabelsOn && (sampleLabelStyle == OUTSIDE) ||
			seriesLabelsOn && (seriesLabelStyle == OUTSIDE) ||
			(valueLabelsOn && (valueLabelStyle == OUTSIDE))) ? 1 : 0;

		// determine whether we have to do any pointing labels.
		int pointingLabelStyle = (percentLabelsOn && percentLabelStyle == POINTING ||
			sampleLabelsOn && sampleLabelStyle == POINTING ||
			seriesLabelsOn && seriesLabelStyle == POINTING ||
			(valueLabelsOn && valueLabelStyle == POINTING)) ? 1 : 0;

		// paint the outside labels
		if(outsideLabelStyle != 0 &&
			pointingLabelStyle == 0)
		{
			paintOutsideLabels(graphics);
		}

		// paint the pointing labels
		if(pointingLabelStyle != 0)
		{
			paintPointingLabels(graphics);
		}
	}

	private void drawInsideLabel(Graphics graphics, String dispLabel, int i, int j, Font font, FontMetrics labelFontMet)
	{
		int seriesCount = getSeriesCount();
		Point center = centers[(seriesCount > 1) ? j : 0];
		if(center != null)
		{
			double startAngle = startAngles[i][j];
			double endAngle = endAngles[i][j];
			double curAngle = -((startAngle + endAngle) / 2D);

			double displayPercentage = 1.0D;
			int diameter = diameters[(getSeriesCount() == 1) ? 0 : j];

			// get true detached slice size.
			double detSliceDistance = 0.0D;
			if(chart.isSelected(i, j) && startAngle - endAngle < 360D && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED)
				detSliceDistance = ((double)diameter * chart.getDetachedDistance()) / 2D;

			if(display3dOn)
				displayPercentage = (double)(diameter -
					(int)Math.round((double)diameter * (chart.getAngle() / 90D))) / (double)diameter;

			double midAngleInRadians = curAngle * 0.017453292519943295D;

			// Inside labels sit at 35% of the diameter from the center, plus the detach offset,
			// and are scaled vertically in 3D.
			int x = center.x + (int)Math.round(Math.cos(midAngleInRadians) * (double)diameter * 0.35D
				+ Math.cos(midAngleInRadians) * detSliceDistance);
			int y = center.y + (int)Math.round((Math.sin(midAngleInRadians) * (double)diameter * 0.35D
				+ Math.sin(midAngleInRadians) * detSliceDistance) * displayPercentage);

			Dimension labelSize = getLabelSize(dispLabel, labelFontMet);
			int labelX = x - labelSize.width / 2;
			int labelY = y - (labelSize.height / 2 - labelFontMet.getAscent());
			int labelIndex = 0;
			if(seriesCount > 1)
				labelIndex = j;

			// check the color
			Color c = chart.getInsideLabelColor(labelIndex);

			// try to retrieve the general color
			if(c == null)
				c = chart.getInsideLabelColor(-1);

			// default color to remain readable.
			if(c == null)
			{
				c = chart.getSampleColor((seriesCount == 1) ? j : i);
				// Dark slices (average of the color components at or below 110) get white text,
				// and others get black.
				int blend = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
				if(blend > 110)
					c = Color.black;
				else
					c = Color.white;
			}

			graphics.setColor(c);
			paintLabel(graphics, dispLabel, labelX, labelY, labelSize, 0, 0, false);
		}
	}

	private void paintOutsideLabels(Graphics graphics)
	{
		Font font = getFont("outsideLabelFont");
		FontMetrics labelFontMet = getFontMetrics(font);
		graphics.setFont(font);

		int len = getSampleCount();
		int seriesCount = getSeriesCount();

		// store the bounds of the labels of the first series or first sample.
		Rectangle firstLabelBounds[] = new Rectangle[len];

		// code to check for conflict points.
		// this code is to ensure we do not paint a label over another label.
		Rectangle conflictList[] = new Rectangle[len];
		for(int i = 0; i < len; i++)
		{
			conflictList[i] = new Rectangle(-10, -10, -10, -10);
			// a first label skipped for want of a value conflicts with nothing.
			firstLabelBounds[i] = new Rectangle(-10, -10, -10, -10);
		}

		// draw outside labels
		for(int i = 0; i < seriesCount; i++)
		{
			for(int k = 0; k < len; k++)
			{
				ChartSample cData = chart.getSample(i, k);

				// skip samples without a value.
				if(cData == null || cData.value == null || cData.value.isNaN())
					continue;

				Point center = centers[(seriesCount > 1) ? k : 0];
				if(center == null)
					return;
				String dispLabel;
	
				dispLabel = chart.constructLabel(i, k, OUTSIDE, true, null);
	
				double startAngle = startAngles[i][k];
				double endAngle = endAngles[i][k];
	
				double curAngle = -((startAngle + endAngle) / 2D);
	
				double displayPercentage = 1.0D;
				int diameter = diameters[(seriesCount == 1) ? 0 : k];
	
				if(display3dOn)
					displayPercentage = (double)(diameter -
						(int)Math.round((double)diameter * (chart.getAngle() / 90D))) / (double)diameter;
	
				// get true detached slice size.
				double detSliceDistance = 0.0D;
				if(chart.isSelected(i, k) && startAngle - endAngle < 360D && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED)
					detSliceDistance = ((double)diameter * chart.getDetachedDistance()) / 2D;
	
				// Angles are normalized to 0..360 so the eight 45-degree sectors below can pick an
				// anchor for each label.
				curAngle = (curAngle + 360D) % 360D;
	
				double midAngleInRadians = curAngle * 0.017453292519943295D;
	
				Dimension labelSize = getLabelSize(dispLabel, labelFontMet);
	
				int x = center.x + (int)Math.round(Math.cos(midAngleInRadians) * (double)diameter * 0.5D
					+ Math.cos(midAngleInRadians) * detSliceDistance);
				int y = center.y + (int)Math.round((Math.sin(midAngleInRadians) * (double)diameter * 0.5D
					+ Math.sin(midAngleInRadians) * detSliceDistance) * displayPercentage);

				y -= labelSize.height / 2;
	
				int labelX;
				int labelY;

				// create a 5 percent (at least 10 pixel) rim around the labelX and labelY
				// to accomodate the label but not free floating.
				double rim = Math.max((double)diameter * 0.05D, 10D);
	
				if(curAngle > 292.5 && curAngle <= 337.5)
				{
					labelX = (int)(x + rim * (Math.cos(midAngleInRadians)));
					labelY = (int)(y + (rim * (Math.sin(midAngleInRadians)) - labelSize.height / 2));
				}
				else if(curAngle > 247.5 && curAngle <= 292.5)
				{
					labelX = (int)(x + (rim * (Math.cos(midAngleInRadians)) - labelSize.width / 2));
					labelY = (int)(y + (rim * (Math.sin(midAngleInRadians)) - labelSize.height / 2));
				}
				else if(curAngle > 202.5 && curAngle <= 247.5)
				{
					labelX = (int)(x + (rim * (Math.cos(midAngleInRadians)) - labelSize.width));
					labelY = (int)(y + (rim * (Math.sin(midAngleInRadians)) - labelSize.height / 2));
				}
				else if(curAngle > 157.5 && curAngle <= 202.5)
				{
					labelX = (int)(x + (rim * (Math.cos(midAngleInRadians)) - labelSize.width));
					labelY = (int)(y + ((rim * Math.sin(midAngleInRadians))));
				}
				else if(curAngle > 112.5 && curAngle <= 157.5)
				{
					labelX = (int)(x + (rim * (Math.cos(midAngleInRadians)) - labelSize.width));
					labelY = (int)(y + (rim * (Math.sin(midAngleInRadians)) + labelSize.height / 2));
				}
				else if(curAngle > 67.5 && curAngle <= 112.5)
				{
					labelX = (int)(x + (rim * (Math.cos(midAngleInRadians)) - labelSize.width / 2));
					labelY = (int)(y + (rim * (Math.sin(midAngleInRadians)) + labelSize.height / 2));
				}
				else if(curAngle > 22.5 && curAngle <= 67.5)
				{
					labelX = (int)(x + (rim * (Math.cos(midAngleInRadians))));
					labelY = (int)(y + (rim * (Math.sin(midAngleInRadians)) + labelSize.height / 2));
				}
				else
				{
					labelX = (int)(x + (rim * (Math.cos(midAngleInRadians))));
					labelY = (int)(y + (rim * (Math.sin(midAngleInRadians))));
				}
	
				// if the labels are 3D then adjust Y to make it appear rolled back.
				if(display3dOn)
					if(curAngle > 7 && curAngle < 173)
						labelY += (int)Math.round(diameter * chart.getDepth() * (chart.getAngle() / 90D));
	
				int labelIndex = 0;
				if(seriesCount > 1)
					labelIndex = k;
	
				// check the color
				Color c = chart.getOutsideLabelColor(labelIndex);
	
				// try to retrieve the general color
				if(c == null)
					c = chart.getOutsideLabelColor(-1);
	
				// default color to remain readable.
				if(c == null)
				{
					c = chart.getForeground();
				}
	
				graphics.setColor(c);
	
				// check if the label location is conflicting
				// with any other labels.
				Rectangle newBounds = new Rectangle(labelX, labelY, labelSize.width, labelSize.height);
	
				// determine all the potential conflicts for the label
				Rectangle potentialConflict = new Rectangle();
				// With one series, every label is checked against conflictList[0], which holds the
				// last label painted, so only consecutive neighbours are tested.
				if(seriesCount == 1)
					potentialConflict = newBounds.intersection(conflictList[0]);
				else
					potentialConflict = newBounds.intersection(conflictList[k]);
	
				// if the potential conflict is showing no width
				// and height then it is not conflicting and go ahead paint label.
				boolean goAheadPaint = (potentialConflict.width > 0 && potentialConflict.height > 0) ? false : true;
				potentialConflict = new Rectangle();
	
				// if we are not painting the first series make sure
				// it doesn't interfere with the first ones we painted.
				if(seriesCount != 0 || k != 0)
				{
					if(!(seriesCount > 0 && i == 0))
					{
						// now check for potential conflicts between the current label we are painting and the first one.
						if(seriesCount == 1)
							potentialConflict = newBounds.intersection(firstLabelBounds[0]);
						else
							potentialConflict = newBounds.intersection(firstLabelBounds[k]);
						goAheadPaint &= (potentialConflict.width > 0 && potentialConflict.height > 0) ? false : true;
					}
				}
	
				if(goAheadPaint)
				{
					// if the go ahead is still true after checking for conflicts then do paint.
					paintLabel(graphics, dispLabel, labelX, labelY + labelFontMet.getAscent(), labelSize, 0, 0, false);
	
					if(seriesCount == 1)
					{
						conflictList[0] = newBounds;
					}
					else
					{
						conflictList[k] = newBounds;
					}
				}
	
				// if we are painting the first series or the first sample have a place holder in the label collection.
				if(seriesCount == 1 && k == 0)
				{
					firstLabelBounds[0] = newBounds;
				}
				else if(seriesCount > 1 && i == 0)
				{
					firstLabelBounds[k] = newBounds;
				}
			} // iterate through the samples or pie charts.
		} // iterate through the series.
	}

	// draw the pointing labels around the pie chart.
	private void paintPointingLabels(Graphics graphics)
	{
		// check if we do not want to paint pointing labels
		// if we do not then return.
		if(!(chart.isPercentLabelsOn() && chart.getPercentLabelStyle() == POINTING ||
			chart.isSampleLabelsOn() && chart.getSampleLabelStyle() == POINTING ||
			chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == POINTING ||
			chart.isValueLabelsOn() && chart.getValueLabelStyle() == POINTING))
			return;

		Font font = getFont("pointingLabelFont");
		FontMetrics labelFontMet = getFontMetrics(font);
		graphics.setFont(font);

		int seriesCount = getSeriesCount();
		int sampleCount = getSampleCount();

		// the number of pie charts
		int pieCount = seriesCount;

		if(pieCount <= 1)
			pieCount = 1;
		else
			pieCount = sampleCount;

		// the number of slices in each pie chart
		int sliceCount = 1;

		if(seriesCount <= 1)
			sliceCount = sampleCount;
		else
			sliceCount = seriesCount;

		for(int i = 0; i < pieCount; i++)
		{
			if(centers[i] == null)
				continue;

			String labels[] = new String[sliceCount];
			Dimension labelSizes[] = new Dimension[sliceCount];
			Point labelPositions[] = new Point[sliceCount];
			// the points on the slices where the label lines end.
			Point labelTrianglePositions[] = new Point[sliceCount];
			double labelAngles[] = new double[sliceCount];

			for(int j = 0; j < sliceCount; j++)
			{
				double startAngle, endAngle;
				if(getSeriesCount() == 1)
				{
					startAngle = startAngles[0][j];
					endAngle = endAngles[0][j];
				}
				else // multiple series
				{
					startAngle = startAngles[j][i];
					endAngle = endAngles[j][i];
				}

				double curAngle = -((startAngle + endAngle) / 2D);
				labelAngles[j] = curAngle;

				ChartSample cData = null;

				if(seriesCount == 1)
					cData = chart.getSample(0, j);
				else
					cData = chart.getSample(j, i);

				// skip samples without a value.
				if(cData == null || cData.value == null || cData.value.isNaN())
					continue;

				// determine label
				if(seriesCount == 1)
					labels[j] = chart.constructLabel(0, j, POINTING, true, null);
				else
					labels[j] = chart.constructLabel(j, i, POINTING, true, null);

				double displayPercent = 1D; // y scale to fake the 3D look
				int diameter = diameters[(pieCount == 1) ? 0 : i];

				if(display3dOn)
				{
					displayPercent = (double)(diameter -
						(int)Math.round((double)diameter * (chart.getAngle() / 90D))) / (double)diameter;
				}

				double detachedSlice = 0.0D;
				boolean selected = false;

				if(seriesCount == 1)
					selected = chart.isSelected(0, j);
				else
					selected = chart.isSelected(j, i);

				// get true detached slice size.
				if(selected && startAngle - endAngle < 360D && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED)
					detachedSlice = ((double)diameter * chart.getDetachedDistance()) / 2D;

				// Negative mid angles are shifted by 360 so that the side checks below work in the
				// 0..630 range.
				double midAngleInRadians = (curAngle + (curAngle < 0.0 ? 360.0 : 0.0)) * 0.017453292519943295D;

				labelSizes[j] = getLabelSize(labels[j], labelFontMet);

				double xt = centers[i].x + (diameter / 2D + detachedSlice) * Math.cos(midAngleInRadians);
				// The radius is enlarged by one pixel so the line end sits just outside the edge.
				// It is scaled by displayPercent to follow the flattened 3D ellipse.
				double yt = centers[i].y + ((diameter + 2) / 2D + detachedSlice) * Math.sin(midAngleInRadians) * displayPercent;

				int labelXpos = 0;
				int labelYpos = 0;

				// if we are between 90 and 270 or 450 and 630 degrees then we're on the left.
				if((labelAngles[j] >= 90.0D && labelAngles[j] < 270.0D) || (labelAngles[j] >= 450.0D && labelAngles[j] < 630.0D))
					labelXpos = centers[i].x - diameter / 2 - labelGap - labelSizes[j].width;
				else
					labelXpos = centers[i].x + diameter / 2 + labelGap;

				labelYpos = (int)(yt - labelSizes[j].height / 2D +
					labelFontMet.getAscent());

				labelTrianglePositions[j] = new Point((int)xt, (int)yt);
				labelPositions[j] = new Point(labelXpos, labelYpos);
			} // end for-each label (j)

			int topLabel = 0; // for finding the label closest to the top
			int rightLabel = 0;

			for(int j = sliceCount - 1; j >= 0; j--)
			{
				if(labels[j] == null)
					continue;
				// Finds the label whose angle is closest to 12 o'clock by shifting angles by 90
				// and comparing them mod 360.
				if(( (labelAngles[j] + 90) % 360 ) < ( (labelAngles[topLabel] + 90) % 360 ))
					topLabel = j;
			}

			for(int j = 0; j < sliceCount; j++)
			{
				if(labels[j] == null)
					continue;
				if(( (labelAngles[j] + 90) % 360 ) > ( (labelAngles[rightLabel] + 90) % 360 ))
					rightLabel = j;
			}

			String labelsLeft[] = new String[sliceCount];
			String labelsRight[] = new String[sliceCount];

			Dimension labelGroupSizeLeft[] = new Dimension[sliceCount];
			Dimension labelGroupSizeRight[] = new Dimension[sliceCount];
			Point labelPointsLeft[] = new Point[sliceCount];
			Point labelPointsRight[] = new Point[sliceCount];
			Point labelTriPointsLeft[] = new Point[sliceCount];
			Point labelTriPointsRight[] = new Point[sliceCount];
			double labelAnglesLeft[] = new double[sliceCount];
			double labelAnglesRight[] = new double[sliceCount];

			int leftCount = 0;
			int rightCount = 0;

			// Starting from the top label, labels are collected in slice order while they are on
			// one half. The walk stops collecting at the first label outside that half, but the
			// index does not advance past it.
			for(int j = 0; j < sliceCount; j++)
			{
				// if we are between -90 and 90 or 270 and 450 then we're on the right.
				if((labelAngles[topLabel] >= -90.0D && labelAngles[topLabel] < 90.0D) || (labelAngles[topLabel] >= 270.0D && labelAngles[topLabel] < 450.0D))
				{
					if(labels[topLabel] != null && !labels[topLabel].equals(""))
					{
						labelsLeft[leftCount] = labels[topLabel];
						labelPointsLeft[leftCount] = labelPositions[topLabel];
						labelGroupSizeLeft[leftCount] = labelSizes[topLabel];
						labelTriPointsLeft[leftCount] = labelTrianglePositions[topLabel];
						labelAnglesLeft[leftCount] = labelAngles[topLabel];
						++leftCount;
					}
					topLabel = (topLabel == sliceCount - 1) ? 0 : topLabel + 1;
				}
			}

			for(int j = 0; j < sliceCount; j++)
			{
				if((labelAngles[rightLabel] >= 90.0D && labelAngles[rightLabel] < 270.0D) || (labelAngles[rightLabel] >= 450.0D && labelAngles[rightLabel] < 630.0D))
				{
					if(labels[rightLabel] != null && !labels[rightLabel].equals(""))
					{
						labelsRight[rightCount] = labels[rightLabel];
						labelPointsRight[rightCount] = labelPositions[rightLabel];
						labelGroupSizeRight[rightCount] = labelSizes[rightLabel];
						labelTriPointsRight[rightCount] = labelTrianglePositions[rightLabel];
						labelAnglesRight[rightCount] = labelAngles[rightLabel];
						++rightCount;
					}
					rightLabel = (rightLabel == 0) ? (sliceCount - 1) : (rightLabel - 1);
				}
			}

			arrangeLabels(i, labelPointsLeft, labelGroupSizeLeft, labelTriPointsLeft, centers[i], leftCount, labelFontMet);
			arrangeLabels(i, labelPointsRight, labelGroupSizeRight, labelTriPointsRight, centers[i], rightCount, labelFontMet);

			// check the color
			Color c = chart.getPointingLabelColor(i);

			// try to retrieve the general color
			if(c == null)
				c = chart.getPointingLabelColor(-1);

			// default color to remain readable.
			if(c == null)
				c = this.chart.getForeground();

			graphics.setColor(c);

			for(int s = 0; s < leftCount; s++)
			{
				if(labelPointsLeft[s] == null)
					continue;

				// draw the lines connecting the label to the pie slice.

				// variables to reduce confusion.
				int labelLeftX, labelMidY;
				int sliceX, runY, sliceY;
				double angleRad = 0.0D;

				labelLeftX = labelPointsLeft[s].x - 2;
				labelMidY = labelPointsLeft[s].y - labelFontMet.getAscent() + labelGroupSizeLeft[s].height / 2 + 1;
				sliceX = labelTriPointsLeft[s].x + 2;
				runY = labelTriPointsLeft[s].y + 1;
				sliceY = labelTriPointsLeft[s].y + 1;
				angleRad = labelAnglesLeft[s] * 0.017453292519943295D;

				// check whether label is further from the center than the slice point.
				if((sliceY > centers[i].y && labelMidY > sliceY) || (sliceY <= centers[i].y && labelMidY < sliceY))
				{
					// go along the slice angle and then straight across to the label.
					int bendX = sliceX + Math.max(Math.min((int)((labelMidY - sliceY) / Math.tan(angleRad)), labelLeftX - sliceX - labelGap / 2), 0);
					int bendY = labelMidY;

					if(labelLeftX > sliceX)
					{
						graphics.drawLine(labelLeftX, labelMidY, bendX, bendY);
						graphics.drawLine(bendX, bendY, sliceX, sliceY);
					}
				}
				else
				{
					// start just outside pie, then go straight across then drop accordingly.
					int runLength = (diameters[i] / 2 - (sliceX - centers[i].x)) / 3;
					int slantStartX = Math.max(sliceX, labelLeftX - labelGap / 2);
					int runStartX = sliceX + Math.max(0, runLength);
					
					if(labelLeftX > sliceX)
					{
						graphics.drawLine(labelLeftX, labelMidY, slantStartX, labelMidY);
						graphics.drawLine(slantStartX, labelMidY, runStartX, runY);
						graphics.drawLine(runStartX, runY, sliceX, sliceY);
					}
				}

				paintLabel(graphics, labelsLeft[s], labelPointsLeft[s].x, labelPointsLeft[s].y, labelGroupSizeLeft[s], 0, 0, false);
			}

			for(int s = 0; s < rightCount; s++)
			{
				if(labelPointsRight[s] == null)
					continue;

				// draw the lines connecting the label to the pie slice.

				// variables to reduce confusion.
				int labelMidY, labelRightX;
				int sliceX, runY, sliceY;
				double angleRad = 0.0D;

				labelRightX = labelPointsRight[s].x + labelGroupSizeRight[s].width;
				sliceX = labelTriPointsRight[s].x;
				runY = labelTriPointsRight[s].y + 1;
				sliceY = labelTriPointsRight[s].y + 1;
				labelMidY = labelPointsRight[s].y - labelFontMet.getAscent() + labelGroupSizeRight[s].height / 2 + 1;
				angleRad = labelAnglesRight[s] * 0.017453292519943295D;

				// check whether label is further from the center than the slice point.
				if((sliceY > centers[i].y && labelMidY > sliceY) || (sliceY <= centers[i].y && labelMidY < sliceY))
				{
					// go along the slice angle and then straight across to the label.
					int bendX = sliceX + Math.min(Math.max((int)((labelMidY - sliceY) / Math.tan(angleRad)), labelRightX - sliceX + labelGap / 2), 0);
					int bendY = labelMidY;

					if(sliceX > labelRightX)
					{
						graphics.drawLine(labelRightX, labelMidY, bendX, bendY);
						graphics.drawLine(bendX, bendY, sliceX, sliceY);
					}
				}
				else
				{
					// start just outside pie, then go straight across then drop accordingly.
					int runLength = (diameters[i] / 2 - (centers[i].x - sliceX)) / 3;
					int slantStartX = Math.min(sliceX, labelRightX + labelGap / 2);
					int runStartX = sliceX - Math.max(0, runLength);

					if(sliceX > labelRightX)
					{
						graphics.drawLine(labelRightX, labelMidY, slantStartX, labelMidY);
						graphics.drawLine(slantStartX, labelMidY, runStartX, runY);
						graphics.drawLine(runStartX, runY, sliceX, sliceY);
					}
				}

				paintLabel(graphics, labelsRight[s], labelPointsRight[s].x, labelPointsRight[s].y, labelGroupSizeRight[s], 0, 0, false);
			}
		}
	}

	// method determines whether the pointing labels are overlapping
	// and adjusts them accordingly. it also will take the appropriate
	// measure of removing labels in order to keep the labels within the cell.
	private void arrangeLabels(int i, Point labelPoints[], Dimension labelGroupSize[],
		Point labelTriPoints[], Point center, int count, FontMetrics metrics)
	{
		if(labelPoints == null || labelGroupSize == null || labelTriPoints == null || count < 1)
			return;

		// make sure the top and bottom labels are not touching the bounds.
		labelPoints[0].y = Math.max(labelPoints[0].y, cellBounds[i].y + metrics.getAscent());
		labelPoints[count - 1].y = Math.min(labelPoints[count - 1].y, (cellBounds[i].y + cellBounds[i].height - labelGroupSize[count - 1].height + metrics.getAscent()));

		int totalH = labelGroupSize[0].height;
		for(int j = 1; j < count; j++)
			totalH += (labelGroupSize[j].height + 10); // 10 pixel space

		int apparentHeight = diameters[i];
		if(display3dOn)
		{
			// get depth from the pie border to the edge.
			int shadowDistance = (int)Math.round(diameters[i] * chart.getDepth() * (chart.getAngle() / 90D));

			// scale the height by the aspect ratio and
			// increase it by the shadow depth divided by 2.
			apparentHeight = (int)Math.round((double)diameters[i] * aspectRatio + shadowDistance / 2);
		}

		// the top point of the ellipse is the height less the height of the ellipse.
		int pieTop = center.y - apparentHeight / 2;

		// The labels fit beside the pie's apparent height, so overlaps are spread out. Otherwise,
		// labels are dropped and the rest are re-spaced across the cell.
		if(totalH <= apparentHeight)
		{
			// diff is the free space above the first label that overlapping labels further down
			// can use by pushing earlier labels up.
			int diff = labelPoints[0].y - (pieTop + metrics.getAscent());

			for(int j = 1; j < count; j++)
			{
				int off = labelPoints[j].y - (labelPoints[j - 1].y + labelGroupSize[j - 1].height) - 10;

				if(off > 0) // then there is extra space already available
					diff += off;
				else if(off < 0)
				{
					// there is "off" overlap so if overlap is less then diff
					// redistribute the labels above until the diff is consumed.
					// if the diff is not consumed completely just recenter
					// the label and carry on.
					if(-off < diff)
					{
						diff += off;

						for(int k = j; k > 0; --k)
						{
							// first case is the first item on the list so just use the top point as factor.
							if(k == 1)
								off += labelPoints[k - 1].y - (pieTop + metrics.getAscent());
							else
								off += labelPoints[k - 1].y - (labelPoints[k - 2].y + labelGroupSize[k - 2].height) - 10;

							labelPoints[k - 1].y = labelPoints[k].y - labelGroupSize[k - 1].height - 10;

							if(off >= 0) // then adjustments were enough to shift down
								break;
						}
					}
					else // push the labels down below each other.
					{
						for(int k = 1; k <= j; k++)
							labelPoints[k].y = labelPoints[k - 1].y + labelGroupSize[k - 1].height + 10;

						diff = 0;
					}
				}
			}
		}
		else
		{
			// take labels out of the list by marking the point as null.
			// if the point is null then the paint is skipped.
			int labelCount = count;

			// while the labels are higher than the cell drop labels from the list and reduce count.
			while(totalH > cellBounds[i].height)
			{
				// calculate which label to remove from the list.
				int labelIndex = labelCount / 2;

				// if there is a remainder then oscillate the labels.
				if(labelCount % 2 == 1)
					labelIndex = count - labelIndex;

				// A null point marks a dropped label; the painting loops skip nulls.
				labelPoints[count - labelIndex] = null;

				// now drop the label from the height requirement and adjust label count.
				totalH -= labelGroupSize[count - labelIndex].height + 10;
				labelCount--;
			}

			// knowing how many labels now remain allocate each one a new
			// position with proper spacing center justified within the area.

			// determine the leftover area calculate top and bottom padding space.
			int space = (cellBounds[i].height - totalH) / 2;

			// determine the top point.
			int lastPoint = cellBounds[i].y + metrics.getAscent() + space;

			// redistribute the position of all un-null labels accordingly.
			for(int j = 0; j < count; j++)
			{
				// continue; if we encounter a null point.
				if(labelPoints[j] == null)
					continue;

				labelPoints[j].y = lastPoint;
				lastPoint += (labelGroupSize[j].height + 10);
			}
		}
	}

	// check if the click happened within the legend or the pie bounds.
	public ChartSample checkSelection(Point clickPoint)
	{
		// get out instantly if the point is null, dont even need to continue.
		if(clickPoint == null)
			return null;

		// make sure the selection point is no longer set here.
		seriesIndex = -1;
		sampleIndex = -1;

		ChartSample cData = super.checkSelection(clickPoint);

		int seriesCount = getSeriesCount();
		int sampleCount = getSampleCount();

		// check the legend
		if(cData == null)
		{
			int selected = legendRenderer.getSelectedElement(clickPoint, legend);
			if(selected > -1)
			{
				if(seriesCount > 1 || chart.chartType.equals("line") || chart.legendOnly)
				{
					cData = new ChartSample(-1);
					cData.setSeries(selected);
				}
				else if(selected < sampleCount)
				{
					cData = this.chart.getSample(0, selected);

					if(cData != null)
						cData.setSeries(-1);
				}
				else if(selected >= sampleCount)
					sampleIndex = -1;
				else
					cData = this.chart.getSample(0, selected);
			}
		}

		// check the pies.
		if(cData == null)
		{
			int chartIndex = -1;
			int i, j;

			for(i = 0; pieBounds != null && i < pieBounds.length; i++)
			{
				Rectangle chartRect = pieBounds[i];
				if(chartRect != null && chartRect.contains(clickPoint))
					chartIndex = i;

				if(chartIndex >= 0)
					break;
			}

			// check if the point is inside a slice of the pie
			if(chartIndex >= 0)
			{
				// convert the click point to a point in relation to center
				// so that we make less processor calculations in each test.
				clickPoint.x -= centers[chartIndex].x;
				clickPoint.y -= centers[chartIndex].y;

				int diameter = diameters[chartIndex];
				double displayPercentage = 1.0;

				if(display3dOn)
				{
					// convert the click point to reduce the height so that it
					// is virtually two dimensional and easier to calculate.
					displayPercentage = (double)diameter /
						(double)(diameter -
						(int)Math.round((double)diameter * (chart.getAngle() / 90D)));

					clickPoint.y = (int)Math.round((double)clickPoint.y * displayPercentage);
				}

				// calculate the angle at which the click point
				// was detected.
				double angle = -(Math.atan2(clickPoint.y, clickPoint.x) * 57.29577951308232D);

				// the slice angles start at 90 and decrease, so an angle
				// between 90 and 180 is moved below -180.
				if(angle > 90 && angle <= 180)
					angle = -360 + angle;

				double midAngle = 0;

				double startAngle = 0;
				double endAngle = 0;

				if(seriesCount == 1)
				{
					for(i = 0; i < sampleCount; i++)
					{
						startAngle = startAngles[0][i];
						endAngle = endAngles[0][i];

						if(angle <= startAngle && angle > endAngle ||
							angle - 360 <= startAngle && angle - 360 > endAngle ||
							angle + 360 <= startAngle && angle + 360 > endAngle)
						{
							cData = this.chart.getSample(0, i);
							midAngle = (startAngle + endAngle) / 2D;
							break;
						}
					}
				}
				else
				{
					for(j = 0; j < seriesCount; j++)
					{
						startAngle = startAngles[j][chartIndex];
						endAngle = endAngles[j][chartIndex];

						if(angle <= startAngle && angle > endAngle ||
							angle - 360 <= startAngle && angle - 360 > endAngle ||
							angle + 360 <= startAngle && angle + 360 > endAngle)
						{
							cData = this.chart.getSample(j, chartIndex);
							midAngle = (startAngle + endAngle) / 2D;
							break;
						}
					}
				}

				// if the pie is selected and the detached style
				// is set then the click point must
				// be adjusted so that the point lines up in
				// the slice once the slice is detached.
				if(cData != null && cData.isSelected() && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED)
				{
					double midAngleInRadians = midAngle * 0.017453292519943295D;
					double detachedDistance = chart.getDetachedDistance();

					// now change the point location accordingly.
					clickPoint.x -= Math.cos(midAngleInRadians) * diameters[chartIndex] * 0.5D * detachedDistance;
					clickPoint.y += Math.sin(midAngleInRadians) * diameters[chartIndex] * 0.5D * detachedDistance;

					angle = -(Math.atan2(clickPoint.y, clickPoint.x) * 57.29577951308232D);

					if(angle > 90 && angle <= 180)
						angle = -360 + angle;

					if(angle <= startAngle && angle > endAngle ||
						angle - 360 <= startAngle && angle - 360 > endAngle ||
						angle + 360 <= startAngle && angle + 360 > endAngle || (endAngle > startAngle) &&
						(angle <= startAngle || angle >= endAngle))
						; // if the click was still within slice bounds then carry on.
					else
						return null;
				}

				double centerDistance = Math.sqrt((clickPoint.x * clickPoint.x) + (clickPoint.y * clickPoint.y));

				// if the click point is further from the center than
				// half the diameter of the pie then it is outside the pie.
				if(centerDistance > diameters[chartIndex] / 2)
					return null;
			}
		}

		if(cData != null)
		{
			sampleIndex = cData.getIndex();
			seriesIndex = cData.getSeries();
			lastPoint = clickPoint;
		}
		else
		{
			sampleIndex = -1;
			seriesIndex = -1;
		}

		return cData;
	}

	// find the pie under the mouse when pressed,
	// then rotate that pie by the change in angle while dragging.
	protected void handlePieRotation(AWTEvent event)
	{
		int seriesCount = getSeriesCount();

		switch(event.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				ChartSample cData = checkSelection(((MouseEvent)event).getPoint());
				draggedPieIndex = 0;

				// With one series every click rotates pie 0. Otherwise the clicked sample picks
				// the pie, which becomes -1 if the sample index is -1.
				if(seriesCount != 1 && cData != null)
					draggedPieIndex = cData.getIndex();

				if(draggedPieIndex != -1)
				{
					int clickPointX = ((MouseEvent)event).getX();
					int clickPointY = ((MouseEvent)event).getY();

					int distX = clickPointX - centers[draggedPieIndex].x;
					int distY = clickPointY - centers[draggedPieIndex].y;

					dragAngle = -(Math.atan2(distY, distX) * 57.29577951308232D);

					// if no slice was pressed the drag is ignored.
					if(cData == null)
						dragAngle = Double.NaN;
				}
				else
					dragAngle = Double.NaN;

				// take a timestamp
				lastDragTime = System.currentTimeMillis();

				return;

			case MouseEvent.MOUSE_DRAGGED:
				int clickPointX = ((MouseEvent)event).getX();
				int clickPointY = ((MouseEvent)event).getY();

				if(Double.isNaN(dragAngle))
				{
					// the drag was started outside a slice
					// so it was rejected.
					return;
				}

				int distX = clickPointX - centers[draggedPieIndex].x;
				double angle = -(Math.atan2(clickPointY - centers[draggedPieIndex].y, distX) * 57.29577951308232D);

				double dif = angle - dragAngle;

				if(Math.abs(dif) >= 2D)
				{
					// increase intervals to two.
					rotations[draggedPieIndex] += dif - dif % 2D;

					// Subtracting 360 and then taking the remainder keeps rotations within
					// -360..0, because Java's % keeps the sign of the dividend.
					rotations[draggedPieIndex] -= 360D;

					rotations[draggedPieIndex] = rotations[draggedPieIndex] % 360D;

					// change the starting angle for future rotations.
					dragAngle = angle;
				}

				// Fast drawing is turned off once more than 150 ms have passed since the press.
				if(System.currentTimeMillis() - lastDragTime > 150L)
					chart.fastDrawing = false;

				chart.needRender = true;
				chart.repaint();

				return;
		}
	}

	protected boolean isAnyFloatingLabelsOn(int colorIndex)
	{
		int valueLabelStyle = chart.getValueLabelStyle();
		int sampleLabelStyle = chart.getSampleLabelStyle();
		int seriesLabelStyle = chart.getSeriesLabelStyle();

		return (this.chart.isValueLabelsOn(colorIndex) && valueLabelStyle == FLOATING) |
			(this.chart.isSampleLabelsOn() && (sampleLabelStyle == FLOATING || sampleLabelStyle == BELOW_AND_FLOATING)) |
			(this.chart.isSeriesLabelsOn() && seriesLabelStyle == FLOATING);
	}
}
