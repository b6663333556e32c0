/*
 * EditText that passes key events to an optional listener before the input method handles them.
 */
package ru.alrafen.in.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the keys it gets while the keyboard is up (Back above all), which a plain
 * EditText leaves to the keyboard.
 */
public class BackEditText extends EditText {

    private KeyImeChange keyImeChangeListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        // Passing null stops the callbacks.
        keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            // Called before super, so the listener sees Back while the keyboard is still shown;
            // the listener cannot consume the event, which always reaches super.
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }
}
