/*
 * Holds a shared, mutable static map from string keys to string values.
 */
package com.callebex.npserver.server;

import java.util.HashMap;
import java.util.Map;

public class TomcatUtil {
    public static Map<String,String> tomcatMap=new HashMap<String,String>();
}
