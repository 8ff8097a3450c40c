/*
 * Stand-in for the native camera library "camlib" (the camera SDK behind
 * com.solbevex.camlib.CamLib) and for the cameras it talks to. Neither can be had here.
 *
 * The cameras are the "camera" lines of the plain data file named by the system property
 * camstub.data (stubs/cameras.txt); the camera web-API stand-in reads the same file. The
 * library contacts nothing: it answers every call of CamLib through Ipcamera's callbacks from
 * a thread of its own, attached to the JVM, as the real library does.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_CAMS 64
#define MAX_KV 64
#define FRAME_W 160
#define FRAME_H 120

typedef struct {
	char key[40];
	char value[64];
} kv_t;

typedef struct {
	char id[64], name[64], user[64], pwd[64];
	char netmask[32], gateway[32], firmware[32], web[32];
	int model, https, dhcp, subnet, port;
	int alarm, disk, disk_capability, wifi_signal_level, temperature;
	char records[1024]; /* its SD-card recordings, each ";name:seconds;" */
} camdef_t;

typedef struct {
	int used, gen; /* gen tells a slot's cameras apart, so a deleted camera's tasks are dropped */
	jobject obj; /* global ref to the Ipcamera */
	int def;     /* index into defs, -1 when unknown */
	int status, video, audio, speak, play, paused;
	FILE *record;
	int frames, video_bytes, audio_bytes, speak_bytes, monitor_gen, play_left;
	kv_t params[MAX_KV];
	int nparams;
} cam_t;

typedef struct task {
	long long due;
	int cam, gen, type, a, b;
	struct task *next;
} task_t;

enum { T_STATUS, T_VIDEO_STATUS, T_AUDIO_STATUS, T_SPEAK_STATUS, T_PLAY_STATUS, T_FRAME, T_AUDIO_FRAME,
	T_STATISTIC, T_PROPS, T_PARAMS, T_MONITOR, T_SET_RESULT, T_PTZ_RESULT, T_RECORD_RESULT, T_SEARCH };

static JavaVM *vm;
static jclass ipcamClass, infoClass;
static jmethodID m_status, m_video, m_audio, m_speak, m_play, m_record, m_set, m_ptz, m_monres, m_params,
	m_props, m_monitored, m_frame, m_audioData, m_statistic, m_search, m_infoInit;
static jfieldID f_id, f_user, f_pwd, f_mode, f_ddns_host, f_ddns_port;

static camdef_t defs[MAX_CAMS];
static int ndefs;
static cam_t cams[MAX_CAMS];
static task_t *tasks;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static pthread_t worker;
static int started;

static long long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void schedule(int cam, int type, int a, int b, int delay) {
	task_t *t = calloc(1, sizeof(task_t)), **p;
	t->due = now_ms() + delay;
	t->cam = cam;
	t->gen = cams[cam].gen;
	t->type = type;
	t->a = a;
	t->b = b;
	pthread_mutex_lock(&lock);
	for (p = &tasks; *p && (*p)->due <= t->due; p = &(*p)->next)
		;
	t->next = *p;
	*p = t;
	pthread_cond_signal(&cond);
	pthread_mutex_unlock(&lock);
}

static const char *field(const char *line, const char *key, char *out, int size) {
	char pat[48];
	const char *p;
	int n = 0;
	snprintf(pat, sizeof pat, " %s=", key);
	p = strstr(line, pat);
	out[0] = 0;
	if (!p)
		return out;
	p += strlen(pat);
	while (*p && *p != ' ' && *p != '\n' && n < size - 1)
		out[n++] = *p++;
	out[n] = 0;
	return out;
}

static int ifield(const char *line, const char *key, int def) {
	char v[32];
	field(line, key, v, sizeof v);
	return v[0] ? atoi(v) : def;
}

