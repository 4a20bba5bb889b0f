/*
 * Two fixed label strings held in one static array.
 */
package com.renrelix.game;

public class UiText {
    public static final String[] musicToggleLabels = {
        "\u97f3\u4e50\u5f00",
        "\u97f3\u4e50\u5173"
    };
}
