package app.ui;

/** Told the new state when the user flips a {@link ToggleSwitchView}. */
public interface OnToggleListener {
    /**
     * Called from the touch handler once the slide starts; setOn never calls it.
     */
    void onToggle(boolean checked);
}
