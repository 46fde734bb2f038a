/*
 * Stand-in for the native VoIP engine library "TorsaRix" (libTorsaRix.so) that
 * com.solvidor.VOIPManagerAndroid.TorsaRixBridge loads with System.loadLibrary("TorsaRix").
 * The real engine (SIP, media, device host) can't be had here. Every native method of the bridge
 * is implemented below and forwarded, with its arguments boxed, to the Java engine
 * torsarix.TorsaRixEngine.call(String name, Object[] args) (stubs/java), which does the work and
 * reports back through the bridge's JNITorsaRixCallBack. Built by pom.xml (antrun, gcc) into
 * target/native, which is on java.library.path for the tests.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define N(name) Java_com_solvidor_VOIPManagerAndroid_TorsaRixBridge_##name

/* Boxes the arguments named by types (Z boolean, I int, L object) and calls the Java engine. */
static jobject fwd(JNIEnv *e, const char *name, const char *types, ...)
{
    jclass engine = (*e)->FindClass(e, "torsarix/TorsaRixEngine");
    if (engine == NULL) return NULL; /* NoClassDefFoundError is pending for the caller */
    jmethodID call = (*e)->GetStaticMethodID(e, engine, "call",
            "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    if (call == NULL) return NULL;
    jclass objectClass = (*e)->FindClass(e, "java/lang/Object");
    jsize count = (jsize) strlen(types);
    jobjectArray args = (*e)->NewObjectArray(e, count, objectClass, NULL);
    va_list ap;
    va_start(ap, types);
    for (jsize i = 0; i < count; i++) {
        jobject boxed;
        if (types[i] == 'Z') {
            jclass k = (*e)->FindClass(e, "java/lang/Boolean");
            jmethodID of = (*e)->GetStaticMethodID(e, k, "valueOf", "(Z)Ljava/lang/Boolean;");
            boxed = (*e)->CallStaticObjectMethod(e, k, of, (jboolean) va_arg(ap, int));
        } else if (types[i] == 'I') {
            jclass k = (*e)->FindClass(e, "java/lang/Integer");
            jmethodID of = (*e)->GetStaticMethodID(e, k, "valueOf", "(I)Ljava/lang/Integer;");
            boxed = (*e)->CallStaticObjectMethod(e, k, of, (jint) va_arg(ap, int));
        } else {
            boxed = va_arg(ap, jobject);
        }
        (*e)->SetObjectArrayElement(e, args, i, boxed);
    }
    va_end(ap);
    return (*e)->CallStaticObjectMethod(e, engine, call, (*e)->NewStringUTF(e, name), args);
}

JNIEXPORT void JNICALL N(StartTorsaRixNative)(JNIEnv *e, jclass c, jobject a0, jobject a1) { fwd(e, "StartTorsaRixNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(DestroyNative)(JNIEnv *e, jclass c) { fwd(e, "DestroyNative", ""); }
JNIEXPORT void JNICALL N(initVOIPServicesNative)(JNIEnv *e, jclass c, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jstring a8, jstring a9, jstring a10) { fwd(e, "initVOIPServicesNative", "LLLLLLLLLLL", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10); }
JNIEXPORT void JNICALL N(SetSRTPEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetSRTPEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(UninitTorsaRixNative)(JNIEnv *e, jclass c) { fwd(e, "UninitTorsaRixNative", ""); }
JNIEXPORT void JNICALL N(CrashTestNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "CrashTestNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetCrashTelemetrics)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetCrashTelemetrics", "Z", a0); }
JNIEXPORT void JNICALL N(SetQualityDeveloperModeNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetQualityDeveloperModeNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetTempFolderNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetTempFolderNative", "L", a0); }
JNIEXPORT void JNICALL N(UnRegisterNative)(JNIEnv *e, jclass c) { fwd(e, "UnRegisterNative", ""); }
JNIEXPORT void JNICALL N(GetCurrentStateNative)(JNIEnv *e, jclass c) { fwd(e, "GetCurrentStateNative", ""); }
JNIEXPORT void JNICALL N(SetUpBreakpadNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetUpBreakpadNative", "L", a0); }
JNIEXPORT void JNICALL N(AnswerAndHoldNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "AnswerAndHoldNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(HoldNative)(JNIEnv *e, jclass c, jstring a0, jboolean a1) { fwd(e, "HoldNative", "LZ", a0, a1); }
JNIEXPORT void JNICALL N(AnswerNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "AnswerNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(TransferCallNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "TransferCallNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(WarmTransferCallNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "WarmTransferCallNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(UpdateSipServerNative)(JNIEnv *e, jclass c, jstring a0, jstring a1, jstring a2, jstring a3) { fwd(e, "UpdateSipServerNative", "LLLL", a0, a1, a2, a3); }
JNIEXPORT void JNICALL N(SendDTMFNative)(JNIEnv *e, jclass c, jstring a0, jboolean a1, jstring a2, jstring a3) { fwd(e, "SendDTMFNative", "LZLL", a0, a1, a2, a3); }
JNIEXPORT void JNICALL N(SetCallbackNative)(JNIEnv *e, jclass c, jobject a0) { fwd(e, "SetCallbackNative", "L", a0); }
JNIEXPORT void JNICALL N(MakeCallNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "MakeCallNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(SetMediaNative)(JNIEnv *e, jclass c, jint a0) { fwd(e, "SetMediaNative", "I", a0); }
JNIEXPORT void JNICALL N(HangupNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "HangupNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(RejectNative)(JNIEnv *e, jclass c, jstring a0, jstring a1, jint a2) { fwd(e, "RejectNative", "LLI", a0, a1, a2); }
JNIEXPORT void JNICALL N(RegisterNative)(JNIEnv *e, jclass c, jstring a0, jstring a1, jstring a2, jstring a3, jboolean a4) { fwd(e, "RegisterNative", "LLLLZ", a0, a1, a2, a3, a4); }
JNIEXPORT void JNICALL N(NewCallFromPushNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "NewCallFromPushNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(SetSdkVersionNative)(JNIEnv *e, jclass c, jint a0) { fwd(e, "SetSdkVersionNative", "I", a0); }
JNIEXPORT void JNICALL N(SetTreatAudioInterruptAsGsmNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetTreatAudioInterruptAsGsmNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetIsReceivingRemoteHoldMusicNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetIsReceivingRemoteHoldMusicNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetMaxActiveCallsNative)(JNIEnv *e, jclass c, jint a0) { fwd(e, "SetMaxActiveCallsNative", "I", a0); }
JNIEXPORT void JNICALL N(SetAudioAlertsNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetAudioAlertsNative", "L", a0); }
JNIEXPORT void JNICALL N(SetAudioAlertsMuteNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetAudioAlertsMuteNative", "L", a0); }
JNIEXPORT void JNICALL N(SetMuteThisDeviceNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetMuteThisDeviceNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetAudioFileNameForRecordingNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetAudioFileNameForRecordingNative", "L", a0); }
JNIEXPORT void JNICALL N(SetAudioFileNameToSendNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetAudioFileNameToSendNative", "L", a0); }
JNIEXPORT void JNICALL N(SetMuteNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetMuteNative", "L", a0); }
JNIEXPORT void JNICALL N(SetPlayAudioFromFileModeEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetPlayAudioFromFileModeEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetRecordAudioToFileModeEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetRecordAudioToFileModeEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetAudioActiveNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetAudioActiveNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetAnswerIntersectingNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetAnswerIntersectingNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetApigwInfoNative)(JNIEnv *e, jclass c, jstring a0, jstring a1) { fwd(e, "SetApigwInfoNative", "LL", a0, a1); }
JNIEXPORT void JNICALL N(SetAwsKeysNative)(JNIEnv *e, jclass c, jstring a0, jstring a1, jstring a2, jstring a3) { fwd(e, "SetAwsKeysNative", "LLLL", a0, a1, a2, a3); }
JNIEXPORT void JNICALL N(SetShouldCensorSMSLogsNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetShouldCensorSMSLogsNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetCallRejectDelayTimeNative)(JNIEnv *e, jclass c, jint a0) { fwd(e, "SetCallRejectDelayTimeNative", "I", a0); }
JNIEXPORT void JNICALL N(SetPushEnhancementsNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetPushEnhancementsNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetPostponeCreationOfAudioSessionToFGNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetPostponeCreationOfAudioSessionToFGNative", "Z", a0); }
JNIEXPORT void JNICALL N(EnableOSCallServiceNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "EnableOSCallServiceNative", "Z", a0); }
JNIEXPORT void JNICALL N(EnableDeadRtpLogicNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "EnableDeadRtpLogicNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetPacketstormServerNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetPacketstormServerNative", "L", a0); }
JNIEXPORT void JNICALL N(SetInitialParams)(JNIEnv *e, jclass c, jboolean a0, jboolean a1, jboolean a2, jboolean a3, jstring a4, jboolean a5, jint a6, jboolean a7, jstring a8, jstring a9, jint a10, jboolean a11) { fwd(e, "SetInitialParams", "ZZZZLZIZLLIZ", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11); }
JNIEXPORT void JNICALL N(SetDesiredRegExpirationNative)(JNIEnv *e, jclass c, jint a0) { fwd(e, "SetDesiredRegExpirationNative", "I", a0); }
JNIEXPORT void JNICALL N(SetMergedCallEnabledNative)(JNIEnv *e, jclass c, jstring a0, jboolean a1) { fwd(e, "SetMergedCallEnabledNative", "LZ", a0, a1); }
JNIEXPORT void JNICALL N(StartNqtTestNative)(JNIEnv *e, jclass c, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jint a6) { fwd(e, "StartNqtTestNative", "LLLLLLI", a0, a1, a2, a3, a4, a5, a6); }
JNIEXPORT void JNICALL N(CancelNqtTestNative)(JNIEnv *e, jclass c, jstring a0, jint a1) { fwd(e, "CancelNqtTestNative", "LI", a0, a1); }
JNIEXPORT jstring JNICALL N(GetNqtTestsDescriptionsNative)(JNIEnv *e, jclass c) { return (jstring) fwd(e, "GetNqtTestsDescriptionsNative", ""); }
JNIEXPORT void JNICALL N(SetAudioProcessingConfigNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetAudioProcessingConfigNative", "L", a0); }
JNIEXPORT void JNICALL N(SetCallTimoutAlertNative)(JNIEnv *e, jclass c, jstring a0, jint a1, jint a2) { fwd(e, "SetCallTimoutAlertNative", "LII", a0, a1, a2); }
JNIEXPORT jstring JNICALL N(GetTorsarixVersionNative)(JNIEnv *e, jclass c) { return (jstring) fwd(e, "GetTorsarixVersionNative", ""); }
JNIEXPORT void JNICALL N(SetDisplayNameNative)(JNIEnv *e, jclass c, jstring a0) { fwd(e, "SetDisplayNameNative", "L", a0); }
JNIEXPORT void JNICALL N(SetILBCEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetILBCEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetISACEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetISACEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetOPUSEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetOPUSEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetOPUSStereoEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetOPUSStereoEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetPCMUEnabledNative)(JNIEnv *e, jclass c, jboolean a0) { fwd(e, "SetPCMUEnabledNative", "Z", a0); }
JNIEXPORT void JNICALL N(SetCodecPriorityNative)(JNIEnv *e, jclass c, jstring a0, jint a1) { fwd(e, "SetCodecPriorityNative", "LI", a0, a1); }

/* The device layer's and timer's own natives, forwarded the same way. */
JNIEXPORT void JNICALL Java_com_solvidor_VOIPManagerAndroid_TimerWrapper_TimerFire(JNIEnv *e, jclass c, jlong a0) { fwd(e, "TimerFire", ""); }
JNIEXPORT void JNICALL Java_com_solvidor_VxJDeviceLayer_VxJIntentObserver_UpdateObserverNative(JNIEnv *e, jclass c, jint a0, jint a1) { fwd(e, "UpdateObserverNative", "II", a0, a1); }
JNIEXPORT void JNICALL Java_com_solvidor_VxJDeviceLayer_VxJObserver_UpdateStateValue(JNIEnv *e, jclass c, jint a0, jint a1) { fwd(e, "UpdateStateValue", "II", a0, a1); }
JNIEXPORT void JNICALL Java_com_solvidor_VxJDeviceLayer_VxJNetworkObserver_nativeConnectivityChanged(JNIEnv *e, jobject o, jlong a0) { fwd(e, "nativeConnectivityChanged", ""); }
JNIEXPORT void JNICALL Java_com_solvidor_VxJDeviceLayer_VxJNetworkObserver_nativeDnsServersChanged(JNIEnv *e, jobject o, jlong a0, jstring a1) { fwd(e, "nativeDnsServersChanged", "L", a1); }
