/*
 * Two long constants for bitmap choices: AUTO is 0, FULL is 1.
 */
package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

class BitmapImplHint 
{
	public static final long AUTO = 0;

	public static final long FULL = 1;
}
