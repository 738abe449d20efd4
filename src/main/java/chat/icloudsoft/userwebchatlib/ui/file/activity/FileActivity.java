/*
 * Hosts the file picker screen: a top bar with a back button and a ViewPager of file tabs driven
 * by FilePagerAdapter and kept in step with a TitleTabView. A loading dialog is shown while the
 * pager is built. List and tab events from the adapter go to FileListListener and FileTabListener,
 * both given this activity.
 */
package chat.icloudsoft.userwebchatlib.ui.file.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.file.adapter.FilePagerAdapter;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.widget.view.TitleTabView;
import chat.icloudsoft.userwebchatlib.widget.view.TopMenuBar;
import chat.icloudsoft.userwebchatlib.widget.view.LoadingDialog;

public class FileActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    TitleTabView titleTab;
    TopMenuBar topMenu;
    LoadingDialog loadingDialog;
    /**
     * Static, so one listener is shared by every FileActivity instance.
     */
    static OnFileSelectedListener fileListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_layout);
        initView();
    }

    private void initView(){
        viewPager = (ViewPager) findViewById(R.id.activity_file_layout_viewpager);
        titleTab = (TitleTabView) findViewById(R.id.activity_file_layout_ttv);
        topMenu = (TopMenuBar)findViewById(R.id.activity_file_layout_top_menu);
        // The views must be looked up before these setup calls, which use them.
        setupTopMenu();
        setupViewPager();
    }

    private void setupTopMenu(){
        topMenu.setTitle("文件列表");
        Button btnLeftMenu = topMenu.getLeftButton();
        btnLeftMenu.setBackground(getResources().getDrawable(R.drawable.selector_icon_top_back_btn));
        btnLeftMenu.setOnClickListener(this);
    }

    private void setupViewPager(){
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        FragmentManager fm = getSupportFragmentManager();
        FilePagerAdapter mPagerAdapter = new FilePagerAdapter(fm, this);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so tab fragments are not
        // rebuilt when swiping.
        viewPager.setOffscreenPageLimit(3);
        titleTab.setTitles(R.array.file_title_tab_view);
        titleTab.setViewPager(viewPager);
        // Highlights the first tab to match setCurrentItem(0).
        titleTab.setTitleItem(0);
        mPagerAdapter.setFileListListener(new FileListListener(this));
        mPagerAdapter.setFileTabListener(new FileTabListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's left button is handled, and the activity is popped from
        // ActivityManager's stack before finish.
        if (v.getId() == R.id.title_btn_left) {
            ActivityManager.popStackActivity(this);
            finish();
        }
    }

    public interface OnFileSelectedListener{
        public void onFileSelected(FileBean selectedFile);
    }
}
