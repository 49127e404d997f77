/*
 * Injection method that the activity component implements for MainActivity.
 */
package com.briredor.mobile;

public abstract interface MainActivity_GeneratedInjector {
  public abstract void injectMainActivity(MainActivity mainActivity);
}
