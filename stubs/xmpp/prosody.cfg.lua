-- The chat's XMPP server for local runs: loopback only, domain 127.0.0.1, no TLS, plain login allowed.
-- Started by start-xmpp.sh, which sets XMPP_DATA.
data_path = ENV_XMPP_DATA
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
certificates = ENV_XMPP_DATA
log = { info = ENV_XMPP_DATA .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "blocklist", "smacks", "ping", "disco" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "127.0.0.1"
