/*
 * Loads the online instructions page for the device language into a WebView with a transparent
 * background.
 */
package com.tortaria.chess.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.tortaria.chess.R;

import java.util.Locale;

/**
 * This is basically just a super-simple Webview showing the instructions page in the device language.
 */
public class InstructionsFragment extends Fragment implements FragmentChangeListener {
    /**
     * Created once in onCreate and reused for each new view; setting any WebViewClient keeps
     * navigation inside the WebView instead of handing links to another app.
     */
    private WebViewClient wvc;

    public static Fragment getInstance() {
        return new InstructionsFragment();
    }

    public void onActivated() {
    }

    public void onDeactivated() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wvc = new WebViewClient();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_instructions, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final WebView wv = view.findViewById(R.id.webView);
        wv.setWebViewClient(wvc);
        wv.setBackgroundColor(Color.TRANSPARENT);

        // Draws the WebView in a software layer rather than with hardware acceleration.
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The link resource is a format string filled with the ISO language code, such as en or
        // de, so the page matches the device language.
        final String internetUrl = getString(R.string.instruction_link, Locale.getDefault().getLanguage());

        wv.loadUrl(internetUrl);
    }
}
