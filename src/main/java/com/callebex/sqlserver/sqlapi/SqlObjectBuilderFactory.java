/*
 * Keeps one shared SqlObjectBuilderDefault under the key "default", stored once at class load;
 * getDefault returns that same instance.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.HashMap;

public final class SqlObjectBuilderFactory
{
  private static final HashMap<String, SqlObjectBuilderIF> builders = new HashMap();
  static
  {
    builders.put("default", new SqlObjectBuilderDefault());
  }
  
  private SqlObjectBuilderFactory()
  {
  }
  
  public static SqlObjectBuilderIF getDefault()
  {
    return builders.get("default");
  }
}
