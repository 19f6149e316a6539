package com.kj2100.xhkjkt.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.kj2100.xhkjkt.R;

/**
 * A {@code ProgressBar} with a message hosted in a {@code DialogFragment}.
 * <p/>
 * The progress bar can be shown or hidden by using the {@code setProgressVisible(boolean)} method.
 */
public class ProgressDialogFragment extends AppCompatDialogFragment {

    private ProgressBar progressBar;
    private String progressText;
    private boolean progressShown;
    private TextView messageView;
    private int gravity = Gravity.CENTER;

    /**
     * Creates a new {@code ProgressDialogFragment}.
     *
     * @param progressIsShow True to show the progress indicator as soon as the fragment is displayed,
     *                       false to hide it until {@code setProgressVisible(boolean)} is invoked.
     * @param gravity        The layout gravity.
     * @param progressText   The initial text to show in the progress dialog.
     * @return The progress dialog fragment.
     */
    public static ProgressDialogFragment newInstance(boolean progressIsShow, int gravity, @Nullable String progressText) {
        // The settings are kept in arguments so they survive when the fragment is recreated.
        // onCreateView reads them back.
        Bundle bundle = new Bundle();
        bundle.putBoolean("progress_is_show", progressIsShow);
        bundle.putString("progress_text", progressText);
        bundle.putInt("progress_gravity", gravity);

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A text message describing what is currently being loaded.
     *
     * @param progressText The message to show.
     */
    public void setProgressText(String progressText) {
        // Null or empty text is ignored, so the previous message stays. The arguments are updated
        // as well, so a recreated view shows the latest text.
        if (null != getArguments() && !TextUtils.isEmpty(progressText)) getArguments().putString("progress_text", progressText);
        if (null != messageView && !TextUtils.isEmpty(progressText)) messageView.setText(progressText);
    }

    /**
     * Sets whether the progress bar is visible.
     *
     * @param visible True to show the progress bar, false to hide it.
     */
    public void setProgressVisible(boolean visible) {
        // The flag is also stored in arguments. It then applies when the view is created later or
        // created again.
        if (null != getArguments()) getArguments().putBoolean("progress_is_show", visible);
        if (null != progressBar) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Without arguments the fields keep their defaults: no text, progress hidden and CENTER
        // gravity.
        if (null != args) {
            progressText = args.getString("progress_text");
            progressShown = args.getBoolean("progress_is_show");
            gravity = args.getInt("progress_gravity");
        }

        // 去除dialog的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fragment must be shown as a dialog. getDialog returns null when it is not, and these
        // calls would then throw.
        getDialog().getWindow().setGravity(gravity);
        View contentView = inflater.inflate(R.layout.dialog_progress_layout, container);
        progressBar = contentView.findViewById(R.id.progress_bar);
        messageView = contentView.findViewById(R.id.progress_message_text_tv);

        // Applies the stored state now that the views exist. Setters called before this point only
        // updated the arguments.
        setProgressVisible(progressShown);
        setProgressText(progressText);
        return contentView;
    }
}
