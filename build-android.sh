#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied into
# target/aar (their classes.jar and libs/*.jar onto the class path), then compiles the app's
# resources and every library's resources in one aapt run: R.java for the app and each library
# package, and target/resources.ap_ (assets packed in) for Robolectric.
set -euo pipefail
FRAMEWORK_RES=$1
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x/main $T/aar-x/test $T/classes $T/test-classes $T/generated-sources/r

unpack() { # <aar> <where to unzip it> <classes dir>
    local dir=$2/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
    done
}

# androidx.core first: support-compat holds 13 of its classes too, and its copies must win.
for aar in $(ls $T/aar/main/androidx.*.aar) $(ls $T/aar/main/*.aar | grep -v '/androidx\.'); do
    unpack "$aar" $T/aar-x/main $T/classes
done
for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/aar-x/test $T/test-classes
done

res_args=(-S src/main/res)
packages=()
for dir in $T/aar-x/main/*/; do
    name=$(basename "$dir")
    # androidx.core 1.0.0's res is byte-identical to support-compat's: aapt takes it once.
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$name" != androidx.core.core ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$extra"
