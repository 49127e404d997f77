/*
 * Holds AppViewModel's class name as the string key for the key-set entry.
 */
package com.briredor.mobile;

public final class AppViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.briredor.mobile.AppViewModel";

  static AppViewModel keepFieldType;
}
