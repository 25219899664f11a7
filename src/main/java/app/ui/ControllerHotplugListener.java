package app.ui;

import android.hardware.input.InputManager;

import com.solsarex.port.NarutoActivity;

/** Re-evaluates the controller mode whenever an input device is added,
 *  changed or removed. */
public final class ControllerHotplugListener implements InputManager.InputDeviceListener {
    /**
     * Each add, change or remove triggers a full re-evaluation, so the device id is not used.
     */
    public final NarutoActivity activity;

    public ControllerHotplugListener(NarutoActivity activity) { this.activity = activity; }

    @Override public void onInputDeviceAdded(int deviceId) { activity.updateControllerMode(); }
    @Override public void onInputDeviceChanged(int deviceId) { activity.updateControllerMode(); }
    @Override public void onInputDeviceRemoved(int deviceId) { activity.updateControllerMode(); }
}
