package com.aravind.onetimepurchase;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class PremiumOneTime extends AppCompatActivity {
    public interface ReminderListener {
        void scheduleReminder();
    }
}
