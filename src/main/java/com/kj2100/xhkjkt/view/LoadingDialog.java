/*
 * Shows a ProgressDialog built from the pgb_sms layout. onCreate binds the ProgressWheel and a
 * hidden message view and blocks cancelling. hideProgress() hides the wheel and allows cancelling
 * again, and showMessage() reveals the text.
 */
package com.kj2100.xhkjkt.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kj2100.xhkjkt.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class LoadingDialog extends ProgressDialog {

    private Context context;
    private ProgressWheel progressWheel;
    private TextView messageView;
    /**
     * Dismisses this dialog when run; one is built per instance.
     */
    Runnable dismissTask = new DismissRunnable(this);

    public LoadingDialog(Context ctx) {
        super(ctx, R.style.LoadingDialog);
        this.context = ctx;
    }


    /**
     * Only valid after onCreate, because progressWheel is null until then; showMessage() has the
     * same rule for messageView.
     */
    public void hideProgress() {
        setCancelable(true);
        progressWheel.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses even while setCancelable(false) is in force, because this override replaces the
     * default back handling that checks that flag.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pgb_sms);
        progressWheel = findViewById(R.id.pw_spinner);
        messageView = findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);
        setCancelable(false);//设置不可取消
    }
}
