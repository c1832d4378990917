/*
 * A BaseInputConnection subclass whose delete override passes straight to the base class, giving
 * subclasses a place to hook keyboard deletes.
 */
package com.garmedor.mouse.socket.client;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class CustomInputConnection extends BaseInputConnection {

	public CustomInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		return super.deleteSurroundingText(beforeLength, afterLength);
	}

}
