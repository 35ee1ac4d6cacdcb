/*
 * Three int codes, 0, 1 and 2, in static fields that are not final.
 */
package com.elvario.utils;

public class OdemeType {
    public static int NAKIT = 0;
    public static int KREDIKARTI = 1;
    public static int YEMEKCEKI = 2;
}
