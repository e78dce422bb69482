/*
 * Declares, for a tag with an id attribute, a new java.lang.Double scripting variable of that
 * name, visible after the end tag; without id, it declares none.
 */
package com.cj.geo;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class DoubleVar extends TagExtraInfo{
  public VariableInfo[] getVariableInfo( TagData data ){
    String id = data.getAttributeString("id");
    if (id == null){
      return null;
    } else {
      return new VariableInfo[] {
        new VariableInfo(id, "java.lang.Double", true, VariableInfo.AT_END)
      };
    }
  }
}
