/*
 * Builds a tabbed ad page that shows one page holder at a time inside a RelativeLayout and swaps
 * holders when one of them calls the shared listener. createView loads the PageModel from config
 * and extras, adds an initial FirstPage and reports page 1. Each later switch goes through
 * onPageSwitch, which reports the requested id, picks or creates the matching holder, and puts its
 * view in the container with an enter or back transition. Holders for ids 2 and 3 are created once
 * and reused. Because the listener reads pageModel and pageContainer, createView must run before
 * any switch.
 */
package app.ad.tabs;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.sdk.ads.core.page.base.BaseAdPage;
import app.sdk.ads.core.page.tabs.holder.FirstPage;
import app.sdk.ads.core.page.tabs.holder.FourthPage;
import app.sdk.ads.core.page.tabs.holder.SecondPage;
import app.sdk.ads.core.page.tabs.holder.ThirdPage;
import app.sdk.ads.core.stats.StatsHelper;
import app.sdk.ads.core.stats.report.AdStatsReporter;
import app.sdk.ads.core.util.Logger;

public class TabbedAdPageView extends BaseAdPage {
    /**
     * Created in createView and given to every holder through setModel; the listener also reads
     * its info key and track data.
     */
    public PageModel pageModel;
    public RelativeLayout pageContainer;
    /**
     * -1 is MATCH_PARENT, so each page fills the container in both directions.
     */
    public LinearLayout.LayoutParams pageLayoutParams;
    public FirstPage firstPage;
    /**
     * Holds the ThirdPage used for id 3; the field name does not match the page number.
     */
    public ThirdPage secondPageHolder;
    /**
     * Holds the FourthPage for id 4, replaced on every switch to 4.
     */
    public FourthPage thirdPageHolder;
    /**
     * Holds the SecondPage for id 2; its presence also decides the 2-to-3 redirect below.
     */
    public SecondPage firstPageHolder;
    /**
     * The one listener instance passed to every holder, so currentView and currentPageId carry
     * over from one switch to the next.
     */
    public PageSwitchListener pageSwitchListener = new PageSwitchListener() {
        public ViewGroup currentView = null;
        // Last requested id; only read by the log line.
        public int currentPageId = 0;

        @Override
        public void onPageSwitch(int pageId, boolean isBack, Object... objects) {
            Logger.log("currentPageId:" + this.currentPageId + " pageId:" + pageId + " isBack:" + isBack);
            this.currentPageId = pageId;
            String link = "";
            if (pageModel.getInfo() != null) {
                link = pageModel.getInfo().getKey();
            }
            // Reports the id as requested, before the redirect below, so a forward 2 is counted as
            // 2 even when page 3 is shown.
            AdStatsReporter.reportPage(TabbedAdPageView.this.pageType, link, pageId);
            try {
                // Page 2 opened forward once it already exists continues with page 3
                if (pageId == 2 && !isBack && firstPageHolder != null) {
                    // Example: a first forward (2, false) builds and shows SecondPage; a second
                    // one shows ThirdPage; (2, true) still shows SecondPage.
                    pageId = 3;
                }
                // Ids 1 and 5 both show FirstPage; only id 5 also triggers the show report further
                // down.
                if (pageId == 1 || pageId == 5) {
                    if (firstPage == null) {
                        firstPage = new FirstPage(TabbedAdPageView.this.activity);
                        firstPage.setListener(pageSwitchListener);
                        firstPage.setModel(pageModel);
                    }
                    // A forward move always installs a fresh non-initial FirstPage, so one just
                    // built above is discarded; going back reuses the existing one.
                    if (!isBack) {
                        firstPage = new FirstPage(TabbedAdPageView.this.activity);
                        firstPage.setInitial(false);
                        firstPage.setListener(pageSwitchListener);
                        firstPage.setModel(pageModel);
                    }
                    this.currentView = firstPage.getView();
                } else if (pageId == 2) {
                    if (firstPageHolder == null) {
                        firstPageHolder = new SecondPage(TabbedAdPageView.this.activity);
                        firstPageHolder.setListener(pageSwitchListener);
                        firstPageHolder.setModel(pageModel);
                    }
                    this.currentView = firstPageHolder.getView();
                } else if (pageId == 3) {
                    if (secondPageHolder == null) {
                        secondPageHolder = new ThirdPage(TabbedAdPageView.this.activity);
                        secondPageHolder.setListener(pageSwitchListener);
                        secondPageHolder.setModel(pageModel);
                    }
                    this.currentView = secondPageHolder.getView();
                } else if (pageId == 4) {
                    thirdPageHolder = new FourthPage(TabbedAdPageView.this.activity);
                    thirdPageHolder.setListener(pageSwitchListener);
                    thirdPageHolder.setModel(pageModel);
                    this.currentView = thirdPageHolder.getView();
                }
                // For ids outside 1 to 5, currentView still holds the previous page's view, and
                // that view is laid out again.
                if (this.currentView != null) {
                    // 1 when moving forward, 0 when going back
                    int layoutMode;
                    if (!isBack) {
                        layoutMode = 1;
                    } else {
                        layoutMode = 0;
                    }
                    updatePageLayout(layoutMode);
                    // Show is reported on every back move and on a forward move to id 5, e.g. (5,
                    // false) or (3, true), but not (3, false).
                    if (layoutMode == 0 || pageId == 5) {
                        reportPageShown();
                    }
                }
            } catch (Throwable throwable) {
                // Any failure while building a holder or changing the layout is only logged, and
                // the container stays as it was at that point.
                Logger.error(throwable);
            }
        }

        public final void reportPageShown() {
            StatsHelper.reportShow(TabbedAdPageView.this.activity, TabbedAdPageView.this.pageType, true, null, 0L, TabbedAdPageView.this.pageModel.getTrackData());
        }

        // Mode 2 trims the container's children; any other mode replaces the current page with
        // currentView.
        public final void updatePageLayout(int layoutMode) {
            if (layoutMode == 2) {
                for (int i = 0; i < TabbedAdPageView.this.pageContainer.getChildCount() - 1; i++) {
                    TabbedAdPageView.this.pageContainer.removeViewAt(i);
                }
            } else {
                // With exactly one child the old page is removed first, so normally one page is
                // attached at a time.
                if (TabbedAdPageView.this.pageContainer.getChildCount() == 1) {
                    TabbedAdPageView.this.pageContainer.removeViewAt(0);
                }
                // addView rejects a view that already has a parent, so a view that is still
                // attached is not added again.
                if (this.currentView.getParent() == null) {
                    if (layoutMode == 0) {
                        // The transition is set before addView so that the addition uses the back
                        // or enter animation.
                        TabbedAdPageView.this.pageContainer.setLayoutTransition(TabbedAdPageView.this.backTransition);
                    } else {
                        TabbedAdPageView.this.pageContainer.setLayoutTransition(TabbedAdPageView.this.enterTransition);
                    }
                    TabbedAdPageView.this.pageContainer.addView(this.currentView, TabbedAdPageView.this.pageLayoutParams);
                }
            }

        }
    };