static void load_defs(const char *path) {
	FILE *f = fopen(path, "r");
	char line[1024], id[64], name[128], entry[160];
	int i;
	ndefs = 0;
	if (!f) {
		fprintf(stderr, "camlib stand-in: cannot read %s\n", path);
		return;
	}
	while (fgets(line, sizeof line, f)) {
		if (strncmp(line, "camera ", 7) == 0 && ndefs < MAX_CAMS) {
			camdef_t *d = &defs[ndefs++];
			memset(d, 0, sizeof *d);
			field(line, "id", d->id, sizeof d->id);
			field(line, "name", d->name, sizeof d->name);
			field(line, "user", d->user, sizeof d->user);
			field(line, "pwd", d->pwd, sizeof d->pwd);
			field(line, "netmask", d->netmask, sizeof d->netmask);
			field(line, "gateway", d->gateway, sizeof d->gateway);
			field(line, "firmware", d->firmware, sizeof d->firmware);
			field(line, "web", d->web, sizeof d->web);
			d->model = ifield(line, "model", 0);
			d->https = ifield(line, "https", 0);
			d->dhcp = ifield(line, "dhcp", 1);
			d->subnet = ifield(line, "subnet", 1);
			d->port = ifield(line, "port", 0);
			d->alarm = ifield(line, "alarm", 0);
			d->disk = ifield(line, "disk", 0);
			d->disk_capability = ifield(line, "disk_capability", 0);
			d->wifi_signal_level = ifield(line, "wifi", 0);
			d->temperature = ifield(line, "temperature", 0);
			strcpy(d->records, ";");
		} else if (strncmp(line, "record ", 7) == 0) {
			sscanf(line + 7, "%63s", id);
			field(line, "name", name, sizeof name);
			snprintf(entry, sizeof entry, "%s:%d;", name, ifield(line, "end", 0) - ifield(line, "start", 0));
			for (i = 0; i < ndefs; i++)
				if (strcmp(defs[i].id, id) == 0 && strlen(defs[i].records) + strlen(entry) < sizeof defs[i].records)
					strcat(defs[i].records, entry);
		}
	}
	fclose(f);
}

static void set_param(cam_t *c, const char *key, const char *value) {
	int i;
	for (i = 0; i < c->nparams; i++)
		if (strcmp(c->params[i].key, key) == 0)
			break;
	if (i == c->nparams) {
		if (c->nparams == MAX_KV)
			return;
		c->nparams++;
	}
	snprintf(c->params[i].key, sizeof c->params[i].key, "%s", key);
	snprintf(c->params[i].value, sizeof c->params[i].value, "%s", value);
}

/* "name=value\0name=value\0..." as CamUtils.compose_name_value_list writes it */
static void parse_pairs(cam_t *c, const char *buf, int len) {
	char pair[128];
	int start = 0, i;
	for (i = 0; i <= len; i++) {
		if (i == len || buf[i] == 0) {
			int n = i - start;
			char *eq;
			if (n > 0 && n < (int)sizeof pair) {
				memcpy(pair, buf + start, n);
				pair[n] = 0;
				eq = strchr(pair, '=');
				if (eq) {
					*eq = 0;
					set_param(c, pair, eq + 1);
				}
			}
			start = i + 1;
		}
	}
}

static int pairs(const kv_t *kv, int n, char *out) {
	int len = 0, i;
	for (i = 0; i < n; i++)
		len += sprintf(out + len, "%s=%s", kv[i].key, kv[i].value) + 1;
	return len;
}

static int properties(const camdef_t *d, char *out) {
	static const char *fixed[] = { "brightness_max=255", "brightness_min=0", "brightness_default=128",
		"contrast_max=255", "contrast_min=0", "contrast_default=128", "flip_max=3", "flip_min=0",
		"flip_default=0", "hue_max=255", "hue_min=0", "hue_default=128", "saturation_max=255",
		"saturation_min=0", "saturation_default=128", "sharpness_max=255", "sharpness_min=0",
		"sharpness_default=128", "max_streams_number=4", "humidity=0", "ptz=1", "mic=1", "sensor=1",
		"speaker=1", "resolution_capability=7", "temperature=1", "wireless=1" };
	int len = 0, i;
	for (i = 0; i < (int)(sizeof fixed / sizeof fixed[0]); i++)
		len += sprintf(out + len, "%s", fixed[i]) + 1;
	len += sprintf(out + len, "model=%d", d ? d->model : 0) + 1;
	return len;
}

static JNIEnv *env_of_worker(void) {
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
	return env;
}

static void call_bytes(JNIEnv *env, jobject obj, jmethodID m, const char *data, int len) {
	jbyteArray arr = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *)data);
	(*env)->CallVoidMethod(env, obj, m, arr, len);
	(*env)->DeleteLocalRef(env, arr);
}

static void monitored(JNIEnv *env, jobject obj, const char *key, int value) {
	char text[64];
	int len = sprintf(text, "%s=%d", key, value);
	call_bytes(env, obj, m_monitored, text, len);
}

