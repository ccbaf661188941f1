/*
 * Stand-in for the iFlytek speech SDK (no registry serves it): a dialog that listens through
 * Android's SpeechRecognizer, passes what it heard on as RecognizerResults, then reports the end.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog implements RecognitionListener {
	private RecognizerDialogListener listener;
	private SpeechRecognizer recognizer;

	/** The params (the iFlytek app id) are not needed by Android's recognizer. */
	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("请说话");
		TextView prompt = new TextView(context);
		prompt.setText("正在聆听…");
		setContentView(prompt);
	}

	/** Android's recognizer has one free-form engine, which serves iFlytek's dictation ("sms"). */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
			recognizer.setRecognitionListener(this);
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		recognizer.startListening(intent);
	}

	public void onResults(Bundle bundle) {
		ArrayList<String> texts = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		float[] scores = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		for (int i = 0; texts != null && i < texts.size(); i++) {
			int confidence = scores != null && i < scores.length ? Math.round(scores[i] * 100) : 0;
			results.add(new RecognizerResult(texts.get(i), confidence));
		}
		listener.onResults(results, true);
		finish(null);
	}

	public void onError(int error) {
		finish(new SpeechError(error));
	}

	private void finish(SpeechError error) {
		dismiss();
		listener.onEnd(error);
	}

	public void onReadyForSpeech(Bundle params) {
	}

	public void onBeginningOfSpeech() {
	}

	public void onRmsChanged(float rmsdB) {
	}

	public void onBufferReceived(byte[] buffer) {
	}

	public void onEndOfSpeech() {
	}

	public void onPartialResults(Bundle partialResults) {
	}

	public void onEvent(int eventType, Bundle params) {
	}
}
