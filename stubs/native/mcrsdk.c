/*
 * Stand-in for the maker's native library libMCRSDK, which can't be had. It implements the native
 * methods of MCRSDK, PushClient and TalkClientSDK over TCP to the peer that the caller names, in a
 * line protocol of its own (README.md): one text line a message, fields split by single spaces,
 * the last field may hold spaces. One reader thread per connection calls the listeners.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define SDK(type, name) JNIEXPORT type JNICALL Java_com_dalsabex_mcrsdk_MCRSDK_##name
#define PUSH(type, name) JNIEXPORT type JNICALL Java_com_dalsabex_mcrsdk_push_PushClient_##name
#define TALK(type, name) JNIEXPORT type JNICALL Java_com_dalsabex_mcrsdk_talk_TalkClientSDK_##name
#define INT_FIELD(o, name) (*env)->GetIntField(env, o, field(env, o, name, "I"))
#define SHORT_FIELD(o, name) (*env)->GetShortField(env, o, field(env, o, name, "S"))

/* PushClient.PUSH_CONNECTION_EXCEPTION */
#define PUSH_CONNECTION_EXCEPTION 100

/* Codes that getErrorCode returns after a failed talk call. */
enum { ERR_NOT_INIT = 1, ERR_CONNECT, ERR_NOT_LOGIN, ERR_STATE, ERR_PARAM, ERR_SEND, ERR_CLOSED };

struct link {
	int fd;
	volatile int closing;
	pthread_t reader;
};

static JavaVM *vm;
static pthread_mutex_t sendLock = PTHREAD_MUTEX_INITIALIZER;
static FILE *printFile;
static int sdkReady, pushReady, talkReady;
static struct link push = { -1 }, talk = { -1 };
static jobject notifyLister, connectionListener, pcmLister, msgListener, errorListener;
static int errorCode, talking, groupChannel, groupTalking;
static jlong userData;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	vm = jvm;
	return JNI_VERSION_1_6;
}

/* Appends the call and its outcome to the print file while setPrint has printing on. */
static int note(const char *call, int ok)
{
	if (printFile) {
		fprintf(printFile, "%s %s\n", call, ok ? "ok" : "failed");
		fflush(printFile);
	}
	return ok;
}

/* As note, for talk calls: a non-zero code is a failure and becomes getErrorCode(). */
static jboolean done(const char *call, int code)
{
	if (code)
		errorCode = code;
	return note(call, !code);
}

/* A copy of a Java string, "" for null; the caller frees it. */
static char *chars(JNIEnv *env, jstring s)
{
	const char *utf = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
	char *copy = strdup(utf);
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, utf);
	return copy;
}

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

static char *text(JNIEnv *env, jobject o, const char *name)
{
	return chars(env, (*env)->GetObjectField(env, o, field(env, o, name, "Ljava/lang/String;")));
}

/* Keeps the listener; an earlier one stays referenced, as a reader thread may be calling it. */
static jboolean keep(JNIEnv *env, jobject *ref, jobject listener, const char *call)
{
	*ref = (*env)->NewGlobalRef(env, listener);
	return note(call, *ref != NULL);
}

/* Calls a void method of a listener, if one was added, taking its id from the listener's class. */
static void call(JNIEnv *env, jobject listener, const char *name, const char *sig, ...)
{
	va_list ap;
	if (!listener)
		return;
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), name, sig);
	va_start(ap, sig);
	(*env)->CallVoidMethodV(env, listener, method, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
}

/* Sets the error code and hands it to the TalkErrorListener with the login's userData. */
static void reportError(JNIEnv *env, int code, const char *msg)
{
	errorCode = code;
	call(env, errorListener, "onTalkErrorListener", "(ILjava/lang/String;J)V", code, (*env)->NewStringUTF(env, msg),
	        userData);
}

static int sendAll(int fd, const void *data, size_t len)
{
	for (ssize_t n; len > 0; data = (const char *)data + n, len -= n)
		if ((n = send(fd, data, len, MSG_NOSIGNAL)) <= 0)
			return 0;
	return 1;
}

