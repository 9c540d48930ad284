/*
 * Callback contract that receives either a JSON object through a or a plain string message through
 * zza.
 */
package com.google.android.gms.internal.ads;

import org.json.JSONObject;

public interface o00 {

    public void a(JSONObject json);
    public void zza(String message);

}
