#!/bin/bash
# Starts the chat's XMPP server (prosody) on 127.0.0.1:5222, domain 127.0.0.1, unless it already
# runs, and registers the accounts the backend stand-in hands out (seed.json xmppJid / xmppGeneratedPassword).
cd "$(dirname "$0")/../.."
export XMPP_DATA=${XMPP_DATA:-$(mktemp -d /tmp/xmpp-stub.XXXX)}
CTL="prosodyctl --config $PWD/stubs/xmpp/prosody.cfg.lua"
mkdir -p "$XMPP_DATA"
[ "$(id -u)" = 0 ] && chown prosody:prosody "$XMPP_DATA"
grep -o '"xmppJid": *"[^"]*", *"xmppGeneratedPassword": *"[^"]*"' stubs/server/seed.json | cut -d'"' -f4,8 --output-delimiter=' ' |
    while read -r jid pw; do $CTL register "${jid%@*}" "${jid#*@}" "$pw"; done
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null || $CTL start
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do sleep 0.2; done
