/*
 * Static queries on network state through ConnectivityManager and WifiManager: whether a network
 * is connected, the Wi-Fi MAC address, and a fixed HTTP proxy host for a few mobile network names.
 * getWifiMacAddress and getHttpProxy return null rather than throw when their checks fail.
 */
package com.tencent.xinge.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.apache.http.HttpHost;

public class NetworkHelper {    
    /**
     * True only when there is an active network and it reports itself connected.
     */
    public static boolean isReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

  /**
   * Reads the MAC address from the current Wi-Fi connection info; it returns null when the Wi-Fi
   * service is unavailable or any exception occurs.
   */
  public static String getWifiMacAddress(Context context)
  {
    try
    {
      WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) {
        return wifiManager.getConnectionInfo().getMacAddress();
      }
    }
    catch (Exception e)
    {
      Logger.e(e);
    }
    return null;
  }
  
  /**
   * Returns a proxy only for an active network that is not Wi-Fi and whose extra info exactly
   * matches one of the listed names; that match is case-sensitive, unlike the Wi-Fi check. A null
   * context, a missing ACCESS_NETWORK_STATE permission or any other network gives null.
   */
  public static HttpHost getHttpProxy(Context ctx) {        
      if (ctx == null) {        
          return null;        
      }         
        
      PackageManager pm = ctx.getPackageManager();        
      // Checked first because reading the active network info requires this permission.
      if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, ctx.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
          return null;                
      }        
        
      try {            
          ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);                
          NetworkInfo networkInfo = cm.getActiveNetworkInfo();                
          if (networkInfo == null) {            
              return null;        
          }                        
        
          if (networkInfo.getTypeName() != null && networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
              return null;            
          }
                    
          String extraInfo = networkInfo.getExtraInfo();        
          if (extraInfo == null) {            
              return null;
          }                        
        
          if (extraInfo.equals("cmwap") || extraInfo.equals("3gwap") || extraInfo.equals("uniwap")){            
              return new HttpHost("10.0.0.172", 80);
          }
        
          if (extraInfo.equals("ctwap")) {            
              return new HttpHost("10.0.0.200", 80);
          }    
      } catch (Exception e) {            
          Logger.e(e);
      }        
        
      return null;    
  }
    
}
