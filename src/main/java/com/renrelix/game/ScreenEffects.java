/*
 * Draws screen-wide effects from static state shared by every caller: weather particles over the
 * camera view, letterbox bars, a bar wipe, a colour fade, flashing fills, fireflies, camera shake,
 * and up to six animated window frames. Starters such as setMode, setWipeMode and startFade set a
 * kind and a step counter and write a value into eventFlags through setEvent. Each frame,
 * drawEffects calls a draw routine for each positive entry in effectLevels, and those routines
 * advance their own counters and switch mode or clear a flag when done. Windows are added with
 * addWindow and animated by drawWindows, which runs each slot through drawWindow. Shake is started
 * with shake and advanced one step per update call.
 */
package com.renrelix.game;

import app.ui.Graphics;
import app.ui.Image;
import java.util.Random;

public class ScreenEffects {

    // 雨の最大数
    public static int sparkCount = 20;
    // 粒子位置(X)
    private static int[] sparkX = new int[ScreenEffects.sparkCount];
    // 粒子位置(Y)
    private static int[] sparkY = new int[ScreenEffects.sparkCount];
    // 速度
    private static int[] sparkSpeed = new int[ScreenEffects.sparkCount];
    // サイズ
    private static int[] sparkSize = new int[ScreenEffects.sparkCount];
    // 雨のタイプ
    private static byte[] sparkKind = new byte[ScreenEffects.sparkCount];
    // 雨の初期化
    private static boolean sparkleInitialized = false;
    // 雪の初期化
    private static boolean flakeInitialized = false;

    // エフェクトの表示
    public static boolean animate = true;
    public static int sparkBaseSpeed = 10;
    public static int sparkBaseSize = 3;
    /**
     * Base for reloading gustTimer; a random amount is added on each reload.
     */
    public static int gustInterval = 20;

    // 雪の最大数
    public static int flakeCount = 20;
    /**
     * Camera position taken by shake when no shake is running and written back by update when
     * shakeTicks reaches 0.
     */
    private static int savedCameraX = 0;
    private static int savedCameraY = 0;
    // ワイプ用のパラメータ
    private static int wipeStep = -1;
    /**
     * In drawRain this counts down once per animated frame, and a new wind value is drawn when it
     * is 1 or less.
     */
    private static int gustTimer;
    // エフェクトのステップ数
    public static int transitionStep;
    /**
     * drawRain keeps this at 1 or −1: nextInt() % 2 lies in −1..1, and its loop redraws while the
     * result is 0.
     */
    private static int windDirection;

    // スライド用のパラメータ
    public static int mode;
    /**
     * Starting heights of the top and bottom bars in modes 0, 1 and 2; setMode sets 0 and 0 for
     * modes 3 and 4, and 64 and 32 for modes 0 and 5.
     */
    public static int slideStartX;
    public static int slideStartY;
    /**
     * drawWipe shrinks its bars when this is 0, grows them otherwise, and sets it to −1 when the
     * wipe ends.
     */
    private static byte wipeMode;
    // フェード用のパラメータ
    public static byte fadeDirection;
    /**
     * Alpha from 0 to 255, placed in the top byte of the fill colour by drawFade.
     */
    private static int fadeAlpha;
    /**
     * ORed under fadeAlpha << 24 in drawFade, so its low 24 bits give the colour.
     */
    private static int fadeRgb;
    public static int fadeStep;
    // フェード用の四角形の頂点
    private static final int[] fadeQuadX = {0, 240, 240, 0};
    private static final int[] fadeQuadY = {0, 0, 320, 320};

    // エフェクトパラメータ
    public static boolean flashActive;
    public static boolean flashMonochrome;
    public static boolean flashWarning;
    public static boolean flashDanger;

    /**
     * Not allocated here; drawEffects reads indices 2, 5, 6, 8 and 10, so it needs at least 11
     * entries before that call.
     */
    public static int[] effectLevels;
    private static int shakeAmplitude;
    /**
     * Remaining update calls of the current shake; isShaking is true while it is above 0.
     */
    private static int shakeTicks;
    public static boolean busy;
    public static int counter;
    /**
     * Counts 1 to 102 in drawLayer, and its parity picks which of the two colours a flash fills
     * with.
     */
    public static int frame = 0;
    /**
     * setEvent writes only indices 0 to 18; other indices are ignored.
     */
    private static int[] eventFlags = new int[19];
    public static int initialSeed = -2060901335;
    /**
     * Counts consecutive drawWindow calls on a type 1 window; any animating type resets it, and a
     * count above 3 sets stalled.
     */
    private static int stepCounter;
    /**
     * Animation steps taken per drawWindow call, with the frame drawn only on the pass whose index
     * is repeatCount − 1; a type 4 window sets this to 3 for all windows.
     */
    public static int repeatCount = 1;
    /**
     * When set, opening windows (types 2, 5 and 6) take five steps per call instead of
     * repeatCount.
     */
    public static boolean fastMode = false;
    public static int mainWindow = -1;

