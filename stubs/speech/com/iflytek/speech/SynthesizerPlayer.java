/*
 * Stand-in for the iFlytek speech SDK (no registry serves it): reads text aloud by handing it on
 * to Android's TextToSpeech, in Chinese.
 */
package com.iflytek.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class SynthesizerPlayer {
	private final TextToSpeech tts;
	private SynthesizerPlayerListener listener;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					tts.setLanguage(Locale.CHINA);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(String utteranceId) {
				listener.onPlayBegin();
			}

			public void onDone(String utteranceId) {
				listener.onEnd(null);
			}

			public void onError(String utteranceId) {
				listener.onEnd(new SpeechError(TextToSpeech.ERROR));
			}
		});
	}

	/** The params (the iFlytek app id) are not needed by Android's engine. */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context);
	}

	/** iFlytek's voices are Chinese; Android's engine speaks Chinese with its default voice. */
	public void setVoiceName(String voiceName) {
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		this.listener = listener;
		HashMap<String, String> options = new HashMap<String, String>();
		options.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(text.hashCode()));
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, options);
	}

	public void pause() {
		tts.stop();
	}
}
