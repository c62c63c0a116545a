#!/bin/sh
# Starts the container the README starts (mvn jetty:run) in the background; see catalina.sh.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
nohup mvn -B jetty:run < /dev/null > target/jetty.log 2>&1 &