static void send_frame(JNIEnv *env, cam_t *c, jobject obj) {
	static jint pixels[FRAME_W * FRAME_H];
	int x, y, n = c->frames, bar = (n * 8) % FRAME_W;
	jintArray arr;
	for (y = 0; y < FRAME_H; y++)
		for (x = 0; x < FRAME_W; x++) {
			int r = (x * 255 / FRAME_W + n * 10) & 0xff, g = y * 255 / FRAME_H, b = 128;
			if (x >= bar && x < bar + 12)
				r = g = b = 255;
			pixels[y * FRAME_W + x] = (jint)(0xff000000u | (r << 16) | (g << 8) | b);
		}
	c->frames++;
	c->video_bytes += sizeof pixels;
	if (c->record)
		fwrite(pixels, sizeof pixels, 1, c->record);
	arr = (*env)->NewIntArray(env, FRAME_W * FRAME_H);
	(*env)->SetIntArrayRegion(env, arr, 0, FRAME_W * FRAME_H, pixels);
	(*env)->CallVoidMethod(env, obj, m_frame, FRAME_W, FRAME_H, FRAME_W, FRAME_H, arr);
	(*env)->DeleteLocalRef(env, arr);
}

static void search(JNIEnv *env) {
	int i;
	for (i = 0; i < ndefs; i++) {
		camdef_t *d = &defs[i];
		jobject info = (*env)->NewObject(env, infoClass, m_infoInit);
#define SETS(name, value) \
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, infoClass, name, "Ljava/lang/String;"), \
		(*env)->NewStringUTF(env, value))
#define SETI(name, value) (*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoClass, name, "I"), value)
		SETS("id", d->id);
		SETS("name", d->name);
		SETS("currect_ip", "127.0.0.1");
		SETS("firmware_version", d->firmware);
		SETS("web_version", d->web);
		SETS("netmask", d->netmask);
		SETS("gateway", d->gateway);
		SETI("port", d->port);
		SETI("id_type", 0);
		SETI("model", d->model);
		SETI("same_subnet", d->subnet);
		SETI("dhcp_flag", d->dhcp);
		(*env)->SetByteField(env, info, (*env)->GetFieldID(env, infoClass, "https_flag", "B"), (jbyte)d->https);
		(*env)->CallStaticVoidMethod(env, ipcamClass, m_search, 0, info);
		(*env)->DeleteLocalRef(env, info);
	}
}

