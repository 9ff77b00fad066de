package com.cysanix.pai.saitu.xml;

/**
 * Error kinds passed to haveError; only a URL open failure exists.
 */
public enum PullXmlParserError {

	/** can't open url. */
	ERROR_URL,
}
