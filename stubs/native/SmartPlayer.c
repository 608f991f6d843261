/* Stand-in for the SmartPlayer SDK's native library: empty, so that System.loadLibrary("SmartPlayer")
   loads. The build compiles it into target/native/libSmartPlayer.so. */
