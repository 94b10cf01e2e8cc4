#!/usr/bin/env bash
# Starts the app here: the platform stand-in server, then AppMainActivity under Robolectric, driven
# by typed commands (see stubs/host/host/AppHost.java). Pipe a script in, or type at the prompt.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    org.junit.runner.JUnitCore host.AppHost
