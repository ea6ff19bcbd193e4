// Stand-in for com.facebook.AccessToken under its second shrunk spelling a_2 (LoginActivity); same class as a.
package com.facebook;

public class a_2 extends a {

    private a_2() {
        super(null, null);
    }
}
