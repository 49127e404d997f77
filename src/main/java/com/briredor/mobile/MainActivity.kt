package com.briredor.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.briredor.mobile.core.ui.BriredorTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    private val viewModel: AppViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        // The live feed runs only while the activity is visible.
        viewModel.startLiveFeed()
    }

    override fun onStop() {
        // The feed is stopped before super.onStop so that no updates arrive after the activity
        // leaves the started state.
        viewModel.stopLiveFeed()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // Collection pauses below STARTED, which matches the feed lifecycle.
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            BriredorTheme(dynamicColor = uiState.preferences.dynamicColorsEnabled) {
                BriredorApp(
                    uiState = uiState,
                    viewModel = viewModel,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
