/*
 * Fills polygons on the Graphics object's native Android canvas. Each call builds a fresh
 * anti-aliased fill Paint and a Path through the points, then draws that path once.
 */
package com.b.a.path;

import app.ui.Graphics;

import android.graphics.Paint;
import android.graphics.Path;

public class PolygonPainter implements PolygonDrawer {

  public Graphics canvas;
  
  protected PolygonPainter(Graphics canvas){
    this.canvas = canvas;
  }

  @Override
  public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int color) {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setColor(color);
      p.setStyle(Paint.Style.FILL);
      Path path = new Path();
      // With nPoints zero the path stays empty and nothing is filled; point i reads
      // xPoints[xOffset + i] and yPoints[yOffset + i], so both arrays need nPoints entries past
      // their offsets.
      if(nPoints > 0){
        path.moveTo(xPoints[xOffset], yPoints[yOffset]);
        for(int i = 1; i < nPoints; i++){
          path.lineTo(xPoints[i + xOffset], yPoints[i + yOffset]); 
        }
      }
      canvas.nativeCanvas.drawPath(path, p);
  }
}
