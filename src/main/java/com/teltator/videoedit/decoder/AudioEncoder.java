/*
 * Declares an abstract encoder that turns a raw audio file into an encoded output file, with a
 * factory for the AAC implementation.
 */
package com.teltator.videoedit.decoder;

public abstract class AudioEncoder {
	String rawAudioFile;
	AudioEncoder(String rawAudioFile) {

		this.rawAudioFile = rawAudioFile;

	}
	
	public abstract void encodeToFile(String toPath);
	public static AudioEncoder createAacEncoder(String rawAudioFile) {

		return new AACAudioEncoder(rawAudioFile);
	}

}
