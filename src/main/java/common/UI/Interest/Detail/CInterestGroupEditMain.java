/*
 * Lets the user rename the existing interest groups and save them. When the view is first attached
 * to a window, it inflates its layout, wires up the confirm button and loads the groups from
 * InterestGroupManager on a background task. The loaded groups are rendered as one editable row
 * plus one dashed divider per group. On confirm, the row texts are read back by position and
 * written into the same mGroupList entries. The list is then saved through the manager, and the
 * hosting Activity finishes with RESULT_OK. mGroupList is shared by the load task, the rendered
 * rows and the save step, and its order is what ties each row to its group.
 */
package common.UI.Interest.Detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import common.Data.CInterestGroupInfo;
import common.Data.InterestGroupManager;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CInterestGroupEditMain extends CBaseView {

    /**
     * Groups in display order. Row k of mGroupListView edits entry k, so saving depends on this
     * list not being reordered after the rows are built.
     */
    private List<CInterestGroupInfo> mGroupList = new ArrayList<CInterestGroupInfo>();
    private LinearLayout mGroupListView;
    private Button mConfirmButton;
    private Context mContext;

    public CInterestGroupEditMain(Context context) {
        super(context);
        this.mContext = context;
    }

    public CInterestGroupEditMain(Context context, Bundle options) {
        super(context, options);
        this.mContext = context;
    }

    public CInterestGroupEditMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Loads the groups off the UI thread and rebuilds the rows in view(). It returns at once while
     * the progress indicator is showing, so a second call during a load does not start another
     * task.
     */
    private void getData() {
        if (isShowProgress()) {
            return;
        }
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run() {
                // Cleared before refilling so that repeated loads do not append duplicates.
                mGroupList.clear();
                mGroupList.addAll(InterestGroupManager.getInstance().getGroups(mContext));
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                hideProgress();
                mGroupListView.removeAllViews();
                // A code of 0 is treated as success; any other code leaves the container empty and
                // shows result.message in an alert.
                if (result.code == 0) {
                    Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.int_list_bg_dashline);
                    BitmapDrawable bgDrawable = new BitmapDrawable(mContext.getResources(), bg);
                    // One tiled drawable and one layout params object (full width, 0.66dp high)
                    // are shared by every divider added below.
                    bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    LinearLayout.LayoutParams divierLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 0.66f));

                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    for (int i = 0, size = mGroupList.size(); i < size; i++) {
                        CInterestGroupInfo info = mGroupList.get(i);
                        View view = inflater.inflate(R.layout.ui_interest_detail_edit_group_list_row, null, false);
                        EditText textEdit = (EditText) view.findViewById(R.id.group_edit);
                        textEdit.setText(info.groupName);
                        // Each group adds exactly two children, row then divider. With 3 groups
                        // the container holds 6 children, with rows at 0, 2 and 4.
                        mGroupListView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        View divider = new View(mContext);
                        divider.setBackgroundDrawable(bgDrawable);
                        // This tag is how saveInterestGroup tells dividers from rows when reading
                        // the names back.
                        divider.setTag("divider");
                        mGroupListView.addView(divider, divierLp);
                    }
                } else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[] {task});
    }

    /**
     * Runs from onFirstAttachedToWindow. The load starts only after mGroupListView is assigned,
     * because view() writes into it.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.ui_interest_detail_edit_group_main, null, false);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mGroupListView = (LinearLayout) view.findViewById(R.id.group_list_view);
        mConfirmButton = (Button) view.findViewById(R.id.confirm_btn);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setClickable(false);
                saveInterestGroup();
                v.setClickable(true);
            }
        });
        getData();
    }

    private void saveInterestGroup() {
        // Halving the child count gives the row count. Saving proceeds only when that count is
        // positive and matches mGroupList, so after an empty or failed load the button does
        // nothing.
        int size = mGroupListView.getChildCount();
        int filterSize = size / 2;
        boolean validate = false;
        if (filterSize > 0 && filterSize == mGroupList.size()) {
            String[] groupName = new String[filterSize];
            size = mGroupListView.getChildCount();
            for (int i = 0; i < size; i++) {
                View view = mGroupListView.getChildAt(i);
                if ("divider".equals(view.getTag())) {
                    continue;
                }
                // Rows sit at even indexes, so i / 2 maps children 0, 2 and 4 to names 0, 1 and 2.
                int index = i / 2;
                EditText editText = (EditText) view.findViewById(R.id.group_edit);
                groupName[index] = editText.getText().toString();
                // The first blank or whitespace-only name stops the scan with validate false and
                // moves focus to that field; names after it are not read.
                if (groupName[index] == null || groupName[index].trim().length() == 0) {
                    validate = false;
                    editText.requestFocus();
                    break;
                } else {
                    validate = true;
                }
            }
            if (validate) {
                for (int i = 0; i < filterSize; i++) {
                    CInterestGroupInfo info = mGroupList.get(i);
                    info.groupName = groupName[i];
                }
                InterestGroupManager.getInstance().saveGroups(mContext, mGroupList);
                ToastUtils.showToastWithDuration(mContext, "그룹명이 저장되었습니다.", Toast.LENGTH_SHORT);
                // The context must be an Activity for this cast to succeed.
                Activity activity = (Activity) mContext;
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
            // Reached only when some name was blank.
            DialogHelper.showAlert(mContext, "그룹명을 입력하세요.", 0);
        }
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }
}
