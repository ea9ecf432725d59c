/*
 * A title-less dialog sized from a width the caller passes in. Its one button marks the
 * introduction as shown in the app's preferences, then starts MainActivity with the calling
 * activity's extras and closes both the dialog and that activity.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixnonor.crafts.activity.MainActivity;

import ketorecipes.vegetarian.R;

// The dialog after a purchase cancelled during onboarding in a language other than English: leads on to MainActivity.
public class SkipDialog extends Dialog {

    Activity activity;
    int width;

    public SkipDialog(Context context, Activity activity, int width) {
        super(context);
        this.activity = activity;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_skip);
        // setLayout takes pixels, and the division is integer: a width of 1080 gives 1080 * 9 / 10
        // = 972, while the height follows the content.
        getWindow().setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.skipContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // apply() writes to disk later but updates the in-memory preferences at once,
                    // so any read after this line sees true.
                    activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("introductoryshow", true).apply();
                    Intent intent = new Intent(activity, MainActivity.class);
                    // Copies every extra of the intent that opened the calling activity, so
                    // MainActivity gets the same launch data.
                    intent.putExtras(activity.getIntent());
                    activity.startActivity(intent);
                    // Dismissing before finish() keeps the dialog's window from outliving its
                    // activity.
                    dismiss();
                    activity.finish();
                } catch (Exception e) {
                    // A failure is only logged; if it happens before dismiss(), the dialog stays
                    // open.
                    e.printStackTrace();
                }
            }
        });
    }
}
