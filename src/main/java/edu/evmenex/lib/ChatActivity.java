/*
 * Runs the chat screen. Typed, spoken or help-drawer text goes through a RequestTask, which echoes
 * it into the message list, posts it to the server in the background and then either appends the
 * reply or, for "book " queries, fills a sliding drawer with parsed book results. mDataArrays
 * backs the list adapter and is shared by message display, deletion and saving: beginSaveIndex
 * marks the first row not yet saved, and each onPause starts a SaveRecordTask that saves the rows
 * from that mark and then advances it. Replies are read aloud through mPlayer when the read-out
 * setting is on. The menu button and Back key need setSlidingMenuView to have been called first.
 */
package edu.evmenex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import edu.evmenex.lib.adapter.BookListAdapter;
import edu.evmenex.lib.adapter.ChatMsgViewAdapter;
import edu.evmenex.lib.adapter.HelpListAdapter;
import edu.evmenex.lib.adapter.HelpListAdapter.ViewHolder;
import edu.evmenex.lib.common.AppNet;
import edu.evmenex.lib.common.ConnectionDetector;
import edu.evmenex.lib.model.Book;
import edu.evmenex.lib.model.ChatMessage;
import edu.evmenex.lib.util.HttpRequestUtil;
import edu.evmenex.lib.widget.ActionItem;
import edu.evmenex.lib.widget.QuickActionList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Xiaotu Chat UI
 */
public class ChatActivity extends Activity implements OnClickListener {

	/**
	 * Tag used for every log call in this class.
	 */
	private static final String TAG = ChatActivity.class.getSimpleName();

	/**
	 * onActivityResult matches this code so that only the speech intent's results are put into the
	 * text field.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private ListView mListView;
	private Button mBtnSend;
	private ImageView mVoiceBtn;
	private Button mHelp;
	private EditText mEditTextContent;
	private ProgressBar mLoadingProgress;

	private QuickActionList quickActionList;
	/**
	 * Holds recognized phrases. The dialog listener adds to it, and onActivityResult replaces the
	 * whole list with the intent's result list; setTextAfterVoice uses only its first element.
	 */
	private List<String> recognizeResults = new ArrayList<String>();
	private RecognizerDialog recognizerDialog = null;

	private ChatMsgViewAdapter mAdapter;
	/**
	 * Backing list of mAdapter: the welcome messages first, then each sent and received message in
	 * order. deleteMessage, clearAllMessage and SaveRecordTask all index into it.
	 */
	private List<ChatMessage> mDataArrays = new ArrayList<ChatMessage>();
	private String[] welcomeMessage;
	private String[] helpMessage;

	// Menu Page
	private Button mDrawerBtn;
	private TextView mBooksLink;
	private TextView mBooksNum;
	private ImageView mMenuBtn;
	private SlidingDrawer mDrawer;
	private ListView mBooksList;
	private BookListAdapter mBookAdapter;
	private SlidingMenuView slidingMenuView;
	private RelativeLayout mTitle;

	private SynthesizerPlayer mPlayer;
	private ImageView mUserBtn;

	private boolean isReadOut = false;
	/**
	 * SaveRecordTask skips rows below this index. With three welcome rows and two new messages,
	 * onPause saves rows 3 and 4 and then sets the mark to 5. Deletes and clears lower it.
	 */
	private int beginSaveIndex = 3;

	// book search parameters
	public static final String SEARCH_BOOK = "search_book";
	/**
	 * processExtraData reads these keys: SEARCH_BOOK must carry the int 1, and BOOK_NAME the title
	 * to search.
	 */
	public static final String BOOK_NAME = "book_name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.chat);

		// recognizer dialog
		recognizerDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");

