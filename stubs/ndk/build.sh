#!/bin/sh
# Builds the stand-in native library libmyapplication.so (myapplication.c) into the folder given
# as the first argument, against the JNI headers of the JDK given as the second argument, else of
# $JAVA_HOME, else of the javac on the PATH.
#   sh stubs/ndk/build.sh OUTPUT_DIR [JAVA_HOME]
set -eu
out=${1:?usage: build.sh OUTPUT_DIR [JAVA_HOME]}
jdk=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Wextra \
    -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libmyapplication.so" "$here/myapplication.c" -lpthread
