package unnamed;

public class PrizeItem {
    private int id;
    private byte type;
    private String title, subtitle, thumbnail, code;

    public PrizeItem(int id, byte type, String title, String subtitle, String code, String thumbnail) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.code = code;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public byte getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCode() {
        return code;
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
