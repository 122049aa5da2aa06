/*
 * Collects gameplay, ad, purchase and engagement events and sends them to two analytics back ends.
 * The Umeng game agent gets level progress, bonuses and session resume and pause. Firebase
 * Analytics gets everything else. One shared instance is reached through Instance(), and the
 * static jni-prefixed methods are thin wrappers that route each call to the matching stats method
 * on it. onInit must run first, because it starts the Umeng agent and stores the Firebase handle
 * that every Firebase-logging method uses. Each Firebase method builds a fresh Bundle from the
 * Param keys and logs it under an Event name or a name built from its arguments.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle hooks come from ManagerHelper overrides; beyond writing a log line, only onInit,
 * onResume and onPause do any work.
 */
public class StatsManager extends ManagerHelper {
    public static final String TAG = "StatsManager";
    /**
     * Assigned in onInit and null before that, so a Firebase event logged earlier would throw a
     * NullPointerException.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Private, so the only instance is the one built in InstanceHolder.
     */
    private StatsManager() {
    }

    /**
     * InstanceHolder is initialized by the JVM the first time this runs, and only once, so every
     * caller gets the same object.
     */
    public static StatsManager Instance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onInit(AppActivity ac) {
        // The base helper setup runs before either analytics agent is started.
        super.onInit(ac);
        UMGameAgent.init(ac);
        onLog(TAG, "onInit");
        // Fetched eagerly here because every Firebase-logging method below uses this field without
        // a null check.
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(ac);
    }

