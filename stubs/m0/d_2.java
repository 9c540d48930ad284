// Stand-in for the Play billing library: told when the client has connected or lost its connection.
package m0;

public interface d_2 {
    void a(com.android.billingclient.api.d_2 result);

    void b();
}
