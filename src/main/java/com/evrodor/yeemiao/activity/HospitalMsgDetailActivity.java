/*
 * Shows one hospital message passed in the launch intent: its title and body, plus, for one
 * message type, a button that closes the screen. launch packs the message as a serializable extra
 * under "message", and onCreate looks up the views before handIntent reads that extra back.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.vo.HospitalMessage;

public class HospitalMsgDetailActivity extends ActionBarActivity {
	
	private TextView button;
	private TextView title;
	private TextView content;
	
	private HospitalMessage message;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_remind);
		setTitle(R.string.hospital_notification);
		title=(TextView) findViewById(R.id.msg_title);
		content=(TextView) findViewById(R.id.msg_content);
		button=(TextView) findViewById(R.id.button);
		handIntent();
	}

	private void handIntent() {
		// With no message, or a message without contents, the text views keep their layout text.
		message = (HospitalMessage) getIntent().getSerializableExtra("message");
		if(message!=null) {
			if(message.contents!=null) {
				title.setText(message.contents.title);
				content.setText(message.contents.message);
			}
			// Only type 4098 shows the button and wires it to close the screen; every other type
			// leaves the button as the layout defines it.
			switch (message.messageType) {
			case 4098:
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(listener);
				break;

			default:
				break;
			}
			
			
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Built in a field initializer, so it exists before onCreate calls handIntent; it only calls
	 * finish on this activity when clicked.
	 */
	View.OnClickListener listener = new FinishClickListener(this);

	
	public static void launch(Context context, HospitalMessage hospitalMessage) {
		Intent intent = new Intent(context, HospitalMsgDetailActivity.class);
		intent.putExtra("message", hospitalMessage);
		context.startActivity(intent);
	}
}
