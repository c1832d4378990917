/*
 * Builds the fixed-layout XML commands the client sends and pads each one with dashes to at least
 * BUFFER_LENGTH bytes through packBytes. Each command is a CMD element holding a task code in T,
 * key text in K and coordinates in X and Y. Commands without a position send 0.0 for X and Y,
 * except the tap, which sends them empty. The nested TCPBean holds the same fields after
 * TCPMessageParser reads a command back, with task R and null coordinates until they are set.
 */
package com.garmedor.mouse.socket.client;

public class TCPMessages {
	/**
	 * Minimum packet size in bytes; it is public and non-final, so changing it alters the padding
	 * of every command.
	 */
	public static int BUFFER_LENGTH = 80;

	/**
	 * This method can pack the byte stream and send over the tcp stream. While the byte length is less than BUFFER_LENGTH, "-" is appended to pad the packet.
	 * @param buffer the message to pad
	 * @return the padded message
	 */
	public String packBytes(StringBuilder buffer){
		// Length is measured in bytes of the platform default charset, not in characters, so a
		// multi-byte character counts more than once.
		int bytes = buffer.toString().getBytes().length;
		// Each pass re-measures the buffer and appends one dash. A 70-byte command gets 10 dashes
		// to reach 80, and a command already 80 bytes or longer comes back unchanged.
		do{
			bytes = buffer.toString().getBytes().length;
			if(bytes < BUFFER_LENGTH){
				buffer.append("-");
			}
		}while (bytes < BUFFER_LENGTH);
		return buffer.toString();
	}

	public String sendCTRLMouseDown(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.MD).append("</T>")
				.append("<K></K>")
				.append("<X>").append("0.0").append("</X>")
				.append("<Y>").append("0.0").append("</Y>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendCTRLMouseRelease(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.MRR).append("</T>")
				.append("<K></K>")
				.append("<X>").append("0.0").append("</X>")
				.append("<Y>").append("0.0").append("</Y>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendKeyPressDown(String key){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.KD).append("</T>")
				.append("<K>" + key + "</K>")
				.append("<X>").append("0.0").append("</X>")
				.append("<Y>").append("0.0").append("</Y>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendKeyPressUp(String key){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.KU).append("</T>")
				.append("<K>" + key + "</K>")
				.append("<X>").append("0.0").append("</X>")
				.append("<Y>").append("0.0").append("</Y>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendMouseDoubleTap(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.DD).append("</T>")
				.append("<K></K>")
				.append("<X>").append("0.0").append("</X>")
				.append("<Y>").append("0.0").append("</Y>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendMouseMove(MouseController.Dimension coord){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.M).append("</T>")
		.append("<K></K>")
		.append("<X>").append(Float.toString(coord.getX())).append("</X>")
		.append("<Y>").append(Float.toString(coord.getY())).append("</Y>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendMousePadResolution(MouseController.Dimension coord,String name){
		StringBuilder buffer = new StringBuilder();
		// The resolution command writes the task code as the literal R and a fixed K of 1000, and
		// it adds an N element with the given name.
		buffer.append("<CMD>").append("<T>").append("R").append("</T>")
				.append("<K>1000</K>")
				.append("<X>").append(Float.toString(coord.getX())).append("</X>")
				.append("<Y>").append(Float.toString(coord.getY())).append("</Y>").append("<N>" + name + "</N>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendMouseRight(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.MR).append("</T>")
				.append("<K></K>")
				.append("<X>").append("0.0").append("</X>")
				.append("<Y>").append("0.0").append("</Y>").append("</CMD>");
		return packBytes(buffer);
	}

	public String sendMouseTap(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<CMD>").append("<T>").append(MouseController.TaskEnum.T).append("</T>")
				.append("<K></K>")
				.append("<X>").append("").append("</X>")
				.append("<Y>").append("").append("</Y>").append("</CMD>");

		return packBytes(buffer);
	}

	/**
	 * Bean to parse the received XML messages into logical entities
	 */

	public class TCPBean {
		/**
		 * Holds a default command string; the parser neither reads nor sets it.
		 */
		String str ="<CMD><T>R</T><K></K><X></X><Y></Y></CMD>";

		public String getStr() {
			return str;
		}

		public void setStr(String str) {
			this.str = str;
		}

		/**
		 * Defaults to R, so a parsed command with an empty T element keeps this task.
		 */
		private MouseController.TaskEnum task = MouseController.TaskEnum.R;
		private Float X;

		public int getKeyX() {
			return keyX;
		}

		public void setKeyX(int keyX) {
			this.keyX = keyX;
		}

		public int getKeyY() {
			return keyY;
		}

		public void setKeyY(int keyY) {
			this.keyY = keyY;
		}

		/**
		 * Both default to 0 and are set only from a K element with two comma-separated integers.
		 */
		int keyX = 0;
		int keyY = 0;

		public MouseController.TaskEnum getTask() {
			return task;
		}
		public void setTask(MouseController.TaskEnum task) {
			this.task = task;
		}
		public Float getX() {
			return X;
		}
		public void setX(Float x) {
			this.X = x;
		}
		public Float getY() {
			return Y;
		}
		public void setY(Float y) {
			this.Y = y;
		}
		private Float Y;

	}

}
