#!/bin/sh
# Writes the list of main sources to compile (kotlinc argument file): every .kt and .java file under
# src/main/java less those named in tools/not-compiled.txt (a path, or a folder ending in /), the stand-ins
# for outside SDKs in stubs/sdk, and the sources generated under target/generated-sources (Glide, protoc).
# <out>.realm gets the Kotlin files among them that declare Realm models (compiled again with Realm's plugin).
set -e
cd "$(dirname "$0")/.."
out=${1:-target/main-sources.txt}
mkdir -p "$(dirname "$out")"
(cd src/main/java && find . \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) |
  awk 'NR == FNR { if ($0 !~ /^(#|$)/) skip[$0] = 1; next }
       { p = $0; if (p in skip) next; n = split(p, a, "/"); d = "";
         for (i = 1; i < n; i++) { d = d a[i] "/"; if (d in skip) next } print "src/main/java/" p }' \
      "${NOT_COMPILED:-tools/not-compiled.txt}" - > "$out"
find stubs/sdk target/generated-sources/glide target/generated-sources/protobuf \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | sort >> "$out" || true
grep -lE '^(open )?class .*\) *: *RealmObject\b|^(open )?class [A-Za-z0-9_]+ *: *RealmObject\b' $(grep '\.kt$' "$out") > "$out.realm" || true
