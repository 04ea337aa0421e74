/*
 * Input kinds, each mapped to a single bit for testing status codes.
 */
package app.scene;

public enum InputFlag {
	TOUCH(1), PREFS(2);
	private int statusFlag;

	private InputFlag(int flag) {
		// Each value is shifted into a bit: TOUCH becomes 2 and PREFS becomes 4.
		this.statusFlag = (1 << flag);
	}

	public boolean isSet(int code) {
		return (statusFlag & code) > 0;
	}
}
