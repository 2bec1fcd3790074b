#!/usr/bin/env bash
# Unpacks the support libraries' AARs onto the class path and makes R and the resource table with aapt.
set -euo pipefail
T=target
# The databases are made from the SQL scripts kept in src/main/sql.
mkdir -p src/main/assets
for f in src/main/sql/*.sql; do
  [ -e "$f" ] || continue
  db=src/main/assets/$(sed -n '1s/.*assets\/\([^ ]*\.sqlite\).*/\1/p' "$f")
  if [ ! -f "$db" ] || [ "$f" -nt "$db" ]; then rm -f "$db"; sqlite3 "$db" < "$f"; fi
done
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
