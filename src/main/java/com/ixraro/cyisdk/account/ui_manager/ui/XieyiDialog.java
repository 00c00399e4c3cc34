/*
 * Builds a full-screen dialog that shows agreement text fetched through XieyiPresenter. The
 * constructor reads the scale ratio, font ratio and orientation, then shows the dialog and creates
 * the presenter. It then builds the view tree in initView, starts the request and sets the tree as
 * the window content. Until dealShowXieyi runs, only a progress bar is visible. dealShowXieyi
 * posts to the handler to hide the bar and reveal the scroll area, with either the fetched text or
 * an error message.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.presenter.XieyiPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.account.ui_manager.util.ScreenUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

/**
 * 协议内容显示对话框
 *
 */
public class XieyiDialog {
	private ImageButton imageButton_close; // 关闭按钮
	private TextView textView_Message;// 信息提示
	private ImageButton imageButton_logo;// 标题
	private RelativeLayout relativeLayout_all;
	private LinearLayout linearLayout_all; // 中间布局
	LinearLayout linearLayout_xieyiall;
	ScrollView scrollView_xieyi;
	TextView textView_xieyi;
	ProgressBar progressBar_xieyi;

	/**
	 * A Handler built with no arguments binds to the looper of the thread running the constructor.
	 * The updates posted by dealShowXieyi therefore run on that thread even when called from
	 * another thread. The constructing thread must have a Looper.
	 */
	Handler handler = new Handler();

	private Dialog dialog; // 对话框
	private boolean isShowLogo;
	/**
	 * Every dimension in initView is written against a 360×640 portrait base (640×360 landscape)
	 * and multiplied by this ratio. For example, size 2 gives a 720×1280 outer box.
	 */
	protected float size; // 调整大小的比率
	protected float fontSize; // 调整字体的大小
	boolean isVertical = false; // 是否是 竖屏
	/**
	 * Both are assigned at the end of the constructor, after initView and startGetXieyi, so
	 * neither holds a value while the layout is built.
	 */
	int w, h;// 窗体宽高

	private NewAccountCallback callback;

