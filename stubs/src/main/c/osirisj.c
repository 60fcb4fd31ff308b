/*
 * Stand-in for the native OSIRIS binding library libosirisj (module stubs/, see
 * stubs/README.md). The stand-in's osiris classes are plain Java; this library only lets
 * System.loadLibrary("osirisj") succeed. Built by stubs/pom.xml into stubs/target/native.
 */
const char osirisj_stand_in[] = "osirisj stand-in";