    public static int infoWindow = -1;

    public static int popupWindow = -1;

    public static boolean stalled = false;

    // ウィンドウのパラメータ
    public static int windows[][] = new int[6][10];
    // 蛍の画像
    public static Image fireflyImage = null;
    // 蛍のアニメフレーム
    public static int fireflyFrame = 0;
    // 蛍の位置
    public static int[][] fireflyPos = new int[10][2];
    // 蛍の速度
    public static int[][] fireflyVel = new int[10][2];
    public static int[][] fireflyOffset = new int[10][2];
    // 蛍の初期化済み
    private static boolean fireflyReady = false;

    /**
    空いているウィンドウ枠に登録し、その番号を返す
    */
    public static final int addWindow(int x, int y, int width, int height, int type, int fill, int phase) {
        // Takes the first slot of the six whose type is 0 and returns its index, or −1 when all
        // are in use. The inset counters start at the fully closed state for the type and
        // drawWindow counts them toward 0. For example, type 2 with width 120 and height 96 starts
        // at 120/2/6−1 = 9 and 96/2/6−1 = 7, that is 54 and 42 px of inset, so the first frame is
        // 12 × 12 px.
        int free = -1;
        for (int slot = 0; slot < 6; slot++) {
            if (windows[slot][0] != 0) {
                continue;
            }
            windows[slot][0] = type;
            windows[slot][1] = x;
            windows[slot][2] = y;
            windows[slot][3] = width;
            windows[slot][4] = height;
            windows[slot][5] = fill;
            if (windows[slot][0] == 4) {
                windows[slot][6] = width / 4 - 1;
                windows[slot][7] = height / 4 - 1;
            } else if (windows[slot][0] == 2) {
                windows[slot][6] = width / 2 / 6 - 1;
                windows[slot][7] = height / 2 / 6 - 1;
            } else if (windows[slot][0] == 6) {
                windows[slot][6] = 0;
                windows[slot][7] = height / 2 / 6 - 1;
            } else if (windows[slot][0] == 5) {
                windows[slot][6] = width / 2 / 6 - 1;
                windows[slot][7] = 0;
            }
            windows[slot][8] = phase;
            free = slot;
            break;
        }

        return free;
    }

    /**
    ワイプの方向を設定する
    */
    public static final void setWipeMode(byte direction) {
        // Starting at −1 makes the first drawWipe call draw step 0; event 2 is set to 1.
        wipeMode = direction;
        wipeStep = -1;
        setEvent(1, 2);
    }

    /**
    フェードを開始する
    */
    public static final void startFade(byte direction, int rgb, int duration) {
        // Direction 1 starts transparent and fades in; any other value starts opaque and fades
        // out.
        fadeAlpha = direction != 1 ? 255 : 0;
        fadeDirection = direction;
        fadeRgb = rgb;
        // 12750 is 255 × 50, so alpha covers its full range in about duration / 50 calls. For
        // example, duration = 1000 gives a step of 12 and reaches the end on the 22nd call. A
        // duration of 0 throws ArithmeticException, and a duration above 12750 gives a step of 0,
        // so alpha never moves.
        fadeStep = 12750 / duration;
        setEvent(1, 10);
    }

    /**
    エフェクトの切り替え
    */
    public static final void setMode(int newMode) {
        // Sets the mode, the starting transitionStep and, for most modes, the bar origins, and
        // drawMenuSlide then moves the step. Mode 3 writes 0 to event 8, mode 6 leaves it alone,
        // and the rest write 1. Mode 2 keeps whatever slideStartX and slideStartY held before.
        if (newMode == 1) {
            mode = 1;
            transitionStep = 15;
            setEvent(1, 8);
        } else if (newMode == 2) {
            mode = 2;
            transitionStep = 0;
            setEvent(1, 8);
        } else if (newMode == 4) {
            slideStartX = 0;
            slideStartY = 0;
            mode = 4;
            transitionStep = 0;
            setEvent(1, 8);
        } else if (newMode == 5) {
            slideStartX = 64;
            slideStartY = 32;
            mode = 5;
            transitionStep = 15;
            setEvent(1, 8);
        } else if (newMode == 0) {
            transitionStep = 0;
            slideStartX = 64;
            slideStartY = 32;
            mode = 0;
            setEvent(1, 8);
        } else if (newMode == 3) {
            mode = 3;
            slideStartX = 0;
            slideStartY = 0;
            transitionStep = 0;
            setEvent(0, 8);
        } else if (newMode == 6) {
            Utils.drawClipped(GameCanvas.graphics, 0, 0, 320);
            mode = 6;
        }
    }

