package com.b.a.path;

import app.engine.ui.ScreenCanvas;

public abstract class BaseCanvas extends ScreenCanvas{
  /**
   * Every subclass enters full-screen mode before its own constructor body runs.
   */
  protected BaseCanvas(){
    setFullScreenMode(true);
  }
}
