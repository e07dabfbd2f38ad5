// Stand-in for a payment service's listener type that WithdrawPopup implements; nothing in the
// app starts a payment.
package com.app.shared.payment.listener;

import com.app.shared.payment.model.TransactionDetails;

public interface PaymentStatusListener {

    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionSuccess();

    void onTransactionFailed();

    void onTransactionCancelled();

    void onTransactionAborted();
}
