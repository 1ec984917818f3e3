/*
 * Stages in a payment's lifecycle, each declared with a numeric code from 6001 to 6006.
 */
package app.payment.model;

public enum PaymentStatus {
    CREATED(6001),
    OPENING(6002),
    OPENED(6003),
    PROCESSED(6004),
    CLOSED(6005),
    CLOSED_WITH_ERROR(6006);
    PaymentStatus(Integer code) {

    }
}
