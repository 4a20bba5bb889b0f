/*
 * Holds process-wide static state for the game: the hosting Activity and layout, the current
 * screen, asset and package managers, platform and audio handles, shared UI bitmaps, and run
 * values such as exiting and volume. The size helpers describe a fixed 240x320 design surface.
 * Each helper queries the default display through activity, so activity must be set before any of
 * them is called. scaleX and scaleY go through scaleRatio, which returns 1, so neither ever yields
 * a factor other than 1.
 */
package app.core;

import app.ui.ScreenManager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import com.vendor.sdk.core.AppHelper;

/**
 * 游戏上下文状态
 */
public class GameContext
{
    public static Activity activity;                    // 当前的Activity
    public static AbsoluteLayout layout;                // 用于放置游戏界面的组件

    public static ScreenManager screen = null;                  // 当前游戏的界面

    public static AssetManager assets;                  // 存放游戏资源数据
    public static PackageManager packageManager;        // 游戏包的包管理器

    public static PlatformBridge      platform;                 //  平台接口
    public static AudioManager        audioManager;             //  音频服务
    public static AppHelper        appHelper;

    public static Bitmap leftMarginImage,rightMarginImage,padImage,padLeftImage,padRightImage,padUpImage,padDownImage,centerKeyImage,centerKeyPressedImage,keyImage,keyPressedImage;

    /** 游戏运行的当前状态数据 */
    public static boolean exiting = false;              // 标志游戏是否正在退出
    public static int pageIndex = 0;
    public static int frameIndex = 0;
    public static int volume = 50;

    public static Bitmap[] tileFrames = new Bitmap[3];
    public static Bitmap[] animFrames = new Bitmap[12];

    /**
     * 获取设计值和屏幕值的缩放比率，固定为1
     */
    public static float scaleRatio(int src, int dest) {
        // Both arguments are ignored, so a 240 design width on a 480 pixel screen still gives 1.
        return 1f;
    }

    //获取原设计界面的宽度
    public static int designWidth() {
        return 240;
    }

    //获取原设计界面的高度
    public static int designHeight() {
        return 320;
    }

    /**
     * 获取界面的宽度，未设定设计宽度时使用屏幕宽度
     */
    public static int screenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics are read, but because designWidth returns 240 rather than -1, the fallback
        // never runs and the result is 240 whatever the display reports.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realSize = dm.widthPixels;
        int imageSize = designWidth();
        if(imageSize == -1) {
            imageSize = realSize;
        }
        return imageSize;
    }

    /**
     * 获取界面的高度，未设定设计高度时使用屏幕高度
     */
    public static int screenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        // The same as screenWidth: designHeight is 320, so 320 is returned and the real height is
        // never used.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realSize = dm.heightPixels;
        int imageSize = designHeight();
        if(imageSize == -1) {
            imageSize = realSize;
        }
        return imageSize;
    }

    //检测屏幕是否经过缩放
    public static boolean isScaled(){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        int imageWidth = designWidth();
        int imageHeight = designHeight();
        // A -1 design size counts as unscaled; otherwise any mismatch counts, e.g. a 480x800
        // display gives true, and only an exact 240x320 display gives false.
        return (imageWidth != -1 && imageWidth != realWidth) ||
                (imageHeight != -1 && imageHeight != realHeight);
    }

    //返回横行方向的缩放参数
    public static float scaleX()
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int destWidth = dm.widthPixels;
        int imageWidth = designWidth();
        // A -1 design width means no scaling, so 1 is returned without calling scaleRatio.
        if(imageWidth == -1) return 1f;
        return scaleRatio(imageWidth, destWidth);
    }

    //返回纵向方向的缩放参数
    public static float scaleY(){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int destHeight = dm.heightPixels;
        int imageHeight = designHeight();
        if(imageHeight == -1) return 1f;
        return scaleRatio(imageHeight, destHeight);
    }
}