	/**
	 * The presenter is given this dialog. It is created before startGetXieyi, which calls it.
	 */
	XieyiPresenter xieyiPresenter;// 获取协议
	public XieyiDialog(Context context, String type, String language,
			boolean isShowLogo, NewAccountCallback callback) {
		this.callback = callback;
		this.size = ScreenUtil.getSize(context, true); // 调整大小的比率
		this.fontSize = ScreenUtil.getFontSize(context); // 调整字体的大小
		this.isVertical = ScreenUtil.isVertical(context); // 是否是 竖屏
		// The style id is resolved by name through ResourcesUtil rather than through a generated R
		// field.
		dialog = new Dialog(context, ResourcesUtil.getStyle("Dialog_Fullscreen"));
		dialog.show();
		Window window = dialog.getWindow();
		xieyiPresenter = new XieyiPresenter(context, this);

		this.isShowLogo = isShowLogo;

		// dealShowXieyi touches the views built here, so they must exist before the request is
		// started on the next line.
		initView(context);
		startGetXieyi(context, type, language);
		// The window content is set only after the whole tree has been built and the request has
		// been started.
		window.setContentView(relativeLayout_all);
		w = ScreenUtil.getWidth(context); // 窗体的宽
		h = ScreenUtil.getHeight(context); // 窗体的 高
	}
	private void initView(Context context) {
		float width, height;

		relativeLayout_all = new RelativeLayout(context);
		relativeLayout_all.setGravity(Gravity.CENTER);
		{
			// 外层背景
			linearLayout_all = new LinearLayout(context);
			if (isVertical) {
				width = 360 * size;
				height = 640 * size;
			} else {
				width = 640 * size;
				height = 360 * size;
			}
			linearLayout_all.setLayoutParams(new LinearLayout.LayoutParams(
					(int) width, (int) height));
			linearLayout_all.setOrientation(LinearLayout.VERTICAL);

			if (isVertical) {
				linearLayout_all.setBackgroundResource(ResourcesUtil.getMipmap("bg_4"));
			} else {
				linearLayout_all.setBackgroundResource(ResourcesUtil.getMipmap("bg_4"));
			}

			// 关闭按钮窗体大小
			{

				// A top strip that holds only the close button: 50 units tall in portrait and 29
				// in landscape.
				LinearLayout linearLayout_close = new LinearLayout(context);
				if (isVertical) {
					width = 360 * size;
					height = 50 * size;
				} else {
					width = 640 * size;
					height = 29 * size;
				}
				linearLayout_close.setLayoutParams(new LinearLayout.LayoutParams(
						(int) width, (int) height));

				imageButton_close = new ImageButton(context);
				LinearLayout.LayoutParams buttonParams;
				if (isVertical) {
					buttonParams = new LinearLayout.LayoutParams(
							(int) (44 * size), (int) (45 * size));
					// The left margin pushes the button to the right edge. In portrait 310 + 44 =
					// 354 of 360 units are used, and in landscape 588 + 24 = 612 of 640.
					buttonParams.setMargins((int) (310 * size), (int) (5 * size),
							0, 0);
				} else {
					buttonParams = new LinearLayout.LayoutParams(
							(int) (24 * size), (int) (25 * size));
					buttonParams.setMargins((int) (588 * size), (int) (3 * size),
							0, 0);
				}

				imageButton_close.setBackgroundResource(ResourcesUtil
						.getMipmap("close"));
				imageButton_close.setLayoutParams(buttonParams);

				linearLayout_close.addView(imageButton_close);
				linearLayout_all.addView(linearLayout_close);
			}

			// 内容区域
			{
				// The content column sits centred under the close strip: 350×580 in portrait and
				// 610×321 in landscape.
				LinearLayout linearLayout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams;

				if (isVertical) {
					layoutParams = new LinearLayout.LayoutParams(
							(int) (350 * size), (int) (580 * size));
				} else {
					layoutParams = new LinearLayout.LayoutParams(
							(int) (610 * size), (int) (321 * size));
				}

				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				linearLayout.setLayoutParams(layoutParams);
				{
					LinearLayout linearLayout_logo = new LinearLayout(context);
					if (isVertical) {
						layoutParams = new LinearLayout.LayoutParams(
								(int) (350 * size), (int) (59 * size));

						layoutParams.setMargins(0, (int) (20 * size), 0, 0);
					} else {
						layoutParams = new LinearLayout.LayoutParams(
								(int) (610 * size), (int) (59 * size));

						layoutParams.setMargins(0, (int) (30 * size), 0, 0);
					}
					// 标题
					linearLayout_logo.setLayoutParams(layoutParams);
					linearLayout_logo.setGravity(Gravity.CENTER_HORIZONTAL);
					linearLayout_logo.setOrientation(LinearLayout.HORIZONTAL);

					{

						imageButton_logo = new ImageButton(context);
						layoutParams = new LinearLayout.LayoutParams(
								(int) (55 * size), (int) (59 * size));
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						imageButton_logo.setLayoutParams(layoutParams);

						// The logo image is chosen from AccountManager's logoType. Any value other
						// than Cyou or GameBox uses icon_logo.
						if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)) {
							imageButton_logo.setBackgroundResource(ResourcesUtil
									.getMipmap("icon_logo_cyou"));
						} else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)){
							imageButton_logo.setBackgroundResource(ResourcesUtil
									.getMipmap("icon_logo_gamebox"));
						}else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)){
							imageButton_logo.setBackgroundResource(ResourcesUtil
									.getMipmap("icon_logo"));
						}else {
							imageButton_logo.setBackgroundResource(ResourcesUtil
									.getMipmap("icon_logo"));
						}

						linearLayout_logo.addView(imageButton_logo);
					}
					System.out.println("==============isShowLogo"+isShowLogo);
					// The logo row is built either way but is attached only when isShowLogo is
					// true.
					if(isShowLogo){
						System.out.println("==============isShowLogo"+isShowLogo);
						linearLayout.addView(linearLayout_logo);
					}
				}

				// 协议内容
				linearLayout_xieyiall = new LinearLayout(context);
				// Without the logo row, the text area gets the height the row would have used. In
				// portrait it is 549 units instead of 490. In landscape it is 308 instead of 249,
				// with a 31-unit top margin instead of 21.
				if (isShowLogo) {
					if (isVertical) {
						layoutParams = new LinearLayout.LayoutParams(
								(int) (350 * size), (int) (490 * size));
						layoutParams.topMargin = (int) (21 * size);
					} else {
						layoutParams = new LinearLayout.LayoutParams(
								(int) (610 * size), (int) (249 * size));
						layoutParams.topMargin = (int) (21 * size);
					}
				} else {
					if (isVertical) {
						layoutParams = new LinearLayout.LayoutParams(
								(int) (350 * size), (int) (549 * size));
						layoutParams.topMargin = (int) (21 * size);
					} else {
						layoutParams = new LinearLayout.LayoutParams(
								(int) (610 * size), (int) (308 * size));
						layoutParams.topMargin = (int) (31 * size);
					}
				}

				linearLayout_xieyiall.setGravity(Gravity.CENTER_HORIZONTAL);
				linearLayout_xieyiall.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout_xieyiall.setLayoutParams(layoutParams);
				// The wrapper inside the scroll view is 10 units narrower than the area in
				// portrait and 30 in landscape. Its height wraps the text, so long text scrolls.
				LinearLayout linearLayout_xieyiisshow = new LinearLayout(context);
				if (isVertical){
					linearLayout_xieyiisshow.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (340 * size), LinearLayout.LayoutParams.WRAP_CONTENT));
				}else{
					linearLayout_xieyiisshow.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (580 * size), LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				textView_xieyi = new TextView(context);
				textView_xieyi.setTextColor(Color.parseColor("#000000"));

				// The product is truncated to an int before use. For example, fontSize 3.6 gives
				// 14, not 14.4. The one-argument setTextSize treats the value as sp.
				textView_xieyi.setTextSize((int) (4 * fontSize));
				// This placeholder text stays until dealShowXieyi replaces it.
				textView_xieyi.setText(ResourcesUtil.getMessage("xieyi"));
				textView_xieyi.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout_xieyiisshow.addView(textView_xieyi);

				scrollView_xieyi = new ScrollView(context);
				scrollView_xieyi.addView(linearLayout_xieyiisshow);
				scrollView_xieyi.setVisibility(View.GONE);

				linearLayout_xieyiall.addView(scrollView_xieyi);

				progressBar_xieyi = new ProgressBar(context);
				LinearLayout.LayoutParams layoutParams_progressBar=new LinearLayout.LayoutParams(
						(int) (100 * size),  (int) (100 * size));
				progressBar_xieyi.setLayoutParams(layoutParams_progressBar);


				// 协议加载完成前只显示进度条
				linearLayout.addView(linearLayout_xieyiall);
				// The text area stays GONE and the progress bar is added as its sibling, so only
				// the bar shows while loading.
				linearLayout_xieyiall.setVisibility(View.GONE);

				linearLayout.addView(progressBar_xieyi);
				linearLayout_all.addView(linearLayout);

			}
			relativeLayout_all.addView(linearLayout_all);
		}

		// Runs last because the listeners attach to imageButton_close and textView_xieyi, which
		// must already exist.
		initEvent(context);

	}

	/**
	 * 处理显示协议
	 * @param context
	 * @param isSuccess
	 * @param xieyi
	 */
	public void dealShowXieyi(Context context, final boolean isSuccess, final String xieyi){
		// A failed request and a null text take the same path: the error string from ResourcesUtil
		// replaces the text. Both branches leave identical visibility.
		if(!isSuccess||xieyi==null){
			// The change is posted so that the views are updated on the handler's looper.
			// INVISIBLE hides the bar but keeps its 100×100 space in the column.
			handler.post(new Runnable(){

				@Override
				public void run() {
					{
						progressBar_xieyi.setVisibility(View.INVISIBLE);
						textView_xieyi.setText(ResourcesUtil.getMessage("isdk_third_email_reg_textView_xieyi_error"));
						scrollView_xieyi.setVisibility(View.VISIBLE);
						linearLayout_xieyiall.setVisibility(View.VISIBLE);
					}

				}

			});
		}else{
			handler.post(new Runnable(){

				@Override
				public void run() {
					{
						progressBar_xieyi.setVisibility(View.INVISIBLE);
						// An empty but non-null string takes this branch and shows an empty scroll
						// area.
						textView_xieyi.setText(xieyi);
						scrollView_xieyi.setVisibility(View.VISIBLE);
						linearLayout_xieyiall.setVisibility(View.VISIBLE);
					}

				}

			});

		}
	}

	/********** 网络结果处理 ***********************/

	/**
	 * 网络获取邮箱注册的协议内容
	 * @param context
	 */
	void startGetXieyi(Context context,String type,String language) {

		// The presenter is handed the context plus the type and language strings exactly as the
		// constructor received them.
		xieyiPresenter.getXieyi(context, type, language);
	}

	/**************** UI事件处理区域 **********************/
	private void initEvent(final Context context) {
		imageButton_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing the dialog is the close button's only action.
				dialog.dismiss();
			}
		});

		textView_xieyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

	}
}
