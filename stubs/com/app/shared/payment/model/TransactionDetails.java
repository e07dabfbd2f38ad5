// Stand-in for a payment service's transaction result type named by WithdrawPopup; nothing in
// the app starts a payment, so it holds nothing.
package com.app.shared.payment.model;

public class TransactionDetails {
}
