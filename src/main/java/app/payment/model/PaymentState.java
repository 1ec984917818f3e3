/*
 * Serializable payment state whose constructor takes a message, a payment status, a numeric code
 * and a login status.
 */
package app.payment.model;

import app.auth.LoginClient;

import java.io.Serializable;

public class PaymentState implements Serializable {

    private static final long serialVersionUID = -6266356721114414679L;

    public PaymentState(String message, PaymentStatus paymentStatus, Integer code, LoginClient.Status status) {

    }
}
