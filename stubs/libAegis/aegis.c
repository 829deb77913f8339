/* Stand-in for the native game engine libAegis: implements the native methods of com.tencent.aegis.AegisLibControl that the Java code calls and prints each call with its arguments (stdout and the file named by AEGIS_ENGINE_LOG). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void log_call(const char *fmt, ...)
{
	char line[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	printf("engine: %s\n", line);
	fflush(stdout);
	const char *file = getenv("AEGIS_ENGINE_LOG");
	if (file != NULL && *file != '\0') {
		FILE *f = fopen(file, "a");
		if (f != NULL) {
			fprintf(f, "%s\n", line);
			fclose(f);
		}
	}
}

/* Copies a Java string into buf ("" for null). */
static const char *keep(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = '\0';
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

#define FN(name) JNICALL Java_com_tencent_aegis_AegisLibControl_##name

void FN(DisableMusic)(JNIEnv *env, jobject self) { log_call("DisableMusic()"); }
void FN(EnableMusic)(JNIEnv *env, jobject self) { log_call("EnableMusic()"); }
void FN(GameTextEditorChanged)(JNIEnv *env, jobject self) { log_call("GameTextEditorChanged()"); }
void FN(ExitGameToStart)(JNIEnv *env, jobject self) { log_call("ExitGameToStart()"); }
void FN(GamePause)(JNIEnv *env, jobject self) { log_call("GamePause()"); }
void FN(GameResume)(JNIEnv *env, jobject self) { log_call("GameResume()"); }
void FN(UpdateDiamond)(JNIEnv *env, jobject self) { log_call("UpdateDiamond()"); }

void FN(OnLoginFinishedWithAccountName)(JNIEnv *env, jobject self, jint type, jstring name, jstring uin)
{
	char a[512], b[512];
	log_call("OnLoginFinishedWithAccountName(%d,%s,%s)", type, keep(env, name, a, sizeof a), keep(env, uin, b, sizeof b));
}

void FN(GameRun)(JNIEnv *env, jobject self, jlong time)
{
	log_call("GameRun(%lld)", (long long) time);
}

void FN(GameSetApkPath)(JNIEnv *env, jobject self, jstring path)
{
	char a[1024];
	log_call("GameSetApkPath(%s)", keep(env, path, a, sizeof a));
}

void FN(GameSetLocalFilePath)(JNIEnv *env, jobject self, jstring path)
{
	char a[1024];
	log_call("GameSetLocalFilePath(%s)", keep(env, path, a, sizeof a));
}

void FN(GameSetSdCardPath)(JNIEnv *env, jobject self, jstring path)
{
	char a[1024];
	log_call("GameSetSdCardPath(%s)", keep(env, path, a, sizeof a));
}

void FN(GameStart)(JNIEnv *env, jobject self, jint resource_id, jint w, jint h)
{
	log_call("GameStart(%d,%d,%d)", resource_id, w, h);
}

void FN(GameTouchEvent)(JNIEnv *env, jobject self, jint action, jint point, jint count)
{
	log_call("GameTouchEvent(%d,%d,%d)", action, point, count);
}

/* The stand-in has no logout tips: null, so the shell shows its default text. */
jstring FN(GetAegisLogOutTips)(JNIEnv *env, jobject self)
{
	log_call("GetAegisLogOutTips()");
	return NULL;
}
