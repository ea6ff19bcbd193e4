// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Play services auth).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    static GoogleSignInAccount testAccount;
    private final String id;
    private final String name;
    private final String email;

    private GoogleSignInAccount(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    /** Test hook: the account the next Google sign-in returns; a null id clears it, so sign-ins are cancelled. */
    public static void setTestAccount(String id, String name, String email) {
        testAccount = id == null ? null : new GoogleSignInAccount(id, name, email);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        // Never null, unlike the library without requestIdToken.
        return "google-id-token-" + id;
    }
}
