package com.bridalix.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** Encodes an AWT Image as a true colour or palette PNG through javax.imageio. */
public class PngEncoder {
    // PNG colour type: 2 true colour RGB, 3 indexed palette
    protected int colorType = 2;

    public PngEncoder() {
    }

    /**
     *  Sets the PNG colour type: 2 for true colour RGB, 3 for an indexed palette.
     *
     * @param  colorType  the colour type
     */
    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /**
     *  Writes the image to the output stream as PNG. A palette image keeps the
     *  exact colours when the image has at most 256 of them.
     *
     * @param  image         the image to encode
     * @param  out           the output stream for the PNG data
     * @exception  IOException
     */
    public void encode(Image image, OutputStream out) throws IOException {
        // Both colour types start from the same opaque RGB copy, so any transparency is dropped
        // here. Each side is at least 1 pixel.
        BufferedImage rgb = draw(image, BufferedImage.TYPE_INT_RGB);
        // Any colour type other than 3 is written as true colour.
        BufferedImage img = (colorType == 3) ? toIndexed(rgb) : rgb;
        ImageIO.write(img, "png", out);
    }

    /** Draws the image into a new BufferedImage of the given type. */
    private static BufferedImage draw(Image image, int type) {
        BufferedImage img = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), type);
        Graphics g = img.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return img;
    }

    /** Builds a palette image from the image's own colours, or the default palette above 256 colours. */
    private static BufferedImage toIndexed(BufferedImage rgb) {
        int w = rgb.getWidth();
        int h = rgb.getHeight();
        int[] pixels = rgb.getRGB(0, 0, w, h, null, 0, w);
        HashMap<Integer, Integer> index = new HashMap<Integer, Integer>();
        byte[] r = new byte[256];
        byte[] g = new byte[256];
        byte[] b = new byte[256];
        byte[] data = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off, so the key is the 24-bit RGB value.
            Integer c = pixels[i] & 0xffffff;
            Integer n = index.get(c);
            if (n == null) {
                // On the 257th distinct colour the exact palette is given up. The image is redrawn
                // into TYPE_BYTE_INDEXED with that type's default palette, and its colours are
                // approximated.
                if (index.size() == 256) {
                    return draw(rgb, BufferedImage.TYPE_BYTE_INDEXED);
                }
                // Indices follow the order of first appearance. Pixels A, B, A give palette A, B
                // and data 0, 1, 0.
                n = index.size();
                index.put(c, n);
                r[n] = (byte)(c >> 16);
                g[n] = (byte)(c >> 8);
                b[n] = (byte)(int)c;
            }
            // Indices 128..255 are stored as negative bytes, and the colour model reads them
            // unsigned.
            data[i] = (byte)(int)n;
        }
        // The palette holds exactly the distinct colours seen, at least one, since the image is at
        // least 1x1.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, index.size(), r, g, b));
        img.getRaster().setDataElements(0, 0, w, h, data);
        return img;
    }
}