		// The order matters: initView creates the views and mPlayer, and initData builds mAdapter.
		// processExtraData may start a RequestTask whose onPreExecute calls updateListView, which
		// needs both.
		initView();
		initData();
		processExtraData(); // process extra data from other activity
	}

	/**
	 * initView
	 */
	public void initView() {
		mListView = (ListView) findViewById(R.id.chat_listview);
		mBtnSend = (Button) findViewById(R.id.chat_send);
		mBtnSend.setOnClickListener(this);

		mMenuBtn = (ImageView) findViewById(R.id.menuBtn);
		mMenuBtn.setOnClickListener(this);

		mVoiceBtn = (ImageView) findViewById(R.id.chat_voice);
		mVoiceBtn.setOnClickListener(this);

		mEditTextContent = (EditText) findViewById(R.id.chat_message);
		mHelp = (Button) findViewById(R.id.chat_menu_search_book);

		helpMessage = getResources().getStringArray(R.array.help_message);

		// footer view with the loading progress
		View footView = LayoutInflater.from(this).inflate(R.layout.chat_list_footer, null);
		// The footer is added here, before initData sets the adapter. Older platform versions
		// accept footers only before setAdapter.
		mListView.addFooterView(footView);
		mLoadingProgress = (ProgressBar) footView.findViewById(R.id.foot_pull_to_load_progress);
		mLoadingProgress.setIndeterminate(false); // turn off the indeterminate

		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pauses speech on any touch. Returning false leaves the event unconsumed, so the
				// list still scrolls.
				mPlayer.pause(); // before scrolling, pause TTS
				return false;
			}
		});

		mTitle = (RelativeLayout) findViewById(R.id.chat_menu_layout);
		mDrawer = (SlidingDrawer) findViewById(R.id.chat_books_list);
		mDrawerBtn = (Button) findViewById(R.id.handle);
		mBooksList = (ListView) findViewById(R.id.book_list);
		mBooksLink = (TextView) findViewById(R.id.book_list_link);
		mBooksNum = (TextView) findViewById(R.id.book_list_num);

		mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_report_dragger_down));
				
				// Slides the title bar up by its own height while the drawer is open.
				// setFillAfter(true) keeps it there after the animation ends.
				TranslateAnimation titleup = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
		                TranslateAnimation.RELATIVE_TO_SELF, -1f);
				titleup.setDuration(200);
				titleup.setFillAfter(true);
				mTitle.startAnimation(titleup);
			}
		});

		mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_report_dragger_up));
				
				// Slides the title back from minus its height to its place. fillAfter is false, so
				// it stays in its laid-out position.
				TranslateAnimation titledn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
		                TranslateAnimation.RELATIVE_TO_SELF, 0f);
				titledn.setDuration(200);
				titledn.setFillAfter(false);
				mTitle.startAnimation(titledn);
				
				// Hides the drawer once it closes. The help button and book results make it
				// visible again before opening it.
				mDrawer.setVisibility(View.GONE);
			}
		});

		// set help direction
		mHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Hides the link and count left from any earlier book result and drops the old
				// list adapter.
				mBooksLink.setVisibility(View.GONE);
				mBooksNum.setVisibility(View.GONE);
				mBooksList.setAdapter(null);

				List<String> helpMessages = new ArrayList<String>();
				// Copies the help strings into a list. If the array is null, the drawer opens with
				// no entries.
				if (helpMessage != null) {
					for (String str : helpMessage) {
						helpMessages.add(str);
					}
				}

				OnClickListener onClickListener = new OnClickListener() {
					public void onClick(View v) {
						mDrawer.close();
						ViewHolder holder = (ViewHolder) v.getTag();
						String contString = holder.tvStringName.getText().toString();
						// Tapping the first help entry sends the literal request "help" instead of
						// its displayed text. Any other entry sends its own text.
						if (!helpMessages.isEmpty() && contString.equals(helpMessages.get(0))) {
							contString = "help";
						}

						// Goes through RequestTask, so the chosen entry also shows up as the
						// user's message.
						RequestTask task = new RequestTask(contString);
						task.execute();
					}
				};

				HelpListAdapter adapter = new HelpListAdapter(ChatActivity.this, helpMessages);
				adapter.setOnClickListener(onClickListener);
				mBooksList.setAdapter(adapter);
				mDrawer.setVisibility(View.VISIBLE);
				mDrawer.open();
			}
		});

		// read-out configuration
		isReadOut = AppNet.getIsRead();
		// The player is created last in initView. The list's touch listener and onClick both call
		// it.
		mPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, "appid=YOUR_APP_ID");
	}

	/**
	 * initActionList
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private void initActionList(View view) {
		// Builds a popup with three action items. Its click handler shows a toast only for
		// positions 1 to 3 and ignores any other position.
		quickActionList = new QuickActionList(view, 0);

		ActionItem copyItem = new ActionItem(this, getResources().getDrawable(R.drawable.action_copy), 1);
		copyItem.setTitle("\u590d\u5236");
		quickActionList.addActionItem(copyItem);

		ActionItem deleteItem = new ActionItem(this, getResources().getDrawable(R.drawable.action_delete), 1);
		deleteItem.setTitle("\u5220\u9664");
		quickActionList.addActionItem(deleteItem);

		ActionItem clearItem = new ActionItem(this, getResources().getDrawable(R.drawable.action_clear), 1);
		clearItem.setTitle("\u6e05\u7a7a");
		quickActionList.addActionItem(clearItem);

		quickActionList.setOnListClickListener(new QuickActionList.OnListClickListener() {
			@Override
			public void onQuickActionListClicked(View contentView, int position) {
				switch (position) {
				case 1:
					AppNet.toast(ChatActivity.this, "\u590d\u5236");
					break;
				case 2:
					AppNet.toast(ChatActivity.this, "\u5220\u9664");
					break;
				case 3:
					AppNet.toast(ChatActivity.this, "\u6e05\u7a7a");
					break;
				default:
					break;
				}
			}
		});
		quickActionList.show();
	}

	/**
	 * initData
	 */
	public void initData() {
		// welcome message
		welcomeMessage = getResources().getStringArray(R.array.welcome_message);
		// Every welcome message gets the same timestamp, taken once.
		String date = getDate();
		for (int i = 0; i < welcomeMessage.length; i++) {
			ChatMessage entity = new ChatMessage();
			entity.setDate(date);
			entity.setName(getString(R.string.chat_little_library_name));
			// true is the flag for messages shown as from the assistant, as for replies in
			// onPostExecute. The user's own messages use false.
			entity.setMsgType(true);
			entity.setText(welcomeMessage[i]);
			mDataArrays.add(entity);
		}

		// initial adapter
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Rejects names that are empty or only whitespace. Otherwise it sends "book " plus the name,
	 * and that prefix makes RequestTask put the reply in the drawer. bookName must not be null.
	 */
	public void searchBook(String bookName) {
        if (bookName.trim().equals("")) {
            AppNet.toast(this, "请输入书籍信息");
            return;
        }
        // request server
        RequestTask task = new RequestTask("book " + bookName);
        task.execute();
	}

	/**
	 * implement method from OnClickListener
	 */
	@Override
	public void onClick(View v) {
		// Whichever branch runs, speech is paused after the switch, even when a blank send is
		// rejected.
		switch (v.getId()) {
		case R.id.menuBtn: {
			updateMenuBtn();
			break;
		}
		case R.id.chat_send: {
			String contString = mEditTextContent.getText().toString();
			// Input that is only whitespace is rejected and left in the field. A valid message is
			// cleared from the field by updateListView in the task's onPreExecute.
			if (contString.trim().equals("")) {
				AppNet.toast(this, "请输入信息");
				break;
			}

			RequestTask task = new RequestTask(contString);
			task.execute();

			break;
		}
		case R.id.chat_voice: {
			voiceRecognize();
			break;
		}
		default:
			break;
		}
	
		mPlayer.pause();
	}

	/**
	 * voiceRecognize
	 */
	private void voiceRecognize() {
		// Tries the system speech recognizer first. If starting it throws, for example because no
		// activity handles the intent, it falls back to the recognizer dialog.
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "开始语音");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "找不到Google语音设备");
			openMSC();
		}
	}

	/**
	 * openMSC
	 */
	private void openMSC() {
		// Clears earlier phrases so that only this session's results build up.
		recognizeResults.clear();
		recognizerDialog.setEngine("sms", null, null);
		recognizerDialog.setListener(mRecoListener);
		recognizerDialog.show();
	}

	/**
	 * mRecoListener
	 */
	private RecognizerDialogListener mRecoListener = new RecognizerDialogListener() {

		// Results from several callbacks build up in recognizeResults. A lone full stop is
		// dropped. openMSC clears the list before each dialog.
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			// Only used to log each result with its confidence.
			String text = "";
			for (int i = 0; i < results.size(); i++) {
				RecognizerResult result = results.get(i);
				text += result.text + " confidence=" + result.confidence + "\n";
				if (result.text.equals("。") || result.text.equals(".")) {
				} else {
					recognizeResults.add(result.text);
				}
			}
			Log.e(TAG, "isLast " + isLast + " : " + text);

		}

		public void onEnd(SpeechError error) {
			// Runs whether or not there was an error and passes along the phrases gathered so far.
			// An empty list shows the "can't recognize" toast.
			setTextAfterVoice(recognizeResults);
		}

	};

	/**
	 * setTextAfterVoice
	 */
	private void setTextAfterVoice(List<String> recognizeResults) {
		// Only the first phrase is used, and it is joined straight onto any existing text with no
		// separator: "hello" plus "world" gives "helloworld". The cursor is then moved to the end.
		if (!recognizeResults.isEmpty()) {
			String oldText = "";
			if (mEditTextContent.getText() != null) {
				oldText = mEditTextContent.getText().toString();
			}
			String text = recognizeResults.get(0);
			if (oldText.length() != 0) {
				text = oldText + text;
			}
			mEditTextContent.setText(text);
			mEditTextContent.setSelection(text.length());
		} else {
			AppNet.toast(this, "亲，无法识别，请重新说一遍");
		}
	}

	/**
	 * Handle the results from the recognition activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed recognitions are ignored. A successful result replaces the
		// recognizeResults field itself, so later dialog sessions clear and fill that list.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			recognizeResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			setTextAfterVoice(recognizeResults);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * showVoiceRecognitionWin
	 */
	private void showVoiceRecognitionWin(List<String> results) {
		// Needs quickActionList to have been built by initActionList. It replaces the items with
		// one search item per result.
		quickActionList.clearActionItem();
		for (String result : results) {
			ActionItem resultItem = new ActionItem(this, getResources().getDrawable(R.drawable.search_icon), 0);
			resultItem.setTitle(result);
			quickActionList.addActionItem(resultItem);
		}
		quickActionList.show();
	}

	/**
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the body (screen 1) is showing, Back slides the menu in and is consumed. On the
			// menu, Back leads to AppNet.exit.
			if (slidingMenuView.getCurrentScreen() == 1) {
				this.slidingMenuView.scrollLeft();
				return true;
			}
			// This is reached when the current screen is not 1. After exiting, the key still goes
			// on to super.onKeyDown.
			AppNet.exit((StartUpActivity)slidingMenuView.getContext());
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Delete message at the specified index
	 */
	public void deleteMessage(int position) {
		// position must be a valid index. Resetting the adapter makes the list rebuild from the
		// changed data.
		mDataArrays.remove(position);
		mListView.setAdapter(null);
		mAdapter.setMessage(mDataArrays);
		mListView.setAdapter(mAdapter);

		// also need to remove from permanent storage
		if (position < beginSaveIndex && beginSaveIndex >= 0) {
			beginSaveIndex--;
		}
	}

	/**
	 * Clear all messages
	 */
	public void clearAllMessage() {
		mDataArrays.clear();
		mListView.setAdapter(null);
		mAdapter.setMessage(mDataArrays);
		mListView.setAdapter(mAdapter);

		// also need to remove from permanent storage
		beginSaveIndex = 0;
	}

	/**
	 * updateListView
	 */
	private void updateListView(ChatMessage message) {
		// Adds the message, clears the input field and scrolls to the bottom. getCount includes
		// the footer, so count minus one is the footer's position.
		mDataArrays.add(message);
		mAdapter.notifyDataSetChanged();
		mEditTextContent.setText("");
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * press to read out text
	 */
	public void speak(String text, boolean isAlways) {
		// Speaks only if the read-out setting is on or the caller forces it. All listener
		// callbacks are empty.
		if (isReadOut || isAlways) {
			SynthesizerPlayerListener playerListener = new SynthesizerPlayerListener() {

				public void onPlayBegin() {
				}

				public void onBufferPercent(int percent, int beginPos, int endPos) {
				}

				public void onPlayPaused() {
				}

				public void onPlayResumed() {
				}

				public void onPlayPercent(int percent, int beginPos, int endPos) {
				}

				public void onEnd(SpeechError error) {
				}
			};
			mPlayer.setVoiceName("xiaoyan");
			// Uses a fixed voice name and passes the buffer-time parameter string as it is.
			mPlayer.playText(text, "tts_buffer_time=2000", playerListener);
		}
	}

	/**
	 * getDate
	 */
	private String getDate() {
		// Fields are not zero-padded, so minute 5 becomes "5", not "05". The format is
		// year-month-day hour:minute.
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		return year + "-" + month + "-" + day + " " + hour + ":" + mins;
	}

	/**
	 * updateMenuBtn
	 */
	public void updateMenuBtn() {
		// Screen 0 scrolls right and any other screen scrolls left. slidingMenuView must be set
		// first.
		if (slidingMenuView.getCurrentScreen() == 0) {
			this.slidingMenuView.scrollRight();
		} else {
			this.slidingMenuView.scrollLeft();
		}
	}

	/**
	 * Must be called before the menu button or Back key is used, since both read this view.
	 */
	public void setSlidingMenuView(SlidingMenuView slidingMenuView) {
		this.slidingMenuView = slidingMenuView;
	}

	/**
	 * Hide the soft keyboard
	 */
	private void hideSoftInput() {
		// Uses the input field's window token to hide the keyboard. onPostExecute calls this
		// before opening the drawer with book results.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
	}

	/**
	 * parse books list
	 */
	public void parseBook(String contentString) {
		mBooksList.setAdapter(null);

		mBooksLink.setVisibility(View.VISIBLE);
		mBooksNum.setVisibility(View.VISIBLE);
		// Clears the count so that an old count doesn't stay visible when no list is parsed.
		mBooksNum.setText("");
		if (contentString.contains("http")) {
			String[] strs = contentString.split("\n");
			if (strs.length >= 3) {
				mBooksLink.setText(strs[0]);
				mBooksNum.setText(strs[1]);

				List<Book> books = new ArrayList<Book>();
				for (int i = 2; i < strs.length; i++) {
					String record = strs[i];
					// Splits on single spaces. The last four tokens go to press and the rest to
					// name: "A B c d e f" gives name "A B " and press "c d e f ". A record with
					// exactly four tokens gets an empty name, and one with fewer is logged and
					// skipped.
					String[] spaces = record.split(" ");
					if (spaces.length >= 4) {
						String name = "";
						String press = "";
						for (int j = 0; j < spaces.length; j++) {
							if (j < spaces.length - 4) {
								// book name
								name += (spaces[j] + " ");
							} else {
								// published year, location, etc.
								press += (spaces[j] + " ");
							}
						}
						books.add(new Book(name, press));
						Log.e(TAG, "book: " + name + " " + press);
					} else {
						Log.e(TAG, "error parse: " + record);
					}
				}
				mBookAdapter = new BookListAdapter(ChatActivity.this, books);
				mBooksList.setAdapter(mBookAdapter);
			} else { // looks like book not found
				mBooksLink.setText(contentString);
			}
		} else { // looks like book not found
			mBooksLink.setText(contentString);
		}
	}

	/**
	 * Receive new intent; similar to onCreate(), it could be invoked by some
	 * other activity
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "onNewIntent");
		// Stores the new intent so that processExtraData reads its extras and not those of the
		// intent that first started the activity.
		setIntent(intent);
		processExtraData();
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume: beginSaveIndex " + beginSaveIndex);
		// Picks up any change to the read-out setting made while the screen was away.
		isReadOut = AppNet.getIsRead();
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause: beginSaveIndex " + beginSaveIndex);
		// Saves on every pause. Each run covers only the rows from beginSaveIndex up to the size
		// at the start of the task.
		SaveRecordTask task = new SaveRecordTask();
		task.execute();
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
	}

	/**
	 * Called after onStart() when the activity is being re-initialized from a
	 * previously saved state, given here in savedInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "onRestoreInstanceState");
	}

	/**
	 * Called to save the activity state before it may be killed
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSaveInstanceState");
	}

	/**
	 * process extra data come along with intent
	 */
	private void processExtraData() {
		// if searching book, data will be auto update
        Intent intent = getIntent();
        // A missing SEARCH_BOOK extra defaults to 0, so no search runs.
        if (intent.getIntExtra(SEARCH_BOOK, 0) == 1) {
            String bookName = intent.getStringExtra(BOOK_NAME);
            if (bookName != null) {
            	searchBook(bookName);
            }
        }
	}

	/**
	 * getCurrentChatMessage()
	 */
	public List<ChatMessage> getCurrentChatMessage() {
		// Returns the adapter's backing list itself, so a caller's changes affect what is
		// displayed.
		return mDataArrays;
	}

	/**
	 * One instance is used per request. onPreExecute echoes the text on the UI thread,
	 * doInBackground posts it, and onPostExecute sends the reply to the chat list or the drawer.
	 */
	private class RequestTask extends AsyncTask<Void, Void, String> {

		String contString = "";

		/**
		 * Both flags are set in onPreExecute from the text's prefix. isTeach is only set and
		 * logged.
		 */
		boolean isBook = false;
		boolean isTeach = false;

		public RequestTask(String content) {
			this.contString = content;
		}

		/*
		 * 在执行实际的后台操作前，被UI 线程调用。
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Empty content adds no message and sets no flags, but doInBackground still posts it.
			if (contString.length() > 0) {
				ChatMessage entity = new ChatMessage();
				entity.setDate(getDate());
				entity.setName("我");
				entity.setMsgType(false);
				entity.setText(contString);
				mLoadingProgress.setVisibility(View.VISIBLE);
				updateListView(entity);

				// The prefixes are matched exactly, case and trailing space included, so "book" on
				// its own is sent as ordinary chat.
				if (contString.length() >= 6 && contString.substring(0, 6).equals("teach ")) {
					isTeach = true;
					Log.e(TAG, "teach...");
				}
				if (contString.length() >= 5 && contString.substring(0, 5).equals("book ")) {
					isBook = true;
					Log.e(TAG, "book...");
				}
			}
		}

		/*
		 * 在onPreExecute 完成后立即执行，用于执行较为费时的操作，此方法将接收输入参数和返回计算结果。
		 * 执行了onPreExecute 方法后会马上执行该方法，后台计算
		 */
		@Override
		protected String doInBackground(Void... voids) {

			String content = null;
			ConnectionDetector connectionDetector = new ConnectionDetector(ChatActivity.this);
			if (!connectionDetector.isConnectingToInternet()) {
				// An empty string means "offline" to onPostExecute, while null means the post
				// failed. A reply made only of whitespace trims to "" and is also reported as no
				// connection.
				content = "";
			} else {
				// communicate with server
				String res = HttpRequestUtil.postUTF8(contString);
				content = res != null ? res.trim() : null;
			}
			return content;
		}

		/*
		 * 该方法在执行完后台操作后被UI线程调用
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result); // result is the return of
											// doInBackground
			if (result == null) {
				AppNet.toast(ChatActivity.this, "请求出现错误了=.=");
				mLoadingProgress.setVisibility(View.GONE);
			} else if (result.equals("")) {
				AppNet.toast(ChatActivity.this,
						ChatActivity.this.getResources().getString(R.string.unable_connect_to_internet));
				mLoadingProgress.setVisibility(View.GONE);
			} else {
				// Book results go to the drawer, not into the chat list, and are not spoken.
				if (isBook) {
					mDrawer.setVisibility(View.VISIBLE);
					parseBook(result);
					hideSoftInput();
					mDrawer.open();
				} else {
					ChatMessage entity = new ChatMessage();
					entity.setDate(getDate());
					entity.setName("小图");
					entity.setMsgType(true);
					entity.setText(result);
					updateListView(entity);
					// Passes false, so the reply is spoken only when the read-out setting is on.
					speak(result, false);
				}
				mLoadingProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Saves the rows added since the last save, on a background thread.
	 */
	public class SaveRecordTask extends AsyncTask<Void, Void, Void> {
		int alreadySavedIndex = 0;
		List<ChatMessage> newRows = new ArrayList<ChatMessage>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The size and the rows are taken here on the UI thread, so a reply or a delete during
			// the save can't change the list under it.
			alreadySavedIndex = mDataArrays.size();
			// With the mark at 3 and seven rows, rows 3 to 6 are copied. If the mark is at or past
			// the size, nothing is copied and an empty list is saved.
			if (beginSaveIndex < alreadySavedIndex) {
				newRows.addAll(mDataArrays.subList(beginSaveIndex, alreadySavedIndex));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			beginSaveIndex = alreadySavedIndex;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// onPostExecute moves beginSaveIndex only past the rows this run covered.
			Log.e(TAG, "mDataArrays " + alreadySavedIndex);
			AppNet.saveChatRecord(newRows);
			return null;
		}
	}
}
