/*
 * Holds the app package name and the MIDlet manifest entries as one flat string array.
 */
package app.core;

// MIDlet 清单配置
public class GameConfig {
    public static String packageName = "com.renrelix.sosj54dyyyy";
    /**
     * Keys sit at even indexes and each value follows its key, so the length stays even.
     */
    static String[] manifestEntries = {"MIDlet-Name", "战神封魔录之双子传说", "MIDlet-Vendor",
            "Example Vendor", "MIDlet-Version", "1.0.0", "MIDlet-1",
            "战神封魔录之双子传说, bin/icon.png, game.CMIDlet", "MicroEdition-Profile",
            "MIDP-1.0", "MIDlet-Icon", "bin/icon.png",
            "MicroEdition-Configuration", "CLDC-1.0"};
}
