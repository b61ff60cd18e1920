package fm.nassifzeytoun.datalayer.Models;

/**
 * One chosen option of an ordered item, e.g. name "Size" and value "L".
 */
public class OrderItemOptions {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
