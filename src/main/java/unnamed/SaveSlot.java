/*
 * Holds a location number, x and y, plus three strings, all set once at construction; only the
 * strings have getters. delete() navigates to view 39, turns off server notifications, then queues
 * a DeleteHint message with the location number and coordinates.
 */
package unnamed;

public class SaveSlot {

    private int locationNumber;
    private int x;
    private int y;
    private String description;
    private String message;
    private String title;

    public SaveSlot(int locationNumber, int x, int y, String description, String message, String title) {
        this.locationNumber = locationNumber;
        this.x = x;
        this.y = y;
        this.description = description;
        this.message = message;
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Notifications are switched off before the delete message is queued.
     */
    public void delete() {
        Navigator.navigate(39);
        KeyValueMessage payload = new KeyValueMessage("DeleteHint");
        payload.putInt("locationNumber", this.locationNumber);
        payload.putInt("x", this.x);
        payload.putInt("y", this.y);
        ServerClient.setShowNotifications(false);
        ServerClient.getInstance().queueMessage(payload);
    }
}
