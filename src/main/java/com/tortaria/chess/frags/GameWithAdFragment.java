/*
 * Concrete game fragment that ignores in-app product updates. It hooks into the result dialog so a
 * finished game leads either to an interstitial or to a rating prompt, depending on whether the
 * user has already rated.
 */
package com.tortaria.chess.frags;

import com.tortaria.chess.BooleanDialogCallback;
import com.tortaria.chess.Constants;
import com.tortaria.chess.MainActivity;

import de.torvivex.inapp.InAppProduct;
import de.torvivex.rating.Rating;

import java.util.List;

public class GameWithAdFragment extends GameFragment {

    public GameWithAdFragment(){
        super();
    }

    public static GameWithAdFragment getInstance(){
        return new GameWithAdFragment();
    }

    @Override
    public void onInAppAvailable(List<InAppProduct> products) {

    }

    /**
     * After the result dialog: users who have already rated get an interstitial, others get the
     * rating dialog. The ok argument is ignored.
     */
    @Override
    protected BooleanDialogCallback getResultCallback() {
        return new BooleanDialogCallback() {
            @Override public void callback(Boolean ok) {
                // One Rating instance is shared by the check and by the rating dialog's callback.
                final Rating rating = new Rating(Constants.market);
                boolean didRate = rating.isRated(getActivity());
                if(didRate){
                    dataDelegate.showInterstitial(MainActivity.INTERSTITIAL_GAME, true);
                } else {
                    dialogFactory.getRatingDialog(new BooleanDialogCallback() {
                        @Override
                        public void callback(Boolean rateAndGoToMarket) {
                            // rate is called for either answer, and the market opens only when the
                            // callback receives true.
                            rating.rate(getActivity());
                            if(rateAndGoToMarket){
                                rating.openMarket(getActivity());
                            }
                        }
                    }).show();
                }
            }
        };
    }
}
