package hk.m4s.pro.carman.channel.carbusiness;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import hk.m4s.pro.carman.main.MyApplication;

/**
 * The messages of the chat with one user, oldest first.
 */
public class MessageAdapter extends BaseAdapter {
	private Activity context;
	private EMConversation conversation;

	public MessageAdapter(Activity context, String username, int chatType, MyApplication app) {
		this.context = context;
		this.conversation = EMChatManager.getInstance().getConversation(username);
	}

	/** Shows the messages again, the one just added last. */
	public void refreshSelectLast() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return conversation.getAllMessages().size();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getAllMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setText(((TextMessageBody) getItem(position).getBody()).getMessage());
		return text;
	}
}
