/*
 * Runs a list of permission items one at a time through the AndroidX RequestPermission launcher,
 * recording a grant or a denial on each item. onCreate either shows a reason dialog, when the
 * callback supplies non-empty text, or launches the first item right away. A denial of an item
 * that is required or has extra text opens a rationale dialog or a go-to-settings dialog. All
 * dialogs use one shared PermissionDialog whose result tag routes clicks in onClick. When the
 * index passes the end, or a negative button is pressed, the callback gets the whole list and the
 * fragment removes itself. Items and callback must be set before onCreate, which reads both.
 */
package org.ixrotor.android.lib.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bitmap.effect.Logger;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RequestPermissionFragment extends Fragment implements PermissionDialog.OnDialogClickListener, Handler.Callback {

    /**
     * Supplies the optional reason text read in onCreate and receives the item list when the flow
     * ends; it is nulled in onDestroy.
     */
    private PermissionCallback callback;

    private PermissionDialog dialog;

    /**
     * The fragment's own list; setPermissionItems appends into it and notifyCallback hands this
     * same object out.
     */
    private List<PermissionItem> requests = new LinkedList<>();

    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * Bound to the main looper with this fragment as its callback, so queued messages arrive in
     * handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Index into requests of the item being asked; a value equal to the size means every item has
     * been handled.
     */
    private int currentIndex;

    public RequestPermissionFragment() {
    }

    private void removeFragment() {
        // commitNow removes the fragment synchronously instead of queueing the transaction.
        getParentFragmentManager().beginTransaction().remove(this).commitNow();
    }

    private PermissionItem currentRequest() {
        // Returns null once the index has moved past the end, as happens after the last item.
        if (currentIndex < 0 || currentIndex >= requests.size()) return null;
        return requests.get(currentIndex);
    }

    /**
     * A false return is the end-of-list signal; the launcher callback uses it to finish the flow.
     */
    private boolean requestCurrentPermission() {
        if (currentIndex < 0 || currentIndex >= requests.size()) {
            return false;
        }
        PermissionItem request = requests.get(currentIndex);
        permissionLauncher.launch(request.permissionName);
        return true;
    }

    private void notifyCallback() {
        if (callback != null)
            callback.onPermissionsDenied(requests);
    }

    /**
     * Built lazily, once per fragment, with this fragment as its click listener; it can't be
     * cancelled or dismissed by an outside touch, so the user has to pick a button.
     */
    private PermissionDialog getDialog() {
        if (dialog == null) {
            dialog = new PermissionDialog(getActivity());
            dialog.setCallback(this);
            dialog.setCancelable(false);
            dialog.setNotifyListener(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 2 reports to the callback and then queues message 1, so the removal runs on a
        // later pass of the main looper, after the report.
        if (1 == msg.what) {
            removeFragment();
        } else if (2 == msg.what) {
            notifyCallback();
            handler.sendEmptyMessage(1);
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        Logger.logPair("LD_RequestPermissionFragment", "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.logPair("LD_RequestPermissionFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // The flow always starts from the first item.
        currentIndex = 0;
        // The launcher is registered in onCreate because AndroidX only accepts registrations
        // before the fragment is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                PermissionItem current = currentRequest();
                if (current != null) {
                    // The result is recorded first: state 1 if granted, 2 if denied.
                    current.setState(result ? 1 : 2);
                }
                // Example: a denied item with required false and extra null just moves on to the
                // next item, as a granted one does.
                if (!result && current != null && (current.required || current.extra != null)) { //申请失败，并且需要显示弹窗
                    // The rationale dialog is used only while the system still offers a rationale
                    // and there is text to show. Otherwise, for instance after repeated denials,
                    // the settings dialog is used.
                    if (shouldShowRequestPermissionRationale(current.permissionName) && (current.extra != null || !TextUtils.isEmpty(current.description))) {
                        showRationaleDialog(current);
                    } else {
                        showJumpSettingDialog(current);
                    }
                } else {
                    ++currentIndex;
                    if (!requestCurrentPermission()) {
                        // Past the last item, completion is posted with a 100 ms delay rather than
                        // run inside this callback.
                        handler.sendEmptyMessageDelayed(2, 100);
                    }
                }
            }
        });
        String msg = callback == null ? null : callback.getRequestReason();
        if (!TextUtils.isEmpty(msg)) {
            showRequestDialog(msg);
        } else {
            requestCurrentPermission();
        }
    }

    @Override
    public void onDestroy() {
        Logger.logPair("LD_RequestPermissionFragment", "onDestroy");
        // Unregistering ends the launcher's link to this fragment. Clearing requests also empties
        // any list the callback kept from notifyCallback, because that is this same object.
        permissionLauncher.unregister();
        requests.clear();
        callback = null;
        // The dialog belongs to this host activity; the next request may come from another one.
        dialog = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.logPair("LD_RequestPermissionFragment", "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.logPair("LD_RequestPermissionFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logPair("LD_RequestPermissionFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.logPair("LD_RequestPermissionFragment", "onStart");
        super.onStart();
        if (pendingSettingsCheck) // back from the settings screen: request the current permission again
        {
            // The result of this new request goes through the launcher callback again, so a
            // permission that is still denied brings the dialog back.
            requestCurrentPermission();
            pendingSettingsCheck = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showRationaleDialog(PermissionItem permissionRequest) {
        // The result tag set here is what onClick uses to tell this dialog apart from the other
        // two.
        PermissionDialog dialog = getDialog();
        dialog.setResultTag("rationale");
        // Custom extra text replaces the built-in title, message and button labels.
        if (permissionRequest.extra != null) {
            dialog.setTitle(permissionRequest.extra.title);
            dialog.setMessage(permissionRequest.extra.content);
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, permissionRequest.extra.cancelText);
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, permissionRequest.extra.confirmText);
        } else {
            dialog.setTitle("请求授权说明");
            // The default message is built from the app name, the item's groupName and its
            // description.
            dialog.setMessage(new StringBuilder(PermissionManager.getInstance().getAppName())
                    .append("需要【").append(permissionRequest.groupName).append("】权限,")
                    .append("用于").append(permissionRequest.description).append("功能").toString());
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "残忍拒绝");
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, "授权");
        }
        dialog.show();
    }

    public void setRequestCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    void setPermissionItems(List<PermissionItem> requests) {
        // A null list counts as empty. Items are appended, so calling this twice adds them twice.
        int size = requests == null ? 0 : requests.size();
        for (int i = 0; i < size; i++) {
            PermissionItem pr = requests.get(i);
            this.requests.add(pr);
        }
    }

    private void showJumpSettingDialog(PermissionItem permissionRequest) {
        PermissionDialog dialog = getDialog();
        dialog.setResultTag("jump_setting");
        this.dialog.setTitle("请求授权说明");
        // Unlike the rationale dialog, extra text is ignored here and the built-in wording is
        // always used.
        dialog.setMessage(new StringBuilder(PermissionManager.getInstance().getAppName())
                .append("需要【").append(permissionRequest.groupName)
                .append("】权限,用于").append(permissionRequest.description)
                .append("功能，由于您多次拒绝授予该权限，所以需要您跳转到设置手动授予该权限。").toString());
        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "残忍拒绝");
        dialog.addButton(DialogInterface.BUTTON_POSITIVE, "去授权");
        dialog.show();
    }


    /**
     * Set only by the positive button of the settings dialog, and only when
     * VendorPermissionSettings.openPermissionSettings returns true. It is cleared in onStart.
     */
    private boolean pendingSettingsCheck = false;

    @Override
    public void onClick(PermissionDialog dialog, int buttonId) {
        // One shared dialog serves all three types, so the type set before show() decides how a
        // click is handled. Every negative button reports the results collected so far and ends
        // the flow, as does a settings screen that can't be opened.
        String type = dialog.getResultTag();
        if ("rationale".equals(type)) {
            if (DialogInterface.BUTTON_NEGATIVE == buttonId) {
                notifyCallback();
                removeFragment();
            } else {
                requestCurrentPermission();
            }
        } else if ("request_permission".equals(type)) {
            if (DialogInterface.BUTTON_NEGATIVE == buttonId) {
                notifyCallback();
                removeFragment();
            } else {
                requestCurrentPermission();
            }
        } else if ("jump_setting".equals(type)) {
            if (DialogInterface.BUTTON_NEGATIVE == buttonId) {
                notifyCallback();
                removeFragment();
            } else {
                // The settings helper is given the application context and this package's name.
                // Its boolean result decides whether onStart retries the request later.
                boolean settingsOpened = VendorPermissionSettings.openPermissionSettings(getContext().getApplicationContext(), getContext().getPackageName());
                if (settingsOpened) {
                    pendingSettingsCheck = true;
                } else {
                    notifyCallback();
                    removeFragment();
                }
            }
        }
    }

    private void showRequestDialog(String reason) {
        PermissionDialog dialog = getDialog();
        // The positive button of this dialog launches the current item, which is the first one
        // when called from onCreate.
        dialog.setResultTag("request_permission");
        this.dialog.setTitle("请求授权");
        dialog.setMessage(reason);
        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "残忍拒绝");
        dialog.addButton(DialogInterface.BUTTON_POSITIVE, "授权");
        dialog.show();
    }
}
