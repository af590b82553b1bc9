#!/bin/sh
# Unpacks every AAR copied by the build (target/aar-files/*.aar) into target/aars/<artifact>-<version>/.
set -e
target=$(cd "${1:-target}" && pwd)
mkdir -p "$target/aars"
for aar in "$target"/aar-files/*.aar; do
  dir="$target/aars/$(basename "$aar" .aar)"
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
done
