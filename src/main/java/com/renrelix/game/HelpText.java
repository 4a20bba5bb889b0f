/*
 * Loads the help and about text lists from a bundled binary resource, reads a one-byte switch
 * resource, and decides whether the game may start. load reads both resources in turn. canStart
 * refuses a start only when isEmulator reports true and switchEnabled is also true. Read failures
 * are caught and printed, so the arrays can stay as they were or be partly filled, and
 * switchEnabled keeps its default of true.
 */
package com.renrelix.game;

import app.core.PlatformBridge;
import java.io.DataInputStream;

public class HelpText {
    public static String[] cachedStrings;
    
    public static String[] pendingStrings;
    
    public static boolean switchEnabled = true;
    
    /**
     * About strings
     */
    public static String[] aboutLines;
    
    public static String[] helpLines;
    
    /**
     * help text 资源路径Name
     */
    public static String helpFile = "/bin/help_about.bin";
    
    /**
     * Loads the help text and the switch flag
     */
    public static final void load() {
        loadHelpText();
        loadSwitch();
    }
    
    public static final void loadHelpText() {
        // The resource holds an int count followed by that many modified-UTF strings for the help
        // lines, then a second count and strings for the about lines.
        DataInputStream dataIn = new DataInputStream(PlatformBridge.openResource("1".getClass(), helpFile));
        
        try {
            // A negative count makes the array allocation throw, and the catch below prints it.
            int length = dataIn.readInt();
            helpLines = new String[length];
            System.out.println("helps len =" + length);
            
            for (int I = 0; I < length; I++) {
                helpLines[I] = dataIn.readUTF();
                System.out.println("helps[" + I + "]=" + helpLines[I]);
            }
            
            length = dataIn.readInt();
            aboutLines = new String[length];
            System.out.println("strAbout len =" + length);
            
            for (int J = 0; J < length; J++) {
                aboutLines[J] = dataIn.readUTF();
                System.out.println("strAbout[" + J + "]=" + aboutLines[J]);
            }
            
            dataIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //检测是否在模拟器上运行
    public static final boolean isEmulator() {
        // The check tries two class lookups and then a memory test. A lookup counts as a hit when
        // the platform returns a class, and ClassNotFoundException is swallowed so a failed lookup
        // just moves on.
        boolean foundEmulatorClass = false;
        
        try {
            if (PlatformBridge.loadClass(new String(new byte[]{})) != null) {
                foundEmulatorClass = true;
            }
        } catch (ClassNotFoundException ignored) {
            ;
        }
        
        // The second lookup runs only when the first one did not find a class.
        if (!foundEmulatorClass) {
            try {
                if (PlatformBridge.loadClass(new String(new byte[]{})) != null) {
                    foundEmulatorClass = true;
                }
            } catch (ClassNotFoundException ignored) {
                ;
            }
        }
        
        // With no class found, the device is still treated as emulated when the reported total
        // heap equals exactly 8000000 bytes.
        if (!foundEmulatorClass && Runtime.getRuntime().totalMemory() == 8000000L) {
            return true;
        } else {
            return foundEmulatorClass;
        }
    }
    
    public static final void loadSwitch() {
        try {
            // Only the first byte is read. A value of 57 turns the check off and any other value
            // turns it on. On an exception the flag keeps its previous value.
            switchEnabled = new DataInputStream(PlatformBridge.openResource("".getClass(), "/bin/switch.bin")).readByte() != 57;
        } catch (Exception e) {
            System.out.println("");
        }
    }
    
    public static final boolean canStart() {
        // When switchEnabled is false the start is allowed whatever isEmulator returns.
        if (isEmulator() && switchEnabled) {
            System.out.println("\u4e0d\u80fd\u5728\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
            return false;
        } else {
            return true;
        }
    }
}
