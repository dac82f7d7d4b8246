package unnamed;

public class SaveSlot {

    private int slot;
    private int x;
    private int y;
    private String name;
    private String path;
    private String hint;

    public SaveSlot(int slot, int x, int y, String name, String path, String hint) {
        this.slot = slot;
        this.x = x;
        this.y = y;
        this.name = name;
        this.path = path;
        this.hint = hint;
    }

    public String getName() {
        return this.name;
    }

    public String getHint() {
        return this.hint;
    }

    public String getPath() {
        return this.path;
    }

    public void delete() {
        Navigator.navigate(39);
        KeyValueMessage message = new KeyValueMessage("DeleteHint");
        message.putInt("locationNumber", this.slot);
        message.putInt("x", this.x);
        message.putInt("y", this.y);
        ServerClient.setShowNotifications(false);
        ServerClient.getInstance().queueMessage(message);
    }
}
