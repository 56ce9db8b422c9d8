/*
 * Builds and fills an alert dialog inside a given window: the setters and AlertParams.apply store
 * the title, icon, message, choice list, extra item views, custom view and buttons, and show()
 * inflates the layout, sizes and places the window, then setupContent fills each panel from that
 * state. Stored values reach the screen only when show() runs; the setters that also touch a view
 * do so only after show() has looked that view up. Button and list clicks report to the
 * OnItemSelectedListener with the dialog, held weakly by ButtonHandler, and the caller's button
 * data. When dismissOnClick is set, each button click also queues a message that dismisses the
 * dialog.
 */
package app.alert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.alert.DialogHost.OnItemSelectedListener;
import app.util.DisplayInfo;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlertController {
    private Context context;
    private Window window;
    private ButtonHandler buttonHandler;
    /**
     * Keyed by button index from setItems; each value is an Object[] of {label String, Message or
     * null}, and SparseArray keeps keys sorted, so panel order follows the index.
     */
    private SparseArray buttons;
    private int layoutId;
    private TextView titleView;//标题
    private TextView messageView;//消息内容
    private ListView listView;//可单选、多选和普通列表
    private ImageView iconView;//小图标
    private View customView;//自定义布局view
    private ListAdapter listAdapter;//自定义adapter
    private Drawable icon;//小图标
    private int iconId;//小图标资源
    private int gravity = Gravity.CENTER;
    private int messageGravity = Gravity.CENTER;
    private boolean dismissOnClick;//是否点击后关闭对话框
    /**
     * Map handed out by getExtras; item values are merged into it and never removed, so later
     * calls keep keys from earlier ones.
     */
    private Map extras;
    private OnItemSelectedListener listener;
    private List itemList;
    private String[] itemNames;
    /**
     * Any other value, including the default 0, matches no branch in setupListView, so the list
     * gets a null adapter and no click listener.
     */
    private int choiceMode;//400、405普通列表，401、403单选，402、404多选
    /**
     * Holds the same array the caller passed to setChoiceItems; the click handlers write toggled
     * states into it, so it ends up holding the final selection.
     */
    private boolean[] checkedItems;
    /**
     * Row last marked checked in single-choice mode; it starts at 0, so binding a preset row first
     * unchecks row 0.
     */
    private int checkedItemPosition = 0;
    /**
     * Applied by show() through window.setLayout; setWindowSize must come before show() to take
     * effect.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public AlertController(Context context, DialogHost dialog, Window window) {
        this.context = context;
        this.window = window;
        this.buttonHandler = new ButtonHandler(dialog);
        this.buttons = new SparseArray();
        // -1 means no icon resource, since setupTitleIcon uses only ids above 0.
        this.iconId = -1;
        this.layoutId = LayoutIds.alertDialogLayout;
        this.dismissOnClick = false;
        this.gravity = Gravity.CENTER;
        this.extras = new HashMap();
    }

    /**
     * Rebuilds the button panel from buttons in key order, giving each button an equal weight
     * share of the row, a 1px grey divider between neighbours and a background chosen by position.
     * With no buttons it hides both the button panel and the custom panel.
     */
    private void setupButtons() {
        LinearLayout buttonPanel = window.findViewById(ViewIds.buttonPanel);
        if (this.buttons.size() > 0 && buttonPanel != null) {
            int buttonCount = buttons.size();
            Button button;
            buttonPanel.removeAllViews();
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.weight = 1;
            for (int i = 0; i < buttonCount; i++) {
                Object[] data = (Object[]) buttons.get(buttons.keyAt(i));
                String text = (String) data[0];
                button = new Button(context);
                button.setText(text);
                button.setSingleLine(true);
                button.setOnClickListener(buttonClickListener);
                // The tag carries the Message from setItems, which buttonClickListener copies and
                // sends; a null tag means no listener was given for this button.
                button.setTag(data[1]);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.buttonTextSize));
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setTextColor(0xff007cff);
                button.setGravity(Gravity.CENTER);
                // Background by position: 1 button gets single; 2 get top, bottom; 3 get top,
                // middle, bottom; with 4, indexes 1 and 2 both get middle.
                if (i == 0 && 1 == buttonCount) {
                    button.setBackgroundResource(DrawableIds.buttonSingleBackground);
                } else if (i == 0) {
                    button.setBackgroundResource(DrawableIds.buttonTopBackground);
                } else if (i > 0 && buttonCount > 2 && i < buttonCount - 1) {
                    button.setBackgroundResource(DrawableIds.buttonMiddleBackground);
                } else if (buttonCount - 1 == i) {
                    button.setBackgroundResource(DrawableIds.buttonBottomBackground);
                }

                button.setPadding(10, 10, 10, 10);

                buttonPanel.addView(button, buttonParams);

                View view = new View(context);
                view.setBackgroundColor(Color.parseColor("#b2b2b2"));
                // Dividers go only between buttons: with 3 buttons one follows index 0 and one
                // follows index 1, two in all.
                if (i < buttonCount - 1 && buttonCount > 1) {
                    buttonPanel.addView(view, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            buttonPanel.setVisibility(View.VISIBLE);
        } else if (buttonPanel != null) {
            View customPanel = window.findViewById(ViewIds.customPanel);
            if (customPanel != null) {
                customPanel.setVisibility(View.GONE);
            }
            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the content panel's children with each extra item's view, centred horizontally, and
     * hides the panel when the list is empty. setupContent calls it only after checking that
     * itemList is non-null and non-empty.
     */
    private void setupExtraItems() {
        LinearLayout content = window.findViewById(ViewIds.contentPanel);
        if (content == null) {
            return;
        }
        if (itemList.size() > 0) {
            int size = itemList.size();
            content.removeAllViews();
            for (int i = 0; i < size; i++) {
                ExtraItem item = (ExtraItem) itemList.get(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                content.addView(item.getView(), lp);
            }
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the list's choice mode, adapter and click handling from choiceMode. A custom
     * listAdapter is set with the matching mode and the method returns early, so no click listener
     * from here is attached to it.
     */
    private void setupListView() {
        if (listView == null) {
            listView = window.findViewById(ViewIds.listViewId);
            if (listView == null) {
                return;
            }
        }
        listView.setSelector(DrawableIds.listSelector);
        ArrayAdapter adapter = null;
        AdapterView.OnItemClickListener itemClickListener = null;
        if (402 == choiceMode || 404 == choiceMode) {//可多选
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            if (listAdapter != null) {
                listView.setAdapter(listAdapter);
                return;
            }
            // Rows preset true in checkedItems are marked checked as they are bound, so the list
            // shows them as they scroll into view; rows preset false are not unchecked here.
            adapter = new ArrayAdapter(context, android.R.layout.select_dialog_multichoice, android.R.id.text1, itemNames) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    convertView = super.getView(position, convertView, parent);
                    if (checkedItems != null && checkedItems.length > position && checkedItems[position]) {
                        listView.setItemChecked(position, true);
                    }
                    return convertView;
                }
            };
            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean checked = false;
                    if (checkedItems != null && checkedItems.length > position) {
                        // Keeps checkedItems in step with the ListView's own toggle. Example:
                        // checkedItems {false, true}, click row 1 gives false and the listener
                        // receives {itemNames[1], false}.
                        checkedItems[position] = !checkedItems[position];
                        checked = checkedItems[position];
                    }
                    // The selection passed on is {item name, new checked state}; checked stays
                    // false when checkedItems is null or shorter than the list.
                    Object[] data = new Object[]{itemNames[position], checked};
                    if (listener != null) {
                        listener.onItemSelected(buttonHandler.getDialog(), buttonHandler.getData(), data, position);
                    }
                }
            };

        } else if (401 == choiceMode || 403 == choiceMode) {//可单选
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            if (listAdapter != null) {
                listView.setAdapter(listAdapter);
                return;
            }
            adapter = new ArrayAdapter(context, LayoutIds.listItemLayout, android.R.id.text1, itemNames) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    convertView = super.getView(position, convertView, parent);
                    // Binding a row that is true in checkedItems moves the single check to it.
                    // Example: preset {false, false, true} with checkedItemPosition 0: binding row
                    // 2 clears row 0 in both list and array, sets row 2, and checkedItemPosition
                    // becomes 2.
                    if (checkedItems != null && checkedItems.length > position && checkedItems[position]) {
                        listView.setItemChecked(checkedItemPosition, false);
                        checkedItems[checkedItemPosition] = false;
                        listView.setItemChecked(position, true);
                        checkedItems[position] = true;
                        checkedItemPosition = position;
                    }
                    return convertView;
                }
            };
            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean checked = false;
                    if (checkedItems != null && checkedItems.length > position) {
                        // Every row, a preset row never bound included, is cleared before the
                        // toggle. Clicking the checked row again clears it and then flips it back
                        // to true, so it stays checked.
                        Arrays.fill(checkedItems, false);
                        checkedItems[position] = !checkedItems[position];
                        checkedItemPosition = position;
                        checked = checkedItems[position];
                    }
                    Object[] data = new Object[]{itemNames[position], checked};
                    if (listener != null) {
                        listener.onItemSelected(buttonHandler.getDialog(), buttonHandler.getData(), data, position);
                    }
                }
            };
        } else if (400 == choiceMode || 405 == choiceMode) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            if (listAdapter != null) {
                listView.setAdapter(listAdapter);
                return;
            }
            adapter = new ArrayAdapter(context, android.R.layout.select_dialog_item, android.R.id.text1, itemNames);
            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // Plain lists pass just the item name String, not an Object[] as the
                        // choice modes do, so the selection's type depends on the mode.
                        listener.onItemSelected(buttonHandler.getDialog(), buttonHandler.getData(), itemNames[position], position);
                    }
                }
            };
        }

        // Reached only for the built-in adapters or when no mode matched, in which case both
        // adapter and listener are null.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Returns true when a title or an icon is shown and false when neither is or the layout has no
     * title view; setupContent then hides the whole title container.
     */
    private boolean setupTitleIcon() {
        titleView = window.findViewById(ViewIds.titleViewId);
        if (titleView == null) {
            return false;
        }
        iconView = window.findViewById(ViewIds.iconViewId);
        boolean valid = false;
        if (title != null) {
            valid = true;
            titleView.setText(title);
        } else {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        }

        // An icon resource above 0 wins over a drawable; -1 and 0 fall through to the drawable or
        // to hiding the icon view.
        if (iconId > 0) {
            iconView.setImageResource(iconId);
            valid = true;
        } else if (icon != null) {
            iconView.setImageDrawable(icon);
            valid = true;
        } else if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }

        return valid;
    }

    /**
     * Panels are filled in order: title and icon, extra items, list, message, custom view,
     * buttons. The custom view clears the content panel first, so when both are set only it
     * remains, not the extra items.
     */
    private void setupContent() {
        if (!setupTitleIcon()) {
            View titleContainer = window.findViewById(ViewIds.titleContainer);
            if (titleContainer != null) {
                titleContainer.setVisibility(View.GONE);
            }
        }
        if (itemList != null && itemList.size() > 0) {
            setupExtraItems();
        }
        if (itemNames != null && itemNames.length > 0 || listAdapter != null) {
            setupListView();
        }
        if (message != null) {
            messageView = window.findViewById(ViewIds.messageViewId);
            messageView.setVisibility(View.VISIBLE);
            messageView.setGravity(messageGravity);
            messageView.setText(message);
            // Runs after the text is set so the measured height includes the message.
            adjustContentHeight();
        }
        if (customView != null) {
            // A view can have only one parent, so it is detached from any earlier one, such as
            // from an earlier show(), before being added.
            ViewParent viewParent = customView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(customView);
            }
            LinearLayout panel = window.findViewById(ViewIds.contentPanel);
            panel.removeAllViews();
            // Layout params the caller already set are kept; otherwise the view fills the panel.
            if (customView.getLayoutParams() != null) {
                panel.addView(customView);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                panel.addView(customView, params);
            }
        }
        setupButtons();
    }

    /**
     * Caps the content panel so it fits in the screen height minus the status bar and a fixed
     * dpToPx(108.67f). Example: height 1920, status bar 72 and dpToPx giving 326 leave 1522, so an
     * 1800px panel is capped at 1522 while a 1000px one is left alone.
     */
    private void adjustContentHeight() {
        LinearLayout contentPanel = window.findViewById(ViewIds.contentPanel);
        // Passing 0 for both specs means UNSPECIFIED, so the panel reports its full natural
        // height.
        contentPanel.measure(0, 0);
        int contentHeight = contentPanel.getMeasuredHeight();
        int screenHeight = DisplayInfo.get(context).height;
        int statusbarHeight = DisplayInfo.get(context).statusBarHeight;
        int availableSpace = screenHeight - statusbarHeight - DisplayInfo.get(context).dpToPx(108.67f);
        if (contentHeight > availableSpace) {
            // Only the height in the panel's existing layout params changes; it applies at the
            // next layout pass.
            contentPanel.getLayoutParams().height = availableSpace;
        }
    }

    /**
     * Copies each item's current key and value into extras, so a later call picks up changed
     * values; duplicate keys keep the last item's value.
     */
    Map getExtras() {
        if (itemList != null) {
            Map extrasTmp = new HashMap();
            Iterator iterator = itemList.iterator();
            while (iterator.hasNext()) {
                ExtraItem item = (ExtraItem) iterator.next();
                extrasTmp.put(item.getKey(), item.getValue());
            }
            extras.putAll(extrasTmp);
        }
        return extras;
    }

    /**
     * Window requires requestFeature before setContentView; size and gravity are set before
     * setupContent fills the inflated views.
     */
    public void show() {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(layoutId);
        window.setLayout(width, height);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        window.setAttributes(params);
        setupContent();
    }

    /**
     * These labels become the dialog's buttons: each gets a Message whose what is its index and
     * obj the listener, which handleMessage passes to onButtonClick. A null listener gives a null
     * message, so the click only dismisses if dismissOnClick is set. Keys are overwritten, not
     * cleared, so a shorter second array leaves earlier higher-index buttons.
     */
    public void setItems(String[] items, OnItemSelectedListener listener) {
        this.listener = listener;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                Message message = null;
                if (listener != null) {
                    message = buttonHandler.obtainMessage(i, listener);
                }
                buttons.put(i, new Object[]{items[i], message});
            }
        }
    }

    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Before show() finds the view, only the field is stored; after it, a positive id replaces the
     * image, 0 hides the view and a negative id leaves the view unchanged.
     */
    public void setIconId(int iconId) {
        System.out.println("ICON_ID=" + iconId);
        this.iconId = iconId;
        if (iconView != null) {
            if (iconId > 0) {
                iconView.setImageResource(iconId);
            } else if (iconId == 0) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null drawable is stored but does not clear an image already shown.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (iconView != null && icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setItemList(List itemList) {
        this.itemList = itemList;
    }

    private CharSequence message;

    /**
     * After show() the text is updated in place, but the gravity and height cap from setupContent
     * are not reapplied.
     */
    public void setMessage(CharSequence msg) {
        this.message = msg;
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        }
    }

    private CharSequence title;

    /**
     * Only the text changes, so a title view that show() hid because the title was null stays
     * hidden.
     */
    public void setTitle(CharSequence msg) {
        this.title = msg;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * This data goes to listeners as the second argument for both button and list clicks.
     */
    public void setButtonData(Object data) {
        buttonHandler.setData(data);
    }

    public void setAdapter(ListAdapter adapter) {
        this.listAdapter = adapter;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * checkedItems may be null; the choice click handlers then report every click as unchecked.
     */
    public void setChoiceItems(String[] itemNames, boolean[] checkedItems, int choiceMode) {
        this.itemNames = itemNames;
        this.choiceMode = choiceMode;
        this.checkedItems = checkedItems;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * An entry of the item list: a view added to the content panel, whose value is put into the
     * extras under its key when a button is clicked.
     */
    public interface ExtraItem {
        View getView();

        String getKey();

        Object getValue();
    }

    /**
     * Unset fields keep Java defaults, so iconId 0 passes the >= 0 check in apply and replaces the
     * controller's -1 with 0, which setupTitleIcon also treats as no icon.
     */
    public static class AlertParams {
        public Context context;
        public CharSequence title;
        public CharSequence message;
        public DialogHost.OnItemSelectedListener listener;
        public int iconId;
        public Drawable icon;
        public int layoutId;
        public View customView;
        public boolean cancelable;
        public List itemList;
        /**
         * Button labels passed to setItems, unlike itemNames, which fill the list.
         */
        public String[] items;

        public String[] itemNames;
        public ListAdapter adapter;
        public int choiceMode;
        public boolean[] checkedItems;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Most values pass on only when set, but dismissOnClick, itemList and the listener are
         * always written, nulls included.
         */
        public void apply(AlertController controller) {
            if (controller == null) {
                return;
            }
            if (icon != null) {
                controller.setIcon(icon);
            }
            if (iconId >= 0) {
                controller.setIconId(iconId);
            }
            if (title != null) {
                controller.setTitle(title);
            }

            if (message != null) {
                controller.setMessage(message);
            }

            if (layoutId > 0) {
                controller.setLayoutId(layoutId);
            }

            // choiceMode and checkedItems go over only with a non-empty itemNames or, for
            // choiceMode alone, with an adapter.
            if (itemNames != null && itemNames.length > 0) {
                controller.setChoiceItems(itemNames, checkedItems, choiceMode);
            }

            if (customView != null) {
                controller.setCustomView(customView);
            }

            // When only an adapter is given, this call is what sets the choice mode.
            if (adapter != null) {
                controller.setAdapter(adapter);
                controller.setChoiceMode(choiceMode);
            }
            controller.setDismissOnClick(cancelable);
            controller.setItemList(itemList);
            controller.setItems(items, listener);
            controller.setListener(listener);
        }
    }

    /**
     * Built with Handler's no-arg constructor, so it runs on the looper of the thread that created
     * the controller, and button callbacks arrive after the click handler returns. The dialog is
     * held through a WeakReference, so the handler does not keep it alive.
     */
    private static final class ButtonHandler extends Handler {
        private WeakReference dialogRef;
        private Object data;

        public ButtonHandler(DialogHost dialog) {
            this.dialogRef = new WeakReference(dialog);
        }

        public DialogHost getDialog() {
            return (DialogHost) dialogRef.get();
        }

        public Object getData() {
            return data;
        }

        public void setData(Object dt) {
            this.data = dt;
        }

        @Override
        public void handleMessage(Message msg) {
            // what -1 is the dismiss message from buttonClickListener; any other value is a button
            // index from setItems whose obj is the listener.
            if (msg.what != -1) {
                ((OnItemSelectedListener) msg.obj).onButtonClick((DialogHost) dialogRef.get(), data, ((DialogHost) dialogRef.get()).getExtras(), msg.what);
                return;
            } else {
                ((DialogHost) dialogRef.get()).dismiss();
                return;
            }
        }
    }

    /**
     * Sends a copy made by Message.obtain, because the tag message is reused on every click and a
     * Message cannot be sent twice. With dismissOnClick, the button message is queued before the
     * -1 dismiss, so the listener runs first.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = (Message) v.getTag();
            if (m != null) {
                Message.obtain(m).sendToTarget();
            }
            if (dismissOnClick) {
                buttonHandler.obtainMessage(-1).sendToTarget();
            }
        }
    };
}
