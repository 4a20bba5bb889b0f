/*
 * Advances GameCanvas's load stage on a background thread until it reaches 100, making no advance
 * while the canvas is paused.
 */
package com.renrelix.game;

public class LoadThread extends Thread {
    
    @Override
    public final void run() {
        try {
            // The loop never sleeps, so it spins while paused and ends only once the stage reaches
            // 100.
            while (GameCanvas.getLoadStage() < 100) {
                if (!GameCanvas.paused) {
                    GameCanvas.advanceLoadStage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
