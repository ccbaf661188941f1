/*
 * Hosts a sliding menu whose body shows one child activity at a time. Each child is started
 * through the local activity manager under its class name, and its decor view replaces everything
 * in the body container. currentLayout tracks the highlighted menu item: picking the item already
 * current only slides the menu back; any other pick starts the child, swaps its view in, moves the
 * highlight and hands the shared SlidingMenuView to the child. onCreate calls AppNet.init and then
 * shows chat, which gives currentLayout its first value; the menu handlers depend on that value.
 */
package edu.evmenex.lib;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import edu.evmenex.lib.common.AppNet;
import edu.evmenex.lib.model.ChatMessage;

import java.util.List;

/**
 * ActivityGroup, its local activity manager and setBackgroundDrawable are deprecated platform
 * APIs, and this annotation silences those warnings.
 */
@SuppressWarnings("deprecation")
public class StartUpActivity extends ActivityGroup {

	private static String TAG = StartUpActivity.class.getSimpleName();
	private SlidingMenuView slidingMenuView;
	/**
	 * Holds the decor view of the child on show; every switch removes all views before adding the
	 * new one.
	 */
	private ViewGroup tabcontent;
	private LinearLayout chatLayout;
	private LinearLayout settingLayout;
	private LinearLayout bookLayout;
	private LinearLayout teachLayout;
	private LinearLayout recordLayout;
	/**
	 * Compared by reference to pick the branch in each menu handler; null until showDefaultTab
	 * sets it.
	 */
	private LinearLayout currentLayout;
	/**
	 * Set whenever the chat child is started; getCurrentChatRecord treats null as no chat screen.
	 */
	private View chatView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		slidingMenuView = (SlidingMenuView)findViewById(R.id.sliding_menu_view);
		// Looked up inside the sliding view rather than the whole window, so the body of that
		// widget is the one that gets filled.
		tabcontent      = (ViewGroup)slidingMenuView.findViewById(R.id.sliding_body);
		chatLayout      = (LinearLayout)findViewById(R.id.menu_chat_layout);
		bookLayout      = (LinearLayout)findViewById(R.id.menu_search_layout);
		teachLayout     = (LinearLayout)findViewById(R.id.menu_teach_layout);
		recordLayout    = (LinearLayout)findViewById(R.id.menu_history_layout);
		settingLayout   = (LinearLayout)findViewById(R.id.menu_setting_layout);
		
		AppNet.init(this);
		
