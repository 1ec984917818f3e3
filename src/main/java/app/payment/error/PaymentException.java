/*
 * Unchecked exception whose message is built as "status:msg", for example "404:Not found", and is
 * returned by getMessage.
 */
package app.payment.error;

public class PaymentException extends RuntimeException {

    public String message;

    public PaymentException(String msg, Integer status) {
        super(status + ":" + msg);
        this.message = status + ":" + msg;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

}
