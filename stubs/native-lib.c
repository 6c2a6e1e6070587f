/*
 * Stand-in for the soft decoder's native library "native-lib", which Zebra2DSoftDecoder loads in
 * its static block. The decoding itself is done by the Java stand-ins in stubs/java (ZXing), so
 * this library only has to load.
 */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
