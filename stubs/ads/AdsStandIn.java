/*
 * Stand-in for the ad network: it is not rebuilt here. An ad is "shown" by logging it, and is
 * reported shown while the device reports an active network connection; without one there is no
 * ad to show.
 */
package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AdsStandIn {

    public static boolean show(Context context, String placement){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.i("Ads", "No ad to show: " + placement);
            return false;
        }
        Log.i("Ads", "Ad shown: " + placement);
        return true;
    }
}
