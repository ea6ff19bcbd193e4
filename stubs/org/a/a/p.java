// Stand-in for org.joda.time.Period (shrunk name org.a.a.p as the app calls it); hands on to joda-time 2.12.7.
package org.a.a;

import org.joda.time.Period;

public class p {
    public static Period a(int days) {
        return Period.days(days);
    }
}
