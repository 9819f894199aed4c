/*
 * Stand-in for the pjsua engine's native library (libpjsua.so), built into target/native during
 * the build. PjThread loads the library before it uses the engine; the engine itself is the plain
 * Java stand-in in org/pjsip/pjsua (pjsua, pjsuaJNI), so this library holds nothing else.
 */
int JNI_OnLoad(void *vm, void *reserved)
{
	return 0x00010006; /* JNI_VERSION_1_6 */
}
