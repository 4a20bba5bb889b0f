package app.ui;

import android.view.View;

/**
 * A panel button (J2ME Command) shown as a view.
 */
public class ButtonItem
{
    protected View view;

    public ButtonItem(View view) {
        this.view = view;
    }

    public boolean matches(View v) {
        return view == v;
    }
}
