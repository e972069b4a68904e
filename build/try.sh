#!/usr/bin/env bash
# Compiles the work tree in a private copy (/tmp/try-NAME), so that several people can check at once.
# Usage: build/try.sh NAME [EXCLUDES] [MAVEN GOALS...]   EXCLUDES: ant patterns, comma separated ("-": the pom's).
set -uo pipefail
src=$(cd "$(dirname "$0")/.." && pwd)
name=${1:?name}; shift
dst=/tmp/try-$name
mkdir -p "$dst"
rsync -a --delete --exclude target --exclude .git "$src"/ "$dst"/
# Each copy gets its own port for the backend stand-in, so that copies can run their tests at once.
port=$((20000 + $(printf '%s' "$name" | cksum | cut -d' ' -f1) % 20000))
sed -i "s|^backend.host=.*|backend.host=http://127.0.0.1:$port|" "$dst/src/main/assets/config.properties"
# KEEP_TESTS="sb/AppTest.java sb/MyTest.java ...": only these test sources (under src/test/java) go to the copy.
if [ -n "${KEEP_TESTS:-}" ]; then
  (cd "$dst/src/test/java" && find . -name '*.java' | sed 's|^\./||' | while read -r f; do
     case " $KEEP_TESTS " in *" $f "*) ;; *) rm -f "$f" ;; esac; done)
fi
args=()
if [ $# -gt 0 ]; then [ "$1" = - ] || args+=("-Dbuild.excludes=$1"); shift; fi
goals=("$@"); [ ${#goals[@]} -gt 0 ] || goals=(compile)
cd "$dst" && mvn -o -q -B "${args[@]}" "${goals[@]}" 2>&1 | grep -vE '^\[(0m|INFO)' | sed "s|$dst/target/build-src/|src/main/java/|g"
