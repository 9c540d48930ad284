// Stand-in for the Play billing library: told when a purchase is acknowledged.
package m0;

public interface b_2 {
    void a(com.android.billingclient.api.d_2 result);
}
