/*
 * Empty marker class with no members or behavior of its own.
 */
package com.briredor.mobile;

public final class BriredorApplication_ComponentTreeDeps {}
