/*
 * Serializable model for one purchasable denomination, holding display text, a code, a sort
 * position, an image link and nested details.
 */
package app.payment.model;

import java.io.Serializable;

public class Denomination implements Serializable {
    private static final long serialVersionUID = 1L;
    public String label;
    public String code;
    public String description;
    public Integer sortOrder;
    public String imageUrl;
    public Details details;

    public static class Details  implements Serializable {

    }
}
