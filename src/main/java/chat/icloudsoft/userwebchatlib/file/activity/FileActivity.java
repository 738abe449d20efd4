/*
 * Shows the file list screen, with a top bar holding a back button, a ViewPager of file tabs fed
 * by FilePagerAdapter, and a TitleTabView bound to that pager. onCreate first finds the three
 * views and then sets up the top bar before the tabs. A LoadingDialog is shown at the start of tab
 * setup. The static fileSelectListener is one value shared by every FileActivity instance.
 */
package chat.icloudsoft.userwebchatlib.file.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.activity.BaseActivity;
import chat.icloudsoft.userwebchatlib.bean.FileBean;
import chat.icloudsoft.userwebchatlib.file.adapter.FilePagerAdapter;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.view.LoadingDialog;
import chat.icloudsoft.userwebchatlib.view.TitleTabView;
import chat.icloudsoft.userwebchatlib.view.TopMenuBar;

public class FileActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    TitleTabView titleTabView;
    TopMenuBar topMenuBar;
    LoadingDialog loadingDialog;
    /**
     * Static, so every FileActivity instance reads and writes the same listener.
     */
    static OnFileSelectListener fileSelectListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_layout);
        viewPager = (ViewPager) findViewById(R.id.activity_file_layout_viewpager);
        titleTabView = (TitleTabView) findViewById(R.id.activity_file_layout_ttv);
        topMenuBar = (TopMenuBar) findViewById(R.id.activity_file_layout_top_menu);
        // Both init methods use the views found just above, so they must run after the
        // findViewById calls.
        initTopMenu();
        initFileTabs();
    }

    private void initTopMenu() {
        topMenuBar.setTitleText("文件列表");
        Button leftButton = topMenuBar.getLeftButton();
        leftButton.setBackground(getResources().getDrawable(R.drawable.selector_icon_top_back_btn));
        leftButton.setOnClickListener(this);
    }

    private void initFileTabs() {
        // The dialog is kept in a field so it can still be reached after this method returns.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FilePagerAdapter mPagerAdapter = new FilePagerAdapter(fragmentManager, this);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        titleTabView.setTitles(R.array.file_title_tab_view);
        titleTabView.setViewPager(viewPager);
        // Selects title 0 to match the pager's current item 0 set above.
        titleTabView.setTitleItem(0);
        // Each listener is built with this activity, then handed to the adapter through
        // setOnFileClickListener.
        PagerApkSelectListener apkFileClick = new PagerApkSelectListener(this);
        mPagerAdapter.setOnFileClickListener(apkFileClick);
        PagerOtherSelectListener otherFileClick = new PagerOtherSelectListener(this);
        mPagerAdapter.setOnFileClickListener(otherFileClick);
    }


    @Override
    public void onClick(View view) {
        // Only the top bar's left button is handled; clicks on any other view do nothing.
        if (view.getId() == R.id.title_btn_left) {
            ActivityManager.popStackActivity(this);//从栈中移除当前的Activity
            finish();
        }
    }

    /**
     * Receives the FileBean the user picked; the static fileSelectListener field holds one of
     * these.
     */
    public interface OnFileSelectListener {
        public void onFileSelected(FileBean fileBean);
    }
}
