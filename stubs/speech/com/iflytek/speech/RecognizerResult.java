/*
 * Stand-in for the iFlytek speech SDK (no registry serves it): one recognised phrase and how sure
 * the recognizer is of it.
 */
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
	public int confidence;

	public RecognizerResult(String text, int confidence) {
		this.text = text;
		this.confidence = confidence;
	}
}
