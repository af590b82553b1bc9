#!/bin/sh
# Builds the stand-in for the context SDK's native core (see necore.h) into <outdir>/libnecore-jni.so,
# for the machine it runs on. JAVA_HOME, or else the JDK of the javac on the PATH, gives the JNI headers.
set -e
out=${1:?usage: build.sh <outdir>}
here=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libnecore-jni.so" "$here"/*.c -lpthread -lm
