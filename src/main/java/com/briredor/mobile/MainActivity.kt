/*
 * Hosts the app's single-activity Compose UI. The activity runs a live market feed only between
 * onStart and onStop, and renders the root composable from the view model's state. The root
 * composable handles navigation between four root tabs and two nested routes (market details and
 * trade ticket), choosing a bottom bar or a side rail by window width. It also keeps the
 * quick-trade sheet's market and side in local state. Both the full ticket and the quick sheet
 * place trades through one local submit function, which asks for strong biometric confirmation of
 * larger stakes before it launches the submission in a coroutine scope tied to the composition.
 */
package com.briredor.mobile

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.briredor.mobile.core.ui.BriredorTheme
import dagger.hilt.android.AndroidEntryPoint
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.ui.LiveFeedBadge
import com.briredor.mobile.core.ui.PolyColors
import com.briredor.mobile.core.ui.SpotTicker
import com.briredor.mobile.feature.activity.ActivityScreen
import com.briredor.mobile.feature.markets.MarketDetailScreen
import com.briredor.mobile.feature.markets.MarketsHomeScreen
import com.briredor.mobile.feature.portfolio.PortfolioScreen
import com.briredor.mobile.feature.settings.SettingsScreen
import com.briredor.mobile.feature.settings.SettingsUiState
import com.briredor.mobile.feature.trade.QuickTradeSheet
import com.briredor.mobile.feature.trade.TradeScreen
import kotlinx.coroutines.launch

