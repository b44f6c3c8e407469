/*
 * Backs the chat list with the chat manager's conversation for one user name and reads it on every
 * getCount and getItem instead of copying it, so changes show after notifyDataSetChanged.
 * refreshSelectLast is what sends outgoing messages. Each row is a plain TextView holding the text
 * body, aligned right for sent messages and left for received ones, and a tap goes to open.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import hk.m4s.pro.carman.main.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The messages of the chat with one user, oldest first. A pay message (attribute im_type) opens its screen when
 * tapped: "1" the adviser's pay request (ChatOrderActivity), "-1" paid and "-2" revoked (ChatPayDetailActivity); its
 * other attributes are pay_key, info (the name), money, car_plate, type and time (when it was asked).
 */
public class MessageAdapter extends BaseAdapter {
	private Activity context;
	private String username;
	private EMConversation conversation;

	public MessageAdapter(Activity context, String username, int chatType, MyApplication app) {
		this.context = context;
		this.username = username;
		this.conversation = EMChatManager.getInstance().getConversation(username);
	}

	/** Shows the messages again, the one just added last, and sends those not sent yet. */
	public void refreshSelectLast() {
		for (EMMessage message : conversation.getAllMessages()) {
			// Sends each outgoing message still in CREATE status; the callback ignores success,
			// failure and progress.
			if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.CREATE) {
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(int code, String error) {
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
			}
		}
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
		// The row is reused only when it is a TextView, and every property set below is reset, so
		// a recycled row never keeps another message's text, alignment or click target.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		final EMMessage message = getItem(position);
		text.setText(((TextMessageBody) message.getBody()).getMessage());
		text.setPadding(20, 10, 20, 10);
		text.setTextColor(Color.BLACK);
		text.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(message);
			}
		});
		return text;
	}

	private void open(EMMessage message) {
		// A missing im_type reads as empty and, like any other value not listed, makes the tap do
		// nothing.
		String imType = message.getStringAttribute("im_type", "");
		Intent intent;
		if (imType.equals("1")) {
			intent = new Intent(context, ChatOrderActivity.class).putExtra("name", message.getStringAttribute("info", null))
					.putExtra("car_plate", message.getStringAttribute("car_plate", null))
					.putExtra("types", message.getStringAttribute("type", null)).putExtra("time", message.getStringAttribute("time", null));
		} else if (imType.equals("-1") || imType.equals("-2")) {
			// The state is mapped for the detail screen: im_type -1 gives state 1 and -2 gives
			// state -1. pay_time is the message's own time in yyyy-MM-dd HH:mm.
			intent = new Intent(context, ChatPayDetailActivity.class).putExtra("state", imType.equals("-1") ? "1" : "-1")
					.putExtra("start_time", message.getStringAttribute("time", null))
					.putExtra("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(message.getMsgTime())));
		} else {
			return;
		}
		// Both pay screens also get pay_key, money and, as client_key, this chat's user name.
		context.startActivity(intent.putExtra("pay_key", message.getStringAttribute("pay_key", null))
				.putExtra("money", message.getStringAttribute("money", null)).putExtra("client_key", username));
	}
}
