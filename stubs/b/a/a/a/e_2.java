// Stand-in for cz.msebera.android.httpclient.Header (shrunk name b.a.a.a.e_2 as the app imports it); hands on to httpclient 4.3.6 (cz.msebera).
package b.a.a.a;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class e_2 extends BasicHeader {
    public e_2(Header header) {
        super(header.getName(), header.getValue());
    }

    public static e_2[] of(Header[] headers) {
        if (headers == null) {
            return null;
        }
        e_2[] copy = new e_2[headers.length];
        for (int i = 0; i < headers.length; i++) {
            copy[i] = new e_2(headers[i]);
        }
        return copy;
    }
}