/**
 * Hilt can inject into this activity, and the view model below is obtained through viewModels(),
 * so it is scoped to the activity and survives configuration changes.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * There is one instance across rotation, so the feed start/stop calls and the collected state
     * all refer to the same view model.
     */
    private val viewModel: AppViewModel by viewModels()

    /**
     * startLiveFeed is called every time the activity becomes visible again, not once per
     * creation, because onStart can run many times for one onCreate.
     */
    override fun onStart() {
        super.onStart()
        viewModel.startLiveFeed()
    }

    override fun onStop() {
        // The feed stops as soon as the activity is no longer visible, so no feed updates arrive
        // while the app is in the background.
        viewModel.stopLiveFeed()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, which is why SpotHeaderBar adds status-bar padding
        // itself on root screens.
        enableEdgeToEdge()
        setContent {
            // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED,
            // so state collection pauses in the same window in which the feed is stopped.
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // The theme reads the dynamic-colors preference from live state, so changing it in
            // settings recomposes the app with the new colors.
            BriredorTheme(dynamicColors = uiState.preferences.dynamicColorsEnabled) {
                BriredorApp(
                    state = uiState,
                    viewModel = viewModel,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

@Composable
fun BriredorApp(
    state: AppUiState,
    viewModel: AppViewModel,
    modifier: Modifier = Modifier,
) {
    val navController = rememberNavController()
    // This is the route pattern of the current destination, not the concrete path: a market screen
    // reports "market/{marketId}", which is why the checks below use startsWith. It is an empty
    // string before the back stack has an entry.
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination?.route.orEmpty()
    // Only these four routes get the tab bar or rail and the status-bar inset; the market and
    // trade patterns count as nested.
    val rootRoutes = setOf("home", "portfolio", "activity", "settings")
    val isRootDestination = currentDestination in rootRoutes
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Holds the market and side the quick-trade sheet is open for, and null hides the sheet. It is
    // set by the trade buttons on home and market details, and cleared by dismissing, by opening
    // the full ticket or by the sheet's onComplete.
    var quickTrade by remember { mutableStateOf<Pair<Market, OutcomeSide>?>(null) }

    // Both trade entry points use this function; each caller passes its own onComplete to close
    // its UI, either navigating up from the ticket or clearing quickTrade for the sheet.
    fun submitTrade(
        market: Market,
        outcome: OutcomeSide,
        stake: Double,
        onComplete: () -> Unit,
    ) {
        // A local function, so the biometric success callback and the direct path run the same
        // launch.
        fun performSubmit() {
            // onComplete runs only when the trade is placed, so a refused trade leaves the sheet
            // or ticket open for a retry.
            scope.launch { submitPaperTradeAndNotify(viewModel, market, outcome, stake, onComplete, snackbarHostState) }
        }

        // Stakes of $25 or more need biometric confirmation when it is enabled.
        val requiresBiometric =
            state.preferences.biometricConfirmationEnabled &&
                stake >= 25.0

        // For example, with confirmation on, a stake of 25.0 shows the prompt and 24.99 submits
        // directly; with confirmation off, every stake submits directly.
        if (requiresBiometric) {
            // The composition's context must be a FragmentActivity, because BiometricPrompt is
            // built on one to host its dialog.
            val activity = context as FragmentActivity
            // The outcome comes back through callbacks: success submits, a missing strong
            // biometric shows one snackbar, and a prompt error, including Cancel, shows another.
            // Neither failure calls onComplete.
            authenticateWithBiometrics(
                activity = activity,
                onAuthenticated = ::performSubmit,
                onUnavailable = {
                    scope.launch { showBiometricUnavailableSnackbar(snackbarHostState) }
                },
                onFailure = {
                    scope.launch { showTradeNotConfirmedSnackbar(snackbarHostState) }
                },
            )
        } else {
            // With no confirmation needed, the trade is submitted immediately.
            performSubmit()
        }
    }

    // BoxWithConstraints exposes the available width for the navigation choice below, and the
    // quick-trade sheet is composed inside it after the Scaffold.
    BoxWithConstraints(modifier = modifier) {
        // A width of 700dp or more gives a side NavigationRail, and less gives a bottom
        // NavigationBar; for example, a 411dp phone gets the bar and an 840dp tablet gets the
        // rail.
        val expandedLayout = maxWidth >= 700.dp
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                if (currentDestination != "home") Column {
                    // Home has no top bar at all, other root tabs get only the spot header, and
                    // nested routes get a titled back bar above it. The choice is made by the
                    // route pattern prefix.
                    if (!isRootDestination && currentDestination.startsWith("market/")) {
                        NestedTopBar("Market details", onBack = { navController.navigateUp() })
                    } else if (!isRootDestination && currentDestination.startsWith("trade/")) {
                        NestedTopBar("Trade ticket", onBack = { navController.navigateUp() })
                    }
                    // The status-bar inset is applied only on root screens; on nested screens the
                    // TopAppBar above already sits under the status bar.
                    SpotHeaderBar(state, isRootDestination)
                }
            },
            bottomBar = {
                if (isRootDestination && !expandedLayout) {
                    // The bottom bar appears only on root screens at compact widths; nested
                    // screens hide it and rely on the back bar.
                    NavigationBar(containerColor = PolyColors.surface) {
                        RootTab.entries.forEach { tab ->
                            NavigationBarItem(
                                selected = currentDestination == tab.route,
                                onClick = {
                                    navController.navigate(tab.route) {
                                        // Pops back to home while saving the popped tabs' state,
                                        // does not stack a second copy of a tab and restores the
                                        // tab's saved state, so the back stack keeps at most one
                                        // tab entry above home.
                                        popUpTo("home") { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(tab.icon, contentDescription = tab.label) },
                                label = { Text(tab.label) },
                                alwaysShowLabel = true,
                            )
                        }
                    }
                }
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            containerColor = PolyColors.background,
        ) { innerPadding ->
            Row(modifier = Modifier.fillMaxSize()) {
                if (isRootDestination && expandedLayout) {
                    // Uses the same tab set and navigation options as the bottom bar, shown as a
                    // side rail on expanded widths.
                    NavigationRail(containerColor = PolyColors.surface) {
                        RootTab.entries.forEach { tab ->
                            NavigationRailItem(
                                selected = currentDestination == tab.route,
                                onClick = {
                                    navController.navigate(tab.route) {
                                        popUpTo("home") { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(tab.icon, contentDescription = tab.label) },
                                label = { Text(tab.label) },
                                alwaysShowLabel = true,
                            )
                        }
                    }
                }

                // Takes the row width left after the rail. The Scaffold's innerPadding is passed
                // to each screen as contentPadding instead of padding the NavHost, so each screen
                // applies it itself.
                NavHost(
                    navController = navController,
                    startDestination = "home",
                    modifier = Modifier.weight(1f).fillMaxSize(),
                ) {
                    // Trade buttons here open the quick sheet instead of navigating; tapping a
                    // market navigates to its detail route by id.
                    composable("home") {
                        MarketsHomeScreen(
                            markets = state.markets,
                            prices = state.prices,
                            changes24h = state.priceChanges24h,
                            priceHistory = state.priceHistory,
                            feedStatus = state.feedStatus,
                            lastUpdateEpochMillis = state.lastMarketUpdateEpochMillis,
                            selectedAsset = state.selectedAsset,
                            selectedTimeframe = state.selectedTimeframe,
                            onAssetSelected = viewModel::selectAsset,
                            onTimeframeSelected = viewModel::selectTimeframe,
                            onMarketClick = { market -> navController.navigate("market/${market.id}") },
                            onTradeClick = { market, outcome -> quickTrade = market to outcome },
                            contentPadding = innerPadding,
                        )
                    }
                    composable("portfolio") {
                        // Settled positions are filtered out, so the portfolio shows only
                        // unsettled ones.
                        PortfolioScreen(
                            positions = state.positions.filterNot { it.settled },
                            contentPadding = innerPadding,
                        )
                    }
                    composable("activity") {
                        ActivityScreen(entries = state.activity, contentPadding = innerPadding)
                    }
                    composable("settings") {
                        // The settings state is rebuilt from preferences on each recomposition,
                        // and each change goes straight to a view model setter.
                        SettingsScreen(
                            state = SettingsUiState(
                                defaultStakeUsd = state.preferences.defaultStakeUsd,
                                dailyLimitUsd = state.preferences.dailyMaxStakeUsd,
                                dailyUsedUsd = state.preferences.dailyStakeUsedUsd,
                                priceAlertsEnabled = state.preferences.priceAlertsEnabled,
                                biometricEnabled = state.preferences.biometricConfirmationEnabled,
                                dynamicColorsEnabled = state.preferences.dynamicColorsEnabled,
                            ),
                            onDefaultStakeChange = viewModel::setDefaultStake,
                            onDailyLimitChange = viewModel::setDailyLimit,
                            onPriceAlertsChange = viewModel::setPriceAlerts,
                            onBiometricChange = viewModel::setBiometric,
                            onDynamicColorsChange = viewModel::setDynamicColors,
                            contentPadding = innerPadding,
                        )
                    }
                    composable(
                        route = "market/{marketId}",
                        arguments = listOf(navArgument("marketId") { type = NavType.StringType }),
                    ) { entry ->
                        val marketId = entry.arguments?.getString("marketId")
                        // The market is looked up by id in current state. If no market matches,
                        // for example an unknown id or a list not yet loaded, the destination
                        // renders nothing.
                        val market = state.markets.firstOrNull { it.id == marketId }
                        if (market != null) {
                            // The spot price is null when there is no price for the market's
                            // asset, and a missing history becomes an empty list.
                            MarketDetailScreen(
                                market = market,
                                spotPrice = state.prices[market.asset],
                                priceHistory = state.priceHistory[market.asset].orEmpty(),
                                feedStatus = state.feedStatus,
                                onTradeClick = { outcome -> quickTrade = market to outcome },
                                contentPadding = innerPadding,
                            )
                        }
                    }
                    composable(
                        route = "trade/{marketId}/{side}",
                        arguments = listOf(
                            navArgument("marketId") { type = NavType.StringType },
                            navArgument("side") { type = NavType.StringType },
                        ),
                    ) { entry ->
                        val marketId = entry.arguments?.getString("marketId")
                        // A missing or unrecognised side name falls back to YES instead of
                        // throwing; for example, an empty string or "MAYBE" both become YES.
                        val side = runCatching { OutcomeSide.valueOf(entry.arguments?.getString("side").orEmpty()) }
                            .getOrDefault(OutcomeSide.YES)
                        val market = state.markets.firstOrNull { it.id == marketId }
                        if (market != null) {
                            // On confirmation the ticket submits through submitTrade and navigates
                            // up only when the trade is placed.
                            TradeScreen(
                                market = market,
                                initialSide = side,
                                defaultStakeUsd = state.preferences.defaultStakeUsd,
                                dailyLimitUsd = state.preferences.dailyMaxStakeUsd,
                                dailyUsedUsd = state.preferences.dailyStakeUsedUsd,
                                riskDisclaimerAccepted = state.preferences.riskDisclaimerAccepted,
                                onAcceptRiskDisclaimer = viewModel::acceptRiskDisclaimer,
                                onPaperTradeConfirmed = { outcome, stake ->
                                    submitTrade(market, outcome, stake) { navController.navigateUp() }
                                },
                                contentPadding = innerPadding,
                            )
                        }
                    }
                }
            }
        }

        // The sheet is composed over the whole Scaffold while quickTrade is set. The market is
        // read again from current state so the sheet shows fresh data, falling back to the object
        // captured at tap time if that id is no longer listed.
        quickTrade?.let { (market, side) ->
            val modalMarket = state.markets.firstOrNull { it.id == market.id } ?: market
            // Opening the full ticket clears the sheet first, then navigates with the side's enum
            // name, which the trade route turns back into a side with valueOf.
            QuickTradeSheet(
                market = modalMarket,
                initialSide = side,
                defaultStakeUsd = state.preferences.defaultStakeUsd,
                dailyLimitUsd = state.preferences.dailyMaxStakeUsd,
                dailyUsedUsd = state.preferences.dailyStakeUsedUsd,
                riskDisclaimerAccepted = state.preferences.riskDisclaimerAccepted,
                onAcceptRiskDisclaimer = viewModel::acceptRiskDisclaimer,
                onConfirm = { outcome, stake ->
                    submitTrade(modalMarket, outcome, stake) { quickTrade = null }
                },
                onOpenFullTicket = { outcome ->
                    quickTrade = null
                    navController.navigate("trade/${modalMarket.id}/${outcome.name}")
                },
                onDismiss = { quickTrade = null },
            )
        }
    }
}

@Composable
private fun SpotHeaderBar(
    state: AppUiState,
    applyStatusInset: Boolean,
) {
    // Status-bar padding is added only when this header is the topmost element (root tabs); on
    // nested routes it sits below NestedTopBar.
    val insets = if (applyStatusInset) Modifier.windowInsetsPadding(WindowInsets.statusBars) else Modifier
    Row(
        modifier =
            insets
                .fillMaxWidth()
                .background(PolyColors.surface)
                .padding(horizontal = 16.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge gets the feed status and the last update time, and the ticker after the 10dp
        // gap takes the remaining width.
        LiveFeedBadge(state.feedStatus, state.lastMarketUpdateEpochMillis)
        Spacer(Modifier.width(10.dp))
        SpotTicker(
            prices = state.prices,
            changes24h = state.priceChanges24h,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun NestedTopBar(
    title: String,
    onBack: () -> Unit,
) {
    // The back arrow is auto-mirrored, so it flips in right-to-left layouts; the caller decides
    // what going back does.
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.SemiBold) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
    )
}

/**
 * Checks first for a usable strong biometric. Any result other than success, such as no hardware
 * or nothing enrolled, goes to onUnavailable without showing a prompt.
 */
private fun authenticateWithBiometrics(
    activity: FragmentActivity,
    onAuthenticated: () -> Unit,
    onUnavailable: () -> Unit,
    onFailure: () -> Unit,
) {
    val biometricManager = BiometricManager.from(activity)
    val canAuthenticate =
        biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG,
        )
    if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
        onUnavailable()
        return
    }

    // A main-thread executor, so the callbacks, which launch coroutines and change Compose state,
    // run on the UI thread.
    val executor = ContextCompat.getMainExecutor(activity)
    val prompt =
        BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                // onAuthenticationFailed is not overridden, so an unrecognised attempt keeps the
                // prompt open. Only a terminal error, including the Cancel button, reaches
                // onFailure.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onAuthenticated()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    onFailure()
                }
            },
        )
    // Without device credential among the allowed authenticators, the builder needs a negative
    // button; Cancel is that button, and pressing it ends in onAuthenticationError.
    val promptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle("Confirm paper trade")
            .setSubtitle("Verify to continue with a \$25 or larger practice stake")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG,
            )
            .setNegativeButtonText("Cancel")
            .build()

    // Shows the system dialog and returns at once; the trade is submitted later, from the success
    // callback.
    prompt.authenticate(promptInfo)
}
