/*
 * Creates one shared Engine on the first getInstance call and returns that same instance
 * afterwards.
 */
package com.renrelix.game;

public class Engine {
    private static Engine instance;

    public static Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }
}
