package com.ixnonor.crafts.fragment.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import helper.AppHelper;
import ketorecipes.vegetarian.R;
import web.WebClient;

// The web page MainActivity opens for its extras fragment=webview and args (handleDeepLink's referralurl, openurl,
// openurl2 and feedback links): args' url under its title, with AppHelper's query when params is true; the feedback
// link carries no url and loads the feedback page. Links in the page go through WebClient, as the web home's do.
public class WebViewFragment extends Fragment {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Missing arguments give an empty title and an empty url.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            ((TextView) view.findViewById(R.id.webview_title)).setText(args.getString("title", ""));

            String url = args.getString("url", "");
            // The feedback flag overrides any url that was passed.
            if (args.getBoolean("feedback", false)) {
                url = getString(R.string.feedback_url);
            }
            // The parameters are appended after the feedback override, so the feedback page gets
            // them too when params is true.
            if (args.getBoolean("params", false)) {
                AppHelper appHelper = new AppHelper(getActivity(), null, null);
                // The form depends on whether url already holds a '?'.
                url += url.contains("?") ? appHelper.getExtraUrlParams(getActivity()) : appHelper.getUrlParams(getActivity());
            }

            webView = (WebView) view.findViewById(R.id.webview_webView);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Links are handled by WebClient, with no third argument.
            webView.setWebViewClient(new WebClient(getActivity(), getActivity(), null));
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
