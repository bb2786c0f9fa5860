/*
 * Stand-in for the game's native engine, library "mayhem". The real engine is not rebuilt: this
 * implements every native method that the Java side declares, keeps what it is handed (a global
 * reference to each plugin, the input buffers, the surface) and prints one line for each call, so
 * a run shows what reached the engine. It has no game logic and sends nothing back on its own.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define INPUT_SLOTS 33

static float inputX[INPUT_SLOTS];
static float inputY[INPUT_SLOTS];
static jbyte inputEventTypes[INPUT_SLOTS];
static jbyte inputPointerIds[INPUT_SLOTS];
static jobject surface;
static jboolean initialized = JNI_FALSE;

/* Prints through System.out, so the line lands where the Java side's output goes. */
static void say(JNIEnv *env, const char *format, ...)
{
	char line[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
}

/* Copies a Java string into buf; null becomes "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
	} else {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return buf;
}

static const char *className(JNIEnv *env, jobject obj, char *buf, size_t size)
{
	if (obj == NULL)
		return text(env, NULL, buf, size);
	jclass cls = (*env)->GetObjectClass(env, obj);
	jclass classClass = (*env)->GetObjectClass(env, cls);
	jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
	return text(env, (jstring) (*env)->CallObjectMethod(env, cls, getName), buf, size);
}

#define REFERENCE(name)                                                                        \
	static jobject name;                                                                       \
	JNIEXPORT void JNICALL Java_com_wellaro_vertigojs_NativeInterface_set##name##ReferenceNative( \
		JNIEnv *env, jobject self, jobject obj)                                                \
	{                                                                                          \
		char buf[256];                                                                         \
		if (name != NULL)                                                                      \
			(*env)->DeleteGlobalRef(env, name);                                                \
		name = obj == NULL ? NULL : (*env)->NewGlobalRef(env, obj);                            \
		say(env, "[engine] set" #name "ReferenceNative(%s)", className(env, obj, buf, sizeof buf)); \
	}

#define REFERENCES(X) X(Audio) X(Renderer) X(SplashScreen) X(LocalStorage) X(Billing) X(TextInput) \
	X(Email) X(WebBrowser) X(Dialog) X(Accounts) X(FacebookEvents) X(AdjustEvents) X(Notifications) \
	X(Messaging) X(Vibrator) X(RecordVideo) X(Ads) X(DeviceInfo) X(Connection)

REFERENCES(REFERENCE)

/*
 * Not part of the engine's interface: lets a test or a try reach the object that the engine holds
 * under a name above (com.wellaro.piratearena.Engine.reference in the tests).
 */
JNIEXPORT jobject JNICALL Java_com_wellaro_piratearena_Engine_reference(JNIEnv *env, jclass cls, jstring name)
{
	char n[64];
	text(env, name, n, sizeof n);
#define LOOKUP(name) if (strcmp(n, #name) == 0) return name;
	REFERENCES(LOOKUP)
	return NULL;
}

JNIEXPORT void JNICALL Java_com_wellaro_vertigojs_NativeInterface_renderingSurfaceChangedNative(
	JNIEnv *env, jobject self, jobject newSurface)
{
	if (surface != NULL)
		(*env)->DeleteGlobalRef(env, surface);
	surface = newSurface == NULL ? NULL : (*env)->NewGlobalRef(env, newSurface);
	say(env, "[engine] renderingSurfaceChangedNative(%s)", newSurface == NULL ? "null" : "surface");
}

JNIEXPORT jobject JNICALL Java_com_wellaro_vertigojs_NativeInterface_getByteBufferForInputXArray(JNIEnv *env, jobject self)
{
	return (*env)->NewDirectByteBuffer(env, inputX, sizeof inputX);
}

JNIEXPORT jobject JNICALL Java_com_wellaro_vertigojs_NativeInterface_getByteBufferForInputYArray(JNIEnv *env, jobject self)
{
	return (*env)->NewDirectByteBuffer(env, inputY, sizeof inputY);
}

JNIEXPORT jobject JNICALL Java_com_wellaro_vertigojs_NativeInterface_getByteBufferForInputEventTypesArray(JNIEnv *env, jobject self)
{
	return (*env)->NewDirectByteBuffer(env, inputEventTypes, sizeof inputEventTypes);
}

JNIEXPORT jobject JNICALL Java_com_wellaro_vertigojs_NativeInterface_getByteBufferForInputPointerIdsArray(JNIEnv *env, jobject self)
{
	return (*env)->NewDirectByteBuffer(env, inputPointerIds, sizeof inputPointerIds);
}

JNIEXPORT void JNICALL Java_com_wellaro_vertigojs_NativeInterface_enqueueDeviceEventNative(
	JNIEnv *env, jobject self, jstring name, jstring args)
{
	char n[256], a[3800];
	say(env, "[engine] enqueueDeviceEventNative(%s, %s)", text(env, name, n, sizeof n), text(env, args, a, sizeof a));
}

JNIEXPORT void JNICALL Java_com_wellaro_vertigojs_NativeInterface_runHandleDeviceEventsNative(JNIEnv *env, jobject self)
{
	say(env, "[engine] runHandleDeviceEventsNative()");
}

JNIEXPORT jboolean JNICALL Java_com_wellaro_vertigojs_NativeInterface_execNamedCallbackNative(
	JNIEnv *env, jobject self, jstring name, jstring args)
{
	char n[256], a[3800];
	say(env, "[engine] execNamedCallbackNative(%s, %s)", text(env, name, n, sizeof n), text(env, args, a, sizeof a));
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_wellaro_vertigojs_NativeInterface_initNative(
	JNIEnv *env, jobject self, jobject assetManager, jint cores, jstring locale)
{
	char l[64];
	initialized = JNI_TRUE;
	say(env, "[engine] initNative(%s, %d, %s)", assetManager == NULL ? "null" : "assets", cores, text(env, locale, l, sizeof l));
}

JNIEXPORT jboolean JNICALL Java_com_wellaro_vertigojs_NativeInterface_isInitializedNative(JNIEnv *env, jobject self)
{
	return initialized;
}

#define LIFECYCLE(name)                                                                  \
	JNIEXPORT void JNICALL Java_com_wellaro_vertigojs_NativeInterface_##name(JNIEnv *env, jobject self) \
	{                                                                                    \
		say(env, "[engine] " #name "()");                                                \
	}

LIFECYCLE(onStart)
LIFECYCLE(onStop)
LIFECYCLE(onResume)
LIFECYCLE(onPause)
LIFECYCLE(onDestroy)

JNIEXPORT jint JNICALL Java_com_wellaro_vertigojs_NativeInterface_getMinIntervalBetweenNotifications(JNIEnv *env, jobject self)
{
	say(env, "[engine] getMinIntervalBetweenNotifications()");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_wellaro_vertigojs_NativeInterface_getMaxNotificationsBetweenSessions(JNIEnv *env, jobject self)
{
	say(env, "[engine] getMaxNotificationsBetweenSessions()");
	return 0;
}

JNIEXPORT void JNICALL Java_com_wellaro_dialog_NativeDialog_execVoidCallbackNative(JNIEnv *env, jclass cls, jint id)
{
	say(env, "[engine] execVoidCallbackNative(%d)", id);
}

JNIEXPORT void JNICALL Java_com_wellaro_dialog_NativeDialog_execStringCallbackNative(
	JNIEnv *env, jclass cls, jint id, jstring str)
{
	char s[3800];
	say(env, "[engine] execStringCallbackNative(%d, %s)", id, text(env, str, s, sizeof s));
}

/* Asset names map into the APK's assets; an absolute path is a file on disk and stays as it is. */
JNIEXPORT jstring JNICALL Java_com_wellaro_vertigojs_NativeAssetManager_getAssetPath(JNIEnv *env, jclass cls, jstring url)
{
	char u[1024], path[1100];
	text(env, url, u, sizeof u);
	snprintf(path, sizeof path, u[0] == '/' ? "%s" : "file:///android_asset/%s", u);
	say(env, "[engine] getAssetPath(%s) = %s", u, path);
	return (*env)->NewStringUTF(env, path);
}
