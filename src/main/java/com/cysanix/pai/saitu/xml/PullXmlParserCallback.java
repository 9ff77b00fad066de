/*
 * Receives parse events: document start and end, tags with attribute maps, text, and errors.
 */
package com.cysanix.pai.saitu.xml;

import java.util.Map;

public interface PullXmlParserCallback {

	void haveError(PullXmlParserError err);

	void startDocument();

	void endDocument();

	/**
	 * Attributes arrive as a name-to-value map.
	 */
	void startFlag(String tag, Map<String, String> attribute);

	void endFlag(String tag);

	void text(String text);

}
