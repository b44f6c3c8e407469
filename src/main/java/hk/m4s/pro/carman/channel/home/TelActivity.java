/*
 * Lists the phone numbers stored as one comma-separated "tels" string in the application's shared
 * preferences. The stored city and the "title" intent extra serve as headings, and the close
 * button finishes the screen.
 */
package hk.m4s.pro.carman.channel.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.MyApplication;

public class TelActivity extends Activity{
	private MyApplication app;
	
	private String[] tels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// If the shared instance is not yet set, the activity's own application object is
		// initialized with this activity before its preferences are read.
		if(app == null){
			app = (MyApplication) getApplication();
			app.init(this);
		}
		
		// Each comma-separated piece becomes one row, e.g. "a,b" gives two entries.
		tels = app.sp.getString("tels", "").split(",");

		setContentView(R.layout.activity_tel);
		ListView listView = (ListView)findViewById(R.id.listview);
		TelAdapter adapter = new TelAdapter(this, tels);
		listView.setAdapter(adapter);
		
		// The city label keeps its layout text when no city is stored.
		String city = app.sp.getString("city", null);
		if(city != null){
			TextView tvCity = (TextView)findViewById(R.id.city);
			tvCity.setText(city);
		}
		
		TextView tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(getIntent().getStringExtra("title"));
	}
	
	public void onClick(View view){
		switch(view.getId()){
		case R.id.tel_close:
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
}
