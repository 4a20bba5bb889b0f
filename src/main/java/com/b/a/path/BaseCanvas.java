/*
 * Abstract GameCanvas base whose constructor calls setContentVisible(true) for every subclass.
 */
package com.b.a.path;

import app.ui.GameCanvas;

public abstract class BaseCanvas extends GameCanvas{
  protected BaseCanvas(){
    setContentVisible(true);
  }
}
