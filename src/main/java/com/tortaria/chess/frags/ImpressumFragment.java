/*
 * Shows the impressum text, stored as an HTML string resource, with links that can be tapped.
 */
package com.tortaria.chess.frags;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortaria.chess.R;

/**
 * This simple fragment shows the impressum as HTML with clickable links.
 */
public class ImpressumFragment extends Fragment {
    public static final String TAG = "com.tortaria.chess.frags.ImpressumFragment";

    public static Fragment getInstance() {
        return new ImpressumFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into options-menu callbacks from its host.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_impressum, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final TextView tv = view.findViewById(R.id.tvText);
        // LinkMovementMethod makes taps on the link spans open their targets; without it the links
        // would render but not react.
        tv.setMovementMethod(new LinkMovementMethod());
        // Html.fromHtml turns the markup into styled text that carries those link spans.
        tv.setText(Html.fromHtml(getString(R.string.impressum_text)));
    }
}