static void run_task(JNIEnv *env, task_t *t) {
	cam_t *c = &cams[t->cam];
	char buf[4096];
	int len;
	jobject obj;
	if (t->type == T_SEARCH) {
		search(env);
		return;
	}
	pthread_mutex_lock(&lock);
	obj = c->used && t->gen == c->gen ? (*env)->NewLocalRef(env, c->obj) : NULL;
	pthread_mutex_unlock(&lock);
	if (!obj)
		return;
	switch (t->type) {
	case T_STATUS:
		c->status = t->a;
		(*env)->CallVoidMethod(env, obj, m_status, t->a, t->b);
		break;
	case T_VIDEO_STATUS:
		(*env)->CallVoidMethod(env, obj, m_video, t->a, t->b);
		if (t->a == 2 && c->video) {
			schedule(t->cam, T_FRAME, 0, 0, 0);
			schedule(t->cam, T_STATISTIC, 0, 0, 1000);
		}
		break;
	case T_AUDIO_STATUS:
		(*env)->CallVoidMethod(env, obj, m_audio, t->a, t->b);
		if (t->a == 2 && c->audio)
			schedule(t->cam, T_AUDIO_FRAME, 0, 0, 0);
		break;
	case T_SPEAK_STATUS:
		(*env)->CallVoidMethod(env, obj, m_speak, t->a, t->b);
		break;
	case T_PLAY_STATUS:
		(*env)->CallVoidMethod(env, obj, m_play, t->a, t->b);
		if (t->a == 2 && c->play) {
			schedule(t->cam, T_FRAME, 0, 0, 0);
			schedule(t->cam, T_STATISTIC, 0, 0, 1000);
		}
		break;
	case T_FRAME:
		if (c->play && !c->video && !c->paused && c->play_left-- <= 0) {
			c->play = 0; /* the recording played to its end */
			(*env)->CallVoidMethod(env, obj, m_play, 0, 0);
		} else if ((c->video || c->play) && c->status == 3) {
			if (!c->paused)
				send_frame(env, c, obj);
			schedule(t->cam, T_FRAME, 0, 0, 200);
		}
		break;
	case T_AUDIO_FRAME:
		if (c->audio && c->status == 3) {
			static char pcm[1600]; /* 100 ms of 8 kHz 16-bit mono */
			int i;
			for (i = 0; i < 800; i++) {
				short s = (short)(((i % 20) < 10 ? 1 : -1) * 3000);
				pcm[2 * i] = s & 0xff;
				pcm[2 * i + 1] = (s >> 8) & 0xff;
			}
			c->audio_bytes += sizeof pcm;
			{
				jbyteArray arr = (*env)->NewByteArray(env, sizeof pcm);
				(*env)->SetByteArrayRegion(env, arr, 0, sizeof pcm, (jbyte *)pcm);
				(*env)->CallVoidMethod(env, obj, m_audioData, 0, 0, arr, (jint)sizeof pcm);
				(*env)->DeleteLocalRef(env, arr);
			}
			schedule(t->cam, T_AUDIO_FRAME, 0, 0, 100);
		}
		break;
	case T_STATISTIC:
		if ((c->video || c->play) && c->status == 3) {
			(*env)->CallVoidMethod(env, obj, m_statistic, c->video_bytes, c->video_bytes, c->audio_bytes,
				c->speak_bytes, c->speak_bytes, c->speak_bytes);
			schedule(t->cam, T_STATISTIC, 0, 0, 1000);
		}
		break;
	case T_PROPS:
		len = properties(c->def >= 0 ? &defs[c->def] : NULL, buf);
		call_bytes(env, obj, m_props, buf, len);
		break;
	case T_PARAMS:
		pthread_mutex_lock(&lock);
		len = pairs(c->params, c->nparams, buf);
		pthread_mutex_unlock(&lock);
		call_bytes(env, obj, m_params, buf, len);
		break;
	case T_MONITOR: /* the camera reports its state every two seconds while connected */
		if (c->def >= 0 && c->status == 3 && t->b == c->monitor_gen) {
			camdef_t *d = &defs[c->def];
			if (t->a == 0)
				(*env)->CallVoidMethod(env, obj, m_monres, 0);
			schedule(t->cam, T_MONITOR, 1, t->b, 2000);
			monitored(env, obj, "alarm", d->alarm);
			monitored(env, obj, "disk", d->disk);
			monitored(env, obj, "disk_capability", d->disk_capability);
			monitored(env, obj, "wifi_signal_level", d->wifi_signal_level);
			monitored(env, obj, "temperature", d->temperature);
		}
		break;
	case T_SET_RESULT:
		(*env)->CallVoidMethod(env, obj, m_set, t->a);
		break;
	case T_PTZ_RESULT:
		(*env)->CallVoidMethod(env, obj, m_ptz, t->a);
		break;
	case T_RECORD_RESULT:
		(*env)->CallVoidMethod(env, obj, m_record, t->a);
		break;
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, obj);
}

static void *work(void *arg) {
	JNIEnv *env = env_of_worker();
	(void)arg;
	for (;;) {
		task_t *t;
		pthread_mutex_lock(&lock);
		while (!tasks || tasks->due > now_ms()) {
			if (!tasks) {
				pthread_cond_wait(&cond, &lock);
			} else {
				struct timespec ts;
				long long wait = tasks->due - now_ms();
				clock_gettime(CLOCK_REALTIME, &ts);
				ts.tv_sec += wait / 1000;
				ts.tv_nsec += (wait % 1000) * 1000000;
				if (ts.tv_nsec >= 1000000000) {
					ts.tv_sec++;
					ts.tv_nsec -= 1000000000;
				}
				pthread_cond_timedwait(&cond, &lock, &ts);
			}
		}
		t = tasks;
		tasks = t->next;
		pthread_mutex_unlock(&lock);
		run_task(env, t);
		free(t);
	}
	return NULL;
}

