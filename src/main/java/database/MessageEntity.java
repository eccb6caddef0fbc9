/*
 * Holds one message as five strings with plain getters and setters. lastDate is kept as text, so
 * nothing here parses or orders it as a date.
 */
package database;

/**
 * A pushed message kept in MESSAGE.db.
 */
public class MessageEntity {

	private String id;
	private String title;
	private String body;
	/**
	 * A free-form string carried alongside the title and body, with no structure imposed here.
	 */
	private String extra;
	private String lastDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
}
