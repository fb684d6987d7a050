#!/usr/bin/env bash
# Installs (if absent), configures and starts the Firebird 3 server that holds the Solvelix
# databases, and makes the database user that src/main/resources/stuffs/rs.properties names.
set -euo pipefail
CONF=/etc/firebird/3.0/firebird.conf
if ! dpkg -s firebird3.0-server >/dev/null 2>&1 || ! command -v isql-fb >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server firebird3.0-utils >/dev/null
fi
set_conf() {
  sed -i "/^[#[:space:]]*$1[[:space:]]*=/d" "$CONF"
  echo "$1 = $2" >> "$CONF"
}
set_conf AuthServer "Srp, Legacy_Auth"
set_conf UserManager "Srp, Legacy_UserManager"
set_conf WireCrypt Enabled
mkdir -p /run/firebird3.0 /var/lib/solvelix
chown firebird:firebird /run/firebird3.0 /var/lib/solvelix
chmod 1777 /var/lib/solvelix
if ! (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; then
  su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever -pidfile /run/firebird3.0/fbguard.pid" 2>/dev/null \
    || /usr/sbin/fbguard -daemon -forever
  for _ in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 1; done
fi
# The user and password of rs.properties (Base64 there): solvelix / solvelix. SYSDBA makes the user
# through a scratch database, since the server holds the security database open.
. /etc/firebird/3.0/SYSDBA.password
rm -f /var/lib/solvelix/setup.fdb
isql-fb -q >/dev/null 2>&1 <<SQL || true
CREATE DATABASE 'localhost:/var/lib/solvelix/setup.fdb' USER '$ISC_USER' PASSWORD '$ISC_PASSWORD';
CREATE USER solvelix PASSWORD 'solvelix' USING PLUGIN Legacy_UserManager;
GRANT CREATE DATABASE TO USER solvelix;
COMMIT;
DROP DATABASE;
SQL
echo "Firebird is listening on localhost:3050; databases go in /var/lib/solvelix"
