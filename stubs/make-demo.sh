#!/usr/bin/env bash
# Makes the stand-in databases of the README's demo run on the local Firebird server (started by
# .ci/setup-firebird.sh): an old 3.4.2 Solvelix database with two channels, an alert, server
# settings and data pruner rows, and an empty new one. Both use the schema stand-in of this folder.
set -euo pipefail
cd "$(dirname "$0")"
channel() {
  printf '<channel version="3.4.2"><id>%s</id><nextMetaDataId>1</nextMetaDataId><name>%s</name><revision>1</revision><sourceConnector version="3.4.2"><metaDataId>0</metaDataId><name>sourceConnector</name><transformer version="3.4.2"><steps/><inboundTemplate encoding="base64"></inboundTemplate></transformer><transportName>Channel Reader</transportName><mode>SOURCE</mode><enabled>true</enabled></sourceConnector><destinationConnectors/><preprocessingScript>return message;</preprocessingScript><postprocessingScript>return;</postprocessingScript><deployScript>return;</deployScript><undeployScript>return;</undeployScript><dependentIds/><dependencyIds/></channel>' "$1" "$2"
}
for db in demo-old demo-new; do
  rm -f /var/lib/solvelix/$db.fdb
  data=""
  if [ $db = demo-old ]; then
    data="INSERT INTO CHANNEL VALUES('d199ef08-fb7b-4658-9441-041fc4bd2f60', 'Inbound HL7 to DBXML', 1, '$(channel d199ef08-fb7b-4658-9441-041fc4bd2f60 'Inbound HL7 to DBXML')');
INSERT INTO CHANNEL VALUES('c5cf7171-8544-4f1f-907a-903ae0e4b61b', 'Outbound DBXML to HL7 XML', 1, '$(channel c5cf7171-8544-4f1f-907a-903ae0e4b61b 'Outbound DBXML to HL7 XML')');
INSERT INTO ALERT VALUES('a1', 'Outbound  Errors Alert', '<alertModel version=\"3.3.2\"><id>a1</id><name>Outbound  Errors Alert</name><enabled>true</enabled></alertModel>');
INSERT INTO CONFIGURATION VALUES('core', 'server.name', 'Demo Server');
INSERT INTO CONFIGURATION VALUES('Data Pruner', 'pruningBlockSize', '1000');"
  fi
  isql-fb -q -user solvelix -password solvelix <<SQL
SET BAIL ON;
CREATE DATABASE 'localhost/3050:/var/lib/solvelix/$db.fdb' DEFAULT CHARACTER SET UTF8;
INPUT solvelix-schema-3x.sql;
INSERT INTO SCHEMA_INFO VALUES('3.4.2');
$data
COMMIT;
SQL
done
echo "Made localhost/3050:/var/lib/solvelix/demo-old.fdb and demo-new.fdb"
