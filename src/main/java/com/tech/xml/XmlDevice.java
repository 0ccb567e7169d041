/*
 * Builds outgoing platform requests and reads the replies, all through static methods with no
 * shared state. For a request, the set*Value methods make typed strings, and setSimplePara wraps a
 * map of them as Root/head/name/field elements and returns UTF-8 bytes. For a reply, parse builds
 * a DOM, getLabels records its top path, and parseReqIsSuccess checks Err at that path.
 * parseThird, parseMultilList and parseGetListType pull out fields, and the get*Value methods
 * unwrap the typed strings.
 */
package com.tech.xml;

import com.MaApplication;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The platform's XML: requests are /Root/&lt;head&gt;/&lt;request&gt;/&lt;field&gt; and every value is typed
 * as "TYPE,params|value" (STR,len  S32,min,max  S64,min,max  BOL  BIT,n  DTA,len).
 */
public class XmlDevice {

    /** A text without a length limit (STR,0), as the editor reads it. */
    public static String setStrValue(String strValue) {
        // Delegates with a maximum length of 0, so "abc" becomes "STR,0|abc".
        return setStrValue(strValue, 0);
    }

    public static String setStrValue(String strValue, int s32MaxLen) {
        // A null value becomes empty, so setStrValue(null, 8) gives "STR,8|".
        return "STR," + s32MaxLen + "|" + (strValue == null ? "" : strValue);
    }

    public static String setS32Value(int s32Value) {
        // Minimum and maximum are written as 0,0 ahead of the number, so -5 gives "S32,0,0|-5".
        return "S32,0,0|" + s32Value;
    }

    public static String setS64Value(long s64Value) {
        return "S64,0,0|" + s64Value;
    }

    public static String setBolValue(boolean bValue) {
        return bValue ? "BOL|T" : "BOL|F";
    }

    public static String setBitValue(String strBits) {
        String str = strBits == null ? "" : strBits;
        // The length written is the character count, so "0110" gives "BIT,4|0110" and null gives
        // "BIT,0|".
        return "BIT," + str.length() + "|" + str;
    }

    public static String setDtaValue(String strValue) {
        String str = strValue == null ? "" : strValue;
        // String.length counts UTF-16 units, not encoded bytes; "abc" gives "DTA,3|abc".
        return "DTA," + str.length() + "|" + str;
    }

    /** The part after the first '|', or null when there is no value. */
    public static String getStrValue(String strTyped) {
        if (strTyped == null) {
            return null;
        }
        int s32Pos = strTyped.indexOf('|');
        // Only the first '|' splits the text, so "STR,0|a|b" yields "a|b". A string without '|'
        // comes back whole.
        return s32Pos < 0 ? strTyped : strTyped.substring(s32Pos + 1);
    }

    public static int getS32Value(String strTyped) {
        String str = getStrValue(strTyped);
        try {
            // The value is trimmed before parsing, so "S32,0,0| 12" gives 12. Null, empty or
            // non-numeric text gives 0, the last through the catch.
            return str == null ? 0 : Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getS64Value(String strTyped) {
        String str = getStrValue(strTyped);
        try {
            return str == null ? 0 : Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getBolValue(String strTyped) {
        // True only when the text after '|' is exactly "T". "BOL|F", "BOL|" and null give false,
        // and a bare "T" gives true.
        return "T".equals(getStrValue(strTyped));
    }

    public static byte[] setSimplePara(String strHead, String strName, HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><");
        // Head and name go in unescaped, so they must already be valid element names.
        sb.append(strHead).append("><").append(strName).append('>');
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Each key becomes an element name and only its value is escaped. Fields appear in
                // the map's iteration order, which for a HashMap is unspecified.
                sb.append('<').append(entry.getKey()).append('>').append(escape(entry.getValue()))
                        .append("</").append(entry.getKey()).append('>');
            }
        }
        sb.append("</").append(strName).append("></").append(strHead).append("></Root>");
        // The bytes are encoded as UTF-8 to match the declaration written at the start.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String str) {
        if (str == null) {
            return "";
        }
        // The ampersand is replaced first so the & of the entities added later is not escaped
        // again; "a<b" becomes "a&lt;b".
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "&#10;").replace("\r", "&#13;");
    }

    public static Document parse(byte[] data) throws Exception {
        // Throws on bytes that are not well-formed XML, and the caller must handle that.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
    }

    /** The names on the path from the root down its first elements, three deep at most. */
    public static String[] getLabels(Document document) {
        String[] arrayLabels = new String[3];
        int s32Count = 0;
        Element element = document.getDocumentElement();
        // Stops after three names or at an element with no element child. <Root><Host><Reply>…
        // gives Root, Host, Reply, while <Root/> gives just Root.
        while (element != null && s32Count < arrayLabels.length) {
            arrayLabels[s32Count++] = element.getNodeName();
            element = firstElement(element);
        }
        String[] arrayResult = new String[s32Count];
        System.arraycopy(arrayLabels, 0, arrayResult, 0, s32Count);
        return arrayResult;
    }

    private static Element firstElement(Node node) {
        // Text and whitespace nodes between elements are skipped.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }

    private static Element findPath(Document document, String[] arrayLabels) {
        Element element = document.getDocumentElement();
        // Returns null for empty labels or when the root's name differs from the first label; the
        // labels {"Root"} return the root itself.
        if (element == null || arrayLabels.length == 0 || !element.getNodeName().equals(arrayLabels[0])) {
            return null;
        }
        for (int i = 1; i < arrayLabels.length && element != null; i++) {
            // Each later label is matched against direct children only, taking the first of that
            // name. A missing child ends the walk with null.
            element = child(element, arrayLabels[i]);
        }
        return element;
    }

    private static Element child(Element parent, String strName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(strName)) {
                return (Element) child;
            }
        }
        return null;
    }

