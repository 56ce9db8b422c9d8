/*
 * Builds a 24 dp list section header with a background image and one grey, vertically centered
 * title label 10 dp from the left. showTitle and setTitle both only set the label text, so either
 * works once the constructor has built the layout.
 */
package ui.mcc;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.ViewUtils;

public class SectionHeaderView extends RelativeLayout {
    private TextView titleLabel;

    public SectionHeaderView(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {
        // AbsListView.LayoutParams is the type a list view expects for its item views.
        setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getContext(),24)));

        setBackgroundDrawable(ViewUtils.loadDrawable(getContext(), "tableview_sectionheader_background.png"));

        titleLabel = new TextView(getContext());
        titleLabel.setTextSize(14);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = ViewUtils.dpToPx(getContext(),10);
        titleLabel.setLayoutParams(params);
        titleLabel.setGravity(Gravity.LEFT);
        titleLabel.setTextColor(0xff929292);
        // setGravity replaces rather than combines, so this CENTER_VERTICAL overrides the LEFT set
        // just above.
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleLabel);
    }

    public void showTitle(String title) {
        setTitle(title);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
