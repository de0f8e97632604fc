package engine.ui.scroll;

import javax.microedition.lcdui.Graphics;

/**
 * The rectangle a scrolling list is drawn in, and the scroll bar beside it.
 */
public final class ScrollView {
    public static int left;
    public static int top;
    private static int width;
    private static int height;

    public static void setViewport(int x, int y, int w, int h) {
        left = x;
        top = y;
        width = w;
        height = h;
    }

    /**
     * Fills the viewport with backColor and a track line, then draws a bar whose length and place
     * show which of the total rows, each rowHeight tall, are visible from row first on. The bar
     * is at least minLength long; with alwaysShow false nothing is drawn when every row fits.
     */
    public static void drawScrollBar(Graphics graphics, int total, int first, int rowHeight, int backColor,
            int trackColor, int barColor, int edgeColor, boolean alwaysShow, int minLength) {
        int visible = height / rowHeight;
        if (total <= visible && !alwaysShow) {
            return;
        }
        graphics.setColor(backColor);
        graphics.fillRect(left, top, width, height);
        graphics.setColor(trackColor);
        graphics.fillRect(left + width / 2, top, 1, height);
        int length = Math.max(minLength, total > visible ? height * visible / total : height);
        int y = total > visible ? top + (height - length) * first / (total - visible) : top;
        graphics.setColor(barColor);
        graphics.fillRect(left, y, width, length);
        graphics.setColor(edgeColor);
        graphics.drawRect(left, y, width - 1, length - 1);
    }
}