    /**
    画面の揺れを開始する
    */
    public static final void shake(int amplitude, int duration) {
        // A zero amplitude keeps the previous one, and a zero duration leaves the running tick
        // count untouched.
        if (amplitude != 0) {
            shakeAmplitude = amplitude;
        }
        if (duration != 0) {
            // The camera is saved only when no shake is running, so a shake started mid-shake
            // still restores the position from before the first one.
            if (!isShaking()) {
                savedCameraX = Camera.curX;
                savedCameraY = Camera.curY;
            }
            // For example, duration = 500 gives 10 updates.
            shakeTicks = duration / 50;
        }
    }

    /**
    上下から閉じる帯の描画
    */
    public static final void drawMenuSlide(Graphics graphics) {
        int topHeight = 0;
        int bottomHeight = 0;
        int step = 0;
        // Modes 1 and 5 count 15 down to 0 and then switch to mode 3; modes 2 and 4 count 0 up to
        // 15 and then switch to modes 6 and 0. Mode 0 holds the step at 0.
        if (mode == 1) {
            transitionStep--;
            if (transitionStep < 0) {
                transitionStep = 0;
                setMode(3);
            }
        } else if (mode == 2) {
            transitionStep++;
            if (transitionStep > 15) {
                transitionStep = 15;
                setMode(6);
            }
        } else if (mode == 4) {
            transitionStep++;
            if (transitionStep > 15) {
                transitionStep = 15;
                setMode(0);
            }
        } else if (mode == 5) {
            transitionStep--;
            if (transitionStep < 0) {
                transitionStep = 0;
                setMode(3);
            }
        } else if (mode == 0) {
            transitionStep = 0;
        }
        if (mode == 6) {
            Utils.drawClipped(GameCanvas.graphics, 0, 0, 320);
        }
        if (mode == 2 || mode == 1 || mode == 0) {
            // Moves each bar from its origin toward 161 px over 15 steps. With slideStartX 0, step
            // 8 gives 161 × 8 / 15 = 85 px, and step 15 gives 161 px for each bar, which together
            // cover all 320 rows.
            topHeight = slideStartX + (160 - slideStartX + 1) * (transitionStep <= 15 ? transitionStep : 15) / 15;
            bottomHeight = slideStartY + (160 - slideStartY + 1) * (transitionStep <= 15 ? transitionStep : 15) / 15;
            step = transitionStep <= 15 ? transitionStep : 15;
        } else if (mode == 4 || mode == 5) {
            // Modes 4 and 5 run the bars from 0 to 64 px at the top and 32 px at the bottom; step
            // 8 gives 512/15 = 34 and 256/15 = 17.
            step = transitionStep;
            topHeight = (step * 64) / 15;
            bottomHeight = (step * 32) / 15;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, topHeight);
        graphics.fillRect(0, 320 - bottomHeight, 240, bottomHeight);
        // Two grey edge lines are drawn while the bars move and left out at step 15. In modes 3
        // and 6 both heights stay 0, so the fills draw nothing and the lines land on rows 0, 1,
        // 318 and 319.
        if (step != 15) {
            graphics.setColor(0x414141);
            graphics.drawLine(0, topHeight, 240, topHeight);
            graphics.drawLine(0, 320 - bottomHeight - 1, 240, 320 - bottomHeight - 1);
            graphics.setColor(0x6A6A6A);
            graphics.drawLine(0, topHeight + 1, 240, topHeight + 1);
            graphics.drawLine(0, 320 - bottomHeight - 2, 240, 320 - bottomHeight - 2);
        }
    }

