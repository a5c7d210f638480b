/*
 * Concrete rank list created through getInstance; its onInAppAvailable is empty, so product lists
 * change nothing here.
 */
package com.tortaria.chess.frags;

import androidx.fragment.app.Fragment;

import de.torvivex.inapp.InAppProduct;

import java.util.List;

public class RankListFragmentWithPayment extends RankListFragment {

    public static Fragment getInstance() {
        return new RankListFragmentWithPayment();
    }

    @Override
    public void onInAppAvailable(List<InAppProduct> products) {

    }
}
