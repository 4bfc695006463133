-- Tables the plug-in reads and writes but never creates. Applied by the tests and before host runs:
--   mariadb -h127.0.0.1 -uroot < src/main/resources/schema.sql
CREATE DATABASE IF NOT EXISTS core;
CREATE DATABASE IF NOT EXISTS data;

-- One row per player (nick); flags are 0/1, notify*/ping* are on unless turned off.
CREATE TABLE IF NOT EXISTS core.DataPlayer (
    id INT AUTO_INCREMENT PRIMARY KEY,
    nick VARCHAR(16) NOT NULL UNIQUE,
    busy TINYINT NOT NULL DEFAULT 0,
    reply VARCHAR(16) NULL,
    premium TINYINT NOT NULL DEFAULT 0,
    toggledChat TINYINT NOT NULL DEFAULT 0,
    staffHide TINYINT NOT NULL DEFAULT 0,
    staffChat TINYINT NOT NULL DEFAULT 0,
    ignoring TEXT NULL,
    notifyBJ TINYINT NOT NULL DEFAULT 1, notifyTS TINYINT NOT NULL DEFAULT 1, notifyBR TINYINT NOT NULL DEFAULT 1,
    notifyR TINYINT NOT NULL DEFAULT 1, notifySC TINYINT NOT NULL DEFAULT 1, notifyU TINYINT NOT NULL DEFAULT 1,
    notifyV TINYINT NOT NULL DEFAULT 1, notifyB TINYINT NOT NULL DEFAULT 1, notifyACB TINYINT NOT NULL DEFAULT 1,
    notifyC TINYINT NOT NULL DEFAULT 1, notifyE TINYINT NOT NULL DEFAULT 1, notifyCHA TINYINT NOT NULL DEFAULT 1,
    pingA TINYINT NOT NULL DEFAULT 1, pingBR TINYINT NOT NULL DEFAULT 1, pingE TINYINT NOT NULL DEFAULT 1,
    pingPM TINYINT NOT NULL DEFAULT 1, pingR TINYINT NOT NULL DEFAULT 1, pingCHA TINYINT NOT NULL DEFAULT 1,
    pingCHP TINYINT NOT NULL DEFAULT 1
);

-- One row per server name; the proxy keeps the row 'proxy'.
CREATE TABLE IF NOT EXISTS core.DataServer (
    server VARCHAR(64) PRIMARY KEY,
    maintenance TINYINT NOT NULL DEFAULT 0,
    whitelist TINYINT NOT NULL DEFAULT 0,
    maxPlayers INT NOT NULL DEFAULT 0,
    ip VARCHAR(64) NULL,
    port INT NOT NULL DEFAULT 0
);

-- Rank of each LuckPerms group permission (group.<name>); the lowest SortingID names the player's prefix group.
CREATE TABLE IF NOT EXISTS core.GroupsServer (
    Perm VARCHAR(64) PRIMARY KEY,
    SortingID INT NOT NULL
);

-- LuckPerms' own MySQL storage (schema permise), read by the proxy's prefix query; LuckPerms creates it itself.
CREATE DATABASE IF NOT EXISTS permise;
CREATE TABLE IF NOT EXISTS permise.luckperms_players (uuid VARCHAR(36) PRIMARY KEY, username VARCHAR(16) NOT NULL);
CREATE TABLE IF NOT EXISTS permise.luckperms_user_permissions (uuid VARCHAR(36) NOT NULL, permission VARCHAR(200) NOT NULL);
CREATE TABLE IF NOT EXISTS permise.luckperms_group_permissions (name VARCHAR(36) NOT NULL, permission VARCHAR(200) NOT NULL);

-- Names let into each Paper server under whitelist or maintenance, comma separated.
CREATE TABLE IF NOT EXISTS core.Access (
    server VARCHAR(64) PRIMARY KEY,
    users TEXT NULL
);
-- Account linking (bots): pending codes (service 'dc' or 'ts3', valid 30 s from time), links, member counts ('dc', 'ts').
CREATE TABLE IF NOT EXISTS core.LinkCodes (
    service VARCHAR(8) NOT NULL,
    code VARCHAR(16) NOT NULL,
    time DATETIME NOT NULL,
    sender VARCHAR(16) NOT NULL
);
CREATE TABLE IF NOT EXISTS core.LinkDiscord (
    name VARCHAR(16) PRIMARY KEY,
    id BIGINT NOT NULL,
    string VARCHAR(64) NULL
);
CREATE TABLE IF NOT EXISTS core.LinkTeamSpeak (
    name VARCHAR(16) PRIMARY KEY,
    id INT NOT NULL,
    uuid VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS core.DataNetwork (
    service VARCHAR(16) PRIMARY KEY,
    value INT NOT NULL
);