/* Sends one line to the peer, followed by rawLen raw bytes, as one message. */
static int sendLine(struct link *l, const void *raw, size_t rawLen, const char *fmt, ...)
{
	char *line;
	va_list ap;
	va_start(ap, fmt);
	int len = vasprintf(&line, fmt, ap), ok;
	va_end(ap);
	if (len < 0)
		return 0;
	pthread_mutex_lock(&sendLock);
	ok = l->fd >= 0 && sendAll(l->fd, line, len) && sendAll(l->fd, "\n", 1) && sendAll(l->fd, raw, rawLen);
	pthread_mutex_unlock(&sendLock);
	free(line);
	return ok;
}

/* One line from the peer without its newline, or NULL when the connection ends; the caller frees it. */
static char *readLine(int fd)
{
	size_t len = 0, size = 256;
	char *line = malloc(size), c;
	while (recv(fd, &c, 1, 0) == 1) {
		if (c == '\n') {
			line[len] = 0;
			return line;
		}
		if (len + 1 == size)
			line = realloc(line, size *= 2);
		line[len++] = c;
	}
	free(line);
	return NULL;
}

/* The next space-separated field of *rest; *rest moves past it. */
static char *next(char **rest)
{
	char *start = *rest, *space = strchr(start, ' ');
	*rest = space ? space + 1 : start + strlen(start);
	if (space)
		*space = 0;
	return start;
}

/* Connects l to host:port and starts its reader thread. */
static int openLink(struct link *l, const char *host, int port, void *(*reader)(void *))
{
	struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *ai;
	char service[16];
	snprintf(service, sizeof service, "%d", port);
	if (getaddrinfo(host, service, &hints, &ai))
		return 0;
	int fd = socket(ai->ai_family, SOCK_STREAM, 0);
	if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen)) {
		close(fd);
		fd = -1;
	}
	freeaddrinfo(ai);
	if (fd < 0)
		return 0;
	l->fd = fd;
	l->closing = 0;
	pthread_create(&l->reader, NULL, reader, NULL);
	return 1;
}

/* Shuts the connection down, so that its reader ends without reporting an error, and joins it. */
static void closeLink(struct link *l)
{
	if (l->fd < 0)
		return;
	l->closing = 1;
	shutdown(l->fd, SHUT_RDWR);
	pthread_join(l->reader, NULL);
	pthread_mutex_lock(&sendLock);
	close(l->fd);
	l->fd = -1;
	pthread_mutex_unlock(&sendLock);
}

static JNIEnv *attach(void)
{
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	return env;
}

/* Every line from the push peer is a notify packet. */
static void *pushReader(void *unused)
{
	JNIEnv *env = attach();
	char *line;
	while ((line = readLine(push.fd))) {
		(*env)->PushLocalFrame(env, 8);
		call(env, notifyLister, "onNotifyPacketListener", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, line));
		(*env)->PopLocalFrame(env, NULL);
		free(line);
	}
	if (!push.closing)
		call(env, connectionListener, "connectionClosedOnError", "(I)V", PUSH_CONNECTION_EXCEPTION);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* MSG, PCM and ERR lines from the talk peer, to their listeners with the login's userData. */
