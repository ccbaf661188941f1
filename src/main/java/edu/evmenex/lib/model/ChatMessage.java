package edu.evmenex.lib.model;

/**
 * One chat bubble: who said it, when, and what. msgType is true for 小图's messages and false
 * for the user's.
 */
public class ChatMessage {
	private String name;
	private String date;
	private String text;
	private boolean msgType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
