/*
 * Serializable named group of denominations, with a count field kept separately from the list.
 */
package app.payment.model;

import java.io.Serializable;
import java.util.List;

public class DenominationList implements Serializable {
    public String name;
    public int count;
    public List<Denomination> items;
}
