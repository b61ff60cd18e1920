#!/bin/bash
# Runs the chat's XMPP server (prosody) in the foreground on 127.0.0.1:5222, domain 127.0.0.1, unless it
# already runs, after registering the accounts the backend stand-in hands out (seed.json xmppJid / xmppGeneratedPassword).
# Its data folder is XMPP_DATA (a new one when unset); a backend stand-in given the same XMPP_DATA registers the accounts it creates there.
cd "$(dirname "$0")/../.."
export XMPP_DATA=${XMPP_DATA:-$(mktemp -d /tmp/xmpp-stub.XXXX)}
CTL="prosodyctl --config $PWD/stubs/xmpp/prosody.cfg.lua"
mkdir -p "$XMPP_DATA"
[ "$(id -u)" = 0 ] && chown prosody:prosody "$XMPP_DATA" && AS="setpriv --reuid=prosody --regid=prosody --init-groups"
grep -o '"xmppJid": *"[^"]*", *"xmppGeneratedPassword": *"[^"]*"' stubs/server/seed.json | cut -d'"' -f4,8 --output-delimiter=' ' |
    while read -r jid pw; do $CTL register "${jid%@*}" "${jid#*@}" "$pw"; done
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null || exec $AS prosody --config "$PWD/stubs/xmpp/prosody.cfg.lua" -F
