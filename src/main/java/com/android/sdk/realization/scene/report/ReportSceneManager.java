/*
 * Reports scene events to the same action-scene callback held by RealizationManager. These cover
 * pop-up requests and display, info feed gestures, ad loading results, cleanup and settings
 * screens, and video overlays. Every public method is static synchronized on the class and builds
 * a fresh list: an event name followed by three or four value slots. It stores that list in the
 * shared field and passes it to commonReport. Many event names are the caller's type string plus a
 * fixed suffix. commonReport reshapes four- and five-element lists into eight slots, logs and
 * sends them, and discards any Throwable raised while doing so.
 */
package com.android.sdk.realization.scene.report;

import com.android.sdk.realization.manager.RealizationManager;
import com.android.sdk.realization.util.ActionLog;

import java.util.ArrayList;
import java.util.List;

public class ReportSceneManager {

    /**
     * Shared by every method. Every writer is static synchronized on ReportSceneManager.class, so
     * a builder's assignment and its commonReport call run under one lock. After a send, the field
     * holds the padded list.
     */
    public static List<String> resportList;

    /**
     * Consecutive int codes from 0 to 13. Any int handed to a report method here is sent as its
     * decimal string; for example, 11 travels as "11".
     */
    public final static int ACTION_NO_ALLOW = 0;
    public final static int ACTION_ADID_ERROR = 1;
    public final static int ACTION_ALREADY_SHOW = 2;
    public final static int ACTION_NO_ALLOW_LOCK_SCREEN = 3;
    public final static int ACTION_ALREADY_SHOW_INFO = 4;
    public final static int ACTION_ALREADY_SHOW_INFO_CLOSE = 5;
    public final static int ACTION_NO_ALLOW_SHOW_INFO_NETWORK_ERROR = 6;
    public final static int ACTION_NO_ALLOW_SHOW_INFO_NOT_LOCK_SCREEN = 7;
    public final static int ACTION_NO_ALLOW_SHOW_INFO_SCREEN_ON = 8;
    public final static int ACTION_NO_ALLOW_SHOW_PINGBAO_DATA_NULL = 9;
    public final static int ACTION_NO_ALLOW_SHOW_INFO_URL_IS_NULL = 10;
    public final static int ACTION_NO_ALLOW_VIDEO_IS_EXIST = 11;
    public final static int ACTION_NO_ALLOW_SHOW_INFO_IN_XIAOMI = 12;
    public final static int ACTION_NO_ALLOW_SHOW_INFO_PLATFORM_IS_NULL = 13;

    /**
     * Four codes from 0 to 3. save sends its int state through String.valueOf, so a state of 2 is
     * reported as "2" at index 5.
     */
    public final static int SAVE_STSTE_FAIL = 0;
    public final static int SAVE_STSTE_SUCC = 1;
    public final static int SAVE_STSTE_REPEAT = 2;
    public final static int SAVE_STSTE_DOWNLOAD_FAIL = 3;


    /**
     * Codes 0 to 3. pageSwitch places its action int in the second value slot, which becomes index
     * 5 after padding.
     */
    public final static int PAGE_SWITCH_SLIDE_LEFT = 0;
    public final static int PAGE_SWITCH_SLIDE_RIGHT = 1;
    public final static int PAGE_SWITCH_CLICK_LEFT = 2;
    public final static int PAGE_SWITCH_CLICK_RIGHT = 3;


    //---------------------------------------------弹窗操作

    /**
     * 是否允许展示
     */

