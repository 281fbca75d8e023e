/*
 * Base for fragments that share a loading ProgressDialog and record the screen size in pixels; the
 * other hooks are empty so subclasses can override them. initDatas creates the dialog, and
 * showProgress shows or hides it. releaseProgress or onDestroy dismisses it and drops the
 * reference.
 */
package com.nornezo.xinjiang.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.unicom.idiandian.R;

/**
 * [基类]
 */
public abstract class BaseFragment extends Fragment {
	private final static String TAG = "BaseFragment";
    protected ProgressDialog mProgress;

    protected FrameLayout mContentFrame;

    protected View mRemoteView;

    private AlertDialog.Builder mDialogBuilder;

    private AlertDialog mAlertDialog;

    private int mScreenWidth;
    
    private int mScreenHeight;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because the window manager lookup needs getActivity() to return an attached
        // activity.
        getScreenWidthAndHeight();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
            // Dismissing before the fragment is destroyed keeps the dialog from staying on screen.
            if(mProgress!=null){
                mProgress.dismiss();
                mProgress=null;
            }
        super.onDestroy();
    }



    protected void initActionBar() {
    }

    protected void initViews() {
        // do nothing
    }


    protected void initDatas() {
        // Until this runs, mProgress is null and showProgress does nothing.
        mProgress = new ProgressDialog(getActivity());
        mProgress.setTitle("");
        mProgress.setMessage(getString(R.string.player_loading_msg));
        mProgress.setIndeterminate(true);
        getScreenWidthAndHeight();
    }

    public void setData(Object obj, String cid, int type) {}

    public void setAdVisibility(boolean isShow) {}

    protected void showProgress(boolean isShow) {
        if (mProgress != null) {
            if (isShow) {
                mProgress.show();
            } else {
                mProgress.dismiss();
            }
        }
    }

    /**
     * After this, showProgress does nothing until initDatas builds a new dialog.
     */
    protected void releaseProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
    protected void initTitleBar() {}

    protected void initEvents() {}


    private void getScreenWidthAndHeight()
    {
    	// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		// Stores the display size in pixels as reported by the default display's metrics.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
    }
}
