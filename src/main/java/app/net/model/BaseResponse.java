package app.net.model;

import java.io.Serializable;

/**
 * base response model
 */

public class BaseResponse implements Serializable {
    //the server error code
    public int code;
    /**
     * api result type used by local
     */
    public int type;
}