static void copy_string(JNIEnv *env, jstring s, char *out, int size) {
	out[0] = 0;
	if (s) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(out, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

static void string_field(JNIEnv *env, jobject obj, jfieldID f, char *out, int size) {
	copy_string(env, (jstring)(*env)->GetObjectField(env, obj, f), out, size);
}

static cam_t *cam_of(int id) {
	return (id >= 0 && id < MAX_CAMS && cams[id].used) ? &cams[id] : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	JNIEnv *env;
	jclass c;
	(void)reserved;
	vm = jvm;
	(*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
	/* a native thread's FindClass sees only the system class loader: look everything up now */
	c = (*env)->FindClass(env, "com/solbevex/camlib/Ipcamera");
	ipcamClass = (*env)->NewGlobalRef(env, c);
	c = (*env)->FindClass(env, "com/solbevex/camlib/CamSearchedInfo");
	infoClass = (*env)->NewGlobalRef(env, c);
	m_infoInit = (*env)->GetMethodID(env, infoClass, "<init>", "()V");
	m_status = (*env)->GetMethodID(env, ipcamClass, "cameraStatusChangedCallback", "(II)V");
	m_video = (*env)->GetMethodID(env, ipcamClass, "videoStatusChangedCallback", "(II)V");
	m_audio = (*env)->GetMethodID(env, ipcamClass, "audioStatusChangedCallback", "(II)V");
	m_speak = (*env)->GetMethodID(env, ipcamClass, "speakStatusChangedCallback", "(II)V");
	m_play = (*env)->GetMethodID(env, ipcamClass, "playRecordStatusChangedCallback", "(II)V");
	m_record = (*env)->GetMethodID(env, ipcamClass, "recordResultCallback", "(I)V");
	m_set = (*env)->GetMethodID(env, ipcamClass, "setParamsResultCallback", "(I)V");
	m_ptz = (*env)->GetMethodID(env, ipcamClass, "ptzControlResultCallback", "(I)V");
	m_monres = (*env)->GetMethodID(env, ipcamClass, "monitorStatusResultCallback", "(I)V");
	m_params = (*env)->GetMethodID(env, ipcamClass, "getParamsResultCallback", "([BI)V");
	m_props = (*env)->GetMethodID(env, ipcamClass, "getPropsResultCallback", "([BI)V");
	m_monitored = (*env)->GetMethodID(env, ipcamClass, "monitoredStatusChangedCallback", "([BI)V");
	m_frame = (*env)->GetMethodID(env, ipcamClass, "videoDataCallback", "(IIII[I)V");
	m_audioData = (*env)->GetMethodID(env, ipcamClass, "audioDataCallback", "(II[BI)V");
	m_statistic = (*env)->GetMethodID(env, ipcamClass, "cameraStatisticCallback", "(IIIIII)V");
	m_search = (*env)->GetStaticMethodID(env, ipcamClass, "searchResultCallback",
		"(ILcom/solbevex/camlib/CamSearchedInfo;)V");
	f_id = (*env)->GetFieldID(env, ipcamClass, "id", "Ljava/lang/String;");
	f_user = (*env)->GetFieldID(env, ipcamClass, "user", "Ljava/lang/String;");
	f_pwd = (*env)->GetFieldID(env, ipcamClass, "pwd", "Ljava/lang/String;");
	f_mode = (*env)->GetFieldID(env, ipcamClass, "internet_mode", "I");
	f_ddns_host = (*env)->GetFieldID(env, ipcamClass, "ddns_host", "Ljava/lang/String;");
	f_ddns_port = (*env)->GetFieldID(env, ipcamClass, "ddns_port", "I");
	return JNI_VERSION_1_6;
}

#define CAMLIB(ret, name) JNIEXPORT ret JNICALL Java_com_solbevex_camlib_CamLib_##name

CAMLIB(jint, initIpcamLib)(JNIEnv *env, jclass cls, jobject major, jobject minor, jstring workpath,
	jstring tempath, jint incoming, jint debug) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "camstub.data"));
	(void)cls, (void)major, (void)minor, (void)workpath, (void)tempath, (void)incoming, (void)debug;
	pthread_mutex_lock(&lock);
	if (!started) { /* the library and its cameras stay up for the life of the process */
		if (path) {
			const char *p = (*env)->GetStringUTFChars(env, path, NULL);
			load_defs(p);
			(*env)->ReleaseStringUTFChars(env, path, p);
		}
		started = 1;
		pthread_create(&worker, NULL, work, NULL);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

CAMLIB(void, deinitIpcamLib)(JNIEnv *env, jclass cls) {
	(void)env, (void)cls;
}

CAMLIB(jint, newCamera)(JNIEnv *env, jclass cls, jobject info) {
	int i;
	(void)cls;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_CAMS && cams[i].used; i++)
		;
	if (i < MAX_CAMS) {
		int gen = cams[i].gen + 1;
		memset(&cams[i], 0, sizeof cams[i]);
		cams[i].gen = gen;
		cams[i].used = 1;
		cams[i].def = -1;
		cams[i].obj = (*env)->NewGlobalRef(env, info);
	}
	pthread_mutex_unlock(&lock);
	return i < MAX_CAMS ? i : -8;
}

CAMLIB(jint, deleteCamera)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)cls;
	if (!c)
		return -8;
	pthread_mutex_lock(&lock);
	if (c->record)
		fclose(c->record);
	(*env)->DeleteGlobalRef(env, c->obj);
	c->used = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