static void *talkReader(void *unused)
{
	JNIEnv *env = attach();
	char *line;
	int ok = 1;
	while (ok && (line = readLine(talk.fd))) {
		char *rest = line, *kind = next(&rest);
		(*env)->PushLocalFrame(env, 8);
		if (!strcmp(kind, "MSG")) {
			int from = atoi(next(&rest));
			char *type = next(&rest);
			call(env, msgListener, "onTalkMsgListener", "(ILjava/lang/String;Ljava/lang/String;J)V", from,
			        (*env)->NewStringUTF(env, type), (*env)->NewStringUTF(env, rest), userData);
		} else if (!strcmp(kind, "PCM")) {
			int type = atoi(next(&rest)), len = atoi(rest);
			jbyteArray pcm = (*env)->NewByteArray(env, len < 0 ? 0 : len);
			jbyte *bytes = (*env)->GetByteArrayElements(env, pcm, NULL);
			ok = len >= 0 && recv(talk.fd, bytes, len, MSG_WAITALL) == len;
			(*env)->ReleaseByteArrayElements(env, pcm, bytes, 0);
			if (ok)
				call(env, pcmLister, "onTalkPCMDataListener", "(I[BIJ)V", type, pcm, len, userData);
		} else if (!strcmp(kind, "ERR")) {
			int code = atoi(next(&rest));
			reportError(env, code, rest);
		}
		(*env)->PopLocalFrame(env, NULL);
		free(line);
	}
	if (!talk.closing)
		reportError(env, ERR_CLOSED, "the talk server closed the connection");
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

SDK(jboolean, init)(JNIEnv *env, jclass cls)
{
	sdkReady = 1;
	return note("MCRSDK.init", 1);
}

SDK(jboolean, fini)(JNIEnv *env, jclass cls)
{
	sdkReady = 0;
	return note("MCRSDK.fini", 1);
}

SDK(jboolean, setPrint)(JNIEnv *env, jclass cls, jint level, jstring path)
{
	char *name = chars(env, path);
	FILE *file = fopen(name, "a");
	free(name);
	if (!file)
		return note("MCRSDK.setPrint", 0);
	if (printFile)
		fclose(printFile);
	printFile = NULL;
	if (level > 0)
		printFile = file;
	else
		fclose(file);
	return note("MCRSDK.setPrint", 1);
}

PUSH(jboolean, initLib)(JNIEnv *env, jclass cls)
{
	pushReady = sdkReady;
	return note("PushClient.initLib", pushReady);
}

PUSH(void, disConnect)(JNIEnv *env, jobject self)
{
	closeLink(&push);
	note("PushClient.disConnect", 1);
}

PUSH(void, finiLib)(JNIEnv *env, jclass cls)
{
	closeLink(&push);
	pushReady = 0;
	note("PushClient.finiLib", 1);
}

PUSH(jint, connect)(JNIEnv *env, jobject self, jstring address, jint port, jstring userName)
{
	char *host = chars(env, address), *name = chars(env, userName);
	closeLink(&push);
	int ok = pushReady && openLink(&push, host, port, pushReader) && sendLine(&push, NULL, 0, "USER %s", name);
	if (!ok)
		closeLink(&push);
	free(host);
	free(name);
	return note("PushClient.connect", ok);
}

PUSH(jboolean, addNotifyPacketLister)(JNIEnv *env, jobject self, jobject listener)
{
	return keep(env, &notifyLister, listener, "PushClient.addNotifyPacketLister");
}

PUSH(jboolean, addConnectionListener)(JNIEnv *env, jobject self, jobject listener)
{
	return keep(env, &connectionListener, listener, "PushClient.addConnectionListener");
}

TALK(jboolean, initLib)(JNIEnv *env, jclass cls)
{
	talkReady = sdkReady;
	return note("TalkClientSDK.initLib", talkReady);
}

/* Logs out, when logged in, and forgets the talk and the group. */
static void endTalk(void)
{
	if (talk.fd >= 0)
		sendLine(&talk, NULL, 0, "LOGOUT");
	closeLink(&talk);
	talking = groupChannel = groupTalking = 0;
}

TALK(void, logout)(JNIEnv *env, jobject self)
{
	endTalk();
	note("TalkClientSDK.logout", 1);
}

TALK(void, finiLib)(JNIEnv *env, jclass cls)
{
	endTalk();
	talkReady = 0;
	note("TalkClientSDK.finiLib", 1);
}

TALK(jboolean, login)(JNIEnv *env, jobject self, jobject info, jlong data)
{
	char *ip = text(env, info, "servIP"), *puid = text(env, info, "puid"), *user = text(env, info, "userID"),
	        *password = text(env, info, "password");
	endTalk();
	userData = data;
	int code = ERR_NOT_INIT;
	if (talkReady)
		code = openLink(&talk, ip, INT_FIELD(info, "servPort"), talkReader)
		        && sendLine(&talk, NULL, 0, "LOGIN %d %s %s %s %d", SHORT_FIELD(info, "type"), puid, user, password,
		                INT_FIELD(info, "codecType")) ? 0 : ERR_CONNECT;
	free(ip);
	free(puid);
	free(user);
	free(password);
	if (code)
		closeLink(&talk);
	jboolean ok = done("TalkClientSDK.login", code);
	if (code == ERR_CONNECT)
		reportError(env, code, "the talk server can't be reached");
	return ok;
}

TALK(jboolean, inputAudioData)(JNIEnv *env, jobject self, jbyteArray data, jint len)
{
	if (!talking && !groupTalking)
		return done("TalkClientSDK.inputAudioData", ERR_STATE);
	if (len < 0 || len > (*env)->GetArrayLength(env, data))
		return done("TalkClientSDK.inputAudioData", ERR_PARAM);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	int ok = sendLine(&talk, bytes, len, "PCM %d", len);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return done("TalkClientSDK.inputAudioData", ok ? 0 : ERR_SEND);
}

TALK(jboolean, startTalk)(JNIEnv *env, jobject self, jobject info)
{
	if (talk.fd < 0)
		return done("TalkClientSDK.startTalk", ERR_NOT_LOGIN);
	char *device = text(env, info, "deviceIndexCode"), *from = text(env, info, "fromUserID"),
	        *to = text(env, info, "toUserID");
	int ok = sendLine(&talk, NULL, 0, "CALL %s %s %s %d %d", device, from, to, INT_FIELD(info, "deviceType"),
	        INT_FIELD(info, "channelNum"));
	free(device);
	free(from);
	free(to);
	talking |= ok;
	return done("TalkClientSDK.startTalk", ok ? 0 : ERR_SEND);
}

TALK(void, stopTalk)(JNIEnv *env, jobject self)
{
	if (talking)
		note("TalkClientSDK.stopTalk", sendLine(&talk, NULL, 0, "HANGUP"));
	talking = 0;
}

/* joinGroup and sendGroupMsg: with a login and a vChannel of 1 to 255, sends fmt with the channel
 * and a text field. */
static int channelLine(JNIEnv *env, jobject info, const char *textField, const char *fmt)
{
	int channel = SHORT_FIELD(info, "vChannel");
	if (talk.fd < 0)
		return ERR_NOT_LOGIN;
	if (channel < 1 || channel > 255)
		return ERR_PARAM;
	char *value = text(env, info, textField);
	int ok = sendLine(&talk, NULL, 0, fmt, channel, value);
	free(value);
	return ok ? 0 : ERR_SEND;
}

TALK(jboolean, joinGroup)(JNIEnv *env, jobject self, jobject info)
{
	int code = channelLine(env, info, "vChannelPsw", "JOIN %d %s");
	if (!code)
		groupChannel = SHORT_FIELD(info, "vChannel");
	return done("TalkClientSDK.joinGroup", code);
}

TALK(jboolean, quitGroup)(JNIEnv *env, jobject self)
{
	if (!groupChannel)
		return done("TalkClientSDK.quitGroup", ERR_STATE);
	groupChannel = groupTalking = 0;
	return done("TalkClientSDK.quitGroup", sendLine(&talk, NULL, 0, "QUIT") ? 0 : ERR_SEND);
}

TALK(jboolean, startGroupTalk)(JNIEnv *env, jobject self)
{
	if (!groupChannel)
		return done("TalkClientSDK.startGroupTalk", ERR_STATE);
	groupTalking = sendLine(&talk, NULL, 0, "GROUPTALK");
	return done("TalkClientSDK.startGroupTalk", groupTalking ? 0 : ERR_SEND);
}

TALK(void, stopGroupTalk)(JNIEnv *env, jobject self)
{
	if (groupTalking)
		note("TalkClientSDK.stopGroupTalk", sendLine(&talk, NULL, 0, "GROUPSTOP"));
	groupTalking = 0;
}

TALK(jboolean, sendMsg)(JNIEnv *env, jobject self, jobject info)
{
	if (talk.fd < 0)
		return done("TalkClientSDK.sendMsg", ERR_NOT_LOGIN);
	char *to = text(env, info, "toUserID"), *content = text(env, info, "msgContent");
	int ok = sendLine(&talk, NULL, 0, "MSG %s %s", to, content);
	free(to);
	free(content);
	return done("TalkClientSDK.sendMsg", ok ? 0 : ERR_SEND);
}

TALK(jboolean, sendGroupMsg)(JNIEnv *env, jobject self, jobject info)
{
	return done("TalkClientSDK.sendGroupMsg", channelLine(env, info, "msgContent", "GROUPMSG %d %s"));
}

TALK(jboolean, addTalkPCMDataLister)(JNIEnv *env, jobject self, jobject listener)
{
	return keep(env, &pcmLister, listener, "TalkClientSDK.addTalkPCMDataLister");
}

TALK(jboolean, addTalkMsgListener)(JNIEnv *env, jobject self, jobject listener)
{
	return keep(env, &msgListener, listener, "TalkClientSDK.addTalkMsgListener");
}

TALK(jboolean, addTalkErrorListener)(JNIEnv *env, jobject self, jobject listener)
{
	return keep(env, &errorListener, listener, "TalkClientSDK.addTalkErrorListener");
}

TALK(jint, getErrorCode)(JNIEnv *env, jobject self)
{
	return errorCode;
}
