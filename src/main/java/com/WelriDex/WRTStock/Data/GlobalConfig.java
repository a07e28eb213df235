/*
 * Holds two mutable string values in static fields, shared by the whole process.
 */
package com.WelriDex.WRTStock.Data;

public class GlobalConfig {
    public static String primaryValue;
    public static String secondaryValue;
}
