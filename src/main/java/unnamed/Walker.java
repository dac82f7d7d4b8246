/*
 * A player sprite that walks a tile grid and keeps energy, level and experience values. tileX and
 * tileY hold the grid position, and the pixel position comes from them plus the board offsets of
 * the image cache entry "3". startMoving sets the target tile at once, and repeated step() calls
 * slide the sprite 4 px at a time before snapping it onto that tile. regenerate adds energy over
 * time, carrying fractions in thousandths between calls.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Walker extends Sprite {
	private int tileX;
	private int tileY;
	private int offsetX;
	private int offsetY;
	private boolean moving;
	private int direction;
	private int stepX = 0;
	private int stepY = 0;
	private int stepCount = 0;

	/**
	 * Each cycle alternates the standing frame of setDirection (0-3) with frames 4 + d and 8 + d.
	 */
	private static final int[] walkLeft = { 4, 0, 8, 0 };
	private static final int[] walkRight = { 5, 1, 9, 1 };
	private static final int[] walkUp = { 6, 2, 10, 2 };
	private static final int[] walkDown = { 7, 3, 11, 3 };

	private byte gender;

	private int current, remainder; // current energy value and remainder.
									// Remainder is in thousandths.
	private long lastTime; // last time of writing/reading a current energy
							// value, so we can calculate
	private int rate, max, currentLevel, currentExp, nextLevelExp, currentLevelExp, openChestChance, basicStaminaUnit;

	public Walker(int current, int rate, int max, int startX, int startY, int direction, int currentExp, int currentLevel, int nextLevelExp, int currentLevelExp, byte gender, int openChestChance, int basicStaminaUnit) {
		// Gender 1 picks the "male" sheet and any other value "female", cut into 14 x 26 frames.
		super((Image) ImageCache.getInstance().getImage(gender == 1 ? "male" : "female"), 14, 26);

		this.current = current;
		remainder = 0;
		lastTime = System.currentTimeMillis();
		this.rate = rate;
		this.max = max;

		this.currentExp = currentExp;
		this.currentLevel = currentLevel;
		this.nextLevelExp = nextLevelExp;
		this.currentLevelExp = currentLevelExp;

		moving = false;

		tileX = startX;
		tileY = startY;
		this.gender = gender;

		this.openChestChance = openChestChance;
		this.basicStaminaUnit = basicStaminaUnit;

		setDirection(direction);

		Board board = (Board) ImageCache.getInstance().getImage("3");
		offsetX = board.getX();
		offsetY = board.getY();

		// The sprite's bottom sits 4 px above its tile's bottom: with tileY + offsetY = 2, y = 3 *
		// 16 - 30 = 18, so it spans 18..44 in a tile spanning 32..48.
		setPosition((tileX + offsetX) * 16, ((tileY + offsetY) + 1) * 16 - 26 - 4);
	}

	// 0 = left, 1 = right, 2 = up, 3 = down
	public void setDirection(int d) {
		direction = d;

		switch (direction) {
		case 0:
			this.setFrame(0);
			break;
		case 1:
			this.setFrame(1);
			break;
		case 2:
			this.setFrame(2);
			break;
		case 3:
			this.setFrame(3);
			break;
		}
	}

	public synchronized void step() {
		// Four 4 px moves cover one 16 px tile; the fifth call ends the move.
		if (stepCount >= 4) {
			finishMove();
		} else {
			stepCount++;
			nextFrame();
			move(stepX, stepY);
		}
	}

	public synchronized void startMoving() {
		// Only the current axis gets a step; the other relies on finishMove having zeroed it.
		switch (direction) {
		case 0:
			setFrameSequence(walkLeft);
			stepX = -4;
			tileX--;
			break;
		case 1:
			setFrameSequence(walkRight);
			stepX = 4;
			tileX++;
			break;
		case 2:
			setFrameSequence(walkUp);
			stepY = -4;
			tileY--;
			break;
		case 3:
			setFrameSequence(walkDown);
			stepY = 4;
			tileY++;
			break;
		}

		nextFrame();
		moving = true;
	}

	public synchronized void reverseStep() {
		if (stepCount < 0) {
			return;
		}

		// Three more step() calls now run before the move ends, and the target tile moves one
		// further; skipped while stepCount is already negative.
		stepCount -= 3;

		switch (direction) {
		case 0:
			tileX--;
			break;
		case 1:
			tileX++;
			break;
		case 2:
			tileY--;
			break;
		case 3:
			tileY++;
			break;
		}
	}

	public synchronized void forwardStep() {
		if (stepCount >= 0) {
			return;
		}

		// Runs only while stepCount is negative, taking back the extra steps and the extra tile.
		stepCount += 3;

		switch (direction) {
		case 0:
			tileX++;
			break;
		case 1:
			tileX--;
			break;
		case 2:
			tileY++;
			break;
		case 3:
			tileY--;
			break;
		}
	}

	public int getScreenX() {
		return tileX + offsetX;
	}

	public int getTileX() {
		return tileX;
	}

	public int getScreenY() {
		return tileY + offsetY;
	}

	public int getTileY() {
		return tileY;
	}
	
	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	private synchronized void finishMove() {
		setFrameSequence(null);

		stepCount = 0;
		stepY = 0;
		stepX = 0;

		// Snaps to the tile, whatever the steps added up to.
		setPosition((tileX + offsetX) * 16, ((tileY + offsetY) + 1) * 16 - 26 - 4);

		setDirection(direction);

		moving = false;
	}

	public int getDirection() {
		return direction;
	}

	public boolean isMoving() {
		return moving;
	}

	public byte getGender() {
		return gender;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int val) {
		// Restarts the clock, so regeneration counts from this change.
		current = val;
		remainder = 0;
		lastTime = System.currentTimeMillis();
	}

	public int getMax() {
		return max;
	}

	public int getRate() {
		return rate;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public int getCurrentExp() {
		return currentExp;
	}

	public int getNextLevelExp() {
		return nextLevelExp;
	}

	public int getCurrentLevelExp() {
		return currentLevelExp;
	}

	public int getOpenChestChance() {
		return openChestChance;
	}

	public int getBasicStaminaUnit() {
		return basicStaminaUnit;
	}

	// adds the energy regenerated since the last update, capped at max
	public void regenerate() {
		// nothing needs to be done
		if (current >= max) {
			remainder = 0;
			return;
		}

		long now = System.currentTimeMillis();
		int val = (int) ((now - lastTime) / 1000L);

		if (val <= 0) {
			return;
		}

		// rate is in thousandths per second; the remainder keeps
		// the fractional part between updates
		current += ((val * rate) / 1000);
		// Example: rate 250 over 3 s adds 0 and leaves remainder 750; 2 s later remainder is 1250,
		// which the carry below turns into one more unit with 250 left.
		remainder += (val * rate) % 1000;

		int ourRemainder = remainder / 1000;

		// fix the remainder
		if (ourRemainder > 0) {
			current += ourRemainder;
			remainder %= 1000;
		}

		if (current > max) {
			current = max;
		}

		// the part of a second not yet counted waits for the next update
		lastTime += val * 1000L;
	}
}
