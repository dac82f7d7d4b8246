package unnamed;

public abstract interface GameData {

    public abstract boolean isFull();

    public abstract Object getOwner();

    public abstract byte getMode();

    public abstract int getX();

    public abstract boolean start();

    public abstract int getType();

    public abstract String[] getNames();

    public abstract byte getStage();

    public abstract boolean isEnabled();

    public abstract byte getKind();

    public abstract byte getSize();

    public abstract boolean isLocked();

    public abstract byte[] getData();

    public abstract boolean isReady();

    public abstract int getRows();

    public abstract Object getTarget();

    public abstract Object getValue();
}
