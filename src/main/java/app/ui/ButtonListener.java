package app.ui;

/**
 * Receives button clicks of a panel (J2ME CommandListener).
 */
public interface ButtonListener
{
    void handleClick(ButtonItem button, BasePanel panel);
}
