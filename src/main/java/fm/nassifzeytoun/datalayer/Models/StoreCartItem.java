/*
 * Keeps shopping-cart lines as SugarRecord rows, each holding a skuId, itemID, description, price
 * and quantity. Static helpers fetch the first row by itemID or skuId, list all rows, and delete
 * either the whole table or every row sharing a given skuId. Nothing here merges duplicate lines.
 */
package fm.nassifzeytoun.datalayer.Models;

import fm.nassifzeytoun.sugar_db.SugarRecord;
import fm.nassifzeytoun.sugar_db.helper.NamingHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreCartItem extends SugarRecord {
    private int skuId;
    private String itemID;
    private String description;
    private double price;
    private int quantity;

    public StoreCartItem() {
    }

    public static StoreCartItem getItem(String itemID) {
        List<StoreCartItem> items = StoreCartItem.find(StoreCartItem.class, NamingHelper.toSQLNameDefault("itemID") + " = ? ", itemID);

        if (items == null || items.size() == 0)
            return null;

        return items.get(0);
    }

    /**
     * skuId is stored as an int but passed here in its text form, for example "17" for SKU 17;
     * only the first match is returned.
     */
    public static StoreCartItem getItemBySKU(String skuID) {
        List<StoreCartItem> items = StoreCartItem.find(StoreCartItem.class, NamingHelper.toSQLNameDefault("skuId") + " = ? ", skuID);

        if (items == null || items.size() == 0)
            return null;

        return items.get(0);
    }

    /**
     * Copies into a new ArrayList, so callers can change the result without touching the list that
     * listAll returned.
     */
    public static ArrayList<StoreCartItem> getAll() {
        return new ArrayList<StoreCartItem>(StoreCartItem.listAll(StoreCartItem.class));
    }

    public static void deleteAll() {
        StoreCartItem.deleteAll(StoreCartItem.class);
    }

    /**
     * Matches on the argument's skuId, so every stored row with that SKU is deleted, not just the
     * object passed in.
     */
    public static void delete(StoreCartItem storeCartItem) {
        List<StoreCartItem> items = StoreCartItem.find(StoreCartItem.class, NamingHelper.toSQLNameDefault("skuId") + " = ? ", String.valueOf(storeCartItem.getSkuID()));

        for (StoreCartItem item : items) {
            item.delete();
        }
    }

    public String getDescription() {
        return description;
    }

    public String getItemID() {
        return itemID;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSkuID() {
        return skuId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSkuID(int skuId) {
        this.skuId = skuId;
    }
}
