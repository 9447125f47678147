/*
 * Hides the soft keyboard of the window with the given token through the input method service;
 * getStance returns the one instance made when the class loads.
 */
package net.dravator.temp.common;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class KeyboardManager {

    private static final KeyboardManager stance = new KeyboardManager();

    public static KeyboardManager getStance() {
        return stance;
    }

    public void hidenSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }
}
