/*
 * Holds one prize entry's id, type code and texts, fixed at construction. delete opens navigation
 * target 39 and queues a "DeletePrize" message carrying the id after switching server
 * notifications off. isConsumable is true exactly for type codes 0 to 5, which ChoicePage checks
 * when routing a prize.
 */
package unnamed;

public class PrizeItem {
    private int id;
    private byte type;
    private String description, message, url, title;

    public PrizeItem(int id, byte type, String description, String message, String title, String url) {
        this.id = id;
        this.type = type;
        this.description = description;
        this.message = message;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public byte getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void delete() {
        Navigator.navigate(39);
        KeyValueMessage payload = new KeyValueMessage("DeletePrize");
        payload.putInt("id", id);
        ServerClient.setShowNotifications(false);
        ServerClient.getInstance().queueMessage(payload);
    }

    public boolean isConsumable() {
        return type == 0 || type == 1 || type == 2
                || type == 3 || type == 4 || type == 5;
    }
}
