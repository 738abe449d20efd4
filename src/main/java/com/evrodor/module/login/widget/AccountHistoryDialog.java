/*
 * Shows the given history accounts as a checkable list in a recycler dialog and reports the user's
 * pick to an OnAccountSelectListener. showDialog wraps the shared account list in an
 * AccountAdapter, sizes the dialog by row count and wires confirm, back and cancel to the
 * listener. Tapping a row flips the public `selected` flags on the HistoryAccount objects
 * themselves, so the caller's list entries carry the selection state. The adapter keeps the last
 * tapped account, and confirm reads it from there.
 */
package com.evrodor.module.login.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.RecyclerDialog;
import com.evrodor.yeemiao.R;

import java.util.List;

public class AccountHistoryDialog {

    private List<HistoryAccount> accounts;

    private boolean cancelable = true;

    private Activity activity;

    public AccountHistoryDialog(Activity activity, List<HistoryAccount> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    public void showDialog(final OnAccountSelectListener listener) {

        final AccountAdapter adapter = new AccountAdapter(accounts);

        RecyclerDialog.RecyclerDialogBuilder builder = new RecyclerDialog.RecyclerDialogBuilder(activity);

        builder.setAdapter(adapter);

        builder.setCancelable(cancelable);

        // Height grows one row dimension per account and stops at four rows: 2 accounts give 2
        // rows, and 7 accounts give 4 rows with the rest scrolled. An empty list gives a height of
        // 0.
        int maxHeight = activity.getResources().getDimensionPixelSize(R.dimen.c8) * Math.min(accounts.size(), 4);
        builder.setContentHeight(maxHeight);

        builder.setTitle("该手机号有以下历史账号\n请选择一个登录:")
                .setConfirmText("登录")
                .setConfirmStyle(R.style.g0)
                .setCancelText("取消")
                .setCancelStyle(R.style.fz)
                .setCallback(new DialogListener.DialogCallback() {

                    @Override
                    public boolean onConfirm() {
                        // Null if no row was tapped; the listener is still called and receives
                        // that null.
                        HistoryAccount selectedAccount = adapter.getSelectedAccount();

                        if (listener != null) {
                            listener.onSelected(selectedAccount);
                        }

                        // Returns true exactly when no account was picked, and false otherwise.
                        return selectedAccount == null;
                    }

                    @Override
                    public boolean onBack() {

                        // Back and cancel both report onDismissed before falling through to the
                        // callback's default handling.
                        if (listener != null) {
                            listener.onDismissed();
                        }
                        return super.onBack();
                    }

                    @Override
                    public boolean onCancel() {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                        return super.onCancel();
                    }
                });

        builder.buildDialog().show();

    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    private class AccountAdapter extends BaseRecyclerAdapter {

        private HistoryAccount selectedAccount;

        AccountAdapter(List<HistoryAccount> dataList) {
            super(dataList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAccount((AccountViewHolder) holder, position);
        }

        HistoryAccount getSelectedAccount() {
            return selectedAccount;
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AccountViewHolder holder = new AccountViewHolder(inflate(R.layout.pw, parent));
            // The check box is only a display of `selected`, so taps fall through to the row's
            // click listener below.
            holder.checkBox.setClickable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the HistoryAccount set in bindAccount; it stays null if the row
                    // was bound to a null item.
                    HistoryAccount historyAccount = (HistoryAccount) v.getTag();
                    if (historyAccount != null) {
                        select(historyAccount);
                    }
                }
            });
            return holder;
        }

        private void select(HistoryAccount account) {
            // Tapping the current pick again does nothing, so a picked account cannot be unpicked
            // by tapping it.
            if (account == selectedAccount) {
                return;
            }
            // Flags are flipped, not set, so the new account and the previous pick each change
            // state. An account that already arrived with `selected` true would be turned off
            // here.
            account.selected = !account.selected;
            if (selectedAccount != null) {
                selectedAccount.selected = !selectedAccount.selected;
            }
            selectedAccount = account;

            // Two rows change at once, so the whole list is redrawn rather than a single item.
            notifyDataSetChanged();
        }

        public void bindAccount(AccountViewHolder holder, int position) {
            HistoryAccount account = (HistoryAccount) getItem(position);
            if (account != null) {
                holder.nameView.setText(account.nickname);
                holder.summaryView.setText(String.format("儿童:%s", account.getHistorySummary()));
                holder.checkBox.setChecked(account.selected);
                // The tag is reset on every bind because holders are recycled across positions.
                holder.itemView.setTag(account);
            }
        }
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView summaryView;
        private CheckBox checkBox;

        AccountViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.ag5);
            summaryView = itemView.findViewById(R.id.hx);
            checkBox = itemView.findViewById(R.id.a7l);
        }
    }

    public interface OnAccountSelectListener {
        void onSelected(HistoryAccount account);

        void onDismissed();
    }

    public static class HistoryAccount {
        public String phone;
        public String nickname;
        public String[] histories;
        public boolean selected;
        private final int maxDisplay = 2;

        public HistoryAccount(String phone, String nickname, String[] histories) {
            this.phone = phone;
            this.nickname = nickname;
            this.histories = histories;
        }

        /**
         * Null or empty histories give "无". One entry is returned as is, two give "a;b", and three
         * or more keep only the first and last, so ["A","B","C","D"] gives "A...D".
         */
        public String getHistorySummary() {
            StringBuilder sb = new StringBuilder();
            if (histories != null) {
                if (histories.length == 1) {
                    sb.append(histories[0]);
                } else if (histories.length == 2) {
                    // Here length is 2, the same as maxDisplay, so both entries are written, with
                    // ";" only between them.
                    for (int i = 0; i < maxDisplay; i++) {
                        sb.append(histories[i]);
                        if (i < histories.length - 1) {
                            sb.append(";");
                        }
                    }
                } else if (histories.length > 2) {
                    sb.append(histories[0]);
                    sb.append("...");
                    sb.append(histories[histories.length - 1]);
                } else {
                    sb.append("无");
                }
            } else {
                sb.append("无");
            }

            return sb.toString();
        }
    }

}
