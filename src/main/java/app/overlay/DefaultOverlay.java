/*
 * Concrete overlay that keeps BaseOverlay's behavior and does nothing when the popup appears.
 */
package app.overlay;

import android.content.Context;

public class DefaultOverlay extends BaseOverlay {

	@Override
	protected void onShown() {
	}

	public DefaultOverlay(Context context) {
		super(context);
	}

}
