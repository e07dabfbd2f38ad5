/*
 * Callbacks fired when a wallet server call reports no error.
 */
package com.obralix.otajmatka.thirdstep.helper;

public interface WalletActionListener {
    void onSuccess();

    void onWalletAction(String amount, String action);
}
