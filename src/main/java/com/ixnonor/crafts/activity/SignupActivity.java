/*
 * Reads a category name from a text field and sends it as a GET request parameter to
 * request_category_url, with AppHelper's query string appended. On success a toast shows and the
 * screen closes. On failure a toast shows and the screen stays open with the text in place, so the
 * user can send again.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import helper.AppHelper;
import ketorecipes.vegetarian.R;

// Request a new category: the name typed is sent to the vendor's server with the app's usual parameters.
public class SignupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        final EditText categoryName = findViewById(R.id.categoryName);
        findViewById(R.id.sendCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = categoryName.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if (category.equals("")) {
                    Toast.makeText(SignupActivity.this, getString(R.string.request_category_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // No tracker or analytics handle is passed, since only the HTTP client and the
                    // query string are used. A new helper is made on each tap.
                    AppHelper appHelper = new AppHelper(SignupActivity.this, null, null);
                    RequestParams params = new RequestParams();
                    params.put("category", category);
                    // The category travels in params, separate from the query string appended to
                    // the URL. Any exception while building or sending is printed, and the screen
                    // stays open.
                    appHelper.getClient().get(SignupActivity.this, getString(R.string.request_category_url) + appHelper.getQueryParams(SignupActivity.this), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                            Toast.makeText(SignupActivity.this, getString(R.string.request_category_sent), Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                            Toast.makeText(SignupActivity.this, getString(R.string.request_category_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
