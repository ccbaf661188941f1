/*
 * Lets the user send a question and answer pair to a server. Tapping OK trims both fields; if both
 * are non-empty, it shows a progress dialog and runs a new TeachTask with the list [question,
 * answer]. The task joins them into one string and posts it through HttpRequestUtil when a
 * connection exists; back on the UI thread it dismisses the dialog, hides the keyboard and toasts
 * either the reply, after clearing the fields, or a no-connection message. The host must call
 * setSlidingMenuView before the menu button is tapped.
 */
package edu.evmenex.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import edu.evmenex.lib.common.AppNet;
import edu.evmenex.lib.common.ConnectionDetector;
import edu.evmenex.lib.util.HttpRequestUtil;

import java.util.ArrayList;
import java.util.List;

public class TeachActivity extends Activity {

	private static final String TAG = TeachActivity.class.getSimpleName();

	/**
	 * Null until the host calls setSlidingMenuView; updateMenuBtn dereferences it.
	 */
	private SlidingMenuView slidingMenuView;
	private Button mBtnOK;
	private ImageView mMenuBtn;
	private EditText mTeachQuestion;
	private EditText mTeachAnswer;
	/**
	 * Created once, shown for each submission and dismissed in TeachTask.onPostExecute.
	 */
	private ProgressDialog mLoadingProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach);

		mBtnOK 		 = (Button) findViewById(R.id.teach_done);
		mMenuBtn   	 = (ImageView) findViewById(R.id.menuBtn);
		mTeachQuestion = (EditText) findViewById(R.id.teach_question);
		mTeachAnswer = (EditText) findViewById(R.id.teach_answer);
		mLoadingProgress = new ProgressDialog(this);
		mLoadingProgress.setMessage("请稍后...");

		mMenuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateMenuBtn();
			}
		});

		mBtnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String questionString = mTeachQuestion.getText().toString().trim();
				String answerString = mTeachAnswer.getText().toString().trim();
				// Whitespace-only input trims to "" and counts as missing, so "  " shows the toast
				// and sends nothing.
				if(!questionString.equals("") && !answerString.equals("")){
					// Order matters: doInBackground reads the question at index 0 and the answer
					// at index 1.
					List<String> contents = new ArrayList<String>();
					contents.add(questionString);
					contents.add(answerString);
					mLoadingProgress.show();
					// A fresh task per tap is needed because an AsyncTask instance can execute
					// only once.
					TeachTask task = new TeachTask();
					task.execute(contents);
				}else{
					AppNet.toast(TeachActivity.this, "请输入完整信息");
				}
			}
		});
		
		mTeachQuestion.requestFocus();
		showSoftInput();

	}

	/**
	 * Screen 0 slides right and any other screen slides left, so one button both opens and closes
	 * the drawer; the keyboard is hidden either way.
	 */
	public void updateMenuBtn() {
		if (slidingMenuView.getCurrentScreen() == 0)
			slidingMenuView.scrollRight();
		else
			slidingMenuView.scrollLeft();
		hideSoftInput();
	}

	public void setSlidingMenuView(SlidingMenuView slidingMenuView) {
		this.slidingMenuView = slidingMenuView;
	}
	
	private void clearText(){
		mTeachQuestion.setText("");
		mTeachAnswer.setText("");
	}


	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The question field's window token serves whether or not a view holds the focus.
		imm.hideSoftInputFromWindow(mTeachQuestion.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private class TeachTask extends AsyncTask<List<String>, Void, String> {

		String contString = "";
		String questionString = "";
		String answerString = "";

		protected String doInBackground(List<String>... objs) {
			questionString = objs[0].get(0); // 问题
			answerString = objs[0].get(1); // 答复
			
			// For question "hi" and answer "hello" the posted text is "Q: hi A: hello".
			contString = "Q: " + questionString + " A: " + answerString;

			String returnMessage = "";

			ConnectionDetector connectionDetector = new ConnectionDetector(TeachActivity.this);
			// Offline, the task returns "" without a request, which onPostExecute shows as the
			// connection message.
			if (!connectionDetector.isConnectingToInternet())
				return returnMessage;

			returnMessage = HttpRequestUtil.postUTF8(contString).trim();
			Log.e(TAG, "TeachActivity" + ": " + returnMessage);
			return returnMessage;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mLoadingProgress.dismiss();
			hideSoftInput();
			
			// A server reply that trims to "" falls into the same branch as being offline.
			if (!result.equals("")) {
				AppNet.toast(TeachActivity.this, result);
				clearText();
			} else {
				AppNet.toast(TeachActivity.this,  getString(R.string.unable_connect_to_internet));
			}
		}
	}

}
