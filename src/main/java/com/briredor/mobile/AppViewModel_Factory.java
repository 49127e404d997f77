/*
 * Builds AppViewModel instances for Dagger. get pulls one TradingPreferences and one PriceSocket
 * from the stored providers and passes them to newInstance, which calls the constructor directly.
 * The constructor is private, so factories are obtained only through create.
 */
package com.briredor.mobile;

import com.briredor.mobile.core.data.TradingPreferences;
import com.briredor.mobile.core.network.PriceSocket;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  private final Provider<TradingPreferences> preferencesProvider;

  private final Provider<PriceSocket> priceSocketProvider;

  private AppViewModel_Factory(Provider<TradingPreferences> preferencesProvider,
      Provider<PriceSocket> priceSocketProvider) {
    this.preferencesProvider = preferencesProvider;
    this.priceSocketProvider = priceSocketProvider;
  }

  @Override
  public AppViewModel get() {
    // Both providers are asked again on every call, so whether the same preferences or socket come
    // back depends on how those providers are scoped.
    return newInstance(preferencesProvider.get(), priceSocketProvider.get());
  }

  public static AppViewModel_Factory create(Provider<TradingPreferences> preferencesProvider,
      Provider<PriceSocket> priceSocketProvider) {
    return new AppViewModel_Factory(preferencesProvider, priceSocketProvider);
  }

  public static AppViewModel newInstance(TradingPreferences preferences, PriceSocket priceSocket) {
    return new AppViewModel(preferences, priceSocket);
  }
}
