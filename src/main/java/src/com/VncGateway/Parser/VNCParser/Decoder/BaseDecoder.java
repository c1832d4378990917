package src.com.VncGateway.Parser.VNCParser.Decoder;

/**
 * A decoder of one rectangle encoding; close releases what it holds.
 */
public interface BaseDecoder {

    void close();
}
