package app.ui;

import android.widget.LinearLayout;
import app.core.GameContext;

/**
 * A panel's container: header, content and footer stacked top to bottom.
 */
public class ContentLayout extends LinearLayout
{
    public ContentLayout() {
        super(GameContext.activity);
        setOrientation(VERTICAL);
    }
}
