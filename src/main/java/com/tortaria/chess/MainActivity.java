/*
 * Adds in-app purchases, ads, a news popup and sharing to the inherited chess activity. onCreate
 * builds the product, ad and news managers and the start counter, and onConnectivityChange runs
 * the product setup whenever a connection exists. Ads and news are started only from the product
 * callbacks, both on error and on success, through runNewsBoxAndAds. The purchase state of the
 * remove-ads product sets adsRemoved. Together with the start count, that flag decides through
 * allowAds whether banners, interstitials and news are shown.
 */
package com.tortaria.chess;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.tortaria.chess.adapter.InAppAdapter;
import com.tortaria.chess.frags.FriendListFragmentWithPayment;
import com.tortaria.chess.frags.GameWithAdFragment;
import com.tortaria.chess.frags.GamesListFragmentWithPayment;
import com.tortaria.chess.frags.ImpressumFragment;
import com.tortaria.chess.frags.InAppFragment;
import com.tortaria.chess.frags.InstructionsFragment;
import com.tortaria.chess.frags.RankListFragmentWithPayment;
import com.tortaria.chess.frags.UserFragmentWithPayment;
import com.tortaria.chess.share.Share;

import de.torvivex.ads.DefaultBannerConfig;
import de.torvivex.ads.enums.ErrorCode;
import de.torvivex.ads.interfaces.AdListener;
import de.torvivex.ads.interfaces.AdLoadingView;
import de.torvivex.ads.interfaces.BannerConfig;
import de.torvivex.iab.GoogleInAppManager;
import de.torvivex.inapp.InAppError;
import de.torvivex.inapp.InAppManager;
import de.torvivex.inapp.InAppProduct;
import de.torvivex.inapp.InAppPurchase;
import de.torvivex.inapp.ProductListener;
import de.torvivex.inapp.ProductManager;
import de.torvivex.inapp.products.NonConsumable;
import de.torvivex.news.News;
import de.torvivex.utilslib.startcounter.StartCounter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MainActivity extends MainActivityChess implements Share.ShareDelegate, ProductListener,
    AdListener, InAppAdapter.InAppListener, News.NewsListener {
  /**
   * Type keys passed to the ad manager. Each key is loaded and shown as its own interstitial: one
   * for menu navigation, one for the game.
   */
  public static final String INTERSTITIAL_MENU = "menu";
  public static final String INTERSTITIAL_GAME = "game";
  /**
   * Static banner configuration bound to the R.id.rlAds layout and returned by config() for every
   * request.
   */
  private static final BannerConfig DEFAULTCONFIG = new DefaultBannerConfig(R.id.rlAds);
  /**
   * Built with this activity as its delegate, so shareSubject and shareMessage below supply the
   * shared text.
   */
  private final Share share = new Share(this);
  /**
   * The product list shares this instance, so a purchase callback can be matched to it by
   * reference.
   */
  private final InAppProduct buyRemoveAds = new RemoveAdsProduct();
  /**
   * Filled in the constructor and handed to ProductManager in onCreate. Only buyRemoveAds is in
   * it, so it must be filled before onCreate runs.
   */
  private final List<InAppProduct> products = new ArrayList<>();
  private News newsBox;
  private AdManager adManager;
  private ProductManager productManager;
  private StartCounter startCounter;
  /**
   * Each new instance starts with false, and only onInAppPremium changes it.
   */
  private boolean adsRemoved = false;

  /**
   * Runs before onCreate, so the list already holds the product when ProductManager receives it.
   */
  public MainActivity() {
    products.add(buyRemoveAds);
  }

  /**
   * Starts the news query, resumes the ad manager, shows the banner and preloads both interstitial
   * types. It then invalidates the options menu so the menu is rebuilt. Both onInAppError and
   * onInAppAvailable call it.
   */
  private void runNewsBoxAndAds() {
    newsBox.getNewsData(this, Constants.market, this);
    adManager.resume();
    adManager.showBanner(this);
    adManager.loadInterstitial(this, INTERSTITIAL_MENU);
    adManager.loadInterstitial(this, INTERSTITIAL_GAME);
    invalidateOptionsMenu();
  }

  @Override public String storeID() {
    return "com.android.vending";
  }

  @Override public void onInternalID(News.InternalID id) {
  }

  /**
   * A failed product query still starts news and ads, so they do not depend on billing working.
   */
  @Override public void onInAppError(InAppError e) {
    Log.d(TAG, "InAppError " + e.id() + "/" + e.message());
    runNewsBoxAndAds();
  }

  /**
   * The reported products are only logged. Each DataListener gets this activity's full products
   * list, not the collection passed in.
   */
  @Override public void onInAppAvailable(Collection<InAppProduct> inAppProducts) {
    for (InAppProduct product : inAppProducts) {
      Log.d(TAG, "Product available : " + product.productId());
    }
    for (DataListener listener : dataListener) {
      listener.onInAppAvailable(products);
    }
    runNewsBoxAndAds();
  }

  /**
   * Only logs, and does not call runNewsBoxAndAds.
   */
  @Override public void onInAppUnavailable(Collection<InAppProduct> products) {
    for (InAppProduct product : products) {
      Log.d(TAG, "Product unavailable : " + product.productId());
    }
  }

  /**
   * The reference comparison works because the same instance was put into the product list. States
   * other than PURCHASED, CANCELED and REFUNDED leave adsRemoved unchanged. A cancel or refund
   * does not bring a banner back here; it only lets later allowAds checks pass again.
   */
  @Override public void onInAppPremium(InAppPurchase purchase, InAppProduct product) {
    Log.d(TAG, "Premium " + product.productId());
    if (product == buyRemoveAds) {
      switch (purchase.getPurchaseState()) {
        case PURCHASED:
          Log.d(TAG, "Purchased : " + product.productId());
          adsRemoved = true;
          break;
        case CANCELED:
        case REFUNDED:
          Log.d(TAG, "Canceled/Refunded : " + product.productId());
          adsRemoved = false;
          break;
      }

      if (adsRemoved) {
        adManager.removeBanner(this);
      }
    }
  }

  @Override public void onInAppSubscription(InAppPurchase purchase, InAppProduct product) {
    Log.d(TAG, "Subscription");
  }

  @Override public void onInAppConsumable(InAppPurchase purchase, InAppProduct product) {
    Log.d(TAG, "Consumable " + product.productId());
  }

  /**
   * The same type is reloaded only when an ad was actually shown and loadNext is set. If nothing
   * was shown, no new load is requested.
   */
  @Override public boolean showInterstitial(String type, boolean loadNext) {
    boolean shown = adManager.showInterstitial(this, this, type);
    if (shown && loadNext) {
      adManager.loadInterstitial(this, type);
    }
    return shown;
  }

  @Override public BannerConfig config() {
    return DEFAULTCONFIG;
  }

  @Override public boolean allowBanner() {
    return allowAds();
  }

  @Override public boolean allowInterstitial() {
    return allowAds();
  }

  @Override public AdLoadingView loadingView() {
    return null;
  }

  @Override public void onError(ErrorCode errorCode) {
    Log.d(TAG, "AdManager Error" + errorCode.toString());
  }

  /**
   * Both conditions must hold. With starts() at 1, nothing is allowed. At 2 or more, ads are
   * allowed unless remove-ads was purchased. onResume increments the counter, so every resume
   * counts, not only fresh launches.
   */
  private boolean allowAds() {
    return startCounter.starts() > 1 && !adsRemoved;
  }

  @Override public void onPurchaseProduct(InAppProduct product) {
    productManager.purchase(product);
  }

  @Override public boolean allowNews() {
    return allowAds();
  }

  /**
   * ctx keeps the activity reachable inside the anonymous callback, where this would be the
   * callback itself. The cast is valid because the activity implements News.NewsListener.
   * handleNewsData runs only when the positive button is pressed.
   */
  @Override public void onNewsData(final News.NewsData newsData) {
    final Context ctx = this; // needed for callback
    getNewsDialog(newsData.title, newsData.message, newsData.positive, newsData.negative,
        new BooleanDialogCallback() {
          @Override public void callback(Boolean accepted) {
            if (accepted) {
              newsBox.handleNewsData(ctx, newsData, (News.NewsListener) ctx);
            }
          }
        }).show();
  }

  @Override public void onShared() {

  }

  @Override public void onError(News.NewsError error) {
    Log.d(TAG, "News Error " + error.toString());
  }

  /**
   * The managers are built after super.onCreate. The product manager is not set up here; setup is
   * done in onConnectivityChange. The billing key comes from the baseKey string resource.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "ONCREATE");
    super.onCreate(savedInstanceState);
    List<InAppManager> managers = new ArrayList<>();
    managers.add(new GoogleInAppManager(this, getString(R.string.baseKey)));

    newsBox = new News(News.TestMode.OFF);
    productManager = new ProductManager(this, managers, products, this);
    adManager = new AdManager(this);
    startCounter = new StartCounter(this);
  }

  /**
   * Appends this variant's screens, in this order, to the inherited fragments list.
   */
  @Override protected void initFragments() {
    fragments.add(UserFragmentWithPayment.getInstance());
    fragments.add(FriendListFragmentWithPayment.getInstance());
    fragments.add(GamesListFragmentWithPayment.getInstance());
    fragments.add(RankListFragmentWithPayment.getInstance());
    fragments.add(InAppFragment.getInstance());
    fragments.add(InstructionsFragment.getInstance());
    fragments.add(ImpressumFragment.getInstance());
    fragments.add(GameWithAdFragment.getInstance());
  }

  @Override public void onResume() {
    Log.d(TAG, "ONRESUME");
    super.onResume();
    // Runs on every resume, so the start count that allowAds checks also grows when the app
    // returns from the background.
    startCounter.incStarts();
  }

  @Override public void onPause() {
    Log.d(TAG, "ONPAUSE");
    super.onPause();
    adManager.pause();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    adManager.destroy();
    // An IllegalArgumentException from tearing down the product manager is printed and swallowed,
    // so onDestroy always completes.
    try {
      productManager.destroy();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  @Override public void onConnectivityChange(int connectionStatus) {
    // Any status other than not-connected reruns the product setup, so each reconnect queries
    // products again. The base class then handles the change in every case.
    if (connectionStatus != ConnectivityChangeReceiver.TYPE_NOT_CONNECTED) {
      productManager.setup();
    }
    super.onConnectivityChange(connectionStatus);
  }

  @Override public void onNavigationSelected(int position, boolean isSmallButton) {
    // The base navigation runs first. The interstitial is then skipped if any game listener
    // reports a running game.
    super.onNavigationSelected(position, isSmallButton);
    for (GameListener listener : gameListener) {
      if (listener.isGameRunning()) {
        return;
      }
    }
    // A tap on a small button never shows an interstitial.
    if (!isSmallButton) {
      // Passing true queues the next menu interstitial once this one has been shown.
      showInterstitial(INTERSTITIAL_MENU, true);
    }
  }

  /**
   * The share item counts as handled no matter what the base class returned.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = super.onOptionsItemSelected(item);
    if (item.getItemId() == R.id.action_share) {
      share.show(this);
      handled = true;
    }
    return handled;
  }

  /**
   * The callback may be null. The neutral later button has no listener, so pressing it never calls
   * the callback.
   */
  @Override public Dialog getRatingDialog(final BooleanDialogCallback callback) {
    return new AlertDialog.Builder(this).setTitle(getString(R.string.rate_title))
        .setMessage(getString(R.string.rate_message))
        .setPositiveButton(getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
              callback.callback(true);
            }
          }
        })
        .setNeutralButton(getString(R.string.rate_later), null)
        .setNegativeButton(getString(R.string.rate_no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
              callback.callback(false);
            }
          }
        })
        .create();
  }

  /**
   * The callback may be null. Closing the dialog by any route other than its two buttons never
   * calls the callback.
   */
  @Override public Dialog getNewsDialog(String title, String message, String positive, String negative, final BooleanDialogCallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
              callback.callback(true);
            }
          }
        });
    builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
              callback.callback(false);
            }
          }
        });
    return builder.create();
  }

  @Override public Toast getToast(String message) {
    return Toast.makeText(this, message, Toast.LENGTH_SHORT);
  }

  @Override public Snackbar getSnackBar(View view, String message) {
    return Snackbar.make(view, message, Snackbar.LENGTH_LONG);
  }

  /**
   * The share helper gets the result first, and only results it does not handle reach the base
   * class.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!share.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public String shareSubject() {
    return getString(R.string.share_title, getString(R.string.app_name));
  }

  /**
   * Requires a current user at share time, since that user's name fills the second placeholder
   * after the app name.
   */
  @Override public String shareMessage() {
    return getString(R.string.share_message, getString(R.string.app_name),
        api.userManager().currentUser().name(), getString(R.string.share_link));
  }

  /**
   * Non-consumable product whose ID is remove_ads. Its purchases drive adsRemoved in
   * onInAppPremium.
   */
  public class RemoveAdsProduct extends NonConsumable {
    public RemoveAdsProduct() {
      super("remove_ads");
    }
  }
}
