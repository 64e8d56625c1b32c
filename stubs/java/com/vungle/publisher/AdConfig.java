// Stand-in for the Vungle publisher SDK's AdConfig: the stand-in plays no ad, so the settings go
// nowhere.
package com.vungle.publisher;

public class AdConfig {

    public void setIncentivized(boolean incentivized) {
    }

    public void setIncentivizedCancelDialogBodyText(String text) {
    }

    public void setIncentivizedCancelDialogTitle(String title) {
    }

    public void setIncentivizedCancelDialogCloseButtonText(String text) {
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
    }

    public void setIncentivizedUserId(String userId) {
    }
}
