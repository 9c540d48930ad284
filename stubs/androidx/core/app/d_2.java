// Stand-in for androidx's core library, which no registry here serves: the activity app.base extends.
package androidx.core.app;

import android.app.Activity;

public abstract class d_2 extends Activity {
}
