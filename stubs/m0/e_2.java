// Stand-in for the Play billing library: told when owned purchases are listed.
package m0;

import java.util.List;

public interface e_2 {
    void a(com.android.billingclient.api.d_2 result, List items);
}
