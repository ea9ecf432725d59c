package com.aravind.onetimepurchase;

import android.content.Context;

// SKELETON: to be written by issue 10.
public class OfferDialog {
    public interface DismissListener {
        void onDismiss(Context context);
    }
}
