// Stand-in for org.joda.time.LocalDate (shrunk name org.a.a.l as the app imports it); hands on to joda-time 2.12.7.
package org.a.a;

import org.joda.time.LocalDate;

public class l {
    private final LocalDate date;

    private l(LocalDate date) {
        this.date = date;
    }

    public static l a(String text) {
        return new l(LocalDate.parse(text));
    }

    public boolean b(l other) {
        return date.isAfter(other.date);
    }

    public l b(int days) {
        return new l(date.plusDays(days));
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
