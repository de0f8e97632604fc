package engine.ui.canvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that joins the game to the phone: it keeps the keys pressed during a frame,
 * the images of the current screen, and the drawing helpers the screens use.
 */
public abstract class BaseCanvas extends Canvas {
    /**
     * The game's canvas once it is built; before that a blank one, so that the screen size can be
     * read as soon as this class loads.
     */
    public static Canvas canvas = new Canvas() {
        protected void paint(Graphics graphics) {
        }
    };
    public static Image[] images = new Image[17];
    public static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The image pack: a 4-byte count, then for each image id from 0 a 4-byte length and that many
    // bytes of PNG.
    private static byte[][] imagePack;

    /**
     * The last key of this frame as a positive code, or -1 for none. Phones give Up and Down the
     * codes -1 and -2, so the raw code can't be kept here.
     */
    public int lastKey = -1;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean select;
    // left soft key
    public boolean softKey;
    // right soft key
    public boolean back;

    protected BaseCanvas(MIDlet midlet) {
        setFullScreenMode(true);
        canvas = this;
    }

    public abstract void renderScreen(Graphics graphics);

    public abstract void pause();

    public abstract void resume();

    protected void paint(Graphics graphics) {
        renderScreen(graphics);
    }

    // MicroEmulator also calls this after the canvas is shown again in its own place: it is only
    // hidden when it is no longer shown.
    protected void hideNotify() {
        if (!isShown()) {
            pause();
        }
    }

    protected void showNotify() {
        resume();
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
        }
        up = action == UP;
        down = action == DOWN;
        left = action == LEFT;
        right = action == RIGHT;
        select = action == FIRE;
        softKey = keyCode == -6;
        back = keyCode == -7;
        lastKey = Math.abs(keyCode);
    }

    public final boolean isInputReady() {
        return lastKey != -1;
    }

    /**
     * Ends a frame of the game loop: the keys of this frame are forgotten and the next frame is
     * drawn.
     */
    public final void clearInput() {
        lastKey = -1;
        up = down = left = right = select = softKey = back = false;
        repaint();
    }

    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * Reads a resource by its path; "data://name" stands for "/name". Returns null when it is
     * missing.
     */
    public static byte[] readResource(String path) throws IOException {
        if (path.startsWith("data://")) {
            path = "/" + path.substring(7);
        }
        InputStream in = BaseCanvas.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void loadResources(String path) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readResource(path)));
            imagePack = new byte[in.readInt()][];
            for (int id = 0; id < imagePack.length; id++) {
                imagePack[id] = new byte[in.readInt()];
                in.readFully(imagePack[id]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadResources(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            byte[] png = imagePack[ids[i]];
            images[ids[i]] = Image.createImage(png, 0, png.length);
        }
    }

    public static void releaseResources() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    // Images of other screens are not loaded; drawing one of them draws nothing.
    public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        }
    }

    // Draws the width x height part of image at (sourceX, sourceY) with its top left at (x, y).
    public static void drawRegion(Graphics graphics, Image image, int x, int y, int sourceX, int sourceY, int width, int height) {
        if (image != null) {
            graphics.drawRegion(image, sourceX, sourceY, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public static void fillArea(Graphics graphics, int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public static void fillColoredRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    public static int stringWidth(String text, Font font) {
        return font.stringWidth(text);
    }

    public static int fontHeight(Font font) {
        return font.getHeight();
    }

    public static int imageWidth(Image image) {
        return image.getWidth();
    }

    public static int imageHeight(Image image) {
        return image.getHeight();
    }
}
