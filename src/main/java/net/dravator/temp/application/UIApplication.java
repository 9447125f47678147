/*
 * Keeps the running Application in a static field set in onCreate, so static helpers such as
 * ToastView can reach a Context; isHasNetWork is true only when an active network exists and is
 * connected.
 */
package net.dravator.temp.application;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UIApplication extends Application {

    public static UIApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public boolean isHasNetWork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
