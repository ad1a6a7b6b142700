package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    Sprite(Image img) {
        this.image = img;
    }

    public final void draw(Graphics g, int xPos, int yPos, int transform) {
        // Only the two low bits are honoured, so the transform is limited to none, flip and the
        // two flips combined; bit 1 mirrors horizontally and bit 0 vertically.
        transform &= 3;
        // A mirrored frame places its far edge at the anchor, so the origin moves back by offset
        // plus width.
        xPos += (transform & 2) != 0 ? -(this.offsetX + this.width) : this.offsetX;
        yPos += (transform & 1) != 0 ? -(this.offsetY + this.height) : this.offsetY;
        int w = this.width;
        int h = this.height;
        short u = this.srcX;
        short v = this.srcY;

        // clip left and top
        if (u < 0) {
            // A negative source start shrinks the region and shifts the destination by the same
            // amount, keeping the visible pixels in place; mirrored, those pixels already start at
            // the destination.
            w += u;
            xPos -= (transform & 2) != 0 ? 0 : u;
            u = 0;
        }
        if (v < 0) {
            h += v;
            yPos -= (transform & 1) != 0 ? 0 : v;
            v = 0;
        }

        // clip right and bottom; mirrored, the clipped pixels lie at the destination's start
        int overflow;
        if ((overflow = u + w - this.image.getWidth()) > 0) {
            w -= overflow;
            xPos += (transform & 2) != 0 ? overflow : 0;
        }
        if ((overflow = v + h - this.image.getHeight()) > 0) {
            h -= overflow;
            yPos += (transform & 1) != 0 ? overflow : 0;
        }

        if (w > 0 && h > 0) {
            // Anchored TOP | LEFT, xPos and yPos give the region's top-left corner.
            g.drawRegion(this.image, u, v, w, h, transform, xPos, yPos, Graphics.TOP | Graphics.LEFT);
        }
    }

    private Image image;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short srcX;
    public short srcY;
}
