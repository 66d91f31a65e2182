/*
 * Turns device and app events into fixed-shape string lists and hands them to the action-scene
 * callback from RealizationManager. The events covered are package install, upgrade and uninstall,
 * network type changes, and charging and battery changes. Each public method builds a fresh
 * three-element list (event name plus two argument slots), stores it in the shared static field
 * and passes it to commonReport. commonReport pads that list to eight slots, logs it through
 * ActionLog and invokes the callback. Lists of any other starting size are dropped.
 */
package com.android.sdk.realization.scene.report;

import com.android.sdk.realization.manager.RealizationManager;
import com.android.sdk.realization.util.ActionLog;

import java.util.ArrayList;
import java.util.List;

public class ReportActionManager {


    /**
     * Holds the list built by the most recent call. Because commonReport pads in place, after a
     * send it is the eight-element list that went out.
     */
    public static List<String> resportList;

    /**
     * 应用安装
     *
     * @param pName
     * @param version
     */
    public static void appInstall(String pName, String version) {
        resportList = new ArrayList<>();
        resportList.add("app_install");
        resportList.add(pName);
        resportList.add(version);
        commonReport(resportList);
    }

    /**
     * 应用升级
     *
     * @param pName
     * @param version
     */
    public static void appUpgrade(String pName, String version) {
        resportList = new ArrayList<>();
        resportList.add("app_upgrade");
        resportList.add(pName);
        resportList.add(version);
        commonReport(resportList);
    }

    //卸载应用
    public static void appUninstall(String pName) {
        // The package name goes in the second argument slot, not the first. After padding it lands
        // at index 5 with index 4 null: [app_uninstall, null, pkg] is sent as [commercialization,
        // app_uninstall, null, null, null, pkg, null, null].
        resportList = new ArrayList<>();
        resportList.add("app_uninstall");
        resportList.add(null);
        resportList.add(pName);
        commonReport(resportList);
    }

    /**
     * 识别切换 数据流量 到 wifi网络
     *
     * @param fromType 切换前
     */
    public static void gprsToWifi(String fromType, String toType) {
        resportList = new ArrayList<>();
        resportList.add("mobile_networks_wifi");
        resportList.add(fromType);
        resportList.add(toType);
        commonReport(resportList);
    }

    /**
     * 识别切换 wifi网络 到 数据流量
     *
     * @param fromType 切换前
     */
    public static void wifiToGprs(String fromType, String toType) {
        resportList = new ArrayList<>();
        resportList.add("wifi_connect_mobile_networks");
        resportList.add(fromType);
        resportList.add(toType);
        commonReport(resportList);
    }


    /**
     * 识别切换 wifi网络 到  未连接网络
     *
     * @param fromType 切换前
     */
    public static void wifiToDisable(String fromType) {
        resportList = new ArrayList<>();
        resportList.add("wifi_disconnect");
        resportList.add(fromType);
        resportList.add(null);
        commonReport(resportList);
    }

    /**
     * 识别切换 未连接网络 到  wifi网络
     *
     * @param fromType 切换前
     */
    public static void disableToWifi(String fromType) {
        resportList = new ArrayList<>();
        resportList.add("notlink_connect_wifi");
        resportList.add(fromType);
        resportList.add(null);
        commonReport(resportList);
    }


    /**
     * 识别切换网络到 数据流量
     *
     * @param fromType 切换前
     */
    public static void disableToGprs(String fromType) {
        resportList = new ArrayList<>();
        resportList.add("notlink_connect_mobile_networks");
        resportList.add(fromType);
        resportList.add(null);
        commonReport(resportList);
    }

    /**
     * 识别切换   数据-》 未连接
     *
     * @param fromType 切换前
     */
    public static void gprsToDisable(String fromType) {
        resportList = new ArrayList<>();
        resportList.add("mobile_networks_disconnect");
        resportList.add(fromType);
        resportList.add(null);
        commonReport(resportList);
    }


    /**
     * 电量变化 充电 不充电
     *
     * @param beforeState
     */
    public static void powerChangeExclude(int beforeState, int afterState) {
        resportList = new ArrayList<>();
        resportList.add("electricity_change");
        // Int states are sent as decimal strings, so -1 travels as "-1". Every int argument in
        // this file is handled the same way.
        resportList.add(String.valueOf(beforeState));
        resportList.add(String.valueOf(afterState));
        commonReport(resportList);
    }


    /**
     * 连接电源
     *
     * @param netType
     */
    public static void connPower(int netType) {
        resportList = new ArrayList<>();
        resportList.add("connect_power");
        resportList.add(String.valueOf(netType));
        resportList.add(null);
        commonReport(resportList);
    }


    /**
     * 断开电源
     *
     * @param netType
     */
    public static void disConnPower(int netType) {
        resportList = new ArrayList<>();
        resportList.add("disconnect_power");
        resportList.add(String.valueOf(netType));
        resportList.add(null);
        commonReport(resportList);
    }


    public static void powerDownTen(int netType) {
        resportList = new ArrayList<>();
        resportList.add("electricity_reduction_10");
        resportList.add(String.valueOf(netType));
        resportList.add(null);
        commonReport(resportList);
    }


    public static void powerDownTwenty(int netType) {
        resportList = new ArrayList<>();
        resportList.add("electricity_reduction_20");
        resportList.add(String.valueOf(netType));
        resportList.add(null);
        commonReport(resportList);
    }

    public static void powerDownFifty(int netType) {
        resportList = new ArrayList<>();
        resportList.add("electricity_reduction_50");
        resportList.add(String.valueOf(netType));
        resportList.add(null);
        commonReport(resportList);
    }

    public static void fullPower(int netType) {
        resportList = new ArrayList<>();
        resportList.add("full_power");
        resportList.add(String.valueOf(netType));
        resportList.add(null);
        commonReport(resportList);
    }

    public static void asSameNetWork(int beforeState, int afterState) {
        resportList = new ArrayList<>();
        resportList.add("as_same_networks");
        resportList.add(String.valueOf(beforeState));
        resportList.add(String.valueOf(afterState));
        commonReport(resportList);
    }


    //---------------------通用上报
    public static void commonReport(List<String> list) {
        // Only an input of exactly three elements reaches the send. Fewer returns here; more
        // passes this test but exceeds eight after padding, so the size check below drops it
        // without logging.
        if (list == null || list.size() < 3) {
            return;
        }
        // Each insert shifts later elements right. [e, a, b] becomes [commercialization, e, a, b],
        // then the nulls at 2 and 3 give [commercialization, e, null, null, a, b], leaving a at
        // index 4 and b at index 5.
        list.add(0, "commercialization");
        list.add(2, null);
        list.add(3, null);
        // For a three-element input, index 6 equals the current size, so this insert and the next
        // one append at the end. Inputs that passed the size check can never put these indexes out
        // of range.
        list.add(6, null);
        list.add(7, null);
        if (list.size() == 8) {
            // Nothing in this method catches exceptions, unlike the scene reporter. A failure in
            // logging or in the callback therefore propagates to whichever event method was
            // called.
            ActionLog.log("Action上报：" + list);
            RealizationManager.INSTANCE.getActionSceneCallback().invoke(list);
            return;
        }
    }

}
