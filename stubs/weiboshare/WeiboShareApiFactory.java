// Stand-in for the Weibo SDK's share API factory, under the renamed package the app uses.
// Not the vendor's code.
package weiboshare;

import android.content.Context;

public class WeiboShareApiFactory {
    public static WeiboShareApi create(Context context, String appKey) {
        return new WeiboShareApi(context.getApplicationContext(), appKey);
    }
}
