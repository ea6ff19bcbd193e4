// Stand-in for com.squareup.picasso.Callback (shrunk name com.e.a.e as the app imports it); com.e.a.x hands it on to picasso 2.5.2.
package com.e.a;

public interface e {
    void a();

    void b();
}
