/*
 * Holds a chat entry's name and message as two mutable strings.
 */
package com.CalraDor.collab8;

public class ChatDetails {

	public String getChat_name() {
		return chat_name;
	}

	public void setChat_name(String chat_name) {
		this.chat_name = chat_name;
	}

	private String chat_name;

	public String getChat_mess() {
		return chat_mess;
	}

	public void setChat_mess(String chat_mess) {
		this.chat_mess = chat_mess;
	}

	private String chat_mess;


}
