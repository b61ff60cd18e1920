package fm.nassifzeytoun.datalayer.Models;

import java.io.Serializable;

/**
 * One chosen option of an ordered item, e.g. name "Size" and value "L".
 */
public class OrderItemOptions implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
