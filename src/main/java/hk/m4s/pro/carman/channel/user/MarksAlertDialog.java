/*
 * Builds a dialog that cannot be cancelled and shows the signed-in user's name, phone, avatar and
 * personal QR code, all read from SpUtil. Builder gathers text, buttons and listeners through
 * chained setters. create then inflates the layout, fills it from the stored name, phone, logo and
 * codeurl values, and wires the close button to the negative listener. The returned dialog is not
 * shown; the caller must call show on it.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.view.util.RoundImageView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.util.SpUtil;

@SuppressLint("WrongViewCast")
public class MarksAlertDialog extends Dialog {
	public MarksAlertDialog(Context context) {
		super(context);
	}

	public MarksAlertDialog(Context context, int theme) {
		super(context, theme);
		
	}

	/**
	 * Each setter returns the builder so calls can be chained; the int overloads look up string
	 * resources through the context.
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		SpUtil sp;

		public Builder(Context context) {
			this.context = context;
			// Stored values are read when create runs, not here, so anything saved between
			// building and create is shown.
			sp = new SpUtil(context);
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// getText returns a CharSequence, and the cast needs a plain string resource; styled
			// text is not a String and the cast would throw.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MarksAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MarksAlertDialog dialog = new MarksAlertDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_quickmark_layout,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(false);
			// show the saved name and phone
			String my_name = sp.getString("name");
			String my_tel = sp.getString("phone");
			((TextView) layout.findViewById(R.id.my_name)).setText(my_name);
			((TextView) layout.findViewById(R.id.my_phone)).setText(my_tel);
			sp.getString("logo");
			RoundImageView my_head_img=(RoundImageView) layout.findViewById(R.id.my_head_img);
			ImageView show_marks=(ImageView) layout.findViewById(R.id.show_marks);
			// A missing or empty logo shows the bundled default avatar; otherwise the stored URL
			// loads, with that avatar as a placeholder.
			if(sp.getString("logo")!=null&&!sp.getString("logo").equals("")){
				Picasso.with(context)
				.load(sp.getString("logo"))
				.placeholder(R.drawable.user_avatar_big)
				.into(my_head_img);
			}else{
				Picasso.with(context)
				.load(R.drawable.user_avatar_big)
				.into(my_head_img);
			}
			// Loads the codeurl saved after a successful adviser bind; without one the bundled
			// test image is shown.
			if(sp.getString("codeurl")!=null&&!sp.getString("codeurl").equals("")){
				Picasso.with(context)
				.load(sp.getString("codeurl"))
				.placeholder(R.drawable.test)
				.into(show_marks);
			}else{
				Picasso.with(context)
				.load(R.drawable.test)
				.into(show_marks);
			}
			// The close button is always visible but reacts only when a negative listener was set;
			// that listener gets the dialog and BUTTON_NEGATIVE and has to dismiss the dialog
			// itself.
			layout.findViewById(R.id.alert_close_btn).setVisibility(View.VISIBLE);
			// set the close button
			if (negativeButtonClickListener != null) {
				((ImageButton) layout.findViewById(R.id.alert_close_btn))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			// Makes the inflated layout the dialog's content before returning the dialog unshown.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
