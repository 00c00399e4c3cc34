package com.ixraro.cyisdk.banner.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixraro.cyisdk.banner.R;
import com.ixraro.cyisdk.core.callback.ISDKMsgCallback;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BannerDialog extends Dialog {
	Dialog dialog;
	ImageView imgView;
	private ImageView button;
	CheckBox cb;
	Banner[] banners;

	String imageUrl = "http://www.hkstv.hk:8080/adver/picture/2014/5/0c64828b-8e37-4d11-8a58-880382981731.jpg";
	String url[] = { "url",
			"http://pic10.nipic.com/20101014/4768360_230901509000_2.jpg",
			"http://pic5.nipic.com/20100121/4183722_103138000079_2.jpg",
			"http://pic4.nipic.com/20091104/2645351_152840096265_2.jpg" };
	Bitmap bitmap = null, bitmap1 = null, bitmap2 = null;
	int closeTimes = 0;
	/**
	 * 是否勾选checkBox
	 */
	boolean isChecked;
	/** Whether the checkbox was on screen at any close. */
	boolean offered;

	/**
	 * Runs on the looper of the thread that built the dialog. The checkbox is shown only for
	 * banners that are not forced. The download threads hand their images here, so the bitmap
	 * fields and closeTimes are only used on this looper.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first image is ready. It is kept in bitmap1 so it can be recycled after the
			// first advance. It is dropped when the first banner is closed already.
			if (msg.what == 0 && closeTimes == 0) {
				if (!banners[closeTimes].getIsForced()) {
					cb.setVisibility(View.VISIBLE);
				} else {
					cb.setVisibility(View.GONE);
				}
				bitmap = (Bitmap) msg.obj;
				bitmap1 = bitmap;
				imgView.setImageBitmap(bitmap1);
			}
			// The next banner is on screen: the click handler has moved closeTimes on.
			if (msg.what == 1) {
				if (!banners[closeTimes].getIsForced()) {
					cb.setVisibility(View.VISIBLE);
				} else {
					cb.setVisibility(View.GONE);
				}
				imgView.setImageBitmap(bitmap);
			}
			// A later banner's image (arg1 is its index), or none for an empty URL: it is shown
			// when its banner is on screen and kept in bitmap2 when its banner is next.
			if (msg.what == 2) {
				if (msg.arg1 == closeTimes) {
					bitmap = (Bitmap) msg.obj;
				} else if (msg.arg1 == closeTimes + 1) {
					bitmap2 = (Bitmap) msg.obj;
				}
				imgView.setImageBitmap(bitmap);
			}

		}
	};

	public BannerDialog(final Context context, final Banner[] banner,
			final ISDKMsgCallback bannerCallback) {
		super(context);
		// The visible dialog is this inner one, and all views are looked up on it.
		dialog = new Dialog(context, R.style.Dialog_Fullscreen);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_main_info);
		imgView = (ImageView) dialog.findViewById(R.id.imgview);
		button = (ImageView) dialog.findViewById(R.id.buttonclose);
		cb = (CheckBox) dialog.findViewById(R.id.checkbox);

		banners = banner;
		// banners[0] must be present; otherwise the inner dialog is dismissed at once.
		if (banners != null && banners[0] != null) {
			loadFirstImage(banners[0].getUrl());
		} else {
			Log.e("banner", "banners is null or banners[0] is null ");
			dialog.dismiss();
		}
		if (banners != null && banners.length > 1 && banners[1] != null) {
			loadImage(banners[1].getUrl(), 1);
		}

		// Setting the click listener below makes the view clickable again.
		imgView.setClickable(false);
		if (imgView != null) {
			imgView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(context, "click png", Toast.LENGTH_LONG)
							.show();
					/***************** 点击bannerID日志 ******************************/
					MBILogManager.printBannerClickLog(context, "", SPUtils.getCYIDSP(context),
							banners[closeTimes].getId() + "");
					// Type 3 hands the game JSON to the callback and type 2 opens the click URL.
					// Any other type is only logged.
					if (banners[closeTimes].getType() == 3) {
						bannerCallback.getMsg(banners[closeTimes].getGameJson());
					} else {
						if (banners[closeTimes].getType() == 2) {
							Log.e("banner",
									"click url: "
											+ banners[closeTimes].getClickUrl());
							SystemUtils.openUrl(context,
									banners[closeTimes].getClickUrl());
						}
					}
				}
			});
		} else {
			Log.e("demo", "---------------------------imageView is null");
		}

		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// bitmap is the image on screen and bitmap2 the prefetched next one, which is
					// taken when its banner comes on screen.
					isChecked = cb.isChecked();
					offered |= cb.getVisibility() == View.VISIBLE;
					// With 3 banners, the first close shows #1 and prefetches #2, the second close
					// shows #2, and the third close saves and dismisses.
					if (closeTimes < banners.length - 1) {
						bitmap = bitmap2;
						bitmap2 = null;
						if (closeTimes + 2 < banners.length) {
							loadImage(banners[closeTimes + 2].getUrl(), closeTimes + 2);
						}
						closeTimes++;
						handler.sendEmptyMessage(1);
						if (bitmap1 != null) {
							bitmap1.recycle();
							bitmap1 = null;
						}
					} else {
						if (bitmap != null) {
							bitmap.recycle();
							bitmap = null;
						}

						if (bitmap2 != null) {
							bitmap2.recycle();
							bitmap2 = null;
						}
						// Only the last close saves. The date and the checkbox state at that
						// moment go to show_Banner, and commit writes synchronously. A dialog
						// whose checkbox never showed leaves the day's choice as it was.
						SharedPreferences.Editor editor = context
								.getSharedPreferences("show_Banner",
										Context.MODE_PRIVATE).edit();
						editor.putInt("date", SystemUtils.getDate());
						editor.putBoolean("show", isChecked);
						if (offered) {
							editor.commit();
						}
						dialog.dismiss();
					}
				}
			});
		}
	}

	public void loadFirstImage(final String url) {
		// An empty URL skips the download. Message 0 then has no image and still updates the
		// checkbox.
		if (url == null || url.equals("")) {
			handler.sendEmptyMessage(0);
			return;
		}
		new Thread() {

			public void run() {
				URL myFileUrl = null;
				Bitmap image = null;

				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
					return;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					image = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent even after an IOException, with no image. decodeStream gives null for data
				// it cannot decode.
				handler.obtainMessage(0, image).sendToTarget();
			}
		}.start();
	}

	public void loadImage(final String url, final int index) {
		if (url == null || url.equals("")) {
			handler.obtainMessage(2, index, 0).sendToTarget();
			return;
		}
		new Thread() {

			public void run() {
				URL myFileUrl = null;

				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap image = BitmapFactory.decodeStream(is);
					is.close();
					// The looper shows it or keeps it for the next banner. An IOException sends no
					// message.
					handler.obtainMessage(2, index, 0, image).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
