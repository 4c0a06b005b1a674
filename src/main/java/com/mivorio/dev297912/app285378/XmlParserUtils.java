/*
 * Helpers for reading with an XmlPullParser: one reads an element's text, the other looks up an
 * attribute by name ignoring case.
 */
package com.mivorio.dev297912.app285378;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
    /**
     * Event type 3 is XmlPullParser.END_TAG. If nextText left the parser anywhere else, nextTag
     * moves it on to the next tag.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = parser.nextText();
        if (parser.getEventType() != 3) {
            parser.nextTag();
        }
        return result;
    }

    /**
     * The first attribute whose name matches ignoring case wins. A null or empty name, or no
     * match, returns an empty string.
     */
    public static String readAttributeValue(XmlPullParser parser, String attributeName) {
        if (attributeName == null || "".equals(attributeName)) {
            return "";
        }
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            if (attributeName.equalsIgnoreCase(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return "";
    }
}
