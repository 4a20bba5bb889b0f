/*
 * Contract for filling one polygon from offset coordinate arrays in one colour.
 */
package com.b.a.path;

public interface PolygonDrawer {
  public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int color);
}
