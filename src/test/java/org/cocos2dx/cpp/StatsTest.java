/*
 * Robolectric tests that call StatsManager's jni entry points and helpers, then compare the events
 * logged under the FirebaseAnalytics and UMGameAgent tags. Each expected line is an event name
 * followed by its parameters, with the keys in alphabetical order. The lists also pin which input
 * values log an event and which log nothing.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Before
    public void startApp() {
        NativeGame.start();
    }

    @Test
    public void statsCallsLogTheirEvents() {
        StatsManager.jniStatsMoreGame("puzzle");
        // Value 2 gives z_state=success, while 7 gives an empty z_state.
        StatsManager.jniStatsVideo(2, "coins", "shop");
        StatsManager.jniStatsVideo(7, "coins", "shop");
        StatsManager.jniStatsDaily(3);
        StatsManager.jniStatsFirstPay(5);
        StatsManager.jniStatsChallenge(1);
        StatsManager.jniStatsTheme(2);
        StatsManager.jniStatsOnline(30);
        StatsManager.jniStatsTask(4, 2);
        // Rate 11 gives z_state=reward; rate 5 logs the event with no parameters.
        StatsManager.jniStatsRate(11);
        StatsManager.jniStatsRate(5);
        // State 0 logs event_iap_failed and 4 logs event_iap_pay, each with the same three
        // parameters.
        StatsManager.jniStatsIap("gold", 0, "sku", "shop");
        StatsManager.jniStatsIap("gold", 4, "sku", "shop");
        // One call logs two events, lvl_12 with its item counts (undo=2, refresh=3, hint=4,
        // revive=5) and then event_pass for the same level.
        StatsManager.jniStatsGameInfo(12, 1, 2, 3, 4, 5, 1);
        StatsManager.jniStatsFlower(2, 5);
        StatsManager.Instance().statsClickAds(StatsManager.Event.CLICK_INTERSTITIAL, "home");
        StatsManager.Instance().statsGoogleServices(ConnectionResult.SERVICE_MISSING);
        // A code that is not known logs z_msg=unknown.
        StatsManager.Instance().statsGoogleServices(99);
        assertEquals(Arrays.asList(
                "event_more_game {z_name=puzzle}",
                "event_video {z_attr=shop, z_name=coins, z_state=success}",
                "event_video {z_attr=shop, z_name=coins, z_state=}",
                "event_daily {z_value=day_3}",
                "event_first_pay {z_value=lvl_5}",
                "event_challenge {z_value=1}",
                "event_theme {z_name=theme_2}",
                "event_online {z_value=online_30}",
                "event_task_4 {z_value=2}",
                "event_rate {z_state=reward}",
                "event_rate {}",
                "event_iap_failed {z_attr=shop, z_msg=sku, z_name=gold}",
                "event_iap_pay {z_attr=shop, z_msg=sku, z_name=gold}",
                "lvl_12 {add_grid=1, hint=4, pass=1, refresh=3, revive=5, undo=2}",
                "event_pass {z_value=lvl_12}",
                "flower_new {z_value=flower2_5}",
                "click_interstitial {z_name=home}",
                "event_goolge_services {z_msg=service_missing}",
                "event_goolge_services {z_msg=unknown}"), NativeGame.logs("FirebaseAnalytics"));
    }

    @Test
    public void statsDayLogsBucketedDayEventOnlyForValidInput() {
        // pass_level 16 falls in the 15-20 bucket; the item with id hint logs both hint and
        // hint_value, while the item with no id is dropped.
        StatsManager.jniStatsDay("{\"day\":3,\"pass_level\":16,\"unlock_level\":18,"
                + "\"items\":[{\"id\":\"hint\",\"amount\":2},{\"amount\":5}]}");
        // Text that is not JSON and a day of 0 both log nothing.
        StatsManager.jniStatsDay("not json");
        StatsManager.jniStatsDay("{\"day\":0,\"pass_level\":5}");
        assertEquals(Collections.singletonList(
                        "event_day_3 {hint=2, hint_value=2, pass_level=16, unlock_level=18, z_value=15-20}"),
                NativeGame.logs("FirebaseAnalytics"));
    }

    @Test
    public void levelStatesAndBonusReachGameAnalytics() {
        // State 9 starts the level, 1 finishes it, 0 fails it, and 5 logs nothing.
        StatsManager.jniStatsLevelState(9, 12);
        StatsManager.jniStatsLevelState(1, 12);
        StatsManager.jniStatsLevelState(0, 12);
        StatsManager.jniStatsLevelState(5, 12);
        // Gold logs a coin bonus with its amount as a double; any other item logs an item bonus at
        // price 1.0.
        StatsManager.Instance().statsBonus("Gold", 100, 2);
        StatsManager.Instance().statsBonus("Gem", 5, 3);
        assertEquals(Arrays.asList("startLevel level_12", "finishLevel level_12", "failLevel level_12",
                "bonus coin=100.0 trigger=2", "bonus item=Gem amount=5 price=1.0 trigger=3"),
                NativeGame.logs("UMGameAgent"));
    }
}
