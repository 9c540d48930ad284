// Stand-in for the Play billing library: told when purchases are made.
package m0;

import java.util.List;

public interface f_2 {
    void a(com.android.billingclient.api.d_2 result, List items);
}
