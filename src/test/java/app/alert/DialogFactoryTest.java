/*
 * Shows the app's dialogs on a Robolectric screen and reads them back through their view ids: the
 * title, the message row, and the buttons found in the button panel. After each click the main
 * looper is idled, so work the click posted has run before the result is checked. The first test
 * expects a button click to reach the activity as a permission request built from the dialog's
 * extras. The second expects the listener to get the dialog's data and the button index. The third
 * expects a single-choice list to keep the clicked row checked in the caller's array while rows
 * scroll in and out of view.
 */
package app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolia.screenshot.activity.main.TestActvity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import permission.PermissionRequest;

/** The app's own dialogs: title, message, buttons, and the click reaching the screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    /**
     * Collects the panel's direct children that are Buttons, in child order; other children are
     * skipped, so an index into the result counts buttons only, not panel positions.
     */
    static List<Button> buttons(DialogHost dialog) {
        ViewGroup panel = dialog.findViewById(R.id.button_panel);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof Button) {
                buttons.add((Button) panel.getChildAt(i));
            }
        }
        return buttons;
    }

    @Test
    public void textDialogShowsItsPartsAndAClickReachesTheScreen() {
        TestActvity screen = Robolectric.buildActivity(TestActvity.class).setup().get();
        DialogHost dialog = screen.showDialog("权限申请", "需要存储权限", new String[]{"暂不", "授权"},
                "apply_permission_function");
        assertEquals("权限申请", ((TextView) dialog.findViewById(R.id.title_view_id)).getText().toString());
        TextView message = dialog.findViewById(R.id.message_view_id);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("需要存储权限", message.getText().toString());
        List<Button> buttons = buttons(dialog);
        assertEquals(2, buttons.size());
        assertEquals("暂不", buttons.get(0).getText().toString());

        PermissionRequest.PermissionItem item = new PermissionRequest.PermissionItem();
        item.permission = "android.permission.CAMERA";
        item.requestCode = 7;
        // The item goes into the dialog's extras before the click, so the requestCode 7 checked
        // below can only have come from here.
        dialog.getExtras().put("permission", item);
        buttons.get(1).performClick(); // index 1 of this dialog asks for the permission
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyMessageShowsNoMessageRowAndTheListenerGetsTheIndex() {
        TestActvity screen = Robolectric.buildActivity(TestActvity.class).setup().get();
        final Object[] got = new Object[2];
        // Built directly rather than through a screen method; the empty message must hide the
        // message row, and the last argument is what the listener receives as data.
        DialogHost dialog = DialogFactory.createTextDialog(screen, 0, 0, "标题", "", new String[]{"甲", "乙"},
                new DialogHost.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(DialogHost d, Object data, Object item, int position) {
                    }

                    @Override
                    public void onButtonClick(DialogHost d, Object data, Map extras, int which) {
                        got[0] = data;
                        got[1] = which;
                    }
                }, "tag");
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.message_view_id).getVisibility());
        buttons(dialog).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tag", got[0]);
        assertEquals(0, got[1]);
    }

    @Test
    public void singleChoiceKeepsThePickedRowWhenThePresetRowScrollsIntoView() {
        TestActvity screen = Robolectric.buildActivity(TestActvity.class).setup().get();
        String[] names = new String[40];
        for (int i = 0; i < names.length; i++) {
            names[i] = "项" + i;
        }
        boolean[] checked = new boolean[names.length];
        // Only row 35 starts checked, far enough down that it is off screen when the list first
        // lays out, which the assertion below confirms.
        checked[35] = true;
        DialogHost dialog = new DialogHost(screen);
        AlertController.AlertParams params = new AlertController.AlertParams(screen);
        params.itemNames = names;
        params.checkedItems = checked;
        params.choiceMode = 401; // single choice
        params.apply(dialog.getAlert());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.list_view_id);
        assertTrue(list.getLastVisiblePosition() < 35);
        // Clicks row 1; the scrolls that follow rebind the preset row's view and then row 1's, and
        // the check must not move back to 35 during either.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.setSelection(35); // the preset row comes into view
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(0); // and the picked row again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCheckedItemPosition());
        // The caller's checked array must follow the click: row 1 set and the preset row cleared.
        assertTrue(checked[1]);
        assertFalse(checked[35]);
    }
}
