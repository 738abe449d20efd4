package com.evrodor.module.mother.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.module.base.ui.ShareActivity;

import java.util.Locale;

/**
 * The support ("助力") offer of a paid course: sharing it with stat.shareFreeQty friends unlocks it
 * for free (LessonDetail.isSupportSuccess); the share button shares the course's page.
 */
public class HoldingAttackDialog extends DialogFragment {

    private LessonDetail lessonDetail;
    private String courseCode;

    public HoldingAttackDialog() {
    }

    public HoldingAttackDialog(LessonDetail lessonDetail, String courseCode) {
        this.lessonDetail = lessonDetail;
        this.courseCode = courseCode;
        // Kept in the arguments too: a dialog recreated after rotation or a process restore comes
        // back through the empty constructor.
        Bundle args = new Bundle();
        args.putSerializable("lesson_detail", lessonDetail);
        setArguments(args);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "holding_attack_" + courseCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (lessonDetail == null && getArguments() != null) {
            lessonDetail = (LessonDetail) getArguments().getSerializable("lesson_detail");
        }
        int qty = lessonDetail != null && lessonDetail.stat != null ? lessonDetail.stat.shareFreeQty : 0;
        return new AlertDialog.Builder(getActivity())
                .setMessage(String.format(Locale.CHINESE, "分享给%d位好友助力，即可免费看课程", qty))
                .setPositiveButton("去分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lessonDetail != null && lessonDetail.attributes != null) {
                            ShareActivity.startShare(getActivity(), new int[]{1, 3}, lessonDetail.title, lessonDetail.summary,
                                    lessonDetail.attributes.shareUrl, lessonDetail.imgUrl);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
