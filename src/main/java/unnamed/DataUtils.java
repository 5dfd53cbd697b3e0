/*
 * Static helpers for bundled resources and strings. They open classpath streams, decode text
 * stored as little-endian UTF-16 byte pairs, cut strings on a delimiter, and wrap text to a pixel
 * width for a given Font.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class DataUtils {

    // byte-length prefixed string of little-endian UTF-16 characters
    public static final String readString(DataInputStream dis) throws Exception {
        int size = dis.readUnsignedByte();
        // A length byte of 0xff is followed by one ignored byte and then the real length byte. The
        // length counts bytes, so 10 yields five characters.
        if (size == 0xff) {
            dis.readByte();
            size = dis.readUnsignedByte();
        }
        StringBuffer sb = new StringBuffer();
        int count = size >> 1;
        int i = -1;
        while (++i < count) {
            sb.append((char) (dis.read() | (dis.read() << 8)));
        }
        return sb.toString();
    }

    // the four-byte header that leads a data file
    public static final void skipHeader(DataInputStream dis) throws Exception {
        dis.readByte();
        dis.readByte();
        dis.readByte();
        dis.readByte();
    }

    public static final DataInputStream openStream(String path) {
        // The lookup result is wrapped without a null check, so a missing resource shows up only
        // when reading fails.
        InputStream is = path.getClass().getResourceAsStream(path);
        return new DataInputStream(is);
    }

    public static final void closeStream(DataInputStream dis) {
        try {
            if (dis == null) {
                return;
            }
            dis.close();
        } catch (Exception e) {
        }
    }

    // skips the two-byte header, then reads little-endian UTF-16 characters
    public static String readTextResource(String path) {
        DataInputStream dis = DataUtils.openStream(path);
        try {
            StringBuffer sb = new StringBuffer();
            int ch = 0;
            // Discards the first two bytes before the character data.
            dis.read();
            dis.read();
            // read returns -1 at the end of the data, which stops the loop. Each character takes
            // its low byte first and its high byte second.
            while ((ch = dis.read()) >= 0) {
                sb.append((char) (ch | (dis.read() << 8)));
            }
            DataUtils.closeStream(dis);
            return sb.toString();
        } catch (Exception e) {
            // Any failure during reading gives null instead of partial text.
            return null;
        }
    }

    public static String[] split(String data, char delim) {
        String[] arr = null;
        Vector vec = new Vector();
        StringBuffer sb = new StringBuffer();
        // Every delimiter closes a piece, so empty pieces are kept. "a,,b" gives {"a","","b"}, and
        // an empty string gives one empty piece.
        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) == delim) {
                vec.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (data.charAt(i) != delim) {
                    sb.append(data.charAt(i));
                }
            } else {
                sb.append(data.charAt(i));
            }
        }
        vec.addElement(sb.toString());
        arr = new String[vec.size()];
        vec.copyInto(arr);
        return arr;
    }

    public static String[] wrapText(Font font, String text, int maxWidth) {
        return wrapTextAt(font, text, '|', maxWidth);
    }

    private static String[] wrapTextAt(Font font, String text, char delim, int maxWidth) {
        String[] arr = null;
        Vector vec = new Vector();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // A character joins the current line only if the line plus that character fits
            // maxWidth and the character is not the delimiter. Otherwise the line is closed and
            // the character starts the next one; a delimiter is dropped. If the very first
            // character is too wide, an empty line is emitted before it.
            if (font.stringWidth(new StringBuffer(String.valueOf(sb.toString())).append(text.charAt(i)).toString()) <= maxWidth && text.charAt(i) != delim) {
                sb.append(text.charAt(i));
            } else {
                vec.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (text.charAt(i) != delim) {
                    sb.append(text.charAt(i));
                }
            }
        }
        vec.addElement(sb.toString());
        arr = new String[vec.size()];
        vec.copyInto(arr);
        return arr;
    }
}
