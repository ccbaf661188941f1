/*
 * Shows the stored chat history in a list inside the sliding-menu host and lets the user clear it.
 * GetHistoryRecordTask reads the history off the UI thread into mChatMessage and binds it to a
 * ChatRecordListAdapter when it finishes. If the history is empty, the list is left without an
 * adapter. The task runs from onCreate behind a progress dialog and again on every onResume. The
 * host must call setSlidingMenuView before the menu button or the back key is used, since both go
 * through that view.
 */
package edu.evmenex.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import edu.evmenex.lib.adapter.ChatRecordListAdapter;
import edu.evmenex.lib.common.AppNet;
import edu.evmenex.lib.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordActivity extends Activity {
    /**
     * Replaced as a whole by doInBackground with the result of AppNet.readChatRecord, then read in
     * onPostExecute.
     */
    private List<ChatMessage> mChatMessage = new ArrayList<ChatMessage>();
    private ListView mListView;
    private ChatRecordListAdapter mAdapter;
    private SlidingMenuView slidingMenuView;
    private Button mClearBtn;
    private ProgressDialog mDialog;
    private ImageView mMenuBtn;
    private final static String TAG = ChatRecordActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_record);

        mMenuBtn = (ImageView) findViewById(R.id.menuBtn);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRecordActivity.this.updateMenuBtn();
            }
        });
        mListView = (ListView) findViewById(R.id.chat_record_listview);
        mClearBtn = (Button) findViewById(R.id.record_done);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored record, then detaches the adapter so the list shows nothing.
                // mChatMessage keeps the old list until the next task run replaces it.
                AppNet.clearRecord();

                // clear record and empty the list
                mListView.setAdapter(null);
            }
        });

        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading));
        mDialog.show();

        GetHistoryRecordTask task = new GetHistoryRecordTask();
        task.execute();
    }

    /**
     * Holds no state of its own; each execute replaces mChatMessage and rebinds the list.
     */
    private class GetHistoryRecordTask extends AsyncTask<Void, Void, Void> {

        public GetHistoryRecordTask() {
        }

        @Override
        protected void onPostExecute(Void str) {
            mDialog.dismiss();

            // Detaching first means an empty result leaves the list blank instead of keeping an
            // adapter bound by an earlier run.
            mListView.setAdapter(null);

            if (!mChatMessage.isEmpty()) {
                mAdapter = new ChatRecordListAdapter(ChatRecordActivity.this, mChatMessage);
                mListView.setAdapter(mAdapter);

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            mChatMessage = AppNet.readChatRecord();
            return null;
        }
    }

    public void updateMenuBtn() {
        if (slidingMenuView.getCurrentScreen() == 0) {
            slidingMenuView.scrollRight();
        } else {
            slidingMenuView.scrollLeft();
        }
    }

    public void setSlidingMenuView(SlidingMenuView slidingMenuView) {
        this.slidingMenuView = slidingMenuView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on screen 1 closes the menu and consumes the key. On any other screen it calls
            // AppNet.exit with the host, which must be a StartUpActivity, and still passes the key
            // on.
            if (slidingMenuView.getCurrentScreen() == 1) {
                slidingMenuView.scrollLeft();
                return true;
            } else {
                AppNet.exit((StartUpActivity) slidingMenuView.getContext());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "ChatRecord onResume ");
        // Runs on every return to the foreground, so a clear made from settings shows up here; on
        // first start it follows the run started in onCreate.
        GetHistoryRecordTask task = new GetHistoryRecordTask();
        task.execute();
    }
}
