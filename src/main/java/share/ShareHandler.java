/*
 * Delivers Platform events to a ShareListener on this handler's looper thread. Each message
 * carries an Object[] whose layout depends on what: 1 holds [listener, platform], 2 adds a
 * ShareResult, and 3 adds a code, a message and user info. Any other what value is ignored.
 */
package share;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理器
 */
public class ShareHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1 : {//cancel
                Object[] objs = (Object[]) msg.obj;

                ShareListener listener = (ShareListener) objs[0];

                Platform p = (Platform) objs[1];

                listener.onCancel(p);
            }
                break;

            case 2 : {//complete
                Object[] objs = (Object[]) msg.obj;

                ShareListener listener = (ShareListener) objs[0];

                Platform p = (Platform) objs[1];

                ShareResult result = (ShareResult) objs[2];

                listener.onComplete(p, result);
            }
                break;

            case 3 : {//error
                Object[] objs = (Object[]) msg.obj;

                ShareListener listener = (ShareListener) objs[0];

                Platform p = (Platform) objs[1];

                // Unboxes the int that Platform.sendError boxed when it built the array.
                int code = (Integer) objs[2];

                String message = objs[3] == null ? null : (String) objs[3];

                UserInfo userInfo = objs[4] == null ? null : (UserInfo) objs[4];

                listener.onError(p, code, message, userInfo);
            }
                break;
        }
    }

}
