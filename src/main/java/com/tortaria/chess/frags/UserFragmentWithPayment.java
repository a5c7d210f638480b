/*
 * Concrete user page created through getInstance; product lists passed to onInAppAvailable are
 * ignored.
 */
package com.tortaria.chess.frags;

import androidx.fragment.app.Fragment;

import de.torvivex.inapp.InAppProduct;

import java.util.List;

public class UserFragmentWithPayment extends UserFragment {

    public static Fragment getInstance() {
        return new UserFragmentWithPayment();
    }

    @Override
    public void onInAppAvailable(List<InAppProduct> products) {

    }
}
