/*
 * Holds AppViewModel's class name as the string key for the binds-map entry.
 */
package com.briredor.mobile;

public final class AppViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.briredor.mobile.AppViewModel";

  static AppViewModel keepFieldType;
}
