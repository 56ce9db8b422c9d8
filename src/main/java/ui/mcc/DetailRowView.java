/*
 * Builds a fixed-height list row with a title at the left and a value at the right, both
 * vertically centered. The constructor builds both labels in code, converting dp sizes to pixels
 * through DisplayInfo. setTexts later replaces both strings without rebuilding the layout.
 */
package ui.mcc;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DisplayInfo;

public class DetailRowView extends RelativeLayout {
    private TextView titleLabel;
    private TextView valueLabel;

    public DetailRowView(Context context, String title, String value) {
        super(context);
        buildLayout(title, value);
    }

    private void buildLayout(String title, String value) {
        // AbsListView.LayoutParams is the type a list view expects for its item views. The row is
        // 40 dp tall whatever its text.
        setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayInfo.get(getContext()).dpToPx(40)));

        titleLabel = new TextView(getContext());
        titleLabel.setTextSize(16);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is held 15 dp in from the left edge.
        params.leftMargin = DisplayInfo.get(getContext()).dpToPx(15);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        titleLabel.setLayoutParams(params);
        titleLabel.setText(title);
        titleLabel.setTextColor(0xff333333);
        addView(titleLabel);

        valueLabel = new TextView(getContext());
        valueLabel.setTextSize(16);
        RelativeLayout.LayoutParams valueParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParam.addRule(RelativeLayout.CENTER_VERTICAL);
        valueParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The value is held 40 dp in from the right edge.
        valueParam.rightMargin = DisplayInfo.get(getContext()).dpToPx(40);
        valueLabel.setLayoutParams(valueParam);
        valueLabel.setText(value);
        // The value uses a blue text colour, distinct from the dark grey title.
        valueLabel.setTextColor(0xff507daf);
        valueLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(valueLabel);
        updateTexts(title, value);
    }

    /**
     * Only the label texts change; colours, sizes and margins set in buildLayout stay.
     */
    private void updateTexts(String title, String value) {
        titleLabel.setText(title);
        valueLabel.setText(value);
    }

    public void setTexts(String title, String value) {
        updateTexts(title, value);
    }
}
