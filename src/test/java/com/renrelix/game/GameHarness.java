package com.renrelix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import app.core.GameContext;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the game under Robolectric and does the screen's part: the game view's holder gives a
 * canvas over a Bitmap, the surface callbacks are fired by hand, and the main looper is idled in
 * real time so that the game's own thread, Handler and drawOnSurface paint the frames.
 *
 * <p>A class that uses it carries
 * {@code @RunWith(RobolectricTestRunner.class) @Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)}.
 * Game statics live as long as the JVM, and Surefire starts one JVM per test class, so start the
 * game once per test class.
 */
public final class GameHarness {
    /** The screen: 480x320 px, so that the side controls fit around the centred 240x320 frame. */
    public static final String SCREEN = "w480dp-h320dp-land-mdpi";
    /** The colour of the in-game menu's values (ForgeScreen draws them in 14089984). */
    static final int MENU_TEXT = 0xD6FF00;
    /** Real time that frames(n) waits at most, on top of one second per frame. */
    static final long TIMEOUT_MS = 30000;

    private static GameHarness current;

    private ActivityController<? extends Activity> controller;
    private int frameCount;
    private Bitmap lastFrame;
    private IntConsumer frameListener;
    private volatile Throwable threadFailure;
    private int touchX, touchY;
    private long touchDown;
    private boolean inFront;

    /** The game Activity, com.renrelix.game.first. */
    public Activity activity() {
        return controller.get();
    }

