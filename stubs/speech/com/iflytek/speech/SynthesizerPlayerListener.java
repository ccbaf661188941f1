/*
 * Stand-in for the iFlytek speech SDK (no registry serves it): what SynthesizerPlayer reports
 * while it speaks.
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onPlayBegin();

	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayPaused();

	void onPlayResumed();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);
}
