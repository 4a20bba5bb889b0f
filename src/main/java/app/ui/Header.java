package app.ui;

import android.widget.TextView;
import app.core.GameContext;

/**
 * The title bar above a panel's content.
 */
public class Header extends TextView
{
    public Header() {
        super(GameContext.activity);
    }
}
