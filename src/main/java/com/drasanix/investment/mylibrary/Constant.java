/*
 * Holds the tracking endpoint URLs, each built by appending an action name to one shared base
 * address. The system property tracking.url, when set, replaces the default base address.
 */
package com.drasanix.investment.mylibrary;

class Constant {
    private static String URL = System.getProperty("tracking.url", "https://api.tracking.example/Investment/");
    public static String OPEN_APP = URL + "OpenApp";
    public static String PAGE_LOG = URL + "PageLog";
    public static String PAGE_LIST = URL + "PageLogList";
    public static String BEHAVIOR_LOG = URL + "BehaviorLog";
    public static String BEHAVIOR_LIST = URL + "BehaviorLogList";
}
