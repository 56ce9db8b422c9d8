/*
 * Reports a request's outcome: a Response on success, or an error message string.
 */
package app.net;

import app.response.Response;

public interface RedirectCallback {
	public void onResponse(Response response);

	public void onError(String error);
}
