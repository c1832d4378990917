package gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * The pictures the gateway sends: a participant's screen preview (the stand-in has no screen of
 * theirs, so a picture in their colour, its window lit while they present) and a third-party
 * app's icon. Shapes only, no text, so no fonts are needed.
 */
final class Pictures {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Pictures() {
    }

    static Color colourOf(String name) {
        return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
    }

    /** A 320x180 JPEG. */
    static byte[] preview(String name, boolean presenting) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colourOf(name));
        g.fillRect(0, 0, 320, 180);
        g.setColor(presenting ? Color.WHITE : Color.LIGHT_GRAY);
        g.fillRect(24, 20, 272, 140);
        g.setColor(colourOf(name).darker());
        g.fillRect(24, 20, 272, 16);
        for (int line = 0; line < 5; line++) {
            g.fillRect(44, 52 + line * 20, 120 + (name.length() * 17 + line * 41) % 110, 8);
        }
        g.dispose();
        return encode(image, "jpg");
    }

    /** A 64x64 PNG. */
    static byte[] icon(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colourOf(name));
        g.fillRoundRect(0, 0, 64, 64, 16, 16);
        g.setColor(Color.WHITE);
        g.fillOval(18, 18, 28, 28);
        g.dispose();
        return encode(image, "png");
    }

    static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
