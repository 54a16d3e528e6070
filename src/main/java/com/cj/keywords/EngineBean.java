package com.cj.keywords;

/**
 * One engine of engines.xml: its name, the query key that holds the keywords, and its host.
 */
public class EngineBean
{
	/**
	 * All three stay null until their setters run, so the getters return null before that.
	 */
	private String name=null;
	private String key=null;
	private String host=null;

	public void setName(String name)       { this.name=name;               }
	public void setKey(String key)         { this.key=key;                 }
	public void setHost(String host)       { this.host=host;               }

	public String getName()                {return this.name;}
	public String getKey()                 {return this.key;}
}