    /**
    ウィンドウの開閉アニメの描画
    */
    public static final void drawWindow(Graphics graphics, int id) {
        // A negative id is reported through DebugLog.assertTrue and nothing is drawn; an id of 6
        // or more throws ArrayIndexOutOfBoundsException.
        if (id < 0) {
            DebugLog.assertTrue(false, "windowID \u4e0d\u6b63\u786e");
            return;
        }
        switch (windows[id][0]) {
        // Type 1 is a fully open window: its full frame is drawn with no animation.
        case 1:
            drawWindowFrame(graphics, windows[id][1], windows[id][2], windows[id][3], windows[id][4], windows[id][5], 0);
            stepCounter++;
            if (stepCounter > 3) {
                stalled = true;
            }
            return;

        // Closing types 3, 7 and 8 raise the inset counters by one 6 px cell per pass, up to the
        // half-size cell count, so the frame shrinks toward the centre. Type 7 moves only the
        // horizontal counter and type 8 only the vertical one. When the counters reach the end,
        // the slot's type is set to 0 and the slot is free again.
        case 3:
        case 7:
        case 8:
            stepCounter = 0;
            stalled = false;
            for (int pass = 0; pass < repeatCount; pass++) {
                int insetX = 0;
                int insetY = 0;
                int endX = 0;
                int endY = 0;
                if (windows[id][0] == 2) {
                    insetX = windows[id][6] * 6;
                    insetY = windows[id][7] * 6;
                    endX = windows[id][3] / 2 / 6 - 1;
                    endY = windows[id][4] / 2 / 6 - 1;
                } else {
                    insetX = windows[id][6] * 6;
                    insetY = windows[id][7] * 6;
                    endX = windows[id][3] / 2 / 6 - 1;
                    endY = windows[id][4] / 2 / 6 - 1;
                }
                if (pass == repeatCount - 1) {
                    drawWindowFrame(graphics, windows[id][1] + insetX, windows[id][2] + insetY, windows[id][3] - insetX * 2, windows[id][4] - insetY * 2, windows[id][5], 0);
                }
                if (windows[id][0] == 3) {
                    if (windows[id][6] < endX) {
                        windows[id][6]++;
                    }
                    if (windows[id][7] < endY) {
                        windows[id][7]++;
                    }
                } else if (windows[id][0] == 7) {
                    if (windows[id][6] < endX) {
                        windows[id][6]++;
                    }
                } else if (windows[id][0] == 8) {
                    if (windows[id][7] < endY) {
                        windows[id][7]++;
                    }
                }
                if (windows[id][0] == 3) {
                    if (windows[id][6] == endX && windows[id][7] == endY) {
                        windows[id][0] = 0;
                    }
                } else if (windows[id][0] == 7) {
                    if (windows[id][6] == endX) {
                        windows[id][0] = 0;
                    }
                } else if (windows[id][0] == 8 && windows[id][7] == endY) {
                    windows[id][0] = 0;
                }
            }

            return;

        // Opening types 2, 5 and 6 lower the inset counters by one 6 px cell per pass until both
        // are 0. Type 5 starts with the vertical counter at 0 and type 6 with the horizontal one
        // at 0, so the check below waits only on the moving axis.
        case 2:
        case 5:
        case 6:
            stepCounter = 0;
            stalled = false;
            int passes = fastMode ? 5 : repeatCount;
            for (int pass = 0; pass < passes; pass++) {
                int insetX = 0;
                int insetY = 0;
                if (windows[id][0] == 2) {
                    insetX = windows[id][6] * 6;
                    insetY = windows[id][7] * 6;
                } else {
                    insetX = windows[id][6] * 6;
                    insetY = windows[id][7] * 6;
                }
                if (pass == repeatCount - 1) {
                    drawWindowFrame(graphics, windows[id][1] + insetX, windows[id][2] + insetY, windows[id][3] - insetX * 2, windows[id][4] - insetY * 2, windows[id][5], 0);
                }
                if (windows[id][0] == 2) {
                    if (windows[id][6] > 0) {
                        windows[id][6]--;
                    }
                    if (windows[id][7] > 0) {
                        windows[id][7]--;
                    }
                } else if (windows[id][0] == 5) {
                    if (windows[id][6] > 0) {
                        windows[id][6]--;
                    }
                } else if (windows[id][0] == 6) {
                    if (windows[id][7] > 0) {
                        windows[id][7]--;
                    }
                }
                if (windows[id][6] == 0 && windows[id][7] == 0) {
                    // The opening kind is kept so that removeWindow can pick the matching close.
                    windows[id][9] = windows[id][0];
                    windows[id][0] = 1;
                }
            }

            return;

        // Type 4 pulses by 1 px per pass. In phase 0 the insets grow to width/4−1 and height/4−1
        // and the phase becomes 1, and in phase 1 they fall back to 0 and the phase returns to 0.
        // Passing type 4 to drawWindowFrame skips the fill, so only the outline shows. For
        // example, width 80 runs from 0 to 19 at three passes per call, about seven calls each
        // way.
        case 4:
            stepCounter = 0;
            repeatCount = 3;
            if (windows[id][8] == 0) {
                for (int pass = 0; pass < repeatCount; pass++) {
                    int insetX = windows[id][6];
                    int insetY = windows[id][7];
                    if (pass == repeatCount - 1) {
                        drawWindowFrame(graphics, windows[id][1] + insetX, windows[id][2] + insetY, windows[id][3] - insetX * 2, windows[id][4] - insetY * 2, windows[id][5], windows[id][0]);
                    }
                    if (windows[id][6] < windows[id][3] / 4 - 1) {
                        windows[id][6]++;
                    }
                    if (windows[id][7] < windows[id][4] / 4 - 1) {
                        windows[id][7]++;
                    }
                    if (windows[id][6] == windows[id][3] / 4 - 1 && windows[id][7] == windows[id][4] / 4 - 1) {
                        windows[id][8] = 1;
                    }
                }

                return;
            }
            for (int pass = 0; pass < repeatCount; pass++) {
                int insetX = windows[id][6];
                int insetY = windows[id][7];
                if (pass == repeatCount - 1) {
                    drawWindowFrame(graphics, windows[id][1] + insetX, windows[id][2] + insetY, windows[id][3] - insetX * 2, windows[id][4] - insetY * 2, windows[id][5], windows[id][0]);
                }
                if (windows[id][6] > 0) {
                    windows[id][6]--;
                }
                if (windows[id][7] > 0) {
                    windows[id][7]--;
                }
                if (windows[id][6] == 0 && windows[id][7] == 0) {
                    windows[id][8] = 0;
                }
            }

            return;
        }
    }

