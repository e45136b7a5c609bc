/* Stand-in for the native libraries the app loads with System.loadLibrary (libc++_shared and
 * libmarsxlog, util/Logger.initXlog): the Mars xlog stand-in is Java code (stubs/main/java/com/
 * tencent/mars/xlog), so these libraries only have to load. build/android-res.sh compiles this
 * file into target/native/ under both names; the tests and the start put it on java.library.path. */
void asset_native_stand_in(void) {}

/* Stand-in for the Cocos game's native side of the websocket (jni/ASWebSocketCall): the game
 * engine is not here, so it takes each socket event and does nothing with it. JNI types written
 * plainly: env and object pointers, jlong as long long. */
long long Java_com_dranevan_assetandroid_jni_ASWebSocketCall_createNativeObject(void *env, void *self) { return 1; }
void Java_com_dranevan_assetandroid_jni_ASWebSocketCall_onOpen(void *env, void *self, long long call) {}
void Java_com_dranevan_assetandroid_jni_ASWebSocketCall_onMessageBytes(void *env, void *self, long long call, void *bytes) {}
void Java_com_dranevan_assetandroid_jni_ASWebSocketCall_onMessageStr(void *env, void *self, long long call, void *text) {}
void Java_com_dranevan_assetandroid_jni_ASWebSocketCall_onClosed(void *env, void *self, long long call, int code, void *reason) {}
void Java_com_dranevan_assetandroid_jni_ASWebSocketCall_onFailure(void *env, void *self, long long call, void *error, void *response) {}
