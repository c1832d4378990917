/*
 * Shows a chat message in a dialog with no title, which its close button dismisses. The text is
 * kept from the constructor and placed into the view when onCreate inflates the layout.
 */
package com.CalraDor.collab8;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Utils.CollabUtility;

public class ChatInfoDialog extends Dialog implements View.OnClickListener {
	private Context currentContext;
	
	private ImageButton imgBtn;
	private TextView tvChatData;
	private String strMessage;
	
	

	public ChatInfoDialog(Context Context, String chatdata) {
		
		super(Context);
		this.currentContext=Context;
		this.strMessage=chatdata;
		MainClass.getMainObj();
		
	}

	@Override
	public void onClick(View view) {
		// Only the close button's id is handled; other clicks are ignored.
		if(view.getId()==R.id.ImageButtonClose)
		{
			dismiss();
			
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialogchatnotificationnew);
		this.setTitle(CollabUtility.getResourceString(currentContext,
				R.string.CHATINFODIALOG_ALERT_MESSAGE));
		this.setCanceledOnTouchOutside(true);
		
		tvChatData=(TextView)this.findViewById(R.id.txtChatInfo);	
		tvChatData.setText(strMessage);
		// Called after setCanceledOnTouchOutside(true), this turns off cancelling by the back key.
		// Dialog checks the same flag before cancelling on an outside touch, so the close button
		// is left as the way to dismiss.
		this.setCancelable(false);
		imgBtn=(ImageButton )findViewById(R.id.ImageButtonClose);
		imgBtn.setOnClickListener(this);

	}


}
