package com.briredor.mobile

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

/**
 * Application root; entry point for Hilt dependency injection.
 */
@HiltAndroidApp
class BriredorApplication : Hilt_BriredorApplication()
