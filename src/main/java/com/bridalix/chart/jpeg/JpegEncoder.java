package com.bridalix.chart.jpeg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Encodes an AWT Image as JPEG at a given quality (0..100) through javax.imageio. */
public class JpegEncoder {
    protected Image image;
    protected int quality;
    protected OutputStream out;

    /**
     *  Creates an encoder for the image.
     *
     * @param  image    the image to encode
     * @param  quality  the JPEG quality, 0 (lowest) to 100 (highest)
     * @param  out      the output stream for the JPEG data
     */
    public JpegEncoder(Image image, int quality, OutputStream out) {
        this.image = image;
        this.quality = quality;
        this.out = out;
    }

    /**
     *  Compresses the image and writes the JPEG data to the output stream. The
     *  output stream is not closed.
     *
     * @exception  IOException
     */
    public void Compress() throws IOException {
        // Drawing into a TYPE_INT_RGB copy gives the JPEG writer opaque RGB pixels. Math.max keeps
        // each side at least 1, because getWidth(null) and getHeight(null) return -1 while the
        // size is not yet known.
        BufferedImage img = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        // next() throws NoSuchElementException when no JPEG writer is installed.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // setCompressionQuality only takes effect in explicit mode.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality 0..100 maps to 0.0..1.0, so 75 becomes 0.75.
        param.setCompressionQuality(quality / 100f);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            writer.dispose();
            // Closing the image stream pushes the buffered JPEG data into out.
            ios.close();
        }
    }
}
