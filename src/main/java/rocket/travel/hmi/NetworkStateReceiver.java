package rocket.travel.hmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * Keeps the latest connectivity result in static flags for other classes to read.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public static boolean netWork = false;
    public static boolean isNetCheck = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // isNetCheck is false only on the first broadcast: a loss of connection then tells that the
        // app will log in once the network is back; on later broadcasts it tells there is no network.
        if(isNetCheck){//非第一次监听时，网络断开则提示
            if(info != null && info.isConnected()){
                Log.v("time", "网络正常");
                netWork = true;
            }else{
                netWork = false;
                Log.v("time", "网络异常");
                Toast.makeText(context, "检查不到网络", Toast.LENGTH_LONG).show();
            }
        }else{
           if(info != null && info.isConnected()){
               netWork = true;
           }else{
               netWork = false;
               Log.v("time", "无法连接网络，将在网络情况好的时候自动登陆");
               Toast.makeText(context, "无法连接网络，将在网络情况好的时候自动登陆", Toast.LENGTH_LONG).show();
           }
        }
        // Set after every broadcast, so the else branch runs once per process.
        isNetCheck = true;
    }
}
