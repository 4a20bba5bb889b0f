package app.ui;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import app.core.GameContext;
import app.core.PlatformBridge;

/**
 * The display (J2ME Display): shows one panel at a time in GameContext.layout.
 */
public class ScreenEvent
{
    private BasePanel current;

    public static ScreenEvent of(PlatformBridge bridge) {
        if (bridge.handler == null) {
            bridge.handler = new ScreenEvent();
        }
        return bridge.handler;
    }

    /** Runs on the UI thread; the static layout may already hold the panel's container. */
    public void setCurrent(BasePanel panel) {
        if (current != null && current != panel) {
            current.onHide(this);
            GameContext.layout.removeView(current.container);
        }
        current = panel;
        if (panel == null) {
            return;
        }
        if (panel.container.getParent() != GameContext.layout) {
            if (panel.container.getParent() != null) {
                ((ViewGroup) panel.container.getParent()).removeView(panel.container);
            }
            GameContext.layout.addView(panel.container, new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0));
        }
        panel.onShow(this);
    }

    public BasePanel getCurrent() {
        return current;
    }

    /** Called before each frame. setCurrent takes effect at once on the UI thread, so nothing is pending. */
    public void refresh() {
    }
}
