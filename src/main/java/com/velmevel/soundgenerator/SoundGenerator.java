package com.velmevel.soundgenerator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class SoundGenerator extends Activity implements View.OnClickListener, SaveDialogs.NameCallback, ConfirmDialog.ConfirmListener, MemoryDialog.SlotLoadListener, OnApplyWindowInsetsListener
{
  // Holds the reference to the Options menu
  private Menu optionsMenu = null;

  // Holds the reference to the advertisement view
  private AdView adView = null;

  // Keeps whether the advertisement view was shown or not
  private boolean adShown = false;

  // Keeps whether activity is ready or not.
  private boolean activityReady = true;

  //The name of the sample being saved.
  //On ConfirmListener we check the name and then ask for confirmation
  private String sampleName = null;

  // Holds the application settings
  private Settings settings = null;

  // Keeps track of the generator store
  private PresetStore generatorStore = new PresetStore();

  // Keeps track of the state of pro purchase
  public ProState proState = new ProState();

  // Keeps whether the options menu needs to be refreshed
  private boolean menuNeedsRefresh = false;

  // Indicates the billing client
  private BillingClient billingClient = null;

  // The product details
  private ProductDetails productDetails = null;

  /**
   * Creates the ad size suitable for the device
   */
  private AdSize createAdSize()
  {
    // Create the ad size according to display metrics
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    float widthPixels = displayMetrics.widthPixels;
    float density = displayMetrics.density;
    // The anchored adaptive banner takes its width in dp, so the pixel width is divided by density
    // and truncated. For example, 1080 px at density 2.75 gives 392 dp.
    int adWidth = (int) (widthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  /**
   * Opens the web site
   */
  private void openWebsite()
  {
    try
    {
      Uri url = Uri.parse("http://soundapps.example/");
      // If no app handles ACTION_VIEW, the exception is swallowed and nothing happens.
      startActivity(new Intent(Intent.ACTION_VIEW, url));
    } catch (Throwable t)
    {
    }
  }

  /**
   * Checks for previous purchases and fills-in necessary parts
   */
  private void loadProState()
  {
    try
    {
      // Activity-scoped private preferences hold only the "PROKEY" flag, which defaults to false.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      proState.proUnlocked = prefs.getBoolean("PROKEY", false);
    } catch (Throwable t)
    {
    }
  }

  /**
   * Saves the pro state in installation prefs
   */
  private void saveProState()
  {
    try
    {
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("PROKEY", proState.proUnlocked);
      // commit writes synchronously, so the flag is on disk before onPause continues.
      editor.commit();
    } catch (Throwable t)
    {
    }
  }

  /**
   * If not leaving the screen, does not allow screen to go off
   */
  private void keepScreenOn()
  {
    try
    {
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Throwable t)
    {
    }
  }

  /**
   * When leaving the screen, allows screen to go off
   */
  private void allowScreenOff()
  {
    try
    {
      getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Throwable t)
    {
    }
  }

  /**
   * Called when help menu is selected
   */
  private void showHelpDialog()
  {
    try
    {
      AboutDialog dlg = new AboutDialog(this);
      dlg.setTitle(ColorIds.helpTitle);
      dlg.show();
    } catch (Throwable t)
    {
    }
  }

  /**
   * Shows the dialog for loading a slot
   */
  private void showLoadDialog()
  {
    try
    {
      MemoryDialog dlg = new MemoryDialog(this, generatorStore, this);
      dlg.setTitle(ColorIds.loadTitle);
      dlg.show();
    } catch (Throwable t)
    {
    }
  }

  /**
   * Sets up the window to draw behind the system bars
   */
  private void setupEdgeToEdge()
  {
    try
    {
      Window window = getWindow();
      // With decor fitting turned off, the content draws under the system bars. The root layout is
      // padded in onApplyWindowInsets.
      WindowCompat.setDecorFitsSystemWindows(window, false);
      WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
      if (insetsController != null)
      {
        insetsController.hide(WindowInsetsCompat.Type.statusBars());
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // The hidden status bar comes back when the user touches the screen.
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH);
      }
      ViewCompat.requestApplyInsets(getRootLayout());
    } catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Calls when user asks for upgrading menu
   */
  private void showUpgradeDialog()
  {
    try
    {
      InfoDialog dlg = new InfoDialog(this);
      dlg.setTitle(ColorIds.upgradeTitle);
      dlg.show();
    } catch (Throwable t)
    {
    }
  }

  /**
   * Clears the ad container and loads a new AdView, showing it if it was visible or if forced
   */
  protected void resetAd(boolean forceLoad)
  {
    try
    {
      // Visibility is read before hideAd hides the container, so the new ad is shown only if the
      // old one was visible or forceLoad is set.
      boolean viewVisible = getAdContainer().getVisibility() == View.VISIBLE;
      hideAd();
      if (adView != null)
      {
        adView.destroy();       // Dispose the ad
        getAdContainer().removeAllViews();
      }
      // adShown must be cleared here, otherwise loadAd returns immediately and no new AdView is
      // created.
      adShown = false;
      loadAd();
      if (viewVisible || forceLoad)
      {
        showAd();
      }
    } catch (Throwable t)
    {
    }
  }

  /**
   * Receives the preset that is to load into the slot
   */
  @Override
  public boolean loadSlot(PresetStore.Preset preset)
  {
    if (preset == null)
    {
      return false;
    }

    boolean loaded = false;
    try
    {
      GeneratorView generator1 = getGeneratorView();
      GeneratorView generator2 = getGeneratorView1();
      GeneratorView generator3 = getGeneratorView2();

      // All three voices are stopped before any preset is applied. They are resumed only after all
      // three are applied and synced, so they restart together.
      generator1.stop();
      generator2.stop();
      generator3.stop();

      preset.applyFirst(generator1.getVoice(), settings.synthesizer);
      preset.applySecond(generator2.getVoice(), settings.synthesizer);
      preset.applyThird(generator3.getVoice(), settings.synthesizer);

      generator1.syncFromEngine();
      generator2.syncFromEngine();
      generator3.syncFromEngine();

      // From here on the method returns true even if the redraw or resume steps throw, because the
      // presets are already applied.
      loaded = true;

      generator1.postInvalidate();
      generator2.postInvalidate();
      generator3.postInvalidate();

      generator1.resume();
      generator2.resume();
      generator3.resume();

      // The next save dialog proposes the loaded preset's name.
      sampleName = preset.name;

    } catch (Throwable t)
    {
      t.printStackTrace();
      return loaded;
    }
    return true;
  }

  @Override
  public void onClick(View view)
  {
  }

  /**
   * Returns the first generator view
   */
  public GeneratorView getGeneratorView()
  {
    // The views are looked up by id generator1, generator2 and generator3, and returned by
    // getGeneratorView, getGeneratorView1 and getGeneratorView2 respectively.
    return findViewById(ResourceIds.generator1);
  }

  /**
   * Returns the second generator view
   */
  public GeneratorView getGeneratorView1()
  {
    return findViewById(ResourceIds.generator2);
  }

  /**
   * Returns the third generator view
   */
  public GeneratorView getGeneratorView2()
  {
    return findViewById(ResourceIds.generator3);
  }

  /**
   * Returns true if there is a network connection
   */
  protected boolean isNetworkAvailable()
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      if (connectivityManager == null)
      {
        return false;
      }

      // From API 29 the active network's capabilities are checked. Only cellular, Wi-Fi and
      // Ethernet transports count, so a network with none of these gives false.
      if (Build.VERSION.SDK_INT >= 29)
      {
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

        if (capabilities != null)
        {
          if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
          {
            return true;
          } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
          {
            return true;
          } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
          {
            return true;
          }
        }
      } else
      {
        // Below API 29, any active network counts, without checking whether it is connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null)
        {
          return true;
        }
      }
    } catch (Throwable t)
    {
    }
    return false;
  }


  /**
   * Hides the ad view
   */
  public void hideAd()
  {
    try
    {
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          removeAdView();
        }
      });
    } catch (Throwable t)
    {
    }
  }

  /**
   * UI thread business
   */
  protected void removeAdView()
  {
    try
    {
      if (adView != null)
      {
        adView.pause();
      }

      getAdContainer().setVisibility(View.GONE);
    } catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Starts the billing connection
   */
  protected void startBillingConnection()
  {
    try
    {
      // If pro is unlocked, hide the visibility
      if (proState.proUnlocked)
      {
        proState.proMenuVisible = false;
        return;
      }

      // Start the thread in which connection will be established
      InitBillingThread thread = new InitBillingThread();
      thread.start();

    } catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Connects using in-app billing
   */
  protected void connectBilling()
  {
    try
    {
      // If pro is unlocked, hide the visibility
      if (proState.proUnlocked)
      {
        proState.proMenuVisible = false;
        return;
      }

      BillingClient.Builder builder = BillingClient.newBuilder(this);
      PurchaseUpdateListener listener = new PurchaseUpdateListener();
      builder.setListener(listener);
      // Play Billing requires pending purchases to be enabled before build().
      builder.enablePendingPurchases();
      billingClient = builder.build();
      BillingSetupListener setup = new BillingSetupListener();
      billingClient.startConnection(setup);
    } catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Returns true if pro is unlocked
   */
  public boolean isProUnlocked()
  {
    return proState.proUnlocked;
  }

  /**
   * Returns true if the device is a tablet
   */
  public boolean isTabletSize()
  {
    try
    {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // These are the physical width and height in inches, and d is the diagonal. For example,
      // 1080x1920 px at 400 dpi gives 2.7 and 4.8 inches, a diagonal of about 5.5, so the result
      // is false.
      float w = metrics.widthPixels / metrics.xdpi;
      float h = metrics.heightPixels / metrics.ydpi;
      double d = Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
      if (d >= 6)
      {
        return true;
      }
    } catch (Throwable t2)
    {
    }
    return false;
  }

  /**
   * Returns the root layout
   */
  public RelativeLayout getRootLayout()
  {
    return findViewById(ResourceIds.rootLayout);
  }

  /**
   * Shows the given message in a Toast form
   */
  public void showToast(String message)
  {
    try
    {
      Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
      toast.show();
    } catch (Throwable t)
    {
    }
  }

  /**
   * Select the name of sample
   */
  protected void promptSampleName()
  {
    try
    {
      // The limit is checked before a name is asked for. With 20 stored presets, saving is refused
      // even when the name would overwrite an existing one.
      if (generatorStore.size() >= 20)
      {
        showToast("Memory is full!");
        return;
      }

      // Call the save dialog picker
      SaveDialogs.showSaveDialog(this, this, sampleName);

    } catch (Throwable t)
    {
    }
  }

  /**
   * Shows the sample name
   * Name is called by the NameCallback listener
   */
  @Override
  public void onNameSaved(String name)
  {
    try
    {
      // The name is stored before it is validated, so the reopened dialog starts with what was
      // entered.
      sampleName = name;
      if (name == null || name.length() <= 0)
      {
        showToast("Name was not entered");
        SaveDialogs.showSaveDialog(this, this, sampleName);
        return;
      }

      int existingIndex = generatorStore.indexOf(name);
      if (existingIndex >= 0)
      {
        // Confirm type 1 must match the check in onConfirm, which then saves under the sampleName
        // kept here.
        ConfirmDialog dialog = new ConfirmDialog(this, this, 1, "Name already exists. Do you want to overwrite it?");
        dialog.show();
        return;
      }

      // Save the sample
      saveSample();

    } catch (Throwable t)
    {
    }
  }

  /**
   * Receives the result of the confirmation
   */
  @Override
  public void onConfirm(int confirmType)
  {
    try
    {
      // Confirmation for overwriting a saved sample
      if (confirmType == 1)
      {
        saveSample();
      }

    } catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Refreshes the options menu
   */
  public void refreshOptionsMenu()
  {
    try
    {
      // The menu is invalidated only after the product details listener has set menuNeedsRefresh.
      // Earlier calls from the purchase listeners have no effect on the menu.
      if (menuNeedsRefresh)
      {
        invalidateOptionsMenu();
      }
    } catch (Throwable t)
    {
    }
  }

  /**
   * Launches the billing flow on the UI thread
   */
  public void launchBillingFlowOnUiThread()
  {
    try
    {
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          launchBillingFlow();
        }
      });
    } catch (Throwable t)
    {
    }
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets)
  {
    try
    {
      windowInsets.isVisible(WindowInsetsCompat.Type.systemBars());
      // Only status bar insets are applied as padding, so navigation bar insets are ignored.
      Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
      view.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
      System.gc();
    } catch (Throwable t)
    {
    }
    // Returning CONSUMED stops the insets from reaching child views.
    return WindowInsetsCompat.CONSUMED;
  }

  protected void launchBillingFlow()
  {
    try
    {
      // We have found and filled the productDetails field in the ProductDetailsListener class
      if (billingClient != null && productDetails != null)
      {
        // Get the parameters for billing flow
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        if (productDetailsParamsBuilder == null)
        {
          showToast("Error while getting product details");
          return;
        }

        productDetailsParamsBuilder.setProductDetails(productDetails);

        // For One-time products, "setOfferToken" method shouldn't be called.
        if(productDetails.getOneTimePurchaseOfferDetails() == null)
        {
          showToast("Can not get offer details");
          return;
        }

        // Get the billing flow parameters
        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();
        ArrayList<BillingFlowParams.ProductDetailsParams> billingFlowParamsList = new ArrayList<>();
        billingFlowParamsList.add(productDetailsParams);

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        if (billingFlowParamsBuilder == null)
        {
          showToast("Error while building params");
          return;
        }
        billingFlowParamsBuilder.setProductDetailsParamsList(billingFlowParamsList);
        BillingFlowParams flowParams = billingFlowParamsBuilder.build();

        // Launch the billing flow
        BillingResult result = billingClient.launchBillingFlow(this, flowParams);

        // The result only covers starting the flow. The outcome of the purchase arrives in
        // PurchaseUpdateListener.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
          showToast(result.toString());
        }
      }
    } catch (Throwable t)
    {
    }
  }

  /**
   * Saves the sample contents along with the sample name
   */
  public void saveSample()
  {
    try
    {
      // "Saved" is shown only when both the store update and persist succeed. Any failure or
      // exception falls through to the error toast.
      if (generatorStore.save(sampleName, settings.synthesizer))
      {
        if (generatorStore.persist(this))
        {
          showToast("Saved");
          return;
        }
      }
    } catch (Throwable t)
    {
    }
    showToast("Error while saving");
  }

  /**
   * Shows the advertisement view
   */
  public void showAd()
  {
    try
    {
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          showAdView();
        }
      });
    } catch (Throwable t)
    {
    }
  }

  /**
   * UI thread business
   */
  protected void showAdView()
  {
    try
    {
      if (adView == null)
      {
        return;
      }
      getAdContainer().setVisibility(View.VISIBLE);
      adView.resume();
    } catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  protected void loadAdOnUiThread()
  {
    try
    {
      // loadAd adds a view to the container, so it is posted to the UI thread.
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            loadAd();
          } catch (Throwable t)
          {
          }
        }
      });
    } catch (Throwable t)
    {

    }
  }

  /**
   * Loads the ad view
   */
  protected void loadAd()
  {
    try
    {
      // This guard allows at most one AdView per load cycle. resetAd and disposeAd clear it.
      if (adShown)
      {
        return;
      }
      // Check network state early
      if (!isNetworkAvailable())
      {
        return;
      }

      if (proState.proUnlocked)
      {
        return;
      }

      // Initialize ads
      MobileAds.initialize(this, new OnInitializationCompleteListener()
      {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus)
        {
        }
      });

      // Live ad unit
      adView = new AdView(this);
      adView.setAdUnitId("YOUR_AD_UNIT_ID");

      adView.setAdSize(createAdSize());
      adView.setAdListener(new EmptyAdListener());
      getAdContainer().addView(adView);
      AdRequest request = new AdRequest.Builder().build();
      adView.loadAd(request);
      adShown = true;

    } catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Returns the ad container
   */
  public LinearLayout getAdContainer()
  {
    return findViewById(ResourceIds.adContainer);
  }

  /**
   * Queries for the one-time purchases
   *
   */
  protected void queryInAppPurchases()
  {
    try
    {
      // Skipped once pro is unlocked, so a confirmed purchase is not queried again.
      if (billingClient != null && !proState.proUnlocked)
      {
        // Build the query
        QueryPurchasesParams.Builder queryPurchaseParamBuilder = QueryPurchasesParams.newBuilder();

        if (queryPurchaseParamBuilder == null)
        {
          return;
        }

        // First add "inapp" as the type
        queryPurchaseParamBuilder.setProductType("inapp");
        QueryPurchasesParams queryPurchaseParams = queryPurchaseParamBuilder.build();

        // Create the listener
        PurchaseQueryListener listener = new PurchaseQueryListener();

        // Query
        billingClient.queryPurchasesAsync(queryPurchaseParams, listener);
      }
    } catch (Throwable t)
    {
    }
  }

  /**
   * Queries for the subscriptions
   */
  protected void querySubscriptions()
  {
    try
    {
      if (billingClient != null && !proState.proUnlocked)
      {
        // Build the query param builder
        QueryPurchasesParams.Builder queryPurchaseParamBuilder = QueryPurchasesParams.newBuilder();

        if (queryPurchaseParamBuilder == null)
        {
          return;
        }

        // First add "subs" as the type
        queryPurchaseParamBuilder.setProductType("subs");
        QueryPurchasesParams queryPurchaseParams = queryPurchaseParamBuilder.build();

        // Create the listener
        PurchaseQueryListener listener = new PurchaseQueryListener();

        // Query
        billingClient.queryPurchasesAsync(queryPurchaseParams, listener);
      }
    } catch (Throwable t)
    {
    }
  }

  /**
   * Posts a query in order to get the details about pro product
   * Will be used in purchase demand if the user asks for purchasing
   */
  protected void queryProProduct()
  {
    try
    {
      if (billingClient != null && !proState.proUnlocked)
      {
        QueryProductDetailsParams.Builder queryParamBuilder = QueryProductDetailsParams.newBuilder();

        if (queryParamBuilder == null)
        {
          return;
        }

        QueryProductDetailsParams.Product.Builder productParamBuilder = QueryProductDetailsParams.Product.newBuilder();
        // This product id must match the one checked in PurchaseUpdateListener,
        // PurchaseQueryListener and ProductDetailsListener.
        productParamBuilder.setProductId("com.velmevel.soundgenerator.pro");
        productParamBuilder.setProductType("inapp");

        QueryProductDetailsParams.Product productParam = productParamBuilder.build();
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(productParam);

        queryParamBuilder.setProductList(productList);
        QueryProductDetailsParams queryParam = queryParamBuilder.build();

        ProductDetailsResponseListener listener = new ProductDetailsListener();

        billingClient.queryProductDetailsAsync(queryParam, listener);
      }
    } catch (Throwable t)
    {
    }
  }

  /**
   * Hides the activity
   * Stops the sound generators and pauses the ad
   */
  @Override
  protected void onPause()
  {
    // Save the state of pro
    try
    {
      // The pro flag is written first, so it persists even if stopping the generators fails.
      saveProState();
    } catch (Throwable t)
    {
    }


    // Stop the sound generators
    try
    {
      GeneratorView view = getGeneratorView();
      view.stop();

      GeneratorView view1 = getGeneratorView1();
      view1.stop();

      GeneratorView view2 = getGeneratorView2();
      view2.stop();
    } catch (Throwable t)
    {
    }

    // Pause the ad
    try
    {
      if (adView != null)
      {
        adView.pause();
      }

      // FLAG_KEEP_SCREEN_ON is set in onCreate and onResume and cleared here and in onDestroy, so
      // the screen can sleep only while the activity is in the background.
      allowScreenOff();

    } catch (Throwable t)
    {
    }
    super.onPause();
  }

  /**
   * Shows the activity back
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    try
    {
      // Screen on and play
      keepScreenOn();

      if (adView != null)
      {
        adView.resume();
      }

      getGeneratorView().postInvalidate();
      getGeneratorView1().postInvalidate();
      getGeneratorView2().postInvalidate();

      // This re-checks one-time purchases on every resume. It does nothing while billingClient is
      // null or pro is already unlocked.
      queryInAppPurchases();

    } catch (Throwable t)
    {
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  /**
   * Make any extra cleanup here.
   */
  @Override
  protected void onDestroy()
  {
    try
    {
      allowScreenOff();

      GeneratorView view = getGeneratorView();
      view.stop();
      // Listeners are cleared on each view after it is stopped, before the activity goes away.
      view.clearListeners();

      GeneratorView view1 = getGeneratorView1();
      view1.stop();
      view1.clearListeners();

      GeneratorView view2 = getGeneratorView2();
      view2.stop();
      view2.clearListeners();


      // The field is read into a local once, so the same instance is destroyed and then cleared.
      AdView localView = adView;
      if (localView != null)
      {
        localView.destroy();
        adView = null;
      }
    } catch (Throwable t)
    {
    }
    super.onDestroy();
  }

  /**
   * Dispatches the key events
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    try
    {
      if (event == null)
      {
        return super.dispatchKeyEvent(event);
      }
    } catch (Throwable t)
    {
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Disposes the ad-view
   */
  protected void disposeAd()
  {
    try
    {
      hideAd();

      if (adView != null)
      {
        adView.pause();
        adView.setVisibility(View.GONE);
        adView.destroy();

        adView = null;
        // Clearing adShown lets a later loadAd build a new view. loadAd still refuses while pro is
        // unlocked.
        adShown = false;
      }
    } catch (Throwable t)
    {
    }
  }

  /**
   * Reloads the layout for the new configuration
   */
  @Override
  public void onConfigurationChanged(Configuration newConfiguration)
  {
    super.onConfigurationChanged(newConfiguration);

    if (newConfiguration == null)
    {
      return;
    }

    try
    {
      if (adView != null)
      {
        // The old AdView is removed and destroyed before the layout is replaced, because its
        // container is discarded.
        getAdContainer().removeView(adView);
        adView.pause();
        adView.destroy();
        adView = null;
      }
    } catch (Throwable t)
    {
    }

    try
    {
      int newOrientation = newConfiguration.orientation;

      if (newOrientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        // setContentView creates new views. The generators must be attached again and the ad
        // rebuilt in the new container.
        setContentView(R.layout.main_landscape);
      } else
      {
        setContentView(R.layout.main_portrait);
      }

      // A new Player is shared by the three views, which are attached as indexes 0, 1 and 2.
      Player player = new Player(settings.synthesizer);
      GeneratorView view = getGeneratorView();
      view.attach(this, player, 0);

      GeneratorView view1 = getGeneratorView1();
      view1.attach(this, player, 1);
      view1.setBackColor(Color.argb(255, 59, 59, 67));

      GeneratorView view2 = getGeneratorView2();
      view2.attach(this, player, 2);

      // Resize the ad
      if (isProUnlocked())
      {
        hideAd();
      } else
      {
        // forceLoad shows the ad in the new layout whether or not it was visible before.
        resetAd(true);
      }

    } catch (Throwable t)
    {
    }
  }

  // Doing visual work that should exist throughout the life cycle of this activity
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);

    // Receive the information about pro state
    loadProState();

    // Set the view
    setContentView(R.layout.main);

    // Screen on and play
    keepScreenOn();

    // Start billing connection
    startBillingConnection();

    activityReady = false;

    try
    {
      // The listener is installed before setupEdgeToEdge requests insets, so that request reaches
      // onApplyWindowInsets.
      ViewCompat.setOnApplyWindowInsetsListener(getRootLayout(), this);
    } catch (Throwable t)
    {
    }

    // Setup edge-to-edge
    setupEdgeToEdge();

    // Check for the tablet size
    isTabletSize();

    // Create and load the settings
    settings = new Settings();
    // Settings must be loaded before the Player is built from settings.synthesizer. loadSlot and
    // saveSample also read it.
    settings.load(this);

    // Bind here the sound generator types with the current generators
    Player player = new Player(settings.synthesizer);
    GeneratorView view = getGeneratorView();
    view.attach(this, player, 0);

    GeneratorView view1 = getGeneratorView1();
    view1.attach(this, player, 1);
    view1.setBackColor(Color.argb(255, 59, 59, 67));

    GeneratorView view2 = getGeneratorView2();
    view2.attach(this, player, 2);

    // Set the media volume
    try
    {
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
    } catch (Throwable t)
    {
    }

    // Load the samples
    generatorStore.load(this);

    // We have started
    activityReady = true;
  }

  /**
   * Called to start options menu
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuIds.soundMenu, menu);
    optionsMenu = menu;
    return true;
  }

  /**
   * Called when a menu item is selected
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    try
    {
      int id = item.getItemId();
      if (ResourceIds.menuHelp == id)
      {
        showHelpDialog();
        return true;
      }

      if (ResourceIds.menuSave == id)
      {
        promptSampleName();
        return true;
      }

      if (ResourceIds.menuLoad == id)
      {
        showLoadDialog();
        return true;
      }

      if (ResourceIds.menuUpgrade == id)
      {
        showUpgradeDialog();
        return true;
      }

      if (ResourceIds.menuWebsite == id)
      {
        openWebsite();
        return true;
      }
    } catch (Throwable t)
    {
    }

    // If any of these did not work, return true
    return true;
  }

  /**
   * Called when menu preparation occurs
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (menu == null)
    {
      return false;
    }

    try
    {
      MenuItem upgradeItem = menu.findItem(ResourceIds.menuUpgrade);
      // The upgrade item's visibility mirrors proMenuVisible. That flag is true only after a
      // priced offer arrived while pro was locked.
      if (proState.proMenuVisible)
      {
        upgradeItem.setVisible(true);
      } else
      {
        upgradeItem.setVisible(false);
      }
    } catch (Throwable t)
    {
    }
    return true;
  }

  /**
   * Result listener for the purchase flow
   */
  class PurchaseUpdateListener implements PurchasesUpdatedListener
  {
    // Constructor
    public PurchaseUpdateListener()
    {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> newPurchases)
    {
      if (result == null)
      {
        return;
      }

      try
      {
        // Check whether we can make the purchase
        int responseCode = result.getResponseCode();

        // For these two responses, do the same business
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ||
          responseCode == BillingClient.BillingResponseCode.OK)
        {
          // If the list is null return
          if (newPurchases == null)
          {
            return;
          }

          int purchaseCount = newPurchases.size();
          if (purchaseCount <= 0)
          {
            return;
          }

          // The user has purchased pro app or subscription
          // In general, we'll use one-time purchase
          for (int index = 0; index < purchaseCount; index++)
          {
            Purchase purchase = newPurchases.get(index);

            if (purchase == null)
            {
              continue;
            }

            // Get the product ids
            List<String> productIdList = purchase.getProducts();
            if (productIdList == null)
            {
              continue;
            }

            // Are there pro products to be unlocked
            int productCount = productIdList.size();
            for (int productIndex = 0; productIndex < productCount; productIndex++)
            {
              String productId = productIdList.get(productIndex);
              // A case-insensitive match on the pro product id unlocks. The first matching product
              // decides the outcome and returns, so later purchases in the list are not examined.
              if (productId != null && productId.compareToIgnoreCase("com.velmevel.soundgenerator.pro") == 0)
              {
                // Check the purchase state
                int purchaseState = purchase.getPurchaseState();
                // Only PURCHASED unlocks pro. PENDING and any other state leave proUnlocked false.
                if (purchaseState == Purchase.PurchaseState.PURCHASED)
                {

                  // This is the case where the server shows us that the pro product is successfully purchased
                  // Dispose the advertisement and unlock the pro features

                  proState.proUnlocked = true;
                  // These updates run before saveProState, so the stored flag matches the views
                  // and the menu.
                  proState.proMenuVisible = false;
                  getGeneratorView().setPro(true);
                  getGeneratorView1().setPro(true);
                  getGeneratorView2().setPro(true);

                  // Disable ad
                  disposeAd();

                  // Save the pro state
                  saveProState();

                  // Acknowledge the purchase
                  acknowledgePurchase(purchase);

                  // Refresh the options menu on need
                  refreshOptionsMenu();
                  return;
                } else if (purchaseState == Purchase.PurchaseState.PENDING)
                {
                  // A pending purchase removes the ad and the upgrade item, but proUnlocked stays
                  // false and is not saved. The purchase is therefore queried again on the next
                  // start.
                  disposeAd();
                  proState.proMenuVisible = false;

                  // Toast the finding
                  showToast("Your purchase is now pending. Its state will be checked again on every app restart.");

                  // Refresh the options menu on need
                  refreshOptionsMenu();
                  return;
                }
                // A pro product in any other state ends processing without changing state.
                return;
              }
            }
          }
        }

      } catch (Throwable t)
      {
        return;
      }
    }
  }

  /**
   * This listener queries the purchases and the pro product once billing is set up
   */
  public class BillingSetupListener implements BillingClientStateListener
  {
    public BillingSetupListener()
    {
    }

    @Override
    public void onBillingSetupFinished(BillingResult result)
    {
      try
      {
        if (result != null)
        {
          int responseCode = result.getResponseCode();

          // All three queries need a connected client, so they are issued only after setup reports
          // OK.
          if (responseCode == BillingClient.BillingResponseCode.OK)
          {
            // Query for the purchases
            queryInAppPurchases();
            querySubscriptions();

            queryProProduct();
          }
        }
      } catch (Throwable t)
      {
      }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
    }
  }

  /**
   * This is the listener that listens for the request when we ask for product details
   */

  public class ProductDetailsListener implements ProductDetailsResponseListener
  {
    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList)
    {
      if (result != null)
      {
        try
        {
          if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
          {
            if (productDetailsList == null)
            {
              // Do nothing
              return;
            }

            int size = productDetailsList.size();
            for (int i = 0; i < size; i++)
            {
              ProductDetails productDetails = productDetailsList.get(i);
              if (productDetails == null)
              {
                continue;
              }
              String productId = productDetails.getProductId();
              // This is an exact, case-sensitive match, unlike the case-insensitive match in the
              // purchase listeners.
              if (productId != null && productId.equals("com.velmevel.soundgenerator.pro"))
              {
                // Keep the pro product details for the billing flow
                SoundGenerator.this.productDetails = productDetails;
                // The pro menu is shown only when the offer details are available
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = SoundGenerator.this.productDetails.getOneTimePurchaseOfferDetails();
                if (offerDetails != null)
                {
                  String formattedPrice = offerDetails.getFormattedPrice();
                  // headline receives the formatted price even when it is null.
                  proState.headline = formattedPrice;
                  // The offer may arrive after the purchase query has unlocked pro
                  if (formattedPrice != null && !proState.proUnlocked)
                  {
                    // menuNeedsRefresh is set only here, so refreshOptionsMenu does nothing until
                    // product details with a price have arrived.
                    proState.proMenuVisible = true;
                    menuNeedsRefresh = true;
                    refreshOptionsMenu();
                  }
                }
              }
            }
          } else if (result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
          {
            // Display a toast after a delay
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable()
            {
              public void run()
              {
                // The toast is posted to the main looper 1000 ms later. proState is not changed,
                // so the upgrade item stays hidden.
                showToast("This app will be free for you because you have an old device :)");
              }
            };
            handler.postDelayed(runnable, 1000);
          }
        } catch (Throwable t)
        {
        }
      }
    }
  }

  /**
   * Keeps the state of the pro purchase
   */
  public static class ProState
  {
    /**
     * These public fields are written by the billing listeners and read by the menu and ad code.
     * headline holds the formatted price.
     */
    public boolean proMenuVisible = false;
    public boolean proUnlocked = false;
    public String headline = null;

    // The constructor
    public ProState()
    {
    }
  }

  /**
   * Starter of the billing
   */
  protected class InitBillingThread extends Thread
  {
    public InitBillingThread()
    {
    }

    @Override
    public void run()
    {
      try
      {
        connectBilling();
      } catch (Throwable t)
      {
      }
    }
  }

  /**
   * The custom designed ad listener which does nothing for the AdMob
   */
  protected static class EmptyAdListener extends AdListener
  {
    public EmptyAdListener()
    {

    }

    @Override
    public void onAdClicked()
    {

    }

    @Override
    public void onAdClosed()
    {

    }

    @Override
    public void onAdImpression()
    {
    }

    @Override
    public void onAdLoaded()
    {

    }

    @Override
    public void onAdFailedToLoad(LoadAdError errorResult)
    {

    }

    @Override
    public void onAdOpened()
    {

    }
  }

  /**
   * This listener receives the result of the acknowledge operation
   */
  public class AcknowledgeListener implements AcknowledgePurchaseResponseListener
  {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result)
    {
    }
  }

  /**
   * This will extract the details of the already purchased products
   */
  class PurchaseQueryListener implements PurchasesResponseListener
  {
    public PurchaseQueryListener()
    {
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases)
    {
      try
      {
        // Load the ad when no pro purchase is found
        if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
          if (purchases == null)
          {
            // OK with no purchases means no pro, so the ad is loaded. A non-OK result loads no ad
            // at all.
            loadAdOnUiThread();
            return;
          }

          int purchaseCount = purchases.size();
          if (purchaseCount <= 0)
          {
            loadAdOnUiThread();
            return;
          }

          // The user has purchased pro app or subscription
          // In general, we'll use one-time purchase
          for (int index = 0; index < purchaseCount; index++)
          {
            Purchase purchase = purchases.get(index);

            if (purchase == null)
            {
              continue;
            }

            // Get the product ids
            List<String> productIdList = purchase.getProducts();
            if (productIdList == null)
            {
              continue;
            }

            // Are there pro products to be unlocked
            int productCount = productIdList.size();
            for (int productIndex = 0; productIndex < productCount; productIndex++)
            {
              String productId = productIdList.get(productIndex);
              if (productId != null && productId.compareToIgnoreCase("com.velmevel.soundgenerator.pro") == 0)
              {
                // Check the purchase state
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PURCHASED)
                {

                  // This is the case where the server shows us that the pro product is successfully purchased
                  // Dispose the advertisement and unlock the pro features

                  proState.proUnlocked = true;
                  proState.proMenuVisible = false;
                  getGeneratorView().setPro(true);
                  getGeneratorView1().setPro(true);
                  getGeneratorView2().setPro(true);

                  // Save the pro state
                  saveProState();

                  // Acknowledge the purchase
                  acknowledgePurchase(purchase);

                  // Disable ad
                  disposeAd();

                  // Refresh the options menu on need
                  refreshOptionsMenu();
                  return;
                } else if (purchaseState == Purchase.PurchaseState.PENDING)
                {
                  // As in the update listener, pending hides the upgrade item and the ad but does
                  // not unlock or persist pro.
                  proState.proMenuVisible = false;

                  // Toast the finding
                  showToast("Your purchase is now pending. Its state will be checked again on every app restart.");

                  disposeAd();
                  refreshOptionsMenu();
                  return;
                }
                // A pro product in an unhandled state returns before the ad load at the end of the
                // method.
                return;
              }
            }
          }

          // Load ad in this situations
          loadAdOnUiThread();
        }

      } catch (Throwable t)
      {
      }
    }
  }

  /**
   * We are to acknowledge the purchase
   */
  private void acknowledgePurchase(Purchase purchase)
  {
    try
    {
      // Purchases that are already acknowledged are skipped, so calling this twice for the same
      // purchase sends one request. Play Billing refunds purchases that are not acknowledged
      // within three days.
      if (purchase == null || purchase.isAcknowledged())
      {
        return;
      }

      if (billingClient != null)
      {
        AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
        if (params == null)
        {
          return;
        }
        params.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();

        AcknowledgeListener listener = new AcknowledgeListener();

        // Send for acknowledgement now
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
      }
    } catch (Throwable t)
    {
    }
  }
}
