package com.bridalix.chart;

import java.awt.Color;
import java.io.Serializable;

/**
 Legend Properties
 */
public class Legend implements Serializable {
    public static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3;
    private boolean legendOn;    // turn the graph legend on
    private int legendColumns;
    private int legendPosition = RIGHT;  // Where legend is located
    private boolean legendReverseOn;

    private String[] legendLabels;
    private Color[] legendColors;
    private String[] legendImages;
    private Color[] labelColors;

    /**
     * Define an array of strings to put on the legend.
     */
    public void setLegendLabels(String[] legend) {
        // Stores the caller's array itself, so later changes to it show in the legend.
        legendLabels = legend;
    }

    public String[] getLegendLabels() {
        return legendLabels;
    }

    /**
     * Move the legend to a new position on the chart
     */
    public void setLegendPosition(int position) {
        // Setting the current position again skips validation and leaves the position unchanged.
        if (position != legendPosition) {
            // An invalid value throws before assignment, so the previous position is kept.
            if (position != TOP &&
                    position != BOTTOM &&
                    position != LEFT &&
                    position != RIGHT)
                throw new IllegalArgumentException(
                        "Should be TOP, BOTTOM, LEFT, or RIGHT");
            legendPosition = position;
        }
    }

    public int getLegendPosition() {
        return legendPosition;
    }

    public void setLegendColumns(int columns) {
        // Negative counts are clamped, so -3 is stored as 0.
        legendColumns = Math.max(0, columns);
    }

    public int getLegendColumns() {
        return legendColumns;
    }

    /**
     * Reverse the order of the entries in the legend
     */
    public void setLegendReverseOn(boolean reverse) {
        if (reverse != legendReverseOn)
            legendReverseOn = reverse;
    }

    public boolean isLegendReverseOn() {
        return legendReverseOn;
    }

    public void setLegendOn(boolean legend) {
        if (legend != legendOn)
            legendOn = legend;
    }

    public boolean isLegendOn() {
        return legendOn;
    }

    /**
     * Define an array of colors for the legend entries.
     *
     * @param colors an array of Colors to use in the legend.
     */
    public void setLegendColors(Color[] colors) {
        // Keeps the caller's array, so setLegendColor may write into it until it has to grow.
        legendColors = colors;
    }

    public Color[] getLegendColors() {
        return legendColors;
    }

    /**
     * Define a specific color for a single entry in the legend,
     * growing the color array as needed.
     *
     * @param index the index of the legend entry to be changed
     * @param color the Color object specifying the color to use.
     */
    public void setLegendColor(int index, Color color) {
        // The first call sizes the array just large enough for this index. The index must be
        // non-negative.
        if (legendColors == null)
            legendColors = new Color[index + 1];
        // Grows the array to exactly index + 1 and copies the old entries, so earlier colors are
        // kept and any skipped slots stay null. For example, length 3 and index 5 give length 6,
        // with slots 3 and 4 null.
        if (index >= legendColors.length) {
            Color[] back = legendColors;
            legendColors = new Color[index + 1];
            System.arraycopy(back, 0, legendColors, 0, back.length);
        }
        legendColors[index] = color;
    }

    /**
     * Get the color used for a specific entry in the legend.  This method
     * returns null if no color is set for that index, otherwise it
     * returns the Color object associated with that index.
     *
     * @param index the index identifying a particular legend entry.
     * @return the Color set for the entry specified by the index, or null
     */
    public Color getLegendColor(int index) {
        // Out-of-range and negative indexes give null instead of throwing.
        if (legendColors != null &&
                index >= 0 &&
                index < legendColors.length &&
                legendColors[index] != null)
            return legendColors[index];
        return null;
    }

    /**
     * Define a specific color for a single label in the legend,
     * growing the color array as needed.
     *
     * @param index the index of the label to be changed
     * @param color the Color object specifying the color to use.
     */
    public void setLabelColor(int index, Color color) {
        if (labelColors == null)
            labelColors = new Color[index + 1];
        // Grows like the legend colors: only to index + 1, keeping existing label colors.
        if (index >= labelColors.length) {
            Color[] back = labelColors;
            labelColors = new Color[index + 1];
            System.arraycopy(back, 0, labelColors, 0, back.length);
        }
        labelColors[index] = color;
    }

    /**
     * Get the color used for a specific label in the legend.  This method
     * returns null if no color is set for that index, otherwise it
     * returns the Color object associated with that index.
     *
     * @param index the index identifying a particular label.
     * @return the Color set for the label specified by the index, or null
     */
    public Color getLabelColor(int index) {
        if (labelColors != null &&
                index >= 0 &&
                index < labelColors.length &&
                labelColors[index] != null)
            return labelColors[index];
        return null;
    }


    /**
     * Set the image for a single entry in the legend. Indexes outside
     * 0..999 are ignored.
     *
     * @param index the index of the legend entry
     * @param image the image to use for that entry
     */
    public void setLegendImage(int index, String image) {
        // The cap keeps the array at no more than 1000 slots. Out-of-range calls change nothing
        // and throw nothing.
        if (index < 0 || index >= 1000)
            return; // ignore out-of-range indexes
        if (legendImages == null)
            legendImages = new String[index + 1];
        // Grows to index + 1, which is at most 1000 because of the range check above.
        if (index >= legendImages.length) {
            String[] back = legendImages;
            legendImages = new String[index + 1];
            System.arraycopy(back, 0, legendImages, 0, back.length);
        }
        legendImages[index] = image;
    }

    /**
     * Get the image used for a specific entry in the legend.  This method
     * returns null if no image is set for that index.
     *
     * @param index the index identifying a particular legend entry.
     * @return the image set for that legend entry, or null
     * if no image is set for that entry.
     */
    public String getLegendImage(int index) {
        // Null covers no array, an out-of-range index, and a slot never set.
        if (legendImages != null &&
                index >= 0 &&
                index < legendImages.length)
            return legendImages[index];
        return null;
    }
}
