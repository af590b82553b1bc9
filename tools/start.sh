#!/bin/sh
# Starts the app as README says: builds it, then runs AppStartTest, which starts the API stand-in (stubs/api-server)
# on 127.0.0.1:18080, launches the manifest's launcher activity under Robolectric, lets start-up run and saves a
# screenshot under target/screenshots/, printing its path.
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false | grep -E '^START|ERROR|FAIL'
