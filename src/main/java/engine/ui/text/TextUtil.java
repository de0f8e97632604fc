package engine.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits text into lines.
 */
public final class TextUtil {

    // Every separator starts a new entry, so empty lines keep their place.
    public static String[] split(String text, String separator) {
        Vector<String> parts = new Vector<String>();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Breaks text into lines no wider than width in font: between words where it can, inside a
     * word that is wider than a whole line.
     */
    public static String[] wrap(Font font, String text, int width) {
        Vector<String> lines = new Vector<String>();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            int lastSpace = -1;
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != ' ' && lastSpace > start) {
                end = lastSpace;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
