#!/usr/bin/env bash
# Compiles the Kotlin sources (with the Java sources they call, and the synthetic view accessors of
# the Kotlin Android Extensions) into target/classes, before javac compiles the Java sources.
set -euo pipefail
cd "$(dirname "$0")/.."
k=target/kotlinc
srcs=$(find src/main/java stubs/src target/generated-sources/r -name '*.kt' -o -name '*.java' | grep -v -e '/databinding/' -e 'DataBinderMapperImpl.java' -e 'ServicesPrinter.kt')
# skipped when no source or layout changed since the last run
[ -f target/kotlinc.stamp ] && [ -z "$(find src/main stubs/src target/generated-sources/r -newer target/kotlinc.stamp -type f | head -1)" ] && exit 0
java -Xss4m -cp "$k/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -Xskip-metadata-version-check -no-stdlib -no-reflect \
  -jvm-target 11 -language-version 1.6 -nowarn -Xnullability-annotations=@android.annotation:warn -d target/classes \
  -cp "$(cat target/compile-classpath.txt):target/classes" \
  -Xplugin=$k/android-extensions.jar \
  -P plugin:org.jetbrains.kotlin.android:package=com.mivovel.self_submit \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  $srcs
touch target/kotlinc.stamp
