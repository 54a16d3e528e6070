/*
 * Declares two String scripting variables for a tag: one for the engine name and one for the
 * keywords, each named by its own attribute or by a default name.
 */
package com.cj.keywords;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVars extends TagExtraInfo 
{
  public VariableInfo[] getVariableInfo(TagData data)
 {
  	String keys=data.getAttributeString("keywords");
	String name=data.getAttributeString("name");

        if (name==null)
                        name=KeywordsInterface.DEFAULT_NAME;
        if (keys==null)
        {
                        keys=KeywordsInterface.DEFAULT_KEYWORDS;
        }		

    	// The name variable comes first and the keywords variable second; both are declared as new
    	// and are visible from the start tag on.
    	VariableInfo info1=new VariableInfo(name,"java.lang.String",true,VariableInfo.AT_BEGIN);	
    	VariableInfo info2=new VariableInfo(keys,"java.lang.String",true,VariableInfo.AT_BEGIN);	
    	return new VariableInfo[] {info1,info2};
  } 	
}
