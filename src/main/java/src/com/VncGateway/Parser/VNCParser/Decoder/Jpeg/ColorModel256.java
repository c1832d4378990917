package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

public class ColorModel256 {

	// 3-bit red, 3-bit green and 2-bit blue scaled to opaque ARGB
	public final static int[] colors = new int[256];
	static {
		int r, g, b;
		for (int i = 0; i < 256; i++) {
			r = i % 8;
			g = i / 8 % 8;
			b = i / 64 % 4;
			// Each channel is scaled to 0-255. For example, index 255 gives r=7, g=7, b=3, which
			// is opaque white 0xFFFFFFFF.
			r = Math.round(r * 255 / 7f);
			g = Math.round(g * 255 / 7f);
			b = b * 85;
			colors[i] = (255 << 24) | (r << 16) | (g << 8) | (b);
		}
	}
}
