/*
 * Response helpers. readString gathers a stream's bytes as UTF-8 text. parseResponse turns an XML
 * document into a JSONObject by recursive descent through readElement.
 */
package com.pelnotra.tgsdklib.utils;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class StreamUtil {

    public static String readString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // Decoding once at the end, not per buffer, keeps multi-byte UTF-8 characters intact when
        // a read splits them.
        return out.toString("UTF-8");
    }

    /**
     * 把非json（xml）的返回转成 JSONObject：根元素下的每个元素是一个key，值是它的文字或子元素，重复的元素成为数组
     */
    public static JSONObject parseResponse(String response) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            // Moves to the root start tag. readElement then reads the root's contents, so the
            // root's own name does not become a key.
            parser.nextTag();
            Object root = readElement(parser);
            // If the root has no child elements, readElement returns its text, and the empty
            // object below is returned instead.
            if (root instanceof JSONObject) {
                return (JSONObject) root;
            }
        } catch (Exception e) {
            TGADUtil.warning("数据解析错误: " + e.getMessage());
        }
        // A parse error also ends here, so the caller gets an empty JSONObject, not null.
        return new JSONObject();
    }

    /**
     * Expects the parser on a start tag and returns at the matching end tag. Nested start tags
     * recurse, so each END_TAG seen in this loop belongs to the current element.
     */
    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject children = new JSONObject();
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // accumulate turns a repeated name into an array: <a>1</a><a>2</a> gives "a":
                // ["1","2"].
                children.accumulate(name, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Mixed content keeps the children and drops the text: <x>hi<y>1</y></x> gives {"y":"1"}.
        return children.length() > 0 ? children : text.toString().trim();
    }
}
