package app.ui;

import android.widget.LinearLayout;
import app.core.GameContext;

/**
 * The bar below a panel's content that holds its buttons.
 */
public class Footer extends LinearLayout
{
    public Footer() {
        super(GameContext.activity);
    }
}
