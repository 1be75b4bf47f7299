/*
 * Hosts the main screen: it asks ThemeStateManager for one HandlerFragment page, shows it in the
 * container and keeps lifecycle work in step with that page. The current page decides the side
 * work. An InstallFragment gets a receiver registered for PACKAGE_ADDED broadcasts. Apply and
 * enable pages ask MainActivityHandler for a scheduled update while the keyboard package is
 * missing. New intents and refreshPage both go through startupHelper.scheduleUpdate.
 * onSaveInstanceState pauses the pages and drops the receiver, and onDestroy releases the service
 * connection, the recall controller and the receiver.
 */
package com.cyrilor.funnykeyboard.theme;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import lornevia.theme.AppInstallReceiver;
import lornevia.theme.ApplyThemeFragment;
import lornevia.theme.CrabTrackedActivity;
import lornevia.theme.EnableInputFragment;
import lornevia.theme.HandlerFragment;
import lornevia.theme.InstallFragment;
import lornevia.theme.MainActivityHandler;
import lornevia.theme.AppLauncher;
import lornevia.theme.PageManager;
import lornevia.theme.PageTransaction;
import lornevia.theme.RecallPrefs;
import lornevia.theme.RecallStrategyController;
import lornevia.theme.StatsReporter;
import lornevia.theme.SupportFragment;
import lornevia.theme.ThemeServiceManager;
import lornevia.theme.ThemeStateManager;
import lornevia.theme.UpdateGuideManager;
import lornevia.theme.goldenchristmas.R;

import java.util.List;

