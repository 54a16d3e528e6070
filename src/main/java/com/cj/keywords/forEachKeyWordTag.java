package com.cj.keywords;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Repeats its body once per space-separated keyword, exposing each keyword in turn in a page
 * attribute.
 */
public class forEachKeyWordTag extends BodyTagSupport implements KeywordsInterface 
{
	private String keyword=null;
	private String keys;
	StringTokenizer st;
	
	public void setKeyword(String keyword) { this.keyword=keyword; }

	public String getKeyword()             {return this.keyword;}

	
	public int doStartTag() throws JspException 
	{ 
		// we will try to get keywords
        isFromSearchEngineTag parent = (isFromSearchEngineTag)findAncestorWithClass(this,isFromSearchEngineTag.class);
        // Must sit inside isFromSearchEngine, because the parent names the page attribute that
        // holds the keywords.
        if (parent == null) {
        	throw new JspException("Count not find an ancestor isFromSearchEngine");
        }		
		
		if (keyword==null)
			keyword=DEFAULT_KEYWORD;


		// try to get the keywords
		keys=parent.getKeywords();
        // A parent without its own attribute name gives null, so the default keywords attribute is
        // read instead.
        if (keys==null)
        {
        	keys=DEFAULT_KEYWORDS;
        	keys=(String)pageContext.getAttribute(keys,PageContext.PAGE_SCOPE);
        }
        else
        {
			// look up the keywords under the attribute name given by the parent tag
			keys=(String)pageContext.getAttribute(keys,PageContext.PAGE_SCOPE);
        }
		if (keys==null) return SKIP_BODY; // if we did not get that certain keywords page attribute, we DO NOT
		                                  // PROCEED, we also DO NOT EVALUATE BODY, nor else !!!

		st=new StringTokenizer(keys," ");
		// An empty or all-space keyword string yields no tokens, so the body is skipped.
		if (!st.hasMoreTokens()) return SKIP_BODY;
		pageContext.setAttribute(keyword,st.nextToken(),PageContext.PAGE_SCOPE);
		return EVAL_BODY_TAG;		
	}

	public int doAfterBody() throws JspException 
	{ // evaluate the body again while there are keywords left
		if (st.hasMoreTokens())	{
			pageContext.setAttribute(keyword,st.nextToken(),PageContext.PAGE_SCOPE);		
			return EVAL_BODY_TAG;			
		}
		// here we write the body content out
		try
		{
			// Every pass adds to the same body content, so all iterations are written out once,
			// here.
			getBodyContent().writeOut(getPreviousOut());			
		}
		catch (Exception ex)
		{ // rethrow as a JspException
			throw new JspException(ex.toString());		  
		}
		// no we are at the end !!!
		return SKIP_BODY;
		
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
		// Cleared so a reused handler falls back to the default name.
		this.keyword = null;
		super.release();
	}
}
