/*
 * Response that carries denomination lists along with the inherited code and type.
 */
package app.net.model;

import app.payment.model.DenominationList;

import java.util.List;

/**
 * item list response
 */

public class ItemListResponse extends BaseResponse {
    public List<DenominationList> items;
}
