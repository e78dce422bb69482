/*
 * Tests a JSP distance tag by serving a temporary directory as the root webapp of an embedded
 * Tomcat, writing each test's page there and fetching it over HTTP. Expected values come from the
 * local haversine method, using a radius of 6378.388 for kilometres and 3963.1 for miles. start
 * must run before render, because render needs docBase and the bound port.
 */
package com.cj.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Renders JSP pages that use the tag in an embedded Tomcat, whose Jasper finds the descriptor in target/classes. */
public class DistanceTagTest {
  private static final String POINTS = " latitude1=\"48.8566\" longitude1=\"2.3522\" latitude2=\"51.5074\" longitude2=\"-0.1278\"";
  /**
   * Expected kilometres between the two points in POINTS.
   */
  private static final double POINTS_KM = haversine(48.8566, 2.3522, 51.5074, -0.1278, 6378.388);
  private static Tomcat tomcat;
  private static Path docBase;

  @BeforeClass
  public static void start() throws Exception {
    docBase = Files.createTempDirectory("geo");
    tomcat = new Tomcat();
    tomcat.setBaseDir(docBase.toString());
    // Port 0 lets the OS choose a free port, and render reads it back with getLocalPort.
    tomcat.setPort(0);
    // Creates the default HTTP connector, so the server listens once started.
    tomcat.getConnector();
    tomcat.addWebapp("", docBase.toString());
    tomcat.start();
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  private static String render(String name, String page) throws Exception {
    // Prepends the taglib directive so each page can use the geo prefix, and the file name becomes
    // the URL path.
    Files.write(docBase.resolve(name + ".jsp"), ("<%@ taglib prefix=\"geo\" uri=\"http://cj.com/geo\" %>" + page).getBytes());
    URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/" + name + ".jsp");
    try (InputStream in = url.openStream()) {
      // trim strips the whitespace that the directive line and the template leave around the
      // output.
      return new String(in.readAllBytes()).trim();
    }
  }

  /** Great-circle distance by the haversine formula, for coordinates in degrees. */
  private static double haversine(double lat1, double lon1, double lat2, double lon2, double radius) {
    double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
    return 2 * radius * Math.asin(Math.sqrt(a));
  }

  @Test
  public void printsDistanceInKmFromDegreesAndDropsTheBody() throws Exception {
    String out = render("print", "<geo:distance" + POINTS + ">body text</geo:distance>");
    assertEquals(POINTS_KM, Double.parseDouble(out), 1e-6);
  }

  @Test
  public void storesDistanceUnderIdForElAndScripting() throws Exception {
    String out = render("store", "[<geo:distance id=\"d\" targetUnits=\"km\"" + POINTS + "/>]${d}|<%= d %>");
    // Skips the leading "[]", which shows the tag printed nothing because id was set.
    String[] values = out.substring(2).split("\\|");
    assertTrue(out.startsWith("[]"));
    assertEquals(values[0], values[1]);
    assertEquals(POINTS_KM, Double.parseDouble(values[0]), 1e-6);
  }

  @Test
  public void radiansInMilesOutSamePointIsZeroAndAntipodesHalfAround() throws Exception {
    String out = render("units", "<geo:distance sourceUnits=\"radians\" targetUnits=\"miles\" latitude1=\"0.5\" longitude1=\"0.1\""
        + " latitude2=\"0.9\" longitude2=\"-0.2\"/>|<geo:distance latitude1=\"10\" longitude1=\"20\" latitude2=\"10\" longitude2=\"20\"/>"
        + "|<geo:distance latitude1=\"12\" longitude1=\"-180\" latitude2=\"-12\" longitude2=\"0\"/>");
    String[] values = out.split("\\|");
    // Converts the radian inputs to degrees for haversine, so 0.5 rad is about 28.65°.
    double deg = Math.toDegrees(1);
    assertEquals(haversine(0.5 * deg, 0.1 * deg, 0.9 * deg, -0.2 * deg, 3963.1), Double.parseDouble(values[0]), 1e-6);
    assertEquals("0.0", values[1]);
    // The two points are antipodal, so the distance is half the circumference, π·6378.388 ≈ 20038
    // km.
    assertEquals(Math.PI * 6378.388, Double.parseDouble(values[2]), 1e-6);
  }
}
