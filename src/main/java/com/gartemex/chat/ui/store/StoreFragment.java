/*
 * Shows the store page in a WebView. The page address is the store_url string resource with a
 * username query parameter set to MainActivity's android_id(). The preferences and editor are
 * fetched in onCreateView and fetched again whenever the fragment is shown after being hidden.
 */
package com.gartemex.chat.ui.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;

public class StoreFragment extends Fragment {

    View view;
    private WebView webView;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only on show or hide transactions, so the preferences are
        // reacquired each time the fragment becomes visible.
        if (!hidden) {
            pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            editor = pref.edit();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_store, container, false);
        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        webView=view.findViewById(R.id.webView);
        // The value is appended without URL encoding, and store_url must not already contain a
        // query. For store_url "S" and id "abc", the result is "S?username=abc".
        String url_webview=getString(R.string.store_url)+"?username="+MainActivity.getInstance().android_id();
        webView.loadUrl(url_webview);



        return view;
    }



}
