package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
  A panel that paints its lightweight children through an off-screen buffer, without clearing
  the screen first, so that repainting a chart does not flicker.
**/
public class NonFlickerPanel extends Panel
{
    private Image buffer;

    public NonFlickerPanel(LayoutManager layout)
    {
        super(layout);
    }

    /** Paints without clearing the background first. */
    public void update(Graphics g)
        {paint(g);}

    /** Paints the children into the buffer, then the buffer to the screen. */
    public void paint(Graphics g)
    {
        Dimension d = getSize();
        // A panel with no area has nothing to paint and cannot back a buffer.
        if(d.width <= 0 || d.height <= 0)
            return;
        // The buffer only grows. A smaller panel reuses the larger image and paints its top-left
        // part.
        if(buffer == null || buffer.getWidth(this) < d.width || buffer.getHeight(this) < d.height)
        {
            release();
            buffer = createImage(d.width, d.height);
        }
        // createImage returns null while the panel is not displayable, so the children are painted
        // directly.
        if(buffer == null)
        {
            super.paint(g);
            return;
        }
        Graphics bg = buffer.getGraphics();
        // Children repaint only the dirty region; the rest of the buffer keeps its earlier pixels.
        bg.setClip(g.getClip());
        super.paint(bg);
        bg.dispose();
        g.drawImage(buffer, 0, 0, this);
    }

    /** Frees the off-screen buffer. */
    public void release()
    {
        if(buffer != null)
            buffer.flush();
        buffer = null;
    }
}
