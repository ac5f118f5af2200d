#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class path,
# makes R and the resource package with aapt, and mirrors the sources that are in the build
# (src/main/java and stubs/, less build-excludes.txt unless the first argument is "all").
set -euo pipefail
cd "$(dirname "$0")/.."
T=${2:-target}
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

unpack() { # aar-folder class-folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
      done
      touch "$dir/.done"
    fi
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

# R for the app, the project's other packages that read it, and each library whose code reads its own.
res=(-S src/main/res); packages=com.norvador.whatsmock:com.tellavio.apprate
for aar in $T/aars/main/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_

rm -rf $T/src; mkdir -p $T/src
cp -r src/main/java/. $T/src/
[ -d stubs ] && cp -r stubs/. $T/src/
if [ "${1:-}" != all ] && [ -f build-excludes.txt ]; then
  while read -r pattern; do
    case "$pattern" in ''|'#'*) continue ;; esac
    (cd $T/src && rm -rf $pattern)
  done < build-excludes.txt
fi
