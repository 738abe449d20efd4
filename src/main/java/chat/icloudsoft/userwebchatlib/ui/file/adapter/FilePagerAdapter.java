/*
 * Serves the three tabs of a pager and fills them by scanning external storage.
 * setFileListListener stores the listener and starts a background thread that walks the storage
 * tree, sorting each visible file into apk, document or other by extension. The lists are posted
 * to the main thread and handed to the fragments, then the listener is told. The fragments are
 * created once and returned for their positions, so setFileTabListener reaches all three tabs.
 * Each call to setFileListListener starts a fresh scan.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import chat.icloudsoft.userwebchatlib.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.file.fragment.ApkFragment;
import chat.icloudsoft.userwebchatlib.ui.file.fragment.DocFragment;
import chat.icloudsoft.userwebchatlib.ui.file.fragment.OtherFragment;

/**
 * The three tabs of the file list (apk files, documents, other files). Once the file list
 * listener is set, the external storage is searched off the main thread; the files found go to
 * the tabs and the listener hears that the lists are ready.
 */
public class FilePagerAdapter extends FragmentPagerAdapter {
    /**
     * Lower-case extensions without the dot; they are matched against the lower-cased file name.
     */
    private static final List<String> DOC_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps");
    /**
     * The root is depth 0, and folders at depth 6 are listed but their subfolders are not entered.
     */
    private static final int MAX_DEPTH = 6;

    private final Context mContext;
    private final ApkFragment mApkFragment = new ApkFragment();
    private final DocFragment mDocFragment = new DocFragment();
    private final OtherFragment mOtherFragment = new OtherFragment();
    private OnFileListListener mFileListListener;

    public interface OnFileListListener {
        void onFileListLoaded();
    }

    /** hears a file tapped in any of the tabs */
    public interface OnFileTabListener extends ApkFragment.OnApkClickListener,
            DocFragment.OnDocClickListener, OtherFragment.OnOtherClickListener {
    }

    public FilePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return mApkFragment;
        } else if (position == 1) {
            return mDocFragment;
        }
        return mOtherFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public void setFileTabListener(OnFileTabListener listener) {
        mApkFragment.setOnApkClickListener(listener);
        mDocFragment.setOnDocClickListener(listener);
        mOtherFragment.setOnOtherClickListener(listener);
    }

    public void setFileListListener(OnFileListListener listener) {
        mFileListListener = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These lists are filled only on the worker thread and handed over through the
                // post, so the fragments never see a half-filled list.
                final List<FileBean> apks = new ArrayList<>();
                final List<FileBean> docs = new ArrayList<>();
                final List<FileBean> others = new ArrayList<>();
                File root = Environment.getExternalStorageDirectory();
                // With a null root the scan is skipped, but the empty lists are still posted and
                // the listener still fires.
                if (root != null) {
                    collect(root, 0, apks, docs, others);
                }
                // Fragment updates and the listener run on the main looper, where views may be
                // touched.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        mApkFragment.setFiles(apks);
                        mDocFragment.setFiles(docs);
                        mOtherFragment.setFiles(others);
                        // The field is read at post time, so the listener from the latest call
                        // hears every finished scan.
                        if (mFileListListener != null) {
                            mFileListListener.onFileListLoaded();
                        }
                    }
                });
            }
        }).start();
    }

    private static void collect(File dir, int depth, List<FileBean> apks, List<FileBean> docs, List<FileBean> others) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder, which is then skipped silently.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    collect(file, depth + 1, apks, docs, others);
                }
                continue;
            }
            FileBean bean = new FileBean();
            bean.path = file.getAbsolutePath();
            bean.size = file.length();
            String name = file.getName().toLowerCase();
            // The text after the last dot is used. "Report.Final.PDF" gives "pdf" and a document,
            // "README" gives "" and other, and "app.apk" goes to apks.
            String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
            if ("apk".equals(type)) {
                apks.add(bean);
            } else if (DOC_TYPES.contains(type)) {
                docs.add(bean);
            } else {
                others.add(bean);
            }
        }
    }
}
