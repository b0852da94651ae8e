/*
 * Exposes a native voice engine to Java through static wrappers: each public method calls a
 * matching native method and, if the native symbol cannot be linked, prints the error and returns
 * a fallback instead of throwing. The static block runs when the class is initialised and loads
 * four native libraries in order, each in its own try so that one failed load does not stop the
 * rest. Callers must tell fallbacks from real results: -2 for start and close, -1 for the audio
 * format, and a newly constructed JNIRetObject otherwise.
 */
package com.netease.cc.voice;

import android.content.Context;

public class CCVoiceEngine {
	public static final int StartCCMini(Context p_context, boolean p_debug) {
		try {
			return StartCCMiniJNI(p_context, p_debug);
		} catch (UnsatisfiedLinkError e_saa) {
			System.err.println("StartCCMini\n" + e_saa);
		}
		return -2;
	}

	public static final int CloseCCMini() {
		try {
			return CloseCCMiniJNI();
		} catch (UnsatisfiedLinkError e_saa) {
			System.err.println("CloseCCMini\n" + e_saa);
		}
		return -2;
	}

	public static final JNIRetObject ControlMini(String p_order, int p_channel) {
		try {
			return ControlMiniJNI(p_order, p_channel);
		} catch (UnsatisfiedLinkError e_saa) {
			System.err.println("ControlMini\n" + e_saa);
		}
		return new JNIRetObject();
	}

	public static final JNIRetObject GetJsonData() {
		try {
			return GetJsonDataJNI();
		} catch (UnsatisfiedLinkError e_saa) {
			System.err.println("GetJsonData\n" + e_saa);
		}
		return new JNIRetObject();
	}

	public static final int SetAudioFormat(int p_format) {
		try {
			return SetAudioFormatJNI(p_format);
		} catch (UnsatisfiedLinkError e_saa) {
			System.err.println("SetAudioFormat\n" + e_saa);
		}
		return -1;
	}

	/**
	 * These native methods are public, but calling them directly skips the wrappers, so an
	 * unlinked symbol throws UnsatisfiedLinkError instead of yielding the fallback value.
	 */
	public final static native int StartCCMiniJNI(Context p_context,
			boolean p_debug);

	public final static native int CloseCCMiniJNI();

	public final static native JNIRetObject ControlMiniJNI(String p_order,
			int p_channel);

	public final static native JNIRetObject GetJsonDataJNI();

	public final static native int SetAudioFormatJNI(int p_format);

	static {
		try {
			System.loadLibrary("AudioCore");
		} catch (UnsatisfiedLinkError e_s) {
			System.err.println("native code library failed to load AudioCore\n"
					+ e_s);
		}
		try {
			System.loadLibrary("AudioCCReName");
		} catch (UnsatisfiedLinkError e_s) {
			System.err.println("native code library failed to load AudioCC\n"
					+ e_s);
		}
		try {
			System.loadLibrary("AudioEngine");
		} catch (UnsatisfiedLinkError e_s) {
			System.err
					.println("native code library failed to load AudioEngine\n"
							+ e_s);
		}
		try {
			System.loadLibrary("AudioEngineJni");
		} catch (UnsatisfiedLinkError e_s) {
			System.err
					.println("native code library failed to load AudioEngineJni\n"
							+ e_s);
		}
	}
}
