package wow.com.projectutilities.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLParser {

    /**
     * Fills each key of values with the text of the first element of that name in xml; a key with
     * no such element keeps its value. When xml cannot be parsed, values is emptied.
     */
    public static void parseByDom(String xml, HashMap<String, String> values) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            for (String key : values.keySet()) {
                NodeList nodes = document.getElementsByTagName(key);
                if (nodes.getLength() > 0) {
                    values.put(key, nodes.item(0).getTextContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            values.clear();
        }
    }
}
