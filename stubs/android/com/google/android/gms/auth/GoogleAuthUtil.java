// Stand-in for Google Play services' GoogleAuthUtil (not served by any registry): a plain sign-in stand-in.
// It gives the chosen account an access token without asking Google; the Analytics API replacement in
// stubs/analytics accepts it.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account chosen");
        }
        return "stand-in-token/" + accountName;
    }

    /**
     * Empty; Play services drops this cached token.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