CAMLIB(jint, connectCamera)(JNIEnv *env, jclass cls, jint id, jint times, jint wait) {
	cam_t *c = cam_of(id);
	char cid[64], user[64], pwd[64], host[64], v[16];
	int i, ddns, port;
	(void)cls, (void)times, (void)wait;
	if (!c)
		return -8;
	string_field(env, c->obj, f_id, cid, sizeof cid);
	string_field(env, c->obj, f_user, user, sizeof user);
	string_field(env, c->obj, f_pwd, pwd, sizeof pwd);
	string_field(env, c->obj, f_ddns_host, host, sizeof host);
	ddns = (*env)->GetIntField(env, c->obj, f_mode) == 3; /* DDNS: reached through host and port, not the id */
	port = (*env)->GetIntField(env, c->obj, f_ddns_port);
	c->def = -1;
	for (i = 0; i < ndefs; i++)
		if (ddns ? defs[i].port == port && (strcmp(host, "127.0.0.1") == 0 || strcmp(host, "localhost") == 0)
			 : strcmp(defs[i].id, cid) == 0)
			c->def = i;
	schedule(id, T_STATUS, 1, 0, 0);
	schedule(id, T_STATUS, 2, 0, 50);
	if (c->def < 0) {
		schedule(id, T_STATUS, 6, -12, 100); /* ERROR_CONN_FAILED: no such camera */
	} else if (strcmp(defs[c->def].user, user) != 0 || strcmp(defs[c->def].pwd, pwd) != 0) {
		schedule(id, T_STATUS, 0, -14, 100); /* ERROR_DEVICE_BAD_AUTH */
	} else {
		static const char *params[] = { "brightness", "contrast", "hue", "saturation", "sharpness" };
		pthread_mutex_lock(&lock);
		c->nparams = 0;
		for (i = 0; i < 5; i++)
			set_param(c, params[i], "128");
		set_param(c, "flip", "0");
		set_param(c, "id", defs[c->def].id);
		set_param(c, "resolution", "0");
		for (i = 1; i <= 4; i++) {
			char key[32];
			sprintf(key, "stream%d_codec", i);
			set_param(c, key, "0");
			sprintf(key, "stream%d_resolution", i);
			sprintf(v, "%d", i - 1);
			set_param(c, key, v);
		}
		pthread_mutex_unlock(&lock);
		schedule(id, T_STATUS, 3, 57, 100); /* video, audio, speak and control permissions */
	}
	return 0;
}

CAMLIB(jint, disconnectCamera)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls;
	if (!c)
		return -8;
	c->status = 0;
	c->video = c->audio = c->speak = c->play = 0;
	return 0;
}

CAMLIB(jint, startSearchCam)(JNIEnv *env, jclass cls) {
	(void)env, (void)cls;
	schedule(0, T_SEARCH, 0, 0, 200);
	return 0;
}

CAMLIB(jint, stopSearchCam)(JNIEnv *env, jclass cls) {
	(void)env, (void)cls;
	return 0;
}

CAMLIB(jint, ptzControl)(JNIEnv *env, jclass cls, jint id, jint cmd, jint speed) {
	(void)env, (void)cls, (void)cmd, (void)speed;
	if (!cam_of(id))
		return -8;
	schedule(id, T_PTZ_RESULT, 0, 0, 10);
	return 0;
}

CAMLIB(jint, playVideo)(JNIEnv *env, jclass cls, jint id, jint stream) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls, (void)stream;
	if (!c || c->status != 3)
		return -7;
	c->video = 1;
	schedule(id, T_VIDEO_STATUS, 1, 0, 0);
	schedule(id, T_VIDEO_STATUS, 2, 0, 50);
	return 0;
}

CAMLIB(jint, stopVideo)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls;
	if (!c)
		return -8;
	c->video = 0;
	return 0;
}

