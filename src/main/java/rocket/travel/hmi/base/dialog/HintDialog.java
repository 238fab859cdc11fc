/*
 * Confirmation dialog fragment. The caller sets the title, message and listener before showing it;
 * onCreateView copies the text into the views, and each button dismisses the dialog before calling
 * its listener method.
 */
package rocket.travel.hmi.base.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rocket.travel.hmi.R;

/**
 * 确认对话框：标题、提示文字和确定/取消两个按钮，按下任一按钮都会关闭对话框
 */
public class HintDialog extends DialogFragment {

    /**
     * 按钮回调
     */
    public interface IHintDialogListener {
        void onConfitrm();

        void onCancel();
    }

    private String title = "";
    private String msg = "";
    private IHintDialogListener iHintDialogListener;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public HintDialog() {
    }

    /**
     * Read only in onCreateView, so it has to be called before the dialog is shown; a later call
     * does not change the visible text.
     */
    public void setText(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public void setiHintDialogListener(IHintDialogListener iHintDialogListener) {
        this.iHintDialogListener = iHintDialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window's own title bar, so only the layout's title view shows a title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_confirm_dialog, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.content)).setText(msg);
        view.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first and the callback second; with no listener set, the button
                // only closes the dialog.
                dismiss();
                if (iHintDialogListener != null) {
                    iHintDialogListener.onConfitrm();
                }
            }
        });
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (iHintDialogListener != null) {
                    iHintDialogListener.onCancel();
                }
            }
        });
        return view;
    }
}
