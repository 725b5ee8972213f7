/*
 * Sorts strings in reverse natural order by negating String.compareTo; non-String arguments throw
 * ClassCastException.
 */
package com.pelrivo.regional.utils;

import java.util.Comparator;

public class StringComparator implements Comparator {

    public StringComparator() {
    }

    public int compare(Object obj1, Object obj2) {
        return -((String) obj1).compareTo((String) obj2);
    }
}
