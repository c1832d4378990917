package src.com.VncGateway.Parser.XMLParser;

/**
 * Callbacks for XML parsing. Implementations collect what tagData delivers, and makeObject, which
 * runs at the end of each packet, turns that data into an object.
 */
public interface ParseEvents {

	/**
	 * notify parent tag start
	 * */
	public void parentTagStart();

	/**
	 * notify parent tag end
	 * */
	public void parentTagEnd();

	/**
	 * during the xml parsing,when the tag is once encountered, it is notified by this method
	 * @param tag - key name of xml tag
	 */
	public void tagStart(String tag);

	/**
	 * notify at end of tag
	 * 
	 * @param tag - key name of xml tag
	 */
	public void tagEnd(String tag);

	/**
	 * when tag contains some data, this method called
	 * 
	 * @param tag
	 *            - key name of xml tag
	 * @param data
	 *            - value of xml tag
	 */
	public void tagData(String tag, String data);

	/**
	 * at end of each packet, this method is invoked, where one can construct object using the data stored while parsing  packet
	 * */
	public void makeObject();

	/**
	 * notify top tag start
	 * */
	public void topTagStart();

	/**
	 * notify top tag end
	 * */
	public void topTagEnd();
}
