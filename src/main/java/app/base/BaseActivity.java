/*
 * Declares an abstract activity base implementing component callbacks and context-menu creation,
 * holding one static registry and a shared lock object.
 */
package app.base;

import android.content.ComponentCallbacks;
import android.view.View;

import androidx.lifecycle.f_2;
import androidx.lifecycle.s_2;

import support.Registry;

public abstract class BaseActivity implements ComponentCallbacks, View.OnCreateContextMenuListener, f_2, s_2 {
    private static final Registry registry = new Registry();
    static final Object lock = new Object();
}