    /**
     * Builds, creates, starts and resumes com.renrelix.game.first, fires surfaceCreated and
     * surfaceChanged on the game view and waits for the first frame.
     */
    @SuppressWarnings("unchecked")
    public GameHarness start() {
        current = this;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            threadFailure = e;
            System.err.println("uncaught exception in thread " + t.getName());
            e.printStackTrace();
        });
        controller = Robolectric.buildActivity(first.class).setup();
        inFront = true;
        idle(0);
        surfaceCreated();
        return frames(1);
    }

    /**
     * Runs the main looper until n more frames were posted. Its clock follows real time, and its
     * messages run one at a time, so that it stops right after the n-th frame. In the background,
     * where nothing is drawn, or once the app is quitting, it runs the looper for the time of n
     * frames (50 ms each).
     */
    public GameHarness frames(int n) {
        if (!inFront || GameContext.exiting) {
            return idle(50L * n);
        }
        int target = frameCount + n;
        run(target, () -> GameContext.exiting, TIMEOUT_MS + 1000L * n, "no frame " + target);
        return this;
    }

    /** Runs frames until the game shows scene id, at most max frames; fails if it does not. */
    public GameHarness untilScene(int scene, int max) {
        for (int i = 0; i < max && sceneId() != scene; i++) {
            frames(1);
        }
        if (sceneId() != scene) {
            throw new AssertionError("scene " + scene + " not reached in " + max + " frames; scene is " + sceneId());
        }
        return this;
    }

    /** From start(): past the logos, sound on at the prompt, to the start menu (scene 2). */
    public GameHarness toStartMenu() {
        untilScene(22, 200);
        return tapUntil("FIRE", () -> sceneId() == 2, 10);
    }

    /**
     * From start(): a new game with sound on; the story skipped with '#', the first hero chosen on
     * the character page, and play (scene 4) on map 2.
     */
    public GameHarness newGame() {
        toStartMenu();
        tapUntil("FIRE", () -> (Boolean) read(GameCanvas.class, null, "storyActive"), 10);
        tapUntil("#", () -> sceneId() != 2, 10);
        untilScene(20, 400);
        tapUntil("SL", () -> sceneId() != 20, 10);
        untilScene(3, 50);
        return untilScene(4, 400);
    }

    /** From play: the menu's 设置, 回主菜单 and its 确定, back to the start menu (scene 2). */
    public GameHarness backToStartMenu() {
        tapUntil("SR", () -> sceneId() == 20, 10).tapUntil("LEFT", () -> ForgeScreen.menuCursor == 5, 10);
        tapUntil("FIRE", () -> ForgeScreen.selectedTab == 7, 10).tapUntil("DOWN", () -> ForgeScreen.settingsCursor == 2, 10);
        tapUntil("FIRE", () -> (Boolean) read(ForgeScreen.class, null, "settingsSubOpen"), 10);
        return tapUntil("FIRE", () -> sceneId() == 2, 10);
    }

    /**
     * Taps key (then waits 2 frames) until done, at most max taps; fails if it is not done. The game
     * thread polls keys every 50 ms whether or not the last frame was drawn, so on a loaded machine
     * a press can pass unseen (the next poll replaces it before a frame reads it): tap again.
     */
    public GameHarness tapUntil(String key, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            tap(key);
            frames(2);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError(max + " taps of " + key + " did not do it; scene is " + sceneId());
        }
        return this;
    }

    /** Holds RIGHT or LEFT until the hero's feet are within 3 px of x or play (scene 4) ends, at most max frames. */
    public GameHarness walkTo(int x, int max) {
        String key = GameCanvas.hero.posX >> 8 < x ? "RIGHT" : "LEFT";
        press(key);
        for (int i = 0; i < max && Math.abs((GameCanvas.hero.posX >> 8) - x) > 3 && sceneId() == 4; i++) {
            frames(1);
        }
        release(key);
        return frames(2);
    }

    /** In a script's choice (scene 18): moves the cursor to option and takes it. */
    public GameHarness choose(int option) {
        untilScene(18, 50);
        tapUntil("DOWN", () -> (Integer) read(GameCanvas.class, null, "optionCursor") == option, 10);
        return tapUntil("FIRE", () -> sceneId() != 18, 10);
    }

    /** Runs the main looper for ms of real time, whether frames come or not. */
    public GameHarness idle(long ms) {
        run(Integer.MAX_VALUE, () -> false, ms, null);
        return this;
    }

    /**
     * Runs the main looper in real time until frame target or done; after timeoutMs it fails with
     * failure, or returns when failure is null.
     */
    private void run(int target, BooleanSupplier done, long timeoutMs, String failure) {
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            if (threadFailure != null) {
                throw new AssertionError("the game thread died after frame " + frameCount, threadFailure);
            }
            // app.ui.GameCanvas logs and swallows what the game's paint throws
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MIDlet")) {
                if ("paint error".equals(item.msg)) {
                    throw new AssertionError("the game's paint threw by frame " + frameCount);
                }
            }
            long now = System.currentTimeMillis();
            pump(target, now - last);
            last = now;
            if (frameCount >= target || done.getAsBoolean()) {
                return;
            }
            if (now - start >= timeoutMs) {
                if (failure == null) {
                    return;
                }
                throw new AssertionError(failure + " after " + (now - start) + " ms, " + frameCount + " frames; "
                        + describe());
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Advances the main looper's clock by elapsedMs, then runs its due messages until frame target. */
    private void pump(int target, long elapsedMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (elapsedMs > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(elapsedMs));
        }
        while (frameCount < target && !looper.isIdle()) {
            looper.runOneTask();
        }
    }

    /** Frames posted so far. */
    public int frameCount() {
        return frameCount;
    }

    /** A copy of the last posted frame (the whole view, SCREEN size). */
    public Bitmap frame() {
        return last().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The ARGB colour of a pixel of the last frame, in view coordinates. */
    public int pixel(int x, int y) {
        return last().getPixel(x, y);
    }

    /**
     * Whether the last frame shows the part sx,sy,w,h of asset image bin/name.png with its top
     * left at x,y of the 240x320 game frame: every opaque pixel of that part is there.
     */
    public boolean shows(String name, int sx, int sy, int w, int h, int x, int y) {
        Bitmap img;
        try (java.io.InputStream in = activity().getAssets().open("bin/" + name + ".png")) {
            img = android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("no asset bin/" + name + ".png", e);
        }
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = img.getPixel(sx + i, sy + j);
                if (c >>> 24 == 255 && pixel(120 + x + i, y + j) != c) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the part x0..x1, y0..y1 of the game frame in the last frame is what draw paints
     * there, through the game's Graphics with its default font, over base (a frame of this
     * harness) or, when base is null, over black.
     */
    public boolean showsDrawn(Bitmap base, int x0, int y0, int x1, int y1, java.util.function.Consumer<app.ui.Graphics> draw) {
        Bitmap b = render(0xFF000000, base, draw);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (b.getPixel(x, y) != pixel(120 + x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the last frame shows the text that draw paints in white (through the game's
     * Graphics with its default font, on black): each pixel it paints fully white has colour rgb
     * in the game frame, whatever lies around the text.
     */
    public boolean showsText(int rgb, java.util.function.Consumer<app.ui.Graphics> draw) {
        Bitmap b = render(0xFF000000, null, draw);
        int n = 0;
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                if (b.getPixel(x, y) == 0xFFFFFFFF && n++ >= 0 && pixel(120 + x, y) != (0xFF000000 | rgb)) {
                    return false;
                }
            }
        }
        return n > 0;
    }

    /**
     * The share of the pixels that draw paints opaque (through the game's Graphics with its
     * default font, over a transparent 240x320 game frame) that the last frame shows in the same
     * colour: 1 when all of it shows, 0 when none does or draw paints nothing.
     */
    public double painted(java.util.function.Consumer<app.ui.Graphics> draw) {
        Bitmap b = render(0, null, draw);
        int n = 0, same = 0;
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                int c = b.getPixel(x, y);
                if (c >>> 24 == 255 && n++ >= 0 && pixel(120 + x, y) == c) {
                    same++;
                }
            }
        }
        return n == 0 ? 0 : (double) same / n;
    }

    /**
     * A 240x320 game frame filled with background, with base (a frame of this harness) or nothing
     * over it, then what draw paints through the game's Graphics with its default font.
     */
    private static Bitmap render(int background, Bitmap base, java.util.function.Consumer<app.ui.Graphics> draw) {
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(background);
        if (base != null) {
            c.drawBitmap(base, -120, 0, null);
        }
        app.ui.Graphics g = new app.ui.Graphics(c);
        g.setFont(ScreenMetrics.defaultFont);
        draw.accept(g);
        return b;
    }

    /** The J2ME player of the game's music (SoundPlayer's track 0), or null before it was made. */
    public static app.core.media.AudioPlayer musicTrack() {
        Object[] players = (Object[]) read(SoundPlayer.class, null, "players");
        return players == null ? null : (app.core.media.AudioPlayer) players[0];
    }

    /** Whether the android MediaPlayer behind the game's music is playing. */
    public static boolean musicPlaying() {
        app.core.media.AudioPlayer p = musicTrack();
        return p != null && p.getState() != 0
                && ((android.media.MediaPlayer) read(p.getClass(), p, "player")).isPlaying();
    }

    /** A field of a game class, private ones too. */
    public static Object read(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + c.getName() + "." + name, e);
        }
    }

    private Bitmap last() {
        if (lastFrame == null) {
            throw new IllegalStateException("no frame was posted yet");
        }
        return lastFrame;
    }

    /** Called with the frame number after each posted frame; frame() is that frame then. */
    public GameHarness onFrame(IntConsumer listener) {
        frameListener = listener;
        return this;
    }

    /** com.renrelix.game.GameCanvas.sceneId. */
    public int sceneId() {
        return GameCanvas.sceneId;
    }

    /** The game view: the SurfaceView in GameContext.layout. */
    public SurfaceView view() {
        SurfaceView v = findSurface(GameContext.layout);
        if (v == null) {
            throw new IllegalStateException("no SurfaceView in GameContext.layout; " + describe());
        }
        return v;
    }

    // ---- keys and touches ----

    /**
     * Key down. Names: 0-9, *, #, UP, DOWN, LEFT, RIGHT, FIRE (d-pad centre), SL (menu key, -6) as
     * KeyEvents to the game view; BACK as a KeyEvent to the Activity; SR as a touch on the on-screen
     * right soft key (-7), since the hardware Back key goes to the Activity.
     */
    public GameHarness press(String key) {
        return key(key, true);
    }

    public GameHarness release(String key) {
        return key(key, false);
    }

    /** press, one frame, release, one frame. */
    public GameHarness tap(String key) {
        return hold(key, 1);
    }

    /** press, n frames, release, one frame. */
    public GameHarness hold(String key, int n) {
        press(key);
        frames(n);
        release(key);
        return frames(1);
    }

    private GameHarness key(String key, boolean down) {
        String k = key.toUpperCase();
        if (k.equals("SR")) {
            if (down) {
                int[] p = control("SR");
                return touch(p[0], p[1]);
            }
            return release();
        }
        int code = keyCode(k);
        KeyEvent e = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code, 0);
        if (code == KeyEvent.KEYCODE_BACK) {
            activity().dispatchKeyEvent(e);
        } else {
            view().dispatchKeyEvent(e);
        }
        return this;
    }

    static int keyCode(String k) {
        if (k.length() == 1 && k.charAt(0) >= '0' && k.charAt(0) <= '9') {
            return KeyEvent.KEYCODE_0 + (k.charAt(0) - '0');
        }
        switch (k) {
            case "*": case "STAR": return KeyEvent.KEYCODE_STAR;
            case "#": case "POUND": return KeyEvent.KEYCODE_POUND;
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "FIRE": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "SL": case "MENU": return KeyEvent.KEYCODE_MENU;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            default: throw new IllegalArgumentException("unknown key name: " + k);
        }
    }

    /** Touch down at (x, y) in view coordinates (a MotionEvent to the game view). */
    public GameHarness touch(int x, int y) {
        touchX = x;
        touchY = y;
        touchDown = SystemClock.uptimeMillis();
        return motion(MotionEvent.ACTION_DOWN);
    }

    /** Touch up where the last touch went down. */
    public GameHarness release() {
        return motion(MotionEvent.ACTION_UP);
    }

    private GameHarness motion(int action) {
        MotionEvent e = MotionEvent.obtain(touchDown, SystemClock.uptimeMillis(), action, touchX, touchY, 0);
        view().dispatchTouchEvent(e);
        e.recycle();
        return this;
    }

    /**
     * The centre of an on-screen control, from app.ui.GameCanvas's layout of the last drawn frame:
     * UP DOWN LEFT RIGHT (d-pad), 5 (centre button), SL SR (soft keys), 1 7 * 3 9 # 0 (side keys).
     */
    public int[] control(String key) {
        if (frameCount == 0) {
            throw new IllegalStateException("the controls are laid out by the first frame");
        }
        String k = key.toUpperCase();
        int mx = ui("menuX"), my = ui("menuY"), mw = ui("menuWidth"), mh = ui("menuHeight");
        int kw = ui("keyWidth_"), kh = ui("keyHeight_");
        switch (k) {
            case "UP": return new int[] {mx + mw / 2, my + mh / 2 - mh / 3};
            case "DOWN": return new int[] {mx + mw / 2, my + mh / 2 + mh / 3};
            case "LEFT": return new int[] {mx + mw / 2 - mw / 3, my + mh / 2};
            case "RIGHT": return new int[] {mx + mw / 2 + mw / 3, my + mh / 2};
            case "5": return new int[] {ui("centerX_"), ui("centerY_")};
            case "SL": return new int[] {ui("leftKeyX_") + kw / 2, ui("leftKeyY") + kh / 2};
            case "SR": return new int[] {ui("rightKeyX_") + kw / 2, ui("rightKeyY") + kh / 2};
            default:
                int[] b = (int[]) uiField("keyButtons");
                for (int i = 0; i < b.length; i += 6) {
                    if (k.length() == 1 && b[i + 2] == k.charAt(0)) {
                        return new int[] {b[i] + kw / 2, b[i + 1] + kh / 2};
                    }
                }
                throw new IllegalArgumentException("no on-screen control " + key);
        }
    }

    /** Touch the on-screen control of key (see control). */
    public GameHarness touchControl(String key) {
        int[] p = control(key);
        return touch(p[0], p[1]);
    }

    private static int ui(String name) {
        return (Integer) uiField(name);
    }

    private static Object uiField(String name) {
        try {
            Field f = Class.forName("app.ui.GameCanvas").getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read app.ui.GameCanvas." + name, e);
        }
    }

    // ---- dialogs, life cycle ----

    /** The latest AlertDialog shown, or null. */
    public AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** "title / message [button1] [button2] [button3]" of the dialog that is showing, or null. */
    public String dialogText() {
        AlertDialog d = dialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append(shadowOf(d).getTitle()).append(" / ").append(shadowOf(d).getMessage());
        for (int which = 1; which <= 3; which++) {
            if (d.getButton(-which) != null && d.getButton(-which).getVisibility() == View.VISIBLE) {
                b.append(" [").append(which).append(' ').append(d.getButton(-which).getText()).append(']');
            }
        }
        return b.toString();
    }

    /**
     * Clicks button which of the latest dialog: 1 = BUTTON1/positive ("是"), 2 = BUTTON2/negative
     * ("否"), 3 = neutral. Returns when the dialog's listener ran and the dialog is gone.
     */
    public GameHarness clickDialog(int which) {
        AlertDialog d = dialog();
        if (d == null || !d.isShowing()) {
            throw new IllegalStateException("no dialog is showing");
        }
        d.getButton(-which).performClick();
        run(Integer.MAX_VALUE, () -> !d.isShowing(), TIMEOUT_MS, "the dialog stayed after a click on button " + which);
        return this;
    }

    /** The app goes to the background: onPause, surfaceDestroyed, onStop. */
    public GameHarness background() {
        inFront = false;
        controller.pause();
        SurfaceView v = view();
        CanvasSurface.CanvasHolder h = holder(v);
        for (SurfaceHolder.Callback c : h.callbacks()) {
            c.surfaceDestroyed(h);
        }
        h.valid = false;
        controller.stop();
        return idle(0);
    }

    /** The app comes back: onRestart, onStart, onResume, then surfaceCreated/Changed. */
    public GameHarness foreground() {
        controller.restart().resume();
        inFront = true;
        idle(0);
        surfaceCreated();
        return this;
    }

    private void surfaceCreated() {
        SurfaceView v = view();
        CanvasSurface.CanvasHolder h = holder(v);
        if (h.callbacks().isEmpty()) {
            throw new IllegalStateException("the game view has no SurfaceHolder.Callback; " + describe());
        }
        h.valid = true;
        for (SurfaceHolder.Callback c : h.callbacks()) {
            c.surfaceCreated(h);
        }
        for (SurfaceHolder.Callback c : h.callbacks()) {
            c.surfaceChanged(h, PixelFormat.RGBA_8888, h.width(), h.height());
        }
    }

    /** Pauses and stops the Activity, and destroys it unless it is exiting (onDestroy then ends the JVM). */
    public void stop() {
        try {
            if (inFront) {
                background();
            }
            if (!GameContext.exiting) {
                controller.destroy();
            }
        } finally {
            current = null;
        }
    }

    private static CanvasSurface.CanvasHolder holder(SurfaceView v) {
        SurfaceHolder h = v.getHolder();
        if (!(h instanceof CanvasSurface.CanvasHolder)) {
            throw new IllegalStateException("the SurfaceView shadow is not active: add "
                    + "@Config(shadows = GameHarness.CanvasSurface.class) to the test class");
        }
        return (CanvasSurface.CanvasHolder) h;
    }

    private static SurfaceView findSurface(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                SurfaceView s = findSurface(g.getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    private String describe() {
        SurfaceView v = findSurface(GameContext.layout);
        List<String> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.isDaemon()) {
                threads.add(t.getName() + "(" + t.getState() + ")");
            }
        }
        return "activity " + (controller == null ? "not built" : controller.get().getClass().getName()
                + (controller.get().isFinishing() ? " finishing" : ""))
                + ", game view " + (v == null ? "missing" : v.getClass().getName() + " " + v.getWidth() + "x"
                + v.getHeight() + " visibility " + v.getVisibility())
                + ", exiting " + GameContext.exiting + ", non-daemon threads " + threads;
    }

    // ---- script ----

    private static final Pattern HOLD = Pattern.compile("(.+)\\*(\\d+)");

    /**
     * Plays a key script: tokens separated by spaces. K = tap key K (press, 1 frame, release,
     * 1 frame); K*n = hold K n frames; wN = wait N frames; @K = touch the on-screen control of K,
     * @K*n = hold it n frames; t:x,y = touch at x,y (t:x,y*n holds); dlg:N = click dialog button N,
     * then 1 frame; bg / fg = background / foreground. Key names as in press().
     */
    public GameHarness play(String script) {
        for (String tok : script.trim().split("\\s+")) {
            if (tok.isEmpty()) {
                continue;
            }
            int n = 1;
            String t = tok;
            Matcher m = HOLD.matcher(tok);
            if (m.matches()) {
                t = m.group(1);
                n = Integer.parseInt(m.group(2));
            }
            if (t.matches("[wW]\\d+")) {
                frames(Integer.parseInt(t.substring(1)));
            } else if (t.startsWith("dlg:")) {
                clickDialog(Integer.parseInt(t.substring(4)));
                frames(1);
            } else if (t.equalsIgnoreCase("bg")) {
                background();
            } else if (t.equalsIgnoreCase("fg")) {
                foreground();
                frames(1);
            } else if (t.startsWith("t:")) {
                String[] xy = t.substring(2).split(",");
                touch(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
                frames(n);
                release();
                frames(1);
            } else if (t.startsWith("@") && t.length() > 1) {
                touchControl(t.substring(1));
                frames(n);
                release();
                frames(1);
            } else {
                hold(t, n);
            }
        }
        return this;
    }

    // ---- the SurfaceView shadow ----

    /** Posted by the game view's holder. */
    static void posted(Bitmap bitmap) {
        GameHarness h = current;
        if (h == null) {
            return;
        }
        h.lastFrame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        h.frameCount++;
        if (h.frameListener != null) {
            h.frameListener.accept(h.frameCount);
        }
    }

    /**
     * SurfaceView whose holder draws into a Bitmap the size of the view (while the harness has the
     * surface created) and records each posted frame.
     */
    @Implements(SurfaceView.class)
    public static class CanvasSurface extends ShadowSurfaceView {
        private final CanvasHolder holder = new CanvasHolder();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        final class CanvasHolder implements SurfaceHolder {
            private final Set<Callback> callbacks = new LinkedHashSet<>();
            private Bitmap bitmap;
            private Canvas locked;
            /** Between surfaceCreated and surfaceDestroyed; before, lockCanvas gives null as on a device. */
            volatile boolean valid;

            synchronized List<Callback> callbacks() {
                return new ArrayList<>(callbacks);
            }

            int width() {
                int w = realView.getWidth();
                return w > 0 ? w : realView.getResources().getDisplayMetrics().widthPixels;
            }

            int height() {
                int h = realView.getHeight();
                return h > 0 ? h : realView.getResources().getDisplayMetrics().heightPixels;
            }

            @Override public synchronized void addCallback(Callback c) { callbacks.add(c); }
            @Override public synchronized void removeCallback(Callback c) { callbacks.remove(c); }
            @Override public boolean isCreating() { return false; }
            @Override public void setType(int type) { }
            @Override public void setFixedSize(int width, int height) { }
            @Override public void setSizeFromLayout() { }
            @Override public void setFormat(int format) { }
            @Override public void setKeepScreenOn(boolean screenOn) { }
            @Override public Rect getSurfaceFrame() { return new Rect(0, 0, width(), height()); }
            @Override public android.view.Surface getSurface() { return null; }

            @Override
            public Canvas lockCanvas() {
                return lockCanvas(null);
            }

            @Override
            public synchronized Canvas lockCanvas(Rect dirty) {
                if (!valid) {
                    return null;
                }
                if (bitmap == null || bitmap.getWidth() != width() || bitmap.getHeight() != height()) {
                    bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
                }
                locked = new Canvas(bitmap);
                return locked;
            }

            @Override
            public synchronized void unlockCanvasAndPost(Canvas canvas) {
                if (canvas != locked) {
                    throw new IllegalStateException("unlockCanvasAndPost with a canvas that was not locked");
                }
                locked = null;
                posted(bitmap);
            }
        }
    }
}
