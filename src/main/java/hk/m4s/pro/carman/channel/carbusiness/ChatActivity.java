/*
 * Opened with the im_key, names and tel extras, shows the conversation with that user through
 * MessageAdapter and lets the user send text or call the number. While resumed, the activity is
 * pushed onto the chat helper, and it is popped on stop. Sending adds a message to the
 * conversation and relies on refresh, which makes the adapter send it and then scrolls to the
 * newest row.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.chat.ChatHXSDKHelper;
import hk.m4s.pro.carman.chat.HXSDKHelper;
import hk.m4s.pro.carman.main.MyApplication;

/**
 * 与顾问聊天
 */
public class ChatActivity extends Activity {
	private MyApplication app;
	private String toChatUsername;
	private String tel;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private ListView listView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("im_key");
		tel = getIntent().getStringExtra("tel");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("names"));
		editText = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.listview);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter(this, toChatUsername, 1, app);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((ChatHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((ChatHXSDKHelper) HXSDKHelper.getInstance()).popActivity(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			String content = editText.getText().toString().trim();
			// The text is trimmed first, so blank or whitespace-only input is ignored.
			if (content.length() > 0) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(content));
				message.setReceipt(toChatUsername);
				// The message goes into the conversation first so that refresh can find it among
				// the outgoing messages and send it.
				conversation.addMessage(message);
				refresh();
				editText.setText("");
			}
			break;
		case R.id.btn_call:
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
			break;
		}
	}

	public void refresh() {
		adapter.refreshSelectLast();
		// Selects the last row so the newest message is in view.
		listView.setSelection(adapter.getCount() - 1);
	}
}
