#!/bin/bash
# Starts the program here: the backend stand-in on 127.0.0.1:8080, the push stand-in on 127.0.0.1:8081 and the chat's
# XMPP server on 127.0.0.1:5222 (sharing its data folder XMPP_DATA with the backend, which registers new accounts there),
# then the app on Robolectric (fm.nassifzeytoun.start.StartChain), printing the activity in front after each step.
cd "$(dirname "$0")/.."
mkdir -p target
export XMPP_DATA=$(mktemp -d /tmp/xmpp-stub.XXXX)
java stubs/server/BackendStub.java > target/backend-stub.log 2>&1 &
STUB=$!
java stubs/push/PushStub.java > target/push-stub.log 2>&1 &
PUSH=$!
bash stubs/xmpp/start-xmpp.sh > target/xmpp-stub.log 2>&1 &
XMPP=$!
trap 'kill $STUB $PUSH $XMPP' EXIT
for port in 8080 8081 5222; do until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.5; done; done
mvn -q -B test -Dtest=StartChain -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 | grep -E '^(Application|step|        user)|ERROR|FAIL'
