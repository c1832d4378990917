package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

/**
 * The pixel formats the decoder reads: 24-bit true colour, or one byte per pixel through
 * ColorModel256.
 */
enum COLORMODEL {
    C24bit, C256
}
