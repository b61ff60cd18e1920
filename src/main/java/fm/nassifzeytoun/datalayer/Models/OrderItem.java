package fm.nassifzeytoun.datalayer.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One line of a past order: the item id, its quantity and the options chosen for it.
 */
public class OrderItem implements Serializable {
    private int itemId;
    private int quantity;
    private ArrayList<OrderItemOptions> option = new ArrayList<>();

    public int getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public ArrayList<OrderItemOptions> getOption() {
        return option;
    }
}
