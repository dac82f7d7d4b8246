/*
 * Holds a numeric code and a message, both set at construction and read through getters.
 */
package unnamed;

public class ResultInfo {
	private int code;
	private String message;

	public ResultInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
