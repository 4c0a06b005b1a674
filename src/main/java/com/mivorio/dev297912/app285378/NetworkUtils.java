/*
 * Static network helpers: resolveUrl turns a possibly relative link into an absolute URL string,
 * isNetworkAvailable reports whether the active network is connected, and isUrlReachable sends an
 * HTTP HEAD request and checks for 200. Checked failures are printed and come back as an empty
 * string or false instead of being thrown.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {

	@SuppressWarnings("deprecation")
    public static String resolveUrl(String href, String baseUrl) {
		URI url;
		String s = "";
		if (href != null) {
            if ((href.length() > 4) && "http:".equalsIgnoreCase(href.substring(0, 5)) ||
                    (href.length() > 5) && "https:".equalsIgnoreCase(href.substring(0, 6)) ||
                    (href.length() > 4) && "rtsp:".equalsIgnoreCase(href.substring(0, 5))) {

                s = href;    // If the href is already an absolute URL, return it as is

            } else {
    			try {
	    			URI baseUrlUri = new URI(baseUrl);  // This is what gets resolved against
		    		URI hrefUri = new URI(href);  // This is what is attempting to be resolved
			    	url = baseUrlUri.resolve(hrefUri);
                    s = (url != null) ? url.toString() : s;
                    if (!URLUtil.isValidUrl(s))
                        s = "";
				} catch (URISyntaxException use) {
					use.printStackTrace();
				}
			}
		}

		return s;
	}

    // True when the active network is connected, non-roaming Ethernet and Wi-Fi included.
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo2(context);
		boolean unmetered =
                (info != null) &&
                        !info.isRoaming() &&
                                ((info.getType() == ConnectivityManager.TYPE_ETHERNET) ||
                                (info.getType() == ConnectivityManager.TYPE_WIFI));

        // When the first lookup is not an unmetered network, a second lookup decides, and any
        // connected network, roaming or mobile, gives true; so the result is whether the active
        // network is connected.
        if (!unmetered) {
            NetworkInfo current = getActiveNetworkInfo2(context);
            if ((current != null) && current.isConnected())
                return true;
        }

		return unmetered && info.isConnected();
	}

    /**
     * Null or empty input gives false without any request; only response code 200 counts, and any
     * other code gives false.
     */
    public static boolean isUrlReachable(final String urlString) {
		    boolean b = false;

		    if ((urlString != null) && (urlString.length() > 0)) {
			    try {
				    final URI uri = new URI(urlString);

				    final HttpURLConnection urlConnection = (HttpURLConnection) uri.toURL().openConnection();

				    int code = 0;
				    try {
					    urlConnection.setRequestMethod("HEAD");
					    code = urlConnection.getResponseCode();
				    } finally {
					    // In finally, so the connection is disconnected even when getResponseCode
					    // throws.
					    urlConnection.disconnect();
				    }

				    b = (code == HttpURLConnection.HTTP_OK);

			    } catch (URISyntaxException use) {
				    use.printStackTrace();
			    } catch (MalformedURLException mfu) {
				    mfu.printStackTrace();
			    } catch (IOException ioe) {
				    ioe.printStackTrace();
			    }
		    }

		    return b;
	}

	/**
	 * getActiveNetworkInfo may return null when no network is active, which is why both callers
	 * test for null.
	 */
	private static NetworkInfo getActiveNetworkInfo2(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivityManager.getActiveNetworkInfo();
	}
}
