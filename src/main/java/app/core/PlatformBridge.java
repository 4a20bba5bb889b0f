/*
 * Connects game code to Android through a static instance slot, abstract start and stop hooks,
 * asset path helpers, remapped class lookup, and exit and URL actions. Both path helpers strip a
 * leading slash, append z to a .gz suffix and prefix z to a leading underscore, then open the name
 * from GameContext.assets. openResource swallows any failure and returns null, while openStream
 * lets the IOException through.
 */
package app.core;

import app.ui.ScreenEvent;

import app.core.media.MediaManager;
import app.core.media.AudioPlayer;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public abstract class PlatformBridge
{
	public static PlatformBridge instance = null;      // 用户实例化的对象，平台接口

	public ScreenEvent handler = null;

	public abstract void onStart();
	public abstract void onStop();

	/**
	 * 将assets转换成资源，生成对应的流对象
	 * type目前未使用！
	 */
	public static InputStream openResource(Class type, String path) 
    {
		// Traced example: "/_a.gz" loses the slash to give "_a.gz", becomes "_a.gzz", then becomes
		// "z_a.gzz".
		String name = path;           
        if (name.startsWith("/")) {
        	name = name.substring(1);
        }
        if(name.endsWith(".gz")) {
        	name += "z";
        }
        if(name.startsWith("_")) {
        	name = "z" + name;
        }
        InputStream result = null;
        try {
			// Any exception, including a missing asset, leaves result null, so callers must check
			// for null.
			result = GameContext.assets.open(name);
		} catch (Exception e) {}
        return result;
	}

	//返回指定的路径的流
	public static InputStream openStream(String file)throws IOException {
		if(file.startsWith("/")){
			file = file.substring(1);
		};
		if(file.startsWith("_")){
			file ="z"+file;
		};
		if(file.endsWith(".gz")){
			file +="z";
		}			
		return GameContext.assets.open(file);
	}
    
	/**
	 * 加载class对象
	 */
    public static Class loadClass(String className)
            throws ClassNotFoundException {
            // 补充模拟的Player类
            if(className.equals("javax.microedition.media.Player")) {
                // Requests for the Player interface resolve to the AudioPlayer class.
                return (new AudioPlayer()).getClass();
            }

            //补充包头名
            if(!(className.startsWith("java")
                || className.startsWith("javax")
                || className.startsWith("com"))){
                // A name outside the java, javax, com and org prefixes gets the package name
                // prepended, e.g. "Foo" becomes packageName + ".Foo".
                if(!className.startsWith("org")){
                    className = GameConfig.packageName + "." + className;
                }
            }

            return Class.forName(className);
    }

    /** 退出App */
    public void exitApp()
    {
        // Media is released and exiting is set before the Activity finishes.
        MediaManager.releaseAll();
        GameContext.exiting = true;
        GameContext.activity.finish();
    }

    /** 浏览指定的URL地址 */
    public boolean openUrl(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent= new Intent(Intent.ACTION_VIEW, uri);
        GameContext.activity.startActivity(intent);
        // True is returned whenever startActivity does not throw; any exception from it propagates
        // to the caller.
        return true;
    }
}