CAMLIB(jint, playAudio)(JNIEnv *env, jclass cls, jint id, jint buffer) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls, (void)buffer;
	if (!c || c->status != 3)
		return -7;
	c->audio = 1;
	schedule(id, T_AUDIO_STATUS, 1, 0, 0);
	schedule(id, T_AUDIO_STATUS, 2, 0, 50);
	return 0;
}

CAMLIB(jint, stopAudio)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls;
	if (!c)
		return -8;
	c->audio = 0;
	schedule(id, T_AUDIO_STATUS, 0, 0, 0);
	return 0;
}

CAMLIB(jint, startSpeak)(JNIEnv *env, jclass cls, jint id, jint autoflag) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls, (void)autoflag;
	if (!c || c->status != 3)
		return -7;
	c->speak = 1;
	schedule(id, T_SPEAK_STATUS, 1, 0, 0);
	schedule(id, T_SPEAK_STATUS, 2, 0, 50);
	return 0;
}

CAMLIB(jint, stopSpeak)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls;
	if (!c)
		return -8;
	c->speak = 0;
	schedule(id, T_SPEAK_STATUS, 0, 0, 0);
	return 0;
}

CAMLIB(jint, speak)(JNIEnv *env, jclass cls, jint id, jbyteArray pcm) {
	cam_t *c = cam_of(id);
	(void)cls;
	if (!c || !c->speak)
		return -7;
	c->speak_bytes += (*env)->GetArrayLength(env, pcm);
	return 0;
}

CAMLIB(jint, alterResolution)(JNIEnv *env, jclass cls, jint id, jint stream, jint resolution) {
	(void)env, (void)cls, (void)stream, (void)resolution;
	return cam_of(id) ? 0 : -8;
}

CAMLIB(jint, setVideoPerformange)(JNIEnv *env, jclass cls, jint id, jint stream, jint value) {
	(void)env, (void)cls, (void)stream, (void)value;
	return cam_of(id) ? 0 : -8;
}

CAMLIB(jint, setAudioBuffer)(JNIEnv *env, jclass cls, jint id, jint buffer) {
	(void)env, (void)cls, (void)buffer;
	return cam_of(id) ? 0 : -8;
}

CAMLIB(jint, monitorStatus)(JNIEnv *env, jclass cls, jint id, jbyteArray buf, jint len) {
	(void)env, (void)cls, (void)buf, (void)len;
	if (!cam_of(id))
		return -8;
	schedule(id, T_MONITOR, 0, ++cam_of(id)->monitor_gen, 10);
	return 0;
}

CAMLIB(jint, startRecord)(JNIEnv *env, jclass cls, jint id, jint type, jint length, jstring filename) {
	cam_t *c = cam_of(id);
	const char *name;
	(void)cls, (void)type, (void)length;
	if (!c)
		return -8;
	name = (*env)->GetStringUTFChars(env, filename, NULL);
	pthread_mutex_lock(&lock);
	c->record = fopen(name, "wb");
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	schedule(id, T_RECORD_RESULT, c->record ? 1 : -19, 0, 10); /* ERROR_DEVICE_OPERATION_FAIL */
	return 0;
}

CAMLIB(jint, stopRecord)(JNIEnv *env, jclass cls, jint id, jint type) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls, (void)type;
	if (!c)
		return -8;
	pthread_mutex_lock(&lock);
	if (c->record)
		fclose(c->record);
	c->record = NULL;
	pthread_mutex_unlock(&lock);
	schedule(id, T_RECORD_RESULT, -11, 0, 10); /* the recording is closed */
	return 0;
}

CAMLIB(jint, playRecord)(JNIEnv *env, jclass cls, jint id, jint times, jint wait, jstring filename, jint start,
	jint show) {
	cam_t *c = cam_of(id);
	const char *name;
	char key[160];
	int found;
	(void)cls, (void)times, (void)wait, (void)start, (void)show;
	if (!c || c->def < 0)
		return -8;
	name = (*env)->GetStringUTFChars(env, filename, NULL);
	snprintf(key, sizeof key, ";%s:", name);
	found = name[0] && strstr(defs[c->def].records, key) != NULL;
	if (found) /* frames until the recording ends, five a second */
		c->play_left = 5 * atoi(strstr(defs[c->def].records, key) + strlen(key));
	(*env)->ReleaseStringUTFChars(env, filename, name);
	schedule(id, T_PLAY_STATUS, 1, 0, 0);
	if (!found) {
		schedule(id, T_PLAY_STATUS, 0, -17, 50); /* ERROR_DEVICE_BAD_PARAM: no such recording */
		return 0;
	}
	c->play = 1;
	c->paused = 0;
	schedule(id, T_PLAY_STATUS, 2, 0, 50);
	return 0;
}

