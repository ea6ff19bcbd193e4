// Stand-in for org.joda.time.format.DateTimeFormatter (shrunk name org.a.a.e.b_2 as the app imports it); hands on to joda-time 2.12.7.
package org.a.a.e;

import java.util.Locale;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;

public class b_2 {
    private final DateTimeFormatter formatter;

    b_2(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    public b_2 a(Locale locale) {
        return new b_2(formatter.withLocale(locale));
    }

    public LocalTime c(String text) {
        return formatter.parseLocalTime(text);
    }

    public String a(org.a.a.b_2 dateTime) {
        return formatter.print(dateTime.toDateTime());
    }
}
