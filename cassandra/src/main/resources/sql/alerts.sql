-- Table of the alerts written by output.DBResultHandler (SADb writers), in the database named
-- by alert.db.url; the table name is alert.db.table (default "alerts").
CREATE TABLE IF NOT EXISTS alerts (
  id       BIGINT AUTO_INCREMENT PRIMARY KEY,
  time     DATETIME     NOT NULL,
  name     VARCHAR(255) NOT NULL,
  domain   VARCHAR(255),
  severity VARCHAR(64),
  message  TEXT,
  action   TEXT,
  details  MEDIUMTEXT
);
