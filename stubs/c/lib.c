/*
 * Stand-in for the app's native library (lib.so), which is not part of this project.
 * Tokens come from settings that point at this machine; the transforms of hidden values decode
 * nothing; the access check refuses and the block check reports blocked.
 */
#include <jni.h>
#include <stdlib.h>

/* A system property, then an environment variable, else an empty string. */
static jstring setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property));
    if (value != NULL) return value;
    const char *env_value = getenv(variable);
    return (*env)->NewStringUTF(env, env_value != NULL ? env_value : "");
}

JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_toofansshvpn_utils_CheckAppRemote_getRFixTokenUK(JNIEnv *env, jclass cls) {
    return setting(env, "pridevex.update.url", "PRIDEVEX_UPDATE_URL");
}

JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_toofansshvpn_utils_FileUtils_getServiceFixTokenAK(JNIEnv *env, jclass cls, jobject context) {
    return setting(env, "pridevex.service.token", "PRIDEVEX_SERVICE_TOKEN");
}

JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_toofansshvpn_utils_FileUtils_Dex(JNIEnv *env, jclass cls, jstring input) {
    return input;
}

JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_toofansshvpn_utils_FileUtils_Dez(JNIEnv *env, jclass cls, jstring input) {
    return input;
}

JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_toofansshvpn_utils_FileUtils_decodeID(JNIEnv *env, jclass cls, jstring input) {
    return input;
}

JNIEXPORT jstring JNICALL
Java_app_pridevex_vpncore_toofansshvpn_utils_FileUtils_encodeID(JNIEnv *env, jclass cls, jstring input) {
    return input;
}

JNIEXPORT jboolean JNICALL
Java_app_pridevex_vpncore_toofansshvpn_service_PrideVexService_af(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_app_pridevex_vpncore_toofansshvpn_service_PrideVexService_ef(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}
