/*
 * Stand-in for the app's own native library "yeemiao" (loaded by com.evrodor.module.base.Auth and
 * Config), which the first commit doesn't hold. It has only the functions that the code calls:
 *  - Auth.getApiSign: the MD5 digest (hex) of the text it is given, the way the backend stand-in
 *    (stubs/server) checks request signatures;
 *  - Auth.checkApkSignature: the app's integrity check. No key is made for it: it always refuses.
 *  - Config's social-platform ids and keys that ShareManager.init reads (WeChat, QQ, Sina): no real
 *    platform keys are held here; each answers a plain placeholder id naming itself (the share SDK
 *    is a stand-in that needs none).
 * Built by the Maven build into target/native/libyeemiao.so (the tests' java.library.path).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_evrodor_module_base_Auth_getApiSign(JNIEnv *env, jclass cls, jstring text) {
    if (text == NULL) return NULL;
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, md, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject digest = (*env)->CallStaticObjectMethod(env, md, getInstance, (*env)->NewStringUTF(env, "MD5"));
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID run = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, digest, run, bytes);
    jsize n = (*env)->GetArrayLength(env, sum);
    jbyte raw[64];
    (*env)->GetByteArrayRegion(env, sum, 0, n, raw);
    char hex[129];
    for (jsize i = 0; i < n; i++) {
        sprintf(hex + 2 * i, "%02x", (unsigned char) raw[i]);
    }
    hex[2 * n] = '\0';
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jboolean JNICALL
Java_com_evrodor_module_base_Auth_checkApkSignature(JNIEnv *env, jclass cls, jobject context) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_evrodor_module_base_Config_getWXAppId(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "wx-app-id");
}

JNIEXPORT jstring JNICALL
Java_com_evrodor_module_base_Config_getWXAppSecret(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "wx-app-secret");
}

JNIEXPORT jstring JNICALL
Java_com_evrodor_module_base_Config_getQQAppId(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "qq-app-id");
}

JNIEXPORT jstring JNICALL
Java_com_evrodor_module_base_Config_getQQAppKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "qq-app-key");
}

JNIEXPORT jstring JNICALL
Java_com_evrodor_module_base_Config_getSinaAppId(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "sina-app-id");
}

JNIEXPORT jstring JNICALL
Java_com_evrodor_module_base_Config_getSinaAppSecret(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "sina-app-secret");
}
