/*
 * Computes the great-circle distance between two latitude/longitude points when the tag ends,
 * using the spherical law of cosines. Attributes arrive through the setters. doAfterBody captures
 * and clears any body text. doEndTag then converts the coordinates, picks an earth radius from
 * targetUnits, and either stores the result as a Double page attribute named by id or prints it.
 * dropData restores id, units and body to their defaults after each use and on release.
 */
package com.cj.geo;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class DistanceTag extends BodyTagSupport {
  private String id = null;
  private String sourceUnits = "grads";
  private String targetUnits = "km";
  private double latitude1 = 0;
  private double longitude1 = 0;
  private double latitude2 = 0;
  private double longitude2 = 0;

  private String sBody;

  public DistanceTag() {
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return this.id;
  }

  public void setSourceUnits(String s) {
    this.sourceUnits = s;
  }

  public String getSourceUnits() {
    return this.sourceUnits;
  }

  public void setTargetUnits(String s) {
    this.targetUnits = s;
  }

  public String getTargetUnits() {
    return this.targetUnits;
  }

  public void setLatitude1(double value) {
    this.latitude1 = value;
  }

  public double getLatitude1() {
    return this.latitude1;
  }

  public void setLatitude2(double value) {
    this.latitude2 = value;
  }

  public double getLatitude2() {
    return this.latitude2;
  }

  public void setLongitude1(double value) {
    this.longitude1 = value;
  }

  public double getLongitude1() {
    return this.longitude1;
  }

  public void setLongitude2(double value) {
    this.longitude2 = value;
  }

  public double getLongitude2() {
    return this.longitude2;
  }

  public int doAfterBody() throws JspException {
    BodyContent bc = getBodyContent();
    if (bc != null){
      // Clearing after reading keeps the body text out of the page output, and returning SKIP_BODY
      // stops any further body evaluation.
      this.sBody = bc.getString();
      bc.clearBody();
    } else {
      this.sBody = "";
    }

    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
  //use the spherical law of cosines for great-circle calculation
    double EARTH_RADIUS_KM = 6378.388;
    double EARTH_RADIUS_MI = 3963.1;
    //get the 2 location coordinates in radians
    if (!"radians".equals(sourceUnits)) {
      this.latitude1 = this.latitude1 / 57.29577951;
      this.longitude1 = this.longitude1 / 57.29577951;
      this.latitude2 = this.latitude2 / 57.29577951;
      this.longitude2 = this.longitude2 / 57.29577951;
    }
    //set up the earth radius constant
    double earthRadius = EARTH_RADIUS_MI;
    if ("km".equals(targetUnits)) {
      earthRadius = EARTH_RADIUS_KM;
    }
    //create our answer variable
    double d = 0;
    //see if the 2 coords are the same point
    if ((this.latitude1 == this.latitude2) && (this.longitude1 == this.longitude2)) {
      d = 0;
    } else {
      //keep the acos argument from exceeding 1 due to rounding
      if(Math.sin(this.latitude1) * Math.sin(this.latitude2) +
         Math.cos(this.latitude1) * Math.cos(this.latitude2) *
         Math.cos(this.longitude1 - this.longitude2) > 1){
        // acos(1) is 0, so an argument rounded up to just above 1 gives a distance of zero.
        d = earthRadius * Math.acos(1);
      } else {
        //solve the spherical law of cosines, keeping the argument from falling below -1
        d = earthRadius * Math.acos(Math.max(-1, Math.sin(this.latitude1) * Math.sin(this.latitude2) +
            Math.cos(this.latitude1) * Math.cos(this.latitude2) *
            Math.cos(this.longitude1 - this.longitude2)));
      }
    }
    //either store the result under the id or print it
    if (this.id != null){
      pageContext.setAttribute(this.id,
                               new Double(d),
                               PageContext.PAGE_SCOPE);
    } else {
      //send output to stream
      JspWriter out = pageContext.getOut();
      try {
          out.print(d);
      } catch (java.io.IOException ioe) {
          throw new JspException("could not save data");
      }
    }
    // Resetting here lets a reused tag instance start its next use with the default id and units;
    // the four coordinates are not reset.
    dropData();

    return EVAL_PAGE;
    }

    public void release(){
      dropData();
    }

    private void dropData(){ //clean up
      sBody = null;
      id = null;
      sourceUnits = "grads";
      targetUnits = "km";
    }

}
