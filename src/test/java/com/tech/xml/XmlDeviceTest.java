/*
 * Checks XmlDevice's typed value strings and its request and response handling. Each value is a
 * type tag, optional comma-separated header numbers, then a '|' and the payload. The tests encode
 * and decode such values, build a request into bytes and parse it back, and read responses for
 * their label path, fields, success flag and list entries. The private doc helper sends literal
 * XML through XmlDevice.parse, so responses are read by the same parser as requests.
 */
package com.tech.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tech.struct.StructMutilList;

import org.junit.Test;
import org.w3c.dom.Document;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class XmlDeviceTest {

    @Test
    public void typedValuesRoundTrip() {
        // Decoding keeps everything after the first '|', so a payload holding '|' and '<' comes
        // back whole; with no number given, setStrValue writes 0 after STR, and the next lines
        // pass 16 explicitly.
        assertEquals("STR,0|a|b<c", XmlDevice.setStrValue("a|b<c"));
        assertEquals("a|b<c", XmlDevice.getStrValue(XmlDevice.setStrValue("a|b<c")));
        assertEquals("STR,16|123", XmlDevice.setStrValue("123", 16));
        assertEquals(-7, XmlDevice.getS32Value(XmlDevice.setS32Value(-7)));
        assertEquals(1L << 40, XmlDevice.getS64Value(XmlDevice.setS64Value(1L << 40)));
        assertEquals("BOL|T", XmlDevice.setBolValue(true));
        assertTrue(XmlDevice.getBolValue(XmlDevice.setBolValue(true)));
        assertFalse(XmlDevice.getBolValue(XmlDevice.setBolValue(false)));
        // BIT and DTA, unlike STR, carry the payload's length: 4 characters in 0101 and 3 in abc.
        assertEquals("BIT,4|0101", XmlDevice.setBitValue("0101"));
        assertEquals("DTA,3|abc", XmlDevice.setDtaValue("abc"));
        // A null string is encoded so that it decodes as empty, while getStrValue(null) itself
        // gives null, as the next test checks.
        assertEquals("", XmlDevice.getStrValue(XmlDevice.setStrValue(null)));
    }

    /**
     * A missing value decodes to each type's default: null for a string, 0 for S32, false for BOL.
     */
    @Test
    public void gettersAcceptNull() {
        assertNull(XmlDevice.getStrValue(null));
        assertEquals(0, XmlDevice.getS32Value(null));
        assertFalse(XmlDevice.getBolValue(null));
    }

    @Test
    public void requestParsesBackWithItsPathAndFields() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // The account mixes XML special characters with a newline, so the round trip shows they
        // are escaped when written and restored when read.
        map.put("Account", XmlDevice.setStrValue("a&b <c>\nd"));
        map.put("Zone", XmlDevice.setS32Value(3));
        byte[] data = XmlDevice.setSimplePara("Pat", "GetRelateIpc", map);
        // The request is built as a single line, so the newline inside the account has to be
        // written escaped rather than raw.
        assertFalse(new String(data, StandardCharsets.UTF_8).contains("\n"));
        Document document = XmlDevice.parse(data);
        // getLabels gives the element path from the root down to the command element.
        assertArrayEquals(new String[]{"Root", "Pat", "GetRelateIpc"}, XmlDevice.getLabels(document));
        // parseThird maps the children of the third-level element to their still-encoded typed
        // strings.
        HashMap<String, String> fields = XmlDevice.parseThird(document);
        assertEquals("a&b <c>\nd", XmlDevice.getStrValue(fields.get("Account")));
        assertEquals(3, XmlDevice.getS32Value(fields.get("Zone")));
    }

    @Test
    public void successNeedsErrZeroOnThePath() throws Exception {
        String[] labels = {"Root", "Pat", "AddNewDev"};
        // Success needs an Err of 0 under exactly the given path; a nonzero code, a missing Err or
        // an Err under another command all give false.
        assertTrue(XmlDevice.parseReqIsSuccess(doc("<Root><Pat><AddNewDev><Err>S32,0,0|0</Err></AddNewDev></Pat></Root>"), labels));
        assertFalse(XmlDevice.parseReqIsSuccess(doc("<Root><Pat><AddNewDev><Err>S32,0,0|3</Err></AddNewDev></Pat></Root>"), labels));
        assertFalse(XmlDevice.parseReqIsSuccess(doc("<Root><Pat><AddNewDev></AddNewDev></Pat></Root>"), labels));
        assertFalse(XmlDevice.parseReqIsSuccess(doc("<Root><Pat><Other><Err>S32,0,0|0</Err></Other></Pat></Root>"), labels));
    }

    @Test
    public void listKeepsEntriesTotalAndOffset() throws Exception {
        // Total and Offset come from their own elements, not from the number of Dev entries; each
        // Dev becomes a map of its children, and one Dev may have fields another lacks.
        StructMutilList list = XmlDevice.parseMultilList(doc("<Root><Pat><GetDevList><Err>S32,0,0|0</Err>"
                + "<Total>S32,0,0|5</Total><Offset>S32,0,0|2</Offset>"
                + "<Dev><Id>STR,1|a</Id></Dev><Dev><Id>STR,1|b</Id><Status>S32,0,0|1</Status></Dev>"
                + "</GetDevList></Pat></Root>"), "GetDevList");
        assertEquals(5, list.getTotal());
        assertEquals(2, list.getOffset());
        assertEquals(2, list.getList().size());
        assertEquals("b", XmlDevice.getStrValue(list.getList().get(1).get("Id")));
        // With no element of the requested name, the result is null rather than an empty list.
        assertNull(XmlDevice.parseMultilList(doc("<Root><Pat><X/></Pat></Root>"), "GetDevList"));
    }

    /**
     * Encodes the text as UTF-8 bytes, so it takes the same parse path as setSimplePara's output.
     */
    private static Document doc(String xml) throws Exception {
        return XmlDevice.parse(xml.getBytes(StandardCharsets.UTF_8));
    }
}
