/*
 * Follows HTTP redirects for the Apache HttpClient. isRedirectRequested reads the status code. On
 * a 301 or 302 it stores the Location value and asks shouldRedirect whether to follow it, and
 * getLocationURI then hands that stored URL back to the client. A 200 records the last stored
 * Location as finalUrl, and any other status calls onError. redirectCount is not reset by this
 * class, so one instance follows at most 15 redirects in total.
 */
package app.net;

import android.text.TextUtils;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

import app.bitmap.effect.Logger;

public abstract class CustomRedirectHandler implements RedirectHandler{

	private static final String TAG = CustomRedirectHandler.class.getCanonicalName();

	public String getFinalUrl() {
		return finalUrl;
	}

	String finalUrl;
	private String redirectUrl;
	int redirectCount = 0;
	@Override
	public URI getLocationURI(HttpResponse response, HttpContext arg1) {
		Logger.logPair(TAG, "CustomRedirectHandler getLocationURI getRedirectUrl : " + redirectUrl);
		if(!TextUtils.isEmpty(redirectUrl))
			return URI.create(redirectUrl);
		return null;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext arg1) {
		int responseCode = response.getStatusLine().getStatusCode();
		Header header = null;
		switch (responseCode) {
		case HttpStatus.SC_OK:
			// With no redirect before the 200, redirectUrl is still null, so finalUrl becomes
			// null.
			finalUrl = redirectUrl;
			break;
		case HttpStatus.SC_MOVED_PERMANENTLY:
		case HttpStatus.SC_MOVED_TEMPORARILY:
			header = response.getFirstHeader("Location");
			// A missing Location header leaves redirectUrl null, and then getLocationURI returns
			// null.
			redirectUrl = (null == header ? null : header.getValue());
			// Only redirects 1 to 15 pass: after 15 are followed the count is 15, so the 16th 302
			// returns false without calling shouldRedirect.
			if (!TextUtils.isEmpty(redirectUrl) && redirectCount < 15) {
				if (shouldRedirect(redirectUrl)) {
					redirectCount += 1;
					return true;
				}
			}
			break;
		default:
			onError();
		}

		return false;
	}

	public abstract  void onError();

	public abstract boolean shouldRedirect(String redirectUrl);
}
