/*
 * Declares one String scripting variable for a tag, named by its keyword attribute or the default
 * keyword name.
 */
package com.cj.keywords;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVar extends TagExtraInfo 
{
  public VariableInfo[] getVariableInfo(TagData data)
 {
	String attr=data.getAttributeString("keyword");
	if (attr==null)
	 	attr=KeywordsInterface.DEFAULT_KEYWORD;
    	// The true flag declares a new variable, and AT_BEGIN makes it visible from the start tag
    	// onward.
    	VariableInfo info1=new VariableInfo(attr,"java.lang.String",true,VariableInfo.AT_BEGIN);	
    	return new VariableInfo[] {info1};
  } 	
}