		showDefaultTab();
		
	}
	
	
	/**
	 * The single View parameter is the signature Android requires for a handler named in a
	 * layout's onClick attribute; the view itself is unused.
	 */
	public void hideMenu(View view) {
		slidingMenuView.scrollRight();
	}
	
	public void showMenu(View view) {
		slidingMenuView.scrollLeft();
	}
	
	public void menuChat(View view){
		// Reselecting the highlighted item only slides the body back over the menu instead of
		// restarting the screen.
		if (currentLayout == chatLayout) {
			slidingMenuView.scrollRight();
		}else {
			Intent i = new Intent(StartUpActivity.this, ChatActivity.class);
			// The class name is the child's id, so each screen has one slot in the local activity
			// manager, through which search and getCurrentChatRecord reach ChatActivity (the decor
			// view's context is not the child). getCurrentChatRecord checks chatView first.
			chatView = getLocalActivityManager().startActivity(ChatActivity.class.getName(), i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(chatView);
			// Clears the old item's highlight before currentLayout moves, so exactly one item
			// stays marked.
			currentLayout.setBackgroundDrawable(null);
			currentLayout = chatLayout;
			currentLayout.setBackgroundResource(R.drawable.menu_item_bg_sel);
			// The child gets the menu view after its view is installed, so its own menu button can
			// slide the drawer.
			slidingMenuView.scrollRight();
			((ChatActivity)getLocalActivityManager().getActivity(ChatActivity.class.getName())).setSlidingMenuView(slidingMenuView);
		}
		
	}
	
	/**
	 * Same switch as menuChat, for the teach screen; its class-name id keeps one slot in the
	 * activity manager.
	 */
	public void menuTeach(View view){
		if (currentLayout == teachLayout) {
			slidingMenuView.scrollRight();
		}else {
			Intent i = new Intent(StartUpActivity.this, TeachActivity.class);
			View v = getLocalActivityManager().startActivity(TeachActivity.class.getName(), i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v);
			currentLayout.setBackgroundDrawable(null);
			currentLayout = teachLayout;
			currentLayout.setBackgroundResource(R.drawable.menu_item_bg_sel);
			slidingMenuView.scrollRight();
			((TeachActivity)getLocalActivityManager().getActivity(TeachActivity.class.getName())).setSlidingMenuView(slidingMenuView);
		}
	}
	
	/**
	 * Same switch as menuChat, for the chat history screen.
	 */
	public void menuChatRecord(View view){
		if (currentLayout == recordLayout) {
			slidingMenuView.scrollRight();
		}else {
			Intent i = new Intent(StartUpActivity.this, ChatRecordActivity.class);
			View v = getLocalActivityManager().startActivity(ChatRecordActivity.class.getName(), i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v);
			currentLayout.setBackgroundDrawable(null);
			currentLayout = recordLayout;
			currentLayout.setBackgroundResource(R.drawable.menu_item_bg_sel);
			slidingMenuView.scrollRight();
			((ChatRecordActivity)getLocalActivityManager().getActivity(ChatRecordActivity.class.getName())).setSlidingMenuView(slidingMenuView);
		}	
	}
	
	/**
	 * Unlike the other items, search opens a dialog and ends on the chat screen, whichever item
	 * was current.
	 */
	public void menuSearchBook(View view){
		// 抽屉页面滑回去，显示搜索对话框
		slidingMenuView.scrollRight();
		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated with no parent because the dialog supplies the container through setView.
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText textView = (EditText)textEntryView.findViewById(R.id.alert_dialog_text);
		
		new AlertDialog.Builder(this).setTitle("请输入书籍名称")
										.setIcon(R.drawable.book_search_icon)
										.setView(textEntryView)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// A blank entry trims to "" and is still passed on
												// as the query.
												String queryStr = textView.getText().toString().trim();
												// If chat is already showing, the search goes to the
												// existing ChatActivity. Otherwise chat is started
												// with SEARCH_BOOK=1 and BOOK_NAME as extras.
												if(currentLayout == chatLayout){
													((ChatActivity)getLocalActivityManager().getActivity(ChatActivity.class.getName())).searchBook(queryStr);
												}else{
													Intent i = new Intent(StartUpActivity.this, ChatActivity.class);
													i.putExtra(ChatActivity.SEARCH_BOOK, 1);
													i.putExtra(ChatActivity.BOOK_NAME, queryStr);
													// the chat screen is reused, so its onNewIntent takes the search
													i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
													chatView = getLocalActivityManager().startActivity(ChatActivity.class.getName(), i).getDecorView();
													tabcontent.removeAllViews();
													tabcontent.addView(chatView);
													((ChatActivity)getLocalActivityManager().getActivity(ChatActivity.class.getName())).setSlidingMenuView(slidingMenuView);
													// The drawer was already slid back at the start of
													// menuSearchBook, so only the highlight moves here.
													currentLayout.setBackgroundDrawable(null);
													currentLayout = chatLayout;
													currentLayout.setBackgroundResource(R.drawable.menu_item_bg_sel);
												}
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).show();
		// Runs 200 ms after show() returns, so focus is requested on a field already in the
		// dialog's window.
		new Handler().postDelayed(new Runnable() {
			// 超时等待,如果不需要可以直接调用run();
			public void run() {
				textView.requestFocus();
				showSoftInput();
			}
		}, 200);			
	}
	
	/**
	 * Same switch as menuChat, for the settings screen.
	 */
	public void menuSettings(View view){
		if (currentLayout == settingLayout) {
			slidingMenuView.scrollRight();
		}else {
			Intent i = new Intent(StartUpActivity.this, SettingsActivity.class);
			View v = getLocalActivityManager().startActivity(SettingsActivity.class.getName(), i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v);
			currentLayout.setBackgroundDrawable(null);
			currentLayout = settingLayout;
			currentLayout.setBackgroundResource(R.drawable.menu_item_bg_sel);
			slidingMenuView.scrollRight();
			((SettingsActivity)getLocalActivityManager().getActivity(SettingsActivity.class.getName())).setSlidingMenuView(slidingMenuView);
		}
	}
	
	public void menuExit(View view){
		AppNet.exit(this);
	}
	
	/**
	 * Saves the current chat messages off the UI thread, then finishes the host on the UI thread;
	 * it finishes whether or not a record was found.
	 */
	public class SaveRecordTask extends AsyncTask<Void, Void, Void> {
	    @Override  
	    protected void onPreExecute() { // 执行前 
	    	super.onPreExecute();
	    }  
	  
	    @Override  
	    protected void onPostExecute(Void result) {  
	    	StartUpActivity.this.finish();
	    }  
	  
	    @Override  
	    protected Void doInBackground(Void... paras) {
	    	// Null here means chatView was never set, since getCurrentChatRecord only returns null
	    	// in that case.
	    	if(getCurrentChatRecord() != null){
	    		AppNet.saveChatRecord(getCurrentChatRecord());
	    	}else{
				Log.e(TAG, "getCurrentChatRecord  is null");
	    	}
	    	return null;
	    }
	}
	
	
	
	/**
	 * 默认显示聊天界面，并将slidingMenuView传递给ChatActivity
	 */
	void showDefaultTab(){
		// No highlight is cleared and the drawer is not slid, because no item is current yet on
		// first display.
		Intent i = new Intent(StartUpActivity.this, ChatActivity.class);
		chatView = getLocalActivityManager().startActivity(ChatActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(chatView);
		// First value of currentLayout; the menu handlers call methods on it later.
		currentLayout = chatLayout;
		((ChatActivity)getLocalActivityManager().getActivity(ChatActivity.class.getName())).setSlidingMenuView(slidingMenuView);
	}
	
	
	/**
	 * Reaches the chat child through its class-name slot and returns its messages, or null if chat
	 * was never started.
	 */
	public List<ChatMessage> getCurrentChatRecord(){
		if(chatView != null){
			return ((ChatActivity)getLocalActivityManager().getActivity(ChatActivity.class.getName())).getCurrentChatMessage();
		}else{
			return null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// On screen 1, back slides left, the same call showMenu uses, and consumes the key;
			// otherwise it calls AppNet.exit and still passes the key to the superclass.
			if(slidingMenuView.getCurrentScreen() == 1){
				slidingMenuView.scrollLeft();
				return true;
			}else{
				AppNet.exit(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// toggleSoftInput flips the keyboard state, so a keyboard already showing would be
			// hidden rather than shown.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