    @Override
    protected void onResume() {
        // Reports the resume to the Umeng agent with the activity held by the base helper; onPause
        // reports the matching pause the same way.
        MobclickAgent.onResume(mActivity);
        onLog(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(mActivity);
        onLog(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        onLog(TAG, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLog(TAG, "onActivityResult");
    }

    /**
     * Level progress goes to Umeng only, keyed by a name such as level_12 for level 12. A state
     * matching none of the three Config cases falls through the switch, so only the log line is
     * written.
     */
    public void statsLevelState(int state, int level) {
        onLog(TAG, "statsLevelState::" + state + "-level::" + level);
        String eventName = "level_" + level;
        // state codes: 9 = start, 1 = finished, 0 = failed
        switch (state) {
            case Config.State.PROCESS:
                UMGameAgent.startLevel(eventName);
                break;
            case Config.State.SUCCESS:
                UMGameAgent.finishLevel(eventName);
                break;
            case Config.State.FAILED:
                UMGameAgent.failLevel(eventName);
                break;
        }
    }

    /**
     * A Gold reward uses the Umeng overload without an item name. Any other channel is sent as the
     * item name, with 1.0 as the third argument. channel must be non-null because equals is called
     * on it.
     */
    public void statsBonus(String channel, int amount, int trigger) {
        if (channel.equals("Gold"))
            UMGameAgent.bonus(amount, trigger);
        else
            UMGameAgent.bonus(channel, amount, 1d, trigger);
    }

    /**
     * Records the use only in the local log; no analytics back end receives it.
     */
    public void useItem(String itemId, int usedAmount, double priceInVirtualCurrency) {
        onLog(TAG, "useItem::name::" + itemId + "::amount::" + usedAmount);
    }

    /**
     * Supplies 1.0 as the price, so callers pass only the item and amount.
     */
    public void statsUseItem(String item, int amount) {
        useItem(item, amount, 1d);
    }

    /**
     * Writes only a log line; nothing reaches Umeng or Firebase.
     */
    public void statsItem(String id, int amount, int channel) {
        onLog(TAG, "statsItem::id::" + id + "::amount::" + amount + "::channel::" + channel);
    }

    public void buyItem(String itemId, int amount, double priceInVirtualCurrency) {
    }

    public void statsMakeItem(String id, int amount) {
        onLog(TAG, "statsMakeItem::id::" + id + "::amount::" + amount);
    }

    /**
     * Turns a Google Play services ConnectionResult code into a short label and sends it to
     * Firebase as z_msg. Codes without a case keep the label unknown, and the event is still sent.
     */
    public void statsGoogleServices(int state) {
        String msg = "unknown";
        switch (state) {
            case com.google.android.gms.common.ConnectionResult.SUCCESS:
                msg = "success";
                break;
            case com.google.android.gms.common.ConnectionResult.SERVICE_MISSING:
                msg = "service_missing";
                break;
            case com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                msg = "update_required";
                break;
            case com.google.android.gms.common.ConnectionResult.SERVICE_DISABLED:
                msg = "service_disabled";
                break;
            case com.google.android.gms.common.ConnectionResult.SIGN_IN_REQUIRED:
                msg = "sign_in_required";
                break;
            case com.google.android.gms.common.ConnectionResult.INVALID_ACCOUNT:
                msg = "invalid_account";
                break;
            case com.google.android.gms.common.ConnectionResult.RESOLUTION_REQUIRED:
                msg = "resolution_required";
                break;
            case com.google.android.gms.common.ConnectionResult.NETWORK_ERROR:
                msg = "network_error";
                break;
            case com.google.android.gms.common.ConnectionResult.INTERNAL_ERROR:
                msg = "internal_error";
                break;
            case com.google.android.gms.common.ConnectionResult.SERVICE_INVALID:
                msg = "service_invalid";
                break;
            case com.google.android.gms.common.ConnectionResult.DEVELOPER_ERROR:
                msg = "developer_error";
                break;
            case com.google.android.gms.common.ConnectionResult.LICENSE_CHECK_FAILED:
                msg = "license_check_failed";
                break;
            case com.google.android.gms.common.ConnectionResult.CANCELED:
                msg = "canceled";
                break;
            case com.google.android.gms.common.ConnectionResult.TIMEOUT:
                msg = "timeout";
                break;
            case com.google.android.gms.common.ConnectionResult.INTERRUPTED:
                msg = "interrupted";
                break;
            case com.google.android.gms.common.ConnectionResult.API_UNAVAILABLE:
                msg = "api_unavailable";
                break;
            case com.google.android.gms.common.ConnectionResult.SIGN_IN_FAILED:
                msg = "sign_in_failed";
                break;
            case com.google.android.gms.common.ConnectionResult.SERVICE_UPDATING:
                msg = "service_updating";
                break;
            case com.google.android.gms.common.ConnectionResult.SERVICE_MISSING_PERMISSION:
                msg = "missing_permission";
                break;
            case com.google.android.gms.common.ConnectionResult.RESTRICTED_PROFILE:
                msg = "restricted_profile";
                break;
        }
        onLog(TAG, "statsGoogleServices::" + msg);
        Bundle bundle = new Bundle();
        bundle.putString(Param.MSG, msg);
        mFirebaseAnalytics.logEvent(Event.GOOGLE_SERVICES,bundle);
    }

    /**
     * The name travels as z_name under event_more_game.
     */
    public void statsMoreGame(String name) {
        onLog(TAG, "statsMoreGame::name::" + name);
        Bundle bundle = new Bundle();
        bundle.putString(Param.NAME, name);
        mFirebaseAnalytics.logEvent(Event.MORE_GAME,bundle);
    }

    /**
     * type is used directly as the Firebase event name, so the caller chooses which event is
     * logged; only name goes into the bundle.
     */
    public void statsClickAds(String type, String name) {
        onLog(TAG, "statsClickAds::" + type);
        Bundle bundle = new Bundle();
        bundle.putString(Param.NAME, name);
        mFirebaseAnalytics.logEvent(type,bundle);
    }

    /**
     * args is a JSON object string with day, pass_level, unlock_level and an items array of id and
     * amount entries, all read through JsonTool.
     */
    public void statsDay(String args) {
        onLog(TAG, "statsDay::" + args);
        JSONObject obj = JsonTool.parseJson(args);
        // A null parse result sends nothing.
        if (obj != null) {
            Bundle bundle = new Bundle();
            int day = JsonTool.getInt(obj, Param.DAY);
            // A day of zero or less sends nothing. Otherwise the day is appended to the event
            // name, so day 3 logs event_day_3.
            if (day > 0) {
                String event = Event.DAY_STATS + day;
                int passLevel = JsonTool.getInt(obj, Param.PASS_LEVEL);
                int unlockLevel = JsonTool.getInt(obj, Param.UNLOCK_LEVEL);
                // Buckets the passed level into a coarse z_value. Values up to 10 stay exact,
                // including zero and negatives. Each upper bound is inclusive, so 15 gives 10-15,
                // 16 gives 15-20, 50 gives 40-50 and 51 gives >50. The exact level is also kept
                // under pass_level below.
                String level = passLevel <= 10 ? passLevel + "" : passLevel <= 15 ? "10-15" : passLevel <= 20 ? "15-20" : passLevel <= 30 ? "20-30" : passLevel <= 40 ? "30-40" : passLevel <= 50 ? "40-50" : ">50";
                bundle.putString(Param.VALUE, level);
                bundle.putInt(Param.PASS_LEVEL, passLevel);
                bundle.putInt(Param.UNLOCK_LEVEL, unlockLevel);
                // Each item adds two keys: the amount as a string under id_value and as an int
                // under id itself. So an item with id hint and amount 5 adds hint_value as "5" and
                // hint as 5. Items whose id is empty are skipped.
                JSONArray items = JsonTool.getArray(obj, Param.ITEMS);
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = JsonTool.getArrayElement(items, i);
                        String id = JsonTool.getString(item, "id");
                        if (!id.isEmpty()) {
                            int amount = JsonTool.getInt(item, "amount");
                            bundle.putString(id + "_value", amount + "");
                            bundle.putInt(id, amount);
                        }
                    }
                }
                // One event carries the whole day summary, including every item key gathered
                // above.
                mFirebaseAnalytics.logEvent(event,bundle);
            }
        }
    }

    /**
     * Maps the numeric video state to a label: 2 is success, 0 is failed, 5 is show and 1 is
     * cancel. Any other state becomes an empty string, and the event is still sent.
     */
    public void statsVideo(int state, String name, String place) {
        onLog(TAG, "statsVideo::name::" + name + "::state::" + state + "::attr::" + place);
        Bundle bundle = new Bundle();
        String value = state == 2 ?
                "success" : state == 0 ?
                "failed" : state == 5 ?
                "show" : state == 1 ?
                "cancel" : "";
        bundle.putString(Param.NAME, name);
        bundle.putString(Param.STATE, value);
        bundle.putString(Param.ATTR, place);
        mFirebaseAnalytics.logEvent(Event.VIDEO,bundle);
    }

    /**
     * The state becomes part of the value, so state 4 logs z_value day_4 under event_daily.
     */
    public void statsDaily(int state) {
        onLog(TAG, "statsDaily::" + state);
        Bundle bundle = new Bundle();
        bundle.putString(Param.VALUE, "day_" + state);
        mFirebaseAnalytics.logEvent(Event.DAILY,bundle);
    }

    /**
     * The amount is sent with a lvl_ prefix, so 6 logs z_value lvl_6 under event_first_pay.
     */
    public void statsFirstPay(int money) {
        onLog(TAG, "statsFirstPay::level::" + money);
        Bundle bundle = new Bundle();
        bundle.putString(Param.VALUE, "lvl_" + money);
        mFirebaseAnalytics.logEvent(Event.FIRST_PAY,bundle);
    }

    /**
     * The raw state is sent as a string, so 3 logs z_value "3".
     */
    public void statsChallenge(int state) {
        onLog(TAG, "statsTheme::statsChallenge::" + state);
        Bundle bundle = new Bundle();
        bundle.putString(Param.VALUE, state + "");
        mFirebaseAnalytics.logEvent(Event.CHALLENGE,bundle);
    }

    /**
     * The index is sent as a name, so 2 logs z_name theme_2 under event_theme.
     */
    public void statsTheme(int state) {
        onLog(TAG, "statsTheme::index::" + state);
        Bundle bundle = new Bundle();
        bundle.putString(Param.NAME, "theme_" + state);
        mFirebaseAnalytics.logEvent(Event.THEME,bundle);
    }

    /**
     * The state becomes online_ plus the number, for example online_5 for 5.
     */
    public void statsOnline(int state) {
        onLog(TAG, "statsOnline::" + state);
        Bundle bundle = new Bundle();
        bundle.putString(Param.VALUE, "online_" + state);
        mFirebaseAnalytics.logEvent(Event.ONLINE,bundle);
    }

    public void statsRemoteConfig(String name,String value){
    }

    /**
     * statsGameInfo also calls this when pass is positive, so a pass can be reported from either
     * path.
     */
    public void statsPassLevel(int level) {
        onLog(TAG, "statsPassLevel::level::" + level);
        Bundle bundle = new Bundle();
        bundle.putString(Param.VALUE, "lvl_" + level);
        mFirebaseAnalytics.logEvent(Event.PASS_LEVEL,bundle);
    }

    /**
     * The task id goes into the event name and the index into the bundle, so task 3 with index 2
     * logs event_task_3 with integer z_value 2.
     */
    public void statsTask(int task, int index) {
        onLog(TAG, "statsTheme::statsTask::id::" + task + ":amount::" + index);
        Bundle bundle = new Bundle();

        bundle.putInt(Param.VALUE, index);
        mFirebaseAnalytics.logEvent(Event.TASK + "_" + task,bundle);
    }

    /**
     * Unlike statsVideo, this mapping uses Config.State constants. An unmatched state leaves value
     * null, and the event is then logged with an empty bundle rather than skipped.
     */
    public void statsRate(int state) {
        onLog(TAG, "statsRate::" + state);
        Bundle bundle = new Bundle();
        String value = state == Config.State.FAILED ?
                "failed" : state == Config.State.SUCCESS ?
                "success" : state == Config.State.CANCEL ?
                "cancle" : state == Config.State.REWARDED ?
                "reward" : null;
        if (value != null)
            bundle.putString(Param.STATE, value);
        mFirebaseAnalytics.logEvent(Event.RATE,bundle);
    }

    /**
     * The event is chosen from the state. FAILED gives event_iap_failed, SUCCESS gives
     * event_iap_success, and every other state gives event_iap_pay. type, id and place go in as
     * z_name, z_msg and z_attr.
     */
    public void statsIap(String type, int state, String id, String place) {
        onLog(TAG, "statsIap::key::" + type + "::state::" + state + "::msg::" + id + "::attr::" + place);

        Bundle bundle = new Bundle();
        String event = state == Config.State.FAILED ?
                Event.IAP_FAILED : state == Config.State.SUCCESS ?
                Event.IAP_SUCCESS : Event.IAP_PROCESS;
        onLog(TAG, "statsIap::" + event);
        bundle.putString(Param.NAME, type);
        bundle.putString(Param.MSG, id);
        bundle.putString(Param.ATTR, place);
        mFirebaseAnalytics.logEvent(event,bundle);
    }

    /**
     * Logs the per-level counters under an event named after the level, so level 7 logs lvl_7 with
     * add_grid, undo, refresh, hint, revive and pass as ints.
     */
    public void statsGameInfo(int level, int addGrid, int undo, int refresh, int hint, int revive, int pass) {
        onLog(TAG, "statsGameInfo::level::"
                + level
                + "::add_grid::"
                + addGrid
                + "::undo::"
                + undo
                + "::refresh::"
                + refresh
                + "::revive::"
                + revive);
        Bundle bundle = new Bundle();
        bundle.putInt("add_grid", addGrid);
        bundle.putInt("undo", undo);
        bundle.putInt("refresh", refresh);
        bundle.putInt("hint", hint);
        bundle.putInt("revive", revive);
        bundle.putInt("pass", pass);
        mFirebaseAnalytics.logEvent("lvl_" + level,bundle);
        // Any positive pass count also logs event_pass with z_value lvl_7 for level 7, through
        // statsPassLevel.
        if(pass>0)
            statsPassLevel(level);
    }

    /**
     * Level 2 and row 4 give z_value flower2_4 under the fixed event flower_new.
     */
    public void statsFlower(int level, int row) {
        String flower = "flower" + level + "_" + row;
        onLog(TAG, "statsStatsFlower:::" + flower);
        Bundle bundle = new Bundle();
        bundle.putString(Param.VALUE, flower);
        mFirebaseAnalytics.logEvent("flower_new",bundle);
    }

    /**
     * These static entry points hold no state of their own. Each passes its arguments unchanged to
     * the same-named method on the shared instance, so onInit must already have run before the
     * Firebase-backed ones are called.
     */
    public static void jniStatsLevelState(int state, int level) {
        StatsManager.Instance().statsLevelState(state, level);
    }

    /**
     * Reaches useItem with a price of 1.0, which only writes a log line.
     */
    public static void jniStatsUseItem(String item, int amount) {
        StatsManager.Instance().statsUseItem(item, amount);
    }

    public static void jniStatsMoreGame(String name) {
        StatsManager.Instance().statsMoreGame(name);
    }

    public static void jniStatsVideo(int state, String name, String place) {
        StatsManager.Instance().statsVideo(state, name, place);
    }

    public static void jniStatsDaily(int state) {
        StatsManager.Instance().statsDaily(state);
    }

    public static void jniStatsFirstPay(int money) {
        StatsManager.Instance().statsFirstPay(money);
    }

    public static void jniStatsChallenge(int state) {
        StatsManager.Instance().statsChallenge(state);
    }

    public static void jniStatsTheme(int state) {
        StatsManager.Instance().statsTheme(state);
    }

    public static void jniStatsOnline(int state) {
        StatsManager.Instance().statsOnline(state);
    }

    public static void jniStatsPassLevel(int level) {
        StatsManager.Instance().statsPassLevel(level);
    }

    public static void jniStatsTask(int task, int index) {
        StatsManager.Instance().statsTask(task, index);
    }

    public static void jniStatsRate(int state) {
        StatsManager.Instance().statsRate(state);
    }

    /**
     * Ends in statsItem, which only logs.
     */
    public static void jniStatsItem(String id, int amount, int channel) {
        StatsManager.Instance().statsItem(id, amount, channel);
    }

    public static void jniStatsIap(String type, int state, String id, String place) {
        StatsManager.Instance().statsIap(type, state, id, place);
    }

    public static void jniStatsGameInfo(int level, int addGrid, int undo, int refresh, int hint, int revive, int pass) {
        StatsManager.Instance().statsGameInfo(level, addGrid, undo, refresh, hint, revive, pass);
    }

    public static void jniStatsFlower(int level, int row) {
        StatsManager.Instance().statsFlower(level, row);
    }

    /**
     * Ends in statsMakeItem, which only logs.
     */
    public static void jniStatsMakeItem(String id, int amount) {
        StatsManager.Instance().statsMakeItem(id, amount);
    }

    /**
     * The whole JSON string is passed through untouched; statsDay does all the parsing.
     */
    public static void jniStatsDay(String args) {
        StatsManager.Instance().statsDay(args);
    }

    /**
     * Event names passed to logEvent. DAY_STATS and TASK are prefixes that get a number appended
     * at call time, as in event_day_3 or event_task_3.
     */
    public final class Event {
        public static final String CLICK_INTERSTITIAL = "click_interstitial";
        public static final String CLICK_REWARDEDVIDO = "click_rewardedvido";
        public static final String IAP = "event_iap";
        public static final String IAP_PROCESS = "event_iap_pay";

        public static final String ADS = "ads";
        public static final String ADS_CLICK = "ads_click";

        public static final String GOOGLE_SERVICES = "event_goolge_services";
        public static final String REMOTE_CONFIG = "event_remote_config";

        public static final String VIDEO = "event_video";
        public static final String DAY_STATS = "event_day_";
        public static final String DAILY = "event_daily";
        public static final String VIEW_PAY = "event_view_pay";
        public static final String CHALLENGE = "event_challenge";
        public static final String THEME = "event_theme";
        public static final String FIRST_PAY = "event_first_pay";
        public static final String ONLINE = "event_online";
        public static final String PASS_LEVEL = "event_pass";
        public static final String TASK = "event_task";
        public static final String RATE = "event_rate";

        public static final String MORE_GAME = "event_more_game";

        public static final String IAP_SUCCESS = "event_iap_success";
        public static final String IAP_FAILED = "event_iap_failed";

        public static final String ITEM = "event_item";
        public static final String SCHOOL = "event_school_make";
        public static final String SCHOOL_MAKE = "event_school_make";

    }

    /**
     * Bundle keys. The z_ keys are generic slots reused across many events. DAY, PASS_LEVEL, ITEMS
     * and UNLOCK_LEVEL are also the field names statsDay reads from its JSON, and the two level
     * keys are reused there as bundle keys.
     */
    public final class Param {
        public static final String STATE = "z_state";
        public static final String MSG = "z_msg";
        public static final String AMOUNT = "z_amount";
        public static final String CHANNEL = "z_channel";
        public static final String NAME = "z_name";
        public static final String VALUE = "z_value";
        public static final String ATTR = "z_attr";
        public static final String TYPE = "z_type";
        public static final String ID = "z_id";
        public static final String SCORE = "z_score";

        public static final String DAY = "day";
        public static final String PASS_LEVEL = "pass_level";
        public static final String PAY_USER = "pay_user";
        public static final String ITEMS = "items";
        public static final String UNLOCK_LEVEL = "unlock_level";
    }

    /**
     * Not loaded until Instance() first refers to it, which delays building the instance until
     * then.
     */
    private static class InstanceHolder {
        private static final StatsManager INSTANCE = new StatsManager();
    }
}
