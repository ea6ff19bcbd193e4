// Stand-in for org.joda.time.format.DateTimeFormat (shrunk name org.a.a.e.a_2 as the app imports it); hands on to joda-time 2.12.7.
package org.a.a.e;

import org.joda.time.format.DateTimeFormat;

public class a_2 {
    public static b_2 a(String pattern) {
        return new b_2(DateTimeFormat.forPattern(pattern));
    }
}
