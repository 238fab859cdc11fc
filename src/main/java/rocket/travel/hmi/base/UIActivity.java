/*
 * Base activity for display screens. Each create, start and resume stores the instance in the
 * static gCurrentActivity, and the static toast helpers use it as their context, so they can be
 * called from anywhere once a subclass has been created. Both toast variants share the mLastStr
 * and mLastTime pair to hold back repeated messages. One OperationStateDialog is kept in the
 * static dialog field, so showing a new dialog first dismisses the old one. AlixOnCancelListener
 * turns a dialog cancel into a back-key press on its activity.
 */
package rocket.travel.hmi.base;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import rocket.travel.hmi.R;
import rocket.travel.hmi.base.dialog.OperationStateDialog;

/**
 * 展示空间Activity基类
 */
public class UIActivity extends FragmentActivity {

    /**
     * Time in milliseconds of the last toast shown. Both showToast variants read and set it, so a
     * long toast and a short one with the same text hold each other back.
     */
    private static long mLastTime = 0;

    /**
     * Text of the last toast shown, compared with each new request's text.
     */
    private static String mLastStr = "";

    /**
     * Most recently created, started or resumed activity. showToast(int) calls it directly,
     * outside any try, so it needs an activity to have been created first.
     */
    public static UIActivity gCurrentActivity;

    // 请求对话框
    public static OperationStateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Actiivity的信息
        gCurrentActivity = this;
    }

    public static void showToast(int sToastId) {
        // Resolves the string resource against the current activity, then goes through the
        // throttled text path.
        String sToast = gCurrentActivity.getString(sToastId);
        showToast(sToast);
    }

    public static void showToast(String sToast) {
        if (sToast != null && !"".equals(sToast)) {
            // Shows the text if it differs from the last toast or if at least 3000 ms have passed.
            // Example: the same text at t=0 and t=2000 shows once and shows again at t=3000;
            // different text shows at once.
            if (System.currentTimeMillis() - mLastTime >= 3000L || !sToast.equals(mLastStr)) {
                // Recorded before the toast is built, so an exception from makeText or show still
                // counts toward the throttle.
                mLastStr = sToast;
                mLastTime = System.currentTimeMillis();
                try {
                    Toast toast = Toast.makeText(gCurrentActivity, sToast, Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 自定义显示时间的showToast
     * 
     * @param sToast
     * @param longTime
     */
    public static void showToast(String sToast, int longTime) {
        if (sToast != null && !"".equals(sToast)) {
            // Same check and shared state as showToast(String); the only difference is the
            // LENGTH_LONG duration.
            if (System.currentTimeMillis() - mLastTime >= 3000L || !sToast.equals(mLastStr)) {
                mLastStr = sToast;
                mLastTime = System.currentTimeMillis();
                try {
                    Toast toast = Toast.makeText(gCurrentActivity, sToast, Toast.LENGTH_LONG);

                    toast.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void hideKeybroad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected boolean checkNetworkAvailable(Context context) {
        boolean flg = false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            // Returns true as soon as any network reported as CONNECTED is Wi-Fi or mobile; other
            // connected types are skipped and the loop goes on. Returns false when the manager or
            // the array is null or nothing matches.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        // 优先判断wifi
                        NetworkInfo netWorkInfo = info[i];

                        /** 判断为WIFI 网络方式的网络的时候 */
                        if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                            flg = true;
                            break;
                        }
                        /** 判断为移动网络的时候 */
                        else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            flg = true;
                            break;
                        }
                    }
                }
            }
        }

        return flg;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on resume so that, when the user comes back from another activity, the helpers
        // target this one again.
        gCurrentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {

        // 设置Actiivity的信息
        super.onStart();

        gCurrentActivity = this;
    }

    /**
     * @param context
     * @param message
     * @param cancelable
     * @param cancelListener
     */
    public static void showDialog(Context context, CharSequence message,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        try {
            // Only one request dialog is kept: a dialog that is showing is dismissed before the
            // static reference is replaced.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null message throws here and the empty catch swallows it, so nothing new is shown.
            dialog = new OperationStateDialog(context, rocket.travel.hmi.R.style.Dialog, message.toString());
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Touches outside the dialog never cancel it; the back key cancels it only when
            // cancelable is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * 移除dialog取消层
     */
    public static void closeDialog() {
        // If dismiss throws, the exception is ignored and the reference is not cleared.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
        }
    }

    /** 取消事件监听 */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        /**
         * Activity whose onKeyDown receives the synthetic back press.
         */
        UIActivity mcontext;

        public AlixOnCancelListener(UIActivity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancelled dialog acts like a back key press on the owning activity. A synthetic
            // back key down event is passed to onKeyDown.
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }
}