CAMLIB(jint, pausePlayRecord)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls;
	if (!c || !c->play)
		return -7;
	c->paused = 1;
	return 0;
}

CAMLIB(jint, continuePlayRecord)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls;
	if (!c || !c->play)
		return -7;
	c->paused = 0;
	return 0;
}

CAMLIB(void, stopPlayRecord)(JNIEnv *env, jclass cls, jint id) {
	cam_t *c = cam_of(id);
	(void)env, (void)cls;
	if (!c)
		return;
	c->play = 0;
}

CAMLIB(jint, getParams)(JNIEnv *env, jclass cls, jint id, jbyteArray buf, jint len) {
	(void)env, (void)cls, (void)buf, (void)len;
	if (!cam_of(id))
		return -8;
	schedule(id, T_PARAMS, 0, 0, 10);
	return 0;
}

CAMLIB(jint, setParams)(JNIEnv *env, jclass cls, jint id, jbyteArray buf, jint len) {
	cam_t *c = cam_of(id);
	jbyte *data;
	(void)cls;
	if (!c)
		return -8;
	if (len > (*env)->GetArrayLength(env, buf))
		len = (*env)->GetArrayLength(env, buf);
	data = (*env)->GetByteArrayElements(env, buf, NULL);
	pthread_mutex_lock(&lock);
	parse_pairs(c, (const char *)data, len);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
	schedule(id, T_SET_RESULT, 0, 0, 10);
	return 0;
}

CAMLIB(jint, getProperties)(JNIEnv *env, jclass cls, jint id, jbyteArray buf, jint len) {
	(void)env, (void)cls, (void)buf, (void)len;
	if (!cam_of(id))
		return -8;
	schedule(id, T_PROPS, 0, 0, 10);
	return 0;
}

CAMLIB(jint, setCamLan)(JNIEnv *env, jclass cls, jint id, jint lan, jstring host, jint port) {
	(void)env, (void)cls, (void)lan, (void)host, (void)port;
	return cam_of(id) ? 0 : -8;
}

/* The app passes, by position: the camera's id, user, password, DHCP flag, https flag, address, port,
 * netmask, gateway, two DNS servers and a number. Only the DHCP flag is applied. */
CAMLIB(jint, setCamNet)(JNIEnv *env, jclass cls, jstring id, jstring user, jstring pwd, jbyte dhcp,
	jbyte https, jstring address, jint port, jstring netmask, jstring gateway, jstring dns1,
	jstring dns2, jint number) {
	char cid[64], u[64], p[64];
	int i, result = -14; /* ERROR_DEVICE_BAD_AUTH, also for an unknown camera */
	(void)cls, (void)https, (void)address, (void)port, (void)netmask, (void)gateway, (void)dns1, (void)dns2;
	(void)number;
	copy_string(env, id, cid, sizeof cid);
	copy_string(env, user, u, sizeof u);
	copy_string(env, pwd, p, sizeof p);
	pthread_mutex_lock(&lock);
	for (i = 0; i < ndefs; i++)
		if (strcmp(defs[i].id, cid) == 0 && strcmp(defs[i].user, u) == 0 && strcmp(defs[i].pwd, p) == 0) {
			defs[i].dhcp = dhcp;
			result = 0;
		}
	pthread_mutex_unlock(&lock);
	return result;
}

CAMLIB(jint, openSerial)(JNIEnv *env, jclass cls, jint baud) {
	(void)env, (void)cls, (void)baud;
	return 1;
}

CAMLIB(jint, closeSerial)(JNIEnv *env, jclass cls, jint fd) {
	(void)env, (void)cls, (void)fd;
	return 0;
}

CAMLIB(jint, serialReadData)(JNIEnv *env, jclass cls, jint fd) {
	(void)env, (void)cls, (void)fd;
	return 0;
}

CAMLIB(jint, serialWriteData)(JNIEnv *env, jclass cls, jint fd, jbyteArray buf, jint len) {
	(void)env, (void)cls, (void)fd, (void)buf;
	return len;
}
