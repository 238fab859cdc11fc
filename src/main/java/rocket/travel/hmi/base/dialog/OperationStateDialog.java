/*
 * Blocking wait dialog whose message is fixed at construction and shown when the dialog creates
 * its content view.
 */
package rocket.travel.hmi.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import rocket.travel.hmi.R;

/**
 * 请求等待对话框：转圈和一行提示文字
 */
public class OperationStateDialog extends Dialog {

    private String message;

    public OperationStateDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is copied to the view only here, and there is no setter to change it
        // afterwards.
        setContentView(R.layout.wait_dialog);
        ((TextView) findViewById(R.id.waiting)).setText(message);
    }
}
