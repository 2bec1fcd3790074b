/*
 * Places a passed-in text and its source line on a square card and lets the user pick the card's
 * background from thumbnails named in the create_image string array. The chosen card is saved as a
 * PNG file in the external storage root, with an offer to share it. onCreate reads the "text" and
 * "from" extras, builds the thumbnail strip, then fills and squares the card. complete starts
 * ImageTask, which renders the card on a background thread and reports the result in a dialog.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

public class CreateImageActivity extends AppCompatActivity implements View.OnClickListener {

	AppCompatActivity activity = this;

	String text, from;
	/**
	 * Static, so the value outlives this activity instance; here it is only set to true, by the
	 * back key.
	 */
	static boolean isBack = false;
	//顯示所選的背景圖
	AppCompatImageView imageView;
	AppCompatTextView image_title, image_content, image_foot;
	CardView cardView;
	LinearLayoutCompat scrollLayout;
	RelativeLayout imageLayout;
	/**
	 * Holds each thumbnail's drawable resource id, which is also that thumbnail's view id.
	 */
	ArrayList<Integer> idList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(MyTool.changeStyle(activity, "main"));
		setContentView(R.layout.activity_create_image);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			text = bundle.getString("text");
			from = bundle.getString("from");
		}
		//重設VmPolicy以允許分享file://的Uri
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		init();
		setScrollView();
		setCardView();
	}

	private void init() {
		scrollLayout = findViewById(R.id.scrollLayout);
		imageView = findViewById(R.id.imageView);
		cardView = findViewById(R.id.cardView);
		imageLayout = findViewById(R.id.imageLayout);
		image_title = findViewById(R.id.image_title);
		image_content = findViewById(R.id.image_content);
		image_foot = findViewById(R.id.image_foot);
	}

	private void setScrollView() {
		String[] array = getResources().getStringArray(R.array.create_image);
		for (String str : array) {
			AppCompatImageView imageView = new AppCompatImageView(activity);
			imageView.setOnClickListener(this);
			// Each thumbnail is a square a quarter of the device width wide, for example 1080 / 4
			// = 270 pixels.
			MyTool.changeViewWidth(imageView, MyTool.getDeviceWidth(activity) / 4);
			MyTool.changeViewHeight(imageView, MyTool.getDeviceWidth(activity) / 4);
			// The drawable is looked up by name in the mipmap resources of package Config.AppId.
			// Using it as the view id lets onClick map a clicked view back to its drawable.
			int id = getResources().getIdentifier(str, "mipmap", Config.AppId);
			imageView.setImageResource(id);
			imageView.setId(id);
			idList.add(id);
			scrollLayout.addView(imageView);
		}
	}

	private void setCardView() {
		// Values below 4 label the card with app_name; all others use app_name_en.
		if (MySave.getSelectBook(activity) < 4) {
			image_title.setText("Android " + getString(R.string.app_name));
		} else {
			image_title.setText("Android " + getString(R.string.app_name_en));
		}
		image_content.setText(text);
		image_foot.setText(from);

		//將布局至於最前層
		imageLayout.bringToFront();
		// Measured sizes only exist after layout, hence post. The card's side becomes the shorter
		// dimension, and the leftover space is split into equal margins plus density × 20.
		// Example: height 1000, width 800 and density 2 give 800 × 800 with top and bottom margins
		// of 140 and side margins of 40. The int cast truncates a density of 2.625 to 2.
		cardView.post(() -> {
			int height = cardView.getMeasuredHeight();
			int width = cardView.getMeasuredWidth();
			int density = (int) MyTool.getDeviceDensity(activity);
			if (height > width) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
				//CardView呈現正方形
				params.height = width;
				params.width = width;
				params.setMargins(density * 20, (height - width) / 2 + density * 20
						, density * 20, (height - width) / 2 + density * 20);
				cardView.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
				//CardView呈現正方形
				params.height = height;
				params.width = height;
				params.setMargins((width - height) / 2 + density * 20, density * 20
						, (width - height) / 2 + density * 20, density * 20);
				cardView.setLayoutParams(params);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only thumbnails register this listener, so a matching id means the clicked thumbnail's
		// drawable becomes the card background.
		for (int i = 0; i < idList.size(); i++) {
			if (v.getId() == idList.get(i)) {
				imageView.setImageResource(idList.get(i));
			}
		}
	}

	/**
	 * The View parameter gives it the signature of an XML onClick handler; each call starts a new
	 * ImageTask.
	 */
	public void complete(View view) {
		new ImageTask().execute();
	}

	public void cancel(View view) {
		activity.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyTool.changeOrientation(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) sets isBack and finishes the activity; held-key
		// repeats and other keys fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isBack = true;
			activity.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("StaticFieldLeak")
	private class ImageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * These fields carry results from doInBackground to onPostExecute.
		 */
		FileOutputStream out;
		Bitmap bitmap;
		String fileName;
		File file;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			// Not cancelable, so the user cannot dismiss the dialog while the image is being
			// written.
			progressDialog.setCancelable(false);
			progressDialog.setTitle(getString(R.string.creating));
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... v) {
			bitmap = MyTool.getDrawingCache(cardView);
			// The name is MyTool.getToday's text, a dash, the part after the last '@' in the
			// bitmap's string form, and ".png".
			String temp = bitmap.toString();
			fileName = MyTool.getToday()
					+ "-" + temp.substring(temp.lastIndexOf("@") + 1) + ".png";
			file = new File(Environment.getExternalStorageDirectory(), fileName);
			try {
				out = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				// If the stream cannot be opened, the file is usually never created, so
				// onPostExecute shows the create_error dialog.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
				bitmap.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (file.exists() && !activity.isFinishing()) {
				new AlertDialog.Builder(activity)
						.setTitle(getString(R.string.create_end))
						.setPositiveButton(getString(R.string.OK), null)
						.setNegativeButton(getString(R.string.share), (dialog, which) -> {
							Uri uri = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							intent.putExtra(Intent.EXTRA_TEXT, Config.web);
							startActivity(Intent.createChooser(intent, getString(R.string.share)));
						}).show();
			} else {
				MyTool.showDialog(activity, getString(R.string.create_error), "");
			}
		}
	}
}
