package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

// SKELETON: to be written by issue 9.
public class SkipDialog extends Dialog {
    public SkipDialog(Context context, Activity activity, int width) {
        super(context);
    }
}
