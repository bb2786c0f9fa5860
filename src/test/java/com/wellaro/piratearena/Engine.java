package com.wellaro.piratearena;

/**
 * The objects that the engine stand-in holds, by the name of their set*ReferenceNative method.
 */
public class Engine {
	public static native Object reference(String name);
}
