/*
 * Stand-in for the native library "sdktosnscore" that com.tencent.sdk.snsjar.ActionResString
 * loads: the original is outside code. It hands back the names through which the SDK reaches
 * the login app (its package, the action it listens on) and the action format on which the app's
 * own login-result receiver listens (formatted with the app's package name).
 * Built by the Maven build with the machine's gcc into target/native/libsdktosnscore.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_tencent_sdk_snsjar_ActionResString_getSnsCoreIntenFilterActionNameFromJNI(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "opensns.login.action.REQUEST");
}

JNIEXPORT jstring JNICALL
Java_com_tencent_sdk_snsjar_ActionResString_getSnsCorePackageNameFromJNI(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "opensns.login");
}

JNIEXPORT jstring JNICALL
Java_com_tencent_sdk_snsjar_ActionResString_getMiddleLayerIntentFilterActionNameFormatFromJNI(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "%s.opensns.action.LOGIN_RESULT");
}
