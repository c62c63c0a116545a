#!/bin/sh
# The container the README starts (mvn jetty:run) in Tomcat's layout, for RestartService ("tfn:重启应用服务器"):
# it runs "<catalina.home>/bin/catalina.sh stop", waits for the port to be free, then "<catalina.home>/bin/startup.sh".
# The pom's jetty plugin sets catalina.home to the project folder and a stop port/key for jetty:stop.
cd "$(dirname "$0")/.." || exit 1
case "$1" in
  stop) exec mvn -B -q jetty:stop ;;
  *) echo "usage: catalina.sh stop"; exit 1 ;;
esac
