/*
 * Stand-in for native-lib, the native library NewEntryView loads. The real library hands over
 * the app's key material and hides it; it is not part of this project. This stand-in returns
 * no key material: each call answers an empty byte array.
 */
#include <jni.h>

static jbyteArray none(JNIEnv *env) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeA(JNIEnv *env, jobject self) { return none(env); }
JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeAb(JNIEnv *env, jobject self) { return none(env); }
JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeC(JNIEnv *env, jobject self) { return none(env); }
JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeCd(JNIEnv *env, jobject self) { return none(env); }
JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeE(JNIEnv *env, jobject self) { return none(env); }
JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeEf(JNIEnv *env, jobject self) { return none(env); }
