/*
 * Exercises the 我 tab's screens under Robolectric. Each test reaches its screen either by
 * launching Main and clicking the fourth bottom-bar item, or by building the activity directly
 * with Robolectric.buildActivity. It then clicks views and checks toasts, dialogs, started
 * intents, shared preferences and static fields. AppHost supplies launching, tapping, idling and
 * waiting; tests that change static state such as UICommone.DTMJamStart, GetXMLByHTTP.endpoints or
 * the NetworkStateReceiver flags restore it in finally. The helpers at the end tap the hidden
 * buttons, submit the reset form, read list rows after a forced layout, and build push bind
 * broadcasts.
 */
package rocket.travel.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static rocket.travel.hmi.AppHost.next;
import static rocket.travel.hmi.AppHost.start;
import static rocket.travel.hmi.AppHost.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.vallavia.GetXMLByHTTP;

import rocket.travel.hmi.base.UICommone;
import rocket.travel.hmi.util.StatisticsTool;

/** 我 tab: J24 feedback, J25 about and hidden setting, J26 terms, J27 WeChat; J28-J31 screens by intent; J32 receivers. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * Clicks the fourth bottom-bar item and idles 500 ms so the tab switch finishes; the cast
     * assumes that tab hosts a MoreActivity.
     */
    private static MoreActivity more() {
        Main main = AppHost.launch().get();
        main.findViewById(R.id.refactor_bottombar_layout4).performClick();
        AppHost.idle(500);
        return (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** J24: 意见反馈 is recorded as visit 902104 and opens the feedback agent. */
    @Test
    public void feedbackOpensFeedbackAgent() {
        MoreActivity more = more();
        assertEquals("系统设置", ((TextView) more.findViewById(R.id.title_textView)).getText().toString());
        more.findViewById(R.id.feedback).performClick();
        // The visit is appended to StatisticsTool's upload buffer together with a fixed location.
        assertTrue(StatisticsTool.uploadStr.toString().endsWith(",A306902104,39.908 116.397;"));
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").get(0).msg.contains("feedback page requested"));
    }

    /** J25: about page; 121212343434 on the hidden buttons asks for the password; wrong -> message, right -> the setting screen. */
    @Test
    public void aboutHiddenSequenceAndPassword() throws Exception {
        more().findViewById(R.id.about_us).performClick();
        MoreAboutActivity about = start(MoreAboutActivity.class);
        assertEquals("file:///android_asset/html/about_Android.html",
                shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl());
        // Eleven of the twelve taps open nothing; only the final 4 completes the sequence and
        // shows the password dialog.
        taps(about, "12121234343");
        assertNull(ShadowDialog.getLatestDialog());
        taps(about, "4");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        // A wrong password starts no activity; the toast is its only effect.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the code keeps its password in plain form: enter exactly the value it compares against
        Field f = MoreAboutActivity.class.getDeclaredField("strServerMD5");
        f.setAccessible(true);
        ((EditText) dialog.findViewById(R.id.password_edit)).setText((String) f.get(about));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // The right password starts the setting screen, checked on the next started intent.
        assertEquals(CellVallaViaSetting.class.getName(), next().getComponent().getClassName());
    }

    /** A wrong tap spoils the sequence for the rest of the page's life. */
    @Test
    public void aboutWrongTapNeverOpensPassword() {
        MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
        // The leading 3 breaks the sequence, so the complete sequence that follows opens nothing,
        // and a second clean attempt opens nothing either.
        taps(about, "3121212343434");
        taps(about, "121212343434");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** J25 setting screen: the switch shows and flips UICommone.DTMJamStart (0 = on). */
    @Test
    public void vallaViaSettingSwitchFlipsJamStart() {
        // The flag is static, so it is saved here and restored in finally for later tests.
        byte old = UICommone.DTMJamStart;
        try {
            UICommone.DTMJamStart = 0;
            CellVallaViaSetting s = Robolectric.buildActivity(CellVallaViaSetting.class).setup().get();
            View sw = s.findViewById(R.id.togglebutton_elaborate);
            // Trace: 0 (on), one click gives 1 with switch_off, a second gives 0 with switch_on; a
            // screen built with 1 shows switch_off from the start.
            sw.performClick();
            assertEquals(1, UICommone.DTMJamStart);
            assertEquals(R.drawable.switch_off, shadowOf(sw.getBackground()).getCreatedFromResId());
            sw.performClick();
            assertEquals(0, UICommone.DTMJamStart);
            assertEquals(R.drawable.switch_on, shadowOf(sw.getBackground()).getCreatedFromResId());
            UICommone.DTMJamStart = 1;
            s = Robolectric.buildActivity(CellVallaViaSetting.class).setup().get();
            assertEquals(R.drawable.switch_off, shadowOf(s.findViewById(R.id.togglebutton_elaborate).getBackground()).getCreatedFromResId());
        } finally {
            UICommone.DTMJamStart = old;
        }
    }

    /** J26: terms page from the tab; its OK closes it without RESULT_OK, so the tab stays. */
    @Test
    public void termsOfServiceClosesWithoutResult() {
        MoreActivity more = more();
        more.findViewById(R.id.services_items).performClick();
        MoreTermOfServiceActivity terms = start(MoreTermOfServiceActivity.class);
        assertEquals("file:///android_asset/term_of_service.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(terms, terms.findViewById(R.id.more_term_of_service_ok));
        assertTrue(terms.isFinishing());
        // Finishing without setting a result leaves RESULT_CANCELED, so the tab does not react to
        // the page closing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
    }

    /** J27: confirm copies the account to the clipboard, then WeChat's launcher is started: absent here, so it throws. */
    @Test
    public void weChatCopiesIdAndStartsWeChat() {
        MoreActivity more = more();
        more.findViewById(R.id.wechatID).performClick();
        AppHost.idle(100);
        DialogFragment d = (DialogFragment) more.getFragmentManager().findFragmentByTag("goWeChat");
        assertEquals("打开微信?", ((TextView) d.getView().findViewById(R.id.title)).getText().toString());
        // With activity checking on, starting an activity that nothing resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            d.getView().findViewById(R.id.sureBtn).performClick();
            fail("WeChat started");
        } catch (ActivityNotFoundException expected) {
            // the code's own outcome where com.tencent.mm/.ui.LauncherUI is not installed
        }
        // The clipboard is checked after the exception, so the copy happens before the launcher is
        // started.
        ClipboardManager cm = (ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("trafficeye_vallavia", cm.getText().toString());
    }

    /** J28: three platforms unauthorised; a tap authorises (name stored and listed), a second removes; a valid platform without a stored name is asked again. */
    @Test
    public void snsAuthoriseAndRemove() {
        AppHost.up();
        // Removes any stored accounts so all three rows start unauthorised, whatever earlier tests
        // did.
        for (String n : new String[] {SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME}) ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), n).removeAccount();
        MoreSNSAuthActivity sns = Robolectric.buildActivity(MoreSNSAuthActivity.class).setup().get();
        ListView list = (ListView) sns.findViewById(R.id.more_sns_auth_listview);
        assertEquals("未授权,未授权,未授权", rows(list));

        // Row 1 is the second platform; a toast appears at once and the authorisation completes
        // only after idling, storing the user name under the platform's NAME key.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("请稍后...", ShadowToast.getTextOfLatestToast());
        AppHost.idle(100);
        assertEquals("TencentWeibo用户", GreenTravelOlApp.sharedPreferences.getString(TencentWeibo.NAME, null));
        assertEquals("未授权,TencentWeibo用户,未授权", rows(list));

        // The platform stays valid while its stored name is removed; create alone builds the
        // screen, whose row shows a placeholder until idling fetches the name again.
        GreenTravelOlApp.sharedPreferences.edit().remove(TencentWeibo.NAME).commit();
        sns = Robolectric.buildActivity(MoreSNSAuthActivity.class).create().get();
        assertEquals("正在请求...", sns.mData.get(1).get("username"));
        AppHost.idle(100);
        list = (ListView) sns.findViewById(R.id.more_sns_auth_listview);
        assertEquals("未授权,TencentWeibo用户,未授权", rows(list));

        list.performItemClick(list.getChildAt(1), 1, 0);
        // Tapping an authorised row stores an empty string rather than removing the key, and the
        // platform is no longer valid.
        assertEquals("", GreenTravelOlApp.sharedPreferences.getString(TencentWeibo.NAME, null));
        assertFalse(ShareSDK.getPlatform(sns, TencentWeibo.NAME).isValid());
        assertEquals("未授权,未授权,未授权", rows(list));
    }

    /** J29: switch off and 上海 chosen, set stores isPush and push_setting_city; the screen shows them when opened again. */
    @Test
    public void pushSettingStoresSwitchAndCity() {
        AppHost.up();
        MorePushSettingActivity p = Robolectric.buildActivity(MorePushSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.push_butn_bj).getVisibility());
        p.findViewById(R.id.push_city_sh).performClick();
        // Turning the switch off also hides the city chooser.
        p.findViewById(R.id.togglebutton_push).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.push_city).getVisibility());
        tap(p, p.findViewById(R.id.more_setting_push_set));
        assertFalse(GreenTravelOlApp.sharedPreferences.getBoolean("isPush", true));
        assertEquals("shanghai", GreenTravelOlApp.sharedPreferences.getString("push_setting_city", null));

        // A fresh screen reads back both preferences: switch off, chooser hidden, and only the
        // chosen city's button shown.
        p = Robolectric.buildActivity(MorePushSettingActivity.class).setup().get();
        assertEquals(R.drawable.switch_off, shadowOf(p.findViewById(R.id.togglebutton_push).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, p.findViewById(R.id.push_city).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.push_butn_sh).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.push_butn_bj).getVisibility());
    }

    /** J30: a known address gets the mail, an unknown one fails, an unreachable server gives 网络请求失败. */
    @Test
    public void resetPasswordMail() throws Exception {
        AppHost.up();
        MeResetPasswordActivity r = Robolectric.buildActivity(MeResetPasswordActivity.class).setup().get();
        assertEquals("密码重置成功，请到填写的邮箱查收", reset(r, "user@example.com"));
        assertEquals("密码重置失败，请检查填写的邮箱", reset(r, "nobody@example.com"));
        String old = GetXMLByHTTP.endpoints;
        // Port 1 on loopback is unreachable, which drives the network failure path; the endpoint
        // is restored in finally.
        GetXMLByHTTP.endpoints = "http://127.0.0.1:1";
        try {
            assertEquals("网络请求失败", reset(r, "test@example.com"));
        } finally {
            GetXMLByHTTP.endpoints = old;
        }
    }

    /** J31: the taxi index help page; back closes it. */
    @Test
    public void taxiIndexHelp() {
        ActivityController<TaxiIndexHelpActivity> c = Robolectric.buildActivity(TaxiIndexHelpActivity.class).setup();
        TaxiIndexHelpActivity h = c.get();
        assertEquals("打车指数帮助", ((TextView) h.findViewById(R.id.taxi_help_title)).getText().toString());
        assertEquals("file:///android_asset/taxi_index_help.html", shadowOf((WebView) h.findViewById(R.id.webview)).getLastLoadedUrl());
        c.pause().resume(); // leaving and coming back keeps the page alive
        assertFalse(shadowOf((WebView) h.findViewById(R.id.webview)).wasDestroyCalled());

        tap(h, h.findViewById(R.id.taxi_help_back));
        assertTrue(h.isFinishing());
    }

    /** J32 push: a message is toasted; a bind result is stored; a bind error retries startWork, three times at most. */
    @Test
    public void pushReceiver() {
        // AppHost.up is needed so the receivers can store to GreenTravelOlApp.sharedPreferences.
        AppHost.up();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "前方拥堵"));
        AppHost.idle(100);
        assertEquals("前方拥堵", ShadowToast.getTextOfLatestToast());

        // A bind result with error 0 stores its content as is.
        app.sendBroadcast(bind(0, "{\"ok\":1}"));
        AppHost.idle(100);
        assertEquals("{\"ok\":1}", GreenTravelOlApp.sharedPreferences.getString("pushStartResponse", null));
        // Each round clears the stored value and sends an error bind. In rounds 0 to 2 the retried
        // start stores a response carrying the key; in round 3 nothing is stored, so retries stop
        // after three.
        for (int i = 0; i < 4; i++) {
            GreenTravelOlApp.sharedPreferences.edit().remove("pushStartResponse").commit();
            app.sendBroadcast(bind(30607, ""));
            AppHost.idle(100);
            String stored = GreenTravelOlApp.sharedPreferences.getString("pushStartResponse", null);
            if (i < 3) assertTrue(stored.contains("\"api_key\":\"local-dev-key\""));
            else assertNull(stored);
        }
    }

    /** J32 network: losing the network is toasted, on the first broadcast and on later ones. */
    @Test
    public void networkReceiver() {
        AppHost.up();
        // Both receiver flags are static, so they are saved and restored around the test.
        boolean net = NetworkStateReceiver.netWork, check = NetworkStateReceiver.isNetCheck;
        try {
            // With isNetCheck false, the first offline broadcast shows the logon message; the
            // receiver's own state change makes the second show the other message.
            NetworkStateReceiver.isNetCheck = false;
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHost.idle(100);
            assertEquals("无法连接网络，将在网络情况好的时候自动登陆", ShadowToast.getTextOfLatestToast());
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHost.idle(100);
            assertEquals("检查不到网络", ShadowToast.getTextOfLatestToast());
            assertFalse(NetworkStateReceiver.netWork);
        } finally {
            NetworkStateReceiver.netWork = net;
            NetworkStateReceiver.isNetCheck = check;
        }
    }

    // --- helpers ---

    private static void taps(MoreAboutActivity a, String buttons) {
        // Characters '1' to '4' map to indices 0 to 3 through c - '1'; any other character would
        // index outside the array.
        int[] ids = {R.id.setting_btn_1, R.id.setting_btn_2, R.id.setting_btn_3, R.id.setting_btn_4};
        for (char c : buttons.toCharArray()) a.findViewById(ids[c - '1']).performClick();
    }

    private static String reset(MeResetPasswordActivity r, String email) throws InterruptedException {
        ((EditText) r.findViewById(R.id.reset_email)).setText(email);
        tap(r, r.findViewById(R.id.btn_reset_password));
        // Waits until the toast is no longer the submitting message, so the returned text is the
        // request's outcome.
        AppHost.await(() -> !"正在提交，请稍候···".equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    private static String rows(ListView l) {
        // Measuring and laying out at 480 by 800 makes the ListView create its child views; only
        // rows that fit are read.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) {
            // Joins each row's name text with commas, without a leading comma, in display order.
            sb.append(i == 0 ? "" : ",").append(((CheckedTextView) l.getChildAt(i).findViewById(R.id.ctvName)).getText());
        }
        return sb.toString();
    }

    /** The bind result broadcast the push service sends (method_bind). */
    private static Intent bind(int error, String content) {
        // Targets the app's own package; the error code is sent as an int extra and the content as
        // bytes.
        return new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", error).putExtra("content", content.getBytes());
    }
}
