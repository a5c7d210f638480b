/*
 * Concrete friend list fragment, created through getInstance. It does nothing when in-app products
 * become available.
 */
package com.tortaria.chess.frags;

import androidx.fragment.app.Fragment;

import de.torvivex.inapp.InAppProduct;

import java.util.List;

public class FriendListFragmentWithPayment extends FriendListFragment {

    public FriendListFragmentWithPayment(){
        super();
    }

    public static Fragment getInstance(){
        return new FriendListFragmentWithPayment();
    }

    @Override
    public void onInAppAvailable(List<InAppProduct> products) {

    }
}