    public TabbedAdPageView(Activity activity, String pageName, int pageId) {
        super(activity, pageName, pageId);
    }

    public ViewGroup createView() {
        this.pageModel = new PageModel(this.config);

        // init runs before load; load receives the extras wrapped in PageExtras and the page type.
        this.pageModel.init();
        this.pageModel.load(new PageExtras(this.extras), this.pageType);

        this.pageContainer = new RelativeLayout(this.activity);
        this.pageContainer.setGravity(Gravity.CENTER);
        // -1 is the colour int for opaque white.
        this.pageContainer.setBackgroundColor(-1);
        this.pageContainer.setLayoutTransition(this.enterTransition);
        this.pageLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.firstPage = new FirstPage(this.activity);
        this.firstPage.setListener(pageSwitchListener);
        this.firstPage.setModel(this.pageModel);
        // Marks this FirstPage as the initial one, unlike the forward copies built in
        // onPageSwitch, which set false.
        this.firstPage.setInitial(true);
        this.pageContainer.addView(this.firstPage.getView(), this.pageLayoutParams);
        String link;
        if (this.pageModel.getInfo() != null) {
            link = this.pageModel.getInfo().getKey();
        } else {
            link = "";
        }

        // The first page is added directly rather than through onPageSwitch, so page 1 is reported
        // here, with an empty link when there is no info.
        AdStatsReporter.reportPage(this.pageType, link, 1);
        return this.pageContainer;
    }
}
