/*
 * Two XmlPullParser helpers: readText returns an element's text and leaves the parser on an end
 * tag, and getAttribute finds an attribute value by case-insensitive name.
 */
package com.mivorio.dev22397.app142262;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParsing {
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		final String result = parser.nextText();
		// nextText normally stops on END_TAG; if it did not, nextTag advances to the next tag.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	public static String getAttribute(final XmlPullParser parser,
									  final String searchName) {
		// Stays empty when the search name is empty or no attribute matches; the first
		// case-insensitive match wins.
		String result = "";
		if (!"".equals(searchName)) {
			final int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				if (searchName.equalsIgnoreCase(parser.getAttributeName(i))) {
					result = parser.getAttributeValue(i);
					break;
				}
			}
		}
		return result;
	}
}
