/*
 * Callback for a string request: result text or a Volley error.
 */
package com.cyrerel.shequ.http;

import com.android.volley.VolleyError;

public interface StringAsyncTask {
    public Object onPostExecut(String result);
    public void onError(VolleyError error);
}
