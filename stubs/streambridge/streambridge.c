/*
 * Stand-in for the native library "streambridge" that NativeBootstrap loads. The real library is
 * not part of the project; this one registers the natives of the classes NativeBootstrap hands it
 * and answers them plainly:
 *  - nativeDetectRuntimeThreat: null (no threat seen here).
 *  - SignatureUtils.getAppSignatureNative: the signature the package manager reports ("" if none).
 *  - SignatureVerifier.verifySignature: always false, so the signature check stays in force.
 *  - ConfigUtils' getters: the Firebase Remote Config value of their key.
 *  - CryptoUtils: decodes nothing; both calls throw IllegalStateException.
 */
#include <jni.h>
#include <stddef.h>

static jstring remote_string(JNIEnv *env, jobject config, const char *key) {
    jclass cls = (*env)->GetObjectClass(env, config);
    jmethodID get = (*env)->GetMethodID(env, cls, "getString", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, config, get, (*env)->NewStringUTF(env, key));
}

static jboolean remote_boolean(JNIEnv *env, jobject config, const char *key) {
    jclass cls = (*env)->GetObjectClass(env, config);
    jmethodID get = (*env)->GetMethodID(env, cls, "getBoolean", "(Ljava/lang/String;)Z");
    return (*env)->CallBooleanMethod(env, config, get, (*env)->NewStringUTF(env, key));
}

#define STRING_GETTER(fn, key) \
    static jstring fn(JNIEnv *env, jobject self, jobject config) { return remote_string(env, config, key); }
#define BOOLEAN_GETTER(fn, key) \
    static jboolean fn(JNIEnv *env, jobject self, jobject config) { return remote_boolean(env, config, key); }

STRING_GETTER(api_url_raw, "API_URL_V5")
STRING_GETTER(api_key_raw, "API_KEY")
STRING_GETTER(validate_key, "VALIDATE_KEY")
STRING_GETTER(default_user_agent, "UA")
STRING_GETTER(release_signature, "RELEASE_SIGNATURE")
STRING_GETTER(web_socket_url, "WS_URL")
BOOLEAN_GETTER(allow_private_dns, "ALLOW_PRIVATE_DNS")
BOOLEAN_GETTER(premium_flag, "CH")
BOOLEAN_GETTER(allow_root, "ALLOW_ROOT")
BOOLEAN_GETTER(validate_signature, "VALIDATE_SIGNATURE")
BOOLEAN_GETTER(verify_installer, "VERIFY_INSTALLER")

static jstring api_base(JNIEnv *env, jobject self, jobject config) {
    jstring url = remote_string(env, config, "API_URL_V5");
    jstring key = remote_string(env, config, "API_KEY");
    if (url == NULL || key == NULL) return url;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, url, concat, key);
}

static jstring no_crypto(JNIEnv *env, jobject self, jstring data, jstring key) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                     "streambridge stand-in: no cipher available");
    return NULL;
}

static jboolean verify_signature(JNIEnv *env, jobject self, jstring signature) {
    return JNI_FALSE;
}

static jstring app_signature(JNIEnv *env, jobject self, jobject context) {
    jclass ctx = (*env)->GetObjectClass(env, context);
    jobject pm = (*env)->CallObjectMethod(env, context,
        (*env)->GetMethodID(env, ctx, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, context,
        (*env)->GetMethodID(env, ctx, "getPackageName", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env) || pm == NULL) goto none;
    jobject info = (*env)->CallObjectMethod(env, pm,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getPackageInfo",
                            "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"),
        name, 64 /* PackageManager.GET_SIGNATURES */);
    if ((*env)->ExceptionCheck(env) || info == NULL) goto none;
    jobjectArray signatures = (jobjectArray)(*env)->GetObjectField(env, info,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures", "[Landroid/content/pm/Signature;"));
    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) goto none;
    jobject first = (*env)->GetObjectArrayElement(env, signatures, 0);
    jstring chars = (jstring)(*env)->CallObjectMethod(env, first,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, first), "toCharsString", "()Ljava/lang/String;"));
    if (!(*env)->ExceptionCheck(env) && chars != NULL) return chars;
none:
    (*env)->ExceptionClear(env);
    return (*env)->NewStringUTF(env, "");
}

static void register_all(JNIEnv *env, jclass target, const JNINativeMethod *methods, jint count) {
    (*env)->RegisterNatives(env, target, methods, count);
}

#define CONFIG_SIG(ret) "(Lcom/google/firebase/remoteconfig/FirebaseRemoteConfig;)" ret

JNIEXPORT jstring JNICALL
Java_com_evlavex_app_extra_NativeBootstrap_nativeDetectRuntimeThreat(JNIEnv *env, jclass cls, jboolean sdkBelow29) {
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_evlavex_app_extra_NativeBootstrap_nativeInitSignatureVerifier(JNIEnv *env, jclass cls, jclass target) {
    static const JNINativeMethod methods[] = {
        {"verifySignature", "(Ljava/lang/String;)Z", (void *)verify_signature},
    };
    register_all(env, target, methods, 1);
}

JNIEXPORT void JNICALL
Java_com_evlavex_app_extra_NativeBootstrap_nativeInitCryptoUtils(JNIEnv *env, jclass cls, jclass target) {
    static const JNINativeMethod methods[] = {
        {"encryptAesNative", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", (void *)no_crypto},
        {"decryptAesNative", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", (void *)no_crypto},
    };
    register_all(env, target, methods, 2);
}

JNIEXPORT void JNICALL
Java_com_evlavex_app_extra_NativeBootstrap_nativeInitConfigUtils(JNIEnv *env, jclass cls, jclass target) {
    static const JNINativeMethod methods[] = {
        {"getApiUrlRawNative", CONFIG_SIG("Ljava/lang/String;"), (void *)api_url_raw},
        {"getApiKeyRawNative", CONFIG_SIG("Ljava/lang/String;"), (void *)api_key_raw},
        {"getValidateKeyNative", CONFIG_SIG("Ljava/lang/String;"), (void *)validate_key},
        {"getDefaultUserAgentNative", CONFIG_SIG("Ljava/lang/String;"), (void *)default_user_agent},
        {"getReleaseSignatureNative", CONFIG_SIG("Ljava/lang/String;"), (void *)release_signature},
        {"getWebSocketUrlNative", CONFIG_SIG("Ljava/lang/String;"), (void *)web_socket_url},
        {"getAllowPrivateDnsNative", CONFIG_SIG("Z"), (void *)allow_private_dns},
        {"getPremiumFlagNative", CONFIG_SIG("Z"), (void *)premium_flag},
        {"getAllowRootNative", CONFIG_SIG("Z"), (void *)allow_root},
        {"getValidateSignatureNative", CONFIG_SIG("Z"), (void *)validate_signature},
        {"getVerifyInstallerNative", CONFIG_SIG("Z"), (void *)verify_installer},
        {"getApiBaseNative", CONFIG_SIG("Ljava/lang/String;"), (void *)api_base},
    };
    register_all(env, target, methods, sizeof(methods) / sizeof(methods[0]));
}

JNIEXPORT void JNICALL
Java_com_evlavex_app_extra_NativeBootstrap_nativeInitSignatureUtils(JNIEnv *env, jclass cls, jclass target) {
    static const JNINativeMethod methods[] = {
        {"getAppSignatureNative", "(Landroid/content/Context;)Ljava/lang/String;", (void *)app_signature},
    };
    register_all(env, target, methods, 1);
}
