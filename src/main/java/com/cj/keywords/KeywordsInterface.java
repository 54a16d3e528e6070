package com.cj.keywords;

/**
 * Interface which stores some constants used by forEachKeyWordTag and isFromSearchEngineTag classes.
 */
public interface KeywordsInterface
{
	// default page attribute holding the name of the search engine
	static final String DEFAULT_NAME = "engine";
	// default page attribute holding the keywords found in the referring URL
	static final String DEFAULT_KEYWORDS  = "keywords";				
	// default page attribute holding the current keyword inside the forEach tag
	static final String DEFAULT_KEYWORD   = "keyword";				
	// application attribute holding the parsed table of engines
	static final String ENGINES_CONFIG    = "ngnscnfgcj2004";			
	// location of the engines definition file inside the web application
	static final String RESOURCE_PATH     = "/WEB-INF/lib/engines.xml";
}
