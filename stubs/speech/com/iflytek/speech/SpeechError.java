/*
 * Stand-in for the iFlytek speech SDK (no registry serves it): an error of recognition or
 * synthesis, carrying Android's error code.
 */
package com.iflytek.speech;

public class SpeechError {
	private final int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
	}
}
