/*
 * Hands callers a PolygonPainter bound to the given Graphics, typed as PolygonDrawer.
 */
package com.b.a.path;

import app.ui.Graphics;

public class PathPainterFactory {
  public static PolygonDrawer createPainter(Graphics graphics){
    return new PolygonPainter(graphics);
  }
}
