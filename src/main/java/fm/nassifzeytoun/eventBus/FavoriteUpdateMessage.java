package fm.nassifzeytoun.eventBus;

/**
 * Posted when a store item was removed from the favorites, by its item guid.
 */
public class FavoriteUpdateMessage {
    private final String itemGuid;

    public FavoriteUpdateMessage(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public String getItemGuid() {
        return itemGuid;
    }
}