    /**
    画面に描画する雪や雨などの粒子エフェクトの描画
    */
    public static final void drawSparks(Graphics graphics, int left, int top, int width, int height) {
        Random random = new Random();
        // The first call only places the particles and draws nothing. X starts 8 px apart without
        // the left offset, and the wrap below brings it into range on the next frame.
        if (!flakeInitialized) {
            for (int n = 0; n < flakeCount; n++) {
                sparkX[n] = 8 * n;
                // nextInt() % 100 lies in −99..99, so the starting Y spans up to about height on
                // either side of top.
                sparkY[n] = random.nextInt() % 100 * height / 100 + top;
                sparkSpeed[n] = sparkBaseSpeed + random.nextInt() % 6;
                sparkSize[n] = Math.abs(sparkBaseSize + random.nextInt() % 5);
                // nextInt() % 6 lies in −5..5, and only kind 0 takes the slow, short-stroke path
                // below.
                sparkKind[n] = (byte) (random.nextInt() % 6);
            }

            flakeInitialized = true;
            return;
        }
        graphics.setColor(167, 167, 167);
        // Reloads gustTimer with gustInterval plus −79..79 when it has run down to 1 or less.
        if (animate && gustTimer <= 1) {
            gustTimer = gustInterval + random.nextInt() % 80;
            windDirection = Math.abs(random.nextInt() % 5);
        }
        for (int n = 0; n < flakeCount; n++) {
            if (animate) {
                // Kind 0 moves 50 px down and 3 px left per frame and is drawn as a 1 × 1 px
                // stroke; the other kinds move 70 down and 5 left and are drawn as a 7 × 13 px
                // slanted stroke.
                if (sparkKind[n] == 0) {
                    sparkY[n] += 50;
                    sparkX[n] -= 3;
                } else {
                    sparkY[n] += 70;
                    sparkX[n] -= 5;
                }
                // Java's % keeps the dividend's sign, so this wrap lands in [top, top + height) only
                // while y − top + height is not negative.
                sparkY[n] = (sparkY[n] - top + height) % height + top;
                // For example, with left 100 and width 240, x = 98 becomes (98 − 100 + 240) % 240
                // + 100 = 338, the right side of the view.
                sparkX[n] = (sparkX[n] - left + width) % width + left;
                // The roll lies in −9..9: 9 grows the size, −9..1 shrinks it, and the result is
                // held to 0..5, with a value above 5 set to 4.
                int roll = random.nextInt() % 10;
                if (roll > 8) {
                    sparkSize[n]++;
                }
                if (roll < 2) {
                    sparkSize[n]--;
                }
                if (sparkSize[n] < 0) {
                    sparkSize[n] = 0;
                }
                if (sparkSize[n] > 5) {
                    sparkSize[n] = 4;
                }
            }
            if (sparkKind[n] == 0) {
                // Subtracting left and top turns world positions into screen positions;
                // drawEffects passes the camera position as left and top.
                graphics.drawLine(sparkX[n] - left, sparkY[n] - top, sparkX[n] - left - 1, sparkY[n] - top + 1);
            } else {
                graphics.drawLine(sparkX[n] - left, sparkY[n] - top, sparkX[n] - left - 7, sparkY[n] - top + 13);
            }
        }

    }

