/*
 * Reacts to connectivity broadcasts by checking whether an active network exists and is connected.
 * A set listener gets every result, connected or not; without one, a long toast appears only on
 * disconnection.
 */
package com.dranevan.assetandroid.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dranevan.assetandroid.R;

public class NetWorkStateReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        boolean connected =  activeNetInfo != null && activeNetInfo.isConnected();

        // A set listener replaces the toast entirely, so it must handle the disconnected case
        // itself.
        if (listener != null){
            listener.onNetworkChanged(connected);
        }else {
            if(!connected){
                Toast.makeText(context,context.getResources().getString(R.string.tips_network_error_not_connect),Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Null until setNetworkStateListener is called; setting null restores the toast behaviour.
     */
    private NetworkStateListener listener;

    public void setNetworkStateListener(NetworkStateListener listener) {
        this.listener = listener;
    }


    public interface NetworkStateListener{

        void onNetworkChanged(boolean connected);

    }

}
