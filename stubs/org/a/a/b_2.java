// Stand-in for org.joda.time.DateTime (shrunk name org.a.a.b_2 as the app imports it); hands on to joda-time 2.12.7.
package org.a.a;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.ReadablePeriod;

public class b_2 {
    private final DateTime dateTime;

    public b_2() {
        dateTime = new DateTime();
    }

    public b_2(Object instant) {
        dateTime = new DateTime(instant);
    }

    private b_2(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public static b_2 a(String text) {
        return new b_2(DateTime.parse(text));
    }

    public boolean k() {
        return dateTime.isAfterNow();
    }

    public boolean l() {
        return dateTime.isBeforeNow();
    }

    public b_2 a(ReadablePeriod period) {
        return new b_2(dateTime.plus(period));
    }

    public b_2 a(LocalTime time) {
        return new b_2(dateTime.withTime(time));
    }

    public DateTime toDateTime() {
        return dateTime;
    }

    @Override
    public String toString() {
        return dateTime.toString();
    }
}