    /**
    ウィンドウのフレームを描画する
    */
    public static final void drawWindowFrame(Graphics graphics, int x, int y, int width, int height, int fill, int type) {
        // Fills an area 2 px larger than the window through Utils.fillQuad, except for type 4, and
        // then draws three nested outlines at 2, 3 and 1 px outside it: a green line between two
        // black ones.
        if (type != 4) {
            Utils.fillQuad(graphics, x - 2, y - 2, width + 4, height + 4, fill);
        }
        graphics.setColor(0xABE53C);
        graphics.drawRect(x - 2, y - 2, width + 4, height + 4);
        graphics.setColor(0);
        graphics.drawRect(x - 3, y - 3, width + 6, height + 6);
        graphics.drawRect(x - 1, y - 1, width + 2, height + 2);
    }

    /**
    ビジー状態を設定する
    */
    public static final void setBusy(boolean on) {
        if (busy != on) {
            busy = on;
        }
    }

    /**
    画面が揺れているか
    */
    public static final boolean isShaking() {
        return shakeTicks > 0;
    }

    /**
    画面の振動を更新する
    */
    public static final void update() {
        // Even ticks add the amplitude to both camera axes and odd ticks subtract it, so the
        // camera moves back and forth along a diagonal. With 10 ticks it starts at +a and ends on
        // an odd tick at −a, and then the saved position is written back regardless of other
        // camera moves in between.
        if (shakeTicks > 0) {
            if ((shakeTicks & 1) == 0) {
                Camera.curX += shakeAmplitude;
                Camera.curY += shakeAmplitude;
            } else {
                Camera.curX -= shakeAmplitude;
                Camera.curY -= shakeAmplitude;
            }
            shakeTicks--;
            if (shakeTicks == 0) {
                Camera.curX = savedCameraX;
                Camera.curY = savedCameraY;
            }
        }
    }

    /**
    ウィンドウの閉じ
    */
    public static final void closeWindow(int id) {
        // Frees the slot at once, with no closing animation; removeWindow animates instead. An id
        // of 6 or more throws ArrayIndexOutOfBoundsException.
        if (windows == null) {
            return;
        }
        if (id < 0) {
            return;
        } else {
            windows[id][0] = 0;
            return;
        }
    }

    public static final void setEvent(int value, int event) {
        if (event < 0 || event >= 19) {
            return;
        } else {
            eventFlags[event] = value;
            return;
        }
    }

