/*
 * Stand-in for the game engine, libnative-activity: the JNI functions that the Java side declares
 * native, and nothing of the engine itself. Each prints one line with its name and arguments, so
 * that a run shows what the engine was told, and keeps that line for com.allatia.engine.EngineLog.
 * androidnativeloop calls the interface's SwapBuffers() once, as the engine does after drawing a
 * frame, and returns true; the others return 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEPT_MAX (1 << 20)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *kept;
static size_t keptLength;

static void told(const char *format, ...) {
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line - 1, format, args);
	va_end(args);
	strcat(line, "\n");
	size_t length = strlen(line);

	pthread_mutex_lock(&lock);
	fputs(line, stdout);
	fflush(stdout);
	if (kept == NULL)
		kept = malloc(KEPT_MAX);
	if (keptLength + length >= KEPT_MAX)
		keptLength = 0; /* nobody read them: the oldest lines go */
	memcpy(kept + keptLength, line, length);
	keptLength += length;
	pthread_mutex_unlock(&lock);
}

static const char *yes(jboolean value) {
	return value ? "true" : "false";
}

/* Calls told() with the string's characters as the last argument. */
#define TOLD_STRING(env, string, format, ...) do { \
		const char *chars = (string) ? (*env)->GetStringUTFChars(env, string, NULL) : NULL; \
		told(format, ##__VA_ARGS__, chars ? chars : "null"); \
		if (chars) (*env)->ReleaseStringUTFChars(env, string, chars); \
	} while (0)

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidinit(JNIEnv *env, jclass c, jobject interface, jint width, jint height) {
	told("androidinit(%d, %d)", width, height);
}

JNIEXPORT jboolean JNICALL Java_com_allatia_JNexusInterface_androidnativeloop(JNIEnv *env, jclass c, jobject interface) {
	told("androidnativeloop()");
	jmethodID swap = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, interface), "SwapBuffers", "()V");
	(*env)->CallVoidMethod(env, interface, swap);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetpath(JNIEnv *env, jclass c, jstring path) {
	TOLD_STRING(env, path, "androidsetpath(%s)");
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidkeyinput(JNIEnv *env, jclass c, jint keyCode, jint keyAction) {
	told("androidkeyinput(%d, %d)", keyCode, keyAction);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidcharinput(JNIEnv *env, jclass c, jint charCode, jint keyCode) {
	told("androidcharinput(%d, %d)", charCode, keyCode);
	return 0;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_userpresent(JNIEnv *env, jclass c, jboolean value) {
	told("userpresent(%s)", yes(value));
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetscreentype(JNIEnv *env, jclass c, jint type) {
	told("androidsetscreentype(%d)", type);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsurfacechanged(JNIEnv *env, jclass c, jint width, jint height) {
	told("androidsurfacechanged(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setpaused(JNIEnv *env, jclass c, jboolean paused) {
	told("setpaused(%s)", yes(paused));
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setstopped(JNIEnv *env, jclass c, jboolean stopped) {
	told("setstopped(%s)", yes(stopped));
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setassetmanager(JNIEnv *env, jclass c, jobject assetManager) {
	told("setassetmanager(%s)", assetManager ? "AssetManager" : "null");
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusSurfaceView_androidmouseinput(JNIEnv *env, jclass c, jfloat x, jfloat y, jint action, jint pointerId) {
	told("androidmouseinput(%g, %g, %d, %d)", x, y, action, pointerId);
	return 0;
}

JNIEXPORT void JNICALL Java_com_allatia_GoogleIAPManager_setinitialized(JNIEnv *env, jclass c) {
	told("setinitialized()");
}

JNIEXPORT void JNICALL Java_com_allatia_GoogleIAPManager_updateitemstatus(JNIEnv *env, jclass c, jstring id, jboolean unlocked, jint count) {
	TOLD_STRING(env, id, "updateitemstatus(%3$s, %1$s, %2$d)", yes(unlocked), count);
}

JNIEXPORT void JNICALL Java_com_allatia_GoogleIAPManager_purchaseitem(JNIEnv *env, jclass c, jstring id, jboolean purchased) {
	TOLD_STRING(env, id, "purchaseitem(%2$s, %1$s)", yes(purchased));
}

JNIEXPORT void JNICALL Java_com_allatia_GoogleIAPManager_usercancel(JNIEnv *env, jclass c, jstring id) {
	TOLD_STRING(env, id, "usercancel(%s)");
}

JNIEXPORT jint JNICALL Java_com_allatia_MobclixManager_fullscreenadclosed(JNIEnv *env, jclass c) {
	told("fullscreenadclosed()");
	return 0;
}

/* EngineLog.drain(): the lines kept since the last call, and forgets them. */
JNIEXPORT jstring JNICALL Java_com_allatia_engine_EngineLog_drain(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	char *lines = malloc(keptLength + 1);
	if (keptLength > 0)
		memcpy(lines, kept, keptLength);
	lines[keptLength] = '\0';
	keptLength = 0;
	pthread_mutex_unlock(&lock);
	jstring result = (*env)->NewStringUTF(env, lines);
	free(lines);
	return result;
}
