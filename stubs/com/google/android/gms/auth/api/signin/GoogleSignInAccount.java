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

    /** getId() */
    public String a() {
        return id;
    }

    /** getDisplayName() */
    public String e() {
        return name;
    }

    /** getEmail() */
    public String c() {
        return email;
    }

    /** getIdToken() */
    public String b() {
        return "google-id-token-" + id;
    }
}
