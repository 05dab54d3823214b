/* Stand-in for the native libraries JNIEncrypt and androidbridge that StrongSwanApplication
 * loads: the build compiles this file into two empty shared libraries. */
