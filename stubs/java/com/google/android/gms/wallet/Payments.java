/* Stand-in for Google Play services Wallet (com.google.android.gms.wallet, play-services-wallet), which no
 * registry here serves. Billing is not rebuilt: the stand-in answers "not ready to pay". */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Payments {
    Payments() {
    }

    /** Always "not ready to pay": a successful answer whose value is false. */
    public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client, IsReadyToPayRequest request) {
        return PendingResults.immediatePendingResult(new BooleanResult(Status.RESULT_SUCCESS, false));
    }

    /** Nothing is paid for here, so no full wallet ever comes back. */
    public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
    }
}
