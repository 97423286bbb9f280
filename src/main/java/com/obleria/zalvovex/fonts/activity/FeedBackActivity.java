/*
 * Shows a feedback form where the user picks one numbered issue and, optionally, an "other" issue,
 * enters an email and an optional phone number, and sends it all to a server. onCreate applies the
 * theme first, then sets up the issue codes, analytics and views. Toggle changes go through
 * onCheckedChanged into updateIssue, which keeps the issueChecked array in step with the buttons.
 * The send button checks the network and the email, then submitFeedback builds a comma-separated
 * issue list and starts SendTask on a shared thread pool. SendTask posts the fields plus device
 * data as JSON and closes the screen when the reply's desc is "success".
 */
package com.obleria.zalvovex.fonts.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.ekesoo.font.R;
import com.google.android.gms.analytics.Tracker;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.utils.JsonHelper;
import com.obleria.zalvovex.fonts.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private View titleBar;
	private TextView titleName;
	private ImageButton backButton;

	private ProgressDialog progressDialog;

	private LinearLayout sendLayout;
	private TextView gapText;
	private EditText contentEdit;//编辑正文
	private TextView whiteText;
	private EditText emailEdit;//邮箱
	private EditText phoneEdit;//手机
	private Button sendButton;//发送
	private ImageButton faqButton;//FAQ

	private ToggleButton questionToggleA;
	private ToggleButton questionToggleB;
	private ToggleButton questionToggleC;
	private ToggleButton questionToggleD;
	private ToggleButton questionToggleF;
	private ToggleButton otherToggle;//其他
	/**
	 * Holds only the five numbered toggles, not otherToggle, so clearing this list resets the
	 * numbered choice but leaves "other" as it was.
	 */
	private  ArrayList<ToggleButton> questionToggles;
	private TextView questionTextA;
	private TextView questionTextB;
	private TextView questionTextC;
	private TextView questionTextD;
	private TextView questionTextF;
	private TextView anotherText;//其他

	private ThemeUtil themeUtil;

	private DeviceInfos deviceInfo = null;
	/**
	 * Written on the background thread by SendTask; onPostExecute reads the returned value, not
	 * this field.
	 */
	private String responseText;//send  response info

	/**
	 * Index 0 is the "other" issue and indexes 1 to 5 are the numbered issues; updateIssue keeps
	 * at most one of indexes 1 to 5 true.
	 */
	private boolean[] issueChecked;
	/**
	 * Maps the displayed label text of each issue to its index in issueChecked; initData replaces
	 * this instance with a filled one.
	 */
	private HashMap<String, Integer> issueCodes = new HashMap<>();

	private SendTask sendTask;
	/**
	 * Static, so every instance of this screen shares one pool, which creates threads as needed.
	 */
	private final static ExecutorService executor = Executors.newCachedThreadPool();

	private Tracker tracker;
	private FcmAnalytics analyticsTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeUtil = ThemeUtil.getInstance();
		// The theme must be set before setContentView so that the inflated layout picks it up.
		setTheme(themeUtil.getThemeId(this));
		themeUtil.applyChannel(this, true);
		setContentView(R.layout.feedback);
		initData();
		initAnalytics();
		// initViews must come before applyColors, which writes to the title views it looks up.
		initViews();
		applyColors();
	}

	private void initData() {
		deviceInfo = DeviceInfos
				.getInstance((FontsApplication) getApplicationContext());
		issueCodes = new HashMap<String, Integer>();
		Resources resources = getResources();
		// The keys are resource strings and updateIssue looks them up by the text the labels show,
		// so a label whose text differs from its resource string is silently ignored.
		issueCodes.put(resources.getString(R.string.feedback_issue_1), 1);
		issueCodes.put(resources.getString(R.string.feedback_issue_2), 2);
		issueCodes.put(resources.getString(R.string.feedback_issue_3), 3);
		issueCodes.put(resources.getString(R.string.feedback_issue_4), 4);
		issueCodes.put(resources.getString(R.string.feedback_issue_5), 5);
		issueCodes.put(resources.getString(R.string.feedback_issue_other), 0);
		// Six slots: index 0 for "other" plus the five numbered issues, all starting unchecked.
		issueChecked = new boolean[6];
		issueChecked[0] = false;
		issueChecked[1] = false;
		issueChecked[2] = false;
		issueChecked[3] = false;
		issueChecked[4] = false;
		issueChecked[5] = false;
	}

	private void initAnalytics() {
		// Get tracker.
		tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
		analyticsTracker = FcmAnalytics.getInstance(this);
		analyticsTracker.logContentSelect("feedback", null);
		analyticsTracker.logContentSelect("feedback_browser",
				null);
		progressDialog = new ProgressDialog(this);
		deviceInfo = DeviceInfos
				.getInstance((FontsApplication) getApplicationContext());
	}

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		titleName = (TextView) findViewById(R.id.title_name);
		backButton = (ImageButton) findViewById(R.id.return_back);

		TitleBarHelper.styleTitleBar(titleBar, this);
		// Replaces the plain dialog made in initAnalytics with a styled spinner; SendTask shows
		// and dismisses this one.
		progressDialog = new ProgressDialog(this, R.style.customDialog);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		sendLayout = (LinearLayout) findViewById(R.id.layout_send);
		gapText = (TextView) findViewById(R.id.tv_gap);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		whiteText = (TextView) findViewById(R.id.tv_white);

		emailEdit = (EditText) findViewById(R.id.et_email);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		sendButton = (Button) findViewById(R.id.btn_send);
		faqButton = (ImageButton) findViewById(R.id.btn_faq);
		sendButton.setOnClickListener(this);
		faqButton.setOnClickListener(this);

		questionToggleA = (ToggleButton) findViewById(R.id.question_toggle_a);
		questionToggleB = (ToggleButton) findViewById(R.id.question_toggle_b);
		questionToggleC = (ToggleButton) findViewById(R.id.question_toggle_c);
		questionToggleD = (ToggleButton) findViewById(R.id.question_toggle_d);
		questionToggleF = (ToggleButton) findViewById(R.id.question_toggle_f);
		otherToggle = (ToggleButton) findViewById(R.id.btn_other);
		questionToggles = new ArrayList<>();
		questionToggles.add(questionToggleA);
		questionToggles.add(questionToggleB);
		questionToggles.add(questionToggleC);
		questionToggles.add(questionToggleD);
		questionToggles.add(questionToggleF);
		otherToggle.setOnCheckedChangeListener(this);
		questionToggleA.setOnCheckedChangeListener(this);
		questionToggleB.setOnCheckedChangeListener(this);
		questionToggleC.setOnCheckedChangeListener(this);
		questionToggleD.setOnCheckedChangeListener(this);
		questionToggleF.setOnCheckedChangeListener(this);

		questionTextA = (TextView) findViewById(R.id.tv_question_a);
		questionTextB = (TextView) findViewById(R.id.tv_question_b);
		questionTextC = (TextView) findViewById(R.id.tv_question_c);
		questionTextD = (TextView) findViewById(R.id.tv_question_d);
		questionTextF = (TextView) findViewById(R.id.tv_question_f);
		anotherText = (TextView) findViewById(R.id.tv_another);

		if (LocaleUtils.isRightToLeft()) {
			// Turns the back arrow by 180 degrees so it points the other way in right-to-left
			// locales.
			backButton.setRotation(backButton.getRotation() + 180);
		}
	}

	private void applyColors() {
		titleBar.setBackgroundColor(Color.WHITE);
		titleName.setTextColor(Color.BLACK);
		backButton.setImageResource(R.drawable.back_left_black);

		// Styled again after the white and black overrides above are applied.
		TitleBarHelper.styleTitleBar(titleBar, this);
	}

	/**
	 * Truncates toward zero, e.g. 100 dp at density 2.75 gives 275, and at density 1.333 gives
	 * 133.
	 */
	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (sendTask != null) {
			// Passing true interrupts the running request; a cancelled AsyncTask does not run
			// onPostExecute, so the finished task will not touch this destroyed screen.
			sendTask.cancel(true);
			sendTask = null;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.btn_send:
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
				break;
			}

			String email = emailEdit.getText().toString().trim();
			// An empty field fails this check, so submitFeedback never sees an empty email from
			// this path.
			if (!isValidEmail(email)) {
				Toast.makeText(this, R.string.check_email_address, Toast.LENGTH_SHORT).show();
				break;
			}

			analyticsTracker.logContentSelect("feedback_send_click", null);
			submitFeedback();
			break;
		case R.id.btn_faq:
			startActivity(new Intent(this, FAQActivity.class));
			break;
		}
	}
	@Override
	public void onBackPressed() {
		analyticsTracker.logContentSelect("feedback_quit", null);
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		switch (btn.getId()) {
			case R.id.btn_other: {
				// Checking "other" slides the send area down by 100 dp from where it currently is,
				// and unchecking slides it back up by the same amount, so the moves only cancel
				// out if they come in pairs.
				updateIssue((String) anotherText.getText(), isChecked);
				if (isChecked) {
					ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
							sendLayout, "translationY",
							sendLayout.getTranslationY(),
							sendLayout.getTranslationY() + dpToPx(100));
					objectAnimator.setDuration(300);// 设置动画时间
					objectAnimator.start();// 动画启动
					whiteText.setVisibility(View.VISIBLE);
				} else {
					ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
							sendLayout, "translationY",
							sendLayout.getTranslationY(),
							sendLayout.getTranslationY() - dpToPx(100));
					objectAnimator.setDuration(300);// 设置动画时间
					objectAnimator.start();// 动画启动
					whiteText.setVisibility(View.INVISIBLE);
				}
			}
			break;
			case R.id.question_toggle_a:
				updateIssue((String) questionTextA.getText(), isChecked);
				break;
			case R.id.question_toggle_b:
				updateIssue((String) questionTextB.getText(), isChecked);
				break;
			case R.id.question_toggle_c:
				updateIssue(questionTextC.getText().toString(), isChecked);
				break;
			case R.id.question_toggle_d:
				updateIssue((String) questionTextD.getText(), isChecked);
				break;
			case R.id.question_toggle_f:
				updateIssue((String) questionTextF.getText(), isChecked);
				break;
		}
		// updateIssue unchecks every numbered toggle, including the one just tapped, so this puts
		// the tapped button back to the state the user chose.
		btn.setChecked(isChecked);
	}

	/**
	 * Index 0 ("other") is set on its own. Any numbered code clears all numbered toggles and slots
	 * and sets only its own, e.g. picking issue 3 after issue 1 leaves slots 0 and 3 as the only
	 * possible true values.
	 */
	private void updateIssue(String content, boolean isChecked) {
		if (content != null
				&& issueCodes.containsKey(content)) {
			int code = issueCodes.get(content);
			if (code == 0) {
				issueChecked[code] = isChecked;
			} else {
				for (ToggleButton toggle : questionToggles) {
					toggle.setChecked(false);
				}
				for (int i = 1; i < issueChecked.length; i++) {
					if (code == i) {
						issueChecked[i] = isChecked;
					} else {
						issueChecked[i] = false;
					}
				}
			}
		}
	}

	private void submitFeedback() {
		int count = 0;
		String phone_number = phoneEdit.getText().toString().trim();
		String email_addr = emailEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		StringBuffer issues = new StringBuffer();
		for (int i = 0; i < issueChecked.length; i++) {
			if (issueChecked[i]) {
				count++;
				// With "other" and issue 3 checked this builds "0,3," and count becomes 2.
				issues.append(i + ",");
			}
		}

		if (count == 0) {//没有选择任何问题
			Toast.makeText(this, R.string.feedbackempty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String allIssues = issues.toString();
		if (!TextUtils.isEmpty(allIssues) && allIssues.endsWith(",") && allIssues.length() > 1) {
			// Drops the trailing comma, so "0,3," becomes "0,3".
			allIssues = allIssues.substring(0, allIssues.length() - 1);
		}
		Log.i("lt_debug", "\nissues:" + allIssues + "\n count:" + count);

		// Typed text is sent only when "other" is chosen; otherwise content is cleared before
		// sending.
		boolean selectOther = issueChecked[issueCodes.get(getResources().getString(R.string.feedback_issue_other))];
		if (!selectOther) {
			content = "";
		}


		// "Other" alone with no typed text has nothing to report, so sending is refused.
		if (selectOther && TextUtils.isEmpty(content) && count == 1) {
			Toast.makeText(this, R.string.feedbackempty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(email_addr) || phone_number == null
				|| allIssues == null) {
			Toast.makeText(this, R.string.feedbackempty, Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(phone_number)) {
				phone_number = "";
			}
			sendTask = new SendTask();
			// The argument order here (phone, email, content, issues) must match the indexes read
			// in doInBackground.
			sendTask.executeOnExecutor(executor,
					phone_number, email_addr, content, allIssues);
		}
	}

	private boolean isValidEmail(String email) {
		String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	class SendTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Reads arguments by position as passed from submitFeedback.
			String phoneNumber = args[0];
			String emailAddress = args[1];
			String adviceContent = args[2];
			String issueType = args[3];

			Map<String, String> issues = new HashMap<String, String>();
			issues.put("phone_number", phoneNumber);
			issues.put("email", emailAddress);
			issues.put("content", adviceContent);
			issues.put("issue_type", issueType);
			// Besides the user's fields, the payload carries the installation id, app version,
			// device product and model, OS version and channel.
			issues.put("installationid",
					InstallationManager.getInstance(FeedBackActivity.this).getInstallationId());
			issues.put("appversion", deviceInfo.getVersionName());
			issues.put("type", "1");
			issues.put("product", deviceInfo.getProduct());
			issues.put("model", deviceInfo.getModel());
			issues.put("version_platform", DeviceInfos.getOsVersion());
			issues.put("channel", deviceInfo.getChannel());

			// The map is serialized with fastjson and sent by CloudReporter, whose raw reply
			// string becomes the task result.
			String comment = JSON.toJSONString(issues);
			responseText = CloudReporter
					.getInstance((FontsApplication) getApplicationContext())
					.sendAdvice(comment);// 发送到服务器
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					// The reply is expected to hold a Response object containing a body object
					// with a desc string; any failure while reading this path is caught below.
					String descString = JsonHelper.getJsonString(
							JsonHelper.getJsonObject(
									JsonHelper.getJsonObject(JsonHelper.parseJson(result), "Response"),
									"body"),
							"desc");
					// Only a desc of "success" closes the screen; any other value shows the
					// network toast and keeps the form for another try.
					if (descString.equals("success")) {
						// The spinner may already be gone (cancelled with back); the send still
						// succeeded, so the success toast and finish follow either way.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(FeedBackActivity.this,
								R.string.feedbacksuccess, Toast.LENGTH_SHORT).show();

						FeedBackActivity.this.finish();
						analyticsTracker.logContentSelect(
								"feedback_send_success", null);
					} else {
						Toast.makeText(FeedBackActivity.this,
								R.string.check_network, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse errors are only logged; the finally block still hides the spinner so
					// the form stays usable.
					e.printStackTrace();
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} else {
				// An empty or missing reply just hides the spinner without telling the user.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