    public static synchronized void allowShow(int position) {
        // This is the four-element shape most methods use: name, two value slots, then position.
        // After padding, position sits at index 6 and index 7 is null. For position 2 the list
        // becomes [commercialization, apply_success_popup, null, null, null, null, "2", null].
        resportList = new ArrayList<>();
        resportList.add("apply_success_popup");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * info 向上滑动
     */

    public static synchronized void infoToUp(int position, String type) {
        resportList = new ArrayList<>();
        // A null type still concatenates, giving "null_up", so a missing type produces a report
        // instead of an exception.
        resportList.add(type + "_up");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * info 滑动
     */

    public static synchronized void slippingSuccess(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_slipping_success");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 页面切换 左右滑动
     */

    public static synchronized void pageSwitch(int position, String type, int action) {
        resportList = new ArrayList<>();
        resportList.add(type + "_page_switch");
        resportList.add(null);
        // The action code occupies the second value slot, which becomes index 5 once padded. The
        // first slot stays null.
        resportList.add(String.valueOf(action));
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 弹窗失败
     */

    public static synchronized void showFail(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_show_fail");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 弹窗取消
     */

    public static synchronized void showCancel() {
        resportList = new ArrayList<>();
        // All three value slots are null, but the list still has four elements. That is the only
        // thing commonReport checks, so the event is sent.
        resportList.add("show_cancel");
        resportList.add(null);
        resportList.add(null);
        resportList.add(null);
        commonReport(resportList);
    }

    /**
     * 解锁成功回到应用
     */

    public static synchronized void startApp(int timer, int isSuccess) {
        resportList = new ArrayList<>();
        resportList.add("app_resume");
        // timer goes to index 4 and isSuccess to index 6, the slot other methods use for position.
        resportList.add(String.valueOf(timer));
        resportList.add(null);
        resportList.add(String.valueOf(isSuccess));
        commonReport(resportList);
    }


    public static synchronized void startAppSucc() {
        resportList = new ArrayList<>();
        resportList.add("app_resume_success");
        resportList.add(null);
        resportList.add(null);
        resportList.add(null);
        commonReport(resportList);
    }


    /**
     * 获取展示cloud请求开始
     */

    public static synchronized void doRequest(int position) {
        resportList = new ArrayList<>();
        resportList.add("apply");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 获取展示cloud请求开始 成功
     */
    public static synchronized void doRequestSucc(int position) {
        resportList = new ArrayList<>();
        resportList.add("apply_success");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }


    /**
     * 获取展示cloud 失败
     */
    public static synchronized void doRequestFail(int position, int errorType, String msg) {
        resportList = new ArrayList<>();
        resportList.add("apply_fail");
        // errorType lands at index 4 and msg at index 5. A null msg is sent as a null element
        // rather than skipped.
        resportList.add(String.valueOf(errorType));
        resportList.add(msg);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 状态为不能展示
     */
    public static synchronized void notAllowShow(int position, int type, int state) {
        resportList = new ArrayList<>();
        resportList.add("apply_success_pop_notup");
        resportList.add(String.valueOf(type));
        resportList.add(null);
        resportList.add(String.valueOf(position));
        // This fifth element makes commonReport take the five-element path, so state ends at index
        // 7 instead of a padded null. With position 1, type 3 and state 0, the sent list is
        // [commercialization, apply_success_pop_notup, null, null, "3", null, "1", "0"].
        resportList.add(String.valueOf(state));
        commonReport(resportList);
    }


    /**
     * 首页展示
     */
    public static synchronized void popShow(int position, String type, int isApk, int isLon) {
        resportList = new ArrayList<>();
        resportList.add(type + "_show");
        resportList.add(String.valueOf(isApk));
        resportList.add(null);
        resportList.add(String.valueOf(position));
        // isApk is sent at index 4 and isLon at index 7.
        resportList.add(String.valueOf(isLon));
        commonReport(resportList);
    }


    /**
     * 非视频点击
     */
    public static synchronized void clickInfo(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_click");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 非视频点击  非l类广告点击
     */
    public static synchronized void adClick(int position, String type, int priceTag, int platformId, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_click");
        // Ad methods that take a platform send platformId at index 4, adId at index 5, position at
        // 6 and priceTag at 7. Methods without one leave index 4 null.
        resportList.add(String.valueOf(platformId));
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }

    /**
     * 非视频点击  非l类广告关闭
     */
    public static synchronized void adClose(int position, String type, int priceTag, int platformId, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_close");
        resportList.add(String.valueOf(platformId));
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }

    /**
     * 非视频点击  非l类广告出错
     */
    public static synchronized void adException(int position, String type, int priceTag, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_exception");
        resportList.add(null);
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }

    /**
     * 非视频点击  非l类广告 策略为空
     */
    public static synchronized void adStrategyEmpty(int position, String type, int priceTag) {
        resportList = new ArrayList<>();
        // Both value slots are null, so only position (index 6) and priceTag (index 7) carry data.
        resportList.add(type + "_ad_strategy_empty");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }


    /**
     * 视频曝光
     */
    public static synchronized void adWorkInfoSuccess(int position, String type, int priceTag, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_work_info_success");
        resportList.add(null);
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }


    /**
     * 视频广告成功
     */
    public static synchronized void adSuccess(int position, String type, int priceTag, int platformId, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_success");
        resportList.add(String.valueOf(platformId));
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }

    /**
     * 视频广告null
     */
    public static synchronized void adEmpty(int position, String type, int priceTag, int platformId, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_empty");
        resportList.add(String.valueOf(platformId));
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }

    /**
     * 视频广告超时
     */
    public static synchronized void adTimeOut(int position, String type, int priceTag, int platformId, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_timeout");
        resportList.add(String.valueOf(platformId));
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }

    /**
     * 视频adView null
     */
    public static synchronized void adViewEmpty(int position, String type, int priceTag, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_adview_empty");
        resportList.add(null);
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }

    /**
     * 视频adView 不为null
     */
    public static synchronized void adViewNotEmpty(int position, String type, int priceTag, int platformId, String adId) {
        resportList = new ArrayList<>();
        resportList.add(type + "_ad_adview_not_empty");
        resportList.add(String.valueOf(platformId));
        resportList.add(adId);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }


    /**
     * 视频点击
     */
    public static synchronized void clickXfc(int position, String type, int priceTag) {
        resportList = new ArrayList<>();
        resportList.add(type + "_xfc_click");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(priceTag));
        commonReport(resportList);
    }


    /**
     * 关闭视频
     */
    public static synchronized void closeVideo(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_close_video");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }


    //--------------------------------------sdk 数据清理
    /**
     * 点击清理
     */
    public static synchronized void clickCleanBtn(int position, String type) {
        resportList = new ArrayList<>();
        // Cleanup, settings and refresh events share the four-element shape: type-derived name,
        // two nulls, position.
        resportList.add(type + "_clear");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 清理完成
     */
    public static synchronized void cleanSucc(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_finish_clear");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 点击关闭
     */
    public static synchronized void clickCloseBtn(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_close");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 点击back
     */
    public static synchronized void clickKeyBack(int position, String type, int isLon) {
        resportList = new ArrayList<>();
        resportList.add(type + "_key_back");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(isLon));
        commonReport(resportList);
    }

    /**
     * 用户锁屏桌面
     */
    public static synchronized void clickWithHome(int position, String type, int isLon, long timer) {
        resportList = new ArrayList<>();
        resportList.add(type + "_close_home");
        resportList.add(null);
        // The long timer becomes its decimal string at index 5, and isLon fills index 7.
        resportList.add(String.valueOf(timer));
        resportList.add(String.valueOf(position));
        resportList.add(String.valueOf(isLon));
        commonReport(resportList);
    }

    /**
     * 点击其他区域关闭
     */
    public static synchronized void clickOtherSide(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_close_other_side");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 点击顶部
     */
    public static synchronized void clickCloseTop(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_click_top");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 资讯向上刷新
     */
    public static synchronized void infoFreshenUp(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_news_freshen_up");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 资讯向下刷新
     */
    public static synchronized void infoFreshenDown(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_news_freshen_down");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 设置页面曝光
     */
    public static synchronized void showSetting(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_set_pop_show");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 设置点击
     */
    public static synchronized void clickSetting(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_set_click");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 设置页面 关闭按钮点击
     */
    public static synchronized void settingCloseButtonClick(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_set_pop_closebutton_click");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 设置页面 使用按钮点击
     */
    public static synchronized void settingUseButtonClick(int position, String type) {
        resportList = new ArrayList<>();
        resportList.add(type + "_set_pop_usebutton_click");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * save
     */
    public static synchronized void save(int position, String type, String platform, int state) {
        resportList = new ArrayList<>();
        resportList.add(type + "_save");
        // platform is placed at index 4 as given and may be null; the int state goes to index 5.
        resportList.add(platform);
        resportList.add(String.valueOf(state));
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }


    /**
     * 视频悬浮窗 回到桌面
     */
    public static synchronized void unLockScreenVideoXfcHome(int position, long time) {
        resportList = new ArrayList<>();
        // The event name is fixed and does not depend on a type argument. time is sent at index 5.
        resportList.add("unlock_screen_video_xfc_home");
        resportList.add(null);
        resportList.add(String.valueOf(time));
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }

    /**
     * 视频 展示成功
     */
    public static synchronized void unLockScreenVideoXfcShow(int position) {
        resportList = new ArrayList<>();
        // Only position carries data here, at index 6.
        resportList.add("unlock_screen_video_xfc_show");
        resportList.add(null);
        resportList.add(null);
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }


    /**
     * 视频 点击
     */
    public static synchronized void unLockScreenVideoXfcClick(int position, long time) {
        resportList = new ArrayList<>();
        resportList.add("unlock_screen_video_xfc_click");
        resportList.add(null);
        resportList.add(String.valueOf(time));
        resportList.add(String.valueOf(position));
        commonReport(resportList);
    }


    //---------------------通用上报

    public static synchronized void commonReport(List<String> list) {
        // The try covers the whole body. Any Throwable from padding, ActionLog or the callback is
        // discarded, so the calling event method returns normally.
        try {
            // Rejects anything under four elements. Lists of six or more pass this test but exceed
            // eight after padding, so they are neither logged nor sent.
            if (list == null || list.size() < 4) {
                return;
            }
            // For a four-element input, [e, a, b, p] becomes [commercialization, e, a, b, p]. The
            // null inserts at 2 and 3 then give [commercialization, e, null, null, a, b, p].
            list.add(0, "commercialization");
            list.add(2, null);
            list.add(3, null);
            // Only a four-element input is at seven here, so it gets a trailing null. A
            // five-element input is already at eight and keeps its own last value at index 7.
            if (list.size() == 7) {
                list.add(7, null);
            }
            if (list.size() == 8) {
                ActionLog.log("Scene上报：" + list);
                // The callback receives the same list object that was just logged.
                RealizationManager.INSTANCE.getActionSceneCallback().invoke(list);
                return;
            }
        } catch (Throwable e) {
        }
    }
}
