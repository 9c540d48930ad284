/*
 * Declares an abstract base that extends d_2 and implements s_2, adding no members.
 */
package app.base;

import androidx.core.app.d_2;
import androidx.lifecycle.s_2;

public abstract class BaseCompatActivity extends d_2 implements s_2 {

}