    private static HashMap<String, String> children(Element parent) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // A nested child's text content joins all its descendant text. When two children
                // share a name, the last one wins.
                map.put(child.getNodeName(), child.getTextContent());
            }
        }
        return map;
    }

    /** True when the reply at the labels' path carries Err 0. */
    public static boolean parseReqIsSuccess(Document document, String[] arrayLabels) {
        Element element = findPath(document, arrayLabels);
        if (element == null) {
            return false;
        }
        Element err = child(element, "Err");
        // A missing path or a missing Err gives false. Err is read through getS32Value, so both
        // "S32,0,0|0" and "0" count as success, and so does text that does not parse, since that
        // also reads as 0.
        return err != null && getS32Value(err.getTextContent()) == 0;
    }

    /** The fields of the third-level element, the reply's own. */
    public static HashMap<String, String> parseThird(Document document) {
        Element element = document.getDocumentElement();
        // Steps twice from the root, each time to the first element child, reaching the reply
        // element under the head.
        for (int i = 0; i < 2 && element != null; i++) {
            element = firstElement(element);
        }
        // A document shallower than three levels gives an empty map, not null.
        return element == null ? new HashMap<String, String>() : children(element);
    }

    /** The entries of the list under the element named strLabel, with its Total and Offset. */
    public static StructMutilList parseMultilList(Document document, String strLabel) {
        // Searches the whole document in document order and uses only the first element with that
        // name; with no match, the result is null.
        NodeList nodes = document.getElementsByTagName(strLabel);
        if (nodes.getLength() == 0) {
            return null;
        }
        StructMutilList structList = new StructMutilList();
        for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // A child with element children becomes one entry map. Of the leaf children, only
            // Total and Offset are read and any other leaf is skipped.
            if (firstElement(child) != null) {
                structList.getList().add(children((Element) child));
            } else if ("Total".equals(child.getNodeName())) {
                structList.setTotal(getS32Value(child.getTextContent()));
            } else if ("Offset".equals(child.getNodeName())) {
                structList.setOffset(getS32Value(child.getTextContent()));
            }
        }
        return structList;
    }

    /** The names (values after '|') of the fields under the element named strLabel, Total, Offset and Err left out. */
    public static StructSettingListString parseGetListType(Document document, String strLabel) {
        NodeList nodes = document.getElementsByTagName(strLabel);
        if (nodes.getLength() == 0) {
            return null;
        }
        StructSettingListString structList = new StructSettingListString();
        for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            // The whole name must equal Total, Offset or Err to be skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE && !child.getNodeName().matches("Total|Offset|Err")) {
                structList.getList().add(getStrValue(child.getTextContent()));
            }
        }
        return structList;
    }

    /** A decimal string as an int. */
    public static int changeStrToS32(String strValue) {
        // Unlike getS32Value, this throws NumberFormatException for text that is not a decimal
        // number instead of giving 0.
        return Integer.parseInt(strValue.trim());
    }

    /** As setSimplePara, the fields in the order the string-array s32OrderId names; others follow. */
    public static byte[] setSimplePara(String strHead, String strName, HashMap<String, String> map, int s32OrderId) {
        LinkedHashMap<String, String> mapOrdered = new LinkedHashMap<String, String>();
        // Keys named in the string array go first, in array order; names absent from the map are
        // skipped.
        for (String strKey : MaApplication.getContext().getResources().getStringArray(s32OrderId)) {
            if (map.containsKey(strKey)) {
                mapOrdered.put(strKey, map.get(strKey));
            }
        }
        // putAll keeps the position of keys already present, so the listed keys stay first and the
        // others follow. For the array {"Name","Type"} and the fields Type, Id and Name, the order
        // is Name, Type, Id.
        mapOrdered.putAll(map);
        return setSimplePara(strHead, strName, mapOrdered);
    }
}
