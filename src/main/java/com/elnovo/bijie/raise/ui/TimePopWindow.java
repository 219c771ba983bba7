/*
 * Full-screen popup that lists project types, each with its count, and shows a check image on the
 * row at the current index. The caller supplies the list, the item click listener and the starting
 * index. changeChecked moves the check by rebuilding the adapter with the new index.
 */
package com.elnovo.bijie.raise.ui;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.market.model.ProjectType;

import java.util.List;

/**
 * 选择项目类型的弹框
 */
public class TimePopWindow extends PopupWindow {

    private View conentView = null;

    private Activity mActivity;
    /**
     * Position whose row shows the check image; convert reads it each time a row is bound.
     */
    private int mIndex;
    private List<ProjectType> mProjectTypeArray;
    private ListView type_list;
    private IntentFilter filter;
    private CommonAdapter mCommonAdapter;

    public TimePopWindow(final Activity context, List<ProjectType> projectTypeArray, AdapterView.OnItemClickListener mOnItemClickListener, int index) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = context;
        mIndex = index;
        mProjectTypeArray = projectTypeArray;
        filter = new IntentFilter();
        filter.addAction(APPConfig.ORTHER_PROJECT_TYPE);


        conentView = inflater.inflate(R.layout.popupwindow_project_type, null);
        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A background drawable lets the focus and outside-touch settings dismiss the popup; the
        // colour is fully transparent, so the layout's own look is unchanged.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        type_list = (ListView) conentView.findViewById(R.id.type_list);
        // Item clicks go straight to the caller's listener; the popup itself neither updates
        // mIndex nor dismisses on a click.
        type_list.setOnItemClickListener(mOnItemClickListener);
        setAdapter();
    }

    @Override
    public void showAsDropDown(View parent) {
        super.showAsDropDown(parent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Builds a new adapter over the same list on each call, so every row is rebound with the
     * current mIndex.
     */
    private void setAdapter() {
        mCommonAdapter = new CommonAdapter<ProjectType>(mActivity,
                R.layout.item_poject_list_layout, mProjectTypeArray) {

            @Override
            public void convert(ViewHolder helper, ProjectType item) {

                // Position 0 is labelled as all types whatever its name; for example, a first item
                // with count 12 shows 全部(12), and other rows show name(count).
                if (helper.getPosition() == 0) {
                    helper.setText(R.id.type_name, "全部" + "(" + item.getCum() + ")");
                } else {
                    helper.setText(R.id.type_name, item.getName() + "(" + item.getCum() + ")");
                }

                // The check image is hidden on every row except the selected index, which shows it
                // again when a hidden row is reused for it.
                if (helper.getPosition() != mIndex) {
                    helper.getView(R.id.type_img).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.type_img).setVisibility(View.VISIBLE);
                }
            }
        };
        type_list.setAdapter(mCommonAdapter);
    }

    /**
     * Callers must call this for the check to move after a selection; for example,
     * changeChecked(2) redraws the list with only row 2 checked.
     */
    public void changeChecked(int index) {
        mIndex = index;
        setAdapter();
    }


}
