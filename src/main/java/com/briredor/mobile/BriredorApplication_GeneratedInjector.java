/*
 * Injection method that the singleton component implements for BriredorApplication.
 */
package com.briredor.mobile;

public abstract interface BriredorApplication_GeneratedInjector {
  public abstract void injectBriredorApplication(BriredorApplication briredorApplication);
}
