// Stand-in for org.apache.commons.lang3.StringUtils (shrunk name org.apache.a.a.a_2 as the app calls it); hands on to commons-lang3 3.14.0.
package org.apache.a.a;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class a_2 {
    public static String a(List<String> list, String separator) {
        return StringUtils.join(list, separator);
    }
}
