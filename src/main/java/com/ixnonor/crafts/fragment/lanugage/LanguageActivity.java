/*
 * Parses the appLanguages preference into two parallel lists: names fill the ListView, and codes
 * give the value saved for a tapped position. A tap saves the code to both preference stores and
 * restarts the app from SplashScreen in a fresh task.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.ixnonor.crafts.activity.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ketorecipes.vegetarian.R;

// Lists the app's languages (pref appLanguages); the one chosen becomes languageset and the app restarts in it.
public class LanguageActivity extends AppCompatActivity {
    /**
     * Index i of codes belongs to index i of names. The ListView shows names, so a tapped position
     * picks the code from the same entry.
     */
    ArrayList<String> codes = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        try {
            // If the preference is absent or not valid JSON, the exception leaves both lists empty
            // and the list shows nothing. An entry lacking code or name ends the loop, and the
            // entries before it are kept.
            JSONArray languages = new JSONObject(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("appLanguages", "")).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                codes.add(languages.getJSONObject(i).getString("code"));
                names.add(languages.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView languageList = findViewById(R.id.languageList);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MainActivity.attachBaseContext reads the default preferences, everything else the app's own
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("languageset", codes.get(position)).apply();
                PreferenceManager.getDefaultSharedPreferences(LanguageActivity.this).edit().putString("languageset", codes.get(position)).apply();
                Intent intent = new Intent(LanguageActivity.this, SplashScreen.class);
                // Clearing the task drops every open screen, so all of them are rebuilt in the new
                // language, not only the next one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