    /**
    フェードの際の画面にの描画
    */
    public static final void drawFade(Graphics graphics) {
        // A fade-in stops at 255 and keeps drawing the opaque overlay; only a fade-out clears
        // event 10 when it reaches 0.
        if (fadeDirection == 1) {
            fadeAlpha += fadeStep;
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
            }
        } else {
            fadeAlpha -= fadeStep;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                setEvent(0, 10);
            }
        }
        // For example, alpha 128 over black gives 0x80000000. The clip is set on graphics, while
        // the fill goes through GameCanvas.directGraphics.
        int color = (fadeAlpha << 24) | fadeRgb;
        graphics.setClip(0, 0, 240, 320);
        GameCanvas.directGraphics.fillPolygon(fadeQuadX, 0, fadeQuadY, 0, 4, color);
    }

    private static void drawRain(Graphics graphics, int left, int top, int width, int height) {
        Random random = new Random();
        // The first call only places the particles. Size and kind come from nextInt() % 2, so both
        // lie in −1..1, and only kind 0 is drawn as a rectangle.
        if (!sparkleInitialized) {
            for (int n = 0; n < sparkCount; n++) {
                sparkX[n] = random.nextInt() % 100 * width / 100 + left;
                sparkY[n] = random.nextInt() % 100 * height / 100 + top;
                sparkSize[n] = random.nextInt() % 2;
                sparkKind[n] = (byte) (random.nextInt() % 2);
            }

            sparkleInitialized = true;
            return;
        }
        graphics.setColor(255, 0, 0);
        if (animate) {
            if (gustTimer > 1) {
                gustTimer--;
            } else {
                gustTimer = gustInterval + random.nextInt() % 8;
                windDirection = random.nextInt() % 2;
                for (; windDirection == 0; windDirection = random.nextInt() % 2) {
                }
            }
        }
        for (int n = 0; n < sparkCount; n++) {
            if (animate) {
                // The size acts as horizontal drift of −1, 0 or 1 px, added to a 1 px fall each
                // frame.
                sparkX[n] += sparkSize[n];
                sparkY[n]++;
                sparkX[n] = (sparkX[n] - left + width) % width + left;
                sparkY[n] = (sparkY[n] - top + height) % height + top;
                // The countdown reaches 1 on the frame before the reload, so here particles take
                // the windDirection chosen at the previous reload. Rolls of −9 to −7 give a random
                // drift of ±1 instead.
                if (gustTimer <= 1) {
                    if (random.nextInt() % 10 < -6) {
                        sparkSize[n] = random.nextInt() % 2;
                        for (; sparkSize[n] == 0; sparkSize[n] = random.nextInt() % 2) {
                        }
                    } else {
                        sparkSize[n] = windDirection;
                    }
                }
            }
            if (sparkKind[n] == 0) {
                graphics.drawRect(sparkX[n] - left, sparkY[n] - top, 1, 1);
            } else {
                graphics.drawLine(sparkX[n] - left, sparkY[n] - top, sparkX[n] - left, sparkY[n] - top);
            }
        }

    }

    /**
     * Turns off all three flash modes and clears busy.
     */
    public static final void resetFlashes() {
        flashActive = false;
        flashMonochrome = false;
        flashWarning = false;
        flashDanger = false;
        setBusy(false);
    }

    /**
    開いた種類に応じて閉じるアニメを開始する
    */
    public static final void removeWindow(int id) {
        // Starts a closing animation rather than freeing the slot; drawWindow frees the slot when
        // the insets reach their full count.
        if (windows == null || id < 0) {
            return;
        }
        // Maps the opening kind to a closing type, 2 to 3, 5 to 7 and 6 to 8. Kinds with no entry
        // leave the type unchanged.
        if (windows[id][9] == 2) {
            windows[id][0] = 3;
        } else if (windows[id][9] == 5) {
            windows[id][0] = 7;
        } else if (windows[id][9] == 6) {
            windows[id][0] = 8;
        }
    }

    /**
    画面点滅の描画
    */
    public static final void drawLayer(Graphics graphics) {
        // Each active flash alternates between two fills on successive calls; when several flags
        // are set they are drawn in order, so flashDanger's fill is drawn last.
        if (frame > 101) {
            frame = 0;
        }
        frame++;
        if (flashMonochrome) {
            if (frame % 2 == 0) {
                GameCanvas.clearScreen(graphics, 0);
            } else {
                GameCanvas.clearScreen(graphics, 0xFFFFFF);
            }
        }
        if (flashWarning) {
            if (frame % 2 == 0) {
                GameCanvas.clearScreen(graphics, 0xFFFFFF);
            } else {
                GameCanvas.clearScreen(graphics, 0xFF0000);
            }
        }
        if (flashDanger) {
            if (frame % 2 == 0) {
                GameCanvas.clearScreen(graphics, 0);
            } else {
                GameCanvas.clearScreen(graphics, 0xFF0000);
            }
        }
    }

    /**
    蛍のリセット
    */
    public static final void resetFirefly(int n) {
        // The parity of Utils.randomInRange(1, 2) picks an edge: the bottom row (y 320 px) at a
        // random x, or the right column (x 240 px) at a random y.
        if (Utils.randomInRange(1, 2) % 2 == 0) {
            fireflyPos[n][0] = Utils.randomInRange(0, 240) << 8;
            fireflyPos[n][1] = 81920;
            // Both velocities are negative, so the firefly moves up and to the left at 512 to 2048
            // units, which is 2 to 8 px per frame.
            fireflyVel[n][0] = -Utils.randomInRange(512, 2048);
            fireflyVel[n][1] = -Utils.randomInRange(512, 2048);
        } else {
            fireflyPos[n][0] = 61440;
            fireflyPos[n][1] = Utils.randomInRange(0, 320) << 8;
            fireflyVel[n][0] = -Utils.randomInRange(512, 2048);
            fireflyVel[n][1] = -Utils.randomInRange(512, 2048);
        }
    }

    /**
    マップエフェクトの描画
    */
    public static final void drawEffects(Graphics graphics) {
        // Effects are drawn in this order, so later ones cover earlier ones, and the fade covers
        // everything.
        if (GameCanvas.inCityMap) {
            drawFireflies(graphics);
        }
        if (effectLevels[2] > 0) {
            drawWipe(graphics);
        }
        if (effectLevels[5] > 0) {
            drawRain(graphics, Camera.curX, Camera.curY, 240, 320);
        }
        if (effectLevels[6] > 0) {
            drawSparks(graphics, Camera.curX, Camera.curY, 240, 320);
        }
        if (effectLevels[8] > 0) {
            drawMenuSlide(graphics);
        }
        if (effectLevels[10] > 0) {
            drawFade(graphics);
        }
    }

    public static final int[] getEventFlags() {
        // Returns the array itself, so writes by the caller change the flags that setEvent keeps.
        return eventFlags;
    }

    public static final void reset() {
        // Clears only the event flags; modes, counters and window slots keep their values.
        for (int i = 0; i < eventFlags.length; i++) {
            eventFlags[i] = 0;
        }

    }

    public static final void drawWindows(Graphics graphics) {
        // Free slots (type 0) match no case in drawWindow and draw nothing.
        graphics.setClip(0, 0, 240, 320);
        if (windows != null) {
            for (int i = 0; i < 6; i++) {
                drawWindow(graphics, i);
            }

        }
    }

    /**
    全ウィンドウの閉じ
    */
    public static final void resume() {
        // Frees all six slots at once, with no closing animations, and clears stalled.
        if (windows != null) {
            for (int i = 0; i < 6; i++) {
                windows[i][0] = 0;
            }

            stalled = false;
        }
    }

    /**
    蛍のアニメ
    */
    public static final void drawFireflies(Graphics graphics) {
        // The first call loads the image and places all ten fireflies.
        if (!fireflyReady) {
            fireflyReady = true;
            initFireflies();
        }
        for (int i = 0; i < 10; i++) {
            // The image holds two 12 × 13 px frames side by side, and the parity of fireflyFrame
            // picks between them.
            graphics.drawRegion(fireflyImage, (fireflyFrame % 2) * 12, 0, 12, 13, 0, fireflyPos[i][0] >> 8, fireflyPos[i][1] >> 8, 0);
            fireflyPos[i][0] += fireflyVel[i][0];
            fireflyPos[i][1] += fireflyVel[i][1];
            // A firefly is placed again as soon as either coordinate drops below 0, that is, once
            // it leaves through the top or the left edge.
            if (fireflyPos[i][0] < 0 || fireflyPos[i][1] < 0) {
                resetFirefly(i);
            }
        }

        fireflyFrame++;
    }

    /**
    蛍の初期化
    */
    public static final void initFireflies() {
        if (fireflyImage == null) {
            // The image is loaded only once; later calls reuse it and only place the fireflies
            // again.
            fireflyImage = Utils.loadImage("firefly");
        }
        for (int i = 0; i < 10; i++) {
            fireflyPos[i][1] = 0;
            fireflyPos[i][0] = 0;
            fireflyVel[i][1] = 0;
            fireflyVel[i][0] = 0;
            fireflyOffset[i][1] = 0;
            fireflyOffset[i][0] = 0;
        }
        for (int j = 0; j < 10; j++) {
            resetFirefly(j);
        }

    }

    private static boolean drawWipe(Graphics graphics) {
        // setWipeMode sets wipeStep to −1, so the first call draws step 0. Eleven calls draw
        // steps 0 to 10, and the twelfth clears event 2 and resets wipeMode.
        wipeStep++;
        if (wipeStep < 0 || wipeStep >= 11) {
            setEvent(0, 2);
            wipeMode = -1;
            return false;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        // Mode 0 draws bar widths 11 down to 1, and any other mode draws 0 up to 10. Each bar is
        // drawn twice that wide every 20 px, so step 10 of a growing wipe gives 20 px bars that
        // cover all 240 columns.
        int barWidth = wipeMode != 0 ? wipeStep : 11 - wipeStep;
        for (int n = 0; n < 12; n++) {
            graphics.fillRect(n * 20, 0, barWidth * 2, 320);
        }

        return true;
    }
}
