package com.cj.keywords;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Renders its body only when the Referer header matches an engine from engines.xml, exposing the
 * engine name and its keywords as page attributes.
 */
public class isFromSearchEngineTag extends TagSupport implements KeywordsInterface
{
	private String name=null;
	private String keywords=null;
	
	public void setName(String name)       { this.name=name;               }
	public void setKeywords(String keywords)     { this.keywords=keywords;             }

	public String getName()                {return this.name;}
	public String getKeywords()            {return this.keywords;}

        public int doStartTag() throws JspException
        {

		// first we will try to get the referencing URL, if we are able to do so
		String url=((HttpServletRequest)pageContext.getRequest()).getHeader("referer");

		// test do we have something
    	        if (url==null) return SKIP_BODY;		
		if (url.length()==0) return SKIP_BODY;		

		// once we got some url, we can try to see if there is some matching engine

		if (url.startsWith("http://")) url=url.substring(7); // remove http:// at beggining
		if (url.startsWith("https://")) url=url.substring(8); // or https://
		if (url.startsWith("www."))    url=url.substring(4); // remove www. at beggining


		// here we will try to see do we have engines prepared in the app scope variable
		if (pageContext.getAttribute(ENGINES_CONFIG,PageContext.APPLICATION_SCOPE)==null)
			parseConfig();

		// read the engines again, after a possible parse
		Hashtable engines=(Hashtable)pageContext.getAttribute(ENGINES_CONFIG,PageContext.APPLICATION_SCOPE);
		// still no engines available
		if (engines==null) return SKIP_BODY;  



		// otherwise we do element look up in the hash table with this url
		EngineBean bean=(EngineBean)engines.get(getUrl(url));
		if (bean == null) return SKIP_BODY;

		if (name==null)
	         	pageContext.setAttribute(DEFAULT_NAME,bean.getName(),PageContext.PAGE_SCOPE);
		else
			pageContext.setAttribute(name,bean.getName(),PageContext.PAGE_SCOPE);


		// The value comes from the engine's query key; it is an empty string when that key is
		// absent.
		if (keywords==null)
        	    pageContext.setAttribute(DEFAULT_KEYWORDS,getKeywords(url,bean.getKey()),PageContext.PAGE_SCOPE);
		else
			pageContext.setAttribute(keywords,getKeywords(url,bean.getKey()),PageContext.PAGE_SCOPE);

		return EVAL_BODY_INCLUDE;

	}
	
	public int doEndTag() throws JspException 
	{
		dropData();
		return EVAL_PAGE;		
	}
	
	public void release()
	{
		dropData();	
	}
	
	private void dropData()
	{
		// Attribute names are cleared so a reused handler uses the defaults.
		super.release();
		this.keywords = null;
		this.name     = null;	
	}

	// this will extract url
	private String getUrl(String input)
	{
		int pos=0;
		// Only the part before '?' or ';' is kept; the path stays, so a host entry must include it
		// when the referer carries one.
		if ((pos=input.indexOf("?"))>0)  input=input.substring(0,pos);
		if ((pos=input.indexOf(";"))>0)  input=input.substring(0,pos);		
		return input;		
	}	

	// this will extract all key words (KEYS) that were delivered
	private String getKeywords(String input,String key)
	{
		// Example: "google.com/search?hl=en&q=java+tags" with key "q" gives "java tags".
		int pos=0;
		// A '?' that is the last character leaves the input whole.
		if ((pos=input.indexOf("?"))>0)
			if (pos!=input.length()-1)
				input=input.substring(pos+1);

		// the key must start a parameter, so "oq=" is not taken for "q="
		if ((pos=("&"+input).indexOf("&"+key+"="))<0) return ""; // we bail out here and do not do any otherwise
		if ((pos+key.length()+1)>=input.length()) return "";
		input=input.substring(pos+key.length()+1);
		// we will check end here
		if ((pos=input.indexOf("&"))>=0)
			input=input.substring(0,pos);
		return decode(input);
	}
	
	// parses the engines file and stores the result in application scope
     	private void parseConfig() throws JspException
	{
		Hashtable engines=new Hashtable();
		Document xmldoc=null;
		try
                {
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();		
			// External entities and DTDs are not loaded, so parsing reads only the bundled file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities",false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db=dbf.newDocumentBuilder();
			InputStream instr=this.pageContext.getServletContext().getResourceAsStream(RESOURCE_PATH);                        
			if (instr==null) throw new JspException("could not get file engines.xml");
			try
			{
				xmldoc=db.parse(instr);
			}
			finally
			{
				instr.close();
			}
		}
		catch (Exception ex)
		{
			throw new JspException("Error: "+ex.getMessage());
		}
		// build the engines table from the ENGINE elements
		NodeList engineNodes=xmldoc.getDocumentElement().getChildNodes();
		Node nd;
		int sz=engineNodes.getLength();
		for (int i=0;i<sz;i++)
		{
		        nd=engineNodes.item(i);			
			// Non-element children such as whitespace text are ignored; every element child of the
			// root must be ENGINE.
			switch (nd.getNodeType())
			{
				case Node.ELEMENT_NODE:
				{
					if (nd==null) throw new JspException("Could not get node "+i+" from XML document");
					if (!"ENGINE".equalsIgnoreCase(nd.getNodeName()))
						throw new JspException("invalid XML file with engines definitions");
					NodeList childs=nd.getChildNodes();
			                String name=null,host=null,query=null;					   			
					for (int j=0;j<childs.getLength();j++)
					{
						nd=childs.item(j);
						if (nd!=null)
						if (nd.getNodeType()==Node.ELEMENT_NODE)				
						{
							String nodeName=nd.getNodeName();
							if ("host".equalsIgnoreCase(nodeName))
								host=nd.getFirstChild().getNodeValue();
							if ("query".equalsIgnoreCase(nodeName))
								query=nd.getFirstChild().getNodeValue();
							if ("name".equalsIgnoreCase(nodeName))
								name=nd.getFirstChild().getNodeValue();
						}	
					}
				        // time to add it to hashtable if it is not null						
					if (host!=null)
					{
						// Entries without a host are dropped, a repeated host replaces the earlier
						// entry, and name and query may stay null.
						EngineBean bean=new EngineBean();
						bean.setName(name);
						bean.setKey(query);
						bean.setHost(host);
						engines.put(host,bean);
					}
				}
			}										
		}	
		// store the engines table in application scope
		pageContext.setAttribute(ENGINES_CONFIG,engines,PageContext.APPLICATION_SCOPE);
	}
							
	// decodes a URL-encoded query value
        private String decode(String value)
        {
                // '+' becomes a space and %XX becomes one byte of that hex value, e.g. "%41" gives
                // 'A'; the bytes are read as UTF-8, and a '%' without two chars after it stays.
                StringBuffer temp = new StringBuffer("");
                for (int i = 0; i < value.length(); i++)
                {
                        char ch = value.charAt(i);
                        if (ch == '+') temp.append(' ');
                        else if (ch == '%' && i + 2 < value.length())
                        {
                                char charnums = 0;
                                for (int j = 0; j < 2; j++)
                                {
					charnums *= 16;
                                        char dig = value.charAt(++i);
                                        if (dig >= '0' && dig <= '9') charnums += dig - '0';  
					else if (dig >= 'A' && dig <= 'F') charnums += (dig - 'A') + 10;
                                        else if (dig >= 'a' && dig <= 'f') charnums += (dig - 'a') + 10;
                                        else break;
                                }
                                temp.append(charnums);
                        }
                        else temp.append(ch);
                }
                return new String(temp.toString().getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8);
        }
}
