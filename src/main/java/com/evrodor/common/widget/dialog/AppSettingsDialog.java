/*
 * Builds and shows a prompt that asks the user to open this app's system details settings page,
 * and starts that page for a result when the positive button is pressed. SettingsDialogBuilder
 * collects the texts, a request code and a SettingsCallback from an Activity or Fragment host,
 * fills in defaults in build, and passes them to the private constructor. show creates a
 * SettingsPromptDialog, copies the texts into its views and registers this object as its button
 * listener. The prompt forwards each button tap here as BUTTON_POSITIVE or BUTTON_NEGATIVE and
 * then dismisses itself. Only the four texts and the request code go through Parcelable; the host,
 * context and callback do not.
 */
package com.evrodor.common.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.evrodor.yeemiao.R;

/**
 * describe：弹窗
 * <p>
 */
public class AppSettingsDialog implements DialogInterface.OnClickListener, Parcelable {

    /**
     * The request code build uses when the caller gives none above 0. A host's onActivityResult
     * can compare against it.
     */
    public static final int REQUEST_CODE = 16061;

    public interface SettingsCallback {
        void onConfirm();
        void onCancel();
    }


    public static class SettingsDialogBuilder {
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        /**
         * Either the Activity or the Fragment passed in, kept as Object and checked with
         * instanceof when the settings page is started.
         */
        private final Object host;
        private final Context context;

        /**
         * -1 marks an unset code, and build replaces any value of 0 or below with REQUEST_CODE.
         */
        private int requestCode = -1;

        private SettingsCallback callback;

        public SettingsDialogBuilder(@NonNull Activity activity) {
            this.host = activity;
            this.context = activity;
        }

        public SettingsDialogBuilder(@NonNull Fragment fragment) {
            this.host = fragment;
            // Fragment.getContext returns null while the fragment is not attached, so the
            // resource-id setters and build need an attached fragment.
            this.context = fragment.getContext();
        }

        @NonNull
        public SettingsDialogBuilder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setMessage(@StringRes int message) {
            this.message = context.getString(message);
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setTitle(@StringRes int title) {
            this.title = context.getString(title);
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setPositiveText(@Nullable String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setPositiveText(@StringRes int positiveText) {
            this.positiveText = context.getString(positiveText);
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setNegativeText(@Nullable String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setNegativeText(@StringRes int negativeText) {
            this.negativeText = context.getString(negativeText);
            return this;
        }

        @NonNull
        public SettingsDialogBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialogBuilder setCallback(SettingsCallback callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public AppSettingsDialog build() {
            // Empty or null texts fall back to defaults: the title to string ny, the positive text
            // to rf, the negative text to dk and the message to an empty string. The defaults are
            // written back into the builder's fields.
            this.title = TextUtils.isEmpty(title) ? context.getString(R.string.ny) : title;
            this.message = TextUtils.isEmpty(message) ? "" : message;
            this.positiveText = TextUtils.isEmpty(positiveText) ? context.getString(R.string.rf) : positiveText;
            this.negativeText = TextUtils.isEmpty(negativeText) ? context.getString(R.string.dk) : negativeText;
            // For example, setRequestCode(0) or no call ends as 16061, while 42 stays 42.
            this.requestCode = requestCode > 0 ? requestCode : REQUEST_CODE;
            return new AppSettingsDialog(host, message, title, positiveText, negativeText, requestCode, callback);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final Creator<AppSettingsDialog> CREATOR = new Creator<AppSettingsDialog>() {
        public AppSettingsDialog createFromParcel(Parcel source) {
            return new AppSettingsDialog(source);
        }
        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };

    private final String message;
    private final String title;
    private final String positiveText;
    private final String negativeText;

    private final int requestCode;

    private Object host;
    private Context context;

    private SettingsCallback callback;

    /**
     * Reads the four texts and the request code in the same order writeToParcel writes them. Host,
     * context and callback stay null here.
     */
    private AppSettingsDialog(Parcel in) {
        message = in.readString();
        title = in.readString();
        positiveText = in.readString();
        negativeText = in.readString();
        requestCode = in.readInt();
    }

    private AppSettingsDialog(@NonNull Object host, @Nullable String message, @Nullable String title,
                              @Nullable String positiveText, @Nullable String negativeText, int requestCode,
                              SettingsCallback callback) {
        // setHost throws IllegalStateException for a host that is neither Activity nor Fragment,
        // so a bad host fails at construction.
        setHost(host);
        this.message = message;
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.callback = callback;
        this.requestCode = requestCode;

    }

    private void setHost(Object host) {
        this.host = host;
        if (host instanceof Activity) {
            this.context = (Activity) host;
        } else if (host instanceof Fragment) {
            this.context = ((Fragment) host).getContext();
        } else {
            throw new IllegalStateException("Unknown object: " + host);
        }
    }

    private void startSettingsIntent(Intent intent) {
        // An Activity host starts the page through context, which setHost set to the same
        // Activity. A Fragment host starts it through the fragment, so that fragment's
        // onActivityResult gets the result.
        if (host instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    @SuppressLint("ResourceType")
    public void show() {
        // A new prompt is created on each show. It is not cancelable, so only its two buttons
        // close it.
        SettingsPromptDialog promptDialog = new SettingsPromptDialog(context);
        promptDialog.titleView.setText(title);
        promptDialog.messageView.setText(message);
        promptDialog.positiveButton.setText(positiveText);
        promptDialog.negativeButton.setText(negativeText);
        promptDialog.setCancelable(false);
        promptDialog.setButtonListener(this);
        promptDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other value, including BUTTON_NEGATIVE, is treated as cancel. The package URI built
        // from this app's package name selects this app's details page.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Create app settings intent
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.getPackageName(), null));

            // Add flags
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // onConfirm runs right after the settings page is started, not when the user comes
            // back from it.
            startSettingsIntent(intent);
            if (callback != null) {
                callback.onConfirm();
            }
        } else {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(positiveText);
        dest.writeString(negativeText);
        // This order must match the reads in the Parcel constructor.
        dest.writeInt(requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A prompt with layout f7, whose title and message views use ids from another package's R
     * class and whose buttons have ids gl and aec.
     */
    static class SettingsPromptDialog extends BaseDialog implements View.OnClickListener {


        final TextView titleView;
        final TextView messageView;

        final TextView negativeButton;
        final TextView positiveButton;


        private DialogInterface.OnClickListener buttonListener;


        SettingsPromptDialog(Context context) {
            super(context, R.style.b);
            setContentView(R.layout.f7);
            this.titleView = findViewById(com.umeng.R.id.title);
            this.messageView = findViewById(com.umeng.R.id.content);

            this.negativeButton = findViewById(R.id.gl);
            this.negativeButton.setOnClickListener(this);
            this.positiveButton = findViewById(R.id.aec);
            this.positiveButton.setOnClickListener(this);
        }

        public void setButtonListener(DialogInterface.OnClickListener listener) {
            this.buttonListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Only the aec button counts as positive, and any other view routed here reports
            // negative. The listener runs before safeDismiss, while the prompt is still showing.
            if (v.getId() == R.id.aec) {
                if (buttonListener != null) {
                    buttonListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
            } else {
                if (buttonListener != null) {
                    buttonListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            safeDismiss();
        }
    }

}
