package com.netease.cc.voice;

/**
 * Result of a call into the native voice engine, filled in by the engine: a result code and the
 * JSON text it hands back.
 */
public class JNIRetObject {
	/**
	 * Keep these names and types: the native side sets the fields by name and signature.
	 */
	public int code;
	public String data;
}