public class MainActivity
  extends CrabTrackedActivity
{
  /**
   * Page last passed to showPage; onStart, onBackPressed and showPage branch on its concrete type.
   */
  private HandlerFragment currentPage;
  private ThemeServiceManager keyboardHelper;
  private AppInstallReceiver packageReceiver;
  private MainActivityHandler startupHelper;
  private RecallStrategyController overlayHelper;
  private AsyncTask loadTask;
  /**
   * Set only by onNewIntent when the "extra.from" extra equals "extra.from.enable" and never reset
   * here; showInitialPage reads it to choose between createFragment and refreshFragment.
   */
  private boolean fromEnableIntent = false;
  
  /**
   * Static accessor to the activity's MainActivityHandler; it returns null until onCreate has run.
   */
  public static MainActivityHandler getStartupHelper(MainActivity activity)
  {
    return activity.startupHelper;
  }
  
  /**
   * keyboardHelper exists only when com.cyrilor.funnykeyboard is installed, so onDestroy checks it
   * for null.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    this.startupHelper = new MainActivityHandler(this);
    if (AppLauncher.isAppInstalled(this, "com.cyrilor.funnykeyboard"))
    {
      this.keyboardHelper = ThemeServiceManager.getInstance(this);
      this.keyboardHelper.connect();
    }
    // On a fresh instance fromEnableIntent is still false here, so this first page comes from
    // refreshFragment.
    showInitialPage();
    UpdateGuideManager.getInstance().showNotificationIfNeeded(this);
    UpdateGuideManager.getInstance().showDialogIfNeeded(this);
    StatsReporter.reportAlive();
    this.overlayHelper = new RecallStrategyController(this);
    // A launch from the recall notification records the click in RecallPrefs and reports it;
    // onNewIntent repeats the same three calls when the activity already exists.
    if (getIntent().getBooleanExtra("key_from_recall_notification", false))
    {
      RecallPrefs.setClickedNotification(true);
      StatsReporter.reportClick(getApplicationContext(), "click", "recall_notification");
      StatsReporter.reportActivity(2);
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Pages are paused before the state is saved, so monitoring and the package receiver stop
    // while hidden; onStart registers the receiver again if an install page is current.
    pauseAllPages();
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // Runs on each return to the foreground: an install page gets its receiver back
    // (registerPackageReceiver does nothing if one is held), and apply or enable pages schedule an
    // update while the keyboard package is absent.
    if ((this.currentPage instanceof InstallFragment)) {
      registerPackageReceiver();
    } else if (((this.currentPage instanceof ApplyThemeFragment)) || ((this.currentPage instanceof EnableInputFragment))) {
      if (!AppLauncher.isAppInstalled(this, "com.cyrilor.funnykeyboard")) {
        this.startupHelper.scheduleUpdate();
      }
    }
  }
  
  public void showInitialPage()
  {
    ThemeStateManager themeStateManager = new ThemeStateManager(this);
    // createFragment is used only when an enable intent arrived and ThemeStateManager reports the
    // app installed; for example, fromEnableIntent true but isAppInstalled false still falls to
    // refreshFragment.
    boolean bool = (this.fromEnableIntent) && (themeStateManager.isAppInstalled(this));
    HandlerFragment page = bool ? themeStateManager.createFragment(this.fromEnableIntent) : themeStateManager.refreshFragment();
    showPage(page);
  }
  
  @Override
  public void onBackPressed()
  {
    // Checks run in order: an open update-guide dialog is closed first, then an install page may
    // show the recall dialog instead of leaving, then an enable page with back-stack entries pops
    // back; only when none applies does the activity finish.
    if (UpdateGuideManager.getInstance().dismissDialog()) {
      return;
    }
    if ((this.currentPage instanceof InstallFragment) && (this.overlayHelper.shouldRecall(this)))
    {
      this.overlayHelper.showRecallDialog();
      return;
    }
    PageManager pageManager = getPageManager();
    // isDestroyed is checked so popBackStack is not called on a torn-down page manager.
    if ((pageManager.getBackStackEntryCount() > 0) && ((this.currentPage instanceof EnableInputFragment)) && (!pageManager.isDestroyed()))
    {
      pageManager.popBackStack();
      return;
    }
    finish();
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if (intent != null)
    {
      // setIntent makes later getIntent calls return this intent instead of the launch intent.
      setIntent(intent);
      if ("extra.from.enable".equals(intent.getStringExtra("extra.from"))) {
        this.fromEnableIntent = true;
      }
      if (intent.getBooleanExtra("key_from_recall_notification", false))
      {
        RecallPrefs.setClickedNotification(true);
        StatsReporter.reportClick(getApplicationContext(), "click", "recall_notification");
        StatsReporter.reportActivity(2);
      }
      // Runs for every non-null new intent, not only enable or recall ones.
      this.startupHelper.scheduleUpdate();
    }
  }
  
  public void refreshPage()
  {
    // Page refresh goes through the same scheduleUpdate call that onNewIntent and onStart use.
    this.startupHelper.scheduleUpdate();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // A live loadTask is cancelled with interruption and the reference dropped.
    if ((this.loadTask != null) && (!this.loadTask.isCancelled()))
    {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    if (this.keyboardHelper != null) {
      this.keyboardHelper.releaseService();
    }
    if (this.overlayHelper != null) {
      this.overlayHelper.unregister();
    }
    // The reference is cleared after unregistering, so pauseAllPages and later calls do not
    // unregister the same receiver again.
    if (this.packageReceiver != null) {
      unregisterReceiver(this.packageReceiver);
      this.packageReceiver = null;
    }
  }
  
  public void showFallbackPage()
  {
    // Uses ThemeStateManager.getFragment directly, bypassing the enable-intent choice made in
    // showInitialPage.
    showPage(new ThemeStateManager(this).getFragment());
  }
  
  private void registerPackageReceiver()
  {
    // The null check means repeated calls from showPage and onStart register at most one receiver.
    if (this.packageReceiver == null)
    {
      this.packageReceiver = new AppInstallReceiver(this);
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
      // PACKAGE_ADDED broadcasts carry a package: data URI, so without this scheme the filter
      // would match none of them.
      intentFilter.addDataScheme("package");
      registerReceiver(this.packageReceiver, intentFilter);
    }
  }
  
  private void showPage(HandlerFragment page)
  {
    // currentPage is set even when the page manager is destroyed and no transaction runs, so the
    // type checks in onStart and onBackPressed still see this page.
    this.currentPage = page;
    if ((this.currentPage instanceof InstallFragment)) {
      registerPackageReceiver();
    }
    PageManager pageManager = getPageManager();
    if (pageManager.isDestroyed()) {
      return;
    }
    PageTransaction transaction = pageManager.beginTransaction();
    // Pages that keep on back are added on top and recorded on the back stack under their class
    // name, after any existing entry is popped so the new entry takes its place. Other pages
    // replace the container's content with no back-stack entry.
    if (page.shouldKeepOnBack())
    {
      if (pageManager.getBackStackEntryCount() > 0) {
        pageManager.popBackStack();
      }
      transaction.add(R.id.container, page);
      transaction.addToBackStack(page.getClass().getName());
    }
    else
    {
      transaction.replace(R.id.container, page);
    }
    // 4099: fade transition
    transaction.setTransition(4099);
    // Also while another screen covers this one (state saved): the page is current when it comes back.
    transaction.commitAllowingStateLoss();
  }
  
  /**
   * Stops background work for the attached fragments: enable pages stop monitoring, and an install
   * page loses the package receiver. The pending update is cancelled first in every case, so with
   * a null fragment list that cancel is all that happens.
   */
  private void pauseAllPages()
  {
    this.startupHelper.cancelUpdate();
    List<SupportFragment> fragments = getPageManager().getFragments();
    if (fragments != null)
    {
      for (SupportFragment fragment : fragments)
      {
        if ((fragment instanceof EnableInputFragment))
        {
          ((EnableInputFragment)fragment).stopMonitoring();
        }
        else if ((fragment instanceof InstallFragment))
        {
          this.startupHelper.cancelUpdate();
          if (this.packageReceiver != null)
          {
            unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
          }
        }
      }
    }
  }
}
