/* Stand-in for the native libraries the app loads with System.loadLibrary (libc++_shared and
 * libmarsxlog, util/Logger.initXlog): the Mars xlog stand-in is Java code (stubs/main/java/com/
 * tencent/mars/xlog), so these libraries only have to load. build/android-res.sh compiles this
 * file into target/native/ under both names; the tests and the start put it on java.library.path. */
void asset_native_stand_in(void) {}
